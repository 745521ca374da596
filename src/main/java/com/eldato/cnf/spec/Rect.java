/*
 * Immutable rectangle of double coordinates, with helpers that derive new rectangles by centering,
 * insetting or splitting into rows, and an overlap test built on the right and bottom edges.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Vector;

public final class Rect {

    public final double x, y, width, height;

    public Rect(double pX, double pY, double pWidth, double pHeight) {
        this.x = pX;
        this.y = pY;
        this.width = pWidth;
        this.height = pHeight;
    }

    /**
     * The result's x and y are relative to pRect's origin, since pRect.x and pRect.y are not used;
     * a 20x10 rect centered in a 100x50 rect gives (40, 20, 20, 10).
     */
    public Rect centered(Rect pRect) {
        double wNewX = ((double) pRect.width - (double) this.width) / 2.0;
        double wNewY = ((double) pRect.height - (double) this.height) / 2.0;
        return new Rect(wNewX, wNewY, this.width, this.height);
    }

    /**
     * Nothing is clamped, so edges wider than the rect give a negative width or height.
     */
    public Rect inset(Edges pEdges) {
        return new Rect(
                x + pEdges.left,
                y + pEdges.top,
                width - pEdges.left - pEdges.right,
                height - pEdges.top - pEdges.bottom
        );
    }

    /**
     * Per axis, overlap holds if pRect starts inside this rect, ends inside it, or spans it. All
     * comparisons are inclusive, so rects that only share an edge count as intersecting.
     */
    public boolean intersects(Rect pRect) {
        return ((pRect.x >= this.x && pRect.x <= this.right())
                || (pRect.right() <= this.right() && pRect.right() >= this.x)
                ||
                (pRect.x <= this.x && pRect.right() >= this.right()))
                &&
                ((pRect.y >= this.y && pRect.y <= this.bottom())
                        || (pRect.bottom() <= this.bottom() && pRect.bottom() >= this.y)
                        ||
                        (pRect.y <= this.y && pRect.bottom() >= this.bottom()));
    }

    /**
     * Rows share x and width and split the height equally; with height 90 and 3 rows the rows
     * start at y, y+30 and y+60. A count of zero or less yields an empty vector because the loop
     * never runs.
     */
    public Vector<Rect> rows(int pRowCount) {
        Vector<Rect> wAnswer = Vector.empty();
        double wRowHeight = this.height / pRowCount;
        for (int i = 0; i < pRowCount; i++) {
            wAnswer = wAnswer.added(
                    new Rect(x, y + (i * wRowHeight), width, wRowHeight)
            );
        }
        return wAnswer;
    }

    public double bottom() {
        return this.y + this.height;
    }

    public double left() {
        return this.x;
    }

    public double right() {
        return this.x + this.width;
    }

    public double top() {
        return this.y;
    }

}
