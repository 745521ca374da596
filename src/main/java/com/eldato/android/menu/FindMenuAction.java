/*
 * Menu entry that reruns the search of a query model controller. It reaches that controller
 * through the editor view controller named by the view handle and then by the model handle. The
 * target object ids are ignored. The find runs inside AndroidHelper.doWithStatus under the entry's
 * label, and the refresh runnable is handed over with it.
 */
package com.eldato.android.menu;

import com.eldato.android.AndroidHelper;
import com.eldato.android.view.controller.AndEditorViewController;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.model.QueryModelController;

import java.util.List;

public class FindMenuAction implements MenuAction {

    private String fViewControllerHandle;
    private String fModelControllerHandle;
    private WSMenuDef fMenuDef;

    public FindMenuAction(WSMenuDef pMenuDef, String pViewControllerHandle, String pModelControllerHandle) {
        fViewControllerHandle = pViewControllerHandle;
        fModelControllerHandle = pModelControllerHandle;
        fMenuDef = pMenuDef;
    }
    
    @Override
    public String getId() {
        return fMenuDef.getActionId();
    }

    protected AndEditorViewController getEditorViewController() {
        // Resolved on every call, so whichever controller is registered under the handle at that
        // moment is used; a controller of another type raises ClassCastException.
        return (AndEditorViewController) Application.getInstance().getViewController(this.fViewControllerHandle);
    }

    @Override
    public String getLabel() {
        return this.fMenuDef.getLabel();
    }

    public QueryModelController getQueryModelController() {
    	return (QueryModelController) getEditorViewController().getModelController(this.fModelControllerHandle);
    }

    @Override
	public void perform(final List<String> pIgnoredTargetObjectIds, final Runnable pRefreshUIRunnable) {
	    Runnable wRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors are printed and then shown through the application's display instead
                    // of propagating out of the runnable.
                    getQueryModelController().performFind();
                }
                catch (Throwable wT) {
                    wT.printStackTrace();
                    Application.getInstance().getDisplayImpl().displayError(wT);
                }
            }
        };
        AndroidHelper.doWithStatus(wRunnable, pRefreshUIRunnable, this.getLabel(), AndroidHelper.BUILDING_PAGE);
	}

	@Override
	public String toString() {
	    return fMenuDef.getLabel();
	}
}
