/*
 * Component for capturing a signature, carrying a line color and capture bounds besides the common
 * component fields. make reads every field from a property list, and the constructor passes the
 * shared fields to Component.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class SignatureCapture extends Component {
	
	/**
	 * Null when make finds no LINE_COLOR entry.
	 */
	public final Color lineColor;
	/**
	 * Null when make finds no CAPTURE_BOUNDS entry.
	 */
	public final CaptureBounds captureBounds;

	public SignatureCapture(String pId, Edges pPadding, Binding pBinding, Layout pLayout, Color pBackgroundColor, Color pLineColor, CaptureBounds pCaptureBounds) {
		super(pId, pPadding, pBinding, pLayout, pBackgroundColor);
		this.lineColor = pLineColor;
		this.captureBounds = pCaptureBounds;
	}

	public String defaultFormatted() {
		return "SignatureCapture(id=" + id + ",padding=" + padding + ",binding=" + binding + ",layout=" + layout + ",backgroundColor=" + backgroundColor + ",lineColor=" + lineColor + ")";
	}

	public static SignatureCapture make(Vector<Assoc<String, Object>> pProperties) {
		String wId = ImportTools.getId(pProperties);
		// Padding falls back to Padding.ZERO, while binding, layout and both colors fall back to
		// null.
		Edges wPadding = ImportTools.getEdges(Globals.PADDING, pProperties, Padding.ZERO);
		Binding wBinding = ImportTools.getBinding(Globals.BINDING, pProperties, null);
		Layout wLayout = ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
		Color wBackgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, pProperties, null);
		Color wLineColor = ImportTools.getColor(Globals.LINE_COLOR, pProperties, null);
		CaptureBounds wCaptureBounds = ImportTools.getCaptureBounds(Globals.CAPTURE_BOUNDS, pProperties, null);
		return new SignatureCapture(wId, wPadding, wBinding, wLayout, wBackgroundColor, wLineColor, wCaptureBounds);
	}
}
