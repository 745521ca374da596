/*
 * Searches a criteria tree depth first and returns the first RelationshipQueryCriteria it meets,
 * or null if the input is null or holds none. It checks the left side before the right and
 * composite elements in list order. And, Or, Not and composite nodes are walked through; any other
 * criteria type, such as a SimpleCriteriaExpr, ends that branch with null.
 */
package com.eldato.core.qexpr;

public abstract class QueryCriteriaInspector {

	static public RelationshipQueryCriteria getRelationshipQueryCriteria(QueryCriteria pCriteria) {
		
		RelationshipQueryCriteria wAnswer = null;
		
		if(pCriteria == null) { wAnswer = null; } else
		if(pCriteria instanceof RelationshipQueryCriteria) { 
			wAnswer = (RelationshipQueryCriteria) pCriteria; 
		} else
		if(pCriteria instanceof AndCriteriaExpr) { 
			// The right side is searched only when the left yields nothing, so for (A AND B) with
			// a relationship in each, the one inside A is returned.
			wAnswer = QueryCriteriaInspector.getRelationshipQueryCriteria(((AndCriteriaExpr)pCriteria).getCriteria1());
			if(wAnswer == null) {
				wAnswer = QueryCriteriaInspector.getRelationshipQueryCriteria(((AndCriteriaExpr)pCriteria).getCriteria2());
			}
		} else
		if(pCriteria instanceof CompositeQueryCriteria) {		 
			for(QueryCriteriaElem wNext : ((CompositeQueryCriteria)pCriteria).getQueryCriteriaElems()) {
				wAnswer = QueryCriteriaInspector.getRelationshipQueryCriteria(wNext.getCriteria());
				// Stops at the first element whose subtree holds a match; later elements are not
				// visited.
				if(wAnswer != null) break;
			}
		} else 
		if(pCriteria instanceof NotCriteriaExpr) {		 
			wAnswer = QueryCriteriaInspector.getRelationshipQueryCriteria(((NotCriteriaExpr)pCriteria).getCriteria());
		} else
		if(pCriteria instanceof OrCriteriaExpr) { 
			wAnswer = QueryCriteriaInspector.getRelationshipQueryCriteria(((OrCriteriaExpr)pCriteria).getCriteria1());
			if(wAnswer == null) {
				wAnswer = QueryCriteriaInspector.getRelationshipQueryCriteria(((OrCriteriaExpr)pCriteria).getCriteria2());
			}		
		}
		
		return wAnswer;
	}
}
