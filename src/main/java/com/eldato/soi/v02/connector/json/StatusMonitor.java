/*
 * Process-wide, lazily created hub that forwards call start and end events, debug text and
 * location strings to each registered listener in registration order.
 */
package com.eldato.soi.v02.connector.json;

import java.util.ArrayList;
import java.util.List;

public class StatusMonitor {
	public static StatusMonitor instance;

	/**
	 * Plain ArrayList: a listener added twice is notified twice, and removeListener drops only one
	 * occurrence.
	 */
	private List<StatusMonitorListener> listeners;
	private int fNextId;

	protected StatusMonitor(){
		fNextId = 1;
		listeners = new ArrayList<StatusMonitorListener>();
	}

	public static final StatusMonitor getInstance(){
		if(instance==null){
			instance = new StatusMonitor();
		}
		return instance;
	}

	public void addListener(StatusMonitorListener pL){
		listeners.add(pL);
	}

	public void removeListener(StatusMonitorListener pL){
		listeners.remove(pL);
	}

	/**
	 * Bumps the counter before notifying, so the first call returns 2 and each later call one
	 * more; callBegin and callEnd are package-private.
	 */
	int callBegin(JSONCallStats pCallStat){
		fNextId++;
		for(StatusMonitorListener wSML : listeners)
			wSML.callBegin(pCallStat);
		return fNextId;
	}

	void callEnd(JSONCallStats pCallStat){
		for(StatusMonitorListener wSML : listeners)
			wSML.callEnd(pCallStat);
	}

	public void setDebugText(String pDesc, int pBeepCount){
		for(StatusMonitorListener wSML : listeners)
			wSML.setDebugText(pDesc, pBeepCount);
	}

	public void setLocation(String pLocationString){
		for(StatusMonitorListener wSML : listeners)
			wSML.setLocation(pLocationString);
	}
}
