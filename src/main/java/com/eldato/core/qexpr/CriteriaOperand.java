/*
 * Marker type with no methods; CriteriaPropertyPath implements it to act as a query operand.
 */
package com.eldato.core.qexpr;

public interface CriteriaOperand {

}
