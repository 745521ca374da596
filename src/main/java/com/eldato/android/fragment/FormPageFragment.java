/*
 * Container pane that lays out child CvDialogFragments according to a named form layout.
 * setFragmentsAndLayout must run before the view is created. onCreateView builds an outer
 * LinearLayout holding one or two section layouts, then initPanel wraps each child in its own
 * LinearLayout with a generated id and adds it in a single fragment transaction. Layouts listed in
 * fRow0Count (and a null layout) stack sections vertically with children side by side; all others
 * use the reverse. Refresh calls are forwarded to each child while this pane is not destroyed.
 */
package com.eldato.android.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eldato.android.ViewIdFactory;
import com.eldato.android.component.CvSpace;
import com.eldato.android.component.FragmentTitleView;
import com.eldato.android.util.DisplayUtil;
import com.eldato.gml.GlobalGML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormPageFragment extends CvDialogFragment {
	
	/**
	 * Row-based layouts, mapped to the number of children in the first row; a layout's presence
	 * here also picks the orientations.
	 */
	static private Map<String, Integer> fRow0Count = new HashMap<>();
	/**
	 * Column-based layouts, mapped to the number of children in the first column.
	 */
	static private Map<String, Integer> fCol0Count;
	/**
	 * Number of child fragments each layout expects.
	 */
	static private Map<String, Integer> fTotalCount;
	
	// N.B. Static initializer
	static {
		fRow0Count.put("TOP_DOWN", 1);
		fRow0Count.put("TABS", 1);
		fRow0Count.put("FLOWING", 1);
		fRow0Count.put("H(2,V(*))", 2);
		fRow0Count.put("FLOWING_TOP_DOWN", 1);
		fRow0Count.put("FOUR_BOX_SQUARE", 2);
		fRow0Count.put("THREE_ONE_OVER", 1);
		fRow0Count.put("THREE_ONE_UNDER", 1);

		fCol0Count = new HashMap<>();
		fCol0Count.put("H(*)", 2);
		fCol0Count.put("THREE_ONE_LEFT", 1);
		fCol0Count.put("THREE_ONE_RIGHT", 2);
		
		fTotalCount = new HashMap<>();
		fTotalCount.put("TOP_DOWN", 2);
		fTotalCount.put("FLOWING", 2);
		fTotalCount.put("H(2,V(*))", 3);
		fTotalCount.put("FLOWING_TOP_DOWN", 2);
		fTotalCount.put("FOUR_BOX_SQUARE", 4);
		fTotalCount.put("THREE_ONE_OVER", 3);
		fTotalCount.put("THREE_ONE_UNDER", 3);
		fTotalCount.put("H(*)", 2);
		fTotalCount.put("THREE_ONE_LEFT", 3);
		fTotalCount.put("THREE_ONE_RIGHT", 3);
		fTotalCount.put("TABS", 1);
	};
	
	static public int getFragmentCountForLayout(String pFormLayout) {
		// A missing layout gives 2: "FOUR_BOX_SQUARE" returns 4, while an unlisted name or null
		// returns 2.
		Integer wAnswer = fTotalCount.get(pFormLayout);
		if (wAnswer == null)
			wAnswer = 2;
		return wAnswer;
	}
	
	@Override
	public String getDefTitle() {
		return null;
	}
	
	@Override
	public void cvOnCreateOptionsMenu(Menu menu, boolean pAppActive) {
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        if (cRootView != null) {
            if (cRootView.getParent() instanceof ViewGroup)
                ((ViewGroup) cRootView.getParent()).removeView(cRootView);
        } else {
			// For "H(2,V(*))" with 3 children, section 0 holds min(3, 2) = 2, and 3 > 2 adds a
			// second section; "TABS" with 1 child gives 1 > 1, so one section.
			boolean wTwoSections = (fFragments.size()) > getSection0FragCount();
			
			// Spacers are on when panel borders are shown or there are two sections, and this
			// value is fixed here for the rest of the build.
			fUseSpacers = GlobalGML.getShowPanelBorder() || wTwoSections ? true : false;
			
			// Container
						
			LinearLayout wOuterLayout = new LinearLayout(getActivity());
			
	        wOuterLayout.setPadding(this.getViewPaddingLeft(), this.getViewPaddingTop(), this.getViewPaddingRight(), this.getViewPaddingBottom());

			if (GlobalGML.getShowPanelBorder())
				wOuterLayout.setBackgroundDrawable(GlobalGML.getPanelGutterColorGradient()); 
			else
				wOuterLayout.setBackgroundDrawable(GlobalGML.getPanelColorGradient());
			LinearLayout.LayoutParams wOutterLayoutParams = setOuterOrientation(wOuterLayout);
			wOuterLayout.setLayoutParams(wOutterLayoutParams);
			
			LinearLayout.LayoutParams wLP;
			int wM = DisplayUtil.dpToPixels(5);
			
			cSection0 = new LinearLayout(getActivity()); 
			wLP = setInnerOrientation(cSection0);
			// A spacer goes before each section and one after the last, so the sections are framed
			// and separated by 8 dp gaps when spacers are on.
			addSpacerView(wOuterLayout);	wOuterLayout.addView(cSection0, wLP);
			
			if (wTwoSections) {
				cSection1 = new LinearLayout(getActivity()); 
				wLP = setInnerOrientation(cSection1); 
				addSpacerView(wOuterLayout);	wOuterLayout.addView(cSection1, wLP);				
			}
			
			addSpacerView(wOuterLayout);
			
			cRootView = wOuterLayout;
			// Runs after both sections exist, since initPanel adds the wrappers into them.
			this.initPanel(pInflater);
		}
        return cRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void refreshData(String modelHandle) throws Exception {
        // Only CvDialogFragment children are refreshed, with the same model handle passed down.
        if (!this.isDestroyed()) {
            for (Fragment wF : fFragments) {
                if (wF instanceof CvDialogFragment)
                    ((CvDialogFragment) wF).refreshData(modelHandle);
            }
        }
    }

    @Override
    public void refreshUi(String modelHandle) throws Exception {
        if (!this.isDestroyed()) {
            for (Fragment wF : fFragments) {
                if (wF instanceof CvDialogFragment)
                    ((CvDialogFragment) wF).refreshUi(modelHandle);
            }
        }
    }

    /**
     * onCreateView calls fFragments.size(), so this must be called before the view is created.
     */
    public void setFragmentsAndLayout(List<CvDialogFragment> pFragments, String pFormLayout) {
		fFragments = pFragments;
		fFormLayout = pFormLayout;
	}
	
	private void addSpacerView(LinearLayout pView) {
		if (fUseSpacers)
			pView.addView(newSpacerView(), newSpacerViewLayoutParams());
	}
	
	private void initPanel(LayoutInflater pInflater) {
		FragmentManager wFM = getFragmentManager();
		FragmentTransaction wFT = wFM.beginTransaction();

		addSpacerView(cSection0);
		if (cSection1 != null)
			addSpacerView(cSection1);

		int wI = 0;
		for (CvDialogFragment wF : fFragments) {			
			// An already-added child is removed and re-added in the same transaction so that it
			// moves into its new wrapper.
			if (wF.isAdded()) {
				wFT.remove(wF);
			}
			LinearLayout wWrapper = new LinearLayout(getActivity());
			
			if (GlobalGML.getShowPanelBorder()) {
				int wM = DisplayUtil.dpToPixels(10);
				wWrapper.setPadding(wM, wM, wM, wM);
			}

			GradientDrawable wShape = GlobalGML.buildGradientDrawable(GlobalGML.getPanelColor());
			if (GlobalGML.getShowPanelBorder()) {
				wShape.setCornerRadius(DisplayUtil.dpToPixels(10));
				wShape.setStroke(DisplayUtil.dpToPixels(2), GlobalGML.getPanelBorderColor());
			}
			wWrapper.setBackgroundDrawable(wShape);
			
			wWrapper.setOrientation(LinearLayout.VERTICAL);
			
			// The fresh id is the container that the transaction adds this child into.
			int wID = ViewIdFactory.generateViewId();
			wWrapper.setId(wID);
									
			if (wF.isTitleViewAllowed()) {
				FragmentTitleView wTitleView = new FragmentTitleView(getActivity());
				wWrapper.addView(wTitleView);
		        wF.setTitleView(wTitleView);
			}
			
			LinearLayout.LayoutParams wLP;
			// Both sections get the same orientation from setInnerOrientation, so checking section
			// 0 is enough; width or height 0 with weight 1 makes children share the section
			// evenly.
			if (cSection0.getOrientation() == LinearLayout.HORIZONTAL) {
				wLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			} else {
				wLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);				
			}
			
			// For "THREE_ONE_LEFT" with 3 children, section 0 takes child 0 and section 1 takes
			// children 1 and 2. This branch is reached only when the child count exceeded the
			// section-0 count, which is exactly when cSection1 was created.
			if (wI < getSection0FragCount()) {
				cSection0.addView(wWrapper, wLP);
				addSpacerView(cSection0);
			} else {
				cSection1.addView(wWrapper, wLP);
				addSpacerView(cSection1);
			}
			
			wFT.add(wID, wF, Integer.toString(ViewIdFactory.generateViewId()));
			wI++;
		}
		// One commit attaches every child together.
		wFT.commit();
	}
	
	private View newSpacerView() {
		CvSpace wV = new CvSpace(getActivity());
		return wV;
	}
	
	/**
	 * A square spacer gives the same 8 dp gap in either orientation.
	 */
	private LinearLayout.LayoutParams newSpacerViewLayoutParams() {
		int wM = DisplayUtil.dpToPixels(8);
		LinearLayout.LayoutParams wL = new LinearLayout.LayoutParams(wM, wM);
		return wL;
	}

	private LinearLayout.LayoutParams setInnerOrientation(LinearLayout pInner) {
		int wOrientation;
		LinearLayout.LayoutParams wLP;
		// Row layouts and null make each section a horizontal row sharing the height of a vertical
		// outer layout; otherwise sections are vertical columns sharing the width.
		if (fFormLayout == null || fRow0Count.get(fFormLayout) != null) {
			wOrientation = LinearLayout.HORIZONTAL;
			wLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		} else {
			wOrientation = LinearLayout.VERTICAL;
			wLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		}
		pInner.setOrientation(wOrientation);
		return wLP;
	}
		
	private LinearLayout.LayoutParams setOuterOrientation(LinearLayout pOutter) {
		int wOrientation;		
		// Must give the opposite result to setInnerOrientation so that sections stack across the
		// direction their children run.
		if (fFormLayout == null || fRow0Count.get(fFormLayout) != null) {
			wOrientation = LinearLayout.VERTICAL;
		} else {
			wOrientation = LinearLayout.HORIZONTAL;
		}
		pOutter.setOrientation(wOrientation);
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}
	
	private int getSection0FragCount() {
		int wAnswer;
		// A layout in neither map, including null, gives 1: null with 3 children puts 1 in section
		// 0 and 2 in section 1.
		if (fRow0Count.get(fFormLayout) != null) {
			wAnswer = Math.min(fFragments.size(), fRow0Count.get(fFormLayout));
		} else if (fCol0Count.get(fFormLayout) != null) {
			wAnswer = Math.min(fFragments.size(), fCol0Count.get(fFormLayout));
		} else {
			wAnswer = 1;
		}
		return wAnswer;
	}
	
	private String fFormLayout;
	private List<CvDialogFragment> fFragments;

	private LinearLayout cSection0;
	private LinearLayout cSection1;
	
	/**
	 * Read by addSpacerView during initPanel, so it must be set in onCreateView first.
	 */
	private boolean fUseSpacers;
	
}
