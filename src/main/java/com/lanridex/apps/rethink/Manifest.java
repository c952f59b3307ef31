/*
 * Holds the custom permission name as a string constant for code.
 */
package com.lanridex.apps.rethink;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.lanridex.apps.rethink.permission.MAPS_RECEIVE";
    }
}
