package com.eldato.android;

import com.eldato.soi.v02.connector.json.WSPropertyDef;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/************************************************************************************************************
 *  Convert values entered in the user interface into values of the property's type
 ************************************************************************************************************/
public class PropertyConverter {

    // The decimal separator used in the local rendering
    static private String fDecimalSeparator =
            Character.toString(DecimalFormatSymbols.getInstance().getDecimalSeparator());

    /************************************************************************************************************
     * Convert the UI string to a value matching the property definition's type
     ************************************************************************************************************/
    static public Object convertFromUi(String pValue, WSPropertyDef pPD) {
        // Types not handled below return the input string unchanged. pPD must not be null, and for
        // numeric types neither may pValue, because length() is called on it.
        Object wReturnValue = pValue;
        // Input is entered in the local format; numeric types are reformatted into their US form
        if (pPD.getType().equals("DECIMAL")) {
            // An empty field or a lone separator, such as "," in a locale that uses a comma,
            // becomes zero instead of a parse error.
            if (pValue.length() == 0 || pValue.trim().equals(fDecimalSeparator)) {
                wReturnValue = BigDecimal.ZERO;
            } else if (pValue.trim().equals("-")) {
                // A lone minus sign, as typed before the digits of a negative number, also becomes
                // zero.
                wReturnValue = new BigDecimal(0);
            } else {
                // try to convert whatever string we have using local settings
                try {
                    // parse stops at the first character it cannot use, so "12abc" yields 12. It
                    // returns a Long for whole numbers and a Double otherwise.
                    Number wN = NumberFormat.getInstance().parse(pValue);
                    String wUS;
                    if (wN instanceof Double) {
                        // Formatting with Locale.US gives a "." separator that BigDecimal can
                        // read. %f keeps six places, so 1.5 becomes "1.500000" with scale 6.
                        wUS = String.format(Locale.US, "%f", wN);
                    } else {
                        wUS = String.format(Locale.US, "%d", wN);
                    }
                    wReturnValue = new BigDecimal(wUS);
                } catch (ParseException pE) {
                    String wMessage = "Unexpected error parsing numeric input: " + pValue;
                    AndroidHelper.displayToast(wMessage);
                    // If an exception, treat input as a 0
                    wReturnValue = BigDecimal.ZERO;
                }
            }
        } else if (pPD.getType().equals("INT") ||
                pPD.getType().equals("int")) {
            if (pValue.length() == 0 || pValue.trim().equals(fDecimalSeparator)) {
                wReturnValue = 0;
            } else {
                // try to convert whatever string we have using local settings
                try {
                    Number wN = NumberFormat.getInstance().parse(pValue);
                    // intValue drops any fraction, so 2.9 becomes 2.
                    wReturnValue = wN.intValue();
                } catch (ParseException pE) {
                    String wMessage = "Unexpected error parsing numeric input: " + pValue;
                    AndroidHelper.displayToast(wMessage);
                    // If an exception, treat input as a 0
                    wReturnValue = 0;
                }
            }
        } else if (pPD.getType().equals("LONG")) {
            if (pValue.length() == 0 || pValue.trim().equals(fDecimalSeparator)) {
                wReturnValue = 0L;
            } else {
                // try to convert whatever string we have using local settings
                try {
                    Number wN = NumberFormat.getInstance().parse(pValue);
                    wReturnValue = wN.longValue();
                } catch (ParseException pE) {
                    String wMessage = "Unexpected error parsing numeric input: " + pValue;
                    AndroidHelper.displayToast(wMessage);
                    // If an exception, treat input as a 0
                    wReturnValue = 0L;
                }
            }
        } else if (pPD.getType().equals("DATE")) {
            if (pValue != null) {
                if (pValue.trim().length() == 0) {
                    wReturnValue = null;
                } else {
                    try {
                        // Input must be ISO-8601 text. Anything unparseable is logged and becomes
                        // null, with no message to the user.
                        wReturnValue = new LocalDate(pValue);
                    } catch (Exception wE) {
                        wE.printStackTrace();
                        wReturnValue = null;
                    }
                }
            }
        } else if (pPD.getType().equals("DATE_TIME")) {
            if (pValue != null) {
                if (pValue.trim().length() == 0) {
                    wReturnValue = null;
                } else {
                    try {
                        wReturnValue = new LocalDateTime(pValue);
                    } catch (Exception wE) {
                        wE.printStackTrace();
                        wReturnValue = null;
                    }
                }
            }
        } else if (pPD.getType().equals("TIME")) {
            if (pValue != null) {
                if (pValue.trim().length() == 0) {
                    wReturnValue = null;
                } else {
                    try {
                        wReturnValue = new LocalTime(pValue);
                    } catch (Exception wE) {
                        wE.printStackTrace();
                        wReturnValue = null;
                    }
                }
            }
        } else if (pPD.getType().equals("BOOLEAN")) {
            // The match on TRUE or YES ignores case; anything else, including null, becomes false.
            wReturnValue = (pValue != null && (pValue.toUpperCase().equals("TRUE") || pValue.toUpperCase().equals("YES"))) ? true : false;
        }
        // Anything not listed is an implicit string
        return wReturnValue;
    }

}
