/*
 * Runs a two-part table: the fixed columns sit in one list on the left, and the rest sit in a
 * second list inside a horizontal scroller, each under its own header row. The constructor builds
 * the shared ColumnConstraints from the heading count and the fixed count. bindToView then finds
 * the views, links the header and body scrollers, and calls initLayout, which rebuilds both
 * headers and then places the lists through adjustSizes. Column widths live only in
 * ColumnConstraints, which the header layouts and adapters also read, and sizeForColumn widens
 * them as views are measured. Touches are forwarded between the lists so they scroll together, and
 * pinch gestures resize the column under the first finger until pinchEnd.
 */
package com.eldato.android.component.cvTableView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.android.PropertyDefUtil;
import com.eldato.android.fragment.ListViewFragment;
import com.eldato.android.library.v2.R;
import com.eldato.soi.v02.connector.json.WSColumnDef;

import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class TableViewManager {
    private static final boolean FORCE_LEFT_SCROLLER = true;
    /**
     * Height spec used when measuring cells. The width passed next to it in sizeForColumn is a raw
     * pixel count with no mode bits, so it also reads as UNSPECIFIED and the view reports its
     * natural width.
     */
    public static final int MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private List<String> fColumnHeadings;
    private ColumnConstraints fColumnConstraints;
    private List<Integer> fColumnHeadingSizes;
    private ListViewFragment fListPanelFragment;
    private LinkedHorizontalScrollView fScrolledColumnsSV;
    private LinkedListView fScrolledColumnsLV;
    private LinkedListView fFixedColumnsLV;
    /**
     * Becomes true the first time the adapter returns data widths, so establishColumnSizes merges
     * heading and data widths only once.
     */
    private boolean fColumnSizesEstablished;
    private HeadingLayout fFixedHeaderLL;
    private HeadingLayout fScrolledHeaderLL;
    private LinkedHorizontalScrollView fScrolledHeaderSV;
    private View fTableLayout;
    private View fNoDataText;
    /**
     * Fixed-side width from the last time sizeForColumn grew a column, kept to tell whether a
     * re-layout is needed.
     */
    private int fFixedTableWidth;
    private GestureDetector fHeaderGestureDetector;
    /**
     * Passed as pUseCacheOnly when headers are rebuilt; once data widths are set, headings take
     * stored widths instead of being measured again.
     */
    private boolean fUseSizeCache;
    /**
     * Absolute index of the column being pinched (fixed columns first), or -1 when no pinch is
     * active.
     */
    private int fInPinchCol = -1;
    /**
     * Starts at zero height and bottom, so the lists sit at the top until the header has been laid
     * out.
     */
    private HeaderInfo fHeaderInfo = new HeaderInfo(0, 0);
    /**
     * Makes the list ask for focus only on the first ACTION_DOWN of a gesture; cleared on up or
     * cancel.
     */
    private boolean fRequestedFocus;

    /**
     * pTopView must contain the table ids used in bindToView, and the fragment must already have a
     * query model, because the header build reads its column definitions.
     */
    public TableViewManager(ListViewFragment pLPF, List<String> pHeaders, int pFixedColumnCount, View pTopView) {
        fListPanelFragment = pLPF;
        fColumnHeadings = pHeaders;
        fColumnConstraints = new ColumnConstraints(fColumnHeadings.size(), pFixedColumnCount);
        bindToView(pTopView);
    }

    public Context getContext() {
        return fListPanelFragment.getActivity();
    }

    public ListViewFragment getListPanelFragment() {
        return fListPanelFragment;
    }

    public ColumnConstraints getColumnConstraints() {
        return fColumnConstraints;
    }

    /**
     * Rebuilds the headers and layout only when the count actually changes.
     */
    public void setFixedColumnCount(int pCount) {
        if (pCount != fColumnConstraints.getFixedColumnsCount()) {
            fColumnConstraints.setFixedColumnsCount(pCount);
            initLayout();
        }
    }

    public LinkedListView getFixedColumnsListView() {
        return fFixedColumnsLV;
    }

    public boolean isInPinchGesture() {
        return fInPinchCol > -1;
    }

    public HeaderInfo getHeaderInfo() {
        return fHeaderInfo;
    }

    /**
     * Each call rebuilds the whole header row, because initLayout runs right after the new values
     * are stored.
     */
    public void setHeaderInfo(int pHeight, int pBottom) {
        fHeaderInfo = new HeaderInfo(pHeight, pBottom);
        initLayout();
    }

     public LinkedListView getScrolledColumnsListView() {
        return fScrolledColumnsLV;
    }

    /**
     * Can be called again with a new view tree; every view reference is replaced and the headers
     * are rebuilt from the current constraints.
     */
    public void bindToView(View pTopView) {
        fTableLayout = pTopView.findViewById(R.id.cTableLayout);
        fFixedHeaderLL = (HeadingLayout) pTopView.findViewById(R.id.cFixedHeaderLL);
        fScrolledHeaderSV = (LinkedHorizontalScrollView) pTopView.findViewById(R.id.cScrolledHeaderSV);
        fScrolledHeaderLL = (HeadingLayout) pTopView.findViewById(R.id.cScrolledHeaderLL);
        fFixedColumnsLV = (LinkedListView) pTopView.findViewById(R.id.cFixedColumnsLV);
        fFixedColumnsLV.setType("FIXED");
        fScrolledColumnsSV = (LinkedHorizontalScrollView) pTopView.findViewById(R.id.cScrolledColumnsSV);
        fScrolledColumnsLV = (LinkedListView) pTopView.findViewById(R.id.cScrolledColumnsLV);
        fScrolledColumnsLV.setType("SCROLLED");
        fNoDataText = pTopView.findViewById(R.id.cNoDataText);

        fFixedColumnsLV.setTableViewManager(this);
        fScrolledColumnsLV.setTableViewManager(this);
        // Linking in both directions lets horizontal scrolling of either the header or the body
        // move the other.
        fScrolledHeaderSV.link(fScrolledColumnsSV);
        fScrolledColumnsSV.link(fScrolledHeaderSV);
        fFixedColumnsLV.setFocusableInTouchMode(true);
        fScrolledColumnsLV.setFocusableInTouchMode(true);
        fFixedHeaderLL.initFor(fColumnConstraints, TableViewUtil.TableType.FIXED);
        fScrolledHeaderLL.initFor(fColumnConstraints, TableViewUtil.TableType.SCROLLED);

        fScrolledHeaderSV.setHorizontalScrollBarEnabled(false);
        fHeaderGestureDetector = new GestureDetector(new HeaderGestureDetector());

        // Only the scrolled header gets the gesture detector, so double-tap-to-expand works there
        // and not on the fixed header.
        View.OnTouchListener wOTL = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent pEvent) {
                return fHeaderGestureDetector.onTouchEvent(pEvent);
            }
        };
        fScrolledHeaderSV.setOnTouchListener(wOTL);
        // Runs before the header has a size, so this first layout uses a zero-height header.
        initLayout();

        ViewTreeObserver vto = fScrolledHeaderLL.getViewTreeObserver();
        // One-shot listener: after the first layout it stores the header's height and bottom edge,
        // for example height 48 at y 0 gives bottom 48, and setHeaderInfo moves the lists below
        // it. It removes itself even if the height was 0, and the fixed-header listener below
        // writes the same field, so whichever runs last wins.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int wHeaderHeight = fScrolledHeaderLL.getHeight();
                if (wHeaderHeight != 0) {
                    setHeaderInfo(wHeaderHeight, ((int) fScrolledHeaderLL.getY()) + fScrolledHeaderLL.getHeight());
                }
                fScrolledHeaderLL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        ViewTreeObserver vto2 = fFixedHeaderLL.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int wHeaderHeight = fFixedHeaderLL.getHeight();
                if (wHeaderHeight != 0) {
                    setHeaderInfo(wHeaderHeight, ((int) fFixedHeaderLL.getY()) + fFixedHeaderLL.getHeight());
                }
                fFixedHeaderLL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Moves the fixed and scrolled boundary by one column; setFixedColumnCount does the rebuild.
     */
    public void columnLockToggle(boolean pLocked) {
        if (pLocked) {
            setFixedColumnCount(fColumnConstraints.getFixedColumnsCount() + 1);
        } else {
            setFixedColumnCount(fColumnConstraints.getFixedColumnsCount() - 1);
        }
    }

    /**
     * Does nothing until the adapter returns at least one width. reset then combines these with
     * the heading sizes gathered by the last header build.
     */
    public void establishColumnSizes(TableArrayAdapter pAdapter) {
        if (!fColumnSizesEstablished) {
            List<Integer> wDataWidths = pAdapter.measureAllColumns();
            if (wDataWidths.size() > 0) {
                fColumnSizesEstablished = true;
                fColumnConstraints.reset(fColumnHeadingSizes, wDataWidths);
                fUseSizeCache = true;
                fFixedHeaderLL.requestLayout();
                fScrolledHeaderLL.requestLayout();
                adjustSizes();
            }
        }
    }

    /**
     * Sets the column to the width the scrolled list's adapter measures for it; the adapter must
     * be a TableArrayAdapter.
     */
    public void expandToMaxDataWidth(int pCol) {
        int wMaxColWidth = ((TableArrayAdapter) fScrolledColumnsLV.getAdapter()).measureColumn(pCol);
        fColumnConstraints.setWidth(pCol, wMaxColWidth);
        adjustSizes();
    }

    /**
     * INVISIBLE rather than GONE, so the lists keep their space while the no-data text shows in
     * their place.
     */
    public void hasNoData(boolean pHasNoData) {
        if (pHasNoData) {
            fFixedColumnsLV.setVisibility(View.INVISIBLE);
            fScrolledColumnsLV.setVisibility(View.INVISIBLE);
            fNoDataText.setVisibility(View.VISIBLE);
        } else {
            fFixedColumnsLV.setVisibility(View.VISIBLE);
            fScrolledColumnsLV.setVisibility(View.VISIBLE);
            fNoDataText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Headers are built first because building them records heading sizes and may widen columns;
     * adjustSizes then places the lists from those widths.
     */
    private void initLayout() {
        setHeaderRow();
        adjustSizes();
    }

    public void listViewCleared(ListView pListView) {
    }

    /**
     * The event is always consumed. Only the focused list forwards, so the list that gets the
     * forwarded copy does not send it back.
     */
    public boolean onListTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !fRequestedFocus) {
            view.requestFocus();
            fRequestedFocus = true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            fRequestedFocus = false;
        }

        // forward the touch to the other list so both scroll together
        if (view == fFixedColumnsLV && view.isFocused()) {
            fScrolledColumnsLV.dispatchTouchEvent(motionEvent);
        } else if (view == fScrolledColumnsLV && view.isFocused()) {
            fFixedColumnsLV.dispatchTouchEvent(motionEvent);
        }
        return true;
    }

    /**
     * Column indexes are absolute, so a scrolled column is shifted to the scrolled header's own
     * index. For example, with 2 fixed columns, column 3 is child 1 of that header. Scrolling is
     * turned back on and the lists are resized to the new widths.
     */
    public void pinchEnd(ListViewFragment.ListType pContext) {
        if (fInPinchCol != -1 && fInPinchCol < fColumnConstraints.getFixedColumnsCount()) {
            fFixedHeaderLL.animateForPinchEnd(fInPinchCol);
        } else if (fInPinchCol != -1) {
            fScrolledHeaderLL.animateForPinchEnd(fInPinchCol - fColumnConstraints.getFixedColumnsCount());
        }
        fInPinchCol = -1;
        fFixedColumnsLV.setCvEnabled(true);
        fScrolledColumnsLV.setCvEnabled(true);
        adjustSizes();
    }

    /**
     * Ignored unless pinchStart found a column under the touch.
     */
    public void pinchIn(ListViewFragment.ListType pContext, Point pTouch1, Point pTouch2, double pAcceleration) {
        if (fInPinchCol != -1) {
            fColumnConstraints.pinchIn(fInPinchCol, pAcceleration);
        }
    }

    public void pinchOut(ListViewFragment.ListType pContext, Point pTouch1, Point pTouch2, double pAcceleration) {
        if (fInPinchCol != -1) {
            fColumnConstraints.pinchOut(fInPinchCol, pAcceleration);
        }
    }

    /**
     * The scrolled list reports points in its own coordinates, so they are shifted to table
     * coordinates before looking up the column. The target height of list plus header lets the
     * header highlight span the whole column. A touch past the last column finds no column and
     * does not start a pinch.
     */
    public void pinchStart(ListViewFragment.ListType pContext, Point pTouch1, Point pTouch2) {
        Integer wCol = getColumnForTouch(toAbsolute(pContext, pTouch1).x);
        if (wCol != null) {
            fInPinchCol = wCol;
            int wTargetHeight = fScrolledColumnsLV.getMeasuredHeight() + getHeaderInfo().height;
            if (wCol < fColumnConstraints.getFixedColumnsCount()) {
                fFixedHeaderLL.animateForPinchStart(wCol, wTargetHeight);
            } else {
                fScrolledHeaderLL.animateForPinchStart(wCol - fColumnConstraints.getFixedColumnsCount(), wTargetHeight);
            }
            // disable scrolling
            fFixedColumnsLV.setCvEnabled(false);
            fScrolledColumnsLV.setCvEnabled(false);
        }
    }

    /**
     * This form re-lays out the lists at once if a measured view widens a fixed column.
     */
    public int sizeForColumn(View pView, int pCol, boolean pUseCacheOnly) {
        return sizeForColumn(pView, pCol, pUseCacheOnly, true);
    }

    /**
     * Columns only grow here. If the view measures wider than the stored width, that width is
     * raised, for example 80 to 120, and when the column is fixed the fixed list grows by 40. The
     * view's layout width is then forced to the stored width, with a relayout only if it differs.
     * Indexes at or past the count with dummy throw.
     */
    public int sizeForColumn(View pView, int pCol, boolean pUseCacheOnly, boolean pAdjustSizes) {
        if (pCol >= fColumnConstraints.getColumnCountWithDummy()) {
            throw new RuntimeException("Timing issue with sizeForColumn");
        }

        if (!pUseCacheOnly) {
            pView.measure(fColumnConstraints.getWidth(pCol), MEASURE_SPEC);
            int wMeasuredWidth = pView.getMeasuredWidth();
            if (wMeasuredWidth > fColumnConstraints.getWidth(pCol)) {
                fColumnConstraints.setWidth(pCol, wMeasuredWidth);

                int wNew = calcFixedColumnsLVWidth();
                if (wNew != fFixedTableWidth) {
                    // Header builds pass false because initLayout calls adjustSizes after both
                    // headers are built.
                    if (pAdjustSizes) {
                        adjustSizes();
                    }
                    // Stored even when the re-layout is skipped, so the same growth does not
                    // trigger it again later.
                    fFixedTableWidth = wNew;
                }
            }
        }

        if (pView.getLayoutParams().width != fColumnConstraints.getWidth(pCol)) {
            pView.getLayoutParams().width = fColumnConstraints.getWidth(pCol);
            pView.requestLayout();
        }
        return fColumnConstraints.getWidth(pCol);
    }


    /**
     * Starts a new heading-size list that addScrolledHeader then appends to, so this must run
     * first. The children go heading, separator, and so on, and only the last fixed heading shows
     * its lock control.
     */
    private void addFixedHeader() {
        fColumnHeadingSizes = new ArrayList<Integer>();
        fFixedHeaderLL.removeAllViews();
        for (int i = 0; i < fColumnConstraints.getFixedColumnsCount(); i++) {
            // Column definitions are taken from the same position as the headings, so both lists
            // must be in the same column order.
            final WSColumnDef wColDef = (WSColumnDef) fListPanelFragment.getQueryModel().getColumns().get(i);
            boolean wLockingVisible = (i == (fColumnConstraints.getFixedColumnsCount() - 1));
            LockableColumnHeading wView = new LockableColumnHeading(getContext(), this, wLockingVisible, true, fColumnHeadings.get(i));
            TableViewUtil.setupColumnHeading(wView, wColDef);
            // Records the heading width that establishColumnSizes later hands to reset.
            fColumnHeadingSizes.add(sizeForColumn(wView, i, fUseSizeCache, false));
            final String wHeading = fColumnHeadings.get(i);
            wView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListPanelFragment().performFind(wColDef.getName());
                }
            });

            fFixedHeaderLL.addView(wView);
            fFixedHeaderLL.addView(TableViewUtil.newSeparator(getContext(), true));
        }
        // With no fixed columns, a filler keeps a strip of SKINNY_TABLE_WIDTH, the same minimum
        // that calcFixedColumnsLVWidth returns.
        if (fColumnConstraints.getFixedColumnsCount() == 0) {
            TextView wTV = TableViewUtil.newSkinnyFillerView(getContext());
            fFixedHeaderLL.addView(wTV);
            wTV.setBackgroundDrawable(TableViewUtil.getHeaderBackgroundColor());
            wTV.getLayoutParams().width = TableViewUtil.SKINNY_TABLE_WIDTH;
        }
        // When every column is fixed, a blank header cell fills the rest of the row.
        if (fColumnConstraints.getColumnCountWithoutDummy() == fColumnConstraints.getFixedColumnsCount()) {
            TextView wTV = TableViewUtil.newTextView(getContext());
            wTV.setBackgroundDrawable(TableViewUtil.getHeaderBackgroundColor());
            fFixedHeaderLL.addView(wTV);
        }
    }

    /**
     * The first scrolled column gets a lockable heading with its lock shown so it can be moved
     * into the fixed part; the others are plain text headings. A blank cell is added after the
     * last heading.
     */
    private void addScrolledHeader() {
        fScrolledHeaderLL.removeAllViews();
        boolean wAtLeastOne = false;
        for (int i = fColumnConstraints.getFixedColumnsCount(); i < fColumnHeadings.size(); i++) {
            wAtLeastOne = true;
            final WSColumnDef wColDef = (WSColumnDef) fListPanelFragment.getQueryModel().getColumns().get(i);
            View wView;
            if (i == fColumnConstraints.getFixedColumnsCount()) {
                LockableColumnHeading wLCH;
                wView = wLCH = new LockableColumnHeading(getContext(), this, true, false, fColumnHeadings.get(i));
                TableViewUtil.setupColumnHeading(wLCH, wColDef);
            } else {
                TextView wTV = TableViewUtil.newTextView(getContext());
                wTV.setText(fColumnHeadings.get(i));
                wTV.setTextColor(TableViewUtil.getHeaderTextColor());
                PropertyDefUtil.setJustification(wTV, wColDef.getPropertyDef());
                wView = wTV;
            }
            final String wHeading = fColumnHeadings.get(i);
            wView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListPanelFragment().performFind(wColDef.getName());
                }
            });

            // Appends to the list started in addFixedHeader, so the sizes stay in absolute column
            // order.
            fColumnHeadingSizes.add(sizeForColumn(wView, i, fUseSizeCache, false));

            if (i == (fColumnHeadings.size() - 1)) {
                // The pad is added after the width is recorded, so the heading size and stored
                // column width exclude it and only the last header cell stretches.
                wView.getLayoutParams().width += TableViewUtil.getLastScrolledColHeaderPad();
            }
            wView.setBackgroundDrawable(TableViewUtil.getHeaderBackgroundColor());
            fScrolledHeaderLL.addView(wView);
            // No separator after the last column.
            if (i != fColumnHeadings.size() - 1) {
                fScrolledHeaderLL.addView(TableViewUtil.newSeparator(getContext(), true));
            }
        }
        if (wAtLeastOne) {
            TextView wTV = TableViewUtil.newTextView(getContext());
            wTV.setBackgroundDrawable(TableViewUtil.getHeaderBackgroundColor());
            fScrolledHeaderLL.addView(wTV);
        }
    }

    /**
     * Places the lists from the constraints and header info. The fixed list sits under the header,
     * the scrolled area starts to its right, and the scrolled area's minimum width fills the rest
     * of the table. The widths read are the last laid-out ones, so before the first layout both are 0.
     */
    private void adjustSizes() {
        int wFixedColumnsWidth = calcFixedColumnsLVWidth();
        fFixedColumnsLV.getLayoutParams().width = wFixedColumnsWidth;
        fFixedColumnsLV.requestLayout();

        int wTableWidth = fTableLayout.getWidth();
        int wFixedListWidth = fFixedColumnsLV.getWidth();
        int wAvailable = wTableWidth - wFixedListWidth;
        // WRAP_CONTENT and MATCH_PARENT are negative, so a scroller with either width takes the
        // minimum whenever there is space left over.
        if (fScrolledColumnsSV.getLayoutParams().width < wAvailable) {
            fScrolledColumnsSV.setMinimumWidth(wAvailable);
        }

        fFixedColumnsLV.setY(getHeaderInfo().bottom);
        // Bottom padding equal to the header height balances the downward shift, so the last rows
        // can still scroll into view.
        fFixedColumnsLV.setPadding(0, 0, 0, getHeaderInfo().height);
        fScrolledColumnsSV.setY(getHeaderInfo().bottom);
        fScrolledColumnsSV.setX(wFixedColumnsWidth);
        // Right padding equal to the fixed width balances the shift to the right, so the far right
        // of the scrolled content stays reachable.
        fScrolledColumnsSV.setPadding(0, 0, wFixedColumnsWidth, getHeaderInfo().height);
        fNoDataText.setY(getHeaderInfo().bottom);

        // Rows are rebound so cells pick up the new widths; the instanceof test also skips a list
        // with no adapter yet.
        if (fFixedColumnsLV.getAdapter() instanceof TableArrayAdapter) {
            ((TableArrayAdapter)fFixedColumnsLV.getAdapter()).notifyDataSetChanged();
        }
        if(fScrolledColumnsLV.getAdapter() instanceof TableArrayAdapter){
            ((TableArrayAdapter)fScrolledColumnsLV.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Example: two fixed columns of 100 and 60 give 2·2 + 160 = 164; with no fixed columns the
     * result is SKINNY_TABLE_WIDTH.
     */
    private int calcFixedColumnsLVWidth(){
    	int wAnswer = fColumnConstraints.getFixedColumnsCount()*2;// separator width for each fixed column
    	for(int w = 0; w < fColumnConstraints.getFixedColumnsCount();w++){
    		wAnswer+=fColumnConstraints.getWidth(w);
    	}
    	return Math.max(TableViewUtil.SKINNY_TABLE_WIDTH,wAnswer);
    }

    /**
     * Adds up each column width plus SEPARATOR_WIDTH until the total passes pX. With widths 100
     * and 60, x = 120 passes 102 and then reaches 164, so column 1 is returned. An x past the last
     * column returns null.
     */
    private Integer getColumnForTouch(int pX) {
    Integer wAnswer = null;
    int wTotal = 0;
        for (int wIndex = 0; wIndex < fColumnConstraints.getColumnCountWithoutDummy(); wIndex++) {
            wTotal += fColumnConstraints.getWidth(wIndex) + TableViewUtil.SEPARATOR_WIDTH;
            if (wTotal > pX) {
                wAnswer = wIndex;
                break;
            }
        }
        return wAnswer;
    }

    private void setHeaderRow() {
        if (fColumnConstraints.getFixedColumnsCount() > 0) {
        }
        // The fixed header is always rebuilt first because it resets the heading-size list.
        addFixedHeader();
        if (fColumnHeadings.size() > fColumnConstraints.getFixedColumnsCount()) {
            addScrolledHeader();
        }
    }

    /**
     * Fixed-list points are returned as the same object; scrolled-list points are shifted right by
     * the fixed width.
     */
    private Point toAbsolute(ListViewFragment.ListType pContext, Point pPoint) {
        Point wAnswer = pPoint;
        if (pContext == ListViewFragment.ListType.SCROLLED) {
            wAnswer = new Point(pPoint.x + calcFixedColumnsLVWidth(), pPoint.y);
        }
        return wAnswer;
    }

    /**
     * Height of the header row and its bottom edge in the parent, used to place the lists below
     * it.
     */
    private class HeaderInfo {
        int height;
        int bottom;

        private HeaderInfo(int pHeight, int pBottom) {
            height = pHeight;
            bottom = pBottom;
        }
    }

    /**
     * A double tap on the scrolled header turns the tap x into a table x by adding the fixed width
     * and the current horizontal scroll, then widens that column to its widest data. It returns
     * false, so the tap is not reported as handled.
     */
    class HeaderGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int wXValue = fColumnConstraints.getFixedColumnsWidth() + (int) e.getX() + fScrolledColumnsSV.getScrollX();
            Integer wCol = getColumnForTouch(wXValue);
            if (wCol != null) {
                expandToMaxDataWidth(wCol);
            }
            return false;
        }

    }
}
