/*
 * Edges used for inner spacing, built from Top, Left, Bottom and Right entries.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Padding extends Edges {

	/**
	 * Shared all-zero padding, used as Label's default when no padding is given.
	 */
	public static final Padding ZERO = new Padding(0, 0, 0, 0);
	
	public Padding(double pTop, double pLeft, double pBottom, double pRight) {
		super(pTop, pLeft, pBottom, pRight);
	}
	
	/**
	 * All four keys are required: an absent one gives a null Double from getDouble, and unboxing
	 * it throws NullPointerException.
	 */
	public static Padding make(Vector<Assoc<String,Object>> pProperties) {
		double top = ImportTools.getDouble("Top", pProperties);
		double left = ImportTools.getDouble("Left", pProperties);
		double bottom = ImportTools.getDouble("Bottom", pProperties);
		double right = ImportTools.getDouble("Right", pProperties);
		return new Padding(top, left, bottom, right);
	}
	
	@Override
	public String defaultFormatted() {
		return "Padding(" +
				"top=" + top + ",left=" + left + 
				",bottom=" + bottom + ",right=" + right + 
				")";
	}

}
