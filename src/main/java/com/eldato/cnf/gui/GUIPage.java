/*
 * Container for one page of a form that keeps its own page metrics. It builds them from the
 * inherited metrics plus this page's index and the form's single-page separator height, and it
 * rebuilds them before every render and resize so that child positions include the page offset.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;

import com.eldato.cnf.spec.Page;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

public class GUIPage extends GUIContainer {
    GUIPageMetrics fPageMetrics;
    /**
     * Found by looking up the page in the top form in make(); it fixes the page's vertical offset
     * in its metrics.
     */
    final int pageIndex;

    public GUIPage(Page pPage, GUIViewDelegate pController, int pPageIndex) {
        super(pPage, pController);
        pageIndex = pPageIndex;
        setPageMetrics();
    }

    public static GUIPage make(Spec pSpec, GUIViewDelegate pController) {
        Page wPage = (Page) pSpec;
        int wPageIndex = topForm(wPage, pController).pageIndex(wPage);
        GUIPage wAnswer = new GUIPage(wPage, pController, wPageIndex);
        return wAnswer;
    }

    public Page page() {
        return (Page) component;
    }

    @Override
    public GUIPageMetrics pageMetrics() {
        return fPageMetrics;
    }

    @Override
    public void render(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {
        // Metrics are rebuilt before the children render, so a change in the inherited scale or
        // separator height takes effect on the next draw.
        setPageMetrics();
        super.render(pCanvas, pClipRect, pViewPort);
    }

    @Override
    protected void resizeSelf() {
        setPageMetrics();
        super.resizeSelf();
    }

    /**
     * Takes form width, height and scale from the inherited metrics, so those must already be
     * available when the constructor runs.
     */
    private void setPageMetrics() {
        GUIPageMetrics wPM = super.pageMetrics();
        fPageMetrics = new GUIPageMetrics(wPM.formWidth, wPM.formHeight, wPM.pointsPerUOM, pageIndex);
        fPageMetrics.setPageSeparatorHeight(topForm().singlePageSeperatorHeight());
    }

}
