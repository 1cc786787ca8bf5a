/*
 * Receives an install broadcast and reads its "referrer" extra. It URL-decodes the extra, logs
 * both the raw and decoded forms, and stores the decoded string through
 * InstallReceiverParser.storeReferralParams.
 */
package com.calvanix.outlawsniper.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URLDecoder;

public class InstallReferrer extends BroadcastReceiver {
 final String REFERRAL_TRACKING = "ReferralTracking";
 
 @Override
 public void onReceive(Context context, Intent intent) {
  String referrer = intent.getExtras().getString("referrer");
  String decodedreferrer = URLDecoder.decode((referrer));
  Log.w("TESTINSTALL","Referrer is: " + referrer  +  " "+ decodedreferrer);
  InstallReceiverParser.storeReferralParams(context,decodedreferrer);
 }
}
