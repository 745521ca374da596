package com.eldato.cnf.util;

/**
 * One key/value entry of an association list or Map. Immutable.
 */
public final class Assoc<K,V>
{
    public Assoc(K  pKey,
                 V  pValue)
    {
        this.key   = pKey;
        this.value = pValue;
    }

    public String toString()
    {
        return "Assoc(" + key + "," + value + ")";
    }

    public final K  key;
    public final V  value;
}
