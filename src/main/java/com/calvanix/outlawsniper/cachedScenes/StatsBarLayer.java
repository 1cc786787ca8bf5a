/*
 * Builds and keeps up to date the top header layer of a cocos2d scene. It shows the premium and
 * non-premium currency counts, an XP progress bar with a numeric label, the level number inside a
 * circle, a tappable player name, sound and get-more buttons, and world/friends tab buttons. The
 * constructor builds the bar first, because initTab adds the tabs into the userstatsbar menu that
 * initUserStatsBar creates. refreshStatsBar re-reads AppState into the existing labels. Tapping
 * the name opens an Android dialog, checks the input, and sends it to the server. The callback
 * stores the new name and asks the activity for a stats refresh.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.cocos2d.types.CGPoint.ccp;
import static org.cocos2d.types.CGPoint.ccpAdd;
import static org.cocos2d.types.CGPoint.ccpMult;
import static org.cocos2d.types.CGPoint.ccpSub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calvanix.cocos2d.convenience_methods.NodePositioning;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.NameTest;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.exceptions.StopDebugException;
import com.calvanix.outlawsniper.iap.IAPItems;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;
import com.calvanix.outlawsniper.scenes.CCMenuMulti;
import com.calvanix.outlawsniper.scenes.Tags.MamboTag;
import com.calvanix.outlawsniper.soundeffects.SoundManager;

import java.net.URLEncoder;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCParticleGalaxy;
import org.cocos2d.particlesystem.CCParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsBarLayer extends CCLayer
{	
	static String TAG = "StatsBarLayer";
	/**
	 * initTab compares only against world, so friends and local both take its other branch.
	 */
	public static enum Tab {
		world, friends, local
	}
	
	/**
	 * Created in checkForExperienceOrGoldGainedEffect and removed in stopExperienceParticleEffect;
	 * emitterRunning records whether it is currently attached.
	 */
	CCParticleSystem emitter;
	CCSprite statsBackground;
	
	/**
	 * Stays -1 until initUserStatsBar stores the header's scaled height.
	 */
	float statsBackgroundHeight = -1;
	/**
	 * Built once in initUserStatsBar, then updated in place with setString by refreshStatsBar.
	 */
	CCLabel premNum, nonPremNumb, levelNum;
	CCProgressTimer rewardsToNextLevel;
	
	CCMenuItemSprite progressbackground;
	
	/**
	 * Starts false, matching the first item of the sound toggle, and flips on each tap.
	 */
	boolean soundToggleOn;
	
	/**
	 * Touchable menu for the sound, get-more, name and tab items; their positions are given
	 * relative to this menu's position, not to the screen.
	 */
	CCMenuMulti userstatsbar;
	
	/**
	 * Stays true until the constructor finishes; switchTabsButtonPressed forwards tab changes to
	 * the activity only after that.
	 */
	boolean init = true;
	
	CCSprite oppLevelCircle;
	
	//for nav bar
	CCSprite world = CCSprite.sprite("tab-world.png", true);
	/**
	 * Field initializers run before the constructor body, so all four tab images exist by the time
	 * initTab uses them.
	 */
	CCSprite world_selected = CCSprite.sprite("tab-world-selected.png", true); 
	CCSprite friends = CCSprite.sprite("tab-friends.png", true);
	CCSprite friends_selected = CCSprite.sprite("tab-friends-selected.png", true);
	
	CCLabel xpLabel;
	CCLabel nameItem;
	CCMenuItemLabel nameItemButton;
	/**
	 * Set in initUserStatsBar; changeName fits every later name label into this same box.
	 */
	CGSize maxSizeName = null;
	
	boolean emitterRunning = false;
	
	/**
	 * Read only to log how long the particle effect ran.
	 */
	long startTime = 0;
	
	/**
	 * Holds the dialog's text field so the change-name button listener can read what was typed.
	 */
	EditText to_field = null;
	
	MainActivity activity;
	
	AppState app;
	
	/**
	 * Cached display size; nearly every position and size in the layer is a fraction of it.
	 */
	CGSize s;
	
	/**
	 * The order matters: app and s must be set before initUserStatsBar, and initTab needs the
	 * userstatsbar that initUserStatsBar creates.
	 */
	public StatsBarLayer(Tab tab) {
		activity = (MainActivity) CCDirector.theApp;
		app = (AppState) activity.getApplicationContext();
		s = CCDirector.sharedDirector().displaySize();
		initUserStatsBar();
		
		initTab(tab);
		
		init = false;
		
	}
	
	/**
	 * Calls onEnter on each direct child before the layer's own onEnter.
	 */
	@Override
    public void onEnter()
    {
	    for (CCNode c : children_){
	    	c.onEnter();
	    }
		    
        
        super.onEnter();
    }
	@Override
	public void onExit() {
		for (CCNode c : children_){
	    	c.onExit();
	    }
		super.onExit();
	}
	/**
	 * The sender must be one of the tab items built in initTab, whose user data holds the Tab
	 * value to switch to.
	 */
	public void switchTabsButtonPressed(Object sender) {
		CCMenuItemSprite b = (CCMenuItemSprite)sender;
		Tab tabToSwitchTo = (Tab) b.getUserData();
		MLog.i(TAG, "switch to tab: " + tabToSwitchTo.toString());

		if (!init) activity.changeTab(tabToSwitchTo);
	}
	

	/**
	 * For the active tab, that tab's normal image is the plain one and the other tab's is its
	 * "-selected" image; for example, with world active, friend_tab shows
	 * tab-friends-selected.png.
	 */
	public void initTab(Tab tabToSwitchTo) {
		CCMenuItemSprite world_tab, friend_tab;
		
		if (tabToSwitchTo == Tab.world) {
			world_tab = CCMenuItemSprite.item(world, world, this, "switchTabsButtonPressed");
			friend_tab = CCMenuItemSprite.item(friends_selected, friends, this, "switchTabsButtonPressed");
		} 
		else {
			world_tab = CCMenuItemSprite.item(world_selected, world, this, "switchTabsButtonPressed");
			friend_tab = CCMenuItemSprite.item(friends, friends, this, "switchTabsButtonPressed");
		}
		
		// Removes any tab items from an earlier call by tag, so a second call replaces them
		// instead of stacking duplicates.
		final CCNode prevWorldTab = userstatsbar.getChildByTag(MamboTag.kTagWorldTab);
		final CCNode prevFriendTab = userstatsbar.getChildByTag(MamboTag.kTagFriendTab);
		if (prevWorldTab != null) prevWorldTab.removeSelf();
		if (prevFriendTab != null) prevFriendTab.removeSelf();
		
		//setup buttons
		world_tab.setScaleXAsPercentPWidth(.495f);
		world_tab.setScaleYAsPercentPWidth(.35f);
		
		world_tab.setUserData(Tab.world);
		friend_tab.setScaleXAsPercentPWidth(.495f);
		friend_tab.setScaleYAsPercentPWidth(.35f);
		friend_tab.setUserData(Tab.friends);
		
		userstatsbar.addChild(world_tab, 105, MamboTag.kTagWorldTab);
		userstatsbar.addChild(friend_tab, 105, MamboTag.kTagFriendTab);
		
		// Turns a screen point into the menu's local space by adding the negated menu position. On
		// an 800x480 screen the header is 80 high, so the menu sits at (400, 440). The world tab's
		// screen point (200, 393.6) then becomes (-200, -46.4).
		CGPoint statsBarInvPos = ccpMult(userstatsbar.getPosition(), -1f);
		 
		//set button positions
		world_tab.setPosition(ccpAdd(statsBarInvPos, ccp(s.width * .25f, s.height * .82f)));
		friend_tab.setPosition(ccpAdd(statsBarInvPos, ccp(s.width * .75f, s.height * .82f)));
	}

	/**
	 * Looks the tabs up by tag, so initTab must have run first; the constructor guarantees this.
	 */
	public void changeTabVisibility(boolean visible) {
		userstatsbar.getChildByTag(MamboTag.kTagWorldTab).setVisible(visible);
		userstatsbar.getChildByTag(MamboTag.kTagFriendTab).setVisible(visible);
	}
	
	public void initUserStatsBar() {
        //this will be a user bar display the number of currency the 
        //user currently has
        String nonPremNum = String.valueOf(app.getNonPremiumCurrency());
        String slugnum = String.valueOf(app.getPremiumCurrency());
        
        //background sprite
        statsBackground =  CCSprite.sprite("mm_header.png", true);
        
        // Stretches the header to the full screen width and 2.5/15 of the screen height; on a
        // 480-high screen that is 80.
        statsBackground.setScaleX(s.width / statsBackground.getBoundingBox().size.width);
        statsBackground.setScaleY((s.height * 2.5f / 15.f) / statsBackground.getBoundingBox().size.height);
        
        // The header's actual horizontal scale, which is reused to size the buttons and the XP bar
        // to match the header.
        float statsScale = statsBackground.getBoundingBox().size.width / statsBackground.getContentSize().width;
        statsBackgroundHeight = statsBackground.getBoundingBox().size.height;
        
        CGSize statsBackgroundSize = statsBackground.getBoundingBox().size;
        // The center y is screen height minus half the header height, so the header's top edge
        // meets the top of the screen.
        statsBackground.setPosition(statsBackgroundSize.width/2, s.height - (statsBackgroundSize.height / 2));
        
        
        activity.getResources().getString(R.string.gold);
        
        // Both currency labels are shrunk to fit within 20% of the header's width and height.
        CGSize maxSlug = CGSize.make(statsBackgroundSize.width*.20f, statsBackgroundSize.height*.20f);
        premNum = CCLabel.makeLabel(slugnum, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 20);
        premNum = CCLabel.fitLabelToSize(premNum, maxSlug);
        premNum.setColor(ccColor3B.ccBLACK);	
        premNum.setTag(MamboTag.kTagCurrencyPremNum);
        
        premNum.setPosition(s.width*.90f, s.height*.964f);
        
        
        //display nonpremium numbers
        nonPremNumb = CCLabel.makeLabel(nonPremNum, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER,  "Marker Felt", 20);
        nonPremNumb = CCLabel.fitLabelToSize(nonPremNumb, maxSlug);
        nonPremNumb.setColor(ccColor3B.ccBLACK);
        nonPremNumb.setPosition(s.width*.65f, s.height*.964f);
        nonPremNumb.setTag(MamboTag.kTagCurrencyNonPremNum);
        
        CCSprite getMoreSprite = CCSprite.sprite("mm_GetMore.png", true);
        CCSprite getMoreSpriteSelected = CCSprite.sprite("mm_GetMore1.png", true);    
        CCMenuItemImage getMoreButton = CCMenuItemImage.item(getMoreSprite, getMoreSpriteSelected, this, "getMoreCurrencyCallback");
        getMoreButton.setScale(.75f*statsScale);
        getMoreButton.setPosition((s.width/2)*.4f, -(s.height*.025f));
        
        
        CCSprite soundSprite = CCSprite.sprite("sound.png", true);
        CCSprite soundSpriteSelected = CCSprite.sprite("sound1.png", true);
        // The two images give the toggle its two states, and the toggle itself also targets
        // soundToggleCallback.
        CCMenuItemImage soundToggleButton = CCMenuItemImage.item(soundSprite, soundSprite, this, "soundToggleCallback");
        CCMenuItemImage soundToggleButton1 = CCMenuItemImage.item(soundSpriteSelected, soundSpriteSelected, this, "soundToggleCallback");
        CCMenuItemImage[] toggleItems = { soundToggleButton, soundToggleButton1 };
        CCMenuItemToggle soundToggle = CCMenuItemToggle.item( this, "soundToggleCallback", toggleItems );
        soundToggle.setScale(.75f*statsScale);
        soundToggle.setPosition((s.width/2)*.90f, -s.height*.025f);
        
        soundToggleOn = false;
        
        
        CCSprite progressBarSprite = CCSprite.sprite("mm_XPbar_white.png", true);
        progressbackground = CCMenuItemSprite.item(progressBarSprite, progressBarSprite);
        progressbackground.setScaleY(statsScale*1.25f);
        // The x scale is chosen so the bar's scaled width is 28% of the screen width; the blue
        // timer below uses the same rule, so the two line up.
        progressbackground.setScaleX(s.width*.28f/progressbackground.getBoundingBox().size.width);
        progressbackground.setPosition(s.width*.285f, s.height*.895f);
        
        CCSprite blueBar = CCSprite.sprite("mm_XPbar_blue.png");
        rewardsToNextLevel = CCProgressTimer.progress(blueBar.getTexture());
        
        
        rewardsToNextLevel.setType(2);
        
        rewardsToNextLevel.setPercentage(100);
        rewardsToNextLevel.setScaleY(progressbackground.getScaleY());
        rewardsToNextLevel.setScaleX(s.width*.28f/rewardsToNextLevel.getBoundingBox().size.width);
        this.addChild(rewardsToNextLevel, 51, 3291);
        rewardsToNextLevel.setPosition(progressbackground.getPosition());
        
	    // The fill is lifetime XP as a percent of the current level's xp_required, with a floor of
	    // 10. For example, 300 of 1200 fills 25%, while 50 of 1200 (about 4.2%) still shows 10%.
	    double maxXP = (double) Levels.getLevelInfo(String.valueOf(app.getLevel())).xp_required;
	    double currXP = (double) app.getTotalXPOverLifetime(); 
	    
	    float pct = (float) (100.0 * currXP / maxXP);
	    
        rewardsToNextLevel.setPercentage(Math.max(pct, 10));
        
        // The cast to int drops fractions, so the label reads, for example, "300 / 1200".
        xpLabel = CCLabel.makeLabel((int)currXP + " / " + (int)maxXP, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 26);
        
        xpLabel = CCLabel.fitLabelToSize(xpLabel, CGSize.make(s.width, s.height*.05f));
        xpLabel.setColor(ccColor3B.ccBLACK);
        xpLabel.setPosition(rewardsToNextLevel.getPosition().x, rewardsToNextLevel.getPosition().y - s.height*.025f);
        addChild(xpLabel, 51);
        

        int levelNumber = app.getLevel();
        String level = String.valueOf(levelNumber);
        
        String name = "";
        
        // With no name set, the label gets a single space; refreshStatsBar shows "No name" in the
        // same case.
        if(app.isPlayerNameSet(activity))
        {
        	name = app.getPlayerName();
        }
        else
        {
        	name = " ";
        }
        // The name fits within 38% of the header; the level number fits within 30%.
        maxSizeName = CGSize.make(statsBackgroundSize.width*.38f, statsBackgroundSize.height*.38f);
        
	    CGSize maxSizeLevel = CGSize.make(statsBackgroundSize.width*.30f, statsBackgroundSize.height*.30f);
        nameItem = CCLabel.makeLabel(name, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 26);
        nameItem = CCLabel.fitLabelToSize(nameItem, maxSizeName);
        nameItem.setColor(ccColor3B.ccBLACK);
        nameItem.setPosition((s.width*.22f), s.height*.975f);
        nameItemButton = CCMenuItemLabel.item(nameItem, this, "changeNameButtonPressed");
        
        oppLevelCircle = CCSprite.sprite("opponent_level_circle.png", true);
        oppLevelCircle.setScaleAsPercentPHeight(.072f);
        oppLevelCircle.setPosition(s.width * .06f, s.height *.895f);
        
	    levelNum = CCLabel.makeLabel(level, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 40);
	    levelNum = CCLabel.fitLabelToSize(levelNum, maxSizeLevel);
	    levelNum.setColor(ccColor3B.ccBLACK);
	    levelNum.setTag(MamboTag.kStatsBarLevelNum);
	     
	    // The level label is centered on its anchor and placed at the circle's center, so the
	    // digits sit inside the circle.
	    levelNum.setAnchorPoint(.5f, .5f);
        levelNum.setPosition(oppLevelCircle.getPosition());
	    
	    
	    userstatsbar = CCMenuMulti.menu();
        userstatsbar.onExit();
        
        userstatsbar.addChild(soundToggle, 102, MamboTag.kTagSoundToggleButton); //sound button
        
        userstatsbar.addChild(getMoreButton, 101, MamboTag.kTagGetMoreButton);//get more button
        
        this.addChild(statsBackground, 48, 324220);
        
        userstatsbar.setIsTouchEnabled(true);
        // The menu is centered on the same point as the header, which gives all the local offsets
        // computed for its items one shared origin.
        NodePositioning.changeAnchorPointWithoutChangingPosition(userstatsbar, ccp(.5f, .5f));
        userstatsbar.setPosition(statsBackgroundSize.width/2, s.height - (statsBackgroundSize.height / 2));
        // Same screen-to-local conversion as for the tabs: the screen point minus the menu
        // position.
        nameItemButton.setPosition(ccpSub(ccp((s.width*.22f), s.height*.975f), userstatsbar.getPosition()));
        userstatsbar.addChild(nameItemButton, 50, 920432);
        addChild(levelNum, 52, MamboTag.kTagLevelNum);
        this.addChild(premNum, 50, MamboTag.kTagSlugNum);
        this.addChild(nonPremNumb, 50, MamboTag.kTagGoldNum);
        
        this.addChild(progressbackground, 50);
        // The very large z value draws the menu and its buttons above every other child of this
        // layer.
        this.addChild(userstatsbar, 999999999, MamboTag.kUserStatsBarPrivate);
        
        this.addChild(oppLevelCircle, 51);
        
    }
	
    /**
     * Re-reads currency, level and XP from AppState and writes them into the existing labels. The
     * name goes through changeName, which builds a new label instead.
     */
    public void refreshStatsBar()
    {
        String nonPrem = String.valueOf(app.getNonPremiumCurrency());
        String prem = String.valueOf(app.getPremiumCurrency());
        String level = String.valueOf(app.getLevel());
        
        
        MLog.i(TAG, "refreshing stats bar, non premium curr = " + nonPrem + ", premium curr = " + prem + ", level = " + level);
        
        nonPremNumb.setString(nonPrem);
        
        premNum.setString(prem);
        
        levelNum.setString(level);
        
        // Same percentage rule as in initUserStatsBar, with the same minimum fill of 10.
        double maxXP = (double) Levels.getLevelInfo(String.valueOf(app.getLevel())).xp_required;
        double currXP = (double) app.getTotalXPOverLifetime(); 
        
        float pct = (float) (100.0 * currXP / maxXP);
        rewardsToNextLevel.setPercentage(Math.max(pct, 10));
        
        xpLabel.setString((int)currXP + " / " + (int)maxXP);
        
        if(app.isPlayerNameSet(activity))
        {
            String name = app.getPlayerName();
        	changeName(name);
        }
        else
        {
        	changeName("No name");
        }
        
    }
    
    /**
     * Resets the activity's clearedAllActions flag before handling the tap.
     */
    public void soundToggleCallback(Object sender){
    	activity.clearedAllActions.set(false);
    	
    	soundToggleOn = !soundToggleOn;
    	
    	// soundToggleOn true stops the background track. Flipping it back to false plays the bar
    	// intro sound and restarts the track.
    	SoundManager.setToggle(soundToggleOn);
    	
    	if(!soundToggleOn){
    		SoundManager.playSound(R.raw.barintro, 1.f);
    		SoundManager.playBGTrack();
    	}
    	else {
    		SoundManager.stopBGTrack();
    	}
    }
    
    /**
     * Called when get more currency button pressed
     */
    public void getMoreCurrencyCallback(Object sender)
    {
        // Before the IAP layer starts, this stops any checkForBotChallenge schedule on this node
        // and sets up the IAP items.
        MLog.i(TAG, "get more currency");
        activity.clearedAllActions.set(false);
        unschedule("checkForBotChallenge");
        IAPItems.setupIAPItems();
        activity.startLayer(MamboTag.kTagIAPLayer, true);
    }
    
    /**
     * Checks to see if should perform a particle effect for the gold gained.
     */
    public void checkForExperienceOrGoldGainedEffect()
    {
        MLog.i(TAG, "show particle effect? " +  String.valueOf(app.showXPParticleAnim()));
        
        // AppState decides whether the effect shows; clearing its flag afterwards means one set
        // flag plays the effect once.
        if(app.showXPParticleAnim())
        {
            emitter = CCParticleGalaxy.node();
            this.addChild(emitter, 99999, MamboTag.kLevelupParticles);
            emitterRunning = true;
            
            emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("particle_stars.png"));

            emitter.setBlendAdditive( true );
            
            // Places the emitter near the level circle, offset right by half the level label's
            // width.
            emitter.setPosition(s.width*.05f + (levelNum.getBoundingBox().size.width / 2), s.height*.89f);
            
            startTime = System.currentTimeMillis();
            
            // Runs stopExperienceParticleEffect after 3.5 seconds; that method unschedules itself,
            // so it fires only once.
            schedule("stopExperienceParticleEffect", 3.5f);
            
            app.clearXPParticleAnim();
        }
    }
    
    public void stopExperienceParticleEffect(float dt)
    {
    	long currTime = System.currentTimeMillis();
    	
    	// Elapsed seconds used only in the log line; about 3.5 when the schedule fires as set.
    	float secondsSinceStart = Math.abs((currTime - startTime) / 1000f);
    	
    	MLog.i(TAG, "stopping experience particle effect, seconds since start :" + String.valueOf(secondsSinceStart)); 
    	
    	// The emitter is removed and the schedule cleared only while emitterRunning is true.
    	if(emitterRunning)
    	{
    		emitter.removeSelf();
    		emitterRunning = false;
    		
    		unschedule("stopExperienceParticleEffect");
    	}
    }
    
    /**
     * Change name
     */
    public void changeName(String name)
    {
		MLog.i(TAG, "name set to: "  + name);
		
		// Builds a new label each time and fits it to maxSizeName, so longer names shrink.
		// maxSizeName must already be set by initUserStatsBar.
		nameItem = CCLabel.makeLabel(name, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 26);
        nameItem = CCLabel.fitLabelToSize(nameItem, maxSizeName);
        nameItem.setColor(ccColor3B.ccBLACK);
        nameItem.setPosition(s.width*.22f, s.height*.975f);
        
        nameItemButton.setLabel(nameItem);
        // Recomputes the button's local position in the same way as initUserStatsBar.
        nameItemButton.setPosition(ccpSub(ccp((s.width*.22f), s.height*.975f), userstatsbar.getPosition()));
    }
    
    //has change name button presssed to pop up
    public void changeNameButtonPressed(Object sender){
    	
    	MLog.i(TAG, "Change name pressed, params!");
    	
    	// Marks the activity busy for the whole flow. The dialog is built in runOnUiThread because
    	// Android views may only be created and shown on the UI thread.
    	activity.setBusy();
    	
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// get parent container layout
	        	RelativeLayout parentL = (RelativeLayout) activity.findViewById(R.id.rl_cn_parent);
	        	
	        	//get layout from xml file
	        	LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
	        	final View layout = layoutInflater.inflate(R.layout.change_name, parentL );
	        	
	        	//alert dialog
	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
	        	alertDialogBuilder.setView(layout);
	        	
	        	
	        	//cancel button
	        	final Button cancel_button = (Button) layout.findViewById(R.id.btn_cancel_change_name);
	        	
	        	EditText name_txt = (EditText) layout.findViewById(R.id.edttxt_to_field_name);
	        	// Stored in the field because the change-name listener reads the text later, when
	        	// it is tapped.
	        	to_field = name_txt;
	        	
	        	// Starts the field with the current player name, so the unchanged-name check can
	        	// match if the user only confirms.
	        	name_txt.setText(app.getPlayerName());
	        	
	        	// The dialog is created before the listeners because both button handlers capture
	        	// it to dismiss it.
	        	final AlertDialog dialog = alertDialogBuilder.create();
	        	
	    		cancel_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MLog.i(TAG, "Cancel");
						dialog.dismiss();
						activity.setFree();
					}
				});
	    		// Dismissing by cancel, such as with the back key, also clears the busy state;
	    		// dismiss() in the button handlers does not call this listener.
	    		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						activity.setFree();
					}
				});
	    		
	    		// The dialog window's attributes are copied and then given a fixed width and
	    		// height; they are applied just before show.
	    		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	        	lp.copyFrom(dialog.getWindow().getAttributes());
	        	lp.width = 250;
	        	lp.height = 200;
	    		
		 
	        	
	        	//change name button
	        	final Button send = (Button) layout.findViewById(R.id.btn_change_name);
	        	send.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						MLog.i(TAG, "CHANGE NAME");
						
						String name = to_field.getText().toString();
						
						// The comparison ignores case, so with the current name "Ace", typing
						// "ace" counts as no change and sends no request.
						if(name.equalsIgnoreCase(app.getPlayerName()))
						{
							MLog.i(TAG, "name didnt change");
							activity.setFree();
						}
						else if(NameTest.passesQualifications(name) == 2)
						{
							changeNameOnServer(name);
						}
						else
						{
							MLog.i(TAG, "name didnt change");
							activity.setFree();
						}
						
						// Every branch of this handler closes the dialog.
						dialog.dismiss();
					}
				});
	        	
	        	
	        	dialog.getWindow().setAttributes(lp);
	             
	        	dialog.show();
			}
		});
    }
    
    public void changeNameOnServer(final String newName)
    {
    	// Records an analytics event, then sends a GET request; the callbacks report the result
    	// and release the busy state.
    	StatsWrapper.event("Name Change Requested");
        WebCallBack cb = new WebCallBack() {
    		
    		@Override
    		public void datacallback(JSONObject data) {
    			MLog.i(TAG, "successfully changed name");
    			boolean success = false;
    			try
    	        {
    	            // Success requires the "success" field to equal "true", ignoring case. A
    	            // missing field throws JSONException, which is caught, so success stays false.
    	            if(data.getString("success").equalsIgnoreCase("true"))
    	            {
    	                success = true;
    	            }
    	        }
    	        catch (JSONException e1)
    	        {
    	            e1.printStackTrace();
    	        }
    			
    			try
    	        {
    	            if(success)
    	            {
    	                // The new name is stored locally only after the server confirms it.
    	                // statsNeedRefresh tells the activity the header is out of date.
    	                app.setPlayerName(newName);
    	                activity.statsNeedRefresh.set(true);
    	                activity.showDialogMessage(activity.getString(R.string.name_changed_to_) + newName + "!");
    	            }
    	            else
    	            {
    	                // Any reply without success is shown as the name being taken.
    	                activity.showDialogMessage(activity.getString(R.string.another_outlaw_has_that_name_choose_another_name));
    	            }
            	}
            	catch(Exception e)
            	{
            		StopDebugException.error("error changing name", e);
            		return;
            	}
            	
            	activity.setFree();
    		}
    		
    		@Override
    		public void failurecallback(JSONObject data) {
    			MLog.i(TAG, "Error changing name");
    			
    			// A failed request shows a generic retry message and clears the busy state.
    			activity.showDialogMessage("Error changing name. Try again");
    			activity.setFree();
    		}
    	};
        
        MLog.i(TAG, "changing name on server to " + newName);
        
        // The name is URL-encoded so that spaces and symbols survive in the query string; for
        // example, "Billy Kid" becomes "Billy+Kid".
        String url = Options.baseUrl + "/multi/changeName?did=" + GlobalDID.getDeviceId() + "&name=" + (URLEncoder.encode(newName));
        MLog.i(TAG, "url = " + url);
        
        MobileNetwork.get().jsonUrlWithCallback(url, cb);
    }
}
