/*
 * Android service that tracks internet reachability in layers and relays multiplayer game events
 * to the rest of the app as broadcasts. A one-second timer calls updateHardwarestatus, which reads
 * ConnectivityManager into the shared hardwareEnabled and hardwareUp flags and resets networkUp
 * and channelUp when the connection drops. isChannelLive, isNetworkLive, isHardwareUp and
 * isHardwarePossible then test those layers from the top down and log stats events for the layer
 * that fails. Game messages reach the udp* and *Callback methods, which split "::"-separated
 * strings, query the game server through MobileNetwork.jsonUrlWithCallback and announce results
 * with sendIntentToMain. The static instance must be set with setStaticInstance before get() and
 * the static helpers can reach the service, and appBackground stops the timer and pings that
 * appForeground restarts.
 */
package com.calvanix.outlawsniper.MobileNetworking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.netserv3g.NetworkPlayerObject;
import com.calvanix.outlawsniper.netserv3g.PlayableCharacters;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2d.nodes.CCDirector;
import org.json.JSONObject;

public class MobileNetworkService extends Service {
	
	/**
	 * Assigned only through setStaticInstance; while it is null, get() reports an error and the
	 * static helpers skip their work.
	 */
	static MobileNetworkService instance = null;
	/**
	 * The same binder is returned for every bind, so all bound clients receive this one service
	 * object.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Walks the layers in the same order as isChannelLive and returns a message for the first flag
	 * that is false; with every flag true it returns the unknown-failure string.
	 */
	public String networkFailureReason() {
		// issues may arrive incrementally, return as soon as only one is found
		
		boolean isHardware = hardwareEnabled.get();
		if (!isHardware) return getString(R.string.unable_to_connect_to_internet_an_internet_connection_is_required_);
		isHardware = hardwareUp.get();
		if (!isHardware) return getString(R.string.unable_to_connect_to_internet_an_internet_connection_is_required_);
		boolean isNetworkUp = networkUp.get();
		if (!isNetworkUp) return getString(R.string.unable_to_connect_to_internet_an_internet_connection_is_required_);
		boolean isChannelUp = channelUp.get();
		if (!isChannelUp) return getString(R.string.unable_to_connect_to_internet_an_internet_connection_is_required_);
		// none found
		return getString(R.string.unknown_failure);
	}
	
	public static  void setStaticInstance(MobileNetworkService inst) {
		instance = inst;
	}
	
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException(); 
    }
	
	
	/**
	 * In-process binder: getService hands bound clients the enclosing service directly, with no
	 * IPC.
	 */
	public class LocalBinder extends Binder {
        public MobileNetworkService getService() {
            return MobileNetworkService.this;
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * Each flag is replaced with a fresh AtomicBoolean on every setupNetworkService call, so
	 * references read before a restart keep the old values.
	 */
	AtomicBoolean isSetup;
	AtomicBoolean hardwareEnabled;  // hardware possible
	AtomicBoolean dnsCached; 
	AtomicBoolean hardwareUp; // hardware connected
	/**
	 * Public so the static setChannelUp and setChannelDown can flip it; it is also cleared when
	 * the hardware link drops and on stop.
	 */
	public AtomicBoolean channelUp;
	AtomicBoolean networkUp;
	
	
	
	
	/**
	 * Broadcast intent actions and extras sent by this service
	 */
	
    public static final String CHANNEL_FLAG            = "com.calvanix.DOA.MobileNetworking.action.CHANNEL_FLAG";
    /**
     * Extra key carrying the specific event; CHANNEL_FLAG broadcasts all share one action and
     * differ only in this value.
     */
    public static final String FLAG_TYPE               = CHANNEL_FLAG + "_TYPE";
	
    /**
     * These, NEW_OPP_HEALTH, OPP_NOT_AVAIL and the GAME_* flags passed to announceChannelFlag
     * travel as FLAG_TYPE values inside CHANNEL_FLAG broadcasts rather than as actions of their
     * own.
     */
    public static final String RESTART_CHANNEL         = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.RESTART_CHANNEL";
    public static final String CLEAR_RECONNECTING_MESSAGE         = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.CLEAR_RECONNECTING_MESSAGE";
    public static final String SHOW_RECONNECT_MESSAGE          = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.SHOW_RECONNECT_MESSAGE";
    
    public static final String NEW_OPP_HEALTH          = "com.calvanix.DOA.MobileNetworking.action.NEW_OPP_HEALTH";
    
    /**
     * ENDPOINT_GONE and ENDPOINT_FREE are broadcast as their own actions, each with the opponent
     * id under ENDPOINT_OPPONET_ID.
     */
    public static final String ENDPOINT_GONE     	 = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.ENDPOINT_GONE";
    public static final String ENDPOINT_FREE     	 = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.ENDPOINT_FREE";
    public static final String ENDPOINT_OPPONET_ID     = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.ENDPOINT_OPPONET_ID";
    
    
    
    
	/**
	 * GAME_OPP_SPECIAL is sent as its own action, with the item string under SPECIALITEM.
	 */
	public static final String GAME_OPP_HOLSTER 		= "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_OPP_HOLSTER";
	public static final String GAME_OPP_SPECIAL 		= "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_OPP_SPECIAL";
	public static final String SPECIALITEM	= "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.SPECIALITEM";
	
    public static final String GAME_GOT_RANDOM_OPP     = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_GOT_RANDOM_OPP";
    public static final String GAME_GOT_NET_MSG        = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_GOT_NET_MSG";
    public static final String GAME_GOT_NET_MSG_ID 	   = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.GAME_GOT_NET_MSG_ID";
    
    
    public static final String GAME_FORCE_FIGHT_START  = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_FORCE_FIGHT_START";
    public static final String GAME_BAD_GAME           = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_BAD_GAME";
    public static final String GAME_NO_WIFI            = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_NO_WIFI";
    public static final String GAME_AVATAR_UPDATE      = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_AVATAR_UPDATE";
    public static final String GAME_UPDATE             = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_UPDATE";
    /**
     * GAME_SHOT is sent as its own action, with HITPOINTS and HEALTH as int extras.
     */
    public static final String GAME_SHOT               = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_SHOT";
    public static final String VALID_GAME_START        = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.VALID_GAME_START";
    public static final String GAME_START              = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_START";
    public static final String GAME_END                = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.action.GAME_END";
    public static final String GAME_END_WIN            = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.GAME_END_WIN";
    public static final String GAME_END_LOSS           = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.GAME_END_LOSS";
    public static final String GAME_END_OPP_FORFIT     = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.GAME_END_OPP_FORFIT";
    
    public static final String HEALTH = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.HEALTH";
    public static final String HITPOINTS = "com.calvanix.DOA.netserv3g.MultiplayerNetworkService.HITPOINTS";
    public static final String OPP_NOT_AVAIL = "com.calvanix.DOA.MobileNetworking.action.OPP_NOT_AVAIL";
    
	

	ConnectivityManager connectivity;
	NetworkInfo activeNetworkInfo;
	public static String TAG = "MobileNetworkService";
	
    public void setupNetworkService() {
    	
		// isForeground becomes true here, which is how appForeground tells a running service from
		// one stopped by stopNetworkService.
		isSetup = new AtomicBoolean(false);
		hardwareEnabled = new AtomicBoolean(false);
		dnsCached = new AtomicBoolean(false);
		hardwareUp = new AtomicBoolean(false);
		networkUp = new AtomicBoolean(false);
		channelUp = new AtomicBoolean(false);
		isForeground = new AtomicBoolean(true);
		
		// All system services come from CCDirector.theApp; without it nothing is set up, no timer
		// starts and isSetup stays false.
		if (CCDirector.theApp != null) {
			WifiManager wm = (WifiManager)CCDirector.theApp.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				// The lock is created once and acquired only when not already held, so repeated
				// setup calls do not stack acquisitions; it is released only in shutdown.
				if (wifiLock == null) wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "DOAWifiLock");
				if (wifiLock != null && !wifiLock.isHeld()) {
					wifiLock.acquire();
				}
			}
			connectivity = (ConnectivityManager) CCDirector.theApp.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// Initial snapshot only; updateHardwarestatus overwrites this field on every timer
			// tick.
			activeNetworkInfo = connectivity.getActiveNetworkInfo();
			startHardwareCheck();
			// isSetup is true only on this branch, after the hardware timer has been scheduled.
			isSetup = new AtomicBoolean(true);
		} else {
	    	isSetup = new AtomicBoolean(false);
			dnsCached = new AtomicBoolean(false);
			hardwareUp = new AtomicBoolean(false);
			networkUp = new AtomicBoolean(false);
			channelUp = new AtomicBoolean(false);
		}
	}
	
	
	WifiManager.WifiLock wifiLock;
	@Override
	public void onCreate() {
		setupNetworkService();
	}
	
	
	/**
	 * Synchronized on the class like get(), so both observe the same instance assignment.
	 */
	public static synchronized boolean isMobileServiceStarted() {
		return instance != null;
	}
	
	public static void sendIntentToMain(Intent i) {
		if (get() != null) {
			get().sendBroadcast(i);
		}
	}
	
	/**
	 * Tri-state: null before onCreate and after stopNetworkService, true after setup;
	 * appForeground restarts only on null.
	 */
	AtomicBoolean isForeground = null;
	

	
	/**
	 * Setup must run before pings start, since it recreates the flags and the hardware timer that
	 * the layer checks depend on.
	 */
	public void startNetworkService() {
		setupNetworkService();
		PresenceChannel.startPings();
	}
	
	/**
	 * Cancels the hardware timer and clears every layer flag, so until the next start all live
	 * checks return false; the WiFi lock stays held.
	 */
	public void stopNetworkService() {
		// Setting null marks the service as stopped for appForeground.
		isForeground = null;
		PresenceChannel.stopPings();
		if (hardwareCheck != null) {
			hardwareCheck.cancel();
			hardwareCheck = null;
		}
		hardwareUp.set(false);
		networkUp.set(false);
		channelUp.set(false);
		isSetup.set(false);
		dnsCached.set(false);
		
	}
	

	
	
	
	
	Timer channelCheck, hardwareCheck;
	

	
	 /**
     * Starts check on data connection
     */
    public void startHardwareCheck() {
    	hardwareCheck = new Timer();
        // First run after 100 ms, then every 1000 ms on the Timer's own thread, which is why the
        // flags it writes are atomics.
        hardwareCheck.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				updateHardwarestatus();
			}
		}, 100,1*1000);
    }

    
   
    
	/**
	 * Prefers the system's active network; if there is none, scans all networks and returns the
	 * last connected one found, or null when none is connected.
	 */
	public NetworkInfo getAvailableNetwork() {
		NetworkInfo ani = connectivity.getActiveNetworkInfo();
		if (ani == null) {
			NetworkInfo[] activeNetworkInfos = connectivity.getAllNetworkInfo();
			for (NetworkInfo info: activeNetworkInfos) {
				if (info.isConnected())
					ani = info;
			}
		}
		return ani;
		
	}

	
	/**
	 * Also refreshes the shared activeNetworkInfo field as a side effect.
	 */
	public boolean isWifiConnected() {
		activeNetworkInfo = getAvailableNetwork();
		
		boolean isWifi = false;
		
		if (activeNetworkInfo != null) {
			int networkType = activeNetworkInfo.getType();
			isWifi = networkType == ConnectivityManager.TYPE_WIFI;
		}
		return isWifi;
	}
    
	
	
	/**
	 * Maps a null network or an unavailable one to hardwareEnabled and hardwareUp false; an
	 * available network sets hardwareEnabled and tracks isConnected in hardwareUp.
	 */
	public void updateHardwarestatus() {
		
		activeNetworkInfo = getAvailableNetwork();
		
		if (activeNetworkInfo != null) {

			
			
			boolean hardwarePossible = activeNetworkInfo.isAvailable();
			if (hardwarePossible) {
				hardwareEnabled.set(true);
				boolean hardwareStatus = activeNetworkInfo.isConnected();
				// Acts only on a change of connection state, so networkUp and channelUp set
				// elsewhere are not overwritten on every tick.
				if (hardwareStatus != hardwareUp.get()) {
					// On a drop, every higher layer is cleared; on a reconnect, networkUp is set
					// true while channelUp waits for setChannelUp.
					if (false == hardwareStatus) {
						dnsCached.set(false);
						networkUp.set(false);
						channelUp.set(false);
					} else {
						networkUp.set(true);
					}
	        		hardwareUp.set(hardwareStatus);
	        	}
			} else {
				// hardwareUp is cleared without clearing the higher flags, but isHardwareUp
				// returns false first, so the higher checks are not consulted.
				hardwareEnabled.set(false);
				hardwareUp.set(false);
			}
		} else {
			
			
			
			// Diagnostic logging only; no state is taken from this loop.
			NetworkInfo[] activeNetworkInfos = connectivity.getAllNetworkInfo();
			if (connectivity.getActiveNetworkInfo() == null) MLog.e("NULLNET", "connection is null!");
			MLog.e("NULLNET", "No network " );
			for (NetworkInfo info: activeNetworkInfos) {
				MLog.e("NULLNET", "TypeName:" + info.getTypeName() + " : SubTypeName: " + info.getSubtypeName() + " : ConnReson " + info.getReason()  + " -- " + info + " avail " + info.isAvailable() );
				if (info.isConnected()) {
					MLog.d("NULLNET", "Connected! " + info.isAvailable());
				}
			}
			if (connectivity.getActiveNetworkInfo() == null) MLog.e("NULLNET", "connection is null!");
			
			
			hardwareEnabled.set(false);
			hardwareUp.set(false);
		}
		
		
	
		
	}
	
	
	
	
	

	/**
	 * Releases the WiFi lock taken in setupNetworkService; always returns true.
	 */
	public boolean shutdown() {
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			MLog.i(TAG, "WiFi Lock released!");
		}
		return true;
	}
	
	
	/**
	 * Lowest layer, read straight from the flag the timer maintains; a stats event is logged on
	 * each false result.
	 */
	public boolean isHardwarePossible() {
		boolean ret = hardwareEnabled.get();
		
		if (!ret) {
			StatsWrapper.event("No internet - hardware not possible");
		}
		return ret;
	}
	
	public boolean isHardwareUp() {
		boolean ret = false;
		if (isHardwarePossible()) {
			ret = hardwareUp.get();
			if (!ret) {
				StatsWrapper.event("No internet - hardware possible but not connected");
			}
		}
		return ret;
	}
	
	/**
	 * Recomputes networkUp on every call from MobileNetwork's failure counter: a count of 8 or
	 * more gives false, 7 or fewer gives true, so it overrides whatever updateHardwarestatus last
	 * stored.
	 */
	public boolean isNetworkLive() {
		boolean ret = false;
		if (isHardwareUp()) {
			
			if (MobileNetwork.get().failureCounter.get() > 7) {
				networkUp.set(false);
			} else {
				networkUp.set(true);
			}
			
			
			
			ret =  networkUp.get();
			if (!ret) {
				// The DNS event is an extra breakdown; the general network event is logged either
				// way.
				if (!MobileNetwork.get().dnsUp.get()) {
					StatsWrapper.event("No internet - hardware up but dns not warm");
				} 
				
				StatsWrapper.event("No internet - hardware up but network not live");
			}
		}
		return ret;
	}
	
	
	public boolean isChannelLive() {
		boolean ret = false;
		if (isNetworkLive()) {
			ret = channelUp.get();
			if (!ret) {
				StatsWrapper.event("No internet - network up but channel not live");
			}
		}
		return ret;
	}

	/**
	 * Reports an error when no instance has been set but still returns null, so callers must
	 * null-check.
	 */
	public static synchronized MobileNetworkService get() {
		if (instance == null) {
			Exception e = new Exception("Must first establish the service connection and static instance");
			Options.reportError(e);
		} 
		return instance;
	}
	
	/**
	 * Online requires a live network plus successful presence pings; channelUp is not consulted
	 * here.
	 */
	public boolean isOnline() {
		boolean ret = false;
		if (isNetworkLive()) {
			MLog.d("onlineCheck", "isOnline 1");
			ret = PresenceChannel.isOnline();
			if (!ret) {
				StatsWrapper.event("No internet - channel up but pings failed");
				MLog.d("ONLINE", "NOT ONLINE");
				// These re-checks only add log lines, but they also fire stats events again and
				// recompute networkUp.
				if (isHardwareUp()) {
					MLog.d("ONLINE", "hardware ok");
				} else {
					MLog.d("ONLINE", "hardware down");
				}
				
				if (isNetworkLive()) {
					MLog.d("ONLINE", "network ok");
				} else {
					MLog.d("ONLINE", "network down");
				}
				MLog.d("ONLINE", "pings took too long");
			}
		} else {
			MLog.d("onlineCheck", "offline network");
			StatsWrapper.event("No internet - channel not up");
			MLog.d("ONLINE", "NOT ONLINE");
			if (isHardwareUp()) {
				MLog.d("ONLINE", "hardware ok");
			} else {
				MLog.d("ONLINE", "hardware down");
			}
			
			if (isNetworkLive()) {
				MLog.d("ONLINE", "network ok");
			} else {
				MLog.d("ONLINE", "network down");
			}
		}
		return ret;
	}
	
	
	public static void setChannelUp() {
		if (get() != null) {
			get().channelUp.set(true);
		}
	}
	
	/**
	 * The stats event is logged even when no instance is set.
	 */
	public static void setChannelDown() {
		if (get() != null) get().channelUp.set(false);
		StatsWrapper.event("No internet - mark channel down");
	}
	
	/**
	 * Restarts only after a stop has nulled isForeground; a second call while running does
	 * nothing.
	 */
	public void appForeground() {
		if (isForeground == null) {
			startNetworkService();
		} 
	}
	
	public void appBackground() {
		// just pause the net
		stopNetworkService();
	}
	
	/************************************************************ GAME CHARACTER SPECIFIC METHODS ****************************************************************************/
	
	public void logFightStart(String odid, Date start, String iStartedFight) {
		// Spaces and colons in Date.toString become underscores, so "a b:c" is sent as "a_b_c" in
		// the query string.
		String startTime = start.toString().replace(' ', '_').replace(':', '_');
		
		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) 
			{
				MLog.i(TAG, "fight start log completed successfully");
			} 
			
			public void failurecallback(JSONObject data)
			{
				MLog.e(TAG, "fight start log completed UNsuccessfully");
			}
		};
		
		// Fire-and-forget: both callbacks only log, so a failed report is not retried.
		MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl + "/multi/setFightInitiatorOpponentAndStartTime?did="+MobileNetwork.get().myDeviceId+"&opponentId="+odid+"&startTime=" + startTime + "&initiatorId="+iStartedFight, cb);
	}
	
	
	
	public void logFightEnd(String winnerId, Date end, String reasonForMatchEnd) {
		String endTime = end.toString().replace(' ', '_').replace(':', '_');
		MLog.i(TAG, "fight end = " + endTime + ", winnerId = " + winnerId + ", end reason = " + reasonForMatchEnd);
		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) 
			{
				MLog.i(TAG, "fight end log completed successfully");
			} 
			
			public void failurecallback(JSONObject data)
			{
				MLog.e(TAG, "fight end log completed UNsuccessfully");
			}
		};
		MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl + "/multi/setFightWinnerEndTimeAndMatchResult?did="+MobileNetwork.get().myDeviceId+"&winnerId="+winnerId+"&endTime=" + endTime + "&matchEndReason="+reasonForMatchEnd, cb);
	}
	
	
	/**
	 * Every flag goes out under the single CHANNEL_FLAG action, so receivers register for that
	 * action and switch on FLAG_TYPE.
	 */
	public void announceChannelFlag(String flagType) {
		Intent i = new Intent(MobileNetworkService.CHANNEL_FLAG);
		i.putExtra(MobileNetworkService.FLAG_TYPE, flagType);
		sendIntentToMain(i);
	}
	
	
	private void announceChannelRestart() {
		announceChannelFlag(RESTART_CHANNEL);
	}
	
	protected void announceClearChannelReconn() {
		announceChannelFlag(CLEAR_RECONNECTING_MESSAGE);
	}
	
	protected void announceShowReconnectMessage() {
		announceChannelFlag(SHOW_RECONNECT_MESSAGE );
	}
	
	protected void announceNewOppHealthSet() {
		announceChannelFlag(NEW_OPP_HEALTH);
	}
	
	private void announceEndpointGone(String odid) {
		Intent i = new Intent(ENDPOINT_GONE);
		i.putExtra(ENDPOINT_OPPONET_ID, odid);
		sendIntentToMain(i);
	}
	
	private void announceEndpointFree(String odid) {
		Intent i = new Intent(ENDPOINT_FREE);
		i.putExtra(ENDPOINT_OPPONET_ID, odid);
		sendIntentToMain(i);
	}

	private void announcePlayerShot(int hp, int health) {
		Intent i = new Intent(GAME_SHOT);
		i.putExtra(HITPOINTS, hp);
		i.putExtra(HEALTH, health);
		sendIntentToMain(i);
	}
	
	/**
	 * Defaults to 100 until setOppHealth stores a synced value.
	 */
	public AtomicInteger oppHealthFromSync = new AtomicInteger(100);
	public AtomicReference<String> oppDidFromSync = new AtomicReference<String>(null);

	
	/**
	 * Uses the same GAME_GOT_RANDOM_OPP flag as a server-matched opponent, so receivers handle a
	 * bot like any random opponent.
	 */
	public void forceBotRandomChallenge() {
		
		NetworkPlayerObject.get().forceBot();
		announceRandomOpp();
		
		
	}
	
	
	
	public void clearPendingChallenge() {
		announceChannelFlag(OPP_NOT_AVAIL);
	}
	
	public void randomShootoutCallback(JSONObject data) {
		MLog.d(TAG, "data " + data);
		NetworkPlayerObject.get().updateOpponet(data);
		announceRandomOpp();
		MLog.d(TAG, "Got random shootout callback");
	}
	
	/**
	 * VALID_GAME_START goes out before the opponent update and GAME_START only after it.
	 */
	public void challengeShootoutCallback(JSONObject data) {
		announceValidGame();
		 
		NetworkPlayerObject.get().updateOpponet(data, data);
		announceGameStart();
	}
	

	public void gotChallengeCallback(String msg) {
		
		// Takes the text after the first "::" and strips newlines, so "X::abc\n" gives "abc"; a
		// message without "::" throws ArrayIndexOutOfBoundsException.
		String opponet = msg.split("::")[1];
		opponet = opponet.replace("\n", "");
		
		
		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) 
			{
				challengeShootoutCallback(data);
			} 
			
			public void failurecallback(JSONObject data)
			{
				MLog.e(TAG, "gotChallengeCallback completed unsuccessfully");
			}
		};
		
		MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl+ "/multi/getPlayer" + "?odid=" + opponet + "&did="+GlobalDID.getDeviceId(), cb );
	}
	
	/**
	 * Parses like gotChallengeCallback but routes the fetched player through
	 * randomShootoutCallback, which announces a random opponent rather than a game start.
	 */
	public void gotOppCallback(String msg) {
		MLog.d("FighStarter", "gotOppCallback");
		String opponet = msg.split("::")[1];
		opponet = opponet.replace("\n", "");
		
		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) 
			{
				MLog.d("FighStarter", "gotOppCallback " + data);
				randomShootoutCallback(data);
			} 
			
			public void failurecallback(JSONObject data)
			{
				MLog.e(TAG, "gotChallengeCallback completed unsuccessfully");
			}
		};
		
		MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl+ "/multi/getPlayer" + "?odid=" + opponet + "&did="+GlobalDID.getDeviceId(), cb );
	}
	

	public void announceBadGame() {
		announceChannelFlag(GAME_BAD_GAME);
	}

	
	public void announceOppHolstered() {
		announceChannelFlag(GAME_OPP_HOLSTER);
	}
	
	public void announceOppSpecial(String item) {
		MLog.i(TAG, "announceOppSpecial relayMessage " + item);
		Intent i = new Intent(GAME_OPP_SPECIAL);
		i.putExtra(SPECIALITEM, item);
		sendIntentToMain(i);
	}
	
	public void announceForceFightStart() {
		announceChannelFlag(GAME_FORCE_FIGHT_START);
	}
	
	public void announceAvatarUpdate() {
		
	}
	
	
	
	public void announceGameUpdate() {
		announceChannelFlag(GAME_UPDATE);
	}
	
	
	public void announceValidGame() {
		announceChannelFlag(VALID_GAME_START);
	}
	
	public void announceGameStart() {
		announceChannelFlag(GAME_START);
	}
	
	
	
	public void announceOpponetKilled() {
		announceChannelFlag(GAME_END_WIN);
	}
	
	public void announceOpponetRunaway() {
		announceChannelFlag(GAME_END_OPP_FORFIT);
	}
	
	public void announceRandomOpp() {
		announceChannelFlag(GAME_GOT_RANDOM_OPP);
	}
	
	public void announceNewMessage(String msg) {
		announceChannelFlag(GAME_GOT_NET_MSG);
	}

	
	
	/**
	 * The udp* methods map incoming game events one-to-one onto broadcasts.
	 */
	public void udpPlayerRunaway() {
		announceOpponetRunaway();
	}
	

	public void udpOppHolstered() {
		MLog.d(TAG, "oppHolstered");
		announceOppHolstered();
	}
	
	
	
	public void udpOppSpecial(String item) {
		announceOppSpecial(item);
	}
	
	public void udpStartFight() {
		MLog.d(TAG, "startFight");
		announceForceFightStart();
	}
	public void udpPlayerShot(int hp, int healthpayload) {
		announcePlayerShot(hp, healthpayload);
	}
	
	public  void fetchAllBots () {
		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) 
			{
				newFreePlayerAvatarsCallback(data, MainActivity.player_type.stranger);
			} 

			public void failurecallback(JSONObject data)
			{
				
			}
		};		
		// Sends an empty odid value, unlike newFreePlayerIdsCallback, which passes a single id.
		String url = Options.baseUrl+ "/multi/getPlayers" + "?did=" + GlobalDID.getDeviceId() + "&odid=";

		MobileNetwork.get().jsonUrlWithCallback(url, cb);		
	}
	
	
	
	
	/**
	 * A message that splits into exactly two parts fetches that player id; any other shape, such
	 * as no "::" or extra segments, falls back to fetchAllBots.
	 */
	public  void newFreePlayerIdsCallback(String msg) {
		MLog.d("PlayerReplace", "newFreePlayerIdsCallback " + msg);
		String [] bits = msg.split("::");
		
		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) 
			{
				newFreePlayerAvatarsCallback(data, MainActivity.player_type.stranger);
			} 

			public void failurecallback(JSONObject data)
			{
				
			}
		};		 
		String url_ = null;
		
		/* without a player id in the message, fall back to fetching all bots */
		if (bits.length == 2) {
			url_ = Options.baseUrl+ "/multi/getPlayers" + "?odid=" + bits[1] + "&did=" + GlobalDID.getDeviceId();
			MobileNetwork.get().jsonUrlWithCallback(url_, cb);
		} else {
			fetchAllBots();
		}
		// Logs null on the fallback branch, since fetchAllBots builds its own URL.
		MLog.i(TAG, "URL_ = " + url_);
		
	}
	
	public  void getFriendsList(int numFriends) {
		WebCallBack cb = new WebCallBack() {
			public void datacallback(JSONObject data) 
			{
				newFreePlayerAvatarsCallback(data, MainActivity.player_type.friend);
			} 

			public void failurecallback(JSONObject data)
			{
				
			}
		};
		
		// A request is made only for more than one friend; 0 or 1 sends nothing and leaves the
		// friend characters unchanged.
		if (numFriends > 1) {
			MLog.i(TAG, "requesting friends from server");
			String url = Options.baseUrl+ "/friends/getFriendsList?did=" + GlobalDID.getDeviceId();
			MLog.i(TAG, "url = " + url);
			MobileNetwork.get().jsonUrlWithCallback(url, cb);
		}
	}

	
	
	
	
	
	
	/**
	 * Blocks the calling thread, polling every 500 ms until the app, its app field and all
	 * textures are ready, then replaces and caches the character list for the given type and marks
	 * characters as loaded.
	 */
	public  void newFreePlayerAvatarsCallback(JSONObject data, MainActivity.player_type type) {
		// wait until the app and all textures are loaded
		while (CCDirector.theApp == null || ((MainActivity) CCDirector.theApp).app == null
			   || !((MainActivity)  CCDirector.theApp).allTexturesLoaded.get()) {
				// An interrupt is printed and the loop keeps waiting; it leaves only when the
				// readiness checks pass.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}

		
		MLog.d("PlayerReplace", "newFreePlayerAvatarsCallback " + data);
		
		// With no character set for this type, the data is dropped and nothing is marked loaded.
		PlayableCharacters pc = ( (MainActivity) CCDirector.theApp).getPlayableCharacters(type);
			if (pc!=null) {
				pc.replacePlayableCharacters(data);
				// Caching runs after the replacement so it covers the new data rather than the
				// previous list.
				pc.cacheAllData();
				MLog.i(TAG, "did2assets size111 = " + String.valueOf(pc.did2assets.size()));
			
				if (CCDirector.theApp != null && ((MainActivity) CCDirector.theApp).app != null) {
					((MainActivity) CCDirector.theApp).app.getPlayableCharLoaded().set(true);
			
					// Sprite work is started only when MainActivity allows caching; otherwise the
					// loaded flag set above is the only signal.
					if (((MainActivity)  CCDirector.theApp).okToCacheSprites) {
						MLog.d("PlayerReplace", "okToCacheSprites ");
						((MainActivity)  CCDirector.theApp).postCharacterFetch(type);
					}
					MLog.i(TAG, "did2assets size222 = " + String.valueOf(pc.did2assets.size()));
				}
			}
	}
	
	public  void removePlayerFromLineup(String msg) {
		String [] bits = msg.split("::");
		// Needs exactly two parts and a non-empty id; setFreeInLineup below checks only the part
		// count, so it can announce an empty id.
		if (bits.length == 2 && bits[1].length() > 0) announceEndpointGone(bits[1]);
	}
	
	
	public  void setFreeInLineup(String msg) {
		String [] bits = msg.split("::");
		if (bits.length == 2) announceEndpointFree(bits[1]);
	}

	/* stores the opponent's synced health and announces it */
	
	public void setOppHealth(int health, String odid) {
		// Both values are stored before the broadcast, so receivers that read oppHealthFromSync
		// and oppDidFromSync on NEW_OPP_HEALTH see the new pair.
		oppHealthFromSync.set(health);
		oppDidFromSync.set(odid);
		announceNewOppHealthSet();
	}
	
	
	/************************************************************ END GAME CHARACTER SPECIFIC METHODS ************************************************************************/
	
}
