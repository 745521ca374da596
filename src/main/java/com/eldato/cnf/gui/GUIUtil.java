package com.eldato.cnf.gui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Utilities for GUI components.
 *
 */
public class GUIUtil {

    /**
     * Setup the font.
     */
    public static void setupFont(TextView pTextView, boolean pBold, boolean pItalic, boolean pUnderline) {
        // The last call that matches sets the style, so bold plus italic ends with BOLD_ITALIC.
        if (pBold)
            pTextView.setTypeface(pTextView.getTypeface(), Typeface.BOLD);
        if (pItalic)
            pTextView.setTypeface(pTextView.getTypeface(), Typeface.ITALIC);
        if (pBold && pItalic)
            pTextView.setTypeface(pTextView.getTypeface(), Typeface.BOLD_ITALIC);
        // Paint flags are combined, so other flags on the view are kept.
        if (pUnderline)
            pTextView.setPaintFlags(pTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

}
