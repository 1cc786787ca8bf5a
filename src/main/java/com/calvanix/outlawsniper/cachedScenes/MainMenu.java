/*
 * Drives the main menu scene: the player's character, a scrolling saloon lineup of opponents,
 * buttons for feedback and free gold, and the dialogs and tutorial hooks reached from them. The
 * constructor builds everything once through initializeSprites and ends by wrapping the base
 * class's scroll routines as update callbacks. refreshOpponents rebuilds the lineup from
 * activity.currentSaloonOpponents, writing each opponent's row index into its user data.
 * challengePlayerCallback and removeCharacterForOdid later rely on that index. Work requested from
 * other threads or touch handlers is passed through atomic flags that the per-frame callback in
 * scheduleUpdates polls and clears. The activity is marked busy during setup and dialogs and freed
 * by refreshLayer or by the dialog's close paths.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calvanix.outlawsniper.LevelHelper;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.Scale;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.activities.NotificationActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.scenes.PreCachedSprites;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tutorial;
import com.calvanix.outlawsniper.social.invites.Invite;
import com.calvanix.outlawsniper.soundeffects.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class MainMenu extends com.calvanix.outlawsniper.cachedScenes.MainMenuBase {

	private String TAG = "MainMenu";
	/**
	 * Set by startInvite and consumed by the per-frame callback in scheduleUpdates, which clears
	 * it before opening the share dialog so it opens only once per press.
	 */
	AtomicBoolean wantsToShare = new AtomicBoolean(false);
	/**
	 * Counts consecutive refreshOpponents calls that found no opponent list, so bots are forced
	 * onto the lineup only on the first such call; a non-null list resets it to 0.
	 */
	int numRefreshOpps = 0;
	
	public MainMenu() {
		// Character sprites for both stranger and friend players are cached before
		// okToCacheSprites is raised and before initializeSprites builds the lineup from them.
		activity.cacheCharacterSprites(MainActivity.player_type.stranger);
		activity.cacheCharacterSprites(MainActivity.player_type.friend);
		activity.okToCacheSprites = true;
		MLog.i("MainMenuV2Layer", "mainmenuv2layer called");
		// initGlobalVariables marks the activity busy here; refreshLayer frees it once the scene
		// is shown.
		initGlobalVariables();
		MLog.i("MainMenuV2Layer", "mainmenuv2layer called - after initglobalvariables");
		initializeSprites();
		MLog.i("MainMenuV2Layer", "mainmenuv2layer called - after initsprites");
		
		/**
		 * BUTTONS
		 */
		
		blackBGSprite = CCSprite.sprite("black_background.png", true);
		CCSprite feedBack1 = CCSprite.sprite("feedback.png", true);
		CCSprite feedBack2 = CCSprite.sprite("feedback1.png", true);
		// The last argument is the name of the method invoked when the item is tapped, so renaming
		// startFeedBackActivity or startInvite breaks these buttons.
		CCMenuItemSprite feedBack = CCMenuItemSprite.item(feedBack1, feedBack2, this, "startFeedBackActivity");
		feedBack.setScaleAsPercentPWidth(0.35f);
		CCMenu feedBackMenu = CCMenu.menu(feedBack);
		CGSize feedBackSize = feedBack.getBoundingBox().size;
	
		
		CCSprite invite1 = CCSprite.sprite("free_gold.png", true);
		CCSprite invite2 = CCSprite.sprite("free_gold1.png", true);
		CCMenuItemSprite invite = CCMenuItemSprite.item(invite1, invite2, this, "startInvite");
		invite.setScaleAsPercentPWidth(0.35f);
		CGSize inviteSize = invite.getBoundingBox().size;
		// Both buttons share one menu: invite sits at the bottom-left corner (half its own size in
		// from the origin) and feedback at the bottom-right; the menu is drawn at z 100, above the
		// scene.
		feedBackMenu.addChild(invite);
		invite.setPosition(inviteSize.width*0.5f,  inviteSize.height*0.5f);
		addChild(feedBackMenu, 100, Tags.MamboTag.kTagFeedBack);
		feedBack.setPosition(s.width -  feedBackSize.width*0.5f, feedBackSize.height*0.5f);
		
		// The backdrop is scaled to 1.5 times the screen in each direction; with its centre at
		// half its scaled size, its bottom-left corner is at the origin and it overhangs the top
		// and right edges.
		blackBGSprite.setScaleX(1.5f * s.width / blackBGSprite.getBoundingBox().size.width);
        blackBGSprite.setScaleY(1.5f * s.height / blackBGSprite.getBoundingBox().size.height);
        // 128 of 255 gives a roughly half-transparent black overlay; it starts hidden and is added
        // at z 0.
        blackBGSprite.setOpacity(128);
        CGSize bgSize = blackBGSprite.getBoundingBox().size;
        blackBGSprite.setPosition(bgSize.width*0.5f, bgSize.height*0.5f);
        blackBGSprite.setVisible(false);
        addChild(blackBGSprite, 0, Tags.MamboTag.kTagBlackBGMM);
	    
		charTagStart = 600;
		latencyWarningShown = new AtomicBoolean(false);
		SoundManager.playSound(R.raw.barintro, 1.0f);
		SoundManager.playBGTrack();
		diffs = new ArrayList<CGPoint>();
		Tutorial.initModal(activity, app);
		MLog.i(TAG,"popup vis" + Tutorial.popup.getVisible());
		activity.showRateAppMessage();
		activity.recordLaunchInfo();
		
		// These three wrappers let the base class's scroll methods be passed wherever an
		// UpdateCallback is expected; each tick simply forwards to one method.
		deaccel = new UpdateCallback() {
			
			@Override
			public void update(float d) {
				 deaccelerateScrolling();
			}
		};
		performScroll = new UpdateCallback() {
			
			@Override
			public void update(float d) {
				performedAnimatedScroll();
			}
		};
		stopScroll = new UpdateCallback() {
			
			@Override
			public void update(float d) {
				stoppedAnimatedScroll();
			}
		};
	}
	
	/**
	 * Reached from the per-frame callback rather than from the touch itself; the Android views are
	 * built inside runOnUiThread because dialogs and inflation must happen on the UI thread.
	 * setBusy here is paired with setFree on the cancel button, on back-cancel and after sending.
	 */
	public void showShareDialog() {
		StatsWrapper.event("Social - Share Outlaw button pressed", "source", "main menu");
		MLog.i(TAG, "Inside shareOutlawCallback method!");
		activity.setBusy();
		
        activity.runOnUiThread(new Runnable(){
				public void run() {
					
					RelativeLayout parentL = (RelativeLayout)activity.findViewById(R.id.rl_ly_parent);
            	    LayoutInflater inflater=(LayoutInflater) activity.getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);  
            	    // The share layout is inflated with the activity's parent RelativeLayout as
            	    // the root argument.
            	    View layout=inflater.inflate(R.layout.share_layout,parentL);
            	    
            	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            	    
            	    
            	    builder.setView(layout);
            	    
            	    final Button cancel_button = (Button)layout.findViewById(R.id.btn_cancel);
            	    Button pick_contact = (Button)layout.findViewById(R.id.btn_pick_contact);
            	    
            	    pick_contact.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_PICK,
							            ContactsContract.Contacts.CONTENT_URI);
					            // The contact picker's result returns to the activity under
					            // NotificationActivity.PICK_CONTACT_CODE; the dialog stays open
					            // and the activity stays busy while it runs.
					            activity.startActivityForResult(intent, NotificationActivity.PICK_CONTACT_CODE);
							}
            	    });
            	    
            	    final EditText message = (EditText)layout.findViewById(R.id.edttxt_enter_message);
            	    message.setText(R.string.hey_i_ve_been_playing_this_new_game_called_outlaw_);
            	    EditText toField = (EditText) layout.findViewById(R.id.edttxt_to_field);
            	    // The recipient field is stored on the activity, and the send handler reads
            	    // the recipients back through activity.to_field rather than a local variable.
            	    activity.to_field = toField;
            	    
               	 	final AlertDialog dialog = builder.create();
               	    
               	    cancel_button.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								activity.setFree();
								dialog.dismiss();
							}
						});
               	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface d) {
								activity.setFree();
							}
						});
               	 	
               	 	// Window size is copied from the dialog's current attributes, overridden to
               	 	// 250 by 400 pixels and applied just before show.
               	 	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
               	 	lp.copyFrom(dialog.getWindow().getAttributes());
               	 	lp.width = 250;
               	 	lp.height = 400;
               	    	
               	 	Button send = (Button) layout.findViewById(R.id.btn_send);
               	    
               	 	send.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {
                        	// Sends the message to the recipient text as typed, then frees the
                        	// activity, confirms with a message and closes the dialog.
                        	Invite.sendMessageToList(activity.to_field.getText().toString(), message.getText().toString(), activity, app);
                            activity.setFree(); 
                            activity.showDialogMessage(activity.getString(R.string.invitations_sent_));
                            dialog.dismiss();
                        }
               	 	});
                	    
               	 	dialog.getWindow().setAttributes(lp);
               	 	dialog.show();
                 
           }
        });
		
	}
	
	/**
	 * Only raises the flag; the dialog opens on the next tick of the update loop started by
	 * scheduleUpdates.
	 */
	public void startInvite(Object sender) {
		wantsToShare.set(true);
	}
	
	@Override
	public void initGlobalVariables() {
		super.initGlobalVariables();
		activity.setBusy();	
	}
	
	/**
	 * clearedAllActions is reset before leaving the menu, as in the other navigation callbacks.
	 */
	public void targetCallback(Object sender) {
		activity.clearedAllActions.set(false);
    	activity.startTargetPractice();
	}
	
	public void showPlayerProfileCallback(Object sender) {
		/**
		 * TODO finish this!
		 */
		MLog.e(TAG, "finish this!");
		// Stores the tapped opponent's user data as the current opponent, where the player profile
		// layer started next can read it.
		player = (CCMenuItemSprite)sender;
	    @SuppressWarnings("unchecked") 
	    HashMap<String,String> userData = (HashMap<String,String>)player.getUserData();
	    app.setStoredOppUserData(userData);
	    activity.startLayer(Tags.MamboTag.kTagPlayerProfileLayer, true);
	    return;
	}
	
	/**
	 * Runs under the same lock as refreshOpponents and removeCharacterForOdid so the lineup cannot
	 * be rebuilt while the tapped row is looked up.
	 */
	public void challengePlayerCallback(Object sender) {
		synchronized(activity.currentSaloonOpponetsLock) {
			activity.clearedAllActions.set(false);
			StatsWrapper.event("Challenge player");
			player = (CCMenuItemSprite)sender;
			// An opponent showing a busy sign cannot be challenged; the tap then does nothing.
			if(player.getChildByTag(Tags.MamboTag.kTagBusySign)==null){
				@SuppressWarnings("unchecked") 
				HashMap<String,String> userData = (HashMap<String,String>)player.getUserData();
				app.setStoredOppUserData(userData);
				String playerType = userData.get("type");
				// Only type "p" counts as a real player; any other value is treated as a bot, and
				// bots can be challenged while offline.
				boolean isBot = true;
				if(playerType.contentEquals("p"))
					isBot = false;
				if(!MobileNetworkService.get().isOnline() && !isBot) {
					activity.showDialogMessage("Oh no! Your internet isn't strong enough to challenge!");
					StatsWrapper.event("Challenge player - not online");
					return;
				}
				// Arms a 15 second check named checkRandomShootoutSuccess before the challenge
				// starts.
				schedule("checkRandomShootoutSuccess",15.0f);
				String did = userData.get("did");
				String s = userData.get("level");
				// rowpos is the index written by refreshOpponents; if the list has since shrunk
				// below it the challenge is skipped. Element 1 of the row holds the opponent's
				// assets, element 0 the lineup sprite.
				int rowPos = Integer.parseInt(userData.get("rowpos"));
				if(rowPos<activity.currentSaloonOpponents.size()){
					CharacterSprite opponetAssets = activity.currentSaloonOpponents.get(rowPos)[1];
					MLog.i(TAG, "opponetAssets challengePlayerCallback " + opponetAssets);
					if(opponetAssets!=null)
						activity.startShootoutChallenge(did, opponetAssets, userData);
					else
						Options.reportErrorWithLog(null, "challengePlayerCallback - opponentAssats ===null");
				}
			}
			return;
		}
	}
	
	public void characterCustomizationCallback(Object sender) {
	}
	
	/**
	 * Animated scroll to an x offset of -foregroundWidth/0.96, a little past one foreground width;
	 * with foregroundWidth 960 that is -1000. The y position is kept.
	 */
	public void saloonTutorialSlide() {
		setContentOffset(CGPoint.ccp(-foregroundWidth/0.96f, parallaxScroller.getPosition().y), true, parallaxScroller);
	}
	
	public void saloonCallback(Object sender) {
		activity.clearedAllActions.set(false);
		StatsWrapper.event("Saloon button");
		// Scrolls to two thirds of a foreground width: with foregroundWidth 960 the offset is
		// -640.
		setContentOffset(CGPoint.ccp(-foregroundWidth/1.5f, parallaxScroller.getPosition().y), true, parallaxScroller);
	}

		

	/**
	 * Run each time the scene is entered: grants one spin when the daily spin count updates and
	 * first-time setup is complete, then turns touch, scrolling and both menus back on and
	 * restarts the update loop.
	 */
	public void refreshLayer() {
		
		if(app.updateSpinsPerDay()&& activity.fueComplete){
			app.addSpins(1);
			activity.showSlotMessage();
		}
		setVisible(true);
		setIsTouchEnabled(true);
		app.getConversationHistory().refreshAllConversations(app);
		scrollLocked = false;
		qdMenu.setIsTouchEnabled(true);
		qdMenu.setVisible(true);
		saloonOpponentsMenu.setIsTouchEnabled(true);
		saloonOpponentsMenu.setVisible(true);
		activity.clearedAllActions.set(false);
		scheduleUpdates();
		userstatsbar.refreshStatsBar();
		
		// The store panel and curtains are hidden on every refresh, so a name entry or store left
		// open does not survive re-entry.
		storePanel.setVisible(false);
		storeCurtains.setVisible(false);

		refreshCharacterSprite();
        removeShootoutNotification(true);
        removeLevelUp(false);
        scheduleBotChallenge();
        
        // The level-up screen takes priority; the experience or gold effect on the stats bar plays
        // only when there is no level increase to show.
        if(app.showLevelIncrease()&& activity.fueComplete)
        	showLevelUpScreen(app.getLevel());
        else
            userstatsbar.checkForExperienceOrGoldGainedEffect();
            
        CGSize meSize = meSpriteButton.getBoundingBox().size;
        
        activity.removeTextField();
        // Balances the setBusy from initGlobalVariables and showShareDialog.
        activity.setFree();
		Tutorial.checkForTutorialAfterRefresh(false);
	}
	
	/**
	 * Rebuilds the opponent lineup and each opponent's info bubble from
	 * activity.currentSaloonOpponents. A null list asks the activity to force bots onto the
	 * lineup, once per run of null results.
	 */
	public void refreshOpponents() {
		synchronized (activity.currentSaloonOpponetsLock) {
		 int n=0;
		 if(activity.currentSaloonOpponents==null) {
			 
			 Log.i(TAG, "activity.currentSaloonOpponents : " + activity.currentSaloonOpponents);
			 if(numRefreshOpps == 0) {
				 activity.forceBotsOnLineup(true, true);
				 numRefreshOpps++;
			 	}
		 
		 } else {
		 numRefreshOpps = 0;
		 removeInfoBubbles();
		 // Java locks are reentrant, so taking the same lock again inside the outer block does not
		 // deadlock.
		 synchronized (activity.currentSaloonOpponetsLock) {
			 saloonOpponentsMenu.removeAllChildren(true);
		 }
		 for(CharacterSprite[] character : activity.currentSaloonOpponents){
			 CharacterSprite replacementNode = character[0];
			 @SuppressWarnings("unchecked")
			HashMap<String,String> userData = (HashMap<String,String>)replacementNode.getUserData();
			 
			 // The row index goes into the sprite's own user data map, which the menu item below
			 // also carries; challengePlayerCallback reads it as rowpos.
			 userData.put("rowpos", String.valueOf(n));
			 CCMenuItemSprite saloon_opponent = CCMenuItemSprite.item(replacementNode, replacementNode,  this, "challengePlayerCallback");
			 saloon_opponent.setScale(0.9f*scaleRatio);
			 float normalOpponentScale = saloon_opponent.getScale();
			 String name = userData.get("name");
        		 
			 // An empty name is shown as "stub".
			 if(name.length()==0)
				 name = "stub";
			 String odid = userData.get("did");
			 // Every rebuilt opponent's id is appended to odids; the vector is created in
			 // initCharacterSprites, before the first call.
			 odids.add(odid);
			 String level = userData.get("level");
			 String reward = String.valueOf(LevelHelper.getMaxReward(String.valueOf(level),String.valueOf(app.getLevel())));
			 String country = userData.get("country");
			 saloon_opponent.setUserData(userData);
	                    
			 final CCSprite info_bubble = CCSprite.sprite("NameStats_bkgd.png", true);
			 final CCSprite oppLevelCircle = CCSprite.sprite("opponent_level_circle.png", true);
			 float bubble_scale_ratio = 1.1f;
			 info_bubble.setScale(meSpriteButton.getScale()*bubble_scale_ratio);
	                    
			 final CGSize info_bubbleSize = info_bubble.getContentSize();                     


			 // A flag is drawn only for a non-empty country whose country.png frame is already
			 // cached in PreCachedSprites; otherwise the bubble has no flag.
			 if(!country.equals("")) {
				 if (PreCachedSprites.frames2tex.containsKey(country + ".png")) {
					 CCSprite flagSprite = CCSprite.sprite(country + ".png", true);
					 flagSprite.setPosition(info_bubbleSize.width*0.9f, info_bubbleSize.height*0.65f);
					 flagSprite.setScaleAsPercentPWidth(0.077f);
					 info_bubble.addChild(flagSprite);
				 }
			 }
			 
			 CGSize nameLabelSize = CGSize.make(info_bubbleSize.width*0.5f, info_bubbleSize.height*0.5f);

			 CCLabel nameLabel = CCLabel.makeLabel(name, CGSize.make(0,0), CCLabel.TextAlignment.CENTER, "Marker Felt", 30);
			 nameLabel = CCLabel.fitLabelToSize(nameLabel, nameLabelSize);
                     nameLabel.setPosition(info_bubbleSize.width*0.3f, info_bubbleSize.height*0.65f);
			 info_bubble.addChild(nameLabel);
			 info_bubble.addChild(oppLevelCircle);
			 CCDirector.sharedDirector();
			 oppLevelCircle.setScaleAsPercentPWidthAssumingParentScale(0.07f);
         
			 oppLevelCircle.setPosition(info_bubbleSize.width*0.7f, info_bubbleSize.height*0.7f);
			 CGSize size = saloon_opponent.getBoundingBox().size;
	        
			 CGSize levelLabelSize = CGSize.make(oppLevelCircle.getContentSize().width*0.85f, oppLevelCircle.getContentSize().width*.85f);
                          	
                     // A missing level is shown as an empty label and logged as an error.
                     if(level==null||level.length()==0) {
                     	level = "";
                     	MLog.e(TAG, "error getting level");
                     }
			 CCLabel levelLabel = CCLabel.makeLabel(level, CGSize.make(0,0), CCLabel.TextAlignment.CENTER, "Marker Felt", 22);
			 levelLabel = CCLabel.fitLabelToSize(levelLabel, levelLabelSize);
			 levelLabel.setColor(ccColor3B.ccBLACK);
			 levelLabel.setPosition(oppLevelCircle.getContentSize().width*0.5f, oppLevelCircle.getContentSize().height*0.5f);
			 oppLevelCircle.addChild(levelLabel);            
                    
			 CGSize rewardWidth = CGSize.make(info_bubble.getBoundingBox().size.width*Scale.TPScale, info_bubble.getBoundingBox().size.height*Scale.TPScale);
			 // The bounty caption's box is the bubble's bounding size times Scale.TPScale, and its
			 // font is 24 times the same factor.
			 CCLabel reward_label = CCLabel.makeLabel("Bounty:", (rewardWidth ), CCLabel.TextAlignment.CENTER, "Marker Felt",24*Scale.TPScale);
			 reward_label = CCLabel.fitLabelToSize(reward_label, (rewardWidth ), CCLabel.TextAlignment.CENTER);
			 info_bubble.addChild(reward_label); 
			 reward_label.setPosition(info_bubbleSize.width*0.3f, info_bubbleSize.height*0.25f);
			 
			 CCSprite gold = CCSprite.sprite("coin_gold.png", true);
			 gold.setScaleAsPercentPHeightAssumingParentScale(0.057f);
			 gold.setPosition(info_bubbleSize.width*0.65f, info_bubbleSize.height*0.25f);
			 info_bubble.addChild(gold);
	                    
			 CGSize rewardSize = CGSize.make(oppLevelCircle.getBoundingBox().size.width*0.8f, oppLevelCircle.getBoundingBox().size.width*0.8f);
			 CCLabel rewardLabel = CCLabel.makeLabel(reward, CGSize.make(0,0), CCLabel.TextAlignment.CENTER, "Marker Felt", 22);
			 rewardLabel = CCLabel.fitLabelToSize(rewardLabel, rewardSize);
                     	info_bubble.addChild(rewardLabel);
                     	rewardLabel.setPosition(info_bubbleSize.width*0.85f, info_bubbleSize.height*0.25f);
                    
			 float scale = 0.75f;
			 // Each opponent gets its own breathing period of 0.75 times (1 + r) seconds, r in
			 // [0,1), so between 0.75 and 1.5 s: it grows by 1% and then returns to the scale it
			 // had when built, forever, so the opponents pulse out of step.
			 float time = scale*(1+ (float)new Random().nextDouble());
			 // Anchoring at the bottom centre makes the pulse grow upward from the feet.
			 saloon_opponent.setAnchorPoint(0.5f, 0);
			 CCSequence scalesequence = CCSequence.actions(CCScaleBy.action(time, 1.01f), CCScaleTo.action(time, normalOpponentScale));
        
			 saloon_opponent.runAction(CCRepeatForever.action(scalesequence));
                     	
			 synchronized (activity.currentSaloonOpponetsLock) {
			 saloonOpponentsMenu.addChild(saloon_opponent, 1);
			 }

			 float paddingBtwCharacters = foregroundWidth * 0.03f;
	        	
			 MLog.i("scale", "Player width = " + size.toString());
	                  	 
			 float playerPos = 0;
			 // x = lineup base + slot width + 7% of the screen width, then one opponent width plus
			 // 3% of foregroundWidth per earlier opponent. Example: base 100, slot 80, screen 800
			 // gives 236; opponent width 120, foregroundWidth 1000, n = 2 gives 236 + 2 * 150 =
			 // 536.
			 playerPos = this.getCharPositionBase()+(slot.getBoundingBox().size.width+0.07f*s.width);
        	
			 playerPos+=((size.width+paddingBtwCharacters)*n);
                        	 
			 MLog.i("scale", "Player pos = " + String.valueOf(playerPos));
                     	 
			 info_bubble.setUserData("bubble");
                     	 info_bubble.setAnchorPoint(0.5f, 0);
                     	 // Bubbles go behind the opponents at z -1 in the parallax layer with
                     	 // ratio 1, so they scroll with the foreground, offset 0.375 foreground
                     	 // widths to the right of playerPos and 0.13 foreground widths up.
                     	 parallaxScroller.addChild(info_bubble, -1, 1, 1, (0.375f*foregroundWidth)+playerPos , 0.13f*foregroundWidth);
			 MLog.i(TAG,"info_bubble " + info_bubble.getVisible());
	        	
			 MLog.i(TAG, "*v* updating position");
	        parallaxScroller.setPosition(CGPoint.ccp(parallaxScroller.getPosition().x*1.001f, parallaxScroller.getPosition().y));
                     	 
			 double r = Math.random();
			 float yPad =(float) (-0.03f*foregroundWidth-((0.1)*foregroundWidth*r));
			 
			 // Opponents stand 4% of foregroundWidth below the origin, lowered by a further half
			 // their scaled height.
			 float yPos = -0.04f*foregroundWidth;
			 yPos-= saloon_opponent.getBoundingBox().size.height/2;
	                      	 saloon_opponent.setPosition(CGPoint.make(playerPos, yPos));
			 CGSize opponentWidth = saloon_opponent.getBoundingBox().size;
                     	 // Overwritten for every opponent, so after the loop it holds the last
                     	 // opponent's x minus a quarter of its width.
                     	 screenBounds = playerPos-opponentWidth.width*.25f;
	        	 n++;
		 }   
		 refreshCharacterSprite();
		 }
		
		return;
		}
	}
	
	/**
	 * Returns the lineup index removed for odid, or -1 if no menu item carries that id. The index
	 * counts menu children, which matches currentSaloonOpponents only while the menu holds one
	 * item per row in list order, as refreshOpponents adds them.
	 */
	public int removeCharacterForOdid(String odid) {
		synchronized(activity.currentSaloonOpponetsLock) {
			int n = 0;
			MLog.i(TAG, "!jr removeCharacterForOdid");
			for(CCNode oldSprite : saloonOpponentsMenu.getChildren()) {
				@SuppressWarnings("unchecked")
				HashMap<String,String> userData = (HashMap<String,String>) oldSprite.getUserData();
				if(userData!=null&&userData.containsKey("did")) {
					String sprite_odid = userData.get("did");
					/* remove character if they exist in lineup */
					if(odid.contentEquals(sprite_odid)) {
						// Returning right after removing keeps the loop from stepping any further
						// over the children it has just changed.
						saloonOpponentsMenu.removeChild(oldSprite, true);
						try {
							activity.currentSaloonOpponents.remove(n);
							(activity.getGlobalPlayableCharCache().get()
							 .get(MainActivity.player_type.stranger)).removePlayer(odid);
						} catch(Exception e) {
							// A failure to drop the row or the cached stranger is only printed;
							// the sprite is already gone and the index is still returned.
							e.printStackTrace();
						}
						return n;
					}
				}
				n++;
			}
		}
		return -1;
	}
	
	/**
	 * Order matters: the stats bar and parallax background come before the characters, which are
	 * placed in that background; the level-up and shootout overlays are built and then hidden at
	 * once.
	 */
	public void initializeSprites() {
		initUserStatsBar(StatsBarLayer.Tab.world);
		initBackgroundParallaxSprites();
	    initCharacterSprites();

	    initCurtain();
	    initBackgroundPanel();
		initLevelUpAndShootoutChallenge();
	    removeLevelUp( false);
        removeShootoutNotification( false);


	}
	
	public void initCharacterSprites() {
		initCharacter();
		refreshCharacterSprite();
		// odids must exist before refreshOpponents appends to it.
		odids = new Vector<String>();
		refreshOpponents(); 
	}
	
	/**
	 * Over 0.4 s the create-player menu slides left by the store panel's width, and the curtains
	 * move from half their width off the left edge to fully on screen.
	 */
	public void CreateNameAnimation() {
		CCMoveTo slideInAnimation = CCMoveTo.action(0.4f, CGPoint.ccp(createPlayerMenu.getPosition().x-storePanel.getBoundingBox().size.width, createPlayerMenu.getPosition().y));
		storeCurtains.setPosition(-storeCurtains.getBoundingBox().size.width/2, 0);
		storeCurtains.setVisible(true);
		CCMoveTo curtainsSlideInAnimation = CCMoveTo.action(0.4f, CGPoint.ccp(storeCurtains.getBoundingBox().size.width/2, 0));
		storeCurtains.runAction(curtainsSlideInAnimation);
		createPlayerMenu.runAction(slideInAnimation);
	}
	
	public void setMainOffsetUnderSplash() {
		// Points at the centre of the last foreground sprite: with 3 sprites and foregroundWidth
		// 1000, x = 2 * 1000 + 500 = 2500, so the content offset is -2500. This overload is given
		// no animation flag, unlike the calls above.
		CGPoint pos = CGPoint.ccp((foreGroundSprites.size()-1)*foregroundWidth+foregroundWidth/2, parallaxScroller.getPosition().y);
		setContentOffset(CGPoint.ccp(-pos.x, parallaxScroller.getPosition().y), parallaxScroller);
		activity.startCreateNameModal();
	}

	public void
	exitCreatePlayerName() {
		storeCurtains.setVisible(false);
		qdMenu.setIsTouchEnabled(true);
		saloonOpponentsMenu.setIsTouchEnabled(true);
		scrollLocked = false;
	}
	
	/**
	 * Moves the anchor and shifts the position by the anchor change times the bounding size so the
	 * node stays where it is on screen. Example: size 100x50 at (10,10), anchor (0,0) to (0.5,0.5)
	 * gives position (60,35).
	 */
	public void changeAnchorPointWithoutChangingPosition(CCNode node, CGPoint newP) {
		CGPoint oldP = node.getAnchorPoint();
		CGPoint diff = CGPoint.ccpSub(newP, oldP);
		float xo = node.getPosition().x;
		float yo = node.getPosition().y;
		float width = node.getBoundingBox().size.width;
		float height = node.getBoundingBox().size.height;
		CGPoint newPos = CGPoint.make(diff.x*width+xo, diff.y*height+yo);
		node.setAnchorPoint(newP);
		node.setPosition(newPos);
		
	}

	@Override
	public void registerWithTouchDispatcher() {
		System.out.println("ParallaxTest: registerWithTouchDispatcher");
		// Registers this layer for touches at priority 0.
		CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
	}
	
	@Override
	public void scheduleUpdates() {
		super.scheduleUpdates();
		// Polls every 1/60 s for work raised from other threads or handlers. The first two flags
		// are cleared before acting, so a set during the action is picked up next tick; the slot
		// flag is cleared only after the slot layer starts.
		schedule(new UpdateCallback() {
			@Override
			public void update(float d) {
				
				if(activity.mainMenuPlayersNeedRefresh.get()) {
					activity.mainMenuPlayersNeedRefresh.set(false);
					refreshOpponents();
				}
				if(wantsToShare.get()) {
					wantsToShare.set(false);
					showShareDialog();
				}
				if(activity.startSlots.get()) {
					activity.startLayer(Tags.MamboTag.kTagSlotMachine, true);
					activity.startSlots.set(false);
				}
			}
		}, 1f/60f);
	}
	
	@Override
	public void setPlayerName(String playerName) {
		MLog.i(TAG, "Player name is being set to '"+playerName+"'");
		// A name the app rejects is ignored here; the stats bar still shows the name as given.
		try {app.setPlayerName(playerName);} catch (CustomExceptionList.BadPlayerNameException e) { }
		String name;
		// A name shorter than one character is shown as "".
		if(playerName.length()<1)
			name = "";
		else
			name = playerName;
		
		MLog.i(TAG, "setPlayerName 3");
		app.nameDisplayed = true;
		
		userstatsbar.changeName(name);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// refreshLayer restores touch, menus and updates on each entry; the tutorial check then
		// runs once more, after the current tab is set back to world.
		refreshLayer();
		Tutorial.checkForTutorialAfterRefresh(false);
		app.setCurrentTab(StatsBarLayer.Tab.world);

	}
}
