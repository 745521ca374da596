/*
 * Edits one property of the editor model's pending row in a dialog. edit looks up the property
 * definition in the record definition and takes the starting value from the pending writes when
 * one exists, or from the stored record otherwise. It then asks getEditorDialog for a dialog and
 * shows it. The text-entry dialog converts the typed text with PropertyConverter, stores it as a
 * pending value in the shared EditorModel, and then runs the caller's completion runnable.
 */
package com.eldato.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eldato.android.library.v2.R;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.EditorModel;

/************************************************************************************************************
 *     Use methods and information within the PropertyEditor to edit a pending row
 ************************************************************************************************************/
public class PropertyEditor {

    /**
     * Both fields are set once by the constructor. The context builds dialogs and reaches system
     * services, and the model holds both the stored record and the pending edits.
     */
    private Context fContext;
    private EditorModel fEditorModel;

    public PropertyEditor(Context pContext, EditorModel pEditorModel) {
        fContext = pContext;
        fEditorModel = pEditorModel;
    }


    /************************************************************************************************************
     * Display an appropriate editor and allow the user to edit the value.  The caller must implement
     * the Runnable to redraw everything pertinent to the new edit
     ************************************************************************************************************/
    public void edit(WSAttributeCellValueDef pCellDef, String pLabel, Runnable pCompletionRunnable) {
        String wPropertyName = pCellDef.getPropertyName();
        // The property name on the cell is the key into the record definition, the stored record
        // and the pending writes alike.
        WSPropertyDef wPD = fEditorModel.getEditorRecord().getRecordDef().getPropertyDef(wPropertyName);
        Object wValue = getEditorModelValue(wPropertyName);
        // The completion runnable is handed to the dialog, which runs it after a successful edit
        // so the caller can redraw.
        Dialog wDialog = getEditorDialog(wValue, wPD, pCellDef, pLabel, pCompletionRunnable);
        wDialog.show();
    }

    /************************************************************************************************************
     * Return the dialog for the property being edited; currently none is provided
     ************************************************************************************************************/
    private Dialog getEditorDialog(Object pValue, WSPropertyDef pPD, WSAttributeCellValueDef pCellDef,
                                   String pLabel, Runnable pRunnable) {
        return null;
    }

    /************************************************************************************************************
     * Return a dialog that represents an unimplemented property type
     ************************************************************************************************************/
    private Dialog newNotSupportedYetDialog(Object pValue, WSPropertyDef pPD, WSAttributeCellValueDef pCellDef,
                                            String pLabel, Runnable pRunnable) {
        // Informational only: the Continue button just closes the dialog, the completion runnable
        // is not run, and nothing is written to the model.
        AlertDialog.Builder wAB = new AlertDialog.Builder(fContext).setTitle("Property type not supported")
            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Nothing beyond the close
                }
            });
        // The message names the property's type, e.g. "Contact support.  DATE is missing an editor
        // definition."
        wAB.setMessage("Contact support.  " + pPD.getType() + " is missing an editor definition.");
        return wAB.create();
    }

    /************************************************************************************************************
     * Return a dialog to manage text input
     ************************************************************************************************************/
    private Dialog newTextEntryDialog(Object pValue, WSPropertyDef pPD, WSAttributeCellValueDef pCellDef,
                                            String pLabel, Runnable pRunnable) {
        LayoutInflater wInflator = LayoutInflater.from(fContext);
        // Inflated with no parent, so the layout becomes the dialog's content view below through
        // setView.
        View wTextEntryView = wInflator.inflate(R.layout.alert_dialog_text_entry, null);
        // The edit field is where the data entry takes place
        final EditText wEntryField = (EditText) wTextEntryView.findViewById(R.id.cEditText1);
        ComponentFactory.styleComponentEditText(wEntryField, pPD, pCellDef);
        // The first prompt text is not displayed
        final View wPromptText1 = wTextEntryView.findViewById(R.id.cTextView1);
        wPromptText1.setVisibility(View.GONE);
        // The second prompt text shows the original value if a pending value exists
        final TextView wPromptText2 = (TextView) wTextEntryView.findViewById(R.id.cTextView2);
        // A pending value means this property was already edited, so the stored value is shown for
        // reference; e.g. stored 5 with pending 7 displays "Original value: 5".
        if (fEditorModel.hasPendingValue(pPD.getName())) {
            Object wOriginalValue = fEditorModel.getEditorRecord().getValue(pPD.getName());
            // A null stored value is shown as an empty string rather than the text null.
            if (wOriginalValue == null) {
                wOriginalValue = "";
            } else {
                wOriginalValue = wOriginalValue.toString();
            }
            wPromptText2.setText("Original value: " + wOriginalValue);
            wPromptText2.setVisibility(View.VISIBLE);
        } else {
            // No pending value, so no prompt is needed
            wPromptText2.setVisibility(View.GONE);
        }
        // Style the dialog
        AlertDialog.Builder wB = new AlertDialog.Builder(fContext);
        wB.setTitle(pLabel);
        wB.setMessage("Set new value");
        wB.setView(wTextEntryView);
        wB.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Conversion follows the property type: for an INT property an empty entry becomes
                // 0, and unparseable numeric text also becomes 0 after a toast. The model is
                // updated before the runnable so that the redraw sees the new value.
                fEditorModel.setPendingValue(pPD.getName(),
                        PropertyConverter.convertFromUi(wEntryField.getText().toString(), pPD));
                // Success:  Call the runnable to display the value
                pRunnable.run();
                // The keyboard is hidden explicitly because the dialog forces it visible. The
                // hidden prompt view still belongs to the dialog window, so its token identifies
                // that window.
                InputMethodManager wMgr = (InputMethodManager) fContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                wMgr.hideSoftInputFromWindow(wPromptText1.getWindowToken(), 0);
            }
        });
        wB.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel leaves the model untouched and skips the runnable; it only hides the
                // keyboard.
                InputMethodManager wMgr = (InputMethodManager) fContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                wMgr.hideSoftInputFromWindow(wPromptText1.getWindowToken(), 0);
            }
        });
        // Create the dialog
        Dialog wAnswer = wB.create();
        // The window exists once create has run. Asking for the soft keyboard to be always visible
        // opens it together with the dialog, so typing can start at once.
        wAnswer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Return the dialog
        return wAnswer;
    }

    /************************************************************************************************************
     * Return the current value to use to initialize the editor
     ************************************************************************************************************/
    private Object getEditorModelValue(String pPropertyName) {
        Object wAnswer = null;
        // Pending edits take precedence over the stored record, so reopening an edited property
        // starts from the last entered value.
        if (fEditorModel.hasPendingValue(pPropertyName)) {
            wAnswer = fEditorModel.getPendingWrites().getValue(pPropertyName);
        } else {
            wAnswer = fEditorModel.getEditorRecord().getValue(pPropertyName);
        }
        return wAnswer;
    }

}
