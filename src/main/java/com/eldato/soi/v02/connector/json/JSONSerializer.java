/*
 * Converts web-service result objects and query-criteria trees into tagged JSON objects, and reads
 * property values, lists, string maps and user messages back into Java objects. Each converted
 * object carries a WS_OTYPE tag, each list is wrapped in an object with a WS_LTYPE tag and a
 * values array, and each special scalar becomes an object with a WS_PTYPE tag and a string value.
 * toJSONQueryCriteria dispatches on the concrete criteria subtype, and the And, Or, Not and
 * Composite converters call back into it for their children, so whole trees serialize by
 * recursion. Challenge results start from addJSON's shared fields, while redirections, form models
 * and form components nest inside one another. On the way back, toNativeProperty picks a Java type
 * from WS_PTYPE and hands WS_LTYPE objects to toNativeListOfProperty; the class keeps no state and
 * every method is static.
 */
package com.eldato.soi.v02.connector.json;

import com.eldato.core.qexpr.AndCriteriaExpr;
import com.eldato.core.qexpr.CompositeQueryCriteria;
import com.eldato.core.qexpr.CriteriaPropertyPath;
import com.eldato.core.qexpr.NativeCriteriaExpr;
import com.eldato.core.qexpr.NotCriteriaExpr;
import com.eldato.core.qexpr.OrCriteriaExpr;
import com.eldato.core.qexpr.OrderingProperty;
import com.eldato.core.qexpr.QueryCriteria;
import com.eldato.core.qexpr.QueryCriteriaElem;
import com.eldato.core.qexpr.QueryOrdering;
import com.eldato.core.qexpr.RelationshipQueryCriteria;
import com.eldato.core.qexpr.SimpleCriteriaExpr;
import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Null handling differs by family: the converters for WS-prefixed types return null for null
 * input, while the query-criteria and ordering converters dereference their argument directly and
 * throw NullPointerException on null.
 */
public class JSONSerializer implements WSConstants {

	/**
	 * Writes the WSResult fields (elapsed time, exception, redirection) into the caller's object
	 * and returns that same object; a null result leaves it untouched, and a null target throws
	 * IllegalArgumentException before anything is written.
	 */
	static final JSONObject addJSON(WSResult pResult, JSONObject pJSONObject) throws JSONException {
		if (pJSONObject == null) {
			throw new IllegalArgumentException("WSResult is an abstract class.");
		}
		if (pResult != null) {
			pJSONObject.put("elapsedTime", pResult.getElapsedTime() );
			pJSONObject.put("exception", toJSONException( pResult.getException()) );
			pJSONObject.put("redirection", toJSONRedirection( pResult.getRedirection()) );
		}
		return pJSONObject;
	}

	/**
	 * Both sides go back through toJSONQueryCriteria, so nested trees of any depth are handled by
	 * recursion.
	 */
	static final JSONObject toJSONAndCriteriaExpr(AndCriteriaExpr pNativeAndCriteriaExpr) throws JSONException{
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE",  "AndCriteriaExpr");
		wJSONObject.put("criteria1", toJSONQueryCriteria(pNativeAndCriteriaExpr.getCriteria1() ));
		wJSONObject.put("criteria2", toJSONQueryCriteria(pNativeAndCriteriaExpr.getCriteria2() ));
		return wJSONObject;
	}

	/**
	 * Reuses toJSONChallengeResult for every shared field and returns null for null input.
	 */
	static final JSONObject toJSONAuthenticationChallengeResult(WSAuthenticationChallengeResult pChallengeResult) throws JSONException {
		JSONObject wJSONObject = null;
		if (pChallengeResult != null) {
			wJSONObject = toJSONChallengeResult(pChallengeResult);
			// This put must come after toJSONChallengeResult, which has already tagged the object
			// WSChallengeResult; writing it here overwrites that tag with the more specific one.
			wJSONObject.put("WS_OTYPE", "WSAuthenticationChallengeResult" );
			// Skipping a null result leaves the authenticationResult key out entirely.
			if (pChallengeResult.getAuthenticationResult() != null) {
				wJSONObject.put("authenticationResult", pChallengeResult.getAuthenticationResult() );
			}
		}
		return wJSONObject;
	}

	/**
	 * Copies the five challenge fields as they are; toJSONListOfChallenges calls this once per
	 * element.
	 */
	public static final JSONObject toJSONChallenge(WSChallenge pChallenge) throws JSONException {
		JSONObject wJSONObject = null;
		if (pChallenge != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_OTYPE", "WSChallenge" );
			wJSONObject.put("challengeId", pChallenge.getChallengeId() );
			wJSONObject.put("challengeDescription", pChallenge.getChallengeDescription() );
			wJSONObject.put("challengeData", pChallenge.getChallengeData() );
			wJSONObject.put("challengeResponse", pChallenge.getChallengeResponse() );
			wJSONObject.put("challengeType", pChallenge.getChallengeType() );
		}
		return wJSONObject;
	}

	/**
	 * The tag is set before addJSON runs, and addJSON only adds its own three keys, so the tag
	 * survives; both list helpers return null for a null list.
	 */
	static final JSONObject toJSONChallengeResult(WSChallengeResult pChallengeResult) throws JSONException {
		JSONObject wJSONObject = null;
		if (pChallengeResult != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_OTYPE", "WSChallengeResult" );
			JSONSerializer.addJSON(pChallengeResult, wJSONObject);
			wJSONObject.put("challenges", toJSONListOfChallenges( pChallengeResult.getChallenges() ));
			wJSONObject.put("userMessages", toJSONListOfUserMessages( pChallengeResult.getUserMessages() ));
		}
		return wJSONObject;
	}

	/**
	 * Each element carries its own AND/OR conjunction, which toJSONQueryCriteriaElem writes, so
	 * the list order is the order the conditions combine in.
	 */
	static final JSONObject toJSONCompositeQueryCriteria(CompositeQueryCriteria pNativeCompositeQueryCriteria) throws JSONException {
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE",  "CompositeQueryCriteria");
		wJSONObject.put("queryCriteriaElems", toJSONListOfQueryCriteriaElem( pNativeCompositeQueryCriteria.getQueryCriteriaElems() ));
		return wJSONObject;
	}

	/**
	 * A CriteriaPropertyPath becomes a tagged object holding only its name, which marks the
	 * operand as a property reference rather than a literal; a list goes to toJSONListOfProperty
	 * and anything else to toJSONProperty, so a BigDecimal 5 comes out as a Decimal-tagged object
	 * with value "5".
	 */
	static final Object toJSONCriteriaOperand(Object pNativeOperand) throws JSONException {
		Object wOperand;
		if (pNativeOperand instanceof CriteriaPropertyPath) {
			JSONObject wJSONObject = new JSONObject();
			wJSONObject.put("WS_OTYPE",  "CriteriaPropertyPath");
			wJSONObject.put("name",  ((CriteriaPropertyPath)pNativeOperand).getName());
			wOperand = wJSONObject;
		} else if (pNativeOperand instanceof List) {
			wOperand = toJSONListOfProperty((List<?>)pNativeOperand);
		} else {
			wOperand = toJSONProperty(pNativeOperand);
		} 
		return wOperand;
	}

	/**
	 * Copies only the handle value and session handle; toJSONRedirection is the caller that nests
	 * it.
	 */
	static final JSONObject toJSONDialogHandle(WSDialogHandle pDialogHandle) throws JSONException {
		JSONObject wJSONObject = null;
		if (pDialogHandle != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_OTYPE", "WSDialogHandle" );
			wJSONObject.put("handleValue", pDialogHandle.getHandleValue() );
			wJSONObject.put("sessionHandle", pDialogHandle.getSessionHandle() );
		}
		return wJSONObject;
	}

	/**
	 * Elements keep list order; a null element reaches toJSONChallenge, which returns null, and
	 * that null is what goes into the array.
	 */
	static final JSONObject toJSONListOfChallenges(List<WSChallenge> pChallenges) throws JSONException {
		JSONObject wJSONObject = null;
		if (pChallenges != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_LTYPE", "WSChallenge" );
			JSONArray wJSONArray = new JSONArray();
			Iterator<WSChallenge> wIter = pChallenges.iterator();
			while(wIter.hasNext()) {
				wJSONArray.put(toJSONChallenge(wIter.next()));
			}
			wJSONObject.put("values", wJSONArray );
		}
		return wJSONObject;
	}

	/**
	 * The list itself is not null-checked, so a null list throws NullPointerException in the
	 * for-each.
	 */
	static final JSONObject toJSONListOfOrderingProperty(List<OrderingProperty> pNativeOrderingProperties) throws JSONException {
		JSONArray wJSONOrderingProps = new JSONArray();
		for (OrderingProperty wNativeOrderingProp : pNativeOrderingProperties) {
			wJSONOrderingProps.put(toJSONOrderingProperty(wNativeOrderingProp));
		}
		JSONObject wListObject = new JSONObject();
		wListObject.put("WS_LTYPE",  "OrderingProperty");
		wListObject.put("values",  wJSONOrderingProps);
		return wListObject;
	}

	/**
	 * Nested lists recurse to any depth: a list holding 1 and an inner list with BigDecimal 2.5
	 * gives an Object-typed wrapper whose values are 1 and another Object-typed wrapper whose
	 * single value is a Decimal-tagged object with value "2.5".
	 */
	static final JSONObject toJSONListOfProperty(List<? extends Object> pNativeProperties) throws JSONException {
		JSONArray wJSONProperties = new JSONArray();
		for (Object wNativeProp : pNativeProperties) {
			// Inner lists become their own WS_LTYPE wrapper so toNativeProperty can recognise and
			// rebuild them as lists.
			if (wNativeProp instanceof List) {
				wJSONProperties.put(toJSONListOfProperty((List<?>)wNativeProp));
			} else {
				wJSONProperties.put(toJSONProperty(wNativeProp));
			}
		}
		JSONObject wListObject = new JSONObject();
		wListObject.put("WS_LTYPE",  "Object");
		wListObject.put("values",  wJSONProperties);
		return wListObject;
	}

	/**
	 * Each element becomes a QueryCriteriaElem object, in the list's iteration order.
	 */
	static final JSONObject toJSONListOfQueryCriteriaElem(List<QueryCriteriaElem> pNativeList) throws JSONException {
		JSONArray wJSONCriteriaElems = new JSONArray();
		for (QueryCriteriaElem wNativeElem : pNativeList) {
			wJSONCriteriaElems.put(toJSONQueryCriteriaElem(wNativeElem));
		}
		JSONObject wListObject = new JSONObject();
		wListObject.put("WS_LTYPE",  "QueryCriteriaElem");
		wListObject.put("values",  wJSONCriteriaElems);
		return wListObject;
	}

	/**
	 * Strings need no conversion, so the list is handed to put as is instead of being built into a
	 * JSONArray element by element.
	 */
	static final JSONObject toJSONListOfString(List<String> pNativeList) throws JSONException {
		JSONObject wListObject = new JSONObject();
		wListObject.put("WS_LTYPE",  "String");
		wListObject.put("values",  pNativeList);
		return wListObject;
	}

	/**
	 * Same wrapper layout as the other list helpers; a null list yields null rather than an empty
	 * wrapper.
	 */
	static final JSONObject toJSONListOfUserMessages(List<WSUserMessage> pUserMessages) throws JSONException {
		JSONObject wJSONObject = null;
		if (pUserMessages != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_LTYPE", "WSUserMessage" );
			JSONArray wJSONArray = new JSONArray();
			Iterator<WSUserMessage> wIter = pUserMessages.iterator();
			while(wIter.hasNext()) {
				wJSONArray.put(toJSONUserMessage(wIter.next()));
			}
			wJSONObject.put("values", wJSONArray );
		}
		return wJSONObject;
	}

	/**
	 * Keys and values go into two parallel arrays at the same index, in the map's iteration order:
	 * a map iterating a→1 then b→2 gives keys ["a","b"] and values ["1","2"].
	 */
	static JSONObject toJSONMapOfStringString(Map<String, String> pStringMap) throws JSONException {
		JSONObject wJSONObject = null;
		if (pStringMap != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_LTYPE", "String,String" );
			JSONArray wKeyArray = new JSONArray();
			JSONArray wValueArray = new JSONArray();
			Iterator<Map.Entry<String, String>> wIter = pStringMap.entrySet().iterator();
			while(wIter.hasNext()) {
				Map.Entry<String, String> wNext = wIter.next();
				wKeyArray.put( wNext.getKey() );
				wValueArray.put( wNext.getValue() );
			}
			wJSONObject.put("keys", wKeyArray );
			wJSONObject.put("values", wValueArray );
		}
		return wJSONObject;
	}

	/**
	 * type and expr are copied verbatim; parms is added only when present and then uses the String
	 * list wrapper.
	 */
	static final JSONObject toJSONNativeCriteriaExpr(NativeCriteriaExpr pNativeNativeCriteriaExpr) throws JSONException {
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE",  "NativeCriteriaExpr");
		wJSONObject.put("type",  pNativeNativeCriteriaExpr.getType());
		wJSONObject.put("expr",  pNativeNativeCriteriaExpr.getExpr());
		if (pNativeNativeCriteriaExpr.getParms() != null) {
			wJSONObject.put("parms",  JSONSerializer.toJSONListOfString( pNativeNativeCriteriaExpr.getParms() ));
		}
		return wJSONObject;
	}

	/**
	 * The single negated child is serialized through the same dispatcher as every other criteria
	 * node.
	 */
	static final JSONObject toJSONNotCriteriaExpr (NotCriteriaExpr pNativeNotCriteriaExpr) throws JSONException{
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE",  "NotCriteriaExpr");
		wJSONObject.put("criteria",  JSONSerializer.toJSONQueryCriteria(pNativeNotCriteriaExpr.getCriteria()));
		return wJSONObject;
	}

	/**
	 * Mirrors the And converter; only the tag differs, and the two sides keep their order.
	 */
	static final JSONObject toJSONOrCriteriaExpr(OrCriteriaExpr pNativeOrCriteriaExpr) throws JSONException {
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE",  "OrCriteriaExpr");
		wJSONObject.put("criteria1",  JSONSerializer.toJSONQueryCriteria(pNativeOrCriteriaExpr.getCriteria1() ));
		wJSONObject.put("criteria2",  JSONSerializer.toJSONQueryCriteria(pNativeOrCriteriaExpr.getCriteria2() ));
		return wJSONObject;
	}

	/**
	 * The stack trace is stored as whatever getStackTrace returns, and the exception's own user
	 * messages go through the list helper.
	 */
	static final JSONObject toJSONException(WSException pException) throws JSONException {
		JSONObject wJSONObject = null;
		if (pException != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_OTYPE", "WSException" );
			wJSONObject.put("message", pException.getMessage() );
			wJSONObject.put("name", pException.getName() );
			wJSONObject.put("stackTrace", pException.getStackTrace() );
			wJSONObject.put("userMessages", toJSONListOfUserMessages(pException.getUserMessages() ));
		}
		return wJSONObject;
	}

	/**
	 * The form and header components share the component converter with the children list, so all
	 * three end up with the same shape.
	 */
	static final JSONObject toJSONFormModel(WSFormModel pFormModel) throws JSONException {
		JSONObject wJSONObject = null;
		if (pFormModel != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_OTYPE", "WSFormModel" );
			wJSONObject.put("children", toJSONListOfFormModelComps( pFormModel.getChildren() ));
			wJSONObject.put("form", toJSONFormModelComp( pFormModel.getForm() ));
			wJSONObject.put("header", toJSONFormModelComp( pFormModel.getHeader() ));
			wJSONObject.put("placement", pFormModel.getPlacement() );
			wJSONObject.put("sizeToWindow", pFormModel.getSizeToWindow() );
		}
		return wJSONObject;
	}

	/**
	 * A component's redirection can contain a form model whose components hold further
	 * redirections, so these converters recurse into each other as deep as the data goes.
	 */
	private static JSONObject toJSONFormModelComp(WSFormModelComp pFormModelComp) throws JSONException {
		JSONObject wJSONObject = null;
		if (pFormModelComp != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_OTYPE", "WSFormModelComp" );
			wJSONObject.put("label", pFormModelComp.getLabel() );
			// paneId is unwrapped with getValue, and the null check avoids a NullPointerException
			// when a component has no pane.
			if (pFormModelComp.getPaneId() != null) {
				wJSONObject.put("paneId", pFormModelComp.getPaneId().getValue() );
			}
			wJSONObject.put("redirection", toJSONRedirection(pFormModelComp.getRedirection()));
			wJSONObject.put("title", pFormModelComp.getTitle() );
		}
		return wJSONObject;
	}

	/**
	 * The list wrapper for components; null elements become null entries through
	 * toJSONFormModelComp.
	 */
	static final JSONObject toJSONListOfFormModelComps(List<WSFormModelComp> pFormModelComps) throws JSONException {
		JSONObject wJSONObject = null;
		if (pFormModelComps != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_LTYPE", "WSFormModelComp" );
			JSONArray wJSONArray = new JSONArray();
			Iterator<WSFormModelComp> wIter = pFormModelComps.iterator();
			while(wIter.hasNext()) {
				wJSONArray.put(toJSONFormModelComp( wIter.next() ));
			}
			wJSONObject.put("values", wJSONArray );
		}
		return wJSONObject;
	}

	/**
	 * The direction is written as the name of its enum constant, and the property name is copied
	 * unchanged.
	 */
	static final JSONObject toJSONOrderingProperty(OrderingProperty pNativeOrderingProperty) throws JSONException {
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE",  "OrderingProperty");
		wJSONObject.put("name", pNativeOrderingProperty.getName());
		wJSONObject.put("direction",  pNativeOrderingProperty.getDirection().name());
		return wJSONObject;
	}

	// Wraps typed values in a WS_PTYPE object; other values are returned unchanged
	static final Object toJSONProperty(Object pJavaProperty) throws JSONException {
		// Starting from the input is what makes the pass-through work: each branch below replaces
		// wAnswer only when it matches, and the first matching instanceof wins.
		Object wAnswer = pJavaProperty;
		if (pJavaProperty != null) {
			// The decimal is sent as its string form so no digits or scale are lost to a JSON
			// number; 1.10 stays "1.10".
			if (pJavaProperty instanceof BigDecimal) {
				JSONObject wJSONObject = new JSONObject();
				wJSONObject.put("WS_PTYPE", "Decimal" );
				wJSONObject.put("value", pJavaProperty.toString());
				wAnswer = wJSONObject;
			} else if (pJavaProperty instanceof LocalDate) {
				JSONObject wJSONObject = new JSONObject();
				wJSONObject.put("WS_PTYPE", "Date" );
				wJSONObject.put("value", pJavaProperty.toString());
				wAnswer = wJSONObject;
			} else if (pJavaProperty instanceof LocalDateTime) {
				JSONObject wJSONObject = new JSONObject();
				wJSONObject.put("WS_PTYPE", "DateTime" );
				wJSONObject.put("value", pJavaProperty.toString());
				wAnswer = wJSONObject;
			} else if (pJavaProperty instanceof LocalTime) {
				JSONObject wJSONObject = new JSONObject();
				wJSONObject.put("WS_PTYPE", "Time" );
				wJSONObject.put("value", pJavaProperty.toString());
				wAnswer = wJSONObject;
			} else if (pJavaProperty instanceof ObjectRef) {
				JSONObject wJSONObject = new JSONObject();
				wJSONObject.put("WS_PTYPE", "ObjectRef" );
				wJSONObject.put("value", pJavaProperty.toString());
				wAnswer = wJSONObject;
			} else if (pJavaProperty instanceof BinaryRef) {
				JSONObject wJSONObject = new JSONObject();
				wJSONObject.put("WS_PTYPE", "BinaryRef" );
				wJSONObject.put("value", ((BinaryRef)pJavaProperty).getWSBinaryRef().toString());
				wJSONObject.put("properties",  JSONSerializer.toJSONMapOfStringString( ((BinaryRef)pJavaProperty).getWSBinaryRef().getProperties()));
				wAnswer = wJSONObject;
			} else	if (pJavaProperty instanceof CodeRef) {
				JSONObject wJSONObject = new JSONObject();
				wJSONObject.put("WS_PTYPE", "CodeRef" );
				wJSONObject.put("value", (pJavaProperty).toString());
				wJSONObject.put("code", ((CodeRef)pJavaProperty).getCode());
				wJSONObject.put("description", ((CodeRef)pJavaProperty).getDescription());
				wAnswer = wJSONObject;
			} else if (pJavaProperty instanceof WSGeoFix) {
				JSONObject wJSONObject = new JSONObject();
				wJSONObject.put("WS_PTYPE", "GeoFix" );
				wJSONObject.put("value", (pJavaProperty).toString());
				wAnswer = wJSONObject;
			} else if (pJavaProperty instanceof WSGeoLocation) {
				JSONObject wJSONObject = new JSONObject();
				wJSONObject.put("WS_PTYPE", "GeoLocation" );
				wJSONObject.put("value", (pJavaProperty).toString());
				wAnswer = wJSONObject;
			} else if (pJavaProperty instanceof List) {
				wAnswer = toJSONListOfProperty((List<?>)pJavaProperty);
			} else if (pJavaProperty instanceof Character) {
				JSONObject wJSONObject = new JSONObject();
				wJSONObject.put("WS_PTYPE", "Character" );
				wJSONObject.put("value", (pJavaProperty).toString());
				wAnswer = wJSONObject;
			}
		}
		return wAnswer;
	}

	/**
	 * Dispatches on the runtime subtype; a null argument matches no branch and throws
	 * NullPointerException at getClass in the else branch.
	 */
	static final JSONObject toJSONQueryCriteria(QueryCriteria pNativeQueryCriteria) throws JSONException {
		JSONObject wJSONQueryCriteria;
		if (pNativeQueryCriteria instanceof AndCriteriaExpr) {
			wJSONQueryCriteria = toJSONAndCriteriaExpr((AndCriteriaExpr)pNativeQueryCriteria);
		} else if (pNativeQueryCriteria instanceof CompositeQueryCriteria) {
			wJSONQueryCriteria = toJSONCompositeQueryCriteria((CompositeQueryCriteria)pNativeQueryCriteria);
		} else if (pNativeQueryCriteria instanceof NativeCriteriaExpr) {
			wJSONQueryCriteria = toJSONNativeCriteriaExpr((NativeCriteriaExpr)pNativeQueryCriteria);
		} else if (pNativeQueryCriteria instanceof NotCriteriaExpr) {
			wJSONQueryCriteria = toJSONNotCriteriaExpr((NotCriteriaExpr)pNativeQueryCriteria);
		} else if (pNativeQueryCriteria instanceof OrCriteriaExpr) {
			wJSONQueryCriteria = toJSONOrCriteriaExpr((OrCriteriaExpr)pNativeQueryCriteria);
		} else if (pNativeQueryCriteria instanceof RelationshipQueryCriteria) {
			wJSONQueryCriteria = toJSONRelationshipQueryCriteria((RelationshipQueryCriteria)pNativeQueryCriteria);
		} else if (pNativeQueryCriteria instanceof SimpleCriteriaExpr) {
			wJSONQueryCriteria = toJSONSimpleCriteriaExpr((SimpleCriteriaExpr)pNativeQueryCriteria);
		} else {
			// Any criteria type not listed above is rejected rather than written without a tag.
			throw new IllegalArgumentException("QueryCriteria subtype not recognized: " + pNativeQueryCriteria.getClass().getName());
		}
		return wJSONQueryCriteria;
	}

	/**
	 * isAnd true writes "AND", false writes "OR"; the child criteria go through the dispatcher.
	 */
	static final JSONObject toJSONQueryCriteriaElem(QueryCriteriaElem pNativeQueryCriteriaElem) throws JSONException {
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE",  "QueryCriteriaElem");
		wJSONObject.put("conjunction",  pNativeQueryCriteriaElem.isAnd() ? "AND" : "OR");
		wJSONObject.put("criteria", toJSONQueryCriteria(pNativeQueryCriteriaElem.getCriteria()));
		return wJSONObject;
	}

	/**
	 * Wraps the ordering's property list, which has no null check of its own.
	 */
	static final JSONObject toJSONQueryOrdering(QueryOrdering pNativeQueryOrdering) throws JSONException {
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE", "QueryOrdering");
		wJSONObject.put("orderingProperties",  toJSONListOfOrderingProperty(pNativeQueryOrdering.getOrderingProperties() ));
		return wJSONObject;
	}

	/**
	 * The dialog handle and form model are nested objects; the type, mode and id fields and the
	 * open flag are copied as plain values.
	 */
	static final JSONObject toJSONRedirection(WSRedirection pRedirection) throws JSONException {
		JSONObject wJSONObject = null;
		if (pRedirection != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_OTYPE", "WSRedirection");
			wJSONObject.put("dialogHandle", toJSONDialogHandle(pRedirection.getDialogHandle()));
			wJSONObject.put("dialogType",  pRedirection.getDialogType());
			wJSONObject.put("dialogMode",  pRedirection.getDialogMode());
			wJSONObject.put("paneMode",  pRedirection.getPaneMode());
			wJSONObject.put("formModel",  toJSONFormModel(pRedirection.getFormModel()));
			wJSONObject.put("objectId",  pRedirection.getObjectId());
			wJSONObject.put("open",  pRedirection.isOpen());
		}
		return wJSONObject;
	}

	/**
	 * Only the relationship's source class, source object id and relationship name are written;
	 * this node has no child criteria.
	 */
	static final JSONObject toJSONRelationshipQueryCriteria(RelationshipQueryCriteria pNativeRelationshipQueryCriteria) throws JSONException {
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE",  "RelationshipQueryCriteria");
		wJSONObject.put("fromClassName",  pNativeRelationshipQueryCriteria.getFromClassName());
		wJSONObject.put("fromObjectId",  pNativeRelationshipQueryCriteria.getFromObjectId());
		wJSONObject.put("relationshipName",  pNativeRelationshipQueryCriteria.getRelationshipName());
		return wJSONObject;
	}

	/**
	 * With a CriteriaPropertyPath "age" as operand1 and Integer 30 as operand2, operand1 becomes a
	 * tagged object with name "age", operand2 stays 30, and the operator is stored as its symbol
	 * string.
	 */
	static final JSONObject toJSONSimpleCriteriaExpr(SimpleCriteriaExpr pNativeSimpleCriteriaExpr) throws JSONException {
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE",  "SimpleCriteriaExpr");
		wJSONObject.put("operand1",  toJSONCriteriaOperand(pNativeSimpleCriteriaExpr.getOperand1()));
		wJSONObject.put("operator",  pNativeSimpleCriteriaExpr.getOperator().getSymbol());
		wJSONObject.put("operand2",  toJSONCriteriaOperand(pNativeSimpleCriteriaExpr.getOperand2()));
		return wJSONObject;
	}

	/**
	 * Property names reuse the String list wrapper, so toNativeListOfString can read them back.
	 */
	static final JSONObject toJSONUserMessage(WSUserMessage pUserMessage) throws JSONException {
		JSONObject wJSONObject = null;
		if (pUserMessage != null) {
			wJSONObject = new JSONObject();
			wJSONObject.put("WS_OTYPE",  "WSUserMessage");
			wJSONObject.put("message",  pUserMessage.getMessage());
			wJSONObject.put("messageType",  pUserMessage.getMessageType());
			wJSONObject.put("explanation",  pUserMessage.getExplanation());
			wJSONObject.put("propertyNames",  JSONSerializer.toJSONListOfString(pUserMessage.getPropertyNames()));
		}
		return wJSONObject;
	}

	/**
	 * Only Object-typed wrappers are accepted; any other WS_LTYPE, including the String wrapper,
	 * throws IllegalArgumentException.
	 */
	static final List<Object> toNativeListOfProperty(JSONObject pJSONObject) throws JSONException {
		if (!pJSONObject.getString("WS_LTYPE").equals("Object")){
			throw new IllegalArgumentException("List type must be Object");
		}
		JSONArray wJSONArray = pJSONObject.getJSONArray("values");
		List<Object> wPropertyList = new ArrayList<Object>(wJSONArray.length());
		for (int wI=0; wI<wJSONArray.length(); wI++) {
			// JSON null entries are kept as Java null instead of being passed to toNativeProperty.
			if (wJSONArray.isNull(wI)) {
				wPropertyList.add(null);
			} else {
				wPropertyList.add(toNativeProperty(wJSONArray.get(wI)));
			}
		}
		return wPropertyList;
	}

	/**
	 * A null argument returns null; otherwise the tag must be String, and each entry is read with
	 * getString in order.
	 */
	static final List<String> toNativeListOfString(JSONObject pJSONListObject) throws JSONException {
		List<String> wAnswer = null;
		if (pJSONListObject != null) {
			if (!pJSONListObject.getString("WS_LTYPE").equals("String")){
				throw new IllegalArgumentException("List type must be String");
			}
			JSONArray wJSONArray = pJSONListObject.getJSONArray("values");
			wAnswer = new ArrayList<String>(wJSONArray.length());
			for (int wI=0; wI<wJSONArray.length(); wI++) {
				wAnswer.add(wJSONArray.getString(wI));
			}
		}
		return wAnswer;
	}

	/**
	 * Takes the bare array, such as the values member of the wrapper written by
	 * toJSONListOfUserMessages, and builds each message from its JSON object.
	 */
	static final List<WSUserMessage> toNativeListOfUserMessages(JSONArray pJSONArray) throws JSONException {
		List<WSUserMessage> wList = new ArrayList<WSUserMessage>(pJSONArray.length());
		for (int wI=0; wI<pJSONArray.length(); wI++) {
			wList.add(new WSUserMessage(pJSONArray.getJSONObject(wI)));
		}
		return wList;
	}

	/**
	 * Reads a flat object and takes each top-level name as a key with its string value; when
	 * getNames yields null, the result is an empty map.
	 */
	static final Map<String, String> toNativeMapOfString(JSONObject pJSONListObject) throws JSONException {
		HashMap<String, String> wNativeMap = new HashMap<String, String>();
		String[] wKeys = JSONObject.getNames(pJSONListObject);
		if (wKeys != null) {
			for (String wKey : wKeys) {
				wNativeMap.put(wKey, pJSONListObject.getString(wKey));
			}
		}
		return wNativeMap;
	}

	// A JSONObject with WS_LTYPE is read as a list, otherwise by its WS_PTYPE
	static final Object toNativeProperty(Object pJSONProperty) throws JSONException {
		// Values that are not JSONObjects (strings, numbers, booleans) are returned unchanged, as
		// the counterpart of toJSONProperty's pass-through.
		Object wAnswer = pJSONProperty;
		if (pJSONProperty != null) {
			if (pJSONProperty instanceof JSONObject) {
				JSONObject wJSONObject = (JSONObject)pJSONProperty;
				String wListType = wJSONObject.optString("WS_LTYPE");
				// A WS_LTYPE that comes back null or empty means the object is a tagged scalar,
				// not a list.
				if (wListType == null || "".equals(wListType)) {
					// Both WS_PTYPE and value are read up front for every type, even BinaryRef,
					// which then uses the whole object.
					String wPropertyType = wJSONObject.getString("WS_PTYPE");
					String wProperty = wJSONObject.getString("value");
					if (wPropertyType.equals("Decimal")){
						wAnswer = new BigDecimal(wProperty);
					} else if (wPropertyType.equals("Date")){
						wAnswer = new LocalDate(wProperty);
					} else if (wPropertyType.equals("DateTime")){
						wAnswer = new LocalDateTime(wProperty);
					} else if (wPropertyType.equals("Time")){
						wAnswer = new LocalTime(wProperty);
					} else if (wPropertyType.equals("ObjectRef")) {
						wAnswer = new ObjectRef(wProperty);
					} else if (wPropertyType.equals("CodeRef")) {
						// The separate code and description keys take priority; the combined value
						// string is used only when neither key is present.
						if (wJSONObject.has("code") || wJSONObject.has("description")) {
							String wKey = wJSONObject.optString("code"); 
							String wDescription = wJSONObject.optString("description");
							wAnswer = new CodeRef(wKey, wDescription);
						} else {
							wAnswer = new CodeRef(wProperty);
						}
					} else if (wPropertyType.equals("BinaryRef")){
						wAnswer = new BinaryRef(new WSBinaryRef(wJSONObject));
					} else if (wPropertyType.equals("GeoFix")){
						wAnswer = new WSGeoFix(wProperty);
					} else if (wPropertyType.equals("GeoLocation")){
						wAnswer = new WSGeoLocation(wProperty);
					} else if (wPropertyType.equals("Character")){
						// A value longer than one character throws IllegalArgumentException; an
						// empty value passes this check, and then charAt(0) throws
						// StringIndexOutOfBoundsException.
						if (wProperty.length() > 1){
							throw new IllegalArgumentException("Property value is not a valid Character: " + wProperty);
						}
						wAnswer = new Character(wProperty.charAt(0));
					} else {
						// A WS_PTYPE not handled above is rejected rather than returned as the raw
						// JSON object.
						throw new IllegalArgumentException("Property type is not valid: " + wPropertyType);
					}	
				} else {
					// Any object with a list type goes to toNativeListOfProperty, which accepts
					// only the Object tag.
					wAnswer = toNativeListOfProperty(wJSONObject);
				}
			}
		}
		return wAnswer;
	}
}
