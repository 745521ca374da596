/*
 * Edits a time field as a text box whose tap or focus opens a TimePickerFragment dialog. getValue
 * parses the box's text back through PropertyConverter, and setValue formats a LocalTime into it.
 * When the dialog reports a choice, onTimeSelected shows it and records it as the pending value.
 * The click and focus hooks are installed once, in performOneTimeBinding.
 */
package com.eldato.android.field.controller;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.PropertyConverter;
import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.fragment.TimePickerFragment;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.PropertyFormatter;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.QueryRecord;

import org.joda.time.LocalTime;

public class TimePickerControllerDialog extends AbstractFieldController implements SingleViewController,
                                                                                  TimePickerFragment.TimeSelectedListener {

    protected EditText fTimeDisplay;

    public TimePickerControllerDialog(DialogModel pDialogModel, WSPropertyDef pPropertyDef, boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef,
                                      AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost, LinearLayout pFieldActionList,
                                      EditText pTimeDisplay) {
        super(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef, pImageLoader, pMaintenanceHost, pFieldActionList);
        fTimeDisplay = pTimeDisplay;
    }


    public EditText getTimeDisplay() {
        return fTimeDisplay;
    }


    @Override
    public Object getValue() {
        Object wAnswer = null;

        WSPropertyDef wPropertyDef = getPropertyDef();
        // Without a property definition there is no conversion rule, so the value is null whatever
        // the text says.
        if (wPropertyDef != null) {
            String wStringValue = getTimeDisplay().getText().toString();
            wAnswer = PropertyConverter.convertFromUi(wStringValue, wPropertyDef);
        }
        return wAnswer;
    }


    @Override
    public void setValue(Object pValue) {

        // Only null or a LocalTime is accepted; anything else throws before the display changes.
        if (pValue != null && !(pValue instanceof LocalTime))
            throw new RuntimeException("TimePickerConterollerDialog expecting Date");

        // Formats in display mode, with the maintenance flag false.
        boolean wMaint = false;
        getTimeDisplay().setText(PropertyFormatter.formatProperty(pValue, getPropertyDef(), wMaint));
    }

    @Override
    public View getView() {
        return getTimeDisplay();
    }

    @Override
    public void onTimeSelected(LocalTime pTime) {
        // The display is updated before the pending value is recorded, so the text and the pending
        // value agree.
        setValue(pTime);
        setPendingValue(pTime);
    }

    @Override
    protected Object getFormattedValue(QueryRecord pQueryRecord) {
        return getEditorModelValue(pQueryRecord);
    }


    @Override
    protected void performOneTimeBinding() {
        super.performOneTimeBinding();

        getTimeDisplay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker();
            }
        });

        // Opening on focus as well as on click means that moving focus into the field brings up
        // the dialog, not only a tap.
        getTimeDisplay().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    openPicker();
            }
        });
    }

    private void openPicker() {
        // The dialog starts from the editor model's value and reports back to this controller
        // through onTimeSelected.
        DialogFragment newFragment = new TimePickerFragment((LocalTime)getEditorModelValue(), this);

        // Requires the current activity to be a FragmentActivity, because the cast fails
        // otherwise.
        FragmentActivity wFA = (FragmentActivity) AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity();
        newFragment.show(wFA.getSupportFragmentManager(), "timePicker");
    }
}
