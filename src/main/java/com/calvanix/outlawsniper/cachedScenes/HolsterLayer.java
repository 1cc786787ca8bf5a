/*
 * Shows a pre-fight holster screen inside a PvPShootout parent: an action-bar background plus a
 * label counting the seconds spent waiting for the opponent. _refreshLayer resets the counters,
 * puts the parent into holster wait, and schedules a one-second countdown, a 0.05 s poll of the
 * activity's force-start flag and the label updates. The fight starts when the countdown reaches
 * max(8, randomWait), when the flag is seen, or after scheduleFightStartHolstered's delay.
 * startFight sends the network start message, and half a second later beginFight places the
 * parent's draw button, vibrates and removes this layer.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.Random;

import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class HolsterLayer extends CCLayer {

	private static final String TAG = "HolsterLayer";

	// HUD members. Can be ignored for the most part.
	AppState app = null;

	/**
	 * Overwritten with 15 by _refreshLayer before it is used to draw randomWait.
	 */
	int maxSecondsToWait = 8;
	float currentWidth = 0.0f;

	/**
	 * Seconds since the last refresh, raised by updateCountdown and compared by countdownUpdate.
	 */
	int countdownTime;
	int randomWait;

	// end Hud stuff

	boolean gunHolstered = false;
    CCSequence holsterSequence = null;
    CCLabel drawLabel = null;
    boolean displayIsShowingHolster = false;
    CGSize s = null;

    boolean initCompleted = false;
    boolean okToUseAccelReadings = false;

    protected MainActivity activity;

    public HolsterLayer() {
		// acquire the state application. Manageable to be kept here even though
		// only logic.
		activity = (MainActivity) CCDirector.theApp;
		// The cast requires the application object to be an AppState.
		app = (AppState) activity.getApplicationContext();

        // get the dimension of the screen
        s = CCDirector.sharedDirector().winSize();

        // add the action bar background
        CCSprite background = CCSprite.sprite("action_bar.png", true);
        background.setScaleAsPercentPWidth(1.0f);
        background.setPosition(s.width / 2, s.height / 2);
        addChild(background, 1);

        // add a draw label.
        drawLabel = CCLabel.makeLabel("Get ready to draw... Waiting for opponent: "+String.valueOf(countdownTime)+"s", "DroidSerif-Regular.ttf", 40);
        drawLabel = CCLabel.fitLabelToSize(drawLabel, CGSize.make(s.width * 0.9f, s.height * 0.1f), CCLabel.TextAlignment.CENTER);

        addChild(drawLabel, 10, Tags.MamboTag.kTagStartCountdownTimer);
        drawLabel.setPosition(s.width*0.5f, s.height*0.5f);
        initCompleted = true;
	}

	public void showUnholsteredDisplay() {
		if (displayIsShowingHolster) {
			displayIsShowingHolster = false;
		}
	}


	public void showHolsteredDisplay() {
		if (!displayIsShowingHolster) {
			displayIsShowingHolster = true;
		}

	}

	/**
	 * Hides the layer, turns off touch and accelerometer input, and cancels the countdown, start
	 * and label timers so none of them fire while hidden.
	 */
	public void _setLayerInvisible() {
		setIsTouchEnabled(false);
		setVisible(false);
		setIsAccelerometerEnabled(false);
		unschedule("countdownUpdate");
		unschedule("okToStartGame");
		unschedule("forceStartLoop");
		unschedule("beginFight");
		unschedule("updateCountdown");

	}

	public void _refreshLayer() {		
		((PvPShootout) parent_).setBgPositionAndVisibility(false);

		countdownTime = 0; // reset
		maxSecondsToWait = 15;
		// Math.random() is in [0,1), so randomWait ranges from 0 to 14; for example 0.6 gives 9.
		randomWait = (int)((Math.random() * maxSecondsToWait)); // offset the timer so that the beginGame can happen sooner rather than later
		Log.i(TAG, "randomWait a: " + randomWait + " random: " + Math.random());
		((PvPShootout) parent_).setInHolsterOrPrefight(true);
		((PvPShootout) parent_).shootoutState = PvPShootout.ShootoutStages.holster_wait;

		setVisible(true);
		gunHolstered = false;
		
		setIsAccelerometerEnabled(true);

		// resume the timer
		schedule("countdownUpdate", 1.0f);
		schedule("forceStartLoop", 0.05f);
		okToUseAccelReadings = false;
		unschedule("updateCountdown");
		// Clearing the timer first makes the label ticks restart from this refresh.
		schedule("updateCountdown", 1.0f);
	}

    public void updateCountdown(float dt) {
        countdownTime += 1;
        drawLabel.setString("Get ready to draw... Waiting for opponent: "+String.valueOf(countdownTime)+"s");
    }

    /**
     * Polled every 0.05 s. Clearing the flag makes one request act only once. Bot opponents go
     * through a 2 s botStartFight timer, while human matches send the start message and begin at
     * once, without startFight's 0.5 s delay.
     */
    public void forceStartLoop(float dt) {
        if (activity.forceFightStart.get()) {
            MLog.d("holstered", "Force fight is set, forcing fight");
            activity.forceFightStart.set(false);
            if (((PvPShootout) parent_).opponet.getIsBot()) {
                schedule("botStartFight", 2.0f);
            } else {
                sendStartFightMessage();
                beginFight(0.0f);
            }
        }
    }

    public void botStartFight(float dt) {
        // Unscheduling makes the 2 s timer a one-shot.
        unschedule("botStartFight");
        startFight();
    }

	/**
	 * Callback for the 'countdownUpdate' selector.
	 * Starts the fight once the countdown reaches the larger of 8 seconds and randomWait.
	 * @param dt time since the last call
	 */
	public void countdownUpdate(float dt) {
		// With randomWait 3 the wait is 8 seconds; with 12 it is 12.
		if (countdownTime < Math.max(8, randomWait)) {
			return;
		}

        startFight();

	}

    private void sendStartFightMessage() {
        MLog.d("holstered", "Fight starting");
        MobileNetwork.get().forceFightStart();
    }

    public void beginFight(float dt) {
        // Unscheduling makes the 0.5 s timer set by startFight fire only once.
        unschedule("beginFight");

		// Generate a random point within the PvP region and present the draw button
		double randomNum = Math.random();
		// Half of the free space left around the draw button on each axis.
		float halfMaxX = (s.width - ((PvPShootout)parent_).drawButtonSize.width) * 0.5f;
        float halfMaxY = (s.height - ((PvPShootout)parent_).drawButtonSize.height) * 0.5f;
        Log.i(TAG, "random number" + randomNum);
        
		int multiplier = 1;
		if (randomNum > 0.5) { multiplier *= -1; }
		// Both axes share one sign and fraction, so the button moves along a diagonal through
		// origDrawPos. For example, width 800 with a 200-wide button gives 300; randomNum 0.8
		// flips the sign and gives an offset of -240.
		halfMaxX *= multiplier * randomNum;
		halfMaxY *= multiplier * randomNum;

		CGPoint randomOffset = CGPoint.make(halfMaxX,halfMaxY);
		CGPoint randomPos = CGPoint.ccpAdd(((PvPShootout)parent_).origDrawPos, randomOffset);
		((PvPShootout)parent_).drawMenu.setPosition(randomPos);
		((PvPShootout)parent_).drawMenu.setVisible(true);

		// enable maneuvering
		((PvPShootout)parent_).characterCanMove = true;
		
		((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
		((PvPShootout)parent_).removeHolsterLayer();
		
		// Reset the countdown timer to 0
		countdownTime = 0;
    }

    public void startFight() {
        sendStartFightMessage();
        schedule("beginFight", 0.5f);
    }

    public void okToStartGame(float dt) {
        MLog.d("holstered", "Starting fight");
        startFight();
    }

    public void scheduleFightStartHolstered() {
        Random r = new Random();
        // nextInt(4) yields 0 to 3, so the delay is 1 to 4 seconds.
        int secondsToWait = r.nextInt(4) + 1;
        MLog.d("holstered", "Scheudled fight in " + secondsToWait);
        schedule("okToStartGame", (float) secondsToWait);
    }

	/**
	 * Accelerometer input is handled entirely by the parent scene.
	 */
	@Override
	public void ccAccelerometerChanged(float x, float y, float z) {
		((PvPShootout)parent_).ccAccelerometerChanged(x, y, z);
	}

}
