package com.eldato.android.field.controller;

/**
  * ValueHolder allows a getting/setting of a value, regardless
  * of if it is in android UI format (ex String) or EDU format
  */
 public interface ValueHolder {

    /**
     * Implementations decide which value types they accept, and may throw on others.
     */
    Object getValue();
    void setValue(Object pValue);
}
