/*
 * Pane shown in place of content that could not be rendered: a full-size ListView with one fixed
 * two-line warning row, plus an alert dialog with the util context's error text on first resume.
 * Both refresh methods do nothing, and the null definition title makes performRefreshOnResume skip
 * the status display.
 */
package com.eldato.android.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.eldato.android.library.v2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ErrorViewFragment extends CvDialogFragment {

	private String fErrorText = "Unspecified Error";
	/**
	 * Guards the alert so it is built and shown at most once for each instance.
	 */
	private boolean fErrorShown;

    @Override
    public String getDefTitle() {
        return null;
    }

    @Override
	public void cvOnCreateOptionsMenu(Menu menu, boolean pAppActive) {
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        if (cRootView != null) {
            // Android rejects adding a view that already has a parent, so the reused list is
            // detached before being returned again.
            if (cRootView.getParent() instanceof ViewGroup)
                ((ViewGroup) cRootView.getParent()).removeView(cRootView);
        } else {
			cRootView = new ListView(this.getActivity());
	        cRootView.setId(android.R.id.list);
	        cRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	        
	        cRootView.setPadding(this.getViewPaddingLeft(), this.getViewPaddingTop(), this.getViewPaddingRight(), this.getViewPaddingBottom());

        	this.initPanel();
        }
        return cRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog is built and shown on the first resume only.
		if (fErrorShown)
			return;
		fErrorShown = true;
		// The message comes from the util context's error text.
		String wText = this.getUtil().getContext().getErrorText();
		android.app.AlertDialog.Builder wAB = new android.app.AlertDialog.Builder(getActivity())
			.setIcon(R.drawable.ic_menu_stop)
			.setTitle("Error")
			.setMessage(wText);
		wAB.show();
	}

    @Override
    public void refreshData(String modelHandle) throws Exception {

    }

    @Override
    public void refreshUi(String modelHandle) throws Exception {
        // Not used
    }

    private void initPanel() {
        // Holds one row; SimpleAdapter maps its "line1" and "line2" keys to cText1 and cText2 in
        // the warning row layout.
        List<TwoLines> wErrors = new ArrayList<TwoLines>(1);
        wErrors.add(new TwoLines("An Unexpected Error Occurred", "The content for this panel could not be rendered.  Press back to try again."));
        
		((ListView) cRootView).setAdapter(
			new SimpleAdapter(getActivity(), wErrors, R.layout.two_line_list_warning, new String[] { "line1", "line2" }, new int[] { R.id.cText1, R.id.cText2 }));
	}

	/**
	 * A map-backed row, as SimpleAdapter reads each row as a map of key to text.
	 */
	class TwoLines extends HashMap<String, String> {
		TwoLines(String pL1, String pL2) {
			put("line1", pL1);
			put("line2", pL2);
		}
	}


}
