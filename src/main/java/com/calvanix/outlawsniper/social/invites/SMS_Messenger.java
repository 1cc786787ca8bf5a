/*
 * Sends an invite text by SMS to several phone numbers, adding an encoded referrer that carries
 * the invite key. sendSMSInvites removes spaces from each number, writing them back into the
 * caller's array, logs one analytics event with the count, and then calls sendSMSInvite for each
 * number. That method checks for telephony and sends the text as SMS-sized parts.
 */
package com.calvanix.outlawsniper.social.invites;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.exceptions.StopDebugException;

import java.net.URLEncoder;
import java.util.List;

public class SMS_Messenger {
	private static final String TAG = "SMS_Messenger";
	public static final String ACTION_SMS_SENT = "com.calvanix.outlawsniper.SMS_SENT_ACTION";

	static boolean sendSMSInvite(String phoneNumber, String message, Activity activity, AppState app) {
		boolean success = false;
		if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			MLog.e(TAG, "NO SMS");
		} else {
			
			// The referrer is added after the caller's text, so it extends a link's query only
			// when the message ends with one.
			message = message + "&referrer=" + getReferrerParams(app);
			
			MLog.i(TAG, "Sending sms to: " + phoneNumber);
			SmsManager sms = SmsManager.getDefault();
			MLog.i(TAG, "Sending to phone number: " + phoneNumber + " message: " + message);
			try { 
				// Text longer than one SMS comes back as several parts, and each part is sent on
				// its own.
				List<String>messages = sms.divideMessage(message);  
				for(String msg : messages) {
					sms.sendTextMessage(phoneNumber, null, msg,
							PendingIntent.getBroadcast(activity, 0,
									new Intent(ACTION_SMS_SENT), PendingIntent.FLAG_IMMUTABLE), null);
				}
				success = true;
			} catch (Exception e) {
				StopDebugException.error("ERROR SENDING SMS:", e);
			}
		}
		return success;
	}

	static String getReferrerParams(AppState app) {
		// Encoding escapes the inner & and =, so ic and source travel as a single referrer value.
		return URLEncoder.encode("ic="+app.getInviteKey() + "&source=sms");
	}

	public static boolean sendSMSInvites(String[] numbers, String message, Activity activity, AppState app) {
		boolean [] booleans = new boolean[numbers.length];
		boolean success = true;
		StatsWrapper.event("Share", "sent sms invites", "numberSent", String.valueOf(numbers.length));
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = numbers[i].replace(" ", "");
			booleans[i] = sendSMSInvite(numbers[i], message,activity, app);
			// Later numbers are still tried after a failure; the result is true only if every send
			// succeeded, and it is true for an empty array.
			if (booleans[i] == false) success = false;
		}
		return success;
	}
}
