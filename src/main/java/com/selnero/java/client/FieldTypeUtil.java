package com.selnero.java.client;

/**
 * Provides utility methods for testing to determine if pieces of data are a certain type of data.
 */

public class FieldTypeUtil {

    /**
     * Does test string qualify as an email format field
     *
     * @param pTestString the string to test
     * @return true when test string qualifies as an email format field
     */
    public static boolean isEmailFormat(Object pTestString) {
        boolean wAnswer = pTestString instanceof String;
        if (wAnswer) {
            wAnswer = isHtmlFormat(pTestString);
            if (wAnswer) {
                String wTest = (String) pTestString;
                int wI = wTest.indexOf('@');
                wAnswer = (wI > -1 && wI < (wTest.length() - 1) && wTest.indexOf('@', wI + 1) == -1);
            }
        }
        return wAnswer;
    }

    /**
     * Does this string qualify as an html link?
     *
     * @param pTestString the string to test
     * @return true when the string is recognized as a link
     */
    public static boolean isHtmlFormat(Object pTestString) {
        // Needs a dot, no spaces, and at least one character outside digits and ".,$%". "1,234.50"
        // is false and "x.y" is true. Non-strings are false.
        boolean wAnswer = pTestString instanceof String;
        if (wAnswer) {
            wAnswer = false;
            String wTest = (String) pTestString;
            if (wTest.indexOf('.') > -1
                    && wTest.indexOf(' ') == -1) {
                String wUnqualify = "0123456789.,$%";
                for (int wI = 0; wI < wTest.length(); wI++) {
                    if (wUnqualify.indexOf(wTest.charAt(wI)) == -1) {
                        wAnswer = true;
                        break;
                    }
                }
            }
        }
        return wAnswer;
    }

    /**
     * Does string qualify as a phone number
     *
     * @param pTestString the string to test
     * @return true when string qualifies as a phone number
     */
    public static boolean isPhoneFormat(Object pTestString) {
        // Every character must be a digit or one of "-+() ". An empty string is false, and "()" is
        // true.
        boolean wAnswer = pTestString instanceof String;
        if (wAnswer) {
            wAnswer = false;
            String wTest = (String) pTestString;
            for (int wI = 0; wI < wTest.length(); wI++) {
                if ("0123456789-+() ".indexOf(wTest.charAt(wI)) > -1) {
                    wAnswer = true;
                } else {
                    wAnswer = false;
                    break;
                }
            }
        }
        return wAnswer;
    }

}
