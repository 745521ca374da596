package com.eldato.cnf.spec;

/**
 * Marks a class whose static make(Vector) builds a property value for the element of the same
 * name; SpecFactory finds it by that name.
 */
public interface PropertyFactory {
}
