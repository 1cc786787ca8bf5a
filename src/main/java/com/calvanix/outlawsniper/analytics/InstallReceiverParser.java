package com.calvanix.outlawsniper.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calvanix.outlawsniper.MLog;

import java.net.URLDecoder;

/**
 * Receives the install referrer broadcast and keeps the URL-decoded referrer string in a private
 * preferences file so it can be read back later.
 */
public class InstallReceiverParser extends BroadcastReceiver {

	//  This value is the filename of the SharedPreferences file in which the referral params will be saved.
	private static final String PREFS_FILE_NAME = "ReferralParamsFile";

	//  This value is the key of the name/value pair in the SharedPreferences file.
	//  The saved value is the Install Referrer string that was sent to the receiver.
	private static final String INSTALL_REFERRER_KEY = "INSTALL_REFERRER_KEY";

	/** Referral parameters */    
	SharedPreferences sharedPrefs;


	//Saves the URL-decoded referral parameter string to SharedPreferences.
	@Override
	public void onReceive(Context context, Intent intent) {
		// Expects a "referrer" extra on the broadcast; the one-argument decode uses the platform
		// default charset.
		String referrer = intent.getExtras().getString("referrer");
		String decodedreferrer = URLDecoder.decode((referrer));
		MLog.w("TESTINSTALL","Referrer is: " + referrer  +  " "+ decodedreferrer);
		storeReferralParams(context,decodedreferrer);


	}

	//Saves the referral parameters in the shared preferences file for later use.
	static public void storeReferralParams(Context context, String params) {
		// Mode 0 is MODE_PRIVATE. Each call overwrites the stored referrer, and commit writes
		// synchronously before returning.
		SharedPreferences installReferralSharedPreferences =
				context.getSharedPreferences(PREFS_FILE_NAME, 0);

		SharedPreferences.Editor editor =
				installReferralSharedPreferences.edit();

		editor.putString(INSTALL_REFERRER_KEY, params);
		editor.commit();
	}

	
	//This method retrieves the referral parameters saved in storeReferralParams.
	/** Retrieve the referral parameters for install session */
	static public String retrieveReferralParams(Context context) {
		SharedPreferences installReferralSharedPreferences =
				context.getSharedPreferences(PREFS_FILE_NAME, 0);

		String referralParams;
		referralParams = installReferralSharedPreferences.getString(INSTALL_REFERRER_KEY, null);

		return referralParams;
	} 




}
