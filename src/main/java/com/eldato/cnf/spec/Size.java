/*
 * Size as lists of width and height RichNums. make gathers them from Width and Height property
 * values, and the other constructors wrap single values.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class Size extends Property {

	public static Size make(Vector<Assoc<String, Object>> pProperties) {
		Vector<RichNum> ws = new Vector<>();
		Vector<RichNum> hs = new Vector<>();

		// Every value gathered for the WIDTH key must be a Width; the first other value aborts
		// make with a NativeFormsException, and no partial Size is returned.
		Vector<Object> wWidths = AssocList.getStartsWith(Globals.WIDTH, pProperties);
		for (Object o : wWidths) {
			if (o instanceof Width) {
				Width w = (Width) o;
				ws = ws.added(w.richNum);
			} else {
				throw new NativeFormsException("Width not valid: " + o);
			}
		}
		Vector<Object> wHeights = AssocList.getStartsWith(Globals.HEIGHT, pProperties);
		for (Object o : wHeights) {
			if (o instanceof Height) {
				Height h = (Height) o;
				hs = hs.added(h.richNum);
			} else {
				throw new NativeFormsException("Height not valid: " + o);
			}
		}
		// With no width or height entries both vectors are empty, not null.
		return new Size(ws, hs);
	}

	public final Vector<RichNum> widths;
	public final Vector<RichNum> heights;
	
	/**
	 * Both numbers become Absolute RichNums, each in a one-element vector.
	 */
	public Size(double pWidth, double pHeight) {
		this(new RichNum(pWidth), new RichNum(pHeight));
	}

	public Size(RichNum pWidth, RichNum pHeight) {
		Vector<RichNum> ws = new Vector<>();
		ws = ws.added(pWidth);
		this.widths = ws;
		Vector<RichNum> hs = new Vector<>();
		hs = hs.added(pHeight);
		this.heights = hs;
	}

	/**
	 * The given vectors are stored as they are.
	 */
	public Size(Vector<RichNum> pWidths, Vector<RichNum> pHeights) {
		this.widths = pWidths;
		this.heights = pHeights;
	}

	public String defaultFormatted() {
		return "Size(widths=" + widths + ",heights=" + heights + ")";
	}

}
