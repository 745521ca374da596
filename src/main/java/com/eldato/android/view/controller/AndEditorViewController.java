/*
 * Controls an editor dialog on Android: it creates an EditorModel for the redirection's dialog,
 * decides which activity renders the dialog and starts it with an intent carrying this
 * controller's handle. The activity choice reads the form's layout and scans every child pane's
 * definition for barcode, geo fix, geo location and form content. The dialog service it hands out
 * is obtained the same way as its editor service.
 */
package com.eldato.android.view.controller;

import android.content.Intent;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidPage;
import com.eldato.android.activity.BarcodeScanPanelActivity;
import com.eldato.android.activity.FormActivity;
import com.eldato.android.activity.GeoLocationPanelActivity;
import com.eldato.android.activity.GpsPanelActivity;
import com.eldato.android.activity.OptionsFormActivity;
import com.eldato.android.activity.TabbedDialogActivity;
import com.eldato.soi.v02.connector.json.WSDialogService;
import com.eldato.soi.v02.connector.json.WSEditorService;
import com.eldato.soi.v02.connector.json.WSFormDef;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGetPaneDefResult;
import com.eldato.soi.v02.connector.json.WSOpenModelDetails;
import com.eldato.soi.v02.connector.json.WSPaneDef;
import com.eldato.soi.v02.connector.json.WSPaneId;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.selnero.java.client.ApplicationServices;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Not to be confused with EditorModelController.
 *
 */
public class AndEditorViewController extends AbstractDialogViewController {
	
	/**
	 * Flags collected over all child panes by analyzePanes; each stays false unless some pane sets
	 * it.
	 */
	private class PaneAnalysis {
		public boolean hasBarcodeScan;
		public boolean hasGeoFix;
		public boolean hasGeoLocation;
		public boolean hasOptionsFormContent;
	}

	public AndEditorViewController(WSRedirection pRedirection) {
		super(pRedirection);
		setView(new AndroidPage(getViewControllerHandle()));
		setDialogModel(new EditorModel(pRedirection.getDialogHandle()));
		// The model counts as open when the redirection says so or already carries open model
		// details.
		boolean open = pRedirection.isOpen() || pRedirection.getOpenModelDetails() != null;
		getEditorModel().setOpen(open);
	}
	
	/************************************************************************
	 *	Override
	 */
	@Override
	public void openView() throws ServiceException {
		getAndroidApplicationProvider().getContext().startActivity(newIntent());
	}
	
	/************************************************************************
	 *	Internal
	 */
	
	protected PaneAnalysis analyzePanes() throws ServiceException {
		
		// Counts panes with a form def; options form content means exactly two. Example: three
		// child panes with form defs give a count of 3, so hasOptionsFormContent is false.
		PaneAnalysis wAnswer = new PaneAnalysis();
		int wFormDefCount = 0;
		
		List<WSFormModelComp> wFormModelComps = getFormModel().getChildren();
		for (Iterator<WSFormModelComp> wIter = wFormModelComps.iterator(); wIter.hasNext(); ) {
			WSFormModelComp wFC = wIter.next();
			WSOpenModelDetails wOMD = wFC.getRedirection().getOpenModelDetails();
			WSGetPaneDefResult wPaneDefRes = wOMD.getGetPaneDefResult();

			// The pane def result goes through handleWSResult with this dialog's handle before its
			// pane def is read.
			handleWSResult(wPaneDefRes, getDialogHandle());
			WSPaneDef wPaneDef = wPaneDefRes.getPaneDef();
			if (wPaneDef.getFormDef() != null) {
				++wFormDefCount;
			}
			// Within one pane the checks are exclusive, barcode first, so a pane with both a
			// barcode scan and a geo fix def sets only hasBarcodeScan; flags from different panes
			// still add up.
			if (wPaneDef.getBarcodeScanDef() != null) {
				wAnswer.hasBarcodeScan = true;
			}
			else if (wPaneDef.getGeoFixDef() != null) {
				wAnswer.hasGeoFix = true;
			}
			else if (wPaneDef.getGeoLocationDef() != null) {
				wAnswer.hasGeoLocation = true;
			}
		}
		wAnswer.hasOptionsFormContent = (wFormDefCount == 2);
		return wAnswer;
	}
	
	protected AndroidApplicationProvider getAndroidApplicationProvider() {
		return AndroidApplicationProvider.getInstance();
	}
	
	protected Class<?> getActivityClass() throws ServiceException {
		Class<?> wAnswer;

		// determine which type of activity should render this view
		WSFormModelComp wFormDefComp = getFormModel().getForm();
		WSOpenModelDetails wOMD = wFormDefComp.getRedirection().getOpenModelDetails();
		WSGetPaneDefResult wPaneDefRes = wOMD.getGetPaneDefResult();
		WSPaneDef wPaneDef = wPaneDefRes.getPaneDef();

		WSFormDef wFormDef = wPaneDef.getFormDef();
		PaneAnalysis wPA = analyzePanes();
		
		// The order sets precedence across flags: with one pane having a geo fix and another a
		// barcode scan, both flags are true and GpsPanelActivity wins. An options layout without
		// exactly two form panes falls through to the later checks.
		if (wFormDef.getFormLayout().equals("OPTIONS_FORM") && wPA.hasOptionsFormContent) {
			wAnswer = OptionsFormActivity.intentClass();
		}
		else if (wPA.hasGeoFix) {
			wAnswer = GpsPanelActivity.intentClass();
		}
		else if (wPA.hasGeoLocation) {
			wAnswer = GeoLocationPanelActivity.intentClass();
		}
		else if (wPA.hasBarcodeScan) {
			wAnswer = BarcodeScanPanelActivity.intentClass();
		}
		else {
			// With no special pane, Honeycomb or later gets FormActivity and older systems
			// TabbedDialogActivity.
			wAnswer = AndroidApplicationProvider.getInstance().isOsHoneycombOrGreater() ?
					FormActivity.intentClass() :
					TabbedDialogActivity.intentClass();
		}

		return wAnswer;
	}

	@Override
	public WSDialogService getDialogService() {
		return ApplicationServices.getInstance().getEditorService();
	}
	
	public WSEditorService getEditorService() {
		return ApplicationServices.getInstance().getEditorService();
	}
	
	public EditorModel getEditorModel() {
		// Relies on the dialog model still being the EditorModel set in the constructor; another
		// model type would fail the cast.
		return (EditorModel) getDialogModel();
	}
	
	protected Intent newIntent() throws ServiceException {
		// Computing the activity class runs analyzePanes, so a ServiceException from analyzing the
		// panes surfaces here and from openView.
		Intent wI = new Intent(getAndroidApplicationProvider().getContext(), getActivityClass());
		// add contextual information
		wI.putExtra(AndAbstractViewController.VIEW_CONTROLLER_CONTEXT, new AndControllerContext(this));
		return wI;
	}
	
	/**
	 * <strong>ToDo:</strong> Should we refresh the entire DialogModel?  Entire form model?
	 */
	public final void refreshPaneDef(DialogModel pDialogModel, String pPaneId) throws JSONException, IOException {
		// Fetches the pane def again from the editor service under this dialog's handle and
		// replaces the stored one for that id.
		WSGetPaneDefResult wPDR = getEditorService().getPaneDef(getDialogHandle(), new WSPaneId(pPaneId));
		setPaneDef(pPaneId, wPDR.getPaneDef());
	}
}
