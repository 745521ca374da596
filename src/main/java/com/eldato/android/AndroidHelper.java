/*
 * Static UI helpers that show errors, information and toasts on the current activity and run work
 * with progress feedback. The displayError overloads build a styled message through the
 * application provider. In diagnostics mode they append a stack trace and record it as a
 * StackTrace entry. They then show either ErrorPopupActivity or an alert dialog. doWithNoStatus
 * and doWithStatus move work to a new thread when called on the UI thread, run it inline
 * otherwise, and afterwards post an optional follow-up runnable to the activity handler. The
 * title-bar spinner is reference counted in fSyncProgressCount.
 */
package com.eldato.android;

import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Window;

import com.eldato.android.activity.CvActivityI;
import com.eldato.android.activity.ErrorPopupActivity;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.UiUtil;
import com.eldato.soi.v02.connector.json.WSException;
import com.selnero.java.client.Application;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.ServiceExceptionNA;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class AndroidHelper
{
	public static String BUILDING_PAGE = "Building page";
	public static String REFRESHING = "Refreshing";
	public static String WIRELESS_TRANSFER = "Wireless transfer...";
	
	/**
	 * Flag only stored and returned here; nothing in this class reads it.
	 */
	static private boolean fSessionNotFound = false;

	static public boolean getSessionNotFound()              { return fSessionNotFound; }
	static public void setSessionNotFound(boolean pState)   { fSessionNotFound = pState; }

	static public void aPerfectBreakpoint() { /* This method is here to be a good thread for a break point, if used sparingly */ }

	/**
	 * The title comes from the application provider's mapping of the exception.
	 */
	static public void displayError(Throwable pThrowable)                      { displayError(Application.getInstance().getApplicationProvider().getTitleForException(pThrowable), pThrowable); }
	static public void displayError(String pTitle, Throwable pThrowable)
	{
		aPerfectBreakpoint();

		pThrowable.printStackTrace();

		// The provider must return a SpannableStringBuilder, otherwise this cast throws
		// ClassCastException.
		SpannableStringBuilder wSSB = (SpannableStringBuilder)Application.getInstance().getApplicationProvider().getMessagesForException(pThrowable);
		appendStackTrace(wSSB, pThrowable);

		//  open our custom dialog which will allow the SpannableString to preserve style (hyperlinks, bold, etc)
		if(pThrowable instanceof ServiceExceptionNA) {
			Intent wIntent = ErrorPopupActivity.newIntent(pTitle, SpannableString.valueOf(wSSB), R.drawable.ic_dialog_alert);
			getCurrentActivity().getActivity().startActivity(wIntent);
		}
		else
			getCurrentActivity().getUtil().cvShowAlertDialog(pTitle, wSSB, getCurrentActivity().getActivity().getResources().getDrawable(R.drawable.ic_dialog_alert));

	}

	/**
	 * Shows the exception's wrapped WS exception instead of the ServiceException itself.
	 */
	static public void displayError(String pTitle, ServiceException pServiceException) { displayError(pTitle, pServiceException.getWsException()); }

	static public void displayError(WSException pException)                      { displayError(pException.getTitle(), pException); }
	/**
	 * Unlike the Throwable overload, this prints no stack trace to the console and always uses the
	 * alert dialog.
	 */
	static public void displayError(String pTitle, WSException pException)
	{
		aPerfectBreakpoint();

		SpannableStringBuilder wSSB = (SpannableStringBuilder)Application.getInstance().getApplicationProvider().getMessagesForException(pException);
		appendStackTrace(wSSB, pException);

		getCurrentActivity().getUtil().cvShowAlertDialog(pTitle, wSSB, getCurrentActivity().getActivity().getResources().getDrawable(R.drawable.ic_dialog_alert));
	}

	static public void displayError(String pTitle, String pMessage)
	{
		aPerfectBreakpoint();
		getCurrentActivity().getUtil().cvShowAlertDialog(pTitle, pMessage, getCurrentActivity().getActivity().getResources().getDrawable(R.drawable.ic_dialog_alert));
	}

	static public void displayInformation(String pTitle, String pMessage)
	{
		aPerfectBreakpoint();
		getCurrentActivity().getUtil().cvShowAlertDialog(pTitle, pMessage, getCurrentActivity().getActivity().getResources().getDrawable(R.drawable.ic_dialog_info));
	}

	static public void displayToast(String pToast)                  { getCurrentActivity().getUtil().displayToast(pToast); }
	static public void displayToast(String pToast, int pDuration)   { getCurrentActivity().getUtil().displayToast(pToast, pDuration); }

	///////////////////////////////////////////////////////////////////////////
	// Helpers that run work with or without a progress indicator
	///////////////////////////////////////////////////////////////////////////
	
	static public final void doOnLooper(Runnable pRun)
	{
		// On the UI thread the runnable is deferred by posting it to the current activity's
		// handler; on any other thread it runs at once on the calling thread.
		if (UiUtil.isUiThread())
		{ AndroidApplicationProvider.getInstance().getCurrentActivity().getUtil().getHandler().post(pRun); }
		else
		{ pRun.run(); }
	}
	
	static public final void doWithNoStatus(Runnable pRun) { doWithNoStatus(pRun, null); }
	static public final void doWithNoStatus(final Runnable pRun, final Runnable pUiRun)
	{
		if (UiUtil.isUiThread())
		{
			// Work is moved off the UI thread so it does not block the interface.
			Thread wThread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Progress is turned on before the work. The finally blocks still post
						// pUiRun and turn progress off if pRun throws, and the exception then ends
						// the worker thread.
						setTitleProgressOn();
						if (pRun != null)  { pRun.run(); }
					}
					finally
					{
						try
						{
							if (pUiRun != null)
							{ getCurrentActivity().getUtil().getHandler().post(pUiRun); }
						}
						finally
						{   setTitleProgressOff(); }
					}
				}
			});

			wThread.start();
		}
		else
		{
			// Off the UI thread the work runs synchronously on the caller's thread with the same
			// on/off bracketing.
			try
			{
				setTitleProgressOn();
				if (pRun != null)  { pRun.run(); }
			}
			finally { try { if (pUiRun != null) { getCurrentActivity().getUtil().getHandler().post(pUiRun); } } finally { setTitleProgressOff(); } }
		}
	}
	
	///////////////////////////////////////////////////////////////////////////

	static public final void doWithStatus(final Runnable pRun, String pTitle, String pStatus)
	{
		doWithStatus(pRun, null, pTitle, pStatus);
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	static public final void doWithStatus(final Runnable pRun, final Runnable pUiRun, String pTitle, String pStatus)
	{
		String wStatus;
		
		// A null status falls back to WIRELESS_TRANSFER.
		if (pStatus == null)  { wStatus = WIRELESS_TRANSFER; }
		else                  { wStatus = pStatus; }
		
		if (UiUtil.isUiThread())
		{
			// The activity is captured before the thread starts, so the dialog is killed on the
			// activity that showed it. pUiRun, however, goes to whichever activity is current when
			// the work finishes.
			final CvActivityI wCurrentActivity = getCurrentActivity();
			wCurrentActivity.getUtil().cvShowProgressDialog(pTitle, wStatus);
			Thread wThread = new Thread(new Runnable()
			{
				public void run()
				{
					try { pRun.run(); }
					finally { wCurrentActivity.getUtil().cvKillProgressDialog(); if (pUiRun != null) { getCurrentActivity().getUtil().getHandler().post(pUiRun); } }
				}
			});

			wThread.start();
		}
		else
		{
			final CvActivityI wCurrentActivity = getCurrentActivity();
			// Off the UI thread the existing progress dialog is updated. It is killed afterwards
			// only when this call returned true, so a dialog shown by an enclosing call is left to
			// that caller.
			boolean wDialogCreated = getCurrentActivity().getUtil().cvUpdateProgressDialog(pTitle, wStatus);
			try { pRun.run(); }
			finally
			{
				if (wDialogCreated)  { wCurrentActivity.getUtil().cvKillProgressDialog(); }
				if (pUiRun != null) { getCurrentActivity().getUtil().getHandler().post(pUiRun); }
			}
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Minor support helpers
	///////////////////////////////////////////////////////////////////////////
	
	private static void appendStackTrace(SpannableStringBuilder pSSB, Object pException)
	{
		// Stack traces are attached only in diagnostics mode.
		if (AndroidApplicationProvider.getInstance().getDiagnosticsMode())
		{
			String wStackTrace = null;
			// Order matters: a ServiceException uses its origin trace, any other Exception prints
			// its own trace, and the WSException branch is reached only for a non-Exception
			// object.
			if (pException instanceof ServiceException)         { wStackTrace = ((ServiceException)pException).getOriginStackTrace(); }
			else if (pException instanceof Exception)           { StringWriter wStream = new StringWriter(); ((Exception)pException).printStackTrace(new PrintWriter(wStream)); wStackTrace = wStream.toString(); }
			else if (pException instanceof WSException)         { wStackTrace = ((WSException)pException).getStackTrace().toString(); }
			// The entry records the message before the trace is appended; the trace then follows a
			// separator line in the shown text.
			if (wStackTrace != null)
			{  AndroidApplicationProvider.getInstance().addSystemStackTraceEntry(new StackTrace(pSSB.toString(), wStackTrace)); pSSB.append("\n**********\n" + wStackTrace); }
		}
	}

	/**
	 * Convenience
	 */
	private static CvActivityI getCurrentActivity()
	{
		// The application provider must be an AndroidApplicationProvider, otherwise this cast
		// throws.
		return ((AndroidApplicationProvider)Application.getInstance().getApplicationProvider()).getCurrentActivity();
	}
	
	// Title bar progress indicator, reference counted across concurrent users
	
	static private void setTitleProgressOff()
	{
		if (UiUtil.isUiThread()) { setTitleProgressOffSynchronized(); }
		else
		{
			Runnable wR = new Runnable()
			{
				@Override
				public void run() { setTitleProgressOffSynchronized(); }
			};

			AndroidApplicationProvider.getInstance().getCurrentActivity().getUtil().getHandler().post(wR);
		}
	}

	/**
	 * Number of active progress users. It is touched only through the *Synchronized methods, which
	 * the on/off wrappers call directly on the UI thread or through a post to the activity
	 * handler.
	 */
	static private int fSyncProgressCount;
	static private void setTitleProgressOffSynchronized()
	{
		// The count is clamped at zero so surplus offs cannot go negative. For two overlapping
		// tasks: on makes 1, on makes 2, off makes 1 and the spinner stays, off makes 0 and the
		// spinner hides.
		fSyncProgressCount--;
		if (fSyncProgressCount <= 0)
		{
			fSyncProgressCount = 0;
			getTitleWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
		}
	}

	static private void setTitleProgressOn()
	{
		if (UiUtil.isUiThread()) { setTitleProgressOnSynchronized(); }
		else
		{
			Runnable wR = new Runnable()
			{
				@Override
				public void run() { setTitleProgressOnSynchronized(); }
			};

			AndroidApplicationProvider.getInstance().getCurrentActivity().getUtil().getHandler().post(wR);
		}
	}

	static private void setTitleProgressOnSynchronized()
	{
		// Every on call shows the spinner again, regardless of the count.
		fSyncProgressCount++;
		getTitleWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
	}

	static private Window getTitleWindow()
	{
		return AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity().getWindow();
	}

	///////////////////////////////////////////////////////////////////////////
	// Supporting Classes

	static public class StackTrace
	{
		/**
		 * User-facing message text as it was before the trace was appended.
		 */
		public final String message;
		public final String stackTrace;
		public final Date createdAt;

		public StackTrace(String pMessage, String pStackTrace)
		{
			message = pMessage;
			stackTrace = pStackTrace;
			// Time the entry was recorded.
			createdAt = new Date();
		}
	}

}
