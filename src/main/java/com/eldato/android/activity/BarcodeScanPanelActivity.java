/*
 * Scans one barcode through an external scanner intent, writes the scanned text into the barcode
 * fields of an editor model, saves it, and finishes. On a fresh start, onCreate builds the editor
 * model from the editor's single form model child, records its handle, and launches the scanner.
 * On restore, only the handle is read back from the saved state. onActivityResult beeps, fills the
 * fields and runs the write with a status display. A cancelled or empty scan just finishes.
 */
package com.eldato.android.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.BarcodeScanPanelActivityV2;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGetPaneDefResult;
import com.eldato.soi.v02.connector.json.WSOpenModelDetails;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.eldato.soi.v02.connector.json.WSWriteResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.model.DialogModelController;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.model.DataDictionary;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.EditorRecord;
import com.selnero.java.client.model.RecordDef;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BarcodeScanPanelActivity extends CvActivity { 
	
	/**
	 * Callers that launch this screen through this method get the V2 subclass.
	 */
	public static Class<?> intentClass() {
		return BarcodeScanPanelActivityV2.class;
	}

	/**
	 * These keys are used by buildBundle, which sets every one of them to true.
	 */
	public static String DO_UPCE = "do_upce";
	public static String DO_EAN8 = "do_ean8";
	public static String DO_EAN13 = "do_ean13";
	public static String DO_STICKY = "do_sticky";
	
	public static String DO_QRCODE = "do_qrcode";
	public static String DO_CODE128 = "do_code128";
	public static String DO_CODE39 = "do_code39";
	public static String DO_CODE93 = "do_code93";
	public static String DO_DATAMATRIX = "do_datamatrix";
	public static String DO_RSS14 = "do_rss14";
	public static String DO_ITF = "do_itf";
	
	private static final String STATE_MODEL_HANDLE = "model_handle";

	private String fModelHandle;
	private MediaPlayer fMediaPlayer;
	/**
	 * Set in onCreate from the barcode method preference.
	 */
	private boolean fUseGoogle = true;
	private boolean fUseRedlaser = false;
	
	public DialogModelController getDialogModelController() {
		return getEditorViewController().getModelController(getModelHandle());
	}
	
	private AbstractDialogViewController getDialogViewController() {
		return (AbstractDialogViewController)getUtil().getViewController();
	}

	private EditorModel getEditorModel() {
		return (EditorModel) getEditorViewController().getDialogModel(getModelHandle());
	}

	/**
	 * Created on first use and released in onPause, so a later beep creates it again.
	 */
	private MediaPlayer getMediaPlayer() {
		if (fMediaPlayer == null) {
			fMediaPlayer = MediaPlayer.create(this, R.raw.beep);
		}
		return fMediaPlayer;
	}

	private String getModelHandle() {
		return fModelHandle;
	}

	@Override
	public void handleSessionNotFound() {
		getUtil().finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Besides the normal back handling, the util is finished as well.
		getUtil().finish();
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		try {
			// Only a fresh start builds the model and launches the scanner. After recreation, the
			// handle saved in onSaveInstanceState is enough to reach the same model.
			if (pSavedInstanceState == null) {
				initModel();
				

				String wMethod = EldatoPreferences.getInstance(this).getBarcodeMethod();
				// The values "-1" and "0" select Google, and any other value selects Redlaser.
				if (wMethod.equals("-1")||wMethod.equals("0")) { // Google
					fUseRedlaser = false;
					fUseGoogle = true;
				} else { // Redlaser
					fUseRedlaser = true;
					fUseGoogle = false;
				}
				
				launchBarcodeReader();
			} else {
				fModelHandle = pSavedInstanceState.getString(STATE_MODEL_HANDLE);
			}
		} catch (Throwable wT) {
			AndroidHelper.displayError(wT);
			getUtil().finish();
		}
	}
	
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
        // parseActivityResult yields null for other request codes, and null contents mean the scan
        // was cancelled or produced nothing. In both cases the screen finishes without writing.
        IntentResult wScanResult = IntentIntegrator.parseActivityResult(pRequestCode, pResultCode, pIntent);
        if (wScanResult != null && wScanResult.getContents() != null) {
        	getMediaPlayer().start();
            Log.i("eldato", "Google scan: " + wScanResult.toString());
            String wBarcode = wScanResult.getContents(); // This is the scanned barcode digits
            writeEditorModel(wBarcode);
        } else {
        	getUtil().finish();
        }
    }
    
	@Override
	public void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
		// Saving the handle lets a recreated activity find the model again without running
		// initModel a second time.
		pOutState.putString(STATE_MODEL_HANDLE, fModelHandle);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (fMediaPlayer != null) {
			fMediaPlayer.release();
			fMediaPlayer = null;
		}
	}
	
	@Override
	protected Runnable getBackRunnable() {	
		Runnable wR  = new Runnable() {
			@Override
			public void run() {
				try {
						getUtil().getViewController().close();
				} catch (Throwable wThrowable) {
					AndroidHelper.displayError(wThrowable);
				}
			}
		};
		return wR;	
	}
	
	private Bundle buildBundle() {
		Bundle wBundle = new Bundle();
		wBundle.putBoolean(DO_UPCE, true);
		wBundle.putBoolean(DO_EAN8, true);
		wBundle.putBoolean(DO_EAN13, true);
		wBundle.putBoolean(DO_STICKY, true);
		wBundle.putBoolean(DO_QRCODE, true);
		wBundle.putBoolean(DO_CODE128, true);
		wBundle.putBoolean(DO_CODE39, true);
		wBundle.putBoolean(DO_CODE93, true);
		wBundle.putBoolean(DO_DATAMATRIX, true);
		wBundle.putBoolean(DO_RSS14, true);
		wBundle.putBoolean(DO_ITF, true);
		return wBundle;
	}
	
	/**
	 * Expects exactly one form model child and throws otherwise. It builds the EditorModel from
	 * that child's redirection, keeps its dialog handle as a string, hands the pane definition to
	 * the dialog view controller, and then constructs an EditorModelController whose reference is
	 * not kept.
	 */
	private void initModel() throws ServiceException {
		List<WSFormModelComp> wFormModelComps = getEditorViewController().getFormModel().getChildren();
		if (wFormModelComps.size() != 1) {
			throw new RuntimeException("Expected exactly one form model child.");
		}
		WSFormModelComp wFMC = wFormModelComps.get(0);
		EditorModel wEM = new EditorModel(wFMC.getRedirection());

		fModelHandle = Application.toString(wEM.getDialogHandle());

		WSOpenModelDetails wOMD = wFMC.getRedirection().getOpenModelDetails();
		WSGetPaneDefResult wPaneDefRes = wOMD.getGetPaneDefResult();
		getDialogViewController().handleWSResult(wPaneDefRes, getDialogViewController().getDialogHandle());
		@SuppressWarnings("unused")
		EditorModelController wEMC = new EditorModelController(getDialogViewController(), wEM, wFMC.getRedirection().getOpenEditorModelDetails());
	}
	
	private void launchBarcodeReader() {
		launchZxing();
	}

	private void launchZxing() {
		// The names are joined into one comma-separated list. A camera id of -1 lets the scanner
		// pick its own camera.
		Collection<String> ALL_CODE_TYPES = Arrays.asList("AZTEC",
				"CODABAR",
				"CODE_39",
				"CODE_93",
				"CODE_128",
				"DATA_MATRIX",
				"EAN_8",
				"EAN_13",
				"ITF",
				"MAXICODE",
				"PDF_417",
				"QR_CODE",
				"RSS_14",
				"RSS_EXPANDED",
				"UPC_A",
				"UPC_E",
				"UPC_EAN_EXTENSION");
		initiateScan(ALL_CODE_TYPES, -1);
	}

	/**
	 * Builds the scan intent. The formats become one comma-separated extra, such as
	 * "AZTEC,CODABAR,...", and a null collection adds no format extra. The camera extra is added
	 * only for ids of 0 or more. The request code matches IntentIntegrator, so onActivityResult
	 * can parse the reply.
	 */
	private void initiateScan(Collection<String> desiredBarcodeFormats, int cameraId) {
		  Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
		  intentScan.addCategory(Intent.CATEGORY_DEFAULT);
		  if (desiredBarcodeFormats != null) {
			  StringBuilder joinedByComma = new StringBuilder();
			  for (String format : desiredBarcodeFormats) {
				  if (joinedByComma.length() > 0) {
					  joinedByComma.append(',');
				  }
				  joinedByComma.append(format);
			  }
			  intentScan.putExtra("SCAN_FORMATS", joinedByComma.toString());
		  }

		  if (cameraId >= 0) {
			  intentScan.putExtra("SCAN_CAMERA_ID", cameraId);
		  }
		  
		  intentScan.setPackage("com.eldato.android.v2");
		  intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		  startActivityForResult(intentScan, IntentIntegrator.REQUEST_CODE);
	}

	
	private void launchZxingGeneric() {
		Intent wIntent = new Intent("com.google.zxing.client.android.SCAN");
		startActivity(wIntent);
		
	}

	/**
	 * Replaces the model's record with a fresh one built from the open record definition. Every
	 * maintainable property whose data dictionary key is the barcode key then gets the scanned
	 * value as a pending value. If no property matches, nothing is set.
	 */
	private void updateBarcodeScanField(String pValue) {
		RecordDef wRD = new RecordDef(getDialogViewController().getOpenEditorRecordDef());
		EditorRecord wER = new EditorRecord(wRD, "");
		getEditorModel().setEditorRecord(wER);
		List<String> wSpec = wRD.getRecordSpec();
		for (int w = 0; w < wSpec.size(); w++) {
			String wName = wSpec.get(w);
			WSPropertyDef wPD = wRD.getPropertyDef(wName);
			if (wPD.getMaintainable()) {
				if (wPD.getDataDictionaryKey().equals(DataDictionary.KEY_BARCODE)) {
					getEditorModel().setPendingValue(wName, pValue);
				}
			}
		}
	}

	/**
	 * The fields are filled on the calling thread before the write is queued. The write goes
	 * through the model's EditorModelController. A result without an exception marks the whole UI
	 * dirty, and a redirection is stored as pending for CvActivityUtil. An exception is printed,
	 * shown and ends the screen. wRunUi finishes the screen once the status task calls it.
	 */
	private void writeEditorModel(final String pValue) {
		updateBarcodeScanField(pValue);
		Runnable wRunnable = new Runnable() {
			public void run() {
				try {
					Application.getInstance();
					WSDialogHandle wDialogHandle = getDialogModelController().getDialogHandle();
					EditorModelController wEMC = (EditorModelController) getEditorViewController().getModelController(wDialogHandle);
					WSWriteResult wWriteResult = wEMC.write(true);
					if (wWriteResult != null && !wWriteResult.isException()) {
						getAndroidApplicationProvider().setUiDirtyAll();
					}
					if (wWriteResult != null && wWriteResult.isRedirection()) {
						CvActivityUtil.setPendingRedirection(wWriteResult.getRedirection());
					}
				} catch (Exception wE) {
					wE.printStackTrace();
					AndroidHelper.displayError(wE);
					getUtil().finish();
				} 				
			}
		};
		Runnable wRunUi = new Runnable() {
			public void run() {
				getUtil().finish();	
			}
		};
		AndroidHelper.doWithStatus(wRunnable, wRunUi, "Saving changes", AndroidHelper.WIRELESS_TRANSFER);
	}
	
}
