/*
 * Base fragment for one pane of a dialog, reaching its view controller, model controller, model
 * and pane definition through the CvActivityUtil given to setUtil, keyed by the model handle and
 * pane id in the util's context. Nearly every getter dereferences getUtil(), so setUtil must come
 * first. A refresh clears the pane's UI-dirty flag, then hands a data runnable (refreshData) and a
 * UI runnable (refreshUi) to AndroidHelper, with fCurrentlyLoading allowing one refresh at a time.
 * A FragmentTitleView, when allowed, shows the definition title and can take this fragment as menu
 * host.
 */
package com.eldato.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.ViewIdFactory;
import com.eldato.android.activity.CvActivityUtil;
import com.eldato.android.component.FragmentTitleView;
import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.menu.RunnableMenuAction;
import com.eldato.android.view.controller.AndEditorViewController;
import com.eldato.soi.v02.connector.json.WSCalendarDef;
import com.eldato.soi.v02.connector.json.WSDetailsDef;
import com.eldato.soi.v02.connector.json.WSGraphDef;
import com.eldato.soi.v02.connector.json.WSImagePickerDef;
import com.eldato.soi.v02.connector.json.WSListDef;
import com.eldato.soi.v02.connector.json.WSMapDef;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.selnero.java.client.CvConstants;
import com.selnero.java.client.controller.model.DialogModelController;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.controller.model.QueryModelController;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryModel;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class CvDialogFragment extends Fragment implements CvFragmentI {

	/**
	 * Generated once when the class loads, so every instance and subclass shares these same two
	 * values.
	 */
	protected static final int FORM_SECTION_0_ID = ViewIdFactory.generateViewId();
	protected static final int FORM_SECTION_1_ID = ViewIdFactory.generateViewId();

	protected AndroidApplicationProvider getAndroidApplicationProvider() {
		return AndroidApplicationProvider.getInstance();
	}

    /**
     * Set by stopping() and never reset, so once it is set isDestroyed() always returns true.
     */
    private boolean fCvStopped = false;

    private boolean getCvStopped() {
        return fCvStopped;
    }
	
	public int getViewPaddingLeft() {
		return fViewPaddingLeft;
	}
	public int getViewPaddingTop() {
		return fViewPaddingTop;
	}
	public int getViewPaddingRight() {
		return fViewPaddingRight;
	}
	public int getViewPaddingBottom() {
		return fViewPaddingBottom;
	}
	/**
	 * Only stores the values; the subclasses shown apply them when they first build cRootView, so
	 * a change after that has no effect on the reused root view.
	 */
	public void setViewPadding(int pLeft, int pTop, int pRight, int pBottom) {
		fViewPaddingLeft = pLeft;
		fViewPaddingTop = pTop;
		fViewPaddingRight = pRight;
		fViewPaddingBottom = pBottom;
	}
	public void setViewPadding(int pAll) {
		fViewPaddingLeft = pAll;
		fViewPaddingTop = pAll;
		fViewPaddingRight = pAll;
		fViewPaddingBottom = pAll;
	}

    /**
     * This and getEditorViewController cast the same util view controller, so a controller that is
     * not of the requested type raises ClassCastException.
     */
    protected AbstractDialogViewController getDialogViewController() {
        return (AbstractDialogViewController) this.getUtil().getViewController();
    }

    /**
     * Looks the controller up by this pane's model handle; the two casting getters below must
     * match the kind of model the pane holds.
     */
    protected DialogModelController getDialogModelController() {
        return this.getEditorViewController().getModelController(this.getModelHandle());
    }

    protected EditorModelController getEditorModelController() {
        return (EditorModelController) getDialogModelController();
    }
    protected AndEditorViewController getEditorViewController() {
        return (AndEditorViewController) getUtil().getViewController();
    }

    protected QueryModelController getQueryModelController() {
        return (QueryModelController) getDialogModelController();
    }

    /**
     * Each of these definition getters fetches the pane definition for this pane id from the
     * dialog view controller again on every call.
     */
    protected WSCalendarDef getCalendarDef() {
        return getDialogViewController().getPaneDef(this.getPaneId()).getCalendarDef();
    }
    protected WSDetailsDef getDetailsDef() {
        return getDialogViewController().getPaneDef(this.getPaneId()).getDetailsDef();
    }
    public boolean isDestroyed() {
        // Short-circuit order matters: the null check on the editor view controller runs before
        // its isDestroyed() is called.
        boolean wAnswer = (this.getEditorViewController() == null
                || this.getEditorViewController().isDestroyed()
                || this.getCvStopped()
                || this.getActivity() == null);
        return wAnswer;
    }
    protected WSGraphDef getGraphDef() {
        return getDialogViewController().getPaneDef(this.getPaneId()).getGraphDef();
    }
    protected WSImagePickerDef getImagePickerDef() {
        return getDialogViewController().getPaneDef(this.getPaneId()).getImagePickerDef();
    }
    protected WSListDef getListDef() {
        return getDialogViewController().getPaneDef(this.getPaneId()).getListDef();
    }

    protected WSMapDef getMapDef() {
        return getDialogViewController().getPaneDef(this.getPaneId()).getMapDef();
    }

    /**
     * This handle keys the model controller, the dialog model and the UI-dirty flag on the
     * application provider.
     */
    public String getModelHandle() {
        return this.getUtil().getContext().getModelHandle();
    }

    protected String getPaneId() {
        return this.getUtil().getContext().getPaneId();
    }

    public EditorModel getEditorModel() {
        return (EditorModel) this.getEditorViewController().getDialogModel(this.getModelHandle());
    }
    
    public QueryModel getQueryModel() {
        return (QueryModel) this.getEditorViewController().getDialogModel(this.getModelHandle());
    }
    
    @Override
    public String getTitle() {
    	// Falls back to the parent activity's title only when the definition title is null or
    	// empty. With an empty title and no parent activity, wTitle stays "" and "" is returned;
    	// "View" is returned only when wTitle is still null.
    	CharSequence wTitle = this.getDefTitle();
    	if (wTitle == null || wTitle.length() == 0) {
	    	Activity wA = this.getActivity();
	    	if (wA != null)
	    		wA = wA.getParent();
	    	if (wA != null)
	    		wTitle = wA.getTitle();
    	}
    	return wTitle == null ? "View" : wTitle.toString();
    }
    
    @Override
    public CvActivityUtil getUtil() {
    	return fUtil;
    }
    
    @Override
    public void setUtil(CvActivityUtil pUtil) {
    	fUtil = pUtil;
    }
    
    @Override
    public void closeDialog() {
    	// Close failures are shown to the user rather than thrown to the caller.
    	try {
	    	this.getUtil().getViewController().close(); 
    	} catch (Throwable wThrowable) {
    		AndroidHelper.displayError(wThrowable);
    	}
    }

    public void onBringToForeground() { }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The body is empty and super is not called, so nothing is written to the bundle.
		;
	}

    public void stopping() {
        this.fCvStopped = true;
    }

	public void setTitleView(FragmentTitleView pTitleView) {
        // When title views are not allowed, the view is neither stored nor updated.
        if (fTitleViewAllowed) {
            this.cTitleView = pTitleView;
            String wTitle = this.getDefTitle();
            if (wTitle != null)
                this.cTitleView.setTitle(wTitle);
            List<MenuAction> wActions = this.getTitleMenuActions();
            // The base getTitleMenuActions returns an empty list, so only subclasses that override
            // it become the title view's menu host.
            if (wActions.size() > 0) {
                pTitleView.setMenuHost(this);
            }
        }
	}

    public void setTitleViewAllowed(boolean pAllowed) {
        this.fTitleViewAllowed = pAllowed;
    }
    public boolean isTitleViewAllowed() {
        return this.fTitleViewAllowed;
    }

    public void titleMenuRequested() {
        AndroidHelper.displayToast("Menu not implemented");
    }

    protected List<MenuAction> getTitleMenuActions() {
        return new ArrayList<MenuAction>();
    }

    protected void hideTitleView() {
        // No-op when no title view has been attached; showTitleView behaves the same way.
        if (this.cTitleView != null)
            this.cTitleView.setVisibility(View.GONE);
    }

    /**
     * Builds a menu definition from an empty JSON object, sets only its action id, and tags the
     * action with the dialog handle value as a string plus this pane's model handle.
     */
    protected DefMenuAction newLocalDefMenuAction(String pActionId) {
        JSONObject wDummy = new JSONObject();
        WSMenuDef wMD = null;
        try {
            wMD = new WSMenuDef(wDummy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wMD.setActionId(pActionId);


        return new DefMenuAction(wMD, String.valueOf(getEditorViewController().getDialogHandle().getHandleValue()), this.getModelHandle());
    }

    protected MenuAction newRefreshMenuAction() {
        // Runs only refreshData, not refreshUi, and prints failures instead of displaying them.
        Runnable wRefreshDataRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    refreshData(CvDialogFragment.this.getModelHandle());
                } catch (Throwable wT) {
                    wT.printStackTrace();
                }
            }
        };
        return  new RunnableMenuAction("#refresh", wRefreshDataRunnable, "Refresh");
    }


    protected Runnable newRefreshUiRunnable() {
    	Runnable wRefreshRunnable = new Runnable() {
			@Override
			public void run() {
		    	try {
					refreshUi();
		    	} catch (Throwable wT) {
		    		AndroidHelper.displayError(wT);
		    	}
			}
		};
		return wRefreshRunnable;
    }

    protected void performRefresh() {
        this.performRefresh(this.getTitle(), AndroidHelper.REFRESHING);
    }

    /**
     * A call made while a refresh is still in progress only shows the busy toast.
     */
    public void performRefresh(String pTitle, String pStatus) {
        if (fCurrentlyLoading) {
            AndroidHelper.displayToast(CvConstants.BUSY, 0);
        } else {
            fCurrentlyLoading = true;
            // Clearing the flag here makes shouldRefreshOnResume return false for this model until
            // it is marked dirty again.
            this.getAndroidApplicationProvider().setUiDirty(this.getModelHandle(), false);
            Runnable wRun = new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshData();
                    } catch (Throwable wT) {
                        AndroidHelper.displayError(wT);
                    }
                }
            };

            Runnable wUiRun = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only Exception is caught here; the finally still clears
                        // fCurrentlyLoading if anything else is thrown.
                        refreshUi();
                    } catch (Exception wT) {
                        // Ignore if CV already destroyed or is going back
                        if (!isDestroyed() && !getUtil().isGoingBack()) {
                            wT.printStackTrace();
                            AndroidHelper.displayError(wT);
                        }
                    } finally {
                        // The flag is cleared only at the end of the UI step, so a call made after
                        // refreshData but before refreshUi finishes still gets the busy toast.
                        fCurrentlyLoading = false;
                    }

                }
            };

            // A status is shown only with a non-null title and a pane visible to the user;
            // performRefreshOnResume passes null when there is no definition title, which takes
            // the no-status path.
            boolean wIsVisible = this.getUserVisibleHint();

            if (pTitle != null && wIsVisible) {
                AndroidHelper.doWithStatus(wRun, wUiRun, pTitle, pStatus);
            } else {
                AndroidHelper.doWithNoStatus(wRun, wUiRun);
            }
        }
    }

/**
 * Loads new data for the pane and updates the pane in an async manner.
 *     		 When the pane has a title, a working status is shown while refreshing.
 */
    protected void performRefreshOnResume() {

        if (this.getDefTitle() == null) {
            // We have no title, suppress progress indicator
            this.performRefresh(null, null);
        } else {
            // Show progress indicator
            this.performRefresh();
        }
    }

	/**
	 * Both no-argument overloads use this pane's own model handle.
	 */
	protected void refreshData()  throws Exception {
        this.refreshData(this.getModelHandle());
	}

    public void refreshUi()  throws Exception {
        this.refreshUi(this.getModelHandle());
    }


    /**
     * This method is called typically from onResume(), its role is to determine if the pane's data needs to be
     * refreshed.  Unless this is a temporary resume, it checks the isUiDirty() flag of the pane's model
     * on the application provider.
     */
    protected boolean shouldRefreshOnResume() {
        boolean wAnswer = false;

        // During a temporary resume the answer is always false, whatever the dirty flag holds.
        if (!this.getUtil().isTemporaryResume()) {
            wAnswer = this.getAndroidApplicationProvider().isUiDirty(this.getModelHandle());
        }

        return wAnswer;
    }

    protected void showTitleView() {
        if (this.cTitleView != null)
            this.cTitleView.setVisibility(View.VISIBLE);
    }

    
    /**
     * Padding fields stay 0 until setViewPadding is called.
     */
    private int fViewPaddingLeft;

    private boolean fCurrentlyLoading;
    private int fViewPaddingTop;
    private int fViewPaddingRight;
    private int fViewPaddingBottom;

    /**
     * Defaults to true; FormPageFragment checks it before creating a title view for a child.
     */
    private boolean fTitleViewAllowed = true;
    private FragmentTitleView cTitleView;

    /**
     * Built once by a subclass's onCreateView and returned again on later calls, after being
     * detached from its previous parent.
     */
    protected View cRootView;

	/**
	 * Null until setUtil is called.
	 */
	private CvActivityUtil fUtil;

}
