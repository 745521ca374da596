/* Stand-in for Google Maps Android API v1, ItemizedOverlay: the items a subclass creates, read once by populate(), with their span; draws nothing. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
	private final List<Item> fItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable pDefaultMarker) {
	}

	/**
	 * Puts the drawable's origin at its bottom centre, where a pin's tip is.
	 */
	protected static Drawable boundCenterBottom(Drawable pDrawable) {
		int wWidth = pDrawable.getIntrinsicWidth();
		int wHeight = pDrawable.getIntrinsicHeight();
		pDrawable.setBounds(-wWidth / 2, -wHeight, wWidth - wWidth / 2, 0);
		return pDrawable;
	}

	protected abstract Item createItem(int pIndex);

	public abstract int size();

	/**
	 * Reads every item from createItem, once; getItem and the spans see them from then on.
	 */
	protected final void populate() {
		fItems.clear();
		for (int wI = 0; wI < size(); wI++) {
			fItems.add(createItem(wI));
		}
	}

	public final Item getItem(int pIndex) {
		return fItems.get(pIndex);
	}

	public int getLatSpanE6() {
		return span(true);
	}

	public int getLonSpanE6() {
		return span(false);
	}

	private int span(boolean pLatitude) {
		int wMin = Integer.MAX_VALUE;
		int wMax = Integer.MIN_VALUE;
		for (Item wItem : fItems) {
			int wValue = pLatitude ? wItem.getPoint().getLatitudeE6() : wItem.getPoint().getLongitudeE6();
			wMin = Math.min(wMin, wValue);
			wMax = Math.max(wMax, wValue);
		}
		return fItems.isEmpty() ? 0 : wMax - wMin;
	}
}
