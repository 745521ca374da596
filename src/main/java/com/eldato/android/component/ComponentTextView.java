/*
 * Shows a property as a display-only TextView inside the shared detail-view base. Its initWith
 * override runs the shared setup and then applies the global detail text colour when one is
 * configured. Field controllers are created only for properties that carry an attribute cell
 * definition; otherwise newFieldController returns null.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.TextViewController;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSLabelCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;

/**
 * Use this component when the string in the display model is a simple label and not wrapped as an editable field.
 */
public class ComponentTextView extends AbstractDetailView implements DetailViewI {

    public ComponentTextView(final Context pContext) {
        super(pContext);
    }

    public ComponentTextView(final Context pContext, final AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }

    /*
        Override methods
     */

    @Override
    public void initWith(final DialogModel pDialogModel, final String pPropertyName,
                         final WSPropertyDef pPropertyDef, final boolean pMaintainable,
                         final WSLabelCellValueDef pLabelCellDef, final WSAttributeCellValueDef pAttributeCellDef,
                         final AsyncImageLoader pImageLoader, final MaintenanceHost pMaintenanceHost) {
        super.initWith(pDialogModel, pPropertyName, pPropertyDef, pMaintainable,
                pLabelCellDef, pAttributeCellDef, pImageLoader, pMaintenanceHost);

        // A null colour means none is configured, and the text view keeps the colour it already
        // has.
        if (GlobalGML.getDetailTextColor() != null) {
            // Runs after super.initWith, so the colour is applied once the shared setup has
            // finished.
            getTextView().setTextColor(GlobalGML.getDetailTextColor().intValue());
        }
    }

    /**
     * Left empty: the text is display-only and has no input to focus.
     */
    public void requestFocusWithKeyboard() {
        // can't focus on TextView
    }

    /**
     * Casts the data view; it must be a TextView or the cast throws ClassCastException.
     */
    protected TextView getTextView() {
        return (TextView) getDataView();
    }

    protected AbstractFieldController newFieldController(final DialogModel pDialogModel,
                                                         final WSPropertyDef pPropertyDef,
                                                         final boolean pMaintainable,
                                                         final WSAttributeCellValueDef pAttributeCellDef,
                                                         final AsyncImageLoader pImageLoader,
                                                         final MaintenanceHost pMaintenanceHost,
                                                         final LinearLayout pActionsHolder) {
        // Stays null when pAttributeCellDef is null, so callers of newFieldController must accept
        // a missing controller for plain labels.
        TextViewController wAnswer = null;
        if (pAttributeCellDef != null) {
            wAnswer = new TextViewController(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef,
                    pImageLoader, pMaintenanceHost, pActionsHolder, getTextView());
        }
        return wAnswer;
    }

}
