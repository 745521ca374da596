/*
 * Holds an x, y pair of RichNum values and builds one from a property list.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.Vector;

public class Origin extends Property {

	/**
	 * Lookup keys come from the X and Y class names, so renaming those classes changes which keys
	 * make matches.
	 */
	private static final String X_NAME = StringTools.unqualifiedName(X.class);
	private static final String Y_NAME = StringTools.unqualifiedName(Y.class);

	public final RichNum x;
	public final RichNum y;
	
	public Origin(double pX, double pY) {
		this.x = new RichNum(pX);
		this.y = new RichNum(pY);
	}

	public Origin(RichNum pX, RichNum pY) {
		this.x = pX;
		this.y = pY;
	}

	/**
	 * Each axis is resolved on its own. An entry keyed by the X (or Y) name wins; otherwise the
	 * first Horizontal (or Vertical) usage key is used. If neither exists, make throws
	 * NativeFormsException, so both axes are required.
	 */
	public static Origin make(Vector<Assoc<String,Object>> pProperties) {
		RichNum x, y;
		Option<Object> wXOpt = AssocList.get(X_NAME, pProperties);
		if (wXOpt.isSome()) {
			x = ((X)wXOpt.value()).richNum;
		} else {
			RichNum wHoriz = ImportTools.getHorizontalOrigin(pProperties);
			if (wHoriz == null) throw new NativeFormsException("Cannot find X value");
			x = wHoriz;
		}
		Option<Object> wYOpt = AssocList.get(Y_NAME, pProperties);
		if (wYOpt.isSome()) {
			y = ((Y)wYOpt.value()).richNum;
		} else {
			RichNum wVert = ImportTools.getVerticalOrigin(pProperties);
			if (wVert == null) throw new NativeFormsException("Cannot find Y value");
			y = wVert;
		}
		
		return new Origin(x, y);
	}

	@Override
	public String defaultFormatted() {
		return "Origin(" +
				"x=" + x + ",y=" + y + ")";
	}
}
