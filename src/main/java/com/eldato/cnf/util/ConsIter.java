/*
 * Walks a Cons chain one cell at a time and stops when the current cell is the shared Nil
 * instance, compared by reference.
 */
package com.eldato.cnf.util;

import java.util.Iterator;

public class ConsIter<T> implements Iterator<T>
{
    public ConsIter(Cons<T> pCurrent)
    {
        fCurrent = pCurrent;
    }
    
    public boolean hasNext()
    {
        return (fCurrent != (Cons)Cons.nil());
    }
    
    /**
     * Holds a lock owned by this iterator while it reads and advances; once the list is exhausted
     * it returns null instead of throwing.
     */
    public T next()
    {
        synchronized (LOCK)
        {
            T wAnswer = null;

            if (fCurrent != (Cons)Cons.nil())
            {
                wAnswer = fCurrent.head();
                fCurrent = fCurrent.tail();
            }

            return wAnswer;
        }
    }

    public void remove()
    {
        throw new UnsupportedOperationException("ConsIter.remove()");
    }
    
    private final Object  LOCK = new Object();
    
    private Cons<T>  fCurrent;
}
