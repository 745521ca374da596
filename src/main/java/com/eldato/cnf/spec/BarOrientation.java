package com.eldato.cnf.spec;

/**
 * Names are lower case because toString() is handed to the bar chart view as is.
 */
public enum BarOrientation {
    vertical, horizontal
}
