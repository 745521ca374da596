/*
 * Decides whether a menu action is handled locally: action IDs starting with '#', or "export" when
 * third-party apps are turned off.
 */
package com.eldato.android;

import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.selnero.java.client.Application;

public class WSUtil {

    public static boolean isLocalMenuAction(WSMenuDef p) {
        boolean wAnswer = false;
        // A null action ID gives false.
        if (p.getActionId() != null) {
            if (p.getActionId().charAt(0) == '#') {
                wAnswer = true;
            } else if (!Application.getInstance().getTPUseThirdPartyApps() && p.getActionId().equals("export")) {
                wAnswer = true;
            }
        }
        return wAnswer;
    }
}
