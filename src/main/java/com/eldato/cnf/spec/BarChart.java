/*
 * Describes a bar chart component: make reads each setting from a parsed property list through
 * ImportTools, using a default where a key is absent, and the constructor stores them in public
 * final fields. The chart keeps its own backColor, foreColor and border settings apart from the
 * inherited background color. The value* fields configure a value label whose position, size,
 * color, format and placement stay null unless given.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class BarChart extends Component
{
	/**
	 * Whether the chart animates; true unless the Animate property says otherwise.
	 */
	public final boolean				animate;
	public final Color					backColor;
	public final Color					borderColor;
	public final Integer				borderThickness;
	public final boolean				drawBack;
	public final Color					foreColor;
	public final BarOrientation			orientation;
	public final Double					minValue;
	public final Double					maxValue;
	public final boolean				reverse;
	public final Double					valueCenterX;
	public final Double					valueCenterY;
	public final Color					valueColor;
	public final String					valueFormat;
	public final Integer				valueHeight;
	public final ValuePlacement		    valuePlacement;
	public final Integer				valueTextSize;
	public final Integer				valueWidth;
	
	public BarChart(String pId,
			Edges pPadding,
			Binding pBinding,
			Layout pLayout,
			boolean pAnimate,
			Color pBackColor,
			Color pBorderColor,
			Integer pBorderThickness,
			boolean pDrawBack,
			Color pForeColor,
			BarOrientation pOrientation,
			Double pMinValue,
			Double pMaxValue,
			Double pValueCenterX,
			Double pValueCenterY,
			Color pValueColor,
			String pValueFormat,
			Integer pValueHeight,
			ValuePlacement pValuePlacement,
			Integer pValueTextSize,
			Integer pValueWidth,
			boolean pReverse)
	{
		// Passes null as the background color, so the inherited field is always null for a chart.
		super(pId, pPadding, pBinding, pLayout, null);
		
		animate				= pAnimate;
		backColor			= pBackColor;
		borderColor			= pBorderColor;
		borderThickness		= pBorderThickness;
		drawBack			= pDrawBack;
		foreColor			= pForeColor;
		orientation			= pOrientation;
		minValue			= pMinValue;
		maxValue			= pMaxValue;
		reverse				= pReverse;
		valueCenterX		= pValueCenterX;
		valueCenterY		= pValueCenterY;
		valueColor			= pValueColor;
		valueFormat			= pValueFormat;
		valueHeight			= pValueHeight;
		valuePlacement		= pValuePlacement;
		valueTextSize		= pValueTextSize;
		valueWidth			= pValueWidth;
	}
	
	/**
	 * Defaults when a key is absent: Animate true, DrawBack and Reverse false, BorderThickness 0,
	 * orientation vertical and padding Padding.ZERO; every other setting defaults to null.
	 */
	public static BarChart make(Vector<Assoc<String, Object>> pProperties)
	{		
		String			wId						= ImportTools.getId(pProperties);
		Edges			wPadding				= ImportTools.getEdges(Globals.PADDING, pProperties, Padding.ZERO);
		Binding			wBinding				= ImportTools.getBinding(Globals.BINDING, pProperties, null);
		Layout			wLayout					= ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
		boolean			wAnimate				= (boolean) ImportTools.getBoolean("Animate", pProperties, true);
		Color			wBackColor				= ImportTools.getColor("BackColor", pProperties, null);
		Color			wBorderColor			= ImportTools.getColor("BorderColor", pProperties, null);
		// Unlike the value sizes, this is unboxed to int with a default of 0, so the stored
		// borderThickness holds a number rather than null when absent.
		int				wBorderThickness		= (int) ImportTools.getInteger("BorderThickness", pProperties, 0);
		boolean			wDrawBack				= (boolean) ImportTools.getBoolean("DrawBack", pProperties, false);
		Color			wForeColor				= ImportTools.getColor("ForeColor", pProperties, null);
		// Orientation and value placement use dedicated readers that take no key name, only the
		// property list and a default.
		BarOrientation	wOrientation			= ImportTools.getBarOrientation(pProperties, BarOrientation.vertical);
		Double			wMinValue				= ImportTools.getDouble("MinValue", pProperties, null);
		Double			wMaxValue				= ImportTools.getDouble("MaxValue", pProperties, null);
		Double			wValueCenterX			= ImportTools.getDouble("ValueCenterX", pProperties, null);
		Double			wValueCenterY			= ImportTools.getDouble("ValueCenterY", pProperties, null);
		Color			wValueColor				= ImportTools.getColor("ValueColor", pProperties, null);
		String			wValueFormat			= ImportTools.getString("ValueFormat", pProperties, null);
		Integer			wValueHeight			= ImportTools.getInteger("ValueHeight", pProperties, null);
		ValuePlacement	wValuePlacement			= ImportTools.getValuePlacement(pProperties, null);
		Integer			wValueTextSize			= ImportTools.getInteger("ValueTextSize", pProperties, null);
		Integer			wValueWidth				= ImportTools.getInteger("ValueWidth", pProperties, null);
		boolean			wReverse				= (boolean) ImportTools.getBoolean("Reverse", pProperties, false);
		
		// The constructor's argument order differs from this reading order: reverse comes last,
		// after the value settings.
		return(new BarChart(wId, wPadding, wBinding, wLayout, wAnimate, wBackColor, wBorderColor, wBorderThickness, wDrawBack, wForeColor, wOrientation, wMinValue, wMaxValue, wValueCenterX, wValueCenterY, wValueColor, wValueFormat, wValueHeight, wValuePlacement, wValueTextSize, wValueWidth, wReverse));
	}
	
	@Override
	public String defaultFormatted()
	{
		// Prints only the id; none of the chart settings appear.
		return("BarChart(id=" + id + ",)");
	}
}
