/*
 * Shows a two-page console: the first page lists the application's recorded service calls and the
 * second lists recorded stack traces, paged by a ViewPager with an underline indicator.
 * getLogEntries and getStackTraceEntries turn the provider's raw logs into display rows: headers,
 * separators and placeholders. The options menu acts on whichever page is showing. The filter
 * dialog stores a search term in fLogFilterTerm and refreshes the log page, which then shows only
 * matching calls. The pager and its adapter are built in onCreate, and the menu, filter and
 * spinner code all reach them through cViewPager.
 */
package com.eldato.android.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.CvLog;
import com.eldato.android.fragment.ACLogFragment;
import com.eldato.android.fragment.ACStackTraceFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.AppConsoleActivityV2;
import com.eldato.soi.v02.connector.json.JSONCallStats;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class AppConsoleActivity extends CvAbstractFragmentActivity implements MenuItem.OnMenuItemClickListener {

	/**
	 * Callers that launch the console through this method get the V2 subclass, not this class.
	 */
	public static Class<? extends AppConsoleActivity> intentClass() {
		return AppConsoleActivityV2.class;
	}

	private static final int REFRESH_INTERVAL = 2000;

	private ViewPager cViewPager;
	private UnderlinePageIndicator cUnderlineIndicator;

	private Handler fHandler;
	private MenuItem fClearLogMI;
	private MenuItem fRefreshMI;
	private MenuItem fFilterLogMI;
	private String fLogFilterTerm = "";
	private MenuItem fEmailMI;

	
	/**
	 * Builds the log page rows from the provider's call log, in log order, and starts a new group
	 * with a header row whenever a call does not follow closely on the one before. Because the
	 * first call's gaps are measured from 0, it gets a header for any start time of 1250 ms or
	 * more.
	 */
	public Collection<? extends JSONCallStats> getLogEntries() {
		List<JSONCallStats> wAnswer = new ArrayList<JSONCallStats>();
		JSONCallStats[] wL = getAndroidApplicationProvider().getSystemCallLog();
		long wLastStart = 0;
		long wLastCompletion = 0;
		for (int wI = 0; wI < wL.length; wI++) {
			JSONCallStats wE =  wL[wI];
			long wDelta1 = wE.getStartTime().getTime() - wLastStart;
			long wDelta2 = wE.getStartTime().getTime() - wLastCompletion;
			System.out.println("Delta: " + wDelta1 + " " +wDelta2);
			// A call continues the previous group if it started less than 1250 ms after the
			// previous start or the previous completion. For example, with the previous call at
			// start 10000 and completion 10800, a call starting at 11900 gives deltas 1900 and
			// 1100, so no header is added.
			boolean wIsContinuation = wDelta1 < 1250 || wDelta2 < 1250;	
			if (!wIsContinuation) {
				wAnswer.add(new ACLogFragment.HeaderStat(wE.getCallMethodName()));
			}
			// The term is lowercased and split on runs of spaces, and a call is kept if any one
			// word appears in its request or result text. The header decision above is made before
			// this check, so a header can stand over a call that is filtered out.
			if (getLogFilterTerm().length() > 0) {
				String[] wTerms = getLogFilterTerm().toLowerCase().split(" +");
				boolean wInclude = false;
				for (String wT:wTerms) {
					boolean wInRequest = wE.getRequestObject().toString().toLowerCase().contains(wT);
					boolean wInResult = wE.getResultObject().toString().toLowerCase().contains(wT);
					if (wInRequest || wInResult) {
						wInclude = true;
						break;
					}
				}
				if (wInclude) {
					wAnswer.add(wE);
				}
			} else {
				wAnswer.add(wE);
			}
			// These are updated for filtered-out calls too, so grouping follows the full log
			// rather than only the rows that are shown.
			wLastStart = wE.getStartTime().getTime();
			wLastCompletion = wE.getCompletionTime().getTime();
		}
		// If the list is still empty, it gets one placeholder row so the page is never blank.
		if (wAnswer.size()==0) {
			wAnswer.add(new ACLogFragment.NoRecordsStat());
		}
		return wAnswer;
	}
	
	/**
	 * Interleaves the recorded stack traces with blank separators, placing one between each pair
	 * and none after the last. An empty log yields a single separator that carries a message
	 * instead.
	 */
	public Collection<? extends AndroidHelper.StackTrace> getStackTraceEntries() {
		List<AndroidHelper.StackTrace> wAnswer = new ArrayList<AndroidHelper.StackTrace>();
		AndroidHelper.StackTrace[] wLog = getAndroidApplicationProvider().getSystemStackTraceLog();
		for (int wI = 0; wI < wLog.length; wI++) {
			AndroidHelper.StackTrace wE =  wLog[wI];
			wAnswer.add(wE);
			if (wI < wLog.length - 1) {
				wAnswer.add(new ACStackTraceFragment.Separator(null));
			}
		}
		if (wAnswer.size()==0) {
			wAnswer.add(new ACStackTraceFragment.Separator("No Stack Trace Entries to display"));
		}
		return wAnswer;
	}

	/**
	 * Trimmed, so a term made only of spaces counts as no filter.
	 */
	public String getLogFilterTerm() {
		return fLogFilterTerm.trim();
	}

	@Override
	public void handleSessionNotFound() {
		/* NOOP */
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a util, or after a crash-out, the activity finishes and none of the views or the
		// handler are set up.
		if (getUtil() == null || getUtil().isCrashOut()) {
			finish();
		} else {
			fHandler = new Handler();
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			setContentView(R.layout.panel_app_console);
			// Set up the ViewPager with the sections adapter.
			cViewPager = (ViewPager) findViewById(R.id.cViewPager);
			cUnderlineIndicator = (UnderlinePageIndicator) findViewById(R.id.cUnderlineIndicator);
			// Page order is log first, then stack traces. findLogFrag, getSelectedFrag and
			// onPrepareOptionsMenu look fragments up through this adapter.
			List<Fragment> wFrags = new ArrayList<Fragment>();
			wFrags.add(new ACLogFragment());
			wFrags.add(new ACStackTraceFragment());
			PagerAdapter wPagerAdapter = new PagerAdapter(getSupportFragmentManager(), wFrags);
			cViewPager.setAdapter(wPagerAdapter);
			cUnderlineIndicator.setFades(false);
			cUnderlineIndicator.setViewPager(cViewPager);
			// A transparent drawable stands in for the logo, so the action bar shows no icon.
			getActionBar().setLogo(new ColorDrawable(Color.TRANSPARENT));	
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		// The items are kept in fields because onMenuItemClick and onPrepareOptionsMenu tell them
		// apart by identity, not by title.
		fFilterLogMI = pMenu.add("Filter Log");
		fFilterLogMI.setOnMenuItemClickListener(this);
		fClearLogMI = pMenu.add("Clear Log");
		fClearLogMI.setOnMenuItemClickListener(this);
		fEmailMI = pMenu.add("Email");
		fEmailMI.setOnMenuItemClickListener(this);
		fRefreshMI = pMenu.add("Refresh");
		return true;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem pMenuItem) {
		boolean wHandled = false;
		Fragment wSelectedFragment = getSelectedFrag();		
		if (pMenuItem==fFilterLogMI) {
			promptFilter();
			wHandled = true;
		} else if (pMenuItem==fClearLogMI) {
			if (wSelectedFragment instanceof ACLogFragment) {
				getAndroidApplicationProvider().clearSystemCallLog();
				((ACLogFragment)wSelectedFragment).refresh();
			} else if (wSelectedFragment instanceof ACStackTraceFragment) {
				getAndroidApplicationProvider().clearSystemStackTraceLog();
				((ACStackTraceFragment)wSelectedFragment).refresh();
			}
			wHandled = true;
		} else if (pMenuItem == fEmailMI) {
			if (wSelectedFragment instanceof ACLogFragment) {
				// The subject names the login tenant, and the body is the current date, a blank
				// line, then the fragment's own email text.
				String wSubject = "Eldato Log (" + getCvApplication().getLoginTenant()+ ")";
				String wContent = ((ACLogFragment)wSelectedFragment).buildEmailContent();
				AndroidApplicationProvider.getInstance().mailTo(null, wSubject, new Date().toString() + "\n\n" + wContent);		
			} else if (wSelectedFragment instanceof ACStackTraceFragment) {
				String wSubject = "Eldato Stacktrace (" + getCvApplication().getLoginTenant() + ")";
				String wContent = ((ACStackTraceFragment)wSelectedFragment).buildEmailContent();
				AndroidApplicationProvider.getInstance().mailTo(null, wSubject, new Date().toString() + "\n\n" + wContent);					
			}
			wHandled = true;
		}
		return wHandled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);
		// Hides every item and then shows the set for the current page: Filter, Clear and Email on
		// the log page, Clear and Email otherwise. The page is matched against findLogFrag by
		// identity.
		Fragment wCurrent = ((PagerAdapter) cViewPager.getAdapter()).getItem(cViewPager.getCurrentItem());
		fFilterLogMI.setVisible(false);
		fClearLogMI.setVisible(false);
		fEmailMI.setVisible(false);
		fRefreshMI.setVisible(false);
		if (wCurrent==findLogFrag()) { // log
			fFilterLogMI.setVisible(true);
			fClearLogMI.setVisible(true);
			fEmailMI.setVisible(true);
		} else { // stack trace
			fClearLogMI.setVisible(true);
			fEmailMI.setVisible(true);
		}
		return true;
	}
	
	/**
	 * Returns the first ACLogFragment in the adapter, or null if there is none.
	 */
	private ACLogFragment findLogFrag() {
		ACLogFragment wAnswer = null;
		PagerAdapter wPA = ((PagerAdapter)cViewPager.getAdapter());
		for (int wI = 0; wI < wPA.getCount(); wI++) {
			Fragment wF = wPA.getItem(wI);
			if (wF instanceof ACLogFragment) {
				wAnswer = (ACLogFragment)wF;
				break;
			}
		}
		return wAnswer;
	}
	
	/**
	 * Returns the adapter position of the given fragment, compared by identity, or -1 if it is
	 * absent.
	 */
	private int findIndexOf(Fragment pFrag) {
		int wAnswer = -1;
		PagerAdapter wPA = ((PagerAdapter)cViewPager.getAdapter());
		for (int wI = 0; wI < wPA.getCount(); wI++) {
			if (wPA.getItem(wI)==pFrag) {
				wAnswer = wI;
				break;
			}
		}
		return wAnswer;
	}

	/**
	 * Moves the pager to the page at the selected tab's position. Unselect and reselect do
	 * nothing.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener {

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			cViewPager.setCurrentItem(tab.getPosition());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// NOOP
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// NOOP
		}
	}

	/**
	 * Serves a fixed list of fragments and keeps that list in step with the fragments the
	 * FragmentManager actually attaches.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fFragments;

		public PagerAdapter(FragmentManager pFM, List<Fragment> pFragments) {
			super(pFM);
			fFragments = pFragments;
		}

		@Override
		public Fragment getItem(int pPosition) {
			return fFragments.get(pPosition);
		}

		@Override
		public Object instantiateItem(ViewGroup pContainer, int pPosition) {
			Fragment wF = (Fragment) super.instantiateItem(pContainer, pPosition);
			// The FragmentManager may return a different instance than the one in the list, for
			// example one restored after recreation. Storing that instance keeps getItem and the
			// identity checks pointing at the fragment on screen.
			fFragments.set(pPosition, wF);
			return wF;
		}

		@Override
		public int getCount() {
			return fFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int pPosition) {
			return "Not intended for tabs";
		}
	}
	
	/**
	 * The dialog is prefilled with the raw stored term. Find stores the typed text and Clear
	 * empties it, and both then refresh the log page. Cancel leaves the term as it was.
	 */
	private void promptFilter() {
		AlertDialog.Builder wB = new AlertDialog.Builder(this);
		wB.setTitle("Filter");
		String wType = " log ";
		wB.setMessage("Enter a term to be searched for throughout the" + wType + "data.");
		final EditText wTextEntryView = new EditText(this);
		wTextEntryView.setText(fLogFilterTerm);
		wB.setView(wTextEntryView);
		wB.setPositiveButton("Find",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											AppConsoleActivity.this.fLogFilterTerm = wTextEntryView.getText().toString();
											AppConsoleActivity.this.findLogFrag().refresh();
										}
									});
		wB.setNeutralButton("Clear",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												AppConsoleActivity.this.fLogFilterTerm = "";
												AppConsoleActivity.this.findLogFrag().refresh();
											}
										});

		wB.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Canceled.
										}
									});
		wB.create().show();
	}
	
	private Fragment getSelectedFrag() {
		int wCurrentPage = cViewPager.getCurrentItem();
		return ((PagerAdapter) cViewPager.getAdapter()).getItem(wCurrentPage);	
	}
	
	/**
	 * Posts the change through fHandler, so callers need the handler that onCreate creates, and
	 * the window change runs on that handler's thread.
	 */
	private void setTitleSpinner(final boolean pOn) {
		fHandler.post(new Runnable() {
			@Override
			public void run() {
				if (pOn) {
					AppConsoleActivity.this.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
					CvLog.d("Spinner on");
				} else {
					AppConsoleActivity.this.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
					CvLog.d("Spinner off");
				}
			}
		});
	}
	
}
