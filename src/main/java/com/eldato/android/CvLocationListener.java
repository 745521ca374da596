/*
 * Callback contract for location clients: they expose a handler, an activity and a GPS-on-resume
 * flag, and receive fixes or timeouts.
 */
package com.eldato.android;

import android.app.Activity;
import android.os.Handler;

import com.eldato.soi.v02.connector.json.WSGeoFix;

public interface CvLocationListener {
	public Handler getHandler();

	public boolean getGpsOnResume();

	public void setGpsOnResume(boolean enable);

	public Activity getActivity();

	public void onFix(WSGeoFix fix);
	
	public void onFixTimeout(WSGeoFix fix);
}
