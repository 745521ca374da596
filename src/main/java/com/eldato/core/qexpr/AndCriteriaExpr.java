/*
 * Joins exactly two non-null criteria. toExprString wraps both in one pair of parentheses, so
 * operands rendering as x=1 and y=2 give "(x=1 AND y=2)".
 */
package com.eldato.core.qexpr;

public class AndCriteriaExpr extends QueryCriteria {

    private QueryCriteria fCriteria1;
    private QueryCriteria fCriteria2;

    public AndCriteriaExpr(QueryCriteria pCriteria1, QueryCriteria pCriteria2) {
        super();
        setCriteria1(pCriteria1);
        setCriteria2(pCriteria2);
    }

    public final QueryCriteria getCriteria1() {
        return fCriteria1;
    }

    /**
     * Null is rejected at construction so that toExprString can call both operands without
     * checking them.
     */
    private void setCriteria1(QueryCriteria pCriteria1) {
        if (pCriteria1 == null)
            throw new NullPointerException("Criteria argument cannot be null");
        fCriteria1 = pCriteria1;
    }

    public final QueryCriteria getCriteria2() {
        return fCriteria2;
    }

    private void setCriteria2(QueryCriteria pCriteria2) {
        if (pCriteria2 == null)
            throw new NullPointerException("Criteria argument cannot be null");
        fCriteria2 = pCriteria2;
    }

    public final String toExprString() {
        return "(" + getCriteria1().toExprString() + " AND " + getCriteria2().toExprString() + ")";
    }
}
