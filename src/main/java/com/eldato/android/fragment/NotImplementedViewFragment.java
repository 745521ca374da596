/*
 * Shows a fixed "not implemented" layout as a panel. It adds no menu items, has no default title,
 * and does nothing when asked to refresh data or the UI. The root view is inflated once, padded
 * with the shared view paddings, and reused on later calls.
 */
package com.eldato.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.eldato.android.library.v2.R;

public class NotImplementedViewFragment extends CvDialogFragment {

    @Override
    public String getDefTitle() {
        return null;
    }

    @Override
    public void cvOnCreateOptionsMenu(Menu pMenu, boolean pIncludeFormActions) {
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {

        // A reused root view is removed from its old parent first, because a view can only be
        // attached once.
        if (cRootView != null) {
            if (cRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) cRootView.getParent()).removeView(cRootView);
            }
        } else {
            cRootView = pInflater.inflate(R.layout.panel_not_implemented, pContainer, false);
            cRootView.setPadding(getViewPaddingLeft(), getViewPaddingTop(), getViewPaddingRight(), getViewPaddingBottom());
        }
        return cRootView;
    }

    @Override
    public void refreshData(String pModelHandle) throws Exception {
    }

    @Override
    public void refreshUi(String pModelHandle) throws Exception {
    }

}
