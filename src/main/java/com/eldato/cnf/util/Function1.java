package com.eldato.cnf.util;

/**
 * A function of one argument, as used by map.
 */
public interface Function1<T,R>
{
    public R eval(T pArg);
}
