/*
 * Single-line text entry component with an entry sequence, text, alignment, color, placeholder and
 * bold, italic and underline flags. make reads each field from a property list with a default, and
 * entrySeq exposes the sequence through EntryCapable.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class TextField extends Component implements EntryCapable {
	
	public final int entrySeq;
	public final String text;
	public final TextAlignment textAlignment;
	public final Color textColor;
	public final boolean bold;
	public final boolean italic;
	public final boolean underline;
    /**
     * Empty rather than null when make finds no "Placeholder" entry.
     */
    public final String placeholder;
	
	public TextField(String pId, int pEntrySeq, String pText, TextAlignment pTextAlignment, Color pTextColor, String pPlaceholder, Edges pPadding, Binding pBinding, Layout pLayout, Color pBackgroundColor,
			boolean pBold, boolean pItalic, boolean pUnderline) {
		super(pId, pPadding, pBinding, pLayout, pBackgroundColor);
		this.entrySeq = pEntrySeq;
		this.text = pText;
		this.textAlignment = pTextAlignment;
		this.textColor = pTextColor;
		this.bold = pBold;
		this.italic = pItalic;
		this.underline = pUnderline;
		this.placeholder = pPlaceholder;
	}

	
	public static TextField make(Vector<Assoc<String, Object>> pProperties) {
		String wId = ImportTools.getId(pProperties);

		String wText = ImportTools.getString("Text", pProperties, "");
		// When no "EntrySeq" entry exists the sequence is -1.
		int wEntrySeq = ImportTools.getInteger("EntrySeq", pProperties, -1);
		// Padding defaults to Padding.ZERO, while binding, layout and background color below
		// default to null.
		Edges wPadding = ImportTools.getEdges(Globals.PADDING, pProperties, Padding.ZERO);
		String wPlaceholder = ImportTools.getString("Placeholder", pProperties, "");

		// No key is passed here; ImportTools picks the alignment entry, and the fallback is Left.
		TextAlignment wTextAlignment = ImportTools.getTextAlignment(pProperties, TextAlignment.Left);
		// Text color falls back to black when "TextColor" is absent.
		Color wTextColor = ImportTools.getColor("TextColor", pProperties, Color.Black);
		
		Binding wBinding = ImportTools.getBinding(Globals.BINDING, pProperties, null);
		Layout wLayout = ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
		Color wBackgroundColor =ImportTools.getColor(Globals.BACKGROUND_COLOR, pProperties, null);
		// Each style flag is false unless its property is present.
		boolean wBold = ImportTools.getBoolean("Bold", pProperties, false);
		boolean wItalic = ImportTools.getBoolean("Italic", pProperties, false);
		boolean wUnderline = ImportTools.getBoolean("Underline", pProperties, false);
		// The placeholder goes before padding, matching the constructor's parameter order, which
		// differs from TextArea's.
		return new TextField(wId, wEntrySeq, wText, wTextAlignment, wTextColor, wPlaceholder, wPadding, wBinding, wLayout, wBackgroundColor, wBold, wItalic, wUnderline);
	}

	/**
	 * Satisfies EntryCapable by returning the entry sequence stored in the field.
	 */
	@Override
	public int entrySeq() {
		return this.entrySeq;
	}

	/**
	 * The bold, italic and underline flags do not appear in this text.
	 */
	public String defaultFormatted() {
		return "TextField(id=" + id + ",entrySeq=" + entrySeq + ",text=" + text + ",textAlignment=" + textAlignment + ",textColor=" + textColor + ",placeholder=" + placeholder + ",padding=" + padding + ",binding=" + binding + ",layout=" + layout + ",backgroundColor=" + backgroundColor + ")";
	}
}
