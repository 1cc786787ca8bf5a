/*
 * Keeps this device's conversations keyed by the other party's device id and rebuilds them from
 * the server. Each refreshAllConversations overload requests this device's conversation list. Its
 * callback clears the map and refills it through getAllConversationsFromJson, which also raises
 * the unread-messages flag when the total count grows. The layer variants then ask for a redraw.
 * getList returns the map sorted by ConversationComparator.
 */
package com.calvanix.outlawsniper.social.messaging;

import android.text.format.Time;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.exceptions.StopDebugException;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationHistory {


	/**
	 * Shared by all refresh callbacks and by the comparator built in getList; each successful
	 * refresh replaces its contents.
	 */
	HashMap <String,Conversation> list = new HashMap<String,Conversation>();
    public String TAG = "ConversationHistory";

	public TreeMap<String,Conversation> getList() {
		// The comparator reads this same map, so the sorted view depends on the map still holding
		// those keys.
		ConversationComparator comparator =  new ConversationComparator(list);
		TreeMap<String,Conversation> list_sorted = new TreeMap<String,Conversation>(comparator);
		list_sorted.putAll(list);
		return list_sorted;
	}

	//loads actual list, not what you're displaying
	void refreshAllConversations(final ConversationLayer layer, final AppState app) {
		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) {
				MLog.i(TAG, "refreshing conversation list");
				getAllConversationsFromJson(data, list, app);
				// Besides refilling, this variant marks loading done and removes the spinner
				// before requesting a redraw; a failure only logs, so the spinner is not removed
				// then.
				layer.doneLoading = true;
				layer.removeSpinner();
				layer.wantsRefreshDisplay.set(true);
			}
			public void failurecallback(JSONObject data) {
				MLog.e(TAG, "error refreshing conversation list");
			}
		};
		String url = Options.baseUrl + "/message/getConversationList"+"?did="+GlobalDID.getDeviceId();
		MobileNetwork.get().jsonUrlWithCallback(url, cb);
	}

	//loads actual list, not what you're displaying
	void refreshAllConversations(final MessageLayer layer, final AppState app) {
		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) {
				MLog.i(TAG, "refreshing conversation list");
				getAllConversationsFromJson(data, list, app);
				layer.wantsRefreshDisplay.set(true);
			}
			public void failurecallback(JSONObject data) {
				MLog.e(TAG, "error refreshing conversation list");
			}
		};
		String url = Options.baseUrl + "/message/getConversationList"+"?did="+GlobalDID.getDeviceId();
		MobileNetwork.get().jsonUrlWithCallback(url, cb);
	}



	void getAllConversationsFromJson(JSONObject data, HashMap<String, Conversation> list, AppState app) {
		// Clearing comes first, so a response without a "conversations" object leaves the map
		// empty.
		list.clear();
		JSONArray messages = null;
		JSONObject conversations = null;
		try {
			conversations = data.getJSONObject("conversations");
		} catch (JSONException e1) {
			StopDebugException.error("error parsing conversation json from beginning",e1);
			return;
		}
		int numMessages = 0;
		Iterator<String> keys = conversations.keys();
		while( keys.hasNext() ){
		    String key = keys.next();
		    try {
				// Each key maps to an array of message objects. A JSON error inside one
				// conversation skips it, but the messages already counted from it stay in
				// numMessages.
				messages = conversations.getJSONArray(key);
				Conversation convo = new Conversation();

				for (int j= 0;j<messages.length();j++) {
					JSONObject messageObject = messages.getJSONObject(j);

					String sender_did = messageObject.getString("sender");
					String receiver_did = messageObject.getString("receiver");
					String name = messageObject.getString("name");
					String message = messageObject.getString("message");
					String dateStr = messageObject.getString("date");

					Time date = MessageItem.getTimeFromAppEngineTimeStamp(dateStr);
					convo.addMessage(new MessageItem(sender_did,receiver_did,name,message,date));
					numMessages++;
				}
				MessageItem message = convo.getMostRecentConversation();
				// Keyed by the party that is not this device: the receiver when this device sent
				// the message, otherwise the sender.
				list.put(message.sender_did.equalsIgnoreCase(GlobalDID.getDeviceId()) ? message.receiver_did : message.sender_did, convo);
					
			} catch (JSONException e) {
				StopDebugException.error("error parsing conversation json",e);
			}
		}

		// The stored count only grows here: with 10 stored, a fetch of 12 flags unread messages
		// and stores 12, while a fetch of 9 changes nothing.
		if (numMessages > app.getNumMessages()) {
			MLog.i(TAG, "NEW MESSAGES !");
			app.setUnreadMessagesAvailable();
			app.setNumMessages(numMessages);
		}

	}



	public void addFakeConversationList(AppState app) {
	}

	public void refreshAllConversations(AppState app) {
		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) {
				MLog.i(TAG, "refreshing conversation list");
				// Same refresh without a layer, so nothing is redrawn afterwards.
				getAllConversationsFromJson(data, list, app);
			}
			public void failurecallback(JSONObject data) {
				MLog.e(TAG, "error refreshing conversation list");
			}
		};
		String url = Options.baseUrl + "/message/getConversationList"+"?did="+GlobalDID.getDeviceId();
		MobileNetwork.get().jsonUrlWithCallback(url, cb);

	}
}
