/*
 * Controller for an editor dialog named by a server redirection: it attaches an EditorModel for
 * the redirection's dialog handle and routes dialog service calls to the editor service. Its view
 * is built by the application provider when first requested, and refreshPaneDef reloads one pane's
 * definition from the server into this controller.
 */
package com.selnero.java.client.controller.view;

import com.eldato.soi.v02.connector.json.WSDialogService;
import com.eldato.soi.v02.connector.json.WSEditorService;
import com.eldato.soi.v02.connector.json.WSGetPaneDefResult;
import com.eldato.soi.v02.connector.json.WSPaneId;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.selnero.java.client.Application;
import com.selnero.java.client.ApplicationServices;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.view.AbstractControlledView;
import com.selnero.json.JSONException;

import java.io.IOException;

public class EditorViewController extends AbstractDialogViewController {
	
	public EditorViewController(WSRedirection pRedirection) {
		super(pRedirection);
		this.setDialogModel(new EditorModel(pRedirection.getDialogHandle()));

		// Treated as open when the redirection says so or already carries open model details, e.g.
		// isOpen false with details present still gives true.
		boolean wDerivedOpen = pRedirection.isOpen() || pRedirection.getOpenModelDetails() != null;
		this.getEditorModel().setOpen(wDerivedOpen);
	}
	
	@Override
	public WSDialogService getDialogService() {
		return ApplicationServices.getInstance().getEditorService();
	}
	
	public WSEditorService getEditorService() {
		return ApplicationServices.getInstance().getEditorService();
	}
	
	public EditorModel getEditorModel() {
		return (EditorModel) this.getDialogModel();
	}
	
	@Override
	protected AbstractControlledView newView() {
		return Application.getInstance().getApplicationProvider().newEditorView(getViewControllerHandle());
	}

	/**
	 * The pane is looked up by the given model's dialog handle, which need not be this
	 * controller's own; the fetched definition replaces the stored one for that pane id.
	 */
	final public void refreshPaneDef(DialogModel pDialogModel, String pPaneId)
			throws JSONException, IOException {
		WSGetPaneDefResult wPDR = this.getEditorService().getPaneDef(pDialogModel.getDialogHandle(), new WSPaneId(pPaneId));
		this.setPaneDef(pPaneId, wPDR.getPaneDef());		
	}

}
