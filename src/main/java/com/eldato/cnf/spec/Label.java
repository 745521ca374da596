/*
 * Text component settings: Label.make reads each setting from a property list through ImportTools,
 * using a default when a key is absent. It then passes the results to the constructor, which hands
 * the settings shared with other components to Component.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * <pre>
 * (Label 
 * 		Id="model-label"
 * 		Text="Model" 
 * 		Bold=true 
 * 		ShowReadability="false" 
 * 		TextAlignment="Center"
 * 		Layout=(Layout Column=(Column 1) Row=(Row 0))
 * 		(TextColor (Black))
 * 		)
 * </pre>
 *
 */
public class Label extends Component {

	public final String text;
	public final int numberOfLines;
	public final boolean bold;
	public final boolean italic;
	public final boolean underline;
	public final TextAlignment textAlignment;
	public final Color textColor;
	
	public Label(String pId, String pText, int pNumberOfLines, boolean pBold, boolean pItalic, boolean pUnderline, 
			TextAlignment pTextAlignment, Color pTextColor, Edges pPadding, 
			Binding pBinding, Layout pLayout, Color pBackgroundColor) {
		super(pId, pPadding, pBinding, pLayout, pBackgroundColor);
		text = pText;
		numberOfLines = pNumberOfLines;
		bold = pBold;
		italic = pItalic;
		underline = pUnderline;
		textAlignment = pTextAlignment;
		textColor = pTextColor;
	}
	
	/**
	 * Defaults for absent keys: empty text, one line, not bold, italic or underlined, Left
	 * alignment, black text, zero padding, and null binding, layout and background color. Bold,
	 * Italic and Underline must arrive as strings such as "true", and NumberOfLines as integer
	 * text such as "2".
	 */
	public static Label make(Vector<Assoc<String,Object>> pProperties) {
		String wId = ImportTools.getId(pProperties);
		
		String wText = ImportTools.getString("Text", pProperties, "");
		int wNumberOfLines = ImportTools.getInteger("NumberOfLines", pProperties, 1);
		boolean wBold = ImportTools.getBoolean("Bold", pProperties, false);
		boolean wItalic = ImportTools.getBoolean("Italic", pProperties, false);
		boolean wUnderline = ImportTools.getBoolean("Underline", pProperties, false);
		TextAlignment wTextAlignment = ImportTools.getTextAlignment(pProperties, TextAlignment.Left);
		Color wTextColor = ImportTools.getColor("TextColor", pProperties, Color.Black);
		
		Edges wPadding = ImportTools.getEdges(Globals.PADDING, pProperties, Padding.ZERO);
		Binding wBinding = ImportTools.getBinding(Globals.BINDING, pProperties, null);
		Layout wLayout = ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
		Color wBackgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, pProperties, null);
		
		return new Label(wId,wText,wNumberOfLines,wBold,wItalic,wUnderline,wTextAlignment,wTextColor,wPadding,wBinding,wLayout,wBackgroundColor);
	}

	@Override
	public String defaultFormatted() {
		return "Label(" +
				"id=" + id + ",text=" + text + ",numberOfLines=" + numberOfLines + 
				",bold=" + bold + ",textAlignment=" + textAlignment + ",textColor=" + textColor + 
				",padding=" + padding + ",binding=" + binding + ",layout=" + layout + ",backgroundColor=" + backgroundColor +
				")";
	}
}
