package com.eldato.cnf.spec;

/**
 * Constant names are the values the spec uses, e.g. TextAlignment="Center".
 */
public enum TextAlignment {
    Left, Center, Right
}
