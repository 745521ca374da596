/*
 * Holds three form-wide defaults (background color, border color and border widths), read from a
 * property list by make and fixed once constructed. make looks each value up through ImportTools
 * with null as the fallback, so a key absent from the list leaves that field null.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Defaults for <code>Components</code> within a <code>Form</code>
 * 
 *
 */
public class Defaults extends Property {

    public final Color backgroundColor;
    public final Color borderColor;
    public final Edges borderWidths;

    public Defaults(final Color pBackgroundColor, final Color pBorderColor, final Edges pBorderWidths) {
        backgroundColor = pBackgroundColor;
        borderColor = pBorderColor;
        borderWidths = pBorderWidths;
    }

    /**
     * The three lookups are independent, each reading its own key, so their order does not matter.
     */
    public static Defaults make(final Vector<Assoc<String, Object>> pProperties) {
        Color wBackgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, pProperties, null);
        Color wBorderColor = ImportTools.getColor(Globals.BORDER_COLOR, pProperties, null);
        Edges wBorderWidths = ImportTools.getEdges(Globals.BORDER_WIDTHS, pProperties, null);
        return new Defaults(wBackgroundColor, wBorderColor, wBorderWidths);
    }

    @Override
    public String defaultFormatted() {
        return "Defaults(backgroundColor=" + backgroundColor + "," + "borderColor=" + borderColor + "," + "borderWidths=" + borderWidths
                + "," + ")";
    }

}
