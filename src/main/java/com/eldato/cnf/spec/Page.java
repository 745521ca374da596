/*
 * Builds a page container from a parsed property list. make reads the id, binding, layout,
 * background color and children, and the constructor hands them to Container, putting a default
 * layout in place when none is given.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Page extends Container {

	public static Page make(Vector<Assoc<String, Object>> pProperties) {
		String wId = ImportTools.getId(pProperties);
		// Padding is never read from the properties, so a page built by make always passes null
		// padding up to Container.
		Edges wPadding = null;
		Binding wBinding = ImportTools.getBinding(Globals.BINDING, pProperties, null);
		Layout wLayout = ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
		Color wBackgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, pProperties, null);
		// With no children entry the page gets an empty vector rather than null.
		Vector<Component> wChildren = ImportTools.getVector(Globals.CHILDREN, pProperties, Vector.<Component>empty());
		return new Page(wId, wPadding, wBinding, wLayout, wBackgroundColor, wChildren);
	}

	public Page(String pId, Edges pPadding, Binding pBinding, Layout pLayout, Color pBackgroundColor, Vector<Component> pChildren) {
		// A null layout, which make passes whenever the properties hold none, is replaced by a
		// fresh Layout, so Container always receives a non-null layout from this class.
		super(pId, pPadding, pBinding, pLayout == null ? new Layout() : pLayout, pBackgroundColor, pChildren);
	}
	
	public String defaultFormatted() {
		return "Page(id=" + id + ",padding=" + padding + ",binding=" + binding +  ",layout=" + layout + ",backgroundColor=" + backgroundColor + ",children=" + children + ")";
	}
}
