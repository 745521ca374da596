/*
 * Static helpers that keep a MultiSelectionSpinner's adapter and selection in step with property
 * values. getSpinnerValue and setValue translate between the spinner's selection and a model
 * value, which is a single object or, in multi-select mode, a list. setValue also adds any
 * selected value missing from the adapter and appends one of four marker entries so the collapsed
 * spinner shows a summary. The retrieveValues methods hand a server fetch of available values to
 * AndroidHelper.doWithNoStatus and post the adapter update back through a Handler made on the
 * calling thread, so they must be called from a thread with a Looper. AvailableValuesCache keeps
 * fetched lists per property name.
 */
package com.eldato.android.field.controller;

import android.os.Handler;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.SpinnerArrayAdapter;
import com.eldato.android.component.MultiSelectionSpinner;
import com.eldato.android.component.SpinnerWrapper;
import com.eldato.soi.v02.connector.json.WSGetAvailableValuesResult;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.controller.view.ExceptionUtil;
import com.selnero.java.client.model.EditorModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helper utility to make working with spinners a tad easier.
 */
public class SpinnerUtil
{
    /**
     * Display labels of the marker entries appended after the real values.
     */
    static public final String ALL_SELECTED = "(all selected)";
    static public final String NOT_SELECTED = "";
    static public final String MULTIPLE_SELECTED = "(multiple selected)";
    static public final String NONE_SELECTED = "(none selected)";

    /**
     * The markers are shared instances that isSpecialValue compares by identity, so only these
     * exact objects are recognised and purged; a new wrapper with the same label would count as an
     * ordinary value.
     */
    static private final SpinnerWrapper SW_NOT_SELECTED = new SpinnerWrapper((Object) null, NOT_SELECTED);
    static private final SpinnerWrapper SW_ALL_SELECTED = new SpinnerWrapper((Object) null, ALL_SELECTED);
    static private final SpinnerWrapper SW_MULTIPLE_SELECTED = new SpinnerWrapper((Object) null, MULTIPLE_SELECTED);
    static private final SpinnerWrapper SW_NONE_SELECTED = new SpinnerWrapper((Object) null, NONE_SELECTED);

    /**
     * Holds the fetched value lists keyed by property name. Access is synchronized because
     * retrieveValues writes to it from its runnable. A missing name gives null, and put stores the
     * given list reference itself.
     */
    static public class AvailableValuesCache {
        private HashMap<String, List<Object>> fAvailableValuesCache = new HashMap<String, List<Object>>();

        synchronized public void clear() {
            fAvailableValuesCache.clear();
        }

        synchronized public List<Object> get(String pPropertyName) {
            return fAvailableValuesCache.get(pPropertyName);
        }

        synchronized public void put(String pPropertyName, List<Object> pValues) {
            fAvailableValuesCache.put(pPropertyName, pValues);
        }

    }

    static public Object getSpinnerValue(MultiSelectionSpinner pSpinner) {
        Object wAnswer = null;

        // Multi-select returns a possibly empty list of wrapped objects, or null; single-select
        // returns the selected wrapper's object, or null.
        if (pSpinner.getMultiSelectMode()) {
            if (pSpinner.getSelectedItems() != null) {
                ArrayList<Object> wSelected = new ArrayList<Object>();

                for (SpinnerWrapper wSW : pSpinner.getSelectedItems()) {
                    wSelected.add(wSW.getObject());
                }

                wAnswer = wSelected;
            }
        }
        else {
            SpinnerWrapper wSingleAnswer = (SpinnerWrapper) pSpinner.getSelectedItem();
            if (wSingleAnswer != null) {
                wAnswer = wSingleAnswer.getObject();
            }
        }
        return wAnswer;
    }

    /**
     * Replaces the entries of [pSpinner] with [pValues], keeps the current
     * selection and updates the spinner's dialog.
     */
    static public void loadValues(MultiSelectionSpinner pSpinner,
            List<Object> pValues,
            WSPropertyDef pPropertyDef
            ) {

        // The selection is read before the adapter is cleared; without this the reload would drop
        // it.
        Object wSelected = getSpinnerValue(pSpinner);

        loadValues((SpinnerArrayAdapter) pSpinner.getAdapter(), pValues, pPropertyDef);

        // Reapplying the old value re-adds any selected object that is missing from the new list,
        // and it restores the marker entry.
        setValue(pSpinner, wSelected, pPropertyDef);
        pSpinner.updateDialog();
    }

    /**
     * Clears the adapter and wraps each value with the property definition. A null list leaves the
     * adapter empty.
     */
    static private void loadValues(SpinnerArrayAdapter pAdapter, List<Object> pValues, WSPropertyDef pPropertyDef) {
        pAdapter.clear();
        if (pValues != null) {
            for (Object w : pValues) {
                SpinnerWrapper wSpinnerWrapper = new SpinnerWrapper(w, pPropertyDef);
                pAdapter.add(wSpinnerWrapper);
            }
        }
    }

    static public void retrieveValues(final SpinnerArrayAdapter pAdapter,
            final EditorModel pEditorModel,
            final String pPropertyName,
            final WSPropertyDef pPropertyDef
            ) {
        
        // The dialog handle as a string is the key used to look up the dialog page controller.
        String wHandleValue = Application.toString(pEditorModel.getDialogHandle());
        
        // Gets AvailableValues from server
        final AbstractDialogViewController wDVC = AndroidApplicationProvider.getInstance().getCvApplication().getDialogPageController(wHandleValue);
        final EditorModelController wEMC = (EditorModelController) wDVC.getModelController(pEditorModel.getDialogHandle());
        
        // Bound to the calling thread's Looper, so the adapter update below runs on that thread.
        final Handler wHandler = new Handler();
                
        Runnable wRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final WSGetAvailableValuesResult wResult = wEMC.getAvailableValues(pPropertyName); 
                    // On a server-reported error the adapter keeps its current entries.
                    if (wResult.getException() != null) {
                        System.err.print(wResult.getException().getStackTrace());
                        AndroidHelper.displayError(wResult.getException());
                    }  else {
                        Runnable wUpdateUi = new Runnable() {
                            @Override
                            public void run() {
                                loadValues(pAdapter, wResult.getList(), pPropertyDef);                                
                            }
                        };
                        wHandler.post(wUpdateUi);
                    }
                
                } catch (Exception wE) {
                    wE.printStackTrace();
                    AndroidHelper.displayError(wE);
                }
            }
        };
        
        AndroidHelper.doWithNoStatus(wRunnable);
    }

    /**
     * Spinner variant: it keeps the current selection through the reload, skips the fetch once the
     * dialog has closed, hides errors caused by closing, and optionally fills the cache.
     */
    static public void retrieveValues(final MultiSelectionSpinner pSpinner,
        final EditorModel pEditorModel,
        final String pPropertyName,
        final AvailableValuesCache pCache) {
        // The property definition is looked up by name from the editor record's definition and is
        // used to wrap each loaded value.
        final WSPropertyDef wPD = pEditorModel.getEditorRecord().getRecordDef().getPropertyDef(pPropertyName);

        
        String wHandleValue = Application.toString(pEditorModel.getDialogHandle());
        
        // Gets AvailableValues from server
        final AbstractDialogViewController wDVC = AndroidApplicationProvider.getInstance().getCvApplication().getDialogPageController(wHandleValue);
        final EditorModelController wEMC = (EditorModelController) wDVC.getModelController(pEditorModel.getDialogHandle());
        
        final Handler wHandler = new Handler();
        
        Runnable wRunnable = new Runnable() {
            @Override
            public void run() {                
                try {
                    // Does view still exists?
                    boolean wExists = AndroidApplicationProvider.getInstance()
                            .getCvApplication().getDialogPageController(wHandleValue) != null;
                    if (wExists) {
                        final WSGetAvailableValuesResult wResult = wEMC.getAvailableValues(pPropertyName);

                        if (wResult.getException() != null) {
                            
                            boolean wIsDialogNowClosed = AndroidApplicationProvider.getInstance()
                                    .getCvApplication().getDialogPageController(wHandleValue) == null;
                            
                            boolean wIsDialogNotFoundException = ExceptionUtil.isDialogModelNotFound(wResult);
                            
                            // An error is shown only when the dialog is still open and the server
                            // did not report the dialog model as not found, so closing a dialog
                            // mid-fetch stays silent.
                            if (!wIsDialogNowClosed && !wIsDialogNotFoundException) {
                                System.err.print(wResult.getException().getStackTrace());
                                AndroidHelper.displayError(wResult.getException());
                            }
                            
                        } else {
                                                        
                            // The cache is optional; when given, it is filled before the UI update
                            // is posted.
                            if (pCache != null) {
                                pCache.put(pPropertyName, wResult.getList());
                            }                        
                    
                            loadOnUiThread(wHandler, pSpinner, wResult.getList(), wPD);
                        }
                    }
                
                } catch (Exception wE) {
                    wE.printStackTrace();
                    AndroidHelper.displayError(wE);
                }
            }
        };
                        
        AndroidHelper.doWithNoStatus(wRunnable);
    }

    /**
     * Shows [pValue] as the selection of [pSpinner]. A List selects each of
     * its entries, any other non-null value selects just that value and null
     * clears the selection. Values missing from the adapter are added to it.
     */
    static public void setValue(MultiSelectionSpinner pSpinner,
            Object pValue,
            WSPropertyDef pPropertyDef
            ) {
        // A null value becomes null, a List is used as it is, and any other value becomes a
        // one-element list; for example "A" becomes ["A"].
        Object wNull = null;
        List<Object> wSelected = convertToList(pValue, pPropertyDef);

        if (pValue == null) {
            pSpinner.setSelectedItems(null);
        } else {
            pSpinner.setSelectedItems(wSelected);
        }

        // Multi mode works on the whole list, while single mode uses only its first element or
        // null.
        if (pSpinner.getMultiSelectMode()) {
            ensureSelectedValueMulti(pSpinner, wSelected, pPropertyDef);
        } else {
            ensureSelectedValueSingle(pSpinner, wSelected != null && !wSelected.isEmpty() ? wSelected.get(0) : wNull, pPropertyDef);
        }
    }

    /**
     * True only for the four marker instances of this class.
     */
    static public boolean isSpecialValue(SpinnerWrapper pSpinnerWrapper) {
         return pSpinnerWrapper == SW_ALL_SELECTED ||
           pSpinnerWrapper == SW_MULTIPLE_SELECTED ||
           pSpinnerWrapper == SW_NONE_SELECTED ||
           pSpinnerWrapper == SW_NOT_SELECTED;
    }

    static private List<Object> convertToList(Object pValue, WSPropertyDef pPropertyDef) {
        List<Object> wSelected = new ArrayList<Object>();
        if (pValue == null) {
            wSelected = null;
        }
        else if (pValue instanceof List) {
            wSelected = (List) pValue;
        }
        else {
            wSelected.add(pValue);
        }
        return wSelected;
    }

    /**
     * Purges the old markers, adds a wrapper for each selected object that is not already in the
     * adapter, then picks a marker by the number of selected values. For example, adapter [A,B]
     * with selection [A,C] adds C, making three entries; the two selected values differ from
     * three, so "(multiple selected)" is appended and selected at index 3.
     */
    static private void ensureSelectedValueMulti(MultiSelectionSpinner pSpinner, 
            List<Object> pValue,
            WSPropertyDef pPropertyDef) {
        SpinnerArrayAdapter wAA = (SpinnerArrayAdapter) pSpinner.getAdapter();

        purgeSpecialValues(pSpinner);

        // Make sure all of the selected values have values in the adapter.
        // They should at least show up as selected even if they weren't a
        // part of the initial set.
        if (pValue != null) {
            for (Object wSearchTerm : pValue) {
                boolean wFound = false;

                scan_list:
                for (int wI = 0; wI < wAA.getOriginalCount(); wI++) {
                    SpinnerWrapper wSW = (SpinnerWrapper) wAA.getItem(wI);

                    if (wSearchTerm != null &&
                        wSearchTerm.equals(wSW.getObject())) {
                        wFound = true;
                        break scan_list;
                    }
                }
                if (!wFound) {
                    wAA.add(new SpinnerWrapper(wSearchTerm, pPropertyDef));
                }
            }
        }

        // Now deal with special cases for multi-select based on the number of selected values.
        if (pValue != null && pValue.size() != wAA.getOriginalCount()) {
            // An empty selection shows the none marker, appended at the end and selected.
            if (pValue.size() == 0) {
                wAA.add(SW_NONE_SELECTED);
                pSpinner.setSelection(wAA.getOriginalCount() - 1);
            }
            else if (pValue.size() == 1) {
                Object wSearchTerm = pValue.get(0);

                for (int wI = 0; wI < wAA.getOriginalCount(); wI++) {
                    SpinnerWrapper wSW = (SpinnerWrapper) wAA.getItem(wI);

                    if (wSearchTerm != null &&
                        wSearchTerm.equals(wSW.getObject())) {

                        pSpinner.setSelection(wI);
                    }
                }
            }
            else {
                wAA.add(SW_MULTIPLE_SELECTED);
                pSpinner.setSelection(wAA.getOriginalCount() - 1);
            }
        }
        else {
            wAA.add(SW_ALL_SELECTED);
            pSpinner.setSelection(wAA.getOriginalCount() - 1);
        }

        // Refresh
        int wHold = pSpinner.getSelectedItemPosition();
        pSpinner.setAdapter(wAA);
        pSpinner.setSelection(wHold);
    }

    /**
     * Selects the first adapter entry whose object equals the value. If none matches, a null value
     * gets the not-selected marker, and any other value is wrapped, appended and selected; for
     * example, value C with adapter [A,B] gives [A,B,C] with index 2 selected.
     */
    static private void ensureSelectedValueSingle(MultiSelectionSpinner pSpinner, Object pValue, WSPropertyDef pPropertyDef) {
        SpinnerArrayAdapter wAA = (SpinnerArrayAdapter) pSpinner.getAdapter();

        // Deal with single-select here
        boolean wFound = false;
        scan_list:
        for (int wI = 0; wI < wAA.getOriginalCount(); wI++) {
            SpinnerWrapper wSW = (SpinnerWrapper) wAA.getItem(wI);

            if (pValue != null &&
                wSW != null &&
                pValue != null &&
                pValue.equals(wSW.getObject())) {
                pSpinner.setSelection(wI);
                wFound = true;
                break scan_list;
            }
        }
        if (!wFound) {
            if (pValue == null) {
                wAA.add(SW_NOT_SELECTED);
                pSpinner.setSelection(wAA.getOriginalCount() - 1);
            }
            else {
                wAA.add(new SpinnerWrapper(pValue, pPropertyDef));
                pSpinner.setSelection(wAA.getCount() - 1);
            }
        }

        // Refresh.
        int wHold = pSpinner.getSelectedItemPosition();
        pSpinner.setAdapter(wAA);
        pSpinner.setSelection(wHold);
    }
    
    /**
     * Posts the reload to the Handler's thread; the spinner overload of loadValues keeps the
     * existing selection.
     */
    static private void loadOnUiThread(Handler pHandler, final MultiSelectionSpinner pSpinner,
                                                final List<Object> pValues, final WSPropertyDef pPD) {
        Runnable wUpdateUi = new Runnable() {
            @Override
            public void run() {                
                loadValues(pSpinner, pValues, pPD);
            }
        };
        pHandler.post(wUpdateUi);
    }    

    /**
     * Removes the marker entries so that repeated setValue calls do not add more of them.
     */
    static private void purgeSpecialValues(MultiSelectionSpinner pSpinner) {
        // Clear out any generated or passed in SW objects for special values.
        SpinnerArrayAdapter wAA = (SpinnerArrayAdapter) pSpinner.getAdapter();
        for (int wI = 0; wI < wAA.getOriginalCount(); wI++) {
            SpinnerWrapper wSW = (SpinnerWrapper) wAA.getItem(wI);

            if ( isSpecialValue(wSW) ) {
                wAA.remove(wSW);
            }
        }
    }

}
