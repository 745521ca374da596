/*
 * Shows one property of a dialog record as a label row with an optional data area and a
 * maintenance-status marker, and passes value handling to a field controller that each subclass
 * supplies through newFieldController. initWith must run first, after the layout holding
 * cDataView, cMaintenanceStatus, cFieldActionList and cLabelView has been inflated into this view;
 * it builds the controller and styles the label. The bind and loadValue calls then pass through to
 * that controller, and onPendingChangeActivity shows the marker while the editor model holds a
 * pending value for the property. Tapping the marker opens a dialog that compares the original and
 * pending values and can restore the original.
 */
package com.eldato.android.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtil;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSLabelCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.PropertyFormatter;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

/**
 * Implementation for detail views to extend.
 * 
 *
 */
public abstract class AbstractDetailView extends RelativeLayout 
	implements DetailViewI, PendingChangeListener
{
	
	/**
	 * Status marker; it stays null if the layout has no cMaintenanceStatus, and
	 * onPendingChangeActivity then does nothing.
	 */
	protected View cMaintenanceStatus;
	private AbstractFieldController fFieldController;
	protected TextView cLabelView;
	protected View fDataView;
	protected boolean fInitialized;
	/**
	 * Kept from initWith so that bind can reapply the label text and the undo dialog can head its
	 * message with it; when null, bind sets no label text.
	 */
	protected WSLabelCellValueDef fLabelCellDef;
	
	/**
	 * Factory called once from initWith; its result becomes the controller that every delegating
	 * method uses. pActionsHolder is null when the layout lacks cFieldActionList.
	 */
	abstract protected AbstractFieldController newFieldController
	(
		DialogModel pDialogModel
		,WSPropertyDef pPropertyDef
		,boolean pMaintainable
		,WSAttributeCellValueDef pAttributeCellDef
		,AsyncImageLoader pImageLoader
		, MaintenanceHost pMaintenanceHost
		,LinearLayout pActionsHolder
	);

	public AbstractDetailView(Context pContext) {
		super(pContext);
	}
	
	public AbstractDetailView(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}
	
	protected View getDataView() {
		return fDataView;
	}


	/**
	 * Like the other getters here, this comes from the field controller, so it is null until
	 * initWith has created one.
	 */
	protected EditorModel getEditorModel() {
		EditorModel wAnswer = null;
		if(this.getFieldController() != null) {
			wAnswer = this.getFieldController().getEditorModel();
		}
		return wAnswer;
	}

	protected Object getEditorModelValue() {
		Object wAnswer = null;
		if(this.getFieldController() != null) {
			wAnswer = this.getFieldController().getEditorModelValue();
		}
		return wAnswer;
	}

	public AbstractFieldController getFieldController() {
		return fFieldController;
	}

	public WSPropertyDef getPropertyDef() {
		WSPropertyDef wAnswer = null;
		if(this.getFieldController() != null) {
			wAnswer = this.getFieldController().getPropertyDef();
		}
		return wAnswer;
	}

	public String getPropertyName() {
		String wAnswer = null;
		if(this.getFieldController() != null) {
			wAnswer = this.getFieldController().getPropertyName();
		}
		return wAnswer;
	}

	public Object getValue() {
		Object wAnswer = null;
		if(this.getFieldController() != null) {
			wAnswer = this.getFieldController().getValue();
		}
		return wAnswer;
	}

	/**
	 * Unlike the getters, this calls the controller without a null check, so initWith must have
	 * run first.
	 */
	public void setValue(Object pValue) {
		this.getFieldController().setValue(pValue);
	}

	/**
	 * Refreshes the marker from the controller's current editor model before the controller is
	 * bound to pEditorModel, then reapplies the label text.
	 */
	public void bind(EditorModel pEditorModel) {
		this.onPendingChangeActivity();
		if(fLabelCellDef != null) {
			this.setLabel(fLabelCellDef.getValue());
		}
		if(this.getFieldController() != null) {
			this.getFieldController().bind(pEditorModel);
		}
	}

	public void bind(QueryModel pQueryModel, QueryRecord pQueryRecord) {
		if(this.getFieldController() != null) {
			this.getFieldController().bind(pQueryModel, pQueryRecord);
		}
	}

	public void initWith
	(
		DialogModel pDialogModel
		,String pPropertyName
		, WSPropertyDef pPropertyDef
		,boolean pMaintainable
		,WSLabelCellValueDef pLabelCellDef
		,WSAttributeCellValueDef pAttributeCellDef
		,AsyncImageLoader pImageLoader
		, MaintenanceHost pMaintenanceHost
	)
	{
		// findViewById searches this view's children, so these lookups return null unless the row
		// layout is already inflated here.
		fDataView = this.findViewById(R.id.cDataView);
		cMaintenanceStatus = this.findViewById(R.id.cMaintenanceStatus);
		LinearLayout wActionsHolder = (LinearLayout)this.findViewById(R.id.cFieldActionList);
		fFieldController = newFieldController
		(
			pDialogModel
			,pPropertyDef
			,pMaintainable
			,pAttributeCellDef
			,pImageLoader
			,pMaintenanceHost
			,wActionsHolder
		);
		// Without an attribute cell there is nothing to show beside the label, so the data area is
		// removed from layout (GONE) rather than only hidden.
		if(pAttributeCellDef == null && fDataView != null) {
			fDataView.setVisibility(View.GONE);
		}
		fLabelCellDef = pLabelCellDef;
		// Apply GML to label
		if(pLabelCellDef != null && pLabelCellDef.getStyle() != null) {
			// A styled label cell becomes a full-width bold header with the global detail colours
			// and 4 dp of padding on every side.
			this.getLabelView().setBackgroundDrawable(GlobalGML.getDetailConstantBackgroundColor());
			this.getLabelView().setTextColor(GlobalGML.getDetailConstantTextColor());
			this.getLabelView().setTypeface(null, Typeface.BOLD);
			this.getLabelView().getLayoutParams().width = LayoutParams.MATCH_PARENT;
			int wP = DisplayUtil.dpToPixels(4);
			this.getLabelView().setPadding(wP, wP, wP, wP);
		}
	}
	
	public String getLabel() {
		return cLabelView.getText().toString();
	}
	
	public void loadValue() {
		if(this.getFieldController() != null) {
			this.getFieldController().loadValue();
		}
	}
	
	public void loadValue(QueryRecord pQueryRecord) {
		if(this.getFieldController() != null) {
			this.getFieldController().loadValue(pQueryRecord);
		}
	}
	
	/**
	 * Runs from bind and after an undo. The short-circuit && reaches getEditorModel only when a
	 * controller exists, and the listener is set anew each time the marker is shown.
	 */
	public void onPendingChangeActivity() {
		if(cMaintenanceStatus != null) {
			if(this.getFieldController() != null && getEditorModel().hasPendingValue(this.getPropertyName())) {
				cMaintenanceStatus.setVisibility(VISIBLE);
				cMaintenanceStatus.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View view) {
							openUndoDialog();
						}
					}
				);
			} else {
				cMaintenanceStatus.setVisibility(GONE);
			}
		}
	}

	protected void setLabel(CharSequence pLabel) {
		getLabelView().setText(pLabel);
	}
	
	/**
	 * Looks the label up once and caches it in cLabelView for later calls.
	 */
	protected TextView getLabelView() {
		if(cLabelView == null) {
			cLabelView = (TextView) this.findViewById(R.id.cLabelView);
		}
		return cLabelView;
	}
	
	/**
	 * The original value is read from the editor record and the pending one through the
	 * controller; both are formatted the same way, using the controller's maintenance-view flag.
	 */
	protected void openUndoDialog() {
		boolean wMaintenanceView = this.getFieldController().getMaintenanceView();

		Object wOriginalValue = getEditorModel().getEditorRecord().getValue(this.getPropertyName());
		String wOriginalValue1 = PropertyFormatter.formatProperty(wOriginalValue, this.getPropertyDef(), wMaintenanceView);

		Object wNewValue = getEditorModelValue();
		String wNewValue1 = PropertyFormatter.formatProperty(wNewValue, this.getPropertyDef(), wMaintenanceView);

		// With label Qty, original 1 and new 3, the message is Qty, a blank line, the Original
		// value heading with 1 under it, a blank line, then the New value heading with 3.
		String wMessage = ((fLabelCellDef != null ? (fLabelCellDef.getValue() + "\n\n") : "") + "  Original value:\n    " + wOriginalValue1);
		wMessage = wMessage + ("\n\n  New value:\n    " + wNewValue1);
		// The dialog is built on the application's current activity, not on this view's context.
		Activity wActivity = AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity();
		AlertDialog.Builder wAB = new AlertDialog.Builder(wActivity)
		.setTitle("Maintenance Status")
		.setPositiveButton("Undo", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
				// Re-reads the record value at click time and writes it back as the pending value,
				// then reloads the widget and refreshes the marker from what hasPendingValue now
				// reports.
				Object wOriginalValue = getEditorModel().getEditorRecord().getValue(getPropertyName());
				getEditorModel().setPendingValue(getPropertyName(), wOriginalValue);
		    	getFieldController().loadValue();
		    	onPendingChangeActivity();
		    }
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    // Cancel only dismisses the dialog; nothing in the model changes.
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		})
		.setIcon(wActivity.getResources().getDrawable(R.drawable.undo_48))
		.setMessage(wMessage)
		;
		wAB.create().show();
	}
}
