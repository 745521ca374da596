/*
 * Base view controller for a server-side dialog identified by the dialog handle in its
 * redirection. It holds the root DialogModel and the form model, plus tables of child model
 * controllers and pane definitions keyed by handle or pane-id strings, which the lookups,
 * isDestroyed and handleWSResult consult. initialize opens the form model unless it is already
 * open, then loads the menu definition before the superclass initialization runs. performAction
 * routes an action to the editor or query service depending on the target model, then follows the
 * result's redirection or URL and marks the UI dirty on refresh. close requests the service close
 * inside a runnable and runs the superclass close after it.
 */
package com.selnero.java.client.controller.view;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.UiUtil;
import com.eldato.soi.v02.connector.json.CompositionPlan;
import com.eldato.soi.v02.connector.json.DialogProperties;
import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSDialogPropertiesResult;
import com.eldato.soi.v02.connector.json.WSDialogService;
import com.eldato.soi.v02.connector.json.WSEditorRecordDef;
import com.eldato.soi.v02.connector.json.WSEditorService;
import com.eldato.soi.v02.connector.json.WSFormModel;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGetMenuDefsResult;
import com.eldato.soi.v02.connector.json.WSOpenEditorModelDetails;
import com.eldato.soi.v02.connector.json.WSOpenEditorModelResult;
import com.eldato.soi.v02.connector.json.WSPaneDef;
import com.eldato.soi.v02.connector.json.WSPaneId;
import com.eldato.soi.v02.connector.json.WSPerformActionResult;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.eldato.soi.v02.connector.json.WSResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.ApplicationServices;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.model.DialogModelController;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.EditorRecord;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractDialogViewController extends
AbstractViewController {

	/**
	 * Subclasses supply the service used to close the dialog. initFormModel casts it to
	 * WSEditorService.
	 */
	public abstract WSDialogService getDialogService();

	/**
	 * Static, so it is shared by every instance. When true, close runs its service call without a
	 * status display.
	 */
	private static boolean fCloseWithNoStatus;

	public static boolean getCloseNoStatus() {
		return fCloseWithNoStatus;
	}

	public static void setCloseNoStatus(boolean p) {
		fCloseWithNoStatus = p;
	}

	/**
	 * The dialog handle value, as a string, becomes the identifier passed to the superclass.
	 */
	public AbstractDialogViewController(WSRedirection pRedirection) {
		super(String.valueOf(pRedirection.getDialogHandle()
				.getHandleValue()));
		setRedirection(pRedirection);

	}

	@Override
	public void close() {
		//Avoid processing if the dialog is already closed
		if (isClosedDialog()) {
			return;
		}

		// The flag is set before anything else, so a second close call returns at once and the
		// service close is requested only once.
		markClosedDialog();

		// After the session has expired no service call is made, and only the superclass close
		// runs.
		if (!getCvApplication().getSessionExpired()) {

			final AbstractDialogViewController controller = this;
			// Fire close service call
			Runnable wR = new Runnable() {
				@Override
				public void run() {
					try {

						// Request service closure of this dialog and report
						// errors
						if (!isDestroyed()) {
							 // Skipped when this dialog or any registered child dialog is marked
							 // destroyed.
							 WSResult wResult = getDialogService().close(getDialogHandle());
							 convertException(wResult);

						}
					} catch (Throwable wT) {
						wT.printStackTrace();
						getDisplayImpl().displayError(wT);
					} finally {
						// The superclass close runs in finally, after the service call, even when
						// that call threw.
						controller.superClose();
					}
				}
			};
			// The runnable is handed to the display implementation, and the model's open flag is
			// cleared right after it is handed over.
			if (getCloseNoStatus())
				getDisplayImpl().doWithNoStatus(wR);
			else
				getDisplayImpl().doWithStatus(wR, getTitle(), "closing");

			// Mark the dialog model as closed
			getDialogModel().setOpen(false);

		} else {
			super.close();
		}

	}

	private boolean fIsClosedDialog = false;

	public boolean isClosedDialog() {
		return fIsClosedDialog;
	}
	/**
	 * With pCloseModel false only the local view is closed and no service close is requested.
	 */
	public void close(boolean pCloseModel)  {
		if(pCloseModel) {
			close();
		} else {
			super.close();
		}
	}

	public WSDialogHandle getDialogHandle() {
		return getRedirection().getDialogHandle();
	}

	private DialogModel fDialogModel;

	public DialogModel getDialogModel() {
		return fDialogModel;
	}
	/**
	 * Add helper to get Dialog Model of sub controllers
	 * 
	 * @param pDialogHandle
	 * @return
	 */
	public DialogModel getDialogModel(String pDialogHandle) {

		DialogModel wAnswer;
		// A handle string equal to this controller's own handle returns the root model. Any other
		// string is looked up among the registered child controllers, giving null when it is
		// unknown.
		if (Application.toString(getDialogHandle()).equals(pDialogHandle)) {
			wAnswer = getDialogModel();
		} else {
			DialogModelController wController = getModelController(pDialogHandle);
			wAnswer = wController != null ? wController.getDialogModel() : null;
		}

		return wAnswer;
	}


	public DialogModel getDialogModel(WSDialogHandle pDialogHandle) {
		return getDialogModel(Application.toString(pDialogHandle));
	}

	protected void setDialogModel(DialogModel pDialogModel) {
		fDialogModel = pDialogModel;
	}
	private WSFormModel fFormModel;

	public WSFormModel getFormModel() {
		return fFormModel;
	}

	public void setFormModel(WSFormModel pFormModel) {
		fFormModel = pFormModel;
	}

	public final DialogModelController getModelController(WSDialogHandle pDialogHandle) {
		return getModelController(Application.toString(pDialogHandle));
	}
	public final DialogModelController getModelController(String pDialogHandleId) {
		return (DialogModelController) getModelMap().get(pDialogHandleId);
	}

	public final WSFormModelComp getFormModelComponent(WSDialogHandle pDialogHandle) throws ServiceException {

		WSFormModelComp wAnswer = null;
		// Matches children by handle value. Returns null when pDialogHandle is null or no child
		// with a redirection matches. The form model must be set before this is called.
		if (pDialogHandle != null) {

			List<WSFormModelComp> wFormModelComps = getFormModel()
					.getChildren();

			for (WSFormModelComp wFC : wFormModelComps) {
				if (wFC.getRedirection() != null
						&& wFC.getRedirection().getDialogHandle()
						.getHandleValue() == pDialogHandle
						.getHandleValue()) {
					wAnswer = wFC;
					break;
				}
			}
		}

		return wAnswer;
	}


	/**
	 * The order follows the hashtable's key enumeration, not the order of registration.
	 */
	public final String[] getModelHandles() {
		String[] wAnswer = new String[fModelMap.size()];
		int wI=0;
		for (Enumeration<String> wEnum = fModelMap.keys();wEnum.hasMoreElements();) {
			wAnswer[wI++] = wEnum.nextElement();
		}
		return wAnswer;
	}

	private WSEditorRecordDef fOpenEditorRecordDef;

	public WSEditorRecordDef getOpenEditorRecordDef() {
		return fOpenEditorRecordDef;
	}

	public void setOpenEditorRecordDef(WSEditorRecordDef p) {
		fOpenEditorRecordDef = p;
	}

	public final WSPaneDef getPaneDef(WSPaneId pPaneId) {
		return (WSPaneDef) getPaneDefMap().get(Application.toString(pPaneId));
	}
	public final WSPaneDef getPaneDef(String pPaneId) {
		return (WSPaneDef) getPaneDefMap().get(pPaneId);
	}

	public final void setPaneDef(String pPaneId, WSPaneDef pPaneDef) {
		getPaneDefMap().put(pPaneId, pPaneDef);
	}
	private WSRedirection fRedirection;

	public WSRedirection getRedirection() {
		return fRedirection;
	}

	private void setRedirection(WSRedirection pRedirection) {
		fRedirection = pRedirection;
	}

	public final boolean isDestroyed() {

		// The dialog counts as destroyed if the root model's properties say so or any registered
		// child's properties do. The loop stops at the first destroyed child.
		boolean wDestroyed = DialogProperties.isDestroyed(fDialogModel.getDialogProperties());

		if(!wDestroyed) {

			for (Iterator<DialogModelController> iterator = fModelMap.values().iterator();iterator.hasNext();) {

				DialogModelController wC = iterator.next();
				wDestroyed = DialogProperties.isDestroyed( wC.getDialogModel().getDialogProperties());
				if(wDestroyed)
					break;
			}
		}

		return wDestroyed;
	}

	/**
	 * Flag indicating whether this view controller is a notification controller.
	 */
	private boolean fIsNotifications = false;

	public boolean isNotifications() {
		return fIsNotifications;
	}
	public void setIsNotifications(boolean pIsNotifcations) {
		fIsNotifications=pIsNotifcations;
	}

	public final void registerModelController(WSDialogHandle pHandle, DialogModelController pController) {
		registerModelController(Application.toString(pHandle), pController);
	}
	public final void registerModelController(String pHandleId, DialogModelController pController) {
		getModelMap().put(pHandleId, pController);
	}
	public final void registerPaneDef(WSPaneId pPaneId, WSPaneDef pPaneDef) {
		registerPaneDef(Application.toString(pPaneId), pPaneDef);
	}
	public final void registerPaneDef(String pPaneId, WSPaneDef pPaneDef) {
		getPaneDefMap().put(pPaneId, pPaneDef);
	}

	@Override
	public String getTitle() {
		String wAnswer = super.getTitle();
		// When a form is present, its title replaces the superclass title.
		if ((this.getFormModel() != null) && (this.getFormModel().getForm() != null)) wAnswer = this.getFormModel()
				.getForm().getTitle();
		return wAnswer;
	}
	/**
	 * Every service result passes through here. convertException is applied first. Then, for
	 * dialog-property results, the properties update the root model and also the child model
	 * registered under pDialogHandle, if there is one.
	 */
	public void handleWSResult(WSResult pResult, WSDialogHandle pDialogHandle)
			throws ServiceException {

		// Always check and convert any JSON exception
		convertException(pResult);

		// Update dialog properties
		if (pResult instanceof WSDialogPropertiesResult) {

			WSDialogPropertiesResult wDialogPropsRes = (WSDialogPropertiesResult) pResult;

			// The main dialog handle
			getDialogModel().updateDialogProperties(
					wDialogPropsRes.getDialogProperties());

			// Any associated model controller
			DialogModelController wChildController = getModelController(pDialogHandle);
			if (wChildController != null) {
				wChildController.getDialogModel().updateDialogProperties(
						wDialogPropsRes.getDialogProperties());
			}
		}
	}

	@Override
	public void initialize() throws JSONException, IOException,
	ServiceException {
		// Request Model Open for the Root DialogModel
		boolean wAnswer = initFormModel();
		// As written, initFormModel returns true or throws, so the menu definition is loaded
		// whenever it succeeds, and the superclass initialize runs last.
		if(wAnswer) {
			initMenuDef();
		}

		super.initialize();
	}




	public void performAction(String pDialogHandle, String pActionId,
			List<String> pTargetObjects) throws JSONException,
			IOException, ServiceException {

		// The whole action is skipped when UiUtil.isAllowed returns false.
		if(UiUtil.isAllowed()) {

			WSPerformActionResult wResult = handlePerformAction(pDialogHandle, pActionId, pTargetObjects);
			// Properties are applied under the root dialog handle, not the pDialogHandle the
			// action targeted.
			handleWSResult(wResult, getDialogHandle());

			boolean wNoActionLaunched = false;

			// A redirection opens a new dialog. Otherwise a String value is treated as a URL to
			// navigate to, and any other value launches nothing.
			if (wResult.getRedirection() != null) {
				getCvApplication().open(wResult.getRedirection());
			} else if (wResult.getValue() instanceof String) {
				final String wTargetURL = (String) wResult.getValue();

				AndroidApplicationProvider.getInstance().navigateTo(wTargetURL);

			} else {
				wNoActionLaunched = true;
			}

			// Mark dirty and resubmit intent
			 if (wResult.getDialogProperties().isGlobalRefresh()) {

				// Global and local refresh are handled the same way. All UI is marked dirty, and a
				// refresh activity is submitted only when neither a redirection nor a navigation
				// was launched.
				AndroidApplicationProvider.getInstance().setUiDirtyAll();

				if(wNoActionLaunched) {
					AndroidApplicationProvider.submitRefreshActivity();
				}
			} else if (wResult.getDialogProperties().isLocalRefresh()) {

				AndroidApplicationProvider.getInstance().setUiDirtyAll();

				if(wNoActionLaunched) {
					AndroidApplicationProvider.submitRefreshActivity();
				}

			}
		}
	}

	public void performAction(WSDialogHandle pDialogHandle,
			String pActionId, ArrayList<String> pTargetObjects) throws JSONException,
			IOException, ServiceException {

			performAction(Application.toString(pDialogHandle), pActionId,
					pTargetObjects);

	}

	protected boolean initFormModel() throws JSONException, IOException,
	ServiceException {

		// Main handle init etc
		if (!getDialogModel().isOpen()) {

			// Assumes the dialog service is an editor service, and the cast throws otherwise.
			WSEditorService wES = (WSEditorService) this.getDialogService();

			// Opens with the recursive composition plan, passed by its enum name.
			WSOpenEditorModelResult wResult = wES.open4(getDialogHandle(),
					CompositionPlan.RECURSIVE_OPEN.name());

			handleWSResult(wResult, getDialogHandle());

			getDialogModel().setOpen(true);

			// Assign it
			this.setFormModel(wResult.getFormModel());

			// Store the EditorRecordDef
			this.setOpenEditorRecordDef(wResult.getEditorRecordDef());
		} else {

			// Store the EditorRecordDef
			if (getDialogModel().isEditor()
					&& getRedirection().getOpenEditorModelDetails() != null) {
				// When the dialog is already open, the editor record def and form model are taken
				// from the redirection instead of a service call.
				setOpenEditorRecordDef(getRedirection()
						.getOpenEditorModelDetails()
						.getOpenEditorModelResult().getEditorRecordDef());

			}

			// Assign it
			setFormModel(getRedirection().getFormModel());
		}
		return true;
	}

	protected boolean initMenuDef() throws JSONException, IOException, ServiceException {
		// Get reference to form model
		if(getFormModel() != null) {
		// Load any details provided
			WSOpenEditorModelDetails wOEMD = getFormModel().getForm()
					.getRedirection().getOpenEditorModelDetails();

			// Menu definitions come only from the open details on the form's redirection, and
			// nothing is fetched from the service. Only the first one is kept.
			if (wOEMD != null) {
				WSGetMenuDefsResult wResult = wOEMD.getGetMenuDefsResult();

				handleWSResult(wResult, getDialogHandle());

				// Store MenuDef in Dialog Model
				if (wResult.getMenuDefs().size() > 0) {
					getDialogModel().setMenuDef(wResult.getMenuDefs().get(0));

				}

			}
		}
		return true;
	}

	/**
	 * Separate from performAction in order for override
	 */
	protected WSPerformActionResult handlePerformAction(String pDialogHandle, String pActionId,
			List<String> pTargetObjects) throws JSONException, IOException {

		// Routes by the target model. An editor sends its pending writes, or null when there are
		// none, with the action. A query sends a copy of the target object ids. pDialogHandle must
		// resolve to a known model.
		DialogModel wDM = getDialogModel(pDialogHandle);

		WSPerformActionResult wResult = null;

		if (wDM.isEditor()) {

			// Send any pending writes along with the action
			EditorRecord wPW = ((EditorModel) wDM).getPendingWrites();
			wResult = ApplicationServices
					.getInstance()
					.getEditorService()
					.performAction(
							wDM.getDialogHandle(), pActionId,
							(wPW == null ? null : wPW.toWSEditorRecord()));
		} else {
			wResult = ApplicationServices
					.getInstance()
					.getQueryService()
					.performAction(wDM.getDialogHandle(), pActionId,
							new ArrayList<String>(pTargetObjects));
		}
		return wResult;
	}



	/**
	 * Child model controllers keyed by handle string. registerModelController fills it, and
	 * getModelController, getModelHandles and isDestroyed read it.
	 */
	private Hashtable<String, DialogModelController> fModelMap = new Hashtable<String, DialogModelController>();

	// Stores for fast lookup
	private Hashtable<String, Object> fPaneDefMap = new Hashtable<String, Object>();



	protected void markClosedDialog() {
		this.fIsClosedDialog = true;
	}
	@Override
	protected void onDialogNotFound(WSResult pResult) {
		// When the service reports the dialog as missing, the root model's properties are marked
		// destroyed, so a later close skips the service call.
		Map<String, String> wDP = getDialogModel().getDialogProperties();
		if (wDP != null )
			DialogProperties.setDestroyed(wDP);
	}




	/**
	 * Lets the close runnable reach the superclass close, bypassing this class's override.
	 */
	protected void superClose() {
		super.close();
	}
	private final Hashtable<String, DialogModelController> getModelMap() {
		return fModelMap;
	}

	private Hashtable<String, Object> getPaneDefMap() {
		return fPaneDefMap;
	}


}
