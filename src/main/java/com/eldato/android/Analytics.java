/*
 * Holds one eagerly created shared instance, returned by getInstance.
 */
package com.eldato.android;

public class Analytics
{
	static private Analytics INSTANCE = new Analytics();
	static public Analytics getInstance()  { return INSTANCE; }
}
