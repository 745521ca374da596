package com.eldato.core.qexpr;

/**
 * A query criteria element consists of an expression and either an AND or OR operator.
 * 
 * It is argued that query criteria elements are not needed. You could just as easily have
 * a left hand expression and an operator (AND/OR) and a right hand expression. This is 
 * perfectly valid since AND & OR are gauranteed to be associative. 
 * 
 * However, it is helpful to be able to identify the first element of a query expression
 * with respect to the other elements and the preceding operator, so we keep it like this.
 */
public class QueryCriteriaElem {
	
	// ***** Instance Variables
	
	private boolean fAnd;
	private QueryCriteria fCriteria;
	
	// ***** Constructors
	
	/**
	 * Convenience constructor for creating a query criteria with an AND operator. Per convention,
	 * the first criteria in a compound expression is not associated with an operator per se. 
	 * The boolean is simply there to distinguish the first element from the ones that follow it. 
	 * 
	 * @param pQueryCriteria The expression. Cannot be null.
	 */
	public QueryCriteriaElem(QueryCriteria pQueryCriteria) {
	
		// This form is for the first element of a compound expression. Its AND flag only marks the
		// leading element and does not join it to anything before it.
		this(pQueryCriteria, true);
	}

	/**
	 * Create a new instance. 
	 * 
	 * @param pQueryCriteria The expression. Cannot be null.
	 * @param pAnd If true, criteria is applied using an AND operator. Otherwise, an
	 * 		OR operator.
	 */
	public QueryCriteriaElem(QueryCriteria pQueryCriteria, boolean pAnd) {
	
		setQueryCriteria(pQueryCriteria);
		setAnd(pAnd);
	}
	
	// ***** Property Accessors
	
	/** The expression. */
	final public QueryCriteria getCriteria() { return fCriteria; }
	private void setQueryCriteria(QueryCriteria pCriteria) { fCriteria = pCriteria; }
	
	/** If true, criteria is applied using an AND operator. Otherwise, an OR operator. */
	final public boolean isAnd() { return fAnd; }
	private void setAnd(boolean pAnd) { fAnd = pAnd; }
	
	/**
	 * There is no third state. The first element therefore reports isAnd true and isOr false, like
	 * any later AND element.
	 */
	final public boolean isOr() { return !isAnd();}
}
