package com.eldato.cnf.spec;

/**
 * Names are lower case because toString() is handed to the chart views as is.
 */
public enum ValuePlacement {
    none, absolute
}
