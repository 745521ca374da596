package com.eldato.android.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.DialogActivityV2;
import com.eldato.android.view.controller.AndEditorViewController;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGetPaneDefResult;
import com.eldato.soi.v02.connector.json.WSPaneDef;

import java.util.List;

/**
 * Class: TabbedDialogActivity <br/>
 * Description: Activity for dialogs with two or more panes that use tabs as navigation.  Tabs can
 * be either editor model (forms) panes or query model (lists, maps, graphs) panes.
 * <br/>
 */
public class TabbedDialogActivity extends CvTabActivity {

	public static Class<?> intentClass() {
		return DialogActivityV2.class;
	}

	/**
	 * Closes the view controller when back is pressed. Any failure is shown to the user rather
	 * than thrown.
	 */
	protected Runnable getBackRunnable() {
        Runnable wR = new Runnable() {
            public void run() {
                try {
                    getUtil().getViewController().close(); 
                } catch(Throwable wThrowable) {
                    AndroidHelper.displayError(wThrowable);
                }
            }
        };
        return wR;
	}
    
    protected Runnable getBackRunnableUi() {
        return null;
    }

	private AndEditorViewController getEditorViewController() {
		return (AndEditorViewController) getUtil().getViewController();
	}
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getUtil().finish();
    }
    
	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		
		// This mirrors TabbedDialogActivityUtil.shouldHideTabs. Landscape hides the strip only if
		// the application setting asks for it. Portrait shows it again only when there is more
		// than one tab.
		if (pNewConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			if (AndroidApplicationProvider.getInstance().getHideLandscapeTabs()) {
				// Hide the tabs in landscape
				findViewById(android.R.id.tabs).setVisibility(View.GONE);
			}
		}
		else {
			
			if (getTabHost().getTabWidget().getChildCount() > 1) {
				
				findViewById(android.R.id.tabs).setVisibility(View.VISIBLE);
			
			}
		}
		
		super.onConfigurationChanged(pNewConfig);
		
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        // getUtil() may be null at this point, and that case is treated like a crash-out. The
        // controller is then never touched and the activity finishes after super.onCreate.
        boolean wIsCrashOut = getUtil() == null ? true : getUtil().isCrashOut();
        TabbedDialogActivityUtil wTabUtil = null;
        
        if ( !wIsCrashOut ) {
            // Initialize our Activity Util
            wTabUtil = new TabbedDialogActivityUtil(this, getEditorViewController());
            
            List<WSFormModelComp> wFormModelComps = getEditorViewController().getFormModel().getChildren();

            // requestFeature must come before content is added, so the title is dropped here,
            // ahead of super.onCreate and setContentView. This happens only when the form has more
            // than one child pane.
            if (wFormModelComps.size() > 1)
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        super.onCreate(pSavedInstanceState);

        if ( getUtil() == null || getUtil().isCrashOut() ) {
            getActivity().finish();
        } else {
            setContentView(R.layout.activity_dialog);

            // Panes are initialized only on a fresh start. When saved state exists, they are
            // rebuilt from the existing pane contexts.
            initPanel(wTabUtil, pSavedInstanceState != null ? false : true);
        }
    }
    
    /**
     * MAIN: Builds a tab for each pane of the form and selects the tab to show.
     * @param pTabUtil Tab utility that contains all the useful tab generation functionality
     * @param pInitialCreate True if the activity is created for the first time
     */
    private void initPanel(TabbedDialogActivityUtil pTabUtil, boolean pInitialCreate) {
		TabHost wTabHost = getTabHost();
    	int wTotalAddedTabs = 0;
    	int wTabToSelect = 0;
    	
    	AndEditorViewController wViewController = getEditorViewController();

    	WSFormModelComp wFormDefComp = getEditorViewController().getFormModel().getForm();
    	wFormDefComp.getRedirection().getOpenModelDetails();

    	List<WSFormModelComp> wFormModelComps = getEditorViewController().getFormModel().getChildren();

    	for (WSFormModelComp wFC : wFormModelComps) {

    		try {

	    		WSGetPaneDefResult wPaneDefRes = wFC.getRedirection().getOpenModelDetails().getGetPaneDefResult();
	
	    		wViewController.handleWSResult(wPaneDefRes, wViewController.getDialogHandle());
	    		
	    		WSPaneDef wPaneDef = wPaneDefRes.getPaneDef();
	    		
	    		// This is the tab count before this pane. If a tab reached the widget before the
	    		// failure, it sits at this index.
	    		wTotalAddedTabs = wTabHost.getTabWidget().getChildCount();
	    		TabHost.TabSpec wTabSpec = pTabUtil.newTabSpecForPaneDef(getTabHost(), wPaneDef, wFC, 
	    				pInitialCreate, wFormDefComp.getRedirection().getDialogProperties()); 
	    		wTabHost.addTab(wTabSpec);
	    		wTotalAddedTabs++;
	        	
    		} catch(Throwable wT) {
    			wT.printStackTrace();
    			// A partly added tab is disabled rather than removed, so the remaining tab indexes
    			// stay aligned with the panes.
    			int wCurrentTotal = wTabHost.getTabWidget().getChildCount();
    			if (wTotalAddedTabs != wCurrentTotal)
        			wTabHost.getTabWidget().getChildAt(wTotalAddedTabs).setEnabled(false);
    		}
    	}
    	        
    	if (pTabUtil.shouldHideTabs(getTabHost())) {
			findViewById(android.R.id.tabs).setVisibility(View.GONE);
			
			// With the tabs hidden, show the error up front when there are no tabs
			if (wTabHost.getTabWidget().getChildCount() == 0) {
				
				// No pane produced a tab. A single error tab is added and selected, so the empty
				// dialog explains itself.
				wTabHost.addTab(pTabUtil.newNoMobileViewsTabSpec(getTabHost()));
				wTabToSelect = wTabHost.getTabWidget().getChildCount() - 1;
			}
		}
		
		// Unless the error tab was added, the first tab is selected.
		wTabHost.setCurrentTab(wTabToSelect);

		// The activity title is used only when there is no tab strip, that is, with zero or one
		// tab.
		if (!pTabUtil.isTabbedView(getTabHost()))
			setTitle(wViewController.getTitle());

    }

}
