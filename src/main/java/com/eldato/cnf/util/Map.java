/*
 * Map wrapper around a HashMap: updated and removed copy every entry into a fresh HashMap and
 * return a new Map, leaving this one unchanged. Iteration, find, map and toString go through
 * MapIter, which wraps each HashMap entry in a new Assoc. Their order is therefore HashMap order,
 * not insertion order.
 */
package com.eldato.cnf.util;

import java.util.HashMap;
import java.util.Iterator;

public final class Map<K,V> implements Iterable<Assoc<K,V>>
{
    public Map()
    {
        fValues = new HashMap<K, V>(0);
    }

    /**
     * When two pairs share a key, the later one in pValues wins.
     */
    public Map(Assoc<K,V>... pValues)
    {
        HashMap<K,V> wValues = new HashMap<K, V>(pValues.length);

        for (Assoc<K,V> a : pValues)
        {
            wValues.put(a.key, a.value);
        }

        fValues = wValues;
    }

    private Map(HashMap<K,V> pValues)
    {
        fValues = pValues;
    }

    /**
     * Copies all n existing entries on each call, so building an n-entry map through repeated
     * updated copies about n squared entries in total.
     */
    public Map<K,V> updated(K pKey, V pValue)
    {
        HashMap<K,V>  wValues = new HashMap(fValues.size() + 1);
        wValues.putAll(fValues);
        wValues.put(pKey, pValue);
        return new Map<K,V>(wValues);
    }

    /**
     * Returns the first match in HashMap order, which can differ from the order in which entries
     * were added.
     */
    public Option<Assoc<K,V>> find(Predicate<Assoc<K,V>> pPredicate)
    {
        Option<Assoc<K,V>>  wAnswer = None.none();
        Assoc<K,V>          a;

        for (java.util.Map.Entry<K,V> e : fValues.entrySet())
        {
            a = new Assoc<K,V>(e.getKey(), e.getValue());

            if (pPredicate.eval(a))
            {
                wAnswer = new Some<Assoc<K,V>>(a);
                break;
            }
        }

        return wAnswer;
    }

    /**
     * Returns null when the key is absent, as HashMap.get does.
     */
    public V get(K pKey)
    {
        return fValues.get(pKey);
    }

    public boolean containsKey(K pKey)
    {
        return fValues.containsKey(pKey);
    }
    
    public Iterator<Assoc<K,V>> iterator()
    {
        return new MapIter(this);
    }

    /**
     * If pMap sends two entries to the same key, the one visited later in HashMap order overwrites
     * the earlier.
     */
    public <K2,V2> Map<K2,V2> map(Function1<Assoc<K,V>,Assoc<K2,V2>> pMap)
    {
        Map<K2,V2>  wAnswer = new Map<K2,V2>();
        Assoc<K2,V2>  a2;

        for (Assoc<K,V> a : this)
        {
            a2      = pMap.eval(a);
            wAnswer = wAnswer.updated(a2.key, a2.value);
        }

        return wAnswer;
    }

    /**
     * Removing a key that is absent returns a copy with the same entries.
     */
    public Map<K,V> removed(K pKey)
    {
        HashMap<K,V>  wValues = new HashMap(fValues.size());
        wValues.putAll(fValues);
        wValues.remove(pKey);
        return new Map<K,V>(wValues);
    }

    public int size()
    {
        return fValues.size();
    }

    public String toString()
    {
        StringBuffer  wBuff = new StringBuffer();

        wBuff.append('[');

        for (Assoc<K,V> a : this)
        {
            if (wBuff.length() > 1)
            {
                wBuff.append(',');
            }

            wBuff.append(a + "");
        }

        wBuff.append(']');

        return wBuff.toString();
    }

    /**
     * Lets MapIter read the underlying entries directly.
     */
    protected final Iterator<java.util.Map.Entry<K,V>> privateIterator()
    {
        return fValues.entrySet().iterator();
    }

    private HashMap<K,V>  fValues;
}
