package com.eldato.core.qexpr;

/**
 * An object that represents the "WHERE" clause of a query. 
 */

public abstract class QueryCriteria {

	/**
	 * Subclasses only need to implement toExprString, because toString returns the same text.
	 */
	public String toString() { return this.toExprString(); }
	public abstract String toExprString();
}
