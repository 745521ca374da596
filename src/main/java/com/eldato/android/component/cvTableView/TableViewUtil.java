/*
 * Gathers the table's shared sizes, themed colours and view builders for header cells, body cells,
 * separators, fillers and rows. Colours are read from GlobalGML on every call. Separators and
 * fillers each get one id, generated when the class loads, so code walking a row can tell them
 * apart from cells with isSeparator and isSkinnyFiller. The pixel row heights are computed once at
 * class load from the application context.
 */
package com.eldato.android.component.cvTableView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.PropertyDefUtil;
import com.eldato.android.ViewIdFactory;
import com.eldato.gml.GlobalGML;
import com.eldato.soi.v02.connector.json.WSColumnDef;

public class TableViewUtil {
    public static final int COLUMN_MARGIN = 10;
    private static final int ROW_HEIGHT = 40;
    private static final int ROW_HEIGHT_IMAGE = 24;
    public static final int SEPARATOR_WIDTH = 2;
    public static final int SKINNY_TABLE_WIDTH = 5;
    public static final int TEXT_SIZE = 24;
    /**
     * Every separator and every filler shares one id, so identity is tested by id and not by type.
     */
    public static final int ID_SKINNY_FILLER = ViewIdFactory.generateViewId();
    public static final int ID_SEPARATOR = ViewIdFactory.generateViewId();
    public static final int MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Worked out once at class load, so the application provider must already have a context when
     * this class is first used.
     */
    public static final int ROW_HEIGHT_PX = calcPixels(ROW_HEIGHT);
    public static final int ROW_HEIGHT_IMAGE_PX = calcPixels(ROW_HEIGHT_IMAGE);

    /**
     * Converts dip to pixels with the display density and rounds. For example, 40 dip at density
     * 1.5 gives 60 px, and at 2.0 gives 80.
     */
    private static int calcPixels(int pDIP){
        Resources wR = AndroidApplicationProvider.getInstance().getContext().getResources();
        float wAnswer = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDIP, wR.getDisplayMetrics());
        return Math.round(wAnswer);
    }

    public static Drawable getHeaderBackgroundColor() {
        return GlobalGML.getListHeaderBackgroundColor();
    }

    public static int getHeaderBackgroundPinchColor() {
        return GlobalGML.getListHeaderPinchColor();
    }

    public static int getHeaderTextColor() {
        return GlobalGML.getListHeaderTextColor();
    }

    /**
     * Extra pixel width given to the last scrolled header cell, so the header background runs on
     * past the final column.
     */
    public static int getLastScrolledColHeaderPad() {
        return 5000;
    }

    public static boolean isSeparator(View pView) {
        return (pView.getId() == ID_SEPARATOR);
    }

    public static boolean isSkinnyFiller(View pView) {
        return (pView.getId() == ID_SKINNY_FILLER);
    }

    public static View newSeparator(Context pContext) {
        return newSeparator(pContext, false);
    }

    /**
     * Clearing the low 24 bits leaves the alpha byte. A fully transparent separator colour, alpha
     * 0, is replaced in headers by the header background so the header shows no gap, while body
     * separators keep the colour. Every separator is SEPARATOR_WIDTH wide and fills the parent's
     * height.
     */
    public static View newSeparator(Context pContext, boolean pForHeader) {
        View wAnswer = new View(pContext);
        wAnswer.setId(ID_SEPARATOR);
        int wListSepColor = GlobalGML.getListSeparatorColor();
        boolean wIsSeparatorTransparent = (~0xffffff & wListSepColor) == 0;
        if (wIsSeparatorTransparent && pForHeader) {
            wAnswer.setBackgroundDrawable(getHeaderBackgroundColor());
        } else {
            wAnswer.setBackgroundColor(GlobalGML.getListSeparatorColor());
        }
        wAnswer.setLayoutParams(new ViewGroup.LayoutParams(TableViewUtil.SEPARATOR_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
        return wAnswer;
    }

    /**
     * Empty text with the filler id, so the caller sets its width.
     */
    public static TextView newSkinnyFillerView(Context pContext) {
        TextView wTv = newTextView(pContext);
        wTv.setId(ID_SKINNY_FILLER);
        wTv.setText("");
        return wTv;
    }

    /**
     * The row's width wraps its cells and its height is fixed at pRowHeight, normally one of the
     * pixel row heights above.
     */
    public static LinearLayout newTableRowView(Context pContext, int pRowHeight) {
        LinearLayout wNewView = new LinearLayout(pContext);
        //must be absListView.LayoutParams
        wNewView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pRowHeight));
        wNewView.setGravity(Gravity.CENTER_VERTICAL);
        return wNewView;
    }

    /**
     * The base cell: one line that ends in an ellipsis, sized in sp, with COLUMN_MARGIN pixels of
     * padding on each side, which counts toward its measured width. The list text colour is
     * applied only when the theme sets one.
     */
    public static TextView newTextView(Context pContext) {
        TextView wTV = new TextView(pContext);
        wTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wTV.setSingleLine();
        wTV.setEllipsize(TextUtils.TruncateAt.END);
        wTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        wTV.setPadding(COLUMN_MARGIN, 0, COLUMN_MARGIN, 0);
        if(GlobalGML.getListTextColor() != null){
            wTV.setTextColor(GlobalGML.getListTextColor());
        }
        return wTV;
    }

    /**
     * Gives a lockable heading the same text size, padding and wrap-content params as a plain
     * cell, plus header colours and the column's justification.
     */
    public static void setupColumnHeading(LockableColumnHeading pView, WSColumnDef pColDef) {
        PropertyDefUtil.setJustification(pView, pColDef.getPropertyDef());
        pView.setTextColor(getHeaderTextColor());
        pView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        pView.setBackgroundDrawable(getHeaderBackgroundColor());
        pView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pView.setPadding(COLUMN_MARGIN, 0, COLUMN_MARGIN, 0);
    }

    /**
     * Tells a HeadingLayout whether it serves the fixed or the scrolled part of the table.
     */
    public enum TableType {
        FIXED, SCROLLED
    }
}
