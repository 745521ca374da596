/*
 * Builds a Color from the property list's RGB entries by delegating to
 * ImportTools.getColorFromRGB, without first checking that any are present.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class UncheckedColor implements PropertyFactory
{
    public static Color make(Vector<Assoc<String, Object>> pProperties)
    {
        return ImportTools.getColorFromRGB(pProperties);
    }
}
