package com.eldato.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.eldato.android.fragment.CNFViewFragment;
import com.eldato.android.fragment.CvDialogFragment;
import com.eldato.android.fragment.CvFragmentI;
import com.eldato.android.fragment.DetailsViewFragment;
import com.eldato.android.fragment.GraphViewFragment;
import com.eldato.android.fragment.ImageListViewFragment;
import com.eldato.android.fragment.ListViewFragment;
import com.eldato.android.fragment.MapViewFragment;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.v2.activity.CvSingleFragmentActivityV2;

/**
 * <p>Generic Eldato activity that contains a single fragment.</p>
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
public class CvSingleFragmentActivity extends CvAbstractFragmentActivity {

    // -------------------------------------------------------------------------------------------

    public static Class<?> intentClass() {
        return CvSingleFragmentActivityV2.class;
    }

    // -------------------------------------------------------------------------------------------

    private CvFragmentI cFragment;

    // -------------------------------------------------------------------------------------------

    @Override
    protected Runnable getBackRunnable() {
        // Back closes the fragment's open dialog. It skips this for the options form settings, and
        // when no fragment was created, as after a restore.
        return new Runnable() {
            @Override
            public void run() {
                // pop dialog if we have one open (only if not options form settings and cFragement is set)
                if(!getUtil().isOptionsFormSettings() && cFragment != null)
                    cFragment.closeDialog();
            }};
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
        // If no util could be built or it has crashed out, the activity finishes instead of
        // creating a fragment.
        if(getUtil() != null && !getUtil().isCrashOut()) {
            // Only on first creation. cFragment is assigned only on this path; after a restore
            // it stays null, as CvAbstractFragmentActivity saves no state.
            if (savedInstanceState == null) {
                Fragment wNewFragment = newFragment();
                ((CvFragmentI) wNewFragment).setUtil(getUtil());
                FragmentTransaction wFragTransaction = getSupportFragmentManager().beginTransaction();
                wFragTransaction.add(android.R.id.content, wNewFragment);
                wFragTransaction.addToBackStack(null);
                wFragTransaction.commit();
                this.cFragment = (CvFragmentI) wNewFragment;
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        if(getUtil() != null && !getUtil().isCrashOut()) {
            super.onCreateOptionsMenu(pMenu);
            if (cFragment != null)
                cFragment.cvOnCreateOptionsMenu(pMenu, true);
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
     * Maps the view type to a fragment and applies the same padding on all four sides. Any type
     * not listed throws, with the type in the message.
     */
    private Fragment newFragment() {
        // One 5 dp value, converted once, is reused for every side.
        int wPaddingLeft = DisplayUtil.dpToPixels(5);
        int wPaddingTop = wPaddingLeft;
        int wPaddingRight = wPaddingLeft;
        int wPaddingBottom = wPaddingLeft;
        CvDialogFragment wNewFragment;
        // The strings must match the context's view type exactly. They are compared literally, not
        // through constants.
        if (getViewType().equals("CvAbstractFragmentActivity.listView")) {
            wNewFragment = new ListViewFragment();
        } else if (getViewType().equals("CvAbstractFragmentActivity.detailsView")) {
            wNewFragment = new DetailsViewFragment();
        } else if (getViewType().equals("CvAbstractFragmentActivity.imagePicker")) {
            wNewFragment = new ImageListViewFragment();
        } else if (getViewType().equals("CvAbstractFragmentActivity.graphView")) {
            wNewFragment = new GraphViewFragment();
        } else if (getViewType().equals("CvAbstractFragmentActivity.mapView")) {
            wNewFragment = new MapViewFragment();
            // Zero padding lets this view fill the whole content area edge to edge.
            wPaddingLeft = wPaddingTop = wPaddingRight = wPaddingBottom = 0;
        } else if (getViewType().equals("CvAbstractFragmentActivity.cnfView")) {
            wNewFragment = new CNFViewFragment();
            wPaddingLeft = wPaddingTop = wPaddingRight = wPaddingBottom = 0;
        } else {
            throw new RuntimeException("View type not supported: " + getViewType());
        }
        // Padding is set before the fragment is returned and added to the transaction.
        wNewFragment.setViewPadding(wPaddingLeft, wPaddingTop, wPaddingRight, wPaddingBottom);
        return wNewFragment;
    }

}
