/*
 * Holds, as string constants in a nested permission class, the three custom permission names the
 * app declares under its own package: download manager access, advanced access, and sending
 * download-completed intents.
 */
package com.teltazo.android;

public final class Manifest {

    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.teltazo.android.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.teltazo.android.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.teltazo.android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }

}
