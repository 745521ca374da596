/*
 * Immutable RGBA color whose red, green and blue use the 0–255 scale of the named constants, with
 * alpha from 0 to 1; no range is enforced. Equality compares all four channels exactly.
 */
package com.eldato.cnf.spec;

public class Color extends Property {

    public static final Color Black = new Color(0.0, 0.0, 0.0, 1.0);
    public static final Color Blue = new Color(0.0, 0.0, 255.0, 1.0);
    /**
     * isClear is true only for colors that match this one in every channel.
     */
    public static final Color Clear = new Color(0.0, 0.0, 0.0, 0.0);
    public static final Color Green = new Color(0.0, 255.0, 0.0, 1.0);
    public static final Color LightGreen = new Color(204.0, 255.0, 204.0, 1.0);
    public static final Color Orange = new Color(255.0, 102.0, 51.0, 1.0);
    public static final Color Red = new Color(255.0, 0.0, 0.0, 1.0);
    public static final Color White = new Color(255.0, 255.0, 255.0, 1.0);

    public final double red;
    public final double green;
    public final double blue;
    public final double alpha;

    public Color(double red, double green, double blue, double alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public String defaultFormatted() {
        return "Color(red=" + red + ",blue=" + blue + ",green=" + green + ",alpha=" + alpha + ")";
    }

    public boolean equals(Object other) {
        boolean answer = false;
        if (other instanceof Color) {
            Color c = (Color) other;
            answer = (this.red == c.red &&
                    this.green == c.green &&
                    this.blue == c.blue &&
                    this.alpha == c.alpha);
        }
        return answer;
    }

    /**
     * Each channel is truncated to an int and the four are summed, so equal colors always hash
     * alike. For example, White gives 255 + 255 + 255 + 1 = 766.
     */
    public int hashCode() {
        return ((int) red) + ((int) green) + ((int) blue) + ((int) alpha);
    }

    public final boolean isClear() {
        return (this.red == 0.0 && this.green == 0.0 && this.blue == 0.0 && this.alpha == 0.0);
    }

}
