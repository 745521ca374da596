package com.eldato.cnf.util;

import java.util.Iterator;

/**
 * Passes through the HashSet iterator of a Set but refuses removal, so the Set cannot change while
 * it is walked.
 */
public class SetIter<T>
    implements Iterator<T>
{
    public SetIter(Set<T>  pSet)
    {
        fIterator = pSet.privateIterator();
    }

    public boolean hasNext()
    {
        return fIterator.hasNext();
    }

    public T next()
    {
        return fIterator.next();
    }

    public void remove()
    {
        throw new UnsupportedOperationException("SetIter.remove()");
    }

    private Iterator<T>  fIterator;
}
