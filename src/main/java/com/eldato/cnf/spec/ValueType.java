package com.eldato.cnf.spec;

/**
 * Type of a value described by a MetaValue.
 */
public enum ValueType {
}
