/*
 * Hosts a native form inside a dialog fragment and acts as that form's DataSource. Reads take a
 * pending edit over the editor record's value, and edits are stored as pending values. refreshData
 * reads the editor model and creates the CNFController on first use. refreshUi then binds the
 * controller's GUIForm to the CNFFrameView, sets the Edit/Save/Cancel buttons, dismisses the
 * progress dialog and arms the auto-refresh timer; fDataLoadComplete keeps refreshUi waiting for a
 * finished load. Saves go through writeEditorModel, which pairs a write runnable with a follow-up
 * runnable that refreshes, redirects or finishes. PanCursor tracks a pan gesture for the frame
 * view, and the footer hides while a pan is locked.
 */
package com.eldato.android.fragment;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldato.android.AndLocalFileUtil;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.CvLog;
import com.eldato.android.GarbageCache;
import com.eldato.android.PropertyConverter;
import com.eldato.android.SpinnerArrayAdapter;
import com.eldato.android.activity.CaptureSignatureActivity;
import com.eldato.android.activity.CvActivityUtil;
import com.eldato.android.component.SpinnerWrapper;
import com.eldato.android.field.controller.ImageChooser;
import com.eldato.android.field.controller.SpinnerUtil;
import com.eldato.android.library.v2.R;
import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.util.BitmapUtil;
import com.eldato.android.util.CvExecutorService;
import com.eldato.android.util.DisplayUtil;
import com.eldato.cnf.CNFAnnotations;
import com.eldato.cnf.CNFCanvasView;
import com.eldato.cnf.CNFController;
import com.eldato.cnf.CNFFrameView;
import com.eldato.cnf.CvBinding;
import com.eldato.cnf.SignatureWatcher;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIComponentFactory;
import com.eldato.cnf.gui.GUIForm;
import com.eldato.cnf.gui.GUIImage;
import com.eldato.cnf.gui.GUISignatureCapture;
import com.eldato.cnf.gui.GUIValueHolder;
import com.eldato.cnf.gui.GUIValuePicker;
import com.eldato.cnf.spec.Binding;
import com.eldato.cnf.spec.CaptureBounds;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.DataSource;
import com.eldato.cnf.spec.Form;
import com.eldato.cnf.spec.FormMode;
import com.eldato.cnf.spec.Image;
import com.eldato.cnf.spec.MetaValue;
import com.eldato.cnf.spec.Settings;
import com.eldato.cnf.spec.SignatureCapture;
import com.eldato.cnf.xml.reader.XMLParseProgressListener;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.CodeRef;
import com.eldato.soi.v02.connector.json.DialogProperties;
import com.eldato.soi.v02.connector.json.WSBinaryRef;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSHandlePropertyChangeResult;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.eldato.soi.v02.connector.json.WSWriteResult;
import com.eldato.soi.v02.connector.util.StringUtil;
import com.selnero.java.client.Application;
import com.selnero.java.client.PropertyFormatter;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.DataDictionary;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(11)
public class CNFViewFragment extends CvDialogFragment implements MenuItem.OnMenuItemClickListener, DataSource, XMLParseProgressListener {

	/**
	 * Receives the cursor itself after each lock or release, so a listener reads the new state
	 * through the getters rather than from arguments.
	 */
	public static interface PanCursorListener {
		public void onCursorChange(PanCursor pPanCursor);
	}

	/**
	 * Holds the state of one pan gesture. lockPanning records the left edge and the start point,
	 * with previous and current coordinates equal. releasePanning marks it released and sets the
	 * previous coordinates to Integer.MIN_VALUE. Both then notify the single listener. The private
	 * constructor means only the enclosing fragment creates one.
	 */
	public static class PanCursor {
		private enum STATE {
			LOCKED, RELEASED
		}

		/**
		 * Left edge given to lockPanning; releasePanning leaves it unchanged.
		 */
		private int mLeftEdge;

		private PanCursorListener mListener;
		private STATE mPanState = STATE.RELEASED;
		/**
		 * Previous point of the gesture; Integer.MIN_VALUE after a release, which a listener can
		 * test for.
		 */
		private int mPrevX, mPrevY;

		/**
		 * Current point; lockPanning sets it to the start point, and releasePanning leaves it as
		 * it was.
		 */
		private int mX, mY;

		private PanCursor() {
		}

		/**
		 * Does nothing when no listener is set; onCreateView installs the frame view as the
		 * listener.
		 */
		private void fireListener() {
			if (mListener != null) {
				mListener.onCursorChange(PanCursor.this);
			}
		}

		public int getLeftEdge() {
			return mLeftEdge;
		}

		public int getPrevX() {
			return mPrevX;
		}

		public int getPrevY() {
			return mPrevY;
		}

		public int getX() {
			return mX;
		}

		public int getY() {
			return mY;
		}

		public boolean isLocked() {
			return mPanState == STATE.LOCKED;
		}

		public boolean isReleased() {
			return mPanState == STATE.RELEASED;
		}

		/**
		 * All fields are set before the listener fires, so it sees a consistent locked state. For
		 * example, lockPanning(0, 120, 40) leaves both the previous and the current point at (120,
		 * 40).
		 */
		public void lockPanning(int pLeftEdge, int pX, int pY) {
			mPanState = STATE.LOCKED;
			mLeftEdge = pLeftEdge;
			mPrevX = pX;
			mPrevY = pY;
			mX = pX;
			mY = pY;
			fireListener();
		}

		/**
		 * Only the state and the previous point change here; the current point and left edge keep
		 * their last values.
		 */
		public void releasePanning() {
			mPanState = STATE.RELEASED;
			mPrevX = Integer.MIN_VALUE;
			mPrevY = Integer.MIN_VALUE;
			fireListener();
		}

		public void setPanCursorListener(PanCursorListener pListener) {
			mListener = pListener;
		}
	}

	/**
	 * One-shot task scheduled by autoRefreshTimerSetup that runs on the Timer's own thread and
	 * calls refreshData. Exceptions are caught and shown through displayError, because an
	 * exception escaping a TimerTask would end the Timer's thread.
	 */
	public class AutoRefreshTask extends TimerTask {

		@Override
		public void run() {
			try {
				mTracer.trace("AutoRefreshTask.run", "calling refresh data");
				refreshData();
			}
			catch (Exception e) {
				e.printStackTrace();
				AndroidHelper.displayError(e);
			}
		}

	}

	/**
	 * Key under which the form URL is looked up in dialog properties, both by getFormsURL and by
	 * refreshData on an auto refresh.
	 */
	private static final String DIAGNOSTIC_PROPERTIES_FORMS_URL_KEY = "formsURL";

	/**
	 * Intent extra read in onCreateView when no URL was given through setFormURL beforehand.
	 */
	public static final String FORMS_URL = "com.eldato.android.fragment.FORMS_URL";

	/**
	 * Broadcast actions of a hardware yellow key. Only the down action is added to fIntentFilter,
	 * so the receiver never sees the up action.
	 */
	private static final String SONIM_YELLOW_KEY_DOWN = "com.sonim.intent.action.YELLOW_KEY_DOWN";
	private static final String SONIM_YELLOW_KEY_UP = "com.sonim.intent.action.YELLOW_KEY_UP";

	private static CvLog.Tracer mTracer = new CvLog.Tracer(CNFViewFragment.class, false);

	/**
	 * Returns null when the map is null or has no entry for the forms URL key.
	 */
	public static String getFormsURL(Map<String, String> pDialogProperties) {
		String wAnswer = null;
		if (pDialogProperties != null) {
			wAnswer = pDialogProperties.get(DIAGNOSTIC_PROPERTIES_FORMS_URL_KEY);
		}
		return wAnswer;
	}

	private CNFFrameView mCNFView;
	/**
	 * Created on the first successful refreshData and kept afterwards; until then it is null, and
	 * methods that reach the GUI form through it must not run.
	 */
	private CNFController mController;
	private Button cCancelButton;
	private Button cEditButton;
	private Button cSaveButton;
	/**
	 * Null while no auto refresh is armed. Teardown cancels and nulls it so the next setup builds
	 * a new Timer, because a cancelled java.util.Timer refuses new tasks.
	 */
	private Timer fAutoRefreshTimer;
	/**
	 * Set when a pending follow-up action ran after a save. It makes the follow-up runnable skip
	 * the write result's redirection, and that runnable clears it when done.
	 */
	private boolean fCancelPendingRedirection;
	/**
	 * False while refreshData is reading; refreshUi binds the form only once this is true, so a
	 * failed or running load never reaches the view.
	 */
	private boolean fDataLoadComplete;
	/**
	 * The single local refresh item; onMenuItemClick recognises it by identity.
	 */
	private MenuItem cMenuRefresh; // Local
	/**
	 * Parallel to fMenuItems: the item at index i triggers the action at index i.
	 * cvOnCreateOptionsMenu rebuilds both lists each time it runs.
	 */
	private List<DefMenuAction> fMenuActions;
	private List<MenuItem> fMenuItems;
	private FrameLayout mLayout;
	private RelativeLayout mControls;

	private LinearLayout mFooter;
	private PanCursor mPanCursor = new PanCursor();

	public PanCursor getPanCursor() {
		return mPanCursor;
	}

	/**
	 * Action to run after the next save. writeWithPendingAction sets it, the write sends its id as
	 * the follow-up action, and the write runnable clears it whether the write succeeded or
	 * failed.
	 */
	private DefMenuAction fPendingAction;
	/**
	 * Suffix derived from the dialog handle in refreshData; onDestroy uses it to delete the large
	 * binaries stored for this dialog.
	 */
	private String mDialogSuffix;
	/**
	 * Form to load; set by setFormURL, else from the intent extra, and replaced from dialog
	 * properties on each auto refresh.
	 */
	private String mFormURL;
	/**
	 * Shared by the two runnables of writeEditorModel: the write runnable stores the result and
	 * the follow-up runnable reads it, treating null as an unexpected failure.
	 */
	private WSWriteResult fLastWriteResult;
	static float fGlobalCount = 1.0f;

	/**
	 * Ensures the focus property gets keyboard focus at most once per fragment, on the first
	 * refreshUi that finds a focus view.
	 */
	private boolean fFocusPropertyAddressed;

	private GUIComponentFactory getGUIComponentFactory() {
		return mController.getGUIComponentFactory();
	}

	public String getDefTitle() {
		return getDetailsDef() == null ? null : getDetailsDef().getTitle();
	}

	public void setFormURL(String pFormURL) {
		mFormURL = pFormURL;
	}

	/**
	 * Returns null when the component has no binding path or the fragment is destroyed; otherwise
	 * looks up the property named by the binding's path.
	 */
	public WSPropertyDef getPropertyDef(Component pSpec) {
		WSPropertyDef wAnswer = null;
		if (GUIComponent.hasBindingPath(pSpec) && !isDestroyed()) {
			CvBinding wCB = CvBinding.fromBinding(pSpec.binding);
			wAnswer = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(wCB.path);
		}
		return wAnswer;
	}

	public WSPropertyDef getPropertyDef(CvBinding pBinding) {
		WSPropertyDef wAnswer = null;
		if (!isDestroyed()) {
			wAnswer = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(pBinding.path);
		}
		return wAnswer;
	}

	/**
	 * True until onStart runs and again after onStop.
	 */
	private boolean fIsStopped = true;

	public boolean isStopped() {
		return fIsStopped;
	}

	/**
	 * Needs both the WRITE pane mode and an editable details definition. Button visibility,
	 * read-only checks, presave actions and the yellow-key save all depend on this.
	 */
	public boolean isViewInMaintenanceMode() {
		return getEditorModel().getPaneMode().equals("WRITE") && getDetailsDef().getEditable();
	}

	public void addView(View pView) {
		mControls.addView(pView);
	}

	/**
	 * Hides Save and Cancel, registers a listener with the SignatureWatcher singleton, then starts
	 * the capture activity with size and colour extras. Either outcome restores the buttons
	 * through initButtonVisibility. On save, the bitmap is written to the pending large-binary
	 * path of the bound property, wrapped in a BinaryRef, stored as the pending value and shown in
	 * the signature component.
	 */
	public void captureSignature(final SignatureCapture pSpec) {
		SignatureWatcher.OnSignatureCompleteListener wListener = new SignatureWatcher.OnSignatureCompleteListener() {
			public void onSignatureCancel() {
				initButtonVisibility();
			}

			public void onSignatureSave(Bitmap pBitmap) {
				initButtonVisibility();
				String wPropertyName = pSpec.binding.path;
				String wLocalPath = getPathForPendingLargeBinaries(wPropertyName);
				BitmapUtil.saveBitmapToLocal(pBitmap, wLocalPath);
				BinaryRef wLBR = new BinaryRef(new WSBinaryRef());
				wLBR.resolveWithPath(wLocalPath);
				setValue(wLBR, pSpec.id, pSpec.binding);
				GUISignatureCapture wS = (GUISignatureCapture) getGUIComponentFactory().get(pSpec);
				wS.setValue(wLBR);
			}
		};
		GUISignatureCapture wS = (GUISignatureCapture) getGUIComponentFactory().get(pSpec);
		CaptureBounds wCB = wS.signatureCapture().captureBounds;
		// Maximum capture size defaults to 800 by 600 when the spec has no capture bounds; spec
		// values are truncated to int.
		Point wCaptureBounds = new Point(800, 600);
		if (wCB != null) {
			wCaptureBounds.x = (int) wCB.width.richNum.value;
			wCaptureBounds.y = (int) wCB.height.richNum.value;
		}
		Color wLC = wS.signatureCapture().lineColor;
		Integer wLineColor = null;
		// Alpha is forced to opaque. When the spec has no colour the extra is put as null.
		if (wLC != null) {
			wLineColor = android.graphics.Color.argb(0xFF, (int) wLC.red, (int) wLC.green, (int) wLC.blue);
		}
		Color wBC = wS.signatureCapture().backgroundColor;
		Integer wBackColor = null;
		if (wBC != null) {
			wBackColor = android.graphics.Color.argb(0xFF, (int) wBC.red, (int) wBC.green, (int) wBC.blue);
		}
		cSaveButton.setVisibility(View.GONE);
		cCancelButton.setVisibility(View.GONE);
		SignatureWatcher.getInstance().setOnSignatureCompleteListener(wListener);
		Intent wIntent = new Intent(getActivity(), CaptureSignatureActivity.intentClass());
		// Aspect ratio as height over width; a spec 150 high and 300 wide gives 0.5.
		float wSizeRatio = (float) wS.signatureCapture().height() / (float) wS.signatureCapture().width();
		wIntent.putExtra("SIGNATURE_SIZE_RATIO", wSizeRatio);
		wIntent.putExtra("SIGNATURE_MAX_SIZE", wCaptureBounds);
		wIntent.putExtra("SIGNATURE_LINE_COLOR", wLineColor);
		wIntent.putExtra("SIGNATURE_BACK_COLOR", wBackColor);
		getActivity().startActivity(wIntent);
	}

	/**
	 * Maps a form button to a menu action. The fixed action prefix is removed from the binding
	 * path by its length alone, so the path is expected to start with it. All menu definitions are
	 * flattened into DefMenuActions, and the first whose action id equals the rest is performed.
	 * When none matches, only the click animation happens.
	 */
	public void cnfButtonClicked(com.eldato.cnf.spec.Button pSpec, View pButton) {
		animateButtonClick(pButton);

		String wActionId = pSpec.binding.path.substring("eldato:action:name:".length());
		List<DefMenuAction> wAllActions = new ArrayList<DefMenuAction>();
		for (WSMenuDef wMD : DialogModel.getFlattenedMenuDefs(getEditorModel().getMenuDef().getMenuDefs())) {
			wAllActions
					.add(new DefMenuAction(wMD, String.valueOf(getEditorViewController().getDialogHandle().getHandleValue()),
							getModelHandle()));
		}
		DefMenuAction wAction = null;
		for (DefMenuAction wDMA : wAllActions) {
			if (wDMA.getMenuDef().getActionId() != null && wDMA.getMenuDef().getActionId().equals(wActionId)) {
				wAction = wDMA;
				break;
			}
		}
		if (wAction != null) {
			performAction(wAction);
		}
	}

	/**
	 * Adds nothing once the fragment is destroyed. Server actions come first and are recorded in
	 * the parallel lists, then at most one local refresh item with an icon.
	 */
	public void cvOnCreateOptionsMenu(Menu pMenu, boolean pIncludeFormLevelActions) {
		if (!isDestroyed()) {
			fMenuItems = new ArrayList<MenuItem>();
			fMenuActions = new ArrayList<DefMenuAction>();
			for (DefMenuAction wMA : collectMenuActions(false, pIncludeFormLevelActions)) {
				MenuItem wMI = pMenu.add(wMA.toString());
				wMI.setOnMenuItemClickListener(this);
				fMenuItems.add(wMI);
				fMenuActions.add(wMA);
			}
			// Local actions
			for (MenuAction wMA : collectLocalMenuActions()) {
				// Of the local actions, only the one with id "#refresh" becomes a menu item.
				if (wMA.getId().equals("#refresh")) {
					cMenuRefresh = pMenu.add(wMA.toString());
					cMenuRefresh.setIcon(getResources().getDrawable(R.drawable.ic_menu_refresh));
					cMenuRefresh.setOnMenuItemClickListener(this);
				}
			}
		}
	}

	public String getPathForLargeBinaries(String pPropertyName) {
		return EditorModelController.pathFor(getDialogModelController().getDialogHandle(), null, pPropertyName);
	}

	/**
	 * Path for a binary not yet saved; captureSignature writes new bitmaps here before they become
	 * pending values.
	 */
	public String getPathForPendingLargeBinaries(String pPropertyName) {
		return EditorModelController.pathForPending(getDialogModelController().getDialogHandle(), null, pPropertyName);
	}

	/**
	 * The footer is hidden for the duration of a pan and shown again by releasePanning.
	 */
	public void lockPanning(int pLeftEdge, int pX, int pY) {
		mFooter.setVisibility(View.GONE);
		mPanCursor.lockPanning(pLeftEdge, pX, pY);
	}

	/**
	 * Resolves a content URI to a file path by reading the media DATA column of the first row the
	 * content resolver returns.
	 */
	public String getPath(Uri uri) {
		Log.d("eldato", "uri path: " + uri.getPath());
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		finally {
			// Closed in finally, so the cursor is released even when the column lookup throws.
			cursor.close();
		}
	}

	public void invalidateView(View pView) {
		mCNFView.invalidateView(pView);
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);
		mCNFView.onMyConfigurationChanged(pNewConfig);
	}

	/**
	 * Registers with GarbageCache before super.onCreate. If the util is missing or has crashed
	 * out, the activity is finished. On a fresh creation, with no saved state, the model's UI is
	 * marked dirty. The yellow-key receiver is built here but registered only in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GarbageCache.getInstance().add("CNFViewFragment", this);
		super.onCreate(savedInstanceState);
		if (getUtil() != null && !getUtil().isCrashOut()) {
			if (savedInstanceState == null) {
				getAndroidApplicationProvider().setUiDirty(getModelHandle(), true);
			}
		}
		else {
			getActivity().finish();
		}
		fSonimReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("sonim receiver", "broadcast recieved: " + intent.getAction());
				if (SONIM_YELLOW_KEY_DOWN.equals(intent.getAction())) {
					// Saving by key is limited to maintenance mode, matching when the Save button
					// is shown.
					if (isViewInMaintenanceMode()) {
						Log.d("sonim receiver", "yellow down, in maintenance mode, performing save");
						writeEditorModel(getDialogModelController().getDialogHandle(), false);
					}
				}
			}
		};
		fIntentFilter = new IntentFilter();
		fIntentFilter.addAction(SONIM_YELLOW_KEY_DOWN);
	}

	/**
	 * Reuses cRootView on later calls, first detaching it from its old parent, because a view may
	 * have only one parent. The first call inflates the layout, wires the view, canvas, pan cursor
	 * and buttons, and opens the progress dialog.
	 */
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		if (cRootView != null) {
			if (cRootView.getParent() instanceof ViewGroup) {
				((ViewGroup) cRootView.getParent()).removeView(cRootView);
			}
		}
		else {
			View wFrameLayout = pInflater.inflate(R.layout.panel_cnf, pContainer, false);
			wFrameLayout.setPadding(getViewPaddingLeft(), getViewPaddingTop(), getViewPaddingRight(), getViewPaddingBottom());
			mCNFView = (CNFFrameView) wFrameLayout.findViewById(R.id.cCNFView);
			mLayout = (FrameLayout) wFrameLayout.findViewById(R.id.cLayout);
			mControls = (RelativeLayout) wFrameLayout.findViewById(R.id.cControls);
			CNFCanvasView wCanvas = (CNFCanvasView) wFrameLayout.findViewById(R.id.cCanvas);
			mCNFView.initLayouts(mLayout, mControls, wCanvas, this);
			mPanCursor.setPanCursorListener(mCNFView);
			mFooter = (LinearLayout) wFrameLayout.findViewById(R.id.cFooter);
			// An intent extra is needed only when setFormURL was not called before the view was
			// created.
			if (mFormURL == null) {
				mFormURL = getActivity().getIntent().getExtras().getString(FORMS_URL);
			}
			// Dismissed later by refreshUi, onXMLParseClose, a failing refreshData or onDestroy.
			openProgressDialog();

			cEditButton = (Button) wFrameLayout.findViewById(R.id.cEditButton);
			cSaveButton = (Button) wFrameLayout.findViewById(R.id.cSaveButton);
			cCancelButton = (Button) wFrameLayout.findViewById(R.id.cCancelButton);
			cEditButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					handleWriteModeRequested();
				}
			});
			cSaveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					writeEditorModel(getDialogModelController().getDialogHandle(), false);
				}
			});
			cCancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					closeItDown();
				}
			});
			// Button height is 48dp when the global full-height flag is set and 30dp otherwise.
			int wSize;
			if (GlobalGML.getUseFullButtonHeight()) {
				wSize = DisplayUtil.dpToPixels(48);
			}
			else {
				wSize = DisplayUtil.dpToPixels(30);
			}
			cEditButton.getLayoutParams().height = wSize;
			cSaveButton.getLayoutParams().height = wSize;
			cCancelButton.getLayoutParams().height = wSize;

			cRootView = wFrameLayout;
		}
		return cRootView;
	}

	/**
	 * Clears the form, drops any progress dialog, deletes this dialog's large binaries and shuts
	 * down the shared executor singleton.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mCNFView.setForm(null);
		dismissProgressDialog();
		AndLocalFileUtil.cleanupLargeBinary(getActivity(), mDialogSuffix);
		CvExecutorService.getInstance().shutdown();
	}

	/**
	 * The refresh item triggers performRefresh directly. Any other item is found by position in
	 * fMenuItems and runs its action with a callback that refreshes only if the UI is dirty. Items
	 * from neither list return false so the caller can handle them.
	 */
	public boolean onMenuItemClick(MenuItem pMenuItem) {
		boolean wHandled = false;

		// locals
		if (pMenuItem == cMenuRefresh) {
			performRefresh();
			wHandled = true;
		}
		else {
			int wI = 0;
			for (MenuItem wMI : fMenuItems) {
				if (pMenuItem == wMI) {
					fMenuActions.get(wI).perform(newPerformRefreshRunnable(false));
					return true;
				}
				wI++;
			}
		}
		return wHandled;
	}

	/**
	 * Paired with onResume: the timer is torn down and the receiver unregistered each time, so a
	 * resume can register again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		autoRefreshTimerTeardown();
		getActivity().unregisterReceiver(fSonimReceiver);
	}

	/**
	 * When a refresh is due, the form is cleared and a full reload runs. Otherwise refreshUi only
	 * rebinds data already loaded, and its errors are shown rather than thrown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(fSonimReceiver, fIntentFilter);
		if (shouldRefreshOnResume()) {
			mCNFView.setForm(null);
			performRefresh(null, null);
		}
		else {
			try {
				refreshUi();
			}
			catch (Exception wE) {
				wE.printStackTrace();
				AndroidHelper.displayError(wE);
			}
		}
	}

	/**
	 * mCNFView exists only after onCreateView has inflated the layout, hence the null check.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mCNFView != null) {
			mCNFView.start();
		}
		fIsStopped = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mCNFView.stop();
		fIsStopped = true;
		autoRefreshTimerTeardown();
	}

	/**
	 * Null when no dialog is showing; dismissProgressDialog nulls it, so repeated dismissals and
	 * late progress callbacks do nothing.
	 */
	private ProgressDialog fProgressDialog;

	/**
	 * Maps parse progress from 0..1 onto the dialog's 0..100 scale with truncation; 0.374 shows as
	 * 37.
	 */
	public void onXMLParseProgress(float pProgress) {
		if (fProgressDialog != null) {
			int wP = (int) (100f * pProgress);
			fProgressDialog.setProgress(wP);
		}
	}

	public void onXMLParseClose() {
		dismissProgressDialog();
	}

	/**
	 * Wraps the definition in a DefMenuAction with the dialog handle value as a string and this
	 * fragment's model handle.
	 */
	public void performAction(WSMenuDef pMenuDef) {
		DefMenuAction wMA = new DefMenuAction(pMenuDef, String.valueOf(getEditorViewController().getDialogHandle()
				.getHandleValue()), getModelHandle());
		performAction(wMA);
	}

	/**
	 * A null action is ignored. In maintenance mode, an action flagged to presave is deferred
	 * until the current edits are saved. Any other action runs at once, with refreshUi as its
	 * completion callback.
	 */
	public void performAction(final DefMenuAction pMenuDef) {
		if (pMenuDef != null) {
			if (isViewInMaintenanceMode() && pMenuDef.getMenuDef().isDirectivePresave()) {
				writeWithPendingAction(pMenuDef);
			}
			else {
				Runnable wRefreshUI = new Runnable() {
					public void run() {
						try {
							refreshUi();
						}
						catch (Throwable wThrowable) {
							AndroidHelper.displayError(wThrowable);
						}
					}
				};
				pMenuDef.perform(wRefreshUI);
			}
		}
	}

	/**
	 * Builds the option list in this order: "Take Photo" always, "Import Image" when the spec
	 * allows picking, and "Delete Image" plus, if allowed, "Annotate Image" only when an image is
	 * already bound. The chosen image becomes the pending value, is shown in the image component,
	 * and an activity refresh is submitted.
	 */
	public void promptCaptureImage(final Image pImage) {
		final GUIImage wGUIImage = (GUIImage) getGUIComponentFactory().get(pImage);
		BinaryRef wBR = (BinaryRef) value(pImage.id, pImage.binding);
		ArrayList<String> wMenuItems = new ArrayList<String>();
		wMenuItems.add("Take Photo");
		if (pImage.allowPickOptions) {
			wMenuItems.add("Import Image");
		}
		if (wBR != null) {
			wMenuItems.add("Delete Image");
			if (pImage.allowAnnotations) {
				wMenuItems.add("Annotate Image");
			}
		}
		String[] wOptions = wMenuItems.toArray(new String[0]);
		ImageChooser wIC = new ImageChooser(wOptions, wBR, getEditorModel().getDialogHandle(), getEditorModel()
				.getEditorRecord().getObjectId(), pImage.binding.path) {
			private static final long serialVersionUID = 1L;

			@Override
			public void setImage(BinaryRef pBinaryRef) {
				setValue(pBinaryRef, pImage.id, pImage.binding);
				wGUIImage.setValue(pBinaryRef);
				AndroidApplicationProvider.submitRefreshActivity();
			}
		};
		CaptureBounds wCB = wGUIImage.image().captureBounds;
		if (wCB != null) {
			// Capture size is set only when the spec gives bounds, truncated to int.
			wIC.setCaptureDimensions((int) wCB.width.richNum.value, (int) wCB.height.richNum.value);
		}
		wIC.prompt();
	}

	/**
	 * Shows a list dialog filled by SpinnerUtil for the bound property. The choice is stored as
	 * the pending value, shown in the picker, then sent for server-side effects; the whole UI is
	 * refreshed only when the result reports side effects.
	 */
	public void promptForValue(final String pSpecId, final Binding pBinding, final GUIValuePicker pValuePicker) {
		WSPropertyDef wPropertyDef = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(pBinding.path);
		String wPropertyName = wPropertyDef.getName();

		final SpinnerArrayAdapter wAA = new SpinnerArrayAdapter(getActivity(), android.R.layout.simple_list_item_1);

		// Fill it
		SpinnerUtil.retrieveValues(wAA, getEditorModel(), wPropertyName, wPropertyDef);

		AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity());
		wAB.setTitle("Choose a value");
		wAB.setAdapter(wAA, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SpinnerWrapper wSelectedValue = (SpinnerWrapper) wAA.getItem(which);
				setValue(wSelectedValue.getObject(), pSpecId, pBinding);
				pValuePicker.setValue(wSelectedValue.getObject());

				try {
					WSHandlePropertyChangeResult wResult = getEditorModelController().processSideEffects(
							getEditorModel().getDialogHandle(), pBinding.path, wSelectedValue.getObject());
					// Force an update of all values
					if (wResult.getSideEffects() != null) {
						refreshUi();
					}
				}
				catch (Exception wExc) {
					wExc.printStackTrace();
					AndroidHelper.displayError(wExc);
				}
			}
		});
		AlertDialog wAD = wAB.create();
		wAD.show();
	}

	/**
	 * Acts only when the handle is this fragment's and the view exists, and does nothing more once
	 * destroyed. It clears the dirty flag, reads the editor model, and creates the controller the
	 * first time; on later calls with auto refresh, it reloads the form URL from dialog
	 * properties. A failure leaves fDataLoadComplete false, dismisses the progress dialog and is
	 * rethrown.
	 */
	public void refreshData(String pModelHandle) throws Exception {
		Exception wExc = null;
		if (getModelHandle().equals(pModelHandle) && cRootView != null) {
			boolean wSuppressDialog = isDestroyed();
			try {
				if (!wSuppressDialog) {
					WSDialogHandle wDH = getDialogModelController().getDialogHandle();
					mDialogSuffix = EditorModelController.suffixForDialogHandle(wDH);

					fDataLoadComplete = false;
					getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);

					getEditorModelController().read();
					if (mController == null) {
						mController = new CNFController(this, mFormURL, CNFViewFragment.this);
						mCNFView.setController(mController);
					}
					else if (isAutoRefresh()) {
						mTracer.trace("refreshData", "AutoRefresh of Form");
						mFormURL = (String) getEditorViewController().getDialogModel().getDialogProperties()
								.get(DIAGNOSTIC_PROPERTIES_FORMS_URL_KEY);
						mController.updateFormURL(mFormURL);
					}

					fDataLoadComplete = true;
				}
			}
			catch (Exception e) {
				wExc = e;
			}
		}

		if (wExc != null) {
			dismissProgressDialog();
			throw wExc;
		}
	}

	/**
	 * Binds nothing unless the handle matches, the view exists, the fragment is alive, the data
	 * load finished and the controller has a form. The steps run in order: set the form, set the
	 * buttons, load the data, which also returns the focus view, dismiss the dialog, then arm auto
	 * refresh.
	 */
	public void refreshUi(String pModelHandle) throws Exception {
		if (getModelHandle().equals(pModelHandle) && cRootView != null && !isDestroyed()) {
			mTracer.trace("refreshUi", "Matching handle");

			if (fDataLoadComplete) {
				GUIForm wForm = mController.getGUIForm();
				if (wForm != null) {
					mCNFView.setForm(wForm);
					initButtonVisibility();
					final GUIValueHolder wFocusView = mController.loadFormData(getDetailsDef().getFocusPropertyName());
					dismissProgressDialog();
					// Each call schedules one more one-shot AutoRefreshTask on the shared Timer.
					if (isAutoRefresh()) {
						autoRefreshTimerSetup();
					}
					// Focus with keyboard is requested once only, posted on the util's handler
					// with a 200 ms delay.
					if (!fFocusPropertyAddressed && wFocusView != null) {
						fFocusPropertyAddressed = true;
						Runnable wR = new Runnable() {
							public void run() {
								wFocusView.requestFocusWithKeyboard();
							}
						};
						getUtil().getHandler().postDelayed(wR, 200);
					}
				}
			}
		}
	}

	public void releasePanning() {
		mFooter.setVisibility(View.VISIBLE);
		mPanCursor.releasePanning();
	}

	/**
	 * Removes every child of the controls layout that addView filled.
	 */
	public void resetForm() {
		mControls.removeAllViews();
	}

	public void resolveLargeBinary(BinaryRef pBinaryRef, String pPropertyName) throws JSONException, IOException, ServiceException {
		getEditorModelController().readBinary(pBinaryRef, pPropertyName);
	}

	/**
	 * Stops the frame view if it was created; closeItDown calls this before closing the view
	 * controller.
	 */
	public void stopping() {
		if (mCNFView != null) {
			mCNFView.stop();
		}
	}

	/**
	 * Pulses the button's padding from 0 up to 10 percent of its smaller layout dimension and
	 * back, taking 250 ms each way. A button 48 px high and 200 px wide pulses to 4 px.
	 */
	private void animateButtonClick(final View pView) {
		int wSize = Math.min(pView.getLayoutParams().height, pView.getLayoutParams().width);
		wSize = (int) (wSize * .1f); // Percent
		ValueAnimator wAnimator = ValueAnimator.ofInt(0, wSize);
		wAnimator.setDuration(250);
		wAnimator.setRepeatCount(1);
		wAnimator.setRepeatMode(ValueAnimator.REVERSE);
		wAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@TargetApi(11)
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer wI = (Integer) animation.getAnimatedValue();
				pView.setPadding(wI, wI, wI, wI);
				mControls.invalidate();
				mControls.requestLayout();
				mTracer.trace("animateButtonClick", "Animating pad: " + wI);
			}
		});
		wAnimator.start();
	}

	/**
	 * Reuses an existing Timer or creates one, then schedules a single task after refreshTimer
	 * seconds; 30 gives 30000 ms. Callers check isAutoRefresh first, which guarantees that
	 * refreshTimer is not null.
	 */
	private void autoRefreshTimerSetup() {
		if (fAutoRefreshTimer == null) {
			fAutoRefreshTimer = new Timer();
			mTracer.trace("autoRefreshTimerSetup", "Timer created");
		}

		Settings wSettings = ((Form) mController.getGUIForm().component).settings;
		int wSeconds = wSettings.refreshTimer.intValue();
		fAutoRefreshTimer.schedule(new AutoRefreshTask(), wSeconds * 1000);
		mTracer.trace("autoRefreshTimerSetup", "Timer scheduled: " + wSeconds);
	}

	private void autoRefreshTimerTeardown() {
		if (fAutoRefreshTimer != null) {
			mTracer.trace("autoRefreshTimerTeardown", "Timer destroyed");
			fAutoRefreshTimer.cancel();
			fAutoRefreshTimer = null;
		}
	}

	/**
	 * Asks the server to switch the pane mode, then refreshes the UI, both through doWithStatus
	 * under an "Edit" status; errors in either step are shown, not thrown.
	 */
	private void changePaneMode(final String pPaneMode) {
		Runnable wRunnable = new Runnable() {
			public void run() {
				try {
					getEditorModelController().changePaneMode(pPaneMode);
				}
				catch (Exception wE) {
					wE.printStackTrace();
					AndroidHelper.displayError(wE);
				}
			}
		};
		Runnable wRUI = new Runnable() {
			public void run() {
				try {
					refreshUi();
				}
				catch (Exception wE) {
					wE.printStackTrace();
					AndroidHelper.displayError(wE);
				}
			}
		};
		AndroidHelper.doWithStatus(wRunnable, wRUI, "Edit", AndroidHelper.WIRELESS_TRANSFER);
	}

	/**
	 * Does nothing once destroyed. Otherwise it stops the view, closes the view controller and
	 * finishes, all on the UI thread.
	 */
	private void closeItDown() {
		if (!isDestroyed()) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					stopping();
					getUtil().getViewController().close();
					getUtil().finish();
				}
			});
		}
	}

	/**
	 * Keeps only the first local action whose id is "#refresh", so the list has at most one
	 * element.
	 */
	private List<MenuAction> collectLocalMenuActions() {
		List<MenuAction> wAnswer = new ArrayList<MenuAction>();
		boolean wRefreshFound = false;
		for (DefMenuAction wDMA : collectMenuActions(true, true)) {
			if ("#refresh".equals(wDMA.getMenuDef().getActionId())) {
				if (!wRefreshFound) {
					wAnswer.add(wDMA);
					wRefreshFound = true;
				}
			}
		}
		return wAnswer;
	}

	/**
	 * Fetch the menuactions from the menudef attached to this model.
	 */
	private List<DefMenuAction> collectMenuActions(boolean pLocal, boolean pIncludeFormLevelActions) {
		WSMenuDef wMD = getEditorViewController().getDialogModel().getMenuDef();
		String wHandle = Application.toString(getEditorViewController().getDialogModel().getDialogHandle());
		List<DefMenuAction> wAnswer = getUtil().menuActionsFrom(wMD, wHandle, pLocal);
		return wAnswer;
	}

	/**
	 * "Continue" saves the other editor and passes true so that this one then enters WRITE mode;
	 * "Cancel" leaves both unchanged.
	 */
	private void confirmOtherSave(final WSDialogHandle pOther) {
		AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity())
				.setTitle("Confirmation")
				.setIcon(getResources().getDrawable(R.drawable.ic_dialog_info))
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						writeEditorModel(pOther, true);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				});
		wAB.setMessage("Another tab has maintenance activity.  Would you like to commit those changes?");
		wAB.create().show();
	}

	private void dismissProgressDialog() {
		if (fProgressDialog != null) {
			fProgressDialog.dismiss();
			fProgressDialog = null;
		}
	}

	/**
	 * A pending value takes precedence over the value in the record.
	 */
	private Object getProperty(String pPropertyName) {
		Object wAnswer;
		// hasPendingValue is tested rather than the pending value itself, so a pending null still
		// overrides the record value.
		if (getEditorModel().hasPendingValue(pPropertyName)) {
			wAnswer = getEditorModel().getPendingWrites().getValue(pPropertyName);
		}
		else {
			wAnswer = getEditorModel().getEditorRecord().getValue(pPropertyName);
		}
		return wAnswer;
	}

	/**
	 * Scans the form model's children and returns the handle of the first editor model in WRITE
	 * mode, or null when there is none.
	 */
	private WSDialogHandle findOtherInMaintMode() {
		WSDialogHandle wOther = null;
		List<WSFormModelComp> wFormModelComps = getEditorViewController().getFormModel().getChildren();
		for (WSFormModelComp wFMC : wFormModelComps) {
			WSDialogHandle wDH = (WSDialogHandle) wFMC.getRedirection().getDialogHandle();
			DialogModel wDM = (DialogModel) getEditorViewController().getDialogModel(wDH);
			if (wDM instanceof EditorModel) {
				EditorModel wEM = (EditorModel) wDM;
				if (wEM.getPaneMode() != null && wEM.getPaneMode().equals("WRITE")) {
					wOther = wDH;
					break;
				}
			}
		}
		return wOther;
	}

	/**
	 * With no other editor in WRITE mode, this one switches directly. Otherwise, if that editor
	 * holds geo fixes, the user must go there; if not, the user may save it and continue.
	 */
	private void handleWriteModeRequested() {
		WSDialogHandle wOther = findOtherInMaintMode();
		if (wOther == null) {
			changePaneMode("WRITE");
		}
		else {
			EditorModelController wEMC = (EditorModelController) getEditorViewController().getModelController(wOther);
			if (wEMC.getEditorModel().hasGeoFixes()) {
				showCantUpdateDialog();
			}
			else {
				confirmOtherSave(wOther);
			}
		}
	}

	/**
	 * In maintenance mode, Edit is hidden, and Save and Cancel show unless the form hides them.
	 * Outside it, Save and Cancel are hidden, and Edit shows only for an editable details
	 * definition.
	 */
	private void initButtonVisibility() {
		if (isViewInMaintenanceMode()) {
			if (((Form) mController.getGUIForm().component).hideSaveCancelButtons) {
				cSaveButton.setVisibility(View.GONE);
				cCancelButton.setVisibility(View.GONE);
			}
			else {
				cSaveButton.setVisibility(View.VISIBLE);
				cCancelButton.setVisibility(View.VISIBLE);
			}
			cEditButton.setVisibility(View.GONE);
		}
		else {
			cSaveButton.setVisibility(View.GONE);
			cCancelButton.setVisibility(View.GONE);
			if (getDetailsDef().getEditable()) {
				cEditButton.setVisibility(View.VISIBLE);
			}
			else {
				cEditButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the settings of the controller's current form, so the controller and its form must
	 * already exist.
	 */
	private boolean isAutoRefresh() {
		Settings wSettings = ((Form) mController.getGUIForm().component).settings;
		return wSettings != null && wSettings.refreshTimer != null;
	}

	/**
	 * With pForceRefresh the UI is marked dirty first, so the refresh always runs; otherwise it
	 * runs only if something else marked the UI dirty. Both callers in this class pass false.
	 */
	private Runnable newPerformRefreshRunnable(final boolean pForceRefresh) {
		CNFViewFragment fragment = this;
		Runnable wRefreshRunnable = new Runnable() {
			public void run() {
				if (pForceRefresh) {
					getAndroidApplicationProvider().setUiDirty(getModelHandle(), true);
				}
				if (getAndroidApplicationProvider().isUiDirty(getModelHandle())) {
					fragment.performRefresh();
				}
			}
		};
		return wRefreshRunnable;
	}

	/**
	 * Non-cancelable horizontal bar on a 0..100 scale, matching the percent values
	 * onXMLParseProgress sets.
	 */
	private void openProgressDialog() {
		fProgressDialog = new ProgressDialog(getActivity());
		fProgressDialog.setCancelable(false);
		fProgressDialog.setTitle("Native Form");
		fProgressDialog.setMessage("Loading...");
		fProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		fProgressDialog.setProgress(0);
		fProgressDialog.setMax(100);
		fProgressDialog.show();
	}

	private void showCantUpdateDialog() {
		AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity()).setTitle("Information")
				.setIcon(getResources().getDrawable(R.drawable.ic_dialog_info))
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		wAB.setMessage("Another tab has maintenance activity.  You must visit that tab and save or cancel.");
		wAB.create().show();
	}

	/**
	 * The action is stored before the save starts, because the write runnable reads it to send the
	 * follow-up id and to run the action afterwards.
	 */
	public void writeWithPendingAction(DefMenuAction pPendingAction) {
		fPendingAction = pPendingAction;
		writeEditorModel(getDialogModelController().getDialogHandle(), false);
	}

	/**
	 * Saves the editor at pDialogHandle, which may be another tab, via doWithStatus under "Saving
	 * changes". The write runnable stores its result in fLastWriteResult, and the follow-up
	 * runnable acts on it. With pEnterWriteMode, this editor switches to WRITE after a save that
	 * had no pending action.
	 */
	private void writeEditorModel(final WSDialogHandle pDialogHandle, final boolean pEnterWriteMode) {
		boolean wInOtherEditorModel = !pDialogHandle.equals(getDialogModelController().getDialogHandle());

		Runnable wRunnable = new Runnable() {
			public void run() {
				try {
					Application.getInstance();
					EditorModelController wEMC = (EditorModelController) getEditorViewController().getModelController(pDialogHandle);
					Map<String, String> wSettings = new HashMap<String, String>();
					// The pending action's id goes with the write as a follow-up action in the
					// settings map.
					if (fPendingAction != null) {
						DialogProperties.setFollowupAction(wSettings, fPendingAction.getId());
					}
					fLastWriteResult = wEMC.write(false, wSettings);
					// convertException runs first on every result. A pending action then runs and
					// blocks the redirection, and the fragment closes when the server requests
					// destruction. Without one, dirty flags are updated and WRITE mode is entered
					// if requested.
					if (fLastWriteResult != null) {
						wEMC.getViewController().convertException(fLastWriteResult);
						if (fPendingAction != null && !isDestroyed()) {
							fPendingAction.perform(newPerformRefreshRunnable(false));
							fCancelPendingRedirection = true;
							if (DialogProperties.isRequestDestroy(fLastWriteResult.getDialogProperties())) {
								closeItDown();
							}
						}
						else {
							// Every model is marked dirty, then this one is cleared, since the
							// follow-up runnable refreshes this fragment itself.
							getAndroidApplicationProvider().setUiDirtyAll();
							getAndroidApplicationProvider().setUiDirty(getModelHandle(), false);
							if (pEnterWriteMode && !isDestroyed()) {
								getEditorModelController().changePaneMode("WRITE");
							}
						}
					}
				}
				catch (Exception wE) {
					wE.printStackTrace();
					AndroidHelper.displayError(wE);
				}
				// Cleared after the try block, so a failed write does not leave the action waiting
				// for the next save.
				fPendingAction = null;
			}
		};
		// A null result is reported as an unexpected failure, and an exception result adds
		// nothing. Otherwise a live fragment refreshes and opens the redirection unless one was
		// cancelled. When the fragment is destroyed or the util reports options-form settings, it
		// finishes instead and keeps the redirection as pending for later.
		Runnable wRunUi2 = new Runnable() {
			public void run() {
				if (fLastWriteResult == null) {
					AndroidHelper.displayError("Error", "Unexpected failure occured");
				}
				else if (!fLastWriteResult.isException()) {
					if (!isDestroyed() && !getUtil().isOptionsFormSettings()) {
						try {
							refreshUi();
						}
						catch (Throwable wT) {
							wT.printStackTrace();
							AndroidHelper.displayError(wT);
						}
						if (fLastWriteResult.isRedirection()) {
							if (!fCancelPendingRedirection) {
								try {
									Application.getInstance().open(fLastWriteResult.getRedirection());
								}
								catch (Exception wE) {
									AndroidHelper.displayError(wE);
								}
							}
						}
					}
					else {
						getUtil().finish();
						if (fLastWriteResult.isRedirection()) {
							if (!fCancelPendingRedirection) {
								CvActivityUtil.setPendingRedirection(fLastWriteResult.getRedirection());
							}
						}
					}
				}
				// Reset after every write, so a cancellation applies to one save only.
				fCancelPendingRedirection = false;
			}
		};

		AndroidHelper.doWithStatus(wRunnable, wRunUi2, "Saving changes", AndroidHelper.WIRELESS_TRANSFER);
	}

	/**
	 * Combines record-level and property-level annotations into the background and foreground
	 * colours for the bound property.
	 */
	public CNFAnnotations annotations(String pId, Binding pBinding) {
		CvBinding wCB = CvBinding.fromBinding(pBinding);
		DataAnnotation wRA = (DataAnnotation) getEditorModel().getEditorRecord().getRecordAnnotation();
		DataAnnotation wPA = (DataAnnotation) getEditorModel().getEditorRecord().getPropertyAnnotations().get(wCB.path);

		CNFAnnotations wA = new CNFAnnotations();
		wA.backgroundColor = DataAnnotation.getBackgroundColor(wRA, wPA);
		wA.foregroundColor = DataAnnotation.getForegroundColor(wRA, wPA);
		return wA;
	}

	/**
	 * Only synchronous format, isReadOnly, setValue and value are served; the other DataSource
	 * calls, and every continuation variant, throw RuntimeException.
	 */
	public com.eldato.cnf.util.Vector<Object> availableValues(String pId, Binding pBinding) {
		throw new RuntimeException("availableValues not supported via this call");
	}

	public void availableValues(String pId, Binding pBinding, com.eldato.cnf.util.Continuation<com.eldato.cnf.util.Vector<Object>> pContinuation) {
		throw new RuntimeException("availableValues not supported via this call");
	}

	/**
	 * A null value gives an empty string and any other value its toString. For a constant binding,
	 * the property is looked up by the binding's own path. When a property definition exists,
	 * PropertyFormatter replaces the text, using edit formatting in Edit mode.
	 */
	public String format(Object pValue, FormMode pMode, String pId, Binding pBinding) {
		String wAnswer;
		if (pValue == null) {
			wAnswer = "";
		}
		else {
			wAnswer = pValue.toString();
		}

		String wPath = pBinding.path;
		if (CvBinding.hasConstant(pBinding)) {
			wPath = CvBinding.fromBinding(pBinding).path;
		}
		WSPropertyDef wPD = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(wPath);

		if (wPD != null) {
			wAnswer = PropertyFormatter.formatProperty(pValue, wPD, pMode == FormMode.Edit);
		}

		return wAnswer;
	}

	public void format(Object pValue, FormMode pMode, String pId, Binding pBinding, com.eldato.cnf.util.Continuation<String> pContinuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}

	public boolean isReadOnly() {
		return !isViewInMaintenanceMode();
	}

	public void isReadOnly(com.eldato.cnf.util.Continuation<Boolean> pContinuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}

	/**
	 * A field is writable only in maintenance mode, with a resolvable binding, a known property
	 * and a maintainable property definition; any missing piece makes it read-only.
	 */
	public boolean isReadOnly(String pId, Binding pBinding) {
		boolean wAnswer = isReadOnly();
		if (wAnswer == false) {
			CvBinding wCB = CvBinding.fromBinding(pBinding);
			if (wCB == null) {
				wAnswer = true;
			}
			else {
				WSPropertyDef wPD = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(wCB.path);
				if (wPD == null) {
					wAnswer = true;
				}
				else {
					if (wPD.getMaintainable() == false) {
						wAnswer = true;
					}
					else {
						wAnswer = false;
					}
				}
			}
		}
		return wAnswer;
	}

	public void isReadOnly(String pId, Binding pBinding, com.eldato.cnf.util.Continuation<Boolean> pContinuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}

	public MetaValue metaValue(String pId, Binding pBinding) {
		throw new RuntimeException("This call is not supported (metaValue)");
	}

	public void metaValue(String pId, Binding pBinding, com.eldato.cnf.util.Continuation<MetaValue> pContinuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}

	public Object parse(String pValue, String pId, Binding pBinding) {
		throw new RuntimeException("parse not supported for this request");
	}

	public void parse(String pValue, String pId, Binding pBinding, com.eldato.cnf.util.Continuation<Object> pContinuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}

	/**
	 * For constant bindings, such as check choices, a checked value writes the converted constant;
	 * an unchecked one leaves the pending value as it was. Text, as String or
	 * SpannableStringBuilder, is converted from its UI form; other values are stored unchanged.
	 * Any failure is shown through displayError and nothing is rethrown.
	 */
	public void setValue(Object pValue, String pId, Binding pBinding) {
		Object wValue = pValue;
		try {
			CvBinding wCvBinding = CvBinding.fromBinding(pBinding);
			WSPropertyDef wPD = getPropertyDef(wCvBinding);
			if (CvBinding.hasConstant(pBinding)) {
				// Only a checked value writes the binding's constant.
				if (((Boolean) pValue).booleanValue()) {
					wValue = PropertyConverter.convertFromUi(wCvBinding.constant, wPD);
					getEditorModel().setPendingValue(wCvBinding.path, wValue);
				}
			}
			else {
				if (wValue instanceof String || wValue instanceof SpannableStringBuilder) {
					wValue = PropertyConverter.convertFromUi(wValue.toString(), wPD);
				}
				getEditorModel().setPendingValue(wCvBinding.path, wValue);
			}
		}
		catch (Exception wExc) {
			AndroidHelper.displayError(wExc);
		}
	}

	public void setValue(Object pValue, String pId, Binding pBinding, com.eldato.cnf.util.Continuation<Void> pContinuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}

	public com.eldato.cnf.util.Map<String, Object> sideEffects(Object pValue, String pId, Binding pBinding) {
		throw new RuntimeException("Side effects are not supported");
	}

	public void sideEffects(Object pValue, String pId, Binding pBinding,
			com.eldato.cnf.util.Continuation<com.eldato.cnf.util.Map<String, Object>> pContinuation) {
		throw new RuntimeException("Side effects are not supported");
	}

	/**
	 * For a constant binding, returns a Boolean telling whether the property equals the constant,
	 * comparing a CodeRef by its code. Constant "Y" against a CodeRef with code "Y" gives true;
	 * when either side is null, true means both are null. Otherwise the raw property is returned,
	 * with line endings normalized for text-block properties.
	 */
	@SuppressWarnings("unchecked")
	public <T> T value(String pId, Binding pBinding) {
		T wAnswer;
		if (CvBinding.hasConstant(pBinding)) {
			CvBinding wBinding = CvBinding.fromBinding(pBinding);
			Object wProperty = getProperty(wBinding.path);
			if (wProperty instanceof CodeRef) {
				wProperty = ((CodeRef) wProperty).getCode();
			}
			if (wBinding.constant != null && wProperty != null) {
				wAnswer = (T) Boolean.valueOf(wBinding.constant.equals(wProperty));
			}
			else {
				wAnswer = (T) Boolean.valueOf(wBinding.constant == wProperty);
			}
		}
		else {
			wAnswer = (T) getProperty(pBinding.path);
			WSPropertyDef wPD = getEditorModel().getEditorRecord().getRecordDef().getPropertyDef(pBinding.path);
			if (wPD != null && wAnswer instanceof String && wPD.isDataDictType(DataDictionary.KEY_TEXT_BLOCK)) {
				wAnswer = (T) StringUtil.normalizeCRLF((String) wAnswer);
			}
		}
		return wAnswer;
	}

	public <T> void value(String pId, Binding pBinding, final com.eldato.cnf.util.Continuation<T> infoContinuation) {
		throw new RuntimeException("Continuations are not supported for this request");
	}

	/**
	 * Built in onCreate, registered in onResume and unregistered in onPause together with
	 * fSonimReceiver.
	 */
	private IntentFilter fIntentFilter;

	private BroadcastReceiver fSonimReceiver;
}
