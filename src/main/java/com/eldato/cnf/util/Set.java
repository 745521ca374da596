/*
 * Set wrapper around a HashSet: added and removed copy every element into a fresh HashSet and
 * return a new Set, leaving this one unchanged. Iteration, find, contains, map and toString go
 * through SetIter, which hands out elements in HashSet order.
 */
package com.eldato.cnf.util;

import java.util.HashSet;
import java.util.Iterator;

public final class Set<T> implements Iterable<T>
{
    public Set()
    {
        fValues = new HashSet<T>(0);
    }

    /**
     * Duplicates in pValues collapse into a single element.
     */
    public Set(T... pValues)
    {
        HashSet<T>  wValues = new HashSet<T>(pValues.length);

        for (T t : pValues)
        {
            wValues.add(t);
        }

        fValues = wValues;
    }

    private Set(HashSet<T> pValues)
    {
        fValues = pValues;
    }

    /**
     * Copies the whole set before adding, so the receiver keeps its old contents.
     */
    public Set<T> added(T pElem)
    {
        HashSet<T>  wValues = new HashSet<T>(fValues.size() + 1);
        wValues.addAll(fValues);
        wValues.add(pElem);
        return new Set<T>(wValues);
    }

    public Option<T> find(Predicate<T> pPredicate)
    {
        Option<T>   wAnswer = None.none();

        for (T t : this)
        {
            if (pPredicate.eval(t))
            {
                wAnswer = new Some<T>(t);
                break;
            }
        }

        return wAnswer;
    }

    /**
     * Scans every element with equals rather than asking the HashSet, so the cost grows with the
     * size of the set.
     */
    public boolean contains(T pElem)
    {
        boolean wAnswer = false;

        for (T t : this)
        {
            if (t.equals(pElem))
            {
                wAnswer = true;
                break;
            }
        }

        return wAnswer;
    }

    public Iterator<T> iterator()
    {
        return new SetIter(this);
    }

    /**
     * Builds a Vector in HashSet iteration order; equal results are all kept, unlike in a Set.
     */
    public <R> Vector<R> map(Function1<T, R> pMap)
    {
        Vector<R> wAnswer = new Vector<R>();
        for (T t : this)
        {
            wAnswer = wAnswer.added(pMap.eval(t));
        }
        return wAnswer;
    }

    /**
     * Removing an element that is absent returns a copy with the same elements.
     */
    public Set<T> removed(T pElem)
    {
        HashSet<T>  wValues = new HashSet<T>(fValues.size());
        wValues.addAll(fValues);
        wValues.remove(pElem);
        return new Set<T>(wValues);
    }

    public int size()
    {
        return fValues.size();
    }

    public String toString()
    {
        StringBuffer  wBuff = new StringBuffer();

        wBuff.append('[');

        for (T t : this)
        {
            if (wBuff.length() > 1)
            {
                wBuff.append(',');
            }

            wBuff.append(t + "");
        }

        wBuff.append(']');

        return wBuff.toString();
    }

    protected final Iterator<T> privateIterator()
    {
        return fValues.iterator();
    }

    private HashSet<T>  fValues;
}
