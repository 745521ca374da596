package com.selnero.java.client;

/**
 * Provides utility methods for reconciling the Locale string between the server and the client.
 */
public class CvLocaleUtil {

    /**
     * Given an arg for a locale string and a set of server provided locale values, determine the best fit locale
     *
     * @param pLocale String for this device's default locale
     * @param pAvail  String[] for the locales supported by the server
     * @return string for the preferred locale to use
     */
    public static String bestFitLocale(String pLocale, String[] pAvail) {
        // Filters candidates by language (chars 0-2), then country (chars 3-5), then variant (char
        // 6 onward); the separator positions are not compared. "en_US" against
        // {"fr_FR","en_GB","en_US"} keeps en_GB and en_US, then en_US. Returns null if no language
        // matches or pLocale is shorter than 2.
        String wAnswer = null;
        String wLocale = pLocale;
        // Copied because the filtering compacts matches in place.
        String[] wAvail = new String[pAvail.length];
        System.arraycopy(pAvail, 0, wAvail, 0, pAvail.length);
        int wAvailCount = 0;

        String wLang = "";
        String wCountry = "";
        String wVariant = "";

        // test the language
        if (wLocale.length() >= 2) {
            wLang = wLocale.substring(0, 2);
            for (int wI = 0; wI < wAvail.length; wI++) {
                if (wAvail[wI].length() >= 2) {
                    String wTest = wAvail[wI].substring(0, 2);
                    if (wLang.equals(wTest)) {
                        // Matches are compacted to the front in their original order, so the
                        // earliest entry in pAvail wins ties.
                        wAvail[wAvailCount] = wAvail[wI];
                        wAvailCount++;
                    }
                }
            }
        }
        // keep the best match so far
        if (wAvailCount > 0) {
            wAnswer = wAvail[0];
        }

        // test the country
        if (wLocale.length() >= 5) {
            int wAllCount = wAvailCount;
            wAvailCount = 0;
            wCountry = wLocale.substring(3, 5);
            for (int wI = 0; wI < wAllCount; wI++) {
                if (wAvail[wI].length() >= 5) {
                    String wTest = wAvail[wI].substring(3, 5);
                    if (wCountry.equals(wTest)) {
                        wAvail[wAvailCount] = wAvail[wI];
                        wAvailCount++;
                    }
                }
            }
        }
        // keep the best match so far
        if (wAvailCount > 0) {
            wAnswer = wAvail[0];
        }

        // test the variant
        if (wLocale.length() >= 7) {
            int wAllCount = wAvailCount;
            wAvailCount = 0;
            wVariant = wLocale.substring(6, wLocale.length());
            for (int wI = 0; wI < wAllCount; wI++) {
                if (wAvail[wI].length() >= 7) {
                    String wTest = wAvail[wI].substring(6, wAvail[wI].length());
                    if (wVariant.equals(wTest)) {
                        wAvail[wAvailCount] = wAvail[wI];
                        wAvailCount++;
                    }
                }
            }
        }
        // keep the best match
        if (wAvailCount > 0) {
            wAnswer = wAvail[0];
        }
        return wAnswer;
    }
}
