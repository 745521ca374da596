/*
 * Wraps one RichNum as a Property; make has ImportTools.getRichNum read it from the property list,
 * and defaultFormatted renders the wrapped value.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Width extends Property
{
    public final RichNum  richNum;

    public Width(RichNum  pRichNum)
    {
        this.richNum = pRichNum;
    }

    /**
     * All reading of the property list is left to ImportTools.getRichNum; this method only wraps
     * what it returns.
     */
    public static Width make(Vector<Assoc<String, Object>> pProperties)
    {
        return new Width(ImportTools.getRichNum(pProperties));
    }

    public String defaultFormatted()
    {
        return "Width(richNum=" + richNum + ")";
    }
}
