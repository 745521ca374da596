package com.eldato.cnf.gui;

import android.graphics.Canvas;

import com.eldato.cnf.spec.Cell;
import com.eldato.cnf.spec.Edges;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

/**
 * A container that draws its own background and border; children render through GUIContainer.
 */
public class GUICell extends GUIContainer {

	public GUICell(Cell pCell, GUIViewDelegate pController) {

		super(pCell, pController);

	}

	public static GUICell make(Spec pCell, GUIViewDelegate pController) {

		Cell wCell = (Cell) pCell;

		GUICell wAnswer = new GUICell(wCell, pController);

		return wAnswer;

	}

	/**
	 * Convenience method returns the spec from internal storage.
	 * 
	 * @return The spec reference.
	 */
	public Cell cell() {

		return (Cell) super.component;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.eldato.cnf.gui.GUIComponent#renderChildren(android.graphics.Canvas,
	 * com.eldato.cnf.spec.Rect, com.eldato.cnf.spec.Rect)
	 */
	@Override
	protected void renderChildren(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {

		// Only delegates, so child rendering is the container's unchanged behavior.
		super.renderChildren(pCanvas, pClipRect, pViewPort);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.eldato.cnf.gui.GUIComponent#renderSelf(android.graphics.Canvas
	 * , com.eldato.cnf.spec.Rect, com.eldato.cnf.spec.Rect)
	 */
	@Override
	protected void renderSelf(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {

		// Tests against the clip rectangle, whereas GUIButton tests against the viewport.
		if (isInView(pClipRect)) {

			GUIPageMetrics wPageMetrics = pageMetrics();

			// Convert the points and edges

			Rect wGUIFrame = wPageMetrics.convertToGUISpace(cell()
					.rectWithInsets());

			Edges wGUIEdges = wPageMetrics
					.edgesInGUIUnits(cell().borderWidths);

			// The background is filled before the border so the border draws on top.
			if (cell().backgroundColor != null) {

				// Fill with the background color.

				GUIGraphics.fillRect(wGUIFrame, cell().backgroundColor, pCanvas);

			}

			// A border is drawn only when some edge width is non-zero and a border color is set.
			if (wGUIEdges.notEmpty()) {

				if (cell().borderColor != null) {

					// Draw the border

					GUIGraphics.drawEdges(wGUIEdges, wGUIFrame,
							cell().borderColor, pCanvas);

				}

			}

		}

	}

}
