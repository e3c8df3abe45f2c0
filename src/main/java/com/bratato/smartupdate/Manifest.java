/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.bratato.smartupdate;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bratato.smartupdate.permission.C2D_MESSAGE";
    }
}
