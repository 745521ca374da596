package com.eldato.cnf.gui;

import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldato.cnf.real.RealButton;
import com.eldato.cnf.spec.Button;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;
import com.eldato.soi.v02.connector.json.BinaryRef;

/**
 * GUI proxy for a button spec, backed by a RealButton view.
 * 
 * 
 */
public class GUIButton extends GUIComponent implements GUITappable {

	/*
	 * The base view that is drawn
	 */
	private final RealButton realButton;

	/*
	 * Is this button hidden from view
	 */
	private boolean fIsHidden;

	/**
	 * Explicit Constructor
	 * 
	 * @param pImage
	 * @param pController
	 * @param pReal
	 */
	public GUIButton(Component pImage, GUIViewDelegate pController,
			RealButton pReal) {

		super(pImage, pController);

		// Starts hidden so the first render inside the viewport activates the view.
		fIsHidden = true;

		realButton = pReal;
		pReal.setGUIButton(GUIButton.this);

	}

	/**
	 * Does the button have a URL?
	 * 
	 * @return boolean
	 */
	public static boolean hasPath(Button pButton) {

		// An empty URL string counts here, although setupReal ignores empty strings.
		return pButton.URLString != null;

	}

	/**
	 * Does the button have a URL?
	 * 
	 * @return boolean
	 */
	public static boolean hasPath(GUIButton pButton) {

		return hasPath(pButton.button());

	}
	
	/**
	 * Make and configure the GUI button
	 * @param pSpec the specification 
	 * @param pController the gui view delegate
	 * @return the GUI proxy for the real button
	 */
	public static GUIButton make(Spec pSpec, GUIViewDelegate pController) {
		
		RealButton wReal = new RealButton(topForm((Component) pSpec, pController).getViewDelegate().getContext(),pController.getImageLoader());
		
		// The binary ref is assigned before the proxy is built and the view is added.
		setupReal(pSpec, wReal);

		GUIButton wAnswer = new GUIButton((Button) pSpec, pController, wReal);

		wAnswer.topForm().getViewDelegate().addView(wReal);

		// FIT_CENTER scales the image to fit while keeping its aspect ratio, then centers it.
		wReal.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return wAnswer;

	}

	/**
	 * Setup the real button
	 * @param pSpec the button specification 
	 * @param pReal the real button
	 */
	public static void setupReal(Spec pSpec, RealButton pReal) {
		
		Button wButton = (Button)pSpec;
		
		// A null or empty URL leaves the button without a binary ref.
		if (wButton.URLString != null && !wButton.URLString.isEmpty()) {
			
			BinaryRef wLBP = new BinaryRef(wButton.URLString);
			
			pReal.setBinaryRef(wLBP);
			
		}
			
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.eldato.cnf.gui.GUIComponent#isBoundCorrectly(com.eldato.cnf
	 * .gui.GUIViewDelegate)
	 */
	@Override
	public boolean isBoundCorrectly(GUIViewDelegate pGUIViewDelegate) {

		// The binding must be "eldato:action:name:" followed by at least one character. For
		// example, "eldato:action:name:save" passes and the bare prefix fails.
		boolean wAnswer = true;

		if (!hasBindingPath(component)) {

			wAnswer = false;

		} else {

			if (!component.binding.path.startsWith("eldato:action:name:")) {

				wAnswer = false;

			} else if (component.binding.path.length() <= "eldato:action:name:"
					.length()) {

				// The action name after the prefix must not be empty.

				wAnswer = false;

			}

		}

		return wAnswer;

	}

	/**
	 * Convenience method returns the spec from internal storage.
	 * 
	 * @return The spec reference.
	 */
	public final Button button() {

		return (Button) super.component;

	}

	/**
	 * Exposed only as an ImageView.
	 */
	public final ImageView realButton() {

		return realButton;

	}

	/**
	 * Delegate the button click notification.
	 */
	public void requestButtonClick() {

		// The click goes to the view delegate along with this button's spec.
		getViewDelegate().buttonClick(button());

	}

	public void setInError() {

		realButton.setInError();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.eldato.cnf.gui.GUIComponent#renderSelf(android.graphics.Canvas,
	 * com.eldato.cnf.spec.Rect, com.eldato.cnf.spec.Rect)
	 */
	@Override
	protected void renderSelf(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {

		/*
		 * 
		 * Determine if this view is in the clip. If it is, then make sure this
		 * view is showing. If not, make sure the view is hidden.
		 * 
		 * This routine uses basic OO principles to prevent the addition of yet
		 * another view into the view list when the view is not 'showing', but
		 * can be easily scrolled into place.
		 */

		if (isInView(pViewPort)) {

			// fIsHidden tracks the current state, so activate and deactivate run only on
			// transitions, not on every render.
			if (fIsHidden) {

				fIsHidden = false;

				realButton.cvActivate();

			}

		} else {

			if (!fIsHidden) {

				fIsHidden = true;

				realButton.cvDeactivate();

			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.eldato.cnf.gui.GUIComponent#shouldInteract()
	 */
	@Override
	protected boolean shouldInteract() {

		// The view delegate decides per button whether it interacts.
		return getViewDelegate().buttonShouldInteract(button());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.eldato.cnf.gui.GUIComponent#resize()
	 */
	@Override
	protected final void resize() {

		Rect wSizeRect = component.rectWithInsets();

		GUIPageMetrics wPageMetrics = pageMetrics();

		// Positions and sizes are truncated to whole pixels; unlike text components, no font
		// scaling follows.
		double x = wPageMetrics.xInGUIUnits(wSizeRect.left());
		double y = wPageMetrics.yInGUIUnits(wSizeRect.top());

		double w = wPageMetrics.widthInGUIUnits(wSizeRect.width);
		double h = wPageMetrics.heightInGUIUnits(wSizeRect.height);

		RelativeLayout.LayoutParams wLP = (RelativeLayout.LayoutParams) realButton
				.getLayoutParams();

		wLP.leftMargin = (int) x;
		wLP.topMargin = (int) y;
		wLP.width = (int) w;
		wLP.height = (int) h;

		realButton.setLayoutParams(wLP);

	}

}
