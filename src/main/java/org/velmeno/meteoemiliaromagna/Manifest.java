/*
 * Exposes the app's custom permission names as string constants, each prefixed with the app's
 * package name.
 */
package org.velmeno.meteoemiliaromagna;

/**
 * Permissions needed by the app
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "org.velmeno.meteoemiliaromagna.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "org.velmeno.meteoemiliaromagna.permission.C2D_MESSAGE";
    }
}
