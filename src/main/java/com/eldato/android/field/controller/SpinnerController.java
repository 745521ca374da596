/*
 * Connects a MultiSelectionSpinner to one property of a dialog's editor model. On the first bind
 * it installs an adapter holding only a loading placeholder, registers itself as the spinner's
 * button listener, and asks the maintenance host to load the real entries; later binds leave the
 * adapter as it is. Reads and writes of the value go through SpinnerUtil, which maps the spinner's
 * selection to a single object or, in multi-select mode, a list. When the user confirms a choice,
 * onButtonSelected records it as the pending value and redraws the spinner through
 * SpinnerUtil.setValue.
 */
package com.eldato.android.field.controller;

import android.view.View;
import android.widget.LinearLayout;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.SpinnerArrayAdapter;
import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.component.SpinnerWrapper;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls updating the UI and model as widget values and models change.
 */
public class SpinnerController
extends AbstractFieldController
implements SingleViewController, MultiSelectionSpinner.OnButtonSelectedListener
{
    /**
     * Label of the placeholder entry shown until the available values arrive.
     */
    static public String LOADING = "Loading...";
    
    /**
     * Editor model from the latest bind; the already-bound branch hands this stored model to
     * super.bind.
     */
    private EditorModel fEditorModel;
    protected MultiSelectionSpinner fSpinner;

    public SpinnerController(DialogModel pDialogModel, WSPropertyDef pPropertyDef,
        boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef,
        AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost,
        LinearLayout pFieldActionList, MultiSelectionSpinner pSpinner)
    {
        super(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef,
            pImageLoader, pMaintenanceHost, pFieldActionList);

        fSpinner = pSpinner;
    }

    public MultiSelectionSpinner getSpinner()
    {
        return fSpinner;
    }

    public MultiSelectionSpinner getMultiSelectionSpinner()
    {
        return fSpinner;
    }

    @Override
    public Object getValue()
    {
        // Multi-select mode gives a list of the selected wrapped objects, or null when the spinner
        // reports no selection list; single mode gives the selected wrapper's object, or null when
        // nothing is selected.
        return SpinnerUtil.getSpinnerValue(getMultiSelectionSpinner());
    }

    @Override
    public void setValue(Object pValue)
    {
        SpinnerUtil.setValue(getMultiSelectionSpinner(), pValue, getPropertyDef());
    }

    @Override
    public View getView()
    {
        return getSpinner();
    }

    @Override
    public void bind(EditorModel pEditorWrapper)
    {
        fEditorModel = pEditorWrapper;
        // The adapter, the listener and the value load are set up only while the field is not yet
        // fully bound, so a repeat bind keeps the loaded entries and the selection.
        if (!isBoundComplete()) {
            SpinnerArrayAdapter wAA = new SpinnerArrayAdapter(
                AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity(),
                android.R.layout.simple_spinner_item);

            // add a temporary loading value until the available values have been loaded
            fDialogModel = pEditorWrapper;
            // The only entry until the loaded values replace the adapter's contents.
            wAA.add(new SpinnerWrapper(null, LOADING));
            
            // The adapter must be on the spinner before the values are loaded into it.
            getMultiSelectionSpinner().setAdapter(wAA);
            
            getMultiSelectionSpinner().setOnButtonSelectedListener(this);
            
            fEditorModel = pEditorWrapper;
            fMaintenanceHost.loadSpinnerValues(getMultiSelectionSpinner(), getPropertyName());

            // Runs after the adapter and listener are in place.
            super.bind(pEditorWrapper);
        }
        else {
            // Already bound, so the adapter is left as it is.
            super.bind(fEditorModel);
        }
    }

    @Override
    public void onButtonSelected(List<SpinnerWrapper> pSelected)
    {
        // A null list clears both the pending value and the shown selection.
        if (pSelected == null) {
            setPendingValue(null);
            SpinnerUtil.setValue(getMultiSelectionSpinner(), null, getPropertyDef());
        }
        else {
            ArrayList<Object> wSelected = new ArrayList<Object>();

            for (SpinnerWrapper wSW : pSelected) {
                wSelected.add(wSW.getObject());
            }

            // Multi-select keeps the whole list, for example an empty list for "none";
            // single-select keeps only the first object, or null when the list is empty.
            if (getMultiSelectionSpinner().getMultiSelectMode()) {
                setPendingValue(wSelected);
            }
            else {
                if (wSelected.size() > 0) {
                    setPendingValue(wSelected.get(0));
                }
                else {
                    setPendingValue(null);
                }
            }

            // The full list is passed even in single mode, and setValue then shows only its first
            // entry.
            SpinnerUtil.setValue(getMultiSelectionSpinner(), wSelected, getPropertyDef());
        }
    }

    @Override
    protected Object getFormattedValue(QueryRecord pQueryRecord) {
        // Query records show the editor model value as it is, with no extra formatting.
        return getEditorModelValue(pQueryRecord);
    }

}
