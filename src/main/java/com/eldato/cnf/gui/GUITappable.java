package com.eldato.cnf.gui;

/**
 * Marks a GUI component whose real field takes taps; the frame view only routes taps to these.
 */
public interface GUITappable {
}
