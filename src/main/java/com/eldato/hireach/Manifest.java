/*
 * Holds the app's permission name strings as constants, grouped under a nested class named
 * permission.
 */
package com.eldato.hireach;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.eldato.hireach.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.eldato.hireach.permission.MAPS_RECEIVE";
    }
}
