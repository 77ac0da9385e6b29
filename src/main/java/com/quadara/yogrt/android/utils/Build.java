/*
 * Holds a fixed server address and integer version, each read through its own static getter.
 */
package com.quadara.yogrt.android.utils;

public class Build {
    private static final String httpServer = "http://api.sdk-host.example:3443";
    private static final int version = 3;

    public static String getHttpServer() {
        return httpServer;
    }

    public static int getVersion() {
        return version;
    }
}
