/*
 * Shows the player's message conversations as a vertically scrolling, clipped list of rows inside
 * a framed box, with New Message and Exit buttons below. Construction lays out the fixed sprites
 * and an empty scroll menu. onEnter asks the conversation history to refresh and schedules a poll
 * of wantsRefreshDisplay, which rebuilds the rows from the history and enables dragging. A drag
 * moves the scroller node within overscroll bounds, and a release after movement starts a
 * per-frame deceleration. When the list settles it springs back into its resting bounds, and
 * tapping a row stores its Conversation in the app state and opens the message layer.
 */
package com.calvanix.outlawsniper.social.messaging;

import android.util.Log;
import android.view.MotionEvent;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.scenes.Tags;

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

public class ConversationLayer extends CCLayer {
   MainActivity activity;
   AppState app;

   private static final String TAG = "ConversationLayer";
   protected long lastMessageCheckTime = 0;
   /**
    * Display size, read once when the layer is built; every position and clip rectangle below is a
    * fraction of it.
    */
   CGSize s = CCDirector.sharedDirector().displaySize();
   CCSprite conversationTitle = CCSprite.sprite("messages_title.png", true);
   CCMenu topMenu = CCMenu.menu();
   /**
    * Set by refreshDisplay; ccTouchesMoved ignores drags until the rows exist.
    */
   boolean displayLoaded = false;
   CCMenu conversationMenu; 
   CCLabel subtitle;

   public CCParallaxNode scroller;
   boolean dragging = false;
   /**
    * Last touch position in screen coordinates, replaced on every move so each move event applies
    * only its own delta.
    */
   CGPoint touchPoint_ = null;

   ClippedMenu scrollingconversationMenu;
   /**
    * Vertical distance of the last drag step, reused as the per-frame velocity of the fling that
    * deaccelerateScrolling runs after release.
    */
   CGPoint scrollDistance_ = null;
   boolean touchMoved_ = false;

   CGSize bottomSize, middleSize, topSize;
   /**
    * Bounds for the scroller's y position: the initial pair is the resting range that
    * relocateContainer snaps back into, and maxHeight/minHeight lie one row height beyond it as
    * overscroll room while dragging or flinging.
    */
   float initialMaxHeight, initialMinHeight, maxHeight, minHeight;
   UpdateCallback performScroll, stopScroll, deaccel, showconversation;
   /**
    * Milliseconds at the last onEnter, compared by showconversationMenu to reveal the list 500 ms
    * later.
    */
   long onEnterTime;
   /**
    * Set to request a rebuild of the rows; the callback from scheduleUpdates clears it and
    * rebuilds on the scene's update loop.
    */
   public AtomicBoolean wantsRefreshDisplay = new AtomicBoolean(false);
   public AtomicBoolean wantsCheckForNewConversations = new AtomicBoolean(false);
   ConversationHistory conversationHistory;
   /**
    * Gates the New Message button; onEnter resets it to false each time the layer is shown.
    */
   boolean doneLoading = false;
   public ConversationLayer() {
      initGlobals();
      initSprites();
      initCallbacks();
      this.setIsTouchEnabled(true);
   }

   public void initGlobals() {
      activity = (MainActivity) CCDirector.theApp;
      app = (AppState) activity.getApplicationContext();
      conversationHistory = app.getConversationHistory();
   }

   /**
    * Each callback is kept in a field so the same instance that was scheduled can later be handed
    * to unschedule, including from inside its own update.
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
      
      showconversation = new UpdateCallback() {

         @Override
         public void update(float d) {
            showconversationMenu();
         }

      };
   }

   /**
    * Builds the fixed scene: a full-screen background, the title, a three-piece box 90% of the
    * screen wide, the hidden clipped scroll menu inside a parallax node, the subtitle and the two
    * bottom buttons.
    */
   public void initSprites() {
      CCSprite background = CCSprite.sprite("in_app_bkgd.png", true);
      background.setScaleXAsPercentPWidth(1.0f);
      background.setScaleYAsPercentPHeight(1.0f);
      background.setPosition(background.getBoundingBox().size.width / 2, background.getBoundingBox().size.height / 2);
      addChild(background, 0);

      conversationTitle.setScaleAsPercentPWidth(3.0f / 4);
      conversationTitle.setPosition(s.width * .5f, s.height * 0.915f);
      this.addChild(conversationTitle, 1);

      // add boxes
      CCSprite bottomBackground = CCSprite.sprite("box_bottom.png", true);
      CCSprite middleBackground = CCSprite.sprite("box_middle.png", true);
      CCSprite topBackground = CCSprite.sprite("box_top.png", true);
      bottomBackground.setScaleXAsPercentPWidth(0.9f);
      middleBackground.setScaleXAsPercentPWidth(0.9f);
      topBackground.setScaleXAsPercentPWidth(0.9f);
      bottomBackground.setScaleYAsPercentPHeight(0.1f);
      middleBackground.setScaleYAsPercentPHeight(0.45f);

      topBackground.setScaleYAsPercentPHeight(0.1f);

      bottomSize = bottomBackground.getBoundingBox().size;
      middleSize = middleBackground.getBoundingBox().size;
      topSize = topBackground.getBoundingBox().size;
      bottomBackground.setPosition(s.width * 0.5f, s.height * 0.20f);
      // The middle piece sits on the bottom one, centres half of each height apart, while the top
      // piece is raised only 0.2 of its height past the middle's edge, so it overlaps the middle;
      // with an 800-pixel screen, heights 80, 360 and 80 give centres at 160, 380 and 576.
      middleBackground.setPosition(s.width * .5f, bottomBackground.getPosition().y + middleSize.height * .5f + bottomSize.height * .5f);
      topBackground.setPosition(s.width * 0.5f, middleBackground.getPosition().y + middleSize.height * .5f + topSize.height * .2f);
      addChild(bottomBackground, 200);
      addChild(middleBackground, 200);
      addChild(topBackground, 200);

      CGPoint origin = CGPoint.ccp(0, s.height * 0.15f);
      // Rows are visible only inside this band, from 0.15 to 0.76 of the screen height, e.g. y 120
      // to 608 on an 800-pixel-tall display.
      CGSize assetScrollWindow = CGSize.make(s.width, s.height * 0.61f);
      scrollingconversationMenu = new ClippedMenu();
      scrollingconversationMenu.setClippingRegion(CGRect.make(origin, assetScrollWindow));
      scroller = CCParallaxNode.node();
      // Ratios of 1.0 make the menu follow the scroller's position one to one, so moving the
      // scroller scrolls the rows.
      scroller.addChild(scrollingconversationMenu, 8, 1.0f, 1.0f, 0, 0);
      // Kept hidden until showconversationMenu runs at least 500 ms after onEnter.
      scroller.setVisible(false);
      this.addChild(scroller, 201);
      
      
      
      
      subtitle = CCLabel.makeLabel("Select a conversation to view", CGSize.make(0,0), CCLabel.TextAlignment.LEFT, "DroidSerif-Bold.ttf", 25);
      // Shrinks the label as needed to fit the full width and 15% of the screen height.
      subtitle = CCLabel.fitLabelToSize(subtitle, CGSize.make(s.width,s.height*0.15f));
      subtitle.setAnchorPoint(0, 0.5f);
      subtitle.setPosition(s.width * 0.1f, s.height * .83f);
      subtitle.setColor(ccColor3B.ccBLACK);
      this.addChild(subtitle);

      /*
       * SET UP BUTTONS
       */

      CCSprite newMessage = CCSprite.sprite("new_message.png", true);
      CCSprite newMessage1 = CCSprite.sprite("new_message1.png", true);
      CCMenuItemSprite newMessageButton = CCMenuItemSprite.item(newMessage, newMessage1,
            (Object) this, "createNewMessage");
      newMessageButton.setScaleAsPercentPWidth(.42f);
      newMessageButton.setPosition(.25f * s.width, s.height * 0.08f);
      topMenu.addChild(newMessageButton, 1, 32342);

      CCSprite exit = CCSprite.sprite("exit_button.png", true);
      CCSprite exit1 = CCSprite.sprite("exit_button1.png", true);
      CCMenuItemSprite exitButton = CCMenuItemSprite.item(exit, exit1,
            (Object) this, "exitButtonPressed");
      exitButton.setScaleAsPercentPWidth(0.42f);
      exitButton.setPosition(0.75f * s.width, s.height * 0.08f);
      topMenu.addChild(exitButton, 1, 3234232);

           
    
      
      
      this.addChild(topMenu);

 


   }
  
   /**
    * Fills the history with fake conversations and raises the refresh flag, so the scheduled
    * update rebuilds on its next tick.
    */
   public void testDisplay() {
      MLog.e(TAG,"Get rid of this when conversation refresh is done");
      this.conversationHistory.addFakeConversationList(app);
      wantsRefreshDisplay.set(true);
   }
   
   public void exitButtonPressed (Object sender) {
      activity.startLayer(Tags.MamboTag.kTagSocialMenuLayer, true);
   }
   
   /**
    * Ignored while doneLoading is false.
    */
   public void createNewMessage(Object sender) {
     if ( doneLoading ) {
       StatsWrapper.event("Messaging","Create New Message");
        activity.startLayer(Tags.MamboTag.kTagSendMessageLayer, true);
     }
   }

   /**
    * Marks the display loaded before rebuilding so touch drags start being handled.
    */
   void refreshDisplay() {
      MLog.i(TAG, "refreshingDisplay");
      this.displayLoaded = true;
      refreshDisplayedConversations();

   }
   
   /**
    * Rebuilds every row from the conversation history: each conversation adds four items to the
    * clipped menu, all carrying the Conversation as user data, then the scroll bounds are
    * recomputed from the menu's new size.
    */
   void refreshDisplayedConversations() {

      scrollingconversationMenu.removeAllChildren(true);
      CGSize itemBackgroundSize = CGSize.zero();
      int i = 0;
      for (Conversation convo : conversationHistory.getList().values()) {
         MessageItem messageItem = convo.getMostRecentConversation();
         
         CCSprite itemBackground;
         // Even indexes get the light background and odd ones the dark, striping the list.
         if ( i % 2 == 0) {
             itemBackground= CCSprite.sprite("IAP_button_light.png", true);
         }
         else {
             itemBackground = CCSprite.sprite("IAP_button_dark.png", true);
         }
 
         CCSprite itemBackground1 = CCSprite.sprite("IAP_button_highlighted.png", true);
         CCMenuItemSprite itemBackground_menu = CCMenuItemSprite.item(itemBackground, itemBackground1,
               (Object) this, "conversationButtonPressed");
         itemBackground_menu.setScaleXAsPercentPWidth(.9f);
         itemBackground_menu.setScaleYAsPercentPHeight(0.078F);
         itemBackgroundSize = itemBackground_menu.getBoundingBox().size;
         // Rows start one step below 0.75 of the screen height and move down by row height plus 1%
         // of the screen per step; on an 800-pixel screen with 62.4-pixel rows the step is 70.4,
         // so rows sit at 529.6, 459.2 and so on.
         itemBackground_menu.setPosition( s.width * 0.5f, s.height * .75f - (itemBackgroundSize.height + (0.01f * s.height)) * (i + 1));
         itemBackground_menu.setUserData(convo);
         scrollingconversationMenu.addChild(itemBackground_menu);

         //
         // set up nameStr, prevMess, and date
         //

         String nameStr = messageItem.nameStr;
         // Names longer than six characters keep their first five plus "...", so "abcdefg" shows
         // as "abcde...".
         if (nameStr.length() > 6) {
            nameStr = nameStr.subSequence(0, 5) + "...";
         }
         CCLabel name = CCLabel.makeLabel(nameStr, "DroidSerif-Regular.ttf", 25);
         name = CCLabel.fitLabelToSize(name, itemBackgroundSize);
         // The labels get no target, so only the background item names the row's selector.
         CCMenuItemLabel name_menu = CCMenuItemLabel.item(name, null, null);
         name_menu.setAnchorPoint(0, 0.5f);
         name_menu.setPosition(s.width * .1f, itemBackground_menu.getPosition().y);
         name_menu.setUserData(convo);
         scrollingconversationMenu.addChild(name_menu);

         String messageStr = messageItem.lastMessageStr;
         // Messages over 13 characters are cut to 10 plus "...", so a 20-character text shows as
         // 13 characters.
         if (messageStr.length() > 13) {
            messageStr = messageStr.subSequence(0, 10) + "...";
         }
         CCLabel prevMess = CCLabel.makeLabel(messageStr, "DroidSerif-Regular.ttf", 20);
         prevMess = CCLabel.fitLabelToSize(prevMess, itemBackgroundSize);
         CCMenuItemLabel prevMess_menu = CCMenuItemLabel.item(prevMess, null, null);
         prevMess_menu.setAnchorPoint(0, 0.5f);
         prevMess_menu.setPosition(s.width * 0.38f, itemBackground_menu.getPosition().y);
         prevMess_menu.setUserData(convo);
         scrollingconversationMenu.addChild(prevMess_menu);

         CCLabel date = CCLabel.makeLabel(messageItem.getDateString(), "DroidSerif-Regular.ttf", 17);
         date = CCLabel.fitLabelToSize(date, itemBackgroundSize);
         CCMenuItemLabel date_menu = CCMenuItemLabel.item(date, null, null);
         // Right-anchored so the date ends at 93% of the width however long the string is.
         date_menu.setAnchorPoint(1, 0.5f);
         date_menu.setPosition(s.width * .93f, itemBackground_menu.getPosition().y);
         date_menu.setUserData(convo);
         scrollingconversationMenu.addChild(date_menu);
         MLog.i(TAG,"date = "+messageItem.getDateString());
         i++;
      }
      // Resting range runs from 0 up to the menu's height less the middle and top box heights plus
      // three quarters of a row, and the drag limits add one row of overscroll at each end; with
      // an empty history the row size stays zero and the overscroll margin vanishes.
      initialMaxHeight = scrollingconversationMenu.getBoundingBox().size.height - middleSize.height - topSize.height
            + itemBackgroundSize.height * 0.75f;
      initialMinHeight = 0;
      maxHeight = initialMaxHeight + itemBackgroundSize.height;
      minHeight = initialMinHeight - itemBackgroundSize.height;

    
   }

  
   /**
    * Only background sprites name this selector, so the cast holds; their user data is the row's
    * Conversation, stored in app state before the message layer opens.
    */
   public void conversationButtonPressed(Object sender) {
      StatsWrapper.event("Message","Conversation Selected");
      CCMenuItemSprite button = (CCMenuItemSprite) sender;
      Conversation convo = ((Conversation) button.getUserData());
      app.setCurrentConversation(convo);
      activity.startLayer(Tags.MamboTag.kTagMessageLayer, true);
   }

   //
   // TOUCH DELEGATE
   //

   @Override
   public boolean ccTouchesCancelled(MotionEvent e) {
      // Ends drag handling without starting a fling.
      dragging = false;
      return false;
   }

   @Override
   public boolean ccTouchesBegan(MotionEvent e) {
      Log.i(TAG, "startTargetPractice ccTouchesBegan began");
      // Resets the gesture state; scrollDistance_ starts at zero so a touch with no movement
      // carries no velocity.
      touchPoint_ = CGPoint.make(e.getX(), e.getY());
      touchMoved_ = false;
      dragging = true;
      scrollDistance_ = CGPoint.ccp(0, 0);
      return true;
   }

   @Override
   public boolean ccTouchesEnded(MotionEvent event) {
      dragging = false;
      // Only a gesture that moved starts the fling; a plain tap leaves the list where it is.
      if (touchMoved_) {
         schedule(deaccel);
      }
      return true;
   }

   @Override
   public boolean ccTouchesMoved(MotionEvent e) {
      if (!displayLoaded) {
         // we haven't loaded correctly yet
         return false;
      }
      if (scrollingconversationMenu == null || scrollingconversationMenu.getChildren() == null) {
         return false;
      }
      // Any movement unhighlights every item, so a row pressed at the start of a drag loses its
      // highlight.
      for (CCNode sprite : scrollingconversationMenu.getChildren()) {
         CCMenuItem item = (CCMenuItem) sprite;
         if (item != null) {
            item.unselected();
         }
      }
      touchMoved_ = true;
      if (dragging) {
         CGPoint newPoint = CGPoint.make(e.getX(), e.getY());
         CGPoint moveDistance = CGPoint.ccpSub(newPoint, touchPoint_);
         touchPoint_ = newPoint;
         // Android touch y grows downward while cocos2d y grows upward, so the vertical delta is
         // negated and horizontal movement is dropped.
         moveDistance = CGPoint.ccp(0, -1 * moveDistance.y);
         float newY = scroller.getPosition().y + moveDistance.y;
         // Clamps to the overscroll bounds, so a drag can pull the list at most one row past its
         // resting range.
         newY = Math.min(newY, maxHeight);
         newY = Math.max(newY, minHeight);
         scroller.setPosition(0, newY);
         // Records this step as the fling velocity used after release.
         scrollDistance_ = CGPoint.ccpSub(moveDistance, CGPoint.ccp(0, newY - scroller.getPosition().y));
         setContentOffset(CGPoint.ccp(scroller.getPosition().x, newY), scroller);
      }
      return true;
   }

   public void setContentOffset(CGPoint newOffset, CCParallaxNode scroller) {

      setContentOffset(newOffset, false, scroller);
   }

   /**
    * Animated moves take 0.35 s and call stoppedAnimatedScroll at the end, with performScroll
    * scheduled alongside so that a new drag unschedules it; without animation the position jumps
    * at once.
    */
   public void setContentOffset(CGPoint newOffset, boolean animated, CCParallaxNode scroller) {

      if (animated) {
         MLog.i(TAG, "!!!jd setting content offset animated");
         float animationSpeed = .35f;
         CCIntervalAction scroll = CCMoveTo.action(animationSpeed, newOffset);
         CCCallFunc expire = CCCallFunc.action(this, "stoppedAnimatedScroll");
         CCSequence actions = CCSequence.actions(scroll, expire);
         MLog.i(TAG, "!!!jd setting content offset animated 2" + scroller + newOffset);
         scroller.runAction(actions);
         this.schedule(performScroll);
      } else {
         scroller.setPosition(newOffset);
      }
   }

   /**
    * Checks the refresh flag at a 1/60 s interval, clearing it before the rebuild so one raise of
    * the flag gives one rebuild.
    */
   public void scheduleUpdates() {
      schedule(new UpdateCallback() {

         @Override
         public void update(float d) {
            if (wantsRefreshDisplay.get()) {

               wantsRefreshDisplay.set(false);
               refreshDisplay();
            }
            
         }

      }, 1 / 60f);
   }

   /**
    * Each entry hides the list for 500 ms, starts the refresh poll, shows the spinner and asks the
    * history to refresh, passing this layer.
    */
   @Override
   public void onEnter() {
      super.onEnter();
      schedule(this.showconversation);
      scheduleUpdates();
      doneLoading = false;
      activity.showSpinner();
      conversationHistory.refreshAllConversations(this, app);
      // Taken after scheduling; showconversationMenu only reads it on a later tick.
      onEnterTime = System.currentTimeMillis();
      
      app.setAllCurrentMessagesRead();
   }
   
   public void removeSpinner() {
      activity.removeSpinner();
   }
   
   /**
    * Runs every frame from onEnter, and once 500 ms have passed it unschedules itself and shows
    * the list.
    */
   public void showconversationMenu() {
      if ( System.currentTimeMillis() - onEnterTime > 500) {
         Log.i(TAG,"scroller.setVisible");
        
         unschedule(showconversation);
         scroller.setVisible(true);
      }
   }
   
   /**
    * Per-frame fling: moves by the stored velocity, clamps to the overscroll bounds and scales the
    * velocity by 0.75, so 20 pixels falls to 15, then 11.25, and reaches 0.3 or less after 15
    * frames.
    */
   public void deaccelerateScrolling() {
      // A new touch cancels the fling.
      if (dragging) {
         unschedule(deaccel);
         return;
      }
      if (scrollDistance_ == null) {
         scrollDistance_ = CGPoint.ccp(0, 0);
      }
      scroller.setPosition(CGPoint.ccpAdd(scroller.getPosition(), scrollDistance_));

      float newY = Math.min(scroller.getPosition().y, maxHeight);
      newY = Math.max(newY, minHeight);
      // Adjusts the velocity by the difference between the clamped and unclamped positions.
      scrollDistance_ = CGPoint.ccpSub(scrollDistance_, CGPoint.ccp(0, newY - scroller.getPosition().y));
      float maxDistance = .75f;
      scrollDistance_ = CGPoint.ccpMult(scrollDistance_, maxDistance);
      setContentOffset(CGPoint.ccp(scroller.getPosition().x, newY), scroller);
      // Stops once the speed is small or an overscroll limit is reached, then animates back into
      // the resting range.
      if (Math.abs(scrollDistance_.y) <= 0.3f || newY == maxHeight || newY == minHeight) {
         unschedule(deaccel);
         relocateContainer(true);
      }
   }

   /**
    * Clamps to the resting range and moves only when outside it; a list left at maxHeight returns
    * to initialMaxHeight, one row lower.
    */
   public void relocateContainer(boolean animated) {
      CGPoint oldPoint = scroller.getPosition();
      float newY = Math.min(oldPoint.y, initialMaxHeight);
      newY = Math.max(newY, initialMinHeight);
      if (newY != oldPoint.y) {
         setContentOffset(CGPoint.ccp(scroller.getPosition().x, newY), animated, scroller);
      }
   }

   /**
    * Runs each frame during an animated move and unschedules itself as soon as a drag starts.
    */
   public void performedAnimatedScroll() {
      if (dragging) {
         unschedule(performScroll);
      }
   }

   /**
    * Called by the CCCallFunc at the end of the animated move.
    */
   public void stoppedAnimatedScroll() {
      unschedule(performScroll);
   }

}
