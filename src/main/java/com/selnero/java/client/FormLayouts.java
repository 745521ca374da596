package com.selnero.java.client;

/**
 * Describes different form layout values that can be specified per form.
 */
public class FormLayouts {

    /**
     * A top-down presentation
     */
    public static final String TOP_DOWN = "TOP_DOWN";

    /**
     * A two-column horizontal presentation
     */
    public static final String HORIZONTAL = "H(*)";

    /**
     * A two-column horizontal presentation with the second column having vertical placements
     */
    public static final String TWO_VERTICAL = "H(2,V(*))";

    /**
     * A tab presentation
     */
    public static final String TABS = "TABS";

    // Other possible specifications
    public static final String FLOWING = "FLOWING";
    /**
     * Forms match on these values, not on the constant names.
     */
    public static final String FLOWING_TOP_DOWN = "FLOWING_TOP_DOWN";
    /**
     * The names THREE_BOX_* map to values without "BOX", such as "THREE_ONE_LEFT".
     */
    public static final String THREE_BOX_ONE_LEFT = "THREE_ONE_LEFT";
    public static final String THREE_BOX_ONE_OVER = "THREE_ONE_OVER";
    public static final String THREE_BOX_ONE_RIGHT = "THREE_ONE_RIGHT";
    public static final String THREE_BOX_ONE_UNDER = "THREE_ONE_UNDER";
    public static final String FOUR_BOX_SQUARE = "FOUR_BOX_SQUARE";

}
