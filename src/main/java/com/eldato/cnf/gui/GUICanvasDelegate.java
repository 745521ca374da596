package com.eldato.cnf.gui;

import android.graphics.Canvas;

import com.eldato.cnf.spec.Rect;

/**
 * Receives the canvas view's paint and resize calls.
 */
public interface GUICanvasDelegate {

	public void handleCanvasPaint(Canvas pCanvas, Rect pClipRect, Rect pViewPort);

	public void handleCanvasResized();
}
