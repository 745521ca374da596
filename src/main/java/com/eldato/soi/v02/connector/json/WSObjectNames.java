/*
 * Holds the JSON key names and type tags used by the connector's JSON classes, such as WSMenuDef.
 * A constant named o plus a type name holds that type's tag, and one named o, the type name, an
 * underscore and a member name holds the key for that member, as WSMenuDef reads "actionId"
 * through oWSMenuDef_actionId. Interface fields are implicitly public, static and final, so any
 * implementing class can use these names unqualified.
 */
package com.eldato.soi.v02.connector.json;

public interface WSObjectNames {

	/**
	 * Lookups use each constant's value, not its name, as the key, matched as an exact
	 * case-sensitive string, so changing a value changes which key is read.
	 */
	static final String oAbstractCellValueDef = "AbstractCellValueDef";
	static final String oAbstractCellValueDef_style = "style";
	static final String oAbstractPaneDef = "AbstractPaneDef";
	static final String oAbstractPaneDef_name = "name";
	static final String oAbstractPaneDef_paneId = "paneId";
	static final String oAbstractPaneDef_title = "title";
	/**
	 * Criteria expression keys: the And and Or forms each name two parts, criteria1 and criteria2,
	 * while the Not form has a single criteria.
	 */
	static final String oAndCriteriaExpr = "AndCriteriaExpr";
	static final String oAndCriteriaExpr_criteria1 = "criteria1";
	static final String oAndCriteriaExpr_criteria2 = "criteria2";
	/**
	 * The oBasic_ names give the basic value types as bare type names, such as "Date" or
	 * "ObjectRef", with no prefix.
	 */
	static final String oBasic_Binary = "Binary";
	static final String oBasic_BinaryRef = "BinaryRef";
	static final String oBasic_Character = "Character";
	static final String oBasic_CodeRef = "CodeRef";
	static final String oBasic_Date = "Date";
	static final String oBasic_DateTime = "DateTime";
	static final String oBasic_Decimal = "Decimal";
	static final String oBasic_GeoFix = "GeoFix";
	static final String oBasic_GeoFixRules = "GeoFixRules";
	static final String oBasic_GeoLocation = "GeoLocation";
	static final String oBasic_LargeBinary = "LargeBinary";
	static final String oBasic_Object = "Object";
	static final String oBasic_ObjectRef = "ObjectRef";
	static final String oBasic_String = "String";
	static final String oBasic_Time = "Time";
	/**
	 * "properties" also appears as oPTYPE_properties, oWSEditorRecord_properties and
	 * oWSQueryRecord_properties; each is a separate constant, so editing one leaves the others
	 * unchanged.
	 */
	static final String oBinaryRef_properties = "properties";
	static final String oCompositeQueryCriteria = "CompositeQueryCriteria";
	static final String oCompositeQueryCriteria_queryCriteriaElems = "queryCriteriaElems";
	static final String oCriteriaPropertyPath = "CriteriaPropertyPath";
	static final String oCriteriaPropertyPath_name = "name";
	static final String oGroupingProperty = "GroupingProperty";
	static final String oGroupingProperty_function = "function";
	static final String oGroupingProperty_name = "name";
	/**
	 * List wrappers keep their entries under "values"; WSMenuDef reads that array with this key
	 * after checking the wrapper's list type.
	 */
	static final String oLTYPE_values = "values";
	/**
	 * The oMTYPE_ group pairs a "keys" member with a "values" member, the latter equal in text to
	 * oLTYPE_values.
	 */
	static final String oMTYPE_StringString = "String,String";
	static final String oMTYPE_keys = "keys";
	static final String oMTYPE_values = "values";
	/**
	 * Native criteria carry three keys: expr, parms and type.
	 */
	static final String oNativeCriteriaExpr = "NativeCriteriaExpr";
	static final String oNativeCriteriaExpr_expr = "expr";
	static final String oNativeCriteriaExpr_parms = "parms";
	static final String oNativeCriteriaExpr_type = "type";
	static final String oNotCriteriaExpr = "NotCriteriaExpr";
	static final String oNotCriteriaExpr_criteria = "criteria";
	static final String oOrCriteriaExpr = "OrCriteriaExpr";
	static final String oOrCriteriaExpr_criteria1 = "criteria1";
	static final String oOrCriteriaExpr_criteria2 = "criteria2";
	static final String oOrderingProperty = "OrderingProperty";
	static final String oOrderingProperty_direction = "direction";
	static final String oOrderingProperty_name = "name";
	/**
	 * The oPTYPE_ keys are shared member names: code, description, properties and value.
	 */
	static final String oPTYPE_code = "code";
	static final String oPTYPE_description = "description";
	static final String oPTYPE_properties = "properties";
	static final String oPTYPE_value = "value";
	/**
	 * Query criteria elements pair a conjunction with a criteria, and composites hold them under
	 * queryCriteriaElems.
	 */
	static final String oQueryCriteriaElem = "QueryCriteriaElem";
	static final String oQueryCriteriaElem_conjunction = "conjunction";
	static final String oQueryCriteriaElem_criteria = "criteria";
	/**
	 * Grouping and ordering keys: each grouping property has a name and a function, each ordering
	 * property a name and a direction, collected under groupingProperties or orderingProperties.
	 */
	static final String oQueryGrouping = "QueryGrouping";
	static final String oQueryGrouping_groupingProperties = "groupingProperties";
	static final String oQueryOrdering = "QueryOrdering";
	static final String oQueryOrdering_orderingProperties = "orderingProperties";
	/**
	 * Relationship criteria are keyed by the source class name, the source object id and the
	 * relationship name.
	 */
	static final String oRelationshipQueryCriteria = "RelationshipQueryCriteria";
	static final String oRelationshipQueryCriteria_fromClassName = "fromClassName";
	static final String oRelationshipQueryCriteria_fromObjectId = "fromObjectId";
	static final String oRelationshipQueryCriteria_relationshipName = "relationshipName";
	static final String oSimpleCriteriaExpr = "SimpleCriteriaExpr";
	static final String oSimpleCriteriaExpr_operand1 = "operand1";
	static final String oSimpleCriteriaExpr_operand2 = "operand2";
	static final String oSimpleCriteriaExpr_operator = "operator";
	/**
	 * Attribute cell value definitions use seven keys, from autoFillCapable to toolTip.
	 */
	static final String oWSAttributeCellValueDef = "WSAttributeCellValueDef";
	static final String oWSAttributeCellValueDef_autoFillCapable = "autoFillCapable";
	static final String oWSAttributeCellValueDef_entryMethod = "entryMethod";
	static final String oWSAttributeCellValueDef_fieldActions = "fieldActions";
	static final String oWSAttributeCellValueDef_hint = "hint";
	static final String oWSAttributeCellValueDef_presentationLength = "presentationLength";
	static final String oWSAttributeCellValueDef_propertyName = "propertyName";
	static final String oWSAttributeCellValueDef_toolTip = "toolTip";
	static final String oWSCellDef = "WSCellDef";
	static final String oWSCellDef_values = "values";
	/**
	 * A WSCellValueDef has a "type" key and one key for each kind of cell value: attribute, forced
	 * line, label, substitution and tab.
	 */
	static final String oWSCellValueDef = "WSCellValueDef";
	static final String oWSCellValueDef_attributeCellValueDef = "attributeCellValueDef";
	static final String oWSCellValueDef_forcedLineCellValueDef = "forcedLineCellValueDef";
	static final String oWSCellValueDef_labelCellValueDef = "labelCellValueDef";
	static final String oWSCellValueDef_substitutionCellValueDef = "substitutionCellValueDef";
	static final String oWSCellValueDef_tabCellValueDef = "tabCellValueDef";
	static final String oWSCellValueDef_type = "type";
	static final String oWSDataAnnotation = "WSDataAnnotation";
	static final String oWSDataAnnotation_annotations = "annotations";
	/**
	 * Dialog handle keys hold the handle value and the session handle.
	 */
	static final String oWSDialogHandle = "WSDialogHandle";
	static final String oWSDialogHandle_handleValue = "handleValue";
	static final String oWSDialogHandle_sessionHandle = "sessionHandle";
	/**
	 * Editor records and query records both use "objectId" and "properties"; query records add
	 * property and record annotations.
	 */
	static final String oWSEditorRecord = "WSEditorRecord";
	static final String oWSEditorRecord_names = "names";
	static final String oWSEditorRecord_objectId = "objectId";
	static final String oWSEditorRecord_properties = "properties";
	/**
	 * Keys read by the WSMenuDef constructor; oWSMenuDef itself is the list type it requires in a
	 * child menu wrapper.
	 */
	static final String oWSMenuDef = "WSMenuDef";
	static final String oWSMenuDef_actionId = "actionId";
	static final String oWSMenuDef_directive = "directive";
	static final String oWSMenuDef_iconName = "iconName";
	static final String oWSMenuDef_label = "label";
	static final String oWSMenuDef_menuDefs = "menuDefs";
	static final String oWSMenuDef_mode = "mode";
	static final String oWSMenuDef_name = "name";
	static final String oWSMenuDef_showOnMenu = "showOnMenu";
	static final String oWSMenuDef_type = "type";
	/**
	 * Both open-details types share the getMenuDefsResult and getPaneDefResult keys; the query one
	 * adds getActiveColumnDefsResult.
	 */
	static final String oWSOpenEditorModelDetails = "WSOpenEditorModelDetails";
	static final String oWSOpenEditorModelDetails_getMenuDefsResult = "getMenuDefsResult";
	static final String oWSOpenEditorModelDetails_getPaneDefResult = "getPaneDefResult";
	static final String oWSOpenEditorModelDetails_openEditorModelResult = "openEditorModelResult";
	static final String oWSOpenQueryModelDetails = "WSOpenQueryModelDetails";
	static final String oWSOpenQueryModelDetails_getActiveColumnDefsResult = "getActiveColumnDefsResult";
	static final String oWSOpenQueryModelDetails_getMenuDefsResult = "getMenuDefsResult";
	static final String oWSOpenQueryModelDetails_getPaneDefResult = "getPaneDefResult";
	static final String oWSOpenQueryModelDetails_openQueryModelResult = "openQueryModelResult";
	/**
	 * Owner criteria keys: owner class name, owner id and relationship name.
	 */
	static final String oWSOwnerQueryCriteria = "WSOwnerQueryCriteria";
	static final String oWSOwnerQueryCriteria_ownerClassName = "ownerClassName";
	static final String oWSOwnerQueryCriteria_ownerId = "ownerId";
	static final String oWSOwnerQueryCriteria_relationshipName = "relationshipName";
	static final String oWSProjectionDef = "WSProjectionDef";
	static final String oWSProjectionDef_propertyDefs = "propertyDefs";
	static final String oWSProperty = "WSProperty";
	/**
	 * Property definition keys, twelve in all, covering name, type, length, scale, presentation
	 * and write flags.
	 */
	static final String oWSPropertyDef = "WSPropertyDef";
	static final String oWSPropertyDef_canCauseSideEffects = "canCauseSideEffects";
	static final String oWSPropertyDef_dataDictionaryKey = "dataDictionaryKey";
	static final String oWSPropertyDef_elementType = "elementType";
	static final String oWSPropertyDef_maintainable = "maintainable";
	static final String oWSPropertyDef_name = "name";
	static final String oWSPropertyDef_presLength = "presLength";
	static final String oWSPropertyDef_presScale = "presScale";
	static final String oWSPropertyDef_propertyLength = "propertyLength";
	static final String oWSPropertyDef_propertyScale = "proprtyScale";
	static final String oWSPropertyDef_style = "style";
	static final String oWSPropertyDef_type = "type";
	static final String oWSPropertyDef_writeEnabled = "writeEnabled";
	/**
	 * WSProperty entries are name and value pairs.
	 */
	static final String oWSProperty_name = "name";
	static final String oWSProperty_value = "value";
	static final String oWSQueryOrdering = "WSQueryOrdering";
	static final String oWSQueryOrdering_orderingProperties = "orderingProperties";
	static final String oWSQueryRecord = "WSQueryRecord";
	static final String oWSQueryRecord_objectId = "objectId";
	static final String oWSQueryRecord_properties = "properties";
	static final String oWSQueryRecord_propertyAnnotations = "propertyAnnotations";
	static final String oWSQueryRecord_recordAnnotation = "recordAnnotation";
	/**
	 * Simple criteria expressions appear twice, with and without the WS prefix, and both use
	 * operand1, operator and operand2.
	 */
	static final String oWSSimpleCriteriaExpr = "WSSimpleCriteriaExpr";
	static final String oWSSimpleCriteriaExpr_operand1 = "operand1";
	static final String oWSSimpleCriteriaExpr_operand2 = "operand2";
	static final String oWSSimpleCriteriaExpr_operator = "operator";
	/**
	 * Simple query criteria hold their expressions under simpleCriteriaExprs.
	 */
	static final String oWSSimpleQueryCriteria = "WSSimpleQueryCriteria";
	static final String oWSSimpleQueryCriteria_simpleCriteriaExprs = "simpleCriteriaExprs";

}
