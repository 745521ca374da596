/*
 * Builds a details pane definition from JSON after passing the same object to the AbstractPaneDef
 * constructor. Button texts, the editable flag and the rows grid are required, while the focus
 * property name and override GML are optional and stay null when absent. All setters are private,
 * so no field can be reassigned once the constructor returns.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Java DGOI server DetailsDef.
 */
public class WSDetailsDef extends AbstractPaneDef {

	private String fCancelButtonText;

	private String fCommitButtonText;

	private boolean fEditable;

	private String fFocusPropertyName;

	private String fOverrideGML;

	private List<List<WSCellDef>> fRows;

	/**
	 * Package-private, so only classes in this package, such as WSColumnDef, create details
	 * definitions.
	 */
	WSDetailsDef(JSONObject pJSONObject) throws JSONException {
		super(pJSONObject);

		this.setCancelButtonText(pJSONObject.getString("cancelButtonText"));
		this.setCommitButtonText(pJSONObject.getString("commitButtonText"));
		this.setEditable(pJSONObject.getBoolean("editable"));
		
		if (pJSONObject.has("focusPropertyName")) this.setFocusPropertyName(pJSONObject.getString("focusPropertyName"));
		
		if (pJSONObject.has("overrideGML")) this.setOverrideGML(pJSONObject.getString("overrideGML"));

		// Rows arrive as a wrapper whose WS_LTYPE must be "List<WSCellDef>" and whose values array
		// holds one inner array of cell objects per row.
		JSONObject wListObject = pJSONObject.getJSONObject("rows");
		String wListType = wListObject.getString(WSConstants.WS_LTYPE);
		if (!wListType.equals("List<WSCellDef>")) throw new IllegalArgumentException("Expected list type of List<WSCellDef>: " + wListType);
		JSONArray wOuterList = wListObject.getJSONArray("values");
		List<List<WSCellDef>> wRows = new ArrayList<List<WSCellDef>>(wOuterList.length());
		// For example values [[a, b], [c]] yield two rows, the first with two cells and the second
		// with one. There is no null-entry handling here as in the challenge lists; each entry is
		// read with getJSONArray or getJSONObject.
		for (int wI = 0; wI < wOuterList.length(); wI++) {
			JSONArray wInnerList = wOuterList.getJSONArray(wI);
			List<WSCellDef> wCellDefs = new ArrayList<WSCellDef>(wInnerList.length());
			for (int wJ = 0; wJ < wInnerList.length(); wJ++) {
				wCellDefs.add(new WSCellDef(wInnerList.getJSONObject(wJ)));
			}
			wRows.add(wCellDefs);
		}
		this.setRows(wRows);	
	}

	/** The cancel button text. */
	public final String getCancelButtonText() {
		return this.fCancelButtonText;
	}
	
	private void setCancelButtonText(String pCancelButtonText) {
		this.fCancelButtonText = pCancelButtonText;
	}

	
	/** The commit button text. */
	public final String getCommitButtonText() {
		return this.fCommitButtonText;
	}
	
	private void setCommitButtonText(String pCommitButtonText) {
		this.fCommitButtonText = pCommitButtonText;
	}

	
	/** Whether it is overall read/write (true) or read-only (false). */
	public final boolean getEditable() {
		return this.fEditable;
	}
	
	private void setEditable(boolean pEditable) {
		this.fEditable = pEditable;
	}

	
	/** The cell definitions. */
	public final List<List<WSCellDef>> getRows() {
		return this.fRows;
	}
	
	/** The focus PropertyName, or null if none. */
	public String getFocusPropertyName() {
		return this.fFocusPropertyName;
	}
	private void setFocusPropertyName(String pFocusPropertyName) {
		this.fFocusPropertyName = pFocusPropertyName;
	}
	
	
	/** The overrideGML. */
	public String getOverrideGML() {
		return this.fOverrideGML;
	}
	private void setOverrideGML(String pOverrideGML) {
		this.fOverrideGML = pOverrideGML;
	}
	
	private void setRows(List<List<WSCellDef>> pRows) {
		// Only the outer list is wrapped as unmodifiable; each inner row stays the ArrayList built
		// in the constructor.
		this.fRows = Collections.unmodifiableList(pRows);
	}
	
}
