/*
 * Stand-in for the Kontagent analytics SDK, which can't be had here.
 * Only the calls StatsWrapper makes; it sends nothing.
 */
package com.kontagent;

import android.content.Context;

import java.util.Map;

public class Kontagent {

    public static void startSession(String apiKey, Context context, String mode, boolean testMode) {
    }

    public static void sendDeviceInformation(Map<String, String> params) {
    }

    public static void heartbeat() {
    }

    public static void customEvent(String name, Map<String, String> params) {
    }

    public static void pageRequest(Map<String, String> params) {
    }

    public static void undirectedCommunicationClick(boolean hasClickUrl, String type, Map<String, String> params) {
    }

    public static void applicationAdded(Map<String, String> params) {
    }

    public static void revenueTracking(Integer value, Map<String, String> params) {
    }
}
