/*
 * Reads one query response. The superclass first parses the shared result fields. Only when
 * neither assumeException nor assumeRedirection reports true does this class parse the required
 * record definition, then the optional tagged list of records together with the hasMore flag.
 * Records are exposed read-only and stay null when absent.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSQueryResult extends WSDialogPropertiesResult {

	private boolean fHasMore;

	private WSQueryRecordDef fQueryRecordDef;

	private List<WSQueryRecord> fQueryRecords;

	WSQueryResult(WSSessionHandle pSessionHandle, final JSONObject pJSONObject) throws JSONException {

		super(pJSONObject);
		
		if (!this.assumeException(pJSONObject)) {
		    if (!this.assumeRedirection(pSessionHandle, pJSONObject)) {
		    	this.setQueryRecordDef(new WSQueryRecordDef(pJSONObject.getJSONObject("queryRecordDef")));
		
			    if(pJSONObject.has("queryRecords")) {
			    	final JSONObject wListObject = pJSONObject.getJSONObject("queryRecords");    // Lists of custom types have a different container
			    	// A list tag other than WSQueryRecord throws IllegalArgumentException before
			    	// any record is parsed.
			    	if (!wListObject.getString("WS_LTYPE").equals("WSQueryRecord")) throw new IllegalArgumentException("List type must be WSQueryRecord");
					final JSONArray wJSONArray = wListObject.getJSONArray("values");
					final List<WSQueryRecord> wQueryRecordList = new ArrayList<WSQueryRecord>(wJSONArray.length());
					for (int wI = 0; wI < wJSONArray.length(); ++wI) {
						wQueryRecordList.add(new WSQueryRecord(wJSONArray.getJSONObject(wI)));
					}
					this.setQueryRecords(wQueryRecordList);
					// hasMore is read only when queryRecords is present, and is then required.
					// Without records the flag keeps its default of false.
					this.setHasMore(pJSONObject.getBoolean("hasMore"));
			    }
		    }
		}
	}

	public final boolean getHasMore() {
		return this.fHasMore;
	}

	/**
	 * This setter is public, so callers may overwrite the flag read from the response.
	 */
	public final void setHasMore(final boolean pHasMore) {
		this.fHasMore = pHasMore;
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
