/*
 * Menu entry that shows the image attached to a selected record of a query model. perform scans
 * the model's collection for a record whose object id is in the target list and reads the
 * configured property from it. It then hands a BinaryRef to BitmapUtil.displayImage. A string
 * value is treated as a URL and wrapped in a new BinaryRef, while a BinaryRef value is used
 * directly unless it carries inline data, which brings up an error dialog. When no record matches,
 * a dialog asks the user to select an image.
 */
package com.eldato.android.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.BitmapUtil;
import com.eldato.android.util.LruFileCache;
import com.eldato.android.view.controller.AndEditorViewController;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.model.QueryModelController;
import com.selnero.java.client.model.QueryRecord;

import java.util.List;

public class OpenImageMenuAction implements MenuAction {
    
    private LruFileCache fFileCache;
    /**
     * Name of the record property holding either a URL string or a BinaryRef.
     */
    private String fURLPropertyName;
    private String fLabel;
    private String fViewControllerHandle;
    private String fModelControllerHandle;

    public OpenImageMenuAction(String pURLPropertyName, String pLabel, String pViewControllerHandle, String pModelControllerHandle, LruFileCache pFileCache) {
        fURLPropertyName = pURLPropertyName;
        fLabel = pLabel;
        fViewControllerHandle = pViewControllerHandle;
        fModelControllerHandle = pModelControllerHandle;
        fFileCache = pFileCache;
    }
    
    /**
     * Builds an error dialog on the context from AndroidApplicationProvider; the Continue button
     * only dismisses it.
     */
    public static void showNotSupportedMessage() {
        AlertDialog.Builder wAB = new AlertDialog.Builder(AndroidApplicationProvider.getInstance().getContext())
                                               .setTitle("Error")
                                               .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int whichButton) {
                                                   }
                                               });
        wAB.setMessage("The type of image you are trying to display is not currently supported.  Please contact Eldato support to requet this feature.");
        AlertDialog wDialog = wAB.create();
        wDialog.show();
    }
    
    public static void showSelectionRequiredMessage() {
        AlertDialog.Builder wAB = new AlertDialog.Builder(AndroidApplicationProvider.getInstance().getContext())
                                               .setTitle("Error")
                                               .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int whichButton) {
                                                   }
                                               });
        wAB.setMessage("You must select an image to perform this action.  Either tap or long tap an image in the list");
        AlertDialog wDialog = wAB.create();
        wDialog.show();
    }

    @Override
    public String getId() {
        // Fixed id, so every instance of this action is found under the same key by
        // MenuAction.Util.find.
        return "#openImage";
    }

    protected AndEditorViewController getEditorViewController() {
        return (AndEditorViewController) Application.getInstance().getViewController(this.fViewControllerHandle);
    }

    @Override
    public String getLabel() {
        return this.fLabel;
    }

    public QueryModelController getQueryModelController() {
        return (QueryModelController) getEditorViewController().getModelController(this.fModelControllerHandle);
    }
    
    @Override
    public void perform(final List<String> pTargetObjectIds, final Runnable pRefreshUIRunnable) {
        QueryRecord wTargetTemp = null;
        // The outer loop follows the model order, so with several selected ids the earliest record
        // in the collection wins, not the first id in the list. For example, collection [A, B]
        // with targets [B, A] picks A. pTargetObjectIds must not be null, since it is iterated.
        for (QueryRecord wQR : getQueryModelController().getQueryModel().getCollection()) {
            for (Object wObj : pTargetObjectIds) {
                if(wQR.getObjectId().equals(wObj)) {
                    wTargetTemp = wQR;
                    break;
                }
            }
            // Needed because the inner break only leaves the loop over ids.
            if(wTargetTemp != null) {
                break;
            }
        }
        final QueryRecord wTarget = wTargetTemp;
        
        if (wTarget != null) {
            Object wTest = wTarget.getValueByName(fURLPropertyName);
            // Any other value type, including null, neither displays anything nor shows a message.
            if(wTest instanceof String) { //URL property
                String wURL = (String)wTest;
                BinaryRef wBR = new BinaryRef(wURL);
                BitmapUtil.displayImage(wBR, null);
            }
            else if(wTest instanceof BinaryRef) { //Binary property
                BinaryRef wBR = (BinaryRef) wTest;
                // Inline data gets the not-supported dialog; only references without inline data
                // are displayed.
                if(wBR.hasInlineData()) {
                    showNotSupportedMessage();
                }
                else {
                    BitmapUtil.displayImage(wBR, null);
                }
            }
        }
        else {
            showSelectionRequiredMessage();
        }
    }
    
    @Override
    public String toString() {
        return fLabel;
    }

}
