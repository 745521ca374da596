package com.eldato.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TabHost;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.fragment.CNFViewFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.android.view.controller.AndControllerUtil;
import com.eldato.android.view.controller.AndEditorViewController;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGraphDataPointDef;
import com.eldato.soi.v02.connector.json.WSPaneDef;
import com.eldato.soi.v02.connector.json.WSPaneId;
import com.selnero.java.client.ServiceException;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.Map;

/**
 * Class: TabbedDialogActivityUtil <br/>
 * Description:  Utility class for TabbedDialogActivity.  Class is responsible for generating the desired tabs and
 * getting all the needed data set up for each tab spec.
 * <br/>
 */
public class TabbedDialogActivityUtil {

	private Context fContext;
	private AndEditorViewController fEditorViewController;
	/**
	 * This counter is shared by every spec this instance builds, so tab tags never repeat. For
	 * example, the specs come out as "detailsData-0", "listData-1", "errorPanel-2".
	 */
	private int fTabSpecUnique = 0;
	
	public TabbedDialogActivityUtil(Context pContext, AndEditorViewController pController) {
		fContext = pContext; 
		fEditorViewController = pController;
	}
	
	/**
	 * MAIN: This will return a new Tab Spec for a pane definition
	 * @param pTabHost Tab host so that we can assign the spec to the tab
	 * @param pInitialCreate True if the pane is initialized rather than rebuilt
	 * @return New tab specification to be placed in the Tab Host (pTabHost)
	 */
	public TabHost.TabSpec newTabSpecForPaneDef(TabHost pTabHost, WSPaneDef pPaneDef, WSFormModelComp pFC, 
			boolean pInitialCreate, Map<String, String> pDialogProperties) {
		// Same as the overload below, with an empty context string.
		return newTabSpecForPaneDef(pTabHost, pPaneDef, pFC, "", pInitialCreate, pDialogProperties);
	}

	/**
	 * MAIN: This will return a new Tab Spec for a pane definition
	 * @param pTabHost Tab host so that we can assign the spec to the tab
	 * @param pInitialCreate True if the pane is initialized rather than rebuilt
	 * @return New tab specification to be placed in the Tab Host (pTabHost)
	 */
	public TabHost.TabSpec newTabSpecForPaneDef(TabHost pTabHost, WSPaneDef pPaneDef, WSFormModelComp pFC, String pContextString, boolean pInitialCreate, Map<String, String> pDialogProperties) {

		TabHost.TabSpec wAnswer = null;
		// Definitions are checked in order: details, graph, list, map, image picker. A pane with
		// several of them takes the first match. Any failure is turned into an error tab titled
		// with the pane title, so one bad pane never stops the tabs for the others.
		try {
			
			if (pPaneDef.getDetailsDef() != null)
				wAnswer = newEditorModelTabSpec(CvSingleFragmentActivity.intentClass(), pTabHost, pFC, pPaneDef, pContextString, pInitialCreate, pDialogProperties);
			else if (pPaneDef.getGraphDef() != null) {
				String wViewType = "CvAbstractFragmentActivity.graphView";
				wAnswer = newQueryModelTabSpec(CvSingleFragmentActivity.intentClass(), pTabHost, pPaneDef.getGraphDef().getPaneId(), pFC, pPaneDef, pContextString, wViewType, pInitialCreate);
			}
			else if (pPaneDef.getListDef() != null) {
				String wViewType = "CvAbstractFragmentActivity.listView";
				wAnswer = newQueryModelTabSpec(CvSingleFragmentActivity.intentClass(), pTabHost, pPaneDef.getListDef().getPaneId(), pFC, pPaneDef, pContextString, wViewType, pInitialCreate);
			}
			else if (pPaneDef.getMapDef() != null) 
				wAnswer = newMapPanelTabSpec(CvSingleFragmentActivity.intentClass(), pTabHost, pFC, pPaneDef, pContextString, pInitialCreate);
			else if (pPaneDef.getImagePickerDef() != null) {
				String wViewType = "CvAbstractFragmentActivity.imagePicker";
				wAnswer = newQueryModelTabSpec(CvSingleFragmentActivity.intentClass(), pTabHost, pPaneDef.getImagePickerDef().getPaneId(), pFC, pPaneDef, pContextString, wViewType, pInitialCreate);
			}
			else {
				String wViewType = "CvSimpleFragmentActivity.notImplementedView";
				wAnswer = newQueryModelTabSpec(CvSimpleFragmentActivity.intentClass(), pTabHost, pPaneDef.getPaneId(), pFC, pPaneDef, pContextString, wViewType, pInitialCreate);
			}
		} catch(Throwable e) {
			e.printStackTrace();
			wAnswer = newErrorPanelTabSpec(pTabHost, pPaneDef.getTitle(), e.getMessage());
		}
		return wAnswer;
	}

	/**
	 * Displays an error message when there is not spec for mobile in the server.
	 * @param pTabHost Tab host so that we can assign the spec to the tab
	 * @return New tab specification to be placed in the Tab Host (pTabHost)
	 */
	public TabHost.TabSpec newNoMobileViewsTabSpec(TabHost pTabHost) {
		// Used only when the form produced no tabs at all.
		return newErrorPanelTabSpec(pTabHost, "Definition Error", "There are no mobile views described for this action.  Contact your local IT staff to correct the definition.");
	}

	/**
	 * Logic for hiding the tabs or not
	 * @param pTabHost Host that has all the tabs on it
	 * @return True if should hide tabs
	 */
	public boolean shouldHideTabs(TabHost pTabHost) {
		boolean wAnswer = false;
		
		// Zero or one tab always hides the strip. With more tabs, it is hidden only in landscape
		// and only when the application setting asks for it.
		if (pTabHost.getTabWidget().getChildCount() <= 1) {
			wAnswer = true;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			wAnswer = AndroidApplicationProvider.getInstance().getHideLandscapeTabs();
		}

		return wAnswer;
	}
	
	/**
	 * @param pTabHost Host that has all the tabs on it
	 * @return True if view is a tabbed view
	 */
	public boolean isTabbedView(TabHost pTabHost) {
		// True only with two or more tabs. The activity uses this to decide between the tab strip
		// and the window title.
		return pTabHost.getTabWidget().getChildCount() > 1;
	}
	
	/**
	 * @return Has a resources object from a context
	 */
	private Resources getResources() {
		return fContext.getResources();
	}
	
	/**
	 * The error tab opens the simple fragment activity in its error view. The message is carried
	 * in the controller context.
	 */
	private TabHost.TabSpec newErrorPanelTabSpec(TabHost pTabHost, String pTitle, String pMessage) {
		Intent wIntent = new Intent().setClass(fContext, CvSimpleFragmentActivity.intentClass());
		AndControllerContext wCC = new AndControllerContext();

		wCC.setErrorText(pMessage);
		wCC.setViewType("CvSimpleFragmentActivity.errorView");

		wIntent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", wCC);
		// These flags reuse an existing instance of the target activity instead of stacking a new
		// one, clearing any activities above it.
		wIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		TabHost.TabSpec wSpec = pTabHost
				.newTabSpec("errorPanel-" + fTabSpecUnique++)
				.setIndicator(pTitle, getResources().getDrawable(R.drawable.tab_no))
				.setContent(wIntent);

		return wSpec;
	}

	/**
	 * Helper function for adding an editor model tab element to a layout.  New tab works form the same tab activity
	 * 
	 * @param pIntentClass Intent class to be used for calling a new activity
	 * @param pTabHost Tab host the new spec is created for
	 * @param pInitialCreate True if the pane is initialized rather than rebuilt
	 * @return New spec
	 */
	private TabHost.TabSpec newEditorModelTabSpec(Class<?> pIntentClass, TabHost pTabHost, WSFormModelComp pFormModelComponent, WSPaneDef pPaneDef, String pContextString, boolean pInitialCreate, Map<String, String> pDialogProps) 
		throws JSONException, IOException, ServiceException 
	{
		
		AndControllerUtil wUtil = new AndControllerUtil(fEditorViewController);
		AndControllerContext wCC = null; 
		
		// First creation initializes the editor pane. A rebuild only recreates the context for an
		// already initialized pane.
		if (pInitialCreate) 
			wCC = wUtil.initializeEditorPane(pFormModelComponent, pPaneDef, pContextString);
		else 
			wCC = wUtil.buildPaneContext(pFormModelComponent, pPaneDef, pContextString);
		
		String wFormsURL = CNFViewFragment.getFormsURL(pDialogProps);

		// A forms URL selects the CNF view only below Honeycomb. On Honeycomb or later, the
		// details view is used, the same as when there is no URL.
		if (wFormsURL != null) {
			if (! AndroidApplicationProvider.getInstance().isOsHoneycombOrGreater() )
				wCC.setViewType("CvAbstractFragmentActivity.cnfView");
			else 
				wCC.setViewType("CvAbstractFragmentActivity.detailsView");
		}
		else
			wCC.setViewType("CvAbstractFragmentActivity.detailsView");
			
		Drawable wTabDrawable = getResources().getDrawable(R.drawable.tab_detail);

		Intent wIntent = new Intent().setClass(fContext, pIntentClass);
		wIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		wIntent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", wCC);
		// The forms URL extra is added only when a URL exists.
		if (wFormsURL != null)
			wIntent.putExtra("com.eldato.android.fragment.FORMS_URL", wFormsURL);
		
		TabHost.TabSpec wSpec = pTabHost
				.newTabSpec("detailsData-" + fTabSpecUnique++)
				.setIndicator(pPaneDef.getTitle(), wTabDrawable)
				.setContent(wIntent);

		return wSpec;
	}
	
	/**
	 * Helper function for adding a map tab element to a layout.  New tab works form the same tab activity
	 * 
	 * @param pIntentClass Intent class to be used for calling a new activity
	 * @param pTabHost Tab host the new spec is created for
	 * @param pInitialCreate True if the pane is initialized rather than rebuilt
	 * @return New spec
	 */
	private TabHost.TabSpec newMapPanelTabSpec(Class<?> pIntentClass, TabHost pTabHost, WSFormModelComp pFormModelComponent, WSPaneDef pPaneDef, String pContextString, boolean pInitialCreate)
		throws JSONException, IOException, ServiceException 
	{
		
		AndControllerUtil wUtil = new AndControllerUtil(fEditorViewController);
		AndControllerContext wCC = null; 
		
		// Map panes are initialized as query panes, keyed by the map definition's pane id.
		if (pInitialCreate)
			wCC = wUtil.initializeQueryPane(pFormModelComponent, pPaneDef.getMapDef().getPaneId(), pPaneDef, pContextString);
		else
			wCC = wUtil.buildPaneContext(pFormModelComponent, pPaneDef, pContextString);
		
		wCC.setViewType("CvAbstractFragmentActivity.mapView");
		
		Intent wIntent = new Intent().setClass(fContext, pIntentClass);
		wIntent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", wCC);
		wIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		TabHost.TabSpec wSpec = pTabHost
				.newTabSpec("mapPanel-" + fTabSpecUnique++)
				.setIndicator(pPaneDef.getTitle(), getResources().getDrawable(R.drawable.tab_map))
				.setContent(wIntent);

		return wSpec;
	}
	
	/**
	 * Helper function for adding a query model tab element to a layout.  New tab works form the same tab activity
	 * 
	 * @param pIntentClass Intent class to be used for calling a new activity
	 * @param pTabHost Tab host the new spec is created for
	 * @param pInitialCreate True if the pane is initialized rather than rebuilt
	 * @return New spec
	 */
	private TabHost.TabSpec newQueryModelTabSpec(Class<?> pIntentClass, TabHost pTabHost, WSPaneId pPaneId, WSFormModelComp pFormModelComponent, WSPaneDef pPaneDef, String pContextString, String pViewType, boolean pInitialCreate) 
		throws JSONException, IOException, ServiceException  
	{
		
		AndControllerUtil wUtil = new AndControllerUtil(fEditorViewController);
		AndControllerContext wCC = null; 

		if (pInitialCreate)
			wCC = wUtil.initializeQueryPane(pFormModelComponent, pPaneId, pPaneDef, pContextString);
		else 
			wCC = wUtil.buildPaneContext(pFormModelComponent, pPaneDef, pContextString);
		
		// A null view type leaves the view type set by the pane context.
		if (pViewType != null)
			wCC.setViewType(pViewType);
			
		// Tab icon used for any view type not matched below.
		Drawable wTabDrawable = getResources().getDrawable(R.drawable.tab_no);
		
		if (pViewType == "CvAbstractFragmentActivity.graphView") {
			
			String wGraphType = pPaneDef.getGraphDef().getGraphType();
			// The graph must have at least one data point. An empty list or a null graph type
			// throws, and the caller turns that into an error tab.
			String wPlotType = ((WSGraphDataPointDef) pPaneDef.getGraphDef().getDataPoints().get(0)).getPlotType();
			
			int wDrawableId = R.drawable.tab_bar;
			
			// Pie graphs always get the pie icon. Other graphs get the line icon only when the
			// first data point plots as "LINE", otherwise the bar icon.
			if (wGraphType.equals("GRAPH_TYPE_PIE")) {
				wDrawableId = R.drawable.tab_pie;
			} else if (wPlotType != null && wPlotType.equals("LINE")) {
				wDrawableId = R.drawable.tab_line;
			}
			
			wTabDrawable = getResources().getDrawable(wDrawableId);
		} else if (pViewType == "CvAbstractFragmentActivity.listView") {
			wTabDrawable = getResources().getDrawable(R.drawable.tab_list);
		} else if (pViewType == "CvAbstractFragmentActivity.imagePicker") {
			wTabDrawable = getResources().getDrawable(R.drawable.tab_image_picker);
		}

		Intent wIntent = new Intent().setClass(fContext, pIntentClass);
		wIntent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", wCC);
		wIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Every query pane uses the "listData-" prefix, whatever its view type. The shared counter
		// keeps the tags distinct.
		TabHost.TabSpec wSpec = pTabHost
				.newTabSpec("listData-" + fTabSpecUnique++)
				.setIndicator(pPaneDef.getTitle(), wTabDrawable)
				.setContent(wIntent);

		return wSpec;
	}
	
}
