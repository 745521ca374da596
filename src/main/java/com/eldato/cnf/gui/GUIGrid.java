/*
 * Container wrapper for a grid spec, adding nothing to the container behaviour beyond the typed
 * grid() accessor.
 */
package com.eldato.cnf.gui;

import com.eldato.cnf.spec.Grid;
import com.eldato.cnf.spec.Spec;

public class GUIGrid extends GUIContainer {

    public GUIGrid(Grid pGrid, GUIViewDelegate pController) {
        super(pGrid, pController);
    }

    /**
     * The spec must be a Grid, or the cast throws.
     */
    public static GUIGrid make(Spec pSpec, GUIViewDelegate pController) {
        Grid wGrid = (Grid) pSpec;
        GUIGrid wAnswer = new GUIGrid(wGrid, pController);

        return wAnswer;
    }

    public Grid grid() {
        return (Grid) component;
    }

}
