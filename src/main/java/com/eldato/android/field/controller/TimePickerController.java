/*
 * Edits an optional time of day with a checkbox and a TimePicker: the checkbox decides whether the
 * field holds a value at all, and the picker supplies hour and minute. bind seeds both widgets
 * once from the editor model and then installs listeners. Both listeners call handleChange, which
 * reads the widgets back through getValue and records a pending value only when it differs from
 * the model. setValue pushes an outside value into the widgets using the same rule, where checked
 * means a time is present.
 */
package com.eldato.android.field.controller;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.PropertyComparitor;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryRecord;

import java.util.Date;

import org.joda.time.LocalTime;

public class TimePickerController extends AbstractFieldController {

    protected TimePicker fTimePicker;
    /**
     * Checked means the field holds a time and unchecked means null; the picker is enabled or
     * disabled to match.
     */
    protected CheckBox fEnabled;

    public TimePickerController(DialogModel pDialogModel, WSPropertyDef pPropertyDef, boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef,
                                AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost, LinearLayout pFieldActionList,
                                TimePicker pTimePicker, CheckBox pEnabled) {
        super(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef, pImageLoader, pMaintenanceHost, pFieldActionList);
        fTimePicker = pTimePicker;
        fEnabled = pEnabled;
    }

    public TimePicker getTimePicker() {
        return fTimePicker;
    }

    public CheckBox getEnabled() {
        return fEnabled;
    }

    /**
     * Returns the raw editor-model value with no formatting; bind casts it, so the model must hold
     * a LocalTime or null.
     */
    @Override
    protected Object getFormattedValue(QueryRecord pQueryRecord) {
        return getEditorModelValue(pQueryRecord);
    }

    @Override
    public Object getValue() {

        LocalTime time = null;

        if (getEnabled().isChecked()) {
            TimePicker wTP = getTimePicker();
            // Seconds are always zero, so a stored 14:30:45 reads back as 14:30:00.
            time =  new LocalTime(wTP.getCurrentHour(), wTP.getCurrentMinute(), 0);
        }
        return time;
    }

    @Override
    public void setValue(Object pValue) {

        // Null is accepted and means no time; any other non-LocalTime value is rejected before a
        // widget is touched.
        if (pValue != null && !(pValue instanceof LocalTime))
            throw new IllegalArgumentException("Unexpected time type");

        if (pValue == null) {
            getEnabled().setChecked(false);
            getTimePicker().setEnabled(false);

        } else {
            getEnabled().setChecked(true);
            getTimePicker().setEnabled(true);
            TimePicker wTP = getTimePicker();
            LocalTime wTV = (LocalTime)pValue;
            wTP.setCurrentHour(wTV.getHourOfDay());
            wTP.setCurrentMinute(wTV.getMinuteOfHour());
        }

    }

    @Override
    public void bind(EditorModel pEditorModel) {

        if (!isBoundComplete()) {
            LocalTime wDV = (LocalTime) getFormattedValue(null);
            TimePicker wTP = getTimePicker();

            // With no stored time the picker starts at the current clock time, so checking the box
            // offers that time.
            if (wDV == null) {
                Date wD = new Date();
                wTP.setCurrentHour(wD.getHours());
                wTP.setCurrentMinute(wD.getMinutes());
            } else {

                wTP.setCurrentHour(wDV.getHourOfDay());
                wTP.setCurrentMinute(wDV.getMinuteOfHour());
            }



            // Listeners are attached only after the initial hour and minute are set, so seeding
            // the picker does not count as an edit.
            wTP.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    handleChange();
                }
            });

            // Set before the checkbox listener exists, so the initial checked state is not
            // reported as a change either.
            getEnabled().setChecked(wDV != null);

            boolean wEnabled = true;
            if (wDV == null) {
                wEnabled = false;
            }
            getTimePicker().setEnabled(wEnabled);

            getEnabled().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    handleChange();
                }
            });

        }

        super.bind(pEditorModel);
    }


    private void handleChange() {
        LocalTime wNewValue = null;
        if (getEnabled().isChecked()) {
            getTimePicker().setEnabled(true);
            wNewValue = (LocalTime) getValue();
        } else {
            getTimePicker().setEnabled(false);
        }

        // Skips unchanged values; for example, unchecking while the model already holds null
        // compares null with null and records nothing.
        if (!PropertyComparitor.isEqual(wNewValue, getEditorModelValue())) {
            setPendingValue(wNewValue);
        }
    }
}
