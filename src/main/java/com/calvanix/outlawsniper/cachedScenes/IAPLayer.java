/*
 * Builds an in-game store screen: a stretched background, a title, close, free-currency and invite
 * buttons, and a clipped, scrollable list with one row per entry of IAPItems.itemOrder. Each row
 * keeps its IAPItem as user data, so tapping it hands that item to activity.buyPassedItem. The
 * list sits inside storeScroller, which stays hidden until at least 500 ms after onEnter. Dragging
 * moves storeScroller vertically within overscroll bounds. On release, the deaccel callback
 * applies decaying momentum, then relocateContainer snaps the list back into the initial range.
 * The invite button only raises wantsToShare; an update callback scheduled in scheduleUpdates
 * clears it and opens the share dialog on the UI thread.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.activities.NotificationActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.iap.IAPItem;
import com.calvanix.outlawsniper.iap.IAPItems;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.social.invites.Invite;

import java.text.NumberFormat;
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

public class IAPLayer extends CCLayer
{
	private static final String TAG = "IAPLayer";
	CCMenu iapMenu;
	ClippedMenu scrollingIAPMenu;
	public CCParallaxNode storeScroller;
	/**
	 * Captured once when the layer is built; every position and size below is a fraction of it.
	 */
	CGSize screenSize = CCDirector.sharedDirector().displaySize();
	/**
	 * The intial* pair is the resting range that relocateContainer snaps back to. maxHeightStore
	 * and minHeightStore extend that range by one row height each way, so a drag can overscroll
	 * past the resting range.
	 */
	float intialMaxHeightStore, intialMinHeightStore, maxHeightStore, 
	minHeightStore;

	Tags.MamboTag oldMenu;

	/**
	 * Set in onEnter and compared in showIAPMenu to delay showing the list.
	 */
	long onEnterTime;
	boolean dragging = false;
	CGPoint touchPoint_ = null;
	/**
	 * Holds the last per-move drag delta, which deaccelerateScrolling then reuses as its momentum
	 * velocity.
	 */
	CGPoint scrollDistance_ = null;
	/**
	 * Held in fields so that unschedule receives the same instance that schedule was given.
	 */
	UpdateCallback performScroll, deaccel, showIAP;
	boolean touchMoved_ = false;	
	/**
	 * Hands the invite request from the menu callback to the update callback in scheduleUpdates.
	 */
	AtomicBoolean wantsToShare = new AtomicBoolean(false);
	/**
	 * Field initializers run before the constructor body, so CCDirector.theApp must already be the
	 * MainActivity when this layer is created.
	 */
	MainActivity activity = (MainActivity) CCDirector.theApp;
	AppState app = (AppState) activity.getApplicationContext();


	public IAPLayer()
	{
		// Each key goes through IAPItems.get before initImageSprites reads IAPItems.items
		// directly; the returned values are not kept.
		for(String itemKey : IAPItems.itemOrder) {
			IAPItems.get(itemKey);
		}

		initImageSprites();

		performScroll = new UpdateCallback(){public void update(float d) { performedAnimatedScroll();	}};
		deaccel = new UpdateCallback(){public void update(float d) {	deaccelerateScrolling();	}};
		showIAP = new UpdateCallback(){public void update(float d) {	showIAPMenu(); } };

		// Without this, none of the ccTouches handlers below receive events.
		setIsTouchEnabled(true);
	}

	public void initImageSprites() {
		CCSprite background = CCSprite.sprite("in_app_bkgd.png",true);
		// Scales to the full screen, then offsets by half the scaled box so that the centered
		// sprite covers the screen from the origin.
		scaleNodeToMatchGivenDims(background,screenSize.width,screenSize.height);
		background.setPosition(background.getBoundingBox().size.width/2,background.getBoundingBox().size.height/2);
		addChild(background,0);

		CCSprite bankTitle = CCSprite.sprite("bank_title.png",true);
		bankTitle.setScaleAsPercentPWidth(0.306f);
		bankTitle.setPosition(screenSize.width*0.5f,screenSize.height*0.945f);
		addChild(bankTitle,1);

		CCLabel nameLabel = CCLabel.makeLabel("Buy more currency", CGSize.make(0f,0f), CCLabel.TextAlignment.CENTER,
				"Marker Felt", 40);
		nameLabel = CCLabel.fitLabelToSize(nameLabel, CGSize.make(screenSize.width, screenSize.height*0.15f));
		nameLabel.setPosition(screenSize.width*0.5f,screenSize.height*0.88f);
		nameLabel.setColor(ccColor3B.ccBLACK);
		addChild(nameLabel);

		iapMenu = CCMenu.menu(); 
		addChild(iapMenu,500,Tags.MamboTag.kIAPMenu);

		CCSprite closeSprite = CCSprite.sprite("close.png",true);
		CCSprite closeSpritePressed = CCSprite.sprite("close1.png",true);
		// The selector string is matched against a public method taking an Object sender, so
		// renaming backButtonPressed (or the other selectors below) silently breaks the button.
		CCMenuItemSprite closeButton = CCMenuItemSprite.item(closeSprite,closeSpritePressed,this,"backButtonPressed");
		closeButton.setScaleAsPercentPWidth(0.146f);
		closeButton.setPosition(screenSize.width*0.9f,0.95f*screenSize.height);
		iapMenu.addChild(closeButton);
		CCSprite freeCurr = CCSprite.sprite("getfree.png",true);
		CCSprite freeCurr2 = CCSprite.sprite("getfree1.png",true);
		CCMenuItemSprite freeBut = CCMenuItemSprite.item(freeCurr, freeCurr2, this, "getFreeCurrencyPressed");
		freeBut.setScaleAsPercentPWidth(0.75f);
		freeBut.setPosition(screenSize.width/2,0.8125f*screenSize.height);
		iapMenu.addChild(freeBut,105);
		//invite friends to earn free premium currency
		CCSprite freeInviteCurr = CCSprite.sprite("invite_for_gold.png",true);
		CCSprite freeInviteCurr2 = CCSprite.sprite("invite_for_gold1.png",true);
		CCMenuItemSprite freeInviteBut = CCMenuItemSprite.item(freeInviteCurr, freeInviteCurr2, this, "getFreeCurrencyPressedInvite");
		freeInviteBut.setScaleAsPercentPWidth(0.75f);
		freeInviteBut.setPosition(screenSize.width/2,0.05f*screenSize.height);
		iapMenu.addChild(freeInviteBut,105);

		//draw box to contain list of assets and buttons
		CCSprite bottom = CCSprite.sprite("box_bottom.png",true);
		CCSprite middle = CCSprite.sprite("box_middle.png",true);
		CCSprite top = CCSprite.sprite("box_top.png",true);
		// The box is three stretched pieces stacked vertically. The middle sits directly on the
		// bottom piece, while the top overlaps the middle and adds only 20% of its own height. For
		// example, with bounding heights 80, 400 and 80 and the bottom centred at 120, the middle
		// is centred at 120+200+40=360 and the top at 360+200+16=576.
		bottom.setScaleXAsPercentPWidth(0.9f);
		middle.setScaleXAsPercentPWidth(0.9f);
		top.setScaleXAsPercentPWidth(0.9f);
		bottom.setScaleYAsPercentPHeight(0.1f);
		middle.setScaleYAsPercentPHeight(0.5f);
		top.setScaleYAsPercentPHeight(0.1f);
		CGSize bSize = bottom.getBoundingBox().size;
		CGSize mSize = middle.getBoundingBox().size;
		CGSize tSize = top.getBoundingBox().size;
		bottom.setPosition(screenSize.width*0.50f, screenSize.height*0.15f);
		middle.setPosition(screenSize.width*0.50f, bottom.getPosition().y+mSize.height*0.5f+bSize.height*0.5f);
		top.setPosition(screenSize.width*0.50f, middle.getPosition().y+mSize.height*0.5f+tSize.height*0.20f);

		addChild(bottom,200);
		addChild(middle,200);
		addChild(top,200);

		CGPoint assetScrollPosition = CGPoint.ccp(0,screenSize.height*0.10f);
		CGSize assetScrollWindow = CGSize.make(screenSize.width, screenSize.height*0.67f);
		scrollingIAPMenu = new ClippedMenu();
		// Only the band from 10% up to 77% of the screen height is drawn, so rows scrolled outside
		// it disappear.
		scrollingIAPMenu.setClippingRegion(CGRect.make(assetScrollPosition,assetScrollWindow));

		int count = 0;
		CGSize smallMenuItemSize = CGSize.zero();
		for(String key : IAPItems.itemOrder) {
			IAPItem item = IAPItems.items.get(key);
			//alternate light and dark buttons
			CCSprite mySmallMenuSprite;
			// Even-numbered rows get the light sprite and odd-numbered rows the dark one.
			if(count%2==0) {
				mySmallMenuSprite = CCSprite.sprite("IAP_button_light.png",true);
			} else {
				mySmallMenuSprite = CCSprite.sprite("IAP_button_dark.png",true);
			}
			CCSprite mySmallMenuSprite2 = CCSprite.sprite("IAP_button_highlighted.png",true);
			CCMenuItemSprite smallMenuItem = CCMenuItemSprite.item(mySmallMenuSprite,
					mySmallMenuSprite2,this,"premCurrButtonPressed");

			smallMenuItem.setScaleXAsPercentPWidth(0.9f);
			smallMenuItem.setScaleYAsPercentPHeight(0.078f);
			smallMenuItemSize = smallMenuItem.getBoundingBox().size;
			// Rows stack downward from 75% of the height. Row n is centred at 0.75h −
			// rowHeight·(n+1); with a 60-high row on an 800-high screen, row 0 sits at 540 and row
			// 1 at 480.
			smallMenuItem.setPosition(screenSize.width*0.5f,screenSize.height*0.75f-smallMenuItemSize.height*(count+1));
			// premCurrButtonPressed reads this back, which is how a tap knows which item to buy.
			smallMenuItem.setUserData(item);
			scrollingIAPMenu.addChild(smallMenuItem);

			//Add the coins or gold sprite for each item
			CCSprite smallMenuCurrencySprite;
			// The coins icon is used only for nonPremium items; every other currency type gets
			// gold, and Spins items get no icon at all (see the check below).
			if(item.currType == IAPItem.CurrencyType.nonPremium) {
				smallMenuCurrencySprite = CCSprite.sprite("coins.png",true);
			} else {
				smallMenuCurrencySprite = CCSprite.sprite("gold.png",true);
			}
			Log.i(TAG, "smallMenuItemSize "+smallMenuItemSize);
			if(item.currType != IAPItem.CurrencyType.Spins) {
				// Icons and labels are wrapped as menu items with no target because ccTouchesMoved
				// casts every child of scrollingIAPMenu to CCMenuItem.
				CCMenuItemSprite smallMenuCurrencySpriteM = CCMenuItemSprite.item(smallMenuCurrencySprite, smallMenuCurrencySprite);
				smallMenuCurrencySpriteM.setScaleAsPercentPWidth(0.077f);
				smallMenuCurrencySpriteM.setPosition(smallMenuItem.getPosition().x+smallMenuItemSize.width*0.16f,smallMenuItem.getPosition().y);
				scrollingIAPMenu.addChild(smallMenuCurrencySpriteM,10);
			}
			Log.i(TAG, "smallMenuItem currencySprite.getPosition()"+smallMenuCurrencySprite.getPosition());
			//Add the item image powerup
			CCSprite smallMenuPowerupSprite = CCSprite.sprite(item.imageName,true);
			CCMenuItemSprite smallMenuPowerupSpriteM = CCMenuItemSprite.item(smallMenuPowerupSprite, smallMenuPowerupSprite);
			smallMenuPowerupSpriteM.setScaleAsPercentPWidth(0.167f);
			smallMenuPowerupSpriteM.setPosition(smallMenuItem.getPosition().x - smallMenuItemSize.width*0.37f,smallMenuItem.getPosition().y);
			scrollingIAPMenu.addChild(smallMenuPowerupSpriteM);
			//Add text description
			CCLabel itemName = CCLabel.makeLabel(item.itemName, CGSize.make(0f,0f), CCLabel.TextAlignment.LEFT,"Marker Felt", 30);
			itemName = CCLabel.fitLabelToSize(itemName, CGSize.make(screenSize.width, screenSize.height*0.025f));
			itemName.setColor(ccColor3B.ccBLACK);
			CCMenuItemLabel itemNameM = CCMenuItemLabel.item(itemName,null,null);
			itemNameM.setAnchorPoint(0f, 0.5f);
			itemNameM.setPosition(smallMenuItem.getPosition().x - smallMenuItemSize.width*0.25f,smallMenuItem.getPosition().y);
			scrollingIAPMenu.addChild(itemNameM);
			//Add the amount of currency the item is worth
			CCLabel itemPrice = CCLabel.makeLabel(NumberFormat.getInstance().format(item.itemWorthInCurrency), CGSize.make(0f,0f), CCLabel.TextAlignment.LEFT, "Marker Felt", 30);
			itemPrice = CCLabel.fitLabelToSize(itemPrice, CGSize.make(screenSize.width*0.2f, screenSize.height*0.025f));
			itemPrice.setColor(ccColor3B.ccBLACK);
			CCMenuItemLabel itemPriceM = CCMenuItemLabel.item(itemPrice,null,null);
			itemPriceM.setAnchorPoint(0f, 0.5f);
			itemPriceM.setPosition(smallMenuItem.getPosition().x + smallMenuItemSize.width*0.23f,smallMenuItem.getPosition().y);
			scrollingIAPMenu.addChild(itemPriceM);
			count++;
		}

		storeScroller = CCParallaxNode.node();
		// A parallax ratio of 1,1 with zero offset makes the menu move exactly with storeScroller.
		storeScroller.addChild(scrollingIAPMenu, 8, 1f,1f,0,0);
		storeScroller.setVisible(false);
		addChild(storeScroller,201);

		// scroll items height settings
		intialMaxHeightStore = scrollingIAPMenu.getBoundingBox().size.height*1.10f -mSize.height -tSize.height+smallMenuItemSize.height*0.75f;
		intialMinHeightStore = 0;

		maxHeightStore = intialMaxHeightStore + smallMenuItemSize.height;
		minHeightStore = intialMinHeightStore - smallMenuItemSize.height;
	}

	/**
	 * A cancelled touch ends the drag but does not start momentum, unlike ccTouchesEnded.
	 */
	public boolean ccTouchesCancelled(MotionEvent event) {
		dragging = false;
		return false;
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		Log.i(TAG, "startTargetPractice ccTouchesBegan began");
		touchPoint_ = CGPoint.make(event.getX(), event.getY());
		touchMoved_ = false;
		dragging = true;

		// Clears the previous momentum; ccTouchesEnded only starts deceleration if a move happened
		// after this.
		scrollDistance_ = CGPoint.ccp(0, 0);
		return true;
	} 

	public boolean ccTouchesEnded(MotionEvent event) {
		dragging = false;
		if (touchMoved_) {
			schedule(deaccel);
		}
		return true;
	}
	public boolean ccTouchesMoved(MotionEvent event) {
		//deselect the selected item in a menu
		for(CCNode n : scrollingIAPMenu.getChildren()) {
			((CCMenuItem) n).unselected();
		}

		touchMoved_ = true;
		if (dragging){
			CGPoint point = CGPoint.make(event.getX(), event.getY());
			CGPoint delta = CGPoint.ccpSub(point, touchPoint_);
			touchPoint_ = point;
			// Only vertical movement is kept. y is negated because MotionEvent y grows downward
			// while cocos2d y grows upward.
			delta = CGPoint.ccp(0, -1f*delta.y);

			CGPoint tempPoint;
			float newY;

			tempPoint = CGPoint.ccpAdd(storeScroller.getPosition(), delta);  
			// Clamps to the overscroll range; with maxHeightStore 300, a position of 290 and a
			// delta of 20, newY becomes 300.
			newY = Math.min(tempPoint.y, maxHeightStore);
			newY = Math.max(newY, minHeightStore);
			storeScroller.setPosition(0,newY);	            

			// storeScroller was just moved to newY, so the subtracted term is zero here and
			// scrollDistance_ equals delta.
			scrollDistance_ = CGPoint.ccpSub(delta, CGPoint.ccp(0, newY - storeScroller.getPosition().y));
			setContentOffset(CGPoint.ccp(storeScroller.getPosition().x, newY), storeScroller);      
		}

		return true;
	}

	public void setContentOffset(CGPoint offset, CCParallaxNode scroller){
		setContentOffset(offset, false,scroller);
	}

	/**
	 * When animated, the node moves over 0.35 s and then calls stoppedAnimatedScroll by name.
	 * performScroll runs meanwhile and only unschedules itself if a drag starts.
	 */
	public void setContentOffset(CGPoint offset, boolean animated,CCParallaxNode scroller){
		if (animated){ 
			MLog.i(TAG, "!!!jd setting content offset animated");
			CCIntervalAction scroll = CCMoveTo.action(0.35f,offset);
			CCCallFunc expire = CCCallFunc.action(this, "stoppedAnimatedScroll");
			CCSequence actions = CCSequence.actions(scroll, expire);
			MLog.i(TAG, "!!!jd setting content offset animated 2" + scroller + offset);
			scroller.runAction(actions);
			schedule(performScroll);
		}else{
			scroller.setPosition(offset);
		}	
	}

	public void showIAPMenu()
	{
		// showIAP runs every frame from onEnter until more than 500 ms have passed, then
		// unschedules itself and reveals the list.
		if(System.currentTimeMillis()-onEnterTime>500) {
			Log.i(TAG, "storeScroller.setVisible");
			unschedule(showIAP);
			storeScroller.setVisible(true);
		}
	}

	public void deaccelerateScrolling(){
		// A new touch during momentum ends the deceleration at once.
		if (dragging) {
			unschedule(deaccel);
		}else {
			float newX, newY;

			if (scrollDistance_ == null) {
				scrollDistance_=CGPoint.ccp(0, 0);
			}
			storeScroller.setPosition(CGPoint.ccpAdd(storeScroller.getPosition(),scrollDistance_));

			newX = storeScroller.getPosition().x;
			newY = Math.min(storeScroller.getPosition().y, maxHeightStore);
			newY = Math.max(newY, minHeightStore);

			// Any part of the step that was clamped away is removed from the velocity, and the
			// rest decays by 0.75 per tick. A velocity of 10 is still 0.317 after 12 ticks and
			// 0.238 after 13, so it stops on the 13th tick unless it hits a bound first.
			scrollDistance_ = CGPoint.ccpSub(scrollDistance_,CGPoint.ccp(0, newY - storeScroller.getPosition().y));
			scrollDistance_ = CGPoint.ccpMult(scrollDistance_,0.75f);

			setContentOffset(CGPoint.ccp(newX, newY), storeScroller);   

			// Stops once motion is negligible or a bound is hit, then snaps back into the resting
			// range.
			if (Math.abs(scrollDistance_.y)  <= 0.3f  || newY == maxHeightStore || newY == minHeightStore) {
				unschedule(deaccel);
				relocateContainer(true);
			}
		}

	}

	/**
	 * Moves only when the position is outside the resting range; for example, an overscroll to
	 * minHeightStore (minus one row) glides back to 0 over 0.35 s when animated.
	 */
	public void relocateContainer(boolean animated){
		float newY;
		CGPoint oldPoint;


		oldPoint = storeScroller.getPosition();

		newY     = oldPoint.y;

		newY = Math.min(newY, intialMaxHeightStore);
		newY = Math.max(newY, intialMinHeightStore);

		if (newY != oldPoint.y) {
			setContentOffset(CGPoint.ccp(storeScroller.getPosition().x,newY), animated,storeScroller);
		}
	}

	public void performedAnimatedScroll(){
		if (dragging) {
			unschedule(performScroll); 
		}
	}

	/**
	 * Invoked by the CCCallFunc queued in setContentOffset once the move action finishes.
	 */
	public void stoppedAnimatedScroll(){
		unschedule(performScroll);    
	}

	//	Scale objects so that they match the space that they will occupy after modifying the scale and initial content size.
	public void scaleNodeToMatchGivenDims(CCNode node, float newW, float newH) {
		// The bounding box already includes the current scale, so the result is exact only when
		// the node starts at scale 1, as the freshly created background does.
		node.setScaleX(newW/node.getBoundingBox().size.width);	
		node.setScaleY(newH/node.getBoundingBox().size.height);	
	}
	
	public void getFreeCurrencyPressedInvite(Object sender) {
		//Log analytics and let the next update open the share dialog
		StatsWrapper.event("IAP - exit to social");
		// Opening the dialog is left to the next tick of the update callback from scheduleUpdates.
		wantsToShare.set(true);
	}

	public void getFreeCurrencyPressed(Object sender) {
		//Call the tapjoy webpage and also analytics
		StatsWrapper.event("IAP - exit to tapjoy");
		activity.startTapjoyOfferwall();
	}

	public void backButtonPressed(Object sender) {
		// Hides the list before leaving so it is not visible during the transition.
		storeScroller.setVisible(false);
		StatsWrapper.event("IAP back button");
		// Coming from the PVP layer, back goes to the main menu instead.
		if(activity.previousLayer==Tags.MamboTag.kTagPVPLayer){
			activity.previousLayer=Tags.MamboTag.kTagMainMenuLayer;
		}
		activity.onBackPressed();
	}

	public void premCurrButtonPressed(Object sender) {
		MLog.i(TAG, "premCurrButtonPressed");
		CCMenuItemSprite senderB = (CCMenuItemSprite) sender;
		// Relies on the user data set in initImageSprites; only the row buttons use this selector.
		IAPItem item = (IAPItem) senderB.getUserData();
		MLog.i(TAG, "IAP Item = " +item);
		activity.buyPassedItem(item);
	}

	@Override
	public void onEnter() {	
		super.onEnter();
		// Starts the reveal timer callback and the share-flag poller; onEnterTime is written
		// afterwards but before the first tick runs.
		schedule(showIAP);
		scheduleUpdates();
		onEnterTime = System.currentTimeMillis();
	}

	@Override 
	public void onExit() {
		super.onExit();	
	}
	
	public void showShareDialog() {

		StatsWrapper.event("Social - Share Outlaw button pressed", "source","iaplayer");

		MLog.i(TAG, "Inside shareOutlawCallback method!");

		// The cancel button, the dialog's cancel listener and the send button each call setFree to
		// undo this.
		activity.setBusy();

		// Android views must be built on the UI thread, while this method is called from the
		// cocos2d update callback.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout parentL = (RelativeLayout) activity.findViewById(R.id.rl_ly_parent);

				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.share_layout, parentL);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setView(layout);
				Button cancel_button = (Button) layout.findViewById(R.id.btn_cancel);
				Button pick_contact = (Button) layout.findViewById(R.id.btn_pick_contact);
				pick_contact.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						// The picked contact comes back through the activity's result handler
						// under PICK_CONTACT_CODE.
						activity.startActivityForResult(intent, NotificationActivity.PICK_CONTACT_CODE);

					}
				});

				final EditText message = (EditText) layout.findViewById(R.id.edttxt_enter_message);
				message.setText(app.getResources().getString(R.string.hey_i_ve_been_playing_this_new_game_called_outlaw_));

				final EditText to_field = (EditText) layout.findViewById(R.id.edttxt_to_field);
				// The field is stored on the activity, and the send button reads recipients
				// through activity.to_field.
				activity.to_field = to_field;

				final AlertDialog  dialog = builder.create();
				cancel_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.setFree();
						dialog.dismiss();
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						activity.setFree();
					}
				});

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				int pxWidth = 250;					//For sending message size
				int pxHeight = 400;		

				// Copies the window's current attributes and overrides only the size; they are
				// applied just before show.
				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = pxWidth;
				lp.height = pxHeight;

				Button send = (Button) layout.findViewById(R.id.btn_send);
				send.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The recipient text and the message text are both passed to
						// Invite.sendMessageToList as entered.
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
	
	public void scheduleUpdates() {
		// Polls every 1/60 s. Clearing the flag before opening the dialog makes each invite press
		// open only one dialog.
		schedule(new UpdateCallback() {
			@Override
			public void update(float d) {
				if(wantsToShare.get()) {
					wantsToShare.set(false);
					showShareDialog();
				}
			}
		}, 1f/60f);
	}
}
