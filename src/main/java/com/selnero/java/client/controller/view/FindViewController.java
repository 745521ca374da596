/*
 * Drives a find-and-sort screen over an editor record whose sort settings are properties ending in
 * _SORT_SEQUENCE and _SORT_DIRECTION. initialize sets up the model controller, reads the pane
 * definition to learn a display text per sort field, then reads the record. The available and
 * current sort lists are built from those properties and always start with a '(no change)' entry
 * whose code is null. performFind writes a keyword plus a fresh sort order back through the model
 * controller and refreshes after a plain write.
 */
package com.selnero.java.client.controller.view;

import android.util.Log;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSCellDef;
import com.eldato.soi.v02.connector.json.WSCellValueDef;
import com.eldato.soi.v02.connector.json.WSCodeRef;
import com.eldato.soi.v02.connector.json.WSFormModelComp;
import com.eldato.soi.v02.connector.json.WSGetPaneDefResult;
import com.eldato.soi.v02.connector.json.WSOpenModelDetails;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.eldato.soi.v02.connector.json.WSWriteResult;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.RecordDef;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindViewController extends EditorViewController {

	/**
	 * Property-name suffixes; a sort field named f is stored as f_SORT_SEQUENCE and
	 * f_SORT_DIRECTION.
	 */
	private static final String SORT_DIRECTION = "_SORT_DIRECTION";
	private static final String SORT_SEQUENCE = "_SORT_SEQUENCE";
	/**
	 * Sort field name to display text, filled by extractSortDescs during initialize; names without
	 * an entry are shown as they are.
	 */
	private Map<String, String> fSortDescs = new HashMap<String, String>();
	private String fOriginatingModelHandle;
	private Object fItem;
	
	public static class SortSpec {

		public static enum sortDirection { ASCENDING,  DECSENDING };
		
		public final String name;
		public final sortDirection direction;
		
		public SortSpec(String pName, sortDirection pDirection) {
			super();
			name = pName;
			direction = pDirection;
		}
	}
	
	public FindViewController(WSRedirection pRedirection, String pOriginatingModelHandle) {
		super(pRedirection);
		fOriginatingModelHandle = pOriginatingModelHandle;
		fItem = null;
	}
	
	/**
	 * Also keeps an arbitrary item, returned unchanged by getSelectedItem.
	 */
	public FindViewController(WSRedirection pRedirection, String pOriginatingModelHandle, Object pItem) {
		super(pRedirection);
		fOriginatingModelHandle = pOriginatingModelHandle;
		fItem = pItem;
	}

	public String getOriginatingModelHandle() {
		return this.fOriginatingModelHandle;
	}
	
	/** returns 0 (the "no change" entry) if not found */
	public int getDescriptionIndex(String pPropName) {
		// Indexes count the leading '(no change)' entry, so the first real field is at 1; that
		// entry's null code never matches.
		List<WSCodeRef> wList = this.getAvailableSortFieldNames();
		int wIndex = 0;
		Log.d("desc: ", "---------------------------------------------- " + Integer.toString(wList.size()));
		for (WSCodeRef wWSCodeRef : wList) { 
			Log.d("desc: ", "pPropName: " + pPropName + " WSCodeRef.getCode() :" + wWSCodeRef.getCode());
			if (wWSCodeRef.getCode() != null && wWSCodeRef.getCode().equals(pPropName)) {
				return wIndex;
			}
			wIndex++;
		}
		return wIndex=0;
	}

	public List<WSCodeRef> getAvailableSortFieldNames() {
		List<String> wAnswer = new ArrayList<String>();
		RecordDef wRD = this.getEditorModel().getEditorRecord().getRecordDef();
		// Only the _SORT_SEQUENCE names are used, so each field appears once, in record-spec
		// order, even though it also has a direction property.
		for (String wName : wRD.getRecordSpec()) {
			if (wName.endsWith(SORT_SEQUENCE)) {
				wAnswer.add(this.stripSeqSuffix(wName));
			}
		}
		return this.convertToCodeRefList(wAnswer);
	}

	/**
	 * Orders fields by their stored sequence with repeated passes: each pass picks the smallest
	 * sequence strictly above the last one taken. E.g. a=2, b=0, c=5 gives b, a, c, and a fourth
	 * pass finds nothing and stops. Fields with a null sequence are skipped, a second field with
	 * an already-taken value is passed over, and values of 9999 or more never qualify.
	 */
	public List<WSCodeRef> getCurrentSortFieldNames() {
		int wLastSeq = -1;
		boolean wContinue = true; 
		List<String> wAnswer = new ArrayList<String>();
		RecordDef wRD = this.getEditorModel().getEditorRecord().getRecordDef();
		while (wContinue) {
			int wLowestSeq = 9999;
			String wFoundName = null;
			wContinue = false;
			for (String wName : wRD.getRecordSpec()) {
				if (wName.endsWith(SORT_SEQUENCE)) {
					Object wSeq = this.getEditorModel().getEditorRecord().getValue(wName);
					
					if(wSeq!=null)
					{
						int wRealSeq;
						if(wSeq instanceof String) {
							// Sequences may come back as text or as a boxed integer; a non-numeric
							// string throws NumberFormatException.
							wRealSeq = Integer.parseInt((String)wSeq);
						}
						else {
							wRealSeq = (int)wSeq;
						}
						if (wRealSeq > wLastSeq && wRealSeq < wLowestSeq) {
							wFoundName = this.stripSeqSuffix(wName);
							wLowestSeq = wRealSeq;
						}
					}
				}
			}
			if (wFoundName != null) {
				wAnswer.add(wFoundName);
				wLastSeq = wLowestSeq;
				wContinue = true; // still got some exploring to do
			}
		}
		return this.convertToCodeRefList(wAnswer);
	}	

	/**
	 * The model controller is created first and then fetched by dialog handle; initFormModel must
	 * run before the first form child's redirection is read. Sort descriptions are captured from
	 * the pane definition before read, so lists built afterwards already carry display texts.
	 */
	@Override
	public void initialize() throws JSONException, IOException,
			ServiceException {
		new EditorModelController(this, getEditorModel());
		EditorModelController wModelController = (EditorModelController) getModelController(getDialogHandle());
		
		initFormModel();

		WSOpenModelDetails wOMD = ((WSFormModelComp) this.getFormModel().getChildren().get(0)).getRedirection().getOpenModelDetails();
		WSGetPaneDefResult wPaneDefRes = wOMD.getGetPaneDefResult();
		this.handleWSResult(wPaneDefRes, this.getDialogHandle());	
		this.extractSortDescs(wPaneDefRes);
		
		wModelController.read();
	}
	
	/**
	 * Pending changes are staged before a single write: the keyword, then null for every currently
	 * sorted field's sequence and direction, then new values numbered from 0 in list order. E.g.
	 * specs [name ASCENDING, date DECSENDING] give name_SORT_SEQUENCE 0 and date_SORT_SEQUENCE 1,
	 * while a field sorted before but not listed is left cleared.
	 */
	public void performFind(String pSearchString, List<SortSpec> pSortSpecs) throws JSONException, IOException, ServiceException {
		EditorModelController wEMC = (EditorModelController) getModelController(this.getDialogHandle());
		
		String wPropName = "keyword";
		this.getEditorModel().setPendingValue(wPropName, pSearchString);
		int wSortSeq = 0;		
		for (WSCodeRef wName : this.getCurrentSortFieldNames()) {
			// Skips the '(no change)' placeholder.
			if (wName.getCode() == null) continue;
			this.getEditorModel().setPendingValue(wName.getCode() + SORT_SEQUENCE, null);
			this.getEditorModel().setPendingValue(wName.getCode() + SORT_DIRECTION, null);
		}
		for (SortSpec wSS : pSortSpecs) {
			this.getEditorModel().setPendingValue(wSS.name + SORT_SEQUENCE, wSortSeq++);
			this.getEditorModel().setPendingValue(wSS.name + SORT_DIRECTION, wSS.direction);
		}
		WSWriteResult wWR = wEMC.write(true);
		// performRefresh runs only when the write returned a result that is neither an exception
		// nor a redirection; the UI is marked dirty in every case that gets this far.
		if (wWR != null && !wWR.isException() && !wWR.isRedirection()) this.performRefresh();
		
		AndroidApplicationProvider.getInstance().setUiDirtyAll();
	}

	/**
	 * Hook for subclasses; does nothing here.
	 */
	protected void performRefresh() {	
		
	}
	
	public Object getSelectedItem() {
		return fItem;
	}	

	@Override
	public String getTitle() {
		return "Find/Sort in List";
	}
	
	private List<WSCodeRef> convertToCodeRefList(List<String> pIn) {
		List<WSCodeRef> wAnswer = new ArrayList<WSCodeRef>();
		// Placeholder first entry with a null code, meaning keep the current setting.
		WSCodeRef wCodeRef = new WSCodeRef(null, "(no change)");
		wAnswer.add(wCodeRef); 
		for (String w : pIn) {			
			String wDesc = this.fSortDescs.get(w);
			if (wDesc == null) wDesc = w;
			wAnswer.add(new WSCodeRef(w, wDesc));
		}
		return wAnswer;
	}
	
	/**
	 * Walks every cell value of the pane's detail rows; for sort-sequence attributes, the tooltip
	 * minus 'Direction' becomes the field's text. E.g. property price_SORT_SEQUENCE with tooltip
	 * 'Price Direction' maps price to 'Price'.
	 */
	private void extractSortDescs(WSGetPaneDefResult pPaneDefRes) {
		for (List<WSCellDef> wLR :pPaneDefRes.getPaneDef().getDetailsDef().getRows()) {
			for (WSCellDef wC : wLR) {
				for (WSCellValueDef wCVD: wC.getValues()) {
					WSAttributeCellValueDef wACVD = wCVD.getAttributeCellValueDef();
					if (wACVD != null) {
						if (wACVD.getPropertyName().endsWith(SORT_SEQUENCE)) {
							this.fSortDescs.put(stripSeqSuffix(wACVD.getPropertyName()), stripSuffix(wACVD.getToolTip(), "Direction"));
						}
					}
				}
			}			
		}
	}

	private String stripSeqSuffix(String pName) {
		return this.stripSuffix(pName, SORT_SEQUENCE);
	}
	
	/**
	 * replace removes every occurrence, not only a trailing one, and the result is always trimmed,
	 * e.g. ('Sort Direction', 'Direction') gives 'Sort'.
	 */
	private String stripSuffix(String pName, String pSuffix) {
		String wAnswer = pName;
		if (pName.contains(pSuffix)) wAnswer = pName.replace(pSuffix, "");
		return wAnswer.trim();
	}	

}
