/*
 * Builds the top-level Container of a specification from a property list, adding a Settings object
 * and two display flags to the inherited id, padding, binding, layout, background color and
 * children. make reads each value through ImportTools with a fallback; topForm walks parent links
 * up to the root Form.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Top level container within a Specification
 * 
 *
 */
public class Form extends Container {

    static {
        Logger.todo("Add specific font support for all text related components");
    }

    public final Settings settings;
    public final boolean hideControlFraming;
    public final boolean hideSaveCancelButtons;

    public Form(final String pId, final Edges pPadding, final Binding pBinding, Layout pLayout, final Color pBackgroundColor,
            final Vector<Component> pChildren, final Settings pSettings, final boolean pHideControlFraming,
            final boolean pHideSaveCancelButtons) {
        super(pId, pPadding, pBinding, pLayout, pBackgroundColor, pChildren);
        this.settings = pSettings;
        this.hideControlFraming = pHideControlFraming;
        this.hideSaveCancelButtons = pHideSaveCancelButtons;
    }

    /**
     * Padding is never read from the properties here and is always null; children fall back to an
     * empty Vector and settings to null.
     */
    public static Form make(final Vector<Assoc<String, Object>> pProperties) {
        String wId = ImportTools.getId(pProperties);
        Edges wPadding = null;
        Binding wBinding = ImportTools.getBinding(Globals.BINDING, pProperties, null);
        Layout wLayout = ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
        Color wBackgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, pProperties, null);
        Vector<Component> wChildren = ImportTools.getVector(Globals.CHILDREN, pProperties, Vector.<Component>empty());
        Settings wSettings = ImportTools.getSettings(pProperties, null);
        // Control framing is hidden unless the list says otherwise, while the save and cancel
        // buttons show by default; the Boolean results are unboxed into the constructor's
        // primitive parameters.
        Boolean wHideControlFraming = ImportTools.getBoolean(Globals.HIDE_CONTROL_FRAMING, pProperties, true);
        Boolean wHideSaveCancelButtons = ImportTools.getBoolean(Globals.HIDE_SAVE_CANCEL_BUTTONS, pProperties, false);
        return new Form(wId, wPadding, wBinding, wLayout, wBackgroundColor, wChildren, wSettings, wHideControlFraming,
                wHideSaveCancelButtons);

    }

    @Override
    public String defaultFormatted() {
        // Settings and the two flags are left out of this text.
        return "Form(id=" + this.id + ",padding=" + this.padding + ",binding=" + this.binding + ",layout=" + this.layout
                + ",backgroundColor=" + this.backgroundColor + ",children=" + this.children + ")";
    }

    @Override
    public Form topForm() {
        // Recurses through parent() until a Form without a parent is reached; a Form with no
        // parent returns itself.
        return this.parent() != null ? this.parent().topForm() : this;
    }
}
