/*
 * Builds list row views from GML and rebinds them for each position. Each row's background comes
 * from the effective ListGML, using alternating or plain colors, and a record's annotated color
 * replaces it. The row's bindings then run in two passes around a layout reset, and the layouts
 * are pre-measured last. Clicks become action requests resolved against the row position that
 * bindView stores in the view's ViewContext tag. Position -1 marks a header or footer, where any
 * binding throws.
 */
package com.eldato.gml;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.eldato.android.AndroidHelper;
import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.TextViewController;
import com.eldato.android.util.AsyncImageLoader;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.QueryModel;
import com.selnero.java.client.model.QueryRecord;

public class GMLListViewBuilder extends GMLViewBuilder {

	/**
	 * Keeps only the action string. It reads the row index from the clicked view's tag at click
	 * time, so the index reflects the last bindView call for that view.
	 */
	public class OnViewClickListener implements View.OnClickListener {

		String actionRequest;

		public OnViewClickListener(String pActionRequest, String pOrientation, TopGML pTopGML) {
			
			actionRequest = pActionRequest;

		}

		@Override
		public void onClick(View pView) {
			
			// Requires the clicked view's tag to be a ViewContext: a missing tag fails with a
			// NullPointerException, and any other type fails with a ClassCastException.
			int wPos = ((ViewContext) pView.getTag()).position;

			ActionRequest wAR = new ActionRequest(actionRequest, getViewSource());
			if (wAR.hasError()) {

				AndroidHelper.displayToast(wAR.getErrorText());

			} else {

				// append and update are not supported by list views
				if (wAR.isAppend() || wAR.isUpdate()) {
					AndroidHelper
							.displayToast("Lists do not support the append or update action IDs: "
									+ actionRequest);

				} else {

					wAR.resolve(getViewSource(), wPos);

				}

			}

		}

	}

	/**
	 * Handed to each TextViewController in prepNewFieldController, so controllers prepared before
	 * setHostingAdapter is called get whatever value the field held at that moment, null at first.
	 */
	private BaseAdapter fHostingAdapter;

	public GMLListViewBuilder(Context pContext, GMLViewSource pViewSource) {

		super(pContext, pViewSource, null);

	}

	public void setHostingAdapter(BaseAdapter pAdapter) {
		
		fHostingAdapter = pAdapter;

	}

	public void bindView(	TopGML pGML,
							ViewGroup pView,
							QueryModel pQueryModel,
							QueryRecord pQR,
							int pPosition, 
							String pType) {
		
		// The effective element must be a ListGML, or this cast fails.
		ListGML wGML = (ListGML) selectEffectiveGML(pGML.getElements());

		styleListViewAtBind(wGML, pView, pPosition);

		// A view without a ViewContext tag only gets the background styling above.
		ViewContext wVC = (ViewContext) pView.getTag();
		if (wVC != null) {
			
			wVC.position = pPosition;
			
			// The first pass binds only conditional bindings, before the layouts are reset. The
			// pass after the reset binds all the other bindings.
			for (GMLBinding wPB : wVC.propertyBindings) {

				if (wPB instanceof ConditionalBinding) {
					
					// bindings are not allowed in list headers and footers
					assertHeaderFooter(wPB, pPosition, pType);
					
					wPB.bind(pView, pQueryModel, pQR);

				}

			}
			
			// The reset only runs when a root width is known. Only the row itself or its direct
			// children are checked for GMLLayout, not deeper descendants.
			if (getRootViewWidth() != null) {
				if (pView instanceof GMLLayout)
					((GMLLayout) pView).resetViews();
				else {
					for (int wI = 0; wI < pView.getChildCount(); wI++) {
						View wV = pView.getChildAt(wI);
						if (wV instanceof GMLLayout) {
							((GMLLayout) wV).resetViews();
						}
					}
				}
			}
			
			for (GMLBinding wPB : wVC.propertyBindings) {

				if (!(wPB instanceof ConditionalBinding)) {
					
					assertHeaderFooter(wPB, pPosition, pType);
					
					wPB.bind(pView, pQueryModel, pQR);

				}

			}

			// check background color on QueryRecord annotation
			
			DataAnnotation wRA = null;
			// A null record, or a record without an annotation, leaves the background set by
			// styleListViewAtBind.
			if (pQR != null) {
				wRA = pQR.getRecordAnnotation();
			}

			Integer wBC = null;
			if (wRA != null) {
				wBC = DataAnnotation.getBackgroundColor(wRA, null);
			}

			// if the QR indicates a color, this overrides all
			if (wBC != null) {
				pView.setBackgroundColor(wBC);
			}
			
			// Pre-measuring runs after both binding passes, over the same layouts that were reset
			// between them.
			if (getRootViewWidth() != null) {
				if (pView instanceof GMLLayout)
					((GMLLayout) pView).preMeasure();
				else {
					for (int wI = 0; wI < pView.getChildCount(); wI++) {
						View wV = pView.getChildAt(wI);
						if (wV instanceof GMLLayout) {
							((GMLLayout) wV).preMeasure();
						}
					}
				}
			}

		}

	}

	@Override
	public LinearLayout newView(QualifierSet pQualifier, TopGML pGML,
			AsyncImageLoader pImageLoader, LinearLayout pInitialView,
			View pParentView) {

		LinearLayout wAnswer = super.newView(pQualifier, pGML, pImageLoader,
				pInitialView, pParentView);
		// Descendants never take focus, so focusable children cannot take it ahead of the row
		// itself.
		wAnswer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return wAnswer;

	}

	/**
	 * All three overloads end in the CascadingGML version. This one and the TopGML one first pick
	 * the effective element, and the TopGML one also requires that element to be a ListGML.
	 */
	public void styleListViewAtBind(CascadingGML[] pGML, View pView, int pPosition) {

		styleListViewAtBind(selectEffectiveGML(pGML), pView, pPosition);

	}

	public void styleListViewAtBind(TopGML pGML, View pView, int pPosition) {

		ListGML wEffectiveGML = (ListGML) selectEffectiveGML(pGML.getElements());

		styleListViewAtBind(wEffectiveGML, pView, pPosition);

	}

	public void styleListViewAtBind(CascadingGML pGML, View pView, int pPosition) {

		// -1 is the same header/footer marker that assertHeaderFooter checks.
		boolean wIsHeaderOrFooter = (pPosition == -1);

		// alternating colors apply to list rows only; otherwise the plain background color is used

		if (wIsHeaderOrFooter
				|| (pGML.listAlternatingColors == null || pGML.listAlternatingColors.length != 2)) {

			// With no usable alternating pair and a null backgroundColor, the view's background is
			// left as it was.
			if (pGML.backgroundColor != null) {
				pView.setBackgroundColor(toColorNumber(pGML.backgroundColor));
			}

		} else {

			// Only exactly two alternating colors are used: position 0 takes the first color and
			// position 3 takes the second. A list of one or three colors falls back to
			// backgroundColor.
			if ((pPosition % 2) == 0) {

				pView.setBackgroundColor(toColorNumber(pGML.listAlternatingColors[0]));

			} else {

				pView.setBackgroundColor(toColorNumber(pGML.listAlternatingColors[1]));

			}

		}

	}

	@Override
	protected void prepNewClickable(View pView, String pActionID, String pOrientation, TopGML pTopGML) {

		// Every clickable view built for a list gets its own listener carrying that view's action
		// ID.
		pView.setOnClickListener(new OnViewClickListener(pActionID, 
														 pOrientation, 
														 pTopGML));

	}

	@Override
	protected void prepNewFieldController(AbstractFieldController pController) {

		// Other controller types get nothing from this builder.
		if (pController instanceof TextViewController) {
			
			TextViewController wTVC = (TextViewController) pController;
			
			wTVC.setHostingAdapter(fHostingAdapter);

		}

	}
	
	/**
	 * Throws for every binding at position -1, whatever its kind. The property name is added to
	 * the message only for a PropertyBinding whose controller reports one.
	 */
	private void assertHeaderFooter(GMLBinding pBinding, int pPosition, String pType) {
		
		if (pPosition == -1) {
			
			// binding in header or footer
			
			String wPN = null;
			
			if (pBinding instanceof PropertyBinding) {
				
				PropertyBinding wPB = (PropertyBinding) pBinding;
				wPN = wPB.getController().getPropertyName();

			}
			
			if (wPN != null) {
				throw new RuntimeException(
						"GML headers and footers may not reference list properties: "
								+ pType + " property: " + wPN);

			}
			
			throw new RuntimeException(
					"GML headers and footers may not reference list properties: "
							+ pType);
			
		}
		
	}

}
