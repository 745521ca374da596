/*
 * Shows a property as a MultiSelectionSpinner inside the shared detail-view base. The base gets
 * its field controller through newFieldController, which hands a SpinnerController the arguments
 * it receives plus the data view. Keyboard focus is replaced by a simulated click on that spinner.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.SpinnerController;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;

public class ComponentSpinner extends AbstractDetailView implements DetailViewI {

    public ComponentSpinner(final Context pContext) {
        super(pContext);
    }

    public ComponentSpinner(final Context pContext, final AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }

    /**
     * A spinner takes no typed input, so focusing it means clicking it, as if the user had tapped
     * it.
     */
    public void requestFocusWithKeyboard() {
        ((MultiSelectionSpinner) getDataView()).performClick();
    }

    protected AbstractFieldController newFieldController(final DialogModel pDialogModel,
                                                         final WSPropertyDef pPropertyDef,
                                                         final boolean pMaintainable,
                                                         final WSAttributeCellValueDef pAttributeCellDef,
                                                         final AsyncImageLoader pImageLoader,
                                                         final MaintenanceHost pMaintenanceHost,
                                                         final LinearLayout pActionsHolder) {
        // The data view must be a MultiSelectionSpinner; any other view makes the cast throw
        // ClassCastException.
        return new SpinnerController(pDialogModel, pPropertyDef, pMaintainable,
                pAttributeCellDef, pImageLoader, pMaintenanceHost, pActionsHolder,
                (MultiSelectionSpinner) getDataView());
    }

}
