/*
 * Sends a direct message as a push notification. It builds a GET URL on Options.baseUrl carrying
 * the receiver DID, this device's id, the player name, the URL-encoded text, and a fixed subject
 * and status-bar line naming the sender. The URL goes to MobileNetwork with a callback that only
 * logs, plus an analytics event on success, so the caller never learns the outcome.
 */
package com.calvanix.outlawsniper.social.messaging;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SendMessage {
	protected static final String TAG = "SendMessage";

	public static void sendMessageToUser(String message, String did, AppState app){

		String name = app.getPlayerName();

		// The single-argument encode uses the platform default charset; the subject and status-bar
		// text are the same sentence, encoded separately.
		String encodedMessage = URLEncoder.encode(message);
		String subject = URLEncoder.encode("Your friend " + name + " sent you a message!");
		String statsMessage = URLEncoder.encode("Your friend " + name + " sent you a message!");

		WebCallBack cb = new WebCallBack() {
			@Override
			public void datacallback(JSONObject json) {
				MLog.i(TAG, "message sent successfully!");
				StatsWrapper.event("Social", "indv message sent successfully");
			}

			@Override
			public void failurecallback(JSONObject json) {
				MLog.i(TAG, "message sent UNsuccessfully!");
			}

		};

		String strURL = Options.baseUrl + "/message/sendMessageAsPushNot?receiver=" + did + "&did=" + GlobalDID.getDeviceId() +
				"&replyname=" + URLEncoder.encode(String.valueOf(app.getPlayerName())) +
				"&message=" + encodedMessage + 
				"&subject=" + subject +
				"&statsbartxt=" + statsMessage;

		MobileNetwork.get().jsonUrlWithCallback(strURL, cb);
	}

}
