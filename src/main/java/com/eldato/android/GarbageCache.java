/*
 * Tracks labeled objects through weak references and, on a five-second timer, drops entries whose
 * objects have been collected and logs how many remain under each label. add registers each object
 * under a new sequence number, so one label can have many entries. The timer is started only if
 * enabling is on when getInstance first builds the singleton. add and the timer's gc and report
 * passes are synchronized on that single instance.
 */
package com.eldato.android;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Purpose is to find what disposes aren't being called on.
 * 
 */
public class GarbageCache {
	private static String TAG = "eldato-gc";
	/**
	 * Used both as the delay before the first timer run and as the repeat interval, in
	 * milliseconds.
	 */
	private static long DELAY = 5000L;
	private static Boolean fEnabled = false; // Nothing is tracked or logged unless this is on

	private static GarbageCache fInstance;
	/**
	 * Next sequence number. Because it starts at 1, after N adds report logs a total count of N+1.
	 */
	private static long fIndex = 1;

	Hashtable<IDKey, WeakReference<Object>> mTable = new Hashtable<IDKey, WeakReference<Object>>();
	Timer fTimer;

	private GarbageCache() {
		if (fEnabled) {
			fTimer = new Timer();
			fTimer.schedule(new GarbageTimerTask(), DELAY, DELAY);
		}
	}

	public static synchronized GarbageCache getInstance() {
		if (fInstance == null) {
			fInstance = new GarbageCache();
		}
		return fInstance;
	}

	public synchronized void add(String pID, Object pValue) {
		if (fEnabled) {
			// Weak references let tracked objects be collected; a cleared entry stays in the table
			// until the next gc pass removes it.
			mTable.put(new IDKey(fIndex++, pID), new WeakReference<Object>(pValue));
		}
	}

	private synchronized void gc() {
		// Keys are collected first and removed after the loop, because removing entries while
		// iterating the key set would break the iteration.
		ArrayList<IDKey> wToRemove = new ArrayList<IDKey>();
		for (IDKey wK : mTable.keySet()) {
			Object wV = mTable.get(wK).get();
			if (wV == null) {
				wToRemove.add(wK);
			}
		}

		for (IDKey wK : wToRemove) {
			mTable.remove(wK);
		}
	}

	private synchronized void report() {
		Map<String, Integer> wCounts = new HashMap<String, Integer>();
		// Counts the remaining entries per label; for example, three live objects added as "view"
		// are logged as "   view:  3".
		for (IDKey wK : mTable.keySet()) {
			String wKey = wK.ID;
			if (wCounts.containsKey(wKey)) {
				wCounts.put(wKey, wCounts.get(wKey) + 1);
			} else {
				wCounts.put(wKey, 1);
			}
		}

		Log.i(TAG, "Active count: " + mTable.size() + "  of Total count: " + fIndex);
		for (String wID : wCounts.keySet()) {
			Log.i(TAG, "   " + wID + ":  " + wCounts.get(wID));
		}
	}

	/**
	 * Keys entries by sequence number so that repeated labels never overwrite each other; the
	 * label is read only when reporting.
	 */
	class IDKey {
		private Long index;
		private String ID;

		private IDKey(Long pIndex, String pID) {
			index = pIndex;
			ID = pID;
		}

		@Override
		public boolean equals(Object pObject) {
			return pObject instanceof IDKey && ((IDKey) pObject).index == this.index;
		}

		@Override
		public int hashCode() {
			return this.index.hashCode();
		}
	}

	class GarbageTimerTask extends TimerTask {
		@Override
		public void run() {
			// Pruning runs before reporting, so the logged counts include only objects that have
			// not yet been collected.
			gc();
			report();
		}
	}

}
