/*
 * Stand-in for the Tapjoy SDK's TapjoyConnect (pay-per-action and offer-wall points), which can't be had here.
 * Only the members the game calls; it sends nothing and has earned no points.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {

    private static final TapjoyConnect instance = new TapjoyConnect();

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
    }

    public void actionComplete(String actionId) {
    }

    public int getTapPoints() {
        return 0;
    }
}
