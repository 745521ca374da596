package com.eldato.android;

import com.eldato.soi.v02.connector.json.WSPropertyDef;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Maintains a formatter cache to facilitate "number crunching" for the UI layer.
 * 
 * As appropriate, the formatter is re-used as a performance enhancement.
 */
public abstract class CvNativeFormatterCache {

	/**
	 * One static map, shared by all callers, keyed by format kind and presentation scale. Each
	 * cached formatter is built once with the locale in effect at that time and then reused.
	 */
	protected static Map<String, Format> fFormatCache = new HashMap<String, Format>();

	/**
	 * Get a currency formatter. To enhance performance, if possible, the formatter is re-used.
	 */
	public static Format getCurrencyFormat(final WSPropertyDef pPropDef) {

		// The key holds only the scale, so all property defs with the same scale share one
		// formatter.
		String wKey = buildFormatKey("Currency", pPropDef);
		NumberFormat wAnswer = (NumberFormat) fFormatCache.get(wKey);
		if (wAnswer == null) {
			wAnswer = NumberFormat.getCurrencyInstance();
			setScale(wAnswer, pPropDef, 0);
			fFormatCache.put(wKey, wAnswer);
		}
		return wAnswer;
	}

	/**
	 * Get an integer formatter. To enhance performance, if possible, the formatter is re-used.
	 */
	public static Format getIntegerFormat() {

		String wKey = "Integer";
		Format wAnswer = fFormatCache.get(wKey);
		if (wAnswer == null) {
			wAnswer = NumberFormat.getIntegerInstance();
			fFormatCache.put(wKey, wAnswer);
		}
		return wAnswer;
	}

	/**
	 * Get a non grouping formatter. To enhance performance, if possible, the formatter is re-used.
	 */
	public static DecimalFormat getNonGroupingFormat() {

		String wKey = "NonGrouping";
		DecimalFormat wAnswer = (DecimalFormat) fFormatCache.get(wKey);
		if (wAnswer == null) {
			wAnswer = new DecimalFormat();
			wAnswer.setGroupingUsed(false);
			fFormatCache.put(wKey, wAnswer);
		}
		return wAnswer;
	}

	/**
	 * Get a number formatter. To enhance performance, if possible, the formatter is re-used.
	 */
	public static Format getNumberFormat(final WSPropertyDef pPropDef) {

		String wKey = buildFormatKey("Number", pPropDef);
		NumberFormat wAnswer = (NumberFormat) fFormatCache.get(wKey);
		if (wAnswer == null) {
			wAnswer = NumberFormat.getNumberInstance();
			setScale(wAnswer, pPropDef, 0);
			fFormatCache.put(wKey, wAnswer);
		}
		return wAnswer;
	}

	/**
	 * Get a percentage formatter. To enhance performance, if possible, the formatter is re-used.
	 */
	public static Format getPercentFormat(final WSPropertyDef pPropDef) {

		String wKey = buildFormatKey("Percent", pPropDef);
		NumberFormat wAnswer = (NumberFormat) fFormatCache.get(wKey);
		if (wAnswer == null) {
			wAnswer = NumberFormat.getPercentInstance();
			// The percent format multiplies by 100, so two fraction digits are dropped. A
			// presScale of 4 gives 2 digits, so 0.1234 becomes "12.34%".
			setScale(wAnswer, pPropDef, -2);
			fFormatCache.put(wKey, wAnswer);
		}
		return wAnswer;
	}

	private static String buildFormatKey(final String pBase, final WSPropertyDef pPropDef) {

		String wAnswer = pBase;
		// A presScale of -1 means none, so the key is just the base, e.g. "Number". With scale 2
		// it is "Number-2".
		if (pPropDef.getPresScale() != -1) {
			wAnswer += "-" + pPropDef.getPresScale();
		}
		return wAnswer;
	}

	private static void setScale(final NumberFormat pFormat, final WSPropertyDef pPropDef, final int pAdjustment) {

		// Scales 0 to 8 are used as they are and larger ones are capped at 9. Negative results,
		// such as -1 or a percent scale below 2, keep the locale's default fraction digits.
		int wAdjustedScale = pPropDef.getPresScale() + pAdjustment;
		switch (wAdjustedScale) {
		case 0:
			setScale(pFormat, 0);
			break;
		case 1:
			setScale(pFormat, 1);
			break;
		case 2:
			setScale(pFormat, 2);
			break;
		case 3:
			setScale(pFormat, 3);
			break;
		case 4:
			setScale(pFormat, 4);
			break;
		case 5:
			setScale(pFormat, 5);
			break;
		case 6:
			setScale(pFormat, 6);
			break;
		case 7:
			setScale(pFormat, 7);
			break;
		case 8:
			setScale(pFormat, 8);
			break;
		default:
			if (wAdjustedScale > 0) {
				setScale(pFormat, 9);
			}
			break;
		}
	}

	/**
	 * Setting min and max to the same value always shows exactly pScale digits, padding with zeros
	 * or rounding as needed.
	 */
	private static void setScale(final NumberFormat pFormatter, final int pScale) {
		pFormatter.setMinimumFractionDigits(pScale);
		pFormatter.setMaximumFractionDigits(pScale);
	}
}
