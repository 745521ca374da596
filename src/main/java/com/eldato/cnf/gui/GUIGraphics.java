/*
 * Static drawing helpers that share one Paint and scratch rectangles. Callers set the paint's
 * colour and stroke width through these methods and then draw filled rectangles or edge lines onto
 * a Canvas in GUI coordinates.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Edges;

public class GUIGraphics {
    /**
     * These are shared scratch objects, and their state carries from one call to the next: a
     * stroke width set by one helper stays in effect for later draws that do not reset it.
     */
    public static final Paint WorkPaint = new Paint();
    public static final RectF WorkRectF = new RectF();
    public static final android.graphics.Rect WorkRect = new android.graphics.Rect();

    private GUIGraphics(){
        super();
    }

    /**
     * Builds a new RectF from x, y, width and height rather than reusing WorkRectF. It fills using
     * whatever paint style WorkPaint currently has.
     */
    public static void fillRect(com.eldato.cnf.spec.Rect pRect, Color pColor, Canvas pCanvas){
        GUIGraphics.setWorkPaintColor(pColor);
        RectF wRectF = new RectF((float) pRect.x ,(float)  pRect.y, (float) (pRect.width + pRect.x), (float) (pRect.height + pRect.y));
        pCanvas.drawRect(wRectF, WorkPaint);
    }

    /**
     * Each side is drawn only if its thickness is positive, and the edge values are used directly
     * as stroke widths with no page-metric conversion.
     */
    public static void drawEdges(Edges pEdges, com.eldato.cnf.spec.Rect pRect, Color pLineColor, Canvas pCanvas){
        GUIGraphics.setWorkPaintColor(pLineColor);
        if (pEdges.top > 0){
            WorkPaint.setStrokeWidth((float)pEdges.top);
            pCanvas.drawLine((float)pRect.left(), (float)pRect.top(), (float)pRect.right(), (float)pRect.top(), WorkPaint);
        }
        if(pEdges.left > 0){
            WorkPaint.setStrokeWidth((float)pEdges.left);
            pCanvas.drawLine((float)pRect.left(), (float)pRect.top(), (float)pRect.left(), (float)pRect.bottom(), WorkPaint);
        }
        if(pEdges.bottom > 0){
            WorkPaint.setStrokeWidth((float)pEdges.bottom);
            pCanvas.drawLine((float)pRect.left(), (float)pRect.bottom(), (float)pRect.right(), (float)pRect.bottom(), WorkPaint);
        }
        if(pEdges.right > 0){
            WorkPaint.setStrokeWidth((float)pEdges.right);
            pCanvas.drawLine((float)pRect.right(), (float)pRect.top(), (float)pRect.right(), (float)pRect.bottom(), WorkPaint);
        }
    }

    /**
     * The thickness is converted twice: through the height conversion for the top and bottom
     * lines, and through the width conversion for the left and right lines.
     */
    public static void drawEdges(GUIPageMetrics pPageMetrics, double pLineThickness, com.eldato.cnf.spec.Rect pRect, Color pLineColor, Canvas pCanvas){
        GUIGraphics.setWorkPaintColor(pLineColor);
        WorkPaint.setStrokeWidth((float) pPageMetrics.heightInGUIUnits(pLineThickness));
        pCanvas.drawLine((float)pRect.left(), (float)pRect.top(), (float)pRect.right(), (float)pRect.top(), WorkPaint);
        pCanvas.drawLine((float)pRect.left(), (float)pRect.bottom(), (float)pRect.right(), (float)pRect.bottom(), WorkPaint);
        WorkPaint.setStrokeWidth((float) pPageMetrics.widthInGUIUnits(pLineThickness));
        pCanvas.drawLine((float)pRect.left(), (float)pRect.top(), (float)pRect.left(), (float)pRect.bottom(), WorkPaint);
        pCanvas.drawLine((float)pRect.right(), (float)pRect.top(), (float)pRect.right(), (float)pRect.bottom(), WorkPaint);
    }

    /**
     * Returns 70% of the rectangle height, so a height of 20 gives a font size of 14.
     */
    public static double fontScale(double pRectHeight){
        return pRectHeight * 0.7;
    }

    public static void setWorkPaintColor(Color pColor){
        setWorkPaintColor(255, pColor);
    }
    /**
     * The colour channels are truncated to int before they are set, so 127.9 becomes 127.
     */
    public static void setWorkPaintColor(int pAlpha, Color pColor){
        WorkPaint.setARGB(pAlpha, (int) pColor.red, (int) pColor.green, (int) pColor.blue);
    }

    public static void setWorkStrokeWidth(GUIPageMetrics pPageMetrics, double pLineThickness){
        WorkPaint.setStrokeWidth((float) pPageMetrics.heightInGUIUnits(pLineThickness));
    }
}
