/*
 * Builds a color from Red, Green, Blue and Alpha entries, all required once Red is present;
 * without Red it returns Globals.defaultBackgroundColor.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class LineColor implements PropertyFactory {

	public static Color make(Vector<Assoc<String, Object>> pProperties) {
		Color wAnswer = null;
		if (AssocList.containsKey("Red", pProperties)) {
				wAnswer = ImportTools.getColorFromRGB(pProperties);
		} else {
			wAnswer = Globals.defaultBackgroundColor;  
		}
		return wAnswer;
	}
}
