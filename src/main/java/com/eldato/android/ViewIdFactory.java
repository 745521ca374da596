/*
 * Delegates view ID creation to ViewUtils and returns its result unchanged.
 */
package com.eldato.android;

public class ViewIdFactory {

    public static int generateViewId() {
        return ViewUtils.generateViewId();
    }

}
