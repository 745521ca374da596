package com.selnero.java.client.view;

import com.selnero.java.client.controller.view.QueryViewController;
import com.selnero.java.client.model.QueryModel;

/**
 * This is a controlled view bound to a QueryViewController
 *
 */
public interface QueryView extends DialogView {
		
	/**
	 * @return the query view controller associate with this view instance
	 */
	public QueryViewController getQueryViewController();
	
	/**
	 * Set the list of queries for selection
	 * @param pQueryList
	 */
	public void setQueryList(Object[] pQueryList);
	
	/**
	 * @return the current query model
	 */
	public QueryModel getQueryModel();
	
	/**
	 * Reports the view's find flag; this interface fixes no meaning beyond the boolean result.
	 */
	public boolean isFind();

	
}
