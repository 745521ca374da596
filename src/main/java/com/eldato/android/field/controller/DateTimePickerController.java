/*
 * Keeps a date-time property in a date picker plus a time picker. The value is read by taking the
 * date from the parent controller and joining the time picker's time to it. setValue does the
 * reverse: toDate passes only the date part to the parent, and setTime writes the time into the
 * time picker. On the first bind the time picker is seeded, and its changes go to the same
 * handleChange path as date changes.
 */
package com.eldato.android.field.controller;

import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * A DatePickerController whose value also takes its hour and minute from a TimePicker, giving a
 * LocalDateTime with seconds 0. The one CheckBox switches both pickers.
 */
public class DateTimePickerController extends DatePickerController {

    protected TimePicker fTimePicker;

    public DateTimePickerController(DialogModel pDialogModel, WSPropertyDef pPropertyDef, boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef,
                                    AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost, LinearLayout pFieldActionList,
                                    DatePicker pDatePicker, TimePicker pTimePicker, CheckBox pEnabled) {
        super(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef, pImageLoader, pMaintenanceHost, pFieldActionList, pDatePicker, pEnabled);
        fTimePicker = pTimePicker;
    }

    @Override
    public Object getValue() {
        LocalDate wD = (LocalDate) super.getValue();
        // A null date gives a null value whatever the time picker shows; otherwise a date with the
        // picker at 14:05 gives that date at 14:05:00.
        return (wD == null) ? null : wD.toLocalDateTime(new LocalTime(fTimePicker.getCurrentHour(), fTimePicker.getCurrentMinute(), 0));
    }

    @Override
    public void setValue(Object pValue) {
        if (pValue != null && !(pValue instanceof LocalDateTime))
            throw new IllegalArgumentException("Unexpected date time type");
        // super.setValue goes through the overridden toDate, so the parent only ever sees a
        // LocalDate; on null the time picker keeps its previous time.
        super.setValue(toDate(pValue));
        if (pValue != null) {
            setTime(((LocalDateTime) pValue).toLocalTime());
        }
    }

    @Override
    public void bind(EditorModel pEditorModel) {
        // Guarded so a later bind neither resets the time the user picked nor sets the listener
        // again.
        if (!isBoundComplete()) {
            LocalDateTime wDV = (LocalDateTime) getFormattedValue(null);
            // With no value yet, the time picker starts at the current time.
            setTime((wDV == null) ? new LocalTime() : wDV.toLocalTime());
            fTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker pView, int pHourOfDay, int pMinute) {
                    handleChange();
                }
            });
        }
        super.bind(pEditorModel);
    }

    @Override
    protected LocalDate toDate(Object pValue) {
        // The cast holds because setValue rejects any non-null value that is not a LocalDateTime.
        return (pValue == null) ? null : ((LocalDateTime) pValue).toLocalDate();
    }

    @Override
    protected void setPickersEnabled(boolean pEnabled) {
        super.setPickersEnabled(pEnabled);
        fTimePicker.setEnabled(pEnabled);
    }

    private void setTime(LocalTime pTime) {
        fTimePicker.setCurrentHour(pTime.getHourOfDay());
        fTimePicker.setCurrentMinute(pTime.getMinuteOfHour());
    }
}
