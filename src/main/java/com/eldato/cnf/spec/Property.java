package com.eldato.cnf.spec;

/**
 * A spec value that describes a component (layout, colour, binding ...) rather than being one.
 */
public abstract class Property extends Spec {
}
