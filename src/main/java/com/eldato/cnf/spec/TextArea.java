/*
 * Multi-line text entry component with an entry sequence, text, line count, text color and bold,
 * italic and underline flags. make reads each field from a property list with a default, and
 * entrySeq exposes the sequence through EntryCapable.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class TextArea extends Component implements EntryCapable {

	public final int entrySeq;
	public final String text;
	public final int numberOfLines;
	public final Color textColor;
	public final boolean bold;
	public final boolean italic;
	public final boolean underline;
	
	public TextArea(String pId, int pEntrySeq, String pText, int pNumberOfLines, Color pTextColor, Edges pPadding, Binding pBinding, Layout pLayout, Color pBackgroundColor,
			boolean pBold, boolean pItalic, boolean pUnderline) {
		super(pId, pPadding, pBinding, pLayout, pBackgroundColor);
		this.entrySeq = pEntrySeq;
		this.text = pText;
		this.numberOfLines = pNumberOfLines;
		this.textColor = pTextColor;
		this.bold = pBold;
		this.italic = pItalic;
		this.underline = pUnderline;
	}

	
	public static TextArea make(Vector<Assoc<String, Object>> pProperties) {
		String wId =  ImportTools.getId(pProperties);		
		// When no "EntrySeq" entry exists the sequence is -1.
		int wEntrySeq = ImportTools.getInteger("EntrySeq", pProperties, -1);
		String wText = ImportTools.getString("Text", pProperties, "");
		// Without a "NumberOfLines" entry the area shows one line.
		int wNumberOfLines = ImportTools.getInteger("NumberOfLines", pProperties, 1);
		Color wTextColor = ImportTools.getColor("TextColor", pProperties, Color.Black);
		// Padding defaults to Padding.ZERO, and text color to black just above.
		Edges wPadding = ImportTools.getEdges(Globals.PADDING, pProperties, Padding.ZERO);
		
		// Binding, layout and background color stay null when absent.
		Binding wBinding = ImportTools.getBinding(Globals.BINDING, pProperties, null);
		Layout wLayout = ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
		Color wBackgroundColor =ImportTools.getColor(Globals.BACKGROUND_COLOR, pProperties, null);
		// Each style flag is false unless its property is present.
		boolean wBold = ImportTools.getBoolean("Bold", pProperties, false);
		boolean wItalic = ImportTools.getBoolean("Italic", pProperties, false);
		boolean wUnderline = ImportTools.getBoolean("Underline", pProperties, false);
		return new TextArea(wId, wEntrySeq, wText, wNumberOfLines, wTextColor, wPadding, wBinding, wLayout, wBackgroundColor, wBold, wItalic, wUnderline);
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
		return "Label(id=" + id + ",entrySeq=" + entrySeq + ",text=" + text + ",numberOfLines=" + numberOfLines + ",textColor=" + textColor + ",padding=" + padding + ",binding=" + binding	+ ",layout=" + layout + ",backgroundColor=" + backgroundColor + ")";
	}
	
}
