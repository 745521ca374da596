/*
 * Shows a query model's records as a list in one of two modes. Compact mode uses one ListView fed
 * by a CompactArrayAdapter, or by a GmlArrayAdapter when override markup applies. Grid mode is a
 * table of fixed and scrolled column lists managed by TableViewManager, fed by a master and a
 * slave TableArrayAdapter. onCreate parses the markup and picks the mode, onCreateView builds the
 * views once, and convertToMode wires each mode's views and adapters the first time it is used;
 * adjustOrientation can switch modes on rotation. Touches pass through CvGestureDetector, whose
 * tap and pinch callbacks mark rows, open them and zoom, while menu and context actions run
 * against the tapped object ids with a UI-refresh runnable.
 */
package com.eldato.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.CompactArrayAdapter;
import com.eldato.android.CvFactory;
import com.eldato.android.CvGestureDetector;
import com.eldato.android.CvGestureListener;
import com.eldato.android.DataAnnotater;
import com.eldato.android.QueryModelArrayAdapter;
import com.eldato.android.TipFactory;
import com.eldato.android.component.FragmentTitleView;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.component.cvTableView.LinkedHorizontalScrollView;
import com.eldato.android.component.cvTableView.LinkedListView;
import com.eldato.android.component.cvTableView.TableArrayAdapter;
import com.eldato.android.component.cvTableView.TableViewManager;
import com.eldato.android.component.cvTableView.TableViewUtil;
import com.eldato.android.library.v2.R;
import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.menu.FindMenuAction;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.menu.TopMenuAction;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.view.controller.AndEditorViewController;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.GMLListViewBuilder;
import com.eldato.gml.GMLViewBuilder;
import com.eldato.gml.GMLViewSource;
import com.eldato.gml.GmlArrayAdapter;
import com.eldato.gml.GmlXmlHandler;
import com.eldato.gml.ListGML;
import com.eldato.gml.QualifierSet;
import com.eldato.gml.StringProperty;
import com.eldato.gml.TopGML;
import com.eldato.soi.v02.connector.json.WSColumnDef;
import com.eldato.soi.v02.connector.json.WSListDef;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.QueryRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewFragment extends CvDialogFragment implements CvGestureListener, CvFragmentI, GMLViewSource,
   MenuItem.OnMenuItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
   View.OnTouchListener, View.OnClickListener {

	/**
	 * Action id that performAction, the options menu and collectLocalMenuActions route to
	 * performRefresh instead of the action's generic perform.
	 */
	public static String REFRESH_ACTION_ID = "#refresh";

	/**
	 * Action id that is routed to performFind; when a local menu def carries it,
	 * collectLocalMenuActions turns it into a FindMenuAction.
	 */
	public static String SEARCH_ACTION_ID = "#search";

	/**
	 * Id of a local action added by buildLocalActions; performAction answers it by opening the
	 * title menu dialog.
	 */
	public static String LOCAL_SHOW_TITLE_MENU_ACTION_ID = "#showTitleMenu";

	/**
	 * Id of a local action added by buildLocalActions; performAction answers it by finishing the
	 * util and then closing the dialog.
	 */
	public static String LOCAL_CLOSE_ACTION_ID = "#close";

	/**
	 * Mode value held in fListMode. convertToMode and initQueryAdapter compare modes with ==, so a
	 * mode value must come from this constant or COMPACT, never from a copied string.
	 */
	private static final String GRID = "LIST_MODE_TABLE";

	private static final String COMPACT = "LIST_MODE_COMPACT";

	/**
	 * Start offset in milliseconds applied to the fade-out animation of the zoom controls each
	 * time resetZoomAnimation runs.
	 */
	private static final int ZOOM_CONTROLS_FADE_OUT_TIMER = 2000;

	/**
	 * Width in dp of the strip at the list's left edge. A single tap whose x offset falls under it
	 * counts as a left-side tap, unless fMarkupSelection is set.
	 */
	private static final int SELECTION_SIZE = 80;

	/**
	 * Tells enableZoomButton and disableZoomButton which of the two enable flags to read and
	 * update.
	 */
	public enum ZoomButtonType {
		ZOOM_IN, ZOOM_OUT
	};

	/**
	 * Context passed with touch events to the gesture detector and back to the pinch callbacks. It
	 * is SCROLLED only for the scrolled-columns list and FIXED for every other list, the compact
	 * list included.
	 */
	public enum ListType {
		FIXED, SCROLLED
	};

	/**
	 * Either GRID or COMPACT. It is first set in onCreate from decernDesiredMode and then updated
	 * at the end of each convertToMode.
	 */
	private String fListMode;

	/**
	 * When true, onResume works out the mode again, reinstalls the adapter for it and clears the
	 * flag.
	 */
	private boolean fPreferencesLaunched;

	/**
	 * True while the context menu dialog is on screen; onItemClick drops clicks then. Picking an
	 * entry or cancelling the dialog clears it.
	 */
	private boolean fContextMenuOpen;

	private AsyncImageLoader fImageLoader;

	/**
	 * Parsed override markup used by the compact list. It is null when there is no markup, when
	 * the markup carries the "ignore" qualifier, when parsing fails, or when it asks for a plain
	 * table or form list.
	 */
	private TopGML fGML;

	/**
	 * Set by initGML when the markup asks for a form list; decernDesiredMode and adjustOrientation
	 * then pick COMPACT.
	 */
	private boolean fCompactCalledOutInGML;

	/**
	 * Set by initGML when the markup asks for a table list. adjustOrientation checks it before the
	 * compact flag, so GRID wins if both are set.
	 */
	private boolean fGridCalledOutInGML;

	/**
	 * Set once convertToMode has wired the grid views and adapters; onCreate resets it.
	 */
	private boolean fGridModeInitialized;

	/**
	 * Set once convertToMode has wired the compact list. getQueryModelArrayAdapter checks this
	 * flag rather than the current mode.
	 */
	private boolean fCompactModeInitialized;

	/**
	 * Built once by initQueryAdapter and reused afterwards. It is a GmlArrayAdapter if fGML was
	 * non-null when it was built, otherwise a CompactArrayAdapter.
	 */
	private QueryModelArrayAdapter fCompactAdapter;

	/**
	 * Feeds the fixed-columns list and is given the slave adapter at construction. Both are
	 * created together, so when the master is non-null the slave is as well.
	 */
	private TableArrayAdapter fGridMasterAdapter;

	/**
	 * Feeds the scrolled-columns list. It is always created before the master, because the
	 * master's constructor takes it.
	 */
	private TableArrayAdapter fGridSlaveAdapter;

	// Compact mode views; shown or hidden depending on the list mode.
	private RelativeLayout cCompactOutter;

	private ListView cCompactList;

	private LinearLayout cCompactHeader;

	private LinearLayout cCompactFooter;

	/**
	 * Grid panel. assignActiveView shows it or the compact panel, never both.
	 */
	private View cTableLayout;

	/**
	 * Read from the markup. When true, adapters are told not to mark selections, list selectors
	 * become transparent, and every single tap counts as a right-side tap.
	 */
	private boolean fMarkupSelection;

	// Nested within cTableLayout.
	private LinkedHorizontalScrollView cScrolledColumnsSV;

	private LinkedListView cScrolledColumnsListView;

	// Zoom buttons; clicks are handled by onClick.
	private ViewGroup cZoomIn;

	private ViewGroup cZoomOut;

	// Zoom controls overlay, added to cCompactOutter.
	private View cZoomControls;

	/**
	 * Orientation the mode was last chosen for. adjustOrientation switches modes only when a new
	 * orientation differs from it.
	 */
	private int fCurrentOrientation;

	/**
	 * False while adapters are being installed or reloaded. refreshUi and onConfigurationChanged
	 * do nothing until it is true again.
	 */
	private boolean fDataLoadComplete;

	/**
	 * Display density factor used by convertPxToDp to turn tap pixels into dp.
	 */
	private float fLogicalDensity;

	/**
	 * Set with fRightSideClicked by onSingleTapUp before the matching onItemClick reads them.
	 * After the first tap exactly one of the two is true.
	 */
	private boolean fLeftSideClicked;

	private boolean fRightSideClicked;

	/**
	 * Kept parallel to fMenuItems: the item at index i runs the action at index i. The top-menu
	 * item's slot holds null.
	 */
	private List<DefMenuAction> fMenuActions;

	private List<MenuItem> fMenuItems;

	/**
	 * Added only when form-level actions are requested and the dialog has top actions; clicking it
	 * opens the top-menu popup.
	 */
	private MenuItem fTopMenuItem;

	private MenuItem cMenuContext;

	private MenuItem cMenuFind;

	private MenuItem cMenuRefresh;

	private Animation fAnimationFadeOut;

	private boolean fZoomInEnabled;

	private boolean fZoomOutEnabled;

	private boolean fUseZoomControls;

	/**
	 * Alternating row colours from the markup. assignRougueGMLMarkup passes them to the grid
	 * adapters and to a CompactArrayAdapter.
	 */
	private StringProperty[] fNonGMLColors;

	/**
	 * Always empty; getConstants returns this same array.
	 */
	private final String[] fConstants = new String[0];

	/**
	 * Cache of column property specs keyed by column name, filled on first use by
	 * getPropertySpecs.
	 */
	private HashMap<String, GMLViewBuilder.GMLPropertySpec> fPropertySpecs;

	private TableViewManager fTableViewManager;

	/**
	 * Created in onStart and removed in onStop, so the listener is attached only while the
	 * fragment is started.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener fOnGlobalLayoutListener;

	private CvGestureDetector fGestureDetector;

	/**
	 * Raw screen coordinates of the most recent single tap, kept for logging.
	 */
	private int fX, fY;

	/**
	 * True from onCreate until the first onResume, so that first resume skips adjustOrientation;
	 * onCreate already chose the mode for the current orientation.
	 */
	private boolean fFromCreate;

	@Override
	public String getDefTitle() {
		// Falls back to null when there is no list def.
		return getListDef() == null ? null : getListDef().getTitle();
	}

	private boolean isCompactMode() {
		return fListMode.equals(COMPACT);
	}

	private boolean isGridMode() {
		return fListMode.equals(GRID);
	}

	/**
	 * Chooses the adapter that refreshData reloads. It prefers the compact adapter whenever
	 * compact mode has ever been wired, even while grid is showing; both kinds of adapter are
	 * built on the same query model.
	 */
	private QueryModelArrayAdapter getQueryModelArrayAdapter() {
		QueryModelArrayAdapter wAnswer;
		if (fCompactModeInitialized) {
			wAnswer = fCompactAdapter;
		} else {
			wAnswer = fGridMasterAdapter;
		}
		return wAnswer;
	}

	@Override
	public List<MenuAction> getActions() {
		// Collects, in order, actions from the query model's flattened menu defs, actions from the
		// editor dialog's flattened menu defs, and the two local actions. The query actions target
		// the query model's dialog handle; the editor actions target the editor's dialog handle.
		String wEditorViewControllerHandle = String.valueOf(getEditorViewController().getDialogHandle()
		   .getHandleValue());

		List<MenuAction> wAnswer = new ArrayList<MenuAction>();
		// The query model's menu def is used without a null check, so it must be present whenever
		// actions are requested; the editor's menu def is checked below.
		for (WSMenuDef wMD : DialogModel.getFlattenedMenuDefs(getQueryModel().getMenuDef().getMenuDefs())) {
			wAnswer.add(new DefMenuAction(wMD, wEditorViewControllerHandle, Application.toString(getQueryModel()
			   .getDialogHandle())));
		}

		AndEditorViewController wC = (AndEditorViewController) Application.getInstance().getViewController(
		   wEditorViewControllerHandle);
		WSMenuDef wTopMD = wC.getDialogModel().getMenuDef();
		String wHandle = Application.toString(wC.getDialogModel().getDialogHandle());
		if (wTopMD != null && wTopMD.getMenuDefs() != null) {
			for (WSMenuDef wMD : DialogModel.getFlattenedMenuDefs(wTopMD.getMenuDefs())) {
				wAnswer.add(new DefMenuAction(wMD, wEditorViewControllerHandle, wHandle));
			}
		}

		wAnswer.addAll(buildLocalActions());
		return wAnswer;
	}

	@Override
	public String[] getConstants() {
		return fConstants;
	}

	@Override
	public AsyncImageLoader getImageLoader() {
		return fImageLoader;
	}

	@Override
	public Map<String, GMLViewBuilder.GMLPropertySpec> getPropertySpecs() {
		// Built from the query model's columns on the first call and returned from the cache on
		// every later call.
		if (fPropertySpecs == null) {
			fPropertySpecs = buildPropertySpecs();
		}

		return fPropertySpecs;
	}

	public LinkedListView getScrolledColumnsListView() {
		// Looked up from the table layout on first use; convertToMode also assigns it when grid
		// mode is first wired.
		if (cScrolledColumnsListView == null) {
			cScrolledColumnsListView = (LinkedListView) cTableLayout.findViewById(R.id.cScrolledColumnsLV);
		}
		return cScrolledColumnsListView;
	}

	@Override
	public void appendConstant(String pPropertyName, String pConstant) {

	}

	@Override
	public void appendProperty(String pPropertyName, String pSourcePropertyName) {

	}

	@Override
	public void cvOnCreateOptionsMenu(Menu pMenu, boolean pIncludeFormLevelActions) {
		if (!isDestroyed()) {
			AndroidApplicationProvider wAP = AndroidApplicationProvider.getInstance();
			if (!wAP.isSmallFormFactor(getActivity()) && AndroidApplicationProvider.isOsHoneycombOrGreater()) {
			}

			// Both lists are rebuilt each time the menu is created, so indices always refer to
			// items of the current menu.
			fMenuItems = new ArrayList<MenuItem>();
			fMenuActions = new ArrayList<DefMenuAction>();
			for (DefMenuAction wMA : collectMenuActions(false)) {
				MenuItem wMI = pMenu.add(wMA.toString());
				wMI.setOnMenuItemClickListener(this);
				fMenuItems.add(wMI);
				fMenuActions.add(wMA);
			}

			// The null placeholder keeps the two lists aligned. onMenuItemClick matches
			// fTopMenuItem before its index scan, so the null is never performed.
			if (pIncludeFormLevelActions && getTopMenuActions().size() > 0) {
				fTopMenuItem = pMenu.add(new TopMenuAction().toString());
				fTopMenuItem.setOnMenuItemClickListener(this);
				fMenuItems.add(fTopMenuItem);
				fMenuActions.add(null);
			}

			// collectLocalMenuActions yields at most one search and one refresh action, so each of
			// these items is added no more than once.
			for (MenuAction wMA : collectLocalMenuActions()) {
				if (wMA.getId().equals(ListViewFragment.REFRESH_ACTION_ID)) {
					cMenuRefresh = pMenu.add(wMA.toString());
					cMenuRefresh.setIcon(getResources().getDrawable(R.drawable.ic_menu_refresh));
					cMenuRefresh.setOnMenuItemClickListener(this);
				} else if (wMA.getId().equals(ListViewFragment.SEARCH_ACTION_ID)) {
					cMenuFind = pMenu.add(wMA.toString());
					cMenuFind.setIcon(getResources().getDrawable(R.drawable.ic_menu_search));
					cMenuFind.setOnMenuItemClickListener(this);
				}
			}
			// The Information item explains long tapping. It is added under the same condition
			// that turns on long-click context menus for the lists.
			if (CvFactory.getInstance().availableMenuOptions() == null) {
				cMenuContext = pMenu.add("Information");
				cMenuContext.setIcon(getResources().getDrawable(R.drawable.ic_menu_info_details));
				cMenuContext.setOnMenuItemClickListener(this);
			}
		}
	}

	@Override
	public void loadSpinnerValues(MultiSelectionSpinner pSpinner, String pPropertyName) {

	}

	@Override
	public void onBringToForeground() {

	}

	@Override
	public void onConfigurationChanged(Configuration pConfiguration) {
		super.onConfigurationChanged(pConfiguration);
		// Work is done only after a load has finished, while the fragment is alive and not
		// navigating back. Clearing the markup builder's root width makes the global layout
		// listener measure the list again and refresh with the new width.
		if (fDataLoadComplete && !isDestroyed() && !getUtil().isGoingBack()) {
			if (fCompactAdapter instanceof GmlArrayAdapter) {
				((GmlArrayAdapter) fCompactAdapter).getGMLViewBuilder().setRootViewWidth(null);
			}

			adjustOrientation(pConfiguration.orientation);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Image updates are batched. The starting orientation is recorded for adjustOrientation,
		// and zoom controls are used only when the list def has no override markup text.
		super.onCreate(savedInstanceState);
		fImageLoader = new AsyncImageLoader(getActivity(), DataAnnotater.MAX_IMAGE_SIZE);
		fImageLoader.setBatchUIUpdates(true);

		fCurrentOrientation = getResources().getConfiguration().orientation;

		if (getUtil() != null && !getUtil().isCrashOut()) {
			String wGMLString = getListDef().getOverrideGML();
			fUseZoomControls = (wGMLString == null || wGMLString.isEmpty());
			fFromCreate = true;

			// Must run before decernDesiredMode, because the chosen mode depends on fGML and on
			// the markup flags set here.
			initGML();

			fListMode = decernDesiredMode();
			fCompactModeInitialized = false;
			fGridModeInitialized = false;

			// The UI dirty flag is cleared only on a fresh creation, not when state is being
			// restored.
			if (savedInstanceState == null) {
				getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);
			}
		} else {
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// The root view is reused across view recreation. It is first detached from its previous
		// parent, because a view can have only one parent.
		if (cRootView != null) {
			if (cRootView.getParent() instanceof ViewGroup) {
				((ViewGroup) cRootView.getParent()).removeView(cRootView);
			}
		} else {
			FrameLayout wFrameLayout = new FrameLayout(getActivity());
			wFrameLayout.setPadding(getViewPaddingLeft(), getViewPaddingTop(), getViewPaddingRight(),
			   getViewPaddingBottom());

			// Both panels are stacked in one FrameLayout; assignActiveView later makes only one of
			// them visible.
			cCompactOutter = (RelativeLayout) pInflater.inflate(R.layout.panel_list_view, wFrameLayout, false);
			cCompactList = (ListView) cCompactOutter.findViewById(R.id.list);
			cCompactHeader = (LinearLayout) cCompactOutter.findViewById(R.id.cHeader);
			cCompactFooter = (LinearLayout) cCompactOutter.findViewById(R.id.cFooter);
			cCompactOutter.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			   RelativeLayout.LayoutParams.MATCH_PARENT));
			wFrameLayout.addView(cCompactOutter);

			cTableLayout = pInflater.inflate(R.layout.panel_list_view_table, wFrameLayout, false);

			wFrameLayout.addView(cTableLayout);

			cZoomControls = pInflater.inflate(R.layout.panel_zoom_controls, wFrameLayout, false);
			cZoomIn = (ViewGroup) cZoomControls.findViewById(R.id.button_zoom_in);
			cZoomOut = (ViewGroup) cZoomControls.findViewById(R.id.button_zoom_out);
			// The zoom controls are placed inside the compact panel, so they are seen only in
			// compact mode.
			cCompactOutter.addView(cZoomControls);
			if (!fUseZoomControls) {
				cZoomControls.setVisibility(View.GONE);
			}

			// Must follow the lookups above, since initPanel registers click listeners on the zoom
			// buttons and convertToMode uses the panels.
			initPanel();

			cRootView = wFrameLayout;
		}

		return cRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Adapters are detached from their lists before the image loader is released.
		releaseAdapters();
		fImageLoader.release();
	}

	@Override
	public void onItemClick(AdapterView<?> pListView, View pView, int pPositionInList, long pRowId) {

		// A click is handled when the list has focus, or always in compact mode; in grid mode the
		// fixed and scrolled lists both report clicks.
		boolean wInterested = false;
		if (pListView.hasFocus() || isCompactMode()) {
			wInterested = true;
		}

		// Clicks are dropped while a pinch is in progress or the context menu is open.
		if (fGestureDetector.isPinchInProgress()) {
			// Ignore this event while pinching.
		} else if (fContextMenuOpen) {
			// Kill this list event...with context menu open.
		} else if (wInterested) {
			Log.d("eldato.motion", "onItemClick");
			if (getQueryModel().getCollectionSize() > 0) {
				// Assumes list positions match indices in the query model's collection.
				String wObjectId = getQueryModel().getCollection().get(pPositionInList).getObjectId();
				QueryModelArrayAdapter.SelectMode wSelectMode = getSelectMode();
				ArrayList<String> wTapObjectIDs = new ArrayList<String>();
				// A left-side tap marks the row. A right-side tap in single-select mode marks the
				// row only if it is not already among the tapped ids.
				if (fLeftSideClicked) {
					markTapActivity(wObjectId);
				} else if (fRightSideClicked) {
					if (wSelectMode == QueryModelArrayAdapter.SelectMode.SINGLE_SELECT_MODE) {
						if (!localGetTapObjectIDs().contains(wObjectId)) {
							markTapActivity(wObjectId);
						}
					}
				}
				
				wTapObjectIDs = localGetTapObjectIDs();
				localNotifyDataSetChanged();
				// The open runs on right-side taps, or on any tap when markup is active. If the
				// clicked row is among the tapped ids, all of them are opened; otherwise only the
				// clicked row is.
				if (fRightSideClicked || fGML != null ) {
					if (wTapObjectIDs.contains(wObjectId)) {
						this.performDefaultOpen(wTapObjectIDs);
					} else {
						this.performDefaultOpen(new ArrayList<String>(Arrays.asList(wObjectId)));
					}
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> pListView, View pView, int pPositionInList, long pRowId) {

		// Uses the same focus or compact-mode test as onItemClick. With a pinch in progress or an
		// empty collection it does nothing.
		int wInterest = 0;
		if (pListView.hasFocus() || isCompactMode()) {
			wInterest = 1;
		}

		if (fGestureDetector.isPinchInProgress()) {
			// Kill this list event...
		} else if (wInterest != 0 && getQueryModel().getCollectionSize() > 0) {
			boolean wTopMenuOnly = false;
			contextMenuRequested(pPositionInList, wTopMenuOnly);
			String wObjectId = getQueryModel().getCollection().get(pPositionInList).getObjectId();
			markTapActivity(wObjectId);
		}

		// Always returns false, reporting the long click as not consumed.
		return false;
	}

	@Override
	public boolean onMenuItemClick(MenuItem pMenuItem) {
		// The fixed items (find, refresh, top menu and information) are matched first; any other
		// item is found by its index in fMenuItems.
		boolean wHandled = false;

		if (pMenuItem == cMenuFind) {
			performFind();
			wHandled = true;
		} else if (pMenuItem == cMenuRefresh) {
			performRefresh();
			wHandled = true;
		} else if (pMenuItem == fTopMenuItem) {
			openTopMenuPopup();
			wHandled = true;
		} else if (pMenuItem == cMenuContext) {
			AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity()).setTitle("Information")
			   .setIcon(getResources().getDrawable(R.drawable.ic_dialog_info))
			   .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int whichButton) {
				   }
			   });
			wAB.setMessage("This list supports a context menu which may be opened by long tapping on the list item.");

			wAB.create().show();
			wHandled = true;
		} else {
			int wI = 0;
			for (MenuItem wMI : fMenuItems) {
				if (pMenuItem == wMI) {
					ArrayList<String> wObjectIds = null;
					// Targets come from the adapter of the current mode; the list stays null if
					// that adapter has not been created.
					if (isCompactMode() && fCompactAdapter != null) {
						wObjectIds = fCompactAdapter.getTapObjectIDs();
					} else {
						if (fGridMasterAdapter != null) {
							wObjectIds = fGridMasterAdapter.getTapObjectIDs();
						}
					}
					// Index wI is valid in fMenuActions because both lists are appended in
					// lockstep in cvOnCreateOptionsMenu.
					fMenuActions.get(wI).perform(wObjectIds, newRefreshUiRunnable());
					return true;
				}
				wI++;
			}
		}

		return wHandled;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isDestroyed()) {
			// Resumes other than the first check whether the orientation changed while the
			// fragment was not in front.
			if (fFromCreate) {
				fFromCreate = false;
			} else {
				adjustOrientation(getResources().getConfiguration().orientation);
			}

			if (fPreferencesLaunched) {
				convertToMode(decernDesiredMode());
				initQueryAdapter(fListMode);
				fPreferencesLaunched = false;
			} else if (shouldRefreshOnResume()) {
				// With an empty collection the two-argument refresh is used; otherwise the plain
				// refresh.
				if (getQueryModel().getCollectionSize() == 0) {
					performRefresh(null, null);
				} else {
					performRefresh();
				}
			} else {
				try {
					refreshUi();
				} catch (Exception wE) {
					AndroidHelper.displayError(wE);
				}
			}

			// Restarts the fade so the zoom controls show briefly on each resume.
			resetZoomAnimation();
			displayTips();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Gives a markup list builder the list's inner width. For example, a 1080 px list with 16
		// px padding on each side yields 1048. A refresh follows only when that width changes, so
		// the layout pass triggered by the refresh finds the same width and stops there.
		fOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (cCompactList.getWidth() > 0 && fCompactAdapter instanceof GmlArrayAdapter) {
					int wMaxWidth = cCompactList.getWidth() - cCompactList.getPaddingLeft()
					   - cCompactList.getPaddingRight();
					GMLListViewBuilder wVB = ((GmlArrayAdapter) fCompactAdapter).getGMLViewBuilder();
					if (wVB.getRootViewWidth() == null || wVB.getRootViewWidth() != wMaxWidth) {
						wVB.setRootViewWidth(wMaxWidth);
						try {
							refreshUi();
						} catch (Exception wExc) {
							AndroidHelper.displayError(wExc);
						}
					}
				}
			}
		};

		cCompactList.getViewTreeObserver().addOnGlobalLayoutListener(fOnGlobalLayoutListener);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onStop() {
		super.onStop();

		// The newer removal method exists only from Jelly Bean on; older systems use the earlier
		// method name.
		if (AndroidApplicationProvider.getInstance().isOsJellyBeanOrGreater()) {
			cCompactList.getViewTreeObserver().removeOnGlobalLayoutListener(fOnGlobalLayoutListener);
		} else {
			cCompactList.getViewTreeObserver().removeGlobalOnLayoutListener(fOnGlobalLayoutListener);
		}
		fOnGlobalLayoutListener = null;
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Stops any property animation still running on the zoom controls before the button state
		// changes.
		if (fUseZoomControls && AndroidApplicationProvider.getInstance().isOsHoneycombOrGreater()) {
			cZoomControls.animate().cancel();
		}
		if (v.getId() == R.id.button_zoom_in && fZoomInEnabled) {

			TipFactory.displayTip("LIST_VIEW_PINCH");
			
			// Zooming in shows one row fewer per record in a non-markup compact list. The button
			// is disabled at the limit, and the opposite button is re-enabled.
			if (isCompactMode()) {
				if (fGML == null) {
					((CompactArrayAdapter) fCompactAdapter).setRowsToShowByDelta(-1);
				}
			}
			if (atMaximumZoom()) {
				disableZoomButton(cZoomIn, ZoomButtonType.ZOOM_IN);
			}
			enableZoomButton(cZoomOut, ZoomButtonType.ZOOM_OUT);
			resetZoomAnimation();
		} else if (v.getId() == R.id.button_zoom_out && fZoomOutEnabled) {
			
			TipFactory.displayTip("LIST_VIEW_PINCH");
			
			// Mirrors zoom in: one row more per record, disabling zoom out at its limit and
			// re-enabling zoom in.
			if (isCompactMode()) {
				if (fGML == null) {
					((CompactArrayAdapter) fCompactAdapter).setRowsToShowByDelta(1);
				}
			}
			if (atMinimumZoom()) {
				disableZoomButton(cZoomOut, ZoomButtonType.ZOOM_OUT);
			}
			enableZoomButton(cZoomIn, ZoomButtonType.ZOOM_IN);
			resetZoomAnimation();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Always claims the down event; the other gesture callbacks do no work beyond returning.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Save the X, Y coordinates of tap.
		fX = (int) e.getRawX();
		fY = (int) e.getRawY();
		Log.d("eldato0", Integer.toString(e.getSource()));
		int fDp = convertPxToDp(fX - cRootView.getLeft(), fLogicalDensity);
		if (fDp < SELECTION_SIZE && !fMarkupSelection) {
			onLeftSideClicked();
		} else {
			onRightSideClicked();
		}
		Log.d("eldato0", "onSingleTapUp , X:" + Integer.toString(fX) + ", Y: " + Integer.toString(fY) + ", dp:" + Integer.toString(fDp));
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onFocusGained(String pPropertyName) {
	}

	@Override
	public void onFocusLost(String pPropertyName) {

	}

	@Override
	public void onPendingValuesChange(String pPropertyName, Object pNewValue, Object pOldValue) {
	}

	@Override
	public boolean onTouch(View pView, MotionEvent pEvent) {
		// Tags the event with the list it came from and returns false, so the list still handles
		// scrolling and clicks itself.
		ListType wContext = ListType.FIXED;
		if (pView == cScrolledColumnsListView) {
			wContext = ListType.SCROLLED;
		}

		fGestureDetector.onTouchEvent(wContext, pEvent);
		return false;
	}

	@Override
	public void performAction(WSMenuDef pMenuDef) {

	}

	@Override
	public void performAction(MenuAction pTargetAction) {
		// Without a row position, generic actions run with an empty target list.
		Runnable wRefreshUI = newRefreshUiRunnable();

		if (pTargetAction != null) {
			ArrayList<String> wTargets = new ArrayList<String>();
			if (pTargetAction.getId().equals(ListViewFragment.REFRESH_ACTION_ID)) {
				performRefresh();
			} else if (pTargetAction.getId().equals(ListViewFragment.SEARCH_ACTION_ID)) {
				performFind();
			} else if (pTargetAction.getId().equals(ListViewFragment.LOCAL_SHOW_TITLE_MENU_ACTION_ID)) {
				titleMenuRequested();
			} else if (pTargetAction.getId().equals(ListViewFragment.LOCAL_CLOSE_ACTION_ID)) {
				getUtil().finish();
				closeDialog();
			} else {
				pTargetAction.perform(wTargets, wRefreshUI);
			}
		}
	}

	@Override
	public void performAction(MenuAction pTargetAction, int pPosition) {
		// A position of -1, or an empty collection, leaves the target list empty; otherwise the
		// list holds that record's object id.
		String wObjectId = null;
		if (pPosition > -1 && getQueryModel().getCollectionSize() > 0) {
			QueryRecord wQR = getQueryModel().getCollection().get(pPosition);
			wObjectId = wQR.getObjectId();
		}

		Runnable wRefreshUI = newRefreshUiRunnable();

		if (pTargetAction != null) {
			ArrayList<String> wTargets = new ArrayList<String>();
			if (wObjectId != null) {
				wTargets.add(wObjectId);
			}
			if (pTargetAction.getId().equals(ListViewFragment.REFRESH_ACTION_ID)) {
				performRefresh();
			} else if (pTargetAction.getId().equals(ListViewFragment.SEARCH_ACTION_ID)) {
				performFind();
			} else if (pTargetAction.getId().equals(ListViewFragment.LOCAL_SHOW_TITLE_MENU_ACTION_ID)) {
				titleMenuRequested();
			} else if (pTargetAction.getId().equals(ListViewFragment.LOCAL_CLOSE_ACTION_ID)) {
				getUtil().finish();
				closeDialog();
			} else {
				pTargetAction.perform(wTargets, wRefreshUI);
			}
		}
	}

	/**
	 * Runs the find under a status indicator. Any throwable is printed and shown instead of being
	 * passed up.
	 */
	public void performFind(final Object pItem) {
		Runnable wRunnable = new Runnable() {
			public void run() {
				try {
					getQueryModelController().performFind(pItem);
				} catch (Throwable wT) {
					wT.printStackTrace();
					Application.getInstance().getDisplayImpl().displayError(wT);
				}
			}
		};
		AndroidHelper.doWithStatus(wRunnable, "Find", AndroidHelper.BUILDING_PAGE);
	}

	@Override
	public void pinchEnd(Object pContext) {
		// Grid only: the scroller turned off in pinchStart is turned back on, so horizontal
		// scrolling works again once the pinch ends.
		if (isGridMode()) {
			this.fTableViewManager.pinchEnd((ListType) pContext);
			this.cScrolledColumnsSV.enableScroller();
		}
		Log.d("eldato0", "Pinch end");
	}

	@Override
	public void pinchStart(Object pContext, Point pTouch1, Point pTouch2) {
		// The horizontal scroller is turned off while a grid pinch runs, so the pinch does not
		// also scroll the columns.
		if (isGridMode()) {
			this.fTableViewManager.pinchStart((ListType) pContext, pTouch1, pTouch2);
			this.cScrolledColumnsSV.disableScroller();
		}
		Log.d("eldato0", "Pinch start");
	}

	@Override
	public void pinchIn(Object pContext, Point pTouch1, Point pTouch2, double pAcceleration) {
		// A non-markup compact list shows one row fewer per record; a markup compact list ignores
		// the pinch. Grid mode passes the pinch, with its acceleration, to the table manager.
		if (isCompactMode()) {
			if (fGML == null) {
				((CompactArrayAdapter) fCompactAdapter).setRowsToShowByDelta(-1);
			}
		} else {
			this.fTableViewManager.pinchIn((ListType) pContext, pTouch1, pTouch2, pAcceleration);
		}
	}

	@Override
	public void pinchOut(Object pContext, Point pTouch1, Point pTouch2, double pAcceleration) {
		// Mirror of pinchIn: one row more per record in a non-markup compact list, or a
		// table-manager pinch out in grid mode.
		if (isCompactMode()) {
			if (fGML == null) {
				((CompactArrayAdapter) fCompactAdapter).setRowsToShowByDelta(1);
			}
		} else {
			this.fTableViewManager.pinchOut((ListType) pContext, pTouch1, pTouch2, pAcceleration);
		}
	}

	@Override
	public void refreshData(String pModelHandle) throws Exception {

		// Acts only for this fragment's model handle while its view exists. The load flag stays
		// false during the reload, so refreshUi calls made meanwhile do nothing.
		if (getModelHandle().equals(pModelHandle) && cRootView != null && !isDestroyed()) {
			fDataLoadComplete = false;
			getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);
			getQueryModelArrayAdapter().reload(null, null);
			fDataLoadComplete = true;
		}
	}

	@Override
	public void refreshUi(String pModelHandle) throws Exception {
		if (getModelHandle().equals(pModelHandle) && cRootView != null && !isDestroyed() && fDataLoadComplete) {
			// The title is shown first and hidden again below when the effective list markup takes
			// over the title.
			showTitleView();

			if (fCompactModeInitialized) {
				if (fCompactAdapter instanceof GmlArrayAdapter) {
					GMLListViewBuilder wVB = ((GmlArrayAdapter) fCompactAdapter).getGMLViewBuilder();
					ListGML wLG = (ListGML) wVB.selectEffectiveGML(fGML.getElements());
					if (wLG.markupTitle) {
						hideTitleView();
					}

					// Header and footer are rebuilt and bound on every refresh, using the query
					// model with no record and position -1 under the "header" and "footer"
					// qualifiers.
					wVB.newView(new QualifierSet("header"), fGML, fImageLoader, cCompactHeader, cCompactOutter);
					wVB.bindView(fGML, cCompactHeader, getQueryModel(), null, -1, "header");
					wVB.newView(new QualifierSet("footer"), fGML, fImageLoader, cCompactFooter, cCompactOutter);
					wVB.bindView(fGML, cCompactFooter, getQueryModel(), null, -1, "footer");
				}
				fCompactAdapter.refreshUi();
			}

			if (fGridModeInitialized) {
				fGridMasterAdapter.refreshUi();
			}
		}
	}

	@Override
	public void setFocusView(EditText pView) {

	}

	@Override
	public void setTitleView(FragmentTitleView pTitleView) {

		// The title starts hidden; refreshUi shows it once data has loaded.
		super.setTitleView(pTitleView);
		hideTitleView();
	}

	@Override
	public void stopping() {
		// Only detaches adapters from their lists; the adapters are kept for later reuse.
		releaseAdapters();
	}

	@Override
	public void titleMenuRequested() {

		// Lists the query model's actions followed by the local search and refresh actions;
		// top-menu actions are not offered here. The chosen action runs on the ids tapped in the
		// current mode.
		final List<MenuAction> wMAs = new ArrayList<MenuAction>();
		wMAs.addAll(collectMenuActions(false));
		wMAs.addAll(collectLocalMenuActions());

		ArrayList<String> wMenuTexts = new ArrayList<String>(wMAs.size());
		for (int wI = 0; wI < wMAs.size(); wI++) {
			wMenuTexts.add(wMAs.get(wI).toString());
		}
		String[] wMenuStrings = new String[wMenuTexts.size()];
		wMenuTexts.toArray(wMenuStrings);

		Dialog wD = new AlertDialog.Builder(getActivity()).setTitle("Select an option").setItems(wMenuStrings,
		   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface pDialog, int pWhich) {
					MenuAction wMA = wMAs.get(pWhich);
					ArrayList<String> wList = localGetTapObjectIDs();
					wMA.perform(wList, newRefreshUiRunnable());
				}
		   }).create();
		wD.show();
	}

	@Override
	public void updateConstant(String pPropertyName, String pConstant) {

	}

	@Override
	public void updateProperty(String pPropertyName, String pSourcePropertyName) {

	}

	private void adjustOrientation(int pNewOrientation) {
		// The markup is parsed again first, because finalizeGML and the best-element choice depend
		// on the current orientation.
		initGML();
		boolean wIsDefaultStyle = true;
		if (getListDef().getStyle() != null && !getListDef().getStyle().equals(WSListDef.Style.DEFAULT.toString())) {
			wIsDefaultStyle = false;
		}

		// Modes switch only for lists without markup, of default style, on small form factors,
		// when the orientation has really changed, and only on Honeycomb or later. A mode
		// requested by the markup wins; otherwise landscape picks GRID and portrait picks COMPACT.
		if ((fGML == null) && wIsDefaultStyle && fCurrentOrientation != pNewOrientation
		   && getAndroidApplicationProvider().isSmallFormFactor(getActivity())) {
			if (getAndroidApplicationProvider().isOsHoneycombOrGreater()) {
				String wNewMode;
				if (fGridCalledOutInGML) {
					wNewMode = GRID;
				} else if (fCompactCalledOutInGML) {
					wNewMode = COMPACT;
				} else {
					if (pNewOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						wNewMode = GRID;
					} else {
						wNewMode = COMPACT;
					}
				}
				convertToMode(wNewMode);
				if (isCompactMode()) {
					if (fGML == null) {
						((CompactArrayAdapter) fCompactAdapter).onConfigurationChanged(pNewOrientation);
					}
				}
				// Updated only on this path, so an orientation change that is skipped keeps the
				// old value for the next comparison.
				fCurrentOrientation = pNewOrientation;
			}
		}
	}

	/**
	 * Shows the given panel and hides the other one.
	 */
	private void assignActiveView(View pView) {
		if (pView == cCompactOutter) {
			cCompactOutter.setVisibility(View.VISIBLE);
			cTableLayout.setVisibility(View.GONE);
		} else {
			cCompactOutter.setVisibility(View.GONE);
			cTableLayout.setVisibility(View.VISIBLE);
		}
	}

	private void assignRougueGMLMarkup() {
		// Pushes the markup settings to whichever adapters exist. It runs after parsing and after
		// each adapter install, so adapters created later still receive them.
		if (fGridMasterAdapter != null) {
			fGridMasterAdapter.setListAlternatingColors(fNonGMLColors);
			fGridMasterAdapter.setMarkSelections(!fMarkupSelection);
			fGridSlaveAdapter.setListAlternatingColors(fNonGMLColors);
			fGridSlaveAdapter.setMarkSelections(!fMarkupSelection);
		}

		if (fCompactAdapter instanceof CompactArrayAdapter) {
			((CompactArrayAdapter) fCompactAdapter).setListAlternatingColors(fNonGMLColors);
			fCompactAdapter.setMarkSelections(!fMarkupSelection);
		} else if (fCompactAdapter instanceof GmlArrayAdapter) {
			fCompactAdapter.setMarkSelections(!fMarkupSelection);
		}

		// With markup selection on, the list selectors of both grid lists and the compact list are
		// made transparent.
		if (fMarkupSelection) {
			if (fTableViewManager != null) {
				fTableViewManager.getFixedColumnsListView().setSelector(getResources().getDrawable(R.drawable.transparent));
				fTableViewManager.getScrolledColumnsListView().setSelector(getResources().getDrawable(R.drawable.transparent));
			}
			if (cCompactList != null) {
				cCompactList.setSelector(getResources().getDrawable(R.drawable.transparent));
			}
		}
	}

	/**
	 * Always returns exactly the show-title-menu action followed by the close action.
	 */
	private Collection<DefMenuAction> buildLocalActions() {

		List<DefMenuAction> wAnswer = new ArrayList<DefMenuAction>();
		wAnswer.add(newLocalDefMenuAction(ListViewFragment.LOCAL_SHOW_TITLE_MENU_ACTION_ID));
		wAnswer.add(newLocalDefMenuAction(ListViewFragment.LOCAL_CLOSE_ACTION_ID));

		return wAnswer;
	}

	/**
	 * Keyed by column name; if two columns share a name, the later one replaces the earlier.
	 */
	private HashMap<String, GMLViewBuilder.GMLPropertySpec> buildPropertySpecs() {
		HashMap<String, GMLViewBuilder.GMLPropertySpec> wAnswer = new HashMap<String, GMLViewBuilder.GMLPropertySpec>();
		for (WSColumnDef wColumnDef : getQueryModel().getColumns()) {
			wAnswer.put(wColumnDef.getName(),
			   new GMLViewBuilder.GMLPropertySpec(wColumnDef.getPropertyDef(), wColumnDef.getHeading()));
		}
		return wAnswer;
	}

	/**
	 * Names are kept in column order; initGML passes them to finalizeGML.
	 */
	private ArrayList<String> collectAllPropertyNames() {
		ArrayList<String> wAll = new ArrayList<String>();
		for (WSColumnDef wColumnDef : getQueryModel().getColumns()) {
			wAll.add(wColumnDef.getName());
		}
		return wAll;
	}

	/**
	 * Headings are kept in column order and passed to the TableViewManager as the table's column
	 * headings.
	 */
	private List<String> collectColumnHeadings() {
		ArrayList<String> wAnswer = new ArrayList<String>();
		for (WSColumnDef wColumnDef : getQueryModel().getColumns()) {
			wAnswer.add(wColumnDef.getHeading());
		}

		return wAnswer;
	}

	/**
	 * Scans the local menu defs and keeps at most one search and one refresh action, in the order
	 * they first appear. A search keeps its menu def, while a refresh is built anew.
	 */
	private List<MenuAction> collectLocalMenuActions() {
		List<MenuAction> wAnswer = new ArrayList<MenuAction>();
		boolean wSearchFound = false;
		boolean wRefreshFound = false;
		for (DefMenuAction wDMA : collectMenuActions(true)) {
			if (ListViewFragment.SEARCH_ACTION_ID.equals(wDMA.getMenuDef().getActionId())) {
				if (!wSearchFound) {
					wAnswer.add(newSearchAction(wDMA.getMenuDef()));
					wSearchFound = true;
				}
			} else if (ListViewFragment.REFRESH_ACTION_ID.equals(wDMA.getMenuDef().getActionId())) {
				if (!wRefreshFound) {
					wAnswer.add(newRefreshMenuAction());
					wRefreshFound = true;
				}
			}
		}

		return wAnswer;
	}

	/**
	 * Actions come from the query model's menu def and target this fragment's model handle; the
	 * flag passes straight to menuActionsFrom.
	 */
	private List<DefMenuAction> collectMenuActions(boolean pLocal) {
		WSMenuDef wMD = getQueryModel().getMenuDef();
		String wHandle = getModelHandle();
		List<DefMenuAction> wAnswer = getUtil().menuActionsFrom(wMD, wHandle, pLocal);

		return wAnswer;
	}

	/**
	 * A top-only menu lists the dialog's top actions; this is how openTopMenuPopup calls it, with
	 * position -1. A full menu lists row actions, then one TopMenuAction entry when top actions
	 * exist, then the local actions.
	 */
	private void contextMenuRequested(final int pPosition, boolean pTopMenuOnly) {
		final List<MenuAction> wMAs = new ArrayList<MenuAction>();
		final TopMenuAction wTopMenuAction = new TopMenuAction();

		if (pTopMenuOnly) {
			wMAs.addAll(getTopMenuActions());
		} else {
			wMAs.addAll(collectMenuActions(false));
			if (getTopMenuActions().size() > 0) {
				wMAs.add(wTopMenuAction);
			}
			wMAs.addAll(collectLocalMenuActions());
		}

		ArrayList<String> wMenuTexts = new ArrayList<String>(wMAs.size());
		for (int wI = 0; wI < wMAs.size(); wI++) {
			wMenuTexts.add(wMAs.get(wI).toString());
		}

		// Set before the dialog is shown and cleared both on a choice and on cancel, so row clicks
		// are ignored only while the dialog is up.
		fContextMenuOpen = true;

		String[] wMenuStrings = new String[wMenuTexts.size()];
		wMenuTexts.toArray(wMenuStrings);

		Dialog wD = new AlertDialog.Builder(getActivity()).setTitle("Select an option").setItems(wMenuStrings,
		   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface pDialog, int pWhich) {
					fContextMenuOpen = false;
					MenuAction wMA = wMAs.get(pWhich);
					// The TopMenuAction entry is found by identity and opens the nested top-only
					// menu instead of being performed.
					if (wMA == wTopMenuAction) {
						openTopMenuPopup();
					} else {
						ArrayList<String> wList = new ArrayList<String>();
						// Position -1 runs the action with an empty target list.
						if (pPosition != -1) {
							String wObjectId = getQueryModel().getCollection().get(pPosition).getObjectId();
							wList.add(wObjectId);
						}
						wMA.perform(wList, newRefreshUiRunnable());
					}
				}
		   }).setOnCancelListener(new DialogInterface.OnCancelListener() {
			   public void onCancel(DialogInterface dialog) {
				   fContextMenuOpen = false;

			   }
		   }).create();
		wD.show();
	}

	private void convertToMode(String pTargetMode) {
		// Grid mode uses the fine gesture step. On first use it creates or rebinds the table
		// manager with one fixed column and looks up the scrolled views; adapters are installed
		// only after the manager exists, since they use its lists.
		if (pTargetMode == GRID) {
			fGestureDetector.setStepMode(CvGestureDetector.StepMode.fine);
			if (!fGridModeInitialized) {
				int wFixedColumns = 1;
				if (fTableViewManager == null) {
					fTableViewManager = new TableViewManager(this, collectColumnHeadings(), wFixedColumns, cTableLayout);
				} else {
					fTableViewManager.bindToView(cTableLayout);
				}
				cScrolledColumnsSV = (LinkedHorizontalScrollView) cTableLayout.findViewById(R.id.cScrolledColumnsSV);
				cScrolledColumnsListView = (LinkedListView) cTableLayout.findViewById(R.id.cScrolledColumnsLV);
				initQueryAdapter(pTargetMode);

				cScrolledColumnsListView.setOnItemClickListener(this);
				// Long clicks, and therefore context menus, are wired only when the factory
				// reports no menu options.
				if (CvFactory.getInstance().availableMenuOptions() == null) {
					cScrolledColumnsListView.setLongClickable(true);
					cScrolledColumnsListView.setOnItemLongClickListener(this);
				}
				cScrolledColumnsListView.setOnTouchListener(this);

				fTableViewManager.getFixedColumnsListView().setOnItemClickListener(this);
				if (CvFactory.getInstance().availableMenuOptions() == null) {
					fTableViewManager.getFixedColumnsListView().setLongClickable(true);
					fTableViewManager.getFixedColumnsListView().setOnItemLongClickListener(this);
				}
				fTableViewManager.getFixedColumnsListView().setOnTouchListener(this);

				assignActiveView(cTableLayout);
				fGridModeInitialized = true;
			} else {
				assignActiveView(cTableLayout);
				initQueryAdapter(pTargetMode);
			}
		} else {
			// Compact mode wires the list only the first time. Markup lists drop the row divider.
			if (!fCompactModeInitialized) {
				initQueryAdapter(pTargetMode);
				if (fGML != null) {
					cCompactList.setDividerHeight(0);
				}
				cCompactList.setOnItemClickListener(this);
				if (CvFactory.getInstance().availableMenuOptions() == null) {
					cCompactList.setLongClickable(true);
					cCompactList.setOnItemLongClickListener(this);
				}
				cCompactList.setOnTouchListener(this);
				assignActiveView(cCompactOutter);
				fCompactModeInitialized = true;
			} else {
				assignActiveView(cCompactOutter);
			}
			fGestureDetector.setStepMode(CvGestureDetector.StepMode.course);
			// Runs on every compact conversion. On the first one it follows the call above, and
			// this second call reuses the adapter created there.
			initQueryAdapter(pTargetMode);
		}

		fListMode = pTargetMode;
	}

	/**
	 * Before Honeycomb the answer is always COMPACT. Otherwise markup-driven lists are compact,
	 * and a form or table request from the markup decides next. Default style then gives GRID on
	 * larger devices and follows orientation on small ones; FORM gives COMPACT, TABULAR gives
	 * GRID, and any other style keeps COMPACT.
	 */
	private String decernDesiredMode() {
		String wAnswer = COMPACT;

		if (getAndroidApplicationProvider().isOsHoneycombOrGreater()) {
			if (fGML != null) {
				wAnswer = COMPACT; // Default for GML views.
			} else {
				if (fCompactCalledOutInGML) {
					wAnswer = COMPACT;
				} else if (fGridCalledOutInGML) {
					wAnswer = GRID;
				} else {
					if (getListDef().getStyle() == null || getListDef().getStyle().equals(WSListDef.Style.DEFAULT.toString())) {
						if (getAndroidApplicationProvider().isSmallFormFactor(getActivity())) {
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								wAnswer = GRID;
							} else {
								wAnswer = COMPACT;
							}
						} else {
							wAnswer = GRID;
						}
					} else if (getListDef().getStyle().equals(WSListDef.Style.FORM.toString())) {
						wAnswer = COMPACT;
					} else if (getListDef().getStyle().equals(WSListDef.Style.TABULAR.toString())) {
						wAnswer = GRID;
					}
				}
			}
		}

		return wAnswer;
	}

	@Override
	protected List<MenuAction> getTitleMenuActions() {
		// Offers only the local menu actions.
		ArrayList<MenuAction> wAnswer = new ArrayList<MenuAction>();
		wAnswer.addAll(collectMenuActions(true));
		return wAnswer;
	}

	private List<DefMenuAction> getTopMenuActions() {
		// Actions come from the editor dialog's menu def and target that dialog's handle.
		WSMenuDef wMD = getEditorViewController().getDialogModel().getMenuDef();
		String wHandle = Application.toString(getEditorViewController().getDialogModel().getDialogHandle());
		return getUtil().menuActionsFrom(wMD, wHandle, false);
	}

	private void initGML() {
		// fGML is reset on every call. The two mode flags are reset only when markup text is
		// present.
		fGML = null;
		String wGMLString = getListDef().getOverrideGML();
		if (wGMLString != null && !wGMLString.isEmpty()) {
			try {
				fCompactCalledOutInGML = false;
				fGridCalledOutInGML = false;
				// Parsing uses the device form factor. Finalizing uses all column names, the
				// current orientation and form factor, with maintenance mode off and zoom 0.
				fGML = GmlXmlHandler.parseGML(wGMLString, CascadingGML.getFormFactor(getActivity()),
				   GmlXmlHandler.ParseType.LIST);
				if (fGML.hasQualifier("ignore")) {
					fGML = null;
				} else {
					int wZoom = 0;
					boolean wMaintMode = false;
					fGML.finalizeGML(collectAllPropertyNames(), CascadingGML.getOrientation(getActivity()),
					   CascadingGML.getFormFactor(getActivity()), wMaintMode, wZoom);
					// The element that best matches the current qualifiers supplies the colours,
					// the selection flag and the kind of list.
					CascadingGML wTest = TopGML.getBestForQualifiers(fGML.getElements(),
					   CascadingGML.getOrientation(getActivity()), CascadingGML.getFormFactor(getActivity()), 0);
					fNonGMLColors = wTest.listAlternatingColors;
					fMarkupSelection = wTest.markupSelection;
					// A table or form request drops the markup and only sets the matching flag;
					// any other kind keeps the markup and hands it to an existing markup adapter.
					if (wTest.isTableList()) {
						fGML = null;
						fGridCalledOutInGML = true;
					} else if (wTest.isFormList()) {
						fGML = null;
						fCompactCalledOutInGML = true;
					} else {
						if (fCompactAdapter instanceof GmlArrayAdapter) {
							((GmlArrayAdapter) fCompactAdapter).setGML(fGML);
						}
					}
					assignRougueGMLMarkup();
				}
			} catch (Exception wExc) {
				fGML = null;
				AndroidHelper.displayError(wExc);
			}
		}
	}

	private void initPanel() {
		// The detector starts in the coarse step mode and both zoom buttons start enabled.
		// convertToMode needs fListMode from onCreate and the views from onCreateView.
		fGestureDetector = new CvGestureDetector(getActivity(), this, CvGestureDetector.StepMode.course);
		cZoomIn.setOnClickListener(this);
		cZoomOut.setOnClickListener(this);

		fZoomInEnabled = true;
		fZoomOutEnabled = true;

		fAnimationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.panel_zoom_controls_fade_out);
		convertToMode(fListMode);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		fLogicalDensity = metrics.density;
	}

	private void initQueryAdapter(String pTargetMode) {

		// The flag is set again in the finally block, so it is true after this method returns even
		// if installing an adapter throws.
		fDataLoadComplete = false;
		try {
			if (pTargetMode == COMPACT) {
				// The compact adapter type is fixed when it is first built; later installs only
				// attach it to the list again.
				if (fCompactAdapter == null) {
					if (fGML != null) {
						fCompactAdapter = new GmlArrayAdapter(getActivity(), getQueryModel(), cCompactList, this, fGML);
					} else {
						fCompactAdapter = new CompactArrayAdapter(getActivity(), getQueryModel(), cCompactList,
						   fImageLoader, getListDef().getInitialColumns());
					}
				}
				cCompactList.setAdapter(fCompactAdapter);
			} else {
				if (fGridMasterAdapter == null) {
					fGridSlaveAdapter = new TableArrayAdapter(getActivity(), getQueryModel(), fTableViewManager,
					   fTableViewManager.getScrolledColumnsListView(), null, TableViewUtil.TableType.SCROLLED, fImageLoader);
					fGridMasterAdapter = new TableArrayAdapter(getActivity(), getQueryModel(), fTableViewManager,
					   fTableViewManager.getFixedColumnsListView(), fGridSlaveAdapter, TableViewUtil.TableType.FIXED,
					   fImageLoader);
				}

				fTableViewManager.getFixedColumnsListView().setAdapter(fGridMasterAdapter);
				fTableViewManager.getScrolledColumnsListView().setAdapter(fGridSlaveAdapter);

				// Both adapters are refreshed after being attached; the table manager is told
				// there is no data when the query has reached its end with no records.
				fGridSlaveAdapter.refreshUi();
				fGridMasterAdapter.refreshUi();

				if (getQueryModel().getAtEnd() && getQueryModel().getCollectionSize() == 0) {
					fTableViewManager.hasNoData(true);
				}
			}
			assignRougueGMLMarkup();
		} finally {
			fDataLoadComplete = true;
		}
	}

	/**
	 * Marks the row in every adapter that exists, so the mark survives a switch between modes.
	 */
	private void markTapActivity(String pObjectID) {
		if (fGridMasterAdapter != null) {
			fGridMasterAdapter.setTapObjectID(pObjectID);
			fGridSlaveAdapter.setTapObjectID(pObjectID);
		}
		if (fCompactAdapter != null) {
			fCompactAdapter.setTapObjectID(pObjectID);
		}
	}

	/**
	 * The find action targets this view controller's handle and the model handle.
	 */
	private MenuAction newSearchAction(WSMenuDef pMenuDef) {
		return new FindMenuAction(pMenuDef, getUtil().getViewControllerHandle(), getModelHandle());
	}

	private void openTopMenuPopup() {
		boolean wTopMenuOnly = true;
		contextMenuRequested(-1, wTopMenuOnly);
	}

	/**
	 * Looks up the record def's default open action. If the query model has no action by that
	 * name, nothing happens; otherwise the action runs on the given ids under a status indicator
	 * labelled with the action.
	 */
	private void performDefaultOpen(final ArrayList<String> pObjectids) {
		final String wDefaultOpenActionName = this.getQueryModel().getQueryRecordDef().getDefaultOpenAction();
		final WSMenuDef wDefaultOpenAction = this.getQueryModel().getActionById(wDefaultOpenActionName);
		if (wDefaultOpenAction != null) {
			Runnable wRunnable = new Runnable() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public void run() {
					try {
						((AbstractDialogViewController) getUtil().getViewController()).performAction(getDialogModelController()
						   .getDialogHandle(), wDefaultOpenActionName, pObjectids);
					} catch (Throwable wT) {
						wT.printStackTrace();
						AndroidHelper.displayError(wT);
					}
				}
			};
			AndroidHelper.doWithStatus(wRunnable, wDefaultOpenAction.getLabel(), AndroidHelper.BUILDING_PAGE);
		}
	}

	/**
	 * Same as performFind(Object) but starts the find with no item.
	 */
	private void performFind() {
		Runnable wRunnable = new Runnable() {
			public void run() {
				try {
					getQueryModelController().performFind();
				} catch (Throwable wT) {
					wT.printStackTrace();
					Application.getInstance().getDisplayImpl().displayError(wT);
				}
			}
		};
		AndroidHelper.doWithStatus(wRunnable, "Find", AndroidHelper.BUILDING_PAGE);
	}

	private void onLeftSideClicked() {
		fLeftSideClicked = true;
		fRightSideClicked = false;
	}
	
	private void onRightSideClicked() {
		fLeftSideClicked = false;
		fRightSideClicked = true;
	}
	
	/**
	 * Divides by fLogicalDensity and rounds up. For example, 161 px at density 2.0 gives
	 * ceil(80.5) = 81 dp.
	 */
	private int convertPxToDp (int pPixels, float pLogicalDensity) {
		return (int) Math.ceil(pPixels / fLogicalDensity);
	}
	
	/**
	 * Detaches the adapters from every list that exists.
	 */
	private void releaseAdapters() {
		if (cCompactList != null) {
			cCompactList.setAdapter(null);
		}
		if (fTableViewManager != null) {
			fTableViewManager.getFixedColumnsListView().setAdapter(null);
			fTableViewManager.getScrolledColumnsListView().setAdapter(null);
		}
	}

	/**
	 * Each call restarts the fade with the 2000 ms offset, so the controls fade two seconds after
	 * the latest interaction.
	 */
	private void resetZoomAnimation() {
		if (fUseZoomControls) {
			fAnimationFadeOut.setStartOffset(ZOOM_CONTROLS_FADE_OUT_TIMER);
			cZoomControls.startAnimation(fAnimationFadeOut);
		}
	}

	/**
	 * Reads the select mode from the adapter of the current mode; the initial value is replaced in
	 * both branches.
	 */
	private QueryModelArrayAdapter.SelectMode getSelectMode() {
		QueryModelArrayAdapter.SelectMode wSelectMode = QueryModelArrayAdapter.SelectMode.SINGLE_SELECT_MODE; 
		if (isCompactMode()) {
			wSelectMode = fCompactAdapter.getSelectMode();
		} else {
			wSelectMode = fGridMasterAdapter.getSelectMode();
		}
		return wSelectMode;
	}
	
	/**
	 * In grid mode both the fixed and the scrolled adapters are notified, so the two column lists
	 * stay in step.
	 */
	private void localNotifyDataSetChanged() {
		if (isCompactMode()) {
			fCompactAdapter.notifyDataSetChanged();
		} else {
			fGridMasterAdapter.notifyDataSetChanged();
			fGridSlaveAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the tapped ids of the current mode's adapter in place of the empty list created
	 * first.
	 */
	private ArrayList<String> localGetTapObjectIDs() {
		ArrayList<String> wTapObjectIDs = new ArrayList<String>();
		if (isCompactMode()) {
			wTapObjectIDs = fCompactAdapter.getTapObjectIDs();
		} else {
			wTapObjectIDs = fGridMasterAdapter.getTapObjectIDs();
		}
		return wTapObjectIDs;
	}
	
	@SuppressLint("NewApi")
	private void disableZoomButton(View pViewGroup, ZoomButtonType pZoomType) {
		// Dims the button to 0.1 alpha over 100 ms and keeps it dim after the animation. The
		// animation plays only if the button was enabled, so it is not replayed on a button
		// already dimmed.
		if (pViewGroup != null) {
			
			Animation animation = new AlphaAnimation(1.0f, 0.1f);
			animation.setDuration(100);
			animation.setFillAfter(true);
			
			if (pZoomType == ZoomButtonType.ZOOM_IN) {
				if (fZoomInEnabled) {
					pViewGroup.startAnimation(animation);
				}
			} else {
				if (fZoomOutEnabled) {
					pViewGroup.startAnimation(animation);
				}
			}

			if (pZoomType == ZoomButtonType.ZOOM_IN) {
				fZoomInEnabled = false;
			} else {
				fZoomOutEnabled = false;
			}
			pViewGroup.setEnabled(false);
			Log.d("Zoom", "Zoom disabled");
		} else {
			Log.d("Zoom", "Zoom button is null");
		}
	}
	
	/**
	 * Shows the long-press tip when context menus are on and the pinch tip in grid mode. It shows
	 * the heading-tap tip once if any local menu def carries the search action id.
	 */
	private void displayTips() {
		if (CvFactory.getInstance().availableMenuOptions() == null) {
			TipFactory.displayTip("LIST_VIEW_LONG_PRESS");
		}
		
		if (isGridMode()) {
			TipFactory.displayTip("LIST_VIEW_PINCH");
		}
		
		for (DefMenuAction wDMA : collectMenuActions(true)) {
			if (ListViewFragment.SEARCH_ACTION_ID.equals(wDMA.getMenuDef().getActionId())) {
				TipFactory.displayTip("LIST_VIEW_HEADING_TAP");
				break;
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void enableZoomButton(View pViewGroup, ZoomButtonType pZoomType) {
		
		// Mirror of disableZoomButton: fades from 0.1 back to full alpha, and only for a button
		// that was disabled.
		if (pViewGroup != null) {
			
			Animation animation = new AlphaAnimation(0.1f, 1.0f);
			animation.setDuration(100);
			animation.setFillAfter(true);
	
			if (pZoomType == ZoomButtonType.ZOOM_IN) {
				if (!fZoomInEnabled) {
					pViewGroup.startAnimation(animation);
				}
			} else {
				if (!fZoomOutEnabled) {
					pViewGroup.startAnimation(animation);
				}
			}
	
			if (pZoomType == ZoomButtonType.ZOOM_IN) {
				fZoomInEnabled = true;
			} else {
				fZoomOutEnabled = true;
			}
			
			pViewGroup.setEnabled(true);
			Log.d("Zoom", "Zoom enabled");
		}
	}
	
	/**
	 * Zooming in shows fewer rows per record, so maximum zoom is reached when a compact adapter
	 * sits at its minimum row count. In grid mode the answer is false.
	 */
	private boolean atMaximumZoom () {
		if (isCompactMode() && 
				((CompactArrayAdapter) fCompactAdapter).isAtMinimum()) {
			Log.d("zoom", "true");
			return true;
		} else {
			Log.d("zoom", "false");
			return false;
		}
	}
	
	/**
	 * Zooming out shows more rows per record, so minimum zoom is reached when a compact adapter
	 * sits at its maximum row count. In grid mode the answer is false.
	 */
	private boolean atMinimumZoom () {
		if (isCompactMode() && 
				((CompactArrayAdapter) fCompactAdapter).isAtMaximum()) {
			Log.d("zoom", "true");
			return true;
		} else {
			Log.d("zoom", "false");
			return false;
		}
	}
	
}
