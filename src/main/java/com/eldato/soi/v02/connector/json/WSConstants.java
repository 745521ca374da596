/*
 * Collects the string values the JSON classes share: type-tag keys, cell value kinds, directions,
 * access levels, client types, sort orders, value types and pane types. As interface fields they
 * are implicitly public, static and final, and any class can use them as WSConstants.NAME.
 * WS_LTYPE is the key the list parsers read from each list wrapper object and compare against the
 * expected element type.
 */
package com.eldato.soi.v02.connector.json;

public interface WSConstants {

	// Attribute, or rather type identifiers for JSON
	static final String WS_LTYPE = "WS_LTYPE";
	static final String WS_OTYPE = "WS_OTYPE";
	static final String WS_PTYPE = "WS_PTYPE";

	// Cell value types
	static final String ATTRIBUTE_CELL_VALUE = "CV_ATTR";
	static final String FORCED_LINE_CELL_VALUE = "CV_FORCED_LINE";
	static final String LABEL_CELL_VALUE = "CV_LBL";
	static final String SUBSTITUTION_CELL_VALUE = "CV_SUBST";
	static final String TAB_CELL_VALUE = "CV_TAB";

	static final String BACKWARD = "BACKWARD";
	static final String DELETE = "DELETE";
	static final String FORWARD = "FORWARD";

	static final String GRAPH = "GRAPH";


	// Access levels
	static final String READ = "READ";
	static final String UPDATE = "UPDATE";
	static final String CREATE = "CREATE";
	static final String WRITE = "WRITE";
	
	// Client type
	static final String CLIENT_TYPE_LIMITED_ACCESS="LIMITED_ACCESS";
	static final String CLIENT_TYPE_RICH_CLIENT="RICH_CLIENT";

	// Entry methods
	static final String ENTRY_METHOD_DROP_DOWN = "ENTRY_METHOD_DROP_DOWN";


	static final String SORT_ASCENDING = "ASC";
	static final String SORT_DESCENDING = "DESC";

	// Value types
	static final String TYPE_BOOLEAN = "BOOLEAN";
	static final String TYPE_CODE_REF = "CODE_REF";
	static final String TYPE_DATE = "DATE";
	static final String TYPE_DATE_TIME = "DATE_TIME";
	static final String TYPE_DECIMAL = "DECIMAL";
	/**
	 * Unlike its neighbours, this value type is a fully qualified class name rather than an
	 * upper-case token.
	 */
	static final String TYPE_BINARY_REF = "com.selnero.core.domain.BinaryRef";
	static final String TYPE_DOUBLE = "DOUBLE";
	static final String TYPE_GEO_FIX = "GEO_FIX";
	static final String TYPE_GEO_LOCATION = "GEO_LOCATION";
	static final String TYPE_INTEGER = "INT";
	/**
	 * Shares the value "LIST" with the LIST pane type, so a bare string cannot tell the two apart
	 * unless the caller knows which kind of value is expected.
	 */
	static final String TYPE_LIST = "LIST";
	static final String TYPE_LONG = "LONG";
	static final String TYPE_OBJECT_REF = "OBJ_REF";
	static final String TYPE_STRING = "STRING";
	static final String TYPE_TIME = "TIME";

	// Pane Types
	static final String TREE = "TREE";
	static final String FORM = "FORM";
	static final String TEXT = "TEXT";
	static final String CHART = "CHART";
	static final String LIST = "LIST";
	static final String DETAILS = "DETAILS";

}
