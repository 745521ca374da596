package com.eldato.cnf.util;

/**
 * A test on one element, as used by find and findIndex.
 */
public interface Predicate<T>
{
    public boolean eval(T pElem);
}
