package com.calvanix.outlawsniper;

import org.acra.ACRA;

public class Options {

    private static final String TAG = "Options";

    /** Host of the game server (HTTP on 5080, presence on TCP 5001): the setting outlawsniper.server, this machine by default. */
    private static final String host;
    /** Base URL of the game server, without a trailing slash: every path starts with "/". */
    public static final String baseUrl;
    public static String flurryID = "outlawsniper-flurry-standin";

    static {
        host = System.getProperty("outlawsniper.server", "127.0.0.1");
        baseUrl = "http://" + host + ":5080";
    }

    public static String getBaseServer() {
        return host;
    }

    public static String getPresenceUrl() {
        return host;
    }

    public static String getKontagentId() {
        return "outlawsniper-kontagent-standin";
    }

    public static boolean forceTutorial() {
        return false;
    }

    public static void reportError(String msg) {
        reportError(new Exception(msg));
    }

    public static void reportError(Throwable e) {
        MLog.e(TAG, "reportError: " + e);
        try {
            ACRA.getErrorReporter().handleSilentException(e);
        } catch (IllegalStateException notInitialised) {
            // ACRA is set up in AppState.onCreate; before that the error is only logged
        }
    }

    /** e may be null: the log is reported all the same. */
    public static void reportErrorWithLog(Throwable e, String log) {
        reportError(new Exception(log, e));
    }
}
