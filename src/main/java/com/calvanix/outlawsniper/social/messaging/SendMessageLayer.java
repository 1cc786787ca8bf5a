/*
 * Shows a scrollable, clipped list of friends (name, level and an online mark) and lets the user
 * pick one to message. onEnter starts a frame-rate check. That check rebuilds the list when
 * wantsRefreshDisplay is set or five seconds have passed: refreshList copies the activity's friend
 * data into friendEntries, then refreshDisplay builds the menu rows and the scroll limits. The
 * touch handlers drag the parallax node within those limits. On release, deaccelerateScrolling
 * glides the node to a stop and relocateContainer animates it back into the rest range. Picking a
 * row sets the app's current conversation and, on the UI thread, asks whether to open the message
 * layer.
 */
package com.calvanix.outlawsniper.social.messaging;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.social.friends.FriendItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class SendMessageLayer extends CCLayer{
	
	private static final String TAG = "SendMessageLayer";
	
	/**
	 * Runs every frame while an animated content offset plays and removes itself once a new drag
	 * starts; setContentOffset schedules it and stoppedAnimatedScroll removes it.
	 */
	UpdateCallback performScroll;
	
	protected long lastMessageCheckTime = 0;
	
	/**
	 * Momentum step scheduled by ccTouchesEnded after a drag; it is removed when the speed fades,
	 * an outer limit is hit, or a new touch begins.
	 */
	UpdateCallback deaccel;
	
	UpdateCallback stopScroll;
	
	CGSize bottomSize;
	CGSize middleSize;
	CGSize topSize;
	
	/**
	 * Screen size is read once, when the layer is built; nearly every position and scale below is
	 * a fraction of it.
	 */
	CGSize s = CCDirector.sharedDirector().displaySize();
	
	EditText textbox;

	public CCParallaxNode scroller;
	
	long onEnterTime;

	ClippedMenu scrollingMessageMenu;
	UpdateCallback showLayer;
	MainActivity activity;
	
	CCLabel subtitle;
	
	CGRect clippedRegion = null;
	
	CCMenu topMenu = CCMenu.menu();
	
	AppState app;
	
	CCMenu inboxMenu;
	FriendItem friend = null;
	
	/**
	 * Stays false until showLayerMenu runs at least 500 ms after onEnter; until then
	 * ccTouchesMoved ignores drags, so the hidden list cannot be moved.
	 */
	boolean displayLoaded = false;
	
    /**
     * Builds the fixed scene and the callbacks; the list itself stays empty until onEnter asks for
     * a refresh.
     */
    public SendMessageLayer() {
    	
    	initGlobals();
    	
    	initSprites();
    	
    	initCallbacks();

				
		setIsTouchEnabled(true);
    }
    
	public void initGlobals(){
		// CCDirector.theApp is cast to MainActivity and its application context to AppState, so
		// any other host throws ClassCastException here.
		activity = (MainActivity) CCDirector.theApp;
		app = (AppState) activity.getApplicationContext();
	}
	
	public void initCallbacks(){
		
		performScroll = new UpdateCallback(){

			@Override
			public void update(float dt) {
				performedAnimatedScroll();
			}
		};
		
		deaccel = new UpdateCallback(){

			@Override
			public void update(float dt) {
				deaccelerateScrolling();
			}
		};
		
		showLayer = new UpdateCallback(){

			@Override
			public void update(float dt) {
				showLayerMenu();	
			}
		};
	}
    
	public void initSprites(){
		
		// draw background
		CCSprite background = CCSprite.sprite("in_app_bkgd.png", true);
		background.setScaleXAsPercentPWidth(1);
		background.setScaleYAsPercentPHeight(1);
		background.setPosition(background.getBoundingBox().size.width/2,
				background.getBoundingBox().size.height/2);
		addChild(background,0);
		
        CCSprite columnOnline = CCSprite.sprite("column_online.png",true);
        CCSprite columnName = CCSprite.sprite("column_name.png",true);
        CCSprite columnLevel = CCSprite.sprite("column_level.png",true);
        
        columnName.setScaleAsPercentPWidth(0.1666f);
        columnName.setPosition(s.width * 0.20f,s.height * 0.79f);
        addChild(columnName, 2, 342);
        
        columnLevel.setScaleAsPercentPWidth(0.14583333f);
        columnLevel.setPosition(s.width * 0.51875f,columnName.getPosition().y);
        addChild(columnLevel, 2, 3290);
        
        columnOnline.setScaleAsPercentPWidth(0.15f);
        columnOnline.setPosition(s.width * 0.84f,columnName.getPosition().y);
        addChild(columnOnline, 2, 4380);
        
        
        
        // box framing the scrolling friend list
    	CCSprite bottomBackground = CCSprite.sprite("box_bottom.png", true);
    	CCSprite middleBackground = CCSprite.sprite("box_middle.png", true);
    	CCSprite topBackground = CCSprite.sprite("box_top.png", true);
    	// The three frame parts share a 90% width so their side edges line up.
    	bottomBackground.setScaleXAsPercentPWidth(0.9f);
    	middleBackground.setScaleXAsPercentPWidth(0.9f);
    	topBackground.setScaleXAsPercentPWidth(0.9f);
    	bottomBackground.setScaleYAsPercentPHeight(0.10f);
    	middleBackground.setScaleYAsPercentPHeight(0.45f);
    	topBackground.setScaleYAsPercentPHeight(0.10f);
    	
    	// Sizes are read after scaling so the stacking math below uses on-screen heights.
    	bottomSize = bottomBackground.getBoundingBox().size;
    	middleSize = middleBackground.getBoundingBox().size;
    	topSize = topBackground.getBoundingBox().size;
    	
    	bottomBackground.setPosition(s.width * 0.5f, 
								   	 s.height * 0.2f);
    	
    	// The middle's center sits half of each part's height above the bottom's center, so the
    	// two parts meet edge to edge.
    	middleBackground.setPosition(s.width * 0.5f, 
									bottomBackground.getPosition().y
									+ (middleSize.height * 0.5f)
									+ (bottomSize.height * 0.5f));
    	
    	// The top's center is only 0.2 of its own height above the middle's top edge, so the top
    	// overlaps the middle by 0.3 of its height.
    	topBackground.setPosition(s.width * 0.5f, 
    		middleBackground.getPosition().y
    			+ (middleSize.height * 0.5f)
				+ topSize.height * 0.2f);
    	
    	// At z 200 the frame draws above the background and column headers (z 2) and just below
    	// the scroller (z 201).
    	addChild(bottomBackground, 200);
    	addChild(middleBackground, 200);
    	addChild(topBackground, 200);
				
		//create menu
        CGPoint position = CGPoint.ccp(0,s.height * 0.16f);
        CGSize scrollSize = CGSize.make(s.width,
        		s.height * 0.6f);
        
		// create clipping region
		scrollingMessageMenu = new ClippedMenu();
		// Rows are visible only from 0.16 to 0.76 of screen height over the full width; on a 480
		// px tall screen that is y 76.8 to 364.8.
		scrollingMessageMenu.setClippingRegion(CGRect.make(position, scrollSize));
		
		
		//add menu to parallaxnode
		scroller = CCParallaxNode.node();
		// Ratios of 1 and zero offsets make the menu move exactly with scroller, so setting the
		// scroller's y scrolls the whole list.
		scroller.addChild(scrollingMessageMenu, 8, 1, 1, 0, 0);
		
		scroller.setVisible(false);
		
		addChild(scroller, 201);

		//exit button
		CCSprite exit = CCSprite.sprite("cancel-button.png", true);
		CCSprite exit1 = CCSprite.sprite("cancel-button1.png", true);
		// The selector is looked up by name, so exitButtonPressed must keep this name and its
		// public (Object) signature.
		CCMenuItemSprite exitButton = CCMenuItemSprite.item(exit, exit1, this, "exitButtonPressed");
		exitButton.setScaleAsPercentPWidth(0.14f);
		exitButton.setPosition(s.width * 0.92f,s.height * 0.95f);
		topMenu.addChild(exitButton,1,32342);
		addChild(topMenu);
		
        subtitle = CCLabel.makeLabel("Select An Outlaw:", CGSize.make(0.0f,0.0f), CCLabel.TextAlignment.LEFT, "DroidSerif-Bold.ttf",50.0f);
        subtitle = CCLabel.fitLabelToSize(subtitle, CGSize.make(s.width, s.height * 0.15f));
        subtitle.setAnchorPoint(0.0f,0.5f);
        subtitle.setPosition(s.width * 0.05f,s.height*0.86f);
        subtitle.setColor(ccColor3B.ccBLACK);
        addChild(subtitle);
        
        
	}
	
	/**
	 * Reads the user-data map on the first sprite of each friendsList entry under the keys name,
	 * level, did and online; the last constructor flag alternates, true for index 0.
	 */
	void refreshList(){
		
		friendEntries.clear();
		
		int i = 0;
		
		for(CharacterSprite[] friendData : activity.friendsList){			
			
			CharacterSprite friendSprite = friendData[0];
			
			HashMap<String,String> assets = (HashMap<String,String>)friendSprite.getUserData();
			
			String nameString = assets.get("name");
			String levelString = assets.get("level");
			String friendsDid = assets.get("did");
			String onlineString = assets.get("online");
			
			FriendItem f = new FriendItem(nameString,levelString,friendsDid, onlineString, i % 2 == 0);
			
			friendEntries.add(f);
			
			i++;
			
		}
		
	}
	
	/**
	 * Filled by refreshList and read by refreshDisplay; the scheduled update runs the two in that
	 * order within a single tick.
	 */
	ArrayList<FriendItem> friendEntries = new ArrayList<FriendItem>();
	
	public void exitButtonPressed(Object sender){
		
		activity.startLayer(Tags.MamboTag.kTagConversationLayer, true);
		
	}
	
	/**
	 * Throws away all earlier row items, rebuilds them from friendEntries, then derives the scroll
	 * limits from the last row's position.
	 */
	void refreshDisplay(){
		
		scrollingMessageMenu.removeAllChildren(true);			
		
		float yPos = 0;
		
		CGSize itemBackgroundSize = CGSize.zero();
		
		for(int i = 0; i < friendEntries.size(); i++){
			
			
			FriendItem friend = friendEntries.get(i);
			
			
			//define size of each entry
			CCSprite lightBackground;
			if(i % 2 == 0){
				lightBackground = CCSprite.sprite("IAP_button_light.png", true);
				

			}else{
				lightBackground = CCSprite.sprite("IAP_button_dark.png", true);
			}
	    	CCSprite darkBackground = CCSprite.sprite("IAP_button_highlighted.png", true);
	    	
	    	// Only the row background has a target; friendSelected reads the FriendItem stored as
	    	// its user data.
	    	CCMenuItemSprite menuBackground = CCMenuItemSprite.item(lightBackground,darkBackground,this,"friendSelected" );
	    	
	    	menuBackground.setScaleXAsPercentPWidth(0.9f);
	    	menuBackground.setScaleYAsPercentPHeight(0.078f);
	    	
	    	itemBackgroundSize = menuBackground.getBoundingBox().size;
	    	
	    	// Row i is centered (i+1) row heights below 0.75 of screen height, so each row sits
	    	// one row height lower than the one before.
	    	menuBackground.setPosition(s.width * 0.5f, 
					(s.height * 0.75f)
					-  (itemBackgroundSize.height * (i+1)));
	    	
	    	// After the loop this holds the last row's y, which sets the scroll range.
	    	yPos = menuBackground.getPosition().y;
	    	
	    	menuBackground.setUserData(friend);
			scrollingMessageMenu.addChild(menuBackground);
			
			
			// place friend name label on each entry, shortened if too long
			String name = friend.nameStr;
			if(name.length() > 10){
				// A name longer than 10 characters keeps its first 7 and gains "...", so
				// "Christopher" becomes "Christo..."; a 10-character name is kept whole.
				name = (String) name.subSequence(0, 7) + "...";
			}
			
			// names shown in full are drawn black, shortened ones white
			ccColor3B textColor = ccColor3B.ccWHITE;
			
			if(friend != null){
				String sentenceFragment = name;
				if(sentenceFragment.equalsIgnoreCase(friend.nameStr)){
					textColor = ccColor3B.ccBLACK;
					
				}
			}
			
	    	CCLabel name1 = CCLabel.makeLabel(name, "DroidSerif-Regular.ttf", 25.0f);
	    	name1 = CCLabel.fitLabelToSize(name1, itemBackgroundSize);
	    	
	    	// Label items get no target, so activating them calls nothing; only the background row
	    	// triggers friendSelected.
	    	CCMenuItemLabel from = CCMenuItemLabel.item(name1, null, null);		
	    	from.setAnchorPoint(0.0f,0.5f);
	    	from.setPosition(s.width * 0.14f, menuBackground.getPosition().y);
	    	from.setUserData(friend);
	    	from.setColor(textColor);
	    	scrollingMessageMenu.addChild(from);		
	    	
			
			// place friend level label on each entry
	    	CCLabel level1 = CCLabel.makeLabel(friend.levelStr, "DroidSerif-Regular.ttf", 20.0f);
	    	level1 = CCLabel.fitLabelToSize(level1, itemBackgroundSize);
	    	CCMenuItemLabel prevMess = CCMenuItemLabel.item(level1, null, null);		
	    	prevMess.setAnchorPoint(0.0f,0.5f);
	    	prevMess.setPosition(s.width * 0.51f, menuBackground.getPosition().y);
	    	prevMess.setUserData(friend);
	    	prevMess.setColor(textColor);
	    	scrollingMessageMenu.addChild(prevMess);
	    	
	    	CCSprite checkSprite;
	    	if(friend.online){
	    		checkSprite = CCSprite.sprite("button-check.png", true);
	    	}else{
	    		checkSprite = CCSprite.sprite("button-not-online.png", true);
	    	}
	    	checkSprite.setScaleAsPercentPWidth(0.1f);
	    	checkSprite.setAnchorPoint(0.5f, 0.5f);
	    	
	    	// The same sprite serves as both normal and selected image, so the mark does not
	    	// change when pressed.
	    	CCMenuItemSprite online = CCMenuItemSprite.item(
					checkSprite
							, checkSprite, null, null);		
	    	online.setScaleAsPercentPWidth(0.1f);
	    	online.setAnchorPoint(0.5f, 0.5f);
	    	online.setPosition(s.width * 0.84f,  menuBackground.getPosition().y);
	    	online.setUserData(friend);
	    	online.setColor(textColor);
	    	scrollingMessageMenu.addChild(online);
	    	
	    	
		}
		
		// Example: screen 480 px, rows 40 px, 10 friends: yPos = 360 - 400 = -40, initialMaxHeight
		// = 400, maxHeight = 440, minHeight = -40. A drag may go one row past the rest range [0,
		// 400] before relocateContainer pulls it back.
		initialMaxHeight = (s.height * 0.75f) + Math.abs(yPos);
		
		// With no friends the loop never runs, so yPos and the row size stay zero and both ranges
		// collapse to [0, 0.75 of screen height].
		initialMinHeight = 0;
		
		maxHeight = initialMaxHeight + itemBackgroundSize.height;
		
		minHeight = initialMinHeight - itemBackgroundSize.height;
		
		
	}
	
	public void friendSelected(Object sender){
		
    	CCMenuItemSprite senderItem = (CCMenuItemSprite)sender;
    	
    	// The sender is a row background, since only those items name this selector.
    	friend = (FriendItem) senderItem.getUserData();
		
		boolean isNewConversation = true;
			
			
		// If the history lookup throws, the exception is dropped, isNewConversation stays true and
		// a fresh conversation is made below.
		try{
			// do we have a conversation history for this outlaw?
			if(app.getConversationHistory().getList().containsKey(friend.odid)){
			
				Conversation c = app.getConversationHistory().getList().get(friend.odid);
				
				c.name = friend.nameStr;
				
				app.setCurrentConversation(c);
				
				isNewConversation = false;
			}
			
		}catch (Exception e){
			;
		}
		

		// A new conversation gets only the friend's id and name before it becomes current.
		if(isNewConversation){
			Conversation c = new Conversation();
			
			c.did = friend.odid;
			
			c.name = friend.nameStr;
			
			MLog.i(TAG, "friend name = " + c.name);
			
			app.setCurrentConversation(c);
			
		}
	    // An Android AlertDialog must be built on the UI thread, so the prompt is posted there
	    // through the activity.
	    activity.runOnUiThread(new Runnable() {

	        public void run() {
	            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    switch (which){
	                    case DialogInterface.BUTTON_POSITIVE:
	                    	// Yes opens the message layer, which can rely on the current
	                    	// conversation set above.
	                    	activity.startLayer(Tags.MamboTag.kTagMessageLayer, true);
	            	        break;

	                    case DialogInterface.BUTTON_NEGATIVE:
	            	        //No button clicked
	            	        break;
	                    }
	                }
	            };

	            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	            builder.setTitle("You have selected " + friend.nameStr)
	            .setMessage("Send Message?")
	            .setPositiveButton("Yes", dialogClickListener)
	            .setNegativeButton("No", dialogClickListener).show();
	        }
	    });
	}
	

	
	/**
	 *		Touches code
	 */
	
	
	// touch drag variables
	boolean dragging = false;
	/**
	 * Last touch in view coordinates, updated on each move so each step measures only the latest
	 * movement.
	 */
	CGPoint touchPoint_ = null;
	/**
	 * The last drag step, reused as the starting velocity for deaccelerateScrolling.
	 */
	CGPoint scrollDistance_ = null;
	boolean touchMoved_ = false;
	
    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
    	// A cancelled touch ends the drag without scheduling momentum.
    	dragging = false;
    	return false;
    }
    
    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
    	Log.i("SendMessageLayer", "startTargetPractice ccTouchesBegan began");
    	touchPoint_ = CGPoint.make(event.getX(), event.getY());
		touchMoved_ = false;
		dragging = true;
		// Velocity is reset so a tap with no movement leaves no momentum.
		scrollDistance_ = CGPoint.ccp(0, 0);
		return true;
    }
    
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {

		dragging = false;

		// Momentum starts only if a move was handled, which requires the display to be loaded.
		if (touchMoved_)
			schedule(deaccel);
		
    	 return true;
    }
    
	/**
	 * Set by refreshDisplay: the initial pair is the rest range that relocateContainer restores,
	 * the other pair is the outer drag limit.
	 */
	float initialMaxHeight;
	float initialMinHeight;
	float maxHeight;
	float minHeight;
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event){

		boolean should_advance = true;
		if(displayLoaded){
			
			// Any drag clears the highlight on every row so a scroll does not leave a row looking
			// pressed; the cast holds because refreshDisplay adds only menu items.
			for(CCNode b : scrollingMessageMenu.getChildren()){
				((CCMenuItem)b).unselected();
			}
			
			touchMoved_ = true;
			
			if (dragging) {
	    		
	    		CGPoint newPoint = CGPoint.make(event.getX(), event.getY());
				
				CGPoint moveDistance = CGPoint.ccpSub(newPoint, touchPoint_);
		    	
				touchPoint_ = newPoint;
				
				// Get the distance to move
				moveDistance = CGPoint.ccp(0, -1 * moveDistance.y);
				
				float newY = scroller.getPosition().y + moveDistance.y;
				
				newY = Math.min(newY, maxHeight);
				
				newY = Math.max(newY, minHeight);
				
				scroller.setPosition(0, newY);
				
				// The scroller was just set to newY, so the subtracted term is zero and
				// scrollDistance_ keeps this step's unclamped delta.
				scrollDistance_ = CGPoint.ccpSub(moveDistance,
						CGPoint.ccp(0, newY - scroller.getPosition().y));
				
				setContentOffset(CGPoint.ccp(scroller.getPosition().x, newY),
						scroller);
			}
		}else
			should_advance = false;

		return should_advance;
	}
	
	public void setContentOffset(CGPoint point, CCParallaxNode container_){
		setContentOffset(point, false, container_);
	}
	
	/**
	 * Animated mode moves the container over 0.35 s and then calls stoppedAnimatedScroll by name;
	 * otherwise it jumps at once.
	 */
	public void setContentOffset(CGPoint point, boolean animated,
			CCParallaxNode container_) {

		if (animated) {
    		MLog.i(TAG,"!!!jd setting content offset animated");
			CCIntervalAction scrollToPoint = 
					CCMoveTo.action(0.350f, point);
			
			CCCallFunc expire = CCCallFunc.action(this,
					"stoppedAnimatedScroll");
			CCSequence actions = CCSequence.actions(scrollToPoint,
					expire);

    		MLog.i(TAG,"!!!jd setting content offset animated 2" + container_ + point);

			container_.runAction(actions);

			// While the move plays, performScroll watches for a new drag.
			schedule(performScroll);

		} else {
			container_.setPosition(point);
		}
	}
	
	public void scheduleUpdates(){
		
        // Checked every 1/60 s; the rebuild itself happens only when the condition below holds.
        schedule(new UpdateCallback(){

			@Override
			public void update(float dt) {
				
				// The flag is an AtomicBoolean so a set from another thread is seen here; it is
				// cleared before rebuilding so a request made during the rebuild is not lost.
				if(wantsRefreshDisplay.get() || System.currentTimeMillis() - lastRefresh > 5000){
					wantsRefreshDisplay.set(false);
					lastRefresh = System.currentTimeMillis();
					refreshList();
					refreshDisplay();
				}
				
			}
        	
        },0.016666668f);
	}
	
	/**
	 * Starts at a fixed, long-past millisecond count, so the five-second condition already holds
	 * on the first tick.
	 */
	long lastRefresh = 999999999;
	
	public AtomicBoolean wantsRefreshDisplay = new AtomicBoolean(false);
	
	@Override
    public void onExit()
    {
		activity.removeMessageTextfield();
        super.onExit();
    }
	
	public void onEnter(){
		super.onEnter();
		
		// showLayer reveals the list after a delay, while the flag set below makes the first
		// update tick rebuild it.
		schedule(showLayer);
			
		scheduleUpdates();
		
		onEnterTime = System.currentTimeMillis();
		
		wantsRefreshDisplay.set(true);
		
	}
	
	public void showLayerMenu(){
		
		// Waits 500 ms after onEnter, then unschedules itself so the list is revealed once per
		// entry.
		if(System.currentTimeMillis() - onEnterTime > 500){
    		Log.i(TAG,"scroller.setVisible" );
			unschedule(showLayer);
			scroller.setVisible(true);
			displayLoaded = true;
		}
		
	}
	
	public void deaccelerateScrolling() {

		// A new touch ends the momentum at once.
		if (dragging) {
			unschedule(deaccel);

		} else {
			if (scrollDistance_ == null) {
				scrollDistance_ = CGPoint.ccp(0, 0);
			}
			scroller.setPosition(CGPoint.ccpAdd(scroller.getPosition(),
					scrollDistance_));

			float newY = scroller.getPosition().y;

			newY = Math.min(newY, maxHeight);

			newY = Math.max(newY, minHeight);

			// Any overshoot past a limit is taken out of the velocity so it does not push further
			// next tick.
			scrollDistance_ = CGPoint.ccpSub(scrollDistance_, CGPoint.ccp(0, newY
					- scroller.getPosition().y));

			// Speed decays by a quarter each tick: from 20 px it goes 15, 11.25 and so on,
			// dropping to 0.3 or below after 15 ticks.
			scrollDistance_ = CGPoint.ccpMult(scrollDistance_, 0.75f);

			setContentOffset(CGPoint.ccp(scroller.getPosition().x, newY),
					scroller);

			// Momentum stops when slow or at an outer limit, then the list springs back into the
			// rest range with animation.
			if ((Math.abs(scrollDistance_.y) <= 0.3f) 
					|| newY == maxHeight || newY == minHeight) {
				unschedule(deaccel);
				relocateContainer(true);
			}
		}
	}

	/**
	 * Clamps the y to [initialMinHeight, initialMaxHeight]; a scroller at 440 with
	 * initialMaxHeight 400 moves to 400, and one already inside is left alone.
	 */
	public void relocateContainer(boolean animated) {

		CGPoint oldPoint = scroller.getPosition();

		float newY = Math.min(oldPoint.y, initialMaxHeight);

		newY = Math.max(newY, initialMinHeight);

		if (newY != oldPoint.y) {

			setContentOffset(
					CGPoint.ccp(scroller.getPosition().x, newY),
					animated, scroller);

		}

	}
	
	/**
	 * Stops watching once the user drags during an animated scroll.
	 */
	public void performedAnimatedScroll() {
		if (dragging) {
			unschedule(performScroll);
		}
	}
	
	/**
	 * Called by name at the end of the move sequence to remove the per-frame watch.
	 */
	public void stoppedAnimatedScroll() {
		unschedule(performScroll);
	}
	
}
