/*
 * Holds a geographic fix: the latitude and longitude kept by WSGeoLocation plus an accuracy and a
 * source text. It can be built from its four parts or parsed from a string in the layout
 * "lat:lon:accuracy:source" using the inherited bigDecimalFrom helper. toString writes the same
 * colon layout back, and toNativeValue returns a new instance holding the same field values.
 */
package com.eldato.soi.v02.connector.json;

import java.math.BigDecimal;

public class WSGeoFix extends WSGeoLocation
{ 	
	private BigDecimal fAccuracy;
	private String fSource;

	public WSGeoFix() {}
    public WSGeoFix(BigDecimal pLatitude, BigDecimal pLongitude, BigDecimal pAccuracy, String pSource) {
    	super(pLatitude, pLongitude);
    	fAccuracy = pAccuracy;
    	fSource = pSource;
    }
	/**
	 * A null or blank string leaves every field null. Otherwise the first three segments must each
	 * be followed by a colon: "1.5:2.5:10:gps" gives latitude 1.5, longitude 2.5, accuracy 10 and
	 * source "gps", while "1:2:3" has no colon after the accuracy and makes bigDecimalFrom throw.
	 */
	public WSGeoFix(String pValue) {
    	super();
		if (pValue == null || pValue.trim().length() == 0) {
			//does nothing ...
		} else { 
			String wTrimmed = pValue.trim();
			int wBeginIndex = 0;
			int wEndIndex = wTrimmed.indexOf(':', wBeginIndex);
			BigDecimal wLatitude = bigDecimalFrom(wTrimmed, wBeginIndex, wEndIndex);
			// Skips past the colon just found. Math.min keeps the begin index within the string's
			// length.
			wBeginIndex = Math.min(wTrimmed.length(), wEndIndex + 1);
			wEndIndex = wTrimmed.indexOf(':', wBeginIndex);
			BigDecimal wLongitude = bigDecimalFrom(wTrimmed, wBeginIndex, wEndIndex);
			wBeginIndex = Math.min(wTrimmed.length(), wEndIndex + 1);
			wEndIndex = wTrimmed.indexOf(':', wBeginIndex);
			BigDecimal wAccuracy = bigDecimalFrom(wTrimmed, wBeginIndex, wEndIndex);
			wBeginIndex = Math.min(wTrimmed.length(), wEndIndex + 1);
			// The source runs to the end of the string, so it may itself contain colons. "1:2:3:"
			// leaves nothing after the last colon, and the source stays null.
			wEndIndex = wTrimmed.length();
			String wSource = null;
			if (wBeginIndex < wEndIndex) {
				wSource = wTrimmed.substring(wBeginIndex, wEndIndex);
			}
			setLatitude(wLatitude);
			setLongitude(wLongitude);
			fAccuracy = wAccuracy;
			fSource = wSource;
		}
	}
	public final BigDecimal getAccuracy() { return fAccuracy; }
	public final void setAccuracy(BigDecimal p) { fAccuracy = p; }

	public final String getSource() { return fSource; }
	public final void setSource(String p) { fSource = p; }

	@Override
	public WSGeoFix toNativeValue() {
		return new WSGeoFix(getLatitude(), getLongitude(), getAccuracy(), getSource());
	}
	@Override
	public String toString() {
		// A null part becomes an empty segment, so three colons are always written.
		return 
			(getLatitude() == null ? "" : getLatitude().toString()) + ":" +
			(getLongitude() == null ? "" : getLongitude().toString()) + ":" +
			(getAccuracy() == null ? "" : getAccuracy().toString()) + ":" +
			(getSource() == null ? "" : getSource());
	}
}
