/*
 * Builds and refreshes the cocos2d screen shown after a shootout ends, with both fighters, a win
 * or loss banner, a coin reward and social buttons. The constructor runs initSprites once, which
 * builds the background, character sprites and buttons in that order and then sets initComplete.
 * Each onEnter raises wantsRefresh, and a scheduled callback turns that flag into one call to
 * refresh on a later frame. refresh reads the activity's winLoseArgs, may log the fight end to the
 * network, switches the win or loss elements, and then calls updateMatchInfo and the two sprite
 * updaters. Button handlers are bound by method-name strings, so renaming a handler breaks its
 * button.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.LevelHelper;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.exceptions.StopDebugException;
import com.calvanix.outlawsniper.netserv3g.Opponet;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tutorial;
import com.calvanix.outlawsniper.social.messaging.SendMessage;

import java.util.Calendar;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONObject;

public class FightSummaryLayer extends CCLayer {

	/**
	 * Draw-order values passed to addChild, where a higher z draws on top; for example, the menu
	 * at TOPZ (4) draws above the background at BACKGROUNDZ (3).
	 */
	int CHARACTERZ_ME = 2;
	int CHARACTERZ_OPP = 1;
	int BACKGROUNDZ = 3;
	int TOPZ = 4;
	int TEXTZ = 5;
	CCMenu menu;
	CCSprite background;
	CCNode opponent;
	CCLabel myNameLabel, oppNameLabel, oppWeaponLabel, myWeaponLabel;
	String TAG = "LoseMatchLayer";
	CCMenuItemImage doneButton, rewardButton;


	CCSprite deadOverlayLost;
	CCSprite deadOverlayWonMatch;
	CCSequence lostAnimationSequence = null;
	CGSize meSize = null;
	CGSize oppSize = null;
	CGSize backgroundSize = null;

	CCSprite rewardTypeSprite = null;

	/**
	 * Set only at the end of initSprites, so updateMatchInfo does nothing until every label,
	 * button and sprite field has been created.
	 */
	boolean initComplete = false;

	CCMenuItemSprite addbutton;

	//TODO: IA localize
	CCLabel sendNote = CCLabel.makeLabel("Send a note", "DroidSerif-Regular.ttf", 20);
	CCLabel addToListNote = CCLabel.makeLabel("Keep track of this scoundrel", "DroidSerif-Regular.ttf", 20);
	/**
	 * The text is replaced in refresh with win or loss wording before the screen is shown.
	 */
	CCLabel endFightMessage = CCLabel.makeLabel("was defeated by you!", "DroidSerif-Bold.ttf", 35);

	CCSequence winAnimationSequence = null;

	CCSprite youWonLabel = null;
	CCSprite youLostLabel = null;
	/**
	 * Coin amount, recomputed from the two fighters' levels in updateMatchInfo and
	 * rewardButtonPressed.
	 */
	long reward = 1;
	/**
	 * Vertical scale of the stretched background, reused to scale the banners; it falls back to 1
	 * if the computed scale is 0.
	 */
	float backgroundScale = 1;
	/**
	 * Shows the opponent's level; refresh overwrites the placeholder text with opp.getLevel().
	 */
	CCLabel level = CCLabel.makeLabel("13", "DroidSerif-Regular.ttf", 26);


	AppState app;
	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdates();
		// Requesting a refresh through the flag, instead of calling refresh here, runs it from the
		// scheduled callback once the layer is running.
		wantsRefresh = true;
	}

	/**
	 * Set by onEnter and cleared by the update callback, so each request produces one refresh.
	 */
	boolean wantsRefresh=false;

	// refresh once on the next frame after a refresh was requested
	public void scheduleUpdates() {
		// Runs about 60 times a second but does work only when a refresh is pending.
		schedule(new UpdateCallback() {
			@Override
			public void update(float d) {
				if(wantsRefresh){
					// The flag is cleared before refresh runs, so an exception inside refresh is
					// not retried on every frame.
					wantsRefresh=false;
					refresh();
				}
			}
		}, 1f/60);
	}

	/**
	 * Field initializers run before the constructor body, so activity and s are ready when
	 * initSprites runs; updateOppSprite later replaces s with the display size.
	 */
	MainActivity activity = (MainActivity)CCDirector.theApp;
	CGSize s = CCDirector.sharedDirector().winSize();
	public FightSummaryLayer(){
		
		// Shared game state that supplies the player's and opponent's names, guns, levels and ids.
		this.app = (AppState)activity.getApplicationContext();
		initSprites();
	}

	public void initBackground(){

		//set background
		background = CCSprite.sprite("background.png", true);
		// X and Y are scaled separately to stretch the image over the window; for example, a
		// 480-wide image on a 720-wide window gets scaleX 1.5.
		background.setScaleX(s.width/background.getBoundingBox().size.width);
		background.setScaleY(s.height/background.getBoundingBox().size.height);
		backgroundScale =  background.getScaleY();
		if(backgroundScale == 0) backgroundScale = 1;
		//you won text here
		youWonLabel = CCSprite.sprite("you_won.png", true);
		youWonLabel.setScale(backgroundScale);
		// The banner is centred horizontally, with its centre 0.75 of its scaled height below the
		// top; for example, an 80 px banner on an 800 px screen sits at y = 740.
		youWonLabel.setPosition(s.width/2,
				s.height-youWonLabel.getBoundingBox().size.height * .75f);
		addChild(youWonLabel, 6);
		//end 

		//you lost text here
		youLostLabel = CCSprite.sprite("you_lost.png", true);
		youLostLabel.setScale(backgroundScale);
		// Uses the won banner's height so both banners sit at the same spot, and refresh shows
		// only one of them.
		youLostLabel.setPosition(s.width/2,
				s.height-youWonLabel.getBoundingBox().size.height * .75f);
		addChild(youLostLabel, TOPZ);


		// Read after scaling, so this is the background's on-screen size.
		backgroundSize = background.getBoundingBox().size;
		background.setPosition(s.width/2, s.height/2);

		CCSprite portraitBG1 = CCSprite.sprite("portrait_bkgd.png", true);
		CCSprite portraitBG2 = CCSprite.sprite("portrait_bkgd.png", true);
		portraitBG1.setScaleAsPercentPWidth(.75f);
		portraitBG2.setScaleAsPercentPWidth(.75f);
		addChild(portraitBG1,0);
		addChild(portraitBG2,1);
		// Two portrait frames stacked at 65% and 35% of the screen height.
		portraitBG1.setPosition(s.width/2, s.height*.65f);
		portraitBG2.setPosition(s.width/2, s.height*.35f);

		addChild(background, BACKGROUNDZ, Tags.MamboTag.kLostMatchBackground);

		//myNameLabel
		String myName = app.getPlayerName();
		// A missing player name is logged, and a localized placeholder is used instead.
		if (myName==null){
			MLog.e(TAG, "Fighting with no name");
			myName=activity.getString(R.string.the_masked_bandito_);
		} 
		CGSize myNameLabelSize = CGSize.make(s.width*0.30f, s.height*0.10f);
		myNameLabel = CCLabel.makeLabel(myName, "DroidSerif-Regular.ttf", 26);
		// fitLabelToSize returns the label to use, so its result replaces the field.
		myNameLabel = CCLabel.fitLabelToSize(myNameLabel, myNameLabelSize);

		myNameLabel.setColor(ccColor3B.ccBLACK);
		myNameLabel.setVisible(false);
		addChild(myNameLabel, 100);


		// The dead overlays start hidden; refresh shows deadOverlayLost on a loss.
		deadOverlayLost = CCSprite.sprite("dead.png", true);
		deadOverlayLost.setPosition(s.width*0.44f,s.height*0.74f);
		deadOverlayLost.setScaleAsPercentPWidth(.271f);
		addChild(deadOverlayLost, 6);
		deadOverlayLost.setVisible(false);
		deadOverlayWonMatch = CCSprite.sprite("dead.png", true);
		deadOverlayWonMatch.setPosition(s.width*.47f,s.height*.36f);
		deadOverlayWonMatch.setScaleAsPercentPWidth(.241f);
		addChild(deadOverlayWonMatch, 6);
		deadOverlayWonMatch.setVisible(false);

		//oppNameLabel
		String oppName="Random";
		String gunName="Pistol";
		String myWeapon = app.getPlayerGunName();
		CGSize weaponLabelSize = CGSize.make(s.width*0.75f, s.height*0.075f);
		oppNameLabel = CCLabel.makeLabel(oppName, "DroidSerif-Regular.ttf", 26);
		oppNameLabel = CCLabel.fitLabelToSize(oppNameLabel, myNameLabelSize);
		oppWeaponLabel = CCLabel.makeLabel(activity.getString(R.string.who_was_armed_with_a_)+gunName, "Marker Felt", 22);
		oppWeaponLabel = CCLabel.fitLabelToSize(oppWeaponLabel, weaponLabelSize);
		// Weapon sentences are built from localized fragments and the gun names, then fitted to a
		// box 75% of the screen wide and 7.5% high.
		myWeaponLabel = CCLabel.makeLabel(activity.getString(R.string.had_a_)+myWeapon+activity.getString(R.string._when_he_was_shot_by), "Marker Felt", 22);
		myWeaponLabel = CCLabel.fitLabelToSize(myWeaponLabel, weaponLabelSize);
		
		//myNameLabel
		if (myName==null){
			MLog.e(TAG, "Fighting with no name");
			myName=activity.getString(R.string.the_masked_bandito_);
		}
		// This second set of labels and overlays is assigned last, so these are the instances that
		// refresh, updateMatchInfo and updateOppSprite change.
		myNameLabel = CCLabel.makeLabel(myName, "DroidSerif-Regular.ttf", 26);
		myNameLabel = CCLabel.fitLabelToSize(myNameLabel, myNameLabelSize);
		myNameLabel.setColor(ccColor3B.ccBLACK);
		myNameLabel.setVisible(false);
		addChild(myNameLabel, 100);



		// The deadOverlayLost field ends up pointing at this sprite, at 47% of the width and 71%
		// of the height.
		deadOverlayLost = CCSprite.sprite("dead.png", true);
		deadOverlayLost.setPosition(s.width*0.47f,s.height*0.71f);
		deadOverlayLost.setScaleAsPercentPWidth(.241f);
		addChild(deadOverlayLost, 6);
		deadOverlayLost.setVisible(false);
		deadOverlayWonMatch = CCSprite.sprite("dead.png", true);
		deadOverlayWonMatch.setPosition(s.width*.47f ,s.height*.36f);
		deadOverlayWonMatch.setScaleAsPercentPWidth(.241f);
		addChild(deadOverlayWonMatch, 6);
		deadOverlayWonMatch.setVisible(false);

		//oppNameLabel
		oppNameLabel = CCLabel.makeLabel(oppName, "DroidSerif-Regular.ttf", 26);
		oppNameLabel = CCLabel.fitLabelToSize(oppNameLabel, myNameLabelSize);
		oppWeaponLabel = CCLabel.makeLabel(activity.getString(R.string.who_was_armed_with_a_)+gunName, "Marker Felt", 22);
		oppWeaponLabel = CCLabel.fitLabelToSize(oppWeaponLabel, weaponLabelSize);
		myWeaponLabel = CCLabel.makeLabel(activity.getString(R.string.had_a_)+myWeapon+activity.getString(R.string._when_he_was_shot_by), "Marker Felt", 22);
		myWeaponLabel = CCLabel.fitLabelToSize(myWeaponLabel, weaponLabelSize);

	}


	/**
	 * Needs the PvP layer to be cached and activity.tempOpponetAssets to be set, because
	 * updateOppSprite uses both without null checks.
	 */
	public void initCharacterSprites(){

		//set opponent visible
		updateOppSprite();
		updateMeSprite();
	}

	public void initButtons(){
		
		// The three text labels are added at z 32 with fixed tags.
		addChild(sendNote, 32, 1943989);
		addChild(addToListNote,32,494389);
		addChild(endFightMessage,32, 4392054);
		sendNote.setColor(ccColor3B.ccBLACK);
		addToListNote.setColor(ccColor3B.ccBLACK);
		endFightMessage.setColor(ccColor3B.ccBLACK);
		endFightMessage.setPositionPWPH(0.5f, 0.52f);

		CCSprite dB = CCSprite.sprite("collectreward.png", true);
		CCSprite dB1 = CCSprite.sprite("collectreward1.png", true);
		// The string names the method to call when the button is pressed.
		rewardButton = CCMenuItemImage.item(dB, dB1,  this, "rewardButtonPressed");
		rewardButton.setScaleAsPercentPWidth(.8f);
		rewardButton.setPositionPWPH(0.5f, 0.1f);

		CCSprite done = CCSprite.sprite("done.png", true);
		CCSprite done1 = CCSprite.sprite("done1.png", true);
		doneButton = CCMenuItemImage.item(done, done1, this, "doneButtonPressed");
		doneButton.setScaleAsPercentPWidth(.425f);
		// The done and reward buttons share a position; refresh shows the reward button on a win
		// and the done button on a loss.
		doneButton.setPosition(rewardButton.getPosition());


		addbutton = CCMenuItemSprite.item(CCSprite.sprite("add_to_friends_list.png", true), 
				CCSprite.sprite("add_to_friends_list1.png", true),
				this, "addToListButtonPressed");

		addbutton.setScaleXAsPercentPWidth(.425f);
		addbutton.setPositionPWPH(.5f, .39f );
		// The caption sits above the add button, 0.7 of the button's height above its centre.
		addToListNote.setPosition(s.width*.5f, 
				addbutton.getPosition().y+addbutton.getBoundingBox().size.height*.7f);
		
		// messageButton is added to this menu later, so the menu ends up with four items.
		menu = CCMenu.menu(doneButton, rewardButton, addbutton);

		//reward from match here 
		rewardTypeSprite = CCSprite.sprite("coins.png", true);
		// The coin icon is scaled to 65% of the reward button's height; for example, a 40 px icon
		// on an 80 px button gets scale 1.3 and becomes 52 px tall.
		rewardTypeSprite.setScale(.65f * rewardButton.getBoundingBox().size.height / rewardTypeSprite.getBoundingBox().size.height);
		rewardTypeSprite.setPosition( 
				(.48f * s.width) + rewardButton.getBoundingBox().size.width/4,
				rewardButton.getPosition().y);

		rewardLabel = CCLabel.makeLabel("321", "DroidSerif-Regular.ttf", 32);
		// Fitted once to half the button's width and 90% of its height, using the placeholder
		// text; updateMatchInfo later only changes the string.
		rewardLabel = CCLabel.fitLabelToSize(rewardLabel, 
				CGSize.make(rewardButton.getBoundingBox().size.width/2, 
						rewardButton.getBoundingBox().size.height *.9f));

		// Puts the label's left edge 1% of the screen width to the right of the coin's right edge:
		// x = coinX + coinW/2 + labelW/2 + 0.01·width.
		rewardLabel.setPosition(rewardTypeSprite.getPosition().x + 
				rewardTypeSprite.getBoundingBox().size.width / 2 + 
				rewardLabel.getBoundingBox().size.width/2 + 
				.01f * s.width,
				rewardButton.getPosition().y);

		//send a note button here
		
		CCMenuItemSprite messageButton = CCMenuItemSprite.item(CCSprite.sprite("message.png",true), 
				CCSprite.sprite("message1.png",true),
				this, "messageButtonPressed");
		messageButton.setScaleXAsPercentPWidth(.425f);
		messageButton.setPositionPWPH(.5f, .25f);
		sendNote.setPosition(s.width*.5f, 
				messageButton.getPosition().y+messageButton.getBoundingBox().size.height*.7f);
		// Added to the same menu with its own z and tag, so it responds to touch like the other
		// items.
		menu.addChild(messageButton,3920,490432323);
		//end
		//opponent level here
		star = CCSprite.sprite("opponent_level_circle.png", true);
		star.setScaleAsPercentPWidth(.1f);
		star.setPositionPWPH(.3f, .6f);
		addChild(star,99, 432902);
		level.setColor(ccColor3B.ccBLACK);
		level.setString("12");
		level.setPosition(star.getPosition());
		addChild(level,199, 9032);
		//end opponent level here

		addChild(rewardTypeSprite, 131);
		addChild(rewardLabel, 132);
		// refresh finds the menu by this tag; without it, refresh changes nothing on screen.
		addChild(menu,TOPZ, Tags.MamboTag.kLoseMatchMenu);

	}
	CCSprite country;
	@SuppressWarnings("deprecation")
	public void messageButtonPressed(Object sender){
		try {

			final String name = app.getOpponetName();
			final String did = app.getOpponentDid_TEMP();
			@SuppressWarnings("unused")
			Opponet opp = app.getOpp();
			if(name == null){
				StopDebugException.error("app.getOpponentName is returning null");
				activity.showDialogMessage("This user is currently not accepting messages");
			}else if(did==null){
				StopDebugException.error("app.getOpponentDid is returning null");
				activity.showDialogMessage("This user is currently not accepting messages");
			}else{
				// Marks the activity busy; each way the dialog closes (cancel button, back-cancel
				// or send) calls setFree.
				activity.setBusy();
				// The dialog is built inside runOnUiThread because Android views may only be
				// changed from the UI thread.
				activity.runOnUiThread(new Runnable() { 
					public void run()
					{
						final RelativeLayout parentL = (RelativeLayout) activity.findViewById(R.id.rl_cm_parent);
						LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.compose_message, parentL);
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setView(layout);
						Button cancel_button = (Button)layout.findViewById(R.id.btn_cancel_cm);
						TextView to = (TextView)layout.findViewById(R.id.txtvw_enter_name_cm);
						to.setText(name);
						final TextView message = (TextView)layout.findViewById(R.id.edttxt_enter_message_cm);
						final AlertDialog dialog = builder.create();
						cancel_button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// dismiss does not fire the cancel listener, so the cancel button
								// frees the activity itself.
								activity.setFree();
								dialog.dismiss();
							}
						});
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface d) {
								activity.setFree();
							}
						});

						// Copies the dialog window's attributes and overrides the size to 250 by
						// 600; the result is applied just before show.
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.copyFrom(dialog.getWindow().getAttributes());
						lp.width = 250;
						lp.height = 600;

						Button send = (Button)layout.findViewById(R.id.btn_send_cm);
						send.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The typed text is sent to the opponent's did, and the
								// confirmation appears as soon as this call returns.
								SendMessage.sendMessageToUser(message.getText().toString(), did, app);
								activity.setFree();
								activity.showDialogMessage("Message Sent!");
								dialog.dismiss();
							}
						});
						dialog.getWindow().setAttributes(lp);
						dialog.show();
					}
				});
			}

		} catch (Exception e) {
			// Any exception while preparing the dialog is reported through StopDebugException.
			StopDebugException.error("error sending indv outlaw message", e);
		}


	}

	public void addToListButtonPressed(Object sender){
		// Bot opponents can't be added; the button is dimmed to opacity 100 of 255, and
		// updateMatchInfo restores it to 255.
		if (app.getOpp().getIsBot()){
			StatsWrapper.event("Social - user TRIED to add bot");
			activity.showDialogMessage("We cannot currently add this character to your Hit List", "Sorry!");
			addbutton.setOpacity(100);
		} else {
			StatsWrapper.event("Social - user added new friend!", "source", "fightsummary");
			// On success the porch lineup is re-cached and a confirmation is shown; a failure gets
			// no response.
			WebCallBack cb = new WebCallBack(){

				@Override
				public void datacallback(JSONObject data) {
					MLog.i(TAG, "data = "+data.toString());
					activity.cachePorchLineup();
					activity.showDialogMessage("User has been added to your Hit List!");
				}

				@Override
				public void failurecallback(JSONObject data) {

				}

			};

			String did = app.getOpponentDid_TEMP();
			if(did == null){
				// A null did is reported through StopDebugException.
				StopDebugException.error("friend did is NULL in FightSummaryLayer");
			}
			try {
				// The request carries this device's id and the opponent's did as query parameters.
				String url = Options.baseUrl + "/friends/addNewFriend?did=" + GlobalDID.getDeviceId() + "&friend=" + did;
				MLog.i(TAG, "url = "+url);
				MobileNetwork.get().jsonUrlWithCallback( url, cb);
			} catch (Exception e) {
				StopDebugException.error("error adding friend", e);
			}

		}
	}
	public  void initSprites(){
		// Order matters: initCharacterSprites uses the name and weapon labels from initBackground,
		// and it switches s to the display size before initButtons lays out against it.
		initBackground();
		initCharacterSprites();
		initButtons();
		initComplete = true;
	}

	public void doneButtonPressed(Object sender){
		// While the first-use flow is still running, the tutorial arrow counters are decremented
		// before returning to the main menu.
		if(!activity.fueComplete){
			MLog.i(TAG, "mmRefresh in here");
			Tutorial.decrementIf(Tutorial.TutorialIds.kTargetFirstOpponentArrow);
			Tutorial.decrementIf(Tutorial.TutorialIds.kTagGunDownArrow);
		} 
		activity.startLayer(Tags.MamboTag.kTagMainMenuLayer, true);

	}

	CCLabel rewardLabel;
	CCSprite star;
	public void rewardButtonPressed(Object sender){
		// Levels are passed as strings; the reward is added and XP is applied before the main menu
		// opens. The button is shown only after a win.
		reward = LevelHelper.getMaxReward(String.valueOf(app.getOpp().getLevel()), String.valueOf(app.getLevel()));

		app.addReward(reward);
		app.addXPAndCheckForLevelIncrease();
		MLog.i(TAG,"rewards button pressed 1");
		activity.startLayer(Tags.MamboTag.kTagMainMenuLayer, true);
	}



	/**
	 * Fills in the opponent's name and gun, the reward and the level badge position for the
	 * current outcome.
	 */
	public void updateMatchInfo(){

		if(initComplete){
			
			addbutton.setOpacity(255);
			String oppName = app.getOpponetName();
			String oppGunName = app.getOpponetGunName();
			String myWeapon = app.getPlayerGunName();
			if (oppName==null){
				try {
					// The exception is thrown and caught at once only to print a stack trace; a
					// null name or a null gun replaces both values with the localized placeholder
					// and "Peacemaker".
					throw new CustomExceptionList.BadMatchInfoFromNetwork("app.getOpponentName() returned null getOpp "+app.getOpp().getDid()+
							" is bot "+app.getOpp().getIsBot());
				} catch (Exception e) {
					e.printStackTrace();
					oppName=activity.getString(R.string.masked_marauder_);
					oppGunName="Peacemaker";
					MLog.e(TAG, "bad match info given, recovering gracefully from error.");
				}
			}
			if (oppGunName==null){
				try {
					throw new CustomExceptionList.BadMatchInfoFromNetwork("app.getOpponentGunName() returned null getOpp "+app.getOpp().getDid()+
							" is bot "+app.getOpp().getIsBot());
				} catch (Exception e) {
					e.printStackTrace();
					oppName=activity.getString(R.string.masked_marauder_);
					oppGunName="Peacemaker";
					MLog.e(TAG, "bad match info given, recovering gracefully from error.");
				}
			}

			 reward = LevelHelper.getMaxReward(String.valueOf(app.getOpp().getLevel()), String.valueOf(app.getLevel()));

			if (oppNameLabel!=null){
				// The label is detached before it is re-added under tag 439034, so repeated
				// refreshes don't add it twice.
				oppNameLabel.removeSelf();
			}

			oppNameLabel.setString(oppName);
			addChild(oppNameLabel, 20, 439034);
			// Places the badge left of the name by 0.8 of the label's width; for example, a name
			// at x = 360 that is 200 wide puts the star at x = 200, at 61% of the height.
			star.setPosition(oppNameLabel.getPosition().x - oppNameLabel.getBoundingBox().size.width * .8f,
					s.height * .61f);
			level.setPosition(star.getPosition());
			// wonMatch comes from refresh. A win shows the reward amount and coin; a loss hides
			// them and uses the "shot by" wording.
			if(wonMatch){
				myWeaponLabel.setString(activity.getString(R.string.had_a_)+myWeapon+activity.getString(R.string._when_he_shot_));
				oppWeaponLabel.setString(activity.getString(R.string.who_was_armed_with_a_)+oppGunName);
				rewardLabel.setString(String.valueOf(reward));
				rewardLabel.setVisible(true);
				rewardTypeSprite.setVisible(true);
			} else{
				deadOverlayLost.setVisible(false);
				rewardTypeSprite.setVisible(false);
				rewardLabel.setVisible(false);
				myWeaponLabel.setString(activity.getString(R.string.had_a_)+myWeapon+" when he was shot by:");
				oppWeaponLabel.setString(activity.getString(R.string.who_was_armed_with_a_)+oppGunName);
			}
		}
	}

	boolean wonMatch = false;
	/**
	 * winLoseArgs must hold a non-null "reason", since length() is called on it; parseBoolean
	 * returns false for any "didUserWin" other than "true" (case ignored), including null.
	 */
	public void refresh() {
		String reasonForMatchEnd = activity.winLoseArgs.get("reason");
		wonMatch=Boolean.parseBoolean(activity.winLoseArgs.get("didUserWin"));

		String userIdToUse ;
		// Only reasons longer than two characters are logged; for example, "ok" skips both the
		// logging and the kill tracking.
		if(reasonForMatchEnd.length()>2){
			if(wonMatch){
				// Tracks the first-use kills: during the flow, the first win records the
				// opponent's name and re-caches the lineup, and the second starts a background
				// opponent refresh.
				if(activity.fueComplete && activity.firstKillComplete && !activity.secondKillComplete){
					activity.secondKillComplete = true;
				} 
				endFightMessage.setString("was defeated by you!");
				if(!activity.fueComplete){
					
					if(!activity.firstKillComplete){
						MLog.i(TAG, "first kill complete!!");
						activity.firstKillComplete = true;
						activity.firstKillName = app.getOpponetName();
						activity.cachePorchLineup();
					} 
				 else if(activity.firstKillComplete && !activity.secondKillComplete){
					MLog.i(TAG, "second kill complete!");
					activity.secondKillComplete = true;
					activity.backgroundRefreshOpponets();
				    }

				}
				// A win logs the player's own id; a loss logs the opponent's did, or
				// "couldnt_get_opp_id" when it is null.
				userIdToUse = app.getDeviceId_2();
			} else{
				userIdToUse = app.getOpp().getDid();
				if (userIdToUse==null){
					app.getOpp().getDid();
				}
				if(userIdToUse==null){
					userIdToUse="couldnt_get_opp_id";
				}
				endFightMessage.setString("kicked your butt!");
			}
			MLog.i(TAG, "LOGGING LOSS");
			// Logs the fight end with the current time and the reason.
			MobileNetworkService.get().logFightEnd(userIdToUse ,Calendar.getInstance().getTime(),reasonForMatchEnd);
		} else{
			MLog.i(TAG, "NOT LOGGING LOSS");
		}

		//set buttons visible
		CCMenu doneMenu = (CCMenu) getChildByTag(Tags.MamboTag.kLoseMatchMenu);
		if(doneMenu != null){
			MLog.i(TAG, "here2");
			// A win shows the reward button and won banner; a loss shows the done button, the lost
			// banner and the dead overlay.
			if(wonMatch){
				deadOverlayLost.setVisible(false);
				deadOverlayWonMatch.setVisible(false);
				doneButton.setVisible(false);
				rewardButton.setVisible(true);
				youWonLabel.setVisible(true);
				youLostLabel.setVisible(false);
			} else {
				deadOverlayLost.setVisible(true);
				deadOverlayWonMatch.setVisible(false);
				doneButton.setVisible(true);
				rewardButton.setVisible(false);
				youWonLabel.setVisible(false);
				youLostLabel.setVisible(true);
			}

			backgroundSize = background.getBoundingBox().size;

			// opponent level and country flag
			Opponet opp;
			try {
				opp = app.getOpp();
				level.setString(String.valueOf(opp.getLevel()));
				// The old flag is removed before a new one is made from the country code plus
				// ".png", so flags don't pile up across refreshes.
				if (country!=null){
					country.removeSelf();
				}
				if(opp.getCountry()!= null){
					MLog.d("tagflag", opp.getCountry());
					country = CCSprite.sprite(opp.getCountry()+".png", true);
					country.setScaleAsPercentPWidth(.08f);
					// The flag is placed at the name label's right edge, using the position set by
					// the previous updateOppSprite call.
					country.setPosition(oppNameLabel.getPosition().x+oppNameLabel.getBoundingBox().size.width,
							oppNameLabel.getPosition().y);
					addChild(country, 382, 943802);



				}
			} catch (Exception e) {
				// A failure here is logged, and the rest of the refresh still runs.
				e.printStackTrace();
				StopDebugException.error("error retrieving user data in fight summary", e);
			}

			sendNote.setString("Send a note");
			addToListNote.setString("Keep track of this scoundrel");
			// updateMatchInfo runs before updateOppSprite, so the badge is placed against the name
			// label's position from the previous layout.
			updateMatchInfo();

			updateOppSprite();
			updateMeSprite();

		}
	}

	/**
	 * Removes only the child tagged kTagMySprite; nothing is added in its place.
	 */
	private void updateMeSprite() {
		CCNode meSprite = getChildByTag(Tags.MamboTag.kTagMySprite);
		if(meSprite != null ){
			meSprite.removeSelf();
			meSprite.stopAllActions();
		}
	}

	private void updateOppSprite() {
		// Takes the cached PvP layer, tears down every on-screen character it holds and moves the
		// opponent assets into this layer.
		PvPShootout shootout = (PvPShootout) ((MainActivity)CCDirector.theApp).getCachedLayer(Tags.MamboTag.kTagPVPLayer);

		if(opponent != null ) {
			opponent.removeSelf();
			opponent.stopAllActions();
			opponent = null;
			MLog.i(TAG, "opp sprite is NOT null!");
		}
		// Each character's wrapper and sprite are stopped, detached and cleared, and then its
		// entry is removed from the shootout's map.
		for(String did: shootout.characters.keySet()){
			PvPShootout.OnScreenOpp selectedCharacter = shootout.characters.get(did);
			if(selectedCharacter.characterWrapper != null ) {
				selectedCharacter.characterWrapper.stopAllActions();
				selectedCharacter.characterWrapper.setVisible(true);
				selectedCharacter.characterWrapper.removeSelf();
				selectedCharacter.characterWrapper.removeFromParentAndCleanup(true);

				selectedCharacter.characterWrapper = null;

			}
			if(selectedCharacter.character != null ) {
				selectedCharacter.character.stopAllActions();
				selectedCharacter.character.setVisible(true);
				selectedCharacter.character.removeFromParentAndCleanup(true);
				selectedCharacter.character = null;
			}
			shootout.characters.remove(did);
		}


		opponent = activity.tempOpponetAssets;
		// removeChild with false detaches the node from its previous parent without cleaning it
		// up.
		if(opponent.parent_ != null ) opponent.parent_.removeChild(opponent,false);
		opponent.setScaleAsPercentPHeight(.56f);
		opponent.setVisible(true);
		opponent.setAnchorPoint(.5f, .5f);
		// s becomes the display size, and all later layout through s uses it.
		s = CCDirector.sharedDirector().displaySize();
		// The opponent is centred at 52% of the width and 55% of the height; for example, an
		// 800×480 display gives (416, 264).
		CGPoint newPosition = CGPoint.ccp(s.width*.52f, s.height*.55f);
		opponent.removeSelf();

		MLog.i(TAG,"this anchor point = "+getAnchorPoint().toString());
		addChild(opponent, 2, Tags.MamboTag.kTagOpponentSprite);
		opponent.setPosition(newPosition);


		oppNameLabel.setPositionPWPH(.5f, .6f);
		oppNameLabel.setColor(ccColor3B.ccBLACK);
		// The weapon line sits under the opponent at 16% of the screen height, sharing the
		// opponent's x.
		oppWeaponLabel.setPosition(opponent.getPosition().x, s.height*.16f);
		oppWeaponLabel.setColor(ccColor3B.ccBLACK);

	}
}
