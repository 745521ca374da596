/*
 * Lays out twelve SideNumberButton cells as a keypad of four rows with three cells each, and
 * resizes the cells to fit the space it is given. The constructor builds the rows and then the
 * buttons, taking the first twelve SideNumberDigit entries in row order. addButtonListener sends
 * every button's clicks to one shared listener. onMeasure computes a single cell size, writes it
 * into each button's layout params through setAllButtons, and then measures again so the new size
 * takes effect. SideNumberDigit holds a main digit plus up to eight side strings, keyed by the
 * location codes "1" to "8".
 */
package com.telmeria.challenge;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.eldato.android.util.DisplayUtil;

/**
 * A vertical LinearLayout whose four children are horizontal rows. Each button is held in its own
 * field rather than in a collection, so changing the cell count means editing the constructor,
 * addButtonListener and setAllButtons together.
 */
public class SideNumberGrid extends LinearLayout {

    /**
     * Margin in pixels set on all four sides of every button. The width and height formulas in
     * onMeasure subtract it, so changing it also changes the cell size.
     */
    private final int fMargin = DisplayUtil.dpToPixels(2);

    /**
     * The array reference is kept as passed. Entry i feeds the i-th button, so entries 0 to 2 fill
     * the top row and entries 9 to 11 fill the bottom row.
     */
    private final SideNumberDigit[] fDigits;

    private final LinearLayout fRow0, fRow1, fRow2, fRow3;
    private final SideNumberButton fButton0, fButton1, fButton2, fButton3, fButton4, fButton5, fButton6, fButton7,
            fButton8, fButton9, fButton10, fButton11;


    /**
     * Create an instance of SideNumberGrid using the given context
     *
     * @param pContext the context for this component
     */
    public SideNumberGrid(Context pContext, SideNumberDigit[] pDigits, int pTextSize) {
        super(pContext);
        setOrientation(LinearLayout.VERTICAL);
        int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
        int wrapContent = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.fDigits = pDigits;
        this.fRow0 = new LinearLayout(pContext);
        this.fRow0.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.fRow0, matchParent, wrapContent);
        this.fRow1 = new LinearLayout(pContext);
        this.fRow1.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.fRow1, matchParent, wrapContent);
        this.fRow2 = new LinearLayout(pContext);
        this.fRow2.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.fRow2, matchParent, wrapContent);
        this.fRow3 = new LinearLayout(pContext);
        this.fRow3.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(this.fRow3, matchParent, wrapContent);

        // The array must hold at least twelve entries, or this block throws
        // ArrayIndexOutOfBoundsException. Entries past index 11 are never read.
        this.fButton0 = new SideNumberButton(pContext, fDigits[0], pTextSize);
        this.fButton1 = new SideNumberButton(pContext, fDigits[1], pTextSize);
        this.fButton2 = new SideNumberButton(pContext, fDigits[2], pTextSize);
        this.fButton3 = new SideNumberButton(pContext, fDigits[3], pTextSize);
        this.fButton4 = new SideNumberButton(pContext, fDigits[4], pTextSize);
        this.fButton5 = new SideNumberButton(pContext, fDigits[5], pTextSize);
        this.fButton6 = new SideNumberButton(pContext, fDigits[6], pTextSize);
        this.fButton7 = new SideNumberButton(pContext, fDigits[7], pTextSize);
        this.fButton8 = new SideNumberButton(pContext, fDigits[8], pTextSize);
        this.fButton9 = new SideNumberButton(pContext, fDigits[9], pTextSize);
        this.fButton10 = new SideNumberButton(pContext, fDigits[10], pTextSize);
        this.fButton11 = new SideNumberButton(pContext, fDigits[11], pTextSize);

        // Adding a child with explicit width and height makes the LinearLayout row give it
        // LinearLayout.LayoutParams, which the casts in setAllButtons rely on. WRAP_CONTENT is
        // only a placeholder until onMeasure writes real sizes.
        this.fRow0.addView(this.fButton0, wrapContent, wrapContent);
        this.fRow0.addView(this.fButton1, wrapContent, wrapContent);
        this.fRow0.addView(this.fButton2, wrapContent, wrapContent);
        this.fRow1.addView(this.fButton3, wrapContent, wrapContent);
        this.fRow1.addView(this.fButton4, wrapContent, wrapContent);
        this.fRow1.addView(this.fButton5, wrapContent, wrapContent);
        this.fRow2.addView(this.fButton6, wrapContent, wrapContent);
        this.fRow2.addView(this.fButton7, wrapContent, wrapContent);
        this.fRow2.addView(this.fButton8, wrapContent, wrapContent);
        this.fRow3.addView(this.fButton9, wrapContent, wrapContent);
        this.fRow3.addView(this.fButton10, wrapContent, wrapContent);
        this.fRow3.addView(this.fButton11, wrapContent, wrapContent);
    }

    /**
     * Despite the name, this sets rather than adds: each call replaces the listener on all twelve
     * buttons. The listener has to tell the buttons apart by the View it receives.
     */
    public void addButtonListener(View.OnClickListener pListener) {
        this.fButton0.setOnClickListener(pListener);
        this.fButton1.setOnClickListener(pListener);
        this.fButton2.setOnClickListener(pListener);
        this.fButton3.setOnClickListener(pListener);
        this.fButton4.setOnClickListener(pListener);
        this.fButton5.setOnClickListener(pListener);
        this.fButton6.setOnClickListener(pListener);
        this.fButton7.setOnClickListener(pListener);
        this.fButton8.setOnClickListener(pListener);
        this.fButton9.setOnClickListener(pListener);
        this.fButton10.setOnClickListener(pListener);
        this.fButton11.setOnClickListener(pListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout is measured first with the current button sizes, and measured again below
        // once setAllButtons has written the new sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //Measure width
        int wWidthPixels = MeasureSpec.getSize(widthMeasureSpec);
        // Ten dp of the offered width is held back before the width is split into three columns.
        wWidthPixels -= DisplayUtil.dpToPixels(10);
        final int wWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        //Measure Height
        int wHeightPixels = MeasureSpec.getSize(heightMeasureSpec);
        final int wHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // -5 marks a dimension that has not been computed. Resizing happens only once both
        // dimensions are set.
        int wTargetWidth = -5;
        int wTargetHeight = -5;

        // Width is computed only for EXACTLY or AT_MOST. With an UNSPECIFIED width it stays -5, so
        // none of the height cases below can trigger the resize.
        if (wWidthMode == MeasureSpec.EXACTLY || wWidthMode == MeasureSpec.AT_MOST) {
            // Integer arithmetic, with fMargin multiplied before the division. Suppose
            // dpToPixels(10) gave 20 and fMargin were 4. An offered 740 becomes 720, then 720 / 3
            // = 240, 4 * 2 / 3 truncates to 2, and the cell is 238 wide.
            wTargetWidth = wWidthPixels / 3 - fMargin * 2 / 3;
        }

        if (wHeightMode == MeasureSpec.UNSPECIFIED) {
            // With no height limit, cells are made square.
            wTargetHeight = wTargetWidth;
        } else if (wHeightMode == MeasureSpec.EXACTLY) {
            // Each of the four rows gets a quarter of the height, less its top and bottom margins.
            // For example, 1000 pixels with fMargin 4 gives 250 - 8 = 242.
            wTargetHeight = wHeightPixels / 4 - fMargin * 2;
        } else if (wHeightMode == MeasureSpec.AT_MOST) {
            // Square cells are kept only if four rows plus their eight margins fit; otherwise the
            // height is split across four rows like EXACTLY.
            if (wTargetWidth * 4 + fMargin * 8 <= wHeightPixels) {
                // Continuing the 238-wide example with fMargin 4, four rows need 952 + 32 = 984
                // pixels. A 1000-pixel limit keeps square 238 cells, while a 900-pixel limit falls
                // to the else branch and gives 225 - 8 = 217.
                wTargetHeight = wTargetWidth;
            } else {
                wTargetHeight = wHeightPixels / 4 - fMargin * 2;
            }
        }

        //actually resize, only if wTargetWidth != -5 and wTargetHeight != -5
        if (wTargetWidth != -5 && wTargetHeight != -5) {
            setAllButtons(wTargetWidth, wTargetHeight);
            // The first pass ran with the old layout params. Without this second pass, the
            // measured children and the reported size would not reflect the sizes just written.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Writes the same width, height and margins into each button's existing
     * LinearLayout.LayoutParams in place, without requesting a new layout. It depends on the
     * super.onMeasure call that follows it in onMeasure to apply the change. Because every side
     * gets a margin, a row spans three widths plus six margins, and a column spans four heights
     * plus eight margins.
     */
    private void setAllButtons(int pWidth, int pHeight) {
        ((LinearLayout.LayoutParams) this.fButton0.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton1.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton2.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton3.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton4.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton5.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton6.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton7.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton8.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton9.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton10.getLayoutParams()).width = pWidth;
        ((LinearLayout.LayoutParams) this.fButton11.getLayoutParams()).width = pWidth;

        ((LinearLayout.LayoutParams) this.fButton0.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton1.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton2.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton3.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton4.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton5.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton6.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton7.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton8.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton9.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton10.getLayoutParams()).height = pHeight;
        ((LinearLayout.LayoutParams) this.fButton11.getLayoutParams()).height = pHeight;

        ((LinearLayout.LayoutParams) this.fButton0.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton1.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton2.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton3.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton4.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton5.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton6.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton7.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton8.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton9.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton10.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
        ((LinearLayout.LayoutParams) this.fButton11.getLayoutParams()).setMargins(fMargin, fMargin, fMargin, fMargin);
    }


    /**
     * Holds the strings one button shows: a main digit and eight side values, each filled by
     * location code through addElement.
     */
    public static class SideNumberDigit {
        private final String fMainDigit;
        /**
         * Eight slots, one for each location code. A slot that was never set stays null, and its
         * getter returns that null.
         */
        private final String[] fSideNumbers = new String[8];

        public SideNumberDigit(String pMainDigit) {
            fMainDigit = pMainDigit;
        }

        /**
         * A repeated location overwrites the earlier value. A location outside "1" to "8" maps to
         * -1, so the array store throws ArrayIndexOutOfBoundsException, and a null location throws
         * NullPointerException inside locationToIndex.
         */
        public void addElement(String pLocation, String pValue) {
            fSideNumbers[locationToIndex(pLocation)] = pValue;
        }

        public String getTopLeft() {
            return fSideNumbers[0];
        }

        public String getTopCenter() {
            return fSideNumbers[1];
        }

        public String getTopRight() {
            return fSideNumbers[2];
        }

        public String getMiddleLeft() {
            return fSideNumbers[3];
        }

        public String getMiddleRight() {
            return fSideNumbers[4];
        }

        public String getBottomLeft() {
            return fSideNumbers[5];
        }

        public String getBottomCenter() {
            return fSideNumbers[6];
        }

        public String getBottomRight() {
            return fSideNumbers[7];
        }

        public String getMainDigit() {
            // String.valueOf(Object) turns a null main digit into the text "null" instead of
            // returning null.
            return String.valueOf(fMainDigit);
        }

        /**
         * @param pLocation
         * @return index in the fSideNumbers array, or -1 for an unknown location
         */
        private int locationToIndex(String pLocation) {
            // Locations "1" to "8" map to slots 0, 2, 5, 7, 1, 6, 3, 4; the getters are named
            // by where the button draws each slot, not by location.
            int wIndex = -1;
            // Matching uses exact String.equals, so a code such as " 1" or "01" is unknown and
            // falls through to -1.
            if (pLocation.equals("1")) {
                wIndex = 0;
            } else if (pLocation.equals("2")) {
                wIndex = 2;
            } else if (pLocation.equals("3")) {
                wIndex = 5;
            } else if (pLocation.equals("4")) {
                wIndex = 7;
            } else if (pLocation.equals("5")) {
                wIndex = 1;
            } else if (pLocation.equals("6")) {
                wIndex = 6;
            } else if (pLocation.equals("7")) {
                wIndex = 3;
            } else if (pLocation.equals("8")) {
                wIndex = 4;
            }
            return wIndex;
        }

    }
}
