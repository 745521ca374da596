/*
 * Sets up and serves the Android side of the client: the constructor builds the shared
 * Application, wires in display, formatter, crash-reporting and call-status hooks, and reports
 * device properties to it. Platform actions such as dialing, mailing, opening URLs, file picking,
 * closing and redirecting go through the activity stored by setCurrentActivity. Most instance
 * methods reach the screen through getCurrentActivity, so an activity must be set before they run.
 * Results and data are cached in static and instance fields: screen density, landscape-tab choice,
 * diagnostics flag, capped call and stack-trace logs, and per-model UI dirty state.
 */
package com.eldato.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.eldato.android.activity.CvActivity;
import com.eldato.android.activity.CvActivityI;
import com.eldato.android.activity.DocumentActivity;
import com.eldato.android.activity.DocumentFileActivity;
import com.eldato.android.activity.DocumentImageActivity;
import com.eldato.android.activity.FilePickerActivity;
import com.eldato.android.activity.ForceResumeActivity;
import com.eldato.android.activity.ForcedCloseActivity;
import com.eldato.android.field.controller.ImageChooser;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.UrlUtil;
import com.eldato.android.view.controller.AndEditorViewController;
import com.eldato.android.view.controller.AndFindViewController;
import com.eldato.android.view.controller.AndHomeController;
import com.eldato.android.view.controller.AndLogonViewController;
import com.eldato.android.view.controller.AppConsoleController;
import com.eldato.soi.v02.connector.json.JSONCall;
import com.eldato.soi.v02.connector.json.JSONCallStats;
import com.eldato.soi.v02.connector.json.StatusMonitor;
import com.eldato.soi.v02.connector.json.StatusMonitorListener;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSException;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.eldato.soi.v02.connector.json.WSUserMessage;
import com.eldato.soi.v02.connector.json.WSWorkbenchLaunchAction;
import com.selnero.java.client.Application;
import com.selnero.java.client.ApplicationProvider;
import com.selnero.java.client.HostAccessDefinition;
import com.selnero.java.client.MobileDisplay;
import com.selnero.java.client.PropertyFormatter;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.controller.view.AbstractViewController;
import com.selnero.java.client.controller.view.ExceptionUtil;
import com.selnero.java.client.controller.view.QueryViewController;
import com.selnero.java.client.view.AbstractControlledView;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * A single live instance is published through the static fInstance on construction and cleared by
 * destroy. It also listens to JSON call completion and to preference changes so the diagnostics
 * flag stays current.
 */
public class AndroidApplicationProvider implements ApplicationProvider, StatusMonitorListener, SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String ELDATO = "eldato";

	/**
	 * Set at the start of the constructor, before anything else runs, so static helpers that call
	 * getInstance work during construction; null again after destroy.
	 */
	private static AndroidApplicationProvider fInstance;
	private static CvLog.Tracer fTracer;

	/**
	 * Resets the static flag raised by requestNotificationsLauncher; launchNotificaitonsLauncher
	 * calls this once it has handed the launch to the status display.
	 */
	public static void clearNotificationsLauncherRequest() {
		fAlertsLauncherRequested = false;
	}

	public static AndroidApplicationProvider getInstance() {
		return fInstance;
	}
	/**
	 * Cached after the first call to getDenisityDPI, so later calls return the density of
	 * whichever activity was passed first, even if another activity asks.
	 */
	private static Integer fDensityDPI;

	/**
	 * Reads DisplayMetrics.densityDpi from the given activity's default display only while the
	 * cache is empty; e.g. a 480 dpi device caches 480 and returns it forever after.
	 */
	public static int getDenisityDPI(Activity pContext) {
		if (fDensityDPI == null) {
			DisplayMetrics dm = new DisplayMetrics();
			pContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
			fDensityDPI = dm.densityDpi;
		}
		return fDensityDPI;
	}

	/**
	 * Each of these version checks compares the running SDK level with the named release code, so
	 * it returns true on that release and every later one.
	 */
	public static boolean isOsHoneycombOrGreater() {
		int wHC = Build.VERSION_CODES.HONEYCOMB;
		return (Build.VERSION.SDK_INT >= wHC);
	}

	public static boolean isOsHoneycombMR2OrGreater() {
		int wHC = Build.VERSION_CODES.HONEYCOMB_MR2;
		return (Build.VERSION.SDK_INT >= wHC);
	}

	public static boolean isOsIceCreamSandwichOrGreater() {
		int wICS = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		return (Build.VERSION.SDK_INT >= wICS);
	}

	public static boolean isOsJellyBeanOrGreater() {
		int wHC = Build.VERSION_CODES.JELLY_BEAN;
		return (Build.VERSION.SDK_INT >= wHC);
	}

	public static boolean isOsKitKatOrGreater() {
		int wHC = Build.VERSION_CODES.KITKAT;
		return (Build.VERSION.SDK_INT >= wHC);
	}

    public static boolean isOsLollipopOrGreater() {
        int wHC = Build.VERSION_CODES.LOLLIPOP;
        return (Build.VERSION.SDK_INT >= wHC);
    }

	public static boolean isNotificationsLauncherRequested() {
		return fAlertsLauncherRequested;
	}

	public static void requestNotificationsLauncher() {
		fAlertsLauncherRequested = true;
	}

	/**
	 * Starts ForceResumeActivity from the current activity's context; it throws if no provider
	 * instance or no current activity has been set.
	 */
	public static void submitRefreshActivity() {
		Intent wIntent = new Intent(AndroidApplicationProvider.getInstance().getContext(), ForceResumeActivity.intentClass());
		AndroidApplicationProvider.getInstance().getContext().startActivity(wIntent);
	}

	//////////////////////////////////////////////////////////////////////////

	private static boolean fAlertsLauncherRequested;

	//////////////////////////////////////////////////////////////////////////

	static {
		fTracer =  new CvLog.Tracer(AndroidApplicationProvider.class, true);
	}

	/**
	 * Reported through getCriticalError; set to true when logoff throws inside
	 * closeApplicationRunnable.
	 */
	private boolean fCriticalError;
	/**
	 * The activity that built the provider; used for package metadata and preference lookups,
	 * whereas getContext returns the current activity instead.
	 */
	private Context fContext;
	private MobileDisplay fDisplayImpl;
	/**
	 * Guards the one-time form factor and size trace in getDisplay.
	 */
	private boolean fDisplaySizePrinted;
	private CvActivityI fCurrentActivity; //The activity in which we are dispatched	

	private Application fApplication;

	private Handler fHandler;

	/**
	 * Capped at 100 entries by addSystemCallEntry, oldest first out; only filled while diagnostics
	 * mode is on.
	 */
	private ArrayList<JSONCallStats> fSystemCallLog = new ArrayList<JSONCallStats>();  
	private ArrayList<AndroidHelper.StackTrace> fSystemStackTraceLog = new ArrayList<AndroidHelper.StackTrace>();  
	/**
	 * Null means not yet read; getDiagnosticsMode loads it lazily and onSharedPreferenceChanged
	 * refreshes it.
	 */
	private Boolean fDiagnosticsMode;
	/**
	 * Null until getHideLandscapeTabs computes it once from the current activity's screen.
	 */
	private Boolean fHideLandscapeTabs;
	/**
	 * Holds TRUE only for models explicitly marked dirty; marking a model clean removes its entry
	 * rather than storing FALSE.
	 */
	private HashMap<String, Boolean> fDirtyUiModels;
	private boolean fRedirectingToLogin; //shutdown detection

	private WSWorkbenchLaunchAction fNotificationsLauncher;

	/**
	 * Plain storage for a size set by callers; nothing in this class derives it.
	 */
	private int fDisplayHeaderFooterSize;
	private static final String TRACKER_ID = "YOUR_TRACKER_ID";
	/**
	 * Time in milliseconds at which each model was last marked clean; compared against
	 * fGlobalDirtyTime in isUiDirty.
	 */
	private HashMap<String, Long> fDirtyUiTimes = new HashMap<String, Long>();
	/**
	 * Zero until setUiDirtyAll is called; while zero, only explicit dirty flags count.
	 */
	private long fGlobalDirtyTime;

	//MUST be called before accessing the MobileDisplay instance
	public AndroidApplicationProvider(Activity pContext) {
		// The order below matters: the instance is published first, MDM values override stored
		// preferences before the Application is built, and the display implementation must exist
		// before the Application constructor receives it.
		super();
		fInstance = this;
		fContext = pContext;
		pContext.getApplication().registerActivityLifecycleCallbacks( new ApplicationLifeCycleManager() );
		
		// When MDM supplies a tenant or default user that differs from slot 0 in the preferences,
		// slot 0 is overwritten; the user change also stores an empty password.
		EldatoPreferences wCP = EldatoPreferences.getInstance(fContext);
		if ((getMdmTenantID(pContext)!=null) && (!wCP.getTenantId(0).equals(getMdmTenantID(pContext)))) {
			wCP.setTenantId(0, getMdmTenantID(pContext));
		}
		if ((getMdmDefaultUserID(pContext)!=null) && (!wCP.getUserId(0).equals(getMdmDefaultUserID(pContext)))) {
			wCP.setCredentials(0, getMdmDefaultUserID(pContext), "");
		}

		fHandler = new Handler();
		fDisplayImpl = new MobileDisplayImpl();
		AbstractDialogViewController.setCloseNoStatus(true);		
		// Created before defineDeviceProperties, which writes into getCvApplication and would
		// otherwise dereference null.
		setApplication(new Application(this, getDisplayImpl(), getMdmApiKey(pContext)));
		defineDeviceProperties(pContext);
		getCvApplication().setExplicitNavigation(false);
		fDirtyUiModels = new HashMap<String, Boolean>();
		// Registering here makes callEnd fire for every completed JSON call, which in turn reads
		// getDiagnosticsMode and so needs a current activity to exist by then.
		StatusMonitor.getInstance().addListener(this);
		PropertyFormatter.initFormatter(new CvNativeFormatter());
		
		// A Crittercism id stored in preferences wins; otherwise the library default id is used.
		String wCrittercismId = wCP.getCrittercismId()!=null ? wCP.getCrittercismId() : CrittercismUtil.getDefaultCrittercismId();
		CrittercismUtil.initWith(pContext.getApplicationContext(), wCrittercismId);

		// The static binary paths are set before any editor controller runs, since they are read
		// as shared statics.
		EditorModelController.PathForLargeBinaries = AndLocalFileUtil.getPathForLargeBinary(pContext).getAbsolutePath();
		EditorModelController.PathForPendingLargeBinaries = AndLocalFileUtil.getPathForLargeBinaryPending(pContext).getAbsolutePath();
		defineTcpMethod(pContext);
		
		//Allows network and disk access on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 		

		// Device properties are computed a second time off the main thread; whichever of the two
		// runs finishes last leaves its list in the Application.
		Runnable wR = new Runnable() {
			public void run() {
				defineDeviceProperties(pContext);
			}
		};
		(new Thread(wR)).start();
	}

	/**
	 * Appends a stack trace and drops from the front until at most 100 remain, so the newest 100
	 * are kept.
	 */
	public void addSystemStackTraceEntry(AndroidHelper.StackTrace pStackTrace) {
		fSystemStackTraceLog.add(pStackTrace);
		while (fSystemStackTraceLog.size() > 100) {
			fSystemStackTraceLog.remove(0);
		}
	}

	@Override
	public Application getCvApplication() {
		return fApplication;
	}
	
	@Override
	public String applicationVersion()
	{
		// Stays "UNKNOWN" if the package manager cannot find this package; otherwise the manifest
		// versionName is returned.
		String wAnswer = "UNKNOWN";
		try {
			PackageInfo wPI = fContext.getPackageManager().getPackageInfo(fContext.getPackageName(), 0);
			wAnswer = wPI.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return wAnswer;
	}

	/**
	 * Replaces the Application's device property list with a freshly built one; safe to call again
	 * whenever screen or locale facts may have changed.
	 */
	public void defineDeviceProperties(Context pContext) {
		getCvApplication().setDeviceProperties( newDeviceProperties(pContext) );			
	}	
	
	public Display getDisplay() {
		// Uses the current activity, so it requires setCurrentActivity to have been called.
		return getDisplay(getCurrentActivity().getActivity());
	}

	@SuppressLint("NewApi")
	public Display getDisplay(Context pContext) {
		// On the first call only, logs the form factor and pixel size; getSize is used from
		// Honeycomb MR2 on and the older width and height getters before that.
		Display wD = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (!fDisplaySizePrinted) {
			Point wSize = new Point();
			if (AndroidApplicationProvider.isOsHoneycombMR2OrGreater()) {
				wD.getSize(wSize);
			} else {
				wSize.x = wD.getWidth();
				wSize.y = wD.getHeight();
			}
			String wFormFactor = "Form factor: "+
					(isSmallFormFactor(pContext)
							?  "Small"
									: (isMediumFormFactor(pContext) ? "Medium"
											 : (isLargeFormFactor(pContext) ? "Large" 
													 						: "Unknown")));
			fTracer.trace("AndroidApplicationProvider", "FormFactor: "+ wFormFactor +"  DisplaySize: "+wSize.x+"w"+"  "+wSize.y+"h");
			fDisplaySizePrinted = true;
		}
		return wD;
	}

	public int getDisplayHeaderFooterSize() {
		return fDisplayHeaderFooterSize;
	}
	public void setDisplayHeaderFooterSize(int pSize) {
		fDisplayHeaderFooterSize = pSize;
	}

	/**
	 * Divides pixel height by the density bucket, so the result is approximate; e.g. 1920 px at
	 * 480 dpi gives 4.0 inches.
	 */
	public double getScreenHeightInInchesApproximation() {
		DisplayMetrics dm = new DisplayMetrics();
		getCurrentActivity().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return ((double)dm.heightPixels)/dm.densityDpi;
	}

	public double getScreenWidthInInchesApproximation() {
		DisplayMetrics dm = new DisplayMetrics();
		getCurrentActivity().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return ((double)dm.widthPixels)/dm.densityDpi;
	}

	/**
	 * Returns the smaller side of the current display; a 1080 by 1920 screen gives 1080 regardless
	 * of rotation.
	 */
	public int getShortDisplaySize() {
		Display wD = getDisplay();
		int wW = wD.getWidth();
		int wH = wD.getHeight();
		return Math.min(wW, wH);
	}
	
	/**
	 * Extracts a short label from the server version, or from the server path when the version is
	 * empty or null, by inspecting the segment after the last slash.
	 */
	public String getShortServerVersion()
	{
		String wAnswer = "UNKNOWN";
		String wLongVersion = Application.getInstance().getApplicationServerVersion();
		if ((wLongVersion != null) && (wLongVersion.length()!=0)) {
			// A leading slash is added so lastIndexOf finds position 0 and the same index
			// arithmetic works for a bare version.
			wLongVersion = "/" + wLongVersion;
		} else {
			wLongVersion = Application.getInstance().getServerPath();
		}
		String wSV = wLongVersion;
		
		int wI;
		wI = wSV.lastIndexOf('/');
		// Requires the pattern v1.X. with at least one character after the second dot; e.g.
		// "/v1.1.3" gives index 0, length 7, checks pass and '1' yields "V2", while "/v1.0.2"
		// yields "V1" and "/v1.1." stays "UNKNOWN".
		if ((wI+5<wSV.length()-1) && (wSV.charAt(wI+1)=='v') && (wSV.charAt(wI+2)=='1') && (wSV.charAt(wI+3)=='.') && (wSV.charAt(wI+5)=='.')) {
			if (wSV.charAt(wI+4)=='0') {
				wAnswer = "V1";
			} else if (wSV.charAt(wI+4)=='1') {
				wAnswer = "V2";
			} else {
				// Any other digit or character X after "v1." gives "V" followed by that character,
				// e.g. "v1.2.0" becomes "V2".
				wAnswer = "V"+wSV.charAt(wI+4);
			}
		}
		
		return wAnswer;
	}

	protected void setApplication(Application pApplication)
	{
		fApplication = pApplication;
	}

	public CvActivityI getCurrentActivity() {
		return fCurrentActivity;
	}

	public void setCurrentActivity(CvActivityI pActivity) {
		fCurrentActivity = pActivity;
	}
	
	@Override
	public boolean getCriticalError() {
		return fCriticalError;
	}

	@Override
	public void setCriticalError(final boolean pCriticalError) {
		fCriticalError = pCriticalError;
	}

	public Handler getHandler() {
		return fHandler;
	}

	/**
	 * These three checks compare the cached density with single DisplayMetrics constants, so
	 * densities between or beyond those buckets make all three return false.
	 */
	public boolean isLowResScreen() {
		return (getDenisityDPI(getCurrentActivity().getActivity())==DisplayMetrics.DENSITY_LOW);
	}

	public boolean isMedResScreen() {
		return (getDenisityDPI(getCurrentActivity().getActivity())==DisplayMetrics.DENSITY_HIGH);
	}

	public boolean isHighResScreen() {
		return (getDenisityDPI(getCurrentActivity().getActivity())==DisplayMetrics.DENSITY_XHIGH);
	}

	public void clearSystemCallLog() {
		fSystemCallLog.clear();
	}

	public void clearSystemStackTraceLog() {
		fSystemStackTraceLog.clear();
	}


	/**
	 * With a live session, logoff runs under a status display and the forced close follows from
	 * inside the runnable; without a session the app closes straight away.
	 */
	public void closeApplication() {
		if (getCvApplication().getSessionHandle() != null) {
			AndroidHelper.doWithStatus(closeApplicationRunnable(), "Log off", "Disconnecting...");
		} else {
			closeApplicationForced();
		}
	}

	/**
	 * CLEAR_TOP removes activities above ForcedCloseActivity if it is already in the task; the
	 * current activity's view controller context is passed along as an extra.
	 */
	public void closeApplicationForced() {
		Intent wI = new Intent(getContext(), ForcedCloseActivity.intentClass());
		wI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		wI.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", getCurrentActivity().getUtil().getContext());
		getContext().startActivity(wI);
	}

	public Context getContext() {
		// Always the current activity, not the constructing one; callers fail if no activity has
		// been set.
		return getCurrentActivity().getActivity();
	}

	public void defineTcpMethod(Context pContext) {		
		// Selects the web service implementation class by name for all JSON calls; JSONCall reads
		// this static field.
		JSONCall.webServiceClassName = "com.eldato.soi.v02.connector.json.WebService2";		
	}

	/**
	 * On the first call it also registers this provider for preference changes, so later edits to
	 * the diagnostics setting update the cached value without another read.
	 */
	public boolean getDiagnosticsMode() {
		if (fDiagnosticsMode==null) {
			EldatoPreferences.getInstance(getContext()).registerOnSharedPreferenceChangeListener(this);
			fDiagnosticsMode = EldatoPreferences.getInstance(getContext()).getDiagnostics();
		}
		return fDiagnosticsMode;
	}	

	/**
	 * Returns a snapshot array, so callers can iterate while new calls keep being logged.
	 */
	public JSONCallStats[] getSystemCallLog() {
		JSONCallStats[] wAnswer = new JSONCallStats[fSystemCallLog.size()];
		fSystemCallLog.toArray(wAnswer);
		return wAnswer;
	}

	public AndroidHelper.StackTrace[] getSystemStackTraceLog() {
		AndroidHelper.StackTrace[] wAnswer = new AndroidHelper.StackTrace[fSystemStackTraceLog.size()];
		fSystemStackTraceLog.toArray(wAnswer);
		return wAnswer;
	}

	public boolean isRootAvailable() {
		RootDetection wRD = new RootDetection();
		return wRD.isDeviceRooted();
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call; a
	 * device without a dialer gets an information dialog.
	 */
	public void dialNumber(String pNumber) {
		Intent wIntent = new Intent(Intent.ACTION_DIAL);
		wIntent.setData(Uri.parse("tel:"+pNumber));
		try {		
			getCurrentActivity().getActivity().startActivity(wIntent);
		} catch (ActivityNotFoundException e) {
			AndroidHelper.displayInformation("Error", "Your device has no application to handle this request.");
		}
	}

	/**
	 * Tears down in order: navigation is cleared while the Application still exists, then the
	 * Application is dropped and destroyed, the static instance cleared, and all tracked
	 * activities destroyed.
	 */
	public void destroy() {
		getCvApplication().clearNavigation();
		setApplication(null);
		Application.destroy();
		fInstance = null;
		CvActivity.destroyAll();
	}

	@Override
	public MobileDisplay getDisplayImpl() {
		return fDisplayImpl;
	}

	/**
	 * Maps the menu's icon name to a 16 px tool drawable; any name not listed falls back to the
	 * gray ball icon.
	 */
	public Drawable getToolDrawable(WSMenuDef pMenuDef) {
		Drawable wAnswer;
		switch (pMenuDef.getIconName()) {
		case "barcodeScan":
			wAnswer = getContext().getResources().getDrawable(R.drawable.button_barcode_16);		
			break;			
		case "envelope":
			wAnswer = getContext().getResources().getDrawable(R.drawable.button_email_16);		
			break;			
		case "fileUpload":
			wAnswer = getContext().getResources().getDrawable(R.drawable.button_file_upload_16);		
			break;	
		case "phone":
			wAnswer = getContext().getResources().getDrawable(R.drawable.button_phone_16);		
			break;			
		case "webURL":
			wAnswer = getContext().getResources().getDrawable(R.drawable.button_web_16);		
			break;			
		default:
			wAnswer = getContext().getResources().getDrawable(R.drawable.icon_ball_gray);
		}
		return wAnswer;
	}

	/**
	 * Computes once: the screen height in density-independent pixels at or below 320 hides
	 * landscape tabs, e.g. 480 px at density 1.5 gives 320 and hides them, while 720 px at density
	 * 2.0 gives 360 and shows them.
	 */
	public boolean getHideLandscapeTabs() {
		if (fHideLandscapeTabs==null) {
			DisplayMetrics wMetrics = new DisplayMetrics();
			getCurrentActivity().getActivity().getWindowManager().getDefaultDisplay().getMetrics(wMetrics);			
			if (Float.valueOf(wMetrics.heightPixels/wMetrics.density).intValue() <= 320) {
				fHideLandscapeTabs = Boolean.TRUE;
			} else {
				fHideLandscapeTabs = Boolean.FALSE;
			}
		}
		return fHideLandscapeTabs;
	}

	public void setHostAccessDefinition(HostAccessDefinition pHAD) {
		getCvApplication().setHostAccessDefinition(pHAD);
	}

	/**
	 * Small is the remainder case: true whenever neither medium nor large matches, so exactly one
	 * of the three form factor checks is true for a given context.
	 */
	public boolean isSmallFormFactor(Context pContext) {
		String wV = (pContext.getResources().getStringArray(R.array.logon_preference_form_factor_value))[1];
		return ((!isMediumFormFactor(pContext)) && (!isLargeFormFactor(pContext)));
	}

	/**
	 * Medium needs large to be false and either a stored preference equal to array entry 2 or a
	 * screen layout of LARGE or more; e.g. with no preference, a LARGE layout passes here but
	 * fails the XLARGE test for large.
	 */
	public boolean isMediumFormFactor(Context pContext) {
		String wV = (pContext.getResources().getStringArray(R.array.logon_preference_form_factor_value))[2];
		return ((!isLargeFormFactor(pContext)) && (isFormFactor(pContext, wV, Configuration.SCREENLAYOUT_SIZE_LARGE)));
	}

	/**
	 * Large matches a stored preference equal to array entry 3, or with no preference a screen
	 * layout of XLARGE.
	 */
	public boolean isLargeFormFactor(Context pContext) {
		String wV = (pContext.getResources().getStringArray(R.array.logon_preference_form_factor_value))[3];
		return isFormFactor(pContext, wV, Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	/**
	 * A stored form factor preference overrides the hardware: when it is set, only its equality
	 * with pValue counts and the screen layout is ignored. With no preference, the masked screen
	 * layout size is compared to the threshold.
	 */
	private boolean isFormFactor(Context pContext, String pValue, int pSize) {
		EldatoPreferences wCP = EldatoPreferences.getInstance(pContext);
		String wAnswer = wCP.getFormFactor();
		if (wAnswer==null) {
			if ((pContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= pSize) {
				wAnswer = pValue;
			}
		}
		return ((wAnswer!=null) && (wAnswer.equals(pValue)));
	}

	/**
	 * Builds one line per server user message, each preceded by an icon for its severity, and
	 * falls back to a fixed text, the exception message, then its name, then a generic text when
	 * nothing was produced.
	 */
	@Override
	public SpannableStringBuilder getMessagesForException(WSException pException) {
		SpannableStringBuilder wAnswer = new SpannableStringBuilder();
		List<WSUserMessage> wMessages = pException.getUserMessages();
		Activity wActivity = ((AndroidApplicationProvider)Application.getInstance().getApplicationProvider()).getCurrentActivity().getActivity();
		if ((wMessages!=null) && (wMessages.size()>0)) {
			int wI = 1;			
			for (WSUserMessage wUM: wMessages) {
				wAnswer.append("  ");
				int wImageRef;
				if (wUM.isInformational()) {
					wImageRef = R.drawable.information_16;
				} else if (wUM.isWarning()) {
					wImageRef = R.drawable.warning_annotation_16; 
				} else {
					wImageRef = R.drawable.error_annotation_16;
				}
				// The image replaces the first of the two spaces just appended (length-2 to
				// length-1), leaving one space between icon and text.
				wAnswer.setSpan(new ImageSpan(wActivity, wImageRef, ImageSpan.ALIGN_BASELINE), wAnswer.length()-2, wAnswer.length()-1, 0);

				wAnswer.append(wUM.getMessage());
				// Newlines go only between messages, so the text has no trailing line break.
				if (wI<wMessages.size()) {
					wAnswer.append("\n");
				}
				wI++;
			}
		}

		if (wAnswer.length()==0) {
			if (ExceptionUtil.isDialogModelNotFound(pException)) {
				wAnswer.append("The server-side window handler has been unexpectedly closed.");
			}
			else if ((pException.getMessage()!=null) && (pException.getMessage().trim().length()>0)) {
				wAnswer.append(pException.getMessage());
			}
		}

		if (wAnswer.length()==0) {
			if (pException.getName()!=null) {
				wAnswer.append(pException.getName());
			}
		}

		if (wAnswer.length()==0) {
			wAnswer.append("Unidentified WSException returned.");
		}

		return wAnswer;
	}
	public String getMdmApiKey(Context pContext) {
		return MdmProperties.getMdmKey(pContext);
	}

	public String getMdmDefaultUserID(Context pContext) {
		return MdmProperties.getDefaultUserId(pContext);
	}

	public String getMdmTenantID(Context pContext) {
		return MdmProperties.getTenantID(pContext);
	}

	/**
	 * Service exceptions that carry a WSException reuse the rich per-message formatting; anything
	 * else becomes plain text.
	 */
	@Override
	public Object getMessagesForException(Throwable pThrowable) {
		Object wAnswer;
		if ((pThrowable instanceof ServiceException) && (((ServiceException)pThrowable).getWsException()!=null)) {
			wAnswer = getMessagesForException(((ServiceException)pThrowable).getWsException());
		} else {
			SpannableStringBuilder wA1 = new SpannableStringBuilder();
			if (pThrowable.getMessage()!=null) {
				// Messages of five characters or fewer are followed by toString on a new line,
				// since a very short message alone says little; e.g. "x" from an
				// IllegalStateException gives "x" then "java.lang.IllegalStateException: x".
				if (pThrowable.getMessage().length()>5) {
					wA1.append(pThrowable.getMessage());
				} else {					
					wA1.append(pThrowable.getMessage());
					wA1.append("\n");
					wA1.append(pThrowable.toString());
				}
			}
			if (wA1.length()==0) {
				wA1.append(pThrowable.toString());
			}
			wAnswer = wA1;
		}
		return wAnswer;
	}
	
	@Override
	public String getTitleForException(Throwable pThrowable) {
		String wAnswer = null;
		if ((pThrowable instanceof ServiceException) && (((ServiceException)pThrowable).getWsException()!=null)) {
			wAnswer = ((ServiceException)pThrowable).getWsException().getTitle();
		} 
		// Falls back to "Error" when no WSException title exists or the title is blank.
		if ((wAnswer==null) || (wAnswer.trim().isEmpty())) {
			wAnswer = "Error";
		}
		
		return wAnswer;
	}	

	public boolean hasNotificationsLauncher() {
		return (fNotificationsLauncher!=null);
	}

	/**
	 * Ignored when push notifications are unsupported, so hasNotificationsLauncher stays false on
	 * such builds.
	 */
	public void setNotificationsLauncher(WSWorkbenchLaunchAction pLauncher) {
		if (CvFactory.getInstance().getPushNotificationsSupported()) {
			fNotificationsLauncher = pLauncher;
		}
	}

	/**
	 * Does nothing without a launcher; otherwise the launch runs under a status display titled
	 * with the launcher name, and launch errors are shown instead of thrown.
	 */
	public void launchNotificaitonsLauncher() {
		if (fNotificationsLauncher!=null) {
			Runnable wRunnable = new Runnable() {
				public void run()
				{
					try {
						Application.getInstance().launchNotifications(fNotificationsLauncher);
					} catch (Throwable wThrowable) {
						Application.getInstance().getDisplayImpl().displayError(wThrowable);
					}
				}
			};
			Application.getInstance().getDisplayImpl().doWithStatus(wRunnable, fNotificationsLauncher.getName(), "Building page");
			clearNotificationsLauncherRequest();
		}	
	}

	public void mailTo(String pAddress) {		
		mailTo(pAddress, null, null);
	}

	/**
	 * Subject and body extras are added only when given; any failure to start the mail activity is
	 * shown as an error.
	 */
	public void mailTo(String pAddress, String pSubject, String pContent) {		
		Intent wEmailIntent = new Intent(Intent.ACTION_SEND);		
		wEmailIntent.setType("text/html");
		wEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ pAddress});
		if (pSubject!=null) {
			wEmailIntent.putExtra(Intent.EXTRA_SUBJECT, pSubject);
		}
		if (pContent!=null) {
			wEmailIntent.putExtra(Intent.EXTRA_TEXT, pContent);
		}
		try {		
			getCurrentActivity().getActivity().startActivity(wEmailIntent);
		} catch (Throwable wT) {
			AndroidHelper.displayError(wT);
		}
	}

	@Override
	public String serverContractVersion()
	{
		// Reads the "server_contract_version" meta-data entry from the manifest; it is also sent
		// to the server as ClientVersion in the device properties.
		String wAnswer = "UNKNOWN";
		try {
			ApplicationInfo wAI = fContext.getPackageManager().getApplicationInfo(fContext.getPackageName(), PackageManager.GET_META_DATA);
			wAnswer = (String)wAI.metaData.get("server_contract_version");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return wAnswer;
	}

	/**
	 * The chooser is handed over through a static field of FilePickerActivity before the activity
	 * starts, since an object cannot travel in the intent extras.
	 */
	public void startFileUploadActivity(ImageChooser pImageChooser, String pRequest, int pLong, int pShort) {		
		Intent wIntent = new Intent(fContext, FilePickerActivity.intentClass());
		wIntent.putExtra(FilePickerActivity.REQUESTED_PICK_ACTION, pRequest);
		wIntent.putExtra(FilePickerActivity.LONG_SIDE, pLong);
		wIntent.putExtra(FilePickerActivity.SHORT_SIDE, pShort);
		FilePickerActivity.fImageChooser = pImageChooser;

		getCurrentActivity().getActivity().startActivity(wIntent);
	}

	/**
	 * Navigate to a URL
	 */
	public void navigateTo(String pURLInput) {
		// The MIME type is derived from the URL itself before delegating.
		navigateTo(pURLInput, DocumentActivity.getMimeTypeFromURL(pURLInput));
	}

	/**
	 * Chooses how to show a URL: with a MIME type it uses the document viewer or internal image
	 * viewer, and without one it opens the URL with ACTION_VIEW.
	 */
	public void navigateTo(String pURLInput, String pMimeType) {
		String wURL = UrlUtil.prepSpaces(pURLInput);
		if ((wURL == null) || (wURL.isEmpty())) {
			return;
		}
		boolean wInternalIntent = false;
		Intent wIntent = null;
		if (pMimeType != null) {
			// The document branch tests the MIME type derived from the URL, not pMimeType, so an
			// image URL goes here whenever third-party apps are allowed.
			if ((getCvApplication().getTPUseThirdPartyApps()) && (DocumentActivity.getMimeTypeFromURL(wURL) != null)) {
				wIntent = new Intent(getCurrentActivity().getActivity(), DocumentFileActivity.intentClass());
				wIntent.putExtra("DownloadAndDisplayActivity.doc_url", wURL);

			} else if (pMimeType.startsWith("image")) {	
				wInternalIntent = true;
				wIntent = new Intent(getCurrentActivity().getActivity(), DocumentImageActivity.intentClass());
				wIntent.putExtra("DownloadAndDisplayActivity.doc_url", wURL);

			} else {
				// No intent is built in this case, so the toast is the only outcome.
				AndroidHelper.displayToast("Unable to display URL: " + wURL);
			}
		} else {
			if (!wURL.toLowerCase().startsWith("http")) {
				wURL = "http://" + wURL;
			}				
			wIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wURL));
		}

		if (wIntent != null) {
			try {
				// Only the internal image viewer skips the third-party permission check; a failed
				// check throws and is shown through the catch below.
				if (!wInternalIntent) {
					getCvApplication().assertUseThirdPartyApps();
				}
				getCurrentActivity().getActivity().startActivity(wIntent);
			} catch (Throwable wT) {
				AndroidHelper.displayError(wT);
			}
		}

	}

	@Override
	public AbstractControlledView newEditorView(String pControllerViewHandle) {
		return null;
	}
	@Override
	public AbstractDialogViewController newEditorViewController(WSRedirection pRedirection) {
		return new AndEditorViewController(pRedirection);
	}

	@Override
	public AbstractDialogViewController newFindViewController(WSRedirection pRedirection, String pOriginatingModelHandle) {
		return new AndFindViewController(pRedirection, pOriginatingModelHandle);
	}

	@Override
	public AbstractDialogViewController newFindViewController(WSRedirection pRedirection, String pOriginatingModelHandle, Object pItem) {
		return new AndFindViewController(pRedirection, pOriginatingModelHandle, pItem);
	}

	@Override
	public AbstractControlledView newQueryView(String pControllerViewHandle) {
		return null;
	}

	@Override
	public QueryViewController newQueryViewController(WSRedirection pRedirection) {
		return null;
	}

	public void openAppConsole() {		
		AppConsoleController wC = new AppConsoleController();
		try {
			Application.getInstance().openView(wC);
		} catch (Exception e) {
			AndroidHelper.displayError("Error", e);
			e.printStackTrace();
		}
	}

	@Override
	public void redirectToHomePage() {
		// The home controller is registered as the home page before opening, so a failed open
		// leaves it in place with the startup errors recorded instead of throwing.
		AndroidHelper.doWithStatus(new Runnable() {
			public void run() 
			{
				AbstractViewController wC = new AndHomeController(new AndroidPage(AndHomeController.CONTROLLER_HANDLE));				
				getCvApplication().setHomePageController(wC);
				try {
					getCvApplication().openView(wC);
				} catch (Throwable pT) {
					((AndHomeController)wC).setStartupErrors(pT);
				}
			}}, "Logon", "Building page");
	}	

	@Override
	public void redirectToLogin() {
		// A nested call while the login view is still being opened is treated as fatal: an error
		// is shown and the app is closed, with the close running even if showing the error fails.
		if (fRedirectingToLogin) {
			try {
				getDisplayImpl().displayError("Unexpected error", "application closed (AndroidApplicationProvider.redirectToLogin)");
			} finally {
				closeApplicationForced();
			}
			return;
		}
		fRedirectingToLogin = true;
		AndLogonViewController wController = new AndLogonViewController();
		getCvApplication().clearNavigation();		
		try {
			getCvApplication().openView(wController);
		} catch (Throwable pT) {
			pT.printStackTrace();
			getDisplayImpl().displayError(pT);
			closeApplicationForced();
		}
		// Reset after both success and failure, since the catch handles every Throwable.
		fRedirectingToLogin = false;
	}

	@Override
	public boolean isTouchScreenDevice() {
		throw new RuntimeException("Need an implementation here");
	}
 
	/**
	 * A model is dirty if it was explicitly marked dirty, or if it was marked clean before the
	 * last setUiDirtyAll; e.g. clean at 1000 and global at 2000 is dirty, clean again at 3000 is
	 * not. A model never marked clean has no time and so is not affected by the global mark.
	 */
	public boolean isUiDirty(String pModelHandle) {
		Boolean w = fDirtyUiModels.get(pModelHandle);
		boolean wAnswer = (w==Boolean.TRUE);
		if ((!wAnswer) && (fGlobalDirtyTime>0)) {
			Long wDT = fDirtyUiTimes.get(pModelHandle);
			wAnswer = ((wDT != null) && (wDT < fGlobalDirtyTime));
		}
		return wAnswer;
	}

	public void setUiDirty(String pModelHandle, boolean pIsDirty) {
		// Dirty and clean are exclusive: marking dirty drops the clean time, marking clean drops
		// the dirty flag and stamps the current time.
		if (pIsDirty) {
			fDirtyUiTimes.remove(pModelHandle);
			fDirtyUiModels.put(pModelHandle, Boolean.TRUE);
		} else {
			fDirtyUiModels.remove(pModelHandle);
			fDirtyUiTimes.put(pModelHandle, System.currentTimeMillis());
		}
	}

	public void setUiDirty(WSDialogHandle pModelHandle, boolean pIsDirty) {
		setUiDirty(Application.toString(pModelHandle), pIsDirty);
	}

	/**
	 * Marks every model that has a clean time as stale without touching the maps; isUiDirty
	 * compares times on each query.
	 */
	public void setUiDirtyAll() {																														
		fGlobalDirtyTime = System.currentTimeMillis();
	}

	public boolean isValidServerVersion() {
		// Anything but "V1" counts as valid, including "UNKNOWN".
		return (!getShortServerVersion().equals("V1"));
	}

	protected Runnable closeApplicationRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				// Logoff failure still ends in a forced close, after flagging a critical error and
				// showing the problem.
				try {
					getCvApplication().logoff();
					closeApplicationForced();
				} catch (Throwable wThrowable) {
					setCriticalError(true);
					AndroidHelper.displayError(wThrowable);
					closeApplicationForced();
				}
			}
		};
	}

	//////////////////////////////////////////////////////////////////////////////////
	//StatusMonitorListener
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public void callBegin(JSONCallStats pCallStats) {
	}

	@Override
	public void callEnd(JSONCallStats pCallStats) {
		// Formats a one-line summary: server time in ms, method name, outbound and inbound sizes,
		// and total time in seconds to two decimals, e.g. 1234 ms total gives "1.23s".
		float wTotalDuration = ((float)pCallStats.getCallDuration())/1000.0F;
		NumberFormat wFormatter = new DecimalFormat("0.00");
		String wToast = pCallStats.getServerCallDuration()+"ms-"+pCallStats.getCallMethodName()+" O:"+pCallStats.getOutboundSize()+" I:"+pCallStats.getInboundSize()+"  "+wFormatter.format(wTotalDuration)+"s";
		if (getDiagnosticsMode()) {
			addSystemCallEntry(pCallStats);
		}
		fTracer.trace("callEnd", wToast);
	}


	@Override
	public void setDebugText(String pDesc, int pBeepCount) {
		AndroidHelper.displayToast(pDesc);
	}

	@Override
	public void setLocation(String pLocationString) {
	}

	//////////////////////////////////////////////////////////////////////////////////
	//OnSharedPreferenceChangeListener
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pPreferences, String pKey) {
		// Any preference key change rereads the diagnostics flag, not only the diagnostics key.
		fDiagnosticsMode = EldatoPreferences.getInstance(getContext()).getDiagnostics();
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//Private
	//////////////////////////////////////////////////////////////////////////////////
	private void addSystemCallEntry(JSONCallStats pEntry) {
		// Rechecks the flag so direct callers also respect it, then trims to the newest 100
		// entries.
		if (getDiagnosticsMode()) {
			fSystemCallLog.add(pEntry);
			while (fSystemCallLog.size() > 100) {
				fSystemCallLog.remove(0);
			}
		}
	}

	/**
	 * Serializes the default locale's codes, ISO3 codes and display names as a JSON string for the
	 * Locale device property.
	 */
	private String buildLocaleString() throws JSONException {
		Locale wDL = Locale.getDefault();
		JSONObject wJ = new JSONObject();
		wJ.put("country", wDL.getCountry());
		wJ.put("countryISO3", wDL.getISO3Country());
		wJ.put("countryDisplay", wDL.getDisplayCountry());
		wJ.put("language", wDL.getLanguage());
		wJ.put("languageISO3", wDL.getISO3Language());
		wJ.put("languageDisplay", wDL.getDisplayLanguage());
		wJ.put("variant", wDL.getVariant());
		return wJ.toString(); 
	}


	/**
	 * The token is cached in preferences; when none is stored, a Firebase token is fetched and
	 * saved, and a null result is stored too, so the fetch is retried on the next call.
	 */
	private String getDeviceID(Context pContext) {
		EldatoPreferences wCP = EldatoPreferences.getInstance(pContext);
		String wToken = wCP.getLastDeviceId();
		if (wToken==null) {
			Log.d(ELDATO,"Generating device ID token");
			wToken = FirebaseInstanceId.getInstance().getToken();
			Log.d(ELDATO,"  token: "+(wToken != null ? "received" : "null"));
			wCP.setLastDeviceId(wToken);			
		}
		return wToken;
	}
	
	/**
	 * Each property is a "Name:value" string; since exactly one form factor check is true,
	 * FormFactor is always one of array entries 1 to 3.
	 */
	private List<String> newDeviceProperties(Context pContext) {
		EldatoPreferences wCP = EldatoPreferences.getInstance(pContext); 
		List<String> wProperties = new ArrayList<String>();
		String wFormFactor = null;
		String[] wValues = pContext.getResources().getStringArray(R.array.logon_preference_form_factor_value);
		if (isSmallFormFactor(pContext)) {
			wFormFactor =  wValues[1];
		} else if (isMediumFormFactor(pContext)) {
			wFormFactor =  wValues[2];
		} else if (isLargeFormFactor(pContext)) {
			wFormFactor = wValues[3];
		}		


		boolean wGPSAvailable = false;
		// GPS support is reported only when the GPS provider appears among all providers, enabled
		// or not.
		LocationManager wLM = ((LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE));		
		List<String> wAll = wLM.getAllProviders();
		for (String wProvider: wAll) {
			if (wProvider.equals(LocationManager.GPS_PROVIDER)) {
				wGPSAvailable = true;
				break;
			}
		}

		wProperties.add("GPSSupported:"+wGPSAvailable); 
		wProperties.add("Platform:android");
		wProperties.add("PlatformVersion:"+Build.VERSION.RELEASE);
		wProperties.add("ClientVersion:"+serverContractVersion());
		Display wDisplay = getDisplay(pContext);
		wProperties.add("DisplayHeight:"+wDisplay.getHeight());
		wProperties.add("DisplayWidth:"+wDisplay.getWidth());
		int wDPI = pContext.getResources().getDisplayMetrics().densityDpi;
		wProperties.add("DisplayDPI:"+wDPI);
		String wWhiteLabelId = CvFactory.getInstance().getWhiteLabelId();
		if (wWhiteLabelId!=null) {
			wProperties.add("WhiteLabel:" + wWhiteLabelId);
		}
		wProperties.add("FormFactor:"+wFormFactor);
		// DeviceTime is the Joda ISO-8601 text with offset, and DeviceTimeZone the zone id, both
		// taken from the same instant.
		DateTime wJodaTime = new DateTime();
		wProperties.add("DeviceTime:"+wJodaTime);
		wProperties.add("DeviceTimeZone:"+wJodaTime.getZone().getID());
		// A JSON failure leaves the Locale property out rather than aborting the whole list.
		try {
			wProperties.add("Locale:"+buildLocaleString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The device description and id are sent only when push notifications are supported, since
		// the id comes from the push token.
		if (CvFactory.getInstance().getPushNotificationsSupported()) {
			wProperties.add("DeviceDesc:" + wCP.getDeviceDesc());
			wProperties.add("DeviceID:" + getDeviceID(pContext));
		}

		System.out.println("Device properties defined");
		
		return wProperties;
	}
	
}
