package com.eldato.soi.v02.connector.json;

/**
 * Double encapsulated in a String.
 *
 */
public class WSDoubleValue extends WSPropertyValue {

    // <editor-fold defaultstate="collapsed" desc=">> Instance Variables>>">
    private String fStringValue;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> Constructor>>">
    public WSDoubleValue() {
    }

    public WSDoubleValue(Double pDouble) {
        // String.valueOf on a null Double stores the text "null". toNativeValue then throws
        // NumberFormatException.
        this.setStringValue(String.valueOf(pDouble));
    }

    public WSDoubleValue(String pStringValue) {
        this.setStringValue(pStringValue);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> Property getters / setters>>">
    public final String getStringValue() {
        return this.fStringValue;
    }

    public final void setStringValue(String pStringValue) {
        this.fStringValue = pStringValue;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> WSValue Implementation Methods>>">
    @Override
    public final Double toNativeValue() {
        // Parsing happens on every call. A value from the no-arg constructor is null and throws
        // NullPointerException; text that is not a number throws NumberFormatException.
        return Double.valueOf(this.getStringValue());
    }

    @Override
    public String toString() {
        // The stored text is returned unchanged and may be null.
        return this.getStringValue();
    }
    // </editor-fold>

}
