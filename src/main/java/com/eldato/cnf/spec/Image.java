/*
 * Describes an image component: make reads URL, aspect and resize modes, cap insets, padding,
 * picker and annotation flags and capture bounds from a property list, each with a fallback, and
 * the constructor stores them, turning the text "null" into a real null URL. The fields are final,
 * so an Image is fixed once built.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Represents an image to display, along with its aspect mode, resize mode, cap insets, padding, layout and background
 * 
 * 
 */
public class Image extends Component {

    public final String URLString;
    public final AspectMode aspectMode;
    public final ResizeMode resizeMode;
    public final Edges capInsets;
    public final boolean allowPicker;
    public final boolean allowPickOptions;
    public final boolean allowAnnotations;
    public final CaptureBounds captureBounds;

    /**
     * Argument order differs from Component's: id and URL come first and padding follows the cap
     * insets.
     */
    public Image(final String pId, final String pURLString, final AspectMode pAspectMode, final ResizeMode pResizeMode,
            final Edges pCapInsets, final Edges pPadding, final Binding pBinding, Layout pLayout, final Color pBackgroundColor,
            final boolean pAllowPicker, final boolean pAllowPickOptions, final boolean pAllowAnnotations, final CaptureBounds pCaptureBounds) {
        super(pId, pPadding, pBinding, pLayout, pBackgroundColor);
        // the literal text "null" means no URL
        if (pURLString != null && pURLString.equals("null")) {
            // A null argument stays null, the text "null" becomes null, and any other string,
            // including the empty one, is kept as is.
            URLString = null;
        } else {
            URLString = pURLString;
        }
        aspectMode = pAspectMode;
        resizeMode = pResizeMode;
        capInsets = pCapInsets;
        allowPicker = pAllowPicker;
        allowPickOptions = pAllowPickOptions;
        allowAnnotations = pAllowAnnotations;
        captureBounds = pCaptureBounds;
    }

    public static Image make(final Vector<Assoc<String, Object>> pProperties) {
        String wId = ImportTools.getId(pProperties);
        // An absent URL key yields "" rather than null, so the constructor's "null" check does not
        // apply to it.
        String wURLString = ImportTools.getString(Globals.URL, pProperties, "");
        // Unset modes fall back to Fit and Stretch; cap insets and padding both fall back to the
        // shared Padding.ZERO.
        AspectMode wAspectMode = ImportTools.getAspectMode(pProperties, AspectMode.Fit);
        ResizeMode wResizeMode = ImportTools.getResizeMode(pProperties, ResizeMode.Stretch);
        Edges wCapInsets = ImportTools.getEdges(Globals.CAP_INSETS, pProperties, Padding.ZERO);
        Edges wPadding = ImportTools.getEdges(Globals.PADDING, pProperties, Padding.ZERO);
        Binding wBinding = ImportTools.getBinding(Globals.BINDING, pProperties, null);
        Layout wLayout = ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
        Color wBackgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, pProperties, null);
        // All three picker and annotation flags are off unless set; capture bounds default to
        // null.
        boolean wAllowPicker = ImportTools.getBoolean(Globals.ALLOW_PICKER, pProperties, false);
        boolean wAllowPickOptions = ImportTools.getBoolean(Globals.ALLOW_PICK_OPTIONS, pProperties, false);
        boolean wAllowAnnotations = ImportTools.getBoolean(Globals.ALLOW_ANNOTATIONS, pProperties, false);
        CaptureBounds wCaptureBounds = ImportTools.getCaptureBounds(Globals.CAPTURE_BOUNDS, pProperties, null);

        return new Image(wId, wURLString, wAspectMode, wResizeMode, wCapInsets, wPadding, wBinding, wLayout, wBackgroundColor, wAllowPicker,
                wAllowPickOptions, wAllowAnnotations, wCaptureBounds);
    }

    @Override
    public String defaultFormatted() {
        // allowPickOptions and allowAnnotations are not part of this text.
        return "Image(id=" + this.id + ",URLString=" + this.URLString + ",aspectMode=" + this.aspectMode + ",resizeMode=" + this.resizeMode + ",capInsets="
                + this.capInsets + ",padding=" + this.padding + ",binding=" + this.binding + ",layout=" + this.layout + ",backgroundColor="
                + this.backgroundColor + ",allowPicker=" + this.allowPicker + ",captureBounds=" + this.captureBounds + ")";
    }

}
