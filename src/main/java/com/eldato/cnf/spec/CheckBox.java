/*
 * Describes a check box entry field built from parsed properties. make reads each setting through
 * ImportTools with a fallback and passes them to the constructor. entrySeq() reports the box's
 * place in the entry order for EntryCapable.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class CheckBox extends Component implements EntryCapable {

    public final int entrySeq;
    public final Color checkedColor;
    public final Color uncheckedColor;
    public final Color lineColor;
    public final double lineWidth;
    public final String radioGroup;

    public CheckBox(String id, int entrySeq, Color checkedColor, Color uncheckedColor, Color lineColor, double lineWidth, String radioGroup,
                    Edges padding, Binding binding, Layout layout, Color backgroundColor) {

        super(id, padding, binding, layout, backgroundColor);
        this.entrySeq = entrySeq;
        this.checkedColor = checkedColor;
        this.uncheckedColor = uncheckedColor;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.radioGroup = radioGroup;
    }

    public static CheckBox make(Vector<Assoc<String, Object>> properties) {

        String id = ImportTools.getId(properties);
        // A missing EntrySeq gives -1, a missing LineWidth gives 0.0 and a missing RadioGroup
        // gives null.
        int entrySeq = ImportTools.getInteger("EntrySeq", properties, -1);
        Color checkedColor = ImportTools.getColor(Globals.CHECKED_COLOR, properties, Globals.defaultCheckedColor);
        // The unchecked color has no default and stays null when not given, while the checked
        // color falls back to a global default.
        Color uncheckedColor = ImportTools.getColor(Globals.UNCHECKED_COLOR, properties, null);
        // The line color is always black and is not read from the properties.
        Color lineColor = Color.Black;
        double lineWidth = ImportTools.getDouble("LineWidth", properties, 0.0);
        String radioGroup = ImportTools.getString("RadioGroup", properties, null);
        // Padding defaults to Padding.ZERO, and binding, layout and background color default to
        // null. With a null layout, resize keeps the parent's rect and logs an error.
        Edges padding = ImportTools.getEdges(Globals.PADDING, properties, Padding.ZERO);
        Binding binding = ImportTools.getBinding(Globals.BINDING, properties, null);
        Layout layout = ImportTools.getLayout(Globals.LAYOUT, properties, null);
        Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, properties, null);

        return new CheckBox(id, entrySeq, checkedColor, uncheckedColor, lineColor, lineWidth, radioGroup, padding, binding, layout, backgroundColor);
    }

    public int entrySeq() {
        return this.entrySeq;
    }

    public String defaultFormatted() {
        return "CheckBox(id=" + id + ",entrySeq=" + entrySeq + ",checkedColor=" + checkedColor + ",lineColor=" + lineColor + ",lineWidth=" + lineWidth + ",padding=" + padding + ",radioGroup=" + radioGroup + ",binding=" + binding + ",layout=" + layout + ",backgroundColor=" + backgroundColor + ",)";
    }
}
