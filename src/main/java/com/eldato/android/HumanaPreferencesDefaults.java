/*
 * Fixed per-tenant answers that override the base EldatoPreferencesDefaults. Every method returns
 * a constant, so these settings for this tenant can only be changed by editing this subclass, not
 * at run time.
 */
package com.eldato.android;

/************************************************************************************************************
 *  Key preferences for this tenant
 ************************************************************************************************************/
public class HumanaPreferencesDefaults extends EldatoPreferencesDefaults {

    @Override
    public boolean alwaysShowTabs() {
        return true;
    }

    @Override
    public String getTenantId() {
        return "humana";
    }

    @Override
    public String getPlayStoreURL() {
        // Despite the method name, the value is a package-style application identifier rather than
        // a full URL.
        return "com.eldato.hireach";
    }

    @Override
    public boolean includeCustomerCategory() {
        return false;
    }

    @Override
    public boolean includeStyleCategory() {
        return false;
    }

    @Override
    public boolean includeBarCodePref() {
        return false;
    }

    @Override
    public Integer linkAllFields() {
        return 13;
    }

    @Override
    public boolean savePasswordAllowed() {
        return false;
    }
}
