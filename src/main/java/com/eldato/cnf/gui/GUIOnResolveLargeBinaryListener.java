/*
 * Callback for code that needs to know when a BinaryRef has been resolved.
 */
package com.eldato.cnf.gui;

import com.eldato.soi.v02.connector.json.BinaryRef;

public interface GUIOnResolveLargeBinaryListener {
    public void onResolveLargeBinary(BinaryRef pInterestedImage);

}
