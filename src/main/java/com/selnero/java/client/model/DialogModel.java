/*
 * Holds the client-side state of one dialog: its handle, open flag, dialog and pane modes, form
 * and menu definitions, available and selected views, and a string property map. A redirection can
 * also supply the modes and the open state. Menu definitions form a tree, which the static helpers
 * search depth-first for an action id or flatten to their action nodes. isEditor and isQuery both
 * answer false here; each subclass overrides one of them.
 */
package com.selnero.java.client.model;

import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSFormDef;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.eldato.soi.v02.connector.json.WSViewDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogModel {

	private Object[] fAvailableViews;
	private WSFormDef fFormDef;
	private WSMenuDef fMenuDef;
	private WSViewDesc fSelectedView;
	/**
	 * Never replaced after construction; updateDialogProperties adds or overwrites keys but
	 * removes none.
	 */
	private Map<String, String> fDialogProperties;
	private boolean fOpen;

	private WSDialogHandle fDialogHandle;
	private String fDialogMode;
	private String fPaneMode;

	public DialogModel(WSDialogHandle pDialogHandle) {
		fDialogProperties = new HashMap<String, String>();
		fOpen = false;
		fDialogHandle = pDialogHandle;
	}

	public DialogModel(WSRedirection pRedirection) {
		fDialogProperties = new HashMap<String, String>();
		fOpen = false;
		fDialogHandle = pRedirection.getDialogHandle();

		boolean wIsOpen = false;
		// Either signal is enough: an explicit open flag or the presence of open-model details.
		if (pRedirection.isOpen() || pRedirection.getOpenModelDetails() != null)
			wIsOpen = true;
		setOpen(wIsOpen);

		fDialogMode = pRedirection.getDialogMode();
		fPaneMode = pRedirection.getPaneMode();
	}

	/**
	 * Depth-first, first match wins, and the root itself is never tested. A node whose action id
	 * matches is returned without descending. Any other node with children is searched before its
	 * later siblings, even if it has a non-matching action id. Returns null when nothing matches.
	 * pMenuDef.getMenuDefs() must be non-null.
	 */
	public static WSMenuDef getActionById(WSMenuDef pMenuDef, String pActionId) {
		WSMenuDef wAnswer = null;
		for (WSMenuDef wMD : pMenuDef.getMenuDefs()) {
			if (wMD.getActionId() != null
					&& wMD.getActionId().equals(pActionId)) {
				wAnswer = wMD;
				break;
			} else if (wMD.getMenuDefs() != null) {
				wAnswer = getActionById(wMD, pActionId);
				if (wAnswer != null) {
					break;
				}
			}
		}
		return wAnswer;
	}

	/**
	 * A node with an action id is kept whole, and its children are not added. A node without one
	 * is replaced by its flattened children, and nodes with neither are dropped. Example: [A(id),
	 * G(no id: [B(id), C(id)])] gives [A, B, C].
	 */
	public static List<WSMenuDef> getFlattenedMenuDefs(
			List<WSMenuDef> pMenuDefs) {
		List<WSMenuDef> wAnswer = new ArrayList<WSMenuDef>();
		for (WSMenuDef wMD : pMenuDefs) {
			if (wMD.getActionId() != null) {
				wAnswer.add(wMD);
			} else if (wMD.getMenuDefs() != null) {
				wAnswer.addAll(getFlattenedMenuDefs(wMD.getMenuDefs()));
			}
		}
		return wAnswer;
	}

	/**
	 * Returns null instead of searching when no menu definition has been set.
	 */
	public WSMenuDef getActionById(String pActionId) {

		WSMenuDef wAnswer = null;
		if (this.getMenuDef() != null) {
			wAnswer = getActionById(this.getMenuDef(), pActionId);
		}
		return wAnswer;
	}

	public final Object[] getAvailableViews() {
		return fAvailableViews;
	}

	public final void setAvailableViews(Object[] pAvailableViews) {
		fAvailableViews = pAvailableViews;
	}

	public final WSDialogHandle getDialogHandle() {
		return fDialogHandle;
	}

	public String getDialogMode() {
		return fDialogMode;
	}

	public Map<String, String> getDialogProperties() {
		return fDialogProperties;
	}

	public void updateDialogProperties(Map<String, String> pProperties) {
		fDialogProperties.putAll(pProperties);
	}

	public final WSFormDef getFormDef() {
		return fFormDef;
	}

	public final void setFormDef(WSFormDef pFormDef) {
		fFormDef = pFormDef;
	}

	public final WSMenuDef getMenuDef() {
		return fMenuDef;
	}

	public final void setMenuDef(WSMenuDef pMenuDef) {
		fMenuDef = pMenuDef;
	}

	public final String getPaneMode() {
		return fPaneMode;
	}

	public final void setPaneMode(String pPaneMode) {
		fPaneMode = pPaneMode;
	}

	public boolean isEditor() {
		return false;
	}

	public final boolean isOpen() {
		return fOpen;
	}

	public final void setOpen(boolean pOpen) {
		this.fOpen = pOpen;
	}

	public boolean isQuery() {
		return false;
	}

	public final WSViewDesc getSelectedView() {
		return fSelectedView;
	}

	public final void setSelectedView(WSViewDesc pSelectedView) {
		fSelectedView = pSelectedView;
	}

}
