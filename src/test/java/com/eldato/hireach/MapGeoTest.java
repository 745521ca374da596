package com.eldato.hireach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.eldato.android.CvLocationManager;
import com.eldato.android.activity.FormActivity;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.fragment.MapViewFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.maps.DistanceLog;
import com.eldato.android.v2.activity.BarcodeScanPanelActivityV2;
import com.eldato.android.v2.activity.DistanceLogActivityCustomV2;
import com.eldato.android.v2.activity.DistanceLogActivityPointV2;
import com.eldato.android.v2.activity.GeoLocationPanelActivityV2;
import com.eldato.android.v2.activity.GpsPanelActivityV2;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

@RunWith(RobolectricTestRunner.class)
public class MapGeoTest {

	private final AppRun fApp = new AppRun();
	private HomeActivity fHome;

	{
		// Process-wide state of the map and the location listener starts empty in a new process.
		ReflectionHelpers.setStaticField(CvLocationManager.class, "fINSTANCE", null);
		DistanceLog.getInstance().reset();
		MapViewFragment.setGeoLocationPoint(null);
		// The device plays the scanner's beep.
		ShadowMediaPlayer.setMediaInfoProvider(pSource -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		fApp.stop();
	}

	/** The customer map puts one marker per customer, fits the camera, drops a pin and offers the map actions. */
	@Test
	public void mapShowsRecordsAndDropsPin() {
		GoogleMap wMap = openMap();
		assertEquals(25, wMap.getMarkers().size());
		// the centre of the box from Munich (48.1351) to Kiel (54.5313) and Cologne (6.8283) to Berlin (13.405)
		assertEquals(51.3332, wMap.getCameraTarget().latitude, 1e-9);
		assertEquals(10.11665, wMap.getCameraTarget().longitude, 1e-9);
		wMap.getOnMapLongClickListener().onMapLongClick(new LatLng(52.4, 13.1));
		assertEquals("Dropped pin", wMap.getMarkers().get(25).getTitle());
		Marker wBerlin = marker(wMap, "Alpine Bakery");
		assertEquals(Arrays.asList("Toggle satellite view", "Remove pin", "Directions from here", "Directions from previous",
			"Selected distances", "Distances from here", "Address search"), menu(wMap, wBerlin));
		pick(wMap, wBerlin, "Directions from here");
		Intent wMaps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wMaps.getAction());
		assertEquals("http://maps.google.com/maps?daddr=52.52,13.405 (Alpine Bakery)", wMaps.getData().toString());
	}

	/** The Meeting point action writes the pin dropped on the map to the next visit. */
	@Test
	public void savesDroppedPin() {
		GoogleMap wMap = openMap();
		wMap.getOnMapLongClickListener().onMapLongClick(new LatLng(52.4, 13.1));
		// any item of the pin's menu publishes the pin to the rest of the app
		pick(wMap, wMap.getMarkers().get(25), "Toggle satellite view");
		tap("Meeting point");
		GeoLocationPanelActivityV2 wPanel = fApp.next(GeoLocationPanelActivityV2.class);
		AppRun.waitFor(wPanel::isFinishing);
		assertEquals("52.4:13.1", fApp.fServer.stored("visits", "V3", "meetingPoint"));
	}

	/** Check in writes the first fix within the asked 50 m to the next visit. */
	@Test
	public void checksInWithGpsFix() {
		GpsPanelActivityV2 wPanel = checkIn();
		fix(53.5, 10.25, 12);
		AppRun.waitFor(wPanel::isFinishing);
		assertEquals("53.5:10.25:12:gps", fApp.fServer.stored("visits", "V3", "checkIn"));
	}

	/** Scan badge sends the zxing SCAN intent and writes the returned code to the next visit. */
	@Test
	public void scansBadge() {
		BarcodeScanPanelActivityV2 wPanel = scan();
		Intent wScan = shadowOf(wPanel).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", wScan.getAction());
		shadowOf(wPanel).receiveResult(wScan, Activity.RESULT_OK,
			new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		AppRun.waitFor(wPanel::isFinishing);
		assertEquals("4006381333931", fApp.fServer.stored("visits", "V3", "badge"));
	}

	/** The straight-line distances: from one marker to all others, and between two selected markers. */
	@Test
	public void distancesBetweenMarkers() {
		GoogleMap wMap = openMap();
		Marker wBerlin = marker(wMap, "Alpine Bakery");
		pick(wMap, wBerlin, "Distances from here");
		DistanceLogActivityPointV2 wPoint = fApp.next(DistanceLogActivityPointV2.class);
		assertEquals("Distances From: Alpine Bakery", wPoint.getTitle().toString());
		assertEquals(24, wPoint.getListAdapter().getCount());
		assertTrue(rows(wPoint).contains("158.6 mi  Drive time: unknown|To:  Bright Dental"));

		select(wMap, wBerlin);
		Marker wHamburg = marker(wMap, "Bright Dental");
		select(wMap, wHamburg);
		AppRun.waitFor(() -> DistanceLog.getInstance().getLastCustomLogDistanceEntry() != null);
		pick(wMap, wHamburg, "Selected distances");
		DistanceLogActivityCustomV2 wCustom = fApp.next(DistanceLogActivityCustomV2.class);
		assertEquals(Arrays.asList("158.6 mi  Drive time: unknown|From:  Alpine Bakery|To:  Bright Dental"), rows(wCustom));
		pick(wMap, wHamburg, "Directions from previous");
		assertEquals("http://maps.google.com/maps?saddr=52.52,13.405(Alpine Bakery)&daddr=53.5511,9.9937(Bright Dental)",
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
	}

	/** Satellite view switches the map type both ways; Remove pin takes the pin and its published location away. */
	@Test
	public void togglesSatelliteAndRemovesPin() {
		GoogleMap wMap = openMap();
		wMap.getOnMapLongClickListener().onMapLongClick(new LatLng(52.4, 13.1));
		Marker wPin = wMap.getMarkers().get(25);
		pick(wMap, wPin, "Toggle satellite view");
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, wMap.getMapType());
		assertEquals(52.4, MapViewFragment.getGeoLocationPoint().getLatLng().latitude, 1e-6);
		pick(wMap, wPin, "Toggle satellite view");
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, wMap.getMapType());
		pick(wMap, wPin, "Remove pin");
		assertEquals(25, wMap.getMarkers().size());
		assertNull(MapViewFragment.getGeoLocationPoint());
		assertFalse(menu(wMap, marker(wMap, "Alpine Bakery")).contains("Remove pin"));
	}

	/** A fix not better than the asked accuracy is not taken; when the wait ends, the best fix so far is written. */
	@Test
	public void inaccurateFixIsWrittenWhenTheWaitEnds() {
		GpsPanelActivityV2 wPanel = checkIn();
		fix(52.75, 13.375, 50);
		AppRun.waitFor(() -> true);
		assertFalse(wPanel.isFinishing());
		AppRun.waitFor(wPanel::isFinishing);
		assertEquals("52.75:13.375:50:gps", fApp.fServer.stored("visits", "V3", "checkIn"));
	}

	/** A cancelled scan writes nothing and ends the screen. */
	@Test
	public void cancelledScanWritesNothing() {
		BarcodeScanPanelActivityV2 wPanel = scan();
		shadowOf(wPanel).receiveResult(shadowOf(wPanel).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		AppRun.waitFor(wPanel::isFinishing);
		assertEquals("", fApp.fServer.stored("visits", "V3", "badge"));
	}

	/* ------------------------------------------------------------------ steps */

	/** Logs on, taps Customer map and returns the map pane's map once its markers are placed. */
	private GoogleMap openMap() {
		tap("Customer map");
		FragmentActivity wForm = fApp.next(FormActivity.class);
		MapViewFragment[] wPane = new MapViewFragment[1];
		AppRun.waitFor(() -> (wPane[0] = mapPane(wForm.getSupportFragmentManager().getFragments())) != null);
		GoogleMap[] wMap = new GoogleMap[1];
		((SupportMapFragment) wPane[0].getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(pMap -> wMap[0] = pMap);
		AppRun.waitFor(() -> wMap[0].getMarkers().size() > 0);
		return wMap[0];
	}

	private GpsPanelActivityV2 checkIn() {
		tap("Check in");
		return fApp.next(GpsPanelActivityV2.class);
	}

	private BarcodeScanPanelActivityV2 scan() {
		tap("Scan badge");
		return fApp.next(BarcodeScanPanelActivityV2.class);
	}

	/** The GPS receiver reports a fix with the given accuracy in metres. */
	private void fix(double pLatitude, double pLongitude, float pAccuracy) {
		Location wL = new Location(LocationManager.GPS_PROVIDER);
		wL.setLatitude(pLatitude);
		wL.setLongitude(pLongitude);
		wL.setAccuracy(pAccuracy);
		wL.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) fApp.fContext.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(wL);
	}

	/** Taps the home screen's launcher tile with the given name (logging on first). */
	private void tap(String pName) {
		if (fHome == null) {
			fHome = fApp.home("anna", "secret");
		}
		AppRun.tapTile(fHome, pName);
	}

	private static MapViewFragment mapPane(List<Fragment> pFragments) {
		for (Fragment wF : pFragments == null ? List.<Fragment>of() : pFragments) {
			MapViewFragment wFound = wF instanceof MapViewFragment ? (MapViewFragment) wF
				: wF == null ? null : mapPane(wF.getChildFragmentManager().getFragments());
			if (wFound != null) {
				return wFound;
			}
		}
		return null;
	}

	private static Marker marker(GoogleMap pMap, String pTitle) {
		for (Marker wM : pMap.getMarkers()) {
			if (pTitle.equals(wM.getTitle())) {
				return wM;
			}
		}
		throw new AssertionError("no marker " + pTitle);
	}

	/** Taps a marker: the map shows its info window unless the listener consumed the tap. */
	private static void select(GoogleMap pMap, Marker pMarker) {
		if (!pMap.getOnMarkerClickListener().onMarkerClick(pMarker)) {
			pMarker.showInfoWindow();
		}
	}

	/** Taps the marker's info window and returns the menu it opens. */
	private static List<String> menu(GoogleMap pMap, Marker pMarker) {
		pMap.getOnInfoWindowClickListener().onInfoWindowClick(pMarker);
		AppRun.waitFor(() -> true);
		List<String> wAnswer = new ArrayList<String>();
		for (CharSequence wItem : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
			wAnswer.add(wItem.toString());
		}
		return wAnswer;
	}

	/** Picks an item of the marker's info-window menu. */
	private static void pick(GoogleMap pMap, Marker pMarker, String pItem) {
		int wIndex = menu(pMap, pMarker).indexOf(pItem);
		AlertDialog wMenu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(wMenu).clickOnItem(wIndex);
		AppRun.waitFor(() -> true);
	}

	/** The rows of a distance list, each row's texts joined with "|". */
	private static List<String> rows(ListActivity pList) {
		List<String> wAnswer = new ArrayList<String>();
		ListView wView = pList.getListView();
		for (int wI = 0; wI < wView.getAdapter().getCount(); wI++) {
			View wRow = wView.getAdapter().getView(wI, null, wView);
			StringBuilder wText = new StringBuilder();
			texts(wRow, wText);
			wAnswer.add(wText.toString());
		}
		return wAnswer;
	}

	private static void texts(View pView, StringBuilder pText) {
		if (pView instanceof TextView) {
			pText.append(pText.length() > 0 ? "|" : "").append(((TextView) pView).getText());
		}
		for (int wI = 0; pView instanceof ViewGroup && wI < ((ViewGroup) pView).getChildCount(); wI++) {
			texts(((ViewGroup) pView).getChildAt(wI), pText);
		}
	}
}
