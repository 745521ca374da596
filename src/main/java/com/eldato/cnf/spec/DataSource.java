package com.eldato.cnf.spec;

import com.eldato.cnf.CNFAnnotations;

/**
 * Where a form's values come from and go to. A value is addressed by the component id and its
 * binding.
 */
public interface DataSource {

    public <T> T value(String pId, Binding pBinding);

    public void setValue(Object pValue, String pId, Binding pBinding);

    public String format(Object pValue, FormMode pMode, String pId, Binding pBinding);

    public CNFAnnotations annotations(String pId, Binding pBinding);

    /**
     * True when the whole form is read-only.
     */
    public boolean isReadOnly();

    public boolean isReadOnly(String pId, Binding pBinding);
}
