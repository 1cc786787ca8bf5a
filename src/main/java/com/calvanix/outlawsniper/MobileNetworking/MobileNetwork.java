/*
 * Wraps the HTTP helpers in a single shared instance that adds a device identifier, retry loops
 * and failure bookkeeping, and forwards game presence actions to PresenceChannel. get(Activity)
 * creates the instance once, and construction resolves a device id and tries the DNS lookup up to
 * three times. networkMessage serialises fetches on the instance and substitutes a
 * {"netfail":true} payload once its retries run out. jsonUrl parses that text, and
 * jsonUrlWithCallback runs jsonUrl on a new thread and hands the result to a WebCallBack. Channel
 * status changes are broadcast as intents through MobileNetworkService.
 */
package com.calvanix.outlawsniper.MobileNetworking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2d.nodes.CCDirector;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileNetwork extends CoreNetwork {

	static MobileNetwork instance;
	public AtomicBoolean dnsUp;
	public AtomicBoolean networkUp;
	public AtomicInteger failureCounter;
	public static String TAG = "MobileNetwork";
	public String myDeviceId;
	public static String no_internet_msg = "no internet!";
	public static final String CHANNEL_FLAG = "com.calvanix.DOA.MobileNetworking.action.CHANNEL_FLAG";
	public static final String FLAG_TYPE = "com.calvanix.DOA.MobileNetworking.action.CHANNEL_FLAG_TYPE";
	public static final String RESTART_CHANNEL = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.RESTART_CHANNEL";
	public static final String CLEAR_RECONNECTING_MESSAGE = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.CLEAR_RECONNECTING_MESSAGE";
	public static final String SHOW_RECONNECT_MESSAGE = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.SHOW_RECONNECT_MESSAGE";

	/**
	 * Skips strings containing "s452" or "Tutorial". A delimiter follows each kept item whenever
	 * more items remain, even if every later item is skipped, so ["a","x-Tutorial"] with "::"
	 * gives "a::".
	 */
	public static String filterJoinCollection(Collection<String> s, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		Iterator<String> iter = s.iterator();
		while (iter.hasNext()) {
			String str = iter.next();
			if (str.indexOf("s452") == -1 && str.indexOf("Tutorial") == -1) {
				buffer.append(str);
				if (iter.hasNext()) {
					buffer.append(delimiter);
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * For example, ["a","b","c"] with "," gives "a,b,c", and an empty collection gives "".
	 */
	public static String joinCollection(Collection<String> s, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		Iterator<String> iter = s.iterator();
		while (iter.hasNext()) {
			buffer.append(iter.next());
			if (iter.hasNext()) {
				buffer.append(delimiter);
			}
		}
		return buffer.toString();
	}

	/**
	 * The activity is used only on the first call. Later calls return the existing instance and
	 * ignore the argument. The method is synchronized so that concurrent first calls cannot build
	 * two instances.
	 */
	public static synchronized MobileNetwork get(Activity a) {
		if (instance == null) {
			instance = new MobileNetwork(a);
		}
		return instance;
	}

	public static synchronized MobileNetwork get() {
		return MobileNetwork.get(CCDirector.theApp);
	}

	/**
	 * Throwing here prevents copies of the single shared instance.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private MobileNetwork(Activity activity) {
		setupNetwork(activity);
	}

	/**
	 * The device id falls back from the telephony id to ANDROID_ID, and then to the literal "No
	 * ID", so myDeviceId is never null after setup.
	 */
	public void setupNetwork(Activity a) {

		myDeviceId = null;
		TelephonyManager telephonyManager = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			myDeviceId = telephonyManager.getDeviceId();
		}
		if (myDeviceId == null) {
			myDeviceId = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (myDeviceId == null) {
				myDeviceId = "No ID";
			}
		}

		dnsUp = new AtomicBoolean(false);
		failureCounter = new AtomicInteger(0);
		// DNS is tried at most three times with 50 ms pauses between tries. Setup continues even
		// when every try fails; the failure is only logged.
		int numTries = 0;
		while (true) {
			if (numTries >= 3)
				break;
			dnsUp.set(CoreNetwork.warmDNSCache());
			if (dnsUp.get()) {
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			numTries++;
		}

		if (dnsUp.get() == false) {
			MLog.e("DNS", "Could not get dns after 3 tries");
		}

		// This starts true whatever the DNS result. networkMessage sets it false after exhausting
		// its retries.
		networkUp = new AtomicBoolean(true);

	}

	/**
	 * The lock on this instance lets only one fetch run at a time, so other callers can block for
	 * up to three full HTTP attempts. failureCounter is reset on success and incremented on each
	 * failed attempt, so it counts consecutive failed attempts across calls.
	 */
	public String networkMessage(String url) {
		String data = null;
		synchronized (this) {
			int numTries = 0;
			while (true) {
				if (numTries >= 3)
					break;
				MLog.d(TAG, "loading " + url);
				data = CoreNetwork.loadUrlData(url);
				if (data != null) {
					failureCounter.set(0);
					break;
				}
				MLog.e(TAG, "failed to load " + url);
				failureCounter.set(failureCounter.get() + 1);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				numTries++;
			}
		}
		// Callers never receive null from this method. After three failed attempts they get the
		// netfail JSON text, and the failure time is recorded.
		if (data == null) {
			data = "{\"netfail\":true}";
			networkUp.set(false);
			lastFailureTime = System.currentTimeMillis();
		}

		return data;
	}

	/**
	 * Milliseconds of the most recent fetch that ran out of retries. The value is 0 until such a
	 * fetch happens.
	 */
	long lastFailureTime = 0;

	public JSONObject jsonUrl(String url) {
		String jsonData = networkMessage(url);
		JSONObject jsonMsg = null;
		// networkMessage never returns null, so the else branch runs only for an empty or
		// one-character body. A body that is not valid JSON leaves jsonMsg null.
		if (jsonData != null && jsonData.length() > 1) {
			try {
				jsonMsg = new JSONObject(jsonData);
			} catch (JSONException e) {

			}
		} else {
			try {

				jsonMsg = new JSONObject("{\"netfail\":true}");
			} catch (JSONException e) {
				Options.reportErrorWithLog(e, url + "|" + jsonData);
			}

		}
		if (jsonMsg != null) {
			MLog.i(TAG, "JSON MESSAGE = " + jsonMsg.toString());
		} else {
			MLog.i(TAG, "null json msg");
		}
		return jsonMsg;
	}

	/**
	 * The request runs on a new thread, and the callback is invoked on that thread. Up to four
	 * jsonUrl calls are made, retrying only while the result is null, which happens when a body
	 * fails to parse. A netfail object ends the loop and goes to failurecallback, as does a final
	 * null.
	 */
	public void jsonUrlWithCallback(final String url, final WebCallBack cb) {

		Thread t = new Thread(new Runnable() {
			public void run() {
				JSONObject ob = null;
				int nt = 0;
				while (true) {
					if (nt >= 4)
						break;
					ob = jsonUrl(url);
					if (ob != null)
						break;
					MLog.d(TAG, "Couldnot get url, trying again");
					nt++;
				}
				if (ob == null || ob.has("netfail")) {
					cb.failurecallback(ob);
				} else {
					cb.datacallback(ob);
				}
			}
		});
		t.start();
	}

	/**
	 * The user is always marked busy first. A random game takes precedence over startGame. A
	 * challenge is not started when oid contains "s452" or "Tutorial", and oid must be non-null on
	 * that path.
	 */
	public void unregisterAllUpdatesFromUser(boolean startGame, String oid, boolean randomGame, boolean forceBot) {
		Log.i(TAG, "FighStarter 2 unregisterAllUpdatesFromUser ");
		PresenceChannel.setBusy();
		if (randomGame) {
			Log.i(TAG, "FighStarter 2 startRandomGame ");
			PresenceChannel.startRandomGame();
		} else if (startGame) {
			Log.i(TAG, "FighStarter 2 NOT startRandomGame");
			if (oid.indexOf("s452") == -1 && oid.indexOf("Tutorial") == -1) {
				Log.i(TAG, "FighStarter 3 NOT startRandomGame");
				PresenceChannel.startChallengeGame(oid);
			}
		}
	}

	public void msgPlayerRanAway() {
		PresenceChannel.sendRunAway();
	}

	public void sendHolsterMessage() {
		PresenceChannel.sendHolstered();
	}

	public void forceFightStart() {
		PresenceChannel.sendForceFightStart();
	}

	private void announceChannelRestart() {
		announceChannelFlag(RESTART_CHANNEL);
	}

	protected void announceClearChannelReconn() {
		announceChannelFlag(CLEAR_RECONNECTING_MESSAGE);
	}

	protected void announceShowReconnectMessage() {
		announceChannelFlag(SHOW_RECONNECT_MESSAGE);
	}

	/**
	 * The flag is carried as the FLAG_TYPE extra of an intent whose action is CHANNEL_FLAG.
	 */
	public void announceChannelFlag(String flagString) {
		final Intent intent = new Intent(CHANNEL_FLAG);
		intent.putExtra(FLAG_TYPE, flagString);
		MobileNetworkService.sendIntentToMain(intent);
	}

}
