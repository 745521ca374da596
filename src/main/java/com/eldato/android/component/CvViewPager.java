package com.eldato.android.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.artfulbits.aiCharts.ChartView;

/**
 * Customized ViewPager that leaves horizontal swipes to inner chart views and to views from a "maps."
 * package instead of paging away.
 */
public class CvViewPager extends ViewPager {

    public CvViewPager(final Context pContext) {
        super(pContext);
    }

    public CvViewPager(final Context pContext, final AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }

    /**
     * ViewPager also calls this for nested children, so a chart or maps.* view anywhere under the
     * touch gets the horizontal drag and the pager does not turn the page.
     */
    @Override
    protected boolean canScroll(final View scrollingView, final boolean checkV, final int dx, final int x, final int y) {

        boolean wAnswer = super.canScroll(scrollingView, checkV, dx, x, y);
        if (scrollingView instanceof ChartView) {
            wAnswer = true;
        } else if (scrollingView.getClass().getName().startsWith("maps.")) {
            wAnswer = true;
        }
        return wAnswer;
    }

}
