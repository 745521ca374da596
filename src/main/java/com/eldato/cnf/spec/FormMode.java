package com.eldato.cnf.spec;

/**
 * Whether a value is formatted for reading or for editing.
 */
public enum FormMode {
    Display, Edit
}
