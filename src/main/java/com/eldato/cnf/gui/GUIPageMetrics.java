/*
 * Converts form-space units into GUI units by multiplying by pointsPerUOM. Widths, heights and x
 * pass straight through, while y also gets an offset for its page index and the page separators.
 * Instances are built per page by GUIPage.
 */
package com.eldato.cnf.gui;

import com.eldato.cnf.spec.Edges;
import com.eldato.cnf.spec.Rect;

public class GUIPageMetrics
{
    /**
     * The only mutable field; it stays 0 until setPageSeparatorHeight is called.
     */
    private double pageSeparatorHeight;
	public final double formWidth;
	public final double formHeight;
	public final double pointsPerUOM;
	private final int pageIndex;

	/**
	 * Defaults to page index 0.
	 */
	public GUIPageMetrics(double pFormWidth, double pFormHeight, double pPointsPerUOM)
	{
		this(pFormWidth, pFormHeight, pPointsPerUOM, 0);
	}

    public double getPageSeparatorHeight() {
        return pageSeparatorHeight;
    }

    public void setPageSeparatorHeight(double pageSeparatorHeight) {
        this.pageSeparatorHeight = pageSeparatorHeight;
    }

    public GUIPageMetrics(double pFormWidth, double pFormHeight, double pPointsPerUOM, int pPageIndex) {
        formWidth = pFormWidth;
        formHeight = pFormHeight;
        pointsPerUOM = pPointsPerUOM;
        pageIndex = pPageIndex;
    }

	
	/**
	 * Only the y coordinate gets the page offset; the width and height are scaled alone.
	 */
	public Rect convertToGUISpace(Rect pSpecRect)
	{
		double xPoints = xInGUIUnits(pSpecRect.x);
		double yPoints = yInGUIUnits(pSpecRect.y);		
		double wPoints = widthInGUIUnits(pSpecRect.width);
		double hPoints = heightInGUIUnits(pSpecRect.height);
		return new Rect(xPoints, yPoints, wPoints, hPoints);
	}

	public Edges edgesInGUIUnits(Edges pSpecEdges)
	{
		double topPoints = heightInGUIUnits(pSpecEdges.top);
		double leftPoints = widthInGUIUnits(pSpecEdges.left);
		double bottomPoints = heightInGUIUnits(pSpecEdges.bottom);
		double rightPoints = widthInGUIUnits(pSpecEdges.right);
		return new Edges(topPoints, leftPoints, bottomPoints, rightPoints);		
	}

	public double heightInGUIUnits(double pFormHeight)
	{
		return pFormHeight * pointsPerUOM;
	}

	public double widthInGUIUnits(double pFormWidth)
	{
		return pFormWidth * pointsPerUOM;
	}

	public double xInGUIUnits(double pFormX)
	{
		return pFormX * pointsPerUOM;
	}

	/**
	 * Example with pointsPerUOM 2, formHeight 100, pageIndex 1, separator 10 and y 5: 10 + 200
	 * gives 210, and the separators add 10 + 5 for a result of 225.
	 */
	public double yInGUIUnits(double pFormY)
	{
		double wOnePageAnswer = pFormY * pointsPerUOM + heightInGUIUnits(formHeight) * pageIndex;
        // preceding page separators plus half a separator above the first page
        return wOnePageAnswer + (pageIndex * pageSeparatorHeight + pageSeparatorHeight / 2);
	}
}
