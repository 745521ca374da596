/*
 * Shared behavior for both activity base classes: theming, dialogs, toasts and progress dialogs
 * posted on a Handler, back-press state, session checks on resume, and menu-action building.
 * Static state is held per process: whether a provider has been primed, and a single pending
 * redirection that the next resume with extended behavior opens. A helper made by the copy
 * constructor sends its alert, pending-finish and going-back reads and writes to the root helper,
 * so copies of one activity share those flags. An alert is shown by storing the dialog, bumping
 * the static id and calling showDialog; onCreateDialog then hands the stored dialog back once.
 */
package com.eldato.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.WindowManager;
import android.widget.Toast;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.CvFactory;
import com.eldato.android.CvLog;
import com.eldato.android.CvProgressDialog;
import com.eldato.android.WSUtil;
import com.eldato.android.library.v2.R;
import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.JSONCall;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.controller.view.AbstractViewController;
import com.selnero.java.client.controller.view.ControlledViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * abstraction for re-used code between CvActivity and CvListActivity
 */
public class CvActivityUtil {

	/**
	 * A counter, not a fixed id. Each alert pre-increments it, so the first alert uses 1001 and
	 * the next 1002. Because Android caches dialogs by id, each alert reaches onCreateDialog again
	 * instead of reusing an old dialog.
	 */
	private static int DIALOG_ALERT = 1000;

	/**
	 * Set by ensureSystemPrimed and cleared by destroy. Because it is static, one provider is
	 * created per process until destroyAll runs.
	 */
	private static boolean fSystemPrimed;
	/**
	 * Read, cleared and opened by the next onResume with extended behavior, in whichever activity
	 * resumes first.
	 */
	private static WSRedirection fPendingRedirection;

	/**
	 * Applies the app theme and, for secure apps, the secure window flag to the activity
	 * @param pActivity
	 */
	public static void applyTheme(Activity pActivity) {
		// Without an application instance, no theme or secure flag is applied and the activity
		// keeps its default theme.
		try {
			Application.getInstance();
		} catch (RuntimeException wRE) { /* no application, leave this to login */
			return;
		}

		EldatoPreferences.getInstance(pActivity);
		pActivity.setTheme(R.style.CvLightTheme);

		//Secure application is FLAG_SECURE, which means the user cannot screen capture the screen
		AndroidApplicationProvider.getInstance();
		// FLAG_SECURE is added only on Honeycomb or later, and only when the application reports
		// that it is secure.
		if (AndroidApplicationProvider.isOsHoneycombOrGreater() && Application.getInstance().getTPIsSecureApp()) {
			pActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	public static void destroy() {
		fSystemPrimed = false;
	}

	/**
	 * Creates the provider once per process; later calls do nothing until destroy resets the flag.
	 */
	public static void ensureSystemPrimed(Activity pActivity) {
		if (! fSystemPrimed) {
			fSystemPrimed = true;
			CvFactory.getInstance().newProvider(pActivity);
		}
	}

	public static int getAccentColor(Resources pResources){
		return  pResources.getColor(R.color.accent_color_light);
	}

	public static void setPendingRedirection(WSRedirection pPendingRedirection) {
		fPendingRedirection = pPendingRedirection;
	}
	
	public static int getWarningColor(Resources pResources){
		return   pResources.getColor(R.color.warning_color_light);
	}

	private Dialog fAlertDialogPrivate;
	private AndControllerContext fContext;
	/**
	 * Tri-state. Null means back has not been pressed, and true means the back work has run. A
	 * non-null false makes the next press force the application closed.
	 */
	private Boolean fGoingBack;
	private Handler fHandler;
	private CvActivityI fActivity;
	/**
	 * Points to the root helper when this object is a copy, and is null in the root, whose private
	 * fields hold the shared state.
	 */
	private CvActivityUtil fOriginalUtil;
	private boolean fAlertOpenPrivate;
	private boolean fPendingFinishPrivate;
	private ProgressDialog fProgressDialog;
	private boolean fIsDestroyed = false;
	/**
	 * Set when a resume opens a pending redirection. It is cleared on the next resume, or when
	 * opening fails.
	 */
	private boolean fTemporaryResume;

	/**
	 * Requests the progress window feature, makes this activity current in the provider, and
	 * registers the activity as a close listener on its controller. Because of the window-feature
	 * request, it must run before content is set.
	 */
	public CvActivityUtil(CvActivityI pActivity, AndControllerContext pContext) {
		fActivity = pActivity;
		fHandler = new Handler();
		fContext = pContext;
		getCvActivity().initProgressBar();
		if (getAndroidApplicationProvider() != null) {
			getAndroidApplicationProvider().setCurrentActivity(getCvActivity());
		}
		if ((pActivity instanceof ControlledViewListener) && (getViewController() != null)) {
			getViewController().addCloseListner((ControlledViewListener) pActivity);
		}
	}

	/**
	 * Builds a copy bound to another context that shares the activity and Handler. It skips the
	 * progress, current-activity and listener setup. It stores the root helper directly, so state
	 * forwarding is always a single hop.
	 */
	public CvActivityUtil(CvActivityUtil pCloneFrom, AndControllerContext pContext) {
		fActivity = (CvActivityI) pCloneFrom.getActivity();
		fHandler = pCloneFrom.getHandler();
		fContext = pContext;
		fOriginalUtil = pCloneFrom.getOriginalUtil();
	}
	
	public Activity getActivity() {
		return getCvActivity().getActivity();
	}

	public CvActivityI getCvActivity() {
		return fActivity;
	}

	/**
	 * Each private getter and setter pair here forwards to the root helper when this object is a
	 * copy, so every copy reads and writes one field.
	 */
	private Dialog getAlertDialog() {
		return (fOriginalUtil != null) ? fOriginalUtil.getAlertDialog() : fAlertDialogPrivate;
	}

	private void setAlertDialog(Dialog pAlertDialog) {
		if (fOriginalUtil != null) {
			fOriginalUtil.setAlertDialog(pAlertDialog);
		} else {
			fAlertDialogPrivate = pAlertDialog;
		}
	}

	private boolean getAlertOpen() {
		return (fOriginalUtil != null) ? fOriginalUtil.getAlertOpen() : fAlertOpenPrivate;
	}

	private void setAlertOpen(boolean pAlertOpen) {
		if (fOriginalUtil != null) {
			fOriginalUtil.setAlertOpen(pAlertOpen);
		} else {
			fAlertOpenPrivate = pAlertOpen;
		}
	}

	public Runnable getBackRunnable(final Activity pActivity ) {
		return new Runnable() {
			@Override
			public void run() {
				// nothing to do ...
			}
		};
	}

	/**
	 * Finishes the given activity. Anything thrown by finish is shown as an error instead of
	 * propagating to the back-press caller.
	 */
	public Runnable getBackRunnableUi(final Activity pActivity) {
		final Activity wThis = pActivity;
		return new Runnable() {
			@Override
			public void run () {
				try {
					wThis.finish();
				} catch (Throwable wThrowable) {
					AndroidHelper.displayError(wThrowable);
				}
			}
		};
	}

	public AndControllerContext getContext() {
		return fContext;
	}

	public CvActivityUtil getOriginalUtil() {
		return (fOriginalUtil != null) ? fOriginalUtil.getOriginalUtil() : this;
	}


	/**
	 * The application check comes first, so the controller lookup, which goes through the
	 * application instance, is never reached without one. Anything thrown while checking also
	 * counts as a crash-out.
	 */
	public boolean isCrashOut() {
		boolean wAnswer;

		if ((getAndroidApplicationProvider() == null) || (! Application.hasInstance())) {
			wAnswer = true;
		} else {
			try {
				wAnswer = ((getAndroidApplicationProvider() == null) || (getViewControllerHandle() == null) || (getViewController() == null));
			} catch (Throwable wT) {
				wT.printStackTrace();
				wAnswer = true;
			}
		}
		return wAnswer;
	}

	/**
	 * True once the flag has been set, whether to true or to false.
	 */
	public boolean isGoingBack() {
		return getGoingBack() != null;
	}

	private Boolean getGoingBack() {
		return (fOriginalUtil != null) ? fOriginalUtil.getGoingBack() : fGoingBack;
	}

	public void setGoingBack(Boolean pB) {
		if (fOriginalUtil != null) {
			fOriginalUtil.setGoingBack(pB);
		} else {
			fGoingBack = pB;
		}
	}

	public Handler getHandler() {
		return fHandler;
	}

	/**
	 * Posted to the same queue as the show in cvShowProgressDialog, so a kill requested right
	 * after a show runs after it. A destroyed helper skips this because onDestroy already
	 * dismissed the dialog.
	 */
	public void cvKillProgressDialog() {
		Runnable wR = new Runnable() {
			@Override
			public void run() {				
				if ((fProgressDialog != null) && (! fIsDestroyed)) {
					try {
						fProgressDialog.dismiss();
					} catch (Exception wE) {
						// toss it
					}
					fProgressDialog = null;
				}
			}
		};

		getHandler().post(wR);
	}

	public void cvShowAlertDialog(String pTitle, String pMessage, Drawable pIcon) {
		SpannableStringBuilder wSSB = new SpannableStringBuilder();
		wSSB.append(pMessage);
		cvShowAlertDialog(pTitle, wSSB, pIcon);
	}
	
	
	/**
	 * Marks the alert open at once, so finish calls made before the dialog appears are deferred.
	 * Continue clears the flag, then finishes the provider's current activity if the session was
	 * lost, or this activity if a finish was deferred meanwhile.
	 */
	public void cvShowAlertDialog(final String pTitle, final SpannableStringBuilder pMessage, final Drawable pIcon) {
		if (! fIsDestroyed) {
			setAlertOpen(true);
			Runnable wR = new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity())
						.setTitle(pTitle)
						.setCancelable(false)
						.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								setAlertOpen(false);
								if (AndroidHelper.getSessionNotFound()){
									AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity().finish();
								} 
								else if (isPendingFinish()) {
									finish();
								}
							}
						});
					if (pIcon != null) {
						wAB.setIcon(pIcon);
					}
					if (pMessage != null) {
						wAB.setMessage(pMessage);
					}
					// The dialog is stored before showDialog, because showDialog calls
					// onCreateDialog, which returns the stored dialog and clears it.
					setAlertDialog(wAB.create());
					getActivity().showDialog(++DIALOG_ALERT);
				}
			};
			getHandler().post(wR);
		}
	}

	public void cvShowProgressDialog(final String pTitle, final String pMessage) {
		// Only one progress dialog at a time: a call made while one exists is ignored. The object
		// is created before posting, so a second call made before the post runs is ignored too.
		if ((fProgressDialog == null) && (! fIsDestroyed)) {
			fProgressDialog = new CvProgressDialog(getActivity());
			Runnable wR = new Runnable() {
				@Override
				public void run () {
					fProgressDialog.setTitle(pTitle);
					fProgressDialog.setMessage(pMessage);
					fProgressDialog.setIndeterminate(true);
					fProgressDialog.setIcon(getActivity().getResources().getDrawable(R.drawable.progress_cell));
					fProgressDialog.setCancelable(true);
					fProgressDialog.show();
				}
			};
			getHandler().post(wR);
		}
	}

	/**
	 * Returns true when no dialog existed at call time. The posted work dismisses any current
	 * dialog and shows a new one with the new text.
	 */
	public boolean cvUpdateProgressDialog(final String pTitle, final String pMessage) {
		boolean wAnswer = (fProgressDialog == null);
		if (! fIsDestroyed) {
			Runnable wR = new Runnable() {
				@Override
				public void run() {
					if (fProgressDialog != null) {
						fProgressDialog.dismiss();
					}
					fProgressDialog = new CvProgressDialog(getActivity());
					fProgressDialog.setTitle(pTitle);
					fProgressDialog.setMessage(pMessage);
					fProgressDialog.setIndeterminate(true);
					fProgressDialog.setIcon(getActivity().getResources().getDrawable(R.drawable.progress_cell));
					fProgressDialog.setCancelable(true);
					fProgressDialog.show();
				}
			};
			getHandler().post(wR);
		}
		return wAnswer;
	}
	
	public void displayToast(String pToast) {
		displayToast(pToast, Toast.LENGTH_LONG);
	}
	
	/**
	 * Posted to the helper's Handler, so the toast is made on that Handler's thread.
	 */
	public void displayToast (final String pToast, final int pToastDuration) {
		Runnable wR = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), pToast, pToastDuration).show();
			}
		};
		getHandler().post(wR);
	}
	
	/**
	 * Finishes the activity, or defers the finish until the open alert dialog is dismissed.
	 */
	public void finish() {
		if (getAlertOpen()) {
			setPendingFinish();
		} else {
			getActivity().finish();
		}
	}
	
	/**
	 * Matched by substring on the context string; a null string gives false.
	 */
	public boolean isOptionsFormContent() {
		String wTest = getContext().getContextString();
		return ((wTest != null) && (wTest.contains("OptionsFormActivity:content")));
	}

	public boolean isOptionsFormSettings() {
		String wTest = getContext().getContextString();
		return ((wTest != null) && (wTest.contains("OptionsFormActivity:settings")));
	}

	public Dialog onCreateDialog(int pDialogId) {
		Dialog wAnswer = null;
		// Matches only the latest alert id. The stored dialog is cleared after being handed over,
		// so it is returned once.
		if (pDialogId == DIALOG_ALERT) {				
			wAnswer = getAlertDialog();
			setAlertDialog(null);
		}
		return wAnswer;
	}

	/**
	 * Keeps the shown children of pMD that have an action id and that the factory accepts. It
	 * takes local actions when pLocalActions is true and non-local actions when it is false. A
	 * CONTEXT_MENU child is processed recursively with the same filters, and that result replaces
	 * the whole answer.
	 */
	public List<DefMenuAction> menuActionsFrom(WSMenuDef pMD, String pModelHandle, boolean pLocalActions) {
		List<DefMenuAction> wAnswer = new ArrayList<DefMenuAction>();
		List<DefMenuAction> wMaContext = null;
		if (pMD != null) {
			for (WSMenuDef wMD : pMD.getMenuDefs()) {
				// a top level menu def named "CONTEXT_MENU" without an action supplies all the actions;
				// when present, only its sub menus are used.
				if ((wMD.getActionId() == null) && (wMD.getName().equals("CONTEXT_MENU"))) {
					wMaContext = menuActionsFrom(
							wMD,
							pModelHandle,
							pLocalActions
					);
					// Children after CONTEXT_MENU are not examined. Actions collected before it
					// are dropped at the return.
					break;
				}
				// only menus shown on the menu and carrying an action id become actions
				if (wMD.getShowOnMenu()) {
					// Each action carries this helper's controller handle and the given model
					// handle.
					DefMenuAction wMA = new DefMenuAction(wMD, getViewControllerHandle(), pModelHandle);
					boolean wIsLocalAction = WSUtil.isLocalMenuAction(wMD);
					if (CvFactory.getInstance().includeMenuOption(wMA) && (wMD.getActionId() != null)) {
						if (pLocalActions && wIsLocalAction) {
							wAnswer.add(wMA);
						} else if ((! pLocalActions) && (! wIsLocalAction)) {
							wAnswer.add(wMA);
						}
					}
				}
			}
		}
		return (wMaContext != null) ? wMaContext : wAnswer;
	}
	
	/**
	 * The first press runs the back work through AndroidHelper, then the UI runnable (which by
	 * default finishes the activity), then sets the flag, so later presses do nothing. A press
	 * after the flag was set to false forces the application closed, and finishes the activity if
	 * closing throws.
	 */
	public void onBackPressed(Runnable pRun, Runnable pRunUi, String pTitle, String pStatus) {
		if (! isGoingBack()) {
			if (pTitle == null) {
				AndroidHelper.doWithNoStatus(pRun, null);
			} else {
				AndroidHelper.doWithStatus(pRun, null, pTitle, pStatus);
			}
			if (pRunUi != null) {
				pRunUi.run();
			}
			setGoingBack(true);
		} else if (! getGoingBack()) {
			// probably a redundant press of back to exit the activity prematurely ...
			try {
				getAndroidApplicationProvider().closeApplicationForced();
			} catch (Throwable wT) {
				wT.printStackTrace();
				getActivity().finish();
			}
		}
	}
	
	/**
	 * Marked destroyed first, so new alert and progress requests, and a kill already posted, are
	 * skipped.
	 */
	public void onDestroy() {
		fIsDestroyed = true;
		if ((fProgressDialog != null) && (fProgressDialog.isShowing())) {
			try {
				fProgressDialog.dismiss();
			} catch (Exception wE) {
				// toss it
			}
		}
		fProgressDialog = null;
	}
	
	public void onResume(boolean pExtendedBehavior) {
		// Reset on every resume, so isTemporaryResume reports only a resume that opened a
		// redirection.
		fTemporaryResume = false;
		getAndroidApplicationProvider().setCurrentActivity(getCvActivity());
		styleActionBar();
		// with extended behavior, check for a lost or locally expired session, a destroyed
		// dialog controller and a pending redirection to open.
		if (pExtendedBehavior) {
			// The session checks win. If this branch or the next is taken, the pending redirection
			// stays for a later resume.
			if ((AndroidHelper.getSessionNotFound()) || (isSessionLocallyExpired())) {
				getCvActivity().handleSessionNotFound();
			} else if ((getViewController() instanceof AbstractDialogViewController) && (((AbstractDialogViewController) getViewController()).isDestroyed())) {
				// finish is deferred while an alert is open.
				finish();
			
			} else if (fPendingRedirection != null) {
				fTemporaryResume = true;
				final WSRedirection wR = fPendingRedirection;
				Runnable wRun = new Runnable() {
					@Override
					public void run() {
						try {
							Application.getInstance().open(wR);
						} catch (Exception wE) {
							fTemporaryResume = false;
							AndroidHelper.displayError(wE);
						}
					}
				};
				// Cleared before the work runs, so another resume cannot open the same redirection
				// twice.
				fPendingRedirection = null;
				AndroidHelper.doWithStatus(
						wRun,
						AndroidHelper.BUILDING_PAGE,
						AndroidHelper.WIRELESS_TRANSFER
				);
			}
		}
	}

	public boolean isPendingFinish() {
		return (fOriginalUtil != null) ? fOriginalUtil.isPendingFinish() : fPendingFinishPrivate;
	}

	public void setPendingFinish() {
		if (fOriginalUtil != null) {
			fOriginalUtil.setPendingFinish();
		} else {
			fPendingFinishPrivate = true;
		}
	}

	/**
	 * Only a FragmentActivity with an action bar gets the style; other activities are left
	 * unchanged.
	 */
	public void styleActionBar() {
		Activity wA = getCvActivity().getActivity();
		if (wA instanceof FragmentActivity) {
			ActionBar wAB = ((FragmentActivity) wA).getActionBar();
			if (wAB != null) {
				GlobalGML.applyActionBarStyle(wAB);
			}
		}
	}
	
	/**
	 * Copies read the root helper's flag, so they see what the root's resume recorded.
	 */
	public boolean isTemporaryResume() {
		boolean wAnswer;
		if (getOriginalUtil() == this) {
			wAnswer = fTemporaryResume;
		} else {
			wAnswer = getOriginalUtil().isTemporaryResume();
		}
		return wAnswer;
	}

	/**
	 * Looks the controller up by this context's handle on every call. A missing controller is
	 * logged and returned as null.
	 */
	public AbstractViewController getViewController() {
		AbstractViewController wAnswer = getCvApplication().getViewController(getViewControllerHandle());
		if (wAnswer == null) {
			CvLog.d("View controller not found for viewControllerHandle: " + getViewControllerHandle());
		}
		return wAnswer;
	}
	
	public String getViewControllerHandle() {
		return getContext().getViewControllerHandle();
	}

	/**
	 * Method to get the CvApplication instance.
	 * @return the CvApplication instance
	 */
	protected Application getCvApplication() {
		return Application.getInstance();
	}


	/**
	 * Method to get the AndroidApplicationProvider instance.
	 * @return the AndroidApplicationProvider instance
	 */
	protected AndroidApplicationProvider getAndroidApplicationProvider(){
		return AndroidApplicationProvider.getInstance();
	}

	/**
	 * Expired only when a last activity time is recorded (greater than zero) and the idle time
	 * exceeds the client timeout. For example, a 15-minute timeout gives 15*60*1000 = 900000 ms,
	 * so 900001 ms idle has expired and exactly 900000 has not.
	 */
	protected boolean isSessionLocallyExpired() {
		boolean wResult = false;
		if ( JSONCall.getLastActivityTime() > 0 ) {
			long wLocalTimeout = (this.getCvApplication().getTPClientTimeoutMinutes() * 60 * 1000);
			long wIdleTime = new Date().getTime() - JSONCall.getLastActivityTime();
			if ( wIdleTime > wLocalTimeout ) {
				wResult = true;
			} else {
				wResult = false;
			}
			CvLog.d(String.format("Local session time out check idleTime(%d) > localTimeout(%d) = %s", wIdleTime, wLocalTimeout, wResult));
		}
		return wResult;
	}
}
