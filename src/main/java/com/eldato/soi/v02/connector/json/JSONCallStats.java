package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONObject;

import java.util.Date;

/**
 * CallStat holds the information about a single call It captures the request object and current time When the call
 * completes it records the length of the total call and the server call length, if available, along with the
 * result object and the inbound and outbound sizes
 **********************************************************************************/
public class JSONCallStats
{
	private static int fNextId = 1;

	private int fCallId;
	private Date fStartTime;
	private long fCallDuration;
	private Date fCompletionTime;
	private JSONObject fRequestObject;
	private JSONObject fResultObject;
	private int fServerCallDuration;
	private int fOutboundSize;
	private int fInboundSize;

	public JSONCallStats(JSONObject pJsonObject)
	{
		// Ids start at 1 and are counted separately from the JSON-RPC call ids.
		fCallId = fNextId++;
		fRequestObject = pJsonObject;
		fStartTime = new Date();
	}

	public final String getCallMethodName()
	{
		return this.fRequestObject.optString("method", null);
	}

	public final int getCallId()
	{
		return fCallId;
	}

	public final long getCallDuration()
	{
		return fCallDuration;
	}

	public final Date getCompletionTime()
	{
		return fCompletionTime;
	}

	public final int getInboundSize()
	{
		return fInboundSize;
	}

	public final JSONObject getRequestObject()
	{
		return fRequestObject;
	}

	public final JSONObject getResultObject()
	{
		return fResultObject;
	}

	public final int getOutboundSize()
	{
		return fOutboundSize;
	}

	public final int getServerCallDuration()
	{
		return fServerCallDuration;
	}

	public final Date getStartTime()
	{
		return fStartTime;
	}

	/**
	 * Sizes are string lengths in characters. Server duration is -1 when the reply has no
	 * elapsedTime.
	 */
	final void setComplete(JSONObject pResult, int pServerDuration, int pInboundSize, int pOutboundSize)
	{
		fCompletionTime = new Date();
		fResultObject = pResult;
		fServerCallDuration = pServerDuration;
		// Milliseconds from construction to now, e.g. a start at 1000 and completion at 1250 gives
		// 250.
		fCallDuration = (new Date()).getTime() - fStartTime.getTime();
		fInboundSize = pInboundSize;
		fOutboundSize = pOutboundSize;
	}

}
