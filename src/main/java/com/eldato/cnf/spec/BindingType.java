/*
 * Enumerates binding kinds; Data is its only constant.
 */
package com.eldato.cnf.spec;

public enum BindingType {
    Data
}
