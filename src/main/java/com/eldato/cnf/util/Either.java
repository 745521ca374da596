package com.eldato.cnf.util;

/**
 * A value that is either a left side or a right side.
 */
public abstract class Either<A,B>
{
    public abstract boolean isLeft();

    public abstract boolean isRight();

    public abstract A left();

    public abstract B right();
}
