/*
 * Detail view for a file upload field shown as an EditText: initWith runs the shared setup and
 * then applies the global detail text color. newFieldController binds the same EditText to a
 * FileUploadController. requestFocusWithKeyboard does nothing.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.FileUploadController;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSLabelCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;

public class ComponentFileUploadEditText extends AbstractDetailView implements DetailViewI {

    public ComponentFileUploadEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentFileUploadEditText(Context context) {
        super(context);
    }

    @Override
	public void initWith(DialogModel pDialog, String pHiddenPropName, WSPropertyDef pPropDef,
			boolean pIsMaintainable, WSLabelCellValueDef pLabelCellDef, WSAttributeCellValueDef pAttrCellDef,
			AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost) {
    	// The color is applied after super.initWith, so a configured global color replaces the
    	// layout's color.
    	super.initWith(pDialog, pHiddenPropName, pPropDef, pIsMaintainable, pLabelCellDef, pAttrCellDef, pImageLoader, pMaintenanceHost);
        if (GlobalGML.getDetailTextColor() != null) {
            getEditText().setTextColor(GlobalGML.getDetailTextColor());
        }
    }

    @Override
    protected AbstractFieldController newFieldController(DialogModel pDialog, WSPropertyDef pPropDef,
            boolean pIsMaintainable, WSAttributeCellValueDef pAttrCellDef, AsyncImageLoader pImageLoader,
            MaintenanceHost pActionHost, LinearLayout pActionHolder) {
        // FileUploadController receives the EditText, not a file chooser view.
        return new FileUploadController(pDialog, pPropDef, pIsMaintainable, pAttrCellDef, pImageLoader, pActionHost, pActionHolder, getEditText());
    }

    @Override
    public void requestFocusWithKeyboard() {
    }

    protected EditText getEditText() {
        // The data view must be an EditText, or the cast throws.
        return (EditText) getDataView();
    }

}
