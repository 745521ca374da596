/*
 * Non-empty Option holding one value fixed at construction; isSome answers true and value returns
 * it.
 */
package com.eldato.cnf.util;

public final class Some<T> extends Option<T>
{
    /**
     * Null is stored as given.
     */
    public Some(T  pValue)
    {
        fValue = pValue;
    }

    public boolean isSome()
    {
        return true;
    }

    public T value()
    {
        return fValue;
    }

    public String toString()
    {
        return "Some(" + fValue + ")";
    }

    private final T  fValue;
}
