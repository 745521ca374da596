/*
 * Holds a latitude and longitude as BigDecimal values and is the base of WSGeoFix. The values come
 * from the two-argument constructor, the setters or a "lat:lon" string. toString writes that colon
 * layout back, using an empty segment for a null part. toNativeValue returns a new instance
 * holding the same values.
 */
package com.eldato.soi.v02.connector.json;

import java.math.BigDecimal;

public class WSGeoLocation extends WSPropertyValue
{
	private BigDecimal fLatitude;
	private BigDecimal fLongitude;

	public WSGeoLocation() {}
    public WSGeoLocation(BigDecimal pLatitude, BigDecimal pLongitude) {
    	super();
    	fLatitude = pLatitude;
    	fLongitude = pLongitude;
    }
	/**
	 * A null or blank string leaves both fields null. "12.5:-3.25" gives latitude 12.5 and
	 * longitude -3.25. "12.5" has no colon, so bigDecimalFrom throws.
	 */
	public WSGeoLocation(String pValue) {
    	super(); 
    	if (pValue != null && pValue.trim().length() != 0) {
			String wTrimmed = pValue.trim();
			int wBeginIndex = 0;
			int wEndIndex = wTrimmed.indexOf(':', wBeginIndex);
			BigDecimal wLatitude = bigDecimalFrom(wTrimmed, wBeginIndex, wEndIndex);
			wBeginIndex = Math.min(wTrimmed.length(), wEndIndex + 1);
			// The longitude takes everything after the first colon up to the end of the string.
			wEndIndex = wTrimmed.length();
			BigDecimal wLongitude = bigDecimalFrom(wTrimmed, wBeginIndex, wEndIndex);
			fLatitude = wLatitude;
			fLongitude = wLongitude;
		}
	}
    /**
     * Shared by both geo parsers. An end index of -1, which indexOf returns when no colon follows,
     * is rejected with an IllegalArgumentException naming the whole input. An empty or non-numeric
     * slice fails in the BigDecimal constructor with a NumberFormatException.
     */
    static protected BigDecimal bigDecimalFrom(String pValue, int pBeginIndex, int pEndIndex) {
        if (pEndIndex <= -1) {
        	throw new IllegalArgumentException("GeoLocation reference is not valid: " + pValue);
        }
        BigDecimal wAnswer = new BigDecimal(pValue.substring(pBeginIndex, pEndIndex));
        return wAnswer;
    }
	public final BigDecimal getLatitude() { return fLatitude; }
	public final void setLatitude(BigDecimal p) { fLatitude = p; }
	
	public final BigDecimal getLongitude() { return fLongitude; }
	public final void setLongitude(BigDecimal p) { fLongitude = p; }
	
	@Override
	public WSGeoLocation toNativeValue() {
		return new WSGeoLocation(getLatitude(), getLongitude());
	}
	@Override
	public String toString() {
		return 
			(getLatitude() == null ? "" : getLatitude().toString()) + ":" +
			(getLongitude() == null ? "" : getLongitude().toString());
	}
}
