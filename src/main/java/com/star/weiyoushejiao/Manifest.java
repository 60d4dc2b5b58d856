/*
 * Holds permission names as compile-time string constants, grouped under a nested permission
 * class.
 */
package com.star.weiyoushejiao;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.star.chatuidemo.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.star.chatuidemo.permission.MIPUSH_RECEIVE";
    }
}
