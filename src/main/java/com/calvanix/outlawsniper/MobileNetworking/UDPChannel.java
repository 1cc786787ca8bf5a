/*
 * Singleton UDP channel to the presence host on port "5000" and the text-protocol dispatcher that
 * TCPChannel inherits. Each incoming message stamps lastDatagram, which feeds isOnline, and is
 * then matched by substring tests in a fixed order to a handler. Most handlers forward to
 * MobileNetworkService or PresenceChannel. Fields inside a message are separated by "::". Ping
 * handling updates lastOppMessage, which feeds isOppOnline. Routing messages fill oppRouting,
 * which maps device ids to addresses.
 */
package com.calvanix.outlawsniper.MobileNetworking;

import android.util.Log;

import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.netserv3g.NetworkPlayerObject;

import java.util.concurrent.ConcurrentHashMap;

public class UDPChannel extends UDPCore {
	private static final String TAG = "UDPChannel";
	public static UDPChannel instance;
	
	
	public synchronized static UDPChannel get() {
		if (instance==null) {
			instance = new UDPChannel();
			instance.startLoop();
		}
		
		return instance;
	}
	
	
	public void handleMessage(String message) {
		// Any message counts as proof the server is reachable, even one that matches no branch.
		lastDatagram = System.currentTimeMillis();
		// Order matters because tests use indexOf: a message containing several tokens goes to the
		// first branch that matches, and "PING" also matches "REPING" messages, which handlePing
		// then ignores.
		if (message.indexOf("MSG_ROUTING")!=-1) {
			handleRouting(message);
		} else if (message.indexOf("PING")!=-1) {
			Log.i(TAG, "got message " + message);
			handlePing(message);
		} else if (message.indexOf("MSG_ESTABLISHED")!=-1) {
			NetworkPlayerObject.get().udpHoleEstablished.set(true);
		} else if (message.indexOf("MSG_HELLO")!=-1) {
            PresenceChannel.sendEstablished();
        } else if (message.indexOf("MSG_HOLSTERED")!=-1) {
            MobileNetworkService.get().udpOppHolstered();
        } else if (message.indexOf("MSG_ITEM")!=-1) {
            // For example "MSG_ITEM::gun" passes "gun"; a message without "::" has only one field
            // and is logged as invalid.
            String[] bits = message.split("::");
            if (bits.length > 1) {
                String holsteringfor = bits[1];

                try {
                    MobileNetworkService.get().udpOppSpecial(holsteringfor);
                } catch (NumberFormatException ne) {
                    ne.printStackTrace();
                }
            } else {
                MLog.d(TAG, message + " is not valid");
            }
		} else if (message.indexOf("MSG_RAN_AWAY")!=-1) {
            MobileNetworkService.get().udpPlayerRunaway();
        } else if (message.indexOf("MSG_FORCE_FIGHT")!=-1) {
			MobileNetworkService.get().udpStartFight();

		} else if (message.indexOf("MSG_GOT_OPP") != -1) {
			MobileNetworkService.get().gotOppCallback(message);
		} else if (message.indexOf("MSG_NO_OPP_CHAL") != -1) {
			MobileNetworkService.get().clearPendingChallenge();
		} else if (message.indexOf("MSG_NO_OPP") != -1) {
			MobileNetworkService.get().forceBotRandomChallenge();
		} else if (message.indexOf("MSG_GOT_CHALLENGE") != -1) {
			MobileNetworkService.get().gotChallengeCallback(message);
        } else if (message.indexOf("MSG_FREE_PLAYERS") != -1) {
            MobileNetworkService.get().newFreePlayerIdsCallback(message);
        }
		else if (message.indexOf("MSG_SHOT") != -1) {
			// For example "MSG_SHOT::100::25" gives hp 100 and dam 25; a non-numeric field drops
			// the message with a stack trace.
			String[] bits = message.split("::");
			if (bits.length > 2) {
				String hpstr = bits[1];
				String damstr = bits[2];

				try {
					int hp = Integer.parseInt(hpstr);
					int dam = Integer.parseInt(damstr);

					MobileNetworkService.get().udpPlayerShot(hp, dam);
				} catch (NumberFormatException ne) {
					ne.printStackTrace();
				}
			} else {
				MLog.d(TAG, message + " is not valid");
			}
		} else if (message.indexOf("MSG_REMOVE_PLAYER") != -1) {
			MobileNetworkService.get().removePlayerFromLineup(message);
		} else if (message.indexOf("MSG_ADD_PLAYER") != -1) {
			MobileNetworkService.get().setFreeInLineup(message);
		} else if (message.indexOf("BAD_GAME") != -1) {
			StatsWrapper.event("Bad game setup");
		}
		
	}
	
	public void handlePing(String message) {
		Log.d("PINGHANDLER", message);
		// Only pings that are not REPING refresh the opponent timestamp.
		if (message.indexOf("REPING")==-1) {
			lastOppMessage = System.currentTimeMillis();
			MLog.d(TCPChannel.TAG, "set last opp ping to " + lastOppMessage);
			String[] bits = message.split("::");
			
			if (bits.length>1) {
				String healthstr = null;
				String did = null;
				
				// Health and device id are read only when there are exactly four fields, e.g.
				// "PING::x::80::abc" gives health 80 and did "abc"; bits[1] is not used.
				if (bits.length==4) {
					healthstr = bits[2];
					did = bits[3];	
				
				}				
			
				if (healthstr!=null) {
					int currentOppHealth = 0;
					
					try {
						currentOppHealth = Integer.parseInt(healthstr);
						MobileNetworkService.get().setOppHealth(currentOppHealth, did);
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
				}
			}
		}
	}
	
	public void handleRouting(String message) {
		String[] bits = message.split("::");
		if (bits.length>1) {
			String[] opptdata = bits[1].split(":");
			if (opptdata.length==3) {
				OpponetAddress op = new OpponetAddress(opptdata[1], opptdata[2]);
				// Both the opponent's entry and this device's own entry are stored, keyed by
				// device id.
				oppRouting.put(opptdata[0], op);
				if (!opptdata[0].equals(GlobalDID.getDeviceId())) {
					// this is the other user
					MLog.d(TAG, "got my opp ip");
				} else {
					MLog.d(TAG, "got my own ip");
				}
			} else {
				MLog.d(TAG, message + " is not valid (not enough payload)");
			}
		} else {
			MLog.d(TAG, message + " is not valid");
		}
	}
	
	ConcurrentHashMap<String, OpponetAddress> oppRouting;
	
	/**
	 * Protected so that TCPChannel can subclass it while outside code goes through get().
	 */
	protected UDPChannel() {
		super();
		lastDatagram=0;
		lastOppMessage=0;
		oppRouting = new ConcurrentHashMap<String, OpponetAddress>();
		address = new OpponetAddress(Options.getPresenceUrl(), "5000");
	}
	
	public void startLoop() {
		if (loopingThread!=null) {
			loopingThread.interrupt();
			loopingThread = null;
			
			
			// Closing the old socket makes a receive blocked in the old thread throw, ending its
			// runLoop and freeing the port for the new thread's socket.
			if (datagramSocket!=null) {
				datagramSocket.close();
				datagramSocket=null;
			}
		}
		loopingThread = new Thread() {
			public void run() {
				runLoop();
			}
		};
		
		loopingThread.start();
	}

}
