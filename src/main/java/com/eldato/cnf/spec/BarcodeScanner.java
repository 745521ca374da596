/*
 * Describes a barcode scanner component that carries only the common component settings: id,
 * padding, binding, layout and background color.
 */
package com.eldato.cnf.spec;

public class BarcodeScanner extends Component
{
	public BarcodeScanner(String pId,
			Edges pPadding,
			Binding pBinding,
			Layout pLayout,
			Color pBackgroundColor)
	{
		super(pId, pPadding, pBinding, pLayout, pBackgroundColor);
	}
	
	@Override
	public String defaultFormatted()
	{
		return("BarcodeScanner(id=" + id + ",padding=" + padding + ",binding=" + binding + ",layout=" + layout + ",backgroundColor=" + backgroundColor + ")");
	}
}
