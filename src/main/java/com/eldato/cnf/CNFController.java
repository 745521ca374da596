/*
 * Binds a parsed form specification to Android widgets and routes widget events to a DataSource.
 * The constructor starts a background thread that reads the form through a process-wide cache
 * keyed by URL, then posts to the UI handler to build the GUIComponentFactory and GUIForm.
 * loadFormData then pushes data-source values into each bound widget and logs binding failures to
 * CNFErrorLog. Widget callbacks write values back to the DataSource, and the ShouldInteract
 * methods gate editing by read-only state. mComponentFactory stays null until the posted UI task
 * has run, so methods that use it need the form to be built first.
 */
package com.eldato.cnf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.CvLog;
import com.eldato.android.GarbageCache;
import com.eldato.android.fragment.CNFViewFragment;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.cnf.gui.GUIAnnotation;
import com.eldato.cnf.gui.GUIButton;
import com.eldato.cnf.gui.GUICheckBox;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIComponentFactory;
import com.eldato.cnf.gui.GUIDatePicker;
import com.eldato.cnf.gui.GUIForm;
import com.eldato.cnf.gui.GUITextArea;
import com.eldato.cnf.gui.GUITextField;
import com.eldato.cnf.gui.GUITimePicker;
import com.eldato.cnf.gui.GUIValueHolder;
import com.eldato.cnf.gui.GUIValuePicker;
import com.eldato.cnf.gui.GUIViewDelegate;
import com.eldato.cnf.spec.BarcodeScanner;
import com.eldato.cnf.spec.Binding;
import com.eldato.cnf.spec.Button;
import com.eldato.cnf.spec.CheckBox;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.DataSource;
import com.eldato.cnf.spec.DatePicker;
import com.eldato.cnf.spec.Form;
import com.eldato.cnf.spec.FormMode;
import com.eldato.cnf.spec.Globals;
import com.eldato.cnf.spec.Image;
import com.eldato.cnf.spec.SignatureCapture;
import com.eldato.cnf.spec.TextArea;
import com.eldato.cnf.spec.TextField;
import com.eldato.cnf.spec.TimePicker;
import com.eldato.cnf.spec.ValuePicker;
import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.Vector;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.model.EditorModel;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class CNFController implements GUIViewDelegate {
	public static final String BUTTON_PREFIX = "eldato:action:name:";
	public static final String FORMS_URL = "com.eldato.android.fragment.FORMS_URL";
	private static final String DIAGNOSTIC_PROPERTIES_FORMS_URL_KEY = "formsURL";

	private final DataSource mDataSource;
	private final CNFViewFragment mViewFragment;
	private String mFormURL;
	private AsyncImageLoader fImageLoader;
	private GUIForm mGUIForm;
	private GUIComponentFactory mComponentFactory;
	/**
	 * True only while loadFormData runs; the change callbacks return early while it is set, so
	 * values pushed into widgets during loading are not written back to the data source.
	 */
	private boolean mFormLoadInProgress;
	/**
	 * Set after the first loadFormData reports its errors; later loads discard their errors, so
	 * the binding-error dialog appears at most once per controller.
	 */
	private boolean mErrorsReported;

	public DataSource getDataSource() {
		return this.mDataSource;
	}

	public String getFormURL() {
		return this.mFormURL;
	}

	public Handler getHandler() {
		return this.mViewFragment.getUtil().getHandler();
	}
	
	@Override
	public Context getContext(){
		return this.mViewFragment.getActivity();
	}
	
	public CNFViewFragment getCNFViewFragment(){
		return this.mViewFragment;
	}
	
	@Override
	public EditorModel getEditorModel() {
		return getCNFViewFragment().getEditorModel();
	}

	public GUIForm getGUIForm() {
		return this.mGUIForm;
	}

	public GUIComponentFactory getComponentFactory() {
		return this.mComponentFactory;
	}
	
	@Override
	public GUIComponentFactory getGUIComponentFactory() {
		return this.mComponentFactory;
	}

	@Override
	public AsyncImageLoader getImageLoader() {
		// Created on the first request and reused by every later call.
		if(fImageLoader == null){
			fImageLoader = new AsyncImageLoader(getContext(), 4000);			
		}
		return fImageLoader;
	}

	public CNFController(DataSource pDataSource, String pFormURL, CNFViewFragment pCNFViewFragment) {
		this.mDataSource = pDataSource;
		this.mFormURL = pFormURL;
		this.mViewFragment = pCNFViewFragment;
		// The form is built asynchronously, so mGUIForm and mComponentFactory are still null when
		// the constructor returns.
		launchCreateFormThread();
		GarbageCache.getInstance().add("CNFController", this);
	}

	/**
	 * Collects the binding of every ValuePicker spec known to the factory, in the factory's ID
	 * iteration order.
	 */
	public List<Binding> getValuePickerPaths() {
		ArrayList<Binding> wAnswer = new ArrayList<Binding>();
		for (String wID : this.mComponentFactory.getComponentIDSet()) {
			Component wC = this.mComponentFactory.getComponent(wID);
			if (wC instanceof ValuePicker) {
				wAnswer.add(wC.binding);
			}
		}
		return wAnswer;
	}

	/**
	 * Returns the first value holder whose binding path equals pFocusPropertyName, or null if
	 * there is none; a null name never matches because equals is called on the path.
	 */
	public GUIValueHolder loadFormData(String pFocusPropertyName) {

		this.mFormLoadInProgress = true;
		GUIValueHolder wFocusProperty = null;
		for (String wID : this.mComponentFactory.getComponentIDSet()) {
			Component wC = this.mComponentFactory.getComponent(wID);
			GUIComponent wGC = this.mComponentFactory.get(wC);
			if (wGC instanceof GUIValueHolder) {
				GUIValueHolder wGVH = (GUIValueHolder) wGC;
				// A holder that fails its binding check is marked in error and logged, and gets no
				// value; the loop goes on with the next component.
				if (!wGVH.isBoundCorrectly(this)) {
					String wBinding = "(no binding)";
					if (GUIComponent.hasBindingPath(wC)) {
						wBinding = wC.binding.path;
					}
					CNFErrorLog.INSTANCE.add(String.format("Binding error: %s  control type: %s", wBinding, wGC.getClass().getName()));
					wGVH.setInError();
					// continue on to next komponent
				} else {
					if (wC.binding != null) {
						String wPath = wC.binding.path;
						// Components with a null or empty path are skipped without any error.
						if (wPath != null && wPath.length() > 0) {
							// The null check keeps the first match when two components bind the
							// same path.
							if (wPath.equals(pFocusPropertyName) && wFocusProperty == null) {
								wFocusProperty = wGVH;
							}
							Object wValue = getDataSource().value(wC.id, wC.binding);
							wGVH.setValue(wValue);
						}
					}
				}
			} else if (wGC instanceof GUIButton) {
				GUIButton wGB = (GUIButton) wGC;
				if (!wGB.isBoundCorrectly(this)) {
					String wBinding = "(no binding)";
					if (GUIComponent.hasBindingPath(wC)) {
						wBinding = wC.binding.path;
					}
					wGB.setInError();
					CNFErrorLog.INSTANCE.add(String.format("Binding error: %s  control type: %s", wBinding, wGC.getClass().getName()));
					// continue on to next komponent
				}
			}
			// Annotations are applied to every GUIAnnotation, even one that just failed its
			// binding check or has no binding.
			if (wGC instanceof GUIAnnotation) {
				CNFAnnotations wAnnos = getDataSource().annotations(wC.id, wC.binding);
				((GUIAnnotation)wGC).applyAnnotations(wAnnos);
			}
		}
		// Cleared before any error dialog is shown, so edits made from then on are written back.
		this.mFormLoadInProgress = false;
		// The first call shows the collected errors (report also empties the log); every later
		// call just clears them.
		if(this.mErrorsReported){
			CNFErrorLog.INSTANCE.clear();
		}else{
			CNFErrorLog.INSTANCE.report(getCNFViewFragment().getActivity());
			this.mErrorsReported = true;
		}
		return wFocusProperty;
	}

	public void onSingleTapConfirmed(boolean pActiveButtonPressed) {
		// Tapping a read-only form shows a toast unless the tap hit an active button.
		if (this.getDataSource().isReadOnly() && !pActiveButtonPressed) {
			AndroidHelper.displayToast("This form is not in Edit mode");
		}
	}

	public void updateFormURL(String pFormURL) {
		this.mFormURL = pFormURL;
		launchCreateFormThread();
	}

	@Override
	public void addView(View pView) {
		getCNFViewFragment().addView(pView);
	}

	@Override
	public WSPropertyDef getPropertyDef(Component pSpec) {
		return getCNFViewFragment().getPropertyDef(pSpec);
	}

	@Override
	public boolean isMaintainableNow(Component pSpec) {
		boolean wAnswer = false;
		// True only when the spec has a binding path, the fragment as a whole is editable, and the
		// fragment reports this particular binding as not read-only.
		if (GUIComponent.hasBindingPath(pSpec) && !this.getCNFViewFragment().isReadOnly()) {
			CvBinding wCB = CvBinding.fromBinding(pSpec.binding);
			if (!getCNFViewFragment().isReadOnly("", wCB)) {
				wAnswer = true;
			}else{
				wAnswer = false;
			}
		}
		return wAnswer;
	}

	@Override
	public void barcodeScanValue(BarcodeScanner pSpec) {
		throw new RuntimeException("Feature not available (barcodeScanValue)");
	}

	@Override
	public boolean barcodeShouldInteract(BarcodeScanner pSpec) {
		return !this.getDataSource().isReadOnly(pSpec.id, pSpec.binding);
	}

	@Override
	public void buttonClick(Button pSpec) {
		// The spec is looked up again by id in the factory, and the cast requires that the widget
		// made for it is a GUIButton; the fragment gets the underlying Android button.
		Component wC = this.mComponentFactory.getComponent(pSpec.id);
		GUIButton wGB = (GUIButton) this.mComponentFactory.get(wC);
		this.getCNFViewFragment().cnfButtonClicked(pSpec, wGB.realButton());
	}

	@Override
	public boolean buttonShouldInteract(Button pSpec) {
		// Buttons always work in edit mode; in read-only mode only those flagged enabledInReadMode
		// respond.
		return (!this.getDataSource().isReadOnly()) || pSpec.enabledInReadMode;
	}

	@Override
	public void checkboxChanged(CheckBox pSpec) {
		if (this.mFormLoadInProgress) {
			return;
		}
		GUICheckBox wGCB = (GUICheckBox) this.mComponentFactory.get(pSpec);
		Boolean wCBValue = (Boolean) wGCB.getValue();
		this.getDataSource().setValue(wCBValue, pSpec.id, pSpec.binding);
		// Checking a box clears the others in its radio group, e.g. with A, B and C grouped,
		// checking B sets A and C to false; unchecking leaves the others alone.
		if (wCBValue) {
			// ensure that only one checkbox per radiogroup is set to true
			List<CheckBox> wRelated = this.mComponentFactory.getRadioGroup(pSpec.radioGroup);
			// A box without a radio group, or with an empty one, affects no other box.
			if (wRelated == null || wRelated.isEmpty()) {
				return;
			}
			for (CheckBox wRelatedSpec : wRelated) {
				// The box just checked is in its own group list, so it is skipped to keep it true.
				if (wRelatedSpec.id.equals(pSpec.id)) {
					continue;
				}
				GUICheckBox wRelatedGCB = (GUICheckBox) this.mComponentFactory.get(wRelatedSpec);
				wRelatedGCB.setValue(false);
			}
		}
	}

	@Override
	public void checkboxPickValue(CheckBox pSpec) {
		throw new RuntimeException("Feature not available (checkboxPickValue)");
	}

	@Override
	public boolean checkboxShouldInteract(CheckBox pSpec) {
		return !this.getDataSource().isReadOnly(pSpec.id, pSpec.binding);
	}

	@Override
	public void datePickerPickValue(DatePicker pSpec) {
		final GUIDatePicker wGUIDP = (GUIDatePicker) this.mComponentFactory.get(pSpec);
		DatePickerDialog.OnDateSetListener wOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(android.widget.DatePicker pDateView, int pYear, int pMonthOfYear, int pDayOfMonth) {
				// Android's date picker counts months from 0 and Joda from 1, so March arrives as
				// 2 and is stored as month 3.
				LocalDate wNewDate = new LocalDate(pYear, pMonthOfYear + 1, pDayOfMonth);
				getDataSource().setValue(wNewDate, pSpec.id, pSpec.binding);
				wGUIDP.setValue(wNewDate);
			}
		};
		LocalDate wD = (LocalDate) this.getDataSource().value(pSpec.id, pSpec.binding);
		// With no stored value the dialog opens on today's date.
		if (wD == null) {
			wD = new LocalDate();
		}
		// The reverse shift: Joda month 3 is passed to the dialog as 2.
		new DatePickerDialog(this.getContext(), wOnDateSetListener, wD.getYear(), wD.getMonthOfYear() - 1,
				wD.getDayOfMonth()).show();
	}

	@Override
	public boolean datePickerShouldInteract(DatePicker pSpec) {
		return !this.getDataSource().isReadOnly(pSpec.id, pSpec.binding);
	}

	@Override
	public void imagePickValue(Image pSpec) {
		getCNFViewFragment().promptCaptureImage(pSpec);
	}

	@Override
	public boolean imageShouldInteract(Image pSpec) {
		// Image capture needs both an editable binding and allowPicker on the spec.
		boolean wAnswer = !this.getDataSource().isReadOnly(pSpec.id, pSpec.binding) && pSpec.allowPicker;
		return wAnswer;
	}
	
	@Override
	public void invalidateView(View pView){
		this.mViewFragment.invalidateView(pView);
	}
	
	public boolean isDestroyed(){
		return getCNFViewFragment().isDestroyed();
	}

	@Override
	public void resolveLargeBinary(BinaryRef pBinaryRef, Component pSpec) throws JSONException, IOException, ServiceException {
		this.getCNFViewFragment().resolveLargeBinary(pBinaryRef, pSpec.binding.path);
	}

	@Override
	public void signatureCapturePickValue(SignatureCapture pSpec) {
		getCNFViewFragment().captureSignature(pSpec);
	}

	@Override
	public boolean signatureCaptureShouldInteract(SignatureCapture pSpec) {
		boolean wAnswer = !this.getDataSource().isReadOnly(pSpec.id, pSpec.binding);
		return wAnswer;
	}

	@Override
	public void textAreaChanged(TextArea pSpec, float pLeftEdge, PointF pCursorLocation) {
		// Ignored during loading; otherwise the widget's text is stored and panning is locked at
		// the cursor, with coordinates truncated to whole pixels.
		if (this.mFormLoadInProgress) {
			return;
		}
		GUITextArea wTA = (GUITextArea) this.mComponentFactory.get(pSpec);
		this.getDataSource().setValue(wTA.getValue(), pSpec.id, pSpec.binding);
		getCNFViewFragment().lockPanning((int)pLeftEdge, (int)pCursorLocation.x, (int)pCursorLocation.y);
	}
	
	@Override
	public void textAreaReceivedFocus(TextArea pSpec, float pLeftEdge, PointF pCursorLocation) {
		getCNFViewFragment().lockPanning((int)pLeftEdge, (int)pCursorLocation.x, (int)pCursorLocation.y);
	}
	
	@Override
	public void textAreaLostFocus(TextArea pSpec) {
		// Undoes the panning lock set when the field gained focus or changed.
		getCNFViewFragment().releasePanning();
	}

	@Override
	public boolean textAreaShouldInteract(TextArea pSpec) {
		return !this.getDataSource().isReadOnly(pSpec.id, pSpec.binding);
	}

	@Override
	public void textFieldChanged(TextField pSpec, float pLeftEdge, PointF pCursorLocation) {
		if (this.mFormLoadInProgress) {
			return;
		}
		GUITextField wTF = (GUITextField) this.mComponentFactory.get(pSpec);
		this.getDataSource().setValue(wTF.getValue(), pSpec.id, pSpec.binding);
		getCNFViewFragment().lockPanning((int)pLeftEdge, (int)pCursorLocation.x, (int)pCursorLocation.y);
	}
	
	@Override
	public void textFieldReceivedFocus(TextField pSpec, float pLeftEdge, PointF pCursorLocation) {
		getCNFViewFragment().lockPanning((int)pLeftEdge, (int)pCursorLocation.x, (int)pCursorLocation.y);
	}
	
	@Override
	public void textFieldLostFocus(TextField pSpec) {
		getCNFViewFragment().releasePanning();
	}

	@Override
	public boolean textFieldShouldInteract(TextField pSpec) {
		return !this.getDataSource().isReadOnly(pSpec.id, pSpec.binding);
	}

	@Override
	public void timePickerPickValue(TimePicker pSpec) {
		final GUITimePicker wGUITP = (GUITimePicker) this.mComponentFactory.get(pSpec);
		TimePickerDialog.OnTimeSetListener wOnDateSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(android.widget.TimePicker pTimeView, int pHour, int pMinute) {
				// Seconds are always stored as 0 because the dialog only picks hours and minutes.
				LocalTime wNewTime = new LocalTime(pHour, pMinute, 0);
				getDataSource().setValue(wNewTime, pSpec.id, pSpec.binding);
				wGUITP.setValue(wNewTime);
			}
		};
		LocalTime wT = (LocalTime) this.getDataSource().value(pSpec.id, pSpec.binding);
		if (wT == null) {
			wT = new LocalTime();
		}
		// The last argument asks for the 12-hour display rather than the 24-hour view.
		new TimePickerDialog(this.getContext(), wOnDateSetListener, wT.getHourOfDay(),
				wT.getMinuteOfHour(), false).show();
	}

	@Override
	public boolean timePickerShouldInteract(TimePicker pSpec) {
		boolean wAnswer =  !this.getDataSource().isReadOnly(pSpec.id, pSpec.binding);
		return wAnswer;
	}
	
	@Override
	public String formatValue(Component pSpec, Object pValue) {
		// Read-only components are formatted in Display mode and editable ones in Edit mode, so
		// one value can render differently depending on editability.
		FormMode wFM;
		if (getDataSource().isReadOnly(pSpec.id, pSpec.binding)) {
			wFM = FormMode.Display;
		} else {
			wFM = FormMode.Edit;
		}
		return getDataSource().format(pValue, wFM, pSpec.id, pSpec.binding);
	}

	@Override
	public void valuePickerPickValue(ValuePicker pSpec) {
		GUIValuePicker wVP = (GUIValuePicker) this.mComponentFactory.get(pSpec);
		// The fragment prompts for the value and is handed the widget so it can show the result.
		this.getCNFViewFragment().promptForValue(pSpec.id, pSpec.binding, wVP);
	}

	@Override
	public boolean valuePickerShouldInteract(ValuePicker pSpec) {
		return !this.getDataSource().isReadOnly(pSpec.id, pSpec.binding);
	}

	//---------------- Internals ----------------------//
	
	private Form getFormFromURL() throws Exception{
		// A cache miss parses the spec and stores it; if caching is disabled, get always returns
		// null and set does nothing, so every call parses again.
		String wFormURL = getFormURL();
		Vector<Assoc<String, Object>> wProperties = FormCache.instance.get(wFormURL);
		if(wProperties==null){
			wProperties = new CvXMLSpecReader().read(wFormURL, this.mViewFragment);
			FormCache.instance.set(wFormURL, wProperties);
		}
		Option<Object> wFormOpt = AssocList.get(Globals.FORM, wProperties);
		System.gc();
		Form wForm = null;
		// Returns null when the parsed properties have no Globals.FORM entry.
		if (wFormOpt.isSome()) {
			wForm = (Form) wFormOpt.value();
		}
		return wForm;
	}

	/**
	 * Parsing runs on a new thread and widget construction is posted to the UI handler, because
	 * Android views may only be touched on the UI thread.
	 */
	private void launchCreateFormThread() {
		Runnable wR = new Runnable() {
			@Override
			public void run() {
				String wErrorMessage = null;
				String wFormURL = getFormURL();
				try {
					Form wForm;
					long wStart1 = System.currentTimeMillis();
					wForm = getFormFromURL();
					// Parse or cache-read time in milliseconds; both timings are logged in
					// seconds, so 1234 ms prints as 1.234.
					long wEnd1 = System.currentTimeMillis() - wStart1;
					if (wForm != null) {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								// If the fragment stopped while parsing was running, the build is
								// skipped and no form is made.
								if(!mViewFragment.isStopped()){
									long wEnd2 = 0;
									try {
										long wStart2 = System.currentTimeMillis();
										// The old views are cleared before a new factory replaces
										// the old one, which lets updateFormURL rebuild the form
										// in place.
										getCNFViewFragment().resetForm();
										mComponentFactory = new GUIComponentFactory();
										mGUIForm = mComponentFactory.makeForm(wForm, CNFController.this);
										// Stays 0 in the log line if building the form threw.
										wEnd2 = System.currentTimeMillis() - wStart2;
										mViewFragment.refreshUi();
									} catch (Exception wExc) {
										wExc.printStackTrace();
										// Walks the cause chain to the innermost throwable so the
										// user sees the root error instead of a wrapper.
										Throwable wC = wExc;
										while (wC.getCause() != null) {
											wC = wC.getCause();
										}
										AndroidHelper.displayError(wC);
									}
									CvLog.i(String.format("Load times for CNF (in seconds): %,.3f, %,.3f", ((float) wEnd1) / 1000,
											((float) wEnd2) / 1000));
								}
							}
						});
					} else {
						wErrorMessage = "Form not found in XMLSpecReader result";
					}

				} catch (Exception wExc) {
					// Only an exception during reading calls onXMLParseClose; a missing form entry
					// just shows the message.
					mViewFragment.onXMLParseClose();
					wErrorMessage = wExc.toString();
				}
				if (wErrorMessage != null) {
					// Runs on the background thread, so displayMessage posts its dialog to the UI
					// handler.
					displayMessage(wFormURL, wErrorMessage);
				}
			}
		};
		new Thread(wR).start();
	}

	private void displayMessage(final String pFormURLString, final String pMessage) {
		Runnable wR = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder wAB = new AlertDialog.Builder(getContext());
				wAB.setMessage(String.format("URL: %s\n  %s", pFormURLString, pMessage));
				wAB.setTitle("Error Opening FORM");
				wAB.create().show();
			}
		};
		getHandler().post(wR);
	}
	
	/**
	 * Runs on the Timer thread every 15 minutes; passing true also evicts an entry older than an
	 * hour.
	 */
	private static class FormCacheTimerTask extends TimerTask {
		@Override
		public void run(){
			System.gc();
			CvLog.d("CNF Form Cache size (before): " + FormCache.instance.fCache.size());
			FormCache.instance.checkLimits(true);	
			CvLog.d("CNF Form Cache size (after): " + FormCache.instance.fCache.size());
			System.gc();
		}
	}
	
	/**
	 * Age is measured from insertion; reading an entry with get does not refresh it.
	 */
	private static class FormCacheEntry {
		private final String url;
		private final Vector<Assoc<String, Object>> properties;
		private final long creationTime;
		FormCacheEntry(String pURL, Vector<Assoc<String, Object>> pProperties){
			this.url = pURL;
			this.properties = pProperties;
			this.creationTime = System.currentTimeMillis();
		}
		/**
		 * Strictly greater: an entry exactly pTime milliseconds old does not count as older.
		 */
		private boolean isOlderThan(int pTime){
			return System.currentTimeMillis() - this.creationTime > pTime;
		}
	}
	
	/**
	 * Process-wide list ordered by insertion and capped at 15 entries; get does not reorder
	 * entries, so eviction removes the earliest inserted, not the least used.
	 */
	private static class FormCache {
		/**
		 * Durations in milliseconds: 15 minutes is 900000 and 60 minutes is 3600000.
		 */
		private static final int MIN_15 = 15 * 60 * 1000;
		private static final int MIN_60 = 60 * 60 * 1000;
		private static FormCache instance = new FormCache();
		private Timer fTimer;
		private int fCacheSize = 15;
		private ArrayList<FormCacheEntry> fCache = new ArrayList<FormCacheEntry>();
		/**
		 * Read once when the singleton is created, so a later change to the preference has no
		 * effect on this cache.
		 */
		private final boolean fEnabled = EldatoPreferences.getInstance(AndroidApplicationProvider.getInstance().getContext()).getCacheNativeForms();
		public synchronized Vector<Assoc<String, Object>> get(String pURL){
			Vector<Assoc<String, Object>> wAnswer = null;
			if(this.fEnabled){
				int wI = indexOf(pURL);
				// indexOf returns the first matching entry, or -1 when the URL is absent.
				if(wI > -1){
					wAnswer = fCache.get(wI).properties;
				}				
			}
			return wAnswer;
		}
		public synchronized void set(String pURL, Vector<Assoc<String, Object>> pData){
			if(this.fEnabled){
				// Appends without checking for an existing entry with the same URL; getFormFromURL
				// only calls set after get missed.
				fCache.add(new FormCacheEntry(pURL, pData));
				checkLimits(false);
			}
		}
		
		private synchronized void checkLimits(boolean pStaleToo){
			checkPurge(pStaleToo);
			checkTimer();
		}
		private void checkPurge(boolean pStaleToo){
			// E.g. a sixteenth entry makes the size 16, and index 0 is removed once to get back to
			// 15.
			while(fCache.size() > fCacheSize){
				fCache.remove(0);//remove oldest
			}
			// At most one stale entry goes per call; breaking right after the removal also keeps
			// the for-each loop from continuing over a list it has just modified.
			if(pStaleToo){
				for(FormCacheEntry wE : fCache){
					if(wE.isOlderThan(MIN_60)){
						fCache.remove(wE);
						break;
					}
				}
			}
			
		}
		private void checkTimer(){
			// The timer stops once the cache is empty and starts on the first entry, first firing
			// 15 minutes later and then every 15 minutes.
			if(fCache.size() == 0){
				if(this.fTimer != null){
					fTimer.cancel();
					fTimer = null;
				}
			}else{
				if(this.fTimer == null){
					fTimer = new Timer();
					fTimer.schedule(new FormCacheTimerTask(), MIN_15, MIN_15);
				}
			}
		}
		
		private int indexOf(String pURL){
			int wAnswer = -1;
			int wI = 0;
			for(FormCacheEntry wE : fCache){
				if(pURL.equals(wE.url)){
					wAnswer = wI;
					break;
				}
				wI++;
			}
			return wAnswer;
		}
	}
}
