/*
 * Feeds one of two paired lists that make up a table. The FIXED list shows columns 0 to
 * fixedCount-1 and the other list shows the rest; fColumnRange holds that range and is updated
 * when the fixed-column count changes. An adapter that has a slave is the master: it repeats add,
 * remove and refreshUi on the slave, asks for more data while rows are drawn, and on sync tells
 * the manager whether there is no data and lets it set column sizes. Each row is a LinearLayout of
 * cells and separators that getView builds or reuses, and TableViewManager.sizeForColumn sets each
 * cell's width. preMeasureColumns finds the text widths that column sizing needs.
 */
package com.eldato.android.component.cvTableView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.android.DataAnnotater;
import com.eldato.android.PropertyDefUtil;
import com.eldato.android.QueryModelArrayAdapter;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.StringProperty;
import com.eldato.soi.v02.connector.json.WSColumnDef;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.DataDictionary;
import com.selnero.java.client.model.QueryModel;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------------------------
//---ArrayAdapter for a table-----------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
/**
 * Provides and array adapter for a table
 */
public class TableArrayAdapter extends QueryModelArrayAdapter implements IColumnsChangeListener
{
	public class ViewHolder
	{
		int				fPosition;
	}

	public StringProperty[]		fListAlternatingColors;
	/**
	 * Filled on the first call to getRowHeight and then kept.
	 */
	private Integer				fRowHeight;
	/**
	 * Both ends are inclusive; an end of -1 means the list shows no columns.
	 */
	private ColumnRange			fColumnRange;
	private TableViewManager 	fTableViewManager;
	private TableArrayAdapter 	fSlaveAdapter;
	private TableViewUtil.TableType fType;

	//------------------------------------------------------------------------------------------
	public TableArrayAdapter(Context pContext, QueryModel pQueryModel, TableViewManager pTVM, ListView pListView, TableArrayAdapter pSlaveAdapter, TableViewUtil.TableType pType, AsyncImageLoader pImageLoader) {
		super(pContext, pQueryModel, pListView, pImageLoader);
		fTableViewManager = pTVM;
		fSlaveAdapter = pSlaveAdapter;
		fType = pType;
		if (pType == TableViewUtil.TableType.FIXED) {
			// With no fixed columns this range is 0 to -1, which is empty.
			fColumnRange = new ColumnRange(0, pTVM.getColumnConstraints().getFixedColumnsCount() - 1);
		} else {
			fColumnRange = new ColumnRange(pTVM.getColumnConstraints().getFixedColumnsCount(), pQueryModel.getColumns().size() - 1);
		}
		// Registers itself so onFixedColumnsCountChange keeps the range current.
		fTableViewManager.getColumnConstraints().addOnFixedColumnsChangeListener(this);
	}

	//------------------------------------------------------------------------------------------
	private boolean isMaster() {
		return fSlaveAdapter != null;
	}

	//------------------------------------------------------------------------------------------
	public StringProperty[] getListAlternatingColors() {
		return fListAlternatingColors;
	}

	//------------------------------------------------------------------------------------------
	public void setListAlternatingColors(StringProperty[] pColors) {
		fListAlternatingColors = pColors;
	}

	//------------------------------------------------------------------------------------------
	private int getRowHeight() {
		// The first column that shows an image, either inline media on a URL property or an image
		// property, raises the height to MAX_IMAGE_SIZE for every row. Null column definitions are
		// skipped. The result is kept even if the columns change later.
		if (fRowHeight == null) {
			fRowHeight = TableViewUtil.ROW_HEIGHT_PX;
			for (WSColumnDef wCD: getQueryModel().getColumns()) {
				if (wCD != null) {
					boolean wIsImage = false;
					if (wCD.getPropertyDef().isDataDictType(DataDictionary.KEY_URL) && DataDictionary.STYLE_INLINE_MEDIA2.equals(wCD.getPropertyDef().getStyle())) {
						wIsImage = true;
					}
					if (wIsImage || PropertyDefUtil.isImage(wCD.getPropertyDef())) {
						fRowHeight = DataAnnotater.MAX_IMAGE_SIZE;
						break;
					}
				}
			}
		}
		return fRowHeight;
	}

	//------------------------------------------------------------------------------------------
	// copies the generated data into the slave
	@Override
	public void add(DummyValue object) {
		// The slave gets the same object, so both lists keep the same rows in the same order.
		super.add(object);
		
		if (isMaster() && fSlaveAdapter != null) {
			fSlaveAdapter.add(object);
		}
	}

	//------------------------------------------------------------------------------------------
	@Override
	public void clear() {
		super.clear();
		// Resets the load state and tells the manager which list was cleared; the slave is not
		// cleared from here.
		setLoadState(LoadState.NEVER);
		fTableViewManager.listViewCleared(getListView());
	}

	//------------------------------------------------------------------------------------------
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent)
	{
		// check wrapper type
		LinearLayout wAnswer = newView(pConvertView, pPosition);
		
		//---BIND-COLUMN-CONTENT------------------------------------------
		bindViewContent(wAnswer, pPosition);
		
		// Only the master asks for the next set of data, so the two lists do not both send
		// requests.
		if (isMaster()) {
			loadNextSet(pPosition);
		}

		markTappedView(pPosition, wAnswer);
		
		return wAnswer;
	}

	//------------------------------------------------------------------------------------------
	public List<Integer> measureAllColumns() {
		// -1 means every column.
		return preMeasureColumns(-1);
	}
	
	//------------------------------------------------------------------------------------------
	public int measureColumn(int pCol)
	{
		List<Integer> wR = preMeasureColumns(pCol);
		// In single-column mode the result holds one entry at index 0.
		return wR.get(0);
	}
	
	//------------------------------------------------------------------------------------------
	@Override
	public void onFixedColumnsCountChange(int pLevelCheck, int pOldValue, int pNewValue, int pTotalColumnCount) {
		// FIXED takes columns 0 to new-1; for example, a new count of 3 gives 0 to 2. The other
		// list moves only its start and keeps its end, except when the table has one column.
		if (fType == TableViewUtil.TableType.FIXED) {
			fColumnRange.end = pNewValue - 1;
		} else {
			fColumnRange.start = pNewValue;
			// with a single column, the lower list keeps either that column or none
			if (pTotalColumnCount == 1) {
				// With one column: a count of 0 gives the range 0 to 0, and a count of 1 gives
				// start 1 and end -1, which is empty.
				if (pNewValue == 0) {
					fColumnRange.end = 0;
				} else {
					fColumnRange.end = -1;
				}
			}
		}
	}
	
	//------------------------------------------------------------------------------------------
	@Override
	public void onColumnWidthChange(int pCol, int pLevelCheck, int pOldValue, int pNewValue) {
	}
	
	//------------------------------------------------------------------------------------------
	/*
	 * propagates the refresh to the slave
	 */
	@Override
	public void refreshUi() {
		// The master refreshes first, then the slave.
		super.refreshUi();
		if (fSlaveAdapter != null) {
			fSlaveAdapter.refreshUi();
		}
	}

	//------------------------------------------------------------------------------------------
	/**
	 * Sort calls an (implied) remove to refill the sorted array.
	 * Copies the update to the slave
	 */
	@Override
	public void remove(DummyValue object) {
		super.remove(object);
		
		if (isMaster() && fSlaveAdapter != null) {
			fSlaveAdapter.remove(object);
		}
		
	}

	//------------------------------------------------------------------------------------------
	protected void syncAdapter(int pCount) {
		if (isMaster()) {
			// The table counts as empty only when no rows have arrived and the query has reached
			// its end; a query still loading does not count.
			boolean wHasNoData = this.getQueryModel().getCollectionSize() == 0 && this.getQueryModel().getAtEnd();
			fTableViewManager.hasNoData(wHasNoData);
			// Both reports happen before super.syncAdapter runs.
			fTableViewManager.establishColumnSizes(this);
		}
		super.syncAdapter(pCount);
	}

	//------------------------------------------------------------------------------------------
	private void bindColumnContent(LinearLayout pView, int pRowIndex, int pRelativeColIndex, int pAbsoluteColIndex) {
		View wLastLayoutChild = null;
		// Cells sit at even child indexes, each followed by its separator, so relative column 2 is
		// child 4.
		int wRelativeColIndex = pRelativeColIndex * 2;
		if(wRelativeColIndex < pView.getChildCount()) {
			wLastLayoutChild = pView.getChildAt(wRelativeColIndex);
		}
		// True only for the extra cell at end+1 that bindViewContent adds; indexes from the main
		// loop never go past end.
		boolean wIsLastColumn = pAbsoluteColIndex > fColumnRange.end ? true : false;  
		
		// A loading row shows a progress bar; any other content already in the row is removed
		// first.
		if (isLoading(pRowIndex)) {
			if (!(wLastLayoutChild instanceof ColumnProgressBar)) {
				if (wLastLayoutChild != null) {
					pView.removeAllViews();
				}
				wLastLayoutChild = new ColumnProgressBar(getContext());
				wLastLayoutChild.setPadding(10, 0, 10, 0);
				pView.addView(wLastLayoutChild);
				// The progress bar gets a separator after it in the FIXED list, and in the other
				// list unless it is the extra cell.
				if ((fType == TableViewUtil.TableType.FIXED) || !wIsLastColumn) {
					pView.addView(TableViewUtil.newSeparator(fTableViewManager.getContext()));
				}
			}
		} else {
			TextView wTV;
			// if the prior component was a TextView, reuse it
			if (wLastLayoutChild instanceof TextView) {
				wTV = (TextView)wLastLayoutChild;
				getImageLoader().releaseHolder(wTV);		// releases an image holder from a TextView, if any, if the call is tied to one
				// A reused text cell that is the only child of a FIXED row gets its separator
				// added after it.
				if ((pView.getChildCount() == 1) && (fType == TableViewUtil.TableType.FIXED)) {
					pView.addView(TableViewUtil.newSeparator(fTableViewManager.getContext()));
				}
			} else {
				if (wLastLayoutChild != null) {
					pView.removeAllViews();
				}
				wTV = TableViewUtil.newTextView(getContext());
				// This runs when the row has no child at this index yet. A separator is added
				// first if the last child is not one, so the new cell stays apart from the one
				// before it.
				if (pView.getChildCount() != 0) {
					View wPrevView = pView.getChildAt(pView.getChildCount() - 1);
					if (!TableViewUtil.isSeparator(wPrevView)) {
						pView.addView(TableViewUtil.newSeparator(fTableViewManager.getContext()));
					}
				}
				pView.addView(wTV);
				if ((fType == TableViewUtil.TableType.FIXED) || !wIsLastColumn) {
					pView.addView(TableViewUtil.newSeparator(fTableViewManager.getContext()));
				}
			}
			wLastLayoutChild = wTV;
			int wFactor = 1;
			if (fType == TableViewUtil.TableType.FIXED) {
				wFactor = 2;
			}
			if (wIsLastColumn) {
				// The extra cell trims everything after itself. In FIXED with relative index 4,
				// children are removed until 6 remain, which keeps the cell at 4 and its separator
				// at 5; in the other list, until 5 remain.
				while (wRelativeColIndex < (pView.getChildCount() - wFactor)) {
					pView.removeViewAt(pView.getChildCount() - 1);
				}
			}
			// Only real columns get text; the extra cell at end+1 is bound without text.
			if (pAbsoluteColIndex <= fColumnRange.end) {
				setTextContent(wTV, pRowIndex, pAbsoluteColIndex);
			}
		}
		// Every cell, whether a progress bar, text or the extra cell, gets its width from the
		// manager.
		fTableViewManager.sizeForColumn(wLastLayoutChild, pAbsoluteColIndex, true);
	}

	//--------------------------------------------------------------------------------------------
	private void bindViewContent(LinearLayout pView, int pRowIndex) {
		int wRelativeIndex = 0;
		// An empty range turns the row into one thin filler. A row that already has exactly one
		// child is left as it is.
		if(fColumnRange.end == -1) {
			if (pView.getChildCount() != 1) {
				pView.removeAllViews();
				pView.addView(TableViewUtil.newSkinnyFillerView(getContext()));
			}
		}
		else {
			for (int wAbsoluteIndex = fColumnRange.start;wAbsoluteIndex <= fColumnRange.end;wAbsoluteIndex++) {
				bindColumnContent(pView, pRowIndex, wRelativeIndex, wAbsoluteIndex);
				wRelativeIndex++;
			}
			// support for dummy column
			if ((fTableViewManager.getColumnConstraints().getColumnCountWithoutDummy() - 1) == fColumnRange.end) {
				bindColumnContent(pView, pRowIndex, wRelativeIndex, fColumnRange.end + 1);
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	private LinearLayout newView(View pConvertView, int pPosition)
	{
		LinearLayout wNewView;
		// A reused row must be a LinearLayout like the ones newTableRowView builds.
		if (pConvertView != null)
		{
			//---RECYCLE-ROW--------------------------------------------------
			wNewView = (LinearLayout)pConvertView;
		}
		else
		{
			//---CONTRUCT-NEW-WRAPPER-------------------------------------
			wNewView = TableViewUtil.newTableRowView(getContext(), getRowHeight());
		}
		
		//---SET-COLOR---------------------------------------------
		if (( fListAlternatingColors != null ) && (fListAlternatingColors.length == 2))
		{
			Integer wColor;
			if (( pPosition % 2) == 0)
			{
				wColor = toColorNumber(fListAlternatingColors[0]);
			}
			else
			{
				wColor = toColorNumber(fListAlternatingColors[1]);
			}
			wNewView.setBackgroundColor(wColor != null ? wColor : Color.TRANSPARENT);
		}
		else
		{
			wNewView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return wNewView;
	}

	//------------------------------------------------------------------------------------------
	/**
	 * Measures each data column by finding the widest of its leading entries
	 */
	private List<Integer> preMeasureColumns(int pCol) {
		List<Integer> wAnswer = new ArrayList<Integer>();
		// When measuring all columns, the scan stops after row index 51, so at most 52 rows are
		// read; a single column is measured over every row.
		int wMax = 50;
		// acquire the view that would exist and loop over the data items to measure each
		View wView = TableViewUtil.newTextView(getContext());
		for (int wRowIndex = 0;wRowIndex < getQueryModel().getCollectionSize();wRowIndex++) {
			for (int wColIndex = 0;wColIndex < getQueryModel().getColumns().size();wColIndex++) {
				if (pCol != -1) {
					// In single-column mode the loop index is set to pCol to fetch the text. It is
					// then set to 0 so the width is stored at index 0, and the break on the next
					// lines ends the inner loop.
					wColIndex = pCol;
				}
				setTextContent((TextView)wView, wRowIndex, wColIndex);
				wView.measure(TableViewManager.MEASURE_SPEC, TableViewManager.MEASURE_SPEC);
				int wRequiredWidth = wView.getMeasuredWidth();
				if (pCol != -1) {
					wColIndex = 0;
				}
				// The first row adds one entry per column in order, and later rows keep the larger
				// width. With no rows the list is empty.
				if (wColIndex >= wAnswer.size()) {
					wAnswer.add(wRequiredWidth);
				} else {
					wAnswer.set(wColIndex, Math.max(wAnswer.get(wColIndex), wRequiredWidth));
				}
				if (pCol != -1) {
					break;
				}
			}
			if ((wRowIndex > wMax) && (pCol == -1)) {
				break;
			}
		}
		return wAnswer;
	}

	//--------------------------------------------------------------------------------------------
	//---VIEW-CONTENT--------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------
	private void setTextContent(TextView pTextView, int pRowIndex, int pAbsoluteColIndex)
	{
		// The index is absolute, into the query model's full column list, not relative to this
		// list's range.
		WSColumnDef pColDef = getQueryModel().getColumns().get(pAbsoluteColIndex);
		pTextView.setText(buildText(pTextView, pRowIndex, pColDef));
	}

	//------------------------------------------------------------------------------------------
	//---COLOR-INTERPRETATION------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------
	private Integer toColorNumber(StringProperty pProperty)
	{
		Integer wAnswer = null;
		if ((pProperty != null))
		{
			// A null property gives null, and the caller then uses transparent.
			wAnswer = DataAnnotation.toColorNumber(pProperty.getValue());
		}
		return wAnswer;
	}

}
