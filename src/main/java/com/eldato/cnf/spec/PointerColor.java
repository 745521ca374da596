/*
 * Turns a property list into a Color. When a "Red" key is present ImportTools builds the color
 * from the RGB entries; otherwise the shared default border color is returned.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class PointerColor implements PropertyFactory {

	public static Color make(Vector<Assoc<String, Object>> pProperties) {             
        Color wAnswer = null;
        // Only the presence of "Red" picks the RGB path; the other channel keys are left to
        // ImportTools.
        if (AssocList.containsKey("Red", pProperties)) {
            wAnswer = ImportTools.getColorFromRGB(pProperties);
        }
        else {
            wAnswer = Globals.defaultBorderColor;
        }
        return wAnswer;
    }

}
