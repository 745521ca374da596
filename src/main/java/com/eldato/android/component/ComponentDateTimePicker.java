/*
 * Date and time detail view: newFieldController collects a DatePicker (the data view), a
 * TimePicker (cDataView2) and the cEnabled checkbox, and hands all three to one
 * DateTimePickerController together with the dialog context.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.DateTimePickerController;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;

public class ComponentDateTimePicker extends AbstractDetailView implements DetailViewI {


    public ComponentDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentDateTimePicker(Context context) {
        super(context);
    }

    @Override
    protected AbstractFieldController newFieldController(DialogModel pDialog, WSPropertyDef pPropDef,
            boolean pIsMaintainable, WSAttributeCellValueDef pAttrCellDef, AsyncImageLoader pImageLoader,
            MaintenanceHost pActionHost, LinearLayout pActionHolder) {
        DatePicker wDP = (DatePicker) getDataView();
        // The time part lives in a second data view id, looked up in this view's hierarchy.
        TimePicker wTP = (TimePicker) findViewById(R.id.cDataView2);
        CheckBox wCB = (CheckBox) findViewById(R.id.cEnabled);
        // The checkbox comes last in the argument list, after both pickers.
        return new DateTimePickerController(pDialog, pPropDef, pIsMaintainable, pAttrCellDef, pImageLoader, pActionHost,
                pActionHolder, wDP, wTP, wCB);
    }

    @Override
    public void requestFocusWithKeyboard() {
    }
    
}
