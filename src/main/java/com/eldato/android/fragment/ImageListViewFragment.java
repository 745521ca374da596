/*
 * Shows the records of a query model as a zoomable grid of square image thumbnails, each with an
 * optional text description, inside a dialog fragment. onCreateView builds a frame holding a
 * loading panel, the grid and zoom controls once, then reuses it. refreshData reads the query
 * model and clears the image loader's cache, after which refreshUi shows the grid and lays it out.
 * layoutGrid derives the column width from the root view's width and the static column count,
 * which zoom buttons and pinch gestures keep within 1 to fMaxColumns. Taps and long presses run
 * the default open action or show option dialogs built from menu definitions.
 */
package com.eldato.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.CvGestureDetector;
import com.eldato.android.CvGestureListener;
import com.eldato.android.GarbageCache;
import com.eldato.android.TipFactory;
import com.eldato.android.ViewIdFactory;
import com.eldato.android.library.v2.R;
import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.menu.OpenImageMenuAction;
import com.eldato.android.menu.TopMenuAction;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.BitmapUtil;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.util.ImageLoadListener;
import com.eldato.android.util.LruFileCache;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.model.QueryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for its own widgets: grid item clicks and long clicks, raw grid touches
 * forwarded to the gesture detector, zoom button clicks, options menu item clicks and the
 * detector's pinch callbacks.
 */
public class ImageListViewFragment extends CvDialogFragment implements CvFragmentI, CvGestureListener,
		MenuItem.OnMenuItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnTouchListener, View.OnClickListener {

	/**
	 * List Column Identifier for the Image
	 */
	private static final int IMAGE_ID = ViewIdFactory.generateViewId();

	/**
	 * List Column Identifier for the Text
	 */
	private static final int TEXT_ID = ViewIdFactory.generateViewId();
	
	/**
	 * Temporary directory for cached images
	 */
	private static final String FILE_CACHE_SUBDIR = "CvImageCacheFullSize"; 

	/*
	 * Images
	 */
	private int fImageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Defines how many images should be put inside a single row.
	 */
	private static int fColumns = 3;

	/**
	 * Defines at which level of column subdivision the zoom should be at the
	 * maximum for now.
	 */
	private int fMaxColumns = 5;

	/**
	 * The size of a single image in the image view
	 */
	private Point fImageSize = new Point(DisplayUtil.dpToPixels(100), DisplayUtil.dpToPixels(100));

	/**
	 * How much padding to apply to an Image
	 */
	private int fImagePad = 8;

	/*
	 * Instances, member objects
	 */
	private AsyncImageLoader fImageLoader;
	/**
	 * Created in onCreate and handed to every OpenImageMenuAction built here; cleared on each
	 * resume and on destroy.
	 */
	private LruFileCache fFileCache;
	/**
	 * Built in initPanel; receives every grid touch from onTouch and calls back pinchStart,
	 * pinchIn, pinchOut and pinchEnd.
	 */
	private CvGestureDetector fGestureDetector;
	
	/*
	 * Have the Views of the Image Picker Panel
	 */
	private View cLoadingView;
	/**
	 * Shares the frame with cLoadingView; assignActiveView keeps exactly one of the two visible.
	 */
	private GridView cImagePickerGrid;
	/**
	 * Added last to the frame, so it is drawn above the grid.
	 */
	private View cZoomConrols;
	
	/**
	 * Looked up inside cZoomConrols; both get this fragment as click listener in initPanel, and
	 * onClick tells them apart by view id.
	 */
	private ViewGroup cZoomIn, cZoomOut;

	private MenuItem cMenuContext;
	private MenuItem cMenuRefresh;
	private MenuItem cMenuOpenImage;
	/**
	 * Parallel to fMenuActions: the item at index i runs the action at index i, which is how
	 * onMenuItemClick resolves custom actions.
	 */
	private List<MenuItem> fMenuItems;
	/**
	 * Holds null at the top menu item's index; onMenuItemClick checks fTopMenuItem before the
	 * index search, so that null is never performed.
	 */
	private List<DefMenuAction> fMenuActions;

	/*
	 * Optional Top Menu Item and Listener
	 */
	private MenuItem fTopMenuItem;

	/**
	 * Registered whenever the grid may need a new layout (configuration change, resume, grid
	 * shown); layoutGrid removes it on entry, so each registration triggers one layout.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener fGlobalLayoutListener;

	/*
	 * Animations
	 */
	private Animation fAnimationFadeOut;

	/**
	 * Specifies if data loading and object model generation is complete
	 */
	private boolean fDataLoadComplete;

	/*
	 * Zoom related
	 */
	private boolean fZoomInEnabled;
	/**
	 * Together with fZoomInEnabled, records the current button state so enableZoomButton and
	 * disableZoomButton animate only on a real change, and onClick ignores presses on a disabled
	 * button.
	 */
	private boolean fZoomOutEnabled;
	
	/**
	 * Specifies if the configuration has changed since the last layout
	 * operation. Changes the behavior of the grid layout a little.
	 */
	private boolean fConfigChangedSinceLayout;

	/**
	 * Time in milliseconds when the Zoom Controls go away
	 */
	private static final int ZOOM_CONTROLS_FADE_OUT_TIMER = 2000;
	
	/**
	 * Creates a new File Cache using a defined subdirectory.
	 */
	public static LruFileCache newFileCache(Context pContext) {
		// Called from onCreate; the fragment clears the returned cache on resume and on destroy.
		return new LruFileCache(pContext, 3, FILE_CACHE_SUBDIR);
	}
	
	@Override
	public String getDefTitle() {
		// Returns null when no image picker definition is available instead of failing.
		return getImagePickerDef() == null ? null : getImagePickerDef()
				.getTitle();
	}

	@Override
	public void cvOnCreateOptionsMenu(Menu pMenu, boolean pIncludeFormLevelActions) {
		// A destroyed fragment adds nothing to the menu.
		if (isDestroyed()) return;

		// Both lists are rebuilt on every menu creation so their indexes stay aligned with the
		// items added below.
		fMenuItems = new ArrayList<MenuItem>();
		fMenuActions = new ArrayList<DefMenuAction>();

		// Add Menu Actions
		for (DefMenuAction wMA : collectMenuActions(false)) {
			MenuItem wMI = pMenu.add(wMA.toString());
			wMI.setOnMenuItemClickListener(this);
			fMenuItems.add(wMI);
			fMenuActions.add(wMA);
		}

		// Optional: Add Top Menu Item if there are top menu actions
		if ((pIncludeFormLevelActions)
				&& (getTopMenuActions().size() > 0)) {
			// The null added to fMenuActions keeps both lists the same length, so later custom
			// action items still map to the right index.
			fTopMenuItem = pMenu.add(new TopMenuAction().toString());
			fTopMenuItem.setOnMenuItemClickListener(this);
			fMenuItems.add(fTopMenuItem);
			fMenuActions.add(null);
		}

		// Add Refresh (#refresh) and (#openImage)
		List<MenuAction> wLocalActions = collectLocalMenuActions(true);
		// Open-image entries come first, then refresh; collectLocalMenuActions yields at most one
		// of each, so each item is added at most once and matched by identity in onMenuItemClick.
		wLocalActions.addAll(collectLocalMenuActions(false));
		for (MenuAction wMA : wLocalActions) {
			if (wMA.getId().equals("#refresh")) {
				cMenuRefresh = pMenu.add(wMA.toString());
				cMenuRefresh.setIcon(getResources().getDrawable(
						R.drawable.ic_menu_refresh));
				cMenuRefresh.setOnMenuItemClickListener(this);
				// Skips the open-image check, since an action cannot carry both ids.
				continue;
			}
			if (wMA.getId().equals("#openImage")) {
				cMenuOpenImage = pMenu.add(wMA.toString());
				cMenuOpenImage.setOnMenuItemClickListener(this);
			}
		}

		// Add Context Information Item
		cMenuContext = pMenu.add("Information");
		// Unlike the custom items, the information item is not put into fMenuItems;
		// onMenuItemClick matches it directly.
		cMenuContext.setIcon(getResources().getDrawable(
				R.drawable.ic_menu_info_details));
		cMenuContext.setOnMenuItemClickListener(this);
	}

	@Override
	public void onBringToForeground() {
		// Shows a tip about long pressing each time the fragment comes to the front.
		TipFactory.displayTip("IMAGE_LIST_VIEW_LONG_PRESS");
	}
	
	@Override
	public void onConfigurationChanged(Configuration pConfiguration) {
		super.onConfigurationChanged(pConfiguration);

		// The flag makes the next layoutGrid install a fresh adapter; the listener defers that
		// layout until the grid's layout pass under the new configuration, when the root view's
		// new width is known.
		fConfigChangedSinceLayout = true;
		cImagePickerGrid.getViewTreeObserver().addOnGlobalLayoutListener(
				fGlobalLayoutListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the early return below, so fFileCache is set even when the activity is
		// finished here; onDestroy clears it without a null check.
		fFileCache = newFileCache(getActivity());

		/*
		 * Without a usable util (or after a crash out) finish the activity.
		 */
		if (getUtil() == null || getUtil().isCrashOut()) {
			// Ends the activity and returns before the image loader is created, so later code must
			// tolerate a null fImageLoader.
			getActivity().finish();
			return;
		}

		// The loader is sized with the provider's short display size.
		fImageLoader = new AsyncImageLoader(getActivity(),
				getAndroidApplicationProvider().getShortDisplaySize());
		
		// Marks this model's UI as dirty; refreshData clears the mark when it reloads.
		getAndroidApplicationProvider().setUiDirty(getModelHandle(), true);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, 
			Bundle pSavedInstanceState) {
		// The root view is built once and kept across view recreation; it is detached from its
		// previous parent first, because Android refuses to add a view that still has a parent.
		if (cRootView != null) {
			if (cRootView.getParent() instanceof ViewGroup) {
				((ViewGroup) cRootView.getParent()).removeView(cRootView);
			}
		} else {
			FrameLayout wFrameLayout = new FrameLayout(getActivity());
			wFrameLayout.setPadding(
					getViewPaddingLeft(), 
					getViewPaddingTop(), 
					getViewPaddingRight(), 
					getViewPaddingBottom());
			// Loading panel first, then grid, then zoom controls: later children of a FrameLayout
			// draw on top, so the controls float over the grid.
			cLoadingView = pInflater.inflate(R.layout.panel_details_loading, 
					wFrameLayout, false);
			wFrameLayout.addView(cLoadingView);
			
			cImagePickerGrid = (GridView) pInflater.inflate(R.layout.panel_image_picker_grid, 
					wFrameLayout, false);
			wFrameLayout.addView(cImagePickerGrid);
			
			cZoomConrols = pInflater.inflate(R.layout.panel_zoom_controls, 
					wFrameLayout, false);
			
			cZoomIn = (ViewGroup) cZoomConrols.findViewById(R.id.button_zoom_in);
			cZoomOut = (ViewGroup) cZoomConrols.findViewById(R.id.button_zoom_out);
			
			wFrameLayout.addView(cZoomConrols);
			// Must run after cZoomIn and cZoomOut are found, because it attaches listeners to them
			// and to the grid.
			initPanel(); 
			cRootView = wFrameLayout;
		}
		
		return cRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaching the adapter stops the grid from asking it for more views while the fragment
		// goes away.
		releaseImagePickerGrid();
		// Clear the File Cache
		fFileCache.clear();
		// Bring down the image loader.
		if (fImageLoader != null) {
			fImageLoader.release();
			fImageLoader = null;
		}

		// Requests a garbage collection after releasing the grid, cache and loader.
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> pListView, View pView,
			final int pPositionInList, long pRowId) {
		// Taps that arrive while a pinch is in progress are ignored so a zoom gesture does not
		// also open a record.
		if (fGestureDetector.isPinchInProgress()) return; // Don't do anything if a Pinch is in progress.
		
		if (fGestureDetector.isPinchInProgress()) 
			return; // Don't open something while PINCH GESTURE is being performed.

		// The record definition's default open action picks the behavior: "#openImage" opens the
		// tapped image directly, any other id is run through the view controller, and null shows
		// the context menu for the tapped record.
		String wDefaultOpenActionName = getQueryModel().getQueryRecordDef()
				.getDefaultOpenAction();

		if (wDefaultOpenActionName != null) {
			// Open Image Action
			if (wDefaultOpenActionName.equals("#openImage")) {
				// Skips the lookup when the collection is empty, so get(pPositionInList) is only
				// reached with records present.
				if (getQueryModel().getCollectionSize() > 0) {
					QueryRecord wQR = (QueryRecord) getQueryModel().getCollection().get(pPositionInList);
					// Uses the same URL property and file cache as the grid, acting on the single
					// object id in the list below.
					MenuAction wMA = new OpenImageMenuAction(
							getImagePickerDef().getURLProperty(),
							"Open",
							getUtil().getViewControllerHandle(),
							getModelHandle(),
							fFileCache);
					ArrayList<String> wList = new ArrayList<String>();
					wList.add(wQR.getObjectId());
					wMA.perform(wList, null);
				}
			} else {
				// The record is looked up when the runnable runs, not at tap time; any failure is
				// printed and shown to the user instead of propagating.
				Runnable wRunnable = new Runnable() {
					
					public void run() {
						try {
							String wObjectId = ((QueryRecord) 
									getQueryModel().getCollection().get(pPositionInList)).getObjectId();
							ArrayList<String> wList = new ArrayList<String>();
							wList.add(wObjectId);
							
							((AbstractDialogViewController) getUtil().getViewController())
								.performAction(getDialogModelController().getDialogHandle(), 
										wDefaultOpenActionName, 
										wList);
						} catch (Throwable wT) {
							wT.printStackTrace();
							
							AndroidHelper.displayError(wT);
						}
					}
				};
				
				// The action's label is shown as status text while the runnable builds the page.
				WSMenuDef wDefaultOpenAction = getQueryModel().getActionById(wDefaultOpenActionName);
				AndroidHelper.doWithStatus(wRunnable, 
						wDefaultOpenAction.getLabel(),
						AndroidHelper.BUILDING_PAGE);
			}
		} else {
			// With no default open action, the full context menu (not only top menu actions) is
			// shown for the tapped record.
			boolean wTopMenuOnly = false;
			contextMenuRequested(pPositionInList, wTopMenuOnly);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> pListView, View pView,
			int pPositionInList, long pRowId) {
		// Returning true marks the long press as consumed, also during a pinch, so the grid does
		// not fire an item click after it.
		if (fGestureDetector.isPinchInProgress()) return true; // Don't do anything if a Pinch is in progress. 
		
		if (fGestureDetector.isPinchInProgress()) 
			return true; // Don't open something while PINCH GESTURE is being performed.

		// With no records, the long press is consumed but shows nothing.
		if (getQueryModel().getCollectionSize() > 0) {
			boolean wTopMenuOnly = false;
			contextMenuRequested(pPositionInList, wTopMenuOnly);
		}

		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem pMenuItem) {
		boolean wHandled = false;

		// Each fixed item is matched by identity against the references stored in
		// cvOnCreateOptionsMenu.
		if (pMenuItem == cMenuRefresh) {
			performRefresh();
			wHandled = true;
		}

		else if (pMenuItem == fTopMenuItem) {
			openTopMenuPopup();
			wHandled = true;
		}

		else if (pMenuItem == cMenuContext) {
			// Shows a one-button dialog explaining the long-press context menu; its button only
			// closes the dialog.
			AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity())
					.setTitle("Information")
					.setIcon(
							getResources().getDrawable(
									R.drawable.ic_dialog_info))
					.setPositiveButton("Continue",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// nothing
								}
							});

			wAB.setMessage("This list supports a context menu which may be opened by long tapping on the list item.");

			wAB.create().show();
			wHandled = true;
		} else if (pMenuItem == cMenuOpenImage) {
			/*
			 * Opening an image from the menu needs a selected item.
			 */
			OpenImageMenuAction.showSelectionRequiredMessage();
			// Selecting the open-image item from the options menu does not open anything, since no
			// record is selected there.
			wHandled = true;
		} else {
			// Do the Default Menu Action
			int wI = 0;
			// Finds the tapped item's index in fMenuItems and runs the action at the same index in
			// fMenuActions, refreshing the UI afterwards; if nothing matches, false is returned.
			for (MenuItem wMI : fMenuItems) {
				if (pMenuItem == wMI) {
					fMenuActions.get(wI).perform(newRefreshUiRunnable()); // Perform User Action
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
			// When a refresh is due, the loading panel is shown while data reloads; otherwise the
			// grid is only re-laid out with a fresh adapter on its next layout pass.
			if (shouldRefreshOnResume()) {
				assignActiveView(cLoadingView);
				performRefresh(null, null);
			} else {
				fConfigChangedSinceLayout = true;
				cImagePickerGrid.getViewTreeObserver().addOnGlobalLayoutListener(fGlobalLayoutListener);
			}

			// Cached full-size files are dropped on every resume.
			fFileCache.clear();
			
			// Shows the zoom controls again and restarts their delayed fade out.
			resetZoomAnimation();
		}
	}

	@Override
	public boolean onTouch(View pView, MotionEvent pEvent) { 
		// No list context applies here; the pinch callbacks receive this null as pContext and
		// ignore it.
		ListViewFragment.ListType wContext = null;
		fGestureDetector.onTouchEvent(wContext, pEvent); 
		// Returning false lets the grid still process the touch for scrolling and item clicks.
		return false; 
	}
	/**
	 * The remaining gesture callbacks consume nothing and do nothing.
	 */
	@Override public boolean onDown(MotionEvent e) { return false; }
	@Override public void onShowPress(MotionEvent e) { /* not implemented */ }	
	@Override public boolean onSingleTapUp(MotionEvent e) { return false; }
	@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
	@Override public void onLongPress(MotionEvent e) { /* not implemented */ }
	@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		/*
		 * Cancel old Zoom-Controls Fade Out Animation
		 */
		if (AndroidApplicationProvider.isOsHoneycombOrGreater()) {
			// View.animate() exists only from Honeycomb on, so older systems skip this cancel.
			cZoomConrols.animate().cancel();
		}
		
		if (v.getId() == R.id.button_zoom_in) {
			// Presses on a disabled zoom-in button do nothing, not even restart the fade.
			if (!fZoomInEnabled) return;

			TipFactory.displayTip("IMAGE_LIST_VIEW_ZOOM");
			
			// Zooming in adds a column, making each image smaller; for example from 4 columns one
			// press gives 5, which equals fMaxColumns, so the zoom-in button is then disabled.
			if (!atMaximumZoom()) {
				fColumns++;
				layoutGrid();
				reloadAdapter();
			}

			if (atMaximumZoom()) {
				/*
				 * Maximum Zoom reached
				 */
				disableZoomButton(cZoomIn, ZoomButtonType.ZOOM_IN);
			}
			/*
			 * Just in case
			 */
			enableZoomButton(cZoomOut, ZoomButtonType.ZOOM_OUT);
			// Each zoom press restarts the delay before the controls fade out.
			resetZoomAnimation();
		} else if (v.getId() == R.id.button_zoom_out) {
			if (!fZoomOutEnabled) return;

			TipFactory.displayTip("IMAGE_LIST_VIEW_ZOOM");
			
			// Zooming out removes a column down to 1; from 2 one press gives 1 and disables the
			// zoom-out button, while zoom-in is re-enabled.
			if (!atMinimumZoom()) {
				fColumns--;
				layoutGrid();
				reloadAdapter();
			}

			if (atMinimumZoom()) {
				/*
				 * Minimum Zoom reached
				 */
				disableZoomButton(cZoomOut, ZoomButtonType.ZOOM_OUT);
			}
			/*
			 * Just in case
			 */
			enableZoomButton(cZoomIn, ZoomButtonType.ZOOM_IN);
			resetZoomAnimation();
		}
	}
	
	@Override public void pinchEnd(Object pContext) {
		// The adapter reload is posted 5 ms later on the root view's UI thread rather than run
		// inside the gesture callback.
		Log.d("applog0", "Pinch end");

		/*
		 * Reload the adapter after a short delay
		 */
		cRootView.postDelayed(new Runnable() { // Will be executed in the main Thread                        
			@Override public void run() { reloadAdapter(); }
		}, 5L);
	}
	
	@Override public void pinchStart(Object pContext, Point pTouch1, 
			Point pTouch2) {
		Log.d("applog0", "Pinch start");
	}
		
	@Override public void pinchIn(Object pContext, Point pTouch1, Point pTouch2, 
			double pAcceleration) {
		// Changes the column count like the zoom-in button but leaves the button enabled states
		// untouched.
		if (!atMaximumZoom()) {
			fColumns++;
			layoutGrid();
			reloadAdapter();
		}
	}
	
	/**
	 * Invoked on a PINCH OUT gesture; decreases the column count down to 1.
	 */
	@Override public void pinchOut(Object pContext, Point pTouch1, Point pTouch2, 
			double pAcceleration) {
		// Mirrors pinchIn in the other direction, stopping at a single column.
		if (!atMinimumZoom()) {
			fColumns--;
			layoutGrid();
			reloadAdapter();
		}
	}
	
	@Override
	public void refreshData(String pModelHandle) throws Exception {
		/*
		 * Only refresh this model, and only if the root view exists and the
		 * fragment is not destroyed.
		 */
		if (!getModelHandle().equals(pModelHandle) || (cRootView == null)
				|| isDestroyed() // Destroyed - Already on the way back.
		) return;

		// The flag stays false while reading, so a refreshUi arriving meanwhile returns without
		// laying out.
		fDataLoadComplete = false;
		// Clears the dirty mark set in onCreate before the data is read.
		getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);
		
		/*
		 * (Re)load the data
		 */
		getQueryModelController().read();
		
		/*
		 * Reset the Image Loading System
		 */
		fImageLoader.clearCache();

		// Set only after both read and cache clear succeed; if either throws, refreshUi keeps
		// returning early.
		fDataLoadComplete = true;

	}
	
	@Override
	public void refreshUi(String pModelHandle) throws Exception {
		/*
		 * Same preconditions as refreshData(), plus loaded data
		 */
		if (!getModelHandle().equals(pModelHandle) 
				|| cRootView == null
				|| isDestroyed() // Destroyed - Already on the way back.
				|| !fDataLoadComplete) return;

		// Switches from the loading panel to the grid and forces a fresh adapter, since the data
		// changed.
		assignActiveView(cImagePickerGrid);
		fConfigChangedSinceLayout = true;
		layoutGrid();
	}
	
	@Override
	public void titleMenuRequested() {
		/*
		 * Options: All (#refresh, local actions and custom actions)
		 */
		List<MenuAction> wMAs = new ArrayList<MenuAction>();
		
		// Order in the dialog: open-image action, custom actions, then refresh.
		wMAs.addAll(collectLocalMenuActions(true));
		wMAs.addAll(collectMenuActions(false));
		wMAs.addAll(collectLocalMenuActions(false));
		
		ArrayList<String> wMenuTexts = new ArrayList<String>(wMAs.size());
		for (int wI=0;wI<wMAs.size();wI++) {
			wMenuTexts.add(wMAs.get(wI).toString());
		}
		
		String[] wMenuStrings = new String[wMenuTexts.size()];
		wMenuTexts.toArray(wMenuStrings);
		
		Dialog wD = new AlertDialog.Builder(getActivity())
			.setTitle("Select an option")
			.setItems(wMenuStrings, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface pDialog, int pWhich) {
			    	// pWhich indexes the same list that produced wMenuStrings, so the chosen entry
			    	// maps directly to its action.
			    	MenuAction wMA = wMAs.get(pWhich);
			    	
			    	// The title menu has no selected record, so the action receives a list with a
			    	// single null id.
			    	String wObjectId = null;
			    	ArrayList<String> wList = new ArrayList<String>();
			    	wList.add(wObjectId);

			    	wMA.perform(wList, newRefreshUiRunnable());
			    }
			})
			.create();
		
		// Shows the dialog; actions run when an entry is picked.
		wD.show();
	}
	
	/**
	 * Shows exactly one of the loading panel and the grid; showing the grid also schedules a
	 * layout pass through fGlobalLayoutListener.
	 */
	private void assignActiveView(View pView) {
		if (pView == cLoadingView) {
			cLoadingView.setVisibility(View.VISIBLE);
			cImagePickerGrid.setVisibility(View.GONE);
		} else {
			cLoadingView.setVisibility(View.GONE);
			cImagePickerGrid.setVisibility(View.VISIBLE);

			// Add the LayoutChangeListener
			cImagePickerGrid.getViewTreeObserver().addOnGlobalLayoutListener(fGlobalLayoutListener);
		}
	}
	
	/**
	 * Builds the runnable the image loader may run to resolve a binary reference for one record;
	 * it reads the binary through EditorModelController with the dialog handle, reference, URL
	 * property and object id, and only prints failures.
	 */
	private Runnable buildBRRunnable(final BinaryRef pBinaryRef, final String pObjectId) {
		Runnable wResolveBinaryRefRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					EditorModelController.readBinary(
							getQueryModel().getDialogHandle(), 
							pBinaryRef,
							getImagePickerDef().getURLProperty(), 
							pObjectId);
				} catch (Exception wExc) {
					wExc.printStackTrace();
				}
			}
		};

		return wResolveBinaryRefRunnable;
	}
	
	/**
	 * Scans the local menu actions and returns at most one entry: for true, an OpenImageMenuAction
	 * labeled from the first "#openImage" definition; for false, one refresh action. For
	 * definitions [#refresh, #openImage, #refresh], false gives one refresh action and true one
	 * open-image action.
	 */
	private List<MenuAction> collectLocalMenuActions(boolean pOpenAction) {
		List<MenuAction> wAnswer = new ArrayList<MenuAction>();

		boolean wRefreshFound = false;
		boolean wOpenImageFound = false;

		for (DefMenuAction wDMA : collectMenuActions(true)) {
			if (!pOpenAction) {
				if ("#refresh".equals(wDMA.getMenuDef().getActionId())) {
					if (wRefreshFound)
						continue;
					wAnswer.add(newRefreshMenuAction());
					wRefreshFound = true;
				}
			} else {
				/*
				 * open()
				 */
				if ("#openImage".equals(wDMA.getMenuDef().getActionId())) {
					if (wOpenImageFound)
						continue;
					wAnswer.add(new OpenImageMenuAction(getImagePickerDef()
							.getURLProperty(), wDMA.getMenuDef().getLabel(),
							getUtil().getViewControllerHandle(), getModelHandle(), fFileCache));
					wOpenImageFound = true;
				}
			}
		}

		return wAnswer;
	}
	
	/**
	 * Converts the query model's menu definition into actions for this model handle; pLocal
	 * selects the local or the custom set.
	 */
	private List<DefMenuAction> collectMenuActions(boolean pLocal) {

		WSMenuDef wMD = getQueryModel().getMenuDef();
		String wHandle = getModelHandle();

		List<DefMenuAction> wAnswer = getUtil().menuActionsFrom(wMD, wHandle, pLocal);
		return wAnswer;

	}

	/**
	 * pPosition is the record the chosen action acts on, or -1 for none, as used by
	 * openTopMenuPopup.
	 */
	private void contextMenuRequested(final int pPosition, boolean pTopMenuOnly) {
		List<MenuAction> wMAs = new ArrayList<MenuAction>();

		// A single instance is kept so the click handler can tell the "Top Menu" entry apart by
		// identity.
		final TopMenuAction wTopMenuAction = new TopMenuAction();
		if (pTopMenuOnly) {
			wMAs.addAll(getTopMenuActions());
		} else {
			wMAs.addAll(collectLocalMenuActions(true));
			wMAs.addAll(collectMenuActions(false));
			// Add "Top Menu..."
			if (getTopMenuActions().size() > 0) {
				wMAs.add(wTopMenuAction);
			}
			wMAs.addAll(collectLocalMenuActions(false));
		}

		ArrayList<String> wMenuTexts = new ArrayList<String>(wMAs.size());
		for (int wI = 0; wI < wMAs.size(); wI++) {
			wMenuTexts.add(wMAs.get(wI).toString());
		}

		String[] wMenuStrings = new String[wMenuTexts.size()];
		wMenuTexts.toArray(wMenuStrings);

		Dialog wD = new AlertDialog.Builder(getActivity())
				.setTitle("Select an option")
				.setItems(wMenuStrings,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface pDialog,
									int pWhich) {
								MenuAction wMA = wMAs.get(pWhich);

								if (wMA == wTopMenuAction) {
									openTopMenuPopup();
								} else // All other conditions
								{
									String wObjectId = null;
									// Without a record (-1) the action gets a list holding a
									// single null id.
									if (pPosition != -1) {
										wObjectId = ((QueryRecord) getQueryModel()
												.getCollection().get(pPosition))
												.getObjectId();
									}

									ArrayList<String> wList = new ArrayList<String>();
									wList.add(wObjectId);

									// Every action other than the top menu entry refreshes the UI
									// when done.
									wMA.perform(wList, newRefreshUiRunnable());
								}
							}
						}).create();

		wD.show();

	}

	@Override
	protected List<MenuAction> getTitleMenuActions() {
		
		ArrayList<MenuAction> wAnswer = new ArrayList<MenuAction>();
		
		/*
		 * No Top Menu Item for the Image List.
		 */
		wAnswer.addAll(collectMenuActions(true));
		// Only local actions appear in the title menu.
		return wAnswer;
	}

	private List<DefMenuAction> getTopMenuActions() {
		// Top menu actions come from the editor's dialog model rather than the query model, keyed
		// by the dialog handle converted to a string.
		WSMenuDef wMD = getEditorViewController().getDialogModel().getMenuDef();
		String wHandle = Application.toString(getEditorViewController().getDialogModel().getDialogHandle());

		return getUtil().menuActionsFrom(wMD, wHandle, false);
	}
	
	private void initPanel() {
		// The adapter is replaced by layoutGrid when the configuration changed, so this one serves
		// only until the first such layout.
		ImageAdapter wAdapter = new ImageAdapter(getActivity());
		cImagePickerGrid.setAdapter(wAdapter);
		cImagePickerGrid.setClickable(true);
		
		/*
		 * Zoom Controls
		 */
		cZoomIn.setOnClickListener(this);
		cZoomOut.setOnClickListener(this);
		// Init states
		fZoomInEnabled = true;
		fZoomOutEnabled = true;
		
		/*
		 * Global Layout Listener.
		 */
		fGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// layoutGrid unregisters this listener itself, so the layout happens once per
				// registration.
				layoutGrid();
			}
		};
		
		/*
		 * Pinch sensitivity
		 */
		CvGestureDetector.StepMode wStepMode =
				CvGestureDetector.StepMode.superCourse;
		
		/*
		 * Needed listeners 
		 */
		cImagePickerGrid.setOnItemClickListener(this);
		// The touch listener feeds the gesture detector built below, so pinches over the grid
		// change the column count.
		cImagePickerGrid.setOnItemLongClickListener(this);
		cImagePickerGrid.setOnTouchListener(this);
		
		/*
		 * Gesture Detector
		 */
		fGestureDetector = new CvGestureDetector(getActivity(), this, wStepMode);
		
		/*
		 * Zoom Controls Animation
		 */
		fAnimationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.panel_zoom_controls_fade_out);
	}
	
	private void layoutGrid() {
		// Resets the height that assignBitmap grows; any loaded bitmap taller than this triggers
		// one more adapter reload.
		fImageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

		/*
		 * Image List is being layouted, remove layout change listener
		 */
		int wLastImageSize = fImageSize.x;
		// Removed first, so changes made here do not trigger this method again through the same
		// listener.
		cImagePickerGrid.getViewTreeObserver().removeGlobalOnLayoutListener(
				fGlobalLayoutListener);

		// Square images, one column width each
		int wColumns = fColumns == 0 ? 1 : fColumns; // 0 gives an exception
		// Images are square and one column wide: a root view 900 px wide with 3 columns gives 300
		// by 300 px; a count of 0 is treated as 1 to avoid a division by zero.
		fImageSize = new Point(cRootView.getWidth() / wColumns,
				cRootView.getWidth() / wColumns);
		cImagePickerGrid.setNumColumns(wColumns);
		cImagePickerGrid.setColumnWidth(fImageSize.x);

		// When the size changes, in-memory bitmaps are discarded so images are loaded again at the
		// new size.
		if (wLastImageSize != fImageSize.x) {
			/*
			 * Image size changed, throw away all cached Images
			 */
			fImageLoader.clearMemoryCache();
		}
		
		// A new adapter forces the grid to rebuild all cells instead of reusing cells sized for
		// the old configuration.
		if (fConfigChangedSinceLayout) {
			ImageAdapter wAdapter = new ImageAdapter(getActivity());
			cImagePickerGrid.setAdapter(wAdapter); // force pane to re-layout
		}

		// Cleared so later zoom layouts only notify the existing adapter.
		fConfigChangedSinceLayout = false;
	}
	
	private void openTopMenuPopup() {
		/*
		 * Show a menu with the top menu actions only.
		 */
		boolean wTopMenuOnly = true;
		// -1 tells contextMenuRequested that no record is selected.
		contextMenuRequested(-1, wTopMenuOnly);
	}
	
	private void releaseImagePickerGrid() {
		// Null-safe so onDestroy works even when onCreateView never ran.
		if (cImagePickerGrid != null)
			cImagePickerGrid.setAdapter(null);
	}
	
	/**
	 * Reload the Adapter
	 */
	private void reloadAdapter() {
		// Only notifies an existing adapter; the grid then asks for each visible cell again,
		// picking up the new size and height.
		if ((cImagePickerGrid != null)
				&& (cImagePickerGrid.getAdapter() != null)) {
			((ImageAdapter) cImagePickerGrid.getAdapter())
					.notifyDataSetChanged();
		}
	}
	
	/**
	 * Restarts the fade out of the Zoom Controls, delayed by
	 * {@link #ZOOM_CONTROLS_FADE_OUT_TIMER}.
	 */
	private void resetZoomAnimation() {
		// Each call restarts the fade with a 2000 ms delay, so the controls stay visible for that
		// long after the last interaction.
		fAnimationFadeOut.setStartOffset(ZOOM_CONTROLS_FADE_OUT_TIMER);
		cZoomConrols.startAnimation(fAnimationFadeOut); // start
	}
	
	@SuppressLint("NewApi")
	private void disableZoomButton(View pViewGroup, ZoomButtonType pZoomType) {
		if (pViewGroup != null) {
			// Fades the button to 10% opacity over 100 ms; fill-after keeps it faded once the
			// animation ends.
			Animation animation = new AlphaAnimation(1.f, .1f);
			animation.setDuration(100);
			animation.setFillAfter(true);
			if (pZoomType == ZoomButtonType.ZOOM_IN) {
				// Animates only when the state actually changes, so repeated calls do not flash
				// the button.
				if (fZoomInEnabled)
					pViewGroup.startAnimation(animation);
				fZoomInEnabled = false;
			} else {
				if (fZoomOutEnabled)
					pViewGroup.startAnimation(animation);
				fZoomOutEnabled = false;
			}
			// The view is also disabled, besides the flag that onClick checks.
			pViewGroup.setEnabled(false);

			Log.d("Zoom", "Zoom disabled");
		}
	}

	@SuppressLint("NewApi")
	private void enableZoomButton(View pViewGroup, ZoomButtonType pZoomType) {
		if (pViewGroup != null) {
			// Reverses the disable fade, from 10% back to full opacity.
			Animation animation = new AlphaAnimation(.1f, 1.f);
			animation.setDuration(100);
			animation.setFillAfter(true);
			if (pZoomType == ZoomButtonType.ZOOM_IN) {
				if (!fZoomInEnabled)
					pViewGroup.startAnimation(animation);
				fZoomInEnabled = true;
			} else {
				if (!fZoomOutEnabled)
					pViewGroup.startAnimation(animation);
				fZoomOutEnabled = true;
			}
			pViewGroup.setEnabled(true);
		}
	}
	
	/**
	 * Checks if the maximum column count has been reached
	 */
	private boolean atMaximumZoom() {
		// With fMaxColumns at 5, zooming in stops at 5 columns.
		return fColumns >= fMaxColumns;
	}

	/**
	 * Checks if the minimum column count has been reached
	 */
	private boolean atMinimumZoom() {
		// A single column is the largest image size.
		return fColumns <= 1;
	}
	
	/**
	 * Reads records straight from the query model by position; getItem returns null and getItemId
	 * 0, so callers rely only on the position.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			int wAnswer = 0;

			try {
				// Any failure reading the model size yields an empty grid rather than an
				// exception.
				wAnswer = getQueryModel().getCollectionSize();
			} catch (Exception wE) {
				wE.printStackTrace();
			}

			return wAnswer;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Assumes the position is within the collection, since getCount reports its size.
			final QueryRecord wQR = (QueryRecord) getQueryModel()
					.getCollection().get(position);

			String wDesc = null;
			// The description property is optional; a missing property or null value becomes an
			// empty string.
			if (getImagePickerDef().getDescriptionProperty() != null)
				wDesc = (String) wQR.getValueByName(getImagePickerDef()
						.getDescriptionProperty());
			wDesc = (wDesc == null) ? "" : wDesc;

			BinaryRef wBR = null;
			Object wTest = wQR.getValueByName(getImagePickerDef()
					.getURLProperty());
			// The URL property may hold a String, wrapped into a BinaryRef, or a BinaryRef itself;
			// any other value leaves the cell without an image.
			if (wTest instanceof String) {
				wBR = new BinaryRef((String) wTest);
			} else if (wTest instanceof BinaryRef) {
				wBR = (BinaryRef) wTest;
			}

			final LinearLayout wAnswerView;
			final ImageView wImageView;
			final TextView wTextView;
			
			// New cells get an image view and a text view with fixed ids; recycled cells find the
			// same children again by those ids.
			if (convertView == null) {
				wAnswerView = new LinearLayout(getActivity());
				wAnswerView.setOrientation(LinearLayout.VERTICAL);
				wAnswerView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				// Image View
				wImageView = new ImageView(mContext);
				wImageView.setId(IMAGE_ID);
				GarbageCache.getInstance().add("ImageView (ImagePickerPanelActivity)",
						wImageView);				
				// CENTER_INSIDE scales the bitmap down to fit the cell without cropping.
				wImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				wImageView.setPadding(fImagePad, fImagePad, fImagePad,
						fImagePad);
				wAnswerView.addView(wImageView);

				// Text Description
				wTextView = new TextView(getActivity());
				wTextView.setId(TEXT_ID);

				LinearLayout.LayoutParams wTextViewLP = 
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, 
								ViewGroup.LayoutParams.WRAP_CONTENT);
				wTextViewLP.gravity = Gravity.CENTER_HORIZONTAL;
				// Leaves 12 dp below each description before the next row.
				wTextViewLP.bottomMargin = DisplayUtil.dpToPixels(12);
				wAnswerView.addView(wTextView, wTextViewLP);

			} else {
				wAnswerView = (LinearLayout) convertView;

				wImageView = (ImageView) wAnswerView.findViewById(IMAGE_ID);
				wTextView = (TextView) wAnswerView.findViewById(TEXT_ID);
			}
			
			// Loading is asynchronous; the listener may get a placeholder first and the real
			// bitmap later.
			if (wBR != null) {
				final Runnable wResolveBinaryRefRunnable = buildBRRunnable(
						wBR, wQR.getObjectId());

				final ImageView wImageViewFinal = wImageView;
				// Bitmaps are assigned only through assignBitmap, which also tracks the tallest
				// image height seen.
				ImageLoadListener wListener = new ImageLoadListener() {
					@Override
					public void imageLoaded(Bitmap pBitmap) {
						assignBitmap(pBitmap);
					}

					@Override
					public void imageLoadFailed() {
						/*
						 * Alternative: Set the "Sorry - no image message here"
						 */
					}

					@Override
					public void imageIsLoadingAsync(final Bitmap pPlaceholderBitmap) {
						assignBitmap(pPlaceholderBitmap);
					}
					
					// Exposes the target ImageView to the loader.
					@Override
					public Object getHolder() {
						return wImageViewFinal;
					}
						
					private void assignBitmap(Bitmap pBitmap) {
						// Bitmaps delivered after the fragment is destroyed are dropped.
						if (!isDestroyed()) {
							// A null bitmap clears the image view.
							if (pBitmap == null) { // Set to null to recycle an ImageView.
								wImageViewFinal.setImageDrawable(null);
							} else {
								/*
								 * Reload needed due to higher desired image
								 * height
								 */
								int wTargetHeight = Math.min(pBitmap.getHeight(),
										BitmapUtil.calcHeightFromWidth(pBitmap.getWidth(), pBitmap.getHeight(), 
												fImageSize.x));
								// If the height needed at the current width exceeds fImageHeight,
								// the bitmap is not shown now; the adapter reloads and the next
								// getView sizes the view with the larger height. Example:
								// fImageHeight is WRAP_CONTENT (-2) and a bitmap needs 250 px, so
								// reload happens and fImageHeight becomes 250.
								if (wTargetHeight > fImageHeight) {
									reloadAdapter();
								} else {
									Resources wRes = AndroidApplicationProvider.getInstance().getContext().getResources();
									BitmapDrawable wBD = new BitmapDrawable(wRes, pBitmap);
									wImageViewFinal.setImageDrawable(wBD);
								}
								// fImageHeight only grows until layoutGrid resets it, so all cells
								// share the tallest height seen.
								fImageHeight = Math.max(fImageHeight, wTargetHeight);
							}
						}
					}
				};

				// Requests the image at the current square cell size.
				fImageLoader.loadImage(wBR,
						wResolveBinaryRefRunnable,
						wListener,
						fImageSize);
			} else {
				// Clears any image a recycled cell still shows from an earlier record.
				wImageView.setImageDrawable(null);
			}

			wTextView.setText(wDesc);
			// Empty descriptions hide the text view so it takes no space.
			if (wDesc.length() == 0) {
				wTextView.setVisibility(View.GONE);
			} else {
				wTextView.setVisibility(View.VISIBLE);
			}
			// Width is one column and height is the shared fImageHeight; for example 300 wide and
			// WRAP_CONTENT until the first bitmap raises it.
			LinearLayout.LayoutParams wImageViewLP = new LinearLayout.LayoutParams(
					fImageSize.x, fImageHeight);
			wImageViewLP.gravity = Gravity.CENTER_HORIZONTAL;
			wImageView.setLayoutParams(wImageViewLP);
			return wAnswerView;
		}
	}
	
	/**
	 * Specifies which type of Zoom Button to disable / enable.
	 */
	public enum ZoomButtonType { ZOOM_IN, ZOOM_OUT }
	
	/**
	 * Pairs a list position with an image URL.
	 */
	public static class ImageID {
		/**
		 * A plain holder pairing a list position with an image URL; it carries no behavior.
		 */
		public int position;
		public String url;

		public ImageID(int pPosition, String pURL) {
			position = pPosition;
			url = pURL;
		}
	}
	
}
