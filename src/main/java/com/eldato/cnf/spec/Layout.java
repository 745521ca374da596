/*
 * Places a component in one of two modes. Coordinate mode uses an x, y origin with lists of widths
 * and heights; grid mode uses a column and row, and the unused fields hold RichNum.Undefined or
 * empty lists. Layout.make builds a layout from a property list that may carry FillParent, Origin,
 * Size, Column and Row entries. The predicates let callers test how the origin is anchored and
 * whether the layout fills its parent.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.Vector;

public class Layout extends Property {

	public final String uom;
	public final RichNum x;
	public final RichNum y;
	public final Vector<RichNum> widths;
	public final Vector<RichNum> heights;
	public final RichNum column;
	public final RichNum row;
	
	/**
	 * Fills the parent from the origin RichNum.Zero, measured in inches; isFillParent returns true
	 * for this layout.
	 */
	public Layout() {
		this.uom = "inches";
		this.x = RichNum.Zero;
		this.y = RichNum.Zero;
		this.widths = new Vector<RichNum>().added(RichNum.FillParent);
		this.heights = new Vector<RichNum>().added(RichNum.FillParent);
		this.column = RichNum.Undefined;
		this.row = RichNum.Undefined;
	}
	
	public Layout(String pUOM, double pX, double pY, double pWidth, double pHeight) {
		this.uom = pUOM;
		this.x = new RichNum(pX);
		this.y = new RichNum(pY);
		this.widths = new Vector<RichNum>().added(new RichNum(pWidth));
		this.heights = new Vector<RichNum>().added(new RichNum(pHeight));
		this.column = RichNum.Undefined;
		this.row = RichNum.Undefined;
	}
	
	public Layout(String pUOM, RichNum pX, RichNum pY, RichNum pWidth, RichNum pHeight) {
		this.uom = pUOM;
		this.x = pX;
		this.y = pY;
		this.widths = new Vector<RichNum>().added(pWidth);
		this.heights = new Vector<RichNum>().added(pHeight);
		this.column = RichNum.Undefined;
		this.row = RichNum.Undefined;
	}
	
	public Layout(String pUOM, RichNum pX, RichNum pY, Vector<RichNum> pWidths, Vector<RichNum> pHeights) {
		this.uom = pUOM;
		this.x = pX;
		this.y = pY;
		this.widths = pWidths;
		this.heights = pHeights;
		this.column = RichNum.Undefined;
		this.row = RichNum.Undefined;
	}

	/**
	 * Integer grid position, with both values tagged RichNumUsage.Absolute; widths and heights
	 * stay empty.
	 */
	public Layout(String pUOM, int pColumn, int pRow) {
		this.uom = pUOM;
		this.x = RichNum.Undefined;
		this.y = RichNum.Undefined;
		this.widths = new Vector<RichNum>();
		this.heights = new Vector<RichNum>();
		this.column = new RichNum(pColumn, RichNumUsage.Absolute);
		this.row = new RichNum(pRow, RichNumUsage.Absolute);
	}

	public Layout(String pUOM, RichNum pColumn, RichNum pRow) {
		this.uom = pUOM;
		this.x = RichNum.Undefined;
		this.y = RichNum.Undefined;
		this.widths = new Vector<RichNum>();
		this.heights = new Vector<RichNum>();
		this.column = pColumn;
		this.row = pRow;
	}

	/**
	 * Entries are applied in a fixed order, so later ones override earlier ones. FillParent first
	 * sets origin and size to fill-parent values, Origin then replaces x and y, and Size then
	 * replaces widths and heights. Column and Row are parsed from text, so "1" becomes 1.0.
	 */
	public static Layout make(Vector<Assoc<String,Object>> pProperties) {
		Vector<RichNum> heights = new Vector<RichNum>();
		Vector<RichNum> widths = new Vector<RichNum>();
		RichNum x = RichNum.Undefined;
		RichNum y = RichNum.Undefined;
		RichNum column = RichNum.Undefined;
		RichNum row = RichNum.Undefined;
		
		String uom = ImportTools.getString("UOM", pProperties, "inches");
				
		Option<Object> wFillParentOpt = AssocList.get(Globals.FILL_PARENT, pProperties);
		if (wFillParentOpt.isSome()) {
			x = new RichNum(0.0, RichNumUsage.FillParent);
			y = new RichNum(0.0, RichNumUsage.FillParent);
			widths =widths.added(new RichNum(0.0, RichNumUsage.FillParent));
			heights =heights.added(new RichNum(0.0, RichNumUsage.FillParent));
		}
		
		Option<Object> wOriginOpt = AssocList.get(Globals.ORIGIN, pProperties);
		if (wOriginOpt.isSome()) {
			Origin wOrigin = (Origin)wOriginOpt.value();
			x = wOrigin.x;
			y = wOrigin.y;
		}
		
		Option<Object> wSizeOpt = AssocList.get(Globals.SIZE, pProperties);
		if (wSizeOpt.isSome()) {
			Size wSize = (Size)wSizeOpt.value();
			widths = wSize.widths;
			heights = wSize.heights;
		}
		
		Option<Object> wColumnOpt = AssocList.get("Column", pProperties);
		if (wColumnOpt.isSome()) {
			column = new RichNum(Double.parseDouble((String)wColumnOpt.value()));
		}
		Option<Object> wRowOpt = AssocList.get("Row", pProperties);
		if (wRowOpt.isSome()) {
			row = new RichNum(Double.parseDouble((String)wRowOpt.value()));
		}
		
		Layout wAnswer = null;
		// Grid mode needs both values: with Column="1" and no Row, the result is a coordinate
		// layout, the column is dropped, and x and y stay Undefined unless Origin or FillParent
		// set them.
		if (column.isDefined() && row.isDefined()) {
			wAnswer = new Layout(uom, column, row);
		} else {
			wAnswer = new Layout(uom, x,y,widths,heights);
		}
		
		return wAnswer;
	}
	
//	<Layout Column="(Column 1)" Row="(Row 0)" />
//	<Layout X="(HorizontalLeft 1)" Y="(VerticalTop 0.2)" (Size Width="(FillParent)" Height="7"/>
//	<Layout UOM="inches" X="(HorizontalLeft 0)" Y="(VerticalTop 0.2)" Width="(FillParent)" Height="1.2" />

	@Override
	public String defaultFormatted() {
		return "Layout(" +
				"x=" + x + ",y=" + y + 
				",widths=" + widths + ",heights=" + heights +
				",column=" + column + ",row=" + row + 
				"," +
				")";
	}

	/**
	 * True only when x is anchored left, center or right; an Undefined x, as in grid mode, gives
	 * false.
	 */
	public boolean isHorizontalJustification() {
		return (x.usage == RichNumUsage.HorizontalLeft || x.usage == RichNumUsage.HorizontalCenter 
				|| x.usage == RichNumUsage.HorizontalRight);
		
	}

	public boolean isVerticalJustification() {
		return (y.usage == RichNumUsage.VerticalTop || y.usage == RichNumUsage.VerticalCenter 
				|| y.usage == RichNumUsage.VerticalBottom);
		
	}

	/**
	 * All three conditions must hold. Both x and y must equal RichNum.Zero, and there must be
	 * exactly one width and one height, each equal to RichNum.FillParent; a second width entry
	 * makes the result false.
	 */
	public boolean isFillParent() {
		boolean isZeroOrigin = (x.equals(RichNum.Zero) && y.equals(RichNum.Zero));
		boolean fillWidth = (widths.size() == 1 && widths.get(0).equals(RichNum.FillParent));
		boolean fillHeight = (heights.size() == 1 && heights.get(0).equals(RichNum.FillParent));
		return isZeroOrigin && fillWidth && fillHeight;
	}
	
}
