package com.eldato.cnf.spec;

/**
 * Turns a spec into text.
 */
public interface SpecFormatter {

    public String formatted(Spec pSpec);
}
