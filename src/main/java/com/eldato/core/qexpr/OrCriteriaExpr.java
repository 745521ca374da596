package com.eldato.core.qexpr;

public class OrCriteriaExpr extends QueryCriteria {

	// ***** Instance Variables
	
	private QueryCriteria fCriteria1;
	private QueryCriteria fCriteria2;
	
	// ***** Constructors
	
	/**
	 * Create a new instance. 
	 * 
	 * @param pCriteria1 The first (left) side of the expression. Cannot be null.
	 * @param pCriteria2 The second (right) side of the expression. Cannot be null.
	 */
	public OrCriteriaExpr(QueryCriteria pCriteria1, QueryCriteria pCriteria2) {
	
		setCriteria1(pCriteria1);
		setCriteria2(pCriteria2);
	}
	
	// ***** Property Accessors

	/** The first (left) side of the expression. */
	final public QueryCriteria getCriteria1() { return fCriteria1; }
	private void setCriteria1(QueryCriteria pCriteria1) { fCriteria1 = pCriteria1; }
	
	/** The second (right) side of the expression. */
	final public QueryCriteria getCriteria2() { return fCriteria2; }
	private void setCriteria2(QueryCriteria pCriteria2) { fCriteria2 = pCriteria2; }
	
	// ***** Public Methods
	
	@Override
	final public String toExprString() {
		
		// The parentheses are always added, so an OR nested inside an AND keeps its grouping. A
		// null side throws NullPointerException here.
		return "(" + getCriteria1().toExprString() + " OR " + getCriteria2().toExprString() + ")";
	}

}
