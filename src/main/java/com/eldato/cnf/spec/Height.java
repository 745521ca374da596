/*
 * Wraps a RichNum read from a property list by ImportTools.getRichNum; its text form shows no
 * value.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Height property holding a <code>RichNum</code>
 * 
 *
 */
public class Height extends Property {
    
    public final RichNum richNum;

    public Height(final RichNum pRichNum) {
        this.richNum = pRichNum;
    }
    
    /**
     * The whole property list goes to getRichNum with no key or fallback.
     */
    public static Height make(final Vector<Assoc<String, Object>> pProperties) {
        return new Height(ImportTools.getRichNum(pProperties));
    }

    @Override
    public String defaultFormatted() {
        return "Height()";
    }

}
