/*
 * Shows the records of a query model as markers on a Google map and builds the menus, address
 * search, dropped pin and distance features around them. refreshData runs the query, and refreshUi
 * then calls initOverlays, which draws one marker per record and remembers which record each
 * marker belongs to. Tapping, dragging or dropping a marker creates a MarkerDistanceCalculator
 * with a new request number, and setDistanceResult only accepts results that carry the latest
 * number. The dropped pin's position is published through the static fGeoLocationPoint, and
 * distance data is kept in the DistanceLog singleton for the distance screens. The map arrives
 * asynchronously, so all map work waits until cMapView is set.
 */
package com.eldato.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldato.android.AndroidHelper;
import com.eldato.android.TipFactory;
import com.eldato.android.activity.DistanceLogActivityCustom;
import com.eldato.android.activity.DistanceLogActivityPoint;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.library.v2.R;
import com.eldato.android.maps.CvGeoPoint;
import com.eldato.android.maps.DistanceEntry;
import com.eldato.android.maps.DistanceLog;
import com.eldato.android.maps.MapUtil;
import com.eldato.android.maps.MarkerDistanceCalculator;
import com.eldato.android.maps.RouteEntry;
import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.menu.FindMenuAction;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.menu.RunnableMenuAction;
import com.eldato.android.menu.TopMenuAction;
import com.eldato.android.util.BitmapCache;
import com.eldato.android.util.BitmapUtil;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.selnero.java.client.Application;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.QueryRecord;
import com.selnero.json.JSONObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Menu clicks from the options menu arrive here through onMenuItemClick. The map callbacks are
 * registered in addMapEvents once the map is ready.
 */
public class MapViewFragment extends CvDialogFragment implements MenuItem.OnMenuItemClickListener {

	/**
	 * Static, so it is shared by every instance and can be read by other screens through
	 * getGeoLocationPoint. It holds the dropped pin's location while a menu action runs, and it is
	 * cleared in onDestroy and by "Remove pin".
	 */
	public static CvGeoPoint fGeoLocationPoint;
	/**
	 * The last marker the user tapped or started to drag. It is passed to each
	 * MarkerDistanceCalculator as the starting point for the next distance.
	 */
	private CvGeoPoint fPreviousPoint;
	/**
	 * Pre-incremented for each MarkerDistanceCalculator, so only the newest calculation matches in
	 * setDistanceResult and older results are ignored.
	 */
	private int fDistanceCalcRequestNo = 1;
	private MenuItem fTopMenuItem;
	/**
	 * Parallel to fMenuItems, index for index. The top menu item's slot holds null so that the
	 * indexes stay aligned.
	 */
	private List<DefMenuAction> fMenuActions;
	private List<MenuItem> fMenuItems;
	/**
	 * Text for the info window balloon. getInfoContents reads it each time a balloon is rendered.
	 */
	private SpannableStringBuilder fPendingSnippet;
	/**
	 * When true, the next initOverlays moves the camera to fit the data and then resets the flag,
	 * so the camera moves once per refresh request. The startup country geocode also checks it and
	 * does nothing once the data has been zoomed to.
	 */
	private boolean fZoomToData = true;
	/**
	 * At most one dropped pin exists. dropPin removes the old marker before it adds a new one.
	 */
	private Marker fDroppedMarker;
	/**
	 * Stays null until onMapReady runs, so refreshUi skips drawing until then.
	 */
	private GoogleMap cMapView;
	/**
	 * False while performQuery runs and true after it returns. refreshUi draws only when it is
	 * true.
	 */
	private boolean fDataLoadComplete;
	/**
	 * Marker images rescaled to the ideal annotation size, keyed by image name. The cache is
	 * emptied in onPause.
	 */
	private HashMap<String, Bitmap> fSizedBitmaps = new HashMap<String, Bitmap>();
	private String fLastLocateText;
	private QueryRecord fSelectedMapEntry;
	/**
	 * Maps each record marker to its record. Dropped pins are never put here, so a null lookup
	 * identifies a dropped pin.
	 */
	private Map<Marker, QueryRecord> fQueryRecordMarkers = new HashMap<Marker, QueryRecord>();
	/**
	 * Holds both polylines (route and darker outline) for every route shown, so the next result
	 * can remove them all.
	 */
	private List<Polyline> fRoutes;

	private MenuItem cMenuContext, cMenuSelectedDistances, cMenuRefresh, cMenuFind, cMenuLocate, cMenuToggleMap;

	/**
	 * Field name used to look up per-record marker annotations: override title, color and image.
	 */
	private static String MARKER_FIELD_NAME = "XXMAP_MARKERXX";

	/**
	 * Recolors a drawable into a new mutable ARGB_8888 copy, leaving the source bitmap untouched.
	 * Only pixels whose value is exactly 0 (fully transparent black) are kept. Every other pixel,
	 * including partly transparent ones, becomes pTargetColor, so alpha edges are lost. The cast
	 * fails if the drawable is not a BitmapDrawable.
	 */
	private static Bitmap changeAllColorsTo(Drawable pDrawable, int pTargetColor) {

		final Bitmap src = ((BitmapDrawable) pDrawable).getBitmap();

		// need to make a copy that's mutable
		final Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		// Visits every pixel one by one through getPixel/setPixel, so the cost grows with width
		// times height.
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				final int wPixel = bitmap.getPixel(x, y);
				if (wPixel != 0) {
					bitmap.setPixel(x, y, pTargetColor);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Composes two bitmaps. The result takes pBmp1's size and config, and pBmp2 is drawn on top at
	 * the origin. Any part of pBmp2 beyond pBmp1's bounds is clipped.
	 */
	private static Bitmap overlay(Bitmap pBmp1, Bitmap pBmp2) {
		Bitmap wOverlay = Bitmap.createBitmap(pBmp1.getWidth(), pBmp1.getHeight(), pBmp1.getConfig());
		Canvas wCanvas = new Canvas(wOverlay);
		wCanvas.drawBitmap(pBmp1, 0, 0, null);
		wCanvas.drawBitmap(pBmp2, 0, 0, null);
		return wOverlay;
	}

	public static CvGeoPoint getGeoLocationPoint() {
		return fGeoLocationPoint;
	}

	public static void setGeoLocationPoint(CvGeoPoint pCvGeoPoint) {
		fGeoLocationPoint = pCvGeoPoint;
	}

	@Override
	public String getDefTitle() {
		// Returns null when no map definition is available, instead of calling getTitle on null.
		return getMapDef() == null ? null : getMapDef().getTitle();
	}

	private Bitmap getNewDefaultMarker() {
		// 0xFF0000FF is opaque blue in ARGB. Records without an override color or image get this
		// marker.
		return getNewMarker(0xFF0000FF);
	}

	private BitmapDescriptor getNewDroppedPinMarker() {
		return BitmapDescriptorFactory.fromResource(R.drawable.gps_drop_pin);
	}

	/**
	 * Builds a marker by filling the pin panel with pColor and then drawing the pin frame over it,
	 * so the outline keeps its own colors. A new bitmap is created on each call, once per marker
	 * in initOverlays.
	 */
	private Bitmap getNewMarker(int pColor) {
		final BitmapDrawable wMarkerFrame = (BitmapDrawable) getResources().getDrawable(R.drawable.gps_pin_frame);
		Drawable wMarker = getResources().getDrawable(R.drawable.gps_pin_panel);
		Bitmap wAnswer = changeAllColorsTo(wMarker, pColor);
		return overlay(wAnswer, wMarkerFrame.getBitmap());
	}

	@Override
	public void cvOnCreateOptionsMenu(Menu pMenu, boolean pIncludeFormLevelActions) {

		// Skipped after destruction, because the menu building reads the query model and
		// resources.
		if (!isDestroyed()) {
			// Both lists are rebuilt on each menu creation, so an old MenuItem never matches an
			// entry in onMenuItemClick.
			fMenuItems = new ArrayList<MenuItem>();
			fMenuActions = new ArrayList<DefMenuAction>();
			final List<DefMenuAction> wMenuActions = collectMenuActions(false);
			for (DefMenuAction wMA : wMenuActions) {
				MenuItem wMI = pMenu.add(wMA.toString());
				wMI.setOnMenuItemClickListener(this);
				fMenuItems.add(wMI);
				fMenuActions.add(wMA);
			}
			// The top menu entry is added only when form-level actions are requested and the
			// dialog model defines at least one. The null pushed to fMenuActions keeps the two
			// lists aligned.
			if (pIncludeFormLevelActions && getTopMenuActions().size() > 0) {
				fTopMenuItem = pMenu.add(new TopMenuAction().toString());
				fTopMenuItem.setOnMenuItemClickListener(this);
				fMenuItems.add(fTopMenuItem);
				fMenuActions.add(null);
			}

			cMenuContext = pMenu.add("Information");
			cMenuContext.setIcon(getResources().getDrawable(R.drawable.ic_menu_info_details));
			cMenuContext.setOnMenuItemClickListener(this);

			cMenuToggleMap = pMenu.add("Toggle satellite view");
			cMenuToggleMap.setOnMenuItemClickListener(this);

			cMenuSelectedDistances = pMenu.add("Selected distances");
			cMenuSelectedDistances.setOnMenuItemClickListener(this);

			// Only the first "#search" and "#refresh" actions matter here, because
			// collectLocalMenuActions already drops duplicates. The address search action it adds
			// has neither id, so it gets its own item below.
			List<MenuAction> wLocalMenuActions = collectLocalMenuActions();
			for (MenuAction wMA : wLocalMenuActions) {
				if (wMA.getId().equals("#refresh")) {
					cMenuRefresh = pMenu.add(wMA.toString());
					cMenuRefresh.setIcon(getResources().getDrawable(R.drawable.ic_menu_refresh));
					cMenuRefresh.setOnMenuItemClickListener(this);
				} else if (wMA.getId().equals("#search")) {
					cMenuFind = pMenu.add(wMA.toString());
					cMenuFind.setIcon(getResources().getDrawable(R.drawable.ic_menu_search));
					cMenuFind.setOnMenuItemClickListener(this);
				}
			}

			cMenuLocate = pMenu.add("Address Search");
			cMenuLocate.setIcon(getResources().getDrawable(R.drawable.ic_menu_search));
			cMenuLocate.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public void onBringToForeground() {
		TipFactory.displayTip("MAP_VIEW_MENU");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without a util, or after a crash-out, the host activity is closed instead of building
		// the map. Otherwise the model is marked dirty so that a refresh loads its data.
		if (getUtil() == null || getUtil().isCrashOut()) {
			getActivity().finish();
		} else {
			getAndroidApplicationProvider().setUiDirty(getModelHandle(), true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {

		// The root view is kept across view recreation. It is detached from its old parent first,
		// because Android does not allow a view with a parent to be added to another parent.
		if (cRootView != null) {
			if (cRootView.getParent() instanceof ViewGroup) {
				((ViewGroup) cRootView.getParent()).removeView(cRootView);
			}
		} else {
			// Padding is applied only when the panel is first built. Later calls reuse the view
			// unchanged.
			cRootView = initPanel(pInflater);
			cRootView.setPadding(getViewPaddingLeft(), getViewPaddingTop(), getViewPaddingRight(),
					getViewPaddingBottom());
		}
		return cRootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Clears the singleton distance log and the static pin point, so no later map screen sees
		// stale distances or a stale pin.
		DistanceLog.getInstance().reset();
		setGeoLocationPoint(null);
	}

	@Override
	public boolean onMenuItemClick(MenuItem pMenuItem) {

		// Only the top menu, toggle and defined-action branches report the click as handled. Find,
		// locate, refresh, information and distances return false even though they act.
		boolean wHandled = false;
		if (pMenuItem == cMenuFind) {
			performFind();
		} else if (pMenuItem == cMenuLocate) {
			performLocate();
		} else if (pMenuItem == cMenuRefresh) {
			// A refresh from the menu should refit the camera, so the zoom flag is set before the
			// refresh.
			fZoomToData = true;
			performRefresh();
		} else if (pMenuItem == fTopMenuItem) {
			/* Open the top menu context */
			openTopMenuPopup();
			wHandled = true;
		} else if (pMenuItem == cMenuToggleMap) {
			toggleMapView();
			wHandled = true;
		} else if (pMenuItem == cMenuContext) {
			AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity())
					.setTitle("Information")
					.setIcon(getResources().getDrawable(R.drawable.ic_dialog_info))
					.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							/* Nothing to do */
						}
					});
			wAB.setMessage("Tapping a pin on the map reveals an info bubble. "
					+ " Tapping that bubble reveals a context menu for options about that location.");
			wAB.create().show();
		} else if (pMenuItem == cMenuSelectedDistances) {
			performCustomDistanceAction();
		} else {
			// The defined actions are found by position. The index of the matching MenuItem is the
			// index of its action in fMenuActions. For example, the third menu item runs
			// fMenuActions.get(2) with the selected record's id, if any.
			int wI = 0;
			for (MenuItem wMI : fMenuItems) {
				if (pMenuItem == wMI) {
					// The pin location is published first, so the action can read it through
					// getGeoLocationPoint.
					setGlobalDroppedPinLocation();
					ArrayList<String> wList = new ArrayList<String>();
					if (fSelectedMapEntry != null) {
						wList.add(fSelectedMapEntry.getObjectId());
					}
					fMenuActions.get(wI).perform(wList, newPerformRefreshRunnable(false));
					wHandled = true;
					break;
				}
				wI++;
			}
		}
		return wHandled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Frees the rescaled marker images. bitmapFromName rebuilds them on demand.
		fSizedBitmaps.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isDestroyed()) {
			// The refresh happens before the pin location is republished on every resume.
			if (shouldRefreshOnResume()) {
				performRefreshOnResume();
			}
			setGlobalDroppedPinLocation();
		}
	}

	@Override
	public void refreshData(String pModelHandle) throws Exception {

		// Events for other models are ignored. Work is also skipped until the view exists and
		// while the fragment is destroyed.
		if (getModelHandle().equals(pModelHandle)) {
			if (cRootView != null && !isDestroyed()) {
				fDataLoadComplete = false;
				// The dirty flag is cleared before the query runs, so a refresh runnable that
				// checks it does not start a second load.
				getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);
				getQueryModelController().performQuery(2, 99999999);
				fDataLoadComplete = true;
			}
		}
	}

	@Override
	public void refreshUi(String pModelHandle) throws Exception {

		if (getModelHandle().equals(pModelHandle)) {
			if (cRootView != null && !isDestroyed()) {
				// Markers are only drawn when both the data and the map are ready. If the map is
				// not ready yet, nothing is drawn here.
				if (fDataLoadComplete && cMapView != null) {
					initOverlays();
				}
			}
		}
	}

	/**
	 * Set the distance result, formating the SSB, adding the lines to the map & also displaying the SSB in the
	 * balloon.
	 */
	public void setDistanceResult(Marker pMarker, int pRequestNo, SpannableStringBuilder pSSB,
			MapUtil.GeoRouteResult pRouteResult) {

		// Results from older calculations carry an older request number and are dropped. Only the
		// last marker touched updates the map.
		if (pRequestNo == fDistanceCalcRequestNo) {
			// The base route color is converted to HSV so each route can get its own hue. The hue
			// array changes as the loop runs.
			final int wBaseColor = Color.argb(255, 0, 171, 253);
			float[] wHsv = new float[3];
			Color.colorToHSV(wBaseColor, wHsv);
			// Earlier route lines are removed from the map before the new ones are drawn, so only
			// the current result is shown.
			if (fRoutes == null || fRoutes.size() == 0) {
				fRoutes = new ArrayList<Polyline>();
			} else {
				for (Polyline wPolyline : fRoutes) {
					wPolyline.remove();
				}
				fRoutes.clear();
			}
			int wCount = 0;
			// Each route adds a colored text line to the balloon and two polylines with the same
			// points. A 15 px darker line at zIndex 49 sits under an 11 px line at zIndex 50,
			// which gives an outline. The text span uses the darker color.
			for (RouteEntry wEntry : pRouteResult.routeEntries) {
				String wString = "Distance: " + wEntry.getDistance() + ".  Drive time: " + wEntry.getDuration();
				if (wCount + 1 <= pRouteResult.routeEntries.size()) {
					pSSB.append("\n");
				}
				int wStart = pSSB.length();
				pSSB.append(wString);
				pSSB.setSpan(new ForegroundColorSpan(Color.HSVToColor(modifywHsv(wHsv))), wStart, pSSB.length(), 0);
				Polyline wPolyline = cMapView.addPolyline(new PolylineOptions().width(11).color(Color.HSVToColor(wHsv))
						.zIndex(50));
				wPolyline.setPoints(wEntry.decode());
				fRoutes.add(wPolyline);
				Polyline wHighlightPolyline = cMapView.addPolyline(new PolylineOptions().width(15)
						.color(Color.HSVToColor(modifywHsv(wHsv))).zIndex(49));
				wHighlightPolyline.setPoints(wEntry.decode());
				fRoutes.add(wHighlightPolyline);

				// Spreads the hues evenly over the color wheel. With 3 routes the hue moves by 120
				// degrees per route. A value past 360 is wrapped back by subtracting 360.
				wHsv[0] += (360f / pRouteResult.routeEntries.size());
				if (wHsv[0] > 360) {
					wHsv[0] -= 360;
				}
				wCount++;
			}
			// Re-showing the info window makes the map call getInfoContents again, which renders
			// the new snippet.
			fPendingSnippet = pSSB;
			pMarker.hideInfoWindow();
			pMarker.showInfoWindow();
		}
	}

	/**
	 * Returns a darker copy by halving the HSV value, for example 0.99 becomes 0.495. The caller's
	 * array is cloned, so its hue stepping is not changed.
	 */
	private float[] modifywHsv(float[] pHsv) {
		float[] wResult = pHsv.clone();
		wResult[2] = wResult[2] / 2.0f;
		return wResult;
	}

	@Override
	public void titleMenuRequested() {

		final List<MenuAction> wMAs = getTitleMenuActions();
		final ArrayList<String> wMenuTexts = new ArrayList<String>(wMAs.size());
		for (int wI = 0; wI < wMAs.size(); wI++) {
			wMenuTexts.add(wMAs.get(wI).toString());
		}
		final String[] wMenuStrings = new String[wMenuTexts.size()];
		wMenuTexts.toArray(wMenuStrings);
		// The dialog's item index pWhich is the index into wMAs, because the labels were built in
		// the same order.
		Dialog wD = new AlertDialog.Builder(getActivity()).setTitle("Select an option")
				.setItems(wMenuStrings, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface pDialog, int pWhich) {
						final MenuAction wMA = wMAs.get(pWhich);
						final ArrayList<String> wList = new ArrayList<String>();
						if (fSelectedMapEntry != null) {
							wList.add(fSelectedMapEntry.getObjectId());
						}
						// Choosing "#refresh" here also refits the camera to the data.
						zoomForRefresh(wMA);
						wMA.perform(wList, newRefreshUiRunnable());
					}
				}).create();
		wD.show();
	}

	@Override
	protected List<MenuAction> getTitleMenuActions() {

		List<MenuAction> wMAs = new ArrayList<MenuAction>();
		wMAs.addAll(collectMenuActions(false));
		// With no position or record, only the position-free native actions are added: map type
		// toggle (when the map exists), pin removal (when a pin exists) and the selected-distances
		// table.
		wMAs.addAll(collectNativeMenuActions(null, null));
		wMAs.addAll(collectLocalMenuActions());
		return wMAs;
	}

	private void addMapEvents() {

		// A tap on empty map clears the selected record, so later actions get an empty id list.
		cMapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				fSelectedMapEntry = null;
			}
		});

		cMapView.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {
				marker.hideInfoWindow();
				// Records the marker's position before it moves. The drag end then measures from
				// the old position to the new one.
				fPreviousPoint = new CvGeoPoint(getPositionFromMarker(marker), marker.getTitle(), true);
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Drag end always treats the marker as a dropped location (third argument true),
				// and the calculation takes the next request number.
				MarkerDistanceCalculator wMDC = new MarkerDistanceCalculator(marker, fPreviousPoint, true,
						++fDistanceCalcRequestNo, MapViewFragment.this);
				if (wMDC.getPendingSnippet() != null) {
					marker.setSnippet(wMDC.getPendingSnippet().toString());
				}
				marker.showInfoWindow();
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}
		});

		cMapView.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng pPoint) {
				// A long press drops a new pin, replacing any existing one, and vibrates for 50 ms
				// as feedback.
				dropPin(pPoint);
				Vibrator wPhoneVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				wPhoneVib.vibrate(50);
			}
		});

		cMapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker pMarker) {
				// Only record markers are in fQueryRecordMarkers, so a missing entry means this is
				// the dropped pin.
				boolean isDroppedLocation = fQueryRecordMarkers.get(pMarker) == null ? true : false;
				LatLng wLL = getPositionFromMarker(pMarker);
				// Measures from the previously tapped point to this marker. Then this marker
				// becomes the previous point, so two taps in a row give the distance between them.
				MarkerDistanceCalculator wMDC = new MarkerDistanceCalculator(pMarker, fPreviousPoint,
						isDroppedLocation, ++fDistanceCalcRequestNo, MapViewFragment.this);

				fPendingSnippet = wMDC.getPendingSnippet();
				fPreviousPoint = new CvGeoPoint(wLL, pMarker.getTitle(), isDroppedLocation);

				// returning false so that the balloon will still be shown
				return false;
			}
		});

		cMapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker pMarker) {
				boolean wTopMenuOnly = false;
				// Opens the full context menu for the tapped marker. A dropped pin passes a null
				// record, which gives the "Dropped pin" title and no object ids.
				contextMenuRequested(getPositionFromMarker(pMarker), fQueryRecordMarkers.get(pMarker), wTopMenuOnly);
			}
		});

		cMapView.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			// Returning null keeps the default balloon frame. Only the contents are replaced in
			// getInfoContents.
			@Override
			public View getInfoWindow(Marker pMarker) {
				// Gets defaults
				return null;
			}

			@Override
			public View getInfoContents(Marker pMarker) {

				View wAnswer = null;
				if (!isDestroyed()) {
					// Rendering a balloon also selects that marker's record (null for the dropped
					// pin). Menu actions then read the selection from fSelectedMapEntry.
					fSelectedMapEntry = fQueryRecordMarkers.get(pMarker);
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					wAnswer = inflater.inflate(R.layout.map_balloon, null);
					((TextView) wAnswer.findViewById(R.id.cTitle)).setText(pMarker.getTitle());
					if (fPendingSnippet != null) {
						((TextView) wAnswer.findViewById(R.id.cSnippet)).setText(fPendingSnippet);
					}
				}
				return wAnswer;
			}
		});
	}

	/**
	 * Returns the annotation image for a name, scaled to the ideal annotation height with its
	 * aspect ratio kept. Only bitmaps that needed rescaling are cached in fSizedBitmaps. Images
	 * already at the ideal height are fetched again from BitmapCache on each call, and the result
	 * is null if BitmapCache has no image.
	 */
	private Bitmap bitmapFromName(String pName) {
		Bitmap wB = fSizedBitmaps.get(pName);
		if (wB == null) {
			// rescale to the ideal annotation height when the cached bitmap differs
			wB = BitmapCache.getBitmap(pName, new Point(HomeActivity.idealMapAnnotationSize(),
					HomeActivity.idealMapAnnotationSize()));
			if (wB != null && (wB.getHeight() != HomeActivity.idealMapAnnotationSize())) {
				int wNewWidth = BitmapUtil
						.calcHeightFromWidth(wB.getHeight(), wB.getWidth(), HomeActivity.idealMapAnnotationSize());
				wB = Bitmap.createScaledBitmap(wB, wNewWidth, HomeActivity.idealMapAnnotationSize(), true);
				fSizedBitmaps.put(pName, wB);
			}
		}
		return wB;
	}

	/**
	 * Reads longitude and latitude from the properties named by the map definition. Returns null
	 * for a null record or when either value is missing. A non-Double value makes the cast throw.
	 */
	private LatLng buildLatLng(QueryRecord pQR) {

		LatLng wAnswer = null;
		if (pQR != null) {
			final Double wLongD = (Double) pQR.getValueByName(getMapDef().getLongitudeProperty());
			final Double wLatD = (Double) pQR.getValueByName(getMapDef().getLatitudeProperty());
			if (wLongD != null && wLatD != null) {
				// LatLng takes latitude first, the reverse of the order in which the values are
				// read.
				wAnswer = new LatLng(wLatD, wLongD);
			}
		}
		return wAnswer;
	}

	/**
	 * A title is chosen in this order: "Dropped pin" for a null record, then the marker
	 * annotation's override text, then the description property, then a fixed fallback.
	 */
	private String buildTitle(QueryRecord pQR) {
		String wAnswer;
		if (pQR == null) {
			wAnswer = "Dropped pin";
		} else {
			wAnswer = DataAnnotation.getOverrideText(pQR, MARKER_FIELD_NAME);
			if (wAnswer == null) {
				wAnswer = (String) pQR.getValueByName(getMapDef().getDescriptionProperty());
			}
			if (wAnswer == null) {
				wAnswer = "Description not found";
			}
		}
		return wAnswer;
	}

	private List<MenuAction> collectLocalMenuActions() {
		List<MenuAction> wAnswer = new ArrayList<MenuAction>();
		boolean wSearchFound = false;
		boolean wRefreshFound = false;
		List<DefMenuAction> wItems = collectMenuActions(true);
		for (DefMenuAction wDMA : wItems) {
			// Only the first "#search" and the first "#refresh" definitions are kept. Later
			// duplicates are ignored.
			if ("#search".equals(wDMA.getMenuDef().getActionId())) {
				if (!wSearchFound) {
					wAnswer.add(newSearchAction(wDMA.getMenuDef()));
					wSearchFound = true;
				}
			} else if ("#refresh".equals(wDMA.getMenuDef().getActionId())) {
				if (!wRefreshFound) {
					wAnswer.add(newRefreshAction(wDMA.getMenuDef()));
					wRefreshFound = true;
				}
			}
		}
		/* Add address search action */
		try {
			JSONObject wJ = new JSONObject();
			wJ.put("actionId", "notUsed");
			wJ.put("label", "Address search");
			WSMenuDef wMenuDef = new WSMenuDef(wJ);
			wAnswer.add(newLocateAction(wMenuDef));
		} catch (Exception wE) {
			wE.printStackTrace();
		}

		return wAnswer;
	}

	private List<DefMenuAction> collectMenuActions(boolean pLocal) {

		// pLocal is passed through to menuActionsFrom. This class asks with true for the
		// "#search"/"#refresh" definitions and with false for the shown actions.
		final WSMenuDef wMD = getQueryModel().getMenuDef();
		final String wHandle = getModelHandle();
		List<DefMenuAction> wAnswer = getUtil().menuActionsFrom(wMD, wHandle, pLocal);
		return wAnswer;
	}

	private List<MenuAction> collectNativeMenuActions(LatLng pLatLng, QueryRecord pQR) {
		List<MenuAction> wMAs = new ArrayList<MenuAction>();
		// Actions are added in a fixed order: toggle, remove pin, directions from here, directions
		// from previous, selected distances, distances from here. The position-based ones appear
		// only when a position is given.
		if (cMapView != null) {
			wMAs.add(newNativeToggleMapTypeAction());
		}
		if (fDroppedMarker != null) {
			wMAs.add(newNativeRemoveDroppedPinAction());
		}
		if (pLatLng != null) {
			wMAs.add(newNativeDirectionsFromHereMenuAction(pLatLng, pQR));
			wMAs.add(newNativeDirectionsFromPreviousMenuAction(pLatLng, pQR));
		}
		wMAs.add(newNativeCustomDistanceTableAction());
		if (pLatLng != null) {
			wMAs.add(newNativeDistancesFromHereAction(pLatLng, pQR));
		}
		return wMAs;
	}

	private void contextMenuRequested(final LatLng pLatLng, final QueryRecord pQR, boolean pTopMenuOnly) {

		final List<MenuAction> wMAs = new ArrayList<MenuAction>();
		final TopMenuAction wTopMenuAction = new TopMenuAction();
		// From the top menu popup, only the form-level actions are listed. Otherwise the record
		// actions come first, then a top menu entry, then the native and local actions.
		if (pTopMenuOnly) {
			wMAs.addAll(getTopMenuActions());
		} else {
			wMAs.addAll(collectMenuActions(false));
			if (getTopMenuActions().size() > 0) {
				wMAs.add(wTopMenuAction);
			}
			wMAs.addAll(collectNativeMenuActions(pLatLng, pQR));
			wMAs.addAll(collectLocalMenuActions());
		}
		final ArrayList<String> wMenuTexts = new ArrayList<String>(wMAs.size());
		for (int wI = 0; wI < wMAs.size(); wI++) {
			wMenuTexts.add(wMAs.get(wI).toString());
		}
		final String[] wMenuStrings = new String[wMenuTexts.size()];
		wMenuTexts.toArray(wMenuStrings);
		Dialog wD = new AlertDialog.Builder(getActivity()).setTitle(buildTitle(pQR))
				.setItems(wMenuStrings, new DialogInterface.OnClickListener() {

					// The dialog index matches wMAs. The top menu entry is recognized by identity
					// with wTopMenuAction, so it opens the nested menu instead of being performed.
					public void onClick(DialogInterface pDialog, int pWhich) {
						// The pin location is published before any choice, so actions that read
						// getGeoLocationPoint see the current pin.
						setGlobalDroppedPinLocation();
						final MenuAction wMA = wMAs.get(pWhich);
						if (wMA == wTopMenuAction) {
							openTopMenuPopup();
						} else {
							final ArrayList<String> wList = new ArrayList<String>();
							if (pQR != null) {
								wList.add(pQR.getObjectId());
							}
							zoomForRefresh(wMA);
							wMA.perform(wList, newPerformRefreshRunnable(false));
						}
					}
				}).create();
		wD.show();
	}

	/**
	 * Converts density-independent pixels to pixels for the current screen. For example, 30 dp at
	 * density 2.0 gives 60 px.
	 */
	private int dipToPixels(int pDIP) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDIP, getResources().getDisplayMetrics());
	}

	private void displaySelectTwoLocationsMessage() {
		AndroidHelper.displayInformation("Information", "You must have selected at least two locations to execute this "
				+ "action.");
	}

	/*
	 * Note, need to keep reference
	 */
	private void dropPin(LatLng pPoint) {
		// The earlier pin is removed from the map. The field then holds only the new marker.
		if (fDroppedMarker != null) {
			fDroppedMarker.remove();
		}
		MarkerOptions wMO = new MarkerOptions();
		wMO.draggable(true);
		wMO.title(buildTitle(null));
		wMO.icon(getNewDroppedPinMarker());
		wMO.position(pPoint);
		fDroppedMarker = cMapView.addMarker(wMO);
		// Measures from the previously tapped point to the new pin using a new request number,
		// then opens its balloon.
		MarkerDistanceCalculator wMDC = new MarkerDistanceCalculator(fDroppedMarker, fPreviousPoint, true,
				++fDistanceCalcRequestNo, MapViewFragment.this);
		if (wMDC.getPendingSnippet() != null) {
			fDroppedMarker.setSnippet(wMDC.getPendingSnippet().toString());
		}
		fDroppedMarker.showInfoWindow();
	}

	private LatLng getPositionFromMarker(Marker pMarker) {
		return pMarker.getPosition();
	}

	private List<DefMenuAction> getTopMenuActions() {

		// Form-level actions come from the editor's dialog model, keyed by the dialog handle, not
		// by the query model handle.
		final WSMenuDef wMD = getEditorViewController().getDialogModel().getMenuDef();
		final String wHandle = Application.toString(getEditorViewController().getDialogModel().getDialogHandle());
		return getUtil().menuActionsFrom(wMD, wHandle, false);
	}

	private void initOverlays() {

		// Rebuilds the map from scratch. It clears the selection, every shape and marker on the
		// map, and the marker-to-record map before adding the current records.
		fSelectedMapEntry = null;
		cMapView.clear();
		fQueryRecordMarkers.clear();
		ArrayList<String> wBadData = new ArrayList<String>();
		LatLngBounds.Builder wLLB = LatLngBounds.builder();
		int wLLBSize = 0;
		LatLng wOnlyLatLng = null;
		if (getQueryModel().getCollectionSize() > 0) {
			for (QueryRecord wQR : getQueryModel().getCollection()) {
				final LatLng wLatLng = buildLatLng(wQR);
				final String wTitle = buildTitle(wQR);
				// Records without coordinates are skipped and reported. Up to 4 titles are kept,
				// then one "more..." line. With 6 bad records the toast lists 4 titles and
				// "more...".
				if (wLatLng == null) {
					if (wBadData.size() < 4) {
						wBadData.add(wTitle);
					} else if (wBadData.size() == 4) {
						wBadData.add("more...");
					}
					continue;
				}
				wLLB.include(wLatLng);
				// Keeps the last included position, which is used when only one point exists.
				wOnlyLatLng = wLatLng;
				wLLBSize++;
				MarkerOptions wMO = new MarkerOptions();
				wMO.position(wLatLng);
				wMO.title(wTitle);
				Integer wOverrideColor = DataAnnotation.getForegroundColor(wQR, MARKER_FIELD_NAME);
				String wOverrideImageName = DataAnnotation.getImageName(wQR, MARKER_FIELD_NAME);
				// Marker icon precedence: the annotation image name, then the annotation color,
				// then the default blue pin.
				if (wOverrideImageName != null) {
					Bitmap wB = bitmapFromName(wOverrideImageName);
					BitmapDescriptor wBD = BitmapDescriptorFactory.fromBitmap(wB);
					wMO.icon(wBD);
				} else if (wOverrideColor != null) {
					wMO.icon(BitmapDescriptorFactory.fromBitmap(getNewMarker(wOverrideColor)));
				} else {
					wMO.icon(BitmapDescriptorFactory.fromBitmap(getNewDefaultMarker()));
				}
				final Marker wM = cMapView.addMarker(wMO);
				fQueryRecordMarkers.put(wM, wQR);

			}
		}

		// The dropped pin counts toward the camera fit, so the zoom covers both the data and the
		// pin.
		if (fDroppedMarker != null) {
			wLLB.include(getPositionFromMarker(fDroppedMarker));
			wOnlyLatLng = getPositionFromMarker(fDroppedMarker);
			wLLBSize++;
		}

		if (fZoomToData) {
			fZoomToData = false;
			if (wLLBSize > 1) {
				final int wWidth = getView().getWidth();
				// The visible height excludes the application's header and footer, so markers are
				// not fitted under them.
				final int wHeight = getView().getHeight() - getAndroidApplicationProvider().getDisplayHeaderFooterSize();
				final int wPadding = dipToPixels(30);
				final CameraUpdate wCU = CameraUpdateFactory.newLatLngBounds(wLLB.build(), wWidth, wHeight,
						wPadding * 2 > wWidth || wPadding * 2 > wHeight ? 0 : wPadding);
				cMapView.animateCamera(wCU);
			} else if (wLLBSize == 1) {
				// just zoom to it with 15 zoom
				cMapView.animateCamera(CameraUpdateFactory.newLatLngZoom(wOnlyLatLng, 15f));
			}
		}

		// The bad-data message takes precedence. "No data found" is shown only when every record
		// mapped and the collection is empty.
		if (wBadData.size() > 0) {
			String wToast = "Some data points had errors:\n";
			for (String wD : wBadData) {
				wToast += ("  " + wD + "\n");
			}
			getUtil().displayToast(wToast);
		} else if (getQueryModel().getCollectionSize() == 0) {
			getUtil().displayToast("No data found to map");
		}
	}

	/**
	 * The map arrives asynchronously, and cMapView stays null until onMapReady. Once the background
	 * geocode returns, the camera is centred at zoom 4 on the geocoded ISO3 country code of the
	 * default locale, unless the data has been zoomed to; any failure is only logged and leaves the
	 * camera as it is.
	 */
	private View initPanel(LayoutInflater pInflater) {
		// The layout must contain a SupportMapFragment with id map in the child fragment manager,
		// or the cast and lookup fail.
		View wAnswer = pInflater.inflate(R.layout.panel_map_v2, null);
		// Try to obtain the map from the SupportMapFragment.
		((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap pMap) {
						cMapView = pMap;
						if (cMapView != null) {
							addMapEvents();
							cMapView.setMyLocationEnabled(true);
							final String wCountryName = Locale.getDefault().getISO3Country();
							// On the pool, so a slow geocode does not hold up the distance tasks.
							new GeoCodeTask() {

								@Override
								protected void onPostExecute(List<Address> pResult) {
									// Skipped once the data has been zoomed to.
									if (fZoomToData && pResult != null && pResult.size() > 0) {
										Address wA = pResult.get(0);
										CameraUpdate wCU = CameraUpdateFactory.newLatLngZoom(new LatLng(wA.getLatitude(),
												wA.getLongitude()), 4f);
										cMapView.moveCamera(wCU);
									}
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wCountryName);
						}
					}
				});
		return wAnswer;
	}

	private MenuAction newLocateAction(WSMenuDef pMenuDef) {

		// Wraps performLocate so the address search can be listed and run like any other menu
		// action.
		final Runnable wLocateRunnable = new Runnable() {

			public void run() {
				performLocate();
			}
		};
		return new RunnableMenuAction(pMenuDef.getActionId(), wLocateRunnable, pMenuDef.getLabel());
	}

	private MenuAction newRefreshAction(WSMenuDef pMenuDef) {
		// Refresh actions always force a reload by marking the UI dirty first.
		return new RunnableMenuAction(pMenuDef.getActionId(), newPerformRefreshRunnable(true), pMenuDef.getLabel());
	}

	/**
	 * With pForceRefresh false, the refresh runs only if the performed action left the model
	 * marked as dirty, which avoids needless reloads after actions that changed nothing.
	 */
	private Runnable newPerformRefreshRunnable(final boolean pForceRefresh) {
		final MapViewFragment fragment = this;
		final Runnable wRefreshRunnable = new Runnable() {
			public void run() {
				if (pForceRefresh) {
					getAndroidApplicationProvider().setUiDirty(getModelHandle(), true);
				}
				if (getAndroidApplicationProvider().isUiDirty(getModelHandle())) {
					fragment.performRefresh();
				}
			}
		};
		return wRefreshRunnable;
	}

	private MenuAction newSearchAction(WSMenuDef pMenuDef) {
		return new FindMenuAction(pMenuDef, getUtil().getViewControllerHandle(), getModelHandle());
	}

	private MenuAction newNativeDirectionsFromHereMenuAction(final LatLng pLatLng, final QueryRecord pQR) {
		final Runnable wRunnable = new Runnable() {
			public void run() {
				LatLng wToLL = pLatLng;
				// Builds a maps URL with only a destination ("daddr=lat,lng (title)"), so the maps
				// app routes from the device's location. Uri.encode leaves spaces in the title
				// unencoded.
				Uri wUri = Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s (%s)",
						Double.valueOf(wToLL.latitude), Double.valueOf(wToLL.longitude), Uri.encode(buildTitle(pQR), " ")));
				Intent wIntent = new Intent(Intent.ACTION_VIEW, wUri);
				startActivity(wIntent);
			}
		};
		return new RunnableMenuAction("#directionsFromHere", wRunnable, "Directions from here");
	}

	private MenuAction newNativeDirectionsFromPreviousMenuAction(final LatLng pLatLng, final QueryRecord pQR) {
		final Runnable wRunnable = new Runnable() {
			public void run() {
				// Uses the last entry of the custom distance log, meaning the last pair of
				// locations measured. Without any entry, the user is asked to select two
				// locations.
				if (DistanceLog.getInstance().getCustomLogIterator().hasNext()) {
					final DistanceEntry wDE = DistanceLog.getInstance().getLastCustomLogDistanceEntry();
					final LatLng wToLL = wDE.getDestination().getLatLng();
					final LatLng wFromLL = wDE.getSource().getLatLng();
					final String wStringURL = String.format("http://maps.google.com/maps?saddr=%s,%s(%s)&daddr=%s,%s(%s)",
							Double.valueOf(wFromLL.latitude), Double.valueOf(wFromLL.longitude), Uri.encode(wDE.getSource()
									.getTitle(), " "), Double.valueOf(wToLL.latitude), Double.valueOf(wToLL.longitude), Uri.encode(wDE
									.getDestination().getTitle(), " "));
					final Uri wUri = Uri.parse(wStringURL);
					final Intent wIntent = new Intent(Intent.ACTION_VIEW, wUri);
					startActivity(wIntent);
				} else {
					// Need to pick 2 locations to show to code
					displaySelectTwoLocationsMessage();
				}

			}
		};
		return new RunnableMenuAction("#directionsFromPrevious", wRunnable, "Directions from previous");
	}

	private MenuAction newNativeCustomDistanceTableAction() {

		final Runnable wRunnable = new Runnable() {
			public void run() {
				performCustomDistanceAction();
			}
		};
		return new RunnableMenuAction("#distanceTableCustom", wRunnable, "Selected distances");
	}

	private MenuAction newNativeDistancesFromHereAction(final LatLng pLatLng, final QueryRecord pQR) {
		final Runnable wRunnable = new Runnable() {
			public void run() {
				// The size check counts every record, including ones without coordinates, which
				// the distance task later skips.
				if (getQueryModel().getCollection().size() < 2) {
					displaySelectTwoLocationsMessage();
				} else {
					submitDistanceRequest(pLatLng, pQR);
				}
			}
		};
		return new RunnableMenuAction("#distanceTablePoint", wRunnable, "Distances from here");
	}

	private MenuAction newNativeRemoveDroppedPinAction() {
		final Runnable wRunnable = new Runnable() {
			public void run() {
				// Removes the pin and clears the published static location, so later actions no
				// longer see it.
				if (fDroppedMarker != null) {
					fDroppedMarker.remove();
					fDroppedMarker = null;
				}
				setGeoLocationPoint(null);
			}
		};
		return new RunnableMenuAction("#removePin", wRunnable, "Remove pin");
	}

	private MenuAction newNativeToggleMapTypeAction() {
		final Runnable wRunnable = new Runnable() {
			public void run() {
				toggleMapView();
			}
		};
		return new RunnableMenuAction("#toggleMapType", wRunnable, "Toggle satellite view");
	}

	private void openTopMenuPopup() {
		// Reuses the context menu dialog with no position or record, listing only the form-level
		// actions.
		boolean wTopMenuOnly = true;
		contextMenuRequested(null, null, wTopMenuOnly);
	}

	private void submitDistanceRequest(final LatLng pLatLng, final QueryRecord pQR) {
		FetchDistanceTask wTask = new FetchDistanceTask() {

			@Override
			protected void onPostExecute(MapUtil.GeoDistanceResult pResult) {
				// Runs on the UI thread once the background distance request finishes. On success
				// it stores the entries in DistanceLog before starting the screen that reads them.
				if (pResult.exception != null) {
					AndroidHelper.displayError("Error", pResult.exception);
				} else {
					/* Load the distance log list */
					DistanceLog.getInstance().assignPointEntries(pResult.distanceEntries);
					Intent wIntent = new Intent().setClass(getActivity(), DistanceLogActivityPoint.intentClass());
					wIntent.putExtra(DistanceLogActivityPoint.TITLE, buildTitle(pQR));
					startActivity(wIntent);
				}
			}
		};
		// A null record means the source is the dropped pin.
		final boolean wIsDroppedPin = pQR == null;
		CvGeoPoint wSource = new CvGeoPoint(pLatLng, buildTitle(pQR), wIsDroppedPin);
		wTask.execute(wSource);
	}

	private void performCustomDistanceAction() {

		// The custom table needs at least one logged distance entry. An empty log shows the
		// two-locations message.
		if (!DistanceLog.getInstance().getCustomLogIterator().hasNext()) {
			// Need to pick 2 locations to show to code
			displaySelectTwoLocationsMessage();
		} else {
			Intent wIntent = new Intent().setClass(getActivity(), DistanceLogActivityCustom.intentClass());
			startActivity(wIntent);
		}

	}

	private void performFind() {

		final Runnable wRunnable = new Runnable() {
			public void run() {
				try {
					// Any error during find is printed and shown to the user instead of being
					// thrown through the status wrapper.
					getQueryModelController().performFind();
				} catch (Throwable wT) {
					wT.printStackTrace();
					Application.getInstance().getDisplayImpl().displayError(wT);
				}
			}
		};
		AndroidHelper.doWithStatus(wRunnable, "Find", AndroidHelper.BUILDING_PAGE);

	}

	private void performLocate() {
		final EditText wInput = new EditText(getActivity());
		// Starts with the text of the previous search so the user can edit it.
		wInput.setText(fLastLocateText); // previous string
		final AlertDialog.Builder wAB1 = new AlertDialog.Builder(getActivity()).setTitle("Address Search")
				.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_menu_search)).setView(wInput)
				.setPositiveButton("Search", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// The trimmed text is saved for the next dialog and sent to the geocoder.
						fLastLocateText = wInput.getText().toString().trim();
						GeoCodeTask wTask = new GeoCodeTask() {

							@Override
							protected void onPostExecute(List<Address> pResult) {
								// A null result (geocoder IOException) does nothing. Exactly one
								// result drops the pin there at once. Otherwise the user picks
								// from a list.
								if (pResult != null) {
									if (pResult.size() == 1) {
										final Address wA = pResult.get(0);
										final LatLng wLL = new LatLng(wA.getLatitude(), wA.getLongitude());
										dropPin(wLL);
										cMapView.animateCamera(CameraUpdateFactory.newLatLng(wLL));
									} else {
										String[] wChoices = new String[pResult.size()];
										int wI = 0;
										for (Address wAddress : pResult) {
											StringBuilder wSB = new StringBuilder();
											for (int wAI = 0; wAI <= wAddress.getMaxAddressLineIndex(); wAI++) {
												wSB.append(wAddress.getAddressLine(wAI));
												if (wAI < wAddress.getMaxAddressLineIndex()) {
													wSB.append('\n');
												}
											}
											wChoices[wI++] = wSB.toString();
										}
										AlertDialog.Builder wAB2 = new AlertDialog.Builder(getActivity());
										wAB2.setTitle("Select one");
										wAB2.setItems(wChoices, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int pChoice) {
												// pChoice indexes pResult directly, because wChoices
												// was filled in the same order.
												final Address wA = pResult.get(pChoice);
												final LatLng wLL = new LatLng(wA.getLatitude(), wA.getLongitude());
												dropPin(wLL);
												cMapView.animateCamera(CameraUpdateFactory.newLatLng(wLL));
											}
										});
										AlertDialog wAlert2 = wAB2.create();
										wAlert2.show();
									}
								}
							}
						};
						wTask.execute(fLastLocateText);
					}
				}).setNeutralButton("Remove", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						wInput.setText("");
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						/* Nothing to do */
					}
				});
		wAB1.create().show();
	}

	private void setGlobalDroppedPinLocation() {
		// Does nothing without a pin. It does not clear an older published point.
		if (fDroppedMarker != null) {
			setGeoLocationPoint(new CvGeoPoint(getPositionFromMarker(fDroppedMarker), buildTitle(null), true));
		}
	}

	private void toggleMapView() {

		// Only switches between satellite and normal. Any other map type becomes satellite.
		if (cMapView.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
			cMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else {
			cMapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}

	}

	private void zoomForRefresh(MenuAction wMA) {
		// Only the "#refresh" action makes the next redraw refit the camera.
		if (wMA.getId().equals("#refresh")) {
			fZoomToData = true;
		}

	}

	/******** Private inner classes ********/

	/*
	 * This is an async task for sending a locate request.
	 */
	private class GeoCodeTask extends AsyncTask<String, Void, List<Address>> {

		@Override
		protected List<Address> doInBackground(String... pArgs) {

			final String wUserText = pArgs[0];
			final Geocoder wGC = new Geocoder(getActivity());
			List<Address> wResult = null;
			try {
				// Asks the platform geocoder for up to 25 matches of the text. An IOException is
				// printed and null is returned, which each onPostExecute checks.
				wResult = wGC.getFromLocationName(wUserText, 25);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return wResult;
		}

	}

	/*
	 * This is an async task for sending a distance request.
	 */
	private class FetchDistanceTask extends AsyncTask<CvGeoPoint, Void, MapUtil.GeoDistanceResult> {

		@Override
		protected MapUtil.GeoDistanceResult doInBackground(CvGeoPoint... pArgs) {

			/****
			 * Create our request
			 ****/

			final CvGeoPoint wSource = pArgs[0];
			// Collects every record with coordinates as a destination, except one at exactly the
			// source's position.
			final List<CvGeoPoint> wDestinations = new ArrayList<CvGeoPoint>();
			int wLimit = 0;
			for (Iterator<QueryRecord> wIter = getQueryModel().getCollection().iterator(); wIter.hasNext();) {
				QueryRecord wQR = wIter.next();
				final Double wLongD = (Double) wQR.getValueByName(getMapDef().getLongitudeProperty());
				final Double wLatD = (Double) wQR.getValueByName(getMapDef().getLatitudeProperty());
				if (wLongD == null || wLatD == null) {
					continue;
				}
				// Degrees are scaled to microdegrees and truncated by intValue. For example,
				// 45.1234567 becomes 45123456. The exclusion below compares these truncated values
				// with the source's GeoPoint.
				final Double wLongE6 = wLongD * 1E06;
				final Double wLatE6 = wLatD * 1E06;
				final int wLongE6I = wLongE6.intValue();
				final int wLatE6I = wLatE6.intValue();
				// Destinations are titled only by the description property, without the marker
				// annotation override used for map titles.
				final String wTitle = (String) wQR.getValueByName(getMapDef().getDescriptionProperty());
				// exclude the source point itself
				if (!(wSource.getGeoPoint().getLatitudeE6() == wLatE6I && wSource.getGeoPoint().getLongitudeE6() == wLongE6I)) {
					wDestinations.add(new CvGeoPoint(new GeoPoint(wLatE6I, wLongE6I), wTitle, false));
				}
				// The count covers records with coordinates, including a skipped source, so at most
				// 100 such records are read.
				if (++wLimit >= 100) {// limit to 100 addresses
					AndroidHelper.displayToast("Only first 100 addresses reported");
					break;
				}
			}
			/**** Do the request to the server ****/
			final MapUtil.GeoDistanceResult wResult = MapUtil.getDistance(wSource, wDestinations);
			return wResult;
		}

	}
}
