package com.eldato.cnf.util;

/**
 * Called once for each element, as used by Cons.visit.
 */
public interface Visitor<T>
{
    public void visit(T pElem);
}
