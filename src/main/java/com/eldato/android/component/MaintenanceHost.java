/*
 * Callbacks a field editor makes to its host, each keyed by property name: fill a spinner, report
 * focus gained and lost, report a pending value change with old and new values, and run a menu
 * action.
 */
package com.eldato.android.component;

import com.eldato.soi.v02.connector.json.WSMenuDef;

public interface MaintenanceHost {

	void loadSpinnerValues(MultiSelectionSpinner pSpinner, String pPropertyName);
	void onFocusGained(String pPropertyName);
	void onFocusLost(String pPropertyName);
	void onPendingValuesChange(String pPropertyName, Object pOldValue, Object pNewValue);
	void performAction(WSMenuDef pMenuDef);

}
