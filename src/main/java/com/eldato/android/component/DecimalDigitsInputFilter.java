package com.eldato.android.component;

import android.text.InputFilter;
import android.text.Spanned;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Constrains input to include a number of digits prior to the decimal point and a number of digits after the
 * decimal point, a decimal point, and a minus sign
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int fPostDecimal;
    private final int fPreDecimal;

    /**
     * Constructor
     * @param pPreDecimalDigits max digits prior to decimal point
     * @param pPostDecimalDigits max digits after decimal point
     */
    public DecimalDigitsInputFilter(final int pPreDecimalDigits, final int pPostDecimalDigits) {
        fPreDecimal = pPreDecimalDigits;
        fPostDecimal = pPostDecimalDigits;
    }

    /**
     * Called before the source text is inserted into the destination text.
     * Returning "" causes the insertion to fail and nothing to occur.
     * Returning null causes the insertion to proceed as normal.
     */
    public CharSequence filter(final CharSequence pSource, final int start, final int end,
                               final Spanned dest, final int dstart, final int dend) {

        // The separator comes from the default locale on every call, so a '.' is refused as a
        // separator where the locale uses ','.
        final DecimalFormatSymbols wDFS = DecimalFormatSymbols.getInstance(Locale.getDefault());
        final String wDS = Character.toString(wDFS.getDecimalSeparator());
        final String wInput = pSource.toString();
        if (wInput.equals("") ) {
            // empty input (e.g. a deletion) gets no special handling
        }
        //determine if destination text (input TextBox) contains a decimal separator
        int wDecimalSeparatorLoc = -1;  // index of the decimal point
        int wDestLen = dest.length();
        // Only the first separator in the current text is located. The text should never hold two,
        // because a second one is refused below.
        for (int i = 0; i < wDestLen; i++) {
            final char c = dest.charAt(i);
            if (Character.toString(c).equals(wDS)) {
                wDecimalSeparatorLoc = i;  // found the decimal point
                break;
            }
        }
        // cursor after decimal point enforcement case...
        if (wDecimalSeparatorLoc >= 0 && dend > wDecimalSeparatorLoc) {
            //a second decimal separator is refused
            if (wInput.equals(wDS)) { return ""; }
            //adding more digits after the decimal point? how many past the decimal have we added?
            if ((wDestLen - wDecimalSeparatorLoc) > fPostDecimal) { return ""; }  // too many past the decimal
        } else {  // cursor before decimal point (or no decimal point present) enforcement case...
            // Only digits before the separator count toward fPreDecimal.
            if (wDecimalSeparatorLoc > 0) {
                wDestLen = wDecimalSeparatorLoc;
            }  // length of digits prior to decimal point
            // A leading minus sign is not counted as a digit.
            if ((wDestLen > 0) && (dest.charAt(0) == '-')) {
                wDestLen--;
            }  // ignore "-" if present before decimal point
            // a second decimal separator is refused
            if ((wDecimalSeparatorLoc > 0) && (wInput.equals(wDS))) {
                return "";
            }
            // a decimal point may be added if post-decimal digits are allowed; anything else must stay
            // within the maximum digits prior to the decimal point
            if (((fPostDecimal <= 0) || !wInput.equals(wDS)) && (wDestLen >= fPreDecimal)) {
                return "";
            }
        }
        // null lets the insertion go through unchanged.
        return null;  // no change from default
    }

}
