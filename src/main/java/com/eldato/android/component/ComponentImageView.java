/*
 * Shows an image-valued property in a detail view built on the shared detail-view base. It can be
 * initialised from an editor model controller, which it keeps, or from an editor model alone, and
 * both paths hand setup to the base class. When the base asks for a field controller, it gets an
 * ImageViewController wired to the data view as an ImageView. That controller uses the dialog
 * model taken from the kept controller.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.ImageViewController;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSLabelCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;

/**
 * Use this component if there is an image in the model
 */
public class ComponentImageView extends AbstractDetailView implements DetailViewI {

    /**
     * Set only by the controller overload of initWith; newFieldController reads its dialog model
     * from here.
     */
    private EditorModelController fEditorModelController;

    public ComponentImageView(final Context pContext) {
        super(pContext);
    }

    public ComponentImageView(final Context pContext, final AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }

    public void initWith(final EditorModelController pEditorModelController, final String pPropertyName,
                         final WSPropertyDef pPropertyDef, final boolean pMaintainable,
                         final WSLabelCellValueDef pLabelCellDef, final WSAttributeCellValueDef pAttributeCellDef,
                         final AsyncImageLoader pImageLoader, final MaintenanceHost pMaintenanceHost) {

        // Stored before delegating, so the field is already set while the shared setup runs.
        fEditorModelController = pEditorModelController;
        super.initWith(pEditorModelController.getEditorModel(), pPropertyName, pPropertyDef, pMaintainable,
                pLabelCellDef, pAttributeCellDef, pImageLoader, pMaintenanceHost);

    }

    /**
     * Delegates unchanged and leaves fEditorModelController unset, so newFieldController relies on
     * the other overload having been used.
     */
    public void initWith(final EditorModel pEditorModel, final String pPropertyName, final WSPropertyDef pPropertyDef,
                         final boolean pMaintainable, final WSLabelCellValueDef pLabelCellDef,
                         final WSAttributeCellValueDef pAttributeCellDef, final AsyncImageLoader pImageLoader,
                         final MaintenanceHost pMaintenanceHost) {
        super.initWith(pEditorModel, pPropertyName, pPropertyDef, pMaintainable, pLabelCellDef,
                pAttributeCellDef, pImageLoader, pMaintenanceHost);
    }

    /**
     * Left empty: an image offers no text input to receive keyboard focus.
     */
    public void requestFocusWithKeyboard() {
        // can't focus on an ImageView
    }

    protected AbstractFieldController newFieldController(final DialogModel pDialogModel,
                                                         final WSPropertyDef pPropertyDef,
                                                         final boolean pMaintainable,
                                                         final WSAttributeCellValueDef pAttributeCellDef,
                                                         final AsyncImageLoader pImageLoader,
                                                         final MaintenanceHost pMaintenanceHost,
                                                         final LinearLayout pActionsHolder) {
        // Uses the kept controller's dialog model rather than pDialogModel; the data view must be
        // an ImageView or the cast throws ClassCastException.
        return new ImageViewController(fEditorModelController.getDialogModel(), pPropertyDef, pMaintainable,
                pAttributeCellDef, pImageLoader, pMaintenanceHost, pActionsHolder, (ImageView) getDataView());
    }

}
