/*
 * Turns property values into display text, choosing the format from the property definition's type
 * and data dictionary flags and from the value's class. formatProperty is the entry point: it
 * hands dates and times to the Joda-based helpers, numbers to a shared CvFormatter, and formats
 * list elements by calling itself before shortening the joined text with ellipsize. The
 * CvFormatter is created lazily as a CvSimpleFormatter unless initFormatter set one first, so
 * initFormatter must come before setCurrencySymbolOverride or it replaces the formatter that
 * received the override.
 */
package com.selnero.java.client;

import com.eldato.soi.v02.connector.json.CodeRef;
import com.eldato.soi.v02.connector.json.ObjectRef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DataDictionary;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Methods for converting the data type of a field to a String for display
 */
public abstract class PropertyFormatter {

	private static CvFormatter fFormatter;

	public static String BOOLEAN_YES_TEXT = "Yes";
	public static String BOOLEAN_NO_TEXT = "No";

	/**
	 * Without a definition only BigDecimal and Integer get number formatting, with the null
	 * definition passed on; everything else keeps its toString text, or empty text for null. With
	 * a definition the first matching branch below wins.
	 */
	public static String formatProperty(Object pObject, WSPropertyDef pPD, boolean pForMaintenance) {
		String wAnswer;

		if (pObject == null)
			wAnswer = "";
		else
			wAnswer = pObject.toString(); // default

		if (pPD == null) {
			if (pObject instanceof BigDecimal)
				wAnswer = getFormatter().formatNumber(((BigDecimal) pObject), pPD, pForMaintenance);
			else if (pObject instanceof Integer)
				wAnswer = getFormatter().formatNumber(((Integer) pObject), pPD, pForMaintenance);
		} else {
			// Later branches overwrite this mask, so it remains only when none of them match, as
			// for a String value.
			if ((!pForMaintenance) && (pPD.isDataDictType(DataDictionary.KEY_PASSWORD))) {
				wAnswer = "*****";
			}

			// DATE
			if (pPD.getType().equals("DATE"))
				wAnswer = formatDate(pObject);

			// TIME
			else if (pPD.getType().equals("TIME"))
				wAnswer = formatTime(pObject);

			// DATE_TIME
			else if (pPD.getType().equals("DATE_TIME"))
				wAnswer = formatDateTime(pObject);

			// null?
			else if (pObject == null) {
				if (pPD.getType().equals("LIST"))
					wAnswer = "All";
				else
					wAnswer = "";
			}

			// BigDecimal
			else if (pObject instanceof BigDecimal) {
				if ((!pForMaintenance) && (pPD.isDataDictType(DataDictionary.KEY_MONEY)))
					wAnswer = getFormatter().formatCurrency(((BigDecimal) pObject), pPD);
				else if ((!pForMaintenance) && (pPD.isDataDictType(DataDictionary.KEY_PERCENT)))
					wAnswer = getFormatter().formatPercentage(((BigDecimal) pObject), pPD);
				else
					wAnswer = getFormatter().formatNumber(((BigDecimal) pObject), pPD, pForMaintenance);
			}

			// Integer
			else if (pObject instanceof Integer) {
				wAnswer = getFormatter().formatNumber(((Integer) pObject), pPD, pForMaintenance);
			}

			// ObjectRef?
			else if (pObject instanceof ObjectRef) {
				wAnswer = ((ObjectRef) pObject).getDescription();
			}

			// CodeRef?
			else if (pObject instanceof CodeRef) {
				wAnswer = ((CodeRef) pObject).getDescription();
			}

			// BOOLEAN
			else if (pObject instanceof Boolean) {
				if (((Boolean) pObject).booleanValue() == true)
					wAnswer = BOOLEAN_YES_TEXT;
				else
					wAnswer = BOOLEAN_NO_TEXT;
			}

			// LIST?
			else if (pPD.getType().equals("LIST") && (pObject instanceof List)) {
				// Reached only when the value matched none of the earlier classes; any other
				// value, such as a plain element, keeps its toString text.
				List<Object> wArray = (List<Object>) pObject;
				// Each element is formatted with the same definition, so a list of a, b and c
				// becomes a, b, c before being shortened to 100 width units.
				if (wArray.size() == 0)
					wAnswer = "(none selected)";
				else {
					wAnswer = "";
					for (int i = 0; i < wArray.size(); i++) {
						wAnswer += formatProperty(wArray.get(i), pPD, pForMaintenance);
						if ((i != (wArray.size() - 1)) && (wArray.size() > 0))
							wAnswer += ", ";
					}
				}

				wAnswer = ellipsize(wAnswer, 100);
			}
		}

		return wAnswer;
	}

	public static String formatDate(Object pObject) {
		String wAnswer;

		if (pObject != null)
			pObject.toString();

		// Both LocalDate and LocalDateTime use Joda's medium date style, whose text depends on the
		// default locale; any other value, including null, gives CvConstants.NO_DATE.
		if (pObject instanceof LocalDate)
			wAnswer = ((LocalDate) pObject).toString(DateTimeFormat.mediumDate());

		else if (pObject instanceof LocalDateTime)
			wAnswer = ((LocalDateTime) pObject).toString(DateTimeFormat.mediumDate());

		else
			wAnswer = CvConstants.NO_DATE;

		return wAnswer;
	}

	public static String formatDateTime(Object pObject) {
		String wAnswer;

		if (pObject != null)
			pObject.toString();

		// Only a LocalDateTime is accepted, so a LocalDate also gets the placeholder; the date
		// part uses the medium style and the time part the full style.
		if (!(pObject instanceof LocalDateTime))
			wAnswer = CvConstants.NO_DATE_TIME;

		else {
			LocalDateTime wLDT = (LocalDateTime) pObject;
			wAnswer = wLDT.toString(DateTimeFormat.mediumDate()) + " " + wLDT.toString(DateTimeFormat.fullTime());
		}

		return wAnswer;
	}

	/**
	 * Returns the answer where ..answer[0] = date and [1] = time.
	 */
	public static String[] formatDateTime2(Object pObject) {
		String[] wAnswer;

		if (pObject instanceof LocalDateTime) {
			LocalDateTime wLDT = (LocalDateTime) pObject;
			wAnswer = new String[] { wLDT.toString(DateTimeFormat.mediumDate()), wLDT.toString(DateTimeFormat.fullTime()) };
		} else
			wAnswer = new String[] { "", "" };

		return wAnswer;
	}

	public static String formatTime(Object pObject) {
		String wAnswer;

		if (pObject != null)
			pObject.toString();

		if (pObject instanceof LocalTime) {
			// The pattern gives 12-hour time with an AM/PM marker, e.g. 14:05 becomes 02:05 PM.
			wAnswer = ((LocalTime) pObject).toString("hh:mm a");
		}

		else if (pObject instanceof LocalDateTime) {
			wAnswer = ((LocalDateTime) pObject).toString("hh:mm a");
		}

		else
			wAnswer = CvConstants.NO_TIME;

		return wAnswer;
	}

	public static void initFormatter(CvFormatter pFormatter) {

		fFormatter = pFormatter;

	}

	public static void setCurrencySymbolOverride(String pOverride) {

		getFormatter().setCurrencySymbolOverride(pOverride);

	}

	private static CvFormatter getFormatter() {
		if (fFormatter == null)
			fFormatter = new CvSimpleFormatter();

		return fFormatter;
	}

	/**
	 * Matches every character except the narrow ones: i, I, l, 1, period, comma and apostrophe.
	 */
	private static final String NON_THIN = "[^iIl1\\.,\']";

	private static int textWidth(String str) {
		// Removing the wide characters leaves only the narrow ones, each counting as half; e.g.
		// lilt has three narrow letters, so its width is 4 - 3/2 = 3 with integer division.
		return str.length() - (str.replaceAll(NON_THIN, "").length() / 2);
	}

	public static String ellipsize(String text, int max) {

		if (textWidth(text) <= max)
			return text;

		// Start by chopping off at the word before max
		// This is an over-approximation due to thin-characters...
		int end = text.lastIndexOf(' ', max - 3);

		// Just one long word. Chop it off.
		if (end == -1)
			return text.substring(0, max - 3) + "...";

		// Step forward as long as textWidth allows.
		int newEnd = end;
		// Advances end one word at a time while the text up to the next space plus the dots stays
		// narrower than max. It always stops, because at the final step the whole text plus dots
		// is wider than max. With max 10, aaaa bbbb cccc starts at the space at index 4, rejects
		// aaaa bbbb... at width 12 and returns aaaa....
		do {
			end = newEnd;
			newEnd = text.indexOf(' ', end + 1);

			// No more spaces.
			if (newEnd == -1)
				newEnd = text.length();

		} while (textWidth(text.substring(0, newEnd) + "...") < max);

		return text.substring(0, end) + "...";
	}

}
