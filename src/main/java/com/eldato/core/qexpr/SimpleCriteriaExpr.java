package com.eldato.core.qexpr;

public class SimpleCriteriaExpr extends QueryCriteria {
	
	// ***** Instance Variables
	
	private Object fOperand1;
	private Object fOperand2;
	private CriteriaOperator fOperator;
	
	// ***** Constructors
	
	/**
	 * Create a new instance.
	 * 
	 * @param pOperand1 An expression operand or a value of a valid basic type. May be null.
	 * @param pOperator The operator to apply to the operands. Cannot be null.
	 * @param pOperand2 An expression operand or a value of a valid basic type. May be null.
	 */
	public SimpleCriteriaExpr(Object pOperand1, CriteriaOperator pOperator, Object pOperand2) {
		
		setOperand1(pOperand1);
		setOperator(pOperator);
		setOperand2(pOperand2);
	}
	
	// ***** Property Accessors
	
	/** The first (left) operand in the expression. */
	final public Object getOperand1() { return fOperand1; }
	private void setOperand1(Object pOperand1) { 
		
		// Null and CriteriaOperand values skip the check. Any other value has its class passed to
		// BasicType.assertValidType before the field is assigned.
		if(pOperand1 != null && !(pOperand1 instanceof CriteriaOperand) ) {
			
			BasicType.assertValidType(pOperand1.getClass());
		}
		fOperand1 = pOperand1; 
	}
	
	/** The second (right) operand in the expression. */
	final public Object getOperand2() { return fOperand2; }
	private void setOperand2(Object pOperand2) { 
		
		if(pOperand2 != null && !(pOperand2 instanceof CriteriaOperand) ) {
			
			BasicType.assertValidType(pOperand2.getClass());
		}
		fOperand2 = pOperand2;
	}
	
	/** The operator to apply to the operands. Cannot be null. */
	final public CriteriaOperator getOperator() { return fOperator; }
	private void setOperator(CriteriaOperator pOperator) { fOperator = pOperator; }
	
	// ***** Public Methods
	
	@Override
	final public String toExprString() {
		
		// Operands print through their own toString, so a null operand appears as "null". A null
		// operator throws NullPointerException.
		return getOperand1() + " " + getOperator().getSymbol() + " " + getOperand2();
	}
}
