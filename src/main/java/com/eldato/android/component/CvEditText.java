package com.eldato.android.component;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Customized EditText that:
 * <p>
 * 1) permits multiple lines
 * 2) clears the IME no-enter-action flag, thus showing the ENTER/RETURN key instead of an action button like "Go"
 * This allows multiline input and also any newlines from the clipboard to be inserted properly.
 */
public class CvEditText extends EditText {

    public CvEditText(final Context context) {
        super(context);
        initDefaults();
    }

    public CvEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        final InputConnection conn = super.onCreateInputConnection(outAttrs);
        // Must run after super, which fills outAttrs. Clearing the flag brings back the Enter key
        // so newlines can be typed.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }

    private void initDefaults() {
        setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Caps the visible height at 20 lines. Longer text scrolls inside the field.
        setMaxLines(20);
        setSingleLine(false);
    }

}
