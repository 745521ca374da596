/*
 * Holds the menu-definitions and pane-definition results shared by the editor and query open-model
 * details subclasses, which fill them from their own constructors; it parses nothing itself.
 */
package com.eldato.soi.v02.connector.json;

public class WSOpenModelDetails extends WSValue {	

	private static final long serialVersionUID = 1L;
	
	/* Instance methods */
	public final WSGetMenuDefsResult getGetMenuDefsResult() {
		return this.fGetMenuDefsResult;
	}
	public final void setGetMenuDefsResult(WSGetMenuDefsResult pGetMenuDefsResult) {
		this.fGetMenuDefsResult = pGetMenuDefsResult;
	}
	public final WSGetPaneDefResult getGetPaneDefResult() {
		return this.fGetPaneDefResult;
	}
	public final void setGetPaneDefResult(WSGetPaneDefResult pGetPaneDefResult) {
		this.fGetPaneDefResult = pGetPaneDefResult;
	}
	
	/* Instance Attributes */
	private WSGetMenuDefsResult fGetMenuDefsResult;
	private WSGetPaneDefResult fGetPaneDefResult;

}
