/*
 * Text detail view: initWith runs the shared setup and then applies the global detail text color.
 * newFieldController binds the EditText data view to an EditTextController.
 * requestFocusWithKeyboard focuses the field, selects its text and asks for the soft keyboard.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.EditTextController;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSLabelCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;

public class ComponentEditText extends AbstractDetailView implements DetailViewI {

    public ComponentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentEditText(Context context) {
        super(context);
    }

    @Override
    public void initWith(DialogModel pDialog, String pHiddenPropName, WSPropertyDef pPropDef,
            boolean pIsMaintainable, WSLabelCellValueDef pLabelCellDef, WSAttributeCellValueDef pAttrCellDef,
            AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost) {
        super.initWith(pDialog, pHiddenPropName, pPropDef, pIsMaintainable, pLabelCellDef, pAttrCellDef, pImageLoader, pMaintenanceHost);
        // The global color is applied only if one is set, after super.initWith, so it overrides
        // the layout's text color.
        if (GlobalGML.getDetailTextColor() != null) {
            getEditText().setTextColor(GlobalGML.getDetailTextColor());
        }
    }

    @Override
    protected AbstractFieldController newFieldController(DialogModel pDialog, WSPropertyDef pPropDef,
            boolean pIsMaintainable, WSAttributeCellValueDef pAttrCellDef, AsyncImageLoader pImageLoader,
            MaintenanceHost pActionHost, LinearLayout pActionHolder) {
        return new EditTextController(pDialog, pPropDef, pIsMaintainable, pAttrCellDef, pImageLoader, pActionHost, pActionHolder, getEditText());
    }

    @Override
    public void requestFocusWithKeyboard() {
        // Delegates to the static helper so the same focus behavior applies to any EditText.
        requestFocusWithKeyboardStatic(getContext(), getEditText());
    }

    /**
     * Static, so other code can focus an arbitrary EditText without a ComponentEditText instance.
     */
    public static void requestFocusWithKeyboardStatic(Context pContext, EditText pET) {
        pET.requestFocus();
        // Selecting all text means the first keystroke replaces the current value.
        pET.selectAll();
        InputMethodManager imm = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
        imm.showSoftInput(pET, InputMethodManager.SHOW_IMPLICIT);
    }

    protected EditText getEditText() {
        // The data view must be an EditText, or the cast throws.
        return (EditText) getDataView();
    }

}
