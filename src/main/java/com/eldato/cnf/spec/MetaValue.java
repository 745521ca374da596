/*
 * Holds a description of a value: its label, title, tags and value type, and whether it can cause
 * side effects. Each field is assigned once, in the constructor.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Set;

public class MetaValue {
	public final String label;
	public final String title;
	public final boolean canCauseSideEffects;
	public final Set<String> tags;
	public final ValueType valueType;
	
	public MetaValue(String pLabel, String pTitle, boolean pCanCauseSideEffects, Set<String> pTags, ValueType pValueType) {
		this.label = pLabel;
		this.title = pTitle;
		this.canCauseSideEffects = pCanCauseSideEffects;
		this.tags = pTags;
		this.valueType = pValueType;
	}

}
