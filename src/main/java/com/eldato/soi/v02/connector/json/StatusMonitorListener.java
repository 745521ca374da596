/*
 * Callback contract through which StatusMonitor relays call events, debug text and location
 * updates.
 */
package com.eldato.soi.v02.connector.json;

public interface StatusMonitorListener {
	public void callBegin( JSONCallStats pCallStat);
	public void callEnd( JSONCallStats pCallStat);
	public void setDebugText( String pDesc, int pBeepCount);
	public void setLocation( String pLocationString);
}
