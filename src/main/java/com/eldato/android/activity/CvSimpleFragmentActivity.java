package com.eldato.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.eldato.android.fragment.CvFragmentI;
import com.eldato.android.fragment.ErrorViewFragment;
import com.eldato.android.fragment.NotImplementedViewFragment;
import com.eldato.android.v2.activity.CvSimpleFragmentActivityV2;

/**
 * <p>Generic Eldato legacy activity that contains a single fragment.</p>
 *
 * <p>When a new action is run from Eldato objects such as menus,
 * buttons, etc, this activity will be used to perform the action.</p>
 * 
 * <b>Note:</b> In the event that you are interested in creating a custom
 * {@link android.app.Activity} to handle a custom action, you can do so
 * by adding support for that action in the {@link #newFragment()}
 * method.
 * 
 */
public class CvSimpleFragmentActivity extends CvAbstractFragmentActivity {

    public static final String VIEW_TYPE_ERROR_VIEW = "CvSimpleFragmentActivity.errorView";
    public static final String VIEW_TYPE_NOT_IMPLEMENTED_VIEW = "CvSimpleFragmentActivity.notImplementedView";

    // -------------------------------------------------------------------------------------------

    public static Class<?> intentClass() {
        // Returns the V2 class, not this one, so anything that starts this activity through
        // intentClass() gets CvSimpleFragmentActivityV2.
        return CvSimpleFragmentActivityV2.class;
    }

    // -------------------------------------------------------------------------------------------

    private CvFragmentI cFragment;

    // -------------------------------------------------------------------------------------------

    @Override
    protected Runnable getBackRunnable() {
        // No back runnable is supplied here, unlike CvSingleFragmentActivity, whose runnable
        // closes the fragment's dialog.
        return null;
    }

    protected String getViewType() {
        return getUtil().getContext().getViewType();
    }

    @Override
    public void handleSessionNotFound() {
        getUtil().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After a restore cFragment stays null: CvAbstractFragmentActivity
        // saves no state, so the fragment manager has no fragment to re-add.
        if (savedInstanceState == null) {
            // The util is handed to the fragment before the transaction is committed, so the
            // fragment has it by the time its own lifecycle runs.
            Fragment wNewFragment = newFragment();
            ((CvFragmentI) wNewFragment).setUtil(getUtil());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, wNewFragment);
            ft.addToBackStack(null);
            ft.commit();
            this.cFragment = (CvFragmentI) wNewFragment;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        // The menu is only built when a util exists and has not crashed out. Returning true either
        // way still lets the menu show.
        if(getUtil() != null && !getUtil().isCrashOut()) {
            super.onCreateOptionsMenu(pMenu);
            if (cFragment != null)
                cFragment.cvOnCreateOptionsMenu(pMenu, false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // avoid memory leak
        cFragment = null;
    }

    /**
     * Only the two VIEW_TYPE constants above are matched, and the comparison is exact and case
     * sensitive.
     */
    private Fragment newFragment() {
        Fragment wNewFragment = null;
        // If the view type is null, equals throws NullPointerException here.
        if (getViewType().equals(VIEW_TYPE_ERROR_VIEW)) {
            wNewFragment = new ErrorViewFragment();
        } else if (getViewType().equals(VIEW_TYPE_NOT_IMPLEMENTED_VIEW)) {
            wNewFragment = new NotImplementedViewFragment();
        }
        return wNewFragment;
    }

}
