package com.eldato.cnf.gui;

/**
 * Marks a GUI component whose real field can take keyboard focus.
 */
public interface GUIFocusable {
}
