/*
 * Shows a time-valued property as a TimePicker inside the shared detail-view base, together with a
 * checkbox found in the same view tree. newFieldController passes both views, along with its other
 * arguments, to a TimePickerController.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.TimePickerController;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;

public class ComponentTimePicker extends AbstractDetailView implements DetailViewI {

    public ComponentTimePicker(final Context pContext) {
        super(pContext);
    }

    public ComponentTimePicker(final Context pContext, final AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }

    /**
     * Left empty: the picker has no text field that could take keyboard focus.
     */
    public void requestFocusWithKeyboard() {
        // no text field to get focus
    }

    protected AbstractFieldController newFieldController(final DialogModel pDialogModel,
                                                         final WSPropertyDef pPropertyDef,
                                                         final boolean pMaintainable,
                                                         final WSAttributeCellValueDef pAttributeCellDef,
                                                         final AsyncImageLoader pImageLoader,
                                                         final MaintenanceHost pMaintenanceHost,
                                                         final LinearLayout pActionsHolder) {

        // The data view must be a TimePicker or the cast throws ClassCastException.
        final TimePicker wTP = (TimePicker) getDataView();
        // Looked up among this view's descendants; findViewById returns null when no view with
        // this id is in the layout, and that null is passed on to the controller.
        final CheckBox wCB = (CheckBox) findViewById(R.id.cEnabled);
        return new TimePickerController(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef,
                pImageLoader, pMaintenanceHost, pActionsHolder, wTP, wCB);
    }

}
