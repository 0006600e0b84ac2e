/*
 * Holds the app's custom push-related permission names as string constants.
 */
package com.alrovan.icmp.online;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.alrovan.icmp.online.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.alrovan.icmp.online.permission.MIPUSH_RECEIVE";
    }
}
