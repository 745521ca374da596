/*
 * Formats a Spec by returning whatever text that Spec's own defaultFormatted method builds.
 */
package com.eldato.cnf.spec;

/**
 * A vanilla Spec formatter
 * 
 *
 */
public class DefaultSpecFormatter implements SpecFormatter {

    @Override
    public String formatted(Spec pSpec) {
        return pSpec.defaultFormatted();
    }

}
