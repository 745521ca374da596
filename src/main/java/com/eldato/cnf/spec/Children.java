/*
 * Collects, in order, each property value that is a Component and drops keys and all other values.
 * Because added returns the vector to keep, the result is reassigned each time.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Children implements PropertyFactory {

    public static Vector<Component> make(Vector<Assoc<String, Object>> properties) {

        Vector<Component> answer = new Vector<Component>();
        for (Assoc<String, Object> assoc : properties) {
            if (assoc.value instanceof Component) {
                answer = answer.added((Component) assoc.value);
            }
        }
        return answer;
    }
}
