/*
 * Date detail view: newFieldController passes the data view as a DatePicker and the cEnabled
 * checkbox to a DatePickerController, along with the dialog, property and cell definitions, image
 * loader and action host.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.DatePickerController;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;

public class ComponentDatePicker extends AbstractDetailView implements DetailViewI {

    public ComponentDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentDatePicker(Context context) {
        super(context);
    }

    @Override
    protected AbstractFieldController newFieldController(DialogModel pDialog, WSPropertyDef pPropDef,
            boolean pIsMaintainable, WSAttributeCellValueDef pAttrCellDef, AsyncImageLoader pImageLoader,
            MaintenanceHost pActionHost, LinearLayout pActionHolder) {
        DatePicker wDP = (DatePicker) getDataView();
        // Looked up in this view's own hierarchy. findViewById returns null if the layout has no
        // cEnabled view.
        CheckBox wCB = (CheckBox) findViewById(R.id.cEnabled);
        return new DatePickerController(pDialog, pPropDef, pIsMaintainable, pAttrCellDef, pImageLoader, pActionHost, pActionHolder, wDP, wCB);
    }

    @Override
    public void requestFocusWithKeyboard() {
    }
}
