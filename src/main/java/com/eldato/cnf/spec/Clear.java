/*
 * Ignores its properties and always returns the shared, fully transparent Color.Clear.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Clear implements PropertyFactory {

    public static Color make(Vector<Assoc<String, Object>> properties) {
        return Color.Clear;
    }
}
