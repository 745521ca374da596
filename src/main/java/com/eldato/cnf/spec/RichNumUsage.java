package com.eldato.cnf.spec;

/**
 * How a RichNum's value is meant. The names are also the spec element names, e.g.
 * &lt;PercentOfParent&gt;50&lt;/PercentOfParent&gt;. ImportTools scans them in this order.
 */
public enum RichNumUsage {
    Absolute, PercentOfParent, FillParent, Remainder,
    HorizontalLeft, HorizontalCenter, HorizontalRight,
    VerticalTop, VerticalCenter, VerticalBottom,
    Undefined
}
