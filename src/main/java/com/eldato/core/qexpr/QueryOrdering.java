package com.eldato.core.qexpr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A query ordering. Specifies an ordered list of OrderingProperties.
 */
public class QueryOrdering {
	
	// ***** Instance Variables
	
	private List<OrderingProperty> fOrderingProperties;
	
	// ***** Constructors
	
	/**
	 * Create a new instance.
	 * 
	 * @param pOrderingProperties The list of ordering properties. Cannot be null.
	 */
	public QueryOrdering(List<OrderingProperty> pOrderingProperties) {
		
		setOrderingProperties(pOrderingProperties);
	}
	
	// ***** Property Accessors
	
	/** The list of ordering properties. Cannot be null. */
	final public List<OrderingProperty> getOrderingProperties() { return fOrderingProperties; }
	final private void setOrderingProperties(List<OrderingProperty> pOrderingProperties) {
		
		// Copies the caller's list and wraps the copy read-only, so later changes to the caller's
		// list don't reach this ordering. A null list throws NullPointerException here.
		ArrayList<OrderingProperty> wOrderingProps = new ArrayList<OrderingProperty>(pOrderingProperties);
		fOrderingProperties = Collections.unmodifiableList(wOrderingProps);
	}
}
