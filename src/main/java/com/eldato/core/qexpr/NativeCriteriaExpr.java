/*
 * Wraps a query expression written in a back-end-specific language, tagged by a type string such
 * as the TYPE_ constants, with optional string parameters. toExprString embeds all three in a
 * *NATIVE_CRITERIA(...) text.
 */
package com.eldato.core.qexpr;

import java.util.List;

public class NativeCriteriaExpr extends QueryCriteria {


    public static final String TYPE_FORCESQL = "forcesql";
    public static final String TYPE_JDETN = "jdetn";
    public static final String TYPE_SAP = "sap";
    public static final String TYPE_SQL = "sql";
    public static final String TYPE_UNKNOWN = "unknown";
    public static final String TYPE_XASL = "xasl";

    private String fExpr;
    private List<String> fParms;
    private String fType;

    public NativeCriteriaExpr(String pType, String pExpr) {
        // Parameters default to null, which toExprString treats as having none.
        this(pType, pExpr, null);
    }

    public NativeCriteriaExpr(String pType, String pExpr, List<String> pParms) {

        super();
        setType(pType);
        setExpr(pExpr);
        setParms(pParms);
    }

    public final String getExpr() {

        return fExpr;
    }

    private void setExpr(String pExpr) {

        fExpr = pExpr;
    }

    public final List<String> getParms() {

        return fParms;
    }

    private void setParms(List<String> pParms) {

        fParms = pParms;
    }

    public final String getType() {

        return fType;
    }

    private void setType(String pType) {
        fType = pType;
    }

    public final String toExprString() {
        // Type sql, expression a = ? and parameters [5] render as *NATIVE_CRITERIA(sql,"a = ?",5).
        // The expression is quoted and the parameters are appended unquoted.
        StringBuffer wBuffer = new StringBuffer();
        wBuffer.append("*NATIVE_CRITERIA(").append(getType()).append(",");
        wBuffer.append("\"").append(getExpr()).append("\"");
        if (getParms() != null) {
            for (String wNext : getParms()) {
                wBuffer.append(",").append(wNext);
            }
        }
        wBuffer.append(")");
        return wBuffer.toString();
    }
}
