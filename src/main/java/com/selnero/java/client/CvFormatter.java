package com.selnero.java.client;

import com.eldato.soi.v02.connector.json.WSPropertyDef;

import java.math.BigDecimal;

/**
 * Formats data fields properly for being displayed.
 * There may be several formatter classes implemented for different target devices and differing formatting visual requirements.
 */
public interface CvFormatter {

    /**
     * Given a number and a property-definition, format the number for currency output.
     *
     * @param pValue
     * @param pPD
     * @return
     */
    String formatCurrency(BigDecimal pValue, WSPropertyDef pPD);

    /**
     * Given a number and a property-definition, format the number for numeric output
     *
     * @param pValue
     * @param pPD
     * @param pForMaint
     * @return
     */
    String formatNumber(BigDecimal pValue, WSPropertyDef pPD, boolean pForMaint);

    /**
     * Given a number and a property-definition, format the number for numeric output
     *
     * @param pValue
     * @param pPD
     * @return
     */
    String formatNumber(Integer pValue, WSPropertyDef pPD, boolean pForMaint);

    /**
     * Given a number and a property-definition, format the number for percentage output, without a percent symbol
     *
     * @param pValue
     * @param pPD
     * @return
     */
    String formatPercentage(BigDecimal pValue, WSPropertyDef pPD);

    /**
     * Defines an override string for the currency symbol
     *
     * @param pCurrencySymbol the new currency symbol
     */
    void setCurrencySymbolOverride(String pCurrencySymbol);

}
