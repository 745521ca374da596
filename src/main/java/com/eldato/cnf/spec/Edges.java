/*
 * Immutable four-sided inset value with value equality, a hash built from truncated sides, and a
 * test for any nonzero side; ZERO is a shared all-zero instance.
 */
package com.eldato.cnf.spec;

/**
 * Equivalent to <code>UIEdges</code> in iOS
 * 
 *
 */
public class Edges extends Property {

    public static final Edges ZERO = new Edges(0,0,0,0);

    public final double top;
    public final double left;
    public final double bottom;
    public final double right;

    public Edges(final double pTop, final double pLeft, final double pBottom, final double pRight) {
        top = pTop;
        left = pLeft;
        bottom = pBottom;
        right = pRight;
    }

    @Override
    public String defaultFormatted() {
        return "Edges(top=" + top + ",left=" + left + ",bottom=" + bottom + ",right=" + right + ")";
    }
    
    /**
     * Compares the four doubles with ==, so 0.0 and -0.0 match, a NaN side never matches, and null
     * or non-Edges input returns false.
     */
    @Override
    public boolean equals(final Object pOther) {
        boolean wAnswer = false;
        if (pOther instanceof Edges) {
            Edges es = (Edges) pOther;
            if (this.top == es.top &&
                this.left == es.left &&
                this.bottom == es.bottom &&
                this.right == es.right) {
               wAnswer = true; 
            } else {
                wAnswer = false;
            }
        }
        return wAnswer;
    }

    @Override
    public int hashCode() {
        // Each side is truncated before summing, e.g. (1.5, 2.7, 0, 0) hashes to 1 + 2 = 3; equal
        // Edges always hash alike, but distinct ones often collide.
        return (int)top + (int)left + (int)bottom + (int)right;
    }

    public boolean notEmpty() {
        return (this.top != 0.0) || (this.left != 0.0) || (this.right != 0.0) || (this.bottom != 0.0);
    }
}
