/*
 * Permission name strings for this package, kept as constants so code can refer to them.
 */
package com.elrezo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elrezo.permission.C2D_MESSAGE";
        public static final String USE_CHECK_DATA="com.elrezo.permission.USE_CHECK_DATA";
    }
}
