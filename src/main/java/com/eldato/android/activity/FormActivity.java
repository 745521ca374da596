/*
 * Turns the child panes of a form model into fragments, arranges them on pages of a ViewPager, and
 * builds the options menu from the dialog's menu definitions. onCreate calls initPanel, which
 * makes one fragment per child through newFragment and hands the shared fFragments list to
 * PagerAdapter to group into pages. On larger screens, or when the preference asks for it, the
 * pages are also shown as action bar tabs. Menu items for server actions are kept in fMenuItems
 * and fMenuActions, two lists that share the same index. onMenuItemClick uses that index to find
 * the action. stopFragments is guarded by a flag, so fragments get stopping() once even when both
 * back and finish run.
 */
package com.eldato.android.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.CvFirebaseMessagingService;
import com.eldato.android.fragment.CNFViewFragment;
import com.eldato.android.fragment.CalendarViewFragment;
import com.eldato.android.fragment.CvDialogFragment;
import com.eldato.android.fragment.DetailsViewFragment;
import com.eldato.android.fragment.ErrorViewFragment;
import com.eldato.android.fragment.FormPageFragment;
import com.eldato.android.fragment.GraphViewFragment;
import com.eldato.android.fragment.ImageListViewFragment;
import com.eldato.android.fragment.ListViewFragment;
import com.eldato.android.fragment.MapViewFragment;
import com.eldato.android.fragment.NotImplementedViewFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.util.ConsoleTrigger;
import com.eldato.android.v2.activity.FormActivityV2;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.android.view.controller.AndControllerUtil;
import com.eldato.android.view.controller.AndEditorViewController;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.WSFormDef;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGetPaneDefResult;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.eldato.soi.v02.connector.json.WSOpenModelDetails;
import com.eldato.soi.v02.connector.json.WSPaneDef;
import com.eldato.soi.v02.connector.json.WSPaneId;
import com.selnero.java.client.Application;
import com.selnero.java.client.ServiceException;
import com.selnero.json.JSONException;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Acts as the click listener for every menu item it adds and as the page change listener for the
 * indicator in tab mode.
 */
@TargetApi(11)
public class FormActivity extends CvAbstractFragmentActivity implements MenuItem.OnMenuItemClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Created in onCreate; it enables the home button and decides, in onOptionsItemSelected, when
	 * the app console opens.
	 */
	private ConsoleTrigger				  fConsoleTrigger;
	private ViewPager                     cViewPager;
	private UnderlinePageIndicator        cUnderlineIndicator;
	/**
	 * Styles the action bar after the next layout pass and then removes itself, so it must be
	 * added again after each configuration change.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener fGlobalLayoutListener;
	private AndControllerUtil             fControllerUtil;
	/**
	 * Holds fragments in child order. The same list object is passed to PagerAdapter, so removing
	 * items here changes what the adapter sees.
	 */
	private List<CvDialogFragment>        fFragments;
	private boolean                       fFragmentsStopped;
	private Boolean                       fUseTabs = null;
	/**
	 * True until the first onResume that is not finishing.
	 */
	private boolean                       fFirst = true;
	// Menu Items
	private MenuItem                      cMenuRefresh;
	private MenuItem                      cMenuNotificationsLauncher;
	/**
	 * Parallel to fMenuActions: item i was created from action i, and onMenuItemClick relies on
	 * this.
	 */
	private List<MenuItem>                fMenuItems;
	private List<DefMenuAction>           fMenuActions;

	static public Class<?> intentClass() {
		return FormActivityV2.class;
	}

	protected Runnable getBackRunnableUi() { return null; }

	/**
	 * Fragments are stopped only when the util exists and has not crashed out, matching the guard
	 * in onCreate.
	 */
	public void finish() {
		if (getUtil() != null && !getUtil().isCrashOut()) {
			stopFragments();
		}
		super.finish();
	}

	public void handleSessionNotFound() {
		getUtil().finish();
	}

	/**
	 * An open "dayView" fragment is only popped, and the activity stays. Otherwise fragments are
	 * stopped and the controller is closed. Errors there are shown rather than thrown, so
	 * super.onBackPressed and util finish still run.
	 */
	public void onBackPressed() {
		if (getSupportFragmentManager().findFragmentByTag("dayView") != null) {
			getSupportFragmentManager().popBackStack();
		}
		else {
			try {
				stopFragments();
				getUtil().getViewController().close();
			}
			catch (Throwable wThrowable) {
				AndroidHelper.displayError(wThrowable); // Let's find out what happened if something breaks going back
			}
			super.onBackPressed();
			getUtil().finish();
		}
	}

	public void onConfigurationChanged(Configuration pConfiguration) {
		super.onConfigurationChanged(pConfiguration);
		// A rotation lays the pager out again, so the one-shot styling listener is added back to
		// restyle the action bar.
		cViewPager.getViewTreeObserver().addOnGlobalLayoutListener(fGlobalLayoutListener);
	}

	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Without a usable util nothing is built and the activity finishes at once.
		if (getUtil() != null && !getUtil().isCrashOut()) {
			fConsoleTrigger = new ConsoleTrigger(this, 5);
			// Window features must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			setContentView(R.layout.panel_form_view);
			// Passes true only when there is no saved state, so newFragment initializes panes
			// fresh instead of rebuilding their context.
			initPanel(pSavedInstanceState == null);
			// The home button stays clickable only when the console trigger can fire.
			getActionBar().setHomeButtonEnabled(fConsoleTrigger.isTriggerable());
			getActionBar().setLogo(new ColorDrawable(0));
			fGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					getUtil().styleActionBar();
					// Removing itself keeps styleActionBar to one call per registration.
					cViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(fGlobalLayoutListener);
				}
			};
			cViewPager.getViewTreeObserver().addOnGlobalLayoutListener(fGlobalLayoutListener);
		}
		else {
			getActivity().finish();
		}
	}

	public boolean onCreateOptionsMenu(Menu pMenu) {
		if (getUtil() != null && !getUtil().isCrashOut()) {
			if (getAndroidApplicationProvider().hasNotificationsLauncher() && !getEditorViewController().isNotifications()) {
				cMenuNotificationsLauncher = pMenu.add("Notifications");
				CvFirebaseMessagingService.setMenuIcon(this, cMenuNotificationsLauncher);
				cMenuNotificationsLauncher.setOnMenuItemClickListener(this);
				cMenuNotificationsLauncher.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			// With no form-level actions and a single fragment, that fragment fills the menu
			// itself.
			if (!hasFormLevelMenuActions() && fFragments.size() == 1) {
				fFragments.get(0).cvOnCreateOptionsMenu(pMenu, false);
			}
			else {
				// collectLocalMenuActions returns at most one refresh action, so at most one
				// refresh item is added.
				for (MenuAction wMA : collectLocalMenuActions()) {
					if (wMA.getId().equals("#refresh")) {
						cMenuRefresh = pMenu.add(wMA.toString());
						cMenuRefresh.setIcon(getResources().getDrawable(R.drawable.ic_menu_refresh));
						cMenuRefresh.setOnMenuItemClickListener(this);
					}
				}
				// we should run both #Defaultmenus and remote menus if present
				fMenuItems = new ArrayList<MenuItem>();
				fMenuActions = new ArrayList<DefMenuAction>();
				for (DefMenuAction wMA : collectMenuActions(false)) {
					MenuItem wMI = pMenu.add(wMA.toString());
					wMI.setOnMenuItemClickListener(this);
					fMenuItems.add(wMI);
					fMenuActions.add(wMA);
				}
			}
		}

		return true;
	}

	public boolean onMenuItemClick(MenuItem pMenuItem) {
		boolean wHandled = false;
		// Refresh asks every fragment to refresh. The notifications item launches its screen but
		// returns false, because wHandled stays unset.
		if (pMenuItem == cMenuRefresh) {
			for (CvDialogFragment wF : fFragments) {
				wF.performRefresh(null, null);
			}
			wHandled = true;
		}
		else if (pMenuItem == cMenuNotificationsLauncher) {
			getAndroidApplicationProvider().launchNotificaitonsLauncher();
		}
		else {
			// wI counts positions in fMenuItems so the matching action can be read from
			// fMenuActions at the same index.
			int wI = 0;
			for (MenuItem wMI : fMenuItems) {
				if (pMenuItem == wMI) {
					// Passed to the action as its completion step. It refreshes each fragment's
					// UI, shows each error, and carries on with the next fragment.
					Runnable wR = new Runnable() {
						public void run() {
							for (CvDialogFragment wF : fFragments) {
								try {
									wF.refreshUi();
								}
								catch (Exception wE) {
									AndroidHelper.displayError(wE);
								}
							}
						}
					};
					DefMenuAction wMA = fMenuActions.get(wI);
					// For presave actions, each details or CNF fragment in maintenance mode writes
					// first and carries the action as pending. If any fragment did, the action is
					// not performed here.
					if (wMA.getMenuDef().isDirectivePresave()) {
						boolean wDeferred = false;
						for (CvDialogFragment wF : fFragments) {
							if (wF instanceof DetailsViewFragment) {
								DetailsViewFragment wDVF = (DetailsViewFragment) wF;
								if (wDVF.isViewInMaintenanceMode()) {
									wDVF.writeWithPendingAction(wMA);
									wDeferred = true;
								}
							}
							if (wF instanceof CNFViewFragment) {
								CNFViewFragment wCVF = (CNFViewFragment) wF;
								if (wCVF.isViewInMaintenanceMode()) {
									wCVF.writeWithPendingAction(wMA);
									wDeferred = true;
								}
							}
						}
						if (!wDeferred) {
							wMA.perform(wR);
						}
					}
					else {
						wMA.perform(wR);
					}
					wHandled = true;
					break;
				}
				wI += 1;
			}
		}

		return wHandled;
	}

	public boolean onOptionsItemSelected(MenuItem pItem) {
		// The console opens only when the trigger reports it fired. The item is still passed to
		// super either way.
		if (fConsoleTrigger.isTriggered()) {
			getAndroidApplicationProvider().openAppConsole();
		}
		return super.onOptionsItemSelected(pItem);
	}

	public void onPageSelected(int position) {
		PagerAdapter wPA = (PagerAdapter) cViewPager.getAdapter();
		// Keeps the selected tab in step with the page, but only when tabs were created (more than
		// one page and showTabs).
		if (wPA.getCount() > 1 && showTabs()) {
			getActionBar().setSelectedNavigationItem(position);
		}
		// Each fragment placed on the newly selected page is brought to the foreground.
		List<CvDialogFragment> wFrags = wPA.getFragmentsForPage(position);
		for (CvDialogFragment wF : wFrags) {
			wF.onBringToForeground();
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	public void onPageScrollStateChanged(int state) {

	}

	protected void onResume() {
		super.onResume();
		if (!isFinishing()) {
			// The first resume treats page 0 as selected, so its fragments are brought forward
			// without any page change event.
			if (fFirst) {
				onPageSelected(0);
				fFirst = false;
			}
			// Refreshes the notifications icon on every resume. cMenuNotificationsLauncher may not
			// have been created yet.
			CvFirebaseMessagingService.setMenuIcon(this, cMenuNotificationsLauncher);
		}
	}

	/**
	 * Picks only the first local action whose menu def action id is "#refresh" and ignores any
	 * later ones.
	 */
	private List<MenuAction> collectLocalMenuActions() {
		List<MenuAction> wAnswer = new ArrayList<MenuAction>();

		// There can be only one
		boolean wRefreshFound = false;

		for (DefMenuAction wDMA : collectMenuActions(true)) {
			if ("#refresh".equals(wDMA.getMenuDef().getActionId()) && !wRefreshFound) {
				wAnswer.add(wDMA);
				wRefreshFound = true;
			}
		}

		return wAnswer;
	}

	/**
	 * pLocal chooses between local and remote actions when the util builds them from the dialog's
	 * menu def and handle.
	 */
	private List<DefMenuAction> collectMenuActions(boolean pLocal) {
		WSMenuDef wMD = getEditorViewController().getDialogModel().getMenuDef();
		String wHandle = Application.toString(getEditorViewController().getDialogModel().getDialogHandle());
		List<DefMenuAction> wAnswer = getUtil().menuActionsFrom(wMD, wHandle, pLocal);
		return wAnswer;
	}

	/**
	 * True when a local refresh exists or when the non-local list is not empty. The second loop
	 * only tests whether that list is empty.
	 */
	private boolean hasFormLevelMenuActions() {
		boolean wAnswer = false;
		for (MenuAction wMA : collectLocalMenuActions()) {
			if (wMA.getId().equals("#refresh")) {
				wAnswer = true;
				break;
			}
		}
		for (DefMenuAction wMA : collectMenuActions(false)) {
			wAnswer = true;
			break;
		}
		return wAnswer;
	}

	private void initPanel(boolean pInitialCreate) {
		fControllerUtil = new AndControllerUtil(getEditorViewController());

		cViewPager = (ViewPager) findViewById(R.id.cViewPager);
		cUnderlineIndicator = (UnderlinePageIndicator) findViewById(R.id.cUnderlineIndicator);

		// The list is filled in order, one entry per child that is processed without error.
		fFragments = new Vector<CvDialogFragment>();

		// Collect for tabs
		List<String> wNames = new ArrayList<String>();

		final AndEditorViewController wViewController = getEditorViewController();

		final WSFormModelComp wFormDefComp = wViewController.getFormModel().getForm();
		// This just opens the WSFormDef
		WSOpenModelDetails wOMD = wFormDefComp.getRedirection().getOpenModelDetails();
		WSFormDef wFormDef = wOMD.getGetPaneDefResult().getPaneDef().getFormDef();

		if (wFormDefComp.getTitle() != null && wFormDefComp.getTitle().trim().length() > 0) {
			setTitle(wFormDefComp.getTitle());
		}

		List<WSFormModelComp> wFormModelComps = getEditorViewController().getFormModel().getChildren();
		// A child that throws before its fragment is added is logged and skipped, so no name is
		// recorded for it either. Failures inside newFragment instead produce an error fragment.
		for (WSFormModelComp wFC : wFormModelComps) {
			try {
				WSGetPaneDefResult wPaneDefRes = wFC.getRedirection().getOpenModelDetails().getGetPaneDefResult();
				wViewController.handleWSResult(wPaneDefRes, wViewController.getDialogHandle());
				WSPaneDef wPaneDef = wPaneDefRes.getPaneDef();
				fFragments.add(newFragment(pInitialCreate, wPaneDef, wFC, "", wFC.getRedirection().getDialogProperties()));
				wNames.add(wPaneDef.getTitle());
				// If we encounter a CNF view, we will use it exclusively
				if (fFragments.get(fFragments.size() - 1) instanceof CNFViewFragment) {
					while (fFragments.size() > 1) {
						fFragments.remove(0);
						wNames.remove(0);
					}
					break;
				}
			}
			catch (Throwable wT) {
				wT.printStackTrace();
			}
		}

		// The adapter decides the pages from the form layout string and the fragments gathered
		// above.
		PagerAdapter wPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fFragments, wFormDef.getFormLayout());
		cViewPager.setAdapter(wPagerAdapter);

		if(GlobalGML.getWorkbenchSelectorIndicatorColor() != null){
			cUnderlineIndicator.setSelectedColor(GlobalGML.getWorkbenchSelectorIndicatorColor());
		}

		// Looks up the same view as cUnderlineIndicator.
		UnderlinePageIndicator wIndicator = (UnderlinePageIndicator) findViewById(R.id.cUnderlineIndicator);
		// Don't fade
		wIndicator.setFades(false);
		wIndicator.setViewPager(cViewPager);
		// Determine tabs and pager
		if (wPagerAdapter.getCount() <= 1) {
			// A single page needs no indicator. A lone fragment with no form-level actions hides
			// its own title, because the action bar shows it.
			wIndicator.setVisibility(View.GONE);
			if (fFragments.size() == 1 && !hasFormLevelMenuActions()) {
				// Title and icon is in the action bar
				fFragments.get(0).setTitleViewAllowed(false);
			}
		}
		else if (showTabs()) {
			// Pane titles are used only in "TABS" layout, where page i is fragment i. Otherwise
			// they are dropped and each tab gets a fallback name. With 3 pages this gives "(1 of
			// 3)", "(2 of 3)", "(3 of 3)".
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			// Setup indicator
			wIndicator.setOnPageChangeListener(this);
			if (!"TABS".equals(wFormDef.getFormLayout())) {
				wNames = new ArrayList<String>();
			}
			for (int wI = 0, wSize = wPagerAdapter.getCount(); wI < wSize; wI++) {
				String wCandidateName = "";
				if (wNames.size() > wI) {
					wCandidateName = wNames.get(wI) == null ? "" : wNames.get(wI);
				}
				// A missing, null or empty title also gets the fallback name.
				if (wCandidateName.isEmpty()) {
					wCandidateName = String.format("(%d of %d)", wI + 1, wPagerAdapter.getCount());
				}
				ActionBar.Tab wTab = getActionBar().newTab();
				wTab.setTabListener(new TabListener<Fragment>());

				SpannableString wSpannable = new SpannableString(wCandidateName);
				// When a panel selector color is set, the whole tab text is colored with a span.
				if(GlobalGML.getPanelSelectorTextColor() != null){
					wSpannable.setSpan(new ForegroundColorSpan(GlobalGML.getPanelSelectorTextColor()), 0, wCandidateName.length(), 0);
					wTab.setText(wSpannable);
				}
				else {
					wTab.setText(wCandidateName);
				}

				getActionBar().addTab(wTab);
			}
		}
	}

	/**
	 * The fragment type comes from the first pane def that is present, checked in this order:
	 * details, graph, list, map, image picker, calendar. Any Throwable while building yields an
	 * error fragment instead, so the caller still gets a fragment to place.
	 */
	private CvDialogFragment newFragment(boolean pInitialCreate, WSPaneDef pPaneDef, WSFormModelComp pFC, String pContextString, Map<String, String> pDialogProperties) {
		CvDialogFragment wAnswer;
		try {
			if (pPaneDef.getDetailsDef() != null) {
				AndControllerContext wCC;
				if (pInitialCreate) {
					// A fresh pane is initialized. After a restore, only the pane context is
					// rebuilt.
					wCC = fControllerUtil.initializeEditorPane(pFC, pPaneDef, pContextString);
				}
				else {
					wCC = fControllerUtil.buildPaneContext(pFC, pPaneDef, pContextString);
				}
				String wFormsURL;
				// A details pane becomes a CNF view only when the dialog properties give a forms
				// URL and the OS is Honeycomb or newer.
				if ((wFormsURL = CNFViewFragment.getFormsURL(pDialogProperties)) != null && AndroidApplicationProvider.getInstance().isOsHoneycombOrGreater()) {
					wCC.setViewType("CvAbstractFragmentActivity.cnfView");
					wAnswer = new CNFViewFragment();
					((CNFViewFragment) wAnswer).setFormURL(wFormsURL);
				}
				else {
					wCC.setViewType("CvAbstractFragmentActivity.detailsView");
					wAnswer = new DetailsViewFragment();
				}
				wAnswer.setUtil(new CvActivityUtil(getUtil(), wCC));
			}
			else if (pPaneDef.getGraphDef() != null) {
				wAnswer = new GraphViewFragment();
				initQueryBasedFragment(wAnswer, pInitialCreate, pPaneDef.getGraphDef().getPaneId(), pPaneDef, pFC,
				      "CvAbstractFragmentActivity.graphView");
			}
			else if (pPaneDef.getListDef() != null) {
				wAnswer = new ListViewFragment();
				initQueryBasedFragment(wAnswer, pInitialCreate, pPaneDef.getListDef().getPaneId(), pPaneDef, pFC,
				      "CvAbstractFragmentActivity.listView");
			}
			else if (pPaneDef.getMapDef() != null) {
				wAnswer = new MapViewFragment();
				initQueryBasedFragment(wAnswer, pInitialCreate, pPaneDef.getMapDef().getPaneId(), pPaneDef, pFC,
				      "CvAbstractFragmentActivity.mapView");
			}
			else if (pPaneDef.getImagePickerDef() != null) {
				wAnswer = new ImageListViewFragment();
				initQueryBasedFragment(wAnswer, pInitialCreate, pPaneDef.getImagePickerDef().getPaneId(), pPaneDef, pFC,
				      "CvAbstractFragmentActivity.imagePicker");
			}
			else if (pPaneDef.getCalendarDef() != null) {
				wAnswer = new CalendarViewFragment();
				initQueryBasedFragment(wAnswer, pInitialCreate, pPaneDef.getCalendarDef().getPaneId(), pPaneDef, pFC,
						"CvAbstractFragmentActivity.calendarView");
			}
			else {
				AndControllerContext wCC = new AndControllerContext();
				wCC.setViewType("CvSimpleFragmentActivity.notImplementedView");
				wAnswer = new NotImplementedViewFragment();
				wAnswer.setTitleViewAllowed(false); // Tab will have title
				wAnswer.setUtil(new CvActivityUtil(getUtil(), wCC));
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
			AndControllerContext wCC = new AndControllerContext();
			wCC.setErrorText("Error creating view");
			wCC.setViewType("CvSimpleFragmentActivity.errorView");
			wAnswer = new ErrorViewFragment();
			wAnswer.setUtil(new CvActivityUtil(getUtil(), wCC));
		}

		return wAnswer;
	}

	/**
	 * Applies the same fresh-or-rebuild choice for list, graph, map, image and calendar panes,
	 * with an empty context string. The pane id is used only on first creation.
	 */
	private void initQueryBasedFragment(CvDialogFragment pFragment, boolean pInitialCreate, WSPaneId pPaneId, WSPaneDef pPaneDef, WSFormModelComp pFC, String pViewType) throws JSONException, IOException, ServiceException {
		AndControllerContext wCC;
		if (pInitialCreate) {
			wCC = fControllerUtil.initializeQueryPane(pFC, pPaneId, pPaneDef, "");
		}
		else {
			wCC = fControllerUtil.buildPaneContext(pFC, pPaneDef, "");
		}
		wCC.setViewType(pViewType);
		pFragment.setUtil(new CvActivityUtil(getUtil(), wCC));
	}

	private boolean showTabs() {
		// Tabs show unless the device has a small form factor, and the preference can force them
		// on.
		return !AndroidApplicationProvider.getInstance().isSmallFormFactor(this) || EldatoPreferences.getInstance(this).alwaysShowTabs();
	}

	private void stopFragments() {
		// fFragments is null until initPanel runs. The flag makes any later call do nothing.
		if (!fFragmentsStopped && fFragments != null) {
			for (CvDialogFragment wF : fFragments) {
				wF.stopping();
			}
			fFragmentsStopped = true;
		}
	}

	/**
	 * Tab positions match page positions one to one, so selecting a tab moves the pager there.
	 */
	public class TabListener<T extends android.support.v4.app.Fragment> implements ActionBar.TabListener {

		public void onTabSelected(ActionBar.Tab pTab, FragmentTransaction pFT) {
			// Set view pager to this
			cViewPager.setCurrentItem(pTab.getPosition());
		}

		public void onTabReselected(ActionBar.Tab pTab, FragmentTransaction pFT) {

		}

		public void onTabUnselected(ActionBar.Tab pTab, FragmentTransaction pFT) {

		}

	}

	/**
	 * Builds every page up front in the constructor. getItem only returns the prebuilt page at
	 * that position.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		private List<CvDialogFragment> fFragments;
		private List<CvDialogFragment> fPages;
		private String                 fFormLayout;

		public PagerAdapter(FragmentManager pFM, List<CvDialogFragment> pFragments, String pFormLayout) {
			super(pFM);
			fFragments = pFragments;
			fFormLayout = pFormLayout;
			// getCount reads fFragments and fFormLayout, so both must be set before this loop.
			fPages = new ArrayList<CvDialogFragment>();
			String wFormLayout = fFormLayout;
			for (int wI = 0, wSize = getCount(); wI < wSize; wI++) {
				if (wI != 0) {
					// Only the first page gets the form layout. Later pages use the defaults.
					wFormLayout = null; // Only the first page uses the form layout, after that we just go /w defaults
				}
				// A lone CNF fragment is used as the page itself instead of being wrapped in a
				// FormPageFragment.
				if(fFragments.size() == 1 && "CvAbstractFragmentActivity.cnfView".equals(fFragments.get(0).getUtil().getContext().getViewType())) {
					fPages.add(fFragments.get(0));
				} else {
					FormPageFragment wPage = new FormPageFragment();
					wPage.setFragmentsAndLayout(getFragmentsForPage(wI), wFormLayout);
					fPages.add(wPage);
				}
				
			}
		}

		public Fragment getItem(int pPosition) {
			return fPages.get(pPosition);
		}

		/**
		 * In "TABS" layout there is one page per fragment. Otherwise the first page holds
		 * getFirstPageFragCount fragments and the rest go two per page, rounded up. Five fragments
		 * with a first-page count of 2 leave 3, and ceil(1.5) is 2, giving 3 pages.
		 */
		public int getCount() {
			int wAnswer = 1;
			if ("TABS".equals(fFormLayout)) {
				wAnswer = fFragments.size();
			}
			else {
				if (fFragments.size() <= getFirstPageFragCount()) {
					wAnswer = 1;
				}
				else {
					int wNotFirstPageFragments = fFragments.size() - getFirstPageFragCount();
					// The compound assignment narrows the double from ceil back to int.
					wAnswer += Math.ceil((double) wNotFirstPageFragments / 2D);
				}
			}
			return wAnswer;
		}

		private int getFirstPageFragCount() {
			// Capped at the fragment count so the first page never asks for more fragments than
			// exist.
			return Math.min(FormPageFragment.getFragmentCountForLayout(fFormLayout), fFragments.size());
		}

		public List<CvDialogFragment> getFragmentsForPage(int pPage) {
			List<CvDialogFragment> wAnswer = new ArrayList<CvDialogFragment>();
			if ("TABS".equals(fFormLayout)) {
				// A page past the end in "TABS" layout gets an empty list.
				if (fFragments.size() - 1 >= pPage) {
					wAnswer.add(fFragments.get(pPage));
				}
			}
			else {
				int wStart, wEnd;
				if (pPage == 0) {
					wStart = 0;
					wEnd = getFirstPageFragCount();
				}
				else {
					// Pages after the first start two fragments apart. With 5 fragments and a
					// first-page count of 2, page 1 covers 2..3 and page 2 starts at 4.
					wStart = getFirstPageFragCount() + ((pPage - 1) * 2);
					int wRemaining = fFragments.size() - wStart;
					// Only the last page, when exactly one fragment remains, takes a single
					// fragment. In the example above, page 2 ends at 5.
					wEnd = wStart + (pPage != getCount() - 1 || wRemaining != 1 ? 2 : 1);
				}
				for (int wI = wStart; wI < wEnd; wI++) {
					wAnswer.add(fFragments.get(wI));
				}
			}
			return wAnswer;
		}

	}

}
