package com.eldato.core.qexpr;

/**
 * An expression which references a relationship definition. 
 */
public class RelationshipQueryCriteria extends QueryCriteria {
	
	private String fFromClassName;
	private String fFromObjectId;
	private String fRelationshipName;
	
	/**
	 * Create a new instance.
	 * 
	 * @param pFromClassName The name of the BusinessClass that owns the relationship. 
	 * @param pFromObjectId The OID of the object referenced by the relationship.
	 * @param pRelationshipName The name of the relationship.
	 */
	public RelationshipQueryCriteria(String pFromClassName, String pFromObjectId, String pRelationshipName) {
		
		setFromClassName(pFromClassName);
		setFromObjectId(pFromObjectId);
		setRelationshipName(pRelationshipName);
	}
	
	final public String getFromClassName() { return fFromClassName; }
	private void setFromClassName(String pFromClassName) { fFromClassName = pFromClassName; }
	
	final public String getFromObjectId() { return fFromObjectId; }
	private void setFromObjectId(String pFromObjectId) { fFromObjectId = pFromObjectId; }
	
	final public String getRelationshipName() { return fRelationshipName; }
	private void setRelationshipName(String pRelationshipName) { fRelationshipName = pRelationshipName; }
	
	@Override
	final public String toExprString() {
		
		// Each value is placed between double quotes exactly as given, and a null field prints as
		// null. For example, "Order", "42", "items" gives
		// *RELATIONSHIP_CRITERIA("Order","42","items").
		return "*RELATIONSHIP_CRITERIA(" 
				+ "\"" + getFromClassName() + "\"," 
				+ "\"" + getFromObjectId() + "\"," 
				+ "\"" + getRelationshipName() + "\")";
	}

}
