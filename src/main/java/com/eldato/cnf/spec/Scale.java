package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Holds a minimum, maximum and default read as doubles from the "Minimum", "Maximum" and "Default"
 * properties.
 */
public class Scale extends Property {

	public static Scale make(Vector<Assoc<String, Object>> pProperties) {
		return new Scale(ImportTools.getDouble("Minimum", pProperties), ImportTools.getDouble("Maximum", pProperties), ImportTools.getDouble("Default", pProperties));
	}
	
	/**
	 * The fields are boxed from the primitive constructor arguments, so they are never null.
	 */
	public final Double min;
	public final Double max;
	public final Double dft;
	
	public Scale(double pMin, double pMax, double pDft) {
		this.min = pMin;
		this.max = pMax;
		this.dft = pDft;
	}
	
	public String defaultFormatted() {
		return "Scale(dft=" + dft + ",max=" + max + ",min=" + min + ")";
	}
}
