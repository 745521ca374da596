/*
 * Null-safe equality: two nulls are equal, a null never equals a non-null, and otherwise the first
 * object's equals decides.
 */
package com.eldato.cnf.spec;

public class CompareTools {

    private CompareTools() {}

    /*
     * Compare two objects for equality
     */
    static public boolean eq(Object one, Object two) {
        boolean answer;
        if (one == null || two == null) {
            if(one == two) {
                answer = true;
            } else {
                answer = false;
            }
        } else {
            answer = one.equals(two);
        }
        return answer;
    }
}
