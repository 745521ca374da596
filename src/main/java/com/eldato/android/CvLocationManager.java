/*
 * Keeps one process-wide listener that collects network and GPS fixes, keeps the best one, and
 * hands it to a CvLocationListener as a WSGeoFix. startLocationListener registers for updates and
 * may first ask the user to turn GPS on; onLocationChanged then merges each fix through
 * betterLocation and reports it. openWaitForGpsDialog shows a progress dialog driven by a
 * one-second Timer that calls onFixTimeout when it runs out. The stored listener supplies the
 * Activity and Handler that every dialog and callback uses, so startLocationListener must run
 * before the dialog and GPS methods, and endLocationListener clears that state for the next start.
 * A fix counts only while it is under two minutes old; otherwise a fixed fallback WSGeoFix with
 * source NONE is reported.
 */
package com.eldato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.eldato.android.library.v2.R;
import com.eldato.soi.v02.connector.json.WSGeoFix;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CvLocationManager implements LocationListener {

	/**
	 * Age limit in milliseconds (120000) used by isBestLocationFresh.
	 */
	private static final int FRESH_TIME = 1000 * 60 * 2; // 2 min * 60 sec * 1000 millis
	private static CvLocationManager fINSTANCE;
	/**
	 * The same 120000 ms span, used by betterLocation to decide when one fix is so much newer or
	 * older that time alone picks the winner.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Returns whichever of the two fixes to keep; the candidate must be non-null, while the
	 * current best may be null. Time decides first when the fixes are over two minutes apart;
	 * otherwise accuracy decides, and a newer but slightly less accurate fix wins only when it
	 * comes from the same provider.
	 */
	private static Location betterLocation(Location pCandidateLocation, Location pCurrentBestLocation) {

		Location wAnswer = null;

		if (pCurrentBestLocation == null) {
			wAnswer = pCandidateLocation;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = pCandidateLocation.getTime() - pCurrentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				wAnswer = pCandidateLocation;
			}
			// If the new location is more than two minutes older, it must be worse
			else if (isSignificantlyOlder) {
				wAnswer = pCurrentBestLocation;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (pCandidateLocation.getAccuracy() - pCurrentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// Example: with a best fix of 20 m, a candidate one minute newer at 150 m gives a
				// delta of 130, less accurate but not significantly, so it wins only if both share
				// a provider; at 250 m it never wins.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(pCandidateLocation.getProvider(), pCurrentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					wAnswer = pCandidateLocation;
				} else if (isNewer && !isLessAccurate) {
					wAnswer = pCandidateLocation;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					wAnswer = pCandidateLocation;
				} else {
					wAnswer = pCurrentBestLocation;
				}
			}
		}
		return wAnswer;
	}

	/**
	 * Null-safe comparison: two nulls match, while a null and a non-null do not.
	 */
	private static boolean isSameProvider(String pProvider1, String pProvider2) {
		boolean wAnswer = false;
		if (pProvider1 == null) {
			wAnswer = pProvider2 == null;
		} else {
			wAnswer = pProvider1.equals(pProvider2);
		}
		return wAnswer;
	}

	/**
	 * Created lazily on the first call; later calls return the same instance, so all callers share
	 * its fields.
	 */
	public static CvLocationManager getInstance() {
		if (fINSTANCE == null) {
			fINSTANCE = new CvLocationManager();
		}
		return fINSTANCE;
	}

	/**
	 * Set once the first GPS prompt is shown, so later starts do not repeat it; only
	 * showWaitingOnLocation clears it, and only when GPS is on.
	 */
	private boolean fAskedForGps;
	/**
	 * Best fix so far as chosen by betterLocation; null until the first update and again after
	 * endLocationListener.
	 */
	private Location fBestLocation;
	private CvLocationListener fCvLocationListener;
	private boolean fIsLocationListening;
	/**
	 * Obtained once, from the Activity of the first listener passed to startLocationListener, and
	 * kept across restarts.
	 */
	private LocationManager fLocationManager;
	private Timer fLocationTimer;
	private Dialog fLocationWaitDialog;
	private ProgressBar cProgressBar;
	/**
	 * Number of one-second ticks the wait dialog lasts; also the maximum of its progress bar.
	 */
	private int fWaitSeconds;

	private CvLocationManager() {
	}

	/**
	 * Cancels the timer and dismisses the wait dialog but leaves the timer field set, so
	 * openWaitForGpsDialog will not open another dialog until endLocationListener clears the
	 * field.
	 */
	public void closeWaitForGpsDialog() {
		if (fLocationTimer != null) {
			fLocationTimer.cancel();
			fLocationWaitDialog.dismiss();
		}
	}

	/**
	 * Removes updates from both providers and closes the dialog before nulling the fields it uses;
	 * clearing fBestLocation makes getBestGeoFix return the fallback until a new fix arrives.
	 */
	public void endLocationListener() {
		if (fLocationManager != null) {
			fLocationManager.removeUpdates(this);
		}
		closeWaitForGpsDialog();
		fIsLocationListening = false;
		fCvLocationListener = null;
		fLocationWaitDialog = null;
		fLocationTimer = null;
		fBestLocation = null;
	}

	/**
	 * Example: a fix taken 90 s ago is returned as is, while one taken 150 s ago gives the
	 * fallback instead.
	 */
	public WSGeoFix getBestGeoFix() {
		WSGeoFix wAnswer = null;
		if ((fBestLocation != null) && isBestLocationFresh()) {
			wAnswer = newGeoFix();
		} else {
			wAnswer = newGeoFixBogus();
		}
		return wAnswer;
	}

	/**
	 * Needs fLocationManager, which only startLocationListener sets.
	 */
	public boolean isGpsEnabled() {
		return fLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onLocationChanged(Location pLocation) {
		// fCvLocationListener is set by startLocationListener before updates are requested, and
		// nulled only after endLocationListener removes them.
		fBestLocation = betterLocation(pLocation, fBestLocation);
		fCvLocationListener.onFix(getBestGeoFix());
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * The listener is stored first, because the GPS prompt and the immediate onFix both read
	 * fCvLocationListener.
	 */
	public void startLocationListener(CvLocationListener pListener) {
		fIsLocationListening = true;
		fCvLocationListener = pListener;
		if (fLocationManager == null) {
			fLocationManager = (LocationManager) pListener.getActivity().getSystemService(Context.LOCATION_SERVICE);
		}
		// A minimum time and distance of zero requests every update either provider produces; both
		// providers feed onLocationChanged.
		fLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		fLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

		// if GPS is off ask the user once to enable it, otherwise report a fresh fix right away
		if (!isGpsEnabled() && !fAskedForGps) {
			fAskedForGps = true;
			showTurnGpsOnFirstChance();
		} else {
			// Only a fix under two minutes old is reported at once; otherwise the listener waits
			// for onLocationChanged.
			if (isBestLocationFresh()) {
				fCvLocationListener.onFix(getBestGeoFix());
			}
		}
	}

	/**
	 * Does nothing while fLocationTimer is set, so a dialog that is already running keeps its
	 * original length.
	 */
	public void openWaitForGpsDialog(int pWaitSeconds) {
		if (fLocationTimer == null) {
			fWaitSeconds = pWaitSeconds;
			showWaitingOnLocation();
		}
	}

	/**
	 * Compares the device clock with the fix time, so a fix time ahead of the clock also counts as
	 * fresh.
	 */
	private boolean isBestLocationFresh() {
		boolean wAnswer = false;
		if (fBestLocation != null) {
			Date wNow = new Date();
			if (((wNow.getTime() - fBestLocation.getTime()) < FRESH_TIME)) {
				wAnswer = true;
			}
		}
		return wAnswer;
	}

	private WSGeoFix newGeoFix() {
		WSGeoFix wFix = new WSGeoFix();
		// new BigDecimal(double) keeps the exact binary value of the double, so these values carry
		// many more digits than their usual decimal printout.
		wFix.setAccuracy(new BigDecimal(fBestLocation.getAccuracy()));
		wFix.setLatitude(new BigDecimal(fBestLocation.getLatitude()));
		wFix.setLongitude(new BigDecimal(fBestLocation.getLongitude()));
		wFix.setSource(fBestLocation.getProvider());
		return wFix;
	}

	/**
	 * Used whenever no fresh fix exists; the values are fixed, and the source NONE tells it apart
	 * from a real fix, whose source is a provider name.
	 */
	private WSGeoFix newGeoFixBogus() {
		WSGeoFix wFix = new WSGeoFix();
		wFix.setAccuracy(new BigDecimal(999999999));
		wFix.setLatitude(new BigDecimal(0));
		wFix.setLongitude(new BigDecimal(0));
		wFix.setSource("NONE");
		return wFix;
	}

	private void showTurnGpsOnSecondChance() {

		// Second prompt variant: Enable GPS calls setGpsOnResume on the listener before opening
		// the security settings screen, while No GPS starts the wait dialog.
		final Activity wActivity = fCvLocationListener.getActivity();

		AlertDialog.Builder wAB = new AlertDialog.Builder(wActivity) //
				.setTitle("Information") //
				.setIcon(wActivity.getResources().getDrawable(R.drawable.ic_dialog_info)) //
				.setPositiveButton("Enable GPS", //
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// save info that we want to turn on gps on our next resume
								CvLocationManager.this.fCvLocationListener.setGpsOnResume(true);
								// invoke the Security Settings activity
								Intent wIntent = new Intent("android.settings.SECURITY_SETTINGS");
								wActivity.startActivity(wIntent);
							}
						}) //
				.setNegativeButton("No GPS", //
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								showWaitingOnLocation();
							}
						});
		String wPrompt = "This transaction requires location information.  The location information gathered at this point is not accurate enough to satisify the transaction.  \nWould you like to enable your GPS?";
		wAB.setMessage(wPrompt);
		wAB.create() //
				.show();

	}

	/**
	 * When GPS is on at this point, fAskedForGps is cleared, so a later start can prompt again if
	 * GPS has been turned off by then.
	 */
	private void showWaitingOnLocation() {
		if (isGpsEnabled()) {
			fAskedForGps = false;
		}
		// The timer runs on its own thread, with the first tick after one second and then one tick
		// per second.
		fLocationTimer = new Timer();
		TimerTask wTT = new TimerTask() {
			int wCount = 0;

			@Override
			public void run() {
				wCount++;
				// Example: with fWaitSeconds at 10, ticks 1 to 10 advance the bar and tick 11,
				// about 11 s in, ends the wait; with 0, the first tick ends it.
				if (wCount > fWaitSeconds) {
					fLocationTimer.cancel();
					fLocationWaitDialog.dismiss();
					// The listener is copied before posting so the callback still reaches it if
					// the field is nulled first; onFixTimeout runs on the thread of the listener's
					// Handler.
					final CvLocationListener wListener = fCvLocationListener;
					wListener.getHandler().post(new Runnable() {
						@Override
						public void run() {
							wListener.onFixTimeout(getBestGeoFix());
						}
					});
				} else {
					cProgressBar.setProgress(wCount);
				}
			}
		};
		fLocationTimer.scheduleAtFixedRate(wTT, 1000, 1000);

		// The dialog is built on the listener's Activity and cannot be cancelled by the user, so
		// only the timeout or closeWaitForGpsDialog removes it.
		fLocationWaitDialog = new Dialog(fCvLocationListener.getActivity());
		fLocationWaitDialog.setContentView(R.layout.dialog_gps_input);
		cProgressBar = (ProgressBar) fLocationWaitDialog.findViewById(R.id.cProgressBar);
		cProgressBar.setMax(fWaitSeconds);
		fLocationWaitDialog.setCancelable(false);
		fLocationWaitDialog.setTitle("Location Input");
		fLocationWaitDialog.show();
	}

	/**
	 * First prompt: Enable GPS only opens the location source settings, while No GPS starts the
	 * wait dialog with the current fWaitSeconds.
	 */
	private void showTurnGpsOnFirstChance() {

		final Activity wActivity = fCvLocationListener.getActivity();

		AlertDialog.Builder wAB = new AlertDialog.Builder(wActivity) //
				.setTitle("Information") //
				.setIcon(wActivity.getResources().getDrawable(R.drawable.ic_dialog_info)) //
				.setPositiveButton("Enable GPS", //
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// invoke the Location Settings activity
								Intent wIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
								wActivity.startActivity(wIntent);
							}
						}) //
				.setNegativeButton("No GPS", //
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								showWaitingOnLocation();
							}
						});
		String wPrompt = "This transaction requires location information.  Would you like to enable your GPS?";
		wAB.setMessage(wPrompt);
		wAB.create() //
				.show();

	}

}
