package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

/**
 * Builds a foreground color from RGB properties, falling back to the default border color
 * 
 *
 */
public class ForeColor implements PropertyFactory {

    /**
     * Only the Red key decides whether RGB parsing happens. Without it, the shared
     * Globals.defaultBorderColor instance is returned.
     */
    public static Color make(final Vector<Assoc<String, Object>> pProperties) {
        Color wAnswer;
        if (AssocList.containsKey(Globals.RED, pProperties)) {
            wAnswer = ImportTools.getColorFromRGB(pProperties);
        } else {
            wAnswer = Globals.defaultBorderColor;
        }
        return wAnswer;
    }

}
