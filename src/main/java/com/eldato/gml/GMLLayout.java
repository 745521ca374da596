/*
 * Sizes and positions child views by rules read from a CascadingGML, on top of LinearLayout's own
 * measuring. In onMeasure each layout works out its declared or percent width; when the parent
 * gives a bounded width, distributeDown pushes a target width down the tree, shrinking the widest
 * children first in horizontal layouts and giving a shared label/value split in vertical ones. On
 * its first layout after a measure, the top-level layout runs distributeExpandables, which grows
 * fillers and expandable child layouts into the space left over. onLayout then places each child
 * by cross-axis alignment and main-axis distribution. fExplictWidth, the scratch
 * fCalcDownResult/fCalcDownViews maps and the fHasFinalizedMeasure flag carry state between these
 * steps, and resetViews clears it for a fresh pass.
 */
package com.eldato.gml;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.CvLog;
import com.eldato.android.component.ComponentChartBar;
import com.eldato.android.component.ComponentChartGauge;
import com.eldato.android.component.CvImageView;
import com.eldato.android.field.controller.ImageViewController;
import com.eldato.android.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds one CascadingGML whose width, height, alignment, distribution and
 * equallySized settings drive the sizing below; nested GMLLayout children are recursed into, and
 * other children are handled by their type.
 */
public class GMLLayout extends LinearLayout {

    /**
     * Zero-size UNSPECIFIED spec used to remeasure the tree unconstrained and as the height spec
     * when a non-image control is downsized.
     */
    public static final int UNSPECIFIED_MEASURE = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    public static final boolean TRACE_STATE = false;
    private static CvLog.Tracer fTracer = new CvLog.Tracer(GMLLayout.class, false);

    /**
     * Only a Top layout keeps its own fNeverMeasured flag (see getNeverMeasured); this is separate
     * from isTopLevelView, which looks only at whether the parent is a GMLLayout.
     */
    public enum Type
    {
        Top, // NOT necessarily top level
        Other
    }

    /**
     * Selects which declared widths measureWidthNoFiller trusts: none, only the children's, or
     * this layout's own as well as its children's.
     */
    private enum MEASURE_METHOD
    {
        NoExplictWidths,
        ExplicitWidthsChildrenOnly,
        ExplicitWidthsMeAndChildren
    }

    /**
     * Set by onLayout once the top-level layout has grown its expandables; the next onMeasure sees
     * it and unlocks fillers and lines so grown sizes are not carried into the new measurement.
     */
    private boolean fHasFinalizedMeasure;
    /**
     * Zero means "not yet resolved"; onMeasure fills it from the width definition and then
     * overwrites it with the bounded spec width, and child layouts read it through
     * getExplicitWidth to resolve their percent widths.
     */
    private int fExplictWidth = 0;

    /**
     * Sentinel larger than any real spec size, so the "width grew" test in onMeasure stays false
     * until a bounded width has been recorded.
     */
    public static final long UNMEASURED_SIZE = 999999999L;
    /**
     * Width of the last EXACTLY or AT_MOST spec; an UNSPECIFIED pass puts it back to the sentinel.
     */
    private long fLastMeasuredWidth = UNMEASURED_SIZE;
    private CascadingGML fGML;
    /**
     * Scratch margin sums written by updateMarginPoint; callers read x (left+right) or y
     * (top+bottom) right after calling it, before the next child overwrites it.
     */
    private Point fMargins = new Point();
    /**
     * Cleared after the first super.onMeasure; read only through getNeverMeasured, which consults
     * it only on a Top layout.
     */
    private boolean fNeverMeasured = true;
    // set once a percent width has been resolved against a known parent width
    private boolean fPercentMeasureComplete = false;
    /**
     * Filled with the display size by adjustLabelValueWidths and calcPercentWidth; onMeasure uses
     * its x as the parent width on UNSPECIFIED passes, which is 0 until one of those has run.
     */
    private Point fDisplaySize = new Point();
    private Type fType;

    /**
     * Layouts made this way are Type.Other, so their never-measured state is taken from the
     * nearest Top ancestor.
     */
    public GMLLayout(Context pContext, CascadingGML pGML) {
        this(pContext, pGML, Type.Other);
    }

    public GMLLayout(Context pContext, CascadingGML pGML, Type pType) {
        super(pContext);
        this.fGML = pGML;
        this.fType = pType;
    }

    private int getExplicitWidth() {
        return fExplictWidth;
    }

    public CascadingGML getGML() {
        return fGML;
    }

    /**
     * True when any direct child is a filler or a layout that itself holds one, found recursively
     * through hasFiller; a GONE layout reports none.
     */
    private boolean getHasFiller() {
        return !collectFillers().isEmpty();
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams superLP = super.getLayoutParams();
        return superLP;
    }

    public boolean isOther() {
        return this.fType == Type.Other;
    }

    public boolean isTop() {
        return this.fType == Type.Top;
    }

    /**
     * Both specs UNSPECIFIED, so onMeasure takes its unconstrained branch and lets LinearLayout
     * measure the children at their natural sizes.
     */
    public void preMeasure() {
        measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
    }

    /**
     * Returns this subtree to its pre-measure state, recursing into child layouts, so the next
     * measure resolves widths from scratch.
     */
    public void resetViews() {
        String wReport = "";

        // Zeroing the explicit width makes onMeasure re-resolve the declared or percent width
        // instead of keeping a width clamped by an earlier, narrower spec.
        fExplictWidth = 0;
        fHasFinalizedMeasure = false;
        fNeverMeasured = true;

        // Marks the view as needing measure and layout, so the next pass runs onMeasure again
        // instead of reusing the previous result.
        forceLayout();

        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);

            // Each child is restored by type: fillers and lines drop their locked sizes, child
            // layouts recurse, chart components are untouched, and plain views fall back to
            // WRAP_CONTENT width.
            if (wV instanceof GMLFiller)  {
                ((GMLFiller) wV).resetLocked();
            } else if (wV instanceof GMLLine)  {
                ((GMLLine) wV).resetLocked();
            } else if (wV instanceof GMLLayout)  {
                ((GMLLayout)wV).resetViews();
            } else if (wV instanceof ComponentChartBar || wV instanceof ComponentChartGauge) {
                // leave these alone
            }else if ((wV instanceof CvImageView)) {
                CvImageView wIV = (CvImageView)wV;
                // Images marked as resources keep their current size and drawable; the others get
                // the configured image size back and show their placeholder again.
                if (wIV.isMarkedAsRes()){
                    // we're not clearing the cache for resource marked images
                }else{
                    ImageViewController.setImageSize((ImageView)wV, getGML().getImageSize());
                    wIV.setPlaceholderDrawable();
                }
            } else {
                // Undoes any width an earlier pass wrote into the layout params, so the plain view
                // measures to its content again.
                wV.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            }
        } //end of for

        fTracer.trace("resetViews", wReport);
    } /* End of method */

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only a layout whose parent is not a GMLLayout grows the expandables, and only once per
        // measure; the flag stops later layout passes from adding leftover space a second time
        // until onMeasure resets fillers and lines.
        if(this.isTopLevelView() && !fHasFinalizedMeasure) {
            fHasFinalizedMeasure = true;
            distributeExpandables();
            r = fExplictWidth;
        }

        fTracer.trace("onLayout", "Top: " + t + "  Bottom: " + b + "  Left: " + l + "  Right: " + r + "  CC: " + this.getChildCount() + "  depth: " + debugDepth());

        // Sum of children's sizes plus margins along the main axis; the center, right/bottom, full
        // and even distributions place children using the space this leaves.
        int wAggregatedTotal = 0;

        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);

            if (getOrientation() == LinearLayout.VERTICAL) {
                wAggregatedTotal += viewHeightWithMargins(wV);
            } else {
                wAggregatedTotal += viewWidthWithMargins(wV);
            }
        }

        int wX = 0;
        int wY = 0;

        int wCurrentChildSize;
        // -1 marks that no child has been placed yet; the left/top distribution treats it as 0.
        int wLastChildSize = -1;
        int wLastOffset = 0;

        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);
            LayoutParams wLP = (LayoutParams)wV.getLayoutParams();

            if (getOrientation() == LinearLayout.VERTICAL) {
                // Cross-axis position inside the padded content box, then shifted by the child's
                // own leading margin; for example content width 300 and a child 100 wide with
                // margins gives 100 when centered, 200 otherwise when not left-aligned.
                wX = assignAlignment(getMeasuredWidth() - getHorizontalPadding(), viewWidthWithMargins(wV));
                wX += wLP.leftMargin;

                wCurrentChildSize = viewHeightWithMargins(wV);

                // Main-axis offset of the child's margin box; it is stored before the top margin
                // is added, so the next child starts right after this child's full size including
                // both margins.
                wY = assignDistribution(getMeasuredHeight() - getVerticalPadding(), wAggregatedTotal, getChildCount(), wC, wCurrentChildSize, wLastChildSize, wLastOffset);

                wLastOffset = wY;
                wLastChildSize = wCurrentChildSize;
                wY += wLP.topMargin;
            } else {
                wY = assignAlignment(getMeasuredHeight() - getVerticalPadding(), viewHeightWithMargins(wV));
                wY += wLP.topMargin;

                wCurrentChildSize = viewWidthWithMargins(wV);

                // Same distribution as the vertical case, applied along the width with left
                // margins instead of top margins.
                wX = assignDistribution(getMeasuredWidth() - getHorizontalPadding(), wAggregatedTotal, getChildCount(), wC, wCurrentChildSize, wLastChildSize, wLastOffset);

                wLastOffset = wX;
                wLastChildSize = wCurrentChildSize;
                wX += wLP.leftMargin;
            }

            // don't forget the parent's padding!
            wV.layout(getPaddingLeft() + wX, getPaddingTop() + wY, getPaddingLeft() + wX + wV.getMeasuredWidth(), getPaddingTop() + wY + wV.getMeasuredHeight());
        }
    } /* End of method */

    /**
     * Resolves this layout's width, pushes a bounded width down to the children, and sets the
     * measured size; the branch used depends on the spec mode, whether this is the top of the
     * tree, and whether a Top layout has been measured yet.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int wWidthPixels = MeasureSpec.getSize(widthMeasureSpec);
        int wWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Only bounded modes record a width; an UNSPECIFIED pass leaves the sentinel, which keeps
        // the next pass from treating any width as growth.
        long wPendingLastMeasuredWidth = UNMEASURED_SIZE;

        String wWidthModeString = "UNKNOWN-" + wWidthPixels;
        if(wWidthMode == MeasureSpec.EXACTLY) {
            wWidthModeString = "EXACTLY-" + wWidthPixels;
            wPendingLastMeasuredWidth = wWidthPixels;
        } else if(wWidthMode == MeasureSpec.AT_MOST) {
            wWidthModeString = "AT_MOST-" + wWidthPixels;
            wPendingLastMeasuredWidth = wWidthPixels;
        } else if(wWidthMode == MeasureSpec.UNSPECIFIED) {
            wWidthModeString = "UNSPECIFIED-" + wWidthPixels;
        } //do other modes as we need them

        // Fillers and lines were locked to grown sizes by the last layout; they are reset
        // recursively so the children are measured from their natural sizes.
        if(fHasFinalizedMeasure) {
            resetFillersAndLines();
            fHasFinalizedMeasure = false;
        }

        // If the new width is larger than the last measured one, remeasure the whole tree unconstrained first

        if(fLastMeasuredWidth < wWidthPixels && isTopLevelView()) {
            // View.measure dispatches back into this onMeasure with a 0 UNSPECIFIED spec; 0 is
            // never above the recorded width, so the nested call skips this branch and cannot
            // recurse further, and it leaves the children at natural sizes before the narrower
            // distribution runs.
            super.measure(UNSPECIFIED_MEASURE, UNSPECIFIED_MEASURE);
        }


        // A declared width is resolved into fExplictWidth here; without one the field keeps
        // whatever earlier passes stored.
        if(fGML.width != null) {
            if(fGML.width.isPercentDefinition()) {
                //this is the first calculation ever made. set the exact width the first time.
                if(fExplictWidth == 0 || !fPercentMeasureComplete) {
                    // Keeps recalculating until the parent's width is known; after that only a
                    // reset to 0 (resetViews) makes it recalculate.
                    fExplictWidth = calcPercentWidth();
                }
            } else if(fExplictWidth == 0) {
                // Fixed widths are resolved once, while the field is still 0.
                fExplictWidth = fGML.width.asPixels(0);
            }
        }

        // With a bounded spec, the available width becomes the target for the whole subtree.
        if(wWidthMode == MeasureSpec.EXACTLY || wWidthMode == MeasureSpec.AT_MOST) {

            if (fGML.width != null) {
                // A declared width caps the spec; for example AT_MOST 500 with an explicit 320
                // gives a target of 320.
                wWidthPixels = Math.min(wWidthPixels, getExplicitWidth());
            }

            // Stored even when no width is declared, so child layouts with percent widths resolve
            // against the width this layout actually got.
            fExplictWidth = wWidthPixels;

            // note that distribute down makes use fExplicitWidth
            distributeDown(wWidthPixels );
        }

        // Measure only if UNSPECIFIED, which will allow the component to measure its children first
        if(wWidthMode == MeasureSpec.UNSPECIFIED || isTopLevelView() || getNeverMeasured()) {
            // LinearLayout's own measuring runs when the width is unconstrained, at the top of the
            // tree, or before any Top layout has been measured; other bounded passes rely on the
            // sizes distributeDown already set.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            fNeverMeasured = false;

            // super.onMeasure only measures the children of the current component
            // Here, we notify the children of new width settings,
            // which will kick off further measuring and adjustment down the hierarchy and
            // utilize the android logic for single component measuring
            if (wWidthMode == MeasureSpec.UNSPECIFIED) {
                // With no parent width, the display width is used to resolve label and constant
                // widths of label/value children.
                wWidthPixels = fDisplaySize.x;
            }

            int wAdjustedLabelValueWidths = adjustLabelValueWidths(wWidthPixels);
            // The wider of LinearLayout's measurement and the summed label/value widths; when a
            // width is declared, the next statement replaces this with the explicit width instead.
            int wW = Math.max(getMeasuredWidth(), wAdjustedLabelValueWidths);
            if(fGML.width != null) {
                wW = Math.max(getMeasuredWidth(), getExplicitWidth());
            }
            setMeasuredDimension(wW, calcMeasuredHeight());
        } else {
            // Width and height come from the children's current measured sizes plus margins and
            // padding, never less than a declared width or height.
            setMeasuredDimension(calcMeasuredWidth(), calcMeasuredHeight());
        }

        // Recorded last, because the nested unconstrained measure above would otherwise overwrite
        // it with the sentinel.
        fLastMeasuredWidth = wPendingLastMeasuredWidth;

        fTracer.trace("onMeasure", " " + wWidthModeString + "  MW: " + getMeasuredWidth() + "  MH: " + getMeasuredHeight() +  "  CC: " + this.getChildCount() + "  depth: " + debugDepth());
    } /* End of method */

    /**
     * Forces exact label and value widths on label/value children whose sizes are configured, and
     * returns the sum of the measured widths of the children it adjusted.
     */
    private int adjustLabelValueWidths(int pParentWidth) {

        int wAnswer = 0;

        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);
            if(wV instanceof LabelValuePair) {

                LabelValuePair wLVP = (LabelValuePair)wV;

                boolean wHasLabelWidth = false;
                // A configured label width counts only when a label placement is set and that
                // placement is not "none".
                if(fGML.labelWidth != null && fGML.labelPlacement != null && !fGML.labelPlacement.getValue().equals("none")) {
                    wHasLabelWidth = true;
                }

                // A pair is adjusted only when a label width applies, its field width is not a
                // minimum definition, or a constant width is configured; other pairs keep their
                // measured sizes and add nothing to the total.
                if (wHasLabelWidth || !wLVP.activeFieldWidth().isMinDefinition() || fGML.constWidth != null) {
                    AndroidApplicationProvider.getInstance().getDisplay().getSize(fDisplaySize);

                    if(wLVP.isConstant()) {

                        if(fGML.constWidth != null) {
                            // Constant pairs get no label and the configured constant width as
                            // their value width.
                            wLVP.setExactDimensions(0, fGML.constWidth.asPixels(pParentWidth));
                        }

                    } else {

                        // Start from the measured label and value widths, then override each one
                        // that has a configured width.
                        int wLW = wLVP.getLabelMeasuredWidth();
                        int wVW = wLVP.getValueMeasuredWidth();

                        if(wHasLabelWidth) {
                            wLW = fGML.labelWidth.asPixels(pParentWidth);
                        }

                        FieldWidthProperty wFWP = wLVP.activeFieldWidth();

                        // Image values keep their measured width; other values use the field width
                        // resolved for their property and view.
                        if (!wFWP.isMinDefinition() && !(wLVP.getValueView() instanceof ImageView)) {
                            wVW = wFWP.asPixels(wLVP.getPropertyDef(), wLVP.getValueView());
                        }

                        wLVP.setExactDimensions(wLW, wVW);
                    }

                    wAnswer += wLVP.getMeasuredWidth();
                } //end of lvp specific if
            } //end of lvp check
        } //end of for

        return wAnswer;
    } /* End of method */

    /**
     * True as soon as one child layout has a percent width, which makes distributeDownH size child
     * layouts by percent instead of by shrinking the widest.
     */
    private boolean areChildrenPercentBased() {
        boolean wAnswer = false ;

        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);
            if(wV instanceof GMLLayout) {
                GMLLayout wG = (GMLLayout) wV;

                if (wG.getGML().width != null && wG.getGML().width.isPercentDefinition()) {
                    return true;
                }
            }
        }

        return wAnswer;
    }

    /**
     * Cross-axis offset: left/top gives 0, center gives half the spare space, anything else puts
     * the child at the far end; for parent 200 and size 50 that is 0, 75 or 150, negative when the
     * child is larger than the parent.
     */
    private int assignAlignment(int pParentSize, int pSize) {
        CascadingGML wG = getGML();
        int wAnswer;

        if(wG.isAlignLeft() || wG.isAlignTop())
        {
            wAnswer = 0;
        } else if(wG.isAlignCenter()) {
            wAnswer = (pParentSize - pSize) / 2;
        } else {
            wAnswer = pParentSize - pSize;
        }

        return wAnswer;
    } /* End of method */

    /**
     * Main-axis offset of one child from the previous child's offset and size; when no
     * distribution flag matches, each child gets 0.
     */
    private int assignDistribution(int pParentSize, int pAggregatedSize, int pChildCount, int pCurrentChildIndex, int pCurrentChildSize, int pLastChildSize, int pLastOffset) {
        int wAnswer = 0;
        CascadingGML wG = getGML();

        if(wG.isDistributeLeft() || wG.isDistributeTop())
        {
            wAnswer = pLastOffset + ((pLastChildSize == -1 ? 0 : pLastChildSize));
        } else if(wG.isDistributeCenter()) {
            if(pCurrentChildIndex == 0) {
                // Centered: the first child starts halfway into the spare space and the rest
                // follow without gaps; for parent 300 and children totalling 240 the first starts
                // at 30.
                wAnswer = (pParentSize - pAggregatedSize) / 2;
            } else {
                wAnswer = pLastOffset + pLastChildSize;
            }
        } else if(wG.isDistributeRight() || wG.isDistributeBottom()) {
            if(pCurrentChildIndex == 0) {
                // Right/bottom: the first child starts where the whole run ends flush with the far
                // edge, and the rest follow without gaps.
                wAnswer = pParentSize - pAggregatedSize;
            } else {
                wAnswer = pLastOffset + pLastChildSize;
            }
        } else if(wG.isDistributeFull()) {
            if(pCurrentChildIndex == 0) {
                wAnswer = 0;
            } else {
                // Full: spare space is split into the gaps between children; index above 0 implies
                // at least two children, so the divisor is never 0. For parent 300, total 240 and
                // four children the gap is 20.
                int wGap = (pParentSize - pAggregatedSize) / (pChildCount - 1);
                wAnswer = pLastOffset + pLastChildSize + wGap;
            }
        } else if(wG.isDistributeEven()) {
            // Even: spare space is split into one gap per child, with half a gap before the first;
            // parent 300, total 240 and four children give a gap of 15 and a first offset of 7.
            int wGap = (pParentSize - pAggregatedSize) / (pChildCount);
            if(pCurrentChildIndex == 0) {
                wAnswer = (wGap / 2);
            } else {
                wAnswer = pLastOffset + pLastChildSize + wGap;
            }
        }

        return wAnswer;
    } /* End of method */

    /**
     * Vertical layouts stack children, so heights with margins are summed; horizontal ones take
     * the tallest child; padding is added and the result is never less than a declared height.
     */
    private int calcMeasuredHeight() {
        int wAnswer = 0;
        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);
            updateMarginPoint(wV);

            if (getOrientation() == LinearLayout.VERTICAL) {
                wAnswer += (wV.getMeasuredHeight() + fMargins.y);
            } else {
                wAnswer = Math.max(wV.getMeasuredHeight() + fMargins.y, wAnswer);
            }
        }

        int wExplicitHeight = 0;
        if(fGML.height != null) {
            wExplicitHeight = fGML.height.asPixels();
        }

        return Math.max(getVerticalPadding()+wAnswer, wExplicitHeight);
    } /* End of method */

    /**
     * Sums the children's measured widths and margins plus padding, never less than the explicit width.
     */
    private int calcMeasuredWidth() {
        int wAnswer = 0;
        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);
            updateMarginPoint(wV);

            if(getOrientation() == LinearLayout.HORIZONTAL) {
                wAnswer += (wV.getMeasuredWidth() + fMargins.x);
            } else {
                // In a vertical layout the widest child with margins decides the width.
                wAnswer = Math.max(wV.getMeasuredWidth() + fMargins.x, wAnswer);
            }
        }

        int wExplicitWidth = 0;
        if(fGML.width != null) {
            // fExplictWidth may already have been clamped by a narrower spec or by distributeDown,
            // so this floor follows the width actually granted.
            wExplicitWidth = fExplictWidth;
        }

        return Math.max(getHorizontalPadding() + wAnswer, wExplicitWidth);
    } /* End of method */

    /**
     * Resolves the percent width against the parent's explicit width, falling back to the display width
     * while the parent's width is still unknown.
     */
    private int calcPercentWidth() {
        // Read but not used in the result; the answer depends only on the parent's explicit width
        // or the display width.
        int wThisWidth = getExplicitWidth();
        int wParentWidth = 0;

        if(getParent() instanceof GMLLayout) {
            wParentWidth = ((GMLLayout)getParent()).getExplicitWidth();
        }

        int wAnswer;
        // Until the parent has resolved its width this layout takes the full display width, and
        // the flag stays false so onMeasure calls this again on the next pass.
        if(wParentWidth == 0) {
            AndroidApplicationProvider.getInstance().getDisplay().getSize(fDisplaySize);
            wAnswer = fDisplaySize.x;
        } else {
            wAnswer = fGML.width.asPixels(wParentWidth);
            // Once the percent has been applied to a known parent width, onMeasure stops
            // recalculating it.
            fPercentMeasureComplete = true;
        }

        return wAnswer;
    } /* End of method */

    /**
     * Shrinks the widest shrinkable children step by step until the overage is used up, writing
     * each adjusted width into fCalcDownResult by child index; each round lowers the widest set
     * toward the next widest width and recurses with what is left.
     */
    private void calcSpreadDown(int pTargetWidth, int pTotalOverage, int pRollingReduction, boolean pProcessAllViews)
    {
        // Only the widest set is cleared per round; fCalcDownResult keeps the widths from earlier
        // rounds so later rounds shrink from those.
        fCalcDownViews.clear();

        int wFreeSpace = 0;

        if(fGML.width != null) {
            // Space a declared width leaves beyond the children's natural width is taken off the
            // overage first; for overage 30 and free space 10 only 20 is spread.
            wFreeSpace = Math.max(0, measureWidthNoFiller(MEASURE_METHOD.ExplicitWidthsMeAndChildren) - measureWidthNoFiller(MEASURE_METHOD.ExplicitWidthsChildrenOnly));
        }

        // "free space" up there presents a problem because it looks a lot like a filler for the calculation down. need to remove it here
        // or children won't ever shrink to the right place during a resize.

        int max = Math.max(0, pTotalOverage - wFreeSpace);

        if(max > 0) {
            int wWidest = 0;
            int wNextWidest = 0;

            // Soft layouts and non-layout views take part; a non-soft layout counts as width 0
            // unless all views are being processed, so it never joins the widest set.
            for(int wC = 0; wC < getChildCount(); wC++) {
                View wV = getChildAt(wC);

                if(isShrinkable(wV)) {
                    int wW = 0;

                    if(wV instanceof GMLLayout) {
                        GMLLayout wG = (GMLLayout) wV;//auto w or all are ok for the spread down
                        if(isSoft(wG) || pProcessAllViews) {
                            wW = calcSpreadDownWidthOf(wC, fCalcDownResult);
                        }
                    } else {
                        wW = calcSpreadDownWidthOf(wC, fCalcDownResult);
                    }

                    int wAbsDelta = Math.abs(wW - wWidest);

                    // Widths within one pixel of the current widest count as tied, so odd/even
                    // pairs such as 10 and 11 shrink together instead of one at a time.
                    if(wW > wWidest && wAbsDelta > 1) {
                        fCalcDownViews.clear();
                        fCalcDownViews.add(wC);

                        wNextWidest = wWidest;
                        wWidest = wW;
                    }//corrects for issues when the two widths are both even or odd (10 & 12, 11 & 13). plenty later get correctd for this difference too
                    else if(wW == wWidest || wAbsDelta == 1) {
                        fCalcDownViews.add(wC);
                    } else if(wW > wNextWidest) {
                        wNextWidest = wW;
                    }
                }
            }

            // Example with widths 100, 80, 60 and 30 to remove: round one drops child 0 from 100
            // to 80 (20 used), round two splits the remaining 10 across the two 80s, giving 75,
            // 75, 60.
            if(wWidest > 0) {
                // we're subtracting pieces from the "widest" set:

                // 1) the total to spread will be the distance between the widest item and next widest item times the number of children at that size
                // 2) it will never be more than whatever we have to spread away
                int wAvailable = Math.min((wWidest - wNextWidest) * fCalcDownViews.size(), max);

                // Spreads the round's amount across the widest set; the remainder goes one pixel
                // each to the first children in the set.
                Distribution wD = new Distribution(wAvailable, fCalcDownViews.size());

                for(int wC : fCalcDownViews) {
                    if(fCalcDownResult.get(wC) == null) {
                        int wCurrentWidth = calcSpreadDownWidthOf(wC, fCalcDownResult);
                        fCalcDownResult.put(wC, (wCurrentWidth - wD.getBaseAndRemainderAllotment()));
                    } else {
                        int wExistingAdjustedWidth = fCalcDownResult.get(wC);
                        fCalcDownResult.put(wC, (wExistingAdjustedWidth - wD.getBaseAndRemainderAllotment()));
                    }
                }

                // Whatever this round could not remove because the set reached the next widest
                // width is spread in another round.
                if(wAvailable < max) {
                    calcSpreadDown(pTargetWidth, max - wAvailable, pRollingReduction + wAvailable, pProcessAllViews);
                }
            } else if(!pProcessAllViews) {
                // all elements were routed around; run again processing all of them
                calcSpreadDown(pTargetWidth, max, pRollingReduction, true);
            }
        }
    } /* End of method */

    /**
     * Gives every child layout its percent of what is left after padding, margins and non-layout
     * children. Each GMLLayout child with a declared width is resolved here. This relies
     * on distributeDownH having cleared fCalcDownResult.
     */
    private void calcSpreadDownByPercent(int pTargetWidth) {

        // Example: target 500 with 100 taken by padding, margins and plain views leaves 400, and
        // each child layout's width definition is resolved against 400.
        int wStatic = measureInflexibleWidth();
        int wNewTarget = Math.max(0, pTargetWidth - wStatic);

        int wClaimed = 0;
        int wChildCount = 0;

        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);
            if(wV instanceof GMLLayout && ((GMLLayout) wV).getGML().width != null) {
                wChildCount++;

                GMLLayout wG = (GMLLayout) wV;
                int wNew = wG.getGML().width.asPixels(wNewTarget);
                fCalcDownResult.put(wC, wNew);
                wClaimed +=  wNew;
            }
        }
    } /* End of method */

    /**
     * Splits a target width between two parts: the wider one is cut first, down to at most the
     * other's width, then any remaining cut is split evenly with the odd pixel taken from the
     * first; a target at or above the sum leaves both unchanged.
     */
    private Pair<Integer,Integer> calcSpreadDownPair(int pTargetWidth, int pFirstWidth, int pSecondWidth) {
        int wFirstTarget = pFirstWidth;
        int wSecondTarget = pSecondWidth;

        if(pTargetWidth < (pFirstWidth + pSecondWidth)) {
            int wReduceBy = (pFirstWidth + pSecondWidth) - pTargetWidth;

            // Example: target 150 for 100 and 80 cuts 30; 20 comes off the first to reach 80, then
            // 5 off each for 75 and 75. Target 149 gives 74 and 75.
            int wDiff = Math.min(Math.abs(pFirstWidth - pSecondWidth), wReduceBy);
            wReduceBy -= wDiff;

            if(pFirstWidth > pSecondWidth) {
                wFirstTarget -= wDiff;
            } else if(pSecondWidth > pFirstWidth) {
                wSecondTarget -= wDiff;
            }

            if(wReduceBy > 0) {
                int wSplit = wReduceBy / 2;
                int wRemainder = wReduceBy % 2;

                wFirstTarget -= (wSplit + wRemainder);
                wSecondTarget -= wSplit;
            }
        }

        return new Pair<>(wFirstTarget, wSecondTarget);
    } /* End of method */

    /**
     * An adjusted width from an earlier round wins; otherwise a layout reports its
     * explicit-or-natural width without fillers and any other view its measured width, margins
     * excluded in both cases.
     */
    private int calcSpreadDownWidthOf(int pChildIndex, SparseArray<Integer> pAlreadyChanged)
    {
        View wChild = getChildAt(pChildIndex);
        Integer wAnswer  = pAlreadyChanged.get(pChildIndex);
        if(wAnswer == null) {
            if(wChild instanceof GMLLayout) {
                GMLLayout wG = (GMLLayout) wChild;
                wAnswer = wG.measureWidthNoFiller(MEASURE_METHOD.ExplicitWidthsMeAndChildren);//auto is always shrinkable so it is ok
            } else {   /*LVPs fall way down here*/
                wAnswer = wChild.getMeasuredWidth();
            }
        }

        return wAnswer;
    } /* End of method */

    /**
     * Returns the extra width each filler should receive; an empty list gives an empty array. With
     * equallySized set it aims to bring every filler to one common width, otherwise it splits the
     * extra evenly.
     */
    private Integer[] calcSpreadUp(List<View> pTargetFillers, int pExtra) {
        Integer[] wAnswer = new Integer[pTargetFillers.size()];

        if(!pTargetFillers.isEmpty()) {
            boolean wIsEquallySized = this.getGML().equallySized;

            if(wIsEquallySized) {

                int wTotalSize = pExtra;
                int wTargetSize;
                int wRemainder;
                int wMaxChildWidth = -1;

                for(View wV : pTargetFillers) {
                    wTotalSize += wV.getMeasuredWidth();
                    wMaxChildWidth = Math.max(wMaxChildWidth, wV.getMeasuredWidth());
                }

                // Example: widths 20 and 40 with 40 extra give a total of 100 and a target of 50,
                // so the fillers receive 30 and 10.
                wTargetSize = wTotalSize / pTargetFillers.size();
                wRemainder = wTotalSize % pTargetFillers.size();

                /*
                if any of the items we want to even out is larger than what the division suggests it should be, we will have to
                recompute the target.
                 */

                if(wMaxChildWidth > wTargetSize) {
                    // Fillers already at or above the target are left out and the target is
                    // recomputed over the rest; widths 10 and 90 with 20 extra first target 60,
                    // then 30 over the single narrow filler, giving 20 and 0.
                    wTotalSize = pExtra;
                    int wValidFillers = 0;

                    for(View wV : pTargetFillers) {
                        if(wV.getMeasuredWidth() < wTargetSize) {
                            wTotalSize += wV.getMeasuredWidth();
                            wValidFillers++;
                        }
                    }

                    if(wValidFillers > 0) {
                        wTargetSize = wTotalSize / wValidFillers;
                        wRemainder = wTotalSize % wValidFillers;
                    } else {
                        // If no filler is below the target, the even split below is used instead.
                        wIsEquallySized = false;
                    }
                }

                if(wIsEquallySized) {

                    for(int wI = 0; wI < pTargetFillers.size(); wI++) {
                        int wNewFiller = wTargetSize - pTargetFillers.get(wI).getMeasuredWidth();
                        // Fillers already at or over the target get nothing and never take a
                        // remainder pixel.
                        if(wNewFiller <= 0) {
                            wNewFiller = 0;
                        } else if(wRemainder > 0) {
                            wNewFiller++;
                            wRemainder--;
                        }
                        wAnswer[wI] = wNewFiller;
                    }
                }
            }

            if(!wIsEquallySized) {
                // Even split with the remainder handed out one pixel each from the front: 10
                // across three fillers gives 4, 3, 3.
                int wSpread = pExtra / pTargetFillers.size();
                int wRemainder = pExtra % pTargetFillers.size();

                for(int wI = 0; wI < pTargetFillers.size(); wI++) {
                    int wNewFiller = wSpread;
                    if(wRemainder > 0) {
                        wNewFiller++;
                        wRemainder--;
                    }
                    wAnswer[wI] = wNewFiller;
                }
            }
        }

        return wAnswer;
    } /* End of method */

    /**
     * A child layout can grow sideways when it is marked horizontally expandable or when it has
     * fillers, or filler-holding child layouts, that declare no width.
     */
    private boolean canExpandHorizontally(GMLLayout pGMLLayout) {
        boolean wAnswer = false;

        if (pGMLLayout.getGML().isExpandableHorizontal()) {
            wAnswer = true;
        } else {
            if (pGMLLayout.collectFillersWithoutWidth().size() > 0) {
                wAnswer = true;
            }
        }

        return wAnswer;
    } /* End of method */

    /*
    GMLFillers must be discovered. layout children must be descended into and checked because they form boundaries of scope.
     */
    private ArrayList<View> collectFillers() {
        // Only direct children are listed; fillers deeper down appear as the child layout that
        // contains them, and a GONE layout lists nothing.
        ArrayList<View> wFillers = new ArrayList<View>();

        if(this.getVisibility() != View.GONE) {
            for(int wC = 0; wC < getChildCount(); wC++) {
                View wV = getChildAt(wC);
                if(hasFiller(wV)) {
                    wFillers.add(wV);
                }
            }
        }

        return wFillers;
    } /* End of method */

    /*
    GMLFillers plus child layouts that contain fillers and have no explicit width.
     */
    private ArrayList<View> collectFillersWithoutWidth() {
        // A filler-holding child layout with a declared width is dropped, since its width is
        // fixed; bare fillers are kept.
        ArrayList<View> wFillers = new ArrayList<View>();
        ArrayList<View> wRVs = collectFillers();
        for(View wV : wRVs) {
            if(wV instanceof GMLLayout) {
                GMLLayout wG = (GMLLayout)wV;

                if(wG.getGML().width == null) {
                    wFillers.add(wV);
                }
            } else {
                wFillers.add(wV);
            }
        }

        return wFillers;
    } /* End of method */

    /**
     * Counts GMLLayout ancestors; used only in trace output.
     */
    private int debugDepth() {
        int wDepth = 0;
        ViewParent wP = this.getParent();
        while(wP instanceof GMLLayout) {
            wDepth++;
            wP = wP.getParent();
        }

        return wDepth;
    }

    /**
     * Applies a target width to this layout and its subtree, then sets the measured size from the
     * results.
     */
    private void distributeDown(int pTargetWidth) {

        /*
        after the distributing down the tree is complete, the parent can ask for the height, which will go down
        the tree and ask for the heights of all children.
         */

        if(fGML.width != null && fGML.width.isPercentDefinition()) {
            // A percent layout takes the target as given; any other layout only narrows, so
            // explicit 400 with target 300 becomes 300 while target 500 keeps 400.
            fExplictWidth = pTargetWidth;
        } else {
            fExplictWidth = Math.min(pTargetWidth, fExplictWidth);
        }

        if(getOrientation() == LinearLayout.HORIZONTAL) {
            distributeDownH(pTargetWidth);
        } else {
            distributeDownV(pTargetWidth);
        }

        // Calculates final Measured width when no size change happened
        setMeasuredDimension(calcMeasuredWidth(), calcMeasuredHeight());

    } /* End of method */

    /**
     * Child index to adjusted width, filled by calcSpreadDown or calcSpreadDownByPercent and read
     * by distributeDownH; indices with no entry keep their own width.
     */
    private SparseArray<Integer> fCalcDownResult = new SparseArray<Integer>();
    /**
     * Indices of the widest children found in the current calcSpreadDown round.
     */
    private ArrayList<Integer> fCalcDownViews = new ArrayList<Integer>();

    /**
     * Works out new widths for the children of a horizontal layout and applies them: layouts
     * recurse, label/value pairs split their width, other views are remeasured.
     */
    private void distributeDownH(int pTargetWidth) {
        fTracer.trace("distributeDownH", "" + pTargetWidth);

        if(fGML.width != null) {
            // A declared width caps the target even when the caller passed more.
            pTargetWidth = Math.min(fExplictWidth, pTargetWidth);
        }

        int wTotalOverage = Math.max(0,measureWidthNoFiller(MEASURE_METHOD.ExplicitWidthsChildrenOnly) - pTargetWidth);//only the children's explicit widths count here, not our own

        // Cleared here because calcSpreadDown adds to results across its rounds and must start
        // from no adjustments.
        fCalcDownResult.clear();

        if(areChildrenPercentBased()) {
            calcSpreadDownByPercent(pTargetWidth);
        } else {
            /*
            spread the overage out starting at the widest children, knocking them down to the next widest width,
            then repeat. if no soft child is left to shrink, run again including all children.
             */

            calcSpreadDown(pTargetWidth, wTotalOverage, 0, false);
        }

        for (int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);

            Integer wNewSize = fCalcDownResult.get(wC);

            if (wV instanceof GMLLayout) {
                GMLLayout wG = (GMLLayout) wV;
                int wTW = 0;
                if(wNewSize != null) {
                    // Negative adjusted widths are raised to 0 before recursing.
                    wTW = Math.max(0,wNewSize);
                } else {
                    // A child layout that was not shrunk still gets its own explicit-or-natural
                    // width pushed down, so its subtree is distributed too.
                    wTW = wG.measureWidthNoFiller(MEASURE_METHOD.ExplicitWidthsMeAndChildren);
                }
                wG.distributeDown(wTW);

            } else if (wV instanceof LabelValuePair) {
                if(wNewSize != null) {
                    LabelValuePair wLVP = (LabelValuePair)wV;

                    // The pair's margins are removed first, then the remaining width is split
                    // between label and value by calcSpreadDownPair.
                    Pair<Integer, Integer> wP = calcSpreadDownPair(wNewSize - wLVP.horizontalMargins(), wLVP.getLabelMeasuredWidth(), wLVP.getValueMeasuredWidth());
                    // The resize flag is set for values with a non-minimum field width or an image
                    // view, and is passed through to setDimensions.
                    boolean wResize = (!wLVP.activeFieldWidth().isMinDefinition() || wLVP.getValueView() instanceof ImageView);

                    wLVP.setDimensions(wP.first, wP.second, wResize);
                }
            } else {
                if(wNewSize != null) {
                    // Only views given an adjusted width are remeasured.
                    downsizeControl(wV, wNewSize);
                }
                //basically everything which is not a layout ends up down here
            }
        }
    } /* End of method */

    /*
      label value pairs in a vertical layout share a common label width.
     */

    private void distributeDownV(int pTargetWidth) {
        fTracer.trace("distributeDownV", "" + pTargetWidth);

        if(fGML.width != null) {
            pTargetWidth = Math.min(fExplictWidth, pTargetWidth);
        }

        int wMaxLabelSize = -1;
        int wMaxDataSize = -1;
        int wLVMargins = 0;

        for (int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);

            if (isShrinkable(wV)) {
                // GONE children are skipped, so they neither shrink nor affect the shared
                // label/value maximums.
                if(wV.getVisibility() == GONE)
                    continue;

                updateMarginPoint(wV);
                int wChildTarget = Math.max(0, pTargetWidth - getHorizontalPadding() - fMargins.x);

                if (wV instanceof GMLLayout) {
                    GMLLayout wG = (GMLLayout) wV;
                    wG.distributeDown(wChildTarget);
                } else {
                    if (wV instanceof LabelValuePair) {
                        LabelValuePair wLVP = (LabelValuePair) wV;
                        wLVMargins = wLVP.horizontalMargins();

                        wMaxLabelSize = Math.max(wMaxLabelSize, wLVP.getLabelMeasuredWidth());
                        wMaxDataSize = Math.max(wMaxDataSize, wLVP.getValueMeasuredWidth());

                    } else {
                        // Plain views are remeasured only when they are wider than the space they
                        // have.
                        if (wV.getMeasuredWidth() > wChildTarget) {
                            downsizeControl(wV, wChildTarget);
                        }
                    }
                }
            }//end of shrinkable check
        } //end of for

        // Both maximums start at -1, so this runs only when at least one visible label/value pair
        // has a positive width; the margins used are those of the last pair seen.
        if(wMaxLabelSize > 0 || wMaxDataSize > 0) {
            int wChildTarget = Math.max(0, pTargetWidth - getHorizontalPadding() - wLVMargins);
            // Example: target 300, padding 20 and pair margins 10 leave 270; labels up to 120 and
            // values up to 200 become 120 and 150.
            Pair<Integer, Integer> wP = calcSpreadDownPair(wChildTarget, wMaxLabelSize, wMaxDataSize);

            for (int wC = 0; wC < getChildCount(); wC++) {
                View wV = getChildAt(wC);

                if (wV instanceof LabelValuePair) {
                    LabelValuePair wLVP = (LabelValuePair) wV;

                    Pair<Integer, Integer> wPairDims = wP;
                    if(wLVP.activeFieldWidth().isMetaDefinition())
                    {
                        // Pairs whose field width is a meta definition keep the shared label width
                        // but size their value from their own measured width.
                        wPairDims = calcSpreadDownPair(wChildTarget, wMaxLabelSize, wLVP.getValueMeasuredWidth());//equal labels for everyone, inliners all shrink individually
                    }

                    boolean wResize = (!wLVP.activeFieldWidth().isMinDefinition() || wLVP.getValueView() instanceof ImageView);
                    wLVP.setDimensions(wPairDims.first, wPairDims.second, wResize);
                }
            }
        }
    } /* End of method */

    /**
     * at one level for H expansions:  visit all #filler's and spread the train among them
     * for each expandable_h child (filler, GML layout, anything else which contains fillers), run the same method.
     * for each expandable_v child (GML layout) run the expandableV method ( which runs expand H internally and on children too )
     */
    private void distributeExpandables() {
        if(getOrientation() == LinearLayout.HORIZONTAL) {
            distributeExpandablesH();
        } else {
            distributeExpandablesV();
        }

        // Visit all GMLLayout children, triggering expansions
        for (int wC = 0; wC < getChildCount(); wC++)
        {
            View wV = getChildAt(wC);
            if (wV instanceof GMLLayout) {
                ((GMLLayout)wV).distributeExpandables();
            }
        }
    } /* End of method */

    /**
     * Grows horizontally expandable children into the width left in a horizontal layout, and
     * stretches vertically expandable child layouts to the full content height.
     */
    private void distributeExpandablesH() {
        ArrayList<View> wExpandablesH = new ArrayList<View>();
        int wChildMeasuredWithMargins = 0;

        /******************************************************************************************/
        // Expand Widths
        /******************************************************************************************/

        // Gather everything horizontally expandable (because it is a GMLFiller or a GMLLayout)
        for (int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);

            if (wV instanceof GMLLayout) {
                GMLLayout wGL = (GMLLayout)wV;

                if(canExpandHorizontally(wGL)) {
                    wExpandablesH.add(wGL);
                }

                // Expand Heights
                // Expand vertical elements to fit the full height
                if(wGL.getGML().height == null && wGL.getGML().isExpandableVertical()) {
                    // A child layout with no declared height stretches to the content height less
                    // its own margins, but only when it is currently shorter.
                    int wMH = getMeasuredHeight() - getVerticalPadding();
                    if(viewHeightWithMargins(wGL) < wMH) {
                        updateMarginPoint(wGL);
                        wGL.setMeasuredDimension(wGL.getMeasuredWidth(), wMH - fMargins.y);
                    }
                }

            } else if (wV instanceof GMLFiller) {
            wExpandablesH.add(wV);
            } else if (wV instanceof GMLLine) {
                ((GMLLine) wV).setLockedHeight(getMeasuredHeight());
            }

            // Every child counts toward used width, including fillers and the expandables about to
            // grow.
            wChildMeasuredWithMargins += viewWidthWithMargins(wV);
        }

        // get the balance left in the parent element
        // if children measured width is less than parent than fill out the children
        int wParentMeasturedMinusPadding = Math.max(0, getMeasuredWidth() - getHorizontalPadding());
        // Example: content 400 with children using 340 leaves 60, which two expandables share as
        // 30 each; 61 would give 31 and 30.
        int wToDistribute = wParentMeasturedMinusPadding - wChildMeasuredWithMargins;

        if(wExpandablesH.size() > 0 && wToDistribute > 0) {
            // depending on the optional equallySized rules, is the spread across the expandables an even distribution or not
            if(getGML().equallySized) {
                Integer[] wDist = calcSpreadUp(wExpandablesH, wToDistribute);

                int wI = 0;
                for(View wV : wExpandablesH) {
                    // A missing entry counts as no extra width.
                    int wD = (wDist[wI] != null ? wDist[wI] : 0);//chill if it's null.

                    if(wV instanceof GMLLayout) {
                        ((GMLLayout)wV).setMeasuredDimension(wV.getMeasuredWidth() + wD, wV.getMeasuredHeight());
                    } else if(wV instanceof GMLFiller) {
                        ((GMLFiller)wV).setLockedSize(wV.getMeasuredWidth() + wD);
                    }
                    wI++;
                }

            } else {
                Distribution wD = new Distribution(wToDistribute, wExpandablesH.size());

                for(View wV : wExpandablesH) {
                    int wNewWidth = wV.getMeasuredWidth() + wD.getBaseAndRemainderAllotment();

                    if(wV instanceof GMLLayout) {
                        ((GMLLayout)wV).setMeasuredDimension(wNewWidth, wV.getMeasuredHeight());
                    } else if(wV instanceof GMLFiller) {
                        ((GMLFiller)wV).setLockedSize(wNewWidth);
                    }
                }
            }
        }
    } /* End of method */

    /**
     * Grows vertically expandable child layouts into the height left in a vertical layout, and
     * widens horizontally expandable child layouts without a declared width to the full width.
     */
    private void distributeExpandablesV() {
        ArrayList<GMLLayout> wExpandablesV = new ArrayList<GMLLayout>();
        int wTotalHeight = 0;

        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);

            if (wV instanceof GMLLayout) {
                GMLLayout wGL = (GMLLayout)wV;

                if(wGL.getGML().isExpandableVertical()) {
                    wExpandablesV.add(wGL);
                }

                // Expand horizontal elements to fit the full width
                if (wGL.getGML().width == null && this.canExpandHorizontally(wGL)) {
                    // This local shadows the field; the branch below reads the field through this.
                    int fExplictWidth;
                    // The GML's top setting picks the layout's explicit width as the stretch
                    // width; otherwise it is the measured width minus padding.
                    if(getGML().isTop())
                        fExplictWidth = this.fExplictWidth;
                    else
                        fExplictWidth = Math.max(0, getMeasuredWidth()) - getHorizontalPadding();

                    // The child is widened only when it is currently narrower, and its own margins
                    // are kept outside the new width.
                    if (viewWidthWithMargins((View) wGL) < fExplictWidth) {
                        updateMarginPoint(wGL);
                        wGL.setMeasuredDimension(fExplictWidth - fMargins.x, wGL.getMeasuredHeight());
                    }

                }
            } else if(wV instanceof GMLLine) {
                ((GMLLine)wV).setLockedWidth(getMeasuredWidth());
            }

            wTotalHeight += this.viewHeightWithMargins(wV);
        }

        int wAvailable = getMeasuredHeight() - getVerticalPadding();

        if (wExpandablesV.size() > 0 && wTotalHeight < wAvailable) {
            // Example: 600 available and 500 used give 100 across three layouts, as 34, 33, 33.
            Distribution wD = new Distribution(wAvailable - wTotalHeight, wExpandablesV.size());
            for (GMLLayout wGL : wExpandablesV) {
                wGL.setMeasuredDimension(wGL.getMeasuredWidth(), wGL.getMeasuredHeight() + wD.getBaseAndRemainderAllotment());
            }
        }
    } /* End of method */

    /**
     * Remeasures a plain view to fit a smaller width: images get exact sizes, other views are
     * capped at the width with unconstrained height.
     */
    private void downsizeControl(View pView, int pWidth) {
        int wHeight;
        int wWidth;

        if(pView instanceof ImageView) {
            // images keep their aspect ratio
            int wImageHeight = BitmapUtil.calcHeightFromWidth(pView.getLayoutParams().width, pView.getLayoutParams().height, pWidth);
            wWidth = MeasureSpec.makeMeasureSpec(pWidth, MeasureSpec.EXACTLY);
            wHeight = MeasureSpec.makeMeasureSpec(wImageHeight, MeasureSpec.EXACTLY);
        } else {
            wWidth = MeasureSpec.makeMeasureSpec(pWidth, MeasureSpec.AT_MOST);
            wHeight = UNSPECIFIED_MEASURE;
        }

        pView.measure(wWidth, wHeight);
    } /* End of method */

    /**
     * Fillers and lines are never shrunk; every other view may be.
     */
    private boolean isShrinkable(View pV) {
        boolean wNotShrinkable = false;

        if(pV instanceof GMLFiller || pV instanceof GMLLine) {
            wNotShrinkable = true;
        }

        return !wNotShrinkable;
    } /* End of method */

    /**
     * A layout without a declared width, or one whose width is marked soft, gives up width before
     * fixed-width layouts in calcSpreadDown.
     */
    private boolean isSoft(GMLLayout pV) {
        return pV.getGML().softWidth || pV.getGML().width == null;
    }

    /**
     * True when the parent is not a GMLLayout, whatever this layout's Type is.
     */
    private boolean isTopLevelView() {
        return !(this.getParent() instanceof GMLLayout);
    }

    private int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }

    private int getVerticalPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    /*
    only the Top layout tracks whether it has been measured; other layouts ask their parent.
     */
    private boolean getNeverMeasured() {
        // If the walk reaches a non-GMLLayout parent without meeting a Top layout, the answer
        // stays true, so such layouts always take the super.onMeasure branch.
        boolean wAnswer = true;

        if(isTop()) {
            wAnswer = fNeverMeasured;
        } else if(getParent() instanceof GMLLayout) {
            wAnswer = ((GMLLayout) getParent()).getNeverMeasured();
        }

        return wAnswer;
    }

    /**
     * Recurses through getHasFiller, so a layout counts when a filler sits anywhere in its visible
     * subtree.
     */
    private boolean hasFiller(View pView) {
        boolean wAnswer = false;

        if(pView instanceof GMLFiller) {
            wAnswer = true;
        } else if(pView instanceof  GMLLayout) {
            GMLLayout wGL = (GMLLayout) pView;
            wAnswer = wGL.getHasFiller();
        }

        return wAnswer;
    } /* End of method */

    /**
     * Width taken by padding, child margins and all children that are not layouts.
     */
    private int measureInflexibleWidth() {
        // Margins of every child are counted, including child layouts, whose widths are left out;
        // GONE children are not skipped here.
        int wStatic = getHorizontalPadding();

        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);
            updateMarginPoint(wV);
            wStatic += fMargins.x;

            if(!(wV instanceof GMLLayout)) {
                wStatic += wV.getMeasuredWidth();
            }
        }

        return wStatic;
    } /* End of method */

    /**
     * Natural width of this layout with fillers ignored: horizontal layouts add their children,
     * vertical ones take the widest, and padding is added; the method decides whether declared
     * widths replace the children's own natural widths.
     */
    private int measureWidthNoFiller(MEASURE_METHOD pMethod)
    {
        boolean wUseMyExplict = false;
        boolean wUseChildExplicit = false;

        // The same method is passed down to child layouts, so a child with a declared width uses
        // it under either explicit mode.
        MEASURE_METHOD wGrandchildMethod = pMethod;
        if(pMethod == MEASURE_METHOD.NoExplictWidths) {
            wUseMyExplict = false;
            wUseChildExplicit = false;
        } else if(pMethod == MEASURE_METHOD.ExplicitWidthsChildrenOnly) {
            wUseMyExplict = false;
            wUseChildExplicit = true;
        } else if(pMethod == MEASURE_METHOD.ExplicitWidthsMeAndChildren) {
            wUseMyExplict = true;
            wUseChildExplicit = true;
        }

        int wAnswer = 0;

        if(wUseMyExplict && fGML.width != null)
        {
            // With this layout's own width trusted, the children are not visited and no padding is
            // added.
            wAnswer = getExplicitWidth();
        } else {
            for (int wC = 0; wC < getChildCount(); wC++) {
                View wV = getChildAt(wC);
                if(wV.getVisibility() == GONE)
                    continue;

                int wInc = 0;

                // Example with ExplicitWidthsChildrenOnly in a horizontal layout: a child layout
                // declared 120 with margins 10, a label 80 wide, a filler and padding 20 give 130
                // + 80 + 20 = 230.
                if (wV instanceof GMLLayout) {
                    GMLLayout wGL = (GMLLayout) wV;

                    if(wUseChildExplicit && wGL.getGML().width != null) {
                        wInc += wGL.getExplicitWidth();
                    } else {
                        wInc += wGL.measureWidthNoFiller(wGrandchildMethod);
                    }

                    updateMarginPoint(wV);
                    wInc += fMargins.x;

                } else if (wV instanceof GMLFiller) {
                    //ignore it
                } else {
                    wInc += wV.getMeasuredWidth();
                    updateMarginPoint(wV);
                    wInc += fMargins.x;
                }

                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    wAnswer += wInc;
                } else {
                    wAnswer = Math.max(wAnswer, wInc);
                }
            }

            wAnswer += getHorizontalPadding();
        }

        return wAnswer;
    } /* End of method */

    /**
     * Unlocks fillers to 0 and unlocks lines through the whole subtree, so a new measure is not
     * inflated by sizes grown in the previous layout.
     */
    private void resetFillersAndLines() {
        fTracer.trace("resetFillersAndLines", "");

        forceLayout();
        for(int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);

            if (wV instanceof GMLFiller)  {
                ((GMLFiller) wV).setLockedSize(0);
            } else if (wV instanceof GMLLine)  {
                ((GMLLine) wV).resetLocked();
            } else if (wV instanceof GMLLayout)  {
                ((GMLLayout)wV).resetFillersAndLines();
            }
        }
    } /* End of method */

    /**
     * Margins come only from LinearLayout layout params; any other params count as no margin.
     */
    private void updateMarginPoint(View pView) {
        if(pView.getLayoutParams() instanceof LayoutParams) {
            fMargins.x = ((LayoutParams) pView.getLayoutParams()).leftMargin + (((LayoutParams) pView.getLayoutParams()).rightMargin);
            fMargins.y = ((LayoutParams) pView.getLayoutParams()).topMargin + (((LayoutParams) pView.getLayoutParams()).bottomMargin);
        } else {
            fMargins.x = 0;
            fMargins.y = 0;
        }
    } /* End of method */

    /**
     * Unlike updateMarginPoint, the cast here is unchecked, so each child must carry LinearLayout
     * layout params.
     */
    private int viewHeightWithMargins(View pView) {
        LayoutParams wLP = (LayoutParams)pView.getLayoutParams();
        return (wLP.topMargin + pView.getMeasuredHeight() + wLP.bottomMargin);
    }

    private int viewWidthWithMargins(View pView) {
        LayoutParams wLP = (LayoutParams)pView.getLayoutParams();
        return (wLP.leftMargin + pView.getMeasuredWidth() + wLP.rightMargin);
    }

    /**
     * Splits an amount into equal shares: x holds the base share and y the undistributed
     * remainder, so 10 across 3 gives 4, 3, 3 when shares are taken one after another; a zero
     * divisor throws, which callers avoid by checking their list sizes first.
     */
    public static class Distribution extends Point
    {
        /**
         * @param pToDistribute : number to distribute
         * @param pAcrossHowMany : where should it be distributed (divisor)
         */
        public Distribution(int pToDistribute, int pAcrossHowMany)
        {
            super(pToDistribute / pAcrossHowMany, pToDistribute % pAcrossHowMany);
        }
        public int getBase() {
            return x;
        }
        /**
         * Hands out one remainder pixel and consumes it, so each call changes the state and must
         * be made once per recipient.
         */
        public int getRemainderAllotment() {
            int wAnswer = (y == 0) ? 0 : 1;
            if (wAnswer > 0)
                y--;
            return wAnswer;
        }

        /**
         * Base share plus, while any is left, one remainder pixel.
         */
        public int getBaseAndRemainderAllotment() {
            return getBase() + getRemainderAllotment();
        }
        /**
         * Remainder still to be handed out, read without consuming it.
         */
        public int peekRemainder() {
            return y;
        }
    }
} //end of class
