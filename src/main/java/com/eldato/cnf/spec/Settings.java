package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Holds a single refresh timer value read as a double from the "RefreshTimer" property.
 */
public class Settings extends Property {

	public static Settings make(Vector<Assoc<String, Object>> pProperties) {
		return new Settings(ImportTools.getDouble("RefreshTimer", pProperties));
	}

	/**
	 * Boxed from a primitive argument, so never null.
	 */
	public final Double refreshTimer;
	
	public Settings(double pRefreshTimer) {
		this.refreshTimer = pRefreshTimer;
	}

	public String defaultFormatted() {
		return "Settings(refreshTimer=" + refreshTimer + ")";
	}

}
