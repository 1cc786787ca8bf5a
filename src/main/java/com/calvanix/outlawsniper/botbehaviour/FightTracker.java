/*
 * Keeps static running state for a single shootout: start and end times, both sides' health and
 * levels, and the times of the latest hit on each side. fightStarted must be called first, because
 * it resets everything before recording the levels and start time. wasHit and hitOpponent then
 * lower health and log the gap since the previous hit, and fightEnded stores the end reason and
 * passes it to the stats recorder.
 */
package com.calvanix.outlawsniper.botbehaviour;

import android.util.Log;

import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.cachedScenes.PvPShootout;

public class FightTracker {
	
	
	private static final String TAG = "FightTracker";
	
	static long startTime = 0, endTime = 0;
	/**
	 * Health is an int, so a float loss is truncated after subtraction: 100 - 12.5 leaves 87.
	 */
	static int currHealth = 100, oppHealth = 100, myLevel = 0, oppLevel = 0;
	static boolean justHit = false, justHitOpp = false;
	/**
	 * A negative value means no hit since the last reset, so the next hit is logged without an
	 * interval.
	 */
	static long lastHit = -1, lastHitOpp = -1;
	static String reasonFightEnded = "";
	
	public static void resetVariables() {
		startTime = 0; endTime = 0; currHealth = 100; oppHealth = 100; myLevel = 0; oppLevel = 0; reasonFightEnded = ""; lastHit = -999; lastHitOpp = -999;
	}
	
	public static void fightStarted(int mLevel, int oLevel, PvPShootout currScene) {
		StatsWrapper.recordFight();
		resetVariables();
		myLevel = mLevel; oppLevel = oLevel;
		startTime = System.currentTimeMillis();
		// The start message is logged only for a human opponent; a null opponent skips it.
		if (currScene.opponet != null) {
			boolean isBot = currScene.opponet.getIsBot();
			if (!isBot)
				MLog.i(TAG, "Fight started at: " + String.valueOf(startTime) + " with a level: " + String.valueOf(oppLevel) + " OPP");
		}
	}
	
	public static void wasHit(float healthLost) {
		if (lastHit < 0)
			MLog.i(TAG, "was hit!");
		else
			MLog.i(TAG, "was hit!" + " (was last hit: " + String.valueOf((System.currentTimeMillis() - lastHit)/1000f) + " seconds ago)");
		lastHit = System.currentTimeMillis();
		currHealth -= healthLost;
		if (justHit) {
			justHitOpp = false;
		}
		justHit = true;
	}
	
	public static void hitOpponent(float healthTaken) {
		if (lastHitOpp < 0)
			MLog.i(TAG, "just hit opponent!");	
		else
			MLog.i(TAG, "just hit opponent!" + " (last hit opp: " + String.valueOf((System.currentTimeMillis() - lastHitOpp)/1000f) + " seconds ago)");
		lastHitOpp = System.currentTimeMillis();
		oppHealth -= healthTaken;
		if (justHitOpp) {
			justHitOpp = true;
		}
		justHit = false;
	}
	
	/**
	 * True only for the first two scripted fights.
	 */
	static boolean lockedDifficulty(Bot.Difficulty currDiff) {
		return currDiff == Bot.Difficulty.firstFight || currDiff == Bot.Difficulty.secondFight;
	}
	
	public static void fightEnded(String reason) {
		StatsWrapper.recordFightEnd(reason);
		Log.i(TAG,"Fight ended increasing bot: " + reason);
		endTime = System.currentTimeMillis();
		reasonFightEnded = reason;
		record();
   	}
	
	public static void record() {
		MLog.i(TAG, "NEED TO IMPLEMENT FIGHT TRACKER RECORDER!");
	}
}
