/*
 * Static helpers for null-tolerant string comparison and trimming, line-ending normalization, and
 * splitting or reshaping identifiers.
 */
package com.eldato.soi.v02.connector.util;

public class StringUtil {

    public static final String normalizeCRLF(String pInput) {
        String wAnswer = pInput;
        if (pInput != null) {
            // CR LF pairs are replaced first so each pair becomes one newline, not two; a null
            // input is returned as null.
            wAnswer = wAnswer.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
        }
        return wAnswer;
    }

    public static final String generatePropertyName(String pPrefixedString) {
        // Drops the first character and lowercases the second, so "fUserName" becomes "userName";
        // input shorter than two characters throws.
        return pPrefixedString.substring(1, 2).toLowerCase() + pPrefixedString.substring(2);
    }

    public static final boolean isEqual(String pOne, String pTwo) {
        // Two nulls are equal; one null never equals a non-null.
        return (pOne == pTwo ? true : (pOne != null && pTwo != null ? pOne.equals(pTwo) : false));
    }

    public static final boolean isNotEqual(String pOne, String pTwo) {
        return !isEqual(pOne, pTwo);
    }

    public static final String nullSafeTrim(String pString) {
        String wAnswer = "";
        if (pString != null) {
            wAnswer = pString.trim();
        }
        return wAnswer;
    }

    public static final String parseUnqualifiedClassName(String pClassName) {
        String wAnswer = pClassName;
        int wIndex = pClassName.lastIndexOf('.');
        if (wIndex > -1) {
            wAnswer = pClassName.substring(wIndex + 1);
        }
        return wAnswer;
    }

    /**
     * A separator goes before an uppercase letter that follows a lowercase one, or that ends an
     * uppercase run followed by lowercase, and the first letter is capitalized: "XMLParserTest"
     * with " " gives "XML Parser Test", and "userName" gives "User Name".
     */
    public static final String parseWords(String pName, String pSeparator) {
        String wAnswer = "";
        for (int wI = 0; wI < pName.length(); wI++) {
            char wChar = pName.charAt(wI);
            if (wI == 0) {
                if (Character.isLowerCase(wChar)) {
                    wChar = Character.toUpperCase(wChar);
                }
            } else if (Character.isUpperCase(wChar)) {
                char wPrevChar = pName.charAt(wI - 1);
                if (Character.isLowerCase(wPrevChar)) {
                    wAnswer += pSeparator;
                } else {
                    int wNextI = wI + 1;
                    if (wNextI < pName.length()) {
                        char wNextChar = pName.charAt(wNextI);
                        if (Character.isLowerCase(wNextChar)) {
                            wAnswer += pSeparator;
                        }
                    }
                }
            }

            wAnswer += wChar;
        }
        return wAnswer;
    }
}
