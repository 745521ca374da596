/*
 * Builds a Color from the RGB entries of a property list through ImportTools.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class CheckedColor implements PropertyFactory {

    public static Color make(Vector<Assoc<String, Object>> properties) {
        return ImportTools.getColorFromRGB(properties);
    }
}
