/*
 * Comparison and string-match operators for query criteria, each holding the symbol text used in
 * expressions. fromSymbol maps that text back to a constant.
 */
package com.eldato.core.qexpr;

public enum CriteriaOperator {
    CONTAINS("CONTAINS"), ENDS_WITH("ENDS_WITH"), EQ("="), GE(">="), GT(">"), IS_NULL("IS_NULL"), IS_NOT_NULL(
            "IS_NOT_NULL"), LE("<="), LT("<"), NE("<>"), STARTS_WITH("STARTS_WITH");

    private String fSymbol;

    CriteriaOperator(String pSymbol) {
        setSymbol(pSymbol);
    }
    
    /**
     * Matches on the symbol, not the constant name. "=" gives EQ and "<>" gives NE, while "EQ",
     * null or unknown text gives null.
     */
    public static CriteriaOperator fromSymbol(String pSymbol) {
        CriteriaOperator wOperator = null;
        if (CONTAINS.getSymbol().equals(pSymbol)) {
            wOperator = CONTAINS;
        }
        else if (ENDS_WITH.getSymbol().equals(pSymbol)) {
            wOperator = ENDS_WITH;
        }
        else if (EQ.getSymbol().equals(pSymbol)) {
            wOperator = EQ;
        }
        else if (GE.getSymbol().equals(pSymbol)) {
            wOperator = GE;
        }
        else if (GT.getSymbol().equals(pSymbol)) {
            wOperator = GT;
        }
        else if (IS_NULL.getSymbol().equals(pSymbol)) {
            wOperator = IS_NULL;
        }
        else if (IS_NOT_NULL.getSymbol().equals(pSymbol)) {
            wOperator = IS_NOT_NULL;
        }
        else if (LE.getSymbol().equals(pSymbol)) {
            wOperator = LE;
        }
        else if (LT.getSymbol().equals(pSymbol)) {
            wOperator = LT;
        }
        else if (NE.getSymbol().equals(pSymbol)) {
            wOperator = NE;
        }
        else if (STARTS_WITH.getSymbol().equals(pSymbol)) {
            wOperator = STARTS_WITH;
        }
        return wOperator;
    }

    public final String getSymbol() {
        return fSymbol;
    }

    /**
     * Public, and enum constants are shared, so a change here alters what every later getSymbol
     * and fromSymbol call sees.
     */
    public final void setSymbol(String pSymbol) {
        fSymbol = pSymbol;
    }
}
