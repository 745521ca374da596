package com.eldato.android;

import android.content.Context;
import android.os.Bundle;

/************************************************************************************************************
 *
 *   Manage properties that are defined by an MDM server as application restrictions
 *
 *   Access to the restrictions is delegated to MdmPropertiesImpl, which is only used on Lollipop or later.
 *
 ************************************************************************************************************/
public class MdmProperties {

    /**
     * Read once and then cached for the life of the process, so later changes to the restrictions
     * are not picked up.
     */
    static private Bundle fBundle = null;

    /************************************************************************************************************
     * Singleton access to the bundle, which is the base property manager for this class
     ************************************************************************************************************/
    private static Bundle getBundle(Context pContext) {
        if (fBundle == null) {
            // The version check keeps MdmPropertiesImpl, and with it RestrictionsManager, from
            // being loaded on older systems where that class does not exist.
            if (AndroidApplicationProvider.isOsLollipopOrGreater()) {
                // Delegate access to the bundle to MdmPropertiesImpl so this class does not
                // reference the restrictions classes directly
                fBundle = MdmPropertiesImpl.getBundle(pContext);
            } else {
                // Pre-lollipop, no access to restrictions
                fBundle = new Bundle();
            }
        }
        return fBundle;
    }

    /************************************************************************************************************
     * The ID of the default user
     ************************************************************************************************************/
    static public String getDefaultUserId(Context pContext) {
        // getString returns null when the key is absent, which is always the case before Lollipop
        // because the bundle there is empty.
        return getBundle(pContext).getString("defaultUserID");
    }

    /************************************************************************************************************
     * The MDM key
     ************************************************************************************************************/
    static public String getMdmKey(Context pContext) {
        return getBundle(pContext).getString("mdmKey");
    }

    /************************************************************************************************************
     *  The tenant ID
     ************************************************************************************************************/
    static public String getTenantID(Context pContext) {
        return getBundle(pContext).getString("tenantID");
    }
}
