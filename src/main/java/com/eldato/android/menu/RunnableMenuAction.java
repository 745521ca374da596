package com.eldato.android.menu;

import java.util.List;

/**
 * Adapts a plain Runnable into a menu entry with a caller-chosen id and title.
 */
public class RunnableMenuAction implements MenuAction {

    private String fId;
    private Runnable fRunnable;
    private String fTitle;
    
    public RunnableMenuAction(String pId, Runnable pRunnable, String pTitle) {
        fId = pId;
        fRunnable = pRunnable;
        fTitle = pTitle;
    }
    
    @Override
    public String getId() {
        return fId;
    }

    @Override
    public String getLabel() {
        return fTitle;
    }

    @Override
    public void perform(final List<String> pIgnoredTargetObjectIds, final Runnable pRefreshUIRunnable) {
        // Runs synchronously on the caller's thread, followed by the refresh runnable if one was
        // given; target ids are ignored. If fRunnable throws, the refresh does not run.
        fRunnable.run();
        if(pRefreshUIRunnable != null) {
            pRefreshUIRunnable.run();
        }
    }

    @Override
	public String toString() {
	    return fTitle;
	}

}
