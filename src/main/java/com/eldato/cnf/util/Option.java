package com.eldato.cnf.util;

/**
 * An optional value: a Some holding one, or None. Test isSome before calling value.
 */
public abstract class Option<T>
{
    public abstract boolean isSome();

    public abstract T value();
}
