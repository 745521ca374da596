/*
 * Abstract base that ties a dialog model to the view controller showing it. Subclasses supply how
 * the remote dialog is opened and read, and the dialog handle always comes from the model.
 */
package com.selnero.java.client.controller.model;

import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.selnero.java.client.Application;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.model.DialogModel;
import com.selnero.json.JSONException;

import java.io.IOException;

public abstract class DialogModelController {

	private AbstractDialogViewController fViewController;
	private DialogModel fDialogModel;
	
	public DialogModelController(AbstractDialogViewController pViewController, DialogModel pDialogModel) {
		this.fViewController = pViewController;
		this.fDialogModel = pDialogModel;
		// Registration calls getDialogHandle, which reads the model, so both fields must be
		// assigned before this line; a null model would fail here.
		getViewController().registerModelController(getDialogHandle(), this);
	}
	
	public abstract void ensureOpen() throws JSONException, IOException, ServiceException;
	public abstract void read() throws JSONException, IOException, ServiceException;
	
	public Application getCvApplication() {
		return Application.getInstance();
	}
	
	public final WSDialogHandle getDialogHandle() {
		return getDialogModel().getDialogHandle();
	}

	public DialogModel getDialogModel() {
		return fDialogModel;
	}
	
	public AbstractDialogViewController getViewController() {
		return this.fViewController;
	}
}
