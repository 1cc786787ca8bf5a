/*
 * Static wrapper that sends gameplay analytics to FlurryAgent and Kontagent. A shared
 * SessionAccumulator counts fights and fight-end reasons; reportSessionStats sends those counts as
 * one Flurry event, and resetSessionStats starts a fresh count. startActivity opens the Flurry and
 * Kontagent sessions, and endActivity closes the Flurry one. The event overloads join tag and
 * name, send every parameter to Flurry and forward one value to Kontagent through KontagentEvent.
 * kontagentInstallSource classifies a referrer string by trying the tapjoy, utm_source and
 * invite-code parsers in turn, and revenue goes through reportRev.
 */
package com.calvanix.outlawsniper.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.kontagent.Kontagent;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;

import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;
import org.json.JSONObject;

public class StatsWrapper {
	private static final String TAG = "StatsWrapper";
	/**
	 * Shared by every static recorder below; resetSessionStats replaces it rather than clearing
	 * it.
	 */
	public static SessionAccumulator sessionStats = new SessionAccumulator();

	public static void resetSessionStats() {
		sessionStats = new SessionAccumulator();
	}

	public static void reportSessionStats() {
		HashMap<String,String> reportMap = new HashMap<String,String>();
		// Counts are turned into strings because the Flurry parameter map takes String values;
		// "fight" is always present, possibly as "0".
		for(String key : sessionStats.getParams().keySet()) {
			reportMap.put(key, String.valueOf(sessionStats.getParams().get(key)));
		}
		FlurryAgent.onEvent("SessionStats",reportMap);
	}

	public static void recordFight() {
		sessionStats.add("fight");
	}

	public static void recordFightEnd(String reason) {
		sessionStats.add(reason);
	}

	/**
	 * Falls back to version "0" when the package lookup fails; install_source is sent only when it
	 * is non-null.
	 */
	public static void setFlurrySegments(String level,String install_source) {
		HashMap<String,String> userInfo = new HashMap<String,String>();
		String v_rev = "0";
		try {
			v_rev = CCDirector.theApp.getPackageManager().getPackageInfo(CCDirector.theApp.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		userInfo.put("version", v_rev);
		userInfo.put("level", level);

		if(install_source!=null) {
			userInfo.put("install_source",install_source);
		}
		FlurryAgent.onEvent("UserInfo",userInfo);
	}

	/**
	 * Pairs with endActivity. The order is: Flurry session, Kontagent session, device info with a
	 * fixed major 1 and minor 0 plus the versionCode (0 if the lookup fails), then a heartbeat;
	 * the elapsed Kontagent start-up time is logged.
	 */
	public static void startActivity(Context activity) {
		FlurryAgent.onStartSession(activity, Options.flurryID);

		long t1 = System.currentTimeMillis();
		Kontagent.startSession(Options.getKontagentId(),activity,"production",false);
		int v_rev = 0;
		try {
			v_rev = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		HashMap <String, String> params = new HashMap<String, String>();
		params.put("v_maj", "1");
		params.put("v_min", "0");
		params.put("v_rev",  String.valueOf(v_rev));
		Kontagent.sendDeviceInformation(params);
		Kontagent.heartbeat();
		long t2 = System.currentTimeMillis();
		MLog.d("timer","kontagent start up " + (t2-t1));


	}

	public static void endActivity(Context activity) {
		FlurryAgent.onEndSession(activity);
	}

	/**
	 * Tag and name are joined with " - ", so event("Shop","Open") sends the event "Shop - Open".
	 */
	public static void event(String tag, String name) {
		String e = tag + " - " + name;
		event(e);
	}

	/**
	 * The name goes to Kontagent both as st1 and as the custom event name.
	 */
	public static void event(String name) {
		FlurryAgent.onEvent(name);
		KontagentEvent(name,null, null, name) ;

	}


	public static void event(String tag, String name, String param1, String paramVal) {
		String e = tag + " - " + name;
		event(e,param1,paramVal);
	}	

	public static void event(String tag, String name, String param1, String paramVal, String param2, String val2) {
		String e = tag + " - " + name;
		event(e,param1,paramVal,param2,val2);
	}

	
	
	/**
	 * Flurry gets the full parameter, while Kontagent gets an event named by paramVal with st1 =
	 * name and st2 = param1. For example, event("Share - invite accepted!","source","email") sends
	 * the Kontagent event "email".
	 */
	public static void event(String name, String param1, String paramVal) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put(param1, paramVal);
		FlurryAgent.onEvent(name, params);
		KontagentEvent(name,param1, null, paramVal) ;
	}

	/**
	 * Only the first key and value reach Kontagent; if two keys are equal, the Flurry map keeps
	 * the later value.
	 */
	public static void event(String name, String param1, String val1, String param2, String val2) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put(param1, val1);
		params.put(param2, val2);
		FlurryAgent.onEvent(name, params);
		KontagentEvent(name,param1, null, val1) ;
	}
	
	public static void event(String name, String param1, String val1, String param2, String val2,String param3, String val3) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put(param1, val1);
		params.put(param2, val2);
		params.put(param3, val3);
		FlurryAgent.onEvent(name, params);
		KontagentEvent(name,param1, null, val1) ;
	}
	
	public static void event(String name, String param1, String val1, String param2, String val2,String param3, String val3,String param4, String val4,String param5, String val5) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put(param1, val1);
		params.put(param2, val2);
		params.put(param3, val3);
		params.put(param4, val4);
		params.put(param5, val5);
		FlurryAgent.onEvent(name, params);
		KontagentEvent(name,param1, null, val1) ;
	}
	
	
	
	/**
	 * Null fields are left out of the map rather than sent as null; the fourth argument names the
	 * event.
	 */
	public static void KontagentEvent(String st1,String st2,String st3,String name) {
		HashMap<String,String> event = new HashMap<String,String>();
		if(st1!=null) event.put("st1", st1);
		if(st2!=null) event.put("st2", st2);
		if(st3!=null) event.put("st3", st3);
		Kontagent.customEvent(name, event);
	}

	public static void KontagentPageView(String name) {
		HashMap<String,String> event = new HashMap<String,String>();
		event.put("u", name);
		Kontagent.pageRequest(event);
	}
	
	/**
	 * Matches any string containing "tapjoy" and takes the dot-separated segments after the first
	 * as st1 and st2. On the sample below, st1 is "Offerwall" and st2 is "FreeCashMonsterVictory".
	 */
	public static boolean isTapjoyRef(String s,HashMap<String,String> params) {
		//utm_source=tapjoy.Offerwall.FreeCashMonsterVictory
		if (s.indexOf("tapjoy") != -1) {
			String [] parts = s.split("\\.");
			if(parts.length >=2) {
				params.put("st1",parts[1]);
			}
			if(parts.length >=3) {
				params.put("st2",parts[2]);
			}
			return true;
		}
		else {
			return false;
		}
	}
	public static boolean isAdMobRef(String s,HashMap<String,String> params) {
		//"utm_source=admob&utm_campaign=Global%20iOS&utm_term=35619508"
		if (s.indexOf("utm_source=") != -1) {
			// The base URL is only a carrier, so that Uri can parse s as a query string.
			Uri uri = Uri.parse("http://bla.com/?"+s);
			
			String source = uri.getQueryParameter("utm_source");
			params.put("st1",source);
			String camp = uri.getQueryParameter("utm_campaign");
			if(camp!=null) {
				params.put("st2",camp);
			}
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * On a match, st1 becomes the fixed label "inviteCode", the optional source parameter becomes
	 * st2, and the code itself is sent to the server through reportInviteCodesToAppEngine.
	 */
	public static boolean isFriendInvite(String s,HashMap<String,String> params) {
		if (s.indexOf("ic=") != -1) {
			Uri uri = Uri.parse("http://bla.com/?"+s);	
			String source = uri.getQueryParameter("ic");
			params.put("st1","inviteCode");
			String camp = uri.getQueryParameter("source");
			if(camp!=null) {
				params.put("st2",camp);
			}
			MLog.i(TAG,"caught invite code: " + s);
			reportInviteCodesToAppEngine(source,camp);
			return true;
		}
		else {
			MLog.i(TAG,"NOT invite code: " + s);
			return false;
		}
	}

	/**
	 * st1 must be non-null, since each parser calls indexOf on it. The parsers run in order, so a
	 * tapjoy string is never read as a utm_source one, and a string with both utm_source= and ic=
	 * is taken as an ad source without reporting an invite. Unmatched strings are sent raw as st1,
	 * and the device ANDROID_ID is added as su before the install is reported.
	 */
	public static void kontagentInstallSource(String st1) {
		String tu = "ad";
		String secureId = Settings.Secure.getString(CCDirector.theApp.getContentResolver(), Settings.Secure.ANDROID_ID);
		HashMap<String,String> params = new HashMap<String,String>();
		boolean success = isTapjoyRef(st1,params);
		if(!success) {
			success = isAdMobRef(st1,params);
		}
		if(!success) {
			success = isFriendInvite(st1,params);
		}
		if(!success) {
			params.put("st1",st1);
		}
		params.put("su",secureId);
		Kontagent.undirectedCommunicationClick(false, tu, params);
		Kontagent.applicationAdded(params);
	}

	/**
	 * Logs a Flurry event for the accepted invite, then requests the reward URL with the
	 * URI-encoded code; both callbacks only log the outcome.
	 */
	public static void reportInviteCodesToAppEngine(String ic,String source) {
		WebCallBack cb = new WebCallBack() {

			@Override
			public void datacallback(JSONObject data) {
				MLog.i(TAG,"invite codes successfully reported!");
			}

			@Override
			public void failurecallback(JSONObject data) {
				MLog.i(TAG,"invite codes NOT ABLE TO REPORT TO APP ENGINE");
			}

		};
		event("Share - invite accepted!","source",source);
		MLog.i(TAG,"reporting invite codes "+ic + " to Appengine");
		String url = Options.baseUrl + "/invite/giveReward?inviteCode="+Uri.encode(ic);
		MLog.i(TAG,"url = " + url);
		MobileNetwork.get().jsonUrlWithCallback(url,cb);
	}

	public static void recordTJ(String val) {
		reportRev("advertisement",val);
	}

	/**
	 * val must be an integer string, or Integer.valueOf throws here before reportRev's catch.
	 * Seventy percent is kept, so "100" becomes "70.0" and is reported as 70.
	 */
	public static void recordIAP(String val) {
		Integer v = Integer.valueOf(val);
		double cents = v*0.70;
		reportRev("direct",String.valueOf(cents));
	}

	/**
	 * val is parsed as a float and rounded to the nearest integer, so "12.6" reports 13; a
	 * non-numeric val is dropped without any report.
	 */
	public static void reportRev(String type,String val) {
		//tu is I think a string and revenue amount is an Integer
		try {
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("tu", type);
			Float tempf = Float.parseFloat(val);
			Integer tempi = new Integer(Math.round(tempf));
			Kontagent.revenueTracking(tempi,params);
		} catch (NumberFormatException e) {}
	}

}
