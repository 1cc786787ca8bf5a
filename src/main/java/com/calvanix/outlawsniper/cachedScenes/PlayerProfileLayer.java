/*
 * Builds a cocos2d layer that shows one opponent's profile: a portrait, level, coins, gold,
 * bounty, fights won, win streak, an experience bar, a gun, a flag and stat labels, plus buttons
 * for rankings, adding to the hit list, messaging and fighting. The constructor lays out every
 * fixed sprite and label once. onEnter then schedules a frequent check that calls refreshDisplay
 * whenever wantsRefreshDisplay is set. refreshDisplay reads the opponent map stored in AppState,
 * turns it into a PlayerProfile and writes its values into the labels. The portrait is borrowed
 * from the activity's friends list or saloon opponent list at the stored row and is detached again
 * in onExit.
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
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;
import com.calvanix.outlawsniper.exceptions.StopDebugException;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.social.messaging.SendMessage;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONObject;

public class PlayerProfileLayer extends CCLayer {
	public static String	TAG	= "PlayerProfileLayer";
	/**
	 * Stamped in onEnter; showLayer compares the clock against it to unschedule itself.
	 */
	long onEnterTime;
	
	MainActivity activity;
	AppState app;
	/**
	 * Created in initGlobals and scheduled in onEnter; it runs showLayer on each tick until
	 * showLayer removes it.
	 */
	UpdateCallback showLayer;
	/**
	 * Display size captured when the layer is built; every position and scale below is a fraction
	 * of it.
	 */
	CGSize s = CCDirector.sharedDirector().displaySize();
	CharacterSprite character_image;
	/**
	 * These labels start with sample text that refreshDisplay overwrites. initSprites replaces
	 * bounty, fights_won and win_streak with new, larger labels fitted to their fields, so the
	 * instances made here for those three are not the ones that end up on screen.
	 */
	CCLabel 	level	= CCLabel.makeLabel("32", "DroidSerif-Bold.ttf", 25),
				coins		= CCLabel.makeLabel("32,430","DroidSerif-Regular.ttf", 18),
				gold			=	CCLabel.makeLabel("12,984","DroidSerif-Regular.ttf", 18),
				bounty		= CCLabel.makeLabel("25,438","DroidSerif-Regular.ttf", 18),
				fights_won		= CCLabel.makeLabel("1,324","DroidSerif-Regular.ttf", 18),
				win_streak		= CCLabel.makeLabel("7","DroidSerif-Regular.ttf", 18),
				name= CCLabel.makeLabel("JAKE", "DroidSerif-Bold.ttf", 25);
				
	/**
	 * Rebuilt in refreshDisplay from the profile's image name, after the previous sprite is
	 * removed.
	 */
	CCSprite	gun;
	CCSprite	experience_bar_back;
	/**
	 * Drawn over experience_bar_back. Its percentage comes from the profile's experience as a
	 * share of what the next level requires.
	 */
	CCProgressTimer	experience_bar_front;
	/*
	 * stats
	 */
	CCSprite stats_background	= CCSprite.sprite("attributes-ratings.png", true);
	/**
	 * Texts are set from the profile's stat strings in refreshDisplay; initSprites gives them
	 * positions and colours.
	 */
	CCLabel		toughness		=	CCLabel.makeLabel("13", "DroidSerif-Regular.ttf", 18),
				aim				=	CCLabel.makeLabel("16", "DroidSerif-Regular.ttf", 18),
				luck			=	CCLabel.makeLabel("20", "DroidSerif-Regular.ttf", 18),
				health			=	CCLabel.makeLabel("438", "DroidSerif-Regular.ttf", 18),
				damage			=	CCLabel.makeLabel("124-148", "DroidSerif-Regular.ttf", 18),
				critical_hit	=	CCLabel.makeLabel("12%", "DroidSerif-Regular.ttf", 18);
		/**
		 * Replaced in refreshDisplay only when the profile's country string is longer than four
		 * characters.
		 */
		CCSprite flag = CCSprite.sprite("us.png",true);
		/**
		 * Both titles share one position. refreshDisplay makes exactly one of them visible,
		 * depending on whether the profile's did matches this device's id.
		 */
		CCSprite player_title = CCSprite.sprite("profile_title.png",true),
				 your_profile_title = CCSprite.sprite("your_profile_title.png",true);
	
		CCLabel 		
		gun_name = CCLabel.makeLabel("Lawman Six", "DroidSerif-Regular.ttf", 18);
	
	/**
	 * Kept as a field because refreshDisplay hides it when the shown player is already a friend.
	 */
	CCMenuItemSprite add_to_hit_list_button;
	
	/**
	 * Holds every button; initSprites adds it to the layer at z 3, above the fields.
	 */
	CCMenu menu = CCMenu.menu();
	
	/**
	 * All static layout happens here. Per-player content is filled in later by refreshDisplay,
	 * which relies on the activity and app references that initGlobals sets first.
	 */
	public PlayerProfileLayer()
	{
		initGlobals();
		initSprites();
		setIsTouchEnabled(true);
	}

	public void initGlobals()
	{
		// The running app must be a MainActivity and its application context must be an AppState,
		// or these casts throw.
		activity = (MainActivity) CCDirector.theApp;
		app= (AppState)activity.getApplicationContext();
		
		showLayer = new UpdateCallback() {
			@Override
			public void update(float d) {
				showLayer();
			}
		};
	}
	
	/**
	 * Logs and unschedules itself once more than 500 ms have passed since onEnter. For example, if
	 * the layer is entered at t=1000, a tick at t=1400 does nothing and a tick at t=1501 removes
	 * the callback.
	 */
	public void showLayer()
	{
		if((System.currentTimeMillis()-onEnterTime)>500)
		{
			MLog.i(TAG, "scroller.setVisible");
			unschedule(showLayer);
		}
	}
	
	public void initSprites()
	{
		
		CCSprite bkgd	=	CCSprite.sprite("in_app_bkgd.png",true);
		// Scales the background to the full screen width and height.
		bkgd.setScaleXAsPercentPWidth(1);
		bkgd.setScaleYAsPercentPHeight(1);
		// Sprites are centre-anchored, so moving the sprite by half its scaled size puts its
		// corner at the origin.
		bkgd.setPosition((bkgd.getBoundingBox().size.width/2),(bkgd.getBoundingBox().size.height/2));
		addChild(bkgd,0);
		
		CCLabel name_column = CCLabel.makeLabel("Name", CGSize.make(s.width*0.2f, s.height*0.2f), CCLabel.TextAlignment.CENTER,"DroidSerif-Regular.ttf", 20);
		// The other two column headings reuse this font size so all three match.
		float columnSize = name_column.getFontSize();
		ccColor3B columnColor =ccColor3B.ccc3(90,60,20);
		name_column.setPosition(s.width*0.1f, s.height * 0.905f);
		name_column.setColor(columnColor);
		
		CCLabel location_column = CCLabel.makeLabel("Location", CGSize.make(0,0), CCLabel.TextAlignment.CENTER,"DroidSerif-Regular.ttf", columnSize);
		location_column.setPosition(s.width*0.35f,name_column.getPosition().y);
		location_column.setColor(columnColor);
		
		CCLabel experience_column = CCLabel.makeLabel("Experience", CGSize.make(0,0), CCLabel.TextAlignment.CENTER,"DroidSerif-Regular.ttf", columnSize);
		experience_column.setPosition(s.width*0.73f,location_column.getPosition().y);
		experience_column.setColor(columnColor);
		
		addChild(experience_column,1,394034);
		addChild(name_column,1,329043);
		addChild(location_column,1,4902403);
		
		//cancel button
		CCSprite cancel	=	CCSprite.sprite("cancel-button.png",true);
		CCSprite cancel1	=	CCSprite.sprite("cancel-button1.png",true);
		
		// The menu item calls the method by its name string, so renaming exitButtonPressed without
		// changing this string leaves the button dead. The same holds for the other buttons below.
		CCMenuItemSprite exit = CCMenuItemSprite.item(cancel,cancel1, this, "exitButtonPressed");
		exit.setScaleAsPercentPWidth(.11f);
		exit.setPosition(s.width*.94f,s.height*.97f);
		
		menu.addChild(exit,1,3234232);
		
		/*
		 * name field
		 */
		CCSprite 	name_field	= CCSprite.sprite("blank_field.png",true);
		name_field.setPosition(s.width*0.23f,s.height*0.87f);
		name_field.setScaleAsPercentPWidth(.42f);
		
		addChild(name_field,1,400203);
		
		CCSprite level_circle	=	CCSprite.sprite("opponent_level_circle.png",true);
		level_circle.setScaleAsPercentPWidth(0.1f);
		// The level circle shares the name field's height, and the level label is then centred on
		// the circle.
		level_circle.setPosition(s.width*0.53f,name_field.getPosition().y);
		
		addChild(level_circle,1,432902);
		
		
		level.setPosition(level_circle.getPosition());
		// The high z keeps the level number above the circle.
		addChild(level,92,439044);
		
		addChild(menu,3,392043);
		
		/*
		 * stats
		 */
		CCSprite stats_background	= CCSprite.sprite("attributes-ratings.png",true);
		stats_background.setScaleAsPercentPWidth(.52f);
		stats_background.setPosition(s.width*0.73f, s.height*0.62f);
		CCSprite gun_detail	=	CCSprite.sprite("gun_detail_bkgd.png",true);
		
		gun_detail.setScaleXAsPercentPWidth(.45f);
		gun_detail.setScaleYAsPercentPHeight(.16f);
		
		gun_detail.setPosition(s.width*0.73f,s.height*0.34f);
		
		CCSprite ranking_button	=	CCSprite.sprite("rankings_.png",true);
		CCSprite ranking_button1	=	CCSprite.sprite("rankings_1.png",true);
		CCMenuItemSprite rankings_button	=	CCMenuItemSprite.item(ranking_button,ranking_button1, this, "rankingsButtonPressed");
		
		CCSprite add_to_hit_list	=	CCSprite.sprite("add_to_friends_list.png",true);
		CCSprite add_to_hit_list1	=	CCSprite.sprite("add_to_friends_list1.png",true);
		add_to_hit_list_button	=	CCMenuItemSprite.item(add_to_hit_list,add_to_hit_list1, this, "addToListButtonPressed");
		
		CCSprite message_bttn = CCSprite.sprite("message.png",true);
		CCSprite message_bttn1 = CCSprite.sprite("message1.png",true);
		CCMenuItemSprite message_button = CCMenuItemSprite.item(message_bttn, message_bttn1, this, "messageButtonPressed");
		
		
		CCSprite fight_bttn = CCSprite.sprite("mm_quick_draw.png",true);
		CCSprite fight_bttn1 = CCSprite.sprite("mm_quick_draw1.png",true);
		CCMenuItemSprite fight_button = CCMenuItemSprite.item(fight_bttn,fight_bttn1, this, "fightButtonPressed");
		
		menu.addChild(rankings_button,1,2902);
		menu.addChild(add_to_hit_list_button,1,43290);
		menu.addChild(message_button,1,32902);
		menu.addChild(fight_button,1,3092);
		
		// All four buttons get the same width. Rankings, hit list and message are stacked in a
		// left column at 0.22, 0.14 and 0.06 of the height; fight sits on the right.
		rankings_button.setScaleAsPercentPWidth(.375f);
		rankings_button.setPosition(s.width*0.22f,s.height*0.22f);
		add_to_hit_list_button.setScaleAsPercentPWidth(.375f);
		add_to_hit_list_button.setPosition(s.width*0.22f,s.height*0.14f);
		
		message_button.setScaleAsPercentPWidth(.375f);
		message_button.setPosition(s.width*0.22f,s.height*0.06f);
		
		fight_button.setScaleAsPercentPWidth(.375f);
		fight_button.setPosition(s.width*0.7f,s.height*0.14f);

		
		//coins
		CCSprite 	coin_back	= CCSprite.sprite("blank_field.png",true);
		coin_back.setScaleAsPercentPWidth(.2f);
		coin_back.setPosition(s.width*0.61f,s.height*0.78f);
		
		addChild(coin_back);
		
		// Centred on its field and drawn at z 10 so the text stays above the field sprite.
		coins.setPosition(coin_back.getPosition());
		addChild(coins,10,3920);
		
		//gold
		CCSprite 	gold_back	= CCSprite.sprite("blank_field.png",true);
		gold_back.setScaleAsPercentPWidth(.2f);
		gold_back.setPosition(s.width*0.88f,coin_back.getPosition().y);
		addChild(gold_back,1,49305);
		
		gold.setPosition(gold_back.getPosition());
		addChild(gold,11,9302);
		
		CCSprite 	coin_icon 	= CCSprite.sprite("coins.png",true);
		coin_icon.setScaleAsPercentPWidth(.09F);
		coin_icon.setPosition(s.width*0.52f,coin_back.getPosition().y);
		addChild(coin_icon,1,4657390);
		
		CCSprite 	gold_icon	= CCSprite.sprite("gold.png",true);
		gold_icon.setScaleAsPercentPWidth(.08F);
		gold_icon.setPosition(s.width*0.77f,coin_back.getPosition().y);
		addChild(gold_icon,1,4549);
		
		CCSprite bounty_field = CCSprite.sprite("blank_field.png",true);
		bounty_field.setPosition(s.width*0.7f,0.35f*s.height);
		bounty_field.setScaleAsPercentPWidth(.4f);
		addChild(bounty_field,1,43435253);
		
		CCSprite 	coin_bounty_icon 	= CCSprite.sprite("coins.png",true);
		coin_bounty_icon.setScaleAsPercentPWidth(.09F);
		coin_bounty_icon.setPosition(s.width*0.6f,bounty_field.getPosition().y);
		addChild(coin_bounty_icon,1,4390);
		
		CCLabel bounty_label = CCLabel.makeLabel("Bounty:","DroidSerif-Regular.ttf", 18);
		// fitLabelToSize returns a label sized to fit the field's box, which is why the variable
		// is reassigned.
		bounty_label = CCLabel.fitLabelToSize(bounty_label, bounty_field.getBoundingBox().size);
		// Left-middle anchor, so the caption starts at 0.53 of the width and sits 0.035 of the
		// height above the field centre.
		bounty_label.setAnchorPoint(0f, .5f);
		bounty_label.setPosition(s.width*.53f,bounty_field.getPosition().y+s.height*.035f);
		bounty_label.setColor(ccColor3B.ccBLACK);
		addChild(bounty_label,1,4932343);
		
		CCSprite 	fights_won_field	= CCSprite.sprite("blank_field.png",true);
		fights_won_field.setPosition(s.width*0.7f,0.65f*s.height);
		fights_won_field.setScaleAsPercentPWidth(.4f);
		addChild(fights_won_field,1,4332253);
		
		CCLabel fights_won_label = CCLabel.makeLabel("Fights Won:","DroidSerif-Regular.ttf", 18);
		fights_won_label = CCLabel.fitLabelToSize(fights_won_label, fights_won_field.getBoundingBox().size);
		fights_won_label.setAnchorPoint(0f, .5f);
		fights_won_label.setPosition(s.width*.53f,fights_won_field.getPosition().y+s.height*.035f);
		fights_won_label.setColor(ccColor3B.ccBLACK);
		addChild(fights_won_label,1,4934433);
		
		CCSprite 	win_streak_field	= CCSprite.sprite("blank_field.png",true);
		win_streak_field.setPosition(s.width*0.7f,0.5f*s.height);
		win_streak_field.setScaleAsPercentPWidth(.4f);
		addChild(win_streak_field,1,4326553);
		
		CCLabel win_streak_label = CCLabel.makeLabel("Win Streak:","DroidSerif-Regular.ttf", 18);
		win_streak_label = CCLabel.fitLabelToSize(win_streak_label, win_streak_field.getBoundingBox().size);
		win_streak_label.setAnchorPoint(0f, .5f);
		win_streak_label.setPosition(s.width*.53f,win_streak_field.getPosition().y+s.height*.035f);
		win_streak_label.setColor(ccColor3B.ccBLACK);
		addChild(win_streak_label,1,493434343);
		
		// Left anchor makes long names grow rightward from 0.04 of the width instead of spreading
		// both ways.
		name.setAnchorPoint(0f, 0.5f);
		name.setPosition(s.width*0.04f,name_field.getPosition().y);
		name.setColor(ccColor3B.ccBLACK);
		
		// The stats form two columns at 0.625 and 0.84 of the width, with rows at 0.71, 0.605 and
		// 0.505 of the height. The right column copies each row's y from the left column.
		toughness.setPosition(s.width*0.625f,s.height*0.71f);
		toughness.setColor(ccColor3B.ccBLUE);
		
		
		aim.setPosition(toughness.getPosition().x,s.height*0.605f);
		aim.setColor(ccColor3B.ccYELLOW);
		
		luck.setPosition(toughness.getPosition().x,s.height*0.505f);
		
		health.setPosition(s.width*0.84f,toughness.getPosition().y);
		health.setColor(ccColor3B.ccBLUE);
		
		damage.setPosition(health.getPosition().x,aim.getPosition().y);
		damage.setColor(ccColor3B.ccYELLOW);
		
		critical_hit.setPosition(health.getPosition().x,luck.getPosition().y);
		
		
		addChild(name,2,43092);
		gun_name.setPosition(.75f*s.width, s.height*.36f);
		
		player_title.setScaleAsPercentPWidth(.71f);
		player_title.setPosition(s.width*.5f,s.height*.97f);
		
		your_profile_title.setScaleXAsPercentPWidth(.71f);
		your_profile_title.setPosition(s.width*.5f,s.height*.97f);
		
		addChild(player_title,2,90320);
		addChild(your_profile_title,2,923902);
		//experience bar
		experience_bar_back = CCSprite.sprite("mm_XPbar_white.png", true);

		experience_bar_back.setScaleYAsPercentPHeight(0.025f);
		// Scale is the target width divided by the sprite's current width. For example, an
		// 800-wide screen with a 200-pixel bar gives 224/200 = 1.12, so the bar is 224 pixels
		// wide.
		experience_bar_back.setScaleX((.28f*s.width/experience_bar_back.getBoundingBox().size.width));
		experience_bar_back.setPosition(s.width*0.725f,level_circle.getPosition().y);

		addChild(experience_bar_back,10,32902);
		
		CCSprite blue_bar = CCSprite.sprite("mm_XPbar_blue.png");
		// The progress timer is built from the blue bar's texture. It starts full and is reset on
		// every refresh.
		experience_bar_front = CCProgressTimer.progress(blue_bar.getTexture());
		experience_bar_front.setType(2);
		experience_bar_front.setPercentage(100);
		
		// Copies the back bar's vertical scale and computes the same 0.28-of-width horizontal
		// scale, so both bars cover the same area.
		experience_bar_front.setScaleY(experience_bar_back.getScaleY());
		experience_bar_front.setScaleX((.28f*s.width/experience_bar_front.getBoundingBox().size.width));
		
		addChild(experience_bar_front,51,3291);
		experience_bar_front.setPosition(experience_bar_back.getPosition());
		
		/*
		 * 
		 * go over labels here
		 */
		
		bounty = CCLabel.makeLabel("25,438","DroidSerif-Regular.ttf", 28);
		// All three value labels are fitted to the bounty field's box. The three fields use the
		// same image at the same 0.4 width scale, so their boxes are the same size.
		bounty = CCLabel.fitLabelToSize(bounty, bounty_field.getBoundingBox().size);
		bounty.setColor(ccColor3B.ccBLACK);
		bounty.setPosition(bounty_field.getPosition());
		addChild(bounty,10,3094343);
		
		fights_won = CCLabel.makeLabel("1,324","DroidSerif-Regular.ttf", 28);
		fights_won = CCLabel.fitLabelToSize(fights_won, bounty_field.getBoundingBox().size);
		fights_won.setColor(ccColor3B.ccBLACK);
		fights_won.setPosition(fights_won_field.getPosition());
		addChild(fights_won,10,309423);
		
		win_streak = CCLabel.makeLabel("7","DroidSerif-Regular.ttf", 28);
		win_streak = CCLabel.fitLabelToSize(win_streak, bounty_field.getBoundingBox().size);
		win_streak.setColor(ccColor3B.ccBLACK);
		win_streak.setPosition(win_streak_field.getPosition());
		addChild(win_streak,10,302313943);
	}

	/**
	 * Stamps the entry time for showLayer and sets the refresh flag, so the first polled tick
	 * after entering fills in the profile.
	 */
	@Override
	public void onEnter()
	{
		super.onEnter();
		schedule(showLayer);
		scheduleUpdates();
		onEnterTime=System.currentTimeMillis();
		wantsRefreshDisplay.set(true);
		
	}

	@Override
	public void onExit() {
		// Looks up the portrait by the tag refreshDisplay gave it. The sprite is owned by the
		// activity's lists, so it must be detached before it can be added to a parent again on the
		// next visit.
		CCNode character = getChildByTag(392986730);
		if (character != null) {
			character.removeFromParentAndCleanup(true);
		}
		super.onExit();
	}
	
	/**
	 * Polls the flag every 1/60 second. The flag is cleared before refreshDisplay runs, so a
	 * request that arrives during a refresh still triggers another one.
	 */
	public void scheduleUpdates()
	{
		schedule(new UpdateCallback() {

			
			@Override
			public void update(float d) {
				
				if(wantsRefreshDisplay.get())
				{
					wantsRefreshDisplay.set(false);
					refreshDisplay();	
				}
			}
		},1.f/60.f);
	}
	
	boolean testingLayer = true;
	/**
	 * Removes the previous portrait, then builds currentPlayerProfile from the opponent map stored
	 * in AppState. Any exception while reading the map is reported and ends the refresh before any
	 * label changes.
	 */
	private void refreshDisplay()
	{
		MLog.e(TAG,"finish this");
		MLog.i(TAG,"refreshingDisplay");
		if(character_image!=null)
			character_image.removeSelf();
		
		HashMap<String,String> userData = app.getStoredOppUserData();
		
		if(testingLayer && activity.currentSaloonOpponents.size()>0){
			currentPlayerProfile = new PlayerProfile("my name", "us.png", "500", "30", "230", "123", "button_peacemaker_01.png", "lawman 6","3290", "1234", "4", "abc DID", "322", "944", "29", "320", "320", "430",activity.currentSaloonOpponents.get(0)[0]);
		}
		boolean isFriend;
		try{
			String name=userData.get("name");
			String country=userData.get("country");
			String experience=userData.get("experience");
			String level=userData.get("level");
			String gold=userData.get("gold");
			String coins=userData.get("coins");
			String gun=userData.get("gun");
			String gun_alias = userData.get("gun_name");
			String bounty = userData.get("reward");
			String fights_won = userData.get("fights_won");
			String win_streak = userData.get("win_streak");
			
			
			String did=userData.get("did");
			
			// A missing friend key throws here and ends the refresh through the catch below.
			if (userData.get("friend").equalsIgnoreCase("true"))
			{
				isFriend=true;
			}
			else
			{
				isFriend=false;
			}
			
			// rowpos selects the row in whichever list the player came from; element 1 of that row
			// is the portrait sprite.
			int rowPos = Integer.valueOf(userData.get("rowpos"));
			CharacterSprite	sprite;
			if(isFriend)
			{
				sprite=activity.friendsList.get(rowPos)[1];
			}
			else
			{
				
				sprite=activity.currentSaloonOpponents.get(rowPos)[1];
			}
			
			// The six stat arguments are passed as empty strings, so the stat labels show empty
			// text for profiles built from stored data.
			currentPlayerProfile = new PlayerProfile(name, country, experience, level, gold, coins, gun, gun_alias,bounty, fights_won, win_streak, did, "", "","", "", "", "", sprite);
			// Records the shown player's did on the app's opponent object.
			app.getOpp().setDid(did);
			app.getOpp();
		}
		catch(Exception e)
		{
			StopDebugException.error("error parsing user data into player profile", e);
			
			return;
		}
		// A null did counts as someone else's profile.
		boolean playerIsMe = currentPlayerProfile.did != null && currentPlayerProfile.did.equals(GlobalDID.getDeviceId());
		if(playerIsMe){
			player_title.setVisible(false);
			your_profile_title.setVisible(true);
		}
		else{
			player_title.setVisible(true);
			your_profile_title.setVisible(false);
		}
		
		character_image = currentPlayerProfile.sprite;
		
		// The portrait is added under the same tag that onExit searches for.
		character_image.setScaleAsPercentPHeight(0.49f);
		character_image.setPosition(s.width*0.08f,s.height*0.32f);
		addChild(character_image,99,392986730);
		
		level.setString(currentPlayerProfile.level);
		level.setColor(ccColor3B.ccBLACK);
		
		coins.setString(currentPlayerProfile.coins);
		coins.setColor(ccColor3B.ccBLACK);
		
		gold.setString(currentPlayerProfile.gold);
		gold.setColor(ccColor3B.ccBLACK);
		
		bounty.setString(currentPlayerProfile.bounty);
		bounty.setColor(ccColor3B.ccBLACK);
		
		fights_won.setString(currentPlayerProfile.fights_won);
		fights_won.setColor(ccColor3B.ccBLACK);
		
		win_streak.setString(currentPlayerProfile.win_streak);
		win_streak.setColor(ccColor3B.ccBLACK);
		
		/*
		 * exp bar
		 */
		double maxXP = 1;
		double currXP = 0;
		try{
			maxXP = Levels.getLevelInfo(String.valueOf(Integer.valueOf(currentPlayerProfile.level) + 1)).xp_required;
			currXP = Integer.valueOf(currentPlayerProfile.experience);
		}
		catch(Exception e){
			maxXP =1;
		}
		float pct = (float) ((float) (currXP*100.0f)/maxXP);
		
		// The bar never shows less than 10 percent, so a pct of 3 is drawn as 10. There is no
		// upper limit: values above 100 are passed through unchanged.
		experience_bar_front.setPercentage(Math.max(pct, 10));
		
		if(gun!=null)
			gun.removeSelf();
		gun	=	CCSprite.sprite(currentPlayerProfile.gun,true);
		
		gun.setScaleAsPercentPWidth(0.17f);
		gun.setPosition(s.width*0.73f,s.height*0.355f);
		
		// A missing alias becomes an empty string so the label receives text instead of null.
		if(currentPlayerProfile.gun_alias==null)
			currentPlayerProfile.gun_alias="";
		gun_name.setString(currentPlayerProfile.gun_alias);
		
		
		// The old flag is always removed. A new one is loaded only when the country looks like an
		// image file name longer than four characters, such as "us.png". Otherwise nothing is
		// re-added and no flag shows.
		boolean showFlag = false;
		if(flag!=null)
			flag.removeSelf();
		if(flag!=null && currentPlayerProfile.country!=null && currentPlayerProfile.country.length()>4 )
		{
			flag = CCSprite.sprite(currentPlayerProfile.country,true);
			showFlag=true;
		}
		
		flag.setScaleAsPercentPWidth(0.08f);
		flag.setPosition(s.width*0.4f,name.getPosition().y);
		
		if(showFlag)
		addChild(flag,99,93020232);
		

		this.name.setString(currentPlayerProfile.name);	
		
		/*
		 * stats
		 */
		this.toughness.setString(currentPlayerProfile.toughness);
		this.aim.setString(currentPlayerProfile.aim);
		this.luck.setString(currentPlayerProfile.luck);
		this.health.setString(currentPlayerProfile.health);
		this.damage.setString(currentPlayerProfile.damage);
		this.critical_hit.setString(currentPlayerProfile.critical_hit);
		
		// Friends are already on the list, so the add button is hidden for them.
		if(isFriend)add_to_hit_list_button.setVisible(false);
		else add_to_hit_list_button.setVisible(true);
		
	}
	
	public void rankingsButtonPressed (Object sender)
	{
		// Opens the leaderboard layer through the activity.
		activity.startLayer(Tags.MamboTag.kTagLeaderboard, true);
	}
	
	/**
	 * Bots are refused with a dialog. For real players, the device id and the opponent's did are
	 * sent to the add-friend endpoint. On success the porch lineup is re-cached and a confirmation
	 * is shown; a failure does nothing.
	 */
	public void addToListButtonPressed (Object sender)
	{
		if(app.getOpp().getIsBot())
		{
			StatsWrapper.event("Social - user TRIED to add bot");
			activity.showDialogMessage("We cannot currently add this character to your Hit List","Sorry!");
		}
		else
		{
			StatsWrapper.event("Social - user added new friend!","source","fightsummary");
			WebCallBack cb = new WebCallBack() 
			{		
			@Override
			public void failurecallback(JSONObject obj) 
			{
			}
			@Override
			public void datacallback(JSONObject obj) 
			{
				MLog.i(TAG,"data = "+obj.toString());
				activity.cachePorchLineup();
				activity.showDialogMessage("User has been added to your Hit List!");	
			}
			};
			String did = app.getOpponentDid();
			try 
			{
				String url = Options.baseUrl+"/friends/addNewFriend?did="+GlobalDID.getDeviceId()+"&friend="+did;
				MLog.i(TAG,"url = "+url);
				MobileNetwork.get().jsonUrlWithCallback(url, cb);
			} catch (Exception e) {
				StopDebugException.error("error adding friend", e);
			}
		}
	}
	
	/**
	 * Name and did are copied into finals before switching to the UI thread. The activity is
	 * marked busy until one of three paths clears it: cancel button, dialog cancel, or send.
	 */
	public void messageButtonPressed (Object sender)
	{
		
		try{
			final String name = currentPlayerProfile.name;
			final String did = currentPlayerProfile.did;
			activity.setBusy();
			activity.runOnUiThread(new Runnable() {
			    public void run() {
			    	RelativeLayout parentL = (RelativeLayout) activity.findViewById(R.id.rl_cm_parent);					
					LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = li.inflate(R.layout.compose_message, parentL);
	
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setView(layout);

					final Button cancel_button = (Button) layout.findViewById(R.id.btn_cancel_cm);
					final TextView to = (TextView) layout.findViewById(R.id.txtvw_enter_name_cm);
					to.setText(name);
					final TextView message = (TextView) layout.findViewById(R.id.edttxt_enter_message_cm);
					
					final AlertDialog dialog= builder.create();
					
					cancel_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// dismiss does not fire the cancel listener, so each button clears the
							// busy state itself.
							activity.setFree();
							dialog.dismiss();
						}
					});
					
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							activity.setFree();
						}
					});
					
					// Copies the dialog's window attributes, then overrides width and height with
					// fixed pixel values that are applied just before showing.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialog.getWindow().getAttributes());
					lp.width = 250;
					lp.height = 600;
	
					Button send = (Button) layout.findViewById(R.id.btn_send_cm);
					send.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{// send message
							// Sends the typed text to the shown player's did, then frees the
							// activity and confirms to the user.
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
			catch(Exception e)
			{
				StopDebugException.error("error sending indv outlaw message", e);
			}
	}
	
	/**
	 * Re-reads the stored opponent map. An offline friend gets a push notification and the method
	 * returns. Otherwise a network check applies to real players, and the challenge starts with
	 * the portrait taken from the matching list.
	 */
	public void fightButtonPressed (Object sender)
	{
		activity.clearedAllActions.set(false);
		StatsWrapper.event("Player Profile - Challenge player");
		HashMap<String,String> userData = app.getStoredOppUserData();
		String playerType = userData.get("type");
		
		boolean userOnline = false;
		
		String name = userData.get("name");
		String did = userData.get("did");
		boolean isFriend;
		if (userData.get("friend").equalsIgnoreCase("true"))
		{
			isFriend=true;
		}
		else
		{
			isFriend=false;
		}
		
		//message friend to ask for a duel
		String message = "custom_message_Your friend "+name+" just tried to fight ya in the saloon. Come back online for a quick fight!custom_subject_"+name +" just tried to fight ya!custom_statmess_"+name+" just tried to fight ya!";
		
		message = URLEncoder.encode(message);
		
		try
		{
			// A missing online key throws here; the catch leaves userOnline false, so the player
			// is treated as offline.
			String online = userData.get("online");
			if(online.equals("true")){
				userOnline = true;
			}
			else {
				userOnline = false;
			}
		}
		catch (Exception e)
		{
			MLog.e(TAG, "isnt clear whether user is online. Going to assume he's not.");
		}

		

		
		try
		{
			// Only offline friends get a push. With a null did, an error is reported and the
			// method continues on to the challenge attempt.
			if(userOnline==false&&isFriend==true)
			{
				if(did!=null){
					activity.showDialogMessage("Can't challenge your friend until he comes back online, but we'll let him know you are ready for a match!");

					WebCallBack cb = new WebCallBack()
					{

						@Override
						public void datacallback(JSONObject data) 
						{
							MLog.i(TAG, "push notification sent!");
						}

						@Override
						public void failurecallback(JSONObject data) 
						{
							MLog.i(TAG, "push notification failed!");
						}
					};
					String url = Options.baseUrl+("/c2dm/C2DM_PushMessage_return_json?did=")+did+"&message="+message;
					MobileNetwork.get().jsonUrlWithCallback(url, cb);
					
					return;
				}
				else{
					Options.reportError("opponent id in friends list is null");
				}
			}
			else
			{
				MLog.i(TAG, "not sending push");
			}		
		}
		catch (Exception e)
		{
			StopDebugException.error("error sending push notification:", e);
		}

		// A type of "p" marks a real player; any other value is treated as a bot.
		boolean isBot = true;
		if (playerType.contentEquals("p"))
			isBot = false;
		
		// An internet connection is required only for real players; bots can be challenged
		// offline.
		if (MobileNetworkService.get().isOnline() == false && isBot==false){
			activity.showDialogMessage("Oh no! Your internet isn't strong enough to challenge!");
			StatsWrapper.event("Player Profile - Challenge player - not online");
		}
		else{
			String s = userData.get("level");
			
			int	rowPos = Integer.parseInt(userData.get("rowpos"));
			
			if(isFriend)
			{
				// A row index past the end of the list skips the challenge without any message.
				if(rowPos<activity.friendsList.size())
				{
					CharacterSprite opponetAssets	=	activity.friendsList.get(rowPos)[1];
					MLog.i(TAG, "opponetAssets challengePlayerCallback "+opponetAssets);
					if(opponetAssets!=null)
					{
						MLog.i(TAG, "Starting shootout");
						activity.startShootoutChallenge(did, opponetAssets, userData);	
					}
					else{
						MLog.i(TAG, "opponent assets is null");
						Options.reportErrorWithLog(null, "challengePlayerCallback - opponentAssats ===null");
					}
				}
			}
			
			else{ //if they aren't friends..
				if(rowPos<activity.currentSaloonOpponents.size())
				{
					CharacterSprite opponetAssets	=	activity.currentSaloonOpponents.get(rowPos)[1];
					MLog.i(TAG, "opponetAssets challengePlayerCallback "+opponetAssets);
					if(opponetAssets!=null)
					{
						MLog.i(TAG, "Starting shootout");
						activity.startShootoutChallenge(did, opponetAssets, userData);	
					}
					else{
						MLog.i(TAG, "opponent assets is null");
						Options.reportErrorWithLog(null, "challengePlayerCallback - opponentAssats ===null");
					}
				}
			}
		}
	}
	
	public void exitButtonPressed(Object sender)
	{
		// Leaving is handled by the activity's back handling.
		activity.onBackPressed();
	}
	
	/**
	 * Public so other code can ask for a redraw; onEnter also sets it, and the polled callback
	 * clears it.
	 */
	public AtomicBoolean wantsRefreshDisplay = new AtomicBoolean(false);
	/**
	 * The last profile built by refreshDisplay; messageButtonPressed reads its name and did.
	 */
	PlayerProfile currentPlayerProfile;
	/**
	 * Holds every value as the text shown on screen. Only level and experience are parsed, and
	 * only for the experience bar.
	 */
	public static class PlayerProfile
	{
		String name,country,experience,level,gold,coins,gun, gun_alias, bounty, fights_won, win_streak, did, toughness, aim, luck, health, damage, critical_hit;
		CharacterSprite sprite;

		/**
		 * The arguments are all positional strings, so swapping two of them still compiles. did
		 * comes twelfth, the six stats follow it, and the sprite comes last.
		 */
		public PlayerProfile(String playerName,String playerCountry,String playerExperience,String playerLevel,String playerGold,String playerCoins,String playerGun, String playerGunAlias, String playerBounty, String playerFightsWon, String playerWinStreak, String playerDid,  String playerToughness, String playerAim,
				String playerLuck, String playerHealth, String playerDamage, String playerCriticalHit, CharacterSprite playerSprite) 
				{
					name = playerName;
					country=playerCountry;
					experience=playerExperience;
					level=playerLevel;
					gold=playerGold;
					coins=playerCoins;
					gun=playerGun;
					gun_alias = playerGunAlias;
					bounty = playerBounty;
					fights_won = playerFightsWon;
					win_streak = playerWinStreak;
					did=playerDid;
					sprite=playerSprite;
					toughness=playerToughness;
					aim=playerAim;
					luck=playerLuck;
					health=playerHealth;
					damage=playerDamage;
					critical_hit=playerCriticalHit;
					
		}
	}
}
