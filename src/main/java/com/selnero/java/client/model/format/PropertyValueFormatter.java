/*
 * Declares an empty public class with no members.
 */
package com.selnero.java.client.model.format;

public class PropertyValueFormatter {

}
