package com.eldato.cnf.util;

import com.eldato.cnf.spec.NativeFormsException;

/**
 * The empty Option. It holds nothing, so one shared instance serves every type.
 */
public final class None<T> extends Option<T>
{
    private None()
    {
    }

    public static <U> None<U> none()
    {
        return (None<U>)NONE;
    }

    public boolean isSome()
    {
        return false;
    }

    /**
     * Fails at runtime rather than returning null.
     */
    public T value()
    {
        throw new NativeFormsException("None cannot provide a value");
    }

    public String toString()
    {
        return "None";
    }

    private static final None<?>  NONE = new None<Object>();
}
