/*
 * String helpers: lowercase hex encoding of bytes or of a string's UTF-8 bytes, and a class name
 * without its package.
 */
package com.eldato.cnf.spec;

public class StringTools {

    private StringTools() {}

    public static final String toHexString(byte[] pBytes) {
        String wHexString = "";
        for (byte b : pBytes) {
            // Masking with 0xff keeps negative bytes positive, so -1 becomes "ff" rather than a
            // sign-extended value.
            String wHexChar = Integer.toHexString(b & 0xff);
            if (wHexChar.length() == 1) {
                // Values below 16 get a leading zero, so 10 becomes "0a" and every byte takes
                // exactly two characters.
                wHexChar = "0" + wHexChar;
            }
            wHexString += wHexChar;
        }
        return wHexString;
    }

    public static final String toHexString(String pString) {
        String wAnswer = null;
        try {
            wAnswer = toHexString(pString.getBytes("UTF-8"));
        }
        catch (Exception wExc) {
            // Any exception from encoding is rethrown wrapped in a NativeFormsException.
            throw new NativeFormsException(wExc);
        }
        return wAnswer;
    }

    public static final String unqualifiedName(Class<?> pClass) {
        String wName = pClass.getName();
        int wLastIndex = wName.lastIndexOf('.');
        // Names with no dot come back whole; "com.x.Foo" gives "Foo", and a nested class keeps its
        // "$" part, such as "Outer$Inner".
        if (wLastIndex > 0) {
            wName = wName.substring(wLastIndex + 1);
        }
        return wName;
    }

}
