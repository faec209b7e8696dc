/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.syvitia.castleclash_th;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.syvitia.castleclash_th.permission.C2D_MESSAGE";
    }
}
