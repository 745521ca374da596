/*
 * Reads the app restrictions that a device-management server has set for this app, through the
 * system RestrictionsManager. MdmProperties calls this only on Lollipop or later and caches the
 * returned bundle in its static field.
 */
package com.eldato.android;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

/************************************************************************************************************
 *
 *    Access the application restrictions; only used on Lollipop or later
 *
 ************************************************************************************************************/
public class MdmPropertiesImpl {

    /************************************************************************************************************
     * Delegated access to the bundle of restrictions
     ************************************************************************************************************/
    public static Bundle getBundle(Context pContext) {
        RestrictionsManager pRM = (RestrictionsManager) pContext.getSystemService(Context.RESTRICTIONS_SERVICE);
        // Each call queries the manager again; caching is left to MdmProperties.
        return pRM.getApplicationRestrictions();
    }

}
