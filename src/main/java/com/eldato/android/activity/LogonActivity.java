/*
 * Runs the logon screen: onCreate binds the layout, fills the tenant spinner and the credential
 * fields from EldatoPreferences, and then either prompts for a tenant id or hands single sign-on
 * tenants to a web logon activity. Each onResume clears caches and re-reads preferences. It
 * relaunches the screen when the selected profile or tenant has changed, and it applies per-tenant
 * branding through BrandingLoginCache. Branding sizes that depend on measured views are applied
 * later by a global layout listener; onResume and onConfigurationChanged add it, and onPause
 * removes it, or it removes itself after seven callbacks. Pressing logon builds a
 * HostAccessDefinition from the fields, asks the logon view controller to create a session, and
 * then saves the credentials. Flags carry state between these callbacks, such as the
 * profile-and-tenant key recorded before settings open and the relaunch marker that stops
 * onDestroy from ending the process.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldato.android.AndLocalFileUtil;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.BrandingLoginCache;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.EldatoPreferencesDefaults;
import com.eldato.android.CvFactory;
import com.eldato.android.fragment.ImageListViewFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.BitmapUtil;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.v2.activity.LogonActivityV2;
import com.eldato.android.v2.activity.LogonActivityWebV2;
import com.eldato.android.view.controller.AndAbstractViewController;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.android.view.controller.AndLogonViewController;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.JSONCall;
import com.selnero.java.client.Application;
import com.selnero.java.client.HostAccessDefinition;
import com.selnero.java.client.ServiceException;
import com.selnero.json.JSONException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Logon screen.
 */
@SuppressWarnings("deprecation")
public class LogonActivity extends CvActivity implements Brandable, View.OnClickListener, MenuItem.OnMenuItemClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Intent extra key for launching the logon activity for branding only.
     */
    public static String BRANDING_ONLY = "com.eldato.android.activity.brandingOnly";
    /**
     * Dialog id passed to showDialog in onCreate and matched in onCreateDialog to build the tenant
     * id prompt.
     */
    private static int DIALOG_TENANT_PROMPT = 1;

    /** A single sign-on tenant and its logon URL.
     */
    private class SingleSignonTenant {
        /**
         * Tenant id used as the map key and written to preferences when the web logon is launched.
         */
        public final String tenant;
        /**
         * Logon URL passed to the web logon activity as the ELDATO_LOGON_URL extra.
         */
        public final String url;
        public SingleSignonTenant(String pTenant, String pURL) {
            tenant = pTenant;
            url = pURL;
        }
    }
    /**
     * Single sign-on tenant list.
     */
    private static Map<String, SingleSignonTenant> fSingleSignonTenants;
    /**
     * True while the next spinner selection callback should be ignored. onItemSelected clears it
     * on the first callback and relaunches on any later one, and onResume sets it again before
     * reloading the spinner.
     */
    private boolean fSelectedPass = true;
    private ImageView cTopLogoImage;
    /**
     * Profile-and-tenant key, such as "2-north", captured when settings are opened. onResume
     * relaunches the screen if the key built from current preferences differs.
     */
    private String fPreviousTenant;
    /**
     * Set when settings are opened, so the next onResume keeps the typed password and redefines
     * the TCP method instead of resetting the password from preferences. It is cleared at the end
     * of that onResume.
     */
    private boolean fPreferencesLaunched;
    private MenuItem cMenuMarket;
    private MenuItem cMenuSettings;
    private MenuItem cMenuVersion;
    private FrameLayout cMainViewColor;
    /**
     * Hidden probe views whose measured heights become the small, medium and large text sizes in
     * performBrandingAfterLayout.
     */
    private View cIntrospectLL;
    private View cIntrospectSmall;
    private View cIntrospectMedium;
    private View cIntrospectLarge;
    private View cPoweredBy;
    private LinearLayout cMainViewImage;
    private ImageView cBackgroundImage;
    private ImageView cBottomLogoImage;
    private Spinner cTenantSpinner;
    private EditText cUserId;
    private EditText cPassword;
    private CheckBox cShowPasswordCheckbox;
    private CheckBox cSavePasswordCheckbox;
    private Button cLogonButton;
    /**
     * Calls performBrandingAfterLayout on each layout pass of cMainViewColor while it is
     * registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener fGlobalLayoutListener;
    /**
     * Counts layout callbacks since the listener was last added; the listener removes itself once
     * the count passes five.
     */
    private int fGlobalLayoutCount;
    /**
     * True when the tenant has a background and a credentials vertical start. In that case both
     * logos are hidden and the credentials are positioned by a filler view, in portrait.
     */
    private boolean fFixedLayout;
    private int fTheme;

    private ScrollView cLogonBox;
    /**
     * Branding cache for the current tenant; each performBranding replaces it, and the
     * after-layout sizing reads it again.
     */
    private BrandingLoginCache fBLC;
    /**
     * Set through setBrandedMode. When true, performBranding skips the default action bar style,
     * then clears the flag and runs the branding-applied redirect.
     */
    private boolean fBrandedMode;

    private TextView cForgotPassword;
    /**
     * Top and bottom logo heights as a percent of display height, defaulting to 25 when branding
     * supplies none.
     */
    private Integer fTopLogoSize;
    private Integer fBottomLogoSize;
    /**
     * Set whenever this screen starts another logon activity and finishes, so onDestroy does not
     * end the process.
     */
    private boolean fLogonRelaunched;
    /**
     * Set by onBackPressed; onDestroy ends the process only when this is true.
     */
    private boolean fBackPressed;
    /**
     * When non-null, initHostAccessDefinition uses this as the host path instead of the preference
     * value.
     */
    private String fAppServerURL;
    /**
     * True once the password field has been blank at any point since the last load in onCreate or
     * onResume. While it is false, showing the password or editing the user id clears the password
     * instead.
     */
    private Boolean fEverEmpty;
    private View cTopLogoImageHolder;
    private View cCredentialsVStartFiller;

    /**
     * Return the class that initializes this activity.
     *
     * @return The class that initializes this activity.
     */
    public static Class<?> intentClass() {
        // Intents for this screen target the V2 logon class, so relaunchIntent starts that class
        // rather than this one.
        return LogonActivityV2.class;
    }

    /**
     * Handle the session not found exception.
     * <p>
     * Normal return to the logon page is to just clear the flag that causes this method to be called.
     * </p>
     */
    @Override
    public void handleSessionNotFound() {
        AndroidHelper.setSessionNotFound(false);
    }

    @Override
    public void onBackPressed() {
        // Recorded before the default back handling, so onDestroy can tell a back-button exit from
        // a relaunch.
        fBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton pButton, boolean pSelected) {
        // Only the show-password box is handled here. The save-password box also reports to this
        // method, but its state is read later by savePreferences and onResume.
        if (pButton == cShowPasswordCheckbox) {
            if (pSelected) {
                // Removing the transformation shows plain text. If the field has held text ever
                // since it was loaded from preferences, that text is cleared rather than revealed.
                cPassword.setTransformationMethod(null);
                if (!fEverEmpty) {
                    cPassword.setText("");
                }
            } else {
                cPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    @Override
    public void onClick(final View pClickView) {
        if (pClickView == cLogonButton) {
            // Only the logon button is registered with this click listener.
            logonAndSavePreferences();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration pConfiguration) {
        super.onConfigurationChanged(pConfiguration);

        // A configuration change such as rotation resizes the views. The after-layout sizing is
        // therefore registered again and its call count reset, so it runs again.
        cMainViewColor.getViewTreeObserver().addOnGlobalLayoutListener(fGlobalLayoutListener);
        fGlobalLayoutCount = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Rebuilt each time an activity is created. The map is static, so all instances share the
        // latest copy.
        fSingleSignonTenants = newSingleSignonTenants();
        CvActivityUtil.ensureSystemPrimed(this);
        CvFactory.getInstance().newPreferenceDefaults();

        // Kept in a field so the same listener instance can be added and removed by onResume,
        // onPause and onConfigurationChanged.
        fGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogonActivity.this.performBrandingAfterLayout(null);
            }
        };
        EldatoPreferences wCP = EldatoPreferences.getInstance(getBaseContext());
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. The action bar is requested here
        // only on Honeycomb or later, which is also where getActionBar is used below.
        if (AndroidApplicationProvider.getInstance().isOsHoneycombOrGreater()) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
        }

        setContentView(R.layout.activity_logon);
        if (AndroidApplicationProvider.getInstance().isOsHoneycombOrGreater()) {
            getActionBar().setDisplayShowHomeEnabled(false);
        }

        cLogonBox = (ScrollView) findViewById(R.id.cLogonBox);
        cPoweredBy = findViewById(R.id.cPoweredBy);
        cTenantSpinner = (Spinner) findViewById(R.id.cTenantSpinner);
        cUserId = (EditText) findViewById(R.id.cUserId);
        cPassword = (EditText) findViewById(R.id.cPassword);
        cShowPasswordCheckbox = (CheckBox) findViewById(R.id.cShowPasswordCheckbox);
        cSavePasswordCheckbox = (CheckBox) findViewById(R.id.cSavePasswordCheckbox);
        cLogonButton = (Button) findViewById(R.id.cLogonButton);
        cForgotPassword = (TextView) findViewById(R.id.cForgotPassword);
        cTopLogoImage = (ImageView) findViewById(R.id.cTopLogoImage);
        cBottomLogoImage = (ImageView) findViewById(R.id.cBottomLogoImage);
        cMainViewColor = (FrameLayout) findViewById(R.id.cMainViewColor);
        cMainViewImage = (LinearLayout) findViewById(R.id.cMainViewImage);
        cBackgroundImage = (ImageView) findViewById(R.id.cBackgroundImage);
        cCredentialsVStartFiller = findViewById(R.id.cCredentialsVStartFiller);
        cTopLogoImageHolder = findViewById(R.id.cTopLogoImageHolder);

        cIntrospectLL = (View) findViewById(R.id.cIntrospectLL);
        cIntrospectSmall = cIntrospectLL.findViewById(R.id.cIntrospectSmall);
        cIntrospectMedium = cIntrospectLL.findViewById(R.id.cIntrospectMedium);
        cIntrospectLarge = cIntrospectLL.findViewById(R.id.cIntrospectLarge);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The spinner has no items yet, so the stored profile selection is used directly instead
        // of being read from the spinner.
        int wProfileSelection = getProfileSelectionOnCreate(wCP);

        setTenantList(wCP, wProfileSelection);
        // Fields are filled before the text watchers below are added, so loading saved values does
        // not trigger the password-clearing logic.
        loadUiFromPref(wCP, wProfileSelection);

        // The first selection callback the spinner delivers after its adapter is set is absorbed
        // by fSelectedPass.
        cTenantSpinner.setOnItemSelectedListener(this);

        cPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Sets fEverEmpty once the trimmed password is blank, for example after the user deletes
        // every character or leaves only spaces.
        cPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void  onTextChanged(CharSequence s, int start, int before, int count) {
                boolean wIsZero = false;
                if (cPassword.getText().toString().trim().length() == 0) {
                    wIsZero = true;
                }
                // The OR keeps the flag true once set; only onCreate and onResume reset it.
                fEverEmpty = fEverEmpty || wIsZero;
            }
            @Override
            public void  afterTextChanged(Editable s) {}
        });
        // Any change to the user id clears a password that has not been blank since loading, so a
        // loaded password is not reused with a different user id.
        cUserId.addTextChangedListener(new TextWatcher() {
            @Override
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void  onTextChanged(CharSequence s, int start, int before, int count) {
                if (!fEverEmpty) {
                    cPassword.setText("");
                }
            }
            @Override
            public void  afterTextChanged(Editable s) {}
        });
        cShowPasswordCheckbox.setOnCheckedChangeListener(this);
        cSavePasswordCheckbox.setOnCheckedChangeListener(this);

        cLogonButton.setOnClickListener(this);

        cForgotPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set up the host access before opening the view
                initHostAccessDefinition();

                // The forgot-password controller receives the current user id text, which may be
                // empty.
                final AndAbstractViewController wC = CvFactory.getInstance().getForgotPasswordController(cUserId.getText().toString());
                // The view opens inside doWithStatus with a status title and message. Errors are
                // displayed, and the activity refresh is submitted whether or not opening
                // succeeded.
                AndroidHelper.doWithStatus(new Runnable() {
                    public void run() {
                        try {
                            Application.getInstance().openView(wC);
                        } catch (JSONException | IOException | ServiceException jsoe) {
                            AndroidHelper.displayError(jsoe);
                        } finally {
                            AndroidApplicationProvider.submitRefreshActivity();
                        }
                    }
                }, "Forgot password", "Loading...");
            }
        });

        // Set after the listeners are added, so it reflects the loaded password: empty here means
        // the field was blank from the start.
        fEverEmpty = cPassword.getText().toString().isEmpty();

        // The profile comes from the spinner populated above, or from stored preferences if
        // nothing is selected.
        String wTenantId = wCP.getTenantId(getProfileSelection()).trim();
        /*
         * If we didn't have a tenant id, we need to get one from the user.
         */
        if (wTenantId.equals("")) {
            showDialog(DIALOG_TENANT_PROMPT);
        } else {
            // A known single sign-on tenant leaves this screen for the web logon; any other tenant
            // stays here.
            launchWebLogonIfNeeded(wTenantId);

        }
    }

    /**
     * Builds a titled list dialog for the tenant prompt id, with fixed item labels and a click
     * handler that does nothing. Other ids go to the base class's dialog handling.
     */
    public Dialog onCreateDialogPopupMenu(int pDialogId) {
        Dialog wAnswer = null;
        if (pDialogId == DIALOG_TENANT_PROMPT) {
            wAnswer = (new AlertDialog.Builder(this))
                    .setTitle("Select an option")
                    .setItems(
                            new String[]{"abc", "def", "das", "dfas", "fdad", "dsafd", "dfas", "dsfad"
                            }, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
        } else {
            wAnswer = super.onCreateDialog(pDialogId);
        }
        return wAnswer;

    }

    @Override
    public Dialog onCreateDialog(int pDialogId) {
        Dialog wAnswer = null;
        if (pDialogId == DIALOG_TENANT_PROMPT) {
            // The dialog content comes from a text-entry layout limited to one line of input. The
            // first prompt line is hidden, and the second shows a settings hint in white.
            LayoutInflater wInflator = LayoutInflater.from(this);
            final View wTextEntryView = wInflator.inflate(R.layout.alert_dialog_text_entry,
                    null);
            final EditText wTenantId = (EditText) wTextEntryView.findViewById(R.id.cEditText1);
            wTenantId.setSingleLine();

            TextView wPromptText1 = (TextView) wTextEntryView.findViewById(R.id.cTextView1);
            wPromptText1.setVisibility(View.GONE);
            TextView wPromptText2 = (TextView) wTextEntryView.findViewById(R.id.cTextView2);
            wPromptText2.setVisibility(View.VISIBLE);
            wPromptText2.setText("You can change this later in Settings by pressing the menu button on the logon screen.");
            wPromptText2.setTextColor(Color.WHITE);

            final LogonActivity activity = this;
            AlertDialog.Builder wB = new AlertDialog.Builder(this);
            wB.setTitle("Enter Tenant ID");
            wB.setMessage("You must enter the tenant id assigned to your company by Example Corp before you may use this application.  This is the same tenant id you use when logging on with a PC.");

            wB.setView(wTextEntryView);
            // Continue stores the entered text, untrimmed, as the tenant id of the current
            // profile, then checks it against the single sign-on tenants. The dialog sets no
            // negative button.
            wB.setPositiveButton("Continue",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String wTID = wTenantId.getText().toString();
                            EldatoPreferences wCP = EldatoPreferences.getInstance(activity);
                            wCP.setTenantId(getProfileSelection(), wTID);

                            launchWebLogonIfNeeded(wTID);
                        }
                    });
            wAnswer = wB.create();
        } else {
            wAnswer = super.onCreateDialog(pDialogId);
        }
        return wAnswer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        super.onCreateOptionsMenu(pMenu);

        getMenuInflater().inflate(R.menu.logon, pMenu);

        // Menu items are kept in fields so onMenuItemClick can match them by identity.
        cMenuMarket = pMenu.findItem(R.id.cMenuMarket);
        cMenuMarket.setOnMenuItemClickListener(this);
        cMenuSettings = pMenu.findItem(R.id.cMenuSettings);
        cMenuSettings.setOnMenuItemClickListener(this);
        cMenuVersion = pMenu.findItem(R.id.cMenuVersion);
        cMenuVersion.setOnMenuItemClickListener(this);
        // On Honeycomb or later, the market and settings items always show in the action bar; the
        // version item keeps its setting from the menu resource.
        if (AndroidApplicationProvider.getInstance().isOsHoneycombOrGreater()) {
            cMenuMarket.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            cMenuSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    public void onItemSelected(AdapterView<?> pParent, View pView, int pPosition, long pId) {
        if (pParent == cTenantSpinner) {
            EldatoPreferences wCP = EldatoPreferences.getInstance(this);
            // getProfileSelection reads the newly selected entry, so the stored selection follows
            // the spinner before any relaunch.
            final int wProfileSelection = getProfileSelection();

            wCP.setTenantProfileSelection(wProfileSelection);
            // The spinner delivers a callback when its adapter and selection are set, not only
            // when the user picks. That first callback is ignored; a later change relaunches the
            // screen so fields and branding load for the new profile.
            if (fSelectedPass) {
                fSelectedPass = false;
            } else {
                relaunchIntent();
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem pMenuItem) {
        boolean wHandled = false;

        if (pMenuItem == cMenuSettings) {
            fPreferencesLaunched = true;
            EldatoPreferences wCP = EldatoPreferences.getInstance(this.getBaseContext());
            // Joins the profile number and tenant id: profile 2 with tenant "north" gives
            // "2-north". onResume compares it with the same key after settings return.
            fPreviousTenant = String.valueOf(getProfileSelection()) + "-" + wCP.getTenantId(getProfileSelection());
            Intent wI = new Intent(getBaseContext(), PreferencesActivity.intentClass());
            startActivity(wI);
            wHandled = true;
        } else if (pMenuItem == cMenuVersion) {
            AndroidHelper.displayInformation("Software Version", "The current version of your client downloaded from the Android Market is: " + AndroidApplicationProvider.getInstance().applicationVersion() + "\nThe version of your Android platform is: " + Build.VERSION.RELEASE);
            wHandled = true;
        } else if (pMenuItem == cMenuMarket) {
            // The store link is built from the package id in the preference defaults. If no
            // activity handles the market URI, an information message appears instead.
            EldatoPreferencesDefaults wDfts = CvFactory.getInstance().newPreferenceDefaults();

            Intent wIntent = new Intent(Intent.ACTION_VIEW);
            wIntent.setData(Uri.parse("market://details?id=" + wDfts.getPlayStoreURL()));
            try {
                startActivity(wIntent);
            } catch (ActivityNotFoundException anfe) {
                AndroidHelper.displayInformation("Android Play Store", "The Android Play Store is not available.");
            }
        }
        // Only the settings and version items report the click as handled.
        return wHandled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The process ends only when the user left with Back, this screen did not relaunch itself
        // or hand off to the web logon, and the logon controller is not for a work delegate.
        if (!fLogonRelaunched && ! getLogonViewController().getIsForWorkDelegate() && this.fBackPressed) {
            System.exit(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Bitmaps are dropped while the screen is hidden, and the layout listener is removed so it
        // does not run in the background; onResume restores both.
        releaseImages();
        cMainViewColor.getViewTreeObserver().removeGlobalOnLayoutListener(fGlobalLayoutListener);

    }

    @Override
    protected void onNewIntent(Intent pNewIntent) {
        super.onNewIntent(pNewIntent);
    }

    public void onNothingSelected(AdapterView<?> pParent) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // The button is re-enabled here because the branding redirect disables it.
        if (this.cLogonButton != null) {
            this.cLogonButton.setEnabled(true);
        }

        performBranding();

        // Each return to logon clears document, image and local file caches, the last activity
        // time and the image service URL, so none of them carry over from a previous session.
        DocumentFileActivity.cleanup(this);
        ImageListViewFragment.newFileCache(this).clear();
        AsyncImageLoader.newFileCache(this).clear();
        JSONCall.clearLastActivityTime();
        BitmapUtil.resetImageServiceURL();

        AndLocalFileUtil.cleanupAll(this);

        // Restrict to portrait mode on small devices.
        if (getAndroidApplicationProvider().isSmallFormFactor(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        EldatoPreferences wCP = EldatoPreferences.getInstance(this.getBaseContext());
        // Re-arms the spinner guard before the adapter is reset below, so the selection callback
        // that follows does not relaunch the screen.
        fSelectedPass = true;
        setTenantList(wCP);
        int wProfileSelection = getProfileSelection();
        String wNewTenant = String.valueOf(wProfileSelection) + "-" + wCP.getTenantId(wProfileSelection);

        // A changed profile or tenant after settings relaunches the screen so onCreate reloads
        // everything; for example "2-north" before and "2-south" now triggers a relaunch.
        // Otherwise the current screen is refreshed in place.
        if (fPreviousTenant != null && !wNewTenant.equals(fPreviousTenant)) {
            relaunchIntent();
        } else {
            // Hiding the save box also unchecks it, so savePreferences will store an empty
            // password.
            if (wCP.getSavePasswordAllowed()) {
                cSavePasswordCheckbox.setVisibility(View.VISIBLE);
            } else {
                cSavePasswordCheckbox.setVisibility(View.GONE);
                cSavePasswordCheckbox.setChecked(false);
            }

            if (shouldEnableForgotPassword()) {
                String wLinkText = "Forgot password";
                Spanned wSpanned = Html.fromHtml("<u><i>" + wLinkText + "</i></u>");
                cForgotPassword.setText(wSpanned);
            } else {
                cForgotPassword.setVisibility(View.GONE);
            }

            // After settings, the typed password is kept. On any other return, the show box is
            // unchecked and the password is reloaded from preferences only when saving is checked;
            // otherwise it is emptied.
            if (fPreferencesLaunched) {
                AndroidApplicationProvider.getInstance().defineTcpMethod(this.getBaseContext());
            } else {
                // Coming back to the screen; reset the password field from the saved preference.
                this.cShowPasswordCheckbox.setChecked(false);
                if (!this.cSavePasswordCheckbox.isChecked()) {
                    this.cPassword.setText("");
                } else {
                    this.cPassword.setText(wCP.getPassword(wProfileSelection));
                }
            }

            if (!fPreferencesLaunched) {
                fEverEmpty = cPassword.getText().toString().isEmpty();
            }
            fPreferencesLaunched = false;

            if (fBrandedMode) {
                performBranding();
            }
            // Pairs with the removal in onPause; the count reset gives the sizing up to seven
            // fresh callbacks.
            cMainViewColor.getViewTreeObserver().addOnGlobalLayoutListener(fGlobalLayoutListener);
            fGlobalLayoutCount = 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setBrandedMode() {
        fBrandedMode = true;
    }

    /*
     * Make sure a logon view controller context is in the intent extras before the base class uses it.
     */
    @Override
    public CvActivityUtil getUtil() {
        // The base class reads the controller context from the intent extras. When it is missing,
        // a new logon controller is created, stored in the extras and set on the Application, so
        // later calls find it and do not create another.
        if (getIntent().getExtras() == null || getIntent().getExtras().get("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT") == null) {

            AndLogonViewController wC = new AndLogonViewController();
            getIntent().putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new AndControllerContext(wC));
            Application.getInstance().initWithLoginController(wC);
        }
        return super.getUtil();
    }

    /**
     * Sizes the top logo holder to a share of the display height, then lets BrandingLoginCache fit
     * the image within it. It does nothing while the logo has no drawable.
     */
    private void assignTopLogoLayout() {
        if (cTopLogoImage.getDrawable() != null) {
            Integer wSize = fTopLogoSize;
            LinearLayout.LayoutParams wLPHolder = (LinearLayout.LayoutParams) cTopLogoImageHolder.getLayoutParams();
            int wImageNativeHeight = cTopLogoImage.getDrawable().getIntrinsicHeight();
            dipToPixels(wImageNativeHeight);
            // Size 25 on a display 1280 px high gives a ratio of 0.25 and a holder height of 320
            // px.
            double wRatio = (wSize.intValue() / (double) 100);
            int wRequestedHeight = (int) ((double) getAndroidApplicationProvider().getDisplay(this).getHeight() * wRatio);
            wLPHolder.height = wRequestedHeight;
            cTopLogoImageHolder.setLayoutParams(wLPHolder);

            String wTenantId = EldatoPreferences.getInstance(this).getTenantId(getProfileSelection());
            // The tenant's maximum upscale limits how far the image may be enlarged to fill that
            // height.
            Integer wMaxUpScale = fBLC.getTopLogoMaxUpScale(this, wTenantId);
            int wAvailableHeight = wRequestedHeight;
            BrandingLoginCache.setImageHeightAndWidth(this, cTopLogoImage, wSize, wMaxUpScale, wAvailableHeight, wTenantId);
        }
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics; for example, 48 dip
     * at density 2.0 gives 96 px.
     */
    private int dipToPixels(int pDIP) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDIP, r.getDisplayMetrics());
    }

    /**
     * Lists profiles 1 to 4 as "N-tenant" entries, skipping empty tenant ids. It returns an empty
     * array when multi-tenant mode is off, which callers treat as single-profile mode with profile
     * 0.
     */
    private String[] getAvailableTenants(EldatoPreferences pCP) {
        ArrayList<String> wAL = new ArrayList<String>();

        if (pCP.getMultiTenant()) {
            String wT = pCP.getTenantId(1);
            if (wT.length() > 0) {
                wAL.add("1-" + wT);
            }
            wT = pCP.getTenantId(2);
            if (wT.length() > 0) {
                wAL.add("2-" + wT);
            }
            wT = pCP.getTenantId(3);
            if (wT.length() > 0) {
                wAL.add("3-" + wT);
            }
            wT = pCP.getTenantId(4);
            if (wT.length() > 0) {
                wAL.add("4-" + wT);
            }
        }

        String[] wTenants = wAL.toArray(new String[wAL.size()]);
        return wTenants;
    }

    /**
     * Returns true only when a connection to the URL opens through OkHttp without an IOException;
     * the HTTP status is not read. A malformed URL also yields false, since MalformedURLException
     * is an IOException.
     */
    private boolean isValidURL(String pHostPath) {
        boolean wValid = false;

        try {
            OkHttpClient wClient = new OkHttpClient();
            URL wURL = new URL(pHostPath);
            HttpURLConnection wURLConnection = new OkUrlFactory(wClient).open(wURL);
            wURLConnection.connect();
            wValid = true;
            wURLConnection.disconnect();
        } catch (IOException ioe) {
            System.err.println("Error creating HTTP connection");
            ioe.printStackTrace();
        }
        return wValid;
    }

    /**
     * The save-password box starts checked exactly when a password is stored for the profile.
     */
    private void loadUiFromPref(EldatoPreferences pCP, int pProfileSelection) {
        cUserId.setText(pCP.getUserId(pProfileSelection));
        cPassword.setText(pCP.getPassword(pProfileSelection));
        cShowPasswordCheckbox.setChecked(false);
        if (pCP.getPassword(pProfileSelection).length() > 0) {
            cSavePasswordCheckbox.setChecked(true);
        } else {
            cSavePasswordCheckbox.setChecked(false);
        }
    }

    /**
     * Forgot password is offered only when the factory returns a controller for an empty user id.
     */
    private boolean shouldEnableForgotPassword() {
        AndAbstractViewController wC = CvFactory.getInstance().getForgotPasswordController("");

        return wC != null ? true : false;
    }

    /**
     * Relies on getUtil having placed a logon controller context in the extras.
     */
    private AndLogonViewController getLogonViewController() {
        return (AndLogonViewController) getUtil().getViewController();
    }

    /**
     * Looks up the tenant id by exact, case-sensitive match. On a match, the web logon activity
     * starts with the URL and tenant, preferences switch to single-tenant mode with that tenant in
     * profile 0, and this screen finishes. Otherwise nothing happens.
     */
    private void launchWebLogonIfNeeded(String pTenantId) {
        SingleSignonTenant wSST = fSingleSignonTenants.get(pTenantId);
        if (wSST != null) {
            Intent wI = new Intent(getBaseContext(), LogonActivityWebV2.intentClass());
            wI.putExtra("ELDATO_LOGON_URL", wSST.url);
            wI.putExtra("TENANT_ID", pTenantId);
            startActivity(wI);
            fLogonRelaunched = true;

            EldatoPreferences wCP = EldatoPreferences.getInstance(this);
            wCP.setTenantProfileSelection(0);
            wCP.setTenantId(0, wSST.tenant);
            wCP.setMultiTenant(false);
            getUtil().finish();
        }
    }

    private void logonAndSavePreferences() {
        // The button is unclickable while the logon is prepared, and the finally block restores it
        // even if a step throws.
        cLogonButton.setClickable(false);
        try {
            // The text is captured before the runnable is built, so the logon uses the values
            // present when the button was pressed.
            final String wUserId = cUserId.getText().toString();
            final String wPassword = cPassword.getText().toString();

            AndroidApplicationProvider.getInstance().defineDeviceProperties(this.getBaseContext());
            AndroidHelper.doWithStatus(new Runnable() {
                public void run() {
                    // Host access is defined inside the runnable just before login, so it reflects
                    // these fields and the current profile.
                    initHostAccessDefinition();
                    getLogonViewController().loginAndCreateSession(wUserId, wPassword);
                }
            }, "Preparing", null);

            // Runs after doWithStatus returns, saving the profile selection and the credentials as
            // they stand at that point.
            savePreferences();
        } finally {
            cLogonButton.setClickable(true);
        }
    }

    /**
     * Applies the current tenant's branding: background color and image, logo visibility and size,
     * orientation and checkbox text color. Any exception is caught and shown as a branding error,
     * and whatever was applied before it stays in place.
     */
    private void performBranding() {
        try {
            // Old bitmaps are released first, so images from the previous tenant do not stay
            // attached.
            releaseImages();

            String wTenantId = EldatoPreferences.getInstance(this).getTenantId(getProfileSelection());
            if (!fBrandedMode) {
                // Apply the tenant's default action bar style.
                GlobalGML.initDefaultValues(wTenantId);
                GlobalGML.applyActionBarStyle(this.getActionBar());
            }

            fBLC = BrandingLoginCache.getPreferenceOnlyInstance(wTenantId);
            fFixedLayout = fBLC.hasBackground(this, wTenantId) && fBLC.getCredentialsVStart(this, wTenantId) != null;

            if (fBLC.getBackgroundColor(this, wTenantId) != null) {
                cMainViewColor.setBackgroundColor(fBLC.getBackgroundColor(this, wTenantId));
            } else {
                // Zero is fully transparent, which clears a color left by an earlier tenant.
                cMainViewColor.setBackgroundColor(0); // Otherwise we keep the last application of the color.
            }

            Display wD = getAndroidApplicationProvider().getDisplay(this);
            // The placement decides how the image is drawn. Null or "stretch" stretches it as the
            // view background, "tile" repeats a bitmap in both directions and hides non-bitmaps,
            // "fit" shows it as the image with adjusted bounds, and "fill" center-crops it.
            if (fBLC.hasBackground(this, wTenantId)) {
                Drawable wDrawable = fBLC.getBackground(this, wTenantId, wD.getWidth(), wD.getHeight());
                if (wDrawable != null) {
                    cBackgroundImage.setVisibility(View.VISIBLE);

                    String wPlacement = fBLC.getBackgroundPlacement(this, wTenantId);
                    if (wPlacement == null || wPlacement.equals("stretch")) {
                        cBackgroundImage.setImageDrawable(null);
                        cBackgroundImage.setBackgroundDrawable(wDrawable);
                    } else if (wPlacement.equals("tile")) {
                        if (wDrawable instanceof BitmapDrawable) {
                            cBackgroundImage.setImageDrawable(null);
                            cBackgroundImage.setBackgroundDrawable(wDrawable);
                            ((BitmapDrawable) wDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            cBackgroundImage.setBackgroundDrawable(wDrawable);
                        } else {
                            cBackgroundImage.setVisibility(View.GONE);
                        }
                    } else if (wPlacement.equals("fit")) {
                        cBackgroundImage.setImageDrawable(wDrawable);
                        cBackgroundImage.setBackgroundDrawable(null);
                        cBackgroundImage.setAdjustViewBounds(true);
                    } else if (wPlacement.equals("fill")) {
                        cBackgroundImage.setImageDrawable(wDrawable);
                        cBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        cBackgroundImage.setBackgroundDrawable(null);
                    }
                } else {
                    cBackgroundImage.setVisibility(View.GONE);
                }
            } else {
                cBackgroundImage.setVisibility(View.GONE);
            }

            if (fFixedLayout) {
                cTopLogoImage.setVisibility(View.GONE);
                cBottomLogoImage.setVisibility(View.GONE);
                cCredentialsVStartFiller.setVisibility(View.VISIBLE);

                /*
                 * Drop the sensor orientation first, then lock the fixed layout to portrait.
                 */
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else {
                cCredentialsVStartFiller.setVisibility(View.GONE);

                // Without a fixed layout, orientation follows the sensor again.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                // There are three cases: a tenant top logo is shown; branding without a top logo
                // hides the logo; no branding shows the built-in banner at 25 percent.
                if (fBLC.hasTopLogo(this, wTenantId)) {
                    fTopLogoSize = fBLC.getTopLogoSize(this, wTenantId);
                    fTopLogoSize = fTopLogoSize == null ? 25 : fTopLogoSize.intValue();
                    double wRatio = (fTopLogoSize.intValue() / (double) 100);
                    // With size 25 on a 1280 px display, the logo is requested 320 px high at the
                    // full display width.
                    int wRequestedHeight = (int) ((double) getAndroidApplicationProvider().getDisplay().getHeight() * wRatio);
                    Drawable wDrawable = fBLC.getTopLogo(this, wTenantId, wD.getWidth(), wRequestedHeight);
                    if (wDrawable != null) {
                        cTopLogoImage.setImageDrawable(wDrawable);
                        cTopLogoImage.setVisibility(View.VISIBLE);

                        assignTopLogoLayout();
                    } else {
                        cTopLogoImage.setVisibility(View.GONE);
                    }
                } else if (fBLC.hasBranding(wTenantId)) {
                    cTopLogoImage.setVisibility(View.GONE);
                } else {
                    fTopLogoSize = 25;
                    cTopLogoImage.setVisibility(View.VISIBLE);
                    cTopLogoImage.setImageResource(R.drawable.brand_banner);
                    assignTopLogoLayout();
                }

                if (fBLC.hasBottomLogo(this, wTenantId)) {
                    fBottomLogoSize = fBLC.getBottomLogoSize(this, wTenantId);
                    fBottomLogoSize = fBottomLogoSize == null ? 25 : fBottomLogoSize.intValue();
                    double wRatio = (fBottomLogoSize.intValue() / (double) 100);
                    int wRequestedHeight = (int) ((double) getAndroidApplicationProvider().getDisplay().getHeight() * wRatio);
                    Drawable wDrawable = fBLC.getBottomLogo(this, wTenantId, wD.getWidth(), wRequestedHeight);
                    if (wDrawable != null) {
                        cBottomLogoImage.setImageDrawable(wDrawable);
                        cBottomLogoImage.setVisibility(View.VISIBLE);

                        // Placement "top", "center" or "bottom" sets the gravity; any other value
                        // keeps the current gravity.
                        String wPlacement = fBLC.getBottomLogoPlacement(this, wTenantId);
                        if (wPlacement != null) {
                            LinearLayout.LayoutParams wLP = (LinearLayout.LayoutParams) cBottomLogoImage.getLayoutParams();
                            if (wPlacement.equals("top")) {
                                wLP.gravity = Gravity.CENTER | Gravity.TOP;
                            } else if (wPlacement.equals("center")) {
                                wLP.gravity = Gravity.CENTER;
                            } else if (wPlacement.equals("bottom")) {
                                wLP.gravity = Gravity.CENTER | Gravity.BOTTOM;
                            }
                            cBottomLogoImage.setLayoutParams(wLP);
                        }
                    } else {
                        cBottomLogoImage.setVisibility(View.GONE);
                    }
                } else {
                    cBottomLogoImage.setVisibility(View.GONE);
                }
            }

            Integer wFontColor = fBLC.getFontColor(this, wTenantId);
            if (wFontColor != null) {
                cShowPasswordCheckbox.setTextColor(wFontColor.intValue());
                cSavePasswordCheckbox.setTextColor(wFontColor.intValue());
            }

            // The flag is cleared before the redirect, so later calls brand normally.
            if (fBrandedMode) {
                fBrandedMode = false;
                displayBrandingAppliedDialog();
            }
        } catch (Exception wExc) {
            AndroidHelper.displayError("Branding Error", wExc);
        }
    }

    /**
     * Runs from the global layout listener once views have real sizes. It records the space taken
     * outside the main view, sets text sizes from the probe views, and recomputes branding sizes
     * that need measured heights. The configuration parameter is not read.
     */
    private void performBrandingAfterLayout(Configuration pConfiguration) {
        // Record the header/footer size and the measured text heights once the layout is in place.
        int wHeaderFooterControls = getAndroidApplicationProvider().getDisplay(this).getHeight() - cMainViewColor.getHeight();
        getAndroidApplicationProvider().setDisplayHeaderFooterSize(wHeaderFooterControls);

        DisplayUtil.setTextSizeSmall(cIntrospectSmall.getHeight());
        DisplayUtil.setTextSizeMedium(cIntrospectMedium.getHeight());
        DisplayUtil.setTextSizeLarge(cIntrospectLarge.getHeight());

        double wDisplayHeight = getAndroidApplicationProvider().getDisplay(this).getHeight() - wHeaderFooterControls;

        String wTenantId = EldatoPreferences.getInstance(this).getTenantId(getProfileSelection());
        // The post-increment compares the old count. Counts 0 to 5 keep the listener, so the
        // seventh call removes it.
        if (fGlobalLayoutCount++ > 5) {
            cMainViewColor.getViewTreeObserver().removeGlobalOnLayoutListener(fGlobalLayoutListener);
        }

        // Some of the branding sizes are only valid here after the layout is in place.
        if (fFixedLayout) {
            LinearLayout.LayoutParams wLP = (LinearLayout.LayoutParams) cCredentialsVStartFiller.getLayoutParams();
            // The credentials start is a percent of the usable height; for example, 30 percent of
            // 1180 gives a 354 px filler.
            double wRatio = (fBLC.getCredentialsVStart(this, wTenantId).intValue() / (double) 100);
            wLP.height = (int) (wDisplayHeight * wRatio);
            cCredentialsVStartFiller.setLayoutParams(wLP);
        }

        // The top logo layout is redone whenever a tenant top logo or the built-in banner may be
        // showing.
        if (!fBLC.hasBranding(wTenantId) || fBLC.hasTopLogo(this, wTenantId)) {
            assignTopLogoLayout();
        }

        int wPoweredByHeight = cPoweredBy.getHeight();
        Integer wSize = fBottomLogoSize;
        if (fBLC.hasBottomLogo(this, wTenantId) && cBottomLogoImage.getDrawable() != null) {
            Integer wMaxUpScale = fBLC.getBottomLogoMaxUpScale(this, wTenantId);
            int wLB = cLogonBox.getHeight();
            // The bottom logo gets the height left after the powered-by view and the logon box;
            // for example, 1180 − 60 − 700 = 420 px.
            int wAvailableHeight = ((int) wDisplayHeight - wPoweredByHeight) - wLB;
            BrandingLoginCache.setImageHeightAndWidth(this, cBottomLogoImage, wSize, wMaxUpScale, wAvailableHeight, wTenantId);
        }

        // Bottom padding equal to the powered-by height keeps the background and the image area
        // clear of it.
        cBackgroundImage.setPadding(0, 0, 0, wPoweredByHeight);
        cMainViewImage.setPadding(0, 0, 0, wPoweredByHeight);
    }

    /**
     * Disables the logon button on the UI handler and waits one second on a background thread. It
     * then posts the redirect to the home page and re-enables the button.
     */
    private void displayBrandingAppliedDialog() {
        Runnable wR = new Runnable() {
            public void run() {
                LogonActivity.this.cLogonButton.setEnabled(false);
            }
        };
        this.getUtil().getHandler().post(wR);
        // The logon button stays disabled through this one-second pause and the redirect; the
        // pause runs on its own thread so the screen keeps drawing.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException logOnExc) {
                    logOnExc.printStackTrace();
                }
                getUtil().getHandler().post(new Runnable() {
                    public void run() {
                        AndroidApplicationProvider.getInstance().redirectToHomePage();
                        LogonActivity.this.cLogonButton.setEnabled(true);
                    }
                });
            }
        }.start();
    }

    /**
     * Posts a non-cancelable alert whose Continue button redirects to the home page.
     */
    private void displayBrandingAppliedDialogOrg() {
        Runnable wR = new Runnable() {
            public void run() {
                AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity()).setTitle("Application branding complete").setCancelable(false).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AndroidApplicationProvider.getInstance().redirectToHomePage();
                    }
                });
                AlertDialog wAlertDialog = wAB.create();
                wAlertDialog.show();
            }
        };
        this.getUtil().getHandler().post(wR);
    }

    /**
     * Returns the selected profile number. It is 0 when there are no multi-tenant entries, and the
     * stored selection when the spinner has nothing selected. Otherwise it is the digit leading
     * the selected entry, such as 3 for "3-north".
     */
    private int getProfileSelection() {
        int wAnswer = 0;
        EldatoPreferences wCP = EldatoPreferences.getInstance(this.getBaseContext());
        String[] wAvailTenants = getAvailableTenants(wCP);
        if (wAvailTenants.length > 0) {
            String wSel = (String) cTenantSpinner.getSelectedItem();
            if (wSel == null) {
                wAnswer = wCP.getTenantProfileSelection();
            } else {
                String wFirst = String.valueOf(wSel.charAt(0));// The digit before the dash.
                wAnswer = Integer.valueOf(wFirst);
            }
        }
        return wAnswer;
    }

    /**
     * Used in onCreate before the spinner is filled. It returns the stored selection in
     * multi-tenant mode and 0 otherwise.
     */
    private int getProfileSelectionOnCreate(EldatoPreferences pCP) {
        int wAnswer = 0;
        EldatoPreferences wCP = EldatoPreferences.getInstance(this.getBaseContext());
        if (getAvailableTenants(wCP).length > 0) {
            wAnswer = pCP.getTenantProfileSelection();
        }
        return wAnswer;
    }

    /**
     * Builds the HostAccessDefinition from the current fields and the selected profile's tenant.
     * The host path is chosen in this order: fAppServerURL if set, then the debug path when the
     * debug server preference is on, then the normal host path.
     */
    private void initHostAccessDefinition() {
        String wUserId = cUserId.getText().toString();
        String wPassword = cPassword.getText().toString();

        EldatoPreferences wCP = EldatoPreferences.getInstance(this);
        int wProfileSelection = getProfileSelection();

        String wHostPath = wCP.getHostPath();
        if (wCP.getUseDebugServer()) {
            wHostPath = wCP.getHostPathDebug();
        }
        HostAccessDefinition wHAD = new HostAccessDefinition(
                (fAppServerURL != null) ? fAppServerURL : wHostPath,
                wCP.getTenantId(wProfileSelection),
                wUserId,
                wPassword,
                "");
        getCvApplication().setHostAccessDefinition(wHAD);
    }

    /**
     * Fixed table of single sign-on tenants keyed by tenant id, consulted by
     * launchWebLogonIfNeeded.
     */
    private Map<String, SingleSignonTenant> newSingleSignonTenants() {
        Map<String, SingleSignonTenant> wAnswer = new HashMap<String, SingleSignonTenant>();
        SingleSignonTenant wTenant = new SingleSignonTenant("lear", "https://sso-one.example/vs404/SAMLResponse/tenant-one");
        wAnswer.put(wTenant.tenant, wTenant);
        SingleSignonTenant wTenant1 = new SingleSignonTenant("southerncompany", "https://sso-two.example/HostedRedirect.aspx?app=ExampleApp");
        wAnswer.put(wTenant1.tenant, wTenant1);
        return wAnswer;
    }

    /**
     * Starts a fresh logon screen and finishes this one, marking the relaunch so onDestroy does
     * not end the process.
     */
    private void relaunchIntent() {
        Intent wI = new Intent(getBaseContext(), LogonActivityV2.intentClass());
        startActivity(wI);
        fLogonRelaunched = true;
        getUtil().finish();
    }

    private void releaseImages() {
        BitmapUtil.releaseImageView(cBackgroundImage);
        BitmapUtil.releaseImageView(cBottomLogoImage);
        BitmapUtil.releaseImageView(cTopLogoImage);
    }

    /**
     * Stores the current profile selection and user id. The password is saved only when the save
     * box is checked; otherwise an empty password replaces any stored one.
     */
    private void savePreferences() {
        EldatoPreferences wCP = EldatoPreferences.getInstance(this);
        int wProfileSelection = getProfileSelection();

        wCP.setTenantProfileSelection(wProfileSelection);
        if (cSavePasswordCheckbox.isChecked()) {
            wCP.setCredentials(wProfileSelection, cUserId.getText().toString(), cPassword.getText().toString());
        } else {
            wCP.setCredentials(wProfileSelection, cUserId.getText().toString(), "");
        }
    }

    /**
     * Passing -1 tells the overload to take the profile from the spinner's current selection.
     */
    private void setTenantList(EldatoPreferences pCP) {
        setTenantList(pCP, -1);
    }

    /**
     * Shows the spinner with one entry per configured profile and selects the entry whose leading
     * digit matches the profile. With no entries the spinner is hidden, and if no entry matches,
     * the adapter's default selection stays.
     */
    private void setTenantList(EldatoPreferences pCP, int pProfileSelection) {
        String[] wAvailTenants = getAvailableTenants(pCP);
        int wProfileSelection;
        if (pProfileSelection == -1) {
            wProfileSelection = getProfileSelection();
        } else {
            wProfileSelection = pProfileSelection;
        }

        if (wAvailTenants.length != 0) {
            cTenantSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> wAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, wAvailTenants);
            wAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cTenantSpinner.setAdapter(wAdapter);

            // Select the entry for the current profile.
            for (int wI = 0; wI < wAvailTenants.length; wI++) {
                String wFirst = String.valueOf(wAvailTenants[wI].charAt(0));// The digit before the dash.
                if (String.valueOf(wProfileSelection).equals(wFirst)) {
                    cTenantSpinner.setSelection(wI);
                    break;
                }
            }
        } else {
            cTenantSpinner.setVisibility(View.GONE);
        }
    }
}
