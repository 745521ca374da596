/*
 * Base for client view controllers: each holds a string handle and one view, either injected with
 * setView or built lazily by newView on first getView. initialize composes that view and sets the
 * initialized flag, and openView hands the view to the application's display. close runs at most
 * once, notifying listeners before asking the application to close the handle. convertException
 * turns server error results into session-expired state or thrown exceptions.
 */
package com.selnero.java.client.controller.view;

import com.eldato.soi.v02.connector.json.WSResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.MobileDisplay;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.ServiceExceptionNA;
import com.selnero.java.client.view.AbstractControlledView;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractViewController {
	
	public static final String DIALOG_NOT_FOUND_TEXT = "The server-side window handler has been unexpectedly closed.";
	private boolean fIsClosedView = false;
	private boolean fIsInitialized = false;
	/**
	 * Listeners notified by close; addCloseListner skips any listener already present by equals.
	 */
	private List<ControlledViewListener> fListeners = new ArrayList<ControlledViewListener>();		
	private AbstractControlledView fView;
	private String fViewControllerHandle;

	public AbstractViewController(String pHandle) {
		super();
		fViewControllerHandle= pHandle;
	} 
	
	public void addCloseListner(ControlledViewListener pListener) {
		if (!fListeners.contains(pListener)) {
			fListeners.add(pListener);
		}
	}
	
	public Application getCvApplication() {
		return Application.getInstance();
	}
	
	/**
	 * The closed flag is set before listeners run, so a listener that calls close again returns at
	 * once instead of notifying twice. The application is asked to close this handle only after
	 * every listener has been told.
	 */
	public void close(){
		if (!this.isClosedView()) {
			markClosedView();
			for (ControlledViewListener w : fListeners)
				w.onControllerClosing();
			fListeners = null;
			this.getCvApplication().close(this.getViewControllerHandle());
		}
	}
	
	public boolean isClosedView() {		
		return fIsClosedView;
	}

	/**
	 * Session-expired and session-not-found results both set the application's expired flag and
	 * then still reach the final rethrow, since those checks require a non-null exception. A
	 * dialog-not-found result runs onDialogNotFound first and then throws ServiceExceptionNA with
	 * the fixed message. A result with no exception returns normally.
	 */
	public void convertException(WSResult pResult) throws ServiceException {
    	if (ExceptionUtil.isSessionExpired(pResult)) {
    		this.getCvApplication().setSessionExpired();
    	} else if (ExceptionUtil.isSessionNotFound(pResult)) {
    		this.getCvApplication().setSessionExpired();
    	} else if (ExceptionUtil.isDialogModelNotFound(pResult)) {		
    		this.onDialogNotFound(pResult);
    		throw new ServiceExceptionNA(DIALOG_NOT_FOUND_TEXT, pResult.getException(), pResult.getException().getStackTrace());
    	}    	
    	if (pResult.getException() != null) ServiceException.reThrow(pResult.getException());
	}
	
	// Hook called when the server reports that the dialog model no longer exists
    protected void onDialogNotFound(WSResult pResult) {
    	
    }
	
	public MobileDisplay getDisplayImpl() {
		return Application.getInstance().getDisplayImpl();
	}
	
	public boolean isInitialized() {
		return fIsInitialized;
	}	
	
	public void openView() throws ServiceException {
		getDisplayImpl().display(this.getView());		
	}

	/**
	 * Created on first use through newView, so a subclass that never calls setView must override
	 * newView or this throws.
	 */
	public AbstractControlledView getView() {
		if (fView == null) {
			this.setView(newView());
		}
		return fView;
	}
	
	/*
	 * The associated view must be set some time in the constructor so that getView() works
	 * 
	 */
	protected AbstractControlledView newView() {
		throw new RuntimeException("newView not allowed for " + this.getClass().getName());
	}
	
	public void setView(AbstractControlledView pView) {
		fView = pView;
	}
	
	public String getViewControllerHandle() {
		return fViewControllerHandle;
	}
	
	public String getTitle() {
		return "Title";
	}

	/**
	 * getView may build the view here; the initialized flag is set only once compose returns
	 * without throwing.
	 */
	public void initialize() throws JSONException, IOException, ServiceException, ServiceException {
		((AbstractControlledView) this.getView()).compose();
		fIsInitialized = true;
	}
	
	protected void markClosedView() {
		fIsClosedView = true;
	}
	
}
