/*
 * Binds a LocalDate model value to a DatePicker and a CheckBox. bind initialises the picker and
 * attaches both listeners once, and each listener calls handleChange. handleChange enables the
 * picker to match the box, reads getValue, and records a pending value only when it differs from
 * the model's. toDate and setPickersEnabled are hooks for subclasses that hold more than a date.
 */
package com.eldato.android.field.controller;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.PropertyComparitor;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryRecord;

import org.joda.time.LocalDate;

/**
 * Binds an inline DatePicker plus a CheckBox that switches the value on or off, like
 * TimePickerController. An unchecked box means the value is null.
 */
public class DatePickerController extends AbstractFieldController {

    /**
     * Its date counts only while fEnabled is checked.
     */
    protected DatePicker fDatePicker;
    protected CheckBox fEnabled;

    public DatePickerController(DialogModel pDialogModel, WSPropertyDef pPropertyDef, boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef,
                                AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost, LinearLayout pFieldActionList,
                                DatePicker pDatePicker, CheckBox pEnabled) {
        super(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef, pImageLoader, pMaintenanceHost, pFieldActionList);
        fDatePicker = pDatePicker;
        fEnabled = pEnabled;
    }

    public CheckBox getEnabled() {
        return fEnabled;
    }

    @Override
    protected Object getFormattedValue(QueryRecord pQueryRecord) {
        // Hands back the model value unformatted. bind calls this with a null record.
        return getEditorModelValue(pQueryRecord);
    }

    @Override
    public Object getValue() {
        LocalDate wAnswer = null;
        // An unchecked box gives null whatever date the picker shows.
        if (getEnabled().isChecked()) {
            // DatePicker months are 0-based, LocalDate months 1-based.
            wAnswer = new LocalDate(fDatePicker.getYear(), fDatePicker.getMonth() + 1, fDatePicker.getDayOfMonth());
        }
        return wAnswer;
    }

    @Override
    public void setValue(Object pValue) {
        // Anything other than null or a LocalDate is rejected before the widgets are touched.
        if (pValue != null && !(pValue instanceof LocalDate))
            throw new IllegalArgumentException("Unexpected date type");
        // After bind, a change of checked state here fires the listener, so handleChange runs. On
        // null the picker keeps its last date but is disabled.
        getEnabled().setChecked(pValue != null);
        setPickersEnabled(pValue != null);
        if (pValue != null) {
            LocalDate wD = (LocalDate) pValue;
            // Converts LocalDate's 1-based month to the picker's 0-based month: month 3 becomes 2.
            fDatePicker.updateDate(wD.getYear(), wD.getMonthOfYear() - 1, wD.getDayOfMonth());
        }
    }

    @Override
    public void bind(EditorModel pEditorModel) {
        // Guards against attaching the picker and CheckBox listeners a second time. Later binds go
        // straight to super.bind.
        if (!isBoundComplete()) {
            // With no value the picker starts at today; the box stays unchecked so the value stays null.
            LocalDate wDV = toDate(getFormattedValue(null));
            LocalDate wStart = (wDV == null) ? new LocalDate() : wDV;
            fDatePicker.init(wStart.getYear(), wStart.getMonthOfYear() - 1, wStart.getDayOfMonth(), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker pView, int pYear, int pMonth, int pDay) {
                    handleChange();
                }
            });
            // Set before the listener below is attached, so this initial state records no pending
            // value.
            getEnabled().setChecked(wDV != null);
            setPickersEnabled(wDV != null);
            getEnabled().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton pButtonView, boolean pIsChecked) {
                    handleChange();
                }
            });
        }
        super.bind(pEditorModel);
    }

    /**
     * The date part of a model value; subclasses holding date-times override it.
     */
    protected LocalDate toDate(Object pValue) {
        // Throws ClassCastException if the model holds any other type. Subclasses holding
        // date-times override this.
        return (LocalDate) pValue;
    }

    protected void setPickersEnabled(boolean pEnabled) {
        fDatePicker.setEnabled(pEnabled);
    }

    protected void handleChange() {
        // Syncs the picker's enabled state before the value is read.
        setPickersEnabled(getEnabled().isChecked());
        Object wNewValue = getValue();
        // Equal values record nothing; for example, unchecking the box when the model value is
        // already null leaves no pending change.
        if (!PropertyComparitor.isEqual(wNewValue, getEditorModelValue())) {
            setPendingValue(wNewValue);
        }
    }
}
