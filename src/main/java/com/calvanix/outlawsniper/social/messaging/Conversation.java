/*
 * Holds one conversation's messages keyed by their Time and returns a sorted copy ordered by
 * MessageItemComparator. It also lazily caches the other party's device id and name from the
 * message that this ordering puts first.
 */
package com.calvanix.outlawsniper.social.messaging;

import android.text.format.Time;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class Conversation {
	protected static final String TAG = "Conversation";
	HashMap <Time,MessageItem> list;
	String did = null;
	String name = " ";


	public String getDid(AppState app) {
		if (did == null) {
			MessageItem msg = getMostRecentConversation();
			// The other party is the sender when this device is the receiver (compared
			// case-insensitively), otherwise the receiver.
			did = msg.receiver_did.equalsIgnoreCase(GlobalDID.getDeviceId()) ? msg.sender_did : msg.receiver_did;
			name = msg.nameStr;
		}
		return did;
	}

	public String getName(AppState app) {
		// Fills the same cache as getDid, so whichever of the two runs first sets both did and
		// name.
		if (did == null) {
			MessageItem msg = getMostRecentConversation();
			did = msg.receiver_did.equalsIgnoreCase(GlobalDID.getDeviceId()) ? msg.sender_did : msg.receiver_did;
			name = msg.nameStr;
		}
		return name;
	}


	/**
	 * Builds a fresh sorted copy on each call, or returns null if no message was ever added.
	 */
	public TreeMap<Time,MessageItem> getList() {
		MessageItemComparator comparator =  new MessageItemComparator();
		TreeMap<Time,MessageItem> list_sorted = new TreeMap<Time,MessageItem>(comparator);
		if (list == null) {
			list_sorted = null;
		}
		else {
			list_sorted.putAll(list);
		}
		return list_sorted;
	}

	/**
	 * Requires at least one added message; it returns the first value of the sorted copy.
	 */
	public MessageItem getMostRecentConversation() {
		TreeMap<Time,MessageItem> list_sorted = getList();
		String length = String.valueOf(list_sorted.size());
		MLog.i(TAG, "conversation length = " + length);
		Time firstKey = list_sorted.firstKey();
		Iterator<MessageItem> itr = list_sorted.values().iterator();
		MLog.i(TAG, "time = " + firstKey.toString());
		
		MessageItem item = itr.next();
		MLog.i(TAG, "item = " + item.toString());
		return item;
	}

	public void addMessage(MessageItem message) {
		MLog.i(TAG, "adding message: " + message.lastMessageStr);
		if (list  == null ) {
			list = new HashMap<Time,MessageItem>();
		}
		list.put(message.date, message);
	}

	public void refreshConversation(MessageLayer messageLayer) {
		// Only raises the layer's redraw flag; nothing is reloaded here.
		messageLayer.wantsRefreshDisplay.set(true);
	}
}
