/*
 * Shows the current conversation's messages as a vertically scrolling list inside a boxed panel,
 * with a title label and send and cancel buttons. The constructor builds the sprites and the
 * callbacks. onEnter reloads the conversation, starts a per-frame poll that rebuilds the list when
 * wantsRefreshDisplay is set, and reveals the scroller after half a second. The touch handlers
 * move the parallax scroller themselves within minHeight and maxHeight; afterwards a deceleration
 * callback lets it glide, and relocateContainer pulls it back inside the tighter initial bounds.
 * Sending passes the typed text to SendMessage, refreshes conversation history and returns to the
 * conversation layer.
 */
package com.calvanix.outlawsniper.social.messaging;

import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.Iterator;
import java.util.Map;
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

public class MessageLayer extends CCLayer {
	private static final String TAG = "MessageLayer";

	/**
	 * Reloaded from AppState in onEnter and set to null in onExit, so it is only valid while the
	 * layer is on stage.
	 */
	Conversation currentConversation;

	/**
	 * Scaled sizes of the three panel sprites, used in initSprites to stack them.
	 */
	CGSize bottomSize;
	CGSize middleSize;
	CGSize topSize;

	/**
	 * Millisecond timestamp of the last onEnter; showMessagesMenu keeps the scroller hidden until
	 * 500 ms after it.
	 */
	long onEnterTime;

	protected long lastMessageCheckTime = 0l;
	CGSize screenSize = CCDirector.sharedDirector().displaySize();

	MainActivity activity;
	AppState app;

	public CCParallaxNode scroller;
	CCMenu inboxMenu;
	CCLabel subtitle;
	ClippedMenu scrollingMessageMenu;

	/**
	 * Clamp range for the scroller's y while dragging and decelerating; each lies one item height
	 * outside the initial bounds, which gives the list room to overscroll.
	 */
	float maxHeight;
	float minHeight;

	/**
	 * Rest range that relocateContainer snaps the scroller back into once motion stops.
	 */
	float initialMaxHeight;

	float initialMinHeight;

	/**
	 * Becomes true on the first rebuild; until then ccTouchesMoved ignores drags.
	 */
	boolean displayLoaded = false;
	/**
	 * True between touch begin and end or cancel; the deceleration and animated-scroll callbacks
	 * unschedule themselves while it is set.
	 */
	boolean dragging = false;
	/**
	 * Previous touch position, so each move event yields only the delta since the last one.
	 */
	CGPoint touchPoint_ = null;
	/**
	 * Y step of the most recent drag move, used as the starting velocity for deceleration.
	 */
	CGPoint scrollDistance_ = null;
	/**
	 * Set by any move; ccTouchesEnded only starts deceleration when it is true, so a plain tap
	 * does not scroll.
	 */
	boolean touchMoved_ = false;

	UpdateCallback performScroll;
	UpdateCallback deaccel;

	UpdateCallback showMessages;

	CCMenu topMenu = CCMenu.menu();

	/**
	 * The poll in scheduleUpdates clears it before rebuilding, so each request causes exactly one
	 * rebuild.
	 */
	public AtomicBoolean wantsRefreshDisplay = new AtomicBoolean(false);

	public MessageLayer() {
		super();

		initGlobals();
		initSprites();
		initCallbacks();

		// Needed for the ccTouches handlers below to receive events.
		this.setIsTouchEnabled(true);
	}

	/**
	 * Other methods dereference activity and app, so this must run before any of them.
	 */
	public void initGlobals() {
		activity = (MainActivity) CCDirector.theApp;
		app = (AppState)activity.getApplicationContext();
		currentConversation = app.getCurrentConversation();
	}

	/**
	 * Kept in fields so the same instances can be scheduled and later unscheduled.
	 */
	public void initCallbacks() {
		performScroll = new UpdateCallback() {
			@Override
			public void update(float d) {
				performedAnimatedScroll();
			}
		};

		deaccel = new UpdateCallback() {
			@Override
			public void update(float d) {
				deaccelerateScrolling();
			}

		};

		showMessages = new UpdateCallback(){
			public void update(float d){
				showMessagesMenu();
			}
		};
	}

	/**
	 * Draw order: background at z 0, panel at z 200, scroller at z 201 above the panel, and the
	 * title is re-added at z 999999 during rebuilds.
	 */
	public void initSprites(){

		//set sprite background
		CCSprite background = CCSprite.sprite("in_app_bkgd.png", true);
		background.setScaleXAsPercentPWidth(1f);
		background.setScaleYAsPercentPHeight(1f);

		background.setPosition(background.getBoundingBox().size.width/2f,
				background.getBoundingBox().size.height/2f);
		this.addChild(background, 0);

		//set menu pop-up background
		CCSprite bottomSprite = CCSprite.sprite("box_bottom.png", true);
		CCSprite middleSprite = CCSprite.sprite("box_middle.png", true);
		CCSprite topSprite = CCSprite.sprite("box_top.png", true);

		//special sizing code for special sprite image
		bottomSprite.setScaleXAsPercentPWidth(0.9f);
		middleSprite.setScaleXAsPercentPWidth(0.9f);
		topSprite.setScaleXAsPercentPWidth(0.9f);

		// The panel spans 90% of the width and 10% + 45% + 10% of the height.
		bottomSprite.setScaleYAsPercentPHeight(0.10f);
		middleSprite.setScaleYAsPercentPHeight(0.45f);
		topSprite.setScaleYAsPercentPHeight(0.10f);

		bottomSize = bottomSprite.getBoundingBox().size;
		middleSize = middleSprite.getBoundingBox().size;
		topSize = topSprite.getBoundingBox().size;

		// The middle box sits flush on the bottom box because their half-heights are added, but
		// only 0.2 of the top box's height is added, so it overlaps the middle box. For a screen
		// 800 tall: bottom is 80 tall at y 160, middle is 360 tall at 160+40+180 = 380, and top is
		// at 380+180+16 = 576.
		bottomSprite.setPosition(screenSize.width*0.5f, screenSize.height*0.2f);  
		middleSprite.setPosition(screenSize.width*0.5f, bottomSprite.getPosition().y  + middleSize.height*0.5f + bottomSize.height*0.5f); 
		topSprite.setPosition(screenSize.width*0.5f, middleSprite.getPosition().y + middleSize.height*0.5f + topSize.height*0.2f);

		addChild(bottomSprite, 200);
		addChild(middleSprite, 200);
		addChild(topSprite, 200);

		//create menu in order to display messages

		CGPoint origin = CGPoint.ccp(0, screenSize.height*0.16f);
		// Items are only drawn between 16% and 76% of the screen height.
		CGSize assetScrollWindow = CGSize.make(screenSize.width, screenSize.height*(0.60f));

		scrollingMessageMenu = new ClippedMenu();
		scrollingMessageMenu.setClippingRegion(CGRect.make(origin, assetScrollWindow));

		scroller = CCParallaxNode.node(); //parallax node to scroll menu
		// A ratio of 1.0 on both axes makes the menu move exactly with the scroller.
		scroller.addChild(scrollingMessageMenu, 8, 1.0f, 1.0f, 0, 0);

		scroller.setVisible(false);
		addChild(scroller, 201); 

		//create top menu for sending and cancelling
		CCSprite sendButton = CCSprite.sprite("send.png", true);
		CCSprite sendButton1 = CCSprite.sprite("send1.png", true);
		CCMenuItemSprite send = CCMenuItemSprite.item(sendButton, sendButton1, this, "sendButtonPressed");
		send.setScaleAsPercentPWidth(0.26f);
		send.setPosition(0.81f*screenSize.width, screenSize.height*0.08f);
		// Tags 323432 and 32342 identify the two buttons within topMenu.
		topMenu.addChild(send, 1, 323432);

		CCSprite exitButton = CCSprite.sprite("cancel-button.png", true);
		CCSprite exitButton1 = CCSprite.sprite("cancel-button1.png", true);
		CCMenuItemSprite exit = CCMenuItemSprite.item(exitButton, exitButton1, this, "exitButtonPressed");
		exit.setScaleAsPercentPWidth(0.14f);
		exit.setPosition(0.92f*screenSize.width, screenSize.height*0.95f);
		topMenu.addChild(exit, 1, 32342);

		this.addChild(topMenu);

		//create subtitle
		subtitle = CCLabel.makeLabel("Message List", CGSize.make(0,0), CCLabel.TextAlignment.CENTER, "DroidSerif-Bold.ttf", 50);
		subtitle = CCLabel.fitLabelToSize(subtitle, CGSize.make(screenSize.width, screenSize.height*0.15f));
		subtitle.setPosition(screenSize.width*0.5f, screenSize.height*0.86f);
		subtitle.setColor(ccColor3B.ccBLACK);
		this.addChild(subtitle);
	}

	/**
	 * Posts activity.message to the conversation's DID, clears the text field, asks history to
	 * refresh with this layer, confirms, then leaves through exitButtonPressed.
	 */
	public void sendButtonPressed(Object sender){
		MLog.i(TAG, "send button pressed");
		StatsWrapper.event("Messaging", "send message pressed");

		//send message
		SendMessage.sendMessageToUser(activity.message, currentConversation.getDid(app), app); //send message to did

		//remove editText
		activity.clearMessageTextfield();

		// The confirmation dialog is shown without waiting for a network result; SendMessage's
		// callbacks only log.
		app.getConversationHistory().refreshAllConversations(this, app);

		activity.showDialogMessage("Message Sent!");

		//exit out of current state
		exitButtonPressed(null);
	}

	public void exitButtonPressed(Object sender){
		// Leaving triggers onExit, which drops the conversation and removes the text field.
		activity.startLayer(Tags.MamboTag.kTagConversationLayer, true);
	}

	void refreshDisplay(){
		MLog.i(TAG, "refreshingDisplay");
		displayLoaded = true; 

		//create menu
		refreshDisplayedConversations();
	}

	/**
	 * Rebuilds from scratch: one background, one message label and one date label per entry,
	 * stacked downward from 75% of the screen height, followed by new scroll bounds.
	 */
	void refreshDisplayedConversations(){
		scrollingMessageMenu.removeAllChildren(true);

		float menuY = 0f;

		CGSize overallSize = CGSize.zero(); 
		float size_of_menu_item = 0f;
		
		// With no list the title becomes the conversation name, and the scroll bounds keep their
		// previous values.
		if(currentConversation.getList() == null){
			//createNoConversationsLabel
			subtitle.removeSelf();
			subtitle = CCLabel.makeLabel(currentConversation.name, CGSize.make(0,0), CCLabel.TextAlignment.CENTER, "DroidSerif-Bold.ttf", 50);
			subtitle = CCLabel.fitLabelToSize(subtitle, CGSize.make(screenSize.width, screenSize.height*0.15f));
			subtitle.setPosition(screenSize.width*0.5f, screenSize.height*0.85f);
			subtitle.setColor(ccColor3B.ccBLACK);
			this.addChild(subtitle, 999999, 34290320);
			
		}else{

			Iterator<Map.Entry<Time, MessageItem>> it = currentConversation.getList().entrySet().iterator();
		
			int counter = 0;
	
			float previousSize = 0f;
			while(it.hasNext()){
				MessageItem message = it.next().getValue();
	
				// The first entry resets menuY and replaces the title with that message's nameStr.
				if(counter == 0){
					menuY = screenSize.height*0.75f;
	
					//set subtitle
					subtitle.removeSelf();
					subtitle = CCLabel.makeLabel(message.nameStr, CGSize.make(0,0), CCLabel.TextAlignment.CENTER, "DroidSerif-Bold.ttf", 50);
					subtitle = CCLabel.fitLabelToSize(subtitle, CGSize.make(screenSize.width, screenSize.height*0.15f));
					subtitle.setPosition(screenSize.width*0.5f, screenSize.height*0.85f);
					subtitle.setColor(ccColor3B.ccBLACK);
					this.addChild(subtitle, 999999, 34290320);
				}
				counter++;
	
				// Messages from this device get a dark background and right-side layout; all
				// others are light and left-side.
				boolean fromMe = false;
				if(message.sender_did.equalsIgnoreCase(GlobalDID.getDeviceId()))
					fromMe = true;
				else
					fromMe = false;
	
				// create sprite
				CCSprite backgroundSprite;
				if(!fromMe)
					backgroundSprite = CCSprite.sprite("IAP_button_light.png", true);
				else
					backgroundSprite = CCSprite.sprite("IAP_button_dark.png", true);
	
				CCSprite backgroundSprite1 = CCSprite.sprite("IAP_button_highlighted.png", true);
	
				// A null target and selector make these items display-only.
				CCMenuItemSprite itemBackground = CCMenuItemSprite.item(backgroundSprite, backgroundSprite1, null, null);
				scrollingMessageMenu.addChild(itemBackground);
	
				String messageStr = message.lastMessageStr;
	
				CGSize textMax = CGSize.make(screenSize.width*0.65f, screenSize.height);
				CCLabel msg = CCLabel.makeLabel(messageStr, textMax, CCLabel.TextAlignment.CENTER, "DroidSerif-Regular.ttf", 20);
				msg = CCLabel.fitLabelToSize(msg, textMax);
		    	CCMenuItemLabel message_msprite = CCMenuItemLabel.item(msg, null, null);
				
				
				scrollingMessageMenu.addChild(message_msprite);
	
				//create label for date sent
				CCLabel date_label = CCLabel.makeLabel(message.getDateString(), "DroidSerif-Regular.ttf", 15);
				date_label = CCLabel.fitLabelToSize(date_label, textMax);

				CCMenuItemLabel date_msprite = CCMenuItemLabel.item(date_label, null, null);
				scrollingMessageMenu.addChild(date_msprite);
	
				//set sprite sizes
	
				CCLabel testLabel = CCLabel.makeLabel(messageStr, CGSize.make(0,0), CCLabel.TextAlignment.CENTER, "DroidSerif-Regular.ttf", msg.getFontSize());
				CGSize sizeMsg = testLabel.getBoundingBox().size;
				int numLines = (int)Math.floor(sizeMsg.width/(screenSize.width*0.65f)) + 1;
				float heightLabel = sizeMsg.height*1.3f*numLines;
				CGSize dimLabel = CGSize.make(screenSize.width*0.65f, heightLabel); // dimensions of text label (get height)
	
	
				itemBackground.setScaleXAsPercentPWidth(0.9f);
				// Background height is the label height plus 4% of the screen: on a screen 800
				// tall, 78 + 32 = 110.
				itemBackground.setScaleY((dimLabel.height+0.04f*screenSize.height)/itemBackground.getContentSize().height);
	
				overallSize = itemBackground.getBoundingBox().size;
				size_of_menu_item = overallSize.height;
				// Moves down from the previous centre to this one. With a previous item of 110,
				// this item of 90 and a screen 800 tall, menuY drops by 55 + 45 + 16 = 116.
				menuY -= previousSize*0.5f + size_of_menu_item*0.5f + screenSize.height*0.02f; //2% space between each message
				itemBackground.setPosition(screenSize.width*0.5f, menuY);
	
				date_msprite.setColor(ccColor3B.ccBLACK);
	
				if(fromMe){
					// The text sits 8% of the item's height above centre, and the date is pinned
					// to the item's bottom edge, right-anchored at 93% for own messages and
					// left-anchored at 7% otherwise.
					message_msprite.setPosition(screenSize.width*0.62f, menuY+size_of_menu_item*0.08f);
					date_msprite.setAnchorPoint(1.0f, 0.5f);
					date_msprite.setPosition(screenSize.width*0.93f, menuY - size_of_menu_item*0.5f + date_msprite.getBoundingBox().size.height*0.5f);
				}
				else{
					message_msprite.setPosition(screenSize.width*0.38f, menuY+size_of_menu_item*0.08f);
					date_msprite.setAnchorPoint(0.0f, 0.5f);
					date_msprite.setPosition(screenSize.width*0.07f, menuY - size_of_menu_item*0.5f + date_msprite.getBoundingBox().size.height*0.5f);
	
				}
	
				previousSize = size_of_menu_item;
			}
	
			// For a screen 800 tall whose last item is at menuY −300 and 110 tall:
			// initialMaxHeight is 600+300 = 900, maxHeight is 1010 and minHeight is −110.
			initialMaxHeight = screenSize.height*0.75f + Math.abs(menuY);
			initialMinHeight = 0;
			maxHeight = initialMaxHeight + size_of_menu_item;
			minHeight = initialMinHeight - size_of_menu_item;
	
			scrollingMessageMenu.setIsTouchEnabled(false); //turn off touches - we are implementing our own
		}
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		// Cancel only ends the drag and never starts deceleration.
		dragging = false;
		return false;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		Log.i(TAG, "startTargetPractice ccTouchesBegan began");

		// Claims the gesture by returning true and zeroes the velocity, so an earlier fling does
		// not carry over.
		touchPoint_ = CGPoint.make(event.getX(), event.getY());
		touchMoved_ = false;

		dragging = true;
		scrollDistance_ = CGPoint.ccp(0, 0);

		return true;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		dragging = false;
		if (touchMoved_) {
			// Deceleration then runs every frame until deaccelerateScrolling unschedules it.
			this.schedule(deaccel);
		} 
		return true;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if(displayLoaded && scrollingMessageMenu != null){

			//unselect menuItems already selected (otherwise it stays selected)
			if (scrollingMessageMenu.getChildren() != null) {
				for (CCNode sprite : scrollingMessageMenu.getChildren()) {
					// The cast holds because refreshDisplayedConversations only adds menu items to
					// this menu.
					CCMenuItem menuItem = ((CCMenuItem) sprite);
					menuItem.unselected();
				}
			}

			touchMoved_ = true;
			if (dragging) {
				CGPoint newPoint = CGPoint.make(event.getX(), event.getY());
				CGPoint moveDistance = CGPoint.ccpSub(newPoint, touchPoint_);
				touchPoint_ = newPoint;

				// MotionEvent y grows downward while cocos2d y grows upward, hence the negation;
				// horizontal motion is dropped.
				moveDistance = CGPoint.ccp(0, -1 * moveDistance.y);

				float newY =
						Math.min((scroller.getPosition().y + moveDistance.y),
								maxHeight);
				newY = Math.max(newY, minHeight);
				scroller.setPosition(0, newY);
				// The scroller already sits at newY, so the subtracted term is zero and the stored
				// velocity equals this step's y delta.
				scrollDistance_ =
						CGPoint.ccpSub(moveDistance,
								CGPoint.ccp(0, newY - scroller.getPosition().y));

				setContentOffset(CGPoint.ccp(scroller.getPosition().x, newY), scroller);
			}
			return true;
		}

		return false;
	}

	public void setContentOffset(CGPoint offset, CCParallaxNode scroller) {
		setContentOffset(offset, false, scroller);
	}

	/**
	 * The animated path moves over 0.35 s and then calls stoppedAnimatedScroll by name. Meanwhile
	 * performScroll runs each frame and unschedules itself if a drag starts.
	 */
	public void setContentOffset(CGPoint offset, boolean animated, CCParallaxNode scroller) {
		if (animated) {
			MLog.i(TAG, "!!!jd setting content offset animated");
			CCIntervalAction scroll = CCMoveTo.action(0.35f, offset);
			CCCallFunc expire =
					CCCallFunc.action(this,
							"stoppedAnimatedScroll");
			CCSequence actions = CCSequence.actions(scroll, expire);

			MLog.i(TAG, "!!!jd setting content offset animated 2" + scroller + offset);
			scroller.runAction(actions);
			this.schedule(performScroll);
		} else {
			scroller.setPosition(offset);
		}
	}

	/**
	 * polls every frame for a refresh request and rebuilds the message list
	 */
	public void scheduleUpdates() {
		// 0.016666668 s is one frame at 60 fps. The poll also clears activity.refreshMessages
		// before rebuilding.
		this.schedule(new UpdateCallback() {

			@Override
			public void update(float d) {
				if (wantsRefreshDisplay.get()){
					wantsRefreshDisplay.set(false);
					activity.refreshMessages.set(false);
					refreshDisplay();
				}
			}
		}, 0.016666668f);
	}
	
	
	@Override
	public void onExit() {
		// Drops the conversation and removes the native text field before the layer detaches.
		currentConversation = null;
		activity.removeMessageTextfield();
		super.onExit();
	}

	@Override
	public void onEnter()
	{
		// The refresh request comes last, so the first poll tick rebuilds from the conversation
		// just reloaded.
		super.onEnter();

		this.schedule(showMessages);

		scheduleUpdates();
		currentConversation = app.getCurrentConversation();
		onEnterTime = System.currentTimeMillis();

		activity.showMessageTextfield();
		
		wantsRefreshDisplay.set(true);
	}

	public void showMessagesMenu(){
		// Runs every frame until 500 ms after onEnter, then unschedules itself and shows the list.
		if(System.currentTimeMillis() - onEnterTime > 500){
			Log.i(TAG, "scroller.setVisible");
			this.unschedule(showMessages);
			scroller.setVisible(true);
		}
	}

	/**
	 * Each frame adds the velocity, clamps to minHeight/maxHeight, adjusts the velocity by the
	 * clamp's correction, and damps it by 0.75. It stops at |v| ≤ 0.3 or at a bound, then snaps
	 * back with animation. Starting at v = 20, it takes 15 frames to fall to 0.3 or below.
	 */
	public void deaccelerateScrolling() {
		// A new drag takes over, so momentum is dropped at once.
		if (dragging) {
			this.unschedule(deaccel);
			return;
		}

		if (scrollDistance_ == null) {
			scrollDistance_ = CGPoint.ccp(0f, 0f);
		}

		scroller.setPosition(CGPoint.ccpAdd(scroller.getPosition(),
				scrollDistance_));

		float newY = Math.min(scroller.getPosition().y, maxHeight);
		newY = Math.max(newY, minHeight);

		scrollDistance_ =
				CGPoint.ccpSub(scrollDistance_,
						CGPoint.ccp(0, newY - scroller.getPosition().y));
		scrollDistance_ = CGPoint.ccpMult(scrollDistance_, 0.75f);

		setContentOffset(CGPoint.ccp(scroller.getPosition().x, newY), scroller);
		if (Math.abs(scrollDistance_.y) <= 0.3f || newY == maxHeight
				|| newY == minHeight) {
			this.unschedule(deaccel);
			relocateContainer(true);
		}
	}

	// Relocates the container at the proper offset, in bounds of max/min
	// offsets.
	public void relocateContainer(boolean animated) {
		// Clamps to the initial bounds, which are one item tighter than the drag bounds, and moves
		// only if the scroller lies outside them.
		CGPoint oldPoint = scroller.getPosition();

		float newY = Math.min(oldPoint.y, initialMaxHeight);
		newY = Math.max(newY, this.initialMinHeight);

		if (newY != oldPoint.y) {
			setContentOffset(CGPoint.ccp(scroller.getPosition().x, newY), animated, scroller);
		}
	}

	/**
	 * Invoked by the CCCallFunc at the end of the animated CCSequence.
	 */
	public void stoppedAnimatedScroll() {
		this.unschedule(performScroll);
	}

	public void performedAnimatedScroll() {
		if (dragging) {
			this.unschedule(performScroll);
		}
	}

}
