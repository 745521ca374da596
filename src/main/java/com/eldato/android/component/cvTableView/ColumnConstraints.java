package com.eldato.android.component.cvTableView;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The ColumnConstraints maintains the column layout and width for a table.  <br><br>
 * 
 * A few considerations:  <br>
 *       
 *       * Invariants - always one or more columns
 *       * Total column count includes the dummy column that represents the width of
 *         the scroll (slide bar) area
 *       * Has the concept of fixed columns.  If set to a value above 0, the heading,
 *         column data and row layout can be segregated into a fixed and a scrollable part
 *         to enable "freezing" of key columns
 *       * Pinching keeps a column width above 20 and below 2000
 *       * Manages the concept of the "level check", which is incremented whenever a column is changed.
 *         This can be used to determine if GUI elements are "in sync" with the column model.
 */

public class ColumnConstraints {
	/**
	 * One width per real column plus a trailing dummy entry, so after construction the list is
	 * never empty.
	 */
	private ArrayList<Integer> fColWidths = new ArrayList<>();
	private int fFixedColumnsCount;
	private int fLevelCheck;
	
	private ArrayList<IColumnsChangeListener> fOnChangeListeners;

	public ColumnConstraints(int pSize, int pFixedColumnsCount){
		fFixedColumnsCount = pFixedColumnsCount;
		reset(pSize);
		// Created after reset(pSize). That overload fires no listeners, so the still-null list is
		// not touched.
		fOnChangeListeners = new ArrayList<>();

	}
	
	public void addOnFixedColumnsChangeListener(IColumnsChangeListener pListener){
		fOnChangeListeners.add(pListener);
	}
	
	public int getFixedColumnsCount(){
		return fFixedColumnsCount;
	}
	
	/**
	 * No range check is made. The level check is bumped before notifying, so listeners receive the
	 * new level.
	 */
	public void setFixedColumnsCount(int pFixed){
		int wOldValue = fFixedColumnsCount;
		fFixedColumnsCount = pFixed;
		fLevelCheck++;
		for (IColumnsChangeListener wListener : fOnChangeListeners) {
			wListener.onFixedColumnsCountChange(fLevelCheck, wOldValue, pFixed, getColumnCountWithDummy());
		}
	}
	
	/**
	 * Returns the width w/padding needed for layout 
	 */
	public int getFixedColumnsWidth(){
		int wAnswer = 0;
		for (int wI=0; wI < getFixedColumnsCount(); wI++){
			// Two fixed columns of 100 and 80 give 184.
			wAnswer += getWidth(wI) + 2;	// +2 for separator padding
		}
		return wAnswer;
	}
	
	public int getLevelCheck(){
		return fLevelCheck;
	}
	
	/**
	 * Returns the column count, including any slide bar dummy.  **Includes** the slide bar
	 * spacer dummy (which contributes to total column width.)
	 */
	public int getColumnCountWithDummy(){
		return fColWidths.size();
	}
	
	/**
	 * Returns the column count, excluding any slide bar dummy.  **Excludes** the slide bar
	 * spacer dummy (which contributes to total column width.)
	 */
	public int getColumnCountWithoutDummy(){
		// The dummy entry is always present, so this is at least 0.
		return fColWidths.size() - 1;
	}
	
	public Integer getHeadingWidth(int pCol){
		Integer wAnswer = getWidth(pCol);
		// Only the last index, the dummy, gets the extra header pad.
		if (pCol == fColWidths.size()-1){
			wAnswer += TableViewUtil.getLastScrolledColHeaderPad();
		}
		return wAnswer;
	}
	
	public Integer getWidth(int pCol){
		return fColWidths.get(pCol);
	}
	
	public void setWidth(int pCol, int pWidth){
		// pCol must be in 0..size-1, or List.get throws. The level check increments even when the
		// width is unchanged.
		int wOldValue = fColWidths.get(pCol);
		fColWidths.set(pCol, pWidth);
		fLevelCheck++;
		fireOnWidthChangeListener(pCol, pWidth, wOldValue);
	}
	
	public void pinchIn(int pCol, double pAcceleration){
		// The dummy column and any index past it are never pinched.
		if (pCol < getColumnCountWithoutDummy()){
			int wCurrentWidth = fColWidths.get(pCol);
			// 20 px per unit of acceleration, sign ignored. 1.5 gives 30, and anything below 0.05
			// truncates to 0.
			int wAdjustment = (int)(20 * Math.abs(pAcceleration));
			Log.d("eldato1", "Pinch in adjustment: " + wAdjustment);
			// A step that would end at 20 or less is skipped, not clamped. Width 45 with
			// adjustment 30 stays 45.
			if (wCurrentWidth - wAdjustment > 20){
				setWidth(pCol, wCurrentWidth - wAdjustment);
			}
		}
	}
	
	public void pinchOut(int pCol, double pAcceleration){
		if (pCol < getColumnCountWithoutDummy()){
			int wCurrentWidth = fColWidths.get(pCol);
			int wMaxDataOrColumnWidth = 2000;
			int wAdjustment = (int)(20 * Math.abs(pAcceleration));
			Log.d("eldato1", "Pinch out adjustment: " + wAdjustment);
			// The same skip rule applies at the upper bound: the width stays below 2000.
			if (wCurrentWidth + wAdjustment < wMaxDataOrColumnWidth){
				setWidth(pCol, wCurrentWidth + wAdjustment);
			}
		}
	}
	
	public void removeOnFixedColumnsChangeListener(IColumnsChangeListener pListener){
		fOnChangeListeners.remove(pListener);
	}
	
	/**
	 * Heading sizes define the column count, and extra data sizes are ignored. Each column takes
	 * the larger of heading and data width.
	 */
	public void reset(List<Integer> pColHeadingSizes, List<Integer> pDataSizes){
	    fColWidths.clear();
	    for (int wI=0; wI < pColHeadingSizes.size(); wI++){
	    	int wDataWidth = (wI < pDataSizes.size()) ? pDataSizes.get(wI) : 0; // zero width if no data
	    	fColWidths.add(Math.max(pColHeadingSizes.get(wI), wDataWidth));
	    }
	    fColWidths.add(0);  // the dummy col
	    fLevelCheck++;
		// Column, width and old value all -1 tell listeners this is a global reset.
		fireOnWidthChangeListener(-1, -1, -1);  // reset
	}
	
	private void fireOnWidthChangeListener(int pCol, int pWidth, int wOldValue){
		for (IColumnsChangeListener wListener : fOnChangeListeners) {
			wListener.onColumnWidthChange(pCol, fLevelCheck, wOldValue, pWidth);
		}
	}
	
    /**
     * Fires no listener and leaves the level check unchanged. It is called only from the
     * constructor, before listeners exist.
     */
    private void reset(int pColumnCount){
    	fColWidths.clear();
    	for (int wI=0; wI < pColumnCount; wI++){
    		fColWidths.add(0);
    	}
    	fColWidths.add(0);  // dummy scroll bar size
    }
    
}
