/*
 * Declares what a GML view builder needs from its host: constants and properties to append or
 * update, menu actions to list and perform, an image loader, property specs by name, and the
 * EditText to focus.
 */
package com.eldato.gml;

import android.widget.EditText;

import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.util.AsyncImageLoader;

import java.util.List;
import java.util.Map;

public interface GMLViewSource extends MaintenanceHost {

	public abstract void appendConstant(String pName, String pValue);

	public abstract void appendProperty(String pName, String pValue);

	public abstract String[] getConstants();

	public abstract List<MenuAction> getActions();

	public abstract AsyncImageLoader getImageLoader();

	public abstract Map<String, GMLViewBuilder.GMLPropertySpec> getPropertySpecs();

	public abstract void performAction(MenuAction pAction);

	/**
	 * Same as the one-argument form, but also takes the index of a query record.
	 */
	public abstract void performAction(MenuAction pAction, int pQueryRecordIndex);

	public abstract void setFocusView(EditText pEditText);

	public abstract void updateConstant(String pName, String pValue);

	public abstract void updateProperty(String pName, String pValue);

}
