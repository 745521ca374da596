/*
 * Shows a property's raw numeric value on a LabeledChart instead of a text widget. The controller
 * is read-only and has no action list or maintenance host, so no action icons are created.
 * Formatting and annotation are bypassed: getFormattedValue returns the raw model value and
 * loadValue passes it straight to setValue. After each bind, the foreground and background colours
 * from the record's data annotations are applied to a bar or gauge chart.
 */
package com.eldato.android.field.controller;

import android.view.View;

import com.eldato.android.component.ComponentChartBar;
import com.eldato.android.component.ComponentChartGauge;
import com.eldato.android.component.LabeledChart;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.AsyncImageMetrics;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.DataAnnotationSource;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

/**
 * A gui field for charts such as bar charts and gauges.
 */
public class ChartController extends AbstractFieldController implements SingleViewController {

    protected LabeledChart fChart;

    public ChartController(DialogModel pDialogModel, WSPropertyDef pPropertyDef, AsyncImageLoader pImageLoader, LabeledChart pChart) {
        // Read-only with no cell def, host or action list, so performOneTimeBinding adds nothing.
        super(pDialogModel, pPropertyDef, false, null, pImageLoader, null, null);
        fChart = pChart;
    }

    public LabeledChart getChart() {
        return fChart;
    }

    @Override
    public Object getValue() {
        return getChart().getValue();
    }

    @Override
    public void setValue(Object pValue) {
        // Non-numeric values, including null and strings, leave the chart showing its previous
        // value.
        if (pValue instanceof Number) {
            getChart().setValue(pValue);
        }
    }

    @Override
    public View getView() {
        return getChart();
    }

    @Override
    public void bind(EditorModel pEditorModel) {
        super.bind(pEditorModel); // super.bind does 1 time binding & load value
        // The colours are applied after super.bind, so they are set on the freshly loaded value,
        // and they are read from the editor record for this property.
        applyAnnotations(DataAnnotation.getForegroundColor(pEditorModel.getEditorRecord(), fPropertyName), DataAnnotation.getBackgroundColor(pEditorModel.getEditorRecord(), fPropertyName));
    }

    @Override
    public void bind(QueryModel pQueryModel, QueryRecord pQueryRecord) {
        super.bind(pQueryModel, pQueryRecord); // super.bind does 1 time binding & load value
        applyAnnotations(DataAnnotation.getForegroundColor(pQueryRecord, fPropertyName), DataAnnotation.getBackgroundColor(pQueryRecord, fPropertyName));
    }

    protected void applyAnnotations(Integer pForegroundColor, Integer pBackgroundColor) {
        // Only bar and gauge charts take colours; any other LabeledChart ignores them.
        if (getView() instanceof ComponentChartBar) {
            ((ComponentChartBar) getView()).applyAnnotations(pForegroundColor, pBackgroundColor);
        } else if (getView() instanceof ComponentChartGauge) {
            ((ComponentChartGauge) getView()).applyAnnotations(pForegroundColor, pBackgroundColor);
        }
    }

    @Override
    protected Object getFormattedValue(QueryRecord pQueryRecord) {
        // Returns the raw value with no formatting or string conversion, so numbers reach setValue
        // as Numbers.
        return getEditorModelValue(pQueryRecord);
    }

    @Override
    protected void loadValue(Object pFormattedValue, DataAnnotationSource pAnnotationSource, AsyncImageMetrics pAIM) {
        // Given the chart handles annotations and the HTML instruction WITHIN, pull the raw value not formatted or annotated!
        setValue(pFormattedValue);
    }
}
