package com.eldato.cnf.gui;

import com.eldato.cnf.CNFAnnotations;

/**
 * A GUI component that shows the data source's annotations (colours) for its binding.
 */
public interface GUIAnnotation {

	public void applyAnnotations(CNFAnnotations pAnnos);
}
