/*
 * Formats currency, numbers and percentages for display in the default locale, taking number and
 * percent formats from CvNativeFormatterCache keyed by each property's presentation scale.
 * Currency uses either the locale currency format or, when a symbol override is set, the symbol
 * put before the number format's output; setCurrencySymbolOverride rebuilds the currency format so
 * its negative prefix follows the symbol.
 */
package com.eldato.android;

import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.CvFormatter;
import com.selnero.java.client.model.DataDictionary;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;

/**
 * Common formatter for Native Android.
 * 
 */
public class CvNativeFormatter implements CvFormatter {

	protected DecimalFormat fCurrencyFormat;
	protected String fCurrencySymbolOverride;

	public CvNativeFormatter() {
		assignCurrencyFormatter();
	}

	/**
	 * Format a currency value
	 */
	@Override
	public String formatCurrency(final BigDecimal pValue, final WSPropertyDef pPD) {
		pValue.toString();
		String wAnswer = null;
		// With an override, the sign goes before the symbol, so -5 with "€" gives "-€" followed by
		// the formatted 5; grouping and scale come from formatNumber with pForMaint false.
		if (fCurrencySymbolOverride != null) {
			if (pValue.doubleValue() >= 0.0) {
				wAnswer = this.fCurrencySymbolOverride + formatNumber(pValue, pPD, false);
			} else {
				// The absolute value is taken exactly before it is formatted.
				BigDecimal wPos = pValue.abs();
				wAnswer = "-" + this.fCurrencySymbolOverride + formatNumber(wPos, pPD, false);
			}
		} else {
			// Without an override, the locale format is used, with its negative prefix set by
			// assignCurrencyFormatter.
			wAnswer = fCurrencyFormat.format(pValue);
		}
		return wAnswer;
	}

	@Override
	public String formatNumber(final BigDecimal pValue, final WSPropertyDef pPD, final boolean pForMaint) {
		String wAnswer = null;
		// Maintenance use and unformatted-number properties get the shared non-grouping format,
		// which prints 1234567 as "1234567"; other values use the format cached for the property's
		// scale.
		if (pForMaint || pPD.isDataDictType(DataDictionary.KEY_UNFORMATTED_NUMBER)) {
			wAnswer = CvNativeFormatterCache.getNonGroupingFormat().format(pValue);
		} else {
			Format wFormat = CvNativeFormatterCache.getNumberFormat(pPD);
			wAnswer = wFormat.format(pValue);
		}
		return wAnswer;
	}

	@SuppressWarnings("boxing")
	@Override
	public String formatNumber(final Integer pValue, final WSPropertyDef pPD, final boolean pForMaint) {
		String wAnswer = null;
		if (pForMaint || pPD.isDataDictType(DataDictionary.KEY_UNFORMATTED_NUMBER)) {
			wAnswer = CvNativeFormatterCache.getNonGroupingFormat().format(pValue);
		} else {
			// Integers ignore the property's scale and use the locale integer format.
			Format wFormat = CvNativeFormatterCache.getIntegerFormat();
			wAnswer = wFormat.format(pValue);
		}
		return wAnswer;
	}

	@Override
	public String formatPercentage(BigDecimal pValue, WSPropertyDef pPD) {
		Format wFormat = CvNativeFormatterCache.getPercentFormat(pPD);
		String wAnswer = wFormat.format(pValue);
		return wAnswer;
	}

	@Override
	public void setCurrencySymbolOverride(String pCurrencySymbol) {
		// An empty symbol counts as no override.
		if ((pCurrencySymbol == null) || pCurrencySymbol.isEmpty()) {
			this.fCurrencySymbolOverride = null;
		} else {
			this.fCurrencySymbolOverride = pCurrencySymbol;
		}
		assignCurrencyFormatter();
	}

	private void assignCurrencyFormatter() {
		// If the locale currency format is not a DecimalFormat, fCurrencyFormat keeps its previous
		// value, which is null after construction.
		if (NumberFormat.getCurrencyInstance() instanceof DecimalFormat) {
			this.fCurrencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
			String wSymbol = this.fCurrencySymbolOverride;
			if (wSymbol == null) {
				wSymbol = this.fCurrencyFormat.getCurrency().getSymbol();
			}
			// Negative amounts print as "-" plus the symbol plus the amount with no suffix,
			// replacing the locale's own negative pattern.
			this.fCurrencyFormat.setNegativePrefix("-" + wSymbol);
			this.fCurrencyFormat.setNegativeSuffix("");
		}
	}

}
