/*
 * Abstract base whose subclasses each produce a native Java value.
 */
package com.eldato.soi.v02.connector.json;

public abstract class WSPropertyValue {

	public abstract Object toNativeValue();

}
