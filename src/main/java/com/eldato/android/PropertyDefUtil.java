package com.eldato.android;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DataDictionary;

/************************************************************************************************************
 *    Isolate the use of property definition objects down to the subset of methods that prevent other
 *    libraries from needing to know about them
 ************************************************************************************************************/
public abstract class PropertyDefUtil {

    /************************************************************************************************************
     * Is the property an image type
     ************************************************************************************************************/
    public static boolean isImage(WSPropertyDef pPropDef) {
        // A null definition is never an image.
        boolean wAnswer = false;
        // The binary reference check comes first, so a matching data dictionary type alone is not
        // enough.
        if (pPropDef != null && pPropDef.isBinaryRefType()) {
            // Signatures and uploaded files count as images along with large binaries, so all
            // three get image handling.
            if (pPropDef.isDataDictType(DataDictionary.KEY_LARGEBINARY) ||
                    pPropDef.isDataDictType(DataDictionary.KEY_LARGEBINARY_SIGNATURE) ||
                    pPropDef.isDataDictType(DataDictionary.KEY_UPLOAD_FILE)) {
                wAnswer = true;
            }
        }
        return wAnswer;
    }

    /************************************************************************************************************
     * Is the property numeric?
     ************************************************************************************************************/
    public static boolean isNumeric(WSPropertyDef pPropDef) {
        // Delegating keeps the rule for what counts as numeric in one place.
        return DataDictionary.isNumericProperty(pPropDef);
    }

    /************************************************************************************************************
     * Is the property to be aligned to the right?  This is a view decision, but it is based on the
     * property definition
     ************************************************************************************************************/
    public static boolean isRightJustified(WSPropertyDef pPropDef) {
        // Numeric values are right-aligned so digits line up in a column; everything else is
        // left-aligned.
        return PropertyDefUtil.isNumeric(pPropDef);
    }

    /************************************************************************************************************
     * Set the justification of the view to the right or to the left based upon the property value
     ************************************************************************************************************/
    public static void setJustification(TextView pView, WSPropertyDef pPropertyDef) {
        // RIGHT and LEFT are absolute gravities, not start and end, so right-to-left layouts are
        // not mirrored.
        if (PropertyDefUtil.isRightJustified(pPropertyDef)) {
            pView.setGravity(Gravity.RIGHT);
        } else {
            pView.setGravity(Gravity.LEFT);
        }
    }

    /************************************************************************************************************
     * Set the justification of the view to the right or to the left based upon the property value
     ************************************************************************************************************/
    public static void setJustification(LinearLayout pView, WSPropertyDef pPropertyDef) {
        // This overload repeats the TextView rule, so the two must be kept in step.
        if (PropertyDefUtil.isRightJustified(pPropertyDef)) {
            pView.setGravity(Gravity.RIGHT);
        } else {
            pView.setGravity(Gravity.LEFT);
        }
    }

}
