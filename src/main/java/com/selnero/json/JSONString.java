package com.selnero.json;

/**
 * The <code>JSONString</code> interface allows a <code>toJSONString()</code> 
 * method, enabling an object to produce it's own JSON representation. 
 *
 */
public interface JSONString {
	/**
	 * The <code>toJSONString</code> method allows a class to produce its own JSON 
	 * serialization. 
	 * 
	 * @return A strictly syntactically correct JSON text.
	 */
	String toJSONString();
}
