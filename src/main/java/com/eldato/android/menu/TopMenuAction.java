/*
 * Entry standing for the top of the menu. It has a null id, so lookups by id never return it, and
 * performing it always throws.
 */
package com.eldato.android.menu;

import java.util.List;

public class TopMenuAction implements MenuAction {

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getLabel() {
        return "Top Menu";
    }

    @Override
    public void perform(final List<String> pIgnoredTargetObjectIds, final Runnable pRefreshUIRunnable) {
        throw new RuntimeException("Not allowed");
    }

    @Override
	public String toString() {
	    return getLabel();
	}
}
