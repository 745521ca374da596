/*
 * Builds the widgets for one property of a record in two ways: newDetailsView assembles a whole
 * detail row, while newFieldController wraps a single new view in a field controller. Both run one
 * ordered chain of checks in which the first match wins: upload file, binary reference, read-only,
 * then data type, then choice. In newDetailsView the row is a RelativeLayout whose children are
 * stacked by addBelow, each placed below the id returned by the call before it. The row gets a
 * status mark and is then initialised from the model. styleComponentEditText, which is also
 * public, sets the keyboard type, input filters and hint of an EditText from the property.
 */
package com.eldato.android;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eldato.android.component.AbstractDetailView;
import com.eldato.android.component.ComponentCheckbox;
import com.eldato.android.component.ComponentDatePicker;
import com.eldato.android.component.ComponentDateTimePicker;
import com.eldato.android.component.ComponentEditText;
import com.eldato.android.component.ComponentFileUploadEditText;
import com.eldato.android.component.ComponentImageView;
import com.eldato.android.component.ComponentSpinner;
import com.eldato.android.component.ComponentTextView;
import com.eldato.android.component.ComponentTimePicker;
import com.eldato.android.component.CvEditText;
import com.eldato.android.component.CvImageView;
import com.eldato.android.component.DecimalDigitsInputFilter;
import com.eldato.android.component.DetailViewI;
import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.CheckBoxController;
import com.eldato.android.field.controller.EditTextController;
import com.eldato.android.field.controller.FileUploadController;
import com.eldato.android.field.controller.ImageViewController;
import com.eldato.android.field.controller.SpinnerController;
import com.eldato.android.field.controller.TextViewController;
import com.eldato.android.field.controller.TimePickerControllerDialog;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtil;
import com.eldato.gml.GMLViewSource;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSLabelCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.model.DataDictionary;
import com.selnero.java.client.model.DialogModel;

import java.util.ArrayList;

/**
 * Picks the view and field controller that show or edit one property, from its type, its data
 * dictionary key, its cell's entry method and whether it may be edited.
 */
public class ComponentFactory {

	/**
	 * One detail row: label, the data view(s) and the field actions, stacked. Rows without a value
	 * cell show only their label; read-only rows show text, except images.
	 */
	public static DetailViewI newDetailsView(LayoutInflater pInflater, EditorModelController pEditorModelController,
			WSPropertyDef pPropertyDef, WSAttributeCellValueDef pValueCellDef, WSLabelCellValueDef pLabelCellDef,
			boolean pMaintainable, AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost) {
		Context wC = pInflater.getContext();
		AbstractDetailView wAnswer;
		View wDataView;
		// Only the date, date-time and time branches set this, and it puts the cEnabled CheckBox
		// between the label and the pickers.
		boolean wHasSwitch = false;
		// Only the date-time branch sets this: a TimePicker stacked under the DatePicker.
		View wSecondView = null;
		// Null only when there is no property, and that case is caught by the first branch, so the
		// type tests below never see a null type with a real property.
		String wType = (pPropertyDef != null) ? pPropertyDef.getType() : null;

		// Order decides the view. Upload-file and binary-reference properties are matched before
		// the read-only test, so they keep their own views when not maintainable, and the type
		// tests below only see editable rows. For example, a read-only boolean gets a TextView,
		// not a CheckBox.
		if (pPropertyDef == null || pValueCellDef == null) {
			wAnswer = new ComponentTextView(wC);
			wDataView = new TextView(wC);
		} else if (pPropertyDef.isDataDictType(DataDictionary.KEY_UPLOAD_FILE)) {
			wAnswer = new ComponentFileUploadEditText(wC);
			wDataView = new EditText(wC);
		} else if (pPropertyDef.isBinaryRefType()) {
			wAnswer = new ComponentImageView(wC);
			wDataView = new CvImageView(wC);
		} else if (!pMaintainable) {
			wAnswer = new ComponentTextView(wC);
			wDataView = new TextView(wC);
		} else if (DataDictionary.DATA_TYPE_BOOLEAN.equals(wType)) {
			wAnswer = new ComponentCheckbox(wC);
			wDataView = new CheckBox(wC);
		} else if (DataDictionary.DATA_TYPE_DATE.equals(wType)) {
			wAnswer = new ComponentDatePicker(wC);
			wDataView = new DatePicker(wC);
			wHasSwitch = true;
		} else if (DataDictionary.DATA_TYPE_DATE_TIME.equals(wType)) {
			wAnswer = new ComponentDateTimePicker(wC);
			wDataView = new DatePicker(wC);
			wSecondView = new TimePicker(wC);
			wHasSwitch = true;
		} else if (DataDictionary.DATA_TYPE_TIME.equals(wType)) {
			wAnswer = new ComponentTimePicker(wC);
			wDataView = new TimePicker(wC);
			wHasSwitch = true;
		} else if (isChoice(pPropertyDef, pValueCellDef)) {
			wAnswer = new ComponentSpinner(wC);
			wDataView = newSpinner(wC, wType);
		} else {
			wAnswer = new ComponentEditText(wC);
			wDataView = newEditText(wC, pPropertyDef);
			// The cast holds because newEditText always returns an EditText. Styling uses the
			// property's own data dictionary key.
			styleComponentEditText((EditText) wDataView, pPropertyDef, pValueCellDef);
		}

		// The label goes at the top because 0 adds no BELOW rule. Each addBelow returns the id of
		// the view it added, and the next view is placed below that id. For a date-time row the
		// stack is: label, then cEnabled, then cDataView (DatePicker), then cDataView2
		// (TimePicker), then cFieldActionList.
		int wLast = addBelow(wAnswer, new TextView(wC), R.id.cLabelView, 0);
		if (wHasSwitch) {
			wLast = addBelow(wAnswer, new CheckBox(wC), R.id.cEnabled, wLast);
		}
		wLast = addBelow(wAnswer, wDataView, R.id.cDataView, wLast);
		if (wSecondView != null) {
			wLast = addBelow(wAnswer, wSecondView, R.id.cDataView2, wLast);
		}
		LinearLayout wActions = new LinearLayout(wC);
		wActions.setOrientation(LinearLayout.HORIZONTAL);
		// The action list is the last view in the stack, so the id returned here is not kept.
		addBelow(wAnswer, wActions, R.id.cFieldActionList, wLast);

		// The pending-change mark sits at the top right, hidden until a change is made.
		ImageView wStatus = new ImageView(wC);
		wStatus.setId(R.id.cMaintenanceStatus);
		wStatus.setImageResource(R.drawable.undo_48);
		wStatus.setVisibility(View.GONE);
		// A square 24 dp on a side, converted to pixels for the current display density. The view
		// gets no BELOW rule, so it overlays the stack rather than joining it.
		int wSize = DisplayUtil.dpToPixels(24);
		RelativeLayout.LayoutParams wLP = new RelativeLayout.LayoutParams(wSize, wSize);
		wLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		wAnswer.addView(wStatus, wLP);

		// Null for label-only rows that have no property.
		String wName = (pPropertyDef != null) ? pPropertyDef.getName() : null;
		// Image rows receive the whole EditorModelController, while the others receive only its
		// editor model. Both branches dereference pEditorModelController, so it must not be null,
		// even for label-only rows.
		if (wAnswer instanceof ComponentImageView) {
			((ComponentImageView) wAnswer).initWith(pEditorModelController, wName, pPropertyDef, pMaintainable,
					pLabelCellDef, pValueCellDef, pImageLoader, pMaintenanceHost);
		} else {
			wAnswer.initWith(pEditorModelController.getEditorModel(), wName, pPropertyDef, pMaintainable,
					pLabelCellDef, pValueCellDef, pImageLoader, pMaintenanceHost);
		}
		return wAnswer;
	}

	/**
	 * The controller of one GML property, over a new view that it hands out by getView(). Dates
	 * are typed; times are picked in a dialog.
	 */
	public static AbstractFieldController newFieldController(Context pContext, DialogModel pDialogModel,
			WSPropertyDef pPropertyDef, WSAttributeCellValueDef pDataDef, boolean pMaintainable,
			AsyncImageLoader pImageLoader, GMLViewSource pViewSource) {
		// The property is dereferenced at once, so unlike in newDetailsView it must not be null
		// here.
		String wType = pPropertyDef.getType();
		// Same order as newDetailsView up to the boolean test, but there is no date or date-time
		// branch. Time is edited through a dialog over an EditText, and dates and date-times fall
		// through to the choice test and then to the EditTextController.
		if (pPropertyDef.isDataDictType(DataDictionary.KEY_UPLOAD_FILE)) {
			return new FileUploadController(pDialogModel, pPropertyDef, pMaintainable, pDataDef, pImageLoader, pViewSource, null, new EditText(pContext));
		} else if (pPropertyDef.isBinaryRefType()) {
			return new ImageViewController(pDialogModel, pPropertyDef, pMaintainable, pDataDef, pImageLoader, pViewSource, null, new CvImageView(pContext));
		} else if (!pMaintainable) {
			return new TextViewController(pDialogModel, pPropertyDef, pMaintainable, pDataDef, pImageLoader, pViewSource, null, new TextView(pContext));
		} else if (DataDictionary.DATA_TYPE_BOOLEAN.equals(wType)) {
			return new CheckBoxController(pDialogModel, pPropertyDef, pMaintainable, pDataDef, pImageLoader, pViewSource, null, new CheckBox(pContext));
		} else if (DataDictionary.DATA_TYPE_TIME.equals(wType)) {
			return new TimePickerControllerDialog(pDialogModel, pPropertyDef, pMaintainable, pDataDef, pImageLoader, pViewSource, null, new EditText(pContext));
		} else if (isChoice(pPropertyDef, pDataDef)) {
			return new SpinnerController(pDialogModel, pPropertyDef, pMaintainable, pDataDef, pImageLoader, pViewSource, null, newSpinner(pContext, wType));
		}
		// Fallback for every other type. Its view comes from newEditText and is not passed through
		// styleComponentEditText here.
		return new EditTextController(pDialogModel, pPropertyDef, pMaintainable, pDataDef, pImageLoader, pViewSource, null, newEditText(pContext, pPropertyDef));
	}

	// A LIST property holds several of the choices.
	private static MultiSelectionSpinner newSpinner(Context pContext, String pType) {
		MultiSelectionSpinner wAnswer = new MultiSelectionSpinner(pContext);
		// The mode is set before any adapter. MultiSelectionSpinner.setAdapter passes the stored
		// mode on to a SpinnerArrayAdapter set later.
		wAnswer.setMultiSelectMode(DataDictionary.DATA_TYPE_LIST.equals(pType));
		return wAnswer;
	}

	public static void styleComponentEditText(EditText pEditText, WSPropertyDef pPropertyDef) {
		// With no cell definition the EditText's existing hint is left alone.
		styleComponentEditText(pEditText, pPropertyDef, null);
	}

	public static void styleComponentEditText(EditText pEditText, WSPropertyDef pPropertyDef, WSAttributeCellValueDef pCellDef) {
		// Uses the property's own key. The four-argument form lets a caller substitute a different
		// key.
		styleComponentEditText(pEditText, pPropertyDef, pCellDef, pPropertyDef.getDataDictionaryKey());
	}

	/**
	 * Sets the keyboard, the length limits and the hint from the property. pDataDictionaryKey
	 * stands in for the property's own key (e.g. a text area is always a text block).
	 */
	public static void styleComponentEditText(EditText pEditText, WSPropertyDef pPropertyDef, WSAttributeCellValueDef pCellDef, String pDataDictionaryKey) {
		// Starts as plain text; the key branches OR a variation or flag into this class, except
		// telephone, which replaces it.
		int wInputType = InputType.TYPE_CLASS_TEXT;
		ArrayList<InputFilter> wFilters = new ArrayList<InputFilter>();
		int wLength = pPropertyDef.getPropertyLength();

		// Numeric properties are handled first, so a numeric property whose key is password,
		// email, URL, telephone or text block still gets the number keyboard.
		if (DataDictionary.isNumericProperty(pPropertyDef)) {
			wInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			if (DataDictionary.DATA_TYPE_DECIMAL.equals(pPropertyDef.getType()) || DataDictionary.DATA_TYPE_DOUBLE.equals(pPropertyDef.getType())) {
				wInputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
			}
			// Splits the length into integer and fraction digits. For example, length 10 with
			// scale 2 passes (8, 2) to DecimalDigitsInputFilter. A length of 0 or less adds no
			// filter.
			if (wLength > 0) {
				wFilters.add(new DecimalDigitsInputFilter(wLength - pPropertyDef.getPropertyScale(), pPropertyDef.getPropertyScale()));
			}
		} else if (DataDictionary.KEY_PASSWORD.equals(pDataDictionaryKey)) {
			wInputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else if (DataDictionary.KEY_EMAIL.equals(pDataDictionaryKey)) {
			wInputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if (DataDictionary.KEY_URL.equals(pDataDictionaryKey)) {
			wInputType |= InputType.TYPE_TEXT_VARIATION_URI;
		} else if (DataDictionary.KEY_TELEPHONE.equals(pDataDictionaryKey)) {
			// Plain assignment, because phone is an input class of its own and must not be
			// combined with the text class.
			wInputType = InputType.TYPE_CLASS_PHONE;
		} else if (DataDictionary.KEY_TEXT_BLOCK.equals(pDataDictionaryKey)) {
			wInputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}
		// Runs whatever branch was taken above, but only for string properties. For example, a
		// string of length 40 gets a LengthFilter that stops input at 40 characters.
		if (wLength > 0 && DataDictionary.DATA_TYPE_STRING.equals(pPropertyDef.getType())) {
			wFilters.add(new InputFilter.LengthFilter(wLength));
		}

		pEditText.setInputType(wInputType);
		// Replaces any filters the EditText already had. An empty list clears them.
		pEditText.setFilters(wFilters.toArray(new InputFilter[wFilters.size()]));
		if (pCellDef != null && pCellDef.getHint() != null) {
			pEditText.setHint(pCellDef.getHint());
		}
	}

	/**
	 * Code and object references, and cells whose entry method is a drop-down, are chosen from the
	 * property's available values.
	 */
	private static boolean isChoice(WSPropertyDef pPropertyDef, WSAttributeCellValueDef pCellDef) {
		// The cell may be null, as newFieldController can pass it. Code and object references
		// count as choices whatever the cell says.
		return (pCellDef != null && pCellDef.isDropDownEntry())
				|| DataDictionary.DATA_TYPE_CODE_REF.equals(pPropertyDef.getType())
				|| DataDictionary.DATA_TYPE_OBJECT_REF.equals(pPropertyDef.getType());
	}

	private static EditText newEditText(Context pContext, WSPropertyDef pPropertyDef) {
		// Text-block properties get a CvEditText; every other property gets a plain EditText.
		return pPropertyDef.isDataDictType(DataDictionary.KEY_TEXT_BLOCK) ? new CvEditText(pContext) : new EditText(pContext);
	}

	/**
	 * Adds the view full width below the view with pBelowId (0: at the top) and returns its id.
	 */
	private static int addBelow(RelativeLayout pParent, View pView, int pId, int pBelowId) {
		// Ids must be unique within the parent, because the BELOW rules of later views refer to
		// them. Two views with the same id would make the stacking ambiguous.
		pView.setId(pId);
		RelativeLayout.LayoutParams wLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (pBelowId != 0) {
			wLP.addRule(RelativeLayout.BELOW, pBelowId);
		}
		pParent.addView(pView, wLP);
		return pId;
	}
}
