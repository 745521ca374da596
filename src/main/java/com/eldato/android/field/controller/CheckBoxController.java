/*
 * Binds a boolean property to a CheckBox. Values arrive as formatted strings and are checked
 * against the formatter's yes text, while getValue reports a Boolean. On the first editor bind, a
 * checked-change listener is attached that writes the new state back as a pending value whenever
 * it differs from the model.
 */
package com.eldato.android.field.controller;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.PropertyComparitor;
import com.selnero.java.client.PropertyFormatter;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;

/**
 * a controller for gui checkboxes.
 */
public class CheckBoxController extends AbstractFieldController implements SingleViewController {

    protected CheckBox fCheckBox;

    public CheckBoxController(DialogModel pDialogModel, WSPropertyDef pPropertyDef, boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef, AsyncImageLoader pImageLoader,
                              MaintenanceHost pMaintenanceHost, LinearLayout pFieldActionList, CheckBox pCheckBox) {
        super(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef, pImageLoader, pMaintenanceHost, pFieldActionList);
        fCheckBox = pCheckBox;
    }

    public CheckBox getCheckBox() {
        return fCheckBox;
    }

    @Override
    public Object getValue() {
        return (getCheckBox().isChecked()) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public void setValue(Object pValue) {
        // The formatted value is expected to be a String; any text other than the yes text
        // unchecks the box.
        boolean wNewValue = ((String)pValue).equals(PropertyFormatter.BOOLEAN_YES_TEXT);
        // setChecked is called only when the state actually differs from the current one.
        if (wNewValue != getCheckBox().isChecked()) {
            getCheckBox().setChecked(wNewValue);
        }
    }

    @Override
    public View getView() {
        return getCheckBox();
    }

    @Override
    public void bind(EditorModel pEditorModel){
        // Captured before super.bind, because super.bind sets the flag; this limits the listener
        // to the first bind.
        boolean wIsBoundComplete = isBoundComplete();
        super.bind(pEditorModel); // super.bind does 1 time binding & load value
        if (!wIsBoundComplete) {
            // Registered after the first value has been loaded, so that initial setValue cannot
            // trigger a pending write.
            getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton pButtonView, boolean pIsChecked) {
                    Boolean wChecked = getCheckBox().isChecked() ? Boolean.TRUE : Boolean.FALSE;
                    // The comparison uses the model value with pending writes first, so a box
                    // changed back to the current pending state causes no write.
                    if (!PropertyComparitor.isEqual(wChecked, getEditorModelValue())) {
                        setPendingValue(wChecked);
                    }
                }
            });
        }
    }
}
