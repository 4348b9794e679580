/*
 * Keeps two permission name strings as constants in a nested class, so code can refer to them
 * without retyping the literals.
 */
package com.garvevo.takemycar;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.garvevo.takemycar.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.garvevo.takemycar.permission.C2D_MESSAGE";
    }
}
