package com.brimetix.manadsclient;

public final class Manifest {
    /**
     * Permission the app declares for receiving cloud-to-device messages.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.brimetix.manadsclient.permission.C2D_MESSAGE";
    }
}
