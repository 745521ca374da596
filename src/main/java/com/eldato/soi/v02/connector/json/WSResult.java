/*
 * Base for reply objects. setBaseValues copies timing figures, the connector call and result
 * strings, and an optional raw value from the reply. assumeException and assumeRedirection record
 * an exception or redirection if the reply carries one. Subclass constructors here call
 * setBaseValues, then test !assumeException(...) && !assumeRedirection(...) before reading their
 * own fields; because of the short-circuit, a reply with an exception never has its redirection
 * parsed. isException, isRedirection and isValue then tell callers which of the three outcomes
 * they hold.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public abstract class WSResult implements WSConstants {

    private String fConnectorCallString;
    /**
     * The connector timing fields start at -1, and setBaseValues also writes -1 when a key is
     * missing, so -1 marks a figure the reply did not supply.
     */
    private int fConnectorCallTime = -1;
    private int fConnectorElapsedTime = -1;
    private String fConnectorResultString;
    private int fConnectorResultTime = -1;
    /**
     * Defaults to 0 before setBaseValues runs, but setBaseValues stores -1 when elapsedTime is
     * absent.
     */
    private int fElapsedTime;
    private WSException fException;
    private WSRedirection fRedirection;
    private Object fValue;

    WSResult() {
    }

    public final String getConnectorCallString() {
        return fConnectorCallString;
    }

    private void setConnectorCallString(String pConnectorCallString) {
        fConnectorCallString = pConnectorCallString;
    }

    public final int getConnectorCallTime() {
        return fConnectorCallTime;
    }

    private final void setConnectorCallTime(int pConnectorCallTime) {
        fConnectorCallTime = pConnectorCallTime;
    }

    public final int getConnectorElapsedTime() {
        return fConnectorElapsedTime;
    }

    private final void setConnectorElapsedTime(int pConnectorElapsedTime) {
        fConnectorElapsedTime = pConnectorElapsedTime;
    }

    public final String getConnectorResultString() {
        return fConnectorResultString;
    }

    private void setConnectorResultString(String pConnectorResultString) {
        fConnectorResultString = pConnectorResultString;
    }

    public final int getConnectorResultTime() {
        return fConnectorResultTime;
    }

    private final void setConnectorResultTime(int pConnectorResultTime) {
        fConnectorResultTime = pConnectorResultTime;
    }

    public final int getElapsedTime() {
        return fElapsedTime;
    }

    private final void setElapsedTime(int pElapsedTime) {
        fElapsedTime = pElapsedTime;
    }

    public final WSException getException() {
        return fException;
    }

    protected final void setException(WSException pException) {
        fException = pException;
    }

    public final WSRedirection getRedirection() {
        return fRedirection;
    }

    protected final void setRedirection(WSRedirection pRedirection) {
        fRedirection = pRedirection;
    }

    public final Object getValue() {
        return fValue;
    }

    protected final void setValue(Object pValue) {
        fValue = pValue;
    }

    public final boolean isException() {
        return getException() != null;
    }

    public final boolean isRedirection() {
        return getRedirection() != null;
    }

    /**
     * True when neither an exception nor a redirection was recorded, whether or not the reply had
     * a "value" key.
     */
    public final boolean isValue() {
        return !isException() && !isRedirection();
    }

    /**
     * Records the exception and returns true when the reply has an "exception" key; otherwise it
     * leaves the field untouched and returns false.
     */
    protected final boolean assumeException(JSONObject pJSONObject) throws JSONException {
        boolean wFound = false;
        if (pJSONObject.has("exception")) {
            setException(new WSException(pJSONObject.getJSONObject("exception")));
            wFound = true;
        }
        return wFound;
    }

    protected final boolean assumeRedirection(WSSessionHandle pSessionHandle, JSONObject pJSONObject)
        throws JSONException {
        boolean wFound = false;
        if (pJSONObject.has("redirection")) {
            setRedirection(new WSRedirection(pSessionHandle, pJSONObject.getJSONObject("redirection")));
            wFound = true;
        }
        return wFound;
    }

    protected final void setBaseValues(JSONObject pJSONObject) throws JSONException {
        setElapsedTime(pJSONObject.optInt("elapsedTime", -1));
        setConnectorCallTime(pJSONObject.optInt("connectorCallTime", -1));
        setConnectorResultTime(pJSONObject.optInt("connectorResultTime", -1));
        setConnectorElapsedTime(pJSONObject.optInt("connectorElapsedTime", -1));
        if (pJSONObject.has("connectorCallString"))
            setConnectorCallString(pJSONObject.getString("connectorCallString"));
        if (pJSONObject.has("connectorResultString"))
            setConnectorResultString(pJSONObject.getString("connectorResultString"));
        // The value is stored as whatever object the JSON library returns for the key, without
        // conversion.
        if (pJSONObject.has("value"))
            setValue(pJSONObject.get("value"));
    }

} /* WSResult */
