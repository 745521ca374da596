/*
 * Shows a query result as a pie chart or a bar-style chart (columns, stacked columns, lines,
 * bubbles or scatter), with touch selection of points, pinch zoom and menus that run actions on
 * the selected record. Data arrives in two steps: refreshData runs the query through
 * loadQueryModel and sets fDataLoadComplete, and refreshUi then builds one ChartSeries per graph
 * data-point definition in loadChartSeries and attaches the series to chart areas. refreshUi does
 * nothing until fDataLoadComplete is true. Each ChartPoint carries a Context tag holding its
 * property name and QueryRecord, which selectChartPoint, the select button and onMenuItemClick
 * read to act on that record. fChartSeries stays index-aligned with the definition's data points,
 * and fMenuItems with fMenuActions, so every lookup by index depends on both lists of a pair being
 * built together.
 */
package com.eldato.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartAxis;
import com.artfulbits.aiCharts.Base.ChartAxisScale;
import com.artfulbits.aiCharts.Base.ChartAxisStripLine;
import com.artfulbits.aiCharts.Base.ChartLegend;
import com.artfulbits.aiCharts.Base.ChartLegendAdapter;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartRenderArgs;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Base.ChartTransform;
import com.artfulbits.aiCharts.Base.ChartType;
import com.artfulbits.aiCharts.Base.DoubleRange;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Types.ChartBubbleType;
import com.artfulbits.aiCharts.Types.ChartLineType;
import com.artfulbits.aiCharts.Types.ChartPieType;
import com.artfulbits.aiCharts.Types.ChartTypes;
import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.CvGestureDetector;
import com.eldato.android.CvGestureListener;
import com.eldato.android.TipFactory;
import com.eldato.android.component.GraphButton;
import com.eldato.android.library.v2.R;
import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.menu.FindMenuAction;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.menu.RunnableMenuAction;
import com.eldato.android.menu.TopMenuAction;
import com.eldato.android.util.DisplayUtil;
import com.eldato.soi.v02.connector.json.WSGraphDataPointDef;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.Application;
import com.selnero.java.client.PropertyFormatter;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.DataDictionary;
import com.selnero.java.client.model.QueryRecord;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GraphViewFragment extends CvDialogFragment
	implements CvGestureListener, MenuItem.OnMenuItemClickListener, View.OnTouchListener {
	
	/**
	 * Tag attached to every ChartPoint in loadChartSeries: the property plotted as Y and the
	 * record the point came from, read back when a point is selected or a menu action runs on it.
	 */
	public static class Context {
		public String yPropName;
		public QueryRecord queryRecord;
		
		public Context(String pYPropName, QueryRecord pQueryRecord) {
			yPropName = pYPropName;
			queryRecord = pQueryRecord;
		}
	}
	
	/**
	 * Text sizes in dip, converted to pixels by dipToPixels; applyTheme picks SMALL on small form
	 * factors and MED otherwise.
	 */
	private static int SMALL_TEXT_SIZE 	= 10;
	private static int MED_TEXT_SIZE 	= 15;
	private static int BUBBLE_TEXT_SIZE = 22;
	
	/**
	 * Bubble radius bounds set as series attributes only for the "BUBBLE" plot type; scatter
	 * series use calcScatterRadius for both bounds instead.
	 */
	private static int MIN_BUBBLE_RADIUS = 15;
	private static int MAX_BUBBLE_RADIUS = 100;
	
	/**
	 * Axis selectors passed to addNewStripLine; any value other than YAXIS is handled as the X
	 * axis.
	 */
	private static int XAXIS = 0;
	private static int YAXIS = 1;
	
	/**
	 * Set by refreshData from loadQueryModel; refreshUi draws only while it is true, so a failed
	 * or abandoned query leaves the previous chart in place.
	 */
	private boolean fDataLoadComplete;
	/**
	 * Set in onResume when a refresh is due, so that loadQueryModel refetches the pane definition
	 * before querying; loadQueryModel clears it again.
	 */
	private boolean fReloadGraphDef;
	
	/**
	 * Widest X-axis label in pixels, reset to 70 by loadQueryModel and widened in loadChartSeries;
	 * pinchOut compares it with the label spacing.
	 */
	private int fWidestLabel;
	
	/**
	 * One series per graph data-point definition, in the same order, so index wS in refreshUi and
	 * indexOf in findColorFor map back to the matching definition.
	 */
	private List<ChartSeries> fChartSeries = new ArrayList<ChartSeries>();
	private ChartPoint fSelectedChartPoint;
	
	private ChartView cChartView;
	private ChartArea cChartArea;
	private View cProgressBar;
	private GraphButton cSelectButton;
	private List<DefMenuAction> fMenuActions;
	private List<MenuItem> fMenuItems;
	private MenuItem fTopMenuItem;
	private MenuItem cMenuContext;
	private MenuItem cMenuFind;
	private MenuItem cMenuRefresh;
	private CvGestureDetector fGestureDetector;

	/**
	 * Zoom of the first area's X axis, captured in onCreateView when the view is rebuilt and
	 * applied once by refreshUi, then cleared.
	 */
	private Double fInitialZoomPosition;
	private Double fInitialZoomSize;
	
	@Override
	public String getDefTitle() {
		return getGraphDef() == null ? null : getGraphDef().getTitle();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Finish the activity when no util is available or a crash is in process
		 */
		if (getUtil() == null || getUtil().isCrashOut()) {
			getActivity().finish();
		} else {
			// The UI is marked dirty only on a fresh start, not when state is restored.
			fGestureDetector = new CvGestureDetector(getActivity(), this, CvGestureDetector.StepMode.course);
			if (savedInstanceState == null) {
				getAndroidApplicationProvider().setUiDirty(getModelHandle(), true);
			}
		}
		fInitialZoomPosition = null;
		fInitialZoomSize = null;
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// A retained root view is detached from its old parent before being returned, since a view
		// can have only one parent and adding it again would throw.
		if (cRootView != null) {
			if (cRootView.getParent() instanceof ViewGroup) {
				((ViewGroup) cRootView.getParent()).removeView(cRootView);
			}
			
		} else {
			// The chart from an earlier inflation still holds the user's zoom; it is saved here
			// before the layout is inflated again so refreshUi can restore it.
			if (cChartView != null) {
				fInitialZoomSize     = ((ChartArea) cChartView.getAreas().get(0)).getDefaultXAxis().getScale().getZoomSize();
				fInitialZoomPosition = ((ChartArea) cChartView.getAreas().get(0)).getDefaultXAxis().getScale().getZoomPosition();
			
			}
			cRootView = pInflater.inflate(R.layout.panel_graph, pContainer, false);
			cRootView.setPadding(getViewPaddingLeft(), getViewPaddingTop(), getViewPaddingRight(), getViewPaddingBottom());
			initPanel();
		}
		
		return cRootView;
	}
	
	@Override
	public void cvOnCreateOptionsMenu(Menu pMenu, boolean pIncludeFormLevelActions) {
		if (isDestroyed()) return;
		
		// fMenuItems and fMenuActions are parallel lists: the item at index i runs the action at
		// index i in onMenuItemClick.
		fMenuItems = new ArrayList<MenuItem>();
		fMenuActions = new ArrayList<DefMenuAction>();
		
		for (DefMenuAction wMA : collectMenuActions(false)) {
			MenuItem wMI = pMenu.add(wMA.toString());
			wMI.setOnMenuItemClickListener(this);
			fMenuItems.add(wMI);
			fMenuActions.add(wMA);
		}
		/*
		 * Add an entry which opens the top menu
		 */
		if (pIncludeFormLevelActions && (getTopMenuActions().size() > 0)) {
			fTopMenuItem = pMenu.add((new TopMenuAction()).toString());
			fTopMenuItem.setOnMenuItemClickListener(this);
			fMenuItems.add(fTopMenuItem);
			fMenuActions.add(null);		
        }

		// Only the "#refresh" and "#search" local actions become menu items, each with its own
		// icon and a field used to recognise the click.
		for (MenuAction wMA : collectLocalMenuActions()) {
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
	}
	
	@Override
	public void onBringToForeground() {
	}	
	
	@Override
	public boolean onMenuItemClick(MenuItem pMenuItem) {
		boolean wHandled = false;
		String wSelected;
		
		// Find and refresh return false as not handled, the top menu and the index-matched actions
		// return true.
		if (pMenuItem == cMenuFind) {
			performFind();
		} else if (pMenuItem == cMenuRefresh) {
			performRefresh();
		
		/*
		 * Popup a menu with the Top Menu options
		 */
		} else if (pMenuItem == fTopMenuItem) {
			openTopMenuPopup();
			wHandled = true;

		} else if (pMenuItem == cMenuContext) {
			AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity()).setTitle("Information")
					.setIcon(getResources().getDrawable(R.drawable.ic_dialog_info))
						.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Ignored
							}
						});
			wAB.setMessage("Some lists support a context menu which may be opened by long clicking on the list item.");
			wAB.create().show();	
		} else {
			// wI walks fMenuItems in step with fMenuActions to find the action for the clicked
			// item.
			int wI = 0;
			for (MenuItem wMI : fMenuItems) {
				if (pMenuItem == wMI) {
					// The action receives a one-element list holding the selected point's object
					// id, or holding null when no point is selected.
					wSelected = null;
					if (fSelectedChartPoint != null) {
						QueryRecord wQR = ((Context) fSelectedChartPoint.getTag()).queryRecord;
						wSelected = wQR.getObjectId();
					}
					ArrayList<String> wList = new ArrayList<String>();
					wList.add(wSelected);
					// The non-forced refresh runnable redraws only if the action marked the UI
					// dirty.
					fMenuActions.get(wI).perform(wList,
							newPerformRefreshRunnable(false));
					return true;
				} else {
					wI++;
				}
			}
		}
		
		return wHandled;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (!isDestroyed()) {
			// A due refresh reloads the graph definition and reruns the query behind the progress
			// bar; otherwise only the chart is rebuilt from already loaded data.
			if (shouldRefreshOnResume()) {
				fReloadGraphDef = true;
				showStatus(true);
				performRefresh(null, null);
				
			} else {
				try {
					refreshUi();
					
				} catch (Exception wE) {
					wE.printStackTrace();
					AndroidHelper.displayError(wE);
				}
			}
			
			displayTips();
		}
	}
	
	@Override
	public boolean onTouch(View pView, MotionEvent pEvent) {
		/*
		 * Distribute the event to the gesture detector first.
		 * Point selection is skipped while a pinch is in progress.
		 */
		fGestureDetector.onTouchEvent(null, pEvent);
		if (!fGestureDetector.isPinchInProgress()) {
			// Selection follows the finger on down and move. Tapping the selected point again
			// (ACTION_DOWN) deselects it, moving over it keeps it, and reaching any other point
			// selects that one; touches that hit no point leave the selection as it is.
			if ((pEvent.getAction() == MotionEvent.ACTION_DOWN) || (pEvent.getAction() == MotionEvent.ACTION_MOVE)) {
				ChartPoint wCP = getSelectedChartPointFrom(pView, pEvent);
				
				if (wCP != null) {
					if (fSelectedChartPoint != null) {
						if (wCP == fSelectedChartPoint) {
							if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
								selectChartPoint(null);
							}
						} else if (wCP != fSelectedChartPoint) {
							selectChartPoint(wCP);
						}
					} else {
						selectChartPoint(wCP);
					}
				}
			}	
		}
        
		// Returning false leaves the event unconsumed, so the ChartView still gets it for its own
		// panning and zooming.
		return false;
	}
	
	/**
	 * Of the gesture callbacks only pinchIn and pinchOut act; these single-finger callbacks return
	 * false and consume nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) { 
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) { 
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) { 
		return false; 
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false; 
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
	
	@Override
	public void pinchEnd(Object pContext) {}

	@Override
	public void pinchStart(Object pContext, Point pTouch1, Point pTouch2) {}

	@Override
	public void pinchIn(Object pContext, Point pTouch1, Point pTouch2, double pAcceleration) {
		// Both axes are scaled by the same factor, and the strip lines are rebuilt afterwards
		// because their width in axis units depends on the new visible size.
		cChartArea.getDefaultXAxis().getScale().mulZoom(1.2d);
		cChartArea.getDefaultYAxis().getScale().mulZoom(1.2d);
		addNewStripLine(XAXIS);
		addNewStripLine(YAXIS);
	}

	@Override
	public void pinchOut(Object pContext, Point pTouch1, Point pTouch2, double pAcceleration) {
		boolean wIsBubble;
		// Only the first series decides whether the chart is a bubble chart; the Y axis is zoomed
		// in step with X only in that case.
		if ((fChartSeries.size() > 0) && (fChartSeries.get(0).getType().getClass() == ChartTypes.Bubble)) {
			wIsBubble = true;
		} else {
			wIsBubble = false;
		}

		int wColSize = getQueryModel().getCollectionSize();

		if ((wColSize > 0) && (fChartSeries.size() > 0)) {
			// The X axis is scaled by 0.8 only while labels overlap (widest label plus 5 px is
			// wider than the pixel gap between positions 0 and 1) or while a column is narrower
			// than 70 px, which limits how far this pinch can go.
			if ((fWidestLabel + 5) > distanceBetweenLabels()) {
				cChartArea.getDefaultXAxis().getScale().mulZoom(0.8d);
				if (wIsBubble)  cChartArea.getDefaultYAxis().getScale().mulZoom(0.8d);
			} else if (measureColumnWidth(cChartArea, fChartSeries.get(0)) < 70f) {
				cChartArea.getDefaultXAxis().getScale().mulZoom(0.8d);
				if (wIsBubble)  cChartArea.getDefaultYAxis().getScale().mulZoom(0.8d);
			}
		}
		addNewStripLine(XAXIS);
		addNewStripLine(YAXIS);
	}
	
	@Override
	public void refreshData(String pModelHandle) throws Exception {
		// Several fragments can share refresh broadcasts; only the one owning this model handle
		// reloads.
		if (!getModelHandle().equals(pModelHandle)) return;
		
		if ((cRootView != null) && !isDestroyed()) {
			getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);
			// Cleared first so a throw inside loadQueryModel leaves the flag false and refreshUi
			// skips drawing.
			fDataLoadComplete = false;
			fDataLoadComplete = loadQueryModel();
		}
	}
	
	@Override
	public void refreshUi(String pModelHandle) throws Exception {
		if (getModelHandle().equals(pModelHandle) && (cRootView != null) && !isDestroyed() && fDataLoadComplete) {
			// Rebuilt series no longer contain the old selected point, so the selection is dropped
			// before loading them.
			fSelectedChartPoint = null;
			loadChartSeries();
			
			/*
			 * X Axis
			 */
			setupAxis(cChartArea.getDefaultXAxis(), getGraphDef().getXAxisLabel(), getGraphDef().getXAxisRangeFrom(), getGraphDef().getXAxisRangeTo());
			
			/*
			 * Y Axis
			 */
			setupAxis(cChartArea.getDefaultYAxis(), getGraphDef().getYAxisLabel(), getGraphDef().getYAxisRangeFrom(), getGraphDef().getYAxisRangeTo());
			
			// Existing series and all areas after the first are removed so a redraw never
			// duplicates the series or extra pie areas added on an earlier pass.
			cChartView.getSeries().clear();
			while (cChartView.getAreas().size() > 1) {
				cChartView.getAreas().remove(cChartView.getAreas().size() - 1);
			}
			// Relies on fChartSeries holding one series per data point, as loadChartSeries builds
			// them, so index wS matches the definition.
			for (int wS = 0; wS < getGraphDef().getDataPoints().size(); wS++) {
				Log.i("eldato", "Index: " + wS);
				ChartSeries wCS = fChartSeries.get(wS);
				
				// On a bar-style chart all series share cChartArea; bubble series plot numeric X
				// and Y values, while other series label the X axis from the points' axis labels
				// in multiple rows.
				if (chartHasXYAxis()) {
					cChartView.getSeries().add(wCS);
					wCS.setArea(cChartArea.getName());
					
					if (isAnyPercent()) {
						cChartArea.getDefaultYAxis().setLabelsAdapter(newLabelAdapterForPercent());
					}
					
					cChartArea.getDefaultXAxis().setValueType(ChartAxis.ValueType.Double);
					if (wCS.getType().getClass() == ChartTypes.Bubble) {
						cChartArea.getDefaultYAxis().setValueType(ChartAxis.ValueType.Double);
					} else {
						cChartArea.getDefaultXAxis().setLabelsAdapter(ChartAxis.SERIES_LABELS_ADAPTER);
						cChartArea.getDefaultXAxis().setLabelLayoutMode(ChartAxis.LabelLayoutMode.MultiRows);
					}
					
				} else {
					// On a pie chart the first series uses the main area and each further series
					// gets an area of its own, so several pies sit side by side.
					cChartView.getSeries().add(wCS);
					
					if (wS == 0) {
						wCS.setArea(cChartArea.getName());
					} else {
						cChartView.setPanning(5);
						ChartArea wCA = cChartView.addArea();
						wCS.setArea(wCA.getName());
					}
				}				
			}

			
			/*
			 * Part of the zoom behavior we restore the previous zoom position
			 */
			if (fInitialZoomPosition != null) {
				((ChartArea) cChartView.getAreas().get(0)).getDefaultXAxis().getScale().setZoom(fInitialZoomPosition, fInitialZoomSize);
				fInitialZoomPosition = null;
				fInitialZoomSize = null;
			}
		}
		
		// Runs even when the guard above fails, so the progress bar never stays up after a refresh
		// request.
		showStatus(false);
	}
	
	@Override
	public void titleMenuRequested() {
		// Lists the definition's menu actions followed by the local search and refresh actions;
		// unlike contextMenuRequested there is no top-menu entry.
		List<MenuAction> wMAs = new ArrayList<MenuAction>();
		wMAs.addAll(collectMenuActions(false));
		wMAs.addAll(collectLocalMenuActions());
		
		/*
		 * Present a popup with all available options
		 */
		ArrayList<String> wMenuTexts = new ArrayList<String>(wMAs.size());
		for (int wI = 0; wI < wMAs.size(); wI++) {
			wMenuTexts.add(wMAs.get(wI).toString());
		}
		String[] wMenuStrings = new String[wMenuTexts.size()];
		wMenuTexts.toArray(wMenuStrings);
			
	    Dialog wD = new AlertDialog.Builder(getActivity())
	    	.setTitle("Select an option")
	    		.setItems(wMenuStrings, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface pDialog, int pWhich) {
						// The chosen action runs with a list holding a single null object id,
						// since this menu is not tied to a selected point.
						MenuAction wMA = wMAs.get(pWhich);
						String wObjectId = null;
						ArrayList<String> wList = new ArrayList<String>();
						wList.add(wObjectId);
						wMA.perform(wList, newRefreshUiRunnable());
	            	}
	            }).create();
	    
	    wD.show();
	}
	
	
	/**
	 * Rebuilds the single grey strip line on one axis, from the graph definition's range for that
	 * axis; without both range ends the old strips are removed and none is added.
	 */
	private void addNewStripLine(int pAxis) {
		ChartAxis wAxis = cChartArea.getDefaultXAxis();
		Rect wR = cChartArea.getBounds();
		// Area length in pixels along the chosen axis, needed to convert a fixed on-screen width
		// into axis units.
		long wRangeInPixels = wR.right - wR.left;
		Long wFrom = getGraphDef().getXAxisRangeFrom();
		Long wTo = getGraphDef().getXAxisRangeTo();
		
		if (pAxis == YAXIS) {
			wRangeInPixels = wR.bottom - wR.top;
			wAxis = cChartArea.getDefaultYAxis();
			wFrom = getGraphDef().getYAxisRangeFrom();
			wTo = getGraphDef().getYAxisRangeTo();
		}

		/*
		 * Clear out any existing stripes
		 */
		while (wAxis.getStripLines().size() > 0) {
			wAxis.getStripLines().remove(0);
		}
		
		/*
		 * Create and add a new stripe
		 */
		if ((wFrom != null) && (wTo != null)) {
			ChartAxisStripLine wStripline = new ChartAxisStripLine();
			wStripline.setColor(0xffcccccc);
			
			double wVisibleRangeInUnits = wAxis.getScale().getVisibleSize();	// Used for calculating the strip width
			double wRealRangeInUnits    = wAxis.getScale().getRealSize();		// Used for calculating the strip starting point
			
			// The strip is centred halfway along the real axis size from the range start, e.g.
			// from 0 with real size 100 the centre is 50, so the strip starts at 50 minus half its
			// width.
			double wStart = wFrom.longValue() + (wRealRangeInUnits / 2);
			// Width is a fixed pixel count expressed in units of the visible range, so the strip
			// keeps the same on-screen thickness at any zoom.
			double wWidth = calcStripWidth(wRangeInPixels, wVisibleRangeInUnits);

			wStripline.setStart(wStart - (wWidth / 2));
			wStripline.setWidth(wWidth);
			wAxis.getStripLines().add(wStripline);
		}
	}

	private void applyTheme(Paint pPaint) {
		pPaint.setColor(0xff000000);
		
		Activity wAct = getActivity();
		if (getAndroidApplicationProvider().isSmallFormFactor(wAct)) {
			pPaint.setTextSize(dipToPixels(SMALL_TEXT_SIZE));
		} else {
			pPaint.setTextSize(dipToPixels(MED_TEXT_SIZE));
		}
	}
	
	private void applyThemeBubble(Paint pPaint) {
		pPaint.setColor(0xff000000);
		pPaint.setTextSize(dipToPixels(BUBBLE_TEXT_SIZE));
	}
	
	/**
	 * Sets a rounded axis minimum below the data when all values are positive; with a Minimum of 0
	 * or below the scale is left untouched.
	 */
	private void assignMinScale(ChartAxisScale pScale, DoubleRange pRange) {
		Long wMin = 0L;
		
		if (pRange.Minimum > 0d) {
			if (pRange.Maximum > pRange.Minimum) {
				// The minimum is lowered by 10% of the data span. Example: 1234 to 5678 gives span
				// 4444 and 1234 - 444.4, truncated to 789; with Maximum not above Minimum it stays
				// 0.
				long wRange = (long) (pRange.Maximum - pRange.Minimum);
				wMin = (long) (pRange.Minimum - (wRange * 0.1d));
			}

			if (pRange.Minimum > 0d) {
				// Keeps the padded minimum from crossing zero: 5 to 100 gives 5 - 9.5 truncated to
				// -4, clamped to 0.
				wMin = Math.max(wMin, 0L);
			}

			/*
			 * Format to a round number
			 */
			int wDigitCount = wMin.toString().length();

			// Rounds down to fewer significant digits: 1 to 3 digits keep one (789 becomes 700), 4
			// to 6 keep two (123456 becomes 120000), 7 or more keep three (1234567 becomes
			// 1230000).
			if (wDigitCount > 1) {
				int wFactorL;
				if (wDigitCount <= 3) {
					wFactorL = wDigitCount - 1;
				} else if (wDigitCount <= 6) {
					wFactorL = wDigitCount - 2;
				} else {
					wFactorL = wDigitCount - 3;
				}

				int wFactor = 1;
				for (int wI = 0; wI < wFactorL; wI++) {
					wFactor *= 10;
				}

				wMin = Long.valueOf((wMin / wFactor)) * (wFactor);
			}
			pScale.setMinimum(wMin.doubleValue());
		}
	}
	
	/**
	 * Scatter dots shrink as the record count grows: 20 up to 50 records, 10 up to 200, 5 above;
	 * loadChartSeries converts the value from dp to pixels.
	 */
	private double calcScatterRadius() {
		double wAnswer = 20d;
		if (getQueryModel().getCollectionSize() > 200) {
			wAnswer = 5;
		} else if (getQueryModel().getCollectionSize() > 50) {
			wAnswer = 10d;
		}

		return wAnswer;
	}
	
	
	/**
	 * Converts the on-screen width of 5 dp into axis units. Example: if that is 10 px on a 1000 px
	 * area showing 200 units, the width is 200 * 10 / 1000 = 2 units; a zero-size area falls back
	 * to 5 units.
	 */
	private double calcStripWidth(long pPixels, double pRangeInUnits) {
		double wAnswer = 5;
		if (pPixels != 0) {
			double wFactor = ((double) DisplayUtil.dpToPixels(5)) / pPixels;
			wAnswer = pRangeInUnits * wFactor;
		}
		return wAnswer;
	}
	
	/**
	 * Only "GRAPH_TYPE_BAR" has X and Y axes; the other type toChartType accepts,
	 * "GRAPH_TYPE_PIE", has none.
	 */
	private boolean chartHasXYAxis() {
		return getGraphDef().getGraphType().equals("GRAPH_TYPE_BAR");
	}
	
	private List<MenuAction> collectLocalMenuActions() {
		List<MenuAction> wAnswer = new ArrayList<MenuAction>();
		
		boolean wSearchFound  = false;
		boolean wRefreshFound = false;
		// Only the first "#search" and first "#refresh" definitions become actions, so duplicates
		// in the menu definition yield one entry each.
		for (DefMenuAction wDMA : collectMenuActions(true)) {
			
			if ("#search".equals(wDMA.getMenuDef().getActionId())) {
				if (!wSearchFound) {
					wAnswer.add(newSearchAction(wDMA.getMenuDef()));
					wSearchFound = true;
				}
				
			} else if ("#refresh".equals(wDMA.getMenuDef().getActionId())) {
				if (!wRefreshFound) {
					wAnswer.add(newRefreshAction());
					wRefreshFound = true;
				}
			}
		}
		
		
		return wAnswer;
	}
	
	/**
	 * pLocal selects between the local actions (search, refresh, title menu) and the ordinary
	 * ones, as returned by the util for this model's menu definition.
	 */
	private List<DefMenuAction> collectMenuActions(boolean pLocal) {
		WSMenuDef wMD = getQueryModel().getMenuDef();
		String wHandle = getModelHandle();
		return getUtil().menuActionsFrom(wMD, wHandle, pLocal);
	}
	
	
	/**
	 * Shows a popup with the actions available for the given record
	 * 
	 * If TopMenuOnly is True - ONLY the TopMenus will be displayed
	 */
	private void contextMenuRequested(final QueryRecord pQueryRecord, boolean pTopMenuOnly) {
		// wTopMenuAction is a fresh instance, so the click handler can tell it from the real
		// actions by identity and open the top-menu popup instead of running it.
		List<MenuAction> wMAs = new ArrayList<MenuAction>();
		final TopMenuAction wTopMenuAction = new TopMenuAction();
		if (pTopMenuOnly) {
			wMAs.addAll(getTopMenuActions());
		} else {
			wMAs.addAll(collectMenuActions(false));

			// Add an entry which opens the top menu
			if (getTopMenuActions().size() > 0) wMAs.add(wTopMenuAction);
			wMAs.addAll(collectLocalMenuActions());
		}
		
		/*
		 * Present a popup with all available options
		 */
		ArrayList<String> wMenuTexts = new ArrayList<String>(wMAs.size());
		for (int wI = 0; wI < wMAs.size(); wI++) {
			wMenuTexts.add(wMAs.get(wI).toString());
		}
		String[] wMenuStrings = new String[wMenuTexts.size()];
		wMenuTexts.toArray(wMenuStrings);
			
	    Dialog wD = new AlertDialog.Builder(getActivity())
	    	.setTitle("Select an option")
	    		.setItems(wMenuStrings, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface pDialog, int pWhich) {
						MenuAction wMA = wMAs.get(pWhich);

						if (wMA == wTopMenuAction) {
							openTopMenuPopup();
						} else {
							// Actions run on the record's object id, or on a single null entry
							// when the popup was opened without a record, as openTopMenuPopup
							// does.
							String wObjectId = null;
							if (pQueryRecord != null)
								wObjectId = pQueryRecord.getObjectId();
	
							ArrayList<String> wList = new ArrayList<String>();
							wList.add(wObjectId);
							wMA.perform(wList,
									newPerformRefreshRunnable(false));
						}
	            	}
	            }).create();
	    
	    wD.show();
	}
	
	private int dipToPixels(int pDIP) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDIP, getResources().getDisplayMetrics());
	}
	
	/**
	 * Pixel gap on the X axis between category positions 0 and 1, mapped through the first series'
	 * transform; 100 px is assumed when there are no series.
	 */
	private float distanceBetweenLabels() {
		float wDistance;
		
		if (fChartSeries.size() == 0) {
			wDistance = 100f;
		} else {
			ChartTransform pCT = ChartTransform.create(fChartSeries.get(0));

			PointF wP1 = new PointF();
			PointF wP2 = new PointF();
			
			int wLabelPos = 0;
			pCT.getPoint(wLabelPos, 0d, wP1);
			wLabelPos = 1;
			pCT.getPoint(wLabelPos, 0d, wP2);
			
			wDistance = wP2.x - wP1.x;
		}
		
		return wDistance;
	}
	
	private void displayTips() {
		if (chartHasXYAxis()) {
			TipFactory.displayTip("GRAPH_VIEW_ZOOM");			
		}
	}
	
	/**
	 * Returns the definition's explicit series colour, or else the chart palette colour at the
	 * series index; 0 when the series is not in fChartSeries or its definition is null.
	 */
	private int findColorFor(ChartSeries pChartSeries) {
		int wColor = 0;
		
		int wI = fChartSeries.indexOf(pChartSeries);
		if (wI > -1) {
			WSGraphDataPointDef wGDP = getGraphDef().getDataPoints().get(wI);
			if (wGDP != null) {
				if (wGDP.getSeriesColor() != null) {
					wColor = DataAnnotation.toColorNumber(wGDP.getSeriesColor());
				} else {
					wColor = cChartView.getPalette().getColor(wI);
				}
			}
		}
		
		return wColor;
	}
	
	
	@Override
	protected List<MenuAction> getTitleMenuActions() {
		ArrayList<MenuAction> wAnswer = new ArrayList<MenuAction>();
		wAnswer.addAll(collectMenuActions(true));
		return wAnswer;
	}
	
	/**
	 * Returns collection of Top Level Menus
	 */
	private List<DefMenuAction> getTopMenuActions() {
		// Top-level actions come from the enclosing dialog model's menu definition and handle, not
		// from this pane's query model.
		WSMenuDef wMD  = getEditorViewController().getDialogModel().getMenuDef();
		String wHandle = Application.toString(getEditorViewController().getDialogModel().getDialogHandle());
		return getUtil().menuActionsFrom(wMD, wHandle, false);
	}
	

	private void initPanel() {
		EldatoPreferences.getInstance(getActivity());
		
		cProgressBar = cRootView.findViewById(R.id.cProgressBar);
		// The select button opens the full context menu for the record of the currently selected
		// point; with nothing selected a click does nothing.
		cSelectButton = (GraphButton) cRootView.findViewById(R.id.cSelectButton);
		
		cSelectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fSelectedChartPoint != null) {
						contextMenuRequested(((Context) fSelectedChartPoint.getTag()).queryRecord, false);
					}
				}
			});


		/*
		 * Now setup the chart view
		 */
		cChartView = (ChartView) cRootView.findViewById(R.id.cChartView);
		cChartView.setHitTestEnabled(true);
		cChartView.setPadding(0, 15, 0, 0);
		cChartView.setPanning(6);
		cChartView.setPanning(7);

		// One area is created here and kept; refreshUi adds and removes only the areas after it.
		cChartArea = cChartView.addArea();
		applyTheme(cChartArea.getDefaultXAxis().getTitlePaint());
		applyTheme(cChartArea.getDefaultYAxis().getTitlePaint());
		applyTheme(cChartArea.getDefaultXAxis().getLinePaint());
		applyTheme(cChartArea.getDefaultYAxis().getLinePaint());
		applyTheme(cChartArea.getDefaultXAxis().getLabelPaint());
		applyTheme(cChartArea.getDefaultYAxis().getLabelPaint());
		
		// Bubble charts get no legend; bar-style charts list series in it, and pie charts keep the
		// legend's default adapter.
		if (!isFirstDataPointOfType(ChartTypes.Bubble)) {
			ChartLegend wCL = new ChartLegend();
			applyTheme(wCL.getTextPaint());
			cChartView.getLegends().add(wCL);
			
			if (chartHasXYAxis()) {
				wCL.setAdapter(new ChartLegendAdapter.SeriesItemsAdapter());
			} 
		}
		
		cChartView.setOnTouchListener(this);
		
		// The progress bar stays up until refreshUi has built the chart and calls
		// showStatus(false).
		showStatus(true);
	}
	
	private boolean isAnyPercent() {
		boolean wAnswer = false;
		
		// Scans every property in the record spec, not only plotted ones, and stops at the first
		// marked as a percent.
		for (String wPN : getQueryModel().getQueryRecordDef().getRecordSpec()) {
			WSPropertyDef wPD = getQueryModel().getQueryRecordDef().getPropertyDef(wPN);
			
			if (wPD.isDataDictType(DataDictionary.KEY_PERCENT)) {
				wAnswer = true;
				break;
			}
		}
		
		return wAnswer;
	}
	
	private boolean isFirstDataPointOfType(Class<?> pType) {
		boolean wAnswer = false;
		
		// False when the definition has no data points.
		if (getGraphDef().getDataPoints().size() > 0) {
			if (toChartType(getGraphDef().getDataPoints().get(0)).equals(pType)) {
				wAnswer = true;
			}
		}
		
		return wAnswer;
	}
	
	private void loadChartSeries() {
		try {
			// Nothing is rebuilt while the app is navigating back, leaving fChartSeries as it was.
			if (!getUtil().isGoingBack()) {
				TextPaint wTP = null;
				if (chartHasXYAxis())  wTP = cChartArea.getDefaultXAxis().getLabelPaint();

				fChartSeries = new ArrayList<ChartSeries>();
				
				int wI = 0;
				for (WSGraphDataPointDef wGDP : getGraphDef().getDataPoints()) {
					// First pass: one empty series per definition, named after its legend key;
					// labels show only for the "BUBBLE" plot type.
					ChartSeries wCS = new ChartSeries("", toChartType(wGDP));
					wCS.setName(wGDP.getLegendKey());
					wCS.setShowLabel(false);
					fChartSeries.add(wCS);
					
					if (toChartType(wGDP).equals(ChartTypes.Line)) {
						wCS.setAttribute(ChartLineType.HIT_RADIUS, dipToPixels(15));
					}
					
					if ("BUBBLE".equals(wGDP.getPlotType())) {
						wCS.setShowLabel(true);
					}

					// fChartSeries must already contain wCS here, because findColorFor looks the
					// series up by index; the colour is always used for line markers but set as
					// back colour only when the definition names one.
					int wColor = findColorFor(wCS);
					if (wGDP.getSeriesColor() != null) {
						wCS.setBackColor(wColor);
					}

					if (toChartType(wGDP).equals(ChartTypes.Line)) {
						wCS.setMarkerDrawable(newMarkerDrawable(wColor));
					}

					wI++;
				}
				
				// Second pass: each record adds one point to every series whose Y property is not
				// null, while X and Y extremes are collected for the axis ranges below.
				if (getQueryModel().getCollectionSize() > 0) {
					boolean  wBubbleFound = false;
					double   wMinX        = 9.9999999999E10; 
					double   wMinY        = 9.9999999999E10;
					double   wMaxX        = -9.9999999999E10; 
					double   wMaxY        = -9.9999999999E10;
				
					int wS = 0;
					for (WSGraphDataPointDef wGDP : getGraphDef().getDataPoints()) {
						ChartSeries wCS = fChartSeries.get(wS);
						
						wI = 0;
						double   wMinRadius = 9.999999E06; 
						double   wMaxRadius = -9.999999E06;
						
						for (QueryRecord wQR : getQueryModel().getCollection()) {						
							// For the "BUBBLE" plot type, the first record triggers a scan of all
							// records for the smallest and largest radius value; once wMinRadius
							// leaves its start value the scan does not repeat.
							if ("BUBBLE".equals(wGDP.getPlotType()) && (wMinRadius == 9.999999E06)) {
								for (QueryRecord wQR2 : getQueryModel().getCollection()) {
									double wRadius = toDouble(10);
									if (wGDP.getBubbleRadiusName() != null) {
										Object wRadiusRawValue = wQR2.getValueByName(wGDP.getBubbleRadiusName());
										wRadius = toDouble(wRadiusRawValue);
									}
									
									wMinRadius = Math.min(wMinRadius, wRadius);
									wMaxRadius = Math.max(wMaxRadius, wRadius);
								}
							}
							
							Object wYRawValue = wQR.getValueByName(wGDP.getName());
							if (wYRawValue != null) {
								double wYValue = toDouble(wYRawValue);
								// X defaults to the record's position, so a record with a null Y
								// still advances wI and later points keep their positions; bubble
								// series read X from the named property instead.
								double wXValue = toDouble(wI);
	
								if (wCS.getType().getClass() == ChartTypes.Bubble) {
									if (wGDP.getXAxisName() != null) {
										Object wXRawValue = wQR.getValueByName(wGDP.getXAxisName());
										wXValue = toDouble(wXRawValue);
									}
								}
								
								wMinY = Math.min(wMinY, wYValue);
								wMaxY = Math.max(wMaxY, wYValue);

								ChartPoint wCP;
								if (toChartType(wGDP).equals(ChartTypes.Bubble)) {
									wBubbleFound = true;
									
									double wRadius;
									if ("BUBBLE".equals(wGDP.getPlotType())) {
										wCS.setAttribute(ChartBubbleType.MIN_RADIUS, MIN_BUBBLE_RADIUS);
										wCS.setAttribute(ChartBubbleType.MAX_RADIUS, MAX_BUBBLE_RADIUS);
										
										wRadius = toDouble(10);
										if (wGDP.getBubbleRadiusName() != null) {
											Object wRadiusRawValue = wQR.getValueByName(wGDP.getBubbleRadiusName());
											wRadius = toDouble(wRadiusRawValue);
										}
									
										wMinRadius = Math.min(wMinRadius, wRadius);
										wMaxRadius = Math.max(wMaxRadius, wRadius);
										
										applyThemeBubble(wCS.getTextPaint());
										
									} else {
										// Scatter
										wRadius = calcScatterRadius();
										wCS.setAttribute(ChartBubbleType.MIN_RADIUS, (int) wRadius);
										wCS.setAttribute(ChartBubbleType.MAX_RADIUS, (int) wRadius);
										
									}
									
									wMinX = Math.min(wMinX, wXValue);
									wMaxX = Math.max(wMaxX, wXValue);
									
									// The bubble size is the record's radius value, or 10 when no
									// radius property is named, converted from dp to pixels.
									wCP = new ChartPoint(wXValue, wYValue, DisplayUtil.dpToPixels((int) wRadius));
								} else {
									wMinX = Math.min(wMinX, wXValue);
									wMaxX = Math.max(wMaxX, wXValue);
									
									wCP = new ChartPoint(wXValue, wYValue);
								}
								
								// The label comes from the definition's identity data point,
								// formatted with the Y property's definition.
								wCP.setTag(new Context(wGDP.getName(), wQR));
								String wLabel = toLabel(
										wQR.getValueByName(getGraphDef().getIdentityDataPoint().getName()),
										getQueryModel().getQueryRecordDef().getPropertyDef(wGDP.getName())).trim();
								wCP.setLabel(wLabel);
								wCS.getPoints().add(wCP);
								
								// On axis charts the label also names the X position, and its
								// pixel width feeds fWidestLabel for pinchOut.
								if (chartHasXYAxis()) {
									Rect wRect = new Rect();
									wTP.getTextBounds(wLabel, 0, wLabel.length(), wRect);
									fWidestLabel = Math.max(fWidestLabel, wRect.width());
									wCP.setAxisLabel(wLabel);
								}
		
								// For pie slices the series colour goes on each point, and for any
								// non-line type a per-record foreground colour, when present,
								// overrides it.
								if (!toChartType(wGDP).equals(ChartTypes.Line)) {
									if (toChartType(wGDP).equals(ChartTypes.Pie)) {
										if (wGDP.getSeriesColor() != null) {
											wCP.setBackColor(DataAnnotation.toColorNumber(wGDP.getSeriesColor()));
										}
									}
									
									Integer wC = DataAnnotation.getForegroundColor(wQR, wGDP.getName());
									if (wC != null) {
										wCP.setBackColor(wC);
									}								
								}
							}
							
							wI++;
						}
	
						wS++;
					}
					
					/*
					 * Post process the data points for the specific Series Chart Points
					 */
					if (wBubbleFound) {
						// Bubble charts pad the Y range by 15% of its span on each open side: Y
						// from 10 to 50 gives span 40, so the axis runs from 4 to 56.
						double wSize = wMaxY - wMinY;
						
						if (getGraphDef().getYAxisRangeFrom() == null)   cChartArea.getDefaultYAxis().getScale().setMinimum(wMinY - (wSize * 0.15d));
						if (getGraphDef().getYAxisRangeTo() == null)     cChartArea.getDefaultYAxis().getScale().setMaximum(wMaxY + (wSize * 0.15d));
						
					} else {
						if (getGraphDef().getYAxisRangeFrom() == null) {
							double wMin = wMinY;
							double wMax = wMaxY;
							assignMinScale(cChartArea.getDefaultYAxis().getScale(), new DoubleRange(wMin, wMax));
						}
					}
					
					/*
					 * setup the quadrant lines
					 */
					final boolean wBF = wBubbleFound;
					// Strip lines are added after a 1000 ms delay, presumably so the area has
					// bounds by then; the runnable checks isDestroyed because the fragment can be
					// gone by the time it runs.
					final Runnable wR = new Runnable() {
							@Override public void run() {
								if (!isDestroyed()) {
									addNewStripLine(XAXIS);
									addNewStripLine(YAXIS);
								}
							}  
						};
					// Quadrant lines are drawn only on charts with bubble series and only when the
					// definition asks for them.
					if (wBF && getGraphDef().getDisplayQuadrantLines())  getUtil().getHandler().postDelayed(wR, 1000);
				}
			}
			
		} catch (Throwable e) {
			AndroidHelper.displayError(e);
			
		}
	}
	

	private boolean loadQueryModel() {
		boolean wAnswer = false;
		boolean wNormalCompletion = true;
		
		// The dirty flag is cleared before querying, so a refresh runnable does not trigger a
		// second load while this one runs.
		getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);
		try { 
			if (!getUtil().isGoingBack()) {
				// fReloadGraphDef is set in onResume, so the pane definition is refetched only on
				// a resume-driven refresh.
				if (fReloadGraphDef)
					getEditorViewController().refreshPaneDef(getQueryModel(), getPaneId());
				
				fReloadGraphDef = false;
				fWidestLabel = 70;
				
				getQueryModelController().performQuery(2, 99999999);
				// A back navigation that starts during the query makes the load count as
				// incomplete, so refreshUi will not draw.
				if (!getUtil().isGoingBack()) {
					wAnswer = wNormalCompletion;
				}
			}
			
		} catch (Throwable wT) {
			// Errors are shown to the user and the method returns false rather than throwing.
			AndroidHelper.displayError(wT);
			wNormalCompletion = false;
		}
		
		return wAnswer;
	}

	/**
	 * Measure the width of the column in pixels.
	 *
	 * @param pArea Chart area.
	 * @param pSeries Chart series.
	 * @return Column width in pixels.
	 */
	public float measureColumnWidth(ChartArea pArea, ChartSeries pSeries) {
		final PointF startPoint = new PointF();
		final PointF endPoint = new PointF();

		// find start and end values
		DoubleRange sbsInfo = ChartRenderArgs.getSideBySideOffset(pSeries, pSeries.getType(), pArea);
		ChartTransform transform = ChartTransform.create(pSeries);
		transform.getPoint(sbsInfo.Minimum, 0d, startPoint);
		transform.getPoint(sbsInfo.Maximum, 0d, endPoint);

		return endPoint.x - startPoint.x;
	}
	
	private MenuAction newRefreshAction() {
		return new RunnableMenuAction("#refresh", newPerformRefreshRunnable(true), "Refresh");
	}

	/**
	 * Forcing marks the UI dirty first; otherwise the runnable refreshes only when something else
	 * has already marked it dirty.
	 */
	private Runnable newPerformRefreshRunnable(final boolean pForceRefresh) {
		final GraphViewFragment fragment = this;
    	Runnable wRefreshRunnable = new Runnable() {
				@Override
				public void run() {
					if (pForceRefresh) getAndroidApplicationProvider().setUiDirty(getModelHandle(), true);
					if (getAndroidApplicationProvider().isUiDirty(getModelHandle())) {
						fragment.performRefresh();
					}
				}
    		};
    	return wRefreshRunnable;
    }
  
	private ChartAxis.LabelsAdapter newLabelAdapterForPercent() {
		// Formats percent axes: visible fractions are scaled to 0-100, and values within 1e-6 of
		// an integer are snapped to it.
		return new ChartAxis.LabelsAdapter() {
				@Override
				public void updateLabels(final ChartAxis axis, final List output) {
					DecimalFormat wDF = new DecimalFormat("#.#");
					
					output.clear();

					double min = axis.getScale().getVisibleMinimum()*100d;
					double max = axis.getScale().getVisibleMaximum()*100d;
					double step;
					
					// correct values if they fit integers...
					if (Math.abs(min - (int) min) < 1e-6) min = (int) min;
					if (Math.abs(max - (int) max) < 1e-6) max = (int) max;

					int w = 2;
					// Tries 3, 4 and 5 intervals and keeps the first that divides the span
					// exactly: 0 to 100 stops at 4 (steps of 25), 0 to 70 at 5 (steps of 14).
					do {
						step = (max - min) / ++w;
					} while ((max - min) % w != 0 && w < 6);

					// With no exact division by 3 to 6, the span is split into 4: 0 to 7 gives
					// steps of 1.75, shown by "#.#" as 1.8%.
					if ((max - min) % w != 0) step = (max - min) / 4;

					// add labels
					for (double p = min; p <= max; p += step) {
						// Each label's position is divided by 100 to turn the percentage back into
						// the axis's fractional value.
						output.add(new ChartAxis.Label(wDF.format(p) + "%", p/100, 3));
					}
				}
			};
	}


	/**
	 * A 12 by 12 filled oval in the series colour, used for line markers and to restore a marker
	 * after deselection.
	 */
	private Drawable newMarkerDrawable(int pColor) {
		ShapeDrawable wPointMarker = new ShapeDrawable(new OvalShape());
		wPointMarker.getPaint().setColor(pColor);
		wPointMarker.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		wPointMarker.getPaint().setStrokeWidth(1);
		wPointMarker.setIntrinsicHeight(12);
		wPointMarker.setIntrinsicWidth(12);
		
		return wPointMarker;
	}
	
	private MenuAction newSearchAction(WSMenuDef pMenuDef) {
		return new FindMenuAction(pMenuDef,
				getUtil().getViewControllerHandle(),
				getModelHandle());
	}
	
	private void openTopMenuPopup() {
		boolean wTopMenuOnly = true;
		contextMenuRequested(null, wTopMenuOnly);
	}


	private void performFind() {
		Runnable wRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						getQueryModelController().performFind();

					} catch (Throwable wT) {
						wT.printStackTrace();
						Application.getInstance().getDisplayImpl().displayError(wT);
					}
				}
			};
		// The find runs inside AndroidHelper.doWithStatus with a "Find" status; failures are
		// printed and shown rather than thrown.
		AndroidHelper.doWithStatus(wRunnable, "Find", AndroidHelper.BUILDING_PAGE);
	}

	
	private void selectChartPoint(ChartPoint pChartPoint) {
		// The previous point is restored first: border cleared, pie slice no longer expanded, and
		// a line point gets back its coloured marker.
		if (fSelectedChartPoint != null) {
			fSelectedChartPoint.setBorderColor(null);
			fSelectedChartPoint.setAttribute(ChartPieType.EXPAND_RADIUS, 0);
			
			if (fSelectedChartPoint.getSeries().getType().getClass() == ChartTypes.Line) {
				fSelectedChartPoint.setMarkerDrawable(newMarkerDrawable(findColorFor(fSelectedChartPoint.getSeries())));
			}
		}
		
		fSelectedChartPoint = pChartPoint;
		if (fSelectedChartPoint != null) {
			// A selected point gets a white border and, on pie charts, a slice pushed out by 25;
			// its marker becomes a grey ball when the first data point is a line.
			fSelectedChartPoint.setBorderColor(0xffffffff);
			fSelectedChartPoint.setAttribute(ChartPieType.EXPAND_RADIUS, 25);
			
			if (isFirstDataPointOfType(ChartTypes.Line)) {
				pChartPoint.setMarkerDrawable(getResources().getDrawable(R.drawable.icon_ball_gray));
			}
		}
		
		if (pChartPoint == null) {
			cSelectButton.setVisibility(View.INVISIBLE);
		} else {
			cSelectButton.setVisibility(View.VISIBLE);
			
			String wPropName = ((Context) pChartPoint.getTag()).yPropName;
			QueryRecord wQR  = ((Context) pChartPoint.getTag()).queryRecord;
			WSPropertyDef wPD = getQueryModel().getQueryRecordDef().getPropertyDef(wPropName);
			
			// The button text reads series name, then point label, then the formatted Y value,
			// separated by colons.
			cSelectButton.setText(
					pChartPoint.getSeries().getName() + ":  " +
					pChartPoint.getLabel() +
					":  " + toLabel(wQR.getValueByName(wPropName), wPD));
		}
	}
	
	
	private ChartPoint getSelectedChartPointFrom(View pView, MotionEvent pEvent) {
		ChartPoint wSelectedChartPoint = null;
		
		if (pView instanceof ChartView) {
			ChartView wChartView = (ChartView) pView;
			
			// Touch coordinates are shifted by the view's left and top before hit testing.
			int wX = (int) pEvent.getX() - wChartView.getLeft();
			int wY = (int) pEvent.getY() - wChartView.getTop();
			
			if ((pEvent.getAction() == MotionEvent.ACTION_DOWN) || (pEvent.getAction() == MotionEvent.ACTION_MOVE)) {
				List<Object> wRes = wChartView.getChart().hitTest(wX, wY);
				// The first ChartPoint among the hit results wins; other hit objects such as axes
				// are skipped.
				for (Object pObject : wRes) {
					if (pObject instanceof ChartPoint) {
						wSelectedChartPoint = (ChartPoint) pObject;
						break;
					}
				}
			}
		}
		
		return wSelectedChartPoint;
	}
	
	
	private void showStatus(boolean pShow) {
		if (cProgressBar != null) {
			// While loading, chart and button are GONE; afterwards an unselected button is
			// INVISIBLE so it keeps its place in the layout.
			if (pShow) {
				cProgressBar.setVisibility(View.VISIBLE);
				cChartView.setVisibility(View.GONE);
				cSelectButton.setVisibility(View.GONE);
			} else {
				cProgressBar.setVisibility(View.GONE);
				cChartView.setVisibility(View.VISIBLE);
				
				if (fSelectedChartPoint == null) {
					cSelectButton.setVisibility(View.INVISIBLE);
				} else {
					cSelectButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	private void setupAxis(ChartAxis pAxis, String pAxisLabel, Long pAxisRangeFrom, Long pAxisRangeTo) {
		// Null arguments leave the axis title or bound unchanged.
		if (pAxisLabel != null) pAxis.setTitle(pAxisLabel); 
		if (pAxisRangeFrom != null) pAxis.getScale().setMinimum(pAxisRangeFrom);
		if (pAxisRangeTo != null) pAxis.getScale().setMaximum(pAxisRangeTo);
	}
	
	private Class<? extends ChartType> toChartType(WSGraphDataPointDef pGDP) {
		Class<? extends ChartType> wAnswer;
		
		// A pie graph makes every series a pie; a bar graph picks per data point, with "BUBBLE"
		// and "SCATTER" both mapped to Bubble and told apart later by plot type; any other graph
		// type throws.
		if (getGraphDef().getGraphType().equals("GRAPH_TYPE_PIE")) {
			wAnswer = ChartTypes.Pie;
		
		} else if (getGraphDef().getGraphType().equals("GRAPH_TYPE_BAR")) {
			if ((pGDP == null) || (pGDP.getPlotType() == null)) {
				wAnswer = ChartTypes.Column;
			} else {
				if (pGDP.getPlotType().equals("BUBBLE")) {
					wAnswer = ChartTypes.Bubble;

				} else if (pGDP.getPlotType().equals("LINE")) {
					wAnswer = ChartTypes.Line;
				
				} else if (pGDP.getPlotType().equals("STACKED")) {
					wAnswer = ChartTypes.StackedColumn;
					
				} else if (pGDP.getPlotType().equals("SCATTER")) {
					wAnswer = ChartTypes.Bubble;
				
				} else {
					wAnswer = ChartTypes.Column;
	
				}
			}	
			
		} else {
			throw new RuntimeException("Unknown graph type: " + getGraphDef().getGraphType());
		}
		return wAnswer;
	}
	
	/**
	 * Accepts Integer and BigDecimal, treats null as 0 and throws for any other type, so a
	 * property of another type aborts loadChartSeries.
	 */
	private double toDouble(Object pData) {
		double wAnswer;
		
		if (pData instanceof Integer) {
			wAnswer = ((Integer) pData).intValue();
			
		} else if (pData instanceof BigDecimal) {
			wAnswer = ((BigDecimal) pData).doubleValue();
			
		} else if (pData != null) {
			throw new RuntimeException("Unknown data type: " +  pData.getClass().toString());
			
		} else {
			wAnswer = 0;
		}
		return wAnswer;
	}
	
	
	private String toLabel(Object pLabel, WSPropertyDef pPD) {
		return PropertyFormatter.formatProperty(pLabel, pPD, false);
	}

}
