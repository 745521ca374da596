/*
 * Declares an empty public class with no members or behavior.
 */
package com.eldato.android;

public class EditorModelArrayAdapter {
}
