/*
 * Base for laid-out elements: it holds the id, padding, binding, layout and background color,
 * tracks its parent, and turns the layout's directives into an absolute rect. resizeSelf reads the
 * x, y, width and height the parent already stored, so parents must be resized before their
 * children, which Container.resize ensures. The resolve methods compute the row heights, column
 * widths and origin from the layout and cache them on first use. A component in an absolute row or
 * column takes its size and offset from the parent's resolved tracks.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Vector;

import java.util.ArrayList;

public abstract class Component extends Spec {

    public final String id;
    public final Edges padding;
    public final Binding binding;
    public final Layout layout;
    public final Color backgroundColor;
    /**
     * Set through setParent, which Container's constructor calls for each child; it stays null for
     * a root.
     */
    private Container fParent;
    /**
     * These hold the rect last stored by resizeSelf and are all zero before the first resize.
     */
    private double fX;
    private double fY;
    private double fHeight;
    private double fWidth;
    /**
     * Caches for the resolved origin and tracks, null until first computed. Once set they are
     * returned unchanged, so later resizes reuse them.
     */
    private Double fActualX;
    private Double fActualY;
    private Vector<Double> fActualWidths;
    private Vector<Double> fActualHeights;

    public Component(String id, Edges padding, Binding binding, Layout layout, Color backgroundColor) {

        this.id = id;
        this.padding = padding;
        this.binding = binding;
        this.layout = layout;
        this.backgroundColor = backgroundColor;
    }

    public final double height() {
        return fHeight;
    }

    public final Container parent() {
        return fParent;
    }

    protected final void setParent(Container parent) {
        this.fParent = parent;
    }

    public final Rect rect() {
        return new Rect(fX, fY, fWidth, fHeight);
    }

    /**
     * Shrinks the rect by the padding edges when padding is set; with null padding it is the plain
     * rect.
     */
    public final Rect rectWithInsets() {

        Rect answer = rect();
        if (this.padding != null) {
            answer = answer.inset(this.padding);
        }
        return answer;
    }

    public void resize() {
        resizeSelf();
    }

    /**
     * Asks the parent in turn, so the answer comes from the nearest ancestor that supplies one;
     * with no parent the result is null.
     */
    public Form topForm() {
        return parent() != null ? parent().topForm() : null;
    }

    public final double width() {
        return fWidth;
    }

    public final double x() {
        return fX;
    }

    public final double y() {
        return fY;
    }

    /**
     * Starts from the parent's rect, or all zeros without a parent, and replaces it with the
     * resolved values when a layout exists. Without a layout it logs an error and the component
     * covers its parent.
     */
    protected void resizeSelf() {

        double px = parent() != null ? parent().x() : 0.0;
        double py = parent() != null ? parent().y() : 0.0;
        double pw = parent() != null ? parent().width() : 0.0;
        double ph = parent() != null ? parent().height() : 0.0;

        double x = px;
        double y = py;
        double w = pw;
        double h = ph;

        if (this.layout != null) {
            x = this.resolveActualX();
            y = this.resolveActualY();
            w = this.resolveTotalWidth();
            h = this.resolveTotalHeight();
        } else {
            Logger.error("[" + this.getClass().getName() + ">>resizeSelf] Layout not found at " + this.id);
        }

        this.fX = x;
        this.fY = y;
        this.fWidth = w;
        this.fHeight = h;
    }

    /**
     * Turns the height directives into absolute row heights against the parent's height. For a
     * parent 200 high with 50 absolute, 25 percent and Remainder, the rows are 50, then 0.25 × 200
     * = 50, then 200 − 100 = 100.
     */
    protected final Vector<Double> resolveActualHeights() {

        if (this.fActualHeights != null) {
            return this.fActualHeights;
        }

        ArrayList<Double> answer = new ArrayList<Double>(10);

        if (this.layout != null) {

            Vector<RichNum> heights = this.layout.heights;

            /* If row is absolute take the height of that row of the parent */
            if (this.layout.row.isAbsolute()) {

                // If the parent is missing or the index is out of range, an error is logged and
                // the layout's own heights stay in use.
                if (this.parent() != null) {
                    Vector<Double> parentHeights = this.parent().resolveActualHeights();
                    // The row value is truncated to an int, so 1.7 selects row 1.
                    int rowIndex = (int) this.layout.row.value;
                    if (rowIndex < parentHeights.size()) {
                        double rowHeight = parentHeights.get(rowIndex);
                        heights = new Vector<RichNum>().added(new RichNum(rowHeight));
                    } else {
                        Logger.error("[" + this.getClass().getName() + ">>resolveActualHeights] Invalid row reference at " +
                                this.id + "; index " + rowIndex + " is out of bounds with " + parentHeights.size());
                    }
                } else {
                    Logger.error("[" + this.getClass().getName() + ">>resolveActualHeights] Invalid row reference at " +
                            this.id + "; parent is null");
                }
            }

            // Percent and fill directives measure against the parent's stored height, which is 0
            // without a parent.
            double ph = this.parent() != null ? this.parent().height() : 0.0;
            for (int i = 0; i < heights.size(); i++) {

                // A directive of any other kind adds no entry.
                RichNum lh = heights.get(i);
                if (lh.isAbsolute()) {
                    answer.add(lh.value);

                } else if (lh.isPercentOfParent()) {
                    answer.add((lh.value / 100.0) * ph);

                } else if (lh.isFillParent()) {
                    answer.add(ph);

                } else if (lh.isRemainder()) {
                    // Remainder takes what the earlier entries left over, so it is accepted only
                    // as the last directive. Anywhere else it is logged and adds no entry, which
                    // shortens the list.
                    if (i == heights.size() - 1) {
                        double heightUsed = 0.0;
                        for (double used : answer) {
                            heightUsed = heightUsed + used;
                        }
                        answer.add(ph - heightUsed);
                    } else {
                        Logger.error("[" + this.getClass().getName() + ">>resolveActualHeights] Invalid use of Remainder, it must appear as the last directive");
                    }
                }
            }
        } else {
            Logger.error("[" + this.getClass().getName() + ">>resolveActualHeights] Layout not found at " + this.id);
        }

        // Cached, so every later call returns this list.
        this.fActualHeights = new Vector<Double>().added(answer);
        return this.fActualHeights;
    }

    /**
     * Mirror of resolveActualHeights for columns. A parent 300 wide with 100 absolute, 50 percent
     * and Remainder gives 100, 150 and 300 − 250 = 50.
     */
    protected final Vector<Double> resolveActualWidths() {

        if (this.fActualWidths != null) {
            return this.fActualWidths;
        }

        ArrayList<Double> answer = new ArrayList<Double>(10);

        if (this.layout != null) {

            Vector<RichNum> widths = this.layout.widths;

            /* If column is absolute take the width of that column of the parent */
            if (this.layout.column.isAbsolute()) {

                // fParent is the same object parent() returns. On a missing parent or an
                // out-of-range column, an error is logged and the layout's own widths stay in use.
                if (this.fParent != null) {
                    Vector<Double> parentWidths = this.fParent.resolveActualWidths();
                    int colIndex = (int) this.layout.column.value;
                    if (colIndex < parentWidths.size()) {
                        double colWidth = parentWidths.get(colIndex);
                        widths = new Vector<RichNum>().added(new RichNum(colWidth));
                    } else {
                        Logger.error("[" + this.getClass().getName() + ">>resolveActualWidths] Invalid column reference at " +
                                this.id + "; index " + colIndex + " is out of bounds with " + parentWidths.size());
                    }
                } else {
                    Logger.error("[" + this.getClass().getName() + ">>resolveActualWidths] Invalid column reference at " +
                            this.id + "; parent is null");
                }
            }

            // Widths measure against the parent's stored width, which is 0 without a parent.
            double pw = this.parent() != null ? this.parent().width() : 0.0;
            for (int i = 0; i < widths.size(); i++) {

                RichNum lw = widths.get(i);
                if (lw.isAbsolute()) {
                    answer.add(lw.value);

                } else if (lw.isPercentOfParent()) {
                    answer.add((lw.value / 100.0) * pw);

                } else if (lw.isFillParent()) {
                    answer.add(pw);

                } else if (lw.isRemainder()) {
                    if (i == widths.size() - 1) {
                        double widthUsed = 0.0;
                        for (double used : answer) {
                            widthUsed = widthUsed + used;
                        }
                        answer.add(pw - widthUsed);
                    } else {
                        Logger.error("[" + this.getClass().getName() + ">>resolveActualWidths] Invalid use of Remainder, it must appear as the last directive");
                    }
                }
            }
        } else {
            Logger.error("[" + this.getClass().getName() + ">>resolveActualWidths] Layout not found at " + this.id);
        }

        this.fActualWidths = new Vector<Double>().added(answer);
        return this.fActualWidths;
    }

    /**
     * Computes the absolute left edge and caches it. An absolute column puts the component at the
     * start of that parent column; otherwise layout.x is applied within the parent's width. Any
     * unmatched directive, and every error, leaves x at the parent's x.
     */
    protected final double resolveActualX() {

        if (this.fActualX != null) {
            return this.fActualX;
        }

        double px = this.parent() != null ? this.parent().x() : 0.0;
        double x = px;

        if (this.layout != null) {

            /* If column is absolute offset x by the widths of the parent's preceding columns */
            if (this.layout.column.isAbsolute()) {

                if (this.fParent != null) {
                    Vector<Double> parentWidths = this.fParent.resolveActualWidths();
                    int colIndex = (int) this.layout.column.value;
                    if (colIndex < parentWidths.size()) {
                        // Sums the widths of the columns before the chosen one. A parent at x 10
                        // with widths 30, 40, 50 and column 2 gives 10 + 30 + 40 = 80.
                        for (int k = 0; k < colIndex; k++) {
                            x = x + parentWidths.get(k);
                        }
                    } else {
                        Logger.error("[" + this.getClass().getName() + ">>resolveActualX] Invalid column reference at " +
                                this.id + "; index " + colIndex + " is out of bounds with " + parentWidths.size());
                    }
                } else {
                    Logger.error("[" + this.getClass().getName() + ">>resolveActualX] Invalid column reference at " +
                            this.id + "; parent is null");
                }
            } else {

                double pw = this.parent() != null ? this.parent().width() : 0.0;
                RichNum lx = this.layout.x;
                if (lx.isAbsolute()) {
                    x = px + lx.value;

                } else if (lx.isPercentOfParent()) {
                    x = px + ((lx.value / 100.0) * pw);

                } else if (lx.isFillParent()) {
                    x = px;

                } else if (lx.isHorizontalLeft()) {
                    x = px;

                } else if (lx.isHorizontalCenter()) {
                    // Centering needs this component's own total width, which also resolves and
                    // caches its widths. With a parent width of 100 and a total of 60, x is px +
                    // 20.
                    double tw = this.resolveTotalWidth();
                    x = px + ((pw - tw) / 2.0);

                } else if (lx.isHorizontalRight()) {
                    // Puts the right edge on the parent's right edge: width 100 and total 60 give
                    // px + 40.
                    double tw = this.resolveTotalWidth();
                    x = px + (pw - tw);

                } else if (lx.isRemainder()) {
                    Logger.error("[" + this.getClass().getName() + ">>resolveActualX] Invalid Remainder directive found for X at " + this.id);
                }
            }
        } else {
            Logger.error("[" + this.getClass().getName() + ">>resolveActualX] Layout not found at " + this.id);
        }

        fActualX = x;
        return fActualX;
    }

    /**
     * Counterpart of resolveActualX for the top edge, using rows, heights and layout.y. For
     * example, rows 20 and 30 above row 2 put y at py + 50.
     */
    protected final double resolveActualY() {

        if (this.fActualY != null) {
            return this.fActualY;
        }

        double py = this.parent() != null ? this.parent().y() : 0.0;
        double y = py;

        if (this.layout != null) {

            /* If row is absolute offset y by the heights of the parent's preceding rows */
            if (this.layout.row.isAbsolute()) {

                if (this.fParent != null) {
                    Vector<Double> parentHeights = this.fParent.resolveActualHeights();
                    int rowIndex = (int) this.layout.row.value;
                    if (rowIndex < parentHeights.size()) {
                        for (int k = 0; k < rowIndex; k++) {
                            y = y + parentHeights.get(k);
                        }
                    } else {
                        Logger.error("[" + this.getClass().getName() + ">>resolveActualY] Invalid row reference at " +
                                this.id + "; index " + rowIndex + " is out of bounds with " + parentHeights.size());
                    }
                } else {
                    Logger.error("[" + this.getClass().getName() + ">>resolveActualY] Invalid row reference at " +
                            this.id + "; parent is null");
                }

            } else {

                double ph = this.parent() != null ? this.parent().height() : 0.0;
                RichNum ly = this.layout.y;
                if (ly.isAbsolute()) {
                    y = py + ly.value;

                } else if (ly.isPercentOfParent()) {
                    y = py + ((ly.value / 100.0) * ph);

                } else if (ly.isFillParent()) {
                    y = py;

                } else if (ly.isVerticalTop()) {
                    y = py;

                } else if (ly.isVerticalCenter()) {
                    // With a parent height of 200 and a total height of 80, y is py + 60.
                    y = py + ((ph - this.resolveTotalHeight()) / 2.0);

                } else if (ly.isVerticalBottom()) {
                    y = py + (ph - this.resolveTotalHeight());

                } else if (ly.isRemainder()) {
                    Logger.error("[" + this.getClass().getName() + ">>resolveActualY] Invalid Remainder directive found for Y at " + this.id);
                }
            }
        } else {
            Logger.error("[" + this.getClass().getName() + ">>resolveActualY] Layout not found at " + this.id);
        }

        fActualY = y;
        return fActualY;
    }

    /**
     * Sum of the resolved row heights. The sum is not cached, but the heights it reads are.
     */
    protected final double resolveTotalHeight() {

        double answer = 0.0;
        for (double h : this.resolveActualHeights()) {
            answer = answer + h;
        }
        return answer;
    }

    /**
     * Same for widths; an empty list gives 0.
     */
    protected final double resolveTotalWidth() {

        double answer = 0.0;
        for (double w : this.resolveActualWidths()) {
            answer = answer + w;
        }
        return answer;
    }
}
