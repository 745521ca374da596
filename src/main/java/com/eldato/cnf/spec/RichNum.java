/*
 * A number tagged with a RichNumUsage telling how layout code should read it: an absolute value, a
 * percent of the parent, or a marker such as fill-parent, remainder or an alignment. Shared
 * constants cover the common cases, the is* predicates test the tag, and the arithmetic methods
 * always return Absolute results.
 */
package com.eldato.cnf.spec;

import java.util.ArrayList;
import java.util.List;

public class RichNum {

    /**
     * Each double becomes an Absolute RichNum, kept in argument order.
     */
    public static List<RichNum> asList(double... pAbsolutes) {
        List<RichNum> wAnswer = new ArrayList<RichNum>(pAbsolutes.length);
        for (double d : pAbsolutes) {
            wAnswer.add(new RichNum(d));
        }
        return wAnswer;
    }

    /**
     * Percent constants hold the percentage as given, so pop25 carries 25.0, not 0.25.
     */
    public static final RichNum pop25 = new RichNum(25.0, RichNumUsage.PercentOfParent);
   
    public static final RichNum pop33 = new RichNum(33.0, RichNumUsage.PercentOfParent);
    
    public static final RichNum pop50 = new RichNum(50.0, RichNumUsage.PercentOfParent);
          
    public static final RichNum Zero = new RichNum(0);
    
    /**
     * For these marker constants the value is 0.0 and only the usage carries meaning.
     */
    public static final RichNum FillParent = new RichNum(0.0, RichNumUsage.FillParent);
    
    public static final RichNum HorizontalCenter = new RichNum(0.0, RichNumUsage.HorizontalCenter);
    
    public static final RichNum HorizontalLeft = new RichNum(0.0, RichNumUsage.HorizontalLeft);
    
    public static final RichNum HorizontalRight = new RichNum(0.0, RichNumUsage.HorizontalRight);
    
    public static final RichNum Remainder = new RichNum(0.0, RichNumUsage.Remainder);
    
    public static final RichNum Undefined = new RichNum(0.0, RichNumUsage.Undefined);
    
    public static final RichNum VerticalBottom = new RichNum(0.0, RichNumUsage.VerticalBottom);
    
    public static final RichNum VerticalCenter = new RichNum(0.0, RichNumUsage.VerticalCenter);
    
    public static final RichNum VerticalTop = new RichNum(0.0, RichNumUsage.VerticalTop);
    
    public final double value;

    /**
     * Compared by identity in equals and the predicates, which works because enum constants are
     * singletons.
     */
    public final RichNumUsage usage;

    public RichNum(double pValue, RichNumUsage pUsage) {
        this.value = pValue;
        this.usage = pUsage;
    }

    /**
     * A bare value is taken as Absolute, as used by Zero and asList.
     */
    public RichNum(double pValue) {
        this.value = pValue;
        this.usage = RichNumUsage.Absolute;
    }

    /**
     * The usage is dropped: pop50.add(10) gives an Absolute 60.0, not a 60 percent value;
     * divideBy, multiply and subtract behave the same way.
     */
    public RichNum add(double pValue) {
        return new RichNum(this.value + pValue);
    }

    public RichNum divideBy(double pValue) {
        return new RichNum(this.value / pValue);
    }

    @Override
    public boolean equals(Object pOther) {
        boolean wAnswer = false;
        if( pOther instanceof  RichNum) {
            final RichNum rn = (RichNum)pOther;
            // Both value and usage must match, so Absolute 0 and FillParent, both with value 0.0,
            // are not equal.
            if(this.value == rn.value && this.usage==rn.usage) {
                wAnswer = true;
            } else {
                wAnswer = false;
            }
        }
        return wAnswer;
    }

    @Override
    public int hashCode() {
        // The value is truncated before the ordinal is added, so 25.0 and 25.9 with the same usage
        // share a hash while not being equal, which equals allows.
        return (int)this.value + this.usage.ordinal();
    }

    public boolean isAbsolute() {
        return this.usage == RichNumUsage.Absolute;
    }

    /**
     * Only Undefined counts as not defined; every other usage, markers included, is defined.
     */
    public boolean isDefined() {
        return this.usage != RichNumUsage.Undefined;
    }

    public boolean isFillParent() {
        return usage == RichNumUsage.FillParent;
    }

    public boolean isHorizontalCenter() {
        return usage == RichNumUsage.HorizontalCenter;
    }

    public boolean isHorizontalLeft() {
        return usage == RichNumUsage.HorizontalLeft;
    }

    public boolean isHorizontalRight() {
        return usage == RichNumUsage.HorizontalRight;
    }

    public boolean isPercentOfParent() {
        return usage == RichNumUsage.PercentOfParent;
    }

    public boolean isRemainder() {
        return usage == RichNumUsage.Remainder;
    }

    public boolean isUndefined() {
        return this.usage == RichNumUsage.Undefined;
    }

    public boolean isVerticalBottom() {
        return usage == RichNumUsage.VerticalBottom;
    }

    public boolean isVerticalCenter() {
        return usage == RichNumUsage.VerticalCenter;
    }

    public boolean isVerticalTop() {
        return usage == RichNumUsage.VerticalTop;
    }

    public RichNum multiply(double pValue) {
        return new RichNum(this.value * pValue);
    }

    public RichNum subtract(double pValue) {
        return new RichNum(this.value - pValue);
    }

    public String toString() {
        return "RichNum(usage=" + usage +  ",value=" + value + ")";
    }

}
