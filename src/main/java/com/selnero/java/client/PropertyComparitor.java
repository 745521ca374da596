/*
 * Compares loosely typed property values for equality and ordering. isEqual and isGreaterThan walk
 * the same chain of type checks: nulls first, then Long against Integer, then a CodeRef unwrapped
 * to its code by recursion, then BigDecimal by numeric value. isLessThan and isNotEqual are built
 * from those two, and isNullOrZero tests a single value.
 */
package com.selnero.java.client;

import com.eldato.soi.v02.connector.json.CodeRef;
import com.eldato.soi.v02.connector.util.StringUtil;

import java.math.BigDecimal;

/**
 * Methods for comparing object / property values.
 * 
 */
public abstract class PropertyComparitor
{

	/**
	 * Two nulls are equal and a null first argument is unequal to anything else; a null second
	 * argument falls through to equals, which gives false for the usual value types. A CodeRef on
	 * either side is replaced by its code and compared again.
	 */
	public static boolean isEqual(Object pProperty1, Object pProperty2) {
		boolean wAnswer;

		if (pProperty1 == null && pProperty2 == null)
			wAnswer = true;

		else if (pProperty1 == null && pProperty2 != null)
			wAnswer = false;

		else if (pProperty1 instanceof Long && pProperty2 instanceof Integer) {
			// Long.equals rejects an Integer, so 5L against 5 would be unequal unless the Integer
			// is widened to a Long first.
			wAnswer = pProperty1.equals(new Long(((Integer) pProperty2).intValue()));
		}

		else if (pProperty1 instanceof Integer && pProperty2 instanceof Long) {
			wAnswer = pProperty2.equals(new Long(((Integer) pProperty1).intValue()));
		}

		else if (pProperty1 instanceof CodeRef)
			wAnswer = isEqual(((CodeRef) pProperty1).getCode(), pProperty2);

		else if (pProperty2 instanceof CodeRef)
			wAnswer = isEqual(pProperty1, ((CodeRef) pProperty2).getCode());

		else if (pProperty1 instanceof BigDecimal && pProperty2 instanceof BigDecimal) {
			// compareTo ignores scale, so 2.0 and 2.00 count as equal although BigDecimal.equals
			// would say no.
			BigDecimal wBD1 = (BigDecimal) pProperty1;
			if (wBD1.compareTo((BigDecimal) pProperty2) == 0)
				wAnswer = true;

			else
				wAnswer = false;
		}

		// Handle both CRLF (Windows) and LF (Unix) new line symbols
		else if (pProperty1 instanceof String && pProperty2 instanceof String) {
			wAnswer = StringUtil.normalizeCRLF((String) pProperty1).equals(StringUtil.normalizeCRLF((String) pProperty2));
		} else
			wAnswer = pProperty1.equals(pProperty2);

		return wAnswer;
	}

	/**
	 * Null on either side yields false, as do values that are not Comparable. Comparable values of
	 * unrelated classes, such as a String and a Long, make compareTo throw ClassCastException, so
	 * callers must pass comparable pairs.
	 */
	public static boolean isGreaterThan(Object pProperty1, Object pProperty2) {
		boolean wAnswer;

		if (pProperty1 == null && pProperty2 == null)
			wAnswer = false;

		else if (pProperty1 == null && pProperty2 != null)
			wAnswer = false;

		else if (pProperty1 instanceof Long && pProperty2 instanceof Integer) {
			if (((Long) pProperty1).longValue() > new Long(((Integer) pProperty2).intValue()))
				wAnswer = true;

			else
				wAnswer = false;
		}

		else if (pProperty1 instanceof Integer && pProperty2 instanceof Long) {
			if (new Long(((Integer) pProperty1).intValue()) > (Long) pProperty2)
				wAnswer = true;

			else
				wAnswer = false;
		}

		else if (pProperty1 instanceof CodeRef)
			wAnswer = isGreaterThan(((CodeRef) pProperty1).getCode(), pProperty2);

		else if (pProperty2 instanceof CodeRef)
			wAnswer = isGreaterThan(pProperty1, ((CodeRef) pProperty2).getCode());

		else if (pProperty1 instanceof BigDecimal && pProperty2 instanceof BigDecimal) {
			BigDecimal wBD1 = (BigDecimal) pProperty1;
			if (wBD1.compareTo((BigDecimal) pProperty2) > 0)
				wAnswer = true;

			else
				wAnswer = false;
		}

		else if (pProperty1 instanceof Comparable && pProperty2 instanceof Comparable) {
			Comparable wC1 = (Comparable) pProperty1;
			Comparable wC2 = (Comparable) pProperty2;
			if (wC1.compareTo(wC2) > 0)
				wAnswer = true;

			else
				wAnswer = false;
		} else
			wAnswer = false;

		return wAnswer;
	}

	/**
	 * Defined as neither equal nor greater, e.g. (3L, 5) gives true; any unequal pair that
	 * isGreaterThan cannot order, including a null first and non-null second, also counts as less.
	 */
	public static boolean isLessThan(Object pProperty1, Object pProperty2) {
		return (!isEqual(pProperty1, pProperty2) && !isGreaterThan(pProperty1, pProperty2));
	}

	public static boolean isNotEqual(Object pProperty1, Object pProperty2) {
		return !isEqual(pProperty1, pProperty2);
	}

	/**
	 * A BigDecimal is tested through its sign, so 0.5 does not count as zero.
	 */
	public static boolean isNullOrZero(Object pProperty) {
		// Only null or a zero Long, Integer or BigDecimal counts; other numeric types such as a
		// Double 0.0 give false.
		boolean wAnswer = false;

		if (pProperty == null)
			wAnswer = true;

		else if (pProperty instanceof Long && ((Long) pProperty).longValue() == 0L)
			wAnswer = true;

		else if (pProperty instanceof Integer && ((Integer) pProperty).intValue() == 0)
			wAnswer = true;

		else if (pProperty instanceof BigDecimal && ((BigDecimal) pProperty).signum() == 0)
			wAnswer = true;

		return wAnswer;
	}

}
