package com.eldato.cnf.spec;

/**
 * Root of every object read from a form specification. toString goes through the formatter, which
 * by default gives defaultFormatted.
 */
public abstract class Spec {

    private static final SpecFormatter FORMATTER = new DefaultSpecFormatter();

    public abstract String defaultFormatted();

    @Override
    public String toString() {
        return FORMATTER.formatted(this);
    }
}
