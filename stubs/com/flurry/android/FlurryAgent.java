/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent, which can't be had here.
 * Only the calls StatsWrapper makes; it sends nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onEvent(String name) {
    }

    public static void onEvent(String name, Map<String, String> params) {
    }
}
