package com.selnero.java.client;

/**
 * Implements access to a few extra native functions
 */
public interface NativeApplication {
    /**
     * Makes the device beep
     */
    void beep();

    /**
     * Attempt to close the application
     *
     * @param pArg the close argument
     */
    void closeApplication(boolean pArg);

    /**
     * Presents the device's interface for starting a phone call and dialing this phone number
     *
     * @param pNumber the number to dial
     */
    void dialNumber(String pNumber);

    /**
     * @return an array of available locale strings
     */
    String[] getAvailLocales();

    /**
     * @return the default locale for this device
     */
    String getDefaultLocale();

    /**
     * Returns value of a given property
     */
    String getProperty(String pName);

    /**
     * Tests false when the target device is not recognized as being a Blackberry
     *
     * @return true when the target device is recognized as a Blackberry
     */
    boolean isBlackBerry();

    /**
     * Tests false when the target device does not support string formatting
     *
     * @return true or false as formatting is supported, or not
     */
    boolean isFormattingSupported();

    /**
     * Presents the device's interface for starting an email dialog
     *
     * @param pEmailAddr the address to mail to
     */
    void mailTo(String pEmailAddr);

    /**
     * Navigate to the provided url
     * @param pURL the url to open
     */
    void navigateTo(String pURL);
}
