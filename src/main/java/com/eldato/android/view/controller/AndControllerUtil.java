/*
 * Prepares the panes of an editor dialog for display: each initialize method registers the pane
 * definition with the editor view controller, picks a model, attaches a model controller to it,
 * then returns the context the pane's activity needs. The model is the controller's own when its
 * dialog handle matches the pane's redirection, otherwise a new one built from that redirection.
 */
package com.eldato.android.view.controller;

import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSPaneDef;
import com.eldato.soi.v02.connector.json.WSPaneId;
import com.selnero.java.client.Application;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.controller.model.QueryModelController;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryModel;
import com.selnero.json.JSONException;

import java.io.IOException;

/**
 * Utilities for working with Cv controllers
 *
 */
public class AndControllerUtil {
	
	/**
	 * The controller every pane is registered with and whose handle goes into each built context.
	 */
	private AndEditorViewController fEditorViewController;
	
	public AndControllerUtil(AndEditorViewController pEditorViewController) {
		super();
		fEditorViewController = pEditorViewController;
	}
	
	/**
	 * Builds the context without registering or creating anything; the model handle is the
	 * redirection's dialog handle and the pane id is the pane def's own, both turned to strings by
	 * Application.toString.
	 */
	public AndControllerContext buildPaneContext(WSFormModelComp pFormModelComponent, WSPaneDef pPaneDef, String pContextString) {
		WSDialogHandle wModelHandle = pFormModelComponent.getRedirection().getDialogHandle();
		AndControllerContext wAnswer = new AndControllerContext(fEditorViewController);
		wAnswer.setModelHandle(Application.toString(wModelHandle));
		wAnswer.setPaneId(Application.toString(pPaneDef.getPaneId()));
		wAnswer.setContextString(pContextString);
		return wAnswer;
	}
	
	public AndControllerContext initializeEditorPane(WSFormModelComp pFormModelComponent, WSPaneDef pPaneDef, String pContextString) throws JSONException, IOException, ServiceException {
		WSDialogHandle wModelHandle = pFormModelComponent.getRedirection().getDialogHandle();
		fEditorViewController.registerPaneDef(pPaneDef.getPaneId(), pPaneDef);
		EditorModel wEM;
		// Unlike the query case, a handle match alone decides reuse here, since
		// AndEditorViewController sets an EditorModel as its dialog model in its constructor.
		if (fEditorViewController.getDialogModel().getDialogHandle().getHandleValue() == wModelHandle.getHandleValue()) {
			// use the activity's model when possible
			wEM = (EditorModel) fEditorViewController.getDialogModel();
		}
		else {
			wEM = new EditorModel(pFormModelComponent.getRedirection());
		}
		// The new model controller is given the redirection's editor open details; no reference to
		// it is kept here.
		new EditorModelController(fEditorViewController, wEM, pFormModelComponent.getRedirection().getOpenEditorModelDetails());
		return buildPaneContext(pFormModelComponent, pPaneDef, pContextString);
	}
	
	public AndControllerContext initializeQueryPane(WSFormModelComp pFormModelComponent, WSPaneId pPaneId, WSPaneDef pPaneDef, String pContextString) throws JSONException, IOException, ServiceException {
		WSDialogHandle wModelHandle = pFormModelComponent.getRedirection().getDialogHandle();
		// The pane def is registered under pPaneId, while the returned context takes its pane id
		// from pPaneDef itself.
		fEditorViewController.registerPaneDef(pPaneId, pPaneDef);
		QueryModel wQM;
		// The controller's own model is reused only on a handle match, and only if it is a
		// QueryModel; the editor controller's own model is an EditorModel.
		if (fEditorViewController.getDialogModel().getDialogHandle().getHandleValue() == wModelHandle.getHandleValue()
				&& fEditorViewController.getDialogModel() instanceof QueryModel) {
			// use the activity's model when possible
			wQM = (QueryModel) fEditorViewController.getDialogModel();
		}
		else {
			wQM = new QueryModel(pFormModelComponent.getRedirection());
		}
		new QueryModelController(fEditorViewController, wQM, pFormModelComponent.getRedirection().getOpenQueryModelDetails());
		return buildPaneContext(pFormModelComponent, pPaneDef, pContextString);
	}

}
