/*
 * Resolves a spec name and its property list to an object, trying three lookups in order: a
 * RichNumUsage with that name, then a static make method on a class of that name in the spec
 * package, then the raw string literal. The first non-null result wins, and when all three fail a
 * warning is logged and null is returned.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Option;
import com.eldato.cnf.util.Vector;

import java.lang.reflect.Method;

public class SpecFactory {
    
    /**
     * The enum constants are fetched once and reused for every name lookup.
     */
    private static final RichNumUsage[] RICH_NUM_USAGE_TYPES = RichNumUsage.class.getEnumConstants();
    
    private SpecFactory() {}
    
    public static final Object make(String pSpecName, Vector<Assoc<String, Object>> pProperties) throws Exception {
    	// A name that matches a usage, such as "FillParent", is always taken as a RichNum and
    	// never reaches the class lookup.
    	Object wAnswer = tryRichNum(pSpecName, pProperties);
    	if (wAnswer == null) {
    		wAnswer = tryMethod(pSpecName, pProperties);
    		if (wAnswer == null) {
    			wAnswer = tryStringLiteral(pSpecName, pProperties);
    			if (wAnswer == null) {
    	    		Logger.warning("Specification factory not found at: " + pSpecName);
    			}
    		}
    	}
    	return wAnswer;
    }
    
    private static final Object tryRichNum(String pSpecName, Vector<Assoc<String, Object>> pProperties) throws Exception {
    	RichNum num = null;
    	for (RichNumUsage rnut : RICH_NUM_USAGE_TYPES) {
    		if (rnut.name().equals(pSpecName)) {
    			double wValue = 0.0;
    			Option<Object> wOpt = AssocList.get("(STRING_LITERAL)", pProperties);
    			if (wOpt.isSome()) {
    				// A literal that is not a number makes parseDouble throw NumberFormatException
    				// out of make; with no literal the value stays 0.0.
    				wValue = Double.parseDouble((String) wOpt.value());
    			}
    			num = new RichNum(wValue, rnut);
    			break;
    		}
    	}
    	return num;
    }

    private static final Object tryMethod(String pSpecName, Vector<Assoc<String, Object>> pProperties) throws Exception {
    	Object wAnswer = null;
    	String wSpecClassName = Globals.SPEC_PACKAGE_NAME + "." + pSpecName;
    	try {
    		Class<?> wSpecClass = Class.forName(wSpecClassName);
    		try {
    			// The method must be public and take a Vector. invoke is called with a null
    			// target, so an instance method named make would throw NullPointerException
    			// instead of being skipped.
    			Method wMethod = wSpecClass.getMethod("make", Vector.class);
    			// An exception thrown inside make comes back wrapped in an
    			// InvocationTargetException and leaves this method.
    			wAnswer = wMethod.invoke(null, pProperties);
    		}
    		catch (NoSuchMethodException ex) {
    			// no factory method; the next lookup is tried
    		}
    	}
    	catch (ClassNotFoundException ex) {
    		// no spec class of this name; the next lookup is tried
    	}
    	return wAnswer;
    }
    
    private static final Object tryStringLiteral(String pSpecName, Vector<Assoc<String, Object>> pProperties) throws Exception {
    	Option<Object> wOpt = AssocList.get("(STRING_LITERAL)", pProperties);
		// Last resort: the literal text itself, or null when the properties hold none.
		return wOpt.isSome() ? (String) wOpt.value() : null;
    }
}
