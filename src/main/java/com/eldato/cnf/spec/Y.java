/*
 * Wraps one RichNum as a Property; make has ImportTools.getRichNum read it from the property list,
 * and defaultFormatted renders it.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Y extends Property
{
    public final RichNum  richNum;

    public Y(RichNum  pRichNum)
    {
        this.richNum = pRichNum;
    }

    /**
     * All parsing is left to ImportTools.getRichNum; this method only wraps the result.
     */
    public static Y make(Vector<Assoc<String, Object>> pProperties)
    {
        return new Y(ImportTools.getRichNum(pProperties));
    }

    public String defaultFormatted()
    {
        return "Y(richNum=" + richNum + ")";
    }
}
