/*
 * Shows one of two forms from the current editor view controller's form model as tabs. It shows
 * the settings form when the launching intent's IS_SETTINGS extra is "TRUE", and the content form
 * otherwise. isSettings reads that flag once and caches it, and onCreate uses it to choose the
 * title bar before initPanel builds the tabs. initPanel finds both forms through getFormDef, then
 * adds a tab for each child pane whose id belongs to the chosen form. In content mode a header
 * button opens the settings variant, passing the current controller context, and
 * setProgressActivity swaps that button for a progress view while busy.
 */
package com.eldato.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.OptionsFormActivityV2;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.android.view.controller.AndEditorViewController;
import com.eldato.soi.v02.connector.json.WSFormDef;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGetPaneDefResult;
import com.eldato.soi.v02.connector.json.WSPaneDef;
import com.eldato.soi.v02.connector.json.WSPaneDefRef;
import com.selnero.java.client.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptionsFormActivity extends CvTabActivity {

	/**
	 * Tab tag passed to newTabSpecForPaneDef when the settings form is shown; OPTIONS_FORM_CONTENT
	 * is passed otherwise.
	 */
	public static final String OPTIONS_FORM_SETTINGS = "OptionsFormActivity:settings";
	public static final String OPTIONS_FORM_CONTENT = "OptionsFormActivity:content";

	protected static final String IS_SETTINGS = "IS_SETTINGS";
	/**
	 * Cache for isSettings; null means the intent extra has not been read yet.
	 */
	protected Boolean fIsSettingsProtected;

	/**
	 * The header button builds its intent from this, so it starts OptionsFormActivityV2 rather
	 * than this class.
	 */
	public static Class intentClass() {
		return OptionsFormActivityV2.class;
	}

	@Override
	public void handleSessionNotFound() {
		getUtil().finish();
	}

	@Override
	public void initProgressBar() {
		// Only settings mode asks for the window progress feature, because content mode shows
		// progress in its custom header instead (see setProgressActivity).
		if (isSettings()) {
			getActivity().requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		getUtil().finish();
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		// In landscape the tab strip is hidden only when the provider flag asks for it. In
		// portrait it is shown again only with two or more tabs, so a single tab keeps its strip
		// in whatever state it had.
		if (pNewConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (AndroidApplicationProvider.getInstance().getHideLandscapeTabs()) {
				getTabHost().findViewById(android.R.id.tabs).setVisibility(View.GONE);
			}
		} else {
			if (getTabHost().getTabWidget().getChildCount() > 1) {
				getTabWidget().setVisibility(View.VISIBLE);
			}
		}
		super.onConfigurationChanged(pNewConfig);
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		// Window features must be requested before setContentView below, so content mode asks for
		// the custom title first.
		if (isContent()) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		super.onCreate(pSavedInstanceState);
		// A null util or a crash-out state means the form cannot be built, so the activity
		// finishes instead.
		if (getUtil() != null && !getUtil().isCrashOut()) {
			setContentView(R.layout.activity_dialog);
			if (isContent()) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_with_button);
				// Attach to our watched button
				Button wButton = (Button) findViewById(R.id.cCustomHeaderButton);
				wButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent wI = new Intent(getAndroidApplicationProvider().getContext(), OptionsFormActivity
								.intentClass());
						// This key matches IS_SETTINGS and the value "TRUE" is the only one
						// isSettings accepts, so the started activity opens in settings mode.
						wI.putExtra("IS_SETTINGS", "TRUE");
						// Pass the current controller context on to the settings form
						wI.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new AndControllerContext(getUtil()
								.getViewController()));
						startActivity(wI);
					}
				});
			}
			// A null saved state tells initPanel this is a first creation rather than a restore.
			initPanel(pSavedInstanceState == null);
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void setProgressActivity(boolean pOn) {
		// Settings mode uses the superclass's window progress, requested in initProgressBar;
		// content mode toggles its own header views.
		if (isSettings()) {
			super.setProgressActivity(pOn);
		} else {
			View wProgressBar = findViewById(R.id.cCustomHeaderProgress);
			View wButton = findViewById(R.id.cCustomHeaderButton);
			// While busy the header button is removed and the progress view is VISIBLE. When
			// idle the progress view is GONE and the button comes back.
			if (pOn) {
				wProgressBar.setVisibility(View.VISIBLE);
				wButton.setVisibility(View.GONE);
			} else {
				wProgressBar.setVisibility(View.GONE);
				wButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected Runnable getBackRunnable() {
		// Only content mode closes the view controller; in settings mode the runnable does
		// nothing. Errors are displayed rather than thrown.
		Runnable wR = new Runnable() {
			public void run() {
				try {
					if (isContent()) {
						getUtil().getViewController().close();
					}
				} catch (Throwable wThrowable) {
					AndroidHelper.displayError(wThrowable);
				}
			}
		};
		return wR;
	}

	@Override
	protected Runnable getBackRunnableUi() {
		return null;
	}

	protected boolean isContent() {
		return !isSettings();
	}

	protected boolean isSettings() {
		// Reads the extra once. Any value other than exactly "TRUE", including a missing one,
		// selects content mode. The intent must carry an extras bundle.
		if (fIsSettingsProtected == null) {
			String wTest = getActivity().getIntent().getExtras().getString(IS_SETTINGS);
			if (wTest != null && wTest.equals("TRUE")) {
				fIsSettingsProtected = true;
			} else {
				fIsSettingsProtected = false;
			}
		}
		return fIsSettingsProtected;
	}

	// Casts the view controller to an editor view controller
	private AndEditorViewController getEditorViewController() {
		return (AndEditorViewController) getUtil().getViewController();
	}

	//
	// The settings form comes first and the content form second:
	// sequence 0 for settings (first)
	// or sequence 1 for normal
	//
	private WSFormDef getContentFormDef() {
		return getFormDef(1);
	}

	/**
	 * Walks the form model's children in order, passing each pane result to handleWSResult, and
	 * counts only panes that carry a form definition. It returns the zero-based pSequence-th one,
	 * or null if there are too few. For example, with children A (no form def), B and C, sequence
	 * 0 gives B, 1 gives C and 2 gives null. A ServiceException is printed and the walk continues.
	 */
	private WSFormDef getFormDef(int pSequence) {
		WSFormDef wAnswer = null;
		AndEditorViewController wViewController = getEditorViewController();
		WSFormModelComp wFormDefComp = wViewController.getFormModel().getForm();
		wFormDefComp.getRedirection().getOpenModelDetails();
		List<WSFormModelComp> wFormModelComps = wViewController.getFormModel().getChildren();
		int wCurrentSeq = 0;
		for (WSFormModelComp comp : wFormModelComps) {
			WSGetPaneDefResult wPaneDefRes = comp.getRedirection().getOpenModelDetails().getGetPaneDefResult();
			try {
				wViewController.handleWSResult(wPaneDefRes, wViewController.getDialogHandle());
			} catch (ServiceException wE) {
				wE.printStackTrace();
			}
			WSPaneDef wPaneDef = wPaneDefRes.getPaneDef();
			// Skip panes without a form definition
			if (wPaneDef.getFormDef() == null) {
				continue;
			}
			if (wCurrentSeq == pSequence) {
				wAnswer = wPaneDef.getFormDef();
				break;
			} else {
				wCurrentSeq++;
			}
		}
		return wAnswer;
	}

	/**
	 * Collects the id value of each pane reference in order; pFormDef must be non-null.
	 */
	private ArrayList<String> getPaneIdsFrom(WSFormDef pFormDef) {
		ArrayList<String> wAnswer = new ArrayList<String>();
		for (WSPaneDefRef wPaneDefRef : pFormDef.getPaneDefRefs()) {
			wAnswer.add(wPaneDefRef.getPaneId().getValue());
		}
		return wAnswer;
	}

	private WSFormDef getSettingsFormDef() {
		return getFormDef(0);
	}

	/**
	 * Builds the tab list from the form model's children. A pane becomes a tab only if its id is
	 * in the pane id list of the form chosen by isSettings. Each pane's result is passed to
	 * handleWSResult again here, as getFormDef also does.
	 */
	private void initPanel(boolean pInitialCreate) {
		TabbedDialogActivityUtil wTabUtil = new TabbedDialogActivityUtil(this, getEditorViewController());
		ArrayList<String> wSettingsPaneIds = getPaneIdsFrom(getSettingsFormDef());
		ArrayList<String> wContentPaneIds = getPaneIdsFrom(getContentFormDef());
		int wTotalAddedTabs = 0;

		AndEditorViewController wViewController = getEditorViewController();
		WSFormModelComp wFormDefComp = wViewController.getFormModel().getForm();
		wFormDefComp.getRedirection().getOpenModelDetails();
		List<WSFormModelComp> wFormModelComps = wViewController.getFormModel().getChildren();
		Map<String, String> wDialogProperties = getEditorViewController().getFormModel().getForm().getRedirection()
				.getDialogProperties();
		for (WSFormModelComp wFC : wFormModelComps) {
			boolean wProcessIt = false;

			try {
				// put all panels into the tab view
				WSGetPaneDefResult wPaneDefRes = wFC.getRedirection().getOpenModelDetails().getGetPaneDefResult();
				wViewController.handleWSResult(wPaneDefRes, wViewController.getDialogHandle());
				WSPaneDef wPaneDef = wPaneDefRes.getPaneDef();

				// Use the pane definition to find whether this is the content
				// or options panel
				if (isSettings() && wSettingsPaneIds.contains(wPaneDef.getPaneId().getValue())) {
					wProcessIt = true;
				} else if (isContent() && wContentPaneIds.contains(wPaneDef.getPaneId().getValue())) {
					wProcessIt = true;
				}

				if (wProcessIt) {
					// Records the tab count before adding, so the catch can tell whether a tab
					// appeared before the failure. For example, with 2 tabs, if addTab adds child
					// 2 and then throws, the count is 3, not 2, so child 2 is disabled. If the
					// failure comes before any tab is added, the counts match and nothing is
					// disabled.
					wTotalAddedTabs = getTabHost().getTabWidget().getChildCount();
					TabHost.TabSpec wTabSpec = wTabUtil.newTabSpecForPaneDef(getTabHost(), wPaneDef, wFC,
							isSettings() ? OPTIONS_FORM_SETTINGS : OPTIONS_FORM_CONTENT, pInitialCreate,
							wDialogProperties);
					getTabHost().addTab(wTabSpec);
					wTotalAddedTabs++;
				}
			} catch (Throwable wT) {
				wT.printStackTrace();
				if (wTotalAddedTabs != getTabHost().getTabWidget().getChildCount()) {
					getTabHost().getTabWidget().getChildAt(wTotalAddedTabs).setEnabled(false);
				}
			}
		}

		getTabHost().getTabWidget().getChildCount();
		// The tab util decides whether the strip is hidden, which can override the orientation
		// handling in onConfigurationChanged.
		if (wTabUtil.shouldHideTabs(getTabHost())) {
			getTabHost().findViewById(android.R.id.tabs).setVisibility(View.GONE);
		}
		// If no pane matched, a placeholder tab is added so the tab host is never empty.
		if (getTabHost().getTabWidget().getChildCount() == 0) {
			getTabHost().addTab(wTabUtil.newNoMobileViewsTabSpec(getTabHost()));
		}
		// Without a tabbed view no tab label shows the form, so the controller's title goes on the
		// window instead.
		if (!wTabUtil.isTabbedView(getTabHost())) {
			setTitle(wViewController.getTitle());
		}
	}
}
