/*
 * The right side of an Either, holding one value: isRight is true, right() returns the value, and
 * left() throws a RuntimeException because no left value exists.
 */
package com.eldato.cnf.util;

public class Right<A,B> extends Either<A,B>
{
    public Right(B  pValue)
    {
        fValue = pValue;
    }

    public boolean isLeft()
    {
        return false;
    }

    public boolean isRight()
    {
        return true;
    }

    public String toString()
    {
        return "Right(" + fValue + ")";
    }

    public A left()
    {
        throw new RuntimeException("Right cannot provide a left side value");
    }

    public B right()
    {
        return fValue;
    }

    private final B  fValue;
}
