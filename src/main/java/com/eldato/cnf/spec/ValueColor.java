/*
 * Returns a Color from the RGB properties when a Red key is present, otherwise
 * Globals.defaultBorderColor; only Red is tested, so a list with just Green and Blue gets the
 * default.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class ValueColor implements PropertyFactory
{
    public static Color make(Vector<Assoc<String, Object>> pProperties)
    {
        Color  wAnswer;

        if (AssocList.containsKey("Red", pProperties))
        {
            wAnswer = ImportTools.getColorFromRGB(pProperties);
        }
        else
        {
            wAnswer = Globals.defaultBorderColor;
        }

        return wAnswer;
    }
}
