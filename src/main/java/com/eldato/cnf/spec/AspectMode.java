package com.eldato.cnf.spec;

/**
 * Constant names are the values the spec uses.
 */
public enum AspectMode {
    Fit
}
