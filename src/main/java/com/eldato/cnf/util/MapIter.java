/*
 * Adapts the HashMap entry iterator of a Map so that each entry is handed out as a new Assoc, in
 * HashMap order.
 */
package com.eldato.cnf.util;

import java.util.Iterator;

public class MapIter<K,V>
    implements Iterator<Assoc<K,V>>
{
    public MapIter(Map<K,V> pMap)
    {
        fIterator = pMap.privateIterator();
    }

    public boolean hasNext()
    {
        return fIterator.hasNext();
    }

    public Assoc<K,V> next()
    {
        java.util.Map.Entry<K,V>  e = fIterator.next();
        return new Assoc<K,V>(e.getKey(), e.getValue());
    }

    /**
     * Refuses removal, so iteration can never change the Map it walks.
     */
    public void remove()
    {
        throw new UnsupportedOperationException("ConsIter.remove()");
    }

    private final Iterator<java.util.Map.Entry<K,V>>  fIterator;
}
