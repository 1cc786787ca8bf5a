/*
 * Builds the text commands of a presence and matchmaking protocol and writes them to the channel
 * returned by TCPChannel.get(). Fields are joined with "::". Messages for the opponent are wrapped
 * as RELAY%%device%%message and are sent only when the opponent is not a bot. A single-thread
 * scheduler runs sendBroadcastPing every PING_FREQ ms between startPings and stopPings. Each tick
 * reports health, resyncs player lists on alternate ticks, and replaces the channel when no
 * datagram has arrived for over ten seconds. freeOnServer tracks the last busy or free state that
 * was sent.
 */
package com.calvanix.outlawsniper.MobileNetworking;

import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.cachedScenes.PvPShootout;
import com.calvanix.outlawsniper.netserv3g.NetworkPlayerObject;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.nodes.CCDirector;

public class PresenceChannel {

	// client messages
	static final String SET_BUSY = "SET_BUSY";
	static final String SET_FREE = "SET_FREE";
	static final String REMOVE_LISTEN = "REMOVE_LISTEN";
	static final String SET_LEVEL = "SET_LEVEL";
	static final String GET_FREE = "GET_FREE";
	static final String PING = "PING";
	static final String SYNC_PLAYERS = "SYNC_PLAYERS";

	// matchmaking messages
	static final String MSG_ADD_PLAYER = "MSG_ADD_PLAYER";
	static final String MSG_REMOVE_PLAYER = "MSG_REMOVE_PLAYER";
	static final String MSG_NO_OPP = "MSG_NO_OPP";
	static final String MSG_NO_OPP_CHAL = "MSG_NO_OPP_CHAL";
	static final String MSG_GOT_OPP = "MSG_GOT_OPP";
	static final String MSG_GOT_CHALLENGE = "MSG_GOT_CHALLENGE";
	static final String MSG_FREE_PLAYERS = "MSG_FREE_PLAYERS";
	static final String MSG_ROUTING = "MSG_ROUTING";
	static final String MSG_START_RANDOM = "MSG_START_RANDOM";
	static final String MSG_START_CHALLENGE = "MSG_START_CHALLENGE";

	// to opponet
	public static final String MSG_HELLO = "MSG_HELLO";
	static final String MSG_ESTABLISHED = "MSG_ESTABLISHED";
	static final String MSG_RAN_AWAY = "MSG_RAN_AWAY";
	static final String MSG_HOLSTERED = "MSG_HOLSTERED";
	static final String MSG_FORCE_FIGHT = "MSG_FORCE_FIGHT";
	static final String MSG_SHOT = "MSG_SHOT";
	static final String MSG_ITEM = "MSG_ITEM";
	static final String MSG_BAD_GAME = "BAD_GAME";
	public static AtomicBoolean freeOnServer = new AtomicBoolean(false);

	/**
	 * No reference to the channel is kept. Each send looks it up again, so after
	 * TCPChannel.invalidate the next call uses whatever TCPChannel.get then returns.
	 */
	public static UDPCore getActiveChannel() {
		return TCPChannel.get();
	}

	public static void sendMessage(String msg) {
		UDPCore channel = getActiveChannel();
		channel.sendMessage(msg);
	}

	public static void respondBadGame(String did) {
		relayMessage(MSG_BAD_GAME, did);
	}

	/**
	 * For example, relayMessage("MSG_SHOT::20::80", "d1") sends "RELAY%%d1%%MSG_SHOT::20::80".
	 * Nothing is sent when the opponent is a bot.
	 */
	public static void relayMessage(String msg, String device) {
		if (NetworkPlayerObject.get().getOpponet().getIsBot() == false)
			sendMessage("RELAY%%" + device + "%%" + msg);
	}

	/**
	 * SET_BUSY is sent on every call, and the flag is cleared so that the next setFree sends
	 * again.
	 */
	public static void setBusy() {
		sendMessage("SET_BUSY::" + GlobalDID.getDeviceId());
		freeOnServer.set(false);
	}

	/**
	 * SET_FREE is sent only when the state changes from busy to free. Repeated calls send once
	 * until setBusy runs.
	 */
	public static void setFree() {

		if (freeOnServer.get() == false) {
			freeOnServer.set(true);
			sendMessage("SET_FREE::" + GlobalDID.getDeviceId());
		}
	}

	public static void removeListeners(String idsToRemove) {
		// Strings of length 0 or 1 are not sent.
		if (idsToRemove.length() > 1) {
			sendMessage("REMOVE_LISTEN::" + idsToRemove);
		}
	}

	/**
	 * If players are not ready, the vector stays empty, the joined string is "", and nothing is
	 * sent. Ids containing "s452" or "Tutorial" are dropped by filterJoinCollection.
	 */
	public static void syncPlayerStatus(MainActivity.player_type type) {
		MainActivity ma = (MainActivity) CCDirector.theApp;

		Vector<String> mPlayable_chars = new Vector<String>();
		if (ma.arePlayersReady())
			mPlayable_chars = ma.getPlayableCharacters(type).getAlloDids();

		String idsToSync = MobileNetwork.filterJoinCollection(mPlayable_chars, "::");
		if (idsToSync.length() > 1) {
			sendMessage("SYNC_PLAYERS::" + idsToSync);
		}
	}

	public static void sendHello() {
		relayMessage(MSG_HELLO, NetworkPlayerObject.get().getOpponetDid());
	}

	public static void sendEstablished() {
		relayMessage(MSG_ESTABLISHED, NetworkPlayerObject.get().getOpponetDid());
	}

	public static void sendRunAway() {
		relayMessage(MSG_RAN_AWAY, NetworkPlayerObject.get().getOpponetDid());
	}

	public static void sendHolstered() {
		relayMessage(MSG_HOLSTERED, NetworkPlayerObject.get().getOpponetDid());
	}

	public static void sendForceFightStart() {
		relayMessage(MSG_FORCE_FIGHT, NetworkPlayerObject.get().getOpponetDid());
	}

	public static void sendShot(int damage, int myhealth) {
		relayMessage(MSG_SHOT + "::" + damage + "::" + myhealth, NetworkPlayerObject.get().getOpponetDid());
	}

	public static void sendSpecialItem(String itemId) {
		relayMessage(MSG_ITEM + "::" + itemId, NetworkPlayerObject.get().getOpponetDid());
	}

	/**
	 * With a single thread, ping ticks never overlap.
	 */
	static final ScheduledExecutorService presencePingScheduler = Executors.newScheduledThreadPool(1);
	static ScheduledFuture presencePingHandler = null;
	static int num_pings = 0;
	private static final String TAG = null;

	/**
	 * The value is read only when startPings schedules the task, so a change affects only later
	 * starts.
	 */
	static int PING_FREQ = 4 * 1000;

	/**
	 * The "null" substitution only feeds the containment check, so a missing opponent takes the
	 * first branch and sends "PING::null::<health>". The else branch is used only for "s452" or
	 * "Tutorial" opponents. Health defaults to 100 unless the PvP layer is ready, in which case
	 * the health bar percentage is truncated to an int.
	 */
	public static void sendBroadcastPing() {

		String oppDid = NetworkPlayerObject.get().getOpponetDid();

		if (oppDid == null)
			oppDid = "null";

		if (oppDid.indexOf("s452") == -1 && oppDid.indexOf("Tutorial") == -1) {
			int myHealth = 100;

			MainActivity ma = (MainActivity) CCDirector.theApp;
			if (ma.isLayerReady(Tags.MamboTag.kTagPVPLayer)) {
				PvPShootout so = (PvPShootout) ma.getCachedLayer(Tags.MamboTag.kTagPVPLayer);
				myHealth = (int) so.playerHealthBar.getPercentage();
			}
			sendMessage("PING::" + NetworkPlayerObject.get().getOpponetDid() + "::" + myHealth);
		} else {
			sendMessage("PING::null::0");
		}

		// The player lists are resynced on even ticks, which is every 8 s at the 4 s period,
		// starting with the first tick because startPings resets the counter.
		if (num_pings % 2 == 0) {
			syncPlayerStatus(MainActivity.player_type.stranger);
			syncPlayerStatus(MainActivity.player_type.friend);
		}
		num_pings++;

		// At a 4 s tick, the channel is replaced between 10 and 14 s after the last datagram.
		if (System.currentTimeMillis() - getActiveChannel().lastDatagram > 10000) {
			MLog.d("TCPChannel", "Lost connection, restarting");
			TCPChannel.invalidate();
			// fetching the channel again creates a fresh connection
			getActiveChannel();
		}
	}

	public static void setLevel(int level) {
		sendMessage("SET_LEVEL::" + GlobalDID.getDeviceId() + "::" + level);
	}

	/**
	 * The device id is sent twice, as "id::id".
	 */
	public static void sendConnectMessage() {
		sendMessage(GlobalDID.getDeviceId() + "::" + GlobalDID.getDeviceId());
	}

	public static void startRandomGame() {
		sendMessage(MSG_START_RANDOM + "::" + GlobalDID.getDeviceId());
	}

	public static void startChallengeGame(String oid) {
		sendMessage(MSG_START_CHALLENGE + "::" + GlobalDID.getDeviceId() + "::" + oid);
	}

	public static void requestFreeCharacters() {
		// A fixed 5 is sent as the second field, ahead of the device id.
		MLog.d("PlayerReplace", GET_FREE + "::" + 5 + "::" + GlobalDID.getDeviceId());
		sendMessage(GET_FREE + "::" + 5 + "::" + GlobalDID.getDeviceId());
	}

	public static boolean isOnline() {
		UDPCore channel = getActiveChannel();
		return channel.isOnline();
	}

	public static boolean isOppOnline() {
		UDPCore channel = getActiveChannel();
		return channel.isOppOnline();
	}

	public static long getTimeSinceOpp() {
		UDPCore channel = getActiveChannel();
		return channel.getTimeSinceOpp();
	}

	/**
	 * Calling this while pings are already scheduled does nothing. The first ping runs after 10
	 * ms. RuntimeExceptions are caught because scheduleAtFixedRate cancels all later runs once a
	 * task throws.
	 */
	public static void startPings() {
		if (presencePingHandler == null) {
			num_pings = 0;
			final Runnable pinger = new Runnable() {
				public void run() {
					try {
						sendBroadcastPing();
					} catch (RuntimeException e) {
						MLog.d("PresenceChannel", "Ping failed: " + e);
					}
				}
			};
			presencePingHandler = presencePingScheduler.scheduleAtFixedRate(pinger, 10, PING_FREQ, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * cancel(true) may interrupt a ping that is in progress. The reset counter makes the next
	 * start resync players on its first tick.
	 */
	public static void stopPings() {
		num_pings = 0;
		if (presencePingHandler != null) {
			presencePingHandler.cancel(true);
			presencePingHandler = null;
		}
	}
}
