/*
 * Checkbox detail view: newFieldController casts the data view to CheckBox and wraps it, together
 * with the dialog, property and cell definitions, image loader and action host, in a
 * CheckBoxController.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.CheckBoxController;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;

public class ComponentCheckbox extends AbstractDetailView implements DetailViewI {

    public ComponentCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentCheckbox(Context context) {
        super(context);
    }

    @Override
    protected AbstractFieldController newFieldController(DialogModel pDialog, WSPropertyDef pPropDef,
            boolean pIsMaintainable, WSAttributeCellValueDef pAttrCellDef, AsyncImageLoader pImageLoader,
            MaintenanceHost pActionHost, LinearLayout pActionHolder) {
        // The data view must be a CheckBox, or the cast throws ClassCastException.
        return new CheckBoxController(pDialog, pPropDef, pIsMaintainable, pAttrCellDef, pImageLoader, pActionHost, pActionHolder, (CheckBox) getDataView());
    }

    @Override
    public void requestFocusWithKeyboard() {
    }
}
