/*
 * Handles the push-registration broadcast and records the device id. On success it logs, sends the
 * registration id with the device's hour offset to the server on a background thread, and stores
 * the id in the default shared preferences.
 */
package com.calvanix.outlawsniper.push_notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.activities.MainActivity;

import java.util.Calendar;
import java.util.TimeZone;

public class C2DMRegistrationReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		MLog.i("C2DM", "Registration Receiver called");
		MLog.i("C2DM", "Action = " + action);
		 
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			MLog.i("C2DM", "Received registration ID");			
			final String registrationId = intent.getStringExtra("registration_id");
			final String error = intent.getStringExtra("error");		
			MLog.i("C2DM", "dmControl: registrationId = " + registrationId + ", error = " + error);
			// The device id is set globally before the error check, so it is recorded even when
			// registration fails.
			final String did = AppState.determineDeviceIdFromContext(context);
			GlobalDID.setDeviceId(did);				
			
			if (error != null || registrationId == null) {
				MLog.e("C2DM", "Registration failed: " + error);
				return;
			}
			createNotification(context, registrationId);
			sendRegistrationIdToServer(did, registrationId);
			// The save runs right after the server thread starts, without waiting for the request
			// to finish.
			saveRegistrationId(context, registrationId);
		} 
	}


	private void saveRegistrationId(Context context, String registrationId) {

	      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	      SharedPreferences.Editor ed = settings.edit();
	      // The id is stored under the key "authentication"; commit writes synchronously.
	      ed.putString("authentication", registrationId);
	      ed.commit();
	}


	public void createNotification(Context context, String rid) 
	{
		MLog.i("C2DM", "Successfully registered with c2dm");

		Intent intent;
	    intent = new Intent(context, MainActivity.class);
	    intent.putExtra("registration_id", rid);
	    PendingIntent.getActivity(context, 0, intent, 0);
	}

	public void sendRegistrationIdToServer(final String did, final String rid) {
		// The request runs on its own thread, and failures there are only logged, never passed
		// back.
		new Thread() {
			@Override
			public void run() {
				TimeZone myZone = Calendar.getInstance().getTimeZone();
				// The raw offset in milliseconds becomes hours, rounded, and negatives are wrapped
				// by adding 24; daylight saving is not included. UTC-5 gives 19, UTC+5:30 rounds
				// 5.5 up to 6, and UTC-3:30 rounds -3.5 to -3, giving 21.
				float tz_f = (float)myZone.getRawOffset() / (3600.0f*1000.0f);
				int tz = Math.round(tz_f);
				if (tz < 0) tz = (int)((float)tz + 24.0f);
				String timezone = String.valueOf(tz);
				
				MLog.i("C2DM", "storing registration info -- did = " + did + ",  rid = " + rid + ", tz = " + timezone);
				try {
					MobileNetwork.get().jsonUrl(Options.baseUrl + "/c2dm/register?did="+did+"&rid="+rid+"&tz="+timezone);
				} catch (Exception e) {
					e.printStackTrace();
					MLog.e("C2DM", "Error connecting to server:");
					MLog.e("C2DM", e.getMessage());
				}
			}
		}.start();
		
	}
}
