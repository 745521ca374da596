/*
 * Shows one editor record as a detail panel, lets the user switch it between a read-only pane mode
 * and a "WRITE" maintenance mode, and saves the pending edits back through the editor model
 * controller. When the details def supplies override markup, body, header and footer views are
 * built and bound by a GMLDetailViewBuilder; otherwise each def row becomes a detail component
 * made by ComponentFactory. The usual flow runs onCreate (reads the GPS settings), onCreateView
 * (stacks the loading, details and error panels), onStart (watches layout width), onResume (starts
 * location and refreshes), refreshData (reads the model and parses markup) and refreshUi (rebuilds
 * the views). A save can first wait for a GPS fix accurate enough for the record's geo-fix
 * properties. Property changes are sent for server side effects: the first runs at once and later
 * ones are batched by a one-second timer.
 */
package com.eldato.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.ComponentFactory;
import com.eldato.android.CvFactory;
import com.eldato.android.CvLocationListener;
import com.eldato.android.CvLocationManager;
import com.eldato.android.DataAnnotater;
import com.eldato.android.PropertyConverter;
import com.eldato.android.activity.CvActivityUtil;
import com.eldato.android.component.ComponentEditText;
import com.eldato.android.component.DetailViewI;
import com.eldato.android.component.FragmentTitleView;
import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.component.PendingChangeListener;
import com.eldato.android.field.controller.SpinnerUtil;
import com.eldato.android.library.v2.R;
import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtil;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.DetailGML;
import com.eldato.gml.GMLDetailViewBuilder;
import com.eldato.gml.GMLViewBuilder;
import com.eldato.gml.GMLViewSource;
import com.eldato.gml.GlobalGML;
import com.eldato.gml.GmlXmlHandler;
import com.eldato.gml.QualifierSet;
import com.eldato.gml.TopGML;
import com.eldato.soi.v02.connector.json.DialogProperties;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSCellDef;
import com.eldato.soi.v02.connector.json.WSCellValueDef;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGeoFix;
import com.eldato.soi.v02.connector.json.WSHandlePropertyChangeResult;
import com.eldato.soi.v02.connector.json.WSLabelCellValueDef;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.eldato.soi.v02.connector.json.WSWriteResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.controller.view.ExceptionUtil;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.EditorRecord;
import com.selnero.java.client.model.RecordDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the GMLViewSource the markup builder reads constants, specs and images from, as the
 * MaintenanceHost that detail components call back to edit pending values, and as the
 * CvLocationListener that receives GPS fixes during a save.
 */
public class DetailsViewFragment extends CvDialogFragment implements CvLocationListener, MenuItem.OnMenuItemClickListener,
        MaintenanceHost, GMLViewSource {

    /**
     * The filter built in onCreate subscribes only to the key-down action, which triggers a save
     * while in maintenance mode.
     */
    private static final String SONIM_YELLOW_KEY_UP = "com.sonim.intent.action.YELLOW_KEY_UP";
    private static final String SONIM_YELLOW_KEY_DOWN = "com.sonim.intent.action.YELLOW_KEY_DOWN";
    /**
     * performAction matches these local ids by string equality before any server-defined action,
     * so a menu def carrying one of these ids is handled locally.
     */
    public static String REFRESH_ACTION_ID = "#refresh";
    public static String LOCAL_SAVE_ACTION_ID = "#save";
    public static String LOCAL_CANCEL_ACTION_ID = "#cancel";
    public static String LOCAL_CLOSE_ACTION_ID = "#close";
    public static String LOCAL_EDIT_ACTION_ID = "#edit";
    public static String LOCAL_SHOW_TITLE_MENU_ACTION_ID = "#showTitleMenu";
    /**
     * The side-effect queue is a synchronized list, but its scan-then-remove and copy-then-clear
     * sequences need this outer lock to stay atomic.
     */
    public final Object SIDE_EFFECT_QUEUE_SYNC = new Object();
    private AsyncImageLoader fImageLoader;
    private LinearLayout cFooter;
    private LinearLayout cHeader;
    private LinearLayout cDetailsHolder;
    private View cTopDetailsView;
    private List<MenuItem> fMenuItems;
    private List<DefMenuAction> fMenuActions;
    private MenuItem cMenuRefresh;
    private Button cSaveButton;
    private Button cCancelButton;
    private Button cEditButton;
    private boolean fCriticalError; // If this gets set true, we are going to show the Error View
    private View cLoadingView;
    private View cErrorView;
    private IntentFilter fIntentFilter;
    private BroadcastReceiver fSonimReceiver;
    private DetailViewI fFocusView;  /* only used for non GML detail views */
    private EditText fFocusViewGML;  /* only used for GML detail views */
    private int fAccuracy; // when gps is enabled this is the accepted accuracy
    private int fSeconds; // max duration for gps updates
    private boolean fWaitingOnGps; // set while we are waiting on a gps fix
    private boolean fDataLoadComplete; // is used to skip some ui updates when the panel is destroyed during load
    /**
     * It is held for the whole background write: its id is sent as the follow-up action, and the
     * field is cleared at the end of each write run.
     */
    private DefMenuAction fPendingAction; // used to implement presave directives
    private boolean fCancelPendingRedirection; // used to stop a write result redirection after a pending action
    private WSWriteResult fLastWriteResult; // this is set on each write operation
    /**
     * Set the first time refreshUi gives focus to the def's focus property. Later redraws then
     * restore whatever view had focus instead.
     */
    private boolean fFocusPropertyAddressed;
    /**
     * Holds label text for rows that have no attribute cell, in row order, with "" for rows that
     * have neither. It is rebuilt by every buildGMLPropertySpecs call.
     */
    private String[] fGMLConstants;
    /**
     * Keyed by property name. Only rows with an attribute cell contribute an entry.
     */
    private Map<String, GMLViewBuilder.GMLPropertySpec> fGMLPropertySpecs;
    /**
     * Property names in row order, passed to finalizeGML so the markup knows every property the
     * def shows.
     */
    private ArrayList<String> fOrderedPropertyNames;
    /**
     * Created on the first initDetailViews call with markup. That call only creates it, and the
     * views are built on later redraws once the layout listener has given it a width.
     */
    private GMLDetailViewBuilder fGMLViewBuilder;
    private ViewTreeObserver.OnGlobalLayoutListener fOnGlobalLayoutListener; // used to check for display width changes
    private boolean fGpsOnResume; // set to true to have the display invoke the gps dialog in onResume
    /**
     * Null means no usable override markup, so initDetailViews falls back to one component per
     * row.
     */
    private TopGML fGML;
    /**
     * Spinner choices cached by property name. It is cleared on each refreshData and whenever the
     * server reports side effects, because those may change the choices.
     */
    private SpinnerUtil.AvailableValuesCache fAvailableValuesCache = new SpinnerUtil.AvailableValuesCache();
    private SideEffectManager fSideEffectManager = new SideEffectManager();

    /**
     * Each server menu def, flattened out of its submenus, is bound to this dialog handle and
     * model handle. The local actions are appended after all server actions.
     */
    @Override
    public List<MenuAction> getActions() {
        List<MenuAction> wAnswer = new ArrayList<MenuAction>();
        for (WSMenuDef wMD : DialogModel.getFlattenedMenuDefs(getEditorModel().getMenuDef().getMenuDefs())) {
            wAnswer.add(new DefMenuAction(wMD, String.valueOf(getEditorViewController().getDialogHandle().getHandleValue()), getModelHandle()));
        }
        wAnswer.addAll(buildLocalActions());
        return wAnswer;
    }

    @Override
    public String[] getConstants() {
        return fGMLConstants;
    }

    @Override
    public Map<String, GMLViewBuilder.GMLPropertySpec> getPropertySpecs() {
        return fGMLPropertySpecs;
    }

    /**
     * Null when there is no details def, rather than throwing.
     */
    @Override
    public String getDefTitle() {
        return getDetailsDef() == null ? null : getDetailsDef().getTitle();
    }

    @Override
    public void setFocusView(EditText pView) {
        // Components that edit through a substitute EditText register it here, so refreshUi can
        // focus that field instead of a DetailViewI.
        fFocusViewGML = pView;  /* special case for gml fields that use alternate fields */
    }

    @Override
    public AsyncImageLoader getImageLoader() {
        return fImageLoader;
    }

    @Override
    public void appendConstant(String pPropertyName, String pConstant) {
        if (isViewInMaintenanceMode()) {
            WSPropertyDef wPD = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(pPropertyName);
            if (wPD == null) {
                AndroidHelper.displayToast( "Property not found: " +  pPropertyName);
            }
            else if (wPD.getMaintainable()) {
                Object w = getProperty(pPropertyName);
                if (w instanceof String) {
                    String wS = (String) w;
                    getEditorModel().getPendingWrites().setValue(pPropertyName, wS + pConstant);
                    rebuildGML();
                }
            }
        }
    }

    @Override
    public void appendProperty(String pPropertyName, String pSourcePropertyName) {
        if (isViewInMaintenanceMode()) {
            WSPropertyDef wPD = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(pPropertyName);
            if (wPD.getMaintainable()) {
                Object wT = getProperty(pPropertyName);
                Object wS = getProperty(pSourcePropertyName);
                if (wS instanceof String && wT instanceof String) {
                    String wSS = (String) wS;
                    String wTS = (String) wT;
                    getEditorModel().getPendingWrites().setValue(pPropertyName, wTS + wSS);
                    rebuildGML();
                }
            }
        }
    }

    @Override
    public void cvOnCreateOptionsMenu(Menu pMenu, boolean pIncludeFormLevelActions) {

        if (!isDestroyed()) {
            fMenuItems = new ArrayList<MenuItem>();
            fMenuActions = new ArrayList<DefMenuAction>();

            for (DefMenuAction wMA : collectMenuActions(false, pIncludeFormLevelActions)) {
                if (CvFactory.getInstance().includeMenuOption(wMA)) {

                    MenuItem wMI = pMenu.add(wMA.toString());

                    wMI.setOnMenuItemClickListener(this);
                    fMenuItems.add(wMI);
                    fMenuActions.add(wMA);
                }
            }
            // From the local actions only refresh gets a menu entry, with its own icon. It is kept
            // in cMenuRefresh so clicks can be matched by identity.
            for (MenuAction wMA : collectLocalMenuActions()) {
                if (CvFactory.getInstance().includeMenuOption(wMA)) {
                    if (wMA.getId().equals(REFRESH_ACTION_ID)) {
                        cMenuRefresh = pMenu.add(wMA.toString());
                        cMenuRefresh.setIcon(getResources().getDrawable(R.drawable.ic_menu_refresh));
                        cMenuRefresh.setOnMenuItemClickListener(this);
                    }
                }
            }
        }
    }

    @Override
    public boolean getGpsOnResume() {
        return fGpsOnResume;
    }

    @Override
    public void setGpsOnResume(boolean p) {
        fGpsOnResume = p;
    }

    @Override
    public Handler getHandler() {
        return getUtil().getHandler();
    }

    @Override
    public void loadSpinnerValues(MultiSelectionSpinner pSpinner, String pPropertyName) {
        WSPropertyDef wPD = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(pPropertyName);
        List<Object> wCachedValues = fAvailableValuesCache.get(wPD.getName());
        if (wCachedValues != null)
            SpinnerUtil.loadValues(pSpinner, wCachedValues, wPD);
        else
            SpinnerUtil.retrieveValues(pSpinner, getEditorModel(), pPropertyName, fAvailableValuesCache);
    }

    @Override
    public void onConfigurationChanged(Configuration pConfiguration) {
        super.onConfigurationChanged(pConfiguration);
        rebuildGML(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fImageLoader = new AsyncImageLoader(getActivity(), DataAnnotater.MAX_IMAGE_SIZE);

        // Without a util, or after a crash, the hosting activity is closed and the dialog-property
        // reads below are skipped.
        if (getUtil() == null || getUtil().isCrashOut()) {
            getActivity().finish();
        } else {

            if (savedInstanceState == null) {
                // Fresh load, mark dirty so as to force a reload later
                getAndroidApplicationProvider().setUiDirty(getModelHandle(), true);
            }

            //
            // Needed to determine GPS accuracy required
            //
            String wDP = (String) getEditorViewController().getRedirection().getDialogProperties().get("com.eldato.core.domain.GeoFix.accuracy");
            // Both settings come from redirection dialog properties as strings. When they are
            // absent, the accuracy defaults to 500 and the timeout to 30 seconds. For example,
            // "25" means a fix must report accuracy below 25 to be accepted by onFix. A
            // non-numeric value makes parseInt throw.
            fAccuracy = wDP == null ? 500 : Integer.parseInt(wDP);
            wDP = (String) getEditorViewController().getRedirection().getDialogProperties().get("com.eldato.core.domain.GeoFix.seconds");
            fSeconds = wDP == null ? 30 : Integer.parseInt(wDP);

        }

        // Runs the same save path as the Save button. It is registered in onResume and
        // unregistered in onPause, so it reacts only while the fragment is resumed.
        fSonimReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("sonim receiver", "broadcast recieved: " + intent.getAction());

                if (SONIM_YELLOW_KEY_DOWN.equals(intent.getAction()) && isViewInMaintenanceMode()) {
                    Log.d("sonim receiver","yellow down, in maintenance mode, performing save");
                    performLocalSave();
                }
            }

        };
        fIntentFilter = new IntentFilter();
        fIntentFilter.addAction(SONIM_YELLOW_KEY_DOWN);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
        if (cRootView != null) {
            if (cRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) cRootView.getParent()).removeView(cRootView);
            }
        } else {
            // The loading, details and error panels are stacked in one frame, and assignActiveView
            // shows exactly one of them at a time.
            FrameLayout wFrameLayout = new FrameLayout(getActivity());
            wFrameLayout.setPadding(getViewPaddingLeft(), getViewPaddingTop(), getViewPaddingRight(), getViewPaddingBottom());

            cLoadingView = pInflater.inflate(R.layout.panel_details_loading, wFrameLayout, false);
            wFrameLayout.addView(cLoadingView);
            cTopDetailsView = pInflater.inflate(R.layout.panel_details, wFrameLayout, false);
            wFrameLayout.addView(cTopDetailsView);
            cErrorView = pInflater.inflate(R.layout.panel_load_error, wFrameLayout, false);
            wFrameLayout.addView(cErrorView);
            // Must run after the details panel is inflated, because it looks up the header,
            // footer, holder and buttons inside it.
            initPanel();
            cRootView = wFrameLayout;
        }
        return cRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the side-effect timer stops queued property changes from being sent after the
        // fragment is gone.
        fImageLoader.release();
        fSideEffectManager.destroy();
    }

    @Override
    public void onFix(WSGeoFix pGeoFix) {
        // A fix is taken only while a save is waiting and only when it is strictly under the
        // threshold. With a threshold of 500, accuracy 499 is used but 500 is ignored. Clearing
        // the flag first keeps a later timeout from writing a second time.
        if (fWaitingOnGps && pGeoFix.getAccuracy().intValue() < fAccuracy) {
            fWaitingOnGps = false;
            endLocationListener();
            updateLocations(pGeoFix);
            writeEditorModel(getDialogModelController().getDialogHandle(), false);
        }
    }

    @Override
    public void onFixTimeout(WSGeoFix pGeoFix) {
        // On timeout, whatever fix is supplied is stored and written, whatever its accuracy,
        // unless onFix has already written one.
        if (!fWaitingOnGps)
            return;
        fWaitingOnGps = false;
        endLocationListener();
        updateLocations(pGeoFix);
        writeEditorModel(getDialogModelController().getDialogHandle(), false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem pMenuItem) {
        if (pMenuItem == cMenuRefresh) {
            performRefresh();
            return true;
        }
        int wI = 0;
        boolean wHandled = false;

        for (MenuItem wMI : fMenuItems) {
            if (pMenuItem == wMI) {
                DefMenuAction wMA = fMenuActions.get(wI);
                performAction(wMA);
                wHandled = true;
                break;
            }
            wI++;
        }
        return wHandled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops GPS updates and closes any wait dialog when the fragment leaves the foreground.
        endLocationListener();

        getActivity().unregisterReceiver(fSonimReceiver);
    }

    @Override
    public void onPendingValuesChange(String pPropertyName, Object pNewValue, Object pOldValue) {
        if (!isDestroyed() && !isDestroyRequested()) {
            fSideEffectManager.addSideEffect(pPropertyName, pNewValue);
            for (int wI = 0; wI < cDetailsHolder.getChildCount(); wI++) {
                View wV = cDetailsHolder.getChildAt(wI);
                if (wV instanceof PendingChangeListener) {
                    ((PendingChangeListener) wV).onPendingChangeActivity();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause.
        getActivity().registerReceiver(fSonimReceiver, fIntentFilter);

        if (!isDestroyed() && !isDestroyRequested()) {
            initLocationListener();
            // performLocalSave sets this flag before opening the GPS wait dialog. A resume during
            // that wait therefore reopens the dialog instead of refreshing or redrawing. The flag
            // is cleared first, so each request reopens it only once.
            if (fGpsOnResume) {
                fGpsOnResume = false;
                CvLocationManager.getInstance().openWaitForGpsDialog(fSeconds);
            } else {
                // A reload shows the loading panel until performRefresh finishes. Otherwise the
                // existing data is only redrawn.
                if (shouldRefreshOnResume()) {
                    assignActiveView(cLoadingView);
                    performRefresh(null, null);
                } else {
                    try {
                        refreshUi();
                    } catch (Exception wE) {
                        wE.printStackTrace();
                        AndroidHelper.displayError(wE);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracks the holder's inner width, which is its width minus horizontal padding. For
        // example, 720 with padding 16 and 16 gives 688. It redraws only when that differs from
        // the builder's stored width. Storing the width before refreshUi stops the next layout
        // pass from redrawing again.
        fOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (fGMLViewBuilder != null && cDetailsHolder.getWidth() > 0) {
                    int wMaxWidth = cDetailsHolder.getWidth() - cDetailsHolder.getPaddingLeft() - cDetailsHolder.getPaddingRight();
                    if (fGMLViewBuilder.getRootViewWidth() == null || fGMLViewBuilder.getRootViewWidth() != wMaxWidth) {
                        fGMLViewBuilder.setRootViewWidth(wMaxWidth);
                        try {
                            refreshUi();
                        } catch (Exception wExc) {
                            wExc.printStackTrace();
                            AndroidHelper.displayError(wExc);
                        }
                    }
                }
            }
        };
        cDetailsHolder.getViewTreeObserver().addOnGlobalLayoutListener(fOnGlobalLayoutListener);
    }

    @SuppressLint("NewApi")
    @Override
    public void onStop() {
        super.onStop();
        AndroidApplicationProvider.getInstance();
        if (AndroidApplicationProvider.isOsJellyBeanOrGreater()) {
            // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older systems use
            // the earlier method name. The listener is dropped so a stopped fragment does not
            // redraw on layout passes.
            cDetailsHolder.getViewTreeObserver().removeOnGlobalLayoutListener(fOnGlobalLayoutListener);
        } else {
            cDetailsHolder.getViewTreeObserver().removeGlobalOnLayoutListener(fOnGlobalLayoutListener);
        }
        fOnGlobalLayoutListener = null;
    }

    @Override
    public void performAction(WSMenuDef pMenuDef) {
        // Wraps a raw menu def the same way getActions does, then dispatches it through the
        // general path.
        DefMenuAction wMA = new DefMenuAction(pMenuDef, String.valueOf(getEditorViewController().getDialogHandle().getHandleValue()), getModelHandle());
        performAction(wMA);
    }

    @Override
    public void performAction(MenuAction pTargetAction) {
        // Local ids are handled first. In maintenance mode, a presave directive saves the pending
        // edits first and runs the action only after a successful write. Any other action runs
        // against this record's object id, followed by a refresh only if the model is then marked
        // dirty.
        if (pTargetAction != null) {
            if (pTargetAction.getId().equals(REFRESH_ACTION_ID)) {
                performRefresh();
            } else if (pTargetAction.getId().equals(LOCAL_SAVE_ACTION_ID)) {
                performLocalSave();
            } else if (pTargetAction.getId().equals(LOCAL_CANCEL_ACTION_ID)) {
                performLocalCancel();
            } else if (pTargetAction.getId().equals(LOCAL_CLOSE_ACTION_ID)) {
                // The util is finished before the dialog is closed.
                getUtil().finish();
                closeDialog();
            } else if (pTargetAction.getId().equals(LOCAL_EDIT_ACTION_ID)) {
                performLocalEdit();
            } else if (pTargetAction.getId().equals(LOCAL_SHOW_TITLE_MENU_ACTION_ID)) {
                titleMenuRequested();
            } else if (isViewInMaintenanceMode() && actionIsPresaveDirective(pTargetAction)) {
                writeWithPendingAction((DefMenuAction) pTargetAction);
            } else {
                ArrayList<String> wTargets = new ArrayList<String>();
                wTargets.add(getEditorModel().getEditorRecord().getObjectId());
                pTargetAction.perform(wTargets, newPerformRefreshRunnable(false));

            }
        }
    }

    @Override
    public void performAction(MenuAction pAction, int pPosition) {
    }

    @Override
    public void refreshData(String pModelHandle) throws Exception {
        if (getModelHandle().equals(pModelHandle)) {
            if (cRootView != null) {
                if (!isDestroyed() && !isDestroyRequested()) {
                    fAvailableValuesCache.clear();
                    fDataLoadComplete = false;
                    getEditorModelController().read();
                    fDataLoadComplete = true;
                    if (!isDestroyed()) {
                        initGML();
                        getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);
                    }
                }
            }
        }
    }

    @Override
    public void refreshUi(String pModelHandle) throws Exception {
        if (getModelHandle().equals(pModelHandle)) {
            if (cRootView != null) {
                if (isDestroyed()) {
                    getUtil().finish();
                } else {
                    if (fDataLoadComplete && !isDestroyRequested()) {

                        // special code to see if the view that will get focus post rebuild has current text that needs cursor activity
                        //
                        View wOldFocusView = getActivity().getCurrentFocus();
                        int wSelStart = 0;
                        int wSelEnd = 0;
                        if (wOldFocusView instanceof EditText) {
                            EditText wOldFocusEditText = (EditText) wOldFocusView;
                            wSelStart = wOldFocusEditText.getSelectionStart();
                            wSelEnd = wOldFocusEditText.getSelectionEnd();
                        }

                        initDetailViews();
                        assignActiveView(cTopDetailsView);

                        // The first redraw with a known focus field gives it focus with the
                        // keyboard. The markup field is focused on a 500 ms delayed post rather
                        // than at once.
                        if (!fFocusPropertyAddressed && (fFocusView != null || fFocusViewGML != null)) {
                            fFocusPropertyAddressed = true;
                            if (fFocusView != null) {
                                fFocusView.requestFocusWithKeyboard();
                            } else if (fFocusViewGML != null) {
                                Runnable wR = new Runnable() {
                                    @Override
                                    public void run() {
                                        ComponentEditText.requestFocusWithKeyboardStatic(getAndroidApplicationProvider().getContext(), fFocusViewGML);
                                    }
                                };
                                getHandler().postDelayed(wR, 500);
                            }
                        } else if (wOldFocusView != null) {
                            int wID = wOldFocusView.getId();
                            View wNewFocusView = getActivity().findViewById(wID);
                            if (wNewFocusView instanceof EditText) {
                                EditText wNewFocusEditText = (EditText) wNewFocusView;
                                ComponentEditText.requestFocusWithKeyboardStatic(getAndroidApplicationProvider().getContext(), wNewFocusEditText);
                                // The old caret range is clamped to the new text length. For
                                // example, 3..5 on new text "ab" becomes 2..2. A field reading
                                // just "0" with the caret at 0 gets it after the zero, so 0..0
                                // becomes 1..1.
                                int wTL = wNewFocusEditText.getText().length();
                                if (wNewFocusEditText.getText().toString().equals("0") && wSelEnd == 0) {
                                    wSelEnd = 1;
                                    wSelStart = wSelEnd;
                                }
                                wNewFocusEditText.setSelection(Math.min(wTL, wSelStart), Math.min(wTL, wSelEnd));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setTitleView(FragmentTitleView pTitleView) {
        // The title starts hidden. initDetailViews shows it again unless the markup draws its own
        // title.
        super.setTitleView(pTitleView);
        hideTitleView();
    }

    @Override
    public void stopping() {
        // Removes the three stacked panels from the root frame before the view controller closes.
        if (cRootView != null) {
            ((FrameLayout)cRootView).removeAllViews();
        }
    }

    @Override
    public void titleMenuRequested() {
        // #showTitleMenu specific action
        List<MenuAction> wMAs = new ArrayList<>();
        wMAs.addAll(collectLocalMenuActions());
        wMAs.addAll(collectMenuActions(false, true));
        ArrayList<String> wMenuTexts = new ArrayList<String>(wMAs.size());
        for (int wI = 0; wI < wMAs.size(); wI++) {
            wMenuTexts.add(wMAs.get(wI).toString());
        }
        String[] wMenuStrings = new String[wMenuTexts.size()];
        wMenuTexts.toArray(wMenuStrings);
        Dialog wD = new AlertDialog.Builder(getActivity())
                .setTitle("Select an option")
                .setItems(wMenuStrings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        MenuAction wMA = wMAs.get(pWhich);

                        ArrayList<String> wList = new ArrayList<String>();
                        wList.add(null);
                        wMA.perform(wList, newRefreshUiRunnable());

                    }
                })
                .create();
        wD.show();
    }

    /**
     * The write sends this action's id as its follow-up, and writeEditorModel performs the action
     * once the write returns a result.
     */
    public void writeWithPendingAction(DefMenuAction pPendingAction) {
        fPendingAction = pPendingAction;
        writeEditorModel(getDialogModelController().getDialogHandle(), false);
    }

    private void assignActiveView(View pView) {
        // A critical error overrides any request, so after initPanel fails the error panel stays
        // showing. Any argument other than the loading panel shows the details panel.
        if (fCriticalError) {
            cLoadingView.setVisibility(View.GONE);
            cTopDetailsView.setVisibility(View.GONE);
            cErrorView.setVisibility(View.VISIBLE);
        } else {
            if (pView == cLoadingView) {
                cLoadingView.setVisibility(View.VISIBLE);
                cTopDetailsView.setVisibility(View.GONE);
                cErrorView.setVisibility(View.GONE);
            } else {
                cLoadingView.setVisibility(View.GONE);
                cTopDetailsView.setVisibility(View.VISIBLE);
                cErrorView.setVisibility(View.GONE);
            }
        }
    }

    /*
     * Walks the details def tree and builds a set of GMLPropertySpec objects
     */
    private void buildGMLPropertySpecs() {
        fGMLPropertySpecs = new HashMap<String, GMLViewBuilder.GMLPropertySpec>();
        fOrderedPropertyNames = new ArrayList<String>();
        ArrayList<String> wGMLConstants = new ArrayList<String>();

        List<List<WSCellDef>> wRows = getDetailsDef().getRows();
        RecordDef wRecordDef = getEditorModel().getEditorRecord().getRecordDef();

        for (int wRowIndex = 0; wRowIndex < wRows.size(); wRowIndex++) {
            List<WSCellDef> wRow = wRows.get(wRowIndex);

            DefPair wPair = extractDefPairFromRow(wRow);

            if (wPair.valueCVD != null) {
                WSPropertyDef wPD = wRecordDef.getPropertyDef(wPair.valueCVD.getPropertyName());
                fGMLPropertySpecs.put(wPD.getName(), new GMLViewBuilder.GMLPropertySpec(wPD, wPair.valueCVD, wPair.labelCVD == null ? "" : wPair.labelCVD.getValue()));
                fOrderedPropertyNames.add(wPD.getName());
            } else if (wPair.labelCVD != null) {
                wGMLConstants.add(wPair.labelCVD.getValue());
            } else {
                wGMLConstants.add("");
            }
        }
        fGMLConstants = new String[wGMLConstants.size()];
        wGMLConstants.toArray(fGMLConstants);
    }

    private Collection<DefMenuAction> buildLocalActions() {
        // These are the same five local ids that performAction checks.
        List<DefMenuAction> wAnswer = new ArrayList<DefMenuAction>();
        wAnswer.add(newLocalDefMenuAction(LOCAL_SAVE_ACTION_ID));
        wAnswer.add(newLocalDefMenuAction(LOCAL_CANCEL_ACTION_ID));
        wAnswer.add(newLocalDefMenuAction(LOCAL_CLOSE_ACTION_ID));
        wAnswer.add(newLocalDefMenuAction(LOCAL_EDIT_ACTION_ID));
        wAnswer.add(newLocalDefMenuAction(LOCAL_SHOW_TITLE_MENU_ACTION_ID));
        return wAnswer;
    }

    private void changePaneMode(final String pPaneMode) {
        // The mode change is a server call on a background thread under an "Edit" status,
        // whichever mode is requested. Afterwards the markup is re-parsed on the UI side, because
        // its finalisation and qualifiers depend on the maintenance flag, and then the panel is
        // redrawn.
        Runnable wRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    getEditorModelController().changePaneMode(pPaneMode);
                } catch (Exception wE) {
                    wE.printStackTrace();
                    AndroidHelper.displayError(wE);
                }
            }
        };

        Runnable wRUI = new Runnable() {
            @Override
            public void run() {
                try {
                    initGML();
                    refreshUi();
                } catch (Exception wE) {
                    wE.printStackTrace();
                    AndroidHelper.displayError(wE);
                }
            }
        };

        AndroidHelper.doWithStatus(wRunnable, wRUI, "Edit", AndroidHelper.WIRELESS_TRANSFER);
    }

    private void closeItDown() {
        // Assumed to be called on a background thread, so...
        if (!isDestroyed()) {
            // stopping runs before the view controller closes, so the panels are removed first.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopping();
                    getUtil().getViewController().close();
                    getUtil().finish();
                }
            });
        }
    }

    /**
     * Keeps only the first local action whose id is refresh, so the result holds at most one
     * element.
     */
    private List<MenuAction> collectLocalMenuActions() {
        List<MenuAction> wAnswer = new ArrayList<MenuAction>();
        boolean wRefreshFound = false;
        for (DefMenuAction wDMA : collectMenuActions(true, true)) {
            if (REFRESH_ACTION_ID.equals(wDMA.getMenuDef().getActionId()) && !wRefreshFound) {
                wAnswer.add(wDMA);
                wRefreshFound = true;
            }
        }
        return wAnswer;
    }

    private ArrayList<String> collectAllPropertyNames() {
        // Rebuilds all the specs and constants as a side effect, then returns the ordered names.
        buildGMLPropertySpecs();
        return fOrderedPropertyNames;
    }

    private List<DefMenuAction> collectMenuActions(boolean pLocal, boolean pIncludeFormLevelActions) {
        // Actions come from the dialog model's menu def with its handle as a string, and the util
        // chooses local or server actions by pLocal.
        WSMenuDef wMD = getEditorViewController().getDialogModel().getMenuDef();
        String wHandle = Application.toString(getEditorViewController().getDialogModel().getDialogHandle());
        return getUtil().menuActionsFrom(wMD, wHandle, pLocal);
    }

    private void confirmOtherSave(final WSDialogHandle pOther) {
        AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity())
            .setTitle("Confirmation")
            .setIcon(getResources().getDrawable(R.drawable.ic_dialog_info))
            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int whichButton) {
                    // The other tab's model is written with pEnterWriteMode true, so after a
                    // successful write this fragment's own model switches to WRITE. Cancel leaves
                    // both models unchanged.
                    writeEditorModel(pOther, true);
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

        wAB.setMessage("Another tab has maintenance activity.  Would you like to commit those changes?");
        AlertDialog wD = wAB.create();
        wD.show();
    }

    private void endLocationListener() {
        CvLocationManager.getInstance().closeWaitForGpsDialog();
        CvLocationManager.getInstance().endLocationListener();
    }

    private WSDialogHandle findOtherInMaintMode() {
        // Scans the form's children in order and returns the first editor model in WRITE, or null.
        // Every child is checked, this fragment's own included.
        WSDialogHandle wOther = null;

        List<WSFormModelComp> wFormModelComps = getEditorViewController().getFormModel().getChildren();
        for (WSFormModelComp wFMC : wFormModelComps) {

            WSDialogHandle wDH = wFMC.getRedirection().getDialogHandle();
            DialogModel wDM = getEditorViewController().getDialogModel(wDH);

            if (!(wDM instanceof EditorModel))
                continue;

            EditorModel wEM = (EditorModel) wDM;
            if (wEM.getPaneMode() != null && wEM.getPaneMode().equals("WRITE")) {
                wOther = wDH;
                break;
            }
        }
        return wOther;
    }

    private void handleWriteModeRequested() {

        WSDialogHandle wOther = findOtherInMaintMode();
        if (wOther == null) {
            changePaneMode("WRITE");
        } else {
            EditorModelController wEMC = (EditorModelController) getEditorViewController().getModelController(wOther);

            if (wEMC.getEditorModel().hasGeoFixes())
                showCantUpdateDialog();
            else
                confirmOtherSave(wOther);
        }
    }

    private List<WSPropertyDef> getMaintainableLocationPropertyDefs() {
        // Walks the record spec in order and keeps maintainable properties of type GEO_FIX. An
        // empty list means saves never wait for GPS.
        List<WSPropertyDef> wAnswer = new ArrayList<WSPropertyDef>();
        RecordDef wRD = getEditorModel().getEditorRecord().getRecordDef();
        List<String> wSpec = wRD.getRecordSpec();
        for (int w = 0; w < wSpec.size(); w++) {
            String wName = wSpec.get(w);
            WSPropertyDef wPD = wRD.getPropertyDef(wName);
            if (wPD.getMaintainable() && wPD.getType().equals("GEO_FIX")) {
                wAnswer.add(wPD);
            }
        }
        return wAnswer;
    }

    private Object getProperty(String pPropertyName) {
        // A pending value wins over the stored record value, so chained edits build on earlier
        // unsaved changes.
        Object wAnswer;
        if (getEditorModel().hasPendingValue(pPropertyName)) {
            wAnswer = getEditorModel().getPendingWrites().getValue(pPropertyName);
        } else {
            wAnswer = getEditorModel().getEditorRecord().getValue(pPropertyName);
        }
        return wAnswer;
    }

    private void initLocationListener() {
        // The listener follows the current record: it starts when the record has a maintainable
        // geo-fix property and stops otherwise. Nothing changes before the model and record exist.
        if (getEditorModel() != null && getEditorModel().getEditorRecord() != null) {
            if (getMaintainableLocationPropertyDefs().size() > 0) {
                CvLocationManager.getInstance().startLocationListener(this);
            } else {
                CvLocationManager.getInstance().endLocationListener();
            }
        }
    }

    private void initPanel() {
        // Skipped entirely while the util is going back.
        if (!getUtil().isGoingBack()) {
            try {

                initLocationListener();

                cHeader = (LinearLayout) cTopDetailsView.findViewById(R.id.cHeader);
                cFooter = (LinearLayout) cTopDetailsView.findViewById(R.id.cFooter);

                cDetailsHolder = (LinearLayout) cTopDetailsView.findViewById(R.id.cDetailsHolder);

                cSaveButton = (Button) cTopDetailsView.findViewById(R.id.cSaveButton);
                if (getDetailsDef().getCommitButtonText() != null) {
                    cSaveButton.setText(getDetailsDef().getCommitButtonText());
                }
                cCancelButton = (Button) cTopDetailsView.findViewById(R.id.cCancelButton);
                if (getDetailsDef().getCancelButtonText() != null) {
                    cCancelButton.setText(getDetailsDef().getCancelButtonText());
                }

                cEditButton = (Button) cTopDetailsView.findViewById(R.id.cEditButton);
                // The bottom buttons share one height, 48 dp or 30 dp depending on the global
                // markup setting.
                int wHeight = GlobalGML.getUseFullButtonHeight() ? DisplayUtil.dpToPixels(48) : DisplayUtil.dpToPixels(30);
                // Keep height of bottom buttons in sync
                cEditButton.getLayoutParams().height = wHeight;
                cSaveButton.getLayoutParams().height = wHeight;
                cCancelButton.getLayoutParams().height = wHeight;
                cSaveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        performLocalSave();
                    }
                });
                cCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        performLocalCancel();
                    }
                });
                cEditButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        performLocalEdit();
                    }
                });
            } catch (Exception wE) {
                // Any setup failure permanently switches this fragment to the error panel.
                fCriticalError = true;
                assignActiveView(cErrorView);
                AndroidHelper.displayError(wE);
            }
        }
    }

    private void initDetailViews() {
        // Button visibility follows the mode first. The markup flags below may still hide them
        // afterwards.
        boolean wViewInMaintMode = isViewInMaintenanceMode();

        if (isViewInMaintenanceMode()) {
            cSaveButton.setVisibility(View.VISIBLE);
            cCancelButton.setVisibility(View.VISIBLE);
            cEditButton.setVisibility(View.GONE);
        } else {
            cSaveButton.setVisibility(View.GONE);
            cCancelButton.setVisibility(View.GONE);
            if (getDetailsDef().getEditable()) {
                cEditButton.setVisibility(View.VISIBLE);
            } else
                cEditButton.setVisibility(View.GONE);
        }

        // Every redraw starts from an empty holder. Component views are rebuilt from scratch, not
        // updated in place.
        cDetailsHolder.removeAllViews();

        if (fGML != null) {
            buildGMLPropertySpecs();
            // The first pass only creates the builder. Body, header and footer are built and bound
            // on later passes, which the layout listener triggers once the width is known.
            if (fGMLViewBuilder == null) {
                fGMLViewBuilder = new GMLDetailViewBuilder(getActivity(), (GMLViewSource) this, getDetailsDef());
            } else {
                fGMLViewBuilder.setIsMaintable(wViewInMaintMode);
                fGMLViewBuilder.setDefConstants(fGMLConstants);

                fGMLViewBuilder.newView(new QualifierSet("body", modeQualifier()), fGML, fImageLoader, cDetailsHolder, cTopDetailsView);
                fGMLViewBuilder.bindView(fGML, cDetailsHolder, getEditorModel());

                fGMLViewBuilder.newView(new QualifierSet("header", modeQualifier()), fGML, fImageLoader, cHeader, cTopDetailsView);
                fGMLViewBuilder.bindView(fGML, cHeader, getEditorModel());

                fGMLViewBuilder.newView(new QualifierSet("footer", modeQualifier()), fGML, fImageLoader, cFooter, cTopDetailsView);
                fGMLViewBuilder.bindView(fGML, cFooter, getEditorModel());
            }

            // Markup that draws its own save/cancel, edit or title hides the matching built-in
            // control.
            DetailGML wDG = (DetailGML) fGMLViewBuilder.selectEffectiveGML(fGML.getElements());
            if (wDG.markupSaveCancel) {
                cSaveButton.setVisibility(View.GONE);
                cCancelButton.setVisibility(View.GONE);
            }
            if (wDG.markupEdit) {
                cEditButton.setVisibility(View.GONE);
            }

            if (wDG.markupTitle) {
                hideTitleView();
            } else {
                showTitleView();
            }

        } else {
            // Each row gets one component, which is editable only when its property is
            // maintainable and the view is in maintenance mode. The component whose property
            // matches the def's focus name is remembered for refreshUi.
            List<DefPair> wDefs = extractDefPairsFromDetails();
            for (DefPair wDefPair : wDefs) {
                WSPropertyDef wPropertyDef = wDefPair.getPropertyDef();

                DetailViewI wDV = ComponentFactory.newDetailsView(
                        getActivity().getLayoutInflater(),
                        getEditorModelController(),
                        wPropertyDef,
                        wDefPair.valueCVD,
                        wDefPair.labelCVD,
                        wDefPair.isMaintainable() && wViewInMaintMode,
                        fImageLoader,
                        this);

                wDV.bind(getEditorModel());
                View wView = (View) wDV;

                if (wDV.getPropertyName() != null
                        && getDetailsDef().getFocusPropertyName() != null
                        && wDV.getPropertyName().equals(getDetailsDef().getFocusPropertyName())) {
                    fFocusView = wDV;
                }
                cDetailsHolder.addView(wView);
            }
        }

    }

    private void initGML() {
        // The markup is reset each time, so a def without override markup falls back to plain
        // components. Markup with the "ignore" qualifier is discarded. Otherwise it is finalised
        // with the ordered property names, orientation, form factor, maintenance flag and zoom 0.
        // Parse errors are shown only after data has loaded, and any failure leaves the markup
        // null.
        fGML = null;
        String wGMLString = getDetailsDef().getOverrideGML();
        if (wGMLString != null && !wGMLString.isEmpty()) {
            try {
                fGML = GmlXmlHandler.parseGML(wGMLString, CascadingGML.getFormFactor(getActivity()), GmlXmlHandler.ParseType.DETAILS);
                if (fGML.hasQualifier("ignore")) {
                    fGML = null;
                } else {
                    int wZoom = 0;
                    fGML.finalizeGML(collectAllPropertyNames(), CascadingGML.getOrientation(getActivity()), CascadingGML.getFormFactor(getActivity()), isViewInMaintenanceMode(), wZoom);
                }

            } catch (Exception wExc) {
                if (fDataLoadComplete) {
                    AndroidHelper.displayError(wExc);
                }
                fGML = null;
            }
        }
    }

    private boolean actionIsPresaveDirective(MenuAction pTargetAction) {
        // Only server menu defs can be presave directives, so local actions never are.
        return pTargetAction instanceof DefMenuAction && ((DefMenuAction) pTargetAction).getMenuDef().isDirectivePresave();
    }

    private boolean isDestroyRequested() {
        // Read from the last write's dialog properties. Once it is set, refresh, redraw and
        // side-effect paths stop acting.
        return fLastWriteResult != null && DialogProperties.isRequestDestroy(fLastWriteResult.getDialogProperties());
    }

    @Override
    public void onFocusGained(String pPropertyName) {
    }

    @Override
    public void onFocusLost(String pPropertyName) {
    }

    /**
     * Yields one pair per row, even for rows with neither a label nor an attribute.
     */
    private List<DefPair> extractDefPairsFromDetails() {
        List<DefPair> wAnswer = new ArrayList<DefPair>();
        List<List<WSCellDef>> wRows = getDetailsDef().getRows();
        for (int wRowIndex = 0; wRowIndex < wRows.size(); wRowIndex++) {
            List<WSCellDef> wRow = wRows.get(wRowIndex);
            wAnswer.add(extractDefPairFromRow(wRow));
        }
        return wAnswer;
    }

    private DefPair extractDefPairFromRow(List<WSCellDef> pRow) {
        // Across all cells, left to right, only the first "CV_LBL" value and the first "CV_ATTR"
        // value are kept. Either may be null.
        WSLabelCellValueDef wLabelCVD = null;
        WSAttributeCellValueDef wValueCVD = null;
        for (int wCellIndex = 0; wCellIndex < pRow.size(); wCellIndex++) {
            List<WSCellValueDef> wCVD = pRow.get(wCellIndex).getValues();
            for (int wCellI = 0; wCellI < wCVD.size(); wCellI++) {
                if (wLabelCVD == null && wCVD.get(wCellI).getType().equals("CV_LBL")) {
                    wLabelCVD = wCVD.get(wCellI).getLabelCellValueDef();
                }
                if (wValueCVD == null && wCVD.get(wCellI).getType().equals("CV_ATTR")) {
                    wValueCVD = wCVD.get(wCellI).getAttributeCellValueDef();
                }
            }
        }
        return new DefPair(wLabelCVD, wValueCVD);
    }

    private String modeQualifier() {
        // Chooses the qualifier under which body, header and footer markup is selected.
        String wAnswer = "readOnly";
        if (isViewInMaintenanceMode()) {
            wAnswer = "maintenance";
        }
        return wAnswer;
    }

    private Runnable newPerformRefreshRunnable(final boolean pForceRefresh) {
        // A forced run marks the model dirty first. The refresh happens only if the model is dirty
        // at run time, so an action that left data untouched costs no reload.
        DetailsViewFragment fragment = this;
        return new Runnable() {
            public void run() {
                if (pForceRefresh) {
                    getAndroidApplicationProvider().setUiDirty(getModelHandle(), true);
                }
                if (getAndroidApplicationProvider().isUiDirty(getModelHandle())) {
                    fragment.performRefresh();
                }
            }
        };
    }

    public boolean isViewInMaintenanceMode() {
        // Both are needed: a model in WRITE whose def is not editable still shows read-only.
        return getEditorModel().getPaneMode().equals("WRITE") && getDetailsDef().getEditable();
    }

    private void performLocalCancel() {
        Log.i("eldato", "Cancel clicked");
        // Pending edits are dropped before switching to READ, so the redraw shows the stored
        // values.
        getEditorModel().clearPendingValues();
        changePaneMode("READ");
    }

    private void performLocalEdit() {
        handleWriteModeRequested();
    }

    private void performLocalSave() {
        // With geo-fix properties and GPS on, a best fix at or above the threshold opens the wait
        // dialog, and onFix or onFixTimeout finishes the save. With a threshold of 500, a fix of
        // 800 waits. A fix of 800 with GPS off, or a fix of 40, is stored and written at once.
        if (getMaintainableLocationPropertyDefs().size() > 0) {
            WSGeoFix wFix = CvLocationManager.getInstance().getBestGeoFix();
            // GPS is enabled, if the accuracy is minimal, start the waitForGpsDialog
            if (wFix.getAccuracy().intValue() >= fAccuracy && CvLocationManager.getInstance().isGpsEnabled()) {
                fWaitingOnGps = true;
                setGpsOnResume(true);
                CvLocationManager.getInstance().openWaitForGpsDialog(fSeconds);
            } else {
                // if the accuracy is good or there is no GPS, just update the location and do a write
                updateLocations(wFix);
                writeEditorModel(getDialogModelController().getDialogHandle(), false);
            }
        } else {
            // if there is no location objects, do a write
            writeEditorModel(getDialogModelController().getDialogHandle(), false);
        }
    }

    private void processSideEffects(final String pPropertyName, final Object pValue) {
        // Runs only on servers meeting the minimum version checked, and only for properties
        // flagged as able to cause side effects. The server call runs in the background. If it
        // reports side effects, cached spinner choices are cleared and the panel is redrawn. A
        // dialog-model-not-found error is ignored without a message.
        if (Application.getInstance().isServerVersionAtLeast(1, 3, 192)) {
            WSPropertyDef wPD = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(pPropertyName);
            if (wPD.getCanCauseSideEffects()) {
                Runnable wRunnable = new Runnable() {
                    public void run() {
                        try {
                            WSHandlePropertyChangeResult wResult = getEditorModelController().processSideEffects(getDialogModelController().getDialogHandle(), pPropertyName, pValue);
                            if (wResult.getSideEffects() != null) {
                                fAvailableValuesCache.clear();
                                Runnable wRUI = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            refreshUi();
                                        } catch (Exception wE) {
                                            wE.printStackTrace();
                                            AndroidHelper.displayError(wE);
                                        }
                                    }
                                };
                                AndroidHelper.doWithNoStatus(null, wRUI);
                            }
                        } catch (Exception wExc) {
                            if (!ExceptionUtil.isDialogModelNotFound(wExc))
                                AndroidHelper.displayError(wExc);
                        }
                    }
                };
                AndroidHelper.doWithNoStatus(wRunnable);
            }
        }
    }

    private void rebuildGML() {
        rebuildGML(false);
    }

    private void rebuildGML(boolean pResetWidth) {
        // Does nothing before data has loaded, after destruction or while going back. Resetting
        // the builder width makes the next layout pass store the new width and redraw again.
        if (fDataLoadComplete && !isDestroyed() && !getUtil().isGoingBack()) {
            try {
                initGML();
                if (pResetWidth) {
                    if (fGMLViewBuilder != null) {
                        fGMLViewBuilder.setRootViewWidth(null);
                    }
                }
                refreshUi();
            } catch (Exception wExc) {
                AndroidHelper.displayError(wExc);
            }
        }
    }

    private void showCantUpdateDialog() {
        // Only informs the user. The edit request is dropped.
        AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity())
            .setTitle("Information")
            .setIcon(getResources().getDrawable(R.drawable.ic_dialog_info))
            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int whichButton) {
                }
            });
        wAB.setMessage("Another tab has maintenance activity.  You must visit that tab and save or cancel.");
        AlertDialog wD = wAB.create();
        wD.show();
    }

    @Override
    public void updateConstant(String pPropertyName, String pConstant) {
        if (isViewInMaintenanceMode()) {
            WSPropertyDef wPD = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(pPropertyName);
            if (wPD == null) {
                AndroidHelper.displayToast( "Property not found: " +  pPropertyName);
            }
            else if (wPD.getMaintainable()) {
                Object wValue = PropertyConverter.convertFromUi(pConstant, wPD);
                getEditorModel().getPendingWrites().setValue(pPropertyName, wValue);
                rebuildGML();
            }
        }
    }

    @Override
    public void updateProperty(String pPropertyName, String pSourcePropertyName) {
        if (isViewInMaintenanceMode()) {
            WSPropertyDef wPD = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(pPropertyName);
            if (wPD.getMaintainable()) {
                getEditorModel().getPendingWrites().setValue(pPropertyName, getProperty(pSourcePropertyName));
                rebuildGML();
            }
        }
    }

    public void updateLocations(WSGeoFix pGeoFix) {
        // The same fix becomes the pending value of every maintainable geo-fix property.
        List<WSPropertyDef> wPDs = getMaintainableLocationPropertyDefs();
        if (wPDs.size() > 0) {
            for (int wI = 0; wI < wPDs.size(); wI++) {
                String wName = wPDs.get(wI).getName();
                getEditorModel().setPendingValue(wName, pGeoFix);
            }
        }
    }

    private void writeEditorModel(final WSDialogHandle pDialogHandle, final boolean pEnterWriteMode) {

        Runnable wRunnable = new Runnable() {
            public void run() {
                try {
                    EditorModelController wEMC = (EditorModelController) getEditorViewController().getModelController(pDialogHandle);
                    Map<String, String> wSettings = new HashMap<String, String>();
                    if (fPendingAction != null)
                        DialogProperties.setFollowupAction(wSettings, fPendingAction.getId());
                    // The write uses the controller of the given handle, which may be another
                    // tab's model. A pending action's id goes along as the follow-up action.
                    fLastWriteResult = wEMC.write(false, wSettings);
                    if (fLastWriteResult != null) {
                        wEMC.getViewController().convertException(fLastWriteResult);
                        // Assume the worst, all models will need a reread
                        //
                        getAndroidApplicationProvider().setUiDirtyAll();
                        // After a presave write, the pending action runs and the write's
                        // redirection is suppressed. If the server asked for a destroy, the
                        // fragment closes. A plain write instead clears this model's dirty flag,
                        // triggers an activity refresh and optionally enters WRITE.
                        if (fPendingAction != null && !isDestroyed()) {
                            fPendingAction.perform(newPerformRefreshRunnable(false));
                            fCancelPendingRedirection = true;
                            if (isDestroyRequested()) {
                                closeItDown();
                            }
                        } else {
                            getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);
                            if (!isDestroyed()) {
                                AndroidApplicationProvider.submitRefreshActivity();
                                if (pEnterWriteMode) getEditorModelController().changePaneMode("WRITE");
                            }
                        }
                    }
                } catch (Exception wE) {
                    wE.printStackTrace();
                    AndroidHelper.displayError(wE);
                }
                // Cleared after every write, including one that threw, so a later save does not
                // repeat the action.
                fPendingAction = null;
            }
        };

        Runnable wRunUi2 = new Runnable() {
            public void run() {
                // A null result means the write never completed. An exception result keeps the
                // user where they are with the edits intact.
                if (fLastWriteResult == null) {
                    AndroidHelper.displayError("Error", "Unexpected failure occured");
                } else {
                    // Failure? just stay where you are
                    if (!fLastWriteResult.isException()) {
                        if (!isDestroyed() && !getUtil().isOptionsFormSettings()) {
                            try {
                                refreshUi();
                            } catch (Throwable wT) {
                                wT.printStackTrace();
                            }
                            // Unless a pending action suppressed it, the write's redirection is
                            // opened right away.
                            if (fLastWriteResult.isRedirection() && !fCancelPendingRedirection) {
                                try {
                                    Application.getInstance().open(fLastWriteResult.getRedirection());
                                } catch (Exception wE) {
                                    AndroidHelper.displayError(wE);
                                }
                            }
                        } else {
                            //
                            // If this fragment is hosting options, when the save is complete, move back outta here
                            //
                            getUtil().finish();
                            if (fLastWriteResult.isRedirection() && !fCancelPendingRedirection) {
                                CvActivityUtil.setPendingRedirection(fLastWriteResult.getRedirection());
                            }
                        }
                    }
                }
                // Reset on every result pass, so suppression applies to one write only.
                fCancelPendingRedirection = false;
            }
        };

        AndroidHelper.doWithStatus(wRunnable, wRunUi2, "Saving changes", AndroidHelper.WIRELESS_TRANSFER);
    }

    /**
     * Throttles side-effect calls. The first change after an idle period is processed at once and
     * starts a burst. Later changes are queued, keeping one entry per property, and flushed every
     * second. For example, a=1, a=2, b=5 and a=3 within a second send a=1 at once and then b=5 and
     * a=3 in one flush. An empty flush stops the timer and ends the burst.
     */
    private class SideEffectManager {
        protected List<SideEffect>  queue = Collections.synchronizedList(new ArrayList<SideEffect>());

        /**
         * True while a burst is running, so new changes wait for the timer instead of going out at
         * once.
         */
        protected boolean governed;
        protected static final int DELAY = 1000;
        protected Timer _timer = null;

        public void addSideEffect(String pName, Object pValue) {
            if (governed) {
                addQueueEntry(pName, pValue);
                scheduleTimerTask();
            } else {
                governed = true;
                innerProcessSideEffect(new SideEffect(pName, pValue));
            }
        }

        protected void addQueueEntry(String pName, Object pValue) {
            // An existing entry for the same property is removed, so only the latest value is
            // sent, placed at the end of the queue.
            synchronized (SIDE_EFFECT_QUEUE_SYNC) {
                for (int wI = 0; wI < queue.size(); wI++) {
                    SideEffect wSideEffect = queue.get(wI);
                    if (wSideEffect.name.equals(pName)) {
                        queue.remove(wSideEffect);
                        Log.d("timer", "Side Effect Updated");
                        break;
                    }
                }
                queue.add(new SideEffect(pName, pValue));
            }
        }

        protected void destroy() {
            // Cancelling the timer means no further flush runs.
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }
        }

        protected void scheduleTimerTask() {
            // Only one timer exists at a time. Its first flush runs one second after scheduling.
            if (_timer == null) {
                Log.d("timer", "Timer created");
                _timer = new Timer();
                _timer.scheduleAtFixedRate(new MyTimerTask(), DELAY, DELAY);  // one second between runs
            }
        }

        protected void innerProcessSideEffect(SideEffect pSideEffect) {
            // Rechecked at send time because the fragment may have closed while the change was
            // queued.
            if (!isDestroyed() && !isDestroyRequested()) {
                processSideEffects(pSideEffect.name, pSideEffect.value);
            }
        }

        protected class MyTimerTask extends TimerTask {

            public void run() {
                // Entries are copied and the queue cleared under the lock, so sending happens
                // outside it and new changes can queue meanwhile. An exception while sending stops
                // the timer and drops whatever was queued.
                ArrayList<SideEffect> wToProcess = new ArrayList<SideEffect>();

                synchronized (SIDE_EFFECT_QUEUE_SYNC) {
                    if (queue.size() > 0) {
                        for (SideEffect w : queue) {
                            wToProcess.add(w);
                        }
                        queue.clear();
                    } else {
                        killTimer();
                        Log.d("timer", "SideEffects timer stopped");
                    }
                }
                try {
                    for (SideEffect w : wToProcess) {
                        innerProcessSideEffect(w);
                    }
                } catch (Exception wE) {
                    wE.printStackTrace();
                    killTimer();
                    Log.d("timer", "SideEffects timer killed");
                }
            }

            private void killTimer() {
                // Also ends the burst, so the next change is again processed immediately.
                synchronized (SIDE_EFFECT_QUEUE_SYNC) {
                    queue.clear();
                }
                governed = false;
                _timer.cancel();
                _timer = null;
            }
        }

        protected class SideEffect {
            /**
             * One queued property change: its name and the value sent to the server.
             */
            protected String name;
            protected Object value;

            SideEffect(String pName, Object pValue) {
                this.name = pName;
                this.value = pValue;
            }

        }
    }

    protected class SonimReceiver extends BroadcastReceiver {
        /**
         * Applies the same rule as the receiver built in onCreate: a key-down in maintenance mode
         * saves.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("sonim receiver", "broadcast recieved: " + intent.getAction());

            if (SONIM_YELLOW_KEY_DOWN.equals(intent.getAction()) && isViewInMaintenanceMode()) {
                Log.d("sonim receiver","yellow down, in maintenance mode, performing save");
                performLocalSave();
            }
        }
    }

    /**
     * One def row reduced to its first label cell value and first attribute cell value.
     */
    private class DefPair {
        public WSLabelCellValueDef labelCVD = null;
        public WSAttributeCellValueDef valueCVD = null;

        public DefPair(WSLabelCellValueDef pLabel, WSAttributeCellValueDef pValue) {
            labelCVD = pLabel;
            valueCVD = pValue;
        }

        public WSPropertyDef getPropertyDef() {
            // Throws when the model has no record yet. Returns null for rows without an attribute
            // cell.
            EditorRecord wER = getEditorModel().getEditorRecord();
            if (wER == null) {
                throw new RuntimeException("Null EditorRecord in LabelValue.getPropertyDef()");
            }
            RecordDef wRD = wER.getRecordDef();
            return valueCVD == null ? null : wRD.getPropertyDef(valueCVD.getPropertyName());
        }

        public boolean isMaintainable() {
            // Label-only rows are never maintainable.
            WSPropertyDef wPD = getPropertyDef();
            return wPD != null && wPD.getMaintainable();
        }
    }

}
