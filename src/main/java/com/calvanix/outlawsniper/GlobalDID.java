package com.calvanix.outlawsniper;

import org.cocos2d.nodes.CCDirector;

/** The device id that names this player to the server, presence and prefs. */
public class GlobalDID {

    private static String deviceId;

    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = AppState.determineDeviceIdFromContext(CCDirector.theApp);
        }
        return deviceId;
    }

    public static void setDeviceId(String did) {
        deviceId = did;
    }
}
