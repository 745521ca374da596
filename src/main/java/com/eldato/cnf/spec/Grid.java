/*
 * Describes a grid-shaped container whose make reads binding, layout, background color and
 * children from a property list and passes them unchanged to Container; it adds no fields of its
 * own.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Matrix of components
 * 
 *
 */
public class Grid extends Container {

    public Grid(final String pId, final Edges pPadding, final Binding pBinding, Layout pLayout, final Color pBackgroundColor,
            final Vector<Component> pChildren) {
        super(pId, pPadding, pBinding, pLayout, pBackgroundColor, pChildren);
    }

    public static Grid make(final Vector<Assoc<String, Object>> pProperties) {
        String wId = ImportTools.getId(pProperties);
        // Padding is never read from the list, so every Grid from make has null padding.
        Edges wPadding = null; // default
        Binding wBinding = ImportTools.getBinding(Globals.BINDING, pProperties, null);
        Layout wLayout = ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
        Color wBackgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, pProperties, null);
        // Children default to an empty Vector, so a grid with no children key still gets a
        // non-null list.
        Vector<Component> wChildren = ImportTools.getVector(Globals.CHILDREN, pProperties, Vector.<Component>empty());
        return new Grid(wId, wPadding, wBinding, wLayout, wBackgroundColor, wChildren);
    }

    @Override
    public String defaultFormatted() {
        return "Grid(id=" + this.id + ",padding=" + this.padding + ",binding=" + this.binding + ",layout=" + this.layout
                + ",backgroundColor=" + this.backgroundColor + ",children=" + this.children + ")";
    }

}
