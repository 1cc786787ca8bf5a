/*
 * Builds and drives a main-menu layer for the cocos2d scene: a horizontally scrolling parallax
 * town, a menu of action signs, a row of saloon opponents, and shared popups for level-ups and
 * duel challenges. Setup is split into init methods that must run in order: initGlobalVariables,
 * then the stats bar, then the parallax sprites, then the character, curtain and popups. After
 * setup, scheduleUpdates polls flags on MainActivity about sixty times a second and turns them
 * into popups, busy signs and fight starts. The touch handlers share dragging, scrollDistance_ and
 * scrollLocked with the deceleration and relocation methods. scrollLocked decides whether the town
 * scrolls sideways or the store scroller scrolls vertically.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;

import com.crittercism.NewFeedbackSpringboardActivity;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.MobileNetworking.PresenceChannel;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.netserv3g.NetworkPlayerObject;
import com.calvanix.outlawsniper.scenes.CCMenuScrolling;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tutorial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Subclasses can extend this base; initRandomFight and checkRandomShootoutSuccess tag their
 * analytics events with the runtime class name.
 */
public class MainMenuBase extends CCLayer {
	private String TAG = "MainMenuBase";


	Vector<String> odids = null;
	Random numGenerator = new Random();
	CCMenuScrolling	saloonOpponentsMenu;
	public CCParallaxNode parallaxScroller;
	/**
	 * When true, drags and deceleration move storeScroller vertically between minHeightStore and
	 * maxHeightStore instead of moving parallaxScroller horizontally.
	 */
	public boolean scrollLocked = false;
	AppState app;
	CharacterSprite meSprite;
	CCMenuItemSprite meSpriteButton;
	CCMenu createPlayerMenu;
	String currIndex;
	String oldIndex;
	CharacterAssets.AssetType currType;
	/**
	 * Horizontal clamp for drags and deceleration. ccTouchesMoved sets maxInset to 0 and minInset
	 * to 10% of a screen width past -screenBounds, so a drag can overshoot the resting range that
	 * relocateContainer restores.
	 */
	float maxInset, minInset;
	boolean boundsSet = false;
	/**
	 * Sets the left resting limit, because relocateContainer clamps the scroller x to no less than
	 * -screenBounds.
	 */
	float screenBounds = 0f; 
	UpdateCallback deaccel;
	float characterHeight = -1;
	float statsBackgroundHeight = -1;
	public StatsBarLayer userstatsbar;
	UpdateCallback performScroll;

	UpdateCallback stopScroll;
	CCMenuItemSprite slot;
	CCMenuItemSprite player = null;
	CCMoveTo slideBG = null;
	int finishCount = 0;
	CGSize s;
	CGPoint previousLocation = new CGPoint();
	public boolean wantsRefresh;
	boolean isDragging = false;
	CGPoint touchStartLocation = new CGPoint();
	CGPoint touchEndLocation = new CGPoint();
	CCSprite storeCurtains;

	/**
	 * Java runs the field initializers, including activity and busyWords declared further down,
	 * before this body, so both are ready here.
	 */
	public MainMenuBase() {
		busyWords[0] = activity.getString(R.string.busy);
		busyWords[1] = activity.getString(R.string.fightin_);
		busyWords[2] = activity.getString(R.string.drinkin_);
		setIsTouchEnabled(true);
	}
	
	/**
	 * Hides the challenge popup without freeing the activity, clears the one-popup flag so a new
	 * challenge can be shown, and cancels the pending 15-second success check started by
	 * initRandomFight.
	 */
	public void stopBulletSpinner() {
		MLog.i(TAG, "removeShootoutNotification b");
		removeShootoutNotification(false);
		challengeNoticeShowing.set(false);
		this.unschedule("checkRandomShootoutSuccess");
	}
	/**
	 * Must run before any init method, because the layout code reads s, the window size, and app.
	 */
	public void initGlobalVariables() {
		s = CCDirector.sharedDirector().winSize(); 
		app = (AppState)activity.getApplicationContext();
		
	}
    /**
     * Scheduling the reoccurring update checks from the mainactivity
     */
    public void scheduleUpdates() {
    	
        // Each branch reads a flag on the activity and clears it, so the matching action runs once
        // per request and always inside the scene's own update loop.
        schedule(new UpdateCallback() {
        public void update(float dt) {
	        // The flag is cleared even when fueComplete is false, so a challenge accepted before
	        // that flag is set is dropped rather than retried.
	        if(activity.startShootoutInResponseToChallenge.get()){
	        	activity.startShootoutInResponseToChallenge.set(false);
	        	if(activity.fueComplete)activity.startShootoutFromNetworkChallenge();
	        }
	     	if(activity.statsNeedRefresh.get()){
	    		activity.statsNeedRefresh.set(false);
	    		userstatsbar.refreshStatsBar();
	        }
			// This flag is cleared only after the callback returns. countOfLooping counts the
			// starts and only feeds the log lines.
			if(activity.startRandomFight.get()){
				MLog.d("FighStarter", "startRandomFight flag set");
				MLog.d("ccLabel", "starting loop coount " + countOfLooping + " " +activity.startRandomFight.get());
			    activity.startShootoutFromRandomCallback();
				activity.startRandomFight.set(false);
				countOfLooping ++;
				MLog.d("ccLabel", "end loop coount " + countOfLooping + " " +activity.startRandomFight.get());
			}
			if(activity.challengedPlayerNotAvailable.get()){
				activity.challengedPlayerNotAvailable.set(false);
				challengedPlayerNotAvailable();
			}
			// getAndSet(null) takes the message and empties the slot in one step, so each message
			// is shown once.
			if(activity.globalMessage.get() != null){
				activity.showDialogMessage(activity.globalMessage.getAndSet(null));
				stopBulletSpinner();
			}
			// The vector is swapped out under the holder's lock, then each listed id gets a busy
			// sign; ids with no matching sprite are skipped by setCharacterBusy returning -1.
			if(activity.endpointDIDToRemove.get() != null){
		         Vector<String> odids;
				  synchronized(activity.endpointDIDToRemove){
		        	  odids = activity.endpointDIDToRemove.getAndSet(null);
		          }
		          for(String odid : odids){
		        	  setCharacterBusy(odid); 
		          }
			}
			if(activity.endpointDIDToFree.get() != null){
		         Vector<String> odids;
				  synchronized(activity.endpointDIDToFree){
		        	  odids = activity.endpointDIDToFree.getAndSet(null);
		          }
		          for(String odid : odids){
		        	  setCharacterFree(odid); 
		          }
			}
			if(activity.showNetworkChallengePopup.get()){
				activity.showNetworkChallengePopup.set(false);
				showShootoutNotification(false);
			}
			
			// If removeText is still running, the dismiss flag stays set and is tried again on a
			// later tick.
			if(Tutorial.fireDismiss.get() && !activity.runningRemoveText.get()){
				Tutorial.fireDismiss.set(false);
				Tutorial.get(false).dismiss(null);
			}

        }}, 0.016666668f);
        
    }
	
	/**
	 * Shows the fixed message only after stopping the spinner, so the challenge popup is not left
	 * behind the dialog.
	 */
	public void challengedPlayerNotAvailable() {
		StatsWrapper.event("challengedPlayerNotAvailable");
		stopBulletSpinner();

		activity.showDialogMessage(activity.getString(R.string.oh_no_that_outlaw_wasn_t_ready_for_a_fight_));
		
	}
	/**
	 * Caps the delay at 500 ms and converts it to seconds for the scheduler. For example, 1200
	 * becomes 0.5 s and 200 becomes 0.2 s.
	 */
	public void pauseRefreshingShootoutLayer(float timeInMillis) {
		MLog.i(TAG, "refreshing shootout in :" + String.valueOf(timeInMillis));
		float secs = timeInMillis > 500 ? 500 : timeInMillis;
		this.schedule("refreshShootoutLayer", secs/1000);
	}
	/**
	 * Unscheduling itself first turns the repeating selector into a one-shot call.
	 */
	public void refreshShootoutLayer(float dt) {
		MLog.i(TAG, "refreshing shootout now");
		this.unschedule("refreshShootoutLayer");
		activity.refreshShootoutLayer();
	}
	/**
	 * Returns the index of the matching child in saloonOpponentsMenu, counting children without a
	 * "did" entry too, or -1 when no child matches. The lock is shared with setCharacterFree and
	 * refreshCharacterSprite so the child list is not changed mid-loop.
	 */
	public int setCharacterBusy(String odid) {
		MLog.i(TAG, "!jr setCharacterBusy");
		int n = 0;
		synchronized(activity.currentSaloonOpponetsLock){
			for(CCNode oldSprite : saloonOpponentsMenu.getChildren()) {
				HashMap<String,String> userData = (HashMap<String,String>)oldSprite.getUserData();
				// Children without user data or a "did" key, such as the player's own sprite, are
				// skipped but still counted in n.
				if(userData == null || !userData.containsKey("did")){
					n ++;
					continue;
				}
				String sprite_odid = userData.get("did");
				if(odid.contentEquals(sprite_odid)){
					// The tag check keeps repeated busy notices for the same id from stacking a
					// second sign.
					if(oldSprite.getChildByTag(Tags.MamboTag.kTagBusySign) == null){
						CCSprite busy_sign = CCSprite.sprite("NameStats_bkgd.png", true);
						int rnd = new Random().nextInt(busyWords.length);
						String word = busyWords[rnd];
						// The label is fitted into a square 80% of the sign's width. For a
						// 200-wide sign, the box is 160 by 160.
						CGSize busyLabelSize = CGSize.make(busy_sign.getBoundingBox().size.width * 0.8f, busy_sign.getBoundingBox().size.width * 0.8f);
						CCLabel busyLabel = CCLabel.makeLabel(word, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 30);
						busyLabel = CCLabel.fitLabelToSize(busyLabel, busyLabelSize);
						busy_sign.addChild(busyLabel);
						CGSize busy_sign_size = busy_sign.getContentSize();
						busyLabel.setPosition(busy_sign_size.width * 0.5f, busy_sign_size.height * 0.5f);
						busy_sign.setPosition(oldSprite.getContentSize().width/2f, oldSprite.getContentSize().height/2f);
						oldSprite.addChild(busy_sign, 100, Tags.MamboTag.kTagBusySign);

					}

					// The method stops at the first match, so a duplicate id later in the list is
					// left untouched.
					return n;
				}
				n ++;
			}		
			return -1;
		}
	}
	/**
	 * Mirrors setCharacterBusy. It removes the busy sign from the first child whose "did" equals
	 * odid and returns that child's index, or -1 if none matches.
	 */
	public int setCharacterFree(String odid) {
		MLog.i(TAG, "setCharacterFree");
		int n = 0;
		synchronized(activity.currentSaloonOpponetsLock){
			for(CCNode oldSprite : saloonOpponentsMenu.getChildren()) {
				HashMap<String,String> userData = (HashMap<String,String>)oldSprite.getUserData();
				if(userData == null || !userData.containsKey("did")){
					n ++;
					continue;
				}
				String sprite_odid = userData.get("did");
				if(odid.contentEquals(sprite_odid)){
					if(oldSprite.getChildByTag(Tags.MamboTag.kTagBusySign) != null){
						oldSprite.removeChildByTag(Tags.MamboTag.kTagBusySign, true);
						
					}
					return n;
				}
				n ++;
			}
			return -1;
		}
	}
	
	/**
	 * Holds -9 until the first popup, is set to the current milliseconds when a popup is
	 * requested, and is reset to 0 by removeShootoutNotification.
	 */
	long shootoutNotificationStartTime = -9;

	/**
	 * The start time is recorded before the guard checks, so a refused request still updates it.
	 */
	public void showShootoutNotification(boolean youChallenged) {
		MLog.i(TAG, "showShootoutNotification!");
		shootoutNotificationStartTime = System.currentTimeMillis();
		// The level-up popup reuses levelUpBackground and levelUpMenu, so the two popups cannot be
		// shown at once.
		if(showingLevelUp){
			MLog.e(TAG, "trying to show level up popup right now, cant also show shootout notification at the same time!");
			return;
		}
		// challengeNoticeShowing is the single flag that both removal paths clear; while it is
		// set, repeat calls return early.
		if(challengeNoticeShowing.get()){
			MLog.i(TAG, "already showing challenge notification, only one call necessary");
			return;
		}
		challengeNoticeShowing.set(true);
		
		CCNode randomShootoutChallengeNodes[] = {levelUpBackground,
				levelUpMenu,
				challengeGuns,
				duelTitle,
				youveBeenChallengedB,
				youveBeenChallengedT,
				connectingMessage};
		// youChallenged picks the wording: false means another player or a bot started the duel,
		// true means the player did.
		if(!youChallenged){
			youveBeenChallengedT.setString(activity.getString(R.string.you_ve_been));
			youveBeenChallengedB.setString(activity.getString(R.string.challenged_to_a_duel_));
		} else {
			youveBeenChallengedT.setString(activity.getString(R.string.challenging));
			youveBeenChallengedB.setString(activity.getString(R.string.new_opponent_to_duel_));
		}
		for(int i=0; i< randomShootoutChallengeNodes.length; i++) {
			randomShootoutChallengeNodes[i].setVisible(true);
		}
		connectingMessage.setVisible(true);
		// okButton belongs to levelUpMenu, which is made visible above, so it has to be hidden
		// again here.
		okButton.setVisible(false);
		if(blackBGSprite != null)blackBGSprite.setVisible(true);

	}

	public long getShootoutNotificationStartTime() {
		return shootoutNotificationStartTime;
	}
	/**
	 * Only sets the flag; the popup itself appears on the next scheduleUpdates tick.
	 */
	public void setChallengeNotificationFlagFromCallback() {
		activity.showNetworkChallengePopup.set(true);
	}
	/**
	 * The popup sprites from here on are built once when the layer is constructed.
	 * initLevelUpAndShootoutChallenge positions them later, and the show and remove methods only
	 * toggle their visibility.
	 */
	CCSprite levelUpBackground = CCSprite.sprite("level-up-bkgd.png", true);
	CCMenu levelUpMenu = CCMenu.menu();
	CCSprite challengeGuns = CCSprite.sprite("challenge-guns.png", true);
	CCSprite duelTitle =CCSprite.sprite("challenge-duel-title.png", true);
	CCSprite levelTitle = CCSprite.sprite("level-up-title.png", true);
	CCMenuItemSprite exitButton = CCMenuItemSprite.item(CCSprite.sprite("cancel-button.png", true), 
			CCSprite.sprite("cancel-button1.png", true),
			this, 
			"removeLevelUpOrChallenge");
	CCSprite bling = CCSprite.sprite("bling.png", true);
	CCSprite star = CCSprite.sprite("level-up-star.png", true);
	CCMenuItemSprite okButton = CCMenuItemSprite.item(CCSprite.sprite("popup_OK.png", true), 
			CCSprite.sprite("popup_OK1.png", true),
			this, 
			"storeCallback");
	CCLabel levelNumb = CCLabel.makeLabel("1", "DroidSerif-Regular.ttf", 60.0f);
	CCSprite newItem1 = CCSprite.sprite("button_boots_03.png", true);
	CCSprite newItem2 = CCSprite.sprite("button_boots_03.png", true);
	CCSprite newItem3 = CCSprite.sprite("button_boots_03.png", true);
	/**
	 * Filled in the constructor from string resources; setCharacterBusy picks one at random for
	 * each busy sign.
	 */
	String busyWords[] = new String[3];
	int countOfLooping = 0;
	/**
	 * Atomic flag marking the challenge popup as shown. Both the scheduled checks and the
	 * callbacks read it.
	 */
	AtomicBoolean challengeNoticeShowing = new AtomicBoolean(false);
	/**
	 * Field initializers run in textual order, so this must stay above the labels below that call
	 * activity.getString.
	 */
	MainActivity activity = ((MainActivity)CCDirector.theApp);
	CCLabel youveBeenChallengedB =CCLabel.makeLabel(activity.getString(R.string.challenged_to_a_duel_), 
			"DroidSerif-Regular.ttf", 
			36.0f);
	CCLabel youveBeenChallengedT =CCLabel.makeLabel(activity.getString(R.string.you_ve_been), 
			"DroidSerif-Regular.ttf",
			youveBeenChallengedB.getFontSize());
	CCLabel connectingMessage = CCLabel.makeLabel(activity.getString(R.string.connecting_), "DroidSerif-Regular.ttf", 60);
	CCLabel nowAvailableText = CCLabel.makeLabel(activity.getString(R.string.now_available),  "DroidSerif-Regular.ttf",  60f);
	
	/**
	 * Requires s from initGlobalVariables. Every node is added with z 999999999, above the
	 * parallax scene at z 0 and the stats bar at z 10, and starts visible until a remove method
	 * hides it.
	 */
	public void initLevelUpAndShootoutChallenge(){
		// Scales the popup background to 90% of the screen width and centres it slightly below
		// mid-height.
		levelUpBackground.setScale(.9f*s.width / levelUpBackground.getBoundingBox().size.width);
		levelUpBackground.setPosition(s.width / 2, s.height * .48f);
		levelUpBackground.setTag(Tags.MamboTag.kLevelUpBackground);
		addChild(levelUpBackground,999999999, Tags.MamboTag.kLevelUpBackground);
		
		levelUpMenu.setTag(Tags.MamboTag.kLevelUpMenu);
		addChild(levelUpMenu, 999999999, Tags.MamboTag.kLevelUpMenu);
		
		//challenge notification
		challengeGuns.setScale(0.43f*s.width / challengeGuns.getBoundingBox().size.width);
		challengeGuns.setPosition(levelUpBackground.getPosition().x, levelUpBackground.getPosition().y - .02f * s.height);
		addChild(challengeGuns, 999999999, Tags.MamboTag.kChallengeOpponentGunSprite);
		
		//title
		duelTitle.setScale(s.width * .48f / duelTitle.getBoundingBox().size.width);
		duelTitle.setAnchorPoint(.5f, 0);
		duelTitle.setPosition(s.width / 2, levelUpBackground.getPosition().y + levelUpBackground.getBoundingBox().size.height / 2  - .04f * s.height);
		addChild(duelTitle, 999999999, Tags.MamboTag.kChallengeDuelTitle);
		// Finds the midpoint between the top of the guns and the bottom of the title, which is
		// anchored at its base. For example, a gun top at 400 and a title base at 500 give 450.
		// The two lines then sit 0.03 screen heights below and above it.
		float centerYPos = (duelTitle.getPosition().y -(challengeGuns.getPosition().y + challengeGuns.getBoundingBox().size.height / 2));
		centerYPos = (challengeGuns.getPosition().y + challengeGuns.getBoundingBox().size.height / 2) + Math.abs(centerYPos / 2);
		CGSize size = CGSize.make(levelUpBackground.getBoundingBox().size.width - s.width * .05f, challengeGuns.getBoundingBox().size.height * 1);
		youveBeenChallengedB = CCLabel.fitLabelToSize(youveBeenChallengedB, size);
		youveBeenChallengedB.setAnchorPoint(.5f, .5f);
		youveBeenChallengedB.setPosition(s.width / 2, centerYPos - .03f * s.height);
		youveBeenChallengedB.setColor(ccColor3B.ccBLACK);
		addChild(youveBeenChallengedB, 999999999, Tags.MamboTag.kChallengeMessageB);
		
		youveBeenChallengedT.setAnchorPoint(.5f, .5f);
		youveBeenChallengedT.setPosition(s.width / 2, centerYPos + .03f * s.height);
		youveBeenChallengedT.setColor(ccColor3B.ccBLACK);
		addChild(youveBeenChallengedT, 999999999, Tags.MamboTag.kChallengeMessageT);
		
		connectingMessage = CCLabel.fitLabelToSize(connectingMessage, challengeGuns.getBoundingBox().size);
		connectingMessage.setPosition(s.width / 2, 
				levelUpBackground.getPosition().y - levelUpBackground.getBoundingBox().size.height / 2 
				+ connectingMessage.getBoundingBox().size.height /2
				+ 0.055f * s.height);
		connectingMessage.setColor(ccColor3B.ccBLACK);
		addChild(connectingMessage, 999999999, Tags.MamboTag.kChallengeConnectingMessage);

		//exit button
		exitButton.setScale((.3795f*levelUpBackground.getBoundingBox().size.width / 3f) / exitButton.getBoundingBox().size.width);
		exitButton.setPosition(
				s.width / 2 + levelUpBackground.getBoundingBox().size.width / 2 - exitButton.getBoundingBox().size.width /2, 
				levelUpBackground.getPosition().y + levelUpBackground.getBoundingBox().size.height / 2);
		levelUpMenu.addChild(exitButton, 999999999, Tags.MamboTag.kLevelUpExitButton);
		
		

		//title
		levelTitle.setScale(s.width * .48f / levelTitle.getBoundingBox().size.width);
		levelTitle.setAnchorPoint(.5f, 0);
		levelTitle.setPosition(s.width / 2, levelUpBackground.getPosition().y + levelUpBackground.getBoundingBox().size.height / 2  - .04f * s.height);
		addChild(levelTitle, 999999999, Tags.MamboTag.kLevelupTitle);
		
		//bling
		bling.setAnchorPoint(.5f,.5f);
		bling.setScale(.8f * levelUpBackground.getBoundingBox().size.height / bling.getBoundingBox().size.height);
		bling.setPosition(s.width *0.5f, levelUpBackground.getPosition().y + 0.09f * s.height);
		bling.setColor(ccColor3B.ccWHITE);
		addChild(bling, 999999999, Tags.MamboTag.kLevelUpBling);
		
		//Star
		star.setAnchorPoint(.5f, 0.5f);
		// The star is sized to 1.15/3 of the background width and shares the bling's centre, so
		// the bling rotates behind it.
		star.setScale((1.15f*levelUpBackground.getBoundingBox().size.width / 3f) / star.getBoundingBox().size.width);
		star.setPosition(bling.getPosition());
		addChild(star, 999999999, Tags.MamboTag.kLevelUpStar);
		
		//okbutton
		okButton.setScale(0.56666666f*s.width / okButton.getBoundingBox().size.width);
		okButton.setPosition(s.width / 2, levelUpBackground.getPosition().y - levelUpBackground.getBoundingBox().size.height / 2 - 0.01f * s.height);
		levelUpMenu.addChild(okButton, 999999999, Tags.MamboTag.kLevelUpOkButton);
		
		//Number 
		levelNumb = CCLabel.fitLabelToSize(levelNumb,
				CGSize.make(okButton.getBoundingBox().size.width * .5f, okButton.getBoundingBox().size.height),
				CCLabel.TextAlignment.CENTER);
		levelNumb.setAnchorPoint(.5f, .5f);
		levelNumb.setPosition(star.getPosition().x, star.getPosition().y - 0.01f * s.height);
		levelNumb.setColor(ccColor3B.ccBLACK);
		addChild(levelNumb, 999999999, Tags.MamboTag.kLevelUpNum);
		
		//now available
		nowAvailableText = CCLabel.fitLabelToSize(nowAvailableText, 
				CGSize.make(.67f * s.width, .67f * levelNumb.getBoundingBox().size.height),
				CCLabel.TextAlignment.CENTER);
		nowAvailableText.setPosition(s.width / 2, levelUpBackground.getPosition().y - 0.035f * s.height);
		nowAvailableText.setColor(ccColor3B.ccBLACK);
		addChild(nowAvailableText, 999999999, Tags.MamboTag.kLevelUpAvailableText);
		
		//items
		newItem1.setScale(1f * okButton.getBoundingBox().size.height / newItem1.getBoundingBox().size.height);
		newItem2.setScale(newItem1.getScale());
		newItem3.setScale(newItem1.getScale());
		
		// Item 2 is centred below the "now available" text. Items 1 and 3 are offset left and
		// right by one item width plus 5% of the screen width.
		newItem2.setPosition(s.width / 2, nowAvailableText.getPosition().y - newItem2.getBoundingBox().size.height / 2 - s.height * .05f);
		newItem1.setPosition(s.width / 2 - newItem1.getBoundingBox().size.width - s.width * .05f, newItem2.getPosition().y);
		newItem3.setPosition(s.width / 2 + newItem1.getBoundingBox().size.width + s.width * .05f, newItem2.getPosition().y);
		
		addChild(newItem1,999999999, Tags.MamboTag.kLevelUpItem1);
		addChild(newItem2,999999999, Tags.MamboTag.kLevelUpItem2);
		addChild(newItem3,999999999, Tags.MamboTag.kLevelUpItem3);
		
		
		MLog.i(TAG, "adding level up!");
	}
	
	/**
	 * Swaps one item slot for a new sprite while keeping its position, scale, z order and tag. A
	 * tag other than the three item tags changes nothing, and a null name throws before anything
	 * is touched.
	 */
	public void replaceLevelUpItemGivenNewSpriteAndOldTag(String newSpritename, Tags.MamboTag spriteToReplaceTag) throws NullPointerException {
		if(newSpritename == null)throw new NullPointerException("sprite name given was null!");
		if(spriteToReplaceTag == Tags.MamboTag.kLevelUpItem1){

			float scale = newItem1.getScale();
			CGPoint pos = newItem1.getPosition();
			newItem1.removeSelf();
			newItem1 = CCSprite.sprite(newSpritename, true);
			newItem1.setPosition(pos);
			newItem1.setScale(scale);
			addChild(newItem1,999999999, Tags.MamboTag.kLevelUpItem1);

		} else if (spriteToReplaceTag == Tags.MamboTag.kLevelUpItem2){
			//replace中
			float scale = newItem2.getScale();
			CGPoint pos = newItem2.getPosition();
			newItem2.removeSelf();
			newItem2 = CCSprite.sprite(newSpritename, true);
			newItem2.setPosition(pos);
			newItem2.setScale(scale);
			addChild(newItem2,999999999, Tags.MamboTag.kLevelUpItem2);
		} else if (spriteToReplaceTag == Tags.MamboTag.kLevelUpItem3){
			float scale = newItem3.getScale();
			CGPoint pos = newItem3.getPosition();
			newItem3.removeSelf();
			newItem3 = CCSprite.sprite(newSpritename, true);
			newItem3.setPosition(pos);
			newItem3.setScale(scale);
			addChild(newItem3,999999999, Tags.MamboTag.kLevelUpItem3);
		}
	}
	boolean showingLevelUp = false;
	/**
	 * Sets up the level up display
	 */
	public void showLevelUp(){
		// Setting showingLevelUp blocks challenge popups and bot challenges, and setBusy marks the
		// activity busy until removeLevelUp frees it.
		showingLevelUp = true;
		activity.setBusy();
		MLog.i(TAG, "Showing level up!");
		CCNode levelUpNodes[] = {levelUpBackground,
				   levelTitle,
				   levelUpMenu,
				   okButton,
				   levelNumb,
				   nowAvailableText,
				   star,
				   bling,
				   newItem1,
				   newItem2,
				   newItem3,
				   exitButton,
				   levelUpBackground,

				   };
		for(int i=0; i < levelUpNodes.length; i++){
			levelUpNodes[i].setVisible(true);
		}
		nowAvailableText.setVisible(true);



		
	}
	/**
	 * Removes the level up from view
	 */
	public void removeLevelUp(boolean runParticle){
		// runParticle lets the exit button trigger the stats bar's gain effect, while
		// storeCallback passes false to skip it.
		MLog.i(TAG, "removing level up");
		CCNode levelUpNodes[] = {levelUpBackground,
				levelTitle,
				levelUpMenu,
				okButton,
				levelNumb,
				nowAvailableText,
				exitButton,
				star,
				bling,
				newItem1,
				newItem2,
				newItem3,
				levelUpBackground,

 };
for(int i=0; i < levelUpNodes.length; i++){
	levelUpNodes[i].setVisible(false);
}
	nowAvailableText.setVisible(false);
		MLog.i(TAG, "resetTouchesToSavedState a");
		if(runParticle)userstatsbar.checkForExperienceOrGoldGainedEffect();
		showingLevelUp = false;
		activity.setFree();
	}
	/**
	 * setFree chooses whether the activity is freed too; stopBulletSpinner passes false and the
	 * exit button path passes true.
	 */
	public void removeShootoutNotification(boolean setFree) {
		MLog.i(TAG, "removing display challenge");
		// blackBGSprite is only null-checked here and in showShootoutNotification; no shown code
		// assigns it.
		if(blackBGSprite != null)blackBGSprite.setVisible(false);
		CCNode randomShootoutChallengeNodes[] = {levelUpBackground,
				levelUpMenu,
				challengeGuns,
				duelTitle,
				youveBeenChallengedB,
				youveBeenChallengedT,
				connectingMessage
				};
					for(int i=0; i< randomShootoutChallengeNodes.length; i++) {
						randomShootoutChallengeNodes[i].setVisible(false);
					}
					connectingMessage.setVisible(false);
		
		MLog.i(TAG, "resetTouchesToSavedState b");
		challengeNoticeShowing.set(false);

		if(setFree)activity.setFree();
		shootoutNotificationStartTime = 0;
	}
	/**
	 * Menu callback for the exit button shared by both popups. It closes whichever is showing, or
	 * both if both flags are set.
	 */
	public void removeLevelUpOrChallenge(Object sender) {
		MLog.i(TAG, "removeShootoutNotification a");

		if(challengeNoticeShowing.get())removeShootoutNotification(true);
		if(showingLevelUp){
			removeLevelUp(true);
			showingLevelUp = false;
		}

	}
	
	/**
	 * Set from the first foreground sprite's scale in initBackgroundParallaxSprites, so the
	 * character is scaled to match the town.
	 */
	float scaleRatio;
	CGPoint meSpritePosition = CGPoint.zero();
	/**
	 * The lock is the one the busy and free methods hold while walking saloonOpponentsMenu. The
	 * first call finds meSprite null and skips the removal; later calls replace the old button.
	 */
	public void refreshCharacterSprite(){
		synchronized(activity.currentSaloonOpponetsLock){
			if(meSprite != null)saloonOpponentsMenu.removeChild(meSpriteButton, false);
			meSprite = app.getCharacterAssets().getSpriteNode(false);
			meSpriteButton = CCMenuItemImage.item(meSprite, meSprite, this, "storeCallback");
			saloonOpponentsMenu.addChild(meSpriteButton, 999999, Tags.MamboTag.kTagMeCharacter);
			// The player's button sits at the menu's origin, nudged up by 1.5% of the screen
			// height, and is scaled to 87% of the town scale.
			meSpritePosition = CGPoint.ccp(0,s.height * 0.015f);
			meSpriteButton.setScale(scaleRatio * 0.87f);
			MLog.i("scale", "__Me sprite button = " + meSpriteButton.getBoundingBox().size.toString());
			meSpriteButton.setPosition(meSpritePosition);
		}
	}
	/**
	 *  Init's the character of the player onscreen
	 */
	public void initCharacter(){
		refreshCharacterSprite();
	}

	/**
	 * Moves ALL of the children AND tabs and bg. 
	 */
	public void changeTHISAnchorPointWithoutChangingPosition(CGPoint newP){
		// Moves the position by the anchor change times the bounding size, so the layer does not
		// shift on screen. For example, going from anchor (0,0) to (0.5,0.5) on a 480x800 box at
		// (0,0) gives position (240,400).
		CGPoint oldP = getAnchorPoint();
		
		CGPoint diff = CGPoint.ccpSub(newP, oldP);
		
		float xo = getPosition().x;
		float yo = getPosition().y;
		
		float width = getBoundingBox().size.width;
		float height = getBoundingBox().size.height;
		
		CGPoint newPos = CGPoint.make(diff.x*width + xo, diff.y*height + yo);
		
		setAnchorPoint(newP);
		setPosition(newPos);
		
	}

	/**
	 * Repeats checkForBotChallenge every 450 seconds.
	 */
	public void scheduleBotChallenge() {
	this.schedule("checkForBotChallenge", 450);
	}

	/**
	 * Quick-draw sign callback: a fight the player starts, with no forced bot.
	 */
	public void randomShootoutCallback(Object sender) {
		boolean forceBot_ = false;
		boolean youChallenged = true;
		initRandomFight(forceBot_, youChallenged);
	}
	
	/**
	 * Needs a connection. The fight request, the 15-second success check and the popup all start
	 * together, and the popup's start time is copied to the activity.
	 */
	protected void initRandomFight(boolean forceBot_, boolean youChallenged) {

		String menuType =  this.getClass().getCanonicalName();
		this.activity.clearedAllActions.set(false);
		StatsWrapper.event(menuType + " - Challenge random player");
		MLog.d("FighStarter", "initRandomFight "+forceBot_);
 	 	if(MobileNetworkService.get().isOnline()){
 	 		// forceBot_ is copied so the Wi-Fi rule can override it without changing the
 	 		// parameter.
 	 		boolean forceBot = forceBot_;
 	 		// without wifi always fight a bot
 	 		if(!MobileNetworkService.get().isWifiConnected()){
 	 			forceBot = true;
 	 		}
 	 		activity.startShootoutRandom(forceBot, youChallenged);
 	 		// checkRandomShootoutSuccess runs after 15 s to fall back to a bot if no game has
 	 		// started; stopBulletSpinner cancels it earlier.
 	 		this.schedule("checkRandomShootoutSuccess", 15f);
 	 		showShootoutNotification(youChallenged);
 	 		activity.shootoutNotificationStartTime = getShootoutNotificationStartTime();
 	 	} else {
 	 		activity.showDialogMessage("Oh no! Your internet isn't strong enough to challenge!");
 	 	}
	}
	
	/**
	 * Used by checkForBotChallenge: a forced bot fight presented as an incoming challenge.
	 */
	public void randomBotShootoutCallback() {
		MLog.d("FighStarter", "randomBotShootoutCallback");
		boolean forceBot_ = true;
		boolean youChallenged = false;
		initRandomFight(forceBot_, youChallenged);
		
	}
	/**
	 * Also the target of okButton and the player's own sprite. It closes the level-up without the
	 * particle effect, then opens the store layer.
	 */
	public void storeCallback(Object sender) {
		
		activity.clearedAllActions.set(false);
		removeLevelUp(false);
		activity.startLayer(Tags.MamboTag.kTagStoreLayer, true);
	}
	

	

	/*
	 * Creates the hidden curtain sprite, sized to the screen area below the stats bar.
	 */
	public void initCurtain() {
		// Needs statsBackgroundHeight and parallaxScroller, so it must follow initUserStatsBar and
		// initBackgroundParallaxSprites.
		storeCurtains = CCSprite.sprite("curtain.png", true);
		storeCurtains.setScaleX(s.width / storeCurtains.getBoundingBox().size.width);
		// The curtain height is the screen minus the stats bar minus 23% of the screen. With an
		// 800 screen and a 100 bar, that is 800 - 100 - 184 = 516.
		storeCurtains.setScaleY((s.height - statsBackgroundHeight - .23f*s.height) / storeCurtains.getBoundingBox().size.height);
		storeCurtains.setVisible(false);
		parallaxScroller.addChild(storeCurtains, 1 ,1f, 1f, 10f, 10f);
	}

	/**
	 * Clears the pending flag and logs the event before checking the level, so a level of 0 or
	 * less is still recorded but shows nothing.
	 */
	public void showLevelUpScreen(int newLevel) {
		app.showLevelIncrease.set(false);
		String coins = String.valueOf(app.getNonPremiumCurrency());
		String gold = String.valueOf(app.getPremiumCurrency());
		StatsWrapper.event("levelUp", "level", String.valueOf(newLevel), "nonpremium currency", coins, "premium currency", gold);
		if(newLevel >0){
 	 	MLog.i(TAG, "xv New LEVEL: " + String.valueOf(newLevel));
 	 showLevelUp();
 	 CCLabel levelNum = (CCLabel)getChildByTag(Tags.MamboTag.kLevelUpNum);
 	 if(levelNum == null){
 		 MLog.e(TAG, "level num is NULL");
 	 } else{
 		levelNum.setString(String.valueOf(newLevel));
 	 	CCSprite bling = (CCSprite)getChildByTag(Tags.MamboTag.kLevelUpBling);
 	 	// The bling turns 150 degrees anticlockwise each second, repeating forever.
 	 	CCRotateBy rotateBling =CCRotateBy.action(1f, -150);
 	 	CCRepeatForever repeatForever = CCRepeatForever.action(rotateBling);
 	 	bling.runAction(repeatForever);
 	 	
 	 	CharacterAssets.AssetType type = CharacterAssets.AssetType.tGun;

 	 	// The first slot shows a gun frame, except at level 2 where it shows the jacket front.
 	 	if(newLevel == 2)type = CharacterAssets.AssetType.tJacketFront;
 	  	String hatReplacement = app.getCharacterAssets().getAsset(CharacterAssets.AssetType.tHat).getFrameAtGivenLevelOrReturnNull(newLevel);
 	 	String shirtReplacement =  app.getCharacterAssets().getAsset(CharacterAssets.AssetType.tShirt).getFrameAtGivenLevelOrReturnNull(newLevel);
 	 	String gunReplacement =  app.getCharacterAssets().getAsset(type).getFrameAtGivenLevelOrReturnNull(newLevel);
	 	
 	 	// Each slot is replaced only when an asset has a frame for this level; otherwise the
 	 	// sprite from earlier stays.
 	 	if(gunReplacement != null)replaceLevelUpItemGivenNewSpriteAndOldTag(gunReplacement, Tags.MamboTag.kLevelUpItem1);
 	 	if(shirtReplacement != null)replaceLevelUpItemGivenNewSpriteAndOldTag(shirtReplacement, Tags.MamboTag.kLevelUpItem2);
 	 	if(hatReplacement != null)replaceLevelUpItemGivenNewSpriteAndOldTag(hatReplacement, Tags.MamboTag.kLevelUpItem3);
 	 }
		} else {
			MLog.e(TAG, "new level is NULL!");
		}
	}
	
	/**
	 * A hook for an activity start
	 */
	public void startFeedBackActivity(Object sender) {
		// Starts the feedback activity with a plain Intent; this is a menu selector target, so it
		// takes a sender argument.
		Log.i(TAG, "startFeedBackActivity");
		Intent i1 = new Intent(activity, NewFeedbackSpringboardActivity.class);
		activity.startActivity(i1);
	}
	/**
	 * Recursively sets the visibility of the given node and all of its descendants.
	 */
	public void changeVisibilityOfAllChildrenAndGrandChildrenOfGivenNode(CCNode scene, boolean setVisible){
		// Depth-first: the node's own visibility is set first, then each child's. A null node or
		// child list ends that branch.
		if(scene != null){
			scene.setVisible(setVisible);
		List<CCNode> children = scene.getChildren();
		if(children != null){
			for(int i = 0; i < children.size(); i++){
				CCNode cur_node = children.get(i);
				changeVisibilityOfAllChildrenAndGrandChildrenOfGivenNode(cur_node, setVisible);
			}
		}
		}
	}
	/**
	 * Looks for all the info bubbles in the parallax node and removes them.
	 */
	public ArrayList<CCNode> info_bubbles = null;
	public void removeInfoBubbles() {
		// Bubbles are collected first and removed afterwards, because removing children inside the
		// for-each over getChildren would change the list being iterated.
		info_bubbles = new ArrayList<CCNode>();
		for(CCNode node : parallaxScroller.getChildren()){
			String data = (String)node.getUserData();
			if(data == null)continue;
			if(data.equalsIgnoreCase("bubble")){
				info_bubbles.add(node);
			}
		}
		for(CCNode node : info_bubbles){
			parallaxScroller.removeChild(node, true);
		}
	}

	/**
	 * The 0.5 test factor cancels the factor 2, so the results are 0.6, 0.7, 0.8, 0.9 and 1.0
	 * seconds from veryfast to veryslow, and -3 for any other value.
	 */
	public float getTimeFromSpeed(BreathSpeed speed) {
			float testFactor = 0.5f;
		switch(speed) {
		case veryfast:
			return 0.6f * 2 * testFactor;
		case fast:
			return 0.7f * 2 * testFactor;
		case normal:
			return 0.8f * 2 *testFactor;
		case slow:
			return 0.9f * 2 *testFactor;
		case veryslow:
			return 1f*2 *testFactor;
		default:
			return -3;
		}
	}

	float foregroundHeight = 0;
	/**
	 * Always 0, so the base offset for character positions starts at the layer origin.
	 */
	public int getPositionStart() {
		return 0;
	}
	
	public int getCharPositionBase() {
		getPositionStart();
		// Truncates 56% of the foreground width to an int. For example, a width of 1000 gives 560.
		// It is 0 until initBackgroundParallaxSprites sets foregroundWidth.
		int playerPos = (int)(foregroundWidth * .56f);
		MLog.i(TAG, "foregroundWidth = " + String.valueOf(foregroundWidth));
		return playerPos;
	}
	
	ArrayList<CCSprite> foreGroundSprites = null;
	public CGPoint pointerPos = null;
	public CCMenuItemSprite pointer = null;
	public float foregroundWidth = 0;
	float foregroundPixelSize = 0, heightWithStatsBar = 0;

	int charTagStart = 0;

	
	/**
	 * Reuses a stats bar already attached under kTagUserStatsBar, otherwise adds a new one at z
	 * 10. It copies the bar's height, which the parallax and curtain layout need.
	 */
	public void initUserStatsBar(StatsBarLayer.Tab tabToUse){
		this.userstatsbar = (StatsBarLayer)getChildByTag(Tags.MamboTag.kTagUserStatsBar);
		if(userstatsbar == null){
			userstatsbar = new StatsBarLayer(tabToUse);
			addChild(userstatsbar, 10, Tags.MamboTag.kTagUserStatsBar);
		}
		statsBackgroundHeight = userstatsbar.statsBackgroundHeight;
	}
	
	public void rankingsCallback(Object sender){
		activity.currentLeaderboard = "top";
		activity.startLayer(Tags.MamboTag.kTagLeaderboard, true);

	}
	
	/**
	 * The parallax scroller's position at its first placement: x 0 and half the screen height.
	 */
	CGPoint startPosition = null;
	CGPoint endPosition = null;
	float scrollPositionX = -500;


	/**
	 * Creates the store panel and places it just past the right edge of the screen
	 */
	public void initBackgroundPanel(){
		// The store panel is 55% of the screen wide and full height, placed with its left edge on
		// the screen's right edge. It is not added to any node here.
		storePanel = CCSprite.sprite("store_panel.png", true);
		storePanel.setScaleX((.55f * s.width)/ storePanel.getBoundingBox().size.width);
		storePanel.setScaleY(s.height / storePanel.getBoundingBox().size.height);
		storePanel.setPosition(s.width + storePanel.getBoundingBox().size.width / 2, storePanel.getBoundingBox().size.height / 2);
	}
	
	CCMoveTo moveTo = null;
	public void initBackgroundParallaxSprites() {
		// This local s shadows the field and reads the same window size.
		CGSize s = CCDirector.sharedDirector().winSize();

		
	    parallaxScroller = CCParallaxNode.node();
		startPosition = CGPoint.ccp(0, s.height / 2);
		parallaxScroller.setPosition(startPosition);

		// The town background moves at 0.3 of the scroller's motion, which gives depth against the
		// foreground's 1.0.
		float townScrollRatio =0.3f;
		CCSprite foreground1 = CCSprite.sprite("mm_foreground1.png", true);
		
		saloonOpponentsMenu = CCMenuScrolling.menu();
		saloonOpponentsMenu.setTag(Tags.MamboTag.ksaloonOpponentsMenu);
		// The foreground is scaled to fill the screen minus the stats bar, plus 2% of the screen
		// height of overlap. With an 800 screen and a 100 bar, that is 716.
		heightWithStatsBar = s.height - this.statsBackgroundHeight + 0.02f * s.height;

		CCSprite backposter = CCSprite.sprite("mm_poster.png", true);
		CCSprite townBackground = CCSprite.sprite("mm_background.png", true);
		CCSprite qd = CCSprite.sprite("mm_quick_draw.png", true);
		CCSprite qd_p = CCSprite.sprite("mm_quick_draw1.png", true);
		CCSprite st = CCSprite.sprite("mm_shops.png", true);
		CCSprite st_p = CCSprite.sprite("mm_shops1.png", true);
		CCSprite sl = CCSprite.sprite("saloon-arrow.png", true);
		CCSprite sl_p = CCSprite.sprite("saloon-arrow.png", true);
		CCSprite pr = CCSprite.sprite("mm_practice.png", true);
		CCSprite pr_p = CCSprite.sprite("mm_practice1.png", true);
		CCSprite butRank = CCSprite.sprite("rankings.png", true);
		CCSprite butRankSel = CCSprite.sprite("rankings1.png", true);
		
		foreGroundSprites = new ArrayList<CCSprite>();
		float foreGroundCoverage = 0;
		// Tiles the repeating foreground until it covers three screen widths. With a 480 screen
		// and 700-wide tiles, two tiles give 1400, which is less than 1440, so a third is added
		// for 2100.
		while(foreGroundCoverage < s.width * 3f) {
			CCSprite foreground = CCSprite.sprite("mm_foreground2.png", true);
			foreground.setScale(heightWithStatsBar / foreground.getBoundingBox().size.height);
			foreGroundSprites.add(foreground);
			foreGroundCoverage += foreground.getBoundingBox().size.width;
			MLog.i(TAG, "foreGroundCoverage " + foreground.getBoundingBox().size.width);
		}
		MLog.i(TAG, "foreGroundCoverage final " + foreGroundCoverage);
		townBackground.setScale(s.height / townBackground.getContentSize().height);
		foreground1.setScale(heightWithStatsBar / foreground1.getContentSize().height);
		 // scaleRatio is the foreground's fit-to-height scale; the poster and the player sprite
		 // are sized from it.
		 scaleRatio= foreground1.getScale();
		foregroundPixelSize = foreground1.getBoundingBox().size.width;
		 foregroundWidth = foreground1.getBoundingBox().size.width;
		 float foregroundHeight = foreground1.getBoundingBox().size.height;
		  CCMenuItemSprite quickdraw = CCMenuItemSprite.item(qd, qd_p, this, "randomShootoutCallback");
		  CCMenuItemSprite store = CCMenuItemSprite.item(st, st_p, this, "storeCallback");
		  CCMenuItemSprite saloon = CCMenuItemSprite.item(sl, sl_p, this, "saloonCallback");
		  CCMenuItemSprite practice = CCMenuItemSprite.item(pr, pr_p, this, "targetCallback");
		  CCMenuItemSprite rankings = CCMenuItemSprite.item(butRank, butRankSel, this, "rankingsCallback");
		  qdMenu = CCMenuScrolling.menu(quickdraw, store, saloon, practice, rankings);
		  qdMenu.setTag(Tags.MamboTag.kMainMenuQdMenu);

		// Scales the sign buttons to fit the poster
		backposter.setScale(scaleRatio);
		// Every sign button gets one scale so the quick-draw sign fits the poster width minus 4%
		// of the screen.
		float scale = (backposter.getBoundingBox().size.width  - 0.04f * s.width)/quickdraw.getBoundingBox().size.width;
		quickdraw.setScale(scale);
		store.setScale(scale);
		saloon.setScale(scale);
		practice.setScale(scale);
		rankings.setScale(scale);
		
		foreground1.setAnchorPoint(0,0);
		townBackground.setAnchorPoint(0,0);
		
		
		foregroundPixelSize = foreground1.getBoundingBox().size.width;
		// The background's y offset cancels the 0.3 ratio applied to the scroller's starting y, so
		// its bottom lines up with the foreground's.
		parallaxScroller.addChild(townBackground, -2, townScrollRatio, townScrollRatio, 0, parallaxScroller.getPosition().y * (1-townScrollRatio) - s.height / 2);
		parallaxScroller.addChild(foreground1, -1, 1f, 1f, 0, -s.height / 2);
		
		int i = 0;
		for(CCSprite sprite : foreGroundSprites) {
			sprite.setAnchorPoint(0f,0f);
			// Tiles are placed end to end after the first foreground: tile i starts at the first
			// foreground's width plus i tile widths.
			parallaxScroller.addChild(sprite, -1, 1f, 1f, foreground1.getBoundingBox().size.width + sprite.getBoundingBox().size.width*i, -s.height / 2);
			i++;
		}

		CCSprite pointerSprite = CCSprite.sprite("arrow.png", true);
		pointer = CCMenuItemSprite.item(pointerSprite, pointerSprite);
		// The pointer starts hidden; the touch handlers pause and resume it only while it is
		// visible.
		pointer.setTag(Tags.MamboTag.kTagNoVis);
		qdMenu.addChild(pointer, 10);
		pointerPos = CGPoint.make(-0.2f * foregroundWidth, 0.06f * foregroundWidth);
		pointer.setPosition(pointerPos);
		pointer.setVisible(false);
		MLog.i(TAG, "pointer!!" + pointer);
		
		// adds the poster to the parallax scrolling node.
		parallaxScroller.addChild(backposter, -1, 1f, 1f, 0.666f*foreground1.getBoundingBox().size.width, -1 * 0.001f*foreground1.getBoundingBox().size.width);

		slot = CCMenuItemSprite.item(
				CCSprite.sprite("slotmachine.png", true),
				CCSprite.sprite("slotmachine.png", true),
				this,"startLottoLayer");
		// The slot machine is 45.5% of the parent width and sits in qdMenu with the sign buttons,
		// so it scrolls with the poster.
		slot.setScaleAsPercentPWidth(0.455f);
		slot.setPosition(slot.getBoundingBox().size.width + .04f * s.width, -slot.getBoundingBox().size.height*0.75f);
		
		CCLabel slotTitle = CCLabel.makeLabel("(tap to play)", "DroidSerif-Bold.ttf", 40);
		parallaxScroller.addChild(slotTitle, -1, 1f, 1f, 0.666f*foreground1.getBoundingBox().size.width + slot.getBoundingBox().size.width + .04f*s.width, -.03f*s.height);

		qdMenu.addChild(slot, 439, 54903);

		// Sets the positions of the sign's various menu buttons via points.
		quickdraw.setPosition(0, 0.775f*foregroundHeight - s.height/2);
		// The buttons stack from 0.775 down to 0.25 of the foreground height, shifted by half the
		// screen height to match the scroller's vertical offset.
		rankings.setPosition(0,0.65f * foregroundHeight - s.height/2);
		practice.setPosition(0,0.525f*foregroundHeight - s.height/2);
		store.setPosition(0,0.4f*foregroundHeight - s.height/2);
		saloon.setPosition(0,0.25f*foregroundHeight - s.height/2);

		//add saloon sprites
		parallaxScroller.addChild(saloonOpponentsMenu, 2, 1f, 1f, foreground1.getBoundingBox().size.width * 0.385f, -foreground1.getBoundingBox().size.height *0.14f);

		//add menu
		parallaxScroller.addChild(qdMenu, 3, 1f, 1f, 0.666f*foreground1.getBoundingBox().size.width, -1 * 0.001f*foreground1.getBoundingBox().size.width);
		
		
		MLog.i("scale", "saloon opponents menu" + saloonOpponentsMenu.getPosition().toString());
		MLog.i("scale", "foregroundWidth = " + String.valueOf(foregroundWidth));

		// adds the parallax node to the layer and moves it to its starting position
		this.addChild(parallaxScroller, 0, Tags.MamboTag.kTagNode);
		// Starts scrolled left by a quarter of the foreground width, the same x that onEnter and
		// relocateContainer use as the right-hand rest.
		parallaxScroller.setPosition(CGPoint.ccp(-1*foregroundWidth*0.25f, s.height/2));
		np = parallaxScroller.getPosition();
		np.x = startPosition.x;
	}
	public void startLottoLayer(Object sender){

		MLog.i(TAG, "slot machine");
		activity.startLayer(Tags.MamboTag.kTagSlotMachine, true);
	}
	CGPoint np = null;
	ArrayList<CGPoint> diffs = null;
    /**
     * Ending a touch resumes the pointer and starts deaceleration only if the finger moved. The
     * sentinel previous location and the cleared diffs reset per-gesture state.
     */
    @Override
	public boolean ccTouchesEnded(MotionEvent event) {
    	if(pointer != null){
	    	if(pointer.getVisible()){
	    		pointer.resumeSchedulerAndActions();
	    	}
    	}
    	dragging = false;
    	
		if (touchMoved_) {
			schedule(deaccel);
		}
		previousLocation = CGPoint.ccp(-1000,-1000);

		diffs = new ArrayList<CGPoint>();
		return true;
	}
    
    /**
     * Runs once per tick while scheduled: it adds scrollDistance_ to the position, clamps it, and
     * removes the clipped part from the velocity. Starting a new drag stops it.
     */
    public void deaccelerateScrolling() {
		if (dragging) {
			unschedule(deaccel);
		} else {
			if (scrollDistance_ == null){
				scrollDistance_ = CGPoint.ccp(0, 0);
				
			}
		// On the town branch the velocity shrinks by 0.75 each tick. Starting at 20, it falls to
		// 0.27 after 15 ticks, which ends the loop.
		if(!scrollLocked){
			parallaxScroller.setPosition(CGPoint.ccpAdd(parallaxScroller.getPosition(), scrollDistance_));
			float newX;
			float maxX;

			// maxInset and minInset come from the last drag, so a fling can carry the town up to
			// those looser limits before relocation.
			maxX = Math.min(parallaxScroller.getPosition().x, maxInset);
			newX = Math.max(maxX, minInset);

			scrollDistance_ = CGPoint.ccpSub(scrollDistance_, CGPoint.ccp(newX - parallaxScroller.getPosition().x, 0));
			
			//factor decaccelerating. increase the deacceleration is less furious speed
			scrollDistance_ = CGPoint.ccpMult(scrollDistance_, 0.75f);
			
			setContentOffset(CGPoint.ccp(newX,parallaxScroller.getPosition().y), parallaxScroller);
			// Once it stops, relocateContainer animates the scroller back inside its resting
			// range.
			if(Math.abs(scrollDistance_.x) <= .3f || newX == maxInset || newX == minInset) {
				unschedule(deaccel);
				relocateContainer(true);
			}
		} else {
	
					// The store branch uses the same velocity with y clamps and stops when the
					// speed is at most 0.1 or a bound is reached, then relocateScrollContainer
					// snaps the store scroller into range.
					storeScroller.setPosition(CGPoint.ccpAdd(storeScroller.getPosition(), scrollDistance_));
					float newY;
					float maxY;
					
					maxY = Math.min(storeScroller.getPosition().y,maxHeightStore);
					newY = Math.max(maxY, minHeightStore);
		
					scrollDistance_ = CGPoint.ccpSub(scrollDistance_, 
							CGPoint.ccp(0, newY - storeScroller.getPosition().y));

					setContentOffset(CGPoint.ccp(storeScroller.getPosition().x, newY), storeScroller);
					if(Math.abs(scrollDistance_.y) <= .1f || newY == maxHeightStore || newY == minHeightStore) {
						unschedule(deaccel);
						relocateScrollContainer(true);
					}
	
		}	
		}
    }
	/**
	 * The resting range runs from -screenBounds to minus a quarter of the foreground width. For
	 * example, a foreground width of 2000 gives a max of -500, though a drag may reach 0. The
	 * scroller only animates when it lies outside this range.
	 */
	public void relocateContainer(boolean animated){
		float min, max;
		min = -screenBounds;
		max = -1*foregroundWidth*0.25f;		
			CGPoint oldPoint = parallaxScroller.getPosition();
			float newX;
			newX = oldPoint.x;
			newX = Math.min(newX, max);
			newX = Math.max(newX, min);
			if(newX != oldPoint.x) {
				setContentOffset(CGPoint.ccp(newX, parallaxScroller.getPosition().y),animated, parallaxScroller);
			}

	}
	
	/**
	 * Vertical counterpart for the store scroller, clamped between minHeightStore and
	 * maxHeightStore.
	 */
	public void relocateScrollContainer(boolean animated){
			CGPoint oldPoint = storeScroller.getPosition();
			float newY;
			newY = oldPoint.y;
			newY = Math.min(newY, maxHeightStore);
			newY = Math.max(newY, minHeightStore);
			if(newY != oldPoint.y) {
				setContentOffset(CGPoint.ccp(storeScroller.getPosition().x, newY), animated, storeScroller);
			}

	}
	
	
	/**
	 * Only clears dragging. Unlike ccTouchesEnded, it does not start deaceleration.
	 */
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		dragging = false;
        return false;
	}
	
	/**
	 * The last touch point; each move measures from here and then replaces it.
	 */
	CGPoint touchPoint_ = null;
	/**
	 * The last per-move movement minus any part clipped by the clamps; deaccelerateScrolling uses
	 * it as the starting velocity.
	 */
	CGPoint scrollDistance_ = null;
	boolean touchMoved_ = false;
	/**
	 * Resets the per-gesture state: no movement yet and zero velocity. Setting dragging makes a
	 * running deaceleration stop itself.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		touchPoint_ = CGPoint.make(event.getX(), event.getY());	
		touchMoved_ = false;
		dragging = true;
		scrollDistance_ = CGPoint.ccp(0, 0);
		return true;
}

	boolean dragging = false;
    boolean debug = false;
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		// While dragging, the visible pointer is paused and put back at its home position.
		if(pointer != null) {
			if(pointer.getVisible()) {
				pointer.pauseSchedulerAndActions();
				pointer.setPosition(pointerPos);
			}
		}
		// Unselecting every qdMenu item stops a drag that began on a sign from activating it.
		for(CCNode item : qdMenu.getChildren()) {
			((CCMenuItem)item).unselected();
		}
		if(!scrollLocked){
			touchMoved_ = true;
			if (dragging) {
				CGPoint newPoint = CGPoint.make(event.getX(), event.getY());
				CGPoint moveDistance = CGPoint.ccpSub(newPoint, touchPoint_);
				touchPoint_ = newPoint;
				// Only the horizontal part of the drag moves the town.
				moveDistance = CGPoint.ccp(moveDistance.x, 0);
				parallaxScroller.setPosition(CGPoint.ccpAdd(parallaxScroller.getPosition(), moveDistance));
				float newX;
	
				maxInset = 0;
				minInset = -screenBounds - s.width*0.1f;
	
				newX = Math.min(parallaxScroller.getPosition().x, maxInset);
				newX = Math.max(newX, minInset);
	
				// The velocity is the movement minus the part the clamp removed, so pushing
				// against a bound gives no fling.
				scrollDistance_ = CGPoint.ccpSub(moveDistance,CGPoint.ccp(newX - parallaxScroller.getPosition().x, 0));
				setContentOffset(CGPoint.ccp(newX, parallaxScroller.getPosition().y), parallaxScroller);
			}
		}else {
			if (dragging) {
				CGPoint newPoint = CGPoint.make(event.getX(), event.getY());
				CGPoint moveDistance = CGPoint.ccpSub(newPoint, touchPoint_);
				touchPoint_ = newPoint;
				// Both movement components are negated before the vertical drag is applied to the
				// store scroller.
				moveDistance = CGPoint.ccp(moveDistance.x*-1, moveDistance.y*-1);
				float newY;
	
				newY = Math.min(storeScroller.getPosition().y + moveDistance.y, maxHeightStore);
				newY = Math.max(newY, minHeightStore);
				storeScroller.setPosition(0, newY);
			}
			
		}
		return true;

	}
		
	public void setContentOffset(CGPoint offset, CCParallaxNode scroller){
		setContentOffset(offset, false, scroller);
	}
	
	/**
	 * The animated path moves over 0.35 s and then calls stoppedAnimatedScroll, which unschedules
	 * performScroll; the other path jumps directly.
	 */
	public void setContentOffset(CGPoint offset, boolean animated, CCParallaxNode scroller) {
		if(animated) { 
			MLog.i(TAG, "!!!jd setting content offset animated");
			CCIntervalAction  scroll = CCMoveTo.action(0.35f, offset);
			CCCallFunc expire = CCCallFunc.action(this, "stoppedAnimatedScroll");
			CCSequence actions = CCSequence.actions(scroll, expire);
			MLog.i(TAG, "!!!jd setting content offset animated 2" + scroller + offset);
			scroller.runAction(actions);
			schedule(performScroll);
		} else {
			scroller.setPosition(offset);
		}
	}
	
	/**
	 * Stops running actions first so the relative move starts from the scroller's current place.
	 * The animated move takes 0.5 s.
	 */
	public void adjustContentOffset(CGPoint offset, boolean animated, CCParallaxNode scroller) {
		scroller.stopAllActions();
		MLog.i(TAG, "adjusting content offset");
		if(animated) { 
			CCIntervalAction  scroll = CCMoveBy.action(0.5f, offset);
			CCCallFunc expire = CCCallFunc.action(this, "stoppedAnimatedScroll");
			CCSequence actions = CCSequence.actions(scroll, expire);
			scroller.runAction(actions);
			schedule(performScroll);
		} else {
			scroller.setPosition(CGPoint.ccpAdd(scroller.getPosition(), offset));
		}
	}
	
	/**
	 * A new drag cancels the per-tick scroll callback during an animated move.
	 */
	public void performedAnimatedScroll() {
		if (dragging)unschedule(performScroll);
	}
	
	public void stoppedAnimatedScroll() {
		unschedule(performScroll);
	}
	
	
	/**
	 * Each time the layer enters, it clears the opponent id, returns the town to its resting x,
	 * publishes the player's level, and frees the activity.
	 */
	public void onEnter(){	
		super.onEnter();
		NetworkPlayerObject.get().getOpponet().setDid(null);
		parallaxScroller.setPosition(-1*foregroundWidth*0.25f, parallaxScroller.getPosition().y );
		PresenceChannel.setLevel(app.getLevel());
		activity.setFree();
	}

	/**
	 * Skips the tick while fueComplete is false, a popup is showing, or the device is offline, so
	 * a bot never interrupts those states.
	 */
	public void checkForBotChallenge(float dt) {
		if(!this.activity.fueComplete || this.showingLevelUp || this.challengeNoticeShowing.get() || !MobileNetworkService.get().isOnline()){
			return;
		}
		// nextInt(100) gives 0 to 99, so the bot challenge fires on 99 of 100 eligible ticks.
		int rnd = new Random().nextInt(100);
		if(rnd > 0){
			randomBotShootoutCallback();
		}

	}
	/**
	 * One-shot timeout from initRandomFight. If the popup is still up and no valid game has
	 * started after 15 s, it forces a bot challenge and closes the spinner.
	 */
	public void checkRandomShootoutSuccess(float dt) {
		String menuType =  this.getClass().getCanonicalName();
		this.unschedule("checkRandomShootoutSuccess");
		StatsWrapper.event(menuType + "Random shooout failed to load 1");

		if(challengeNoticeShowing.get() && !activity.validGameStart.get()){
			activity.clearedAllActions.set(true);
			MobileNetworkService.get().forceBotRandomChallenge();
			StatsWrapper.event(menuType + "Random shooout failed to load 2");
			stopBulletSpinner();
		}
	}
	/**
	 * Sets the name of the player and shows it in the stats bar.
	 */
	public void setPlayerName(String name){
		// A BadPlayerNameException from the app is caught and ignored, and the name is still shown
		// in the stats bar.
		MLog.i(TAG, "Player name is being set to '"+ name + "'");
		String s;
		try {
			app.setPlayerName(name);
		} catch (CustomExceptionList.BadPlayerNameException e) {
			
		}
    	// A zero-length name is shown as an empty string.
    	if(name.length() < 1)s = ""; else s = name;
		MLog.i(TAG, "setPlayerName 3");
		app.nameDisplayed = true;
    	userstatsbar.nameItem.setString(s);
    	          
	}



	/**
	 * Store screens a menu can be on; storeMenu starts at main.
	 */
	enum StoreMenu {
		main,
		storeMain,
		specialItem,
		wardrobe,
		barber,
		guns,
		myGuns,
		hats,
		belts,
		boots,
		glasses,
		neckwear,
		shirts,
		jackets,
		skintone,
		suspenders,
		pants,
		vests,
		eyes,
		facialhair,
		hair,
		mouth,
		individualItem,
	}

	int itemPrems;
	int itemNonPrems;
	StoreMenu storeMenu = StoreMenu.main;
	AtomicBoolean latencyWarningShown;
	CGPoint diff = CGPoint.zero();
	long lastTouch, elapsedTimeScroll;
	CCMenuScrolling qdMenu = null;
	CCMoveTo scroll = null;
	CCSprite storePanel = null;
	CCSprite blackBGSprite = null;
	CCParallaxNode storeScroller = null;
	/**
	 * Breath speeds that getTimeFromSpeed maps to durations of 0.6 to 1.0 seconds.
	 */
	enum BreathSpeed {
	veryfast,
	fast,
	normal,
	slow,
	veryslow,
	}
	/**
	 * Vertical limits for storeScroller used by drags, deaceleration and relocation; both stay 0
	 * unless set elsewhere.
	 */
	float maxHeightStore = 0;
	float minHeightStore = 0;
}
