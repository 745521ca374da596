/*
 * Whitelist of the value classes accepted as criteria values: the listed boxed primitives,
 * BigDecimal, String and the Joda-Time local date and time types.
 */
package com.eldato.core.qexpr;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class BasicType {

    private static List<Class<?>> fValidTypes = Collections.unmodifiableList(Arrays.asList(new Class<?>[] {
            BigDecimal.class, Boolean.class, Character.class, Double.class, Float.class, Integer.class, Long.class,
            String.class, LocalDate.class, LocalDateTime.class, LocalTime.class }));

    public static final void assertValidType(Class<?> pType) throws IllegalArgumentException {
        if (!isValidType(pType))
            throw new IllegalArgumentException("Argument is not a valid criteria type: " + pType.getName());
    }

    /**
     * Exact class match through List.contains, so int.class or a subclass of a listed class is
     * rejected.
     */
    public static final boolean isValidType(Class<?> pType) {
        return fValidTypes.contains(pType);
    }
}
