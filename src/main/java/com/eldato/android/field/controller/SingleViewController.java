package com.eldato.android.field.controller;

import android.view.View;

/**
 * This interface represents controllers that deal with types that have a singular control/view. An example is String, where all data types that are represented as string use a single control called text area.
 * By using this interface, unwrapping the actual view for a generic controller can be accomplished
 */
public interface SingleViewController {

    /**
     * Returns the single view that shows and edits the value, here the EditText or ImageView.
     */
    View getView();

}
