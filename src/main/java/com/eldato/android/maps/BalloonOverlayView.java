package com.eldato.android.maps;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.maps.OverlayItem;

/**
 * Information balloon shown above a map item. Subclasses fill the inner layout once in setupView
 * and show an item's data in setBalloonData. The bottom padding lifts the balloon above the marker.
 */
public abstract class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout
{
	private LinearLayout cLayout;

	public BalloonOverlayView(Context pContext, int pBalloonBottomOffset)
	{
		super(pContext);
		setPadding(0, 0, 0, pBalloonBottomOffset);
		cLayout = new LinearLayout(pContext);
		cLayout.setOrientation(LinearLayout.VERTICAL);
		setupView(pContext, cLayout);
		addView(cLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setData(Item pItem)
	{
		setBalloonData(pItem, cLayout);
	}

	protected abstract void setupView(Context pContext, ViewGroup pParent);

	protected abstract void setBalloonData(Item pItem, ViewGroup pParent);
}
