/*
 * Runs the first-time tutorial as one shared popup layer that is attached to whichever scene is
 * running and shows a guide sprite with a speech bubble, message lines, pointing arrows and
 * looping help animations. The popup walks through the TutorialIds steps in ordinal order. Other
 * scenes advance it through next(), nextIf() and decrementIf(), and the popup's own buttons
 * advance it through nextButtonPressed. showTutorialStep looks up the current step's entry in
 * tutSteps and sets up its message, arrow, buttons and scene side effects. Most state is static,
 * so initModal must run first: get() and nearly every static method dereference activity, app and
 * popup. The last step checks the chosen player name with the server and, on success, marks the
 * tutorial finished through end_tutorial.
 */
package com.calvanix.outlawsniper.scenes;

import android.util.Log;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.NameTest;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;
import com.calvanix.outlawsniper.cachedScenes.StatsBarLayer;
import com.calvanix.outlawsniper.cachedScenes.Store;
import com.calvanix.outlawsniper.cachedScenes.TargetPractice;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.push_notifications.C2DM_Registration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CCLayer so it can be added under the first layer of any scene; the single instance lives
 * in popup and moves between scenes through get() and dismiss().
 */
public class Tutorial extends CCLayer {

	private static final String TAG = "Tutorial";
	/**
	 * Read by checkForTutorialAfterRefresh: while false, store arrow steps 2 and 3 are stepped
	 * back one at a time.
	 */
	public static boolean gunPurchased = false;
	/**
	 * Created lazily by get(); the static methods act on this instance rather than on their own
	 * arguments.
	 */
	public static Tutorial popup;
	static AppState app;
	static MainActivity activity;
	public CCLabel msgText;
	/**
	 * This arrow item is reused by addTutArrow as the pointer for store arrow steps 2 to 4, with a
	 * different scale for each.
	 */
	static CCMenuItemSprite namePointer;

	/**
	 * Whichever node is currently animated as the arrow: namePointer or a MainMenu pointer, chosen
	 * in addTutArrow and hidden by dismiss and showTutorialStep.
	 */
	static CCNode pointer;
	static CCMenuItemSprite storePointer;
	static CCMenu popupOkMenu;
	/**
	 * Copied from the current step's entry each time showTutorialStep rebuilds a step.
	 */
	static String nextAction = null;
	/**
	 * Bubble key chosen by runNameCheck on failure and passed to showMessage to explain why the
	 * name was rejected.
	 */
	public static String errorType = null;
	/**
	 * help1 selects the aiming help and help2 the reload help; together they choose which overlay
	 * showAimHelp and addTutorialChildren show and which branch nextButtonPressed takes.
	 */
	public static boolean help1 = false;
	public static boolean help2 = false;
	public static CGSize bubbleSize = null;
	public static CCSprite lefty = null;
	static CGPoint leftyEndPos = null;

	/**
	 * When true, showHostAnimation asks the activity for the name text field; showTutorialStep
	 * sets it only for the kTagRealOpp step or when resuming a saved step.
	 */
	static boolean displayTextBox = false;
	public static boolean wonFirstTutMatch = false;
	public static boolean wonSecondTutMatch = false;
	/**
	 * Counts step rebuilds in showTutorialStep; only while it is still zero does a saved step key
	 * above zero jump straight to name entry.
	 */
	static int testForPreviousTutorialStep = 0;
	/**
	 * The first next() shows the current step without incrementing; later calls increment first,
	 * so step 0 is shown before step 1.
	 */
	public static boolean initialized = false;
	public static boolean initialized() { return initialized; }
	/**
	 * Set to true after a name is created successfully in nextButtonPressed.
	 */
	public static AtomicBoolean fireDismiss = new AtomicBoolean(false);
	public static boolean okToFireTJEvents = false;

	private int mProgressStatus = 0;

	CCSprite dialogBox = null;

	CCSprite firstAimFrame = null;
	CCSprite firstReloadFrame = null;

	public CCMenu blackBackground = null;
	String nameEntered = null;
	CCLabel titleText;
	CGPoint lastLinePos = null;

	boolean reloadShown = false;
	ArrayList<CCSpriteFrame> reloadFrames = null;
	CGPoint leftyStartPos = null;
	long startNameCheckTime;
	int textOffset = 110;
	int titleOffset = 40;
	CCSequence aimAnimRepeat = null;
	CCSequence reloadAnimRepeat = null;
	ArrayList<CCSpriteFrame> aimFrames = null;
	boolean showingNonTutorialMessage = false;
	int lastTutorialStep = -1;
	/**
	 * Set to true in runNameCheck just before the activity removes the text field.
	 */
	public AtomicBoolean removeTextFieldRunning = new AtomicBoolean(false);
	CCMenu getMoreMenu;
	/**
	 * Ordinal of the TutorialIds step being shown; compared against lastStep to decide whether
	 * showTutorialStep rebuilds.
	 */
	public int currentStep = 0;

	// the ordinals are used as step numbers and as keys of tutSteps, so the
	// order matters
	public enum TutorialIds {
		/**
		 * There are 18 constants, so the ordinals run from 0 for kTargetPractice to 17 for
		 * kTagRealOpp; an inserted constant shifts every later step number and the tutSteps keys.
		 */
		kTargetPractice, kTargetPracticeArrow, kTargetKnockDown, kTargetPracticeTwist, // help
		kTargetPracticeReload, // help2
		kTargetKnockDownComplete, kTargetFirstOpponent, kTargetFirstOpponentArrow, kTagWonBounty, // bounties
		kTagBuyNewGun,

		kTargetStoreArrow1, kTargetStoreArrow2, kTargetStoreArrow3, kTargetStoreArrow4, kTagArmed,

		kTagGunDown, kTagGunDownArrow, kTagRealOpp,
	}

	/**
	 * dismiss and nextButtonPressed each synchronize on their own lock object, so each one
	 * serializes only calls to itself, not calls to the other.
	 */
	Object lockDismiss = new Object();
	Object lockNextButton = new Object();

	/**
	 * showTutorialStep rebuilds a step only when currentStep differs from this value; setting it
	 * to -1 forces the current step to be drawn again.
	 */
	public int lastStep = -1;
	/**
	 * Equals 17, the ordinal of the last step; nextButtonPressed ends the tutorial when
	 * currentStep reaches it outside the named-step branches.
	 */
	public int maxSteps = TutorialIds.kTagRealOpp.ordinal();

	/**
	 * Keyed by pkey(), the decimal string of a step's ordinal, for example "9" for kTagBuyNewGun.
	 */
	HashMap<String, TutorialStep> tutSteps;

	static Map<String, ArrayList<CCLabel>> tutorial_array;

	/**
	 * Labels added by the latest setMessage; clearText removes them from the popup before new text
	 * is drawn.
	 */
	static ArrayList<CCLabel> msgLines = null;
	public static boolean nameError = false;

	enum step {

	}

	/**
	 * During a transition this returns the incoming scene, so the tutorial attaches to the scene
	 * about to appear rather than to the one leaving; it returns null when nothing is running and
	 * throws if a transition has no incoming scene.
	 */
	public static CCScene getCurrentTutorialScene() {
		CCScene theCurrentScene = CCDirector.sharedDirector().getRunningScene();
		if (theCurrentScene == null)
			return null;
		if (theCurrentScene instanceof CCTransitionScene) {
			theCurrentScene = ((CCTransitionScene) theCurrentScene).getInScene();
			if (theCurrentScene == null) {
				throw new RuntimeException("Transition wth no next scene");
			}
		}
		return theCurrentScene;
	}

	/**
	 * Synchronized on the class so only one popup is ever created; it is also stored in
	 * activity.tutorialCache. The popup is added at z 999999999 to the first child of the current
	 * scene unless a node with the tutorial tag is already there, so repeated calls do not add it
	 * twice. The scene's child list must be non-empty. Passing false switches the button row to
	 * the OK button.
	 */
	public static synchronized Tutorial get(boolean nextButton) {
		if (popup == null) {
			popup = activity.tutorialCache = new Tutorial();
		}
		CCScene runningScene = getCurrentTutorialScene();
		if (runningScene != null) {
			List<CCNode> children = runningScene.getChildren();
			if (children == null) {
				throw new RuntimeException("No children on scene when tutorial called");
			}
			if (children.get(0).getChildByTag(Tags.MamboTag.kTagTutorial) == null) {
				children.get(0).addChild(popup, 999999999, Tags.MamboTag.kTagTutorial);
			}
			if (!nextButton) {
				popup.showOkButton();
			}
		}
		return popup;
	}

	/**
	 * Must run before any other static method, because get() and the step logic dereference
	 * activity and app. If the first-time experience is already complete, the freshly attached
	 * popup is dismissed at once so it never shows.
	 */
	public static void initModal(MainActivity hostActivity, AppState hostApp) {
		activity = hostActivity;
		app = hostApp;

		// initialize the popup
		get(true);

		if (activity.fueComplete) {
			MLog.i(TAG, "!jrx! init modal dismiss 2");
			popup.dismiss(null);
		}
	}

	/**
	 * Builds every node once, sized against the window: buttons, arrow, guide sprite, speech
	 * bubble, dimming background, the help animations and the table of step entries. Later methods
	 * only show, hide or move these nodes.
	 */
	public Tutorial() {
		CGSize s = CCDirector.sharedDirector().winSize();

		dialogBox = CCSprite.sprite("dialogue-box.png", true);

		CCSprite bubble = CCSprite.sprite("arrow.png", true);
		namePointer = CCMenuItemSprite.item(bubble, bubble);
		namePointer.setScale(0.65f);
		namePointer.setPosition(CGPoint.make(-s.width * .365f, -s.height * .29F));
		namePointer.setVisible(false);

		popupOkMenu = CCMenu.menu();
		popupOkMenu.setTag(Tags.MamboTag.kTagTutorialPopupOkMenu);

		CCSprite nextButton_normal = CCSprite.sprite("next.png", true);
		CCSprite nextButton_pressed = CCSprite.sprite("next1.png", true);
		CCMenuItemSprite nextButton = CCMenuItemSprite.item(nextButton_normal, nextButton_pressed, this,
				"nextButtonPressed");
		nextButton.setScaleAsPercentPWidth(0.4416f);

		CCSprite okButton_normal = CCSprite.sprite("popup_OK.png", true);
		CCSprite okButton_pressed = CCSprite.sprite("popup_OK1.png", true);
		CCMenuItemSprite okButton = CCMenuItemSprite.item(okButton_normal, okButton_pressed, this,
				"nextButtonPressed");
		okButton.setScaleAsPercentPWidth(0.4416f);

		CCSprite closeButton_normal = CCSprite.sprite("cancel-button.png", true);
		CCSprite closeButton_pressed = CCSprite.sprite("cancel-button1.png", true);
		CCMenuItemSprite closeButton = CCMenuItemSprite.item(closeButton_normal, closeButton_pressed, this,
				"nextButtonPressed");
		closeButton.setScaleAsPercentPWidth(.4f);

		closeButton.setScaleAsPercentPWidth(0.15f);

		popupOkMenu.setPosition(s.width * .4f, s.height * .15f);
		closeButton.setPosition(s.width * .5f, s.height * .45f);

		getMoreMenu = CCMenu.menu();
		getMoreMenu.setTag(Tags.MamboTag.kTutorialGetMoreMenu);
		CCSprite getMore_normal = CCSprite.sprite("mm_GetMore.png", true);
		CCSprite getMore_pressed = CCSprite.sprite("mm_GetMore1.png", true);
		CCMenuItemSprite getMoreButton = CCMenuItemSprite.item(getMore_normal, getMore_pressed, this, "launchIAP");
		getMoreButton.setScaleAsPercentPWidth(0.6f);
		// getMoreMenu becomes a child of dialogBox further down, so this position is in the
		// bubble's own coordinates: centered horizontally, 200 units up. It stays hidden until
		// show_getMoreButton.
		getMoreMenu.setPosition(dialogBox.getBoundingBox().size.width / 2, 200);
		changeVisibilityOfMenuItems(getMoreMenu, false);

		lefty = CCSprite.sprite("Lefty.png", true);
		// Scales the guide sprite to 86% of the window height; for example, a 720-high window and
		// a 900-high texture give a scale of 0.688.
		lefty.setScale(s.height * 0.86f / lefty.getBoundingBox().size.height);

		CGSize leftySize = lefty.getBoundingBox().size;
		leftyStartPos = CGPoint.ccp(s.width + leftySize.width, leftySize.height / 2);
		// The guide is placed at the right window edge, a third of its height up; with an anchor
		// at its center, part of it lies off screen.
		leftyEndPos = CGPoint.ccp(s.width, leftySize.height / 3);
		lefty.setPosition(leftyEndPos);

		bubbleSize = dialogBox.getBoundingBox().size;
		// The bubble is flipped vertically and anchored at its top-right corner, so its position
		// marks that corner inside the guide sprite.
		dialogBox.setFlipY(true);
		dialogBox.setAnchorPoint(1.0f, 1.0f);
		dialogBox.setPosition(bubbleSize.width * .15f, bubbleSize.height * 2);

		CCSprite blackBGSprite = CCSprite.sprite("black_background.png", true);
		CCMenuItemSprite blackBGMenuItem = CCMenuItemSprite.item(blackBGSprite, blackBGSprite);
		blackBackground = CCMenu.menu(blackBGMenuItem);
		blackBackground.setIsTouchEnabled(false);
		// Scales the dimming item to 1.5 times the window in each direction; the position below
		// puts its center at half its scaled size, which puts its lower-left corner at the menu
		// origin.
		blackBGMenuItem.setScaleX(1.5f * s.width / blackBGMenuItem.getBoundingBox().size.width);
		blackBGMenuItem.setScaleY(1.5f * s.height / blackBGMenuItem.getBoundingBox().size.height);
		// An opacity of 128 out of 255 dims the scene to about half.
		blackBGMenuItem.setOpacity(128);
		CGSize blackBGSize = blackBGMenuItem.getBoundingBox().size;
		blackBGMenuItem.setPosition(blackBGSize.width * .5f, blackBGSize.height * .5f);

		// size of the dialog box = 50% of screen * 85% of screen

		dialogBox.setScaleX(s.width * .85f / (bubbleSize.width * lefty.getScale()));
		dialogBox.setScaleY(s.height * 0.5f / (bubbleSize.height * lefty.getScale()));

		CCSpriteFrameCache theCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		// how to shoot / how to reload animations

		firstAimFrame = CCSprite.sprite("HTS-1.png", true);
		firstReloadFrame = CCSprite.sprite("reload1.png", true);

		aimFrames = new ArrayList<CCSpriteFrame>();
		ArrayList<CCSpriteFrame> aimFrames2 = new ArrayList<CCSpriteFrame>();

		// Frames HTS-1 to HTS-3 play at 0.5 s each and HTS-4 to HTS-6 at 0.25 s each; all are
		// looked up in the shared sprite frame cache.
		for (int i = 1; i < 4; i++) {
			String frameName = String.format("HTS-%s.png", String.valueOf(i));
			CCSpriteFrame frameToAdd = theCache.getSpriteFrame(frameName);
			aimFrames.add(frameToAdd);
		}
		for (int i = 4; i < 7; i++) {
			String frameName = String.format("HTS-%s.png", String.valueOf(i));
			CCSpriteFrame frameToAdd = theCache.getSpriteFrame(frameName);
			aimFrames2.add(frameToAdd);
		}

		reloadFrames = new ArrayList<CCSpriteFrame>();
		for (int i = 1; i < 4; i++) {
			String frameName = String.format("reload%s.png", String.valueOf(i));
			CCSpriteFrame frameToAdd = theCache.getSpriteFrame(frameName);
			reloadFrames.add(frameToAdd);
		}

		CCCallFunc restartAimCallback = CCCallFunc.action(this, "restartAimCallback");
		CCAnimation aim = CCAnimation.animation("aimAnimation", 0.5f, aimFrames);
		CCAnimation aim2 = CCAnimation.animation("aimAnimation2", 0.25f, aimFrames2);
		CCAnimate aimAnimation = CCAnimate.action(aim, false);
		CCAnimate aimAnimation2 = CCAnimate.action(aim2, false);
		// The sequence ends with restartAimCallback, which resets and reruns the same sequence, so
		// the aim animation loops for as long as it is not stopped.
		aimAnimRepeat = CCSequence.actions(aimAnimation, aimAnimation2, restartAimCallback);
		firstAimFrame.runAction(aimAnimRepeat);

		firstAimFrame.setScaleAsPercentPHeight(.20f);
		firstAimFrame.setVisible(false);

		CCCallFunc restartReloadCallback = CCCallFunc.action(this, "restartReloadCallback");
		// Three reload frames play at 1 s each and then restartReloadCallback loops them the same
		// way.
		CCAnimation reload = CCAnimation.animation("reload", 1f, reloadFrames);
		CCAnimate reloadAnimation = CCAnimate.action(reload, false);
		reloadAnimRepeat = CCSequence.actions(reloadAnimation, restartReloadCallback);
		firstReloadFrame.runAction(reloadAnimRepeat);

		firstReloadFrame.setScaleAsPercentPHeight(.20f);
		firstReloadFrame.setVisible(false);

		// maps each tutorial step (its ordinal as key) to its bubble messages;
		// steps without a message get null
		tutSteps = new HashMap<String, TutorialStep>();

		// Steps built with a bubble array and "ok" show a message with the next button; steps with
		// a null message show no text and only act through arrows or other scenes.
		tutSteps.put(pkey(TutorialIds.kTargetPractice), new TutorialStep(MainActivity.getBubbleArray("1"), "ok", null,
				0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTargetPracticeArrow), new TutorialStep(null, null,
				Tags.MamboTag.kTagMainMenuLayer, 0.0f, true));
		tutSteps.put(pkey(TutorialIds.kTargetPracticeTwist), new TutorialStep(null, null, null, 0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTargetKnockDown), new TutorialStep(MainActivity.getBubbleArray("2"), "ok",
				null, 0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTargetPracticeReload), new TutorialStep(null, null, null, 0.0f, false));

		tutSteps.put(pkey(TutorialIds.kTargetKnockDownComplete), new TutorialStep(
				MainActivity.getBubbleArray("targetsAllDown"), "ok", null, 0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTargetFirstOpponent), new TutorialStep(
				MainActivity.getBubbleArray("kTargetFirstOpponent"), "ok", null, 0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTargetFirstOpponentArrow), new TutorialStep(null, null, null, 0.0f, false));

		tutSteps.put(pkey(TutorialIds.kTagWonBounty), new TutorialStep(MainActivity.getBubbleArray("kTagWonBounty"),
				"ok", null, 0.0f, false));

		tutSteps.put(pkey(TutorialIds.kTagBuyNewGun), new TutorialStep(MainActivity.getBubbleArray("kTagBuyNewGun"),
				"ok", null, 0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTargetStoreArrow1), new TutorialStep(null, null, null, 0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTargetStoreArrow2), new TutorialStep(null, null, null, 0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTargetStoreArrow3), new TutorialStep(null, null, null, 0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTargetStoreArrow4), new TutorialStep(null, null, null, 0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTagArmed),
				new TutorialStep(MainActivity.getBubbleArray("kTagArmed"), "ok", null, 0.0f, false));

		tutSteps.put(pkey(TutorialIds.kTagGunDown),
				new TutorialStep(MainActivity.getBubbleArray("kTagGunDown"), "ok", null, 0.0f, false));
		tutSteps.put(pkey(TutorialIds.kTagGunDownArrow), new TutorialStep(null, null, null, 0.0f, false));

		tutSteps.put(pkey(TutorialIds.kTagRealOpp), new TutorialStep(MainActivity.getBubbleArray("kTagRealOpp"), "ok",
				null, 0.0f, false));

		// A further OK item wired to nextButtonPressed, held in its own menu under
		// kTutorialCancel; it starts hidden.
		CCSprite cancelBtn0 = CCSprite.sprite("popup_OK.png", true);
		CCSprite cancelBtn1 = CCSprite.sprite("popup_OK1.png", true);
		CCMenuItemSprite cancel = CCMenuItemSprite.item(cancelBtn0, cancelBtn1, this, "nextButtonPressed");

		CCMenu menu = CCMenu.menu(cancel);
		menu.setTag(Tags.MamboTag.kTutorialCancel);

		menu.setVisible(false);
		menu.setPosition(s.width * .5f, s.height * .05f);

		firstAimFrame.setVisible(false);
		firstReloadFrame.setVisible(false);
		firstAimFrame.setPosition(s.width * .65f, s.height * .50f);
		firstReloadFrame.setPosition(s.width * .6f, s.height * .50f);

		// Z order: the dimming background at 0, the help frames at 2, the guide and cancel menu at
		// 3, and the arrow and button row at 10; message labels are added later at 200 so they
		// draw above all of these. dialogBox is a child of lefty, so hiding or moving the guide
		// also hides or moves the bubble.
		this.addChild(namePointer, 10);
		popupOkMenu.addChild(nextButton, 1, Tags.MamboTag.kTagPopupNextBtn);
		popupOkMenu.addChild(okButton, 1, Tags.MamboTag.kTagPopupOkBtn);
		popupOkMenu.addChild(closeButton, 1, Tags.MamboTag.kTagPopupCloseButton);
		this.addChild(popupOkMenu, 10);
		getMoreMenu.addChild(getMoreButton);
		dialogBox.addChild(getMoreMenu);
		this.addChild(blackBackground, 0, Tags.MamboTag.kTagBlackBG);
		lefty.addChild(dialogBox, 2, Tags.MamboTag.kTagSpeechBubble);
		this.addChild(lefty, 3, Tags.MamboTag.kTagLefty);
		this.addChild(menu, 3, Tags.MamboTag.kTagOkButton);
		this.addChild(firstAimFrame, 2, Tags.MamboTag.kTagFirstAim);
		this.addChild(firstReloadFrame, 2, Tags.MamboTag.kTagFirstReload);

	}

	/**
	 * Puts the sprite back on the first aim frame and reruns the sequence, which gives the endless
	 * loop started in the constructor and in addTutorialChildren.
	 */
	public void restartAimCallback() {
		firstAimFrame.stopAction(aimAnimRepeat);
		firstAimFrame.setDisplayFrame(aimFrames.get(0));
		firstAimFrame.runAction(aimAnimRepeat);
		MLog.i(TAG, "restartAimCallback action" + aimAnimRepeat);
	}

	/**
	 * Acts on popup's fields rather than this; both refer to the same object when the callback
	 * comes from the shared instance.
	 */
	public void restartReloadCallback() {
		popup.firstReloadFrame.stopAction(popup.reloadAnimRepeat);
		popup.firstReloadFrame.setDisplayFrame(popup.reloadFrames.get(0));
		popup.firstReloadFrame.runAction(popup.reloadAnimRepeat);
	}

	/**
	 * Shows a one-off bubble looked up by key, for example an errorType such as "nameShort". If no
	 * bubble exists for the key, nothing changes and the previous text stays. The old lines are
	 * cleared before the new ones are laid out.
	 */
	public static void showMessage(String messageString) {
		get(true);
		if (popup == null) {
			MLog.i(TAG, "init Modal has not been called.");
		} else {
			ArrayList<String> bubbleArray = MainActivity.getBubbleArray(messageString);

			if (bubbleArray != null) {
				clearText();
				popup.setMessage(bubbleArray);
				popup.setVisible(true);
				showHostAnimation();
			}
		}
	}

	/**
	 * On the final step the bubble goes back to the constructor's size and position. Every other
	 * step shrinks the bubble's height by 40% of the last line's y and puts the button row 10% of
	 * the window height below that line. For example, with a 720-high window and a last line at y
	 * 200, the height term is 360 - 80 = 280 and the row sits at y 128. This relies on lastLinePos
	 * having been set by setMessage.
	 */
	public static void showDialogBox() {

		CGSize s = CCDirector.sharedDirector().winSize();
		if (popup.currentStep == Tutorial.TutorialIds.kTagRealOpp.ordinal()) {
			popup.dialogBox.setPosition(bubbleSize.width * .15f, bubbleSize.height * 2);
			popup.dialogBox.setScaleX(s.width * .85f / (bubbleSize.width * lefty.getScale()));
			popup.dialogBox.setScaleY(s.height * 0.5f / (bubbleSize.height * lefty.getScale()));
			popupOkMenu.setPosition(s.width * .4f, s.height * .15f);
		} else {
			popup.dialogBox.setScaleY((s.height * 0.5f - popup.lastLinePos.y * .4f)
					/ (bubbleSize.height * lefty.getScale()));
			popupOkMenu.setPosition(popup.lastLinePos.x, popup.lastLinePos.y - s.height * .10f);
		}

		MLog.i(TAG, "showDialogBox()");

		popup.dialogBox.setVisible(true);

	}

	/**
	 * Dismisses first so that leftovers from the previous step are hidden and detached, then
	 * re-attaches with get(true). Everything below happens only while the first-time experience is
	 * incomplete. The step is rebuilt only when currentStep differs from lastStep, but the text
	 * field and bubble layout at the end run on every call.
	 */
	public static void showTutorialStep() {
		popup.dismiss(null);
		get(true);
		popup.setVisible(true);
		if (popup != null && !activity.fueComplete) {

			// testForPreviousTutorialStep is zero only before the first rebuild, so a saved step
			// redirects to name entry only on the first call after start-up.
			if (app.getTutorialStepKey() > 0 && testForPreviousTutorialStep == 0) {
				// a step was saved earlier: re-enter the tutorial at the name
				// entry step and show the textbox
				displayTextBox = true;
				Log.i(TAG, "Options tutorialstep>0");
				popup.lastStep = 0;
				popup.currentStep = TutorialIds.kTagRealOpp.ordinal();

			}

			if (popup.currentStep != popup.lastStep) {
				// Logs the step for analytics and saves it through app, so a later launch can see
				// that the tutorial was in progress.
				StatsWrapper.event("Tutorial", String.valueOf(popup.currentStep));
				testForPreviousTutorialStep++;

				app.setTutorialStepKey(popup.currentStep);
				MLog.i(TAG, "showTutorialStep currentStep" + popup.currentStep);
				// The main menu scene must be in sceneCache, since its layer is cast and used by
				// several steps below.
				CCScene mainScene = activity.sceneCache.get(Tags.MamboTag.kTagMainMenuLayer);
				MainMenu mmLayer = (MainMenu) mainScene.getChildByTag(Tags.MamboTag.kTagMainMenuLayer);
				clearText();
				popup.lastStep = popup.currentStep;
				if (popup.currentStep == TutorialIds.kTargetPracticeTwist.ordinal()
						|| popup.currentStep == TutorialIds.kTargetPracticeReload.ordinal()) {

					if (popup.currentStep == TutorialIds.kTargetPracticeTwist.ordinal()) {
						help1 = true;
						help2 = false;
					} else {
						help1 = false;
						help2 = true;
					}
				}

				// Every step after kTargetPracticeReload clears both help flags, so a help overlay
				// cannot leak into later steps.
				if (popup.currentStep > TutorialIds.kTargetPracticeReload.ordinal()) {
					help1 = false;
					help2 = false;
				}

				// The help steps show the how-to overlay instead of a bubble and return early,
				// skipping the text field, the bubble layout and the tail of this method.
				if (help1 || help2) {
					showAimHelp();
					return;
				}

				lefty.setVisible(false);
				if (pointer != null)
					pointer.setVisible(false);

				// Grants 100 premium currency, scrolls the main menu foreground a quarter of its
				// width to the left and refreshes the stats bar. The lastStep guard keeps repeated
				// calls for the same step from granting the currency again.
				if (popup.currentStep == TutorialIds.kTagWonBounty.ordinal()) {
					app.addPremiumCurrency(100);
					CGPoint origPos = CGPoint.ccp(-mmLayer.foregroundWidth * .25f, mmLayer.parallaxScroller
							.getPosition().y);
					mmLayer.parallaxScroller.setPosition(origPos);
					MainMenu mm = ((MainMenu) activity.getCachedLayer(Tags.MamboTag.kTagMainMenuLayer));
					mm.userstatsbar.refreshStatsBar();
				}

				int indexKey = popup.currentStep;

				if (indexKey == TutorialIds.kTagRealOpp.ordinal()) {
					displayTextBox = true;
				} else {
					displayTextBox = false;
				}

				// Every ordinal from 0 to 17 has an entry, so the lookup finds one for each
				// TutorialIds step.
				TutorialStep ts = popup.tutSteps.get(String.valueOf(indexKey));
				nextAction = ts.nextAction;
				if (ts.message_list != null) {
					MLog.i(TAG, "kTargetFirstOpponent set message 1" + popup.currentStep + ts.message_list);

					popup.setMessage(ts.message_list);
					lefty.setVisible(true);
				}

				// The opponent and gun-down steps also slide the main menu to the saloon and show
				// the next button.
				if (popup.currentStep == TutorialIds.kTargetFirstOpponent.ordinal()
						|| popup.currentStep == TutorialIds.kTagGunDown.ordinal()) {
					MLog.i(TAG, "kTargetFirstOpponent b");

					popup.showNextButton();
					mmLayer.saloonTutorialSlide();
				}

				// Freezes the target practice layer while the bubble is up; nextButtonPressed
				// unfreezes it for this same step.
				if (popup.currentStep == TutorialIds.kTargetKnockDown.ordinal()) {
					CCScene theCurrentScene = getCurrentTutorialScene();
					TargetPractice gameLayer = (TargetPractice) theCurrentScene
							.getChildByTag(Tags.MamboTag.kTagTargetPracticeLayer);
					gameLayer.freeze();
				}

				// Only the seven arrow steps draw a pointer; addTutArrow picks the node and
				// position from the step number.
				if (popup.currentStep == TutorialIds.kTargetPracticeArrow.ordinal()
						|| popup.currentStep == TutorialIds.kTargetFirstOpponentArrow.ordinal()
						|| popup.currentStep == TutorialIds.kTargetStoreArrow1.ordinal()
						|| popup.currentStep == TutorialIds.kTargetStoreArrow2.ordinal()
						|| popup.currentStep == TutorialIds.kTargetStoreArrow3.ordinal()
						|| popup.currentStep == TutorialIds.kTargetStoreArrow4.ordinal()
						|| popup.currentStep == TutorialIds.kTagGunDownArrow.ordinal()) {

					MLog.i(TAG, "shoppingTime add tutorial arrow" + popup.currentStep);
					addTutArrow(indexKey);
				}

				if (popup.currentStep == TutorialIds.kTargetStoreArrow2.ordinal()) {
					activity.backgroundRefreshOpponets();
				}

				// Steps whose entry was built with "ok" show the next button; all other steps hide
				// the button row, so the player must act in the scene.
				if (ts.has_button == "ok") {
					popupOkMenu.setVisible(true);
					popup.showNextButton();
				} else {
					popupOkMenu.setVisible(false);
				}
			}

			// Ends the tutorial only when currentStep has passed the number of TutorialIds values,
			// which is 18.
			if (popup.currentStep > TutorialIds.values().length) {
				end_tutorial();
			}

			showHostAnimation();
			showDialogBox();
		}
	}

	/**
	 * Requires the main menu and store scenes in sceneCache. Every arrow's running actions and
	 * saved position are reset first, so only one arrow moves at a time. The chosen pointer then
	 * slides left by a fraction of the window width over 0.75 s and back. For example, store arrow
	 * 1 on a 1280-wide window moves 128 units left and back in 1.5 s per cycle.
	 * kTargetPracticeArrow falls through to the last branch.
	 */
	public static void addTutArrow(int indexKey) {
		CGSize s = CCDirector.sharedDirector().winSize();
		CCScene mainScene = activity.sceneCache.get(Tags.MamboTag.kTagMainMenuLayer);
		MainMenu mmLayer = (MainMenu) mainScene.getChildByTag(Tags.MamboTag.kTagMainMenuLayer);
		CCMoveBy movePointer = null;
		mmLayer.pointerPos = null;

		namePointer.stopAllActions();
		mmLayer.pointer.stopAllActions();

		CCScene storeScene = activity.sceneCache.get(Tags.MamboTag.kTagStoreLayer);
		Store store = (Store) storeScene.getChildByTag(Tags.MamboTag.kTagStoreLayer);
		store.pointerPos = null;
		store.pointer.stopAllActions();

		if (indexKey == TutorialIds.kTagRealOpp.ordinal()) {
			// no arrow for this step
		} else if (indexKey == TutorialIds.kTargetStoreArrow1.ordinal()) {
			MLog.i(TAG, "kTargetStoreArrow 1");
			pointer = mmLayer.pointer;
			movePointer = CCMoveBy.action(0.75f, CGPoint.make(-s.width * .1f, 0));
			mmLayer.pointerPos = CGPoint.make(mmLayer.foregroundWidth * -.20f, -mmLayer.foregroundWidth * .15f);
			pointer.setPosition(mmLayer.pointerPos);
		} else if (indexKey == TutorialIds.kTargetStoreArrow2.ordinal()) {
			pointer = namePointer;
			pointer.setScale(1.0f);
			movePointer = CCMoveBy.action(0.75f, CGPoint.make(-s.width * .1f, 0));
			mmLayer.pointerPos = CGPoint.make(s.width * .45f, s.height * .49f);
			pointer.setPosition(mmLayer.pointerPos);
			MLog.i(TAG, "shoppingTime add tutorial arrow position: " + pointer.getPosition());

		} else if (indexKey == TutorialIds.kTargetStoreArrow3.ordinal()) {
			MLog.i(TAG, "kTargetStoreArrow 3");
			pointer = namePointer;
			pointer.setScale(0.75f);
			movePointer = CCMoveBy.action(0.75f, CGPoint.make(-s.width * .03f, 0));
			mmLayer.pointerPos = CGPoint.make(s.width * .60f, s.height * .785f);
			pointer.setPosition(mmLayer.pointerPos);

		} else if (indexKey == TutorialIds.kTargetStoreArrow4.ordinal()) {
			MLog.i(TAG, "kTargetStoreArrow 4");
			pointer = namePointer;
			pointer.setScale(0.75f);
			movePointer = CCMoveBy.action(0.75f, CGPoint.make(-s.width * .03f, 0));
			mmLayer.pointerPos = CGPoint.make(s.width * .5f, s.height * .23f);
			pointer.setPosition(mmLayer.pointerPos);
		} else if (indexKey == TutorialIds.kTargetFirstOpponentArrow.ordinal()
				|| indexKey == TutorialIds.kTagGunDownArrow.ordinal()) {
			movePointer = CCMoveBy.action(0.75f, CGPoint.make(-s.width * .1f, 0));
			pointer = mmLayer.pointer;
			mmLayer.pointerPos = CGPoint.make(mmLayer.foregroundWidth * .45f, 0);
			pointer.setPosition(mmLayer.pointerPos);
			MLog.i(TAG, "kTargetFirstOpponentArrow: " + mmLayer.pointer);
		} else {
			MLog.i(TAG, "kTargetStoreArrow reg");
			movePointer = CCMoveBy.action(0.75f, CGPoint.make(-s.width * .1f, 0));
			if (mmLayer != null)
				pointer = mmLayer.pointer;

			MLog.i(TAG, "pointer setPosition");
			mmLayer.pointerPos = CGPoint.make(mmLayer.foregroundWidth * -.20f, -mmLayer.foregroundWidth * .04f);
			pointer.setPosition(mmLayer.pointerPos);
		}

		if (pointer != null) {
			pointer.setVisible(true);
		}

		MLog.i(TAG, "shoppingTime add tutorial arrow visible? 3" + pointer.getVisible());
		// Pairs the move with its reverse and repeats the pair 9999999 times, which in practice
		// runs until stopAllActions is called on the next arrow change.
		CCRepeat repeat = CCRepeat.action(CCSequence.actions(movePointer, movePointer.reverse()), 9999999);
		pointer.runAction(repeat);
	}

	/**
	 * get(false) makes sure the popup is attached with the OK button, and removeTutorialChildren
	 * hides the previous overlay. A title sprite is then added: the reload background when help2
	 * is set, together with a hidden red copy, or otherwise the shoot background.
	 * addTutorialChildren shows the matching animation.
	 */
	public static void showAimHelp() {

		get(false);
		removeTutorialChildren();

		CGSize s = CCDirector.sharedDirector().winSize();
		CCSprite title;

		if (help2) {
			title = CCSprite.sprite("how-to-reload-bkgd.png", true);
			CCSprite title2 = CCSprite.sprite("how-to-reload-bkgd.png", true);
			title2.setColor(ccColor3B.ccRED);
			title2.setPosition(s.width * .5f, s.height * .5f);
			title2.setScaleAsPercentPWidth(1f);
			title2.setVisible(false);
			popup.addChild(title2, 1, Tags.MamboTag.kTagHelpTitleRed);
		} else {
			title = CCSprite.sprite("how-to-shoot-bkgd.png", true);

		}
		popup.addChild(title, 1, Tags.MamboTag.kTagHelpTitle);
		title.setScaleAsPercentPWidth(1f);
		title.setPosition(s.width * .5f, s.height * .5f);

		addTutorialChildren();

	}

	/**
	 * The text field appears only when displayTextBox is set, which showTutorialStep does for the
	 * name-entry step.
	 */
	public static void showHostAnimation() {
		if (displayTextBox) {
			activity.showTextfield();
		}
	}

	/**
	 * Closes the popup first, then forwards the sender to the stats bar's get-more-currency
	 * callback.
	 */
	public void launchIAP(Object obj) {
		dismiss(obj);
		StatsBarLayer sb = (StatsBarLayer) ((MainActivity) CCDirector.theApp)
				.getCachedLayer(Tags.MamboTag.kTagUserStatsBar);
		sb.getMoreCurrencyCallback(obj);
	}

	/**
	 * Undoes what setMessage and addTutorialChildren set up. It hides the popup, bubble, arrow and
	 * menus, stops the activity's text timer, clears the text and help overlays, removes both
	 * touch delegates so the scene gets touches again, and detaches the popup from the running
	 * scene's first layer.
	 */
	public void dismiss(Object sender) {
		synchronized (lockDismiss) {

			setVisible(false);

			if (dialogBox != null) {
				dialogBox.setVisible(false);
			}
			if (pointer != null) {
				pointer.setVisible(false);
			}

			activity.stopForceTextTimer();

			changeVisibilityOfMenuItems(popupOkMenu, false);
			changeVisibilityOfMenuItems(getMoreMenu, false);

			clearText();

			removeTutorialChildren();

			CCTouchDispatcher.sharedDispatcher().removeDelegate(blackBackground);
			CCTouchDispatcher.sharedDispatcher().removeDelegate(popupOkMenu);
			blackBackground.setVisible(false);

			CCScene runningScene = getCurrentTutorialScene();
			try {
				// Removes the popup without cleanup so get() can re-add it later; on
				// ConcurrentModificationException the removal is tried once more.
				runningScene.getChildren().get(0).removeChildByTag(Tags.MamboTag.kTagTutorial, false);
			} catch (ConcurrentModificationException e) {
				runningScene.getChildren().get(0).removeChildByTag(Tags.MamboTag.kTagTutorial, false);
			}
		}
	}

	public void show_getMoreButton() {
		changeVisibilityOfMenuItems(getMoreMenu, true);
	}

	/**
	 * Removes each label of the last message from the popup; msgLines itself stays as it is until
	 * setMessage replaces it.
	 */
	private static void clearText() {
		MLog.i(TAG, "clearText");
		// remove the lines of the previous message
		if (msgLines != null) {
			if (msgLines.size() > 0) {
				for (Iterator<CCLabel> line = msgLines.iterator(); line.hasNext();) {
					MLog.i(TAG, "clearText 2");
					Tutorial.popup.removeChild(line.next(), true);
				}
			}
		}
	}

	/**
	 * Both menus become targeted touch delegates that swallow touches. The button row's priority,
	 * -2147483647, is one lower than the background's, so it receives touches first, and the
	 * background absorbs every other touch so the scene beneath is blocked. Layout uses two passes
	 * over the lines so they all share one font size.
	 */
	public void setMessage(ArrayList<String> msgArray) {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(blackBackground, -2147483646, true);
		blackBackground.setVisible(true);
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(popupOkMenu, -2147483647, true);

		CGSize s = CCDirector.sharedDirector().displaySize();
		CGPoint startPosition = CGPoint.make(s.width * .4f, s.height * .45f);
		float breakDistance = 0f;

		float fontSize = 40f;

		CGSize maxLine = CGSize.make(s.width * .6f, s.height);
		Log.i(TAG, "maxLine: " + maxLine);
		msgLines = new ArrayList<CCLabel>();

		// the smallest font size that fits every line is used for all lines
		for (int index = 0; index < msgArray.size(); index++) {
			String msg = msgArray.get(index);
			CCLabel l = CCLabel.makeLabel(msg, "DroidSerif-Regular.ttf", fontSize);
			l = CCLabel.fitLabelToSize(l, maxLine, CCLabel.TextAlignment.CENTER);

			if (l.getFontSize() < fontSize) {
				fontSize = l.getFontSize();
			}
		}

		for (int index = 0; index < msgArray.size(); index++) {
			String msg = msgArray.get(index);

			CCLabel l = CCLabel.makeLabel(msg, "DroidSerif-Regular.ttf", fontSize);
			// set new break distance if not first line
			if (index > 0) {
				// Line i sits 1.5 × i label heights below the first line; with 50-unit labels,
				// three lines land at offsets 0, -75 and -150 from 45% of the display height.
				breakDistance = -index * 1.5f * l.getBoundingBox().size.height;
			}
			// set line position, nudge down by the break distance
			l.setPosition(startPosition.x, startPosition.y + breakDistance);
			// The position of the last line is left in lastLinePos and read by showDialogBox to
			// size the bubble and place the buttons.
			lastLinePos = l.getPosition();
			MLog.i(TAG, "message " + l.getPosition());
			if (nameError)
				l.setColor(ccColor3B.ccRED);
			else
				l.setColor(ccColor3B.ccBLACK);
			MLog.i(TAG, "showTutorialStep addChild 6" + msg);
			this.addChild(l, 200);
			msgLines.add(l);
		}
		// The red error coloring applies to one message only, so the flag is cleared once the
		// lines are drawn.
		nameError = false;
	}

	/**
	 * Builds the tutSteps key from a step's ordinal.
	 */
	private static String pkey(TutorialIds i) {
		return String.valueOf(i.ordinal());
	}

	/**
	 * Both branches call showAimHelp; the overlay that appears depends on help2 inside that
	 * method.
	 */
	public void showHelp() {
		if (help1) {
			MLog.i(TAG, "nextbutton showHelp 1");
			showAimHelp();
		} else {
			MLog.i(TAG, "nextbutton showHelp 2");
			showAimHelp();
		}
	}

	/**
	 * Reuses the popup for a message outside the step sequence. The flag makes the next button
	 * press only dismiss it, without advancing the tutorial, and the text field stays hidden.
	 */
	public void showNonTutorialMessage(ArrayList<String> msgArray) {
		showingNonTutorialMessage = true;
		get(false);
		clearText();
		lefty.setVisible(true);
		if (pointer != null) {
			pointer.setVisible(false);
		}
		popup.setVisible(true);
		displayTextBox = false;
		popup.setMessage(msgArray);
		showDialogBox();
		popup.showOkButton();

		MLog.i(TAG, "show non-tutorial 3" + popup.getVisible());
		MLog.i(TAG, "show non-tutorial 3" + lefty.getVisible());
		MLog.i(TAG, "show non-tutorial 3" + lefty.getPosition());
	}

	/**
	 * Handler for every button the popup creates. A press while help1 is set switches to the
	 * reload help, or dismisses on the twist step. A press while help2 is set dismisses. A press
	 * during a non-tutorial message dismisses. Otherwise the current step decides. Most step
	 * branches end in next(), but the reload and knock-down-complete steps and a failed name check
	 * return without advancing.
	 */
	public void nextButtonPressed(Object sender) {
		synchronized (lockNextButton) {
			// The name is read on every press, but it is only checked on the name-entry step.
			nameEntered = activity.returnName();

			CCScene mainScene = activity.sceneCache.get(Tags.MamboTag.kTagMainMenuLayer);
			MainMenu mmLayer = (MainMenu) mainScene.getChildByTag(Tags.MamboTag.kTagMainMenuLayer);

			MLog.i(TAG, "nextButtonPressed 1" + popup.currentStep);

			if (help1) {
				MLog.i(TAG, "nextbutton showHelp");
				help1 = false;
				help2 = true;
				if (currentStep != TutorialIds.kTargetPracticeTwist.ordinal()) {
					showHelp();
				} else {
					popup.dismiss(null);
				}

			} else if (help2) {
				popup.dismiss(null);
				help1 = false;
				help2 = false;

			} else if (showingNonTutorialMessage) {
				showingNonTutorialMessage = false;
				dismiss(null);
			} else {
				if (!activity.fueComplete) {

					// Unfreezes the target practice started by showTutorialStep for this step
					// before advancing.
					if (currentStep == TutorialIds.kTargetKnockDown.ordinal()) {
						CCScene theCurrentScene = getCurrentTutorialScene();
						TargetPractice gameLayer = (TargetPractice) theCurrentScene
								.getChildByTag(Tags.MamboTag.kTagTargetPracticeLayer);
						gameLayer.unFreeze(true);
					} else if (currentStep == TutorialIds.kTargetPracticeReload.ordinal()) {
						popup.dismiss(null);
						return;
					} else if (currentStep == TutorialIds.kTargetKnockDownComplete.ordinal()) {
						TargetPractice tpLayer = (TargetPractice) activity
								.getCachedLayer(Tags.MamboTag.kTagTargetPracticeLayer);
						tpLayer.runAwayButtonClicked(null);
						return;
					} else if (currentStep == TutorialIds.kTagArmed.ordinal()) {

						((MainActivity) CCDirector.theApp).startLayer(Tags.MamboTag.kTagMainMenuLayer, true);

					} else if (currentStep == TutorialIds.kTagRealOpp.ordinal()) {

						startNameCheckTime = System.currentTimeMillis();

						activity.setSpinnerVisible(true);
						boolean success = runNameCheck(nameEntered);
						if (!success) {
							showMessage(errorType);
							nameError = false;
							activity.showTextfield();
							showNextButton();
							return;
						}

						C2DM_Registration.register(activity);
						Tutorial.fireDismiss.set(true);

						lefty.setVisible(false);
						end_tutorial();

					} else if (popup.currentStep >= popup.maxSteps) {
						popup.dismiss(null);
						lefty.setVisible(false);
						end_tutorial();
					} else {
						// The gun-down step also runs the saloon callback before advancing.
						if (currentStep == TutorialIds.kTagGunDown.ordinal()) {

							mmLayer.saloonCallback(null);

						}

					}
					next();
				}

			}
		}
	}

	/**
	 * Only code 2 contacts the server; success needs both code 2 and a true result from
	 * savePlayerInfo. Codes 0, 1, 3 and 4 map to their own error keys, and code 2 with a server
	 * refusal, or any other code, gives "nameTaken". For example, code 3 gives success false and
	 * errorType "nameSpaces".
	 */
	public boolean runNameCheck(String nameEntered) {

		MLog.i(TAG, "run name check");
		boolean success = false;
		// 0 = too short, 1 = too long, 2 = valid, 3 = spaces, 4 = invalid characters
		int lengthOk = NameTest.passesQualifications(nameEntered);
		if (lengthOk == 2)
			success = savePlayerInfo(nameEntered);

		if (lengthOk == 1 || lengthOk == 0)
			success = false;

		if (lengthOk != 2 || !success)
			success = false;
		else {
			MLog.i(TAG, "run name check 1");
			success = true;
		}

		// On success the text field is removed and the main menu stats bar is refreshed, so the
		// new name shows there.
		if (success) {
			nameError = false;
			StatsWrapper.event("Create name button pressed - valid");
			removeTextFieldRunning.set(true);

			activity.removeTextField();

			MainMenu mm = ((MainMenu) activity.getCachedLayer(Tags.MamboTag.kTagMainMenuLayer));
			mm.userstatsbar.refreshStatsBar();

		} else {
			MLog.i(TAG, "run name check fail");
			StatsWrapper.event("Create name button pressed - invalid");
			activity.clearTextfield();
			nameError = true;
			errorType = null;
			if (lengthOk == 1)
				errorType = "nameLong";
			else if (lengthOk == 0)
				errorType = "nameShort";
			else if (lengthOk == 3)
				errorType = "nameSpaces";
			else if (lengthOk == 4)
				errorType = "invalidCharacters";
			else
				errorType = "nameTaken";
		}

		activity.setSpinnerVisible(false);
		return success;

	}

	/**
	 * Sends the URL-encoded name and the device id to the createName endpoint and reads the
	 * boolean "success" from the JSON reply. The name is stored locally only after the server
	 * accepts it, and success also requires that isPlayerNameSet confirms it. A reply without
	 * "success" is reported and yields false; a BadPlayerNameException also yields false.
	 */
	public boolean savePlayerInfo(String newName) {
		MLog.i(TAG, "name = '" + newName);
		boolean url_name_ok = false;
		boolean url_name_created = false;
		boolean success = false;
		String email_string = Options.baseUrl + "/multi/createName?name=" + URLEncoder.encode(newName) + "&did="
				+ GlobalDID.getDeviceId();
		JSONObject create_name_result = MobileNetwork.get().jsonUrl(email_string);

		try {
			url_name_ok = create_name_result.getBoolean("success");
			if (url_name_ok) {
				app.setPlayerName(newName);
				url_name_created = app.isPlayerNameSet(activity);

			}
			if (url_name_created && url_name_ok) {
				success = true;
			}
		} catch (JSONException e) {
			MLog.e(TAG, "name created = " + create_name_result.toString());
			Options.reportError("url failed " + create_name_result.toString());
			url_name_ok = false;
			url_name_created = false;
		} catch (CustomExceptionList.BadPlayerNameException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Advances only if the tutorial is on the given step, so events from scenes that do not match
	 * the current step are ignored. For example, at step 5, nextIf(kTargetKnockDownComplete) moves
	 * to step 6 and returns true. On the very first call next() shows the step without
	 * incrementing, yet this still returns true.
	 */
	public static boolean nextIf(TutorialIds id) {
		boolean incremented = false;
		get(true);
		MLog.i(TAG, "nextIf(TutorialIds id)" + popup.currentStep);
		if (popup.currentStep == id.ordinal()) {
			next();
			incremented = true;
		} else {
			MLog.i(TAG, "popup.currentStep" + popup.currentStep);
		}

		return incremented;
	}

	/**
	 * Steps back one step if currently on the given one and forces a redraw by resetting lastStep;
	 * for example, at kTargetStoreArrow3 (12) it goes to 11 and shows store arrow 2. It does not
	 * call get(), so popup must already exist.
	 */
	public static boolean decrementIf(TutorialIds id) {
		boolean decremented = false;
		MLog.i(TAG, "mmRefresh decrement" + popup.currentStep);
		if (popup.currentStep == id.ordinal()) {
			popup.currentStep--;
			MLog.i(TAG, "mmRefresh decrement" + popup.currentStep);
			decremented = true;
			popup.lastStep = -1;
			showTutorialStep();
		}
		return decremented;
	}

	/**
	 * Does nothing once the first-time experience is complete. The first call shows the current
	 * step unchanged, and every later call increments currentStep and then shows it.
	 */
	public static void next() {
		get(true);
		if(!activity.fueComplete){
		
		if (!initialized) {
			MLog.i(TAG, "!initialized");
			showTutorialStep();
		} else {
			popup.currentStep++;
			showTutorialStep();
		}
		initialized = true;
		}
	}

	/**
	 * Stops both help animations and hides every help node. Title sprites are added only by
	 * showAimHelp, so they are checked for null; the aim and reload frames and the close button
	 * always exist from the constructor.
	 */
	public static void removeTutorialChildren() {
		popup.firstAimFrame.stopAllActions();
		popup.firstReloadFrame.stopAllActions();
		CCSprite titleSprite = ((CCSprite) popup.getChildByTag(Tags.MamboTag.kTagHelpTitle));
		if (titleSprite != null)
			popup.getChildByTag(Tags.MamboTag.kTagHelpTitle).setVisible(false);
		titleSprite = ((CCSprite) popup.getChildByTag(Tags.MamboTag.kTagHelpTitleRed));
		if (titleSprite != null)
			popup.getChildByTag(Tags.MamboTag.kTagHelpTitleRed).setVisible(false);
		popup.getChildByTag(Tags.MamboTag.kTagFirstAim).setVisible(false);
		popup.getChildByTag(Tags.MamboTag.kTagFirstReload).setVisible(false);
		popupOkMenu.getChildByTag(Tags.MamboTag.kTagPopupCloseButton).setVisible(false);
	}

	/**
	 * Hides the guide and shows the popup, then restarts the aim and/or reload loop that
	 * removeTutorialChildren stopped. Showing the reload help also clears help1. The button row is
	 * registered again for touches and set to show only the close button.
	 */
	public static void addTutorialChildren() {
		lefty.setVisible(false);
		popup.setVisible(true);

		MLog.i(TAG, "adding tutorial children" + help1 + help2);
		if (help1) {
			popup.getChildByTag(Tags.MamboTag.kTagFirstAim).setVisible(true);
			popup.firstAimFrame.runAction(popup.aimAnimRepeat);
		}
		if (help2) {
			MLog.i(TAG, "help step:" + Tags.MamboTag.kTagFirstReload + popup.reloadAnimRepeat);
			popup.getChildByTag(Tags.MamboTag.kTagFirstReload).setVisible(true);
			popup.firstReloadFrame.runAction(popup.reloadAnimRepeat);

			help1 = false;

		}
		if (popup.getChildByTag(Tags.MamboTag.kTagHelpTitle) != null)
			popup.getChildByTag(Tags.MamboTag.kTagHelpTitle).setVisible(true);
		popupOkMenu.setVisible(true);
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(popupOkMenu, -2147483647, true);
		popup.showCloseButton();
	}

	/**
	 * Logs completion only the first time, then marks the first-time experience done and flags the
	 * first fight and first consumable. When activity is null, only okToFireTJEvents is set.
	 */
	public static void end_tutorial() {

		if (activity != null) {
			if (!activity.fueComplete) {

				StatsWrapper.event("Tutorial", "complete");
			}

			activity.fueComplete = true;
			activity.readyForFirstFightPostFUE = true;
			activity.readyForFirstConsumablePostFUE = true;
		}
		
		okToFireTJEvents = true;

	}

	/**
	 * The button row holds three items; this method and the two below each show exactly one of
	 * them, the OK item here.
	 */
	public void showOkButton() {

		popupOkMenu.setVisible(true);
		CCMenuItemSprite okItem = ((CCMenuItemSprite) popupOkMenu.getChildByTag(Tags.MamboTag.kTagPopupNextBtn));
		okItem.setVisible(false);
		okItem = ((CCMenuItemSprite) popupOkMenu.getChildByTag(Tags.MamboTag.kTagPopupCloseButton));
		okItem.setVisible(false);
		okItem = ((CCMenuItemSprite) popupOkMenu.getChildByTag(Tags.MamboTag.kTagPopupOkBtn));
		okItem.setVisible(true);

	}

	public void showNextButton() {
		popupOkMenu.setVisible(true);
		MLog.i(TAG, "showNextButton" + popupOkMenu.getVisible());

		CCMenuItemSprite okItem = ((CCMenuItemSprite) popupOkMenu.getChildByTag(Tags.MamboTag.kTagPopupNextBtn));
		okItem.setVisible(true);
		okItem = ((CCMenuItemSprite) popupOkMenu.getChildByTag(Tags.MamboTag.kTagPopupCloseButton));
		okItem.setVisible(false);
		okItem = ((CCMenuItemSprite) popupOkMenu.getChildByTag(Tags.MamboTag.kTagPopupOkBtn));
		okItem.setVisible(false);

	}

	/**
	 * The close layout also moves the button row lower, to 12.5% of the window height.
	 */
	public void showCloseButton() {
		CGSize s = CCDirector.sharedDirector().winSize();
		popupOkMenu.setPosition(s.width * .4f, s.height * .125f);
		popupOkMenu.setVisible(true);

		CCMenuItemSprite okItem = ((CCMenuItemSprite) popupOkMenu.getChildByTag(Tags.MamboTag.kTagPopupNextBtn));
		okItem.setVisible(false);
		okItem = ((CCMenuItemSprite) popupOkMenu.getChildByTag(Tags.MamboTag.kTagPopupCloseButton));
		okItem.setVisible(true);
		okItem = ((CCMenuItemSprite) popupOkMenu.getChildByTag(Tags.MamboTag.kTagPopupOkBtn));
		okItem.setVisible(false);
	}

	/**
	 * get(true) attaches the popup before dismissing, so hide works even if the popup is not on
	 * the current scene.
	 */
	public static void hide() {
		Tutorial.get(true).dismiss(null);
	}

	/**
	 * Only direct children change visibility; a child whose tag equals the kTagNoVis ordinal keeps
	 * its current visibility, while the node itself always changes.
	 */
	public static void changeVisiblityOfChildren(CCNode nodeToClear, boolean b) {
		List<CCNode> children = nodeToClear.getChildren();
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i).getTag() != Tags.MamboTag.kTagNoVis.ordinal())
					children.get(i).setVisible(b);
			}
		}
		nodeToClear.setVisible(b);
	}

	/**
	 * Besides visibility, this turns touch handling on or off and resets the menu's tracking state
	 * to waiting.
	 */
	public static void changeVisibilityOfMenuItems(CCMenu menu, boolean b) {
		changeVisiblityOfChildren(menu, b);
		menu.setIsTouchEnabled(b);
		menu.state = CCMenu.MenuState.kMenuStateWaiting;
	}

	public static void changeVisibilityOfMenuItems(CCMenuMulti menu, boolean b) {
		changeVisiblityOfChildren(menu, b);
		menu.setIsTouchEnabled(b);
		menu.state = CCMenuMulti.MenuState.kMenuStateWaiting;
	}

	/**
	 * Called after a scene refresh. Before the first step it can only start the tutorial, from
	 * kTargetPractice. Afterwards it first advances where the progress already made matches the
	 * current step. Then it rewinds a step that was interrupted midway to the step where the
	 * interrupted section starts. For example, a step of 3 resets to kTargetPracticeArrow (1) with
	 * both help flags cleared.
	 */
	public static void checkForTutorialAfterRefresh(boolean inShoppingTime) {

		if (!activity.fueComplete) {
			if (!initialized) {
				nextIf(Tutorial.TutorialIds.kTargetPractice);
			} else {
				nextIf(Tutorial.TutorialIds.kTargetKnockDownComplete);
				nextIf(Tutorial.TutorialIds.kTagGunDownArrow);

				Log.i(TAG, "Tutorial.wonFirstTutMatch " + Tutorial.wonFirstTutMatch);
				if (Tutorial.wonFirstTutMatch) {
					nextIf(Tutorial.TutorialIds.kTargetFirstOpponentArrow);
				}
				if (Tutorial.wonSecondTutMatch) {
					MLog.i(TAG, "reset!!! 2");
					nextIf(Tutorial.TutorialIds.kTagGunDownArrow);
				}

				// a step interrupted midway is restarted from its arrow step
				if (popup.currentStep > Tutorial.TutorialIds.kTargetPractice.ordinal()
						&& popup.currentStep < Tutorial.TutorialIds.kTargetKnockDownComplete.ordinal()) {
					MLog.i(TAG, "resetTutorial 3" + popup.currentStep);
					popup.currentStep = Tutorial.TutorialIds.kTargetPracticeArrow.ordinal();
					popup.lastStep = -1;
					help1 = false;
					help2 = false;
					showTutorialStep();
				} else if (popup.currentStep > Tutorial.TutorialIds.kTargetFirstOpponent.ordinal()
						&& popup.currentStep < Tutorial.TutorialIds.kTagWonBounty.ordinal()) {
					MLog.i(TAG, "reset!!! 4");
					popup.currentStep = Tutorial.TutorialIds.kTargetFirstOpponentArrow.ordinal();
					popup.lastStep = -1;
					showTutorialStep();
				} else if (popup.currentStep > Tutorial.TutorialIds.kTagBuyNewGun.ordinal()
						&& popup.currentStep < Tutorial.TutorialIds.kTagArmed.ordinal() && !inShoppingTime) {
					MLog.i(TAG, "reset!!! 5");
					popup.currentStep = Tutorial.TutorialIds.kTargetStoreArrow1.ordinal();
					popup.lastStep = -1;
					showTutorialStep();
				} else if (popup.currentStep > Tutorial.TutorialIds.kTagGunDown.ordinal()
						&& popup.currentStep < Tutorial.TutorialIds.kTagRealOpp.ordinal()) {
					MLog.i(TAG, "reset!!! 6");
					popup.currentStep = Tutorial.TutorialIds.kTagGunDownArrow.ordinal();
					popup.lastStep = -1;
					showTutorialStep();
				} else if (!gunPurchased
						&& (popup.currentStep == Tutorial.TutorialIds.kTargetStoreArrow2.ordinal() || popup.currentStep == Tutorial.TutorialIds.kTargetStoreArrow3
								.ordinal())) {
					// gun not bought yet: go back one store step
					popup.lastStep = -1;
					boolean decHere2 = Tutorial.decrementIf(Tutorial.TutorialIds.kTargetStoreArrow2);
					boolean decHere = Tutorial.decrementIf(Tutorial.TutorialIds.kTargetStoreArrow3);
					MLog.i(TAG, "mmRefresh decHere: " + decHere + decHere2);
				}
			}
		}
	}
}
