/*
 * Static helpers that treat a Vector of Assoc pairs as an association list whose keys are compared
 * with equals. Lookups scan front to back and stop at the first match, and put returns the Vector
 * produced by updated or added.
 */
package com.eldato.cnf.util;

public class AssocList
{
    /**
     * Returns true at the first key equal to pKey; an empty list gives false.
     */
    public static <K,V> boolean containsKey(K              pKey,
                                            Vector<Assoc<K,V>> pAssocList)
    {
        boolean wAnswer = false;

        for (Assoc<K,V> wNext : pAssocList)
        {
            if (wNext.key.equals(pKey))
            {
                wAnswer = true;
                break;
            }
        }

        return wAnswer;
    }
    
    /**
     * Wraps the first matching value in Some, or returns None when no key matches; later pairs
     * with the same key are never reached.
     */
    public static <K,V> Option<V> get(K              pKey,
                                      Vector<Assoc<K,V>> pAssocList)
    {
        Option<V> wAnswer = None.none();

        for (Assoc<K,V> wNext : pAssocList)
        {
            if (wNext.key.equals(pKey))
            {
                wAnswer = new Some<V>(wNext.value);
                break;
            }
        }

        return wAnswer;
    }

    /**
     * Collects the value of every key that begins with pPrefix, in list order; e.g. prefix "Col"
     * over keys Color, Column and Row yields the first two values, and an empty prefix matches
     * every key.
     */
    public static <V> Vector<V> getStartsWith(String                  pPrefix,
                                              Vector<Assoc<String,V>> pAssocList)
    {
        Vector<V> wAnswer = Vector.empty();

        for (Assoc<String,V> wNext : pAssocList)
        {
            if (wNext.key.startsWith(pPrefix))
            {
                wAnswer = wAnswer.added(wNext.value);
            }
        }

        return wAnswer;
    }

    /**
     * Replaces the first pair whose key equals pKey at the same index, keeping its position, or
     * adds a new pair when findIndex gives -1; e.g. putting (B,9) into [(A,1),(B,2)] gives
     * [(A,1),(B,9)].
     */
    public static <K,V> Vector<Assoc<K,V>> put(K                   pKey,
                                               V                   pValue,
                                               Vector<Assoc<K,V>>  pAssocList)
    {
        int                i = pAssocList.findIndex(new Predicate<Assoc<K,V>>()
                               {
                                   public boolean eval(Assoc<K, V> pElem)
                                   {
                                       return pElem.key.equals(pKey);
                                   }});

        Vector<Assoc<K,V>> wAnswer;

        if (i > -1)
        {
            wAnswer = pAssocList.updated(i, new Assoc<K,V>(pKey, pValue));
        }
        else
        {
            wAnswer = pAssocList.added(new Assoc(pKey, pValue));
        }

        return wAnswer;
    }
}
