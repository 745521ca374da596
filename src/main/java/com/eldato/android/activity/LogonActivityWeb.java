/*
 * Shows a sign-on web page in a WebView layered over a brand-image status view, and turns the
 * session result on the sign-on response page into an app session. onCreate reads the logon URL
 * and tenant from the intent, builds the view and loads the URL. Each finished page swaps the
 * status image out for the WebView. When an eldato.net page whose URL contains "/SAMLResponse"
 * finishes, the client records a host path, arms fAwaitingSessionResult and injects script that
 * sends the page HTML to processHTML, which hands the parsed result to the logon view controller.
 * onResume clears caches, then either relaunches, redirects home or exits, depending on the tenant
 * and on sign-on progress.
 */
package com.eldato.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import com.eldato.android.AndLocalFileUtil;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.EldatoPreferencesDefaults;
import com.eldato.android.CvFactory;
import com.eldato.android.StyleUtils;
import com.eldato.android.fragment.ImageListViewFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.v2.activity.LogonActivityV2;
import com.eldato.android.v2.activity.LogonActivityWebV2;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.android.view.controller.AndLogonViewController;
import com.eldato.soi.v02.connector.json.JSONCall;
import com.eldato.soi.v02.connector.json.WSCreateSessionResult;
import com.eldato.soi.v02.connector.json.WSService;
import com.eldato.soi.v02.connector.json.WSSystemContext;
import com.selnero.java.client.Application;
import com.selnero.java.client.HostAccessDefinition;
import com.selnero.json.JSONObject;

/**
 * Logon screen that shows the web sign-on page in a WebView. When the SAML response page loads on
 * a eldato.net host, it reads the JSON session result from that page and creates the session.
 */
public class LogonActivityWeb extends CvActivity implements Brandable, MenuItem.OnMenuItemClickListener {

	/**
	 * Host suffix shared by isEldatoURL, which matches hosts, and initHostPath, which finds where
	 * the host ends in the response URL.
	 */
	private static final String ELDATO_DOMAIN = "eldato.net";

	/**
	 * Intent extra key whose value onCreate loads into the WebView.
	 */
	public static final String LOGON_URL = "ELDATO_LOGON_URL";
	
	/**
	 * Intent extra key for the tenant; onResume compares it with preference tenant 0, and
	 * processHTML puts it into the HostAccessDefinition.
	 */
	public static final String TENANT_ID = "TENANT_ID";
	
	/**
	 * Static, so it stays set across instances in the process; once set, a later onResume with a
	 * matching tenant outside branded mode exits the app.
	 */
	private static boolean fProgressedPassedSignon;

	public static Class<?> intentClass() {
		return LogonActivityWebV2.class;
	}

	/**
	 * One rotation shared by every showStatusView(true) call.
	 */
	private RotateAnimation cAnimation;
	/**
	 * Set by setBrandedMode and consumed by the next onResume, which clears it before redirecting.
	 */
	private boolean fBrandedMode;
	/**
	 * Prefix of the response URL computed by initHostPath; processHTML uses it for both the system
	 * context and the host access definition.
	 */
	private String fHostPath;
	/**
	 * Lets onDestroy tell a back-press exit from other destroys.
	 */
	private boolean fBackPressed;
	private String fLogonURL;
	/**
	 * The three menu items are kept so onMenuItemClick can match clicks by identity.
	 */
	private MenuItem cMenuMarket;
	private MenuItem cMenuSettings;
	private MenuItem cMenuVersion;
	private String fTenantId;
	private View cStatusView;
	private WebView cWebView;
	/**
	 * Volatile because onPageFinished sets it on the UI thread, while processHTML reads and clears
	 * it on the JavaScript bridge thread.
	 */
	private volatile boolean fAwaitingSessionResult;

	public class MyJavaScriptInterface {

		@JavascriptInterface
		public void cvChildCount(Object pChildNodes) {
			System.out.println("ChildCount: ");
		}

		// Receives the SAML response page and logs in with the JSON session result embedded in it
		@JavascriptInterface
		public void processHTML(String pHTML) {

			// The flag is cleared before parsing, so repeat deliveries and deliveries after a
			// failed parse are ignored until another response page arms it.
			if (pHTML != null && fAwaitingSessionResult) {
				fAwaitingSessionResult = false;
				// The span runs from the first "{" to the last "}" inclusive, so the markup around
				// the JSON is dropped: "<head><pre>{"a":1}</pre></head>" yields {"a":1}.
				int wS = pHTML.indexOf("{");
				int wE = pHTML.lastIndexOf("}");

				// If either brace is missing its index is -1, and a "}" before the first "{" also
				// fails this test.
				if (wS > -1 && wS < wE) {
					try {
						String wJString = pHTML.substring(wS, wE+1);
						JSONObject wJObject = new JSONObject(wJString);
						// fHostPath was set by initHostPath just before the script that calls this
						// method was injected.
						WSSystemContext wSystemContext = new WSSystemContext(fHostPath, WSService.getCallPath());
						WSCreateSessionResult wCSR = new WSCreateSessionResult(wSystemContext, wJObject);
						HostAccessDefinition wHAD = new HostAccessDefinition(fHostPath, fTenantId, null, null, "");
						getCvApplication().setHostAccessDefinition(wHAD);
						// showStatusView posts to the UI thread, which matters because this method
						// runs on the bridge thread.
						showStatusView(true);
						getLogonViewController().loginAndCreateSession(wCSR);
						// Reached only if loginAndCreateSession returns normally; any exception
						// above is shown by displayError and leaves this unset.
						fProgressedPassedSignon = true;
					}
					catch (Exception wExc) {
						AndroidHelper.displayError(wExc);
					}
				}
				else {
					// Without a JSON span, nothing is shown unless diagnostics are enabled.
					if (EldatoPreferences.getInstance(LogonActivityWeb.this).getDiagnostics()) {
						AndroidHelper.displayError("Expected JSON result not found", pHTML);
					}
				}
			}
			// Runs on every call, ignored ones included, and logs 0 for null.
			Log.d("ELDATO", "processHTML length: " + (pHTML == null ? 0 : pHTML.length()));
		}
	}

	@Override
	public void handleSessionNotFound() {
		
	}

	@Override
	public void onBackPressed() {
		// Set before super, whose default handling finishes the activity, so onDestroy sees it and
		// ends the process.
		fBackPressed = true;
		super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both steps run before super.onCreate, so the controller context extra is already on the
		// intent when the base activity starts.
		CvActivityUtil.ensureSystemPrimed(this);
		
		initController();
		
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which initView calls later.
		if (AndroidApplicationProvider.getInstance().isOsHoneycombOrGreater()) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		}
		
		fLogonURL = getIntent().getStringExtra(LOGON_URL);
		fTenantId = getIntent().getStringExtra(TENANT_ID);

		boolean wTestBasicAuthPrompt = false;
		if (wTestBasicAuthPrompt) {
			openPasswordPrompt(null);
		}
		else {
			// The status image shows without rotation while the first page loads; onPageFinished
			// then swaps the WebView in.
			initView();
			showStatusView(false);
			cWebView.loadUrl(fLogonURL);
		}
		
		// The action bar exists only because the feature was requested above on the same OS
		// condition.
		if (AndroidApplicationProvider.getInstance().isOsHoneycombOrGreater()) {
			getActionBar().setDisplayShowHomeEnabled(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		getMenuInflater().inflate(R.menu.logon, pMenu);

		cMenuMarket = pMenu.findItem(R.id.cMenuMarket);
		cMenuMarket.setOnMenuItemClickListener(this);
		
		cMenuSettings = pMenu.findItem(R.id.cMenuSettings);
		cMenuSettings.setOnMenuItemClickListener(this);
		
		cMenuVersion = pMenu.findItem(R.id.cMenuVersion);
		cMenuVersion.setOnMenuItemClickListener(this);
		
		// Market and Settings are pinned to the action bar on Honeycomb or later; Version keeps
		// whatever the menu resource gives it.
		if (AndroidApplicationProvider.getInstance().isOsHoneycombOrGreater()) {
			cMenuMarket.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			cMenuSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem pMenuItem) {
		boolean wHandled = false;
		if (pMenuItem == cMenuSettings) {
			Intent wI = new Intent(getBaseContext(), PreferencesActivity.intentClass());
			startActivity(wI);
			wHandled = true;
		}
		else if (pMenuItem == cMenuVersion) {
			AndroidHelper.displayInformation("Software Version", 
					"The current version of your client downloaded from the Android Market is: "+
					AndroidApplicationProvider.getInstance().applicationVersion()+
					"\nThe version of your Android platform is: "+Build.VERSION.RELEASE);
			wHandled = true;
		}
		else if (pMenuItem == cMenuMarket) {
			EldatoPreferencesDefaults wDfts = CvFactory.getInstance().newPreferenceDefaults();
			Intent wIntent = new Intent(Intent.ACTION_VIEW);
			// The store id comes from the preference defaults; if no app handles the market: URI,
			// an information dialog replaces the launch.
			wIntent.setData(Uri.parse("market://details?id="+wDfts.getPlayStoreURL()));
			try {
				startActivity(wIntent);
			}
			catch (ActivityNotFoundException wErr) {
				AndroidHelper.displayInformation("Android Play Store", "The Android Play Store is not available.");
			}
		}
		return wHandled;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a back-press exit ends the process; a destroy for any other reason does not.
		if (fBackPressed) {
			System.exit(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Cleanup image cache and temp files
		DocumentFileActivity.cleanup(this);
		ImageListViewFragment.newFileCache(this).clear();
		AsyncImageLoader.newFileCache(this).clear();
		JSONCall.clearLastActivityTime();
		AndLocalFileUtil.cleanupAll(this);
		// Tenant profile 0 and single-tenant mode are forced before profile 0's tenant is compared
		// with the intent's tenant.
		EldatoPreferences wCP = EldatoPreferences.getInstance(this);
		wCP.setTenantProfileSelection(0);
		wCP.setMultiTenant(false);
		String wTenant = wCP.getTenantId(0);
		// With intent tenant "A" and stored tenant "B", relaunchIntent restarts logon and finishes
		// this screen; a null intent tenant also fails the match.
		if (!wTenant.equals(fTenantId)) {
			relaunchIntent();
		}
		else {
			if (fBrandedMode) {
				fBrandedMode = false;
				AndroidApplicationProvider.getInstance().redirectToHomePage();
			}
			else {
				// Returning here after processHTML has completed a sign-on exits the app.
				if (fProgressedPassedSignon) {
					shutItDown();
				}
			}
		}
	}
	
	@Override
	public void setBrandedMode() {
		fBrandedMode = true;
	}

	private AndLogonViewController getLogonViewController() {
		// The cast relies on initController having installed an AndLogonViewController whenever
		// the intent carried no context.
		return (AndLogonViewController) getUtil().getViewController();
	}
	
	private void initController() {
		// A controller is created and registered with Application only when the intent lacks a
		// context extra.
		if (getIntent().getExtras() == null || getIntent().getExtras().get("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT") == null) {
			AndLogonViewController wCC = new AndLogonViewController();
			getIntent().putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new AndControllerContext(wCC));
			Application.getInstance().initWithLoginController(wCC);
		}
	}
	
	/**
	 * True only for eldato.net itself or a subdomain. "a.eldato.net" passes, while
	 * "xcatavolt.net" and "eldato.net.example.com" fail. A URL with no host returns false.
	 */
	private static boolean isEldatoURL(String pURL) {
		String wHost = Uri.parse(pURL).getHost();
		if (wHost == null) {
			return false;
		}
		wHost = wHost.toLowerCase(Locale.US);
		return wHost.equals(ELDATO_DOMAIN) || wHost.endsWith("." + ELDATO_DOMAIN);
	}
	
	private void initHostPath(String pURL) {
		if (pURL != null) {
			int wI = pURL.indexOf(ELDATO_DOMAIN);
			if (wI > -1) {
				wI = wI + ELDATO_DOMAIN.length() + 1;
				wI = pURL.indexOf("/", wI);
				if (wI > -1) {
					// With no later slash, fHostPath keeps its previous value.
					fHostPath = pURL.substring(0, wI);
				}
			}
		}
	}
	
	private void initView() {
		FrameLayout wFL = new FrameLayout(this);
		setContentView(wFL);
		// Layout params exist only after setContentView attaches the layout.
		wFL.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
		wFL.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
		wFL.setBackgroundColor(Color.WHITE);
		
		cAnimation = newAnimation();
		
		cStatusView = newStatusView();
		// The status view is added first, so the WebView draws above it; the visibility toggles
		// choose which one shows.
		wFL.addView(cStatusView);
		cStatusView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
		cStatusView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
		
		cWebView = newWebView();
		wFL.addView(cWebView);
	}
	
	private RotateAnimation newAnimation() {
		// Spins around its centre at a constant speed, one turn every 5000 ms, repeating
		// indefinitely.
		RotateAnimation wR = new RotateAnimation(0, 359, 
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		wR.setDuration(5000);
		wR.setInterpolator(new LinearInterpolator());
		wR.setRepeatMode(Animation.RESTART);
		wR.setRepeatCount(Animation.INFINITE);
		return wR;
	}
	
	private View newStatusView() {
		ImageView wIV = new ImageView(this);
		Point wDisplaySize = new Point();
		AndroidApplicationProvider.getInstance().getDisplay().getSize(wDisplaySize);
		wIV.setImageResource(R.drawable.brand_icon_1024);
		wIV.setScaleType(ScaleType.FIT_CENTER);
		wIV.setAdjustViewBounds(true);
		return wIV;
	}
	
	private WebView newWebView() {
		WebView wWebView = new WebView(this);
		// JavaScript is needed for the injected javascript: URL and the HTMLOUT bridge.
		wWebView.getSettings().setJavaScriptEnabled(true);
		wWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		wWebView.getSettings().setBuiltInZoomControls(true);
		wWebView.getSettings().setSupportZoom(true);
		wWebView.getSettings().setDisplayZoomControls(false);
		WebViewClient wWC = new WebViewClient() {
			@Override
            public WebResourceResponse shouldInterceptRequest(WebView pView, String pURL){
            	// Returning null lets the WebView load each request itself.
            	return null;
            	}
			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView pView, String pURL) {
				int wContentHeight = pView.getContentHeight();
				int wChildCount = pView.getChildCount();
				// This runs on every page finish, including pages that failed to load.
				showWebView();
				super.onPageFinished(pView, pURL);
				if (getAndroidApplicationProvider().isSmallFormFactor(LogonActivityWeb.this)) {
					
				}
				int wMeasuredWidth = pView.getMeasuredWidth();
				pView.scrollTo(pView.getScrollX(), 0);
				if (pURL != null && isEldatoURL(pURL) && pURL.contains("/SAMLResponse")) {
					initHostPath(pURL);
					fAwaitingSessionResult = true;
					// Runs in the loaded page; it wraps the html element's inner HTML in head tags
					// and passes it to processHTML.
					pView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+" +
							"document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				}
			}
			@Override
			public void onReceivedError(WebView pView, int pErrorCode, String pDescription, String pFailingURL) {
				System.out.println(pDescription);
			}
			@Override
			public void onReceivedHttpAuthRequest(WebView pView, HttpAuthHandler pHandler, String pHost, String pRealm) {
				// An HTTP auth challenge becomes the credential dialog, which either proceeds with
				// the entered values or shuts the app down.
				openPasswordPrompt(pHandler);
			}
		};
		wWebView.setWebViewClient(wWC);
		return wWebView;
	}
	
	private void openPasswordPrompt(final HttpAuthHandler pHandler) {
		LinearLayout wLL = new LinearLayout(this);
		wLL.setOrientation(LinearLayout.VERTICAL);
		TextView wL = new TextView(this);
		StyleUtils.styleLabel(wL, "User Name");
		wLL.addView(wL);
		final EditText wUser = new EditText(this);
		wUser.setSingleLine();
		wUser.setInputType(InputType.TYPE_CLASS_TEXT);
		wLL.addView(wUser);
		TextView wL1 = new TextView(this);
		StyleUtils.styleLabel(wL1, "Password");
		wLL.addView(wL1);
		final EditText wPassword = new EditText(this);
		wPassword.setSingleLine();
		wPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		wLL.addView(wPassword);
		AlertDialog.Builder wB = new AlertDialog.Builder(this);
		wB.setTitle("Basic Authority");
		wB.setMessage("Enter your user name and password.");
		wB.setView(wLL);
		wB.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String wU = wUser.getText().toString();
			String wPW = wPassword.getText().toString();
			pHandler.proceed(wU, wPW);
		    }
		});
		wB.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Cancelling ends the process rather than just the request.
			shutItDown();
		    }
		});
		AlertDialog fAlertDialog = wB.create();
		// Outside taps cannot dismiss the dialog; only the buttons, Back or Enter close it.
		fAlertDialog.setCanceledOnTouchOutside(false);
		fAlertDialog.setOnKeyListener( new DialogInterface.OnKeyListener()
		{
		    @Override
		    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
		    	boolean wHandled = false;
		        if ( keyCode == KeyEvent.KEYCODE_BACK )
		        {
		        	LogonActivityWeb.this.finish();
		            dialog.dismiss();
		        	wHandled = true;
		        }
		        else if (  keyCode == KeyEvent.KEYCODE_ENTER && wPassword.hasFocus() ) {
		        	if (event.getAction() == KeyEvent.ACTION_UP) {
						String wU = wUser.getText().toString();
						String wPW = wPassword.getText().toString();
						pHandler.proceed(wU, wPW);
						dialog.dismiss();
		        	}
		        	wHandled = true;
		        }
		        return wHandled;
		    }
		});
		fAlertDialog.show();
	}
	
	private void relaunchIntent() {
		// Starts the logon activity fresh for the changed tenant and finishes this one.
		Intent wI = new Intent(getBaseContext(), LogonActivityV2.intentClass());
		startActivity(wI);
		getUtil().finish();
	}

	private void showStatusView(final boolean pRotate) {
		Runnable wR = new Runnable() {
			@Override
			public void run() {
				// Posted to the WebView so it runs on the UI thread, even when called from the
				// JavaScript bridge thread.
				cWebView.setVisibility(View.GONE);
				cStatusView.setVisibility(View.VISIBLE);
				if (pRotate) {
					// Rotation begins after a 2000 ms delay.
					cAnimation.setStartOffset(2000);
					cStatusView.startAnimation(cAnimation);
				}
			}
		};
		cWebView.post(wR);
		System.out.println("Show Status: "+pRotate);
	}

	private void showWebView() {
		Runnable wR = new Runnable() {
			@Override
			public void run() {
				cWebView.setVisibility(View.VISIBLE);
				cStatusView.setVisibility(View.GONE);
			}
		};
		cWebView.post(wR);
	}
	
	private void shutItDown() {
		// Finishes the activity, then ends the whole process.
		getUtil().finish();
		System.exit(0);
	}

}
