/*
 * Wraps a menu definition so that choosing the entry asks a dialog view controller to run the
 * definition's action. The id and label come straight from the definition. The view controller is
 * looked up by handle from the application singleton each time the action runs. The work goes
 * through AndroidHelper.doWithStatus with the label as status text, and the refresh runnable is
 * handed on with it.
 */
package com.eldato.android.menu;

import com.eldato.android.AndroidHelper;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.controller.view.AbstractViewController;

import java.util.List;

public class DefMenuAction implements MenuAction {

    /**
     * Source of the action id and label; getId, getLabel, perform and toString all dereference it,
     * so it must not be null.
     */
    private WSMenuDef fMenuDef;
    private String fViewControllerHandle;
    private String fModelControllerHandle;
    
    public DefMenuAction(WSMenuDef pMenuDef, String pViewControllerHandle, String pModelControllerHandle) {
        fMenuDef = pMenuDef;
        fViewControllerHandle = pViewControllerHandle;
        fModelControllerHandle = pModelControllerHandle;
    }
    
    /**
     * Linear search that returns the first entry whose id equals pActionId. Entries with null ids
     * are skipped, and a null pActionId or no match gives null; pList must not be null when
     * pActionId is set.
     */
    public static MenuAction find(String pActionId, List<MenuAction> pList) {
        MenuAction wAnswer = null;
        if(pActionId != null) {
            for (MenuAction wMA : pList) {
                if(wMA.getId() != null && wMA.getId().equals(pActionId)) {
                    wAnswer = wMA;
                    break;
                }
            }
        }
    	return wAnswer;
    }
    
    private Application getCvApplication() {
        return Application.getInstance();
    }
    
    private AbstractDialogViewController getDialogViewController() {
        // Throws ClassCastException when the handle names a controller that is not a dialog
        // controller; perform catches that and shows it as an error.
        return (AbstractDialogViewController) getViewController();
    }

    
    @Override
    public String getId() {
        return getMenuDef().getActionId();
    }
    
    @Override
    public String getLabel() {
        return getMenuDef().getLabel();
    }

    public WSMenuDef getMenuDef() {
        return fMenuDef;
    }

    private AbstractViewController getViewController() {
        return getCvApplication().getViewController(this.fViewControllerHandle);
    }

    /**
     * Runs the action with no target objects; the null list is passed unchanged to performAction.
     */
    public void perform(final Runnable pRefreshUIRunnable) {
        this.perform(null, pRefreshUIRunnable);
    }

	@Override
	public void perform(final List<String> pTargetObjectIds, final Runnable pRefreshUIRunnable) {
	    Runnable wRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    AbstractViewController wAbsVC = getViewController();
                    AbstractDialogViewController wDVC = getDialogViewController();
                    // Any failure here, including a handle that resolves to no controller, is
                    // shown through AndroidHelper.displayError instead of escaping the runnable.
                    wDVC.performAction(fModelControllerHandle, fMenuDef.getActionId(), pTargetObjectIds);
                }
                catch (Throwable wThrowable) {
                    AndroidHelper.displayError(wThrowable);
                }
            }
        };
        AndroidHelper.doWithStatus(wRunnable, pRefreshUIRunnable, this.fMenuDef.getLabel(), AndroidHelper.BUILDING_PAGE);
	}
	
	@Override
	public String toString() {
	    // Falls back to the action id when the definition has no label.
	    return fMenuDef.getLabel() != null ? fMenuDef.getLabel() : getId();
	}
}
