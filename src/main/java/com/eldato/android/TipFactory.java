/*
 * Shows one-time usage tips in a dialog, each tip identified by one of the string constants. A tip
 * appears only if it has not been shown in this process and at least GOVENOR milliseconds have
 * passed since the last tip. Preferences must also neither confirm that tip nor defer all tips.
 * The dialog's two check boxes let the user suppress this tip or all tips, and the choice is saved
 * to preferences when the button is pressed.
 */
package com.eldato.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.eldato.android.library.v2.R;

import java.util.HashSet;

public abstract class TipFactory {

    public static final String IMAGE_LIST_VIEW_ZOOM = "IMAGE_LIST_VIEW_ZOOM";
    public static final String IMAGE_LIST_VIEW_LONG_PRESS = "IMAGE_LIST_VIEW_LONG_PRESS";
    public static final String LIST_VIEW_PINCH = "LIST_VIEW_PINCH";
    public static final String LIST_VIEW_LONG_PRESS = "LIST_VIEW_LONG_PRESS";
    public static final String LIST_VIEW_HEADING_TAP = "LIST_VIEW_HEADING_TAP";
    public static final String GRAPH_VIEW_ZOOM = "GRAPH_VIEW_ZOOM";
    public static final String MAP_VIEW_MENU = "MAP_VIEW_MENU";

    // Only display a max of one tip per this amount of time
    private static final int GOVENOR = 300000;

    /**
     * Static, so it is cleared only when the process restarts. Lasting suppression is kept in
     * EldatoPreferences.
     */
    private static HashSet<String> fAlready = new HashSet<String>();

    /**
     * Starts at 0, so the first tip is never held back by the time gate; GOVENOR's 300000 ms means
     * five minutes between tips.
     */
    private static long fLastTipTime = 0;

    public static void displayTip(String pTipID) {
        // Both gates are checked before preferences are read. A tip blocked by preferences leaves
        // fAlready and fLastTipTime unchanged, so it does not delay other tips.
        if (!fAlready.contains(pTipID) && (System.currentTimeMillis() - fLastTipTime) > GOVENOR) {
            Context wC = AndroidApplicationProvider.getInstance().getContext();
            final EldatoPreferences wPref = EldatoPreferences.getInstance(wC);
            if (!wPref.isTipConfirmed(pTipID) && !wPref.getDeferAllTips()) {
                // Wrapping the application context in the dialog theme gives the dialog and its
                // check boxes that theme.
                ContextThemeWrapper wWrapper = new ContextThemeWrapper(wC,
                        android.R.style.Theme_Dialog);
                AlertDialog.Builder wBuilder = new AlertDialog.Builder(wWrapper);
                wBuilder.setTitle(getTitleForTip(pTipID));
                wBuilder.setMessage(getMessageForTip(pTipID));

                wBuilder.setIcon(R.drawable.tip2);

                LinearLayout wLL = new LinearLayout(wWrapper);
                wLL.setOrientation(LinearLayout.VERTICAL);

                final CheckBox wDontShowThisTipAgain = new CheckBox(wWrapper);
                wDontShowThisTipAgain.setText("Don't show this tip again");
                wLL.addView(wDontShowThisTipAgain);

                final CheckBox wDontShowAnyTips = new CheckBox(wWrapper);
                wDontShowAnyTips.setText("Don't show any tips (also in settings)");
                LinearLayout.LayoutParams wLP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                wLP.gravity = Gravity.CENTER_HORIZONTAL;
                wLL.addView(wDontShowAnyTips, wLP);

                wBuilder.setView(wLL);

                // Choices are saved only when this button is pressed; closing the dialog any other
                // way saves nothing.
                wBuilder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        if (wDontShowThisTipAgain.isChecked()) {
                            wPref.addConfirmedTip(pTipID);
                        }
                        if (wDontShowAnyTips.isChecked()) {
                            wPref.setDeferAllTips(true);
                        }
                    }
                });

                AlertDialog wAD = wBuilder.create();
                wAD.show();

                // Recorded after show, so a shown tip is not repeated in this process and starts a
                // new waiting period.
                fAlready.add(pTipID);
                fLastTipTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Unknown IDs get an empty message; pTipID must not be null, because equals is called on it.
     */
    private static String getMessageForTip(String pTipID) {
        String wAnswer = "";

        if (pTipID.equals(IMAGE_LIST_VIEW_ZOOM)) {
            wAnswer = "You can make the images larger or smaller with a pinch gesture.  Put two fingers on the screen and close or separate to perform the gesture.";
        } else if (pTipID.equals(IMAGE_LIST_VIEW_LONG_PRESS)) {
            wAnswer = "You can long press on an image for actions to execute against that image.";
        } else if (pTipID.equals(LIST_VIEW_PINCH)) {
            wAnswer = "List views can be altered with a vertical pinch gesture.  Depending on the style of list, this will either size a column, or hide/show more columns.";
        } else if (pTipID.equals(LIST_VIEW_LONG_PRESS)) {
            wAnswer = "You can long press on a list item for actions to execute against that list item.";
        } else if (pTipID.equals(LIST_VIEW_HEADING_TAP)) {
            wAnswer = "You can sort or filter fields in the list by tapping on the column heading.  The column you tap will be preselected as a sort field.";
        } else if (pTipID.equals(GRAPH_VIEW_ZOOM)) {
            wAnswer = "For some graphs, you can zoom in or zoom out with a pinch gesture.  Put two fingers on the screen and close or separate to perform the gesture.";
        } else if (pTipID.equals(MAP_VIEW_MENU)) {
            wAnswer = "Touch a marker to see a bubble with information including mileage.  Touch the bubble for a context menu to perform other actions.";
        }

        return wAnswer;
    }

    /**
     * Groups tips by area; unknown IDs get a placeholder title rather than failing.
     */
    private static String getTitleForTip(String pTipID) {
        String wAnswer = "Unknown tip id";

        if (pTipID.equals(IMAGE_LIST_VIEW_ZOOM) || pTipID.equals(IMAGE_LIST_VIEW_LONG_PRESS)) {
            wAnswer = "Image Viewer Tip";
        } else if (pTipID.equals(LIST_VIEW_PINCH) || pTipID.equals(LIST_VIEW_LONG_PRESS)
                || pTipID.equals(LIST_VIEW_HEADING_TAP)) {
            wAnswer = "List Tip";
        } else if (pTipID.equals(GRAPH_VIEW_ZOOM)) {
            wAnswer = "Graph Tip";
        } else if (pTipID.equals(MAP_VIEW_MENU)) {
            wAnswer = "Map Tip";
        }

        return wAnswer;
    }

}
