package com.eldato.core.qexpr;

/**
 * An ordering property references a property name and a direction to order the result set by.
 */
public class OrderingProperty {
	
    public static enum Direction {
    	ASC, 
    	DESC;
    	
    	static public Direction fromName(String pName) {
    		
    		// Only an exact "ASC" gives ASC. Any other name gives DESC, including "asc" or an
    		// unknown word. A null name throws NullPointerException.
    		return (pName.equals(ASC.name()) ? ASC : DESC);
    	}
    }
	
	// ***** Instance Variables
	
	private String fName;
	private Direction fDirection;
	
	// ***** Constructors
	
	/**
	 * Convenience constructor creates a new instance that orders in the Ascending direction. 
	 * 
	 * @param pName The name of the property to order by. Cannot be null.
	 */
	public OrderingProperty(String pName) {
		
		this(pName, Direction.ASC);
	}

	/**
	 * Create a new instance.
	 * 
	 * @param pName The name of the property to order by. Cannot be null.
	 */
	public OrderingProperty(String pName, Direction pDirection) {
		
		setName(pName);
		setDirection(pDirection);
	}
	
	// ***** Property Accessors
	
	/** The direction to order by with respect to the property. */
	final public Direction getDirection() { return fDirection; }
	final private void setDirection(Direction pDirection) { fDirection = pDirection; }
	
	/**
	 * A null direction does not count as ascending, so isDescending returns true for it.
	 */
	public boolean isAscending() { return Direction.ASC.equals(this.getDirection()); }
	public boolean isDescending() { return !isAscending(); }
	
	/** The name of the property to order by. */
	final public String getName() { return fName; }
	final private void setName(String pName) { fName = pName; }
}
