/*
 * Formats numbers for display without locale support, inserting a comma between groups of three
 * whole digits and leaving the fraction as written. Both formatNumber overloads and formatCurrency
 * route through formatWithThousandsSeparators, unless output is for maintenance or the field is
 * typed as an unformatted number. Percentages are scaled by 100 and truncated to a whole number.
 * The separator characters are cached in static fields on first use and shared by all instances.
 */
package com.selnero.java.client;

import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DataDictionary;

import java.math.BigDecimal;

/**
 * Implements simple formatting of data fields. Mainly used when locales are not used,
 * but a locale implementation is not mandatory.
 */
public class CvSimpleFormatter implements CvFormatter {

    /**
     * Zero marks a separator not yet determined; the getters fill it in on first call.
     */
    protected static char fThousandsSeparator = 0;
    protected static char fDecimalSeparator = 0;

    /**
     * Given a string containing a number, format with thousands-separators.
     *
     * @param sourceNumber String to be separated
     * @return A thousands-separated string
     */
    public String formatWithThousandsSeparators(String sourceNumber) {
        String result = "";
        String whole = sourceNumber;
        String fract = "";
        String sign = "";

        char wDecSeparator = getDecimalSeparator();
        char wThousandsSeparator = getThousandsSeparator();

        // The fraction keeps its separator, so "-1234567.89" splits into "-1234567" and ".89".
        int DOT = sourceNumber.indexOf(wDecSeparator);
        if (DOT > -1) {
            whole = sourceNumber.substring(0, DOT);
            fract = sourceNumber.substring(DOT, sourceNumber.length());
        }

        // keep the sign out of the digit groups
        if (whole.startsWith("-")) {
            sign = "-";
            whole = whole.substring(1);
        }

        // Groups are peeled from the right: "1234567" yields "567", then "234,567", and the
        // leftover "1" is prepended below to give "1,234,567".
        while (whole.length() > 3) {
            String segment = whole.substring(whole.length() - 3, whole.length());
            whole = whole.substring(0, whole.length() - 3);
            // result stays the same empty literal until the first group is added, so this
            // reference test tells whether a separator is needed.
            if (result != "")
                result = segment + wThousandsSeparator + result;
            else
                result = segment;
        }
        if (result == "")
            result = whole;
        else
            result = whole + wThousandsSeparator + result;

        return sign + result + fract;
    }

    @Override
    public String formatCurrency(BigDecimal pValue, WSPropertyDef pPD) {
        // Currency gets no symbol here and is formatted exactly like a number.
        String wAnswer = formatNumber(pValue, pPD, false);
        return wAnswer;
    }

    @Override
    public String formatNumber(BigDecimal pValue, WSPropertyDef pPD, boolean pForMaint) {

        // Maintenance output uses BigDecimal.toString, which may be in exponent form, while
        // display output uses toPlainString before grouping.
        String wAnswer = pValue.toString();
        if (!pForMaint) {
            if (!pPD.isDataDictType(DataDictionary.KEY_UNFORMATTED_NUMBER)) {
                wAnswer = formatWithThousandsSeparators(pValue.toPlainString());
            }
        }
        return wAnswer;
    }

    @Override
    public String formatNumber(Integer pValue, WSPropertyDef pPD, boolean pForMaint) {

        String wAnswer = pValue.toString();
        if (!pForMaint) {
            if (!pPD.isDataDictType(DataDictionary.KEY_UNFORMATTED_NUMBER)) {
                wAnswer = formatWithThousandsSeparators(wAnswer);
            }
        }
        return wAnswer;
    }

    @Override
    public String formatPercentage(BigDecimal pValue, WSPropertyDef pPD) {
        // Scaled and truncated toward zero, so 0.125 gives "12" and -0.129 gives "-12".
        double dPercent = pValue.doubleValue() * 100;
        long wV = new Double(dPercent).longValue();
        return Long.toString(wV);
    }

    // not implemented for this formatter
    @Override
    public void setCurrencySymbolOverride(String pCurrencySymbol) {
    }

    protected static char getDecimalSeparator() {
        if (fDecimalSeparator == 0) {
            // The character between the two digits of the converted "1.1" is taken as the decimal
            // separator.
            fDecimalSeparator = Double.valueOf("1.1").toString().charAt(1);
            if (fDecimalSeparator == '1') {
                // no separator in the text, fall back to '.'
                fDecimalSeparator = '.';
            }
        }
        return fDecimalSeparator;
    }

    /**
     * Convert a string value from scientific notation to decimal notation.
     * This method is not used for this formatter.
     *
     * @param pSN String from scientific notation
     * @return String in decimal notation
     */
    protected String fromScientificNotationNotUsed(String pSN) {
        String wAnswer = pSN;
        // Only a one- or two-digit exponent right after the E is read: "1.23E5" copies "1", then
        // "23", then pads three zeros to give "123000". Fraction digits beyond the exponent keep
        // the separator.
        if (pSN.indexOf('E') > -1) {
            wAnswer = "";
            char wDecSeparator = getDecimalSeparator();
            int wI = pSN.length();
            int wDecPartLength = -1;
            int wEAt = -1;
            if (wI > 3) {
                if (pSN.charAt(wI - 2) == 'E') {
                    wDecPartLength = Integer.parseInt(pSN.substring(wI - 1, wI));
                    wEAt = wI - 2;
                } else if (pSN.charAt(wI - 3) == 'E') {
                    wDecPartLength = Integer.parseInt(pSN.substring(wI - 2, wI));
                    wEAt = wI - 3;
                }
                for (wI = 0; wI < wEAt && pSN.charAt(wI) != wDecSeparator; wI++) {
                    wAnswer += pSN.charAt(wI);
                }
                wI++;
                int wStop = wI + wDecPartLength;
                for (; wI < wEAt && wI < wStop; wI++) {
                    wAnswer += pSN.charAt(wI);
                }
                for (; wI < wStop; wI++) {
                    wAnswer += "0";
                }
                if (wI < wEAt) {
                    wAnswer += wDecSeparator;
                    wAnswer += pSN.substring(wI, wEAt);
                }
            }
        }
        return wAnswer;
    }

    protected char getThousandsSeparator() {
        if (fThousandsSeparator == 0) {
            // A comma, unless the shared static field was already set to another character.
            fThousandsSeparator = ',';
        }
        return fThousandsSeparator;
    }
}
