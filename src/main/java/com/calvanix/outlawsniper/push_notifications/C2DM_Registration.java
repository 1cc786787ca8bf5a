package com.calvanix.outlawsniper.push_notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calvanix.outlawsniper.MLog;

// Asks C2DM for a registration id; the answer arrives in C2DMRegistrationReceiver.
public class C2DM_Registration {
	public static String TAG = "C2DM_Registration";
	// the sender account is not in the tree (C2DM no longer exists)
	public static final String SENDER = "YOUR_C2DM_SENDER_ACCOUNT";

	public static void register(Context context) {
		MLog.i(TAG, "Registering with c2dm");
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		registrationIntent.putExtra("sender", SENDER);
		context.startService(registrationIntent);
	}
}
