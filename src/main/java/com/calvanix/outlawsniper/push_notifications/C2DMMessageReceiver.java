/*
 * Turns an incoming push broadcast into a system notification. onReceive accepts only the receive
 * action, URL-decodes the payload extra and hands it to createNotification. That method splits off
 * optional sender fields and takes the text either from markers in the payload or from a numeric
 * code looked up in PushNotificationList. It then posts a notification that opens
 * NotificationActivity with those details as extras. Parse failures are reported and dropped;
 * failures while posting come back as BadPushNotificationException, which onReceive only prints.
 */
package com.calvanix.outlawsniper.push_notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.NotificationActivity;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.exceptions.StopDebugException;

import java.net.URLDecoder;

public class C2DMMessageReceiver extends BroadcastReceiver {
	public static String TAG = "C2DMMessageReceiver"; 
	AppState app;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
	
	     final String action = intent.getAction();
	     MLog.w("C2DM", "Message Receiver called");
	     if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
	    	app = (AppState)context.getApplicationContext();
	
	     	MLog.i("C2DM", "Received message");
	     	final String payload = intent.getExtras().getString("payload");
	     	MLog.i("C2DM", "dmControl: payload = " + payload);
						
			try {
				createNotification(context, URLDecoder.decode(payload));
			} catch (CustomExceptionList.BadPushNotificationException e) {
				e.printStackTrace();
			}
	     }
	}

	public void createNotification(Context context, String payload) throws CustomExceptionList.BadPushNotificationException {
		
		//DID: (Optional)
		String did = null; String name = null;
		PushNotificationInfo outlaw_notification = null;
		int pushCode = -1;
		
		//'did' and 'replyname' are appended to the end of the payload, so strip them off
		if (payload.contains("did")) {
			Uri uri = Uri.parse("http://bla.com/?" + payload);
			did = uri.getQueryParameter("did");
			name= uri.getQueryParameter("replyname");	
			int didLoc = payload.indexOf("&did=");
			if (didLoc >= 0) payload = payload.substring(0, didLoc);
		}
		try { 

			//If the payload contains "message", then we are sending a custom message
			if (payload.indexOf("message") >= 0) {
				
				// The 15 and 16 offsets are the marker lengths, so each index points at the text
				// after its marker, and the message marker must come before the subject marker. A
				// missing status marker is appended followed by a copy of the subject. For
				// "custom_message_Hicustom_subject_Yo" this gives message "Hi", subject "Yo" and
				// status text "Yo".
				int messageIndex = payload.indexOf("custom_message_") + 15;
				int subjectIndex = payload.indexOf("custom_subject_") + 15;
				if (!payload.contains("custom_statmess_")) 
					payload = payload + "custom_statmess_" + payload.substring(subjectIndex, payload.length());
				int statusBarMessageIndex = payload.indexOf("custom_statmess_") + 16;
													
				String message = payload.substring(messageIndex, subjectIndex - 15);
				String subject = payload.substring(subjectIndex, statusBarMessageIndex - 16);	
				String statusBar = subject;
				if (payload.indexOf("custom_statmess_") > 0)
					statusBar = payload.substring(statusBarMessageIndex, payload.length());	
				
				outlaw_notification = new PushNotificationInfo(subject, message, statusBar, "0c");
				pushCode = 999;
			} 
			
			//Otherwise, we are sending a pre-defined message with a unique code (payload is just a numeric value)
			else {
				// If the number cannot be parsed, the error is reported and pushCode stays -1; the
				// lookup below then throws for it, which ends in the outer catch.
				try {
					pushCode = Integer.valueOf(payload);
				} catch (Exception e) {
					StopDebugException.error("bad push code",e);
				}
				outlaw_notification = 
					PushNotificationList.getNotificationDetailsGivenPayload(pushCode);
			} 
		} catch (Exception e) {
			StopDebugException.error("ERROR Parsing Push Notification: payload = " + payload, e);
			return;
		}
		
		NotificationManager nm;
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 
		//Create intent (straight back to game)
		Intent intent = new Intent(context,NotificationActivity.class);

		//Add the message and header info to the intent
		MLog.i("C2DM", "Setting Flags");
		// The code extra carries the parsed code (999 for custom messages) because pushCode is
		// replaced further down.
		intent.putExtra("payload", payload);
		MLog.i("C2DM", "message = " + outlaw_notification.message);
		intent.putExtra("code", String.valueOf(pushCode));
		intent.putExtra("message", outlaw_notification.message);
		intent.putExtra("header", outlaw_notification.status_bar_message);
		intent.putExtra("subject", outlaw_notification.subject);
		intent.putExtra("reward_str", outlaw_notification.reward_str);
		
		if (did != null) intent.putExtra("did", did);
		else					 intent.putExtra("did", "");

		if (name != null) intent.putExtra("name", name);
		else					 intent.putExtra("name", "");
		
		//Create a random ac string so that android will put into a different view	
		String random_action_string = "";
		// Six random decimal digits, leading zeros allowed. Used as the action and the request
		// code, they make each PendingIntent differ from earlier ones, and FLAG_CANCEL_CURRENT
		// cancels any that still matches.
		for (int i=0; i<6; i++) {
			int num = (int) Math.floor(Math.random() * 10);
			random_action_string += String.valueOf(num);
		}
		// The notification id becomes 999 followed by the six digits, at most 999999999, which
		// fits in an int.
		pushCode = Integer.valueOf("999" + random_action_string);
		intent.setAction(random_action_string);
		PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.valueOf(random_action_string), intent, PendingIntent.FLAG_CANCEL_CURRENT);

		try {
			MLog.i("C2DM", "Message = " + outlaw_notification.message + ", Subject = " + outlaw_notification.subject + ", reward = " + outlaw_notification.reward_str + ", random num = " + random_action_string + ", push code = " + String.valueOf(pushCode));
			
			//append a random run of spaces to the title to keep it unique
	    	String uniqueString = " ";
			// Doubling a single space num times, with num from 0 to 9, gives 2^num spaces, so 1 to
			// 512; a num of 3 yields 8.
			int num = (int) Math.floor(Math.random() * 10);
			for (int i=0; i<num; i++) {
		    	uniqueString = uniqueString+uniqueString;
			}
			Notification notification = new Notification(R.drawable.icon, outlaw_notification.status_bar_message + uniqueString, System.currentTimeMillis());		
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;	
			notification.setLatestEventInfo(context, outlaw_notification.subject + uniqueString, outlaw_notification.message, contentIntent);
			nm.notify(pushCode, notification);
		} catch (Exception e) {
			throw new CustomExceptionList.BadPushNotificationException("payload = " + payload + e.getMessage());
		}
	}
}
