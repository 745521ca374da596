/*
 * Turns a property list into a Color. When a "Red" key is present ImportTools builds the color
 * from the RGB entries; otherwise the shared default text color is returned.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class TextColor implements PropertyFactory {

	public static Color make(Vector<Assoc<String, Object>> pProperties) {             
        Color wAnswer = null;
        if (AssocList.containsKey("Red", pProperties)) {
            wAnswer = ImportTools.getColorFromRGB(pProperties);
        }
        else {
            wAnswer = Globals.defaultTextColor;
        }
        return wAnswer;
    }

}
