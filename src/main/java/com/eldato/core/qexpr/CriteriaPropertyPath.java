/*
 * Names a property to query on and offers one factory method per CriteriaOperator. Each method
 * builds a SimpleCriteriaExpr from this path, that operator and the operand. The name is set once
 * in the constructor and also serves as the toString result.
 */
package com.eldato.core.qexpr;

public class CriteriaPropertyPath implements CriteriaOperand {
    
    private String fName;

    public CriteriaPropertyPath(String pName) {
        
        setName(pName);
    }
    
    public final String getName() {
        
        return fName;
    }
    
    /**
     * Private, so the name cannot change after construction; null is stored as given.
     */
    private final void setName(String pName) {
        
        fName = pName;
    }
    
    // Operator methods
    
    public SimpleCriteriaExpr contains(String pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.CONTAINS, (Object)pOperand);
    }
    
    public SimpleCriteriaExpr endsWith(String pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.ENDS_WITH, (Object)pOperand);
    }
    
    /**
     * The operand goes to SimpleCriteriaExpr unchanged; no type check happens in this class.
     */
    public SimpleCriteriaExpr eq(Object pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.EQ, pOperand);
    }
    
    public SimpleCriteriaExpr ge(Object pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.GE, pOperand);
    }
    
    public SimpleCriteriaExpr gt(Object pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.GT, pOperand);
    }
    
    /**
     * Like isNull, this takes an operand and passes it on as given.
     */
    public SimpleCriteriaExpr isNotNull(Object pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.IS_NOT_NULL, pOperand);
    }
    
    public SimpleCriteriaExpr isNull(Object pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.IS_NULL, pOperand);
    }
    
    public SimpleCriteriaExpr le(Object pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.LE, pOperand);
    }
    
    public SimpleCriteriaExpr lt(Object pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.LT, pOperand);
    }
    
    public SimpleCriteriaExpr ne(Object pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.NE, pOperand);
    }
    
    public SimpleCriteriaExpr startsWith(String pOperand) {
        
        return new SimpleCriteriaExpr(this, com.eldato.core.qexpr.CriteriaOperator.STARTS_WITH, (Object)pOperand);
    }
    
    /**
     * A path built from "age" prints as age.
     */
    public String toString() {
        
        return this.getName();
    }
}
