package com.eldato.android.component.cvTableView;

/**
 * Concept of a "level check" part of contract:  whenever a column is changed,
 * a simple counter is incremented.  Therefore, ColumnConstraints and related
 * objects can be synchronized (internally) with a change.  A column change
 * may also represent a global change.  <br><br/>
 * 
 * Note that the implementations need to know when a change is applied to the
 * underlying class to be "in synch"
 *
 */

public interface IColumnsChangeListener {
	
	/**
	 * When a specific column width is changed, the level check value (count) is incremented and we supply
	 * a column (index), old and new values below.
	 *  
	 * Note that for a global change, the column is supplied as -1
	 */
	public void onColumnWidthChange(int pColumn, int pLevelCheck, int pOldValue, int pNewValue);
	
	/**
	 * When the fixed columns count changes, the level check value is incremented and we supply the
	 * old and new values as well as the total column count (which includes the dummy scroll bar spacer column).
	 */
	public void onFixedColumnsCountChange(
			int pLevelCheck, int pOldValue, int pNewValue, int pTotalColumnCount);
	
}
