/*
 * Abstract base for query dialogs opened by a redirection: it attaches a QueryModel, supplied or
 * built from the redirection's dialog handle, and routes dialog service calls to the query
 * service. The open flag is derived the same way as for editors, and the view comes from the
 * provider's editor-view factory.
 */
package com.selnero.java.client.controller.view;

import com.eldato.soi.v02.connector.json.WSDialogService;
import com.eldato.soi.v02.connector.json.WSQueryService;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.selnero.java.client.Application;
import com.selnero.java.client.ApplicationServices;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.view.AbstractControlledView;

public abstract class QueryViewController extends AbstractDialogViewController {

	private static final long serialVersionUID = 1L;

	public QueryViewController(WSRedirection pRedirection, QueryModel pQueryModel) {
		super(pRedirection);
		this.setDialogModel(pQueryModel);

		boolean wDerivedOpen = pRedirection.isOpen() || pRedirection.getOpenModelDetails() != null;
		this.getQueryModel().setOpen(wDerivedOpen);
	}
	
	public QueryViewController(WSRedirection pRedirection) {
		this(pRedirection, new QueryModel(pRedirection.getDialogHandle()));
	}
	
	@Override
	public WSDialogService getDialogService() {
		return ApplicationServices.getInstance().getQueryService();
	}
	
	public WSQueryService getQueryService() {
		return ApplicationServices.getInstance().getQueryService();
	}
	
	public QueryModel getQueryModel() {
		return (QueryModel) this.getDialogModel();
	}
	
	/**
	 * True only when the redirection's dialog mode equals the exact text FIND.
	 */
	public boolean isFind() {
		return (this.getRedirection().getDialogMode().equals("FIND"));
	}
	
	@Override
	protected AbstractControlledView newView() {
		return Application.getInstance().getApplicationProvider().newEditorView(getViewControllerHandle());
	}	
		
}
