/*
 * Ordered list of criteria, each wrapped in a QueryCriteriaElem that records whether it joins the
 * element before it with AND or OR. The constructors and every change store an unmodifiable copy
 * of the list. and, or and add therefore build a new list, then reassign it on this same object
 * and return this for chaining. toExprString walks the list, writes each element's connector
 * before its text, and wraps the result in parentheses when more than one element is present.
 */
package com.eldato.core.qexpr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CompositeQueryCriteria extends QueryCriteria {

    private List<QueryCriteriaElem> fQueryCriteriaElems = new ArrayList<QueryCriteriaElem>();


    public CompositeQueryCriteria(List<QueryCriteriaElem> queryCriteriaElems) {
        super();
        setQueryCriteriaElems(queryCriteriaElems);
    }

    public CompositeQueryCriteria() {
        this(Collections.<QueryCriteriaElem> emptyList());
    }

    public static <T extends QueryCriteria> CompositeQueryCriteria fromCriteria(List<T> pQueryCriteriaList) {
        List<QueryCriteriaElem> wElems = new ArrayList<QueryCriteriaElem>();
        for (T wCriteria : pQueryCriteriaList) {
            wElems.add(new QueryCriteriaElem(wCriteria));
        }
        return new CompositeQueryCriteria(wElems);
    }

    public static CompositeQueryCriteria fromCriteria(QueryCriteria pQueryCriteria) {
        return fromCriteria(Arrays.asList(new QueryCriteria[] { pQueryCriteria }));
    }

    public static <T extends QueryCriteria> CompositeQueryCriteria fromElems(
            List<QueryCriteriaElem> pQueryCriteriaElems) {
        return new CompositeQueryCriteria(pQueryCriteriaElems);
    }


    public final CompositeQueryCriteria add(QueryCriteria pQueryCriteria) {
        return and(pQueryCriteria);
    }

    /**
     * The receiver itself changes, so any reference to it sees the added element, while a list
     * obtained earlier from getQueryCriteriaElems does not.
     */
    public final CompositeQueryCriteria and(QueryCriteria pQueryCriteria) {
        List<QueryCriteriaElem> wNewElems = new ArrayList<QueryCriteriaElem>(getQueryCriteriaElems());
        wNewElems.add(new QueryCriteriaElem(pQueryCriteria, true));
        this.setQueryCriteriaElems(wNewElems);
        return this;
    }

    public final List<QueryCriteriaElem> getQueryCriteriaElems() {
        return fQueryCriteriaElems;
    }

    private void setQueryCriteriaElems(List<QueryCriteriaElem> pQueryCriteriaElems) {
        fQueryCriteriaElems = Collections.unmodifiableList(new ArrayList<QueryCriteriaElem>(pQueryCriteriaElems));
    }

    public final CompositeQueryCriteria or(QueryCriteria pQueryCriteria) {
        List<QueryCriteriaElem> wNewElems = new ArrayList<QueryCriteriaElem>(getQueryCriteriaElems());
        wNewElems.add(new QueryCriteriaElem(pQueryCriteria, false));
        this.setQueryCriteriaElems(wNewElems);
        return this;
    }

    public final String toExprString() {
        String wAnswer = "";
        Iterator<QueryCriteriaElem> wElemsIter = this.getQueryCriteriaElems().iterator();
        while (wElemsIter.hasNext()) {
            QueryCriteriaElem wNext = wElemsIter.next();
            // Nothing is written before the first element's text, so its connector is ignored.
            // Elements A, and B, or C give "(A AND B OR C)", a single element is left unbracketed,
            // and an empty list gives "".
            if (!wAnswer.equals("")) {
                if (wNext.isAnd()) {
                    wAnswer += " AND ";
                } else {
                    wAnswer += " OR ";
                }
            }
            wAnswer += wNext.getCriteria().toExprString();
        }
        if (this.getQueryCriteriaElems().size() > 1) {
            wAnswer = "(" + wAnswer + ")";
        }
        return wAnswer;
    }
}
