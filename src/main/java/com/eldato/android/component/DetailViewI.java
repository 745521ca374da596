/*
 * Contract for detail views that show one property, bound either to an editor model or to a query
 * model with one record, and that reload their value from it.
 */
package com.eldato.android.component;

import com.eldato.android.field.controller.ValueHolder;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.EditorModel;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

public interface DetailViewI extends ValueHolder {

    void bind(final EditorModel pEditorModel);

    void bind(final QueryModel pQueryModel, final QueryRecord pQueryRecord);

    String getPropertyName();

    WSPropertyDef getPropertyDef();

    void loadValue(QueryRecord queryRecord);

    void loadValue();

    void requestFocusWithKeyboard();
}
