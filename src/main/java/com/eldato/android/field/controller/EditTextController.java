package com.eldato.android.field.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.PropertyComparitor;
import com.selnero.java.client.model.DialogModel;

/**
 * A TextViewController over an EditText: typed text is converted back to the property's type and
 * recorded as the pending value, and focus changes are reported to the maintenance host.
 */
public class EditTextController extends TextViewController {

    public EditTextController(DialogModel pDialogModel, WSPropertyDef pPropertyDef, boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef,
                              AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost, LinearLayout pFieldActionList, EditText pEditText) {
        super(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef, pImageLoader, pMaintenanceHost, pFieldActionList, pEditText);
    }

    public EditText getEditText() {
        return (EditText) getTextView();
    }

    @Override
    public void setValue(Object pValue) {
        // Unchanged text is left alone so the cursor stays where it is.
        if (pValue == null || !pValue.toString().equals(getEditText().getText().toString())) {
            super.setValue(pValue == null ? "" : pValue);
        }
    }

    /**
     * Listeners are attached after the first load, so loading the value records no pending write.
     * Only a maintainable field records its typing.
     */
    @Override
    protected void performOneTimeBinding() {
        super.performOneTimeBinding();
        if (!getMaintenanceView()) {
            return;
        }
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence pS, int pStart, int pCount, int pAfter) {
            }

            @Override
            public void onTextChanged(CharSequence pS, int pStart, int pBefore, int pCount) {
            }

            @Override
            public void afterTextChanged(Editable pS) {
                Object wNewValue = getValue();
                if (!PropertyComparitor.isEqual(wNewValue, getEditorModelValue())) {
                    setPendingValue(wNewValue);
                }
            }
        });
        getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pView, boolean pHasFocus) {
                if (pHasFocus) {
                    getMaintenanceHost().onFocusGained(getPropertyName());
                } else {
                    getMaintenanceHost().onFocusLost(getPropertyName());
                }
            }
        });
    }
}
