package com.ralmebex.jupiler;

/**
 * Holds the app's own C2D_MESSAGE permission name under its package prefix.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralmebex.jupiler.permission.C2D_MESSAGE";
    }
}
