/*
 * Shows the player's friends as a scrolling list of rows and turns a tap on a row into a
 * challenge. On entry, an update scheduled at 60 ticks per second rebuilds the rows from the
 * activity's friendsList, and rebuilds them again whenever more than five seconds have passed.
 * Each row carries its friend's user-data map, which challengeFriend reads to either send an
 * offline push notice or start a shootout. Touch handlers drag the parallax scroller vertically
 * between minHeight and maxHeight, which refreshDisplay recomputes, along with scrollLocked, on
 * every rebuild.
 */
package com.calvanix.outlawsniper.social.friends;

import android.view.MotionEvent;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.protocols.CCLabelProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONObject;

public class FriendsListLayer extends CCLayer {

	public static final String TAG = "ViewFriendLayer";
	CGSize s = CCDirector.sharedDirector().displaySize();

	boolean wantsRefresh = false;
	boolean init = true;
	
	CCMenu menu = CCMenu.menu();	
	
	CCSprite background = CCSprite.sprite("in_app_bkgd.png", true);
	CCSprite title = CCSprite.sprite("hit_list_title.png", true);
	CCSprite columnOnline = CCSprite.sprite("column_online.png", true);
	CCSprite columnName = CCSprite.sprite("column_name.png", true);
	CCSprite columnLevel = CCSprite.sprite("column_level.png", true);
	
	CCSprite exit = CCSprite.sprite("cancel-button.png", true);
	CCSprite exit1 = CCSprite.sprite("cancel-button1.png", true);
	CCMenuItemSprite exitButton = CCMenuItemSprite.item(exit, exit1, this, "exitButtonPressed");

	CCSprite af = CCSprite.sprite("add_to_friends_list.png",true);
	CCSprite af_p = CCSprite.sprite("add_to_friends_list1.png",true);
	CCMenuItemSprite addToFriends = CCMenuItemSprite.item(af, af_p, this, "addFriendPressed");
	
	CCParallaxNode scroller = CCParallaxNode.node();
	ArrayList<FriendEntry> friendEntries = new ArrayList<FriendEntry>();
	ClippedMenu friendMenu = new ClippedMenu();
	CGRect clippedRegion = null;
		
	CCSprite boxBottom = CCSprite.sprite("box_bottom.png", true);
	CCSprite boxMiddle = CCSprite.sprite("box_middle.png", true);
	CCSprite boxTop = CCSprite.sprite("box_top.png", true);
	
	CCLabel clickToPlay=null;
	
	/**
	 * This value is far below System.currentTimeMillis(), so the five-second check in
	 * scheduleUpdates would pass on the first tick even without wantsRefresh.
	 */
	long lastRefresh = 999999999;
	
	/**
	 * Field initializers, including activity further down, run before this body, so activity is
	 * already set here. clickToPlay must exist before initFriendsListLayer, which refits and
	 * positions it.
	 */
	public FriendsListLayer() {
		
		clickToPlay = CCLabel.makeLabel
				(activity.getString(R.string.click_on_a_friends_name_to_challenge_), "DroidSerif-Bold.ttf", 35);

		app = ((AppState) this.activity.getApplicationContext());
		s = CCDirector.sharedDirector().displaySize();

		initFriendsListLayer();

		init=false;
		this.setIsTouchEnabled(true);
	}


	AppState app;
	MainActivity activity = ((MainActivity) CCDirector.theApp);

	public void initFriendsListLayer() {
		
		// The tags passed to addChild are fixed identifiers. The z-order puts the background at 0,
		// the menu holding the exit button at 1, and the box frame and hint label at 100, above
		// the scrolling rows.
		this.addChild(menu,1,323);

		background.setScaleXAsPercentPWidth(1F);
		background.setScaleYAsPercentPHeight(1F);
		background.setPosition(s.width*.5f, s.height*.5F);
		this.addChild(background, 0, 329);

		title.setScaleAsPercentPWidth(.5F);
		title.setPosition(s.width*.36f, s.height*.95F);
		this.addChild(title, 2, 3280);
		
		exitButton.setScaleAsPercentPWidth(.14F);
		exitButton.setPosition(s.width*.92f, title.getPosition().y );
		menu.addChild(exitButton, 1, 32342);
		
		columnName.setScaleAsPercentPWidth(0.1666F);
		columnName.setPosition(s.width*.37f, s.height*.855F);
		this.addChild(columnName, 2, 342);
					
		columnLevel.setScaleAsPercentPWidth(0.145833333F);
		columnLevel.setPosition(s.width*.71875f, columnName.getPosition().y );
		this.addChild(columnLevel, 2, 3290);

		columnOnline.setScaleAsPercentPWidth(0.15F);
		columnOnline.setPosition(s.width*.88333333f, columnName.getPosition().y);
		this.addChild(columnOnline, 2, 4380);
		

		addToFriends.setScaleAsPercentPWidth(0.35F);
		addToFriends.setPosition(s.width*.5F, s.height*.1f);

		// The label is shrunk to fit 98% of the width and 20% of the height. It sits where the
		// add-friend button is positioned.
		clickToPlay = CCLabel.fitLabelToSize(clickToPlay, CGSize.make(s.width*.98F, s.height*.2F) );
		clickToPlay.setColor(ccColor3B.ccBLACK);
		clickToPlay.setPosition(addToFriends.getPosition());

		this.addChild(clickToPlay,100,39020);

		// Rows are drawn only inside this band, from 17.5% to 82.5% of the height; on an 800-pixel
		// screen that is y 140 to 660. refreshDisplay and the scroll limits read its origin
		// through clippedRegion.
		friendMenu.setClippingRegion(CGRect.make(0,  s.height*.175f , s.width, s.height*0.65f));

		clippedRegion  = friendMenu.getClippingRegion();
		
		// The parallax ratio of about 0 on x and 1 on y means that moving the scroller moves
		// friendMenu vertically only.
		scroller.addChild(friendMenu, 10, 0.0000001f, 1.0f, 0, 0);
		this.addChild(scroller);
		
		boxMiddle.setScaleXAsPercentPWidth(.89f);
		boxMiddle.setScaleYAsPercentPHeight(.57f);
		boxMiddle.setPosition(s.width * .52F, s.height*0.5F);
		this.addChild(boxMiddle, 100, 123920);

		boxBottom.setScaleAsPercentPWidth(.89f);
		// The bottom and top pieces are centred half their own height beyond the middle piece's
		// edges, so the three pieces join into one frame whatever the screen size.
		boxBottom.setPosition(s.width * .52F, boxMiddle.getPosition().y - (boxMiddle.getBoundingBox().size.height *.5f) - (boxBottom.getBoundingBox().size.height *.5f));
		this.addChild(boxBottom, 100, 13329);

		boxTop.setScaleAsPercentPWidth(.89f);
		boxTop.setPosition(s.width * .52F, boxMiddle.getPosition().y + (boxMiddle.getBoundingBox().size.height *.5f) + (boxTop.getBoundingBox().size.height *.5f));
		this.addChild(boxTop, 100, 123190);

		
		
	}

	public void exitButtonPressed(Object obj){
		MLog.i(TAG, "exit button pressed");
		activity.startLayer(Tags.MamboTag.kTagSocialMenuLayer,true);
	}
	
	/**
	 * setBusy is called and wantsRefresh is set, so the update scheduled here rebuilds the list on
	 * its first tick.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		MLog.i(TAG, "entering view friend layer");
		activity.setBusy();
		wantsRefresh = true;
		this.scheduleUpdates();
	}

	/**
	 * The entries are rebuilt from scratch. Slot 0 of each friendsList element supplies the row's
	 * data map; that same map is attached to the entry, so challengeFriend later reads "type",
	 * "did" and "rowpos" from it.
	 */
	void refreshList(){
		friendEntries.clear();
		int i=0;
		for (CharacterSprite[] friendSprites : activity.friendsList){
			CharacterSprite friendSprite = friendSprites[0];
			HashMap fsUserData = (HashMap<String, String>) friendSprite.getUserData();
			String name = (String) fsUserData.get("name");
			String level = (String) fsUserData.get("level");	
			String odid = (String) fsUserData.get("did");
			String online = (String) fsUserData.get("online");

			// Tapping the row calls challengeFriend on this layer, with the entry as the sender.
			FriendEntry newEntry = new FriendEntry(CCLabel.makeLabel(name, "DroidSerif-Bold.ttf", 25), this, "challengeFriend");
			// The counter i starts at 0, so rows 0, 2, 4 and so on get the striped background.
			newEntry.initChildren(name, level, odid, online,  ((i%2)==0));
			newEntry.setUserData(fsUserData);
			friendEntries.add(newEntry);
			i++;
		}
	}

	/**
	 * At least 10 rows are always laid out; missing rows are padded with blank entries that have
	 * no target. Row i sits at top − 0.075·height·i; with a height of 800, top is 636 and row 3 is
	 * at 456.
	 */
	void refreshDisplay(){
		friendMenu.removeAllChildren(true);
		float top = s.height*.795f;

		for (int i=0; i<Math.max(10, friendEntries.size()); i++){
			if (i>=friendEntries.size()){
				FriendEntry blankEntry = new FriendEntry(CCLabel.makeLabel("  ", "DroidSerif-Bold.ttf", 25), null, null);
				blankEntry.initChildren("  ", "  ", "  ", "  ", ((i%2)==0));
				blankEntry.setPosition(s.width*.37f, top-(s.height* 0.075f * i));
				friendMenu.addChild(blankEntry, 10, i);
			}else{
				friendEntries.get(i).setPosition(s.width*.37f, top-(s.height* 0.075f * i));
				friendMenu.addChild(friendEntries.get(i), 10, i);
				// The last real entry's value is kept as the upper limit for the scroller's y in
				// ccTouchesMoved.
				maxHeight   =  Math.abs(top-(friendEntries.get(i).columnRows.getBoundingBox().size.height * (i+1) * 0.5f)) + clippedRegion.origin.y + (s.height * 0.01f);
			}
		}
		
		if (friendEntries.size()>0)
			if ((top-clippedRegion.origin.y) > (friendEntries.get(0).columnRows.getBoundingBox().size.height * friendEntries.size() * 0.5f)){
				scrollLocked = true;
			}else{
				scrollLocked = false;
			}
	}

	public void showPlayerProfileCallback(Object sender){
		MLog.e(TAG, "finish this!");
		FriendEntry player = (FriendEntry) sender;
		HashMap<String, String> oppData = (HashMap<String, String>) player.getUserData();
		app.setStoredOppUserData(oppData);
		activity.startLayer(Tags.MamboTag.kTagPlayerProfileLayer, true);
	}

	/**
	 * An offline friend with a known id gets a push notice, and the method returns there.
	 * Otherwise the shootout starts when the device is online or the opponent is a bot.
	 */
	public void challengeFriend(Object sender){
		MLog.i(TAG, " challenging friend");
		activity.clearedAllActions.set(false);
		StatsWrapper.event("Social - Friends List, Challenge player");

		FriendEntry player = (FriendEntry) sender;
		HashMap<String, String> oppData = (HashMap<String, String>) player.getUserData();
		String oppType = oppData.get("type");
		String oppOdid = oppData.get("did");
		String oppUserName = oppData.get("name");
		boolean isOnline=false;

		boolean isbot = true;

		//
		// Push message if we know they're not currently in
		//
		String message = "custom_message_"+activity.getString(R.string.your_friend_)+oppUserName+
				activity.getString(R.string._just_tried_to_fight_ya_in_the_saloon_come_back_online_for_a_quick_fight_)+
				"custom_subject_"+oppUserName+activity.getString(R.string._just_tried_to_fight_ya_)+
				"custom_statmess_"+oppUserName+activity.getString(R.string._just_tried_to_fight_ya_);
		
		// The message is encoded so it can be appended as the message query parameter below. The
		// custom_message_, custom_subject_ and custom_statmess_ markers mark out the parts of the
		// text.
		message = java.net.URLEncoder.encode(message);
		
		try{
			// A missing "online" key makes get return null, so equals throws; the catch then
			// leaves isOnline false.
			if (oppData.get("online").equals("true")){
				isOnline= true;
			}else{
				isOnline= false;
			}
		}catch(Exception e){
			MLog.e(TAG, "isnt clear whether user is online. Going to assume he's not.");
		}

		// When the id is null, only an error is reported, and control falls through to the bot and
		// network check below.
		if (!isOnline){ try{
			if (oppOdid != null){
				activity.showDialogMessage(activity.getString(R.string.can_t_challenge_your_friend_until_he_comes_back_online_but_we_ll_let_him_know_you_are_ready_for_a_match_));

				WebCallBack cb = new WebCallBack(){

					@Override
					public void datacallback(JSONObject j) {
						MLog.i(TAG, "push notification sent!");
						StatsWrapper.event("Social - offline challenge complete");
					}

					@Override
					public void failurecallback(JSONObject j) {
						MLog.i(TAG, "push notification failed!");
					}

				};


				String url = Options.baseUrl+"/c2dm/pushMessage?did="+oppOdid+"&message="+message;
				MobileNetwork.get().jsonUrlWithCallback(url, cb);
				
				// The return keeps an offline friend from being challenged right away.
				return;
			}else{
				Options.reportError("opponent id in friends list is null");
			}
		} catch (Exception e) {
			StopDebugException.error("error sending push notification:", e);
		}
		}

		
		// Only type "p" counts as a human player; every other value is treated as a bot.
		if (oppType.contentEquals("p") ==false)
			isbot = true;
		else
			isbot = false;

		// Bots can be fought without a network connection. rowpos indexes activity.friendsList,
		// where slot 1 holds the opponent's assets; an index past the end does nothing.
		if (MobileNetworkService.get().isOnline() || isbot){
			int rowPos = Integer.parseInt (oppData.get("rowpos"));
			if(rowPos < activity.friendsList.size()){
				CharacterSprite[] spriteHoldingArray =  activity.friendsList.get(rowPos);
				CharacterSprite opponetAssets = spriteHoldingArray[1];
				MLog.i(TAG,"opponetAssets challengePlayerCallback "+opponetAssets);
				if (opponetAssets != null)
					activity.startShootoutChallenge(oppOdid, opponetAssets, oppData);
				else{
					Options.reportErrorWithLog(null, "challengePlayerCallback - opponentAssats ===null");
				}
			}
		}else{
			activity.showDialogMessage(activity.getString(R.string.oh_no_this_is_out));
			StatsWrapper.event("Social - Challenge player - not online");
		}
	}



	/**
	 * The method unschedules itself, so each scheduling triggers exactly one activity refresh.
	 */
	public void refreshShootoutLayer(float dt){
		MLog.i(TAG, "refreshing shootout now");
		this.unschedule("refreshShootoutLayer");
		activity.refreshShootoutLayer();
	}

	/**
	 * The delay is given in milliseconds, capped at 500, then converted to seconds; for example,
	 * 1200 becomes 500, which is scheduled as 0.5.
	 */
	public void pauseRefreshingShootoutLayer(float timeInMillis){
		MLog.i(TAG, "refreshing shootout in :"+String.valueOf(timeInMillis));
		if (timeInMillis>500)
			timeInMillis=500; //dont wait more than half a second.
		schedule("refreshShootoutLayer", timeInMillis/1000);
	}

	public void addFriendPressed(Object sender){
		MLog.i(TAG, "Social - Add friend pressed from friendslist");
		StatsWrapper.event("Social - add friend pressed from friends list");
		activity.startLayer(Tags.MamboTag.kTagAddFriendLayer, true);
	}

	/**
	 * The list is rebuilt when onEnter has requested it or more than 5000 ms have passed.
	 * Exceptions are caught, so a failed rebuild does not stop later ticks.
	 */
	public void scheduleUpdates(){
		this.schedule(new UpdateCallback(){

			public void update(float d) {

				try{
					if (wantsRefresh || System.currentTimeMillis()-lastRefresh>5000){
						lastRefresh=System.currentTimeMillis();
						wantsRefresh=false;
						refreshList();
						refreshDisplay();
					}
				
				}catch(Exception e){
					e.printStackTrace();
					StopDebugException.error("error refreshing display "+e.getMessage());
				}

			}
		}, 1/60f); //60 ticks per second
	}

	/**
	 * A row of the list: a menu item label whose selector receives the entry itself. It holds the
	 * parsed FriendItem and the level label, the online and offline icons and the stripe, all
	 * placed relative to the label's width.
	 */
	class FriendEntry extends CCMenuItemLabel{
		FriendItem friendItem;
		CCLabel level;
		CCLabel name;
		CCLabel nameBack;
		CGSize s = CCDirector.sharedDirector().displaySize();
		CCSprite online_s = CCSprite.sprite("button-check.png", true);
		CCSprite offline_s = CCSprite.sprite("button-not-online.png", true);

		public CCSprite columnRows = CCSprite.sprite("columns_rows.png", true);

		public FriendEntry(CCLabelProtocol label, CCNode target, String selector) {
			super(label, target, selector);
			this.setColor(ccColor3B.ccBLACK);
		}
		
		/**
		 * The FriendItem must be built first, because the two-argument overload reads it.
		 */
		public void initChildren(String name, String level, String odid, String online, Boolean isAlternated){
			friendItem = new FriendItem(name, level, odid, online, isAlternated);
			initChildren(online, isAlternated);
		}

		/**
		 * Children are offset from half the name label's width, so the level, icon and stripe
		 * columns line up across rows whatever the name length.
		 */
		public void initChildren(String _online, Boolean isAlternated){
			
			//only available if user is online
			online_s.setScaleAsPercentPWidth(.1f);
			offline_s.setScaleAsPercentPWidth(.1f);
			// Both icons are added, but only the one that matches friendItem.online stays visible.
			if (friendItem.online)
				offline_s.setVisible(false);
			else
				online_s.setVisible(false);
			 this.addChild(online_s);
			 this.addChild(offline_s);

			name = CCLabel.makeLabel(friendItem.nameStr, "DroidSerif-Bold.ttf", 25F);
			name.setColor(ccColor3B.ccBLACK);
			name.setPosition(-name.getBoundingBox().size.width * .5f, 0);

			level = CCLabel.makeLabel(friendItem.levelStr, "DroidSerif-Bold.ttf", 25F);
			level.setColor(ccColor3B.ccBLACK);
			level.setPosition(name.getBoundingBox().size.width * .5f + (s.width*0.34f), s.height*0.02f);

			online_s.setPosition(name.getBoundingBox().size.width * .5f + (s.width*0.5f), s.height*0.02f);
			offline_s.setPosition(name.getBoundingBox().size.width * .5f + (s.width*0.5f), s.height*0.02f);
			
			columnRows.setScaleXAsPercentPWidth(0.89f);
			columnRows.setScaleYAsPercentPHeight(0.15f);
			columnRows.setPosition(name.getBoundingBox().size.width *.49f + (s.width*0.15f), -(s.height * .017f));

			// Real values such as "true" or "false" have at least 3 characters. Blank padding rows
			// pass "  ", so they show no icon.
			if (_online.length()<3){
				online_s.removeSelf();
				offline_s.removeSelf();
			}
						
			if (isAlternated){
				addChild(columnRows, 0, 12342);
			}
			
			addChild(level, 1, 323);

		}
	
		
		/**
		 * The online tick is shown and the offline icon is hidden.
		 */
		public void setOnline(){
			online_s.setVisible(true);
			offline_s.setVisible(false);
		}

		public void setOffline(){
			online_s.setVisible(false);
			offline_s.setVisible(true);
		}
		
	}

	/**
	 * These limits clamp the scroller's y. maxHeight is set in refreshDisplay; minHeight stays 0,
	 * so the list cannot scroll below its starting place.
	 */
	float maxHeight = 0;
	float minHeight = 0;

	boolean dragging = false;

	/**
	 * A drag moves the scroller by the vertical change since the last event. The change is
	 * subtracted because touch y grows downward while the scene's y grows upward, and the result
	 * is clamped to [minHeight, maxHeight].
	 */
	public boolean ccTouchesMoved(MotionEvent event) {
		if(dragging && !scrollLocked) {
			CGPoint touchPoint = CGPoint.make(event.getX(), event.getY());
			CGPoint moveDistance = CGPoint.ccpSub(touchPoint, touchPoint_);
			// Storing the new point makes each move relative to the previous event rather than to
			// where the touch began.
			touchPoint_ = touchPoint;
	
			//lock X so no movement for x-axis
			moveDistance = CGPoint.ccp(moveDistance.y, moveDistance.y);
			//apply
			float y = Math.min(scroller.getPosition().y - (moveDistance.y), maxHeight);
			y = Math.max(y, minHeight);
			scroller.setPosition(0, y);
			MLog.i(TAG, "y === "+String.valueOf(y));
		}
		return true;
	}
	CGPoint touchPoint_ = CGPoint.ccp(0,0);
	CGPoint scrollDistance_ = CGPoint.ccp(0,0);
	boolean touchMoved_ = false;


	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		dragging = false;
		return false;
	}

	/**
	 * Set by refreshDisplay. While it is true, touches neither start nor continue a drag.
	 */
	boolean scrollLocked = false;
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if(!scrollLocked) {
			MLog.i(TAG, "startPrefight ccTouchesBegan began");		

			touchPoint_ = CGPoint.make(event.getX(), event.getY());
			touchMoved_ = false;
			dragging = true;
			scrollDistance_ = CGPoint.ccp(0,0);
		}
		
		return true;
	}

}
