/*
 * Reads a query column statistics response. The superclass first parses the shared result fields.
 * Only when neither assumeException nor assumeRedirection reports true does this class parse the
 * required record definition and the optional tagged list of query records. The record list is
 * exposed read-only, and it stays null when the response has no queryRecords.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSQueryColumnStatisticsResult extends WSDialogPropertiesResult {
	
	private WSQueryRecordDef fQueryRecordDef;
	private List<WSQueryRecord> fQueryRecords;
	
	WSQueryColumnStatisticsResult(WSSessionHandle pSessionHandle, final JSONObject pJSONObject) throws JSONException {
		super(pJSONObject);
		if (!this.assumeException(pJSONObject)) {
		    if (!this.assumeRedirection(pSessionHandle, pJSONObject)) {
		    	// queryRecordDef is required here, so getJSONObject throws JSONException if it is
		    	// missing.
		    	this.setQueryRecordDef(new WSQueryRecordDef(pJSONObject.getJSONObject("queryRecordDef")));
		
			    if(pJSONObject.has("queryRecords")) {
			    	final JSONObject wListObject = pJSONObject.getJSONObject("queryRecords");    // Lists of custom types have a different container
			    	// The container must carry the WS_LTYPE tag WSQueryRecord. Otherwise
			    	// IllegalArgumentException is thrown before any record is built, and a missing
			    	// tag throws JSONException.
			    	if (!wListObject.getString("WS_LTYPE").equals("WSQueryRecord")) throw new IllegalArgumentException("List type must be WSQueryRecord");
					final JSONArray wJSONArray = wListObject.getJSONArray("values");
					final List<WSQueryRecord> wQueryRecordList = new ArrayList<WSQueryRecord>(wJSONArray.length());
					for (int wI = 0; wI < wJSONArray.length(); ++wI) {
						wQueryRecordList.add(new WSQueryRecord(wJSONArray.getJSONObject(wI)));
					}
					this.setQueryRecords(wQueryRecordList);
			    }
		    }
		}
	}
	
	public final WSQueryRecordDef getQueryRecordDef() {
		return this.fQueryRecordDef;
	}
	
	private void setQueryRecordDef(final WSQueryRecordDef pQueryRecordDef) {
		this.fQueryRecordDef = pQueryRecordDef;
	}
	
	public final List<WSQueryRecord> getQueryRecords() {
		return this.fQueryRecords;
	}
	
	private void setQueryRecords(final List<WSQueryRecord> pQueryRecords) {
		this.fQueryRecords = Collections.unmodifiableList(pQueryRecords);
	}

}
