/*
 * Declares the app's custom message permission name as a constant.
 */
package bz.zc.main;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="bz.zombieconquer.permission.C2D_MESSAGE";
    }
}
