/*
 * Holds two values of possibly different types in public final fields.
 */
package com.eldato.cnf.util;

public class Pair<A,B>
{
    public Pair(A  pOne,
                B  pTwo)
    {
        this.one = pOne;
        this.two = pTwo;
    }
    
    public final A  one;
    public final B  two;
}
