/*
 * Negates one criterion; toExprString renders NOT followed by the inner text in parentheses, e.g.
 * "NOT (x = 1)".
 */
package com.eldato.core.qexpr;

public class NotCriteriaExpr extends QueryCriteria {
    
    private QueryCriteria fCriteria;

    public NotCriteriaExpr(QueryCriteria pCriteria) {
        
        super();
        setCriteria(pCriteria);
    }
    
    public final QueryCriteria getCriteria() {
        
        return fCriteria;
    }
    
    private void setCriteria(QueryCriteria pCriteria) {
        
        fCriteria = pCriteria;
    }
    
    public final String toExprString() {
        
        return "NOT (" + this.getCriteria().toExprString() + ")";
    }
}
