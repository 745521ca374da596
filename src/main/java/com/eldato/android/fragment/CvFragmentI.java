/*
 * Contract between the activity utilities and pane fragments: util injection, closing, titles, an
 * options-menu hook, and a two-step refresh keyed by model handle.
 */
package com.eldato.android.fragment;

import android.view.Menu;

import com.eldato.android.activity.CvActivityUtil;

public interface CvFragmentI {

	public abstract void cvOnCreateOptionsMenu(Menu menu, boolean pAppActive);

	public abstract CvActivityUtil getUtil();

	public abstract void setUtil(CvActivityUtil pUtil);

	public abstract void closeDialog();

	public abstract String getTitle();

    public void refreshData(String modelHandle)  throws Exception;

    public void refreshUi(String modelHandle)  throws Exception;
    public String getDefTitle();

}
