/*
 * Sends query-dialog requests to a remote service and wraps each JSON reply in a typed result
 * object. Every method follows the same path. getNewJSONCall, inherited from WSDialogService,
 * builds a JSONCall from a session or dialog handle. setMethod names the remote operation,
 * setParam adds named arguments, perform returns the reply as a JSONObject, and a result
 * constructor parses it. Only createOpenAndQuery and createQueryModel work from a session handle;
 * the rest address an existing dialog through its dialog handle and pass that handle's session
 * handle on to the result.
 */
package com.eldato.soi.v02.connector.json;

import com.eldato.core.qexpr.QueryCriteria;
import com.eldato.core.qexpr.QueryOrdering;
import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class WSQueryService extends WSDialogService {

    /**
     * Created eagerly when the class loads, with the service name "QueryService" passed to the
     * base class; the private constructor leaves getInstance as the only way to obtain it.
     */
    private static final WSQueryService fInstance = new WSQueryService("QueryService");

    private WSQueryService(String pServiceName) {
        super(pServiceName);
    }

    public static final WSQueryService getInstance() {
        return fInstance;
    }

    /**
     * Makes one remote createOpenAndQuery call that carries the property paths, criteria, ordering
     * and open properties that openWithParams sends, plus the paging arguments that query sends.
     * It addresses a domain class through a session handle instead of an existing dialog handle,
     * and the reply is parsed as a WSQueryResult, as for query.
     */
    public WSQueryResult createOpenAndQuery(WSSessionHandle pSessionHandle, String pDomainClassName,
                                            List<String> pPropertyPaths, QueryCriteria pQueryCriteria,
                                            QueryOrdering pQueryOrdering, Map<String, String> pOpenProperties,
                                            int pMaxRecords, String pDirection, String pFromObjectId) throws JSONException, IOException {
        JSONCall wJSONCall = getNewJSONCall( pSessionHandle);
        wJSONCall.setMethod("createOpenAndQuery");
        wJSONCall.setParam("sessionHandle", pSessionHandle.toJSONParam());
        wJSONCall.setParam("domainClassName", pDomainClassName);
        wJSONCall.setParam("propertyPaths", JSONSerializer.toJSONListOfString(pPropertyPaths));
        // Criteria, ordering and open properties are optional: when null, the key is left out of
        // the request entirely instead of being serialized.
        if (pQueryCriteria != null)
            wJSONCall.setParam("queryCriteria", JSONSerializer.toJSONQueryCriteria(pQueryCriteria));
        if (pQueryOrdering != null)
            wJSONCall.setParam("queryOrdering", JSONSerializer.toJSONQueryOrdering(pQueryOrdering));
        if (pOpenProperties != null)
            wJSONCall.setParam("openProperties",
                    JSONSerializer.toJSONMapOfStringString(pOpenProperties));
        // The pMaxRecords argument is sent under the key "maxRows", the same key query uses.
        wJSONCall.setParam("maxRows", pMaxRecords);
        // Direction and starting object id are set without a null check, unlike the optional
        // arguments above.
        wJSONCall.setParam("direction", pDirection);
        wJSONCall.setParam("fromObjectId", pFromObjectId);
        JSONObject wResultObject = wJSONCall.perform();
        return new WSQueryResult(pSessionHandle, wResultObject);
    }

    /**
     * Creates a query model for a domain class and dialog usage, working from the session handle
     * alone; the reply is parsed into a WSCreateQueryModelResult built with that same session
     * handle.
     */
    public final WSCreateQueryModelResult createQueryModel(WSSessionHandle pSessionHandle,
                                                           String pDomainClassName, String pDialogUsage) throws JSONException, IOException {
        JSONCall wJSONCall = getNewJSONCall(pSessionHandle);
        wJSONCall.setMethod("createQueryModel");
        wJSONCall.setParam("sessionHandle", pSessionHandle.toJSONParam());
        wJSONCall.setParam("domainClassName", pDomainClassName);
        wJSONCall.setParam("dialogUsage", pDialogUsage);
        JSONObject wResultObject = wJSONCall.perform();
        return new WSCreateQueryModelResult(pSessionHandle, wResultObject);
    }

    /**
     * Deletes the dialog model behind the handle; the reply goes into a WSVoidResult, which, like
     * most results here, receives the session handle taken from the dialog handle.
     */
    public WSVoidResult deleteDialogModel(WSDialogHandle pDialogHandle) throws JSONException, IOException {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("deleteDialogModel");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        JSONObject wResultObject = wJSONCall.perform();
        return new WSVoidResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    public WSGetActiveColumnDefsResult getActiveColumnDefs(WSDialogHandle pDialogHandle) throws JSONException,
            IOException {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("getActiveColumnDefs");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        JSONObject wResultObject = wJSONCall.perform();
        // Unlike the other methods here, the result is built from the reply alone, without a
        // session handle.
        return new WSGetActiveColumnDefsResult(wResultObject);
    }

    public WSGetQueryRecordDefResult getQueryRecordDef(WSDialogHandle pDialogHandle) throws JSONException,
            IOException {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("getQueryRecordDef");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        JSONObject wResultObject = wJSONCall.perform();
        return new WSGetQueryRecordDefResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    /**
     * Opens the dialog with no further arguments; openWithParams is the variant that also sends
     * property paths and optional criteria, ordering and open properties, and both parse the reply
     * as a WSOpenQueryModelResult.
     */
    public WSOpenQueryModelResult open(WSDialogHandle pDialogHandle) throws JSONException, IOException {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("open");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        JSONObject wResultObject = wJSONCall.perform();
        return new WSOpenQueryModelResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    public WSOpenQueryModelResult openWithParams(WSDialogHandle pDialogHandle,
                                                 List<String> pPropertyPaths, QueryCriteria pQueryCriteria,
                                                 QueryOrdering pQueryOrdering, Map<String, String> pOpenProperties)
            throws JSONException, IOException {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("openWithParams");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        // Property paths are always sent; only the three arguments below are dropped when null, by
        // the same rule as in createOpenAndQuery.
        wJSONCall.setParam("propertyPaths", JSONSerializer.toJSONListOfString(pPropertyPaths));
        if (pQueryCriteria != null)
            wJSONCall.setParam("queryCriteria", JSONSerializer.toJSONQueryCriteria(pQueryCriteria));
        if (pQueryOrdering != null)
            wJSONCall.setParam("queryOrdering", JSONSerializer.toJSONQueryOrdering(pQueryOrdering));
        if (pOpenProperties != null)
            wJSONCall.setParam("openProperties",
                    JSONSerializer.toJSONMapOfStringString(pOpenProperties));
        JSONObject wResultObject = wJSONCall.perform();
        return new WSOpenQueryModelResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    /**
     * Runs the named action on the dialog against the given targets; pTargets must not be null
     * because the loop iterates it directly, while an empty list sends an empty targets array.
     */
    public WSPerformActionResult performAction(WSDialogHandle pDialogHandle, String pActionId,
                                               List<?> pTargets) throws JSONException, IOException {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("performAction");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("actionId", pActionId);
        // Each target object is added to a new JSONArray in list order, without going through
        // JSONSerializer.
        JSONArray wJsonTargets = new JSONArray();
        for (Object wObj : pTargets) {
            wJsonTargets.put(wObj);
        }
        wJSONCall.setParam("targets", wJsonTargets);
        JSONObject wResultObject = wJSONCall.perform();
        WSPerformActionResult wWSPerformActionResult = new WSPerformActionResult(
                pDialogHandle.getSessionHandle(), wResultObject);
        return wWSPerformActionResult;
    }

    /**
     * Fetches rows from an already opened query dialog, sending maxRows, direction and
     * fromObjectId as given; this is the same paging triple that createOpenAndQuery sends.
     */
    public WSQueryResult query(WSDialogHandle pDialogHandle, int pMaxRows, String pDirection,
                               String pFromObjectId) throws JSONException, IOException {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("query");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("maxRows", pMaxRows);
        wJSONCall.setParam("direction", pDirection);
        wJSONCall.setParam("fromObjectId", pFromObjectId);
        JSONObject wResultObject = wJSONCall.perform();
        return new WSQueryResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    /**
     * Requests column statistics for the dialog's query; only the dialog handle is sent.
     */
    public WSQueryColumnStatisticsResult queryColumnStatistics(WSDialogHandle pDialogHandle)
            throws JSONException, IOException {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("queryColumnStatistics");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        JSONObject wResultObject = wJSONCall.perform();
        return new WSQueryColumnStatisticsResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    /**
     * Reads part of one property of one object in the dialog, selected by readSeq and readLength;
     * WSReadPropertyResult exposes the returned data, its length and the hasMore flag.
     */
    public final WSReadPropertyResult readProperty(WSDialogHandle pDialogHandle, String pPropertyName,
                                                   String pObjectId, int pReadSeq, int pReadLength) throws JSONException, IOException {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("readProperty");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("propertyName", pPropertyName);
        wJSONCall.setParam("objectId", pObjectId);
        wJSONCall.setParam("readSeq", pReadSeq);
        wJSONCall.setParam("readLength", pReadLength);
        JSONObject wResultObject = wJSONCall.perform();
        return new WSReadPropertyResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

} /* WSQueryService */
