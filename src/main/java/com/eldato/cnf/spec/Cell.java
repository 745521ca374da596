/*
 * Builds a table-like container cell from parsed key/value properties and adds border widths and a
 * border color to what Container already holds. make reads each setting through ImportTools with a
 * fallback. The constructor then passes the children up to Container, which makes this cell their
 * parent.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Cell extends Container {

    public final Edges borderWidths;
    public final Color borderColor;

    public Cell(String id, Edges borderWidths, Color borderColor, Edges padding,
                Binding binding, Layout layout, Color backgroundColor, Vector<Component> children) {

        super(id, padding, binding, layout, backgroundColor, children);
        this.borderWidths = borderWidths;
        this.borderColor = borderColor;
    }

    public static Cell make(Vector<Assoc<String, Object>> properties) {

        String id = ImportTools.getId(properties);
        Edges borderWidths = ImportTools.getEdges(Globals.BORDER_WIDTHS, properties, Globals.defaultBorderWidths);
        Color borderColor = ImportTools.getColor(Globals.BORDER_COLOR, properties, Globals.defaultBorderColor);
        // Padding is never read from the properties, so a cell built here has null padding and
        // rectWithInsets returns its plain rect.
        Edges padding = null;
        Binding binding = ImportTools.getBinding(Globals.BINDING, properties, null);
        Layout layout = ImportTools.getLayout(Globals.LAYOUT, properties, null);
        Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, properties, null);
        // With no children entry the cell starts with an empty child list.
        Vector<Component> children = ImportTools.getVector(Globals.CHILDREN, properties, Vector.<Component>empty());

        return new Cell(id, borderWidths, borderColor, padding, binding, layout, backgroundColor, children);
    }

    @Override
    public String defaultFormatted() {
        return "Cell(id=" + id + ",borderWidths=" + borderWidths + ",borderColor=" + borderColor +
                ",binding=" + binding + ",layout=" + layout + ",backgroundColor=" + backgroundColor + ",children=" + children + ")";
    }
}
