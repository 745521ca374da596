package com.eldato.cnf;

/**
 * Colours the data source gives for one binding, as Android colour ints; null means none.
 */
public class CNFAnnotations {
	public Integer backgroundColor;
	public Integer foregroundColor;
}
