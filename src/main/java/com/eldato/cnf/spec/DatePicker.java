/*
 * Describes a date entry field with a text string, bold flag, alignment and text color, built from
 * parsed properties. make reads each setting through ImportTools with a fallback and passes them
 * to the constructor. entrySeq() reports the field's place in the entry order for EntryCapable.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class DatePicker extends Component implements EntryCapable  {

    public final int entrySeq;
    public final boolean bold;
    public final String text;
    public final TextAlignment textAlignment;
    public final Color textColor;


    public DatePicker(String id, int entrySeq, String text, boolean bold, TextAlignment textAlignment, Color textColor,
                      Edges padding, Binding binding, Layout layout, Color backgroundColor) {

        super(id, padding, binding, layout, backgroundColor);
        this.entrySeq = entrySeq;
        this.bold = bold;
        this.text = text;
        this.textAlignment = textAlignment;
        this.textColor = textColor;
    }

    public static DatePicker make(Vector<Assoc<String, Object>> properties) {

        String id = ImportTools.getId(properties);
        // Without these entries the sequence is -1 and the field is not bold, has empty text, is
        // left-aligned and is black.
        int entrySeq = ImportTools.getInteger("EntrySeq", properties, -1);
        boolean bold = ImportTools.getBoolean("Bold", properties, false);
        // Padding defaults to Padding.ZERO, while binding, layout and background color default to
        // null. With a null layout, resize keeps the parent's rect and logs an error.
        Edges padding = ImportTools.getEdges(Globals.PADDING, properties, Padding.ZERO);
        String text = ImportTools.getString("Text", properties, "");
        TextAlignment textAlignment = ImportTools.getTextAlignment(properties, TextAlignment.Left);
        Color textColor = ImportTools.getColor("TextColor", properties, Color.Black);
        Binding binding = ImportTools.getBinding(Globals.BINDING, properties, null);
        Layout layout = ImportTools.getLayout(Globals.LAYOUT, properties, null);
        Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, properties, null);

        return new DatePicker(id, entrySeq, text, bold, textAlignment, textColor, padding, binding, layout, backgroundColor);
    }

    @Override
    public int entrySeq() {
        return this.entrySeq;
    }

    @Override
    public String defaultFormatted() {
        return "DatePicker(id=" + id + ",entrySeq=" + entrySeq + ",text=" + text + ",bold=" + bold +
                ",textAlignment=" + textAlignment + ",textColor=" + textColor + ",padding=" + padding +
                ",binding=" + binding + ",layout=" + layout + ",backgroundColor=" + backgroundColor + ")";
    }
}
