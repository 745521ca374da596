/*
 * Wraps one RichNum as a Property; make has ImportTools.getRichNum read it from the property list,
 * and defaultFormatted renders it.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class X extends Property
{
    public final RichNum  richNum;

    public X(RichNum  pRichNum)
    {
        this.richNum = pRichNum;
    }

    /**
     * All parsing is left to ImportTools.getRichNum; this method only wraps the result.
     */
    public static X make(Vector<Assoc<String, Object>> pProperties)
    {
        return new X(ImportTools.getRichNum(pProperties));
    }

    public String defaultFormatted()
    {
        return "X(richNum=" + richNum + ")";
    }
}
