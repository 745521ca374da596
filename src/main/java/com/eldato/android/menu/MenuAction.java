/*
 * Common contract for menu entries: an id used for lookup, a label for display, and perform, which
 * receives optional target object ids and a runnable for refreshing the UI.
 */
package com.eldato.android.menu;

import java.util.List;

/**
 * Represents a menu entry and its action  
 */
public interface MenuAction {
    
    
    public static class Util {
        
        /**
         * Returns the first entry whose non-null id equals pActionId, or null when pActionId is
         * null or nothing matches, so entries with a null id can never be found.
         */
        public static MenuAction find(String pActionId, List<MenuAction> pList) {
            MenuAction wAnswer = null;
            if(pActionId != null) {
                for (MenuAction wDMA : pList) {
                    if(wDMA.getId() != null && wDMA.getId().equals(pActionId)) {
                        wAnswer = wDMA;
                        break;
                    }
                }
            }
            return wAnswer;
        }
    }
    
    String getId();
    
    String getLabel();

    void perform(List<String> pTargetObjectIds, Runnable pRefreshUIRunnable);
}
