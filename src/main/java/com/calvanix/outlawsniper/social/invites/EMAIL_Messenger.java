/*
 * Sends e-mail invites through a server endpoint rather than from the device. sendEmailInvites
 * records an analytics count, URL-encodes each field, adds an encoded referrer built by
 * getReferrerParams and issues a GET request whose callback only logs the outcome.
 */
package com.calvanix.outlawsniper.social.invites;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;

import java.net.URLEncoder;

import org.json.JSONObject;

public class EMAIL_Messenger 
{	
	protected static final String TAG = "EMAIL_Messenger";
	/**
	 * Encoded once when the class loads and sent as the replyTo query value.
	 */
	public static String my_email = URLEncoder.encode("Acme Games");

	public static void sendEmailInvites(String emailAddress, String subject, String message, AppState app) {
		StatsWrapper.event("Share", "sent email invites", "numberSent", String.valueOf(emailAddress.split(",").length));
		
		// Spaces are stripped before encoding, and the commas then travel as encoded separators
		// inside one query value.
		emailAddress = URLEncoder.encode(emailAddress.replace(" ", ""));
		subject = URLEncoder.encode(subject);
		message = URLEncoder.encode(message);

		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) {
				MLog.i(TAG, "Successfully sent email!");
			}
			public void failurecallback(JSONObject data) {
				MLog.e(TAG, "Error sending email!");
			}
		};

		MLog.i(TAG, "sending email to list: " + emailAddress);
		String url = Options.baseUrl + "/report/sendEmailToList" + "?did=" + GlobalDID.getDeviceId()
				+ "&emailAddresses=" + emailAddress + "&subject=" + subject + "&message=" + message + "&referrer=" + getReferrerParams(app) + "&replyTo=" + my_email;
		MLog.i(TAG,"url = " + url);
		MobileNetwork.get().jsonUrlWithCallback(url, cb);
	}

	static String getReferrerParams(AppState app) {
		// The whole string is encoded, so "ic=K&source=email" travels as one referrer value
		// instead of adding extra query parameters.
		return URLEncoder.encode("ic="+app.getInviteKey() + "&source=email");
	} 
}
