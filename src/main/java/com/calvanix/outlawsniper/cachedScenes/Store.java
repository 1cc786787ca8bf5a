package com.calvanix.outlawsniper.cachedScenes;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GunInfo.GunType;
import com.calvanix.outlawsniper.LevelInfo;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.cachedScenes.MainMenuBase.StoreMenu;
import com.calvanix.outlawsniper.character_customization.AssetList;
import com.calvanix.outlawsniper.character_customization.AssetListItem;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.character_customization.CharacterAssets.Asset;
import com.calvanix.outlawsniper.character_customization.CharacterAssets.AssetType;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.scenes.CCMenuMulti;
import com.calvanix.outlawsniper.scenes.CCMenuScrolling;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tags.MamboTag;
import com.calvanix.outlawsniper.scenes.Tutorial;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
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

public class Store extends CCLayer {

	/**
	 * Holds the town background, the tiled foregrounds and the poster; initBackgroundSprites adds
	 * it to the layer at z 0 with tag kTagNode.
	 */
	public CCParallaxNode parallaxScroller;

	/** Height of the stats bar layer at the top of the screen */

	float statsBackgroundHeight = -1;

	//save the size of the window
	CGSize s;
	/**
	 * Starts as an empty menu but initBackgroundSprites replaces it with a CCMenuScrolling that
	 * holds the four town buttons and the pointer arrow.
	 */
	CCMenu qdMenu = CCMenu.menu();

	//Parallax for different menus
	CCParallaxNode storeScroller;
	//menus of the store
	ClippedMenu		assetMenu; // sub menu that has asset assets in it.
	/**
	 * Created and tagged in initBackgroundSprites; nothing else in this class adds items to it.
	 */
	CCMenuScrolling saloonOpponentsMenu;
	CCMenu			mainStoreMenu; // Menu items for the main shop sub-menu, which has 4 buttom - one for each sub-store
	CCMenu			barberSubmenu; // sub menu that has barbershop items in it.
	CCMenu			wardrobeSubmenu; // sub menu that has wardrobe items in it.
	/**
	 * A separate menu for the asset grid's back button and, on the gun lists, the My Guns button;
	 * it sits outside assetMenu's clipping region and is added to storeScroller with a parallax
	 * ratio of 0.0001, so it stays put while the grid scrolls.
	 */
	CCMenu assetMenuBackButton;
	CCMenu			buyItemMenu; // The buy item UI that shows when you click on a item in the submenus

	/**
	 * The store_panel sprite scaled to 55% of the screen width and the full height; its scaled
	 * width is the unit every menu position in this class is measured from, so initBackgroundPanel
	 * must run before any menu is built.
	 */
	CCSprite storePanel;
	/**
	 * Scaled in initCurtainAndCharacter, added with z 1, and slid in from the left by
	 * EnterStoreAnimation and back out by SlideAllMenusOut.
	 */
	CCSprite storeCurtains;
	/**
	 * Found by tag or created in initUserStatsBar; its statsBackgroundHeight feeds most vertical
	 * layout below.
	 */
	StatsBarLayer userstatsbar;

	/**
	 * The scale that fits the first foreground sprite to heightWithStatsBar; the poster uses it
	 * directly and the character preview uses 87% of it.
	 */
	float scaleRatio;

    /**
     * Assigned in initGlobalVariables from the activity's application context, before any other
     * init step reads it.
     */
    AppState app;



	private static final String TAG = "Store";

	/**
	 * currIndex is the frame name shown in the detail panel; loadMenu's individualItem case reads
	 * it together with currType, so swapAsset and useGun set both before switching menus.
	 */
	String currIndex;
	/**
	 * The frame that was equipped before a preview; forceCancelOfPurchase puts it back, and
	 * swapAsset and useGun pass it to replaceAssetOnNetwork.
	 */
	String oldIndex;


	/**
	 * Premium price of the item in the detail panel; set by showPurchaseItemInfo or
	 * addGunToBuyItemMenu and read by purchaseItemCallback and sellItem, so both assume the panel
	 * was filled for the same item.
	 */
	int itemPrems;
	/**
	 * Non-premium (coin) price of the item in the detail panel, kept in step with itemPrems by the
	 * same methods.
	 */
	int itemNonPrems;


	/**
	 * Built on the first refreshCharacterSprite call and swapped for a fresh node on each later
	 * call; it lives on the layer at z 999 with tag 39230202.
	 */
	CharacterSprite meStoreSprite;		// Character Sprite
	CGPoint meSpritePosition = CGPoint.zero();		// Character Sprite

	/**
	 * Shared navigation state: exitMenu and storeBackButtonPressed switch on it, and loadMenu
	 * assigns it only after the new menu has been shown.
	 */
	MainMenuBase.StoreMenu storeMenu = MainMenuBase.StoreMenu.main;

	/**
	 * Scaled width of the first foreground sprite, assigned twice in initBackgroundSprites with
	 * the same value.
	 */
	float foregroundPixelSize = 0;
	/**
	 * Screen height minus the stats bar plus 2% of the screen height, computed in
	 * initBackgroundSprites; the foreground sprites are scaled to exactly this height.
	 */
	float heightWithStatsBar = 0;
	float foregroundWidth=0;
	float foregroundHeight=0;
	//scroll limits of the asset menu, computed from the heights of its buttons
	float minHeightStore=0;
	/**
	 * ccTouchesMoved clamps storeScroller's y into this range; loadAssetType derives it from
	 * button heights and addStoreUI from the last gun row.
	 */
	float maxHeightStore=0;

	/**
	 * The repeated foreground tiles placed to the right of the first foreground, built in
	 * initBackgroundSprites.
	 */
	ArrayList<CCSprite> foreGroundSprites=null;

	/**
	 * Arrow item tagged kTagNoVis; changeVisiblityOfChildren leaves children whose tag equals that
	 * enum's ordinal untouched, and ccTouchesMoved snaps it back to pointerPos whenever it is
	 * visible.
	 */
	public CCMenuItemSprite pointer=null;
	/**
	 * Arrow position relative to qdMenu, as fractions of the foreground width, so it scales with
	 * the backdrop.
	 */
	public CGPoint pointerPos=null;
	/**
	 * Base gun frame names; showGunsMenu picks among them at random, appending "_01.png" gives the
	 * asset index and "button_" plus the name plus "_01.png" gives its button sprite.
	 */
	public ArrayList<String> allGuns = null;
	/**
	 * The generated store inventory: null until onEnter first calls showGunsMenu, after which each
	 * sprite carries its gunData table as user data.
	 */
	public ArrayList<CCSprite> menuGuns = null;
	//the player's gun sprites
	public ArrayList<CCSprite> myGuns = null;
	/**
	 * Three groups of prefix image names; the group index 0, 1 or 2 selects whether the choice
	 * goes under the base, poison or explosion key of gunData.
	 */
	public ArrayList<ArrayList<String>> prefix = null;
	/**
	 * Suffix image names, grouped the same way as prefix, with five per group.
	 */
	public ArrayList<ArrayList<String>> suffix = null;
	/**
	 * Maps each allGuns entry to its display name; addStoreUI and addGunToBuyItemMenu use the
	 * frame name as key.
	 */
	public HashMap<String,String> gunStringLookup = null;
	/**
	 * Maps a prefix image name to its display word; a lookup with null or "0" gives null, which
	 * the callers turn into an empty string.
	 */
	public HashMap<String,String> preStringLookup = null;
	public HashMap<String,String> sufStringLookup = null;
	/**
	 * Fixed premium prices keyed by rareness: normal 30, exceptional 50, crafted 100, rare 200.
	 */
	public HashMap<String,Integer> premPriceLookup = null;
	/**
	 * Coin prices keyed by rareness, rebuilt from the player's LevelInfo on every onEnter; it
	 * stays null until the first onEnter, and addGunToBuyItemMenu reads it.
	 */
	public HashMap<String,Integer> coinPriceLookup = null;
	/**
	 * Number of guns showGunsMenu generates; with 21 guns and the thresholds there, indices 10 to
	 * 20 get a prefix, 16 to 20 a suffix and 19 to 20 the rare attribute.
	 */
	int maxGuns;

	/**
	 * The parallax start position, x 0 at half the screen height; np copies its x after the
	 * scroller is shifted left.
	 */
	CGPoint startPosition=null;
	CGPoint endPosition=null;
	CGPoint np=null;
	/**
	 * True between enterStore and either exit path.
	 */
	public boolean inStore=false;

    // This variable stores the current asset type we are dealing with.
    CharacterAssets.AssetType currType;

    CCMenu createPlayerMenu;

	CGPoint prevBuyItemPosition=null;
	/**
	 * Asset types whose buttons never show the owned check mark in loadAssetType, whatever the
	 * owned quantity.
	 */
	CharacterAssets.AssetType[] freeTypes = {CharacterAssets.AssetType.tFace,
            CharacterAssets.AssetType.tFacialHair,
            CharacterAssets.AssetType.tHair,
            CharacterAssets.AssetType.tMouth,
            CharacterAssets.AssetType.tBody};
	/**
	 * The data table of the item waiting in the detail panel; set when the panel is filled and
	 * cleared on purchase, cancel and back, and exitStoreWithAnimation cancels it first so a
	 * preview left unbought is reverted.
	 */
	Hashtable<String, String> currentItemToBeSwapped = null;
	/**
	 * Set by ccTouchesBegan and cleared by ccTouchesCancelled; ccTouchesMoved scrolls only while
	 * it is true.
	 */
	boolean dragging = false;
	/**
	 * Last touch location in view coordinates, replaced on every move so each move scrolls by the
	 * step since the previous event.
	 */
	CGPoint touchPoint_ = null;
	CGPoint scrollDistance_ = null;
	boolean touchMoved_ = false;
	CCMenuItemSprite progressbackground;
	/**
	 * Field initializers run before the constructor body, so activity is already set when the
	 * constructor calls initStore.
	 */
	MainActivity activity = (MainActivity)CCDirector.theApp;

	/**
	 * initStore must come first because it reads activity and sets app and s; the lookup tables
	 * are filled after it and are first needed only once onEnter and the gun menus run.
	 */
	public Store() {
        initStore();

		gunStringLookup = new HashMap<String,String>();
		preStringLookup = new HashMap<String,String>();
		sufStringLookup = new HashMap<String,String>();
		premPriceLookup = new HashMap<String,Integer>();

		// Premium prices per rareness; addGunToBuyItemMenu picks from this table when a gun's
		// "prems" flag is anything but "false".
		premPriceLookup.put("normal",30);
		premPriceLookup.put("exceptional",50);
		premPriceLookup.put("crafted",100);
		premPriceLookup.put("rare",200);


		allGuns = new ArrayList<String>();

		// Each name here must also be a key of gunStringLookup and must have a matching
		// "button_<name>_01.png" sprite, since both are derived from it.
		allGuns.add("bandit");
		allGuns.add("peacemaker");
		allGuns.add("calvary");
		allGuns.add("lawman");
		allGuns.add("outlaw");

		allGuns.add("shotgun");
		allGuns.add("outlaw_shotgun");

		allGuns.add("bandit_rifle");
		allGuns.add("calvary_rifle");
		allGuns.add("outlaw_rifle");
		allGuns.add("lawman_rifle");

		gunStringLookup.put("bandit","Bandit Pistol");
		gunStringLookup.put("peacemaker","Peacemaker Pistol");
		gunStringLookup.put("calvary","Calvary Pistol");
		gunStringLookup.put("lawman","Lawman Pistol");
		gunStringLookup.put("outlaw","Outlaw Pistol");

		gunStringLookup.put("shotgun","Small Shotgun");
		gunStringLookup.put("outlaw_shotgun","Outlaw Shotgun");

		gunStringLookup.put("bandit_rifle","Bandit Rifle");
		gunStringLookup.put("calvary_rifle","Calvary Rifle");
		gunStringLookup.put("outlaw_rifle","Outlaw Rifle");
		gunStringLookup.put("lawman_rifle","Lawman Rifle");


		// Group 0 is written under base keys, group 1 under poison and group 2 under explosion by
		// showGunsMenu, so the order of these adds matters.
		prefix = new ArrayList<ArrayList<String>>();
		ArrayList<String> preset1 = new ArrayList<String>();
		ArrayList<String> preset2 = new ArrayList<String>();
		ArrayList<String> preset3 = new ArrayList<String>();

		preset1.add("pre-Accurate.png");
		preset1.add("pre-Deadeye.png");
		preset1.add("pre-Sighted.png");

		preset2.add("pre-Foul.png");
		preset2.add("pre-Putrid.png");
		preset2.add("pre-Toxic.png");

		preset3.add("pre-Burning.png");
		preset3.add("pre-Scorching.png");
		preset3.add("pre-Smoldering.png");

		preStringLookup.put("pre-Accurate.png","Accurate");
		preStringLookup.put("pre-Deadeye.png","Deadeye");
		preStringLookup.put("pre-Sighted.png","Sighted");

		preStringLookup.put("pre-Foul.png","Foul");
		preStringLookup.put("pre-Putrid.png","Putrid");
		preStringLookup.put("pre-Toxic.png","Toxic");

		preStringLookup.put("pre-Burning.png","Burning");
		preStringLookup.put("pre-Scorching.png","Scorching");
		preStringLookup.put("pre-Smoldering.png","Smoldering");

		prefix.add(preset1);
		prefix.add(preset2);
		prefix.add(preset3);


		// The preset variables are pointed at fresh lists so the suffix groups do not share lists
		// with the prefix groups.
		suffix = new ArrayList<ArrayList<String>>();
		preset1 = new ArrayList<String>();
		preset2 = new ArrayList<String>();
		preset3 = new ArrayList<String>();

		preset1.add("suf-of-Awesome.png");
		preset1.add("suf-of-Courage.png");
		preset1.add("suf-of-the-Clover.png");
		preset1.add("suf-of-the-Horseshoe.png");
		preset1.add("suf-of-the-Leprechaun.png");

		preset2.add("suf-of-Pain.png");
		preset2.add("suf-of-Strength.png");
		preset2.add("suf-of-the-Rat.png");
		preset2.add("suf-of-the-Scorpion.png");
		preset2.add("suf-of-the-Snake.png");

		preset3.add("suf-of-Cinders.png");
		preset3.add("suf-of-Hellfire.png");
		preset3.add("suf-of-Hurt.png");
		preset3.add("suf-of-Misery.png");
		preset3.add("suf-of-Smoke.png");

		sufStringLookup.put("suf-of-Awesome.png","of Awesome");
		sufStringLookup.put("suf-of-Courage.png","of Courage");
		sufStringLookup.put("suf-of-the-Clover.png","of the Clover");
		sufStringLookup.put("suf-of-the-Horseshoe.png","of the Horseshoe");
		sufStringLookup.put("suf-of-the-Leprechaun.png","of the Leprechaun");

		sufStringLookup.put("suf-of-Pain.png","of Pain");
		sufStringLookup.put("suf-of-Strength.png","of Strength");
		sufStringLookup.put("suf-of-the-Rat.png","of the Rat");
		sufStringLookup.put("suf-of-the-Scorpion.png","of the Scorpion");
		sufStringLookup.put("suf-of-the-Snake.png","of the Snake");

		sufStringLookup.put("suf-of-Cinders.png","of Cinders");
		sufStringLookup.put("suf-of-Hellfire.png","of Hellfire");
		sufStringLookup.put("suf-of-Hurt.png","of Hurt");
		sufStringLookup.put("suf-of-Misery.png","of Misery");
		sufStringLookup.put("suf-of-Smoke.png","of Smoke");

		suffix.add(preset1);
		suffix.add(preset2);
		suffix.add(preset3);

		// Raising this past 21 changes nothing in the thresholds; only indices above 9, 15 and 18
		// earn extra attributes.
		maxGuns = 21;


    }

	@Override
	public void onEnter()
    {

        super.onEnter();

        // Refresh the guns menu at most every four hours
        long curTime = System.currentTimeMillis();
		// Elapsed milliseconds are divided down to whole seconds and compared with 14,400 (four
		// hours); for example a refresh five hours ago gives 18,000 and regenerates, while a null
		// menuGuns always forces the first build.
		if ((curTime - app.getLastGunMenuRefresh())/1000 > 60*60*4 || menuGuns==null){
			showGunsMenu();

			app.setLastGunMenuRefresh(curTime);

		}

        // Get Current Level Info
        int level = app.getLevel();
        // Levels are looked up by the level number as a string, so coin gun prices follow the
        // player's current level each time the store is entered.
        String levelString = String.valueOf(level);
        LevelInfo levelInf = Levels.getLevelInfo(levelString);
		coinPriceLookup = new HashMap<String,Integer>();
		// Each price is cast to int before storing, dropping any fraction.
		coinPriceLookup.put("normal",(int)levelInf.gun_normal_price);
		coinPriceLookup.put("exceptional",(int)levelInf.gun_exceptional_price);
		coinPriceLookup.put("crafted",(int)levelInf.gun_crafted_price);
		coinPriceLookup.put("rare",(int)levelInf.gun_rare_price);

		// turn off the tabs menu
		if (userstatsbar!=null) {
			userstatsbar.refreshStatsBar();
			userstatsbar.changeTabVisibility(false);
		}

		// Returning from the IAP layer skips enterStore, so the store keeps whatever submenu and
		// preview were on screen instead of being rebuilt at the main menu.
		if(activity.previousLayer == null || activity.previousLayer != Tags.MamboTag.kTagIAPLayer) {

			enterStore();
		}

		// Starts the per-frame check that refreshes the stats bar when the activity flags it.
		scheduleUpdates();

    }

	@Override
	public void onExit() {

		 super.onExit();

	}

	public void checkForTutorialAfterRefresh() {}

	/**
	 * Must run before every other init step: it fixes the display size in s and the app reference
	 * that later layout and asset lookups read.
	 */
	void initGlobalVariables() {
		s = CCDirector.sharedDirector().displaySize();


		// Get App
        app = (AppState)this.activity.getApplicationContext();


		this.setIsTouchEnabled(true);

	}

	/**
	 * The step order carries dependencies: the stats bar sets statsBackgroundHeight used by the
	 * backdrop and curtains, the backdrop sets scaleRatio used by the character sprite, storePanel
	 * sizes every menu, and storeScroller must exist before initStoreAssetMenu adds to it.
	 */
	void initStore() {

        /** 0. Initialize Global Variables **/
		 initGlobalVariables();
		/** 1. Initialize the user stats bar **/
		 initUserStatsBar();
		/** 2. Initialize background sprites and foreground sprites for the panning **/
		 initBackgroundSprites();
		/** 3. Character Sprites**/
		initCharacterSprites();
		/** 4. Initialize the Background Panels **/
		initBackgroundPanel();
		/** 5. Initialize the Curtain Sprites and the Character Sprite**/
		initCurtainAndCharacter();
		/** 6. Initialize the Scroller **/
		initStoreScroller();
		/** 7. Initialize the Main Store Menu **/
		initMainStoreMenu();
		/** 8. Initialize the dynamic store asset menu, **/
		initStoreAssetMenu();
		/** 9. Initialize the wardrobe sub menu**/
		initWardrobeSubmenu();
		/** 10. Initialize the barber shop menu**/
		initBarberShopSubmenu();

		/** 11. Initialize the buy item shop menu**/
		initBuyItemMenu();


		// The scroller is only attached to the layer by enterStore, so it starts hidden.
		storeScroller.setVisible(false);


	}

	/**
	 * Reuses a stats bar already present under kTagUserStatsBar, otherwise creates one at z
	 * 999999999 so it draws above every store layer, and copies its height for layout.
	 */
	public void initUserStatsBar() {

        userstatsbar = (StatsBarLayer) this.getChildByTag(Tags.MamboTag.kTagUserStatsBar);
        if(userstatsbar == null) {
            userstatsbar = new StatsBarLayer(app.getCurrentTab());
            this.addChild(userstatsbar, 999999999, Tags.MamboTag.kTagUserStatsBar);

        }
        statsBackgroundHeight = userstatsbar.statsBackgroundHeight;

    }
	/**
	 * initCharacter only calls refreshCharacterSprite, so this builds the preview on the first
	 * call and replaces it on the second.
	 */
	void initCharacterSprites(){

		initCharacter();
		refreshCharacterSprite();
	}

	/**
	 * The four town buttons name this method as their selector; the menu items find it by name, so
	 * it has to keep this name and an Object parameter.
	 */
	public void emptyCallbackDoNotDelete(Object sender){
		MLog.e(TAG, "Empty Callback Ate Touch!!");

		return;
	}

	void initBackgroundSprites(){

		// This local size comes from winSize and shadows the field s, which initGlobalVariables
		// took from displaySize.
		CGSize s = CCDirector.sharedDirector().winSize();
		parallaxScroller = CCParallaxNode.node();

		// Children below are offset by -s.height/2, which puts their bottom edges at the screen
		// bottom while the node itself sits at half height.
		startPosition = CGPoint.ccp(0, s.height/2);
		parallaxScroller.setPosition(startPosition);

		float townScrollRatio = 0.3f;

		CCSprite foreground1 = CCSprite.sprite("mm_foreground1.png", true);

		 saloonOpponentsMenu = CCMenuScrolling.menu();

		saloonOpponentsMenu.setTag(Tags.MamboTag.ksaloonOpponentsMenu);

		// Example: with a 480-pixel-high screen and a 60-pixel stats bar this gives 480 - 60 + 9.6
		// = 429.6.
		heightWithStatsBar = s.height
				- statsBackgroundHeight
				+ 0.02f * s.height;

		CCSprite backposter = CCSprite.sprite("mm_poster.png", true);
		CCSprite townBackground = CCSprite.sprite("mm_background.png", true);

		CCSprite qd = CCSprite.sprite("mm_quick_draw.png",true);
		CCSprite qd_p = CCSprite.sprite("mm_quick_draw1.png",true);

		CCSprite st = CCSprite.sprite("mm_shops.png",true);
		CCSprite st_p = CCSprite.sprite("mm_shops1.png",true);

		CCSprite sl = CCSprite.sprite("mm_saloon.png",true);
		CCSprite sl_p = CCSprite.sprite("mm_saloon1.png",true);

		CCSprite pr = CCSprite.sprite("mm_practice.png",true);
		CCSprite pr_p = CCSprite.sprite("mm_practice1.png",true);

		CCSprite sprite;
		foreGroundSprites = new ArrayList<CCSprite>();

		// Tile the foreground until it covers twice the screen width
		float foreGroundCoverage = 0;
		while (foreGroundCoverage < s.width*2){
			sprite = CCSprite.sprite("mm_foreground2.png",true);
			// Each tile is scaled to heightWithStatsBar and the loop adds its scaled width; for an
			// 800-pixel screen and 500-pixel tiles the coverage runs 500, 1000, 1500, 2000, so
			// four tiles are made.
			sprite.setScale(heightWithStatsBar / sprite.getBoundingBox().size.height);
			foreGroundSprites.add(sprite);
			foreGroundCoverage += sprite.getBoundingBox().size.width;
			MLog.i(TAG, "foreGroundCoverage "+sprite.getBoundingBox().size.width);

		}

		// Rescale town background to the height of the screen
		townBackground
				.setScale((s.height) / townBackground.getContentSize().height);

		foreground1.setScale(heightWithStatsBar
				/ foreground1.getContentSize().height);

		// Read after the scale is set so scaleRatio is the fitted factor; refreshCharacterSprite
		// and the poster depend on it.
		scaleRatio = foreground1.getScale();

		foregroundPixelSize = foreground1.getBoundingBox().size.width;
		foregroundWidth = foreground1.getBoundingBox().size.width;
		// This local height, not the field of the same name, is what the town button positions
		// below use.
		float foregroundHeight = foreground1.getBoundingBox().size.height;

		// creating the sprites and menu
		CCMenuItemSprite quickdraw  = CCMenuItemSprite.item(qd, qd_p, this, "emptyCallbackDoNotDelete");
		CCMenuItemSprite store  = CCMenuItemSprite.item(st, st_p, this, "emptyCallbackDoNotDelete");
		CCMenuItemSprite saloon  = CCMenuItemSprite.item(sl, sl_p, this, "emptyCallbackDoNotDelete");
		CCMenuItemSprite practice  = CCMenuItemSprite.item(pr, pr_p, this, "emptyCallbackDoNotDelete");


		qdMenu = CCMenuScrolling.menu(
				quickdraw,
				store,
				saloon,
				practice);

		qdMenu.setTag(Tags.MamboTag.kMainMenuQdMenu);

		backposter.setScale(scaleRatio);

		// Sizes the town buttons to the poster's width minus 4% of the screen width; for a
		// 300-pixel poster on an 800-pixel screen they become 268 pixels wide.
		float scale = (backposter.getBoundingBox().size.width-0.04f*s.width)/quickdraw.getBoundingBox().size.width;

		quickdraw.setScale(scale);
		store.setScale(scale);
		saloon.setScale(scale);
		practice.setScale(scale);

		foreground1.setAnchorPoint(0, 0);
		townBackground.setAnchorPoint(0, 0);
		foregroundPixelSize = foreground1.getBoundingBox().size.width;

		// The town moves at 30% of the scroller's motion; its y offset is pos.y*(1 - 0.3) - h/2,
		// which for a 480 screen with pos.y 240 gives 168 - 240 = -72.
		parallaxScroller.addChild(townBackground,
				-2,
				townScrollRatio, townScrollRatio,
				0,
				parallaxScroller.getPosition().y * (1 - townScrollRatio)
						- s.height / 2);

		parallaxScroller.addChild(foreground1,
				-1,
				1,1,
				0,
				-s.height/2
		);

		int i=0;
		// Tiles sit end to end after the first foreground, at x = first width + i * tile width.
		for (CCSprite item: foreGroundSprites){
			item.setAnchorPoint(0,0);
			parallaxScroller.addChild(item,-1,
					1,1,
					foreground1.getBoundingBox().size.width +item.getBoundingBox().size.width*i,
					-s.height/2
					);
			i++;
		}

		CCSprite pointerSprite = CCSprite.sprite("arrow.png",true);
		pointer = CCMenuItemSprite.item(pointerSprite,pointerSprite);
		pointer.setTag(Tags.MamboTag.kTagNoVis);
		qdMenu.addChild(pointer,10);

		// Placed left of and above qdMenu's origin, as fractions of the foreground width.
		pointerPos = CGPoint.make(-0.20f*foregroundWidth,0.06f*foregroundWidth);

		pointer.setPosition(pointerPos);
		pointer.setVisible(false);


		MLog.i(TAG, "pointer!!"+pointer);

		// The poster sits two thirds of the way across the first foreground.
		parallaxScroller.addChild(backposter,-1,1,1,
		0.666f*foreground1.getBoundingBox().size.width,
		-0.001f*foreground1.getBoundingBox().size.width
		);

		// Buttons stack upward in the order store (40%), quick draw (52.5%), practice (65%) and
		// saloon (77.5%) of the foreground height, offset by half the screen height.
		quickdraw.setPosition(0, (.525f*foregroundHeight)-s.height/2);
		practice.setPosition(0, (.65f*foregroundHeight)-s.height/2);
		saloon.setPosition(0, (.775f*foregroundHeight)-s.height/2);
		store.setPosition(0, (.40f*foregroundHeight)-s.height/2);

		addChild(parallaxScroller, 0, Tags.MamboTag.kTagNode);

		// Shifts the backdrop left by a quarter of the foreground width; np then keeps that y but
		// takes startPosition's x of 0.
		parallaxScroller.setPosition(CGPoint.ccp(-foregroundWidth*0.25f,s.height/2));
		np = parallaxScroller.getPosition();
		np.x = startPosition.x;

	}

    /**
     * Sizes the curtains to the full width and to the height left after the stats bar and 23% of
     * the screen; with 480 high and a 60 bar that is 309.6 pixels.
     */
    void initCurtainAndCharacter() {

        storeCurtains = CCSprite.sprite("curtain.png", true);

        storeCurtains.setScaleX(s.width / storeCurtains.getBoundingBox().size.width);

        storeCurtains.setScaleY(

                (s.height - statsBackgroundHeight - 0.23f * s.height)

                        / storeCurtains.getBoundingBox().size.height);

        storeCurtains.setVisible(false);

        addChild(storeCurtains, 1, 8480202);

        initCharacter();

    }

    public void initCharacter() {

        refreshCharacterSprite();
    }


    /**
     * Anything that changes CharacterAssets has to call this to show the change, since the preview
     * is a separate node built from the assets at call time.
     */
    public void refreshCharacterSprite() {

        if (meStoreSprite == null) {

            meStoreSprite = app.getCharacterAssets().getSpriteNode(false);
        }else{
			// Removed without cleanup before the fresh sprite is fetched, so only one preview is
			// ever a child of this layer.
			this.removeChild(meStoreSprite,false);
			meStoreSprite = app.getCharacterAssets().refreshSprite();

		}

        // Depends on scaleRatio, which is why initStore runs initBackgroundSprites before the
        // character steps.
        meStoreSprite.setScale(scaleRatio * 0.87f);

        meSpritePosition = CGPoint.ccp(s.width * 0.01f, s.height * 0.086f);

        meStoreSprite.setPosition(meSpritePosition);

        this.addChild(meStoreSprite, 999, 39230202);

    }


    /**
     * Builds the clipped grid container at the panel's on-screen centre; the clip window starts at
     * the panel's left edge and a fifth of the screen height, and is two thirds of the height
     * tall, so with an 800x480 screen and a 440 panel it spans y 96 to 416.
     */
    void initStoreAssetMenu() {

		assetMenu = new ClippedMenu();

		assetMenu.setPosition(s.width - storePanel.getBoundingBox().size.width / 2, s.height / 2);

		assetMenuBackButton = CCMenu.menu();

		assetMenuBackButton.setTag(Tags.MamboTag.kStoreAssetMenuBackButton);

		// The back button menu shares the grid's centre so both use the same child coordinates.
		assetMenuBackButton.setPosition(assetMenu.getPosition());

		float heightOfBackButton = s.height / 5;

		CGPoint origin = CGPoint.ccp(s.width - storePanel.getBoundingBox().size.width, heightOfBackButton);

		CGSize assetScrollWindow = CGSize.make(assetMenu.getBoundingBox().size.width, s.height / 1.5f);

		assetMenu.setClippingRegion(CGRect.make(origin, assetScrollWindow));

		changeVisibilityOfMenuItems(assetMenu, false);

		addBackButtonToMenu(assetMenuBackButton);

		changeVisibilityOfMenuItems(assetMenuBackButton, false);

		addBackGroundPanelToParallaxNode(storeScroller);

		addShopsTitleToParallax(storeScroller);

		assetMenu.setTag(Tags.MamboTag.kTagStoreAssetMenu);

		// The grid moves with the scroller at ratio 1, while the back button at ratio 0.0001
		// effectively stays fixed.
		storeScroller.addChild(assetMenu, 8, 1.0f, 1.0f, s.width - storePanel.getBoundingBox().size.width / 2,
				s.height / 2);

		storeScroller.addChild(assetMenuBackButton, 9, 0.0001f, 0.0001f, s.width - storePanel.getBoundingBox().size.width / 2,
				s.height / 2);

	}

	/**
	 * Builds every widget of the detail panel once, each under a fixed tag; later code fetches
	 * them by tag, and the loops over 11121 to 11129 in showPurchaseItemInfo and showGunDetails
	 * need every tag in that range present.
	 */
	void initBuyItemMenu() {
		buyItemMenu = CCMenu.menu();
		buyItemMenu.setTag(Tags.MamboTag.kStoreBuyItemMenu);
		// Starts half a panel past the right edge; loadMenu or swapGunAsset moves it on screen.
		buyItemMenu.setPosition(s.width + storePanel.getBoundingBox().size.width / 2,
				s.height / 2);

		Store.changeVisibilityOfMenuItems(buyItemMenu, false);

		addBackGroundPanelToMenu(buyItemMenu);
		this.addShopsTitleToMenu(buyItemMenu);

		CCSprite itembg = CCSprite.sprite("item_detail_field.png", true);
		CCMenuItemSprite itemBackground = CCMenuItemSprite.item(itembg, itembg);
		// The background box is sized to the panel width minus 4% of the screen width and to the
		// screen height minus 1.6 stats bar heights.
		itemBackground.setPosition(.02f*s.width,-statsBackgroundHeight/2);
		itemBackground.setScaleX(((storePanel.getBoundingBox().size.width-.04f*s.width)/itemBackground.getBoundingBox().size.width));

		itemBackground.setScaleY(((s.height-1.6f*statsBackgroundHeight)/itemBackground.getBoundingBox().size.height));
		itemBackground.setIsEnabled(false);

		buyItemMenu.addChild(itemBackground, 104, 11121);

		// Placeholder text; addCurrentItemToBuyItemMenu overwrites it with the asset's name.
		CCLabel title = CCLabel.makeLabel("TEST TITLE!",
				CGSize.make(storePanel.getBoundingBox().size.width - .045f, statsBackgroundHeight / 3), CCLabel.TextAlignment.CENTER, "CourierNewPS-BoldMT", 27);

		CCMenuItemLabel itemTitle = CCMenuItemLabel.item(title, this, "emptyMethodDoNotErase");
		itemTitle.setColor(ccColor3B.ccBLACK);

		buyItemMenu.addChild(itemTitle, 104, 11124);

		// Puts the title just inside the top of the background box, 6% of the screen height below
		// its edge.
		itemTitle.setPosition(.02f*s.width, itemBackground.getPosition().y + itemBackground.getBoundingBox().size.height / 2 - itemTitle.getBoundingBox().size.height / 2 - .06f*s.height);
		CCLabel description = CCLabel.makeLabel("Capacity: 6 Bullets",
				CGSize.make(storePanel.getBoundingBox().size.width - .05f
						* s.width, statsBackgroundHeight)
				, CCLabel.TextAlignment.CENTER, "CourierNewPS-BoldMT", 48);

		// Shrinks the label to fit within 48% of the screen width.
		description = CCLabel.fitLabelToSize(description, CGSize.make(s.width * .48f, s.height));

		CCMenuItemLabel itemDescription = CCMenuItemLabel.item(description, this, "emptyMethodDoNotErase");

		buyItemMenu.addChild(itemDescription, 104, 11125);
		itemDescription.setVisible(false);

		itemDescription.setPosition(.02f*s.width, itemTitle.getPosition().y - itemTitle.getBoundingBox().size.height / 2.0f - itemDescription.getBoundingBox().size.height / 2.0f - s.height * .15f);

		itemDescription.setColor(ccColor3B.ccBLACK);

		CCLabel subDescription = CCLabel.makeLabel("+10 damage per bullet",
				CGSize.make(storePanel.getBoundingBox().size.width - .05f
						* s.width, statsBackgroundHeight)
				, CCLabel.TextAlignment.CENTER, "CourierNewPS-BoldMT", 48);

		subDescription = CCLabel.fitLabelToSize(subDescription, CGSize.make(s.width * .48f, s.height));

		subDescription.setAnchorPoint(0, .5f);

		CCMenuItemLabel subDescriptionItem = CCMenuItemLabel.item(subDescription, this, "emptyMethodDoNotErase");
		subDescriptionItem.setVisible(false);

		buyItemMenu.addChild(subDescriptionItem, 104, Tags.MamboTag.kTagSubDescription);

		// The three sub-description lines sit at 20%, 25% and 30% of the screen height below the
		// title, with subDescription2 highest.
		subDescriptionItem.setPosition(.02f*s.width, itemTitle.getPosition().y - itemTitle.getBoundingBox().size.height / 2 - itemDescription.getBoundingBox().size.height / 2 - s.height * .25f);

		subDescriptionItem.setColor(ccColor3B.ccRED);

		CCLabel subDescription1 = CCLabel.makeLabel("MEDIUM Accuracy",
				CGSize.make(storePanel.getBoundingBox().size.width - .05f
						* s.width, statsBackgroundHeight)
				, CCLabel.TextAlignment.CENTER, "CourierNewPS-BoldMT", 48);

		subDescription1 = CCLabel.fitLabelToSize(subDescription1, CGSize.make(s.width * .48f, s.height));

		subDescription1.setAnchorPoint(0, .5f);

		CCMenuItemLabel subDescription1Item = CCMenuItemLabel.item(subDescription1, this, "emptyMethodDoNotErase");
		subDescription1Item.setVisible(false);

		buyItemMenu.addChild(subDescription1Item, 104, Tags.MamboTag.kTagSubDescription1);

		subDescription1Item.setPosition(.02f*s.width, itemTitle.getPosition().y - itemTitle.getBoundingBox().size.height / 2 - itemDescription.getBoundingBox().size.height / 2 - s.height * .3f);

		subDescription1Item.setColor(ccColor3B.ccRED);

		CCLabel subDescription2 = CCLabel.makeLabel("test",
				CGSize.make(storePanel.getBoundingBox().size.width - .05f
						* s.width, statsBackgroundHeight)
				, CCLabel.TextAlignment.CENTER, "CourierNewPS-BoldMT", subDescription1.getFontSize());

		subDescription2.setAnchorPoint(0, .5f);

		CCMenuItemLabel subDescription2Item = CCMenuItemLabel.item(subDescription2, this, "emptyMethodDoNotErase");
		subDescription2Item.setVisible(false);

		buyItemMenu.addChild(subDescription2Item, 104, Tags.MamboTag.kTagSubDescription2);

		subDescription2Item.setPosition(.02f*s.width, itemTitle.getPosition().y - itemTitle.getBoundingBox().size.height / 2 - itemDescription.getBoundingBox().size.height / 2 - s.height * .2f);

		subDescription2Item.setColor(ccColor3B.ccBLACK);

		CCSprite cancel = CCSprite.sprite("cancel_button.png",true);
		CCSprite cancelP = CCSprite.sprite("cancel_button1.png",true);

		// Cancel and the hidden back button share one position; swapAsset and swapGunAsset show
		// one or the other depending on whether the item is owned.
		CCMenuItemSprite cancelButton = CCMenuItemSprite.item(cancel,cancelP,this,"cancelPurchaseCallback");

		cancelButton.setScaleAsPercentPWidth(.30f);

		cancelButton.setPosition(.02f*s.width,itemBackground.getPosition().y-itemBackground.getBoundingBox().size.height/2+cancelButton.getBoundingBox().size.height/2+.07f*s.height);

		buyItemMenu.addChild(cancelButton,104,11122);

		CCSprite back = CCSprite.sprite("back_button.png",true);
		CCSprite backP = CCSprite.sprite("back_button1.png",true);

		CCMenuItemSprite backButton = CCMenuItemSprite.item(back,backP,this,"backButtonFromOwnedAsset");

		backButton.setScaleAsPercentPWidth(.3f);

		backButton.setPosition(.02f*s.width,itemBackground.getPosition().y-itemBackground.getBoundingBox().size.height/2+cancelButton.getBoundingBox().size.height/2+.07f*s.height);

		backButton.setVisible(false);

		buyItemMenu.addChild(backButton,104,Tags.MamboTag.kTagBackFromIndividualAsset);


		CCSprite purchaseItem = CCSprite.sprite("buy_button.png",true);
		CCSprite purchaseItemP = CCSprite.sprite("buy_button1.png",true);

		// Buy and the hidden use button share a position above cancel; only own guns show use.
		CCMenuItemSprite purchasedButton = CCMenuItemSprite.item(purchaseItem,purchaseItemP,this,"purchaseItemCallback");

		purchasedButton.setScaleAsPercentPWidth(.3f);

		purchasedButton.setPosition(.02f*s.width,cancelButton.getPosition().y+cancelButton.getBoundingBox().size.height+.025f*s.height);

		buyItemMenu.addChild(purchasedButton,104,11123);

		Log.i("Store", "buyItemMenu : " + buyItemMenu.getChildByTag(11123));


		CCSprite useItem = CCSprite.sprite("use.png");
		CCSprite useItemP = CCSprite.sprite("use1.png");

		CCMenuItemSprite useButton = CCMenuItemSprite.item(useItem,useItemP,this,"useGun");

		useButton.setScaleAsPercentPWidth(.3f);
		useButton.setPosition(.02f*s.width,cancelButton.getPosition().y+cancelButton.getBoundingBox().size.height+.025f*s.height);
		useButton.setVisible(false);

		buyItemMenu.addChild(useButton,104,Tags.MamboTag.kTagUseButton);


		CCSprite sellItem = CCSprite.sprite("sell.png");
		CCSprite sellItemP = CCSprite.sprite("sell1.png");

		// The sell button sits further up than buy; addGunToBuyItemMenu shows it only for own guns
		// that are not the starter gun.
		CCMenuItemSprite sellButton = CCMenuItemSprite.item(sellItem,sellItemP,this,"sellItem");

		sellButton.setScaleAsPercentPWidth(.3f);

		sellButton.setPosition(.02f*s.width,cancelButton.getPosition().y+cancelButton.getBoundingBox().size.height+.1f*s.height);
		sellButton.setVisible(false);

		buyItemMenu.addChild(sellButton,104,Tags.MamboTag.kTagSellButton);


		CCLabel sellLabel = CCLabel.makeLabel("test","DroidSerif-Regular.ttf",60);
		sellLabel.setAnchorPoint(0,.5f);

		CCMenuItemLabel sellLabelItem = CCMenuItemLabel.item(sellLabel,this,"emptyMethodDoNotErase");

		sellLabelItem.setVisible(false);

		// The refund text sits just below the sell button and is filled in by addGunToBuyItemMenu.
		sellLabelItem.setPosition(sellButton.getPosition().x,sellButton.getPosition().y-sellButton.getBoundingBox().size.height*.2f);

		sellLabelItem.setColor(ccColor3B.ccBLACK);

		buyItemMenu.addChild(sellLabelItem,105,Tags.MamboTag.kTagSellLabelItem);


		CCSprite gold = CCSprite.sprite("coin_gold.png",true);
		CCMenuItemSprite goldB = CCMenuItemSprite.item(gold,gold);

		// Scaled to 6% of the screen height; the gold and slug icons share one position above the
		// buy button, and the show methods hide the icon and amount whose price is zero.
		goldB.setScale(.06f*s.height/goldB.getBoundingBox().size.height);
		goldB.setPosition(goldB.getBoundingBox().size.width/2+.02f*s.width-purchasedButton.getBoundingBox().size.width/2,purchasedButton.getPosition().y+purchasedButton.getBoundingBox().size.height);

		buyItemMenu.addChild(goldB,104, 11126);

		CCLabel currencyNum = CCLabel.makeLabel("1000", "CourierNewPS-BoldMT", 26);

		currencyNum = CCLabel.fitLabelToSize(currencyNum, CGSize.make(s.width * .15f, s.height));

		currencyNum.setAnchorPoint(0,.5f);

		CCMenuItemLabel currencyNumL = CCMenuItemLabel.item(currencyNum,this,"emptyMethodDoNotErase");

		currencyNumL.setPosition(goldB.getPosition().x+goldB.getBoundingBox().size.width+.05f*s.width,goldB.getPosition().y);
		currencyNumL.setColor(ccColor3B.ccBLACK);

		buyItemMenu.addChild(currencyNumL,104,11127);

		CCSprite jewels = CCSprite.sprite("coin_slugs.png",true);
		CCMenuItemSprite jewelsB = CCMenuItemSprite.item(jewels,jewels);

		jewelsB.setScale(.06f*s.height/jewelsB.getBoundingBox().size.height);
		jewelsB.setPosition(jewelsB.getBoundingBox().size.width/2+.02f*s.width-purchasedButton.getBoundingBox().size.width/2,purchasedButton.getPosition().y+purchasedButton.getBoundingBox().size.height);

		buyItemMenu.addChild(jewelsB,104,11128);

		CCLabel jewelNum = CCLabel.makeLabel("1000","CourierNewPS-BoldMT",26);

		jewelNum = CCLabel.fitLabelToSize(jewelNum, CGSize.make(s.width * .15f, s.height));

		jewelNum.setAnchorPoint(0,.5f);

		CCMenuItemLabel jewelNumL = CCMenuItemLabel.item(jewelNum,this,"emptyMethodDoNotErase");

		jewelNumL.setPosition(jewelsB.getPosition().x+jewelsB.getBoundingBox().size.width+.05f*s.width,jewelsB.getPosition().y);
		jewelNumL.setColor(ccColor3B.ccBLACK);

		buyItemMenu.addChild(jewelNumL,104,11129);

		// Added directly to the layer at z 9, not to storeScroller, so it does not scroll.
		addChild(buyItemMenu, 9, Tags.MamboTag.kTagStoreBuyItemMenu);
	}

	/**
	 * Creates the four sub-store buttons at 12%, 0, -12% and -24% of the screen height from the
	 * menu centre, then adds the panel, exit button and title; the menu starts hidden off the
	 * right edge.
	 */
	void initMainStoreMenu() {

		CCSprite suppliesButton = CCSprite.sprite("supplies_button.png", true);
		CCSprite suppliesButtonP = CCSprite.sprite("supplies_button1.png", true);

		CCMenuItemSprite supplies = CCMenuItemSprite.item(suppliesButton, suppliesButtonP, this, "suppliesButtonClicked");

		supplies.setPosition(.02f*s.width,s.height*.12f);
		supplies.setScaleAsPercentPWidth(.43f);

		CCSprite barberButton = CCSprite.sprite("barber_button.png", true);
		CCSprite barberButtonP = CCSprite.sprite("barber_button1.png", true);

		CCMenuItemSprite barber = CCMenuItemSprite.item(barberButton, barberButtonP, this, "barberButtonClicked");

		barber.setPosition(0,-s.height*.24f);
		barber.setScaleAsPercentPWidth(.43f);

		CCSprite wardrobeButton = CCSprite.sprite("clothes_button.png", true);
		CCSprite wardrobeButtonP = CCSprite.sprite("clothes_button1.png", true);

		CCMenuItemSprite wardrobe = CCMenuItemSprite.item(wardrobeButton, wardrobeButtonP, this, "wardrobeButtonClicked");

		wardrobe.setPosition(0, -s.height * .12f);
		wardrobe.setScaleAsPercentPWidth(.43f);

		CCSprite gunsButton = CCSprite.sprite("guns_button.png", true);
		CCSprite gunsButtonP = CCSprite.sprite("guns_button1.png", true);

		CCMenuItemSprite guns = CCMenuItemSprite.item(gunsButton, gunsButtonP, this, "gunsButtonClicked");
		guns.setPosition(0, s.height * .0f);
		guns.setScaleAsPercentPWidth(.43f);

		mainStoreMenu = CCMenu.menu();
		mainStoreMenu.setTag(Tags.MamboTag.kStoreMainStoreMenu);

		mainStoreMenu.addChild(barber);
		mainStoreMenu.addChild(wardrobe);
		mainStoreMenu.addChild(guns);
		mainStoreMenu.addChild(supplies);

		// The panel goes in at z -1 so the buttons draw over it.
		addBackGroundPanelToMenu(mainStoreMenu, -1);

		mainStoreMenu.setPosition(s.width + storePanel.getBoundingBox().size.width / 2,
				s.height / 2);

		// Aligns the three buttons at 2% of the screen width, matching supplies.
		barber.setPosition(.02f*s.width,barber.getPosition().y);
		wardrobe.setPosition(.02f*s.width,wardrobe.getPosition().y);
		guns.setPosition(.02f*s.width,guns.getPosition().y);


		this.addExitButtonToMenu(mainStoreMenu);
		this.addShopsTitleToMAINMenu(mainStoreMenu);

		addChild(mainStoreMenu, 6, Tags.MamboTag.kTagStoreMainMenu);
		// The tag from addChild and this setTag replace the kStoreMainStoreMenu tag set earlier.
		mainStoreMenu.setTag(Tags.MamboTag.kTagStoreMainMenu);

		changeVisibilityOfMenuItems(mainStoreMenu, false);
	}

	/**
	 * Tears the store down immediately, with no animation, and marks the activity free.
	 */
	void setStoreMenusInvisibleAndBackToStartingPositions()
	{
		storeScroller.setVisible(false);

		// Detaches the scroller from the layer; enterStore adds it back on the next entry.
		storeScroller.removeSelf();

		storeMenu = MainMenuBase.StoreMenu.main;
		MLog.i("Store", "ccTouchesMoved scrollLocked false 2");
		activity.setFree();

		storePanel.setVisible(false);
		storeCurtains.setVisible(false);

		Store.changeVisibilityOfMenuItems(barberSubmenu, false);
		Store.changeVisibilityOfMenuItems(wardrobeSubmenu, false);
		Store.changeVisibilityOfMenuItems(mainStoreMenu, false);
		Store.changeVisibilityOfMenuItems(assetMenu, false);
		Store.changeVisibilityOfMenuItems(assetMenuBackButton, false);
		Store.changeVisibilityOfMenuItems(buyItemMenu, false);

		setMenusToStartingPosition();

		inStore = false;
	}

	/**
	 * Exit button callback: reverts any unbought preview first, then detaches the scroller and
	 * starts the slide-out, whose callback finishExitingStore completes the exit.
	 */
	public void exitStoreWithAnimation(Object sender) {
		if(currentItemToBeSwapped != null)
		{
			forceCancelOfPurchase(currentItemToBeSwapped);
		}

		storeScroller.setVisible(false);

		storeScroller.removeSelf();

		storeMenu = MainMenuBase.StoreMenu.main;
		SlideAllMenusOut();

		activity.setFree();

		inStore = false;
	}

	/*
	 * This is the call back method for finishing the animation of the buttons
	 * exiting the stage
	 */
	public void finishExitingStore(Object sender) {
		// Runs when the main store menu has finished sliding out; hides every store menu, resets
		// positions and switches to the main menu layer, refreshing it.
		storePanel.setVisible(false);
		storeCurtains.setVisible(false);

		changeVisibilityOfMenuItems(barberSubmenu, false );
		changeVisibilityOfMenuItems(wardrobeSubmenu, false);
		changeVisibilityOfMenuItems(mainStoreMenu, false);
		changeVisibilityOfMenuItems(assetMenu, false);
		changeVisibilityOfMenuItems(assetMenuBackButton, false);
		changeVisibilityOfMenuItems(buyItemMenu, false);

		setMenusToStartingPosition();

		activity.startLayer(Tags.MamboTag.kTagMainMenuLayer,true);
		MainMenu layer = (MainMenu) activity.getCachedLayer(Tags.MamboTag.kTagMainMenuLayer);
		layer.refreshLayer();
	}
	/**
	 * Callback named for the end of the entry animation; it makes the curtains visible.
	 */
	public void finishEnteringStore(Object sender)
	{
		storeCurtains.setVisible(true);
	}
	/**
	 * Puts the menus moved during browsing back half a panel past the right edge.
	 */
	void setMenusToStartingPosition()
	{
		CGPoint startingPosition = CGPoint.ccp(s.width + storePanel.getBoundingBox().size.width / 2,
				s.height / 2);

		wardrobeSubmenu.setPosition(startingPosition);

		mainStoreMenu.setPosition(startingPosition);
		assetMenu.setPosition(startingPosition);

		buyItemMenu.setPosition(startingPosition);
	}
	/**
	 * Menu-callback form of enterStore.
	 */
	public void enterStore(Object sender) {

		 enterStore();
	}

	/**
	 * Attaches the scroller, marks the activity busy, shows the main store menu and starts the
	 * slide-in; the exit paths detach the scroller again.
	 */
	void enterStore() {
		app.getCurrentGun();

		inStore = true;

		activity.setBusy();

		addChild(storeScroller, 6, 2342382);

		storeScroller.setVisible(false);
		storeCurtains.setVisible(true);

		showMainStoreMenu();

		EnterStoreAnimation();
	}

	/*
	 * Backs out of an unfinished purchase: owned assets just return to the
	 * previous menu, otherwise the previewed asset is reverted first.
	 */
	void forceCancelOfPurchase(Hashtable<String,String>data)
	{
		// A null table does nothing, so callers can pass currentItemToBeSwapped without checking.
		if (data != null) {

			String index = data.get("ImageIndexKey");
			CharacterAssets.AssetType assetType = CharacterAssets.getAssetTypeFromString(data.get("AssetTypeKey"));
			CharacterAssets.Asset asset = app.getCharacterAssets().getAsset(assetType);

			boolean isOwned = false;

			// An item counts as owned when its owned quantity is above zero, it is free or it is
			// the default frame; the empty branch leaves isOwned false.
			if (!(asset.returnOwnedQuantityGivenFrameName(index) > 0 || asset.isFree(index) || asset.isDefault(index)) ) {
			}
			else
			{
				isOwned = true;
			}

			if (isOwned) {
				backButtonFromOwnedAsset(data);
			}
			else {

				Store.changeVisibilityOfMenuItems(buyItemMenu, false);

				CharacterAssets assets = app.getCharacterAssets();
				// Restores the frame recorded in oldIndex by swapAsset or useGun, undoing the
				// preview.
				assets.setAsset(assetType,oldIndex);

				refreshCharacterSprite();

				// Returns to the category menu the item came from, as given by getPreviousMenu.
				this.loadNewMenuAndExitOld(getPreviousMenu(assetType));

				currentItemToBeSwapped = null;

			}
		}
	}


	/**
	 * Leaves the equipped asset as it is and only returns to the asset's category menu.
	 */
	public void backButtonFromOwnedAsset(Hashtable<String,String> data)
	{
		CharacterAssets.AssetType assetType = CharacterAssets.getAssetTypeFromString(data.get("AssetTypeKey"));

		Store.changeVisibilityOfMenuItems(buyItemMenu, false);
		this.loadNewMenuAndExitOld(getPreviousMenu(assetType));
		currentItemToBeSwapped = null;
	}

	/**
	 * Back button callback; the table comes from the button's user data, and a lastMenu of
	 * "myGuns" sends the player to the own-gun list instead of the store guns.
	 */
	public void backButtonFromOwnedAsset(Object sender)
	{
		CCMenuItemSprite sprite = (CCMenuItemSprite)sender;
		Hashtable<String,String> data = (Hashtable<String,String>)sprite.getUserData();

		CharacterAssets.AssetType assetType = CharacterAssets.getAssetTypeFromString(data.get("AssetTypeKey"));
		String lastMenu = data.get("lastMenu");
		if(lastMenu != null && lastMenu.equalsIgnoreCase("myGuns"))
		{
			assetType = CharacterAssets.AssetType.myGuns;
		}

		Store.changeVisibilityOfMenuItems(buyItemMenu, false);
		Log.i("Store","previous = "+assetType);

		this.loadNewMenuAndExitOld(getPreviousMenu(assetType));
		currentItemToBeSwapped = null;
	}

	/**
	 * Cancel button callback; reads the table showPurchaseItemInfo stored on the button.
	 */
	public void cancelPurchaseCallback(Object sender){
		CCMenuItemSprite sprite = (CCMenuItemSprite) sender;
		Hashtable<String, String> itemData = (Hashtable<String, String>) sprite.getUserData();
		forceCancelOfPurchase(itemData);
	}
	
	
	public void cancelPurchaseCallback(Hashtable<String, String> itemData){
		forceCancelOfPurchase(itemData);
	}
	
	public void backFromGunView(Object sender){
		loadNewMenuAndExitOld(getPreviousMenu(CharacterAssets.AssetType.tGun));
                
	}
	
	/**
	 * Maps an asset type to the menu that lists it; types without a case, such as tBody, return
	 * storeMain.
	 */
	public StoreMenu getPreviousMenu(CharacterAssets.AssetType type){
		StoreMenu prevMenu = StoreMenu.storeMain;
		switch (type) {
			case tItem:
				prevMenu = StoreMenu.specialItem;
				break;
			case tFace:
				prevMenu = StoreMenu.eyes;
				break;
			case tFacialHair:
				prevMenu = StoreMenu.facialhair;
				break;
			case tMouth:
				prevMenu = StoreMenu.mouth;
				break;
			case tHair:
				prevMenu = StoreMenu.hair;
				break;
			case tGun:
				prevMenu = StoreMenu.guns;
				break;
			case myGuns:
				prevMenu = StoreMenu.myGuns;
				break;
			case tBelt:
				prevMenu = StoreMenu.belts;
				break;
			case tBoots:
				prevMenu = StoreMenu.boots;
				break;
			case tEyewear:
				prevMenu = StoreMenu.glasses;
				break;
			case tNeckwear:
				prevMenu = StoreMenu.neckwear;
				break;
			case tShirt:
				prevMenu = StoreMenu.shirts;
				break;
			case tJacketFront:
				prevMenu = StoreMenu.jackets;
				break;
			case tSuspenders:
				prevMenu = StoreMenu.suspenders;
				break;
			case tPants:
				prevMenu = StoreMenu.pants;
				break;
			case tVest:
				prevMenu = StoreMenu.vests;
				break;
			case tHat:
				prevMenu = StoreMenu.hats;
				break;
			default:
				break;
		}
		return prevMenu;
	}
	
	/**
	 * Buy button callback: checks the level lock, checks both currencies, records the purchase,
	 * deducts the price, clears the pending item and returns to the category menu; the preview is
	 * refreshed on every path.
	 */
	public void purchaseItemCallback(Object sender){
		CCMenuItemSprite sprite = (CCMenuItemSprite) sender;
		Hashtable<String, String> itemData = (Hashtable<String, String>) sprite.getUserData();
		String index = itemData.get("ImageIndexKey");
		String assetType = itemData.get("AssetTypeKey");
		boolean gunPurchase = assetType.equalsIgnoreCase("tGun");
		
		
		String lockedUntil = itemData.get("assetLevel");
		// The table must hold an "assetLevel" entry; showPurchaseItemInfo and showGunDetails both
		// write one.
		Integer lockedUntilInt = Integer.parseInt(lockedUntil);
		boolean locked = true;
		// The item is unlocked when its required level is at most the player's; a level-5 item for
		// a level-4 player shows "Level 5 required".
		if (lockedUntilInt <= app.getLevel()){
			locked = false;
		}
		
		CharacterAssets.AssetType t = CharacterAssets.getAssetTypeFromString(itemData.get("AssetTypeKey"));
		CharacterAssets.Asset asset = app.getCharacterAssets().getAsset(t);
		// Gun purchases skip the lock check.
		if (locked && !gunPurchase){
			StatsWrapper.event("Store - asset locked", "asset_index", index);
			ArrayList<String> msqArray = new ArrayList<String>();
			msqArray.add("Level " + String.valueOf(lockedUntilInt) + " required");
			msqArray.add("for this item.");
			Tutorial.get(false).showNonTutorialMessage(msqArray);
		}
		else if (app.getNonPremiumCurrency() >= itemNonPrems && app.getPremiumCurrency() >= itemPrems){
			boolean specialItem = false;
			if (assetType.equalsIgnoreCase("tItem")){
				specialItem = true;
			}
            index.replace("button_", "");
            String purchaseName;
			if (gunPurchase){
				String name1 = itemData.get("name1");
				String name3 = itemData.get("name3");
				// Guns are saved under prefix + index + suffix, for example "pre-Foul.png" +
				// "bandit_01.png" + "none", the same key sellItem later deletes.
				asset.saveGun(name1 + index + name3, app.getDeviceId_2().toString(), itemData);
				useGun(sprite);
				purchaseName = (name1 + index + name3);
			}
			else {
				asset.addPurchasedItemIndexAndSaveToNetwork(index, specialItem, false);
                purchaseName = index;
			}
			StatsWrapper.event("Purchase_Asset", "asset_index", purchaseName, "premium", String.valueOf(itemPrems), "nonPremium", String.valueOf(itemNonPrems));

            long curTime = System.currentTimeMillis();
            if( activity.justIAPed != null ) {
                // Whole seconds since the last in-app purchase; justIAPed is cleared so only the
                // first store purchase after it is reported this way.
                int secondsFromIAP = (int)((curTime - activity.lastPurchaseTime)/1000L);
                StatsWrapper.event("Purchase_After_IAP", "asset_index", purchaseName, "premium", String.valueOf(itemPrems), "nonPremium", String.valueOf(itemNonPrems), "lastIAP", activity.justIAPed, "secondsSinceLastIAP", String.valueOf(secondsFromIAP) );
                activity.justIAPed = null;
            }

			// Both balances stay non-negative because the check above required them to cover the
			// prices.
			app.setNonPremiumCurrency(app.getNonPremiumCurrency() - itemNonPrems);
			app.setPremiumCurrency(app.getPremiumCurrency() - itemPrems);
			// Clearing the pending item here keeps a later exit from reverting what was just
			// bought.
			currentItemToBeSwapped = null;
			changeVisibilityOfMenuItems(buyItemMenu, false);
			
			long t1 = System.currentTimeMillis();
			
			loadNewMenuAndExitOld(getPreviousMenu(t));
			
			
			long t2 = System.currentTimeMillis();
			MLog.d("timer", "loadNewMenuAndExitOld " + (t2-t1));
			
			userstatsbar.refreshStatsBar();
		}
		else{
			ArrayList<String> msqArray = new ArrayList<String>();
			msqArray.add(activity.getString(R.string.you_don_t_have_enough_money));
			msqArray.add(" ");
			msqArray.add(activity.getString(R.string.get_more_gold_silver_));
			Tutorial.popup.showNonTutorialMessage(msqArray);
		}		
		refreshCharacterSprite();
	}
	
	/**
	 * Moves the target menu to the panel's on-screen centre and shows it; storeMenu is assigned
	 * last, overriding any value a show method set.
	 */
	private void loadMenu(StoreMenu newMenu){
		CCMenu menu = getMenuFromEnum(newMenu);
		
		menu.setPosition(s.width - storePanel.getBoundingBox().size.width / 2, s.height /2);
		
		switch(newMenu){
			// Assets
			case specialItem:
				showStoreAssetMenu(CharacterAssets.AssetType.tItem,3);
				break;
			case storeMain:
				showMainStoreMenu();
				break;
			case wardrobe:
				showWardrobeSubmenu();
				break;
			case barber:
				showBarberSubmenu();
				break;
				
				
			// Barber stuff	
			case skintone:
				showStoreAssetMenu(CharacterAssets.AssetType.tBody,3);
				break;
			case eyes:
				showStoreAssetMenu(CharacterAssets.AssetType.tFace,3);
				break;
			case hair:
				showStoreAssetMenu(CharacterAssets.AssetType.tHair,3);
				break;
			case facialhair:
				showStoreAssetMenu(CharacterAssets.AssetType.tFacialHair,3);
				break;
			case mouth:
				showStoreAssetMenu(CharacterAssets.AssetType.tMouth,3);
				break;
				
				
			// Guns	
			case guns:
				// Guns have no category grid; addStoreUI fills the asset menu with generated or
				// owned gun rows instead.
				addStoreUI(false);				
				break;
			case myGuns:
				addStoreUI(true);				
				break;
				
				
			// Wardrobe
			case hats:
				showStoreAssetMenu(CharacterAssets.AssetType.tHat,3);
				break;
			case belts:
				showStoreAssetMenu(CharacterAssets.AssetType.tBelt,3);
				break;
			case boots:
				showStoreAssetMenu(CharacterAssets.AssetType.tBoots,3);
				break;
			case glasses:
				showStoreAssetMenu(CharacterAssets.AssetType.tEyewear,3);
				break;
			case neckwear:
				showStoreAssetMenu(CharacterAssets.AssetType.tNeckwear,3);
				break;
			case shirts:
				showStoreAssetMenu(CharacterAssets.AssetType.tShirt,3);
				break;
			case jackets:
				showStoreAssetMenu(CharacterAssets.AssetType.tJacketFront,3);
				break;
			case suspenders:
				showStoreAssetMenu(CharacterAssets.AssetType.tSuspenders,3);
				break;
			case pants:
				showStoreAssetMenu(CharacterAssets.AssetType.tPants,3);
				break;
			case vests:
				showStoreAssetMenu(CharacterAssets.AssetType.tVest,3);
				break;
                                
			// Uses currType and currIndex, which the caller must have set before switching to
			// individualItem.
			case individualItem:
				showPurchaseItemInfo(currType, currIndex);
				break;
			default:
				break;
		}
		storeMenu = newMenu;
	}
	
	/**
	 * The order matters: exitMenu reads storeMenu before loadMenu overwrites it with the new
	 * value.
	 */
	private void loadNewMenuAndExitOld(StoreMenu newMenu){
		
		long t1 = System.currentTimeMillis();
		// The enum argument is not a CCMenu, so this resolves to exitMenu(Object).
		exitMenu(storeMenu);
		long t2 = System.currentTimeMillis();
		loadMenu(newMenu);
		long t3 = System.currentTimeMillis();
		MLog.d("timer", "loadNewMenuAndExitOld " + (t2-t1) + " " + (t3-t2));
		
	}
	
	/**
	 * Every category shares the single asset menu; any enum without a case, such as
	 * individualItem, maps to buyItemMenu.
	 */
	public CCMenu getMenuFromEnum(StoreMenu storeEnum){
		CCMenu menu = null;
		switch (storeEnum) {
			// Assets
			case specialItem:
			case skintone:
				// barber
			case eyes:
			case hair:
			case facialhair:
			case mouth:
				// Guns	
			case guns:
			case myGuns:
				// Wardrobe
			case hats:
			case belts:
			case boots:
			case glasses:
			case neckwear:
			case shirts:
			case jackets:
			case suspenders:
			case pants:
			case vests:
				menu = assetMenu;
				break;
				// Sub-shop menus
			case storeMain:
				menu = mainStoreMenu;
				break;
			case wardrobe:
				menu = wardrobeSubmenu;
				break;
			case barber:
				menu = barberSubmenu;
				break;
				
			default:
				menu = buyItemMenu;
				break;
		}
		return menu;
	}
	
	/**
	 * Hides the menu behind the given enum; individualItem falls to default and hides nothing,
	 * leaving buyItemMenu to the callers or to setCurrentStoreMenuToEnable.
	 */
	public void exitMenu(Object sender){
		
		StoreMenu menuToExit = (MainMenuBase.StoreMenu) sender;
		
		switch (menuToExit) {
			// Assets
			case specialItem:
			case skintone:
				// barber
			case eyes:
			case hair:
			case facialhair:
			case mouth:
				// Guns	
			case guns:
			case myGuns:
				// Wardrobe
			case hats:
			case belts:
			case boots:
			case glasses:
			case neckwear:
			case shirts:
			case jackets:
			case suspenders:
			case pants:
			case vests:
				changeVisibilityOfMenuItems(assetMenu, false);
				break;
				// Sub-shop menus
			case storeMain:
				changeVisibilityOfMenuItems(mainStoreMenu, false);
				break;
			case wardrobe:
				changeVisibilityOfMenuItems(wardrobeSubmenu, false);
				break;
			case barber:
				changeVisibilityOfMenuItems(barberSubmenu, false);
				break;
				
			default:
				break;
		}
	}
	
	void exitMenu(CCMenu menuToExit){
		changeVisibilityOfMenuItems(menuToExit, false);	
	}
	
	public void emptyMethodDoNotErase(Object sender){
		// here just to satisfy the CCMenuItemSprite
		// callback sender system
	}
	
	/**
	 * Each button carries its target StoreMenu as user data, which the pressed callbacks pass to
	 * loadNewMenuAndExitOld; grid layout happens later in showBarberSubmenu.
	 */
	void initBarberShopSubmenu(){
		CCSprite eyes = CCSprite.sprite("button_eyes.png", true);
		CCSprite facialhair = CCSprite.sprite("button_facial_hair.png", true);
		CCSprite hair = CCSprite.sprite("button_hair.png", true);
		CCSprite mouth = CCSprite.sprite("button_mouth.png", true);
		CCSprite skintone = CCSprite.sprite("button_skintones.png", true);
		
		CCMenuItemSprite eyesB = CCMenuItemSprite.item(eyes, eyes, this, "barberShopAssetPressed");
		eyesB.setUserData(StoreMenu.eyes);
		// Scaled to one ninth of the screen height.
		eyesB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite facialHairB = CCMenuItemSprite.item(facialhair, facialhair, this, "barberShopAssetPressed");
		facialHairB.setUserData(StoreMenu.facialhair);
		facialHairB.setScaleAsPercentPHeight(0.11111f);

		CCMenuItemSprite hairB = CCMenuItemSprite.item(hair, hair, this, "barberShopAssetPressed");
		hairB.setUserData(StoreMenu.hair);
		hairB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite mouthB = CCMenuItemSprite.item(mouth, mouth, this, "barberShopAssetPressed");
		mouthB.setUserData(StoreMenu.mouth);
		mouthB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite skintoneB = CCMenuItemSprite.item(skintone, skintone, this, "skintoneShopAssetPressed");
		skintoneB.setUserData(StoreMenu.skintone);
		skintoneB.setScaleAsPercentPHeight(0.11111f);
		
		barberSubmenu = CCMenu.menu();
		barberSubmenu.setTag(Tags.MamboTag.kStoreBarberSubmenu);
		
		addBackGroundPanelToMenu(barberSubmenu);
		
		barberSubmenu.addChild(eyesB);
		barberSubmenu.addChild(facialHairB);
		barberSubmenu.addChild(hairB);
		barberSubmenu.addChild(mouthB);
		barberSubmenu.addChild(skintoneB);
		
		barberSubmenu.setPosition(s.width + storePanel.getBoundingBox().size.width / 2, s.height / 2);
        
		// The menu is attached to the layer with tag 901 and stays hidden until showBarberSubmenu.
		addChild(barberSubmenu, 7, 901);
		
		addShopsTitleToMenu(barberSubmenu);
		
		addBackButtonToMenu(barberSubmenu);
		
		changeVisibilityOfMenuItems(barberSubmenu,false);
		
		if (barberSubmenu.getVisible()) {
			MLog.d("timer", "barberSubmenu is visible");
		}
		else{
			MLog.d("timer", "barberSubmenu is NOT visible");
		}
	}
	
	/**
	 * Builds ten buttons the same way as the barber submenu, with targets from hats to vests,
	 * attached with tag 903.
	 */
	void initWardrobeSubmenu(){
		CCSprite hat = CCSprite.sprite("button_hat.png", true);
		CCSprite belt = CCSprite.sprite("button_belt.png", true);
		CCSprite boot = CCSprite.sprite("button_boot.png", true);
		CCSprite glasses = CCSprite.sprite("button_glasses.png", true);
		CCSprite neckwear = CCSprite.sprite("button_scarf.png", true);
		CCSprite shirt = CCSprite.sprite("button_shirt.png", true);
		CCSprite jacket = CCSprite.sprite("button_jacket.png", true);
		CCSprite suspenders = CCSprite.sprite("button_suspenders.png", true);
		CCSprite pants = CCSprite.sprite("button_pants.png", true);
		CCSprite vest = CCSprite.sprite("button_vest.png", true);
		

		org.cocos2d.menus.CCMenuItemSprite hatB = org.cocos2d.menus.CCMenuItemSprite.item(hat, hat, this, "wardrobeAssetPressed");
		hatB.setUserData(StoreMenu.hats);
		hatB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite beltB = CCMenuItemSprite.item(belt, belt, this, "wardrobeAssetPressed");
		beltB.setUserData(StoreMenu.belts);
		beltB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite bootB = CCMenuItemSprite.item(boot, boot, this, "wardrobeAssetPressed");
		bootB.setUserData(StoreMenu.boots);
		bootB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite glassesB = CCMenuItemSprite.item(glasses, glasses, this, "wardrobeAssetPressed");
		glassesB.setUserData(StoreMenu.glasses);
		glassesB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite neckwearB = CCMenuItemSprite.item(neckwear, neckwear, this, "wardrobeAssetPressed");
		neckwearB.setUserData(StoreMenu.neckwear);
		neckwearB.setScaleAsPercentPHeight(0.11111f);

		CCMenuItemSprite shirtB = CCMenuItemSprite.item(shirt, shirt, this, "wardrobeAssetPressed");
		shirtB.setUserData(StoreMenu.shirts);
		shirtB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite jacketB = CCMenuItemSprite.item(jacket, jacket, this, "wardrobeAssetPressed");
		jacketB.setUserData(StoreMenu.jackets);
		jacketB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite suspendersB = CCMenuItemSprite.item(suspenders, suspenders, this, "wardrobeAssetPressed");
		suspendersB.setUserData(StoreMenu.suspenders);
		suspendersB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite pantsB = CCMenuItemSprite.item(pants, pants, this, "wardrobeAssetPressed");
		pantsB.setUserData(StoreMenu.pants);
		pantsB.setScaleAsPercentPHeight(0.11111f);
		
		CCMenuItemSprite vestB = CCMenuItemSprite.item(vest, vest, this, "wardrobeAssetPressed");
		vestB.setUserData(StoreMenu.vests);
		vestB.setScaleAsPercentPHeight(0.11111f);
		
		wardrobeSubmenu = org.cocos2d.menus.CCMenu.menu();
		wardrobeSubmenu.setTag(Tags.MamboTag.kStoreWardrobeSubmenu);
		
		addBackGroundPanelToMenu(wardrobeSubmenu);
		
		wardrobeSubmenu.addChild(hatB);
		wardrobeSubmenu.addChild(beltB);
		wardrobeSubmenu.addChild(bootB);
		wardrobeSubmenu.addChild(glassesB);
		wardrobeSubmenu.addChild(neckwearB);
		wardrobeSubmenu.addChild(shirtB);
		wardrobeSubmenu.addChild(jacketB);
		wardrobeSubmenu.addChild(suspendersB);
		wardrobeSubmenu.addChild(pantsB);
		wardrobeSubmenu.addChild(vestB);
		
		wardrobeSubmenu.setPosition(s.width + storePanel.getBoundingBox().size.width / 2, s.height /2);
        
		addChild(wardrobeSubmenu, 7, 903);	
		
		addShopsTitleToMenu(wardrobeSubmenu);
		
		addBackButtonToMenu(wardrobeSubmenu);
		
		changeVisibilityOfMenuItems(wardrobeSubmenu,false);
	}
	
	/**
	 * All three pressed callbacks read the target menu from the button's user data.
	 */
	public void wardrobeAssetPressed(Object sender){
		CCMenuItemSprite sprite = (CCMenuItemSprite) sender;
		StoreMenu target = (StoreMenu) sprite.getUserData();
		loadNewMenuAndExitOld(target);
	}
	
	public void barberShopAssetPressed(Object sender){
		
		CCMenuItemSprite sprite = (CCMenuItemSprite) sender;
		StoreMenu target = (StoreMenu) sprite.getUserData();
		loadNewMenuAndExitOld(target);
	}
	
	public void skintoneShopAssetPressed(Object sender){
		
		CCMenuItemSprite sprite = (CCMenuItemSprite) sender;
		StoreMenu target = (StoreMenu) sprite.getUserData();
		loadNewMenuAndExitOld(target);
	}
	
	public void barberButtonClicked(Object sender){
		loadNewMenuAndExitOld(StoreMenu.barber);
	}
	
	public void suppliesButtonClicked(Object sender){
		loadNewMenuAndExitOld(StoreMenu.specialItem);
	}
	
	public void wardrobeButtonClicked(Object sender){
		loadNewMenuAndExitOld(StoreMenu.wardrobe);
	}
	
	public void gunsButtonClicked(Object sender){
		loadNewMenuAndExitOld(StoreMenu.guns);
	}
	
	/**
	 * Moves the outgoing menu back off screen over 0.4 seconds while the panel slides right by its
	 * own width, then SlideNewMenuInCallback opens the menu named in the outgoing menu's user
	 * data.
	 */
	void SlideOneMenuInAndOtherOut(StoreMenu in, StoreMenu out){
		
		CGPoint originalPosition = CGPoint.ccp(s.width + storePanel.getBoundingBox().size.width / 2, s.height /2);

		CCMenu menuToSlideOut = getMenuFromEnum(out);
		
		org.cocos2d.actions.instant.CCCallFuncN callback = org.cocos2d.actions.instant.CCCallFuncN.action(this, "SlideNewMenuInCallback");
		org.cocos2d.actions.interval.CCMoveTo slideOutAnimation = org.cocos2d.actions.interval.CCMoveTo.action(0.4f, originalPosition);
		org.cocos2d.actions.interval.CCSequence seq = org.cocos2d.actions.interval.CCSequence.actions(slideOutAnimation, callback);
		
		// the callback reads the menu to slide in from the outgoing menu's user data
		menuToSlideOut.setUserData(in);
		
		storePanel.runAction(org.cocos2d.actions.interval.CCMoveTo.action(0.4f,CGPoint.ccp( storePanel.getPosition().x +
				storePanel.getBoundingBox().size.width,storePanel.getPosition().y)));
		
		menuToSlideOut.runAction(seq);
	}

	/**
	 * Slides the main store menu off screen and the curtains out, then calls
	 * finishExitingStore
	 */
	void SlideAllMenusOut() {
		// The main store menu moves to x = 2w + panel width, since (width*2)/2 is one panel width;
		// with an 800 screen and a 440 panel that is 2040.
		MLog.i("Store", "store menu = " + storeMenu.toString());

		CGPoint originalPosition = CGPoint.ccp(
				(s.width * 2 + (storePanel.getBoundingBox().size.width * 2) / 2),
				s.height / 2);
		CCMoveTo slideOutAnimation = CCMoveTo.action(.4f, originalPosition);

		// Create callback
		CCCallFuncN callback = CCCallFuncN.action(this, "finishExitingStore");

		CCSequence seq = CCSequence.actions(slideOutAnimation, callback);

		// The curtains move to minus half their width, which puts their right edge at the screen's
		// left edge.
		CCMoveTo curtainsSlideInAnimation = CCMoveTo.action(
				.4f,
				CGPoint.ccp(-storeCurtains.getBoundingBox().size.width / 2,
						s.height / 2));

		// Only the main store menu's move carries the finishExitingStore callback.
		mainStoreMenu.runAction(seq);
		storeCurtains.runAction(curtainsSlideInAnimation);

	}

	/*
	 * places all store menus just off the right edge of the screen
	 */
	void resetAllMenuPositions() {
		// The menu centre goes to w + panel/2; with 800 and 440 that is 1020, so the panel spans
		// 800 to 1240, just off screen.
		CGPoint startingPosition = CGPoint.ccp(s.width + storePanel.getBoundingBox().size.width / 2,
				s.height / 2);
		mainStoreMenu.setPosition(startingPosition);
		wardrobeSubmenu.setPosition(startingPosition);
		barberSubmenu.setPosition(startingPosition);
		assetMenu.setPosition(startingPosition);
		buyItemMenu.setPosition(startingPosition);
	}

	void EnterStoreAnimation() {
		resetAllMenuPositions();
		// Slides the main menu left by one panel width, from 1020 to 580 in that example, which is
		// w - panel/2, the on-screen centre loadMenu also uses.
		CCMoveTo slideInAnimation = CCMoveTo.action(.4f, CGPoint.ccp(
				mainStoreMenu.getPosition().x - storePanel.getBoundingBox().size.width,
				mainStoreMenu.getPosition().y));

		CCCallFuncN callback = CCCallFuncN.action(this, "finishEnteringStore");

		// Curtains start one half-width left of the screen and move to plus one half-width, fully
		// covering the left edge.
		storeCurtains.setPosition(-storeCurtains.getBoundingBox().size.width / 2,
				s.height * 0.5f);
		storeCurtains.setVisible(true);
		CCMoveTo curtainsSlideInAnimation = CCMoveTo.action(.4f, CGPoint.ccp(
				storeCurtains.getBoundingBox().size.width / 2, s.height * 0.5f));
		CCSequence.actions(curtainsSlideInAnimation, callback);

		storeCurtains.runAction(curtainsSlideInAnimation);
		mainStoreMenu.runAction(slideInAnimation);
	}

	/*
	 * initialize the store scroller
	 */
	void initStoreScroller() {
		// An empty parallax node; initStoreAssetMenu fills it and enterStore attaches it to the
		// layer.
		storeScroller = CCParallaxNode.node();
	}

	/**
	 * initializes storeScroller to hold store assets of the passed in Type
	 * 
	 * @param type
	 * @param columns
	 */
	void showStoreAssetMenu(CharacterAssets.AssetType type, int columns) {
		// Wraps the single type in an array for the array form.
		CharacterAssets.AssetType[] types = { type };
		showStoreAssetMenu(types, columns);
	}

	void showStoreAssetMenu(CharacterAssets.AssetType[] types, int columns) {
		// Scroll limits are reset so only this category's buttons define them.
		minHeightStore = 0;
		maxHeightStore = 0;
		// setup the scroller
		boolean newAssets = loadAllAssetsGivenType(types);
		// arrange the assets in a grid
		if (newAssets) {
			// A true result means no button of this category existed before, so the fresh buttons
			// are laid out and then loaded again; the first pass measured no positions and left
			// the limits at its ±999 start values, the second records real heights and sets the
			// quantity bubbles.
			alignChildrenOfThisMenuToGridPanelGivenNumColumns(assetMenu, columns);
			loadAllAssetsGivenType(types);
		}
		// adjust positions
		storeScroller.setPosition(0, minHeightStore);

		setCurrentStoreMenuToEnable(Tags.MamboTag.kTagStoreAssetMenu);
		// add the elements of the asset menu to the scroller

		addBackGroundPanelToParallaxNode(storeScroller);

		addShopsTitleToParallax(storeScroller);

		addBackButtonToMenu(assetMenuBackButton);
	}

	/**
	 * shows and enables the store menu matching the tag, hiding and disabling
	 * the others
	 * 
	 * @param tag
	 */
	void setCurrentStoreMenuToEnable(Tags.MamboTag tag) {
		// Each tag branch sets visibility and touch for every store menu; tags not listed only
		// re-enable the stats bar.
		StatsWrapper.event("Store menu - " + tag.name());
		if (tag == Tags.MamboTag.kTagStoreAssetMenu) {
			storeScroller.setVisible(true);
			assetMenu.setVisible(true);
			assetMenu.setIsTouchEnabled(true);
			assetMenuBackButton.setVisible(true);
			assetMenuBackButton.setIsTouchEnabled(true);
			buyItemMenu.setVisible(false);
			buyItemMenu.setIsTouchEnabled(false);
			wardrobeSubmenu.setVisible(false);
			wardrobeSubmenu.setIsTouchEnabled(false);
			barberSubmenu.setVisible(false);
			barberSubmenu.setIsTouchEnabled(false);
			mainStoreMenu.setVisible(false);
			mainStoreMenu.setIsTouchEnabled(false);
			storeScroller.setVisible(true);
		} else if (tag == Tags.MamboTag.kTagStoreMainMenu) {
			storeScroller.setVisible(false);
			assetMenu.setVisible(false);
			assetMenu.setIsTouchEnabled(false);
			assetMenuBackButton.setVisible(false);
			assetMenuBackButton.setIsTouchEnabled(false);
			buyItemMenu.setVisible(false);
			buyItemMenu.setIsTouchEnabled(false);
			wardrobeSubmenu.setVisible(false);
			wardrobeSubmenu.setIsTouchEnabled(false);
			barberSubmenu.setVisible(false);
			barberSubmenu.setIsTouchEnabled(false);
			mainStoreMenu.setVisible(true);
			mainStoreMenu.setIsTouchEnabled(true);
		} else if (tag == Tags.MamboTag.kTagStoreWardrobeSubmenu) {
			// This branch hides everything else but does not show the wardrobe itself;
			// showWardrobeSubmenu shows it before calling here.
			storeScroller.setVisible(false);
			assetMenu.setVisible(false);
			assetMenu.setIsTouchEnabled(false);
			assetMenuBackButton.setVisible(false);
			assetMenuBackButton.setIsTouchEnabled(false);
			buyItemMenu.setVisible(false);
			buyItemMenu.setIsTouchEnabled(false);
			barberSubmenu.setVisible(false);
			barberSubmenu.setIsTouchEnabled(false);
			mainStoreMenu.setVisible(false);
			mainStoreMenu.setIsTouchEnabled(false);
		} else if (tag == Tags.MamboTag.kTagStoreBuyItemMenu) {
			storeScroller.setVisible(false);
			assetMenu.setVisible(false);
			assetMenu.setIsTouchEnabled(false);
			assetMenuBackButton.setVisible(false);
			assetMenuBackButton.setIsTouchEnabled(false);
			buyItemMenu.setVisible(true);
			buyItemMenu.setIsTouchEnabled(true);
			wardrobeSubmenu.setVisible(false);
			wardrobeSubmenu.setIsTouchEnabled(false);
			barberSubmenu.setVisible(false);
			barberSubmenu.setIsTouchEnabled(false);
			mainStoreMenu.setVisible(false);
			mainStoreMenu.setIsTouchEnabled(false);
		} else if (tag == Tags.MamboTag.kTagStoreBarberSubmeu) {
			storeScroller.setVisible(false);
			assetMenu.setVisible(false);
			assetMenu.setIsTouchEnabled(false);
			assetMenuBackButton.setVisible(false);
			assetMenuBackButton.setIsTouchEnabled(false);
			buyItemMenu.setVisible(false);
			buyItemMenu.setIsTouchEnabled(false);
			wardrobeSubmenu.setVisible(false);
			wardrobeSubmenu.setIsTouchEnabled(false);
			barberSubmenu.setVisible(true);
			barberSubmenu.setIsTouchEnabled(true);
			mainStoreMenu.setVisible(false);
			mainStoreMenu.setIsTouchEnabled(false);
		}
		// re enable background user stats
		MLog.i("Store", "reload enable all mm touches 2");

		// The stats bar is shown and touchable after every switch.
		userstatsbar.setIsTouchEnabled(true);
		userstatsbar.setVisible(true);
	}

	/**
	 * loads the assets of each passed in type
	 * 
	 * @param t
	 *            ->the types of asset to load
	 * @return the result of loading the last type
	 */
	public boolean loadAllAssetsGivenType(CharacterAssets.AssetType[] t) {
		boolean newAssets = true;
		// Only the last type's result is returned; an empty array returns true.
		for (int i = 0; i < t.length; i++)
			newAssets = loadAssetType(t[i]);
		return newAssets;
	}

	public float getStartingHeightFromMenu(CCMenu menu) {
		// Tag 98765 marks the shops title; the asset menu has none, so the scroller's title is
		// used instead.
		CCNode shopsN = menu.getChildByTag(98765);
		if (shopsN == null)
			shopsN = storeScroller.getChildByTag(98765);
		// The grid starts below the title's bottom edge by 6% of the screen height; a title at y
		// 200 that is 40 high on a 480 screen gives 200 - 20 - 28.8 = 151.2.
		return (shopsN.getPosition().y - shopsN.getBoundingBox().size.height / 2 - 0.06f * s.height);
	}

	/*
	 * scale all children of the menu to fit the given number of columns and
	 * lay them out in a grid
	 */
	void alignChildrenOfThisMenuToGridPanelGivenNumColumns(CCMenu menu, int columnNum) { // columnNum max is 3, min is 1
		List<CCNode> nodes = menu.getChildren();

		// determines the two side margins
		float offSet = 0;
		// Side margin per column count: 2%, 6% or 10% of the screen width; other counts leave it
		// 0.
		switch (columnNum) {
		case 3:
			offSet = s.width * 0.02f;
			break;
		case 2:
			offSet = s.width * 0.06f;
			break;
		case 1:
			offSet = s.width * 0.1f;
			break;
		}

		float x = offSet; // set padding
		float y = 0;
		float y0 = getStartingHeightFromMenu(menu);

		int currentDisplayedNodes = 0;
		for (int i = 0; i < nodes.size(); i++) {
			CCNode node = nodes.get(i);
			// Skips hidden nodes and the title (98765), back button (93242442) and panel (98235)
			// tags, so only visible buttons take grid places.
			if (node.getVisible()
					&& (node.getTag() != 98765 && node.getTag() != 93242442 && node.getTag() != 98235)) {

				// Each node is scaled so its width is panel/columns - 2*offset; with a 440 panel,
				// three columns and an 800 screen that is 146.67 - 32 = 114.67.
				float scaleFactor = ((storePanel.getBoundingBox().size.width / columnNum) - 2 * offSet)
						/ node.getContentSize().width;
				node.setScale(scaleFactor);

				float nHeight = nodes.get(i).getBoundingBox().size.height;
				float nWidth = nodes.get(i).getBoundingBox().size.width;
				// For three columns the first node of a row goes at -nWidth and each next one
				// moves by nWidth + offset, so with 114.67 and 16 the x values are -114.67, 16 and
				// 146.67.
				if (columnNum == 3) {
					// if menu is 3 columns wide
					switch (currentDisplayedNodes % 3) {
					// A new row starts half a node below y0 on the first row and one node plus the
					// margin lower on each later row.
					case 0: // first children of each row
						x = -nWidth;
						if (currentDisplayedNodes == 0)
							y = y0 - nHeight / 2;
						else
							y -= nHeight + offSet;
						break;
					case 1: // 2nd children of each row
						x += nWidth + offSet;
						break;
					case 2: // 3rd children of each row
						x += nWidth + offSet;
						break;
					}
				} else if (columnNum == 2) {
					// if menu is 2 columns wide
					switch (currentDisplayedNodes % 2) {
					case 0: // 1st children of each row
						x = -nWidth / 2;
						if (currentDisplayedNodes == 0)
							y = y0 - offSet - nHeight / 2;
						else
							y -= nHeight + offSet;
						break;
					case 1: // 2nd children of each row
						x += 2 * offSet + nWidth;
						break;
					}
				} else if (columnNum == 1) {
					// if menu is 1 columns wide
					x = offSet / 5;
					// A single column keeps x at a fifth of the margin and steps down row by row.
					if (currentDisplayedNodes == 0)
						y = y0 - offSet - nHeight / 2;
					else
						y -= nHeight + offSet;
				}
				node.setPosition(x, y);
				currentDisplayedNodes++;
			}
		}
	}

	/**
	 * Creates the title once with tag 98765 and near-zero parallax ratios so it stays fixed while
	 * the scroller moves; later calls only show it again.
	 */
	void addShopsTitleToParallax(CCParallaxNode node) {
		CCNode shopsN = node.getChildByTag(98765);
		if (shopsN != null) {
			shopsN.setVisible(true);
		} else {
			CCSprite shopsB = CCSprite.sprite("mm_shops.png", true);
			shopsB.setScaleX((storePanel.getBoundingBox().size.width - s.width * 0.06f)
					/ shopsB.getBoundingBox().size.width);
			shopsB.setScaleY(statsBackgroundHeight * 0.78f / shopsB.getBoundingBox().size.height);
			shopsB.setTag(98765);
			float rightEdge = s.width - storePanel.getBoundingBox().size.width / 2;
			node.addChild(shopsB, -1, 0.00001f, 0.0000001f, rightEdge + s.width
					* 0.02f, s.height - shopsB.getBoundingBox().size.height / 2
					- s.height * 0.02f);
		}
	}

	/**
	 * The menu version of the title is always left hidden; its position is still read by
	 * getStartingHeightFromMenu to start the grid.
	 */
	void addShopsTitleToMenu(CCMenu menu) {
		CCNode shopsN = menu.getChildByTag(98765);
		if (shopsN != null) {
			shopsN.setVisible(false);
			shopsN.setPosition(0 + s.width * 0.01f, s.height / 2
					- shopsN.getBoundingBox().size.height / 2 - s.height * 0.02f);
		} else {
			CCSprite shops = CCSprite.sprite("mm_shops.png", true);
			CCMenuItemSprite shopsB = CCMenuItemSprite.item(shops, shops);
			shopsB.setScaleAsPercentPWidth(0.43f);
			shopsB.setPosition(s.width * 0.01f, s.height / 2
					- shopsB.getBoundingBox().size.height / 2 - s.height * 0.02f);
			shopsB.setTag(98765);
			shopsB.setVisible(false);
			menu.addChild(shopsB, 104);
		}
	}

	/**
	 * The main menu uses its own title image under tag 9876523, shown and drawn at z 99999999.
	 */
	void addShopsTitleToMAINMenu(CCMenu menu) {
		CCNode shopsN = menu.getChildByTag(9876523);
		if (shopsN != null) {
			shopsN.setVisible(true);
			shopsN.setPosition(0 + s.width * 0.02f, s.height * 0.27f);
		} else {
			CCSprite shops = CCSprite.sprite("shops.png", true);
			CCMenuItemSprite shopsB = CCMenuItemSprite.item(shops, shops);
			shopsB.setScaleAsPercentPWidth(0.44f);
			shopsB.setPosition(s.width * 0.02f, s.height * 0.27f);
			shopsB.setTag(9876523);
			shopsB.setVisible(true);
			menu.addChild(shopsB, 99999999);
		}
	}

	/**
	 * The lookup always checks storeScroller while the add goes to node; every call in this class
	 * passes storeScroller.
	 */
	void addBackGroundPanelToParallaxNode(CCParallaxNode node) {
		CCNode panelN = storeScroller.getChildByTag(98235);
		if (panelN != null) {
			panelN.setVisible(true);
			MLog.i("Store", "background panel pos = " + panelN.getPosition().toString());
		} else {
			CCSprite panelB = CCSprite.sprite("store_panel.png", true);
			panelB.setScaleX(0.55f * s.width / panelB.getBoundingBox().size.width);
			panelB.setScaleY(s.height / panelB.getBoundingBox().size.height);
			panelB.setTag(98235);
			node.addChild(panelB, -2, 0.00001f, 0.0001f, s.width - storePanel.getBoundingBox().size.width / 2,
					s.height / 2);
		}
	}

	/**
	 * Wraps storePanel in a disabled item tagged 98235 so the panel draws behind the menu without
	 * taking taps; later calls recentre and show the existing one.
	 */
	void addBackGroundPanelToMenu(CCMenu menu) {
		CCNode panelN = menu.getChildByTag(98235);
		if (panelN != null) {
			panelN.setVisible(true);
			panelN.setPosition(0, 0);
		} else {
			CCMenuItemSprite panelB = CCMenuItemSprite.item(storePanel, storePanel);
			panelB.setScaleX(0.55f * s.width / panelB.getBoundingBox().size.width);
			panelB.setScaleY(s.height / panelB.getBoundingBox().size.height);
			panelB.setPosition(0, 0);

			panelB.setIsEnabled(false);

			panelB.setTag(98235);
			menu.addChild(panelB);
		}
	}

	/**
	 * Same as the one-argument form but adds the panel at z, which initMainStoreMenu uses to put
	 * it behind the buttons.
	 */
	void addBackGroundPanelToMenu(CCMenu menu, int z) {
		CCNode panelN = menu.getChildByTag(98235);
		if (panelN != null) {
			panelN.setVisible(true);
			panelN.setPosition(0, 0);
		} else {
			CCMenuItemSprite panelB = CCMenuItemSprite.item(storePanel, storePanel);
			panelB.setScaleX(0.55f * s.width / panelB.getBoundingBox().size.width);
			panelB.setScaleY(s.height / panelB.getBoundingBox().size.height);
			panelB.setPosition(0, 0);

			panelB.setIsEnabled(false);

			panelB.setTag(98235);
			menu.addChild(panelB, z, 98235);
		}
	}

	/**
	 * Created once per menu under kTagStoreExitButton; y = -h/2 + half the button height + 5% of
	 * h, keeping it a small gap above the bottom.
	 */
	void addExitButtonToMenu(CCMenu menu) {

		CCNode exitButton = menu.getChildByTag(Tags.MamboTag.kTagStoreExitButton);
		if (exitButton != null) {
			exitButton.setVisible(true);
			exitButton.setScaleAsPercentPWidth(0.43f);
			exitButton.setPosition(s.width * 0.01f,
					-s.height / 2 + exitButton.getBoundingBox().size.height
					/ 2 + s.height * 0.05f);
		} else {
			CCSprite exit = CCSprite.sprite("exit_button.png", true);
			CCSprite exit_pressed = CCSprite.sprite("exit_button1.png", true);
			CCMenuItemSprite exitB = CCMenuItemSprite.item(exit, exit_pressed, this,
					"exitStoreWithAnimation");
			exitB.setScaleAsPercentPWidth(0.43f);
			exitB.setPosition(s.width * 0.01f, -s.height / 2
					+ exitB.getBoundingBox().size.height / 2 + s.height * 0.05f);
			menu.addChild(exitB, 108, Tags.MamboTag.kTagStoreExitButton);
		}
	}

	// used to add the back button to any submenu
	void addBackButtonToMenu(CCMenu menu) {

		// Tag 93242442 marks the back button; one is created per menu at y = -h/2.2, about 45% of
		// the height below centre, and later calls only show it.
		CCMenuItemSprite backButton = (CCMenuItemSprite) menu.getChildByTag(93242442);
		if (backButton != null) {
			backButton.setVisible(true);
			MLog.i("Store", "adding backbutton, backbutton has been created for this menu. ");
		} else {

			MLog.i("Store", "adding backbutton, backbutton node has not been created for this menu. ");
			CCSprite back = CCSprite.sprite("back_button.png", true);
			CCSprite back_pressed = CCSprite.sprite("back_button1.png", true);
			CCMenuItemSprite backB = CCMenuItemSprite.item(back, back_pressed, this,
					"storeBackButtonPressed");
			backB.setScaleAsPercentPWidth(0.44f);
			backB.setPosition(0.01f * s.width, -s.height
					/ (float) 2.2);
			backB.setTag(93242442);
			menu.addChild(backB, 999999999, 93242442);
		}
	}

	/**
	 * loads the menu stored in the sender's user data, exits the old one and
	 * slides the new menu in
	 */
	public void SlideNewMenuInCallback(Object sender) {
		// The sender is the menu slid out by SlideOneMenuInAndOtherOut, which stored the target
		// enum as its user data.
		CCMenu previousM = (CCMenu) sender;
		MainMenuBase.StoreMenu newStore = (MainMenuBase.StoreMenu) previousM.getUserData();

		CCMenu menuToSlideIn = getMenuFromEnum(newStore);

		// loadMenu already places the menu at the centre the slide below moves it to.
		loadNewMenuAndExitOld(newStore);

		// Create slide-in animation for the new menu
		CGPoint originalPosition = CGPoint.ccp((s.width - (storePanel
				.getBoundingBox().size.width / 2)), s.height / 2);
		CCMoveTo slideInAnimation = CCMoveTo.action(.4f, originalPosition);

		menuToSlideIn.runAction(slideInAnimation);
	}

	/**
	 * Assets swap menu for its commerce functionality 
	 */
	void addCurrentItemToBuyItemMenu(CharacterAssets.AssetType t,String ss)
	{
		//look up whether the buy asset item menu already holds a button for this item
		int tag = AssetList.getAssetUniqueId(t, ss);
		// Tag is the asset's unique id, so each asset gets at most one preview button in the
		// panel.
		CCNode node = buyItemMenu.getChildByTag(tag);
		
		

		/** Header type information to tell what kind of asset we're looking at */
		CCMenuItemLabel header = (CCMenuItemLabel)buyItemMenu.getChildByTag(11124);
		// The header always shows the asset's name from AssetList.
		String name = AssetList.getAssetNameList(t, ss);
		header.setString(name);

		/** Main Description pertaining to the asset. */
		CCMenuItemLabel mainDescription = (CCMenuItemLabel)buyItemMenu.getChildByTag(11125);
		String details = AssetList.getAssetDescriptionList(t, ss);

		/** Quantity and damage information for guns and items */
		CCMenuItemLabel itemQuantity = (CCMenuItemLabel)buyItemMenu.getChildByTag(MamboTag.kTagSubDescription);
		CCMenuItemLabel gunMaxAmmo = (CCMenuItemLabel)buyItemMenu.getChildByTag(MamboTag.kTagSubDescription1);
		CCMenuItemLabel damageInfo = (CCMenuItemLabel)buyItemMenu.getChildByTag(MamboTag.kTagSubDescription2);
		
		// The second sub-line always shows the asset's description from AssetList.
		gunMaxAmmo.setString( AssetList.getAssetDescriptionList( t, ss ) );
		
		//bullet damage and health gained for items
		int playerLevel = app.getLevel();
		// Item damage text uses the ammo damage of the player's current level; with ammoDamage 12,
		// exploding bullets read "+12 damage per bullet".
		String levelString = String.valueOf(playerLevel);
		LevelInfo lInfo = Levels.getLevelInfo(levelString);
		int aDamage = lInfo.ammoDamage;				
		boolean HealthItem = false; //does the item add health ?
		// Only special items get the pack size and effect lines below; other frame names in this
		// branch keep the previous text.
		if( t.toString().equalsIgnoreCase("tItem") )
		{
			if( ss.equalsIgnoreCase("health-major.png") )
			{
				HealthItem = true;
				mainDescription.setString( "Sold Individually" );
				itemQuantity.setString( "+50% health" );
			}
			else if( ss.equalsIgnoreCase("health-minor.png") )
			{
				HealthItem = true;
				mainDescription.setString( "Sold Individually" );
				itemQuantity.setString( "+25% health" );
			}
			else if( ss.equalsIgnoreCase("exploding-bullets.png") )
			{
				mainDescription.setString( "6 pack" );
				itemQuantity.setString( "+" + String.valueOf(aDamage) + " damage per bullet" );
			}
			else if( ss.equalsIgnoreCase("poison-bullets.png") )
			{
				mainDescription.setString( "3 pack" );
				itemQuantity.setString( "+" + String.valueOf(aDamage) + " damage every 5 seconds");
			}
			else if( ss.equalsIgnoreCase("antidote.png") )
			{
				HealthItem = true;
				mainDescription.setString( "Sold Individually" );
				itemQuantity.setString(" ");
			}
			
			//resize the text so that it fits to the popup
			CCLabel lab = CCLabel.fitLabelToSize((CCLabel)mainDescription.getLabel(), CGSize.make(s.width*.38f,s.height));
			// Each label is refitted after its text changes so it stays inside the panel.
			mainDescription.setLabel(lab);
			mainDescription.setColor(ccColor3B.ccBLACK);
			
			CCLabel lab2 = CCLabel.fitLabelToSize((CCLabel)itemQuantity.getLabel(), CGSize.make(s.width*.48f,s.height));
			itemQuantity.setLabel(lab2);
			
			CCLabel lab3 = CCLabel.fitLabelToSize((CCLabel)gunMaxAmmo.getLabel(), CGSize.make(s.width*.48f,s.height));
			gunMaxAmmo.setLabel(lab3);
			
			//healing items are shown in blue, damage items in red
			if( HealthItem )
			{
				// Healing items show their lines in blue and damage items in red.
				itemQuantity.setColor( ccColor3B.ccBLUE );
				gunMaxAmmo.setColor( ccColor3B.ccBLUE );
			}
			else
			{
				itemQuantity.setColor( ccColor3B.ccRED );
				gunMaxAmmo.setColor( ccColor3B.ccRED );
			}
		}
		
		//report information for players weapons
		GunType gt = AssetList.getGunType( t, ss );
		// Guns use the description from AssetList as the main line.
		if( gt!=null )
		{
			mainDescription.setString( details );

			AssetList.getGunHitPoints(t, ss);
			int qty = (int)AssetList.getMaxAmmo(t, ss);

			String qtxt = "";
			switch (gt)
			{
			case tPistol:
				qtxt = String.valueOf(qty) + " bullets";
				break;

			case tShotgun:
				qtxt = String.valueOf(qty) + " shells";
				break;

			case tRifle:
				qtxt = String.valueOf(qty) + " rounds";
				break;
			}
		}	

		//if the item exists in the buy asset item menu, then activate it and return because we don't need to create a new one
		if( node!=null )
		{
			// An existing preview button is simply shown again instead of being rebuilt.
			node.setVisible(true);
			return;
		}
		
		//create a smaller, new button menu item to add to the buy asset item
		CCSprite s = CCSprite.sprite(AssetList.getAssetButtonSpriteIds(t, ss), true);
		// New preview buttons are scaled to one ninth of the screen height and placed at 2% of the
		// width and 10% of the height.
		CCMenuItemSprite menuItem = CCMenuItemSprite.item(s,s);
		menuItem.setScaleAsPercentPHeight(0.11111f);
		buyItemMenu.addChild(menuItem, 106, tag);
		

		if( details.length()<2 )
		{
			menuItem.setPosition(0.02f*this.s.width,0.1f*this.s.height);
		}
		else
		{    
			menuItem.setPosition(0.02f*this.s.width,0.1f*this.s.height);
		}
	}

	
	//callback which is called from all other menus that, if not selecting an item, go back 
	//to the main menu scene
	public void storeBackButtonPressed(Object sender)
	{
		// Gun-list decorations are hidden first whatever the current menu, since they belong to
		// the layer rather than a menu.
		removeGunsIU();
		StatsWrapper.event( "Store - BackButtonPressed" );
		// Each menu returns to its parent: categories to barber, wardrobe or storeMain, store guns
		// to storeMain and own guns to the store guns; storeMain leaves the store for the main
		// menu layer.
		switch(storeMenu)
		{
				case specialItem:
					loadNewMenuAndExitOld(StoreMenu.storeMain);
					break;
    				case storeMain:
    					activity.startLayer(MamboTag.kTagMainMenuLayer, true);
    					break;
    				case wardrobe:
    					loadNewMenuAndExitOld(StoreMenu.storeMain);
    					break;
    				case barber:
    					loadNewMenuAndExitOld(StoreMenu.storeMain);
    					break;
    				case skintone:
    					loadNewMenuAndExitOld(StoreMenu.barber);
    					break;
    				case eyes:
    					loadNewMenuAndExitOld(StoreMenu.barber);
    					break;	
    				case hair:
    					loadNewMenuAndExitOld(StoreMenu.barber);
    					break;
    				case facialhair:
    					loadNewMenuAndExitOld(StoreMenu.barber);
    					break;
    				case mouth:
    					loadNewMenuAndExitOld(StoreMenu.barber);
    					break;
    				case guns:
    					loadNewMenuAndExitOld(StoreMenu.storeMain);
    					break;
    				case myGuns:
    					loadNewMenuAndExitOld(StoreMenu.guns);
    					break;
    				case hats:
    					loadNewMenuAndExitOld(StoreMenu.wardrobe);
    					break;
    				case belts:
    					loadNewMenuAndExitOld(StoreMenu.wardrobe);
    					break;
    				case boots:
    					loadNewMenuAndExitOld(StoreMenu.wardrobe);
    					break;
    				case glasses:
    					loadNewMenuAndExitOld(StoreMenu.wardrobe);
    					break;
    				case neckwear:
    					loadNewMenuAndExitOld(StoreMenu.wardrobe);
    					break;
    				case shirts:
    					loadNewMenuAndExitOld(StoreMenu.wardrobe);
    					break;
    				case jackets:
    					loadNewMenuAndExitOld(StoreMenu.wardrobe);
    					break;
    				case suspenders:
    					loadNewMenuAndExitOld(StoreMenu.wardrobe);
    					break;
    				case pants:
    					loadNewMenuAndExitOld(StoreMenu.wardrobe);
    					break;
    				case vests:
    					loadNewMenuAndExitOld(StoreMenu.wardrobe);
    					break;
    				case individualItem:
    					// A pending item is cancelled with the table stored on the cancel button
    					// (tag 11122), which reverts a preview that was not bought.
    					cancelPurchaseCallback((Hashtable<String,String>)buyItemMenu.getChildByTag(11122).getUserData());
    					break;
		}
	}

	public boolean loadAssetType(AssetType t)
	{
		//get all the items relating to all assets of this type
		TreeMap<String,AssetListItem> tmap = AssetList.getAssetListItemTree( t );


		//get all the assets from the characters
		CharacterAssets assets = app.getCharacterAssets();
		// The player's asset data supplies owned quantities by frame name.
		Asset spr = assets.getAsset(t);

		
		// Stays true only when no button for this type existed yet; any existing button turns it
		// false.
		boolean createasset = true;
		
		float largestHeight = -999;
		float smallestHeight=999;
		
		// Sized for every entry, but only entries that pass the device filter take a slot.
		CCMenuItemSprite[] mymenu = new CCMenuItemSprite[tmap.size()];
		
		int currIndex = 0;

		// Free types never show the owned check mark.
		boolean freeItems = false;
			for(int i = 0; i < freeTypes.length; i++)
			{
				if(t == freeTypes[i])
					freeItems = true;
			}
			
		// TreeMap iteration goes in sorted key order, so buttons appear ordered by sprite name.
		for ( Entry<String, AssetListItem> e : tmap.entrySet()) 
		{ 
		    AssetListItem it = e.getValue();
		    String spriteName = e.getKey( );
		    int resourceId = it.uid;
		    int quantity = spr.returnOwnedQuantityGivenFrameName(spriteName);
		    boolean locked = false;

			// An item is locked while its required level is above the player's.
			if(it.level > this.app.getLevel())
			{
				locked = true;
			}
		    
		    //skip items that are exclusive to other devices
		    String deviceColors[] = it.exclusive_device.split(";");
		    // exclusive_device is a semicolon-separated device list; an empty value keeps the item
		    // for every device, otherwise Build.DEVICE must be in the list.
		    ArrayList<String> deviceArrayList = new ArrayList(Arrays.asList(deviceColors));
		    
		    if( it.exclusive_device.equals("") || deviceArrayList.contains( Build.DEVICE) )
		    {
		    	// The default frame always counts as owned and unlocked.
		    	if(AssetList.getDefaultFrame(t).equalsIgnoreCase(spriteName))
		    	{
		    		quantity = 1;
		    		locked = false;
		    	}
		    	
			    CCNode tempsprite = assetMenu.getChildByTag(resourceId);
			    
			    //if the button already exists then show it and refresh its icons
			    if(tempsprite != null)
			    {
			    	// The button top is its y plus its height; the largest and smallest tops feed
			    	// the scroll limits computed after the loop.
			    	float currentHeight = tempsprite.getPosition().y+tempsprite.getBoundingBox().size.height;
			    	MLog.i("Store", "xxx- height = " + currentHeight );
			    	if(largestHeight < currentHeight)
			    	{
			    		largestHeight = currentHeight;
			    	}
			    	
			    	if(smallestHeight > currentHeight)
			    	{
			    		smallestHeight = currentHeight;
			    	}
			    	
			    	tempsprite.setVisible(true);
			    	// Unlocking removes the lock icon once the player reaches the level.
			    	if(!locked){
						CCNode tempnode = tempsprite.getChildByTag(MamboTag.kStoreItemLockedIcon);
						if(tempnode != null)
						{
							tempsprite.removeChildByTag(MamboTag.kStoreItemLockedIcon, true);
						}
			    	}
					CCNode nLock = tempsprite.getChildByTag(MamboTag.kStoreItemOwnedIcon);
					CCNode nBox = tempsprite.getChildByTag(MamboTag.kStoreItemOwnedQuantity);
					CCLabel quantityLabel = (CCLabel)tempsprite.getChildByTag(MamboTag.kStoreItemOwnedQuantityLabel);
					quantityLabel.setString(""+quantity);
								    	
			    	// The check mark shows only for owned, non-free, non-item assets.
			    	if( quantity<1 || freeItems || t.name().equals("tItem") )
			    	{
			    		nLock.setVisible(false);
			    	}else
			    	{
			    		nLock.setVisible(true);
			    	}
			    	
			    	// Only special items show the quantity bubble and label.
			    	if( t.name().equals("tItem") )
			    	{
			    		nBox.setVisible(true);
				    	quantityLabel.setVisible(true);
			    	}else
			    	{
			    		nBox.setVisible(false);
				    	quantityLabel.setVisible(false);
			    	}
			    	
					createasset = false;						
			    }
			    else
			    {
					MLog.i("Store", "sprite = " + it.spriteFrame );
					CCSprite sprite;
					// A missing sprite is rethrown as a CustomExceptionList exception naming the
					// sprite frame.
					try{
						sprite	= CCSprite.sprite(it.buttonSpriteId, true);
					}
					catch(Exception ex){
						throw new CustomExceptionList.BadDropboxNameException("couldnt find file: "+it.spriteFrame);
					}
				
					mymenu[currIndex] = CCMenuItemSprite.item(sprite,sprite,this,"swapAsset");

					mymenu[currIndex].setScaleAsPercentPHeight(0.111111f);	

					// swapAsset reads the frame name and type name from this table.
					Hashtable<String,String> dummy = new Hashtable<String,String>(5);				
					String currentIndex = spriteName;
					dummy.put("ImageIndexKey", currentIndex);
					dummy.put("AssetTypeKey", t.name());
					mymenu[currIndex].setUserData(dummy);
					
					
					//set the asset as owned
					CCSprite nLock = CCSprite.sprite("button-check.png",true);	
					// The check mark sits at the bottom-right of the button, scaled to 8% of the
					// screen width.
					nLock.setScaleAsPercentPWidth(.08f);
					CGSize csize = sprite.getContentSize();
					nLock.setPosition(csize.width-10, 10);
					mymenu[currIndex].addChild(nLock,10,MamboTag.kStoreItemOwnedIcon);

					//default starting quantity to 1
					CCSprite bubbleBox = CCSprite.sprite("item-count.png", true);
					bubbleBox.setScaleAsPercentPWidth(0.08f);
					csize = sprite.getContentSize();
					bubbleBox.setPosition(csize.width-10, 10);
					mymenu[currIndex].addChild(bubbleBox,10, MamboTag.kStoreItemOwnedQuantity);
					
					//show quantity in the Label
					CCLabel quantityLabel = CCLabel.makeLabel("1", "DroidSerif-Regular.ttf", 20);
					quantityLabel = CCLabel.fitLabelToSize(quantityLabel, csize);
					quantityLabel.setColor(ccColor3B.ccWHITE);
					quantityLabel.setPosition(bubbleBox.getPosition());
					mymenu[currIndex].addChild(quantityLabel,10, MamboTag.kStoreItemOwnedQuantityLabel);
					
					// The check mark starts hidden for unowned items and free types; a second pass
					// through the existing-button branch sets the bubble's visibility too.
					if( quantity>0 || freeItems )
					{
						nLock.setVisible(false);
					}
					
					
					//the item is locked
					if( locked )
					{
						// The lock icon goes at the bottom-left and keeps the required level as
						// its user data.
						CCSprite lockSprite = CCSprite.sprite("button-lock.png", true);
						lockSprite.setScaleAsPercentPWidth(.08f);
						lockSprite.setPosition(10,10);
						lockSprite.setUserData(it.level);
						mymenu[currIndex].addChild(lockSprite,999999999,MamboTag.kStoreItemLockedIcon);
					}
					
					assetMenu.addChild(mymenu[currIndex],103,resourceId);
			   }
			    currIndex++;
		    }	
		}			
		
		// Example: tops of 100 and -300 on a 480 screen give min = -100 + 240 - 62.4 = 77.6 and
		// max = 300 - 62.4 = 237.6; with no existing buttons the ±999 start values leave min above
		// max.
		minHeightStore=-largestHeight+(this.s.height/2.f)-(.13f*this.s.height);
		maxHeightStore=-smallestHeight-(.13f*this.s.height);
		return createasset;
	}
	
	/**
	 * Items are made visible before the grid layout because the layout skips hidden nodes; the
	 * panel, title and back button are then reused.
	 */
	void showWardrobeSubmenu()
	{
		StatsWrapper.event( "Store - showWardrobeSubmenu" );
		changeVisibilityOfMenuItems(wardrobeSubmenu,true);
		this.alignChildrenOfThisMenuToGridPanelGivenNumColumns(wardrobeSubmenu, 3);

    	setCurrentStoreMenuToEnable(MamboTag.kTagStoreWardrobeSubmenu);
        addBackGroundPanelToMenu(wardrobeSubmenu);
        addShopsTitleToMenu(wardrobeSubmenu);
        addBackButtonToMenu(wardrobeSubmenu);
	}


	/**
	 * Same order as the wardrobe: show, lay out in three columns, enable, then reuse panel, title
	 * and back button.
	 */
	void showBarberSubmenu()
	{
		StatsWrapper.event( "Store - showBarberSubmenu" );
		changeVisibilityOfMenuItems(barberSubmenu,true);
		this.alignChildrenOfThisMenuToGridPanelGivenNumColumns(barberSubmenu, 3);
    	setCurrentStoreMenuToEnable(MamboTag.kTagStoreBarberSubmeu);
        addBackGroundPanelToMenu(barberSubmenu);
        addShopsTitleToMenu(barberSubmenu);
        addBackButtonToMenu(barberSubmenu);
	}

	
	/**
	 * callback called from all swap asset action sprites, which switches the asset in the asset object's data
	 */
	public void swapAsset(Object sender)
	{
		// Asset button callback: equips the asset as a preview, opens the detail panel and decides
		// whether it is offered for sale or only shown as owned.
		CCMenuItemSprite menuItem = (CCMenuItemSprite)sender;
		
		Hashtable<String,String> dummy = (Hashtable<String,String>)menuItem.getUserData();
		String imageKey = dummy.get("ImageIndexKey");
		String assetTypeKey = dummy.get("AssetTypeKey");
		
		
		AssetType t = CharacterAssets.getAssetTypeFromString(assetTypeKey);
		CharacterAssets sprite = app.getCharacterAssets();
		Asset spr = sprite.getAsset(t);
		//locked items can still be previewed
		int level = spr.spriteFrameIds.get(imageKey).level;
		// An asset counts as purchased when its owned quantity is above zero or it is the default
		// frame.
		boolean purchased = false;
		
		if(spr.returnOwnedQuantityGivenFrameName(imageKey) > 0)
		{
			purchased = true;
		}
		
		if(AssetList.getDefaultFrame(t).equalsIgnoreCase(imageKey))
		{
			purchased = true;
		}
		
		MLog.i("Store", "item is not locked");
		StatsWrapper.event( "Store - swap asset", "asset", t.name(), "asset_index", imageKey );
		// Remembered before setAsset so a cancel can restore it.
		oldIndex = spr.getCurrentImageIndex();//get the old index to replace in the network server if an item is bought
		sprite.setAsset(t, imageKey);
		refreshCharacterSprite();
		
		MLog.i("Store", "item has not been purchased");
		

		currType = t;
		// Set before the switch because loadMenu's individualItem case builds the panel from
		// currType and currIndex.
		currIndex = imageKey;
		
		loadNewMenuAndExitOld(StoreMenu.individualItem);
		
		CCMenuItemSprite buy = (CCMenuItemSprite)buyItemMenu.getChildByTag(11123);
		CCMenuItemSprite cancel = (CCMenuItemSprite)buyItemMenu.getChildByTag(11122);
		CCMenuItemSprite back = (CCMenuItemSprite)buyItemMenu.getChildByTag(MamboTag.kTagBackFromIndividualAsset);
		CCMenuItemLabel description = (CCMenuItemLabel)buyItemMenu.getChildByTag(11125);
		CCMenuItemLabel damageQuantity = (CCMenuItemLabel)buyItemMenu.getChildByTag(MamboTag.kTagSubDescription);
		CCMenuItemLabel gunMaxAmmo = (CCMenuItemLabel)buyItemMenu.getChildByTag(MamboTag.kTagSubDescription1);
		CCMenuItemLabel damageInfo = (CCMenuItemLabel)buyItemMenu.getChildByTag(MamboTag.kTagSubDescription2);
		
		GunType gt = AssetList.getGunType( t, imageKey );
		Log.i("Store", "t.toString()" + t.toString());
		// Guns show all four text lines, special items three, and other assets none.
		if( gt!=null )
		{
			description.setVisible(true);
			damageQuantity.setVisible(true);
			gunMaxAmmo.setVisible(true);
			damageInfo.setVisible(true);
		}
		else if( t.toString().equalsIgnoreCase("tItem") )
		{
			description.setVisible(true);
			damageQuantity.setVisible(true);
			gunMaxAmmo.setVisible(true);
		}
		else
		{
			description.setVisible(false);
			damageQuantity.setVisible(false);
			gunMaxAmmo.setVisible(false);
			damageInfo.setVisible(false);
		}
		
		// Owned non-item assets show only the back button, and the change is sent to the network
		// at once since no purchase follows.
		if(purchased && !currType.toString().equalsIgnoreCase("tItem"))
		{
			StatsWrapper.event( "Store - load bought asset", "asset_index", imageKey );
			back.setVisible(true);
			buy.setVisible(false);
			cancel.setVisible(false);
			//save the old asset to the network just to finalize this change
			sprite.replaceAssetOnNetwork(t, oldIndex, imageKey);
			return;
		}
		
		StatsWrapper.event( "Store - load asset", "asset_index", imageKey );
		// For items still for sale, buy and cancel stay as showPurchaseItemInfo left them.
		back.setVisible(false);
	}

	/**
	 * Fills the detail panel for a non-gun asset: shows the fixed widgets, writes the text, sets
	 * both prices and attaches the item's data table to buy, cancel and back.
	 */
	void showPurchaseItemInfo(CharacterAssets.AssetType assetType, String index){

		addBackGroundPanelToMenu(buyItemMenu);

		addShopsTitleToMenu(buyItemMenu);

		
		// Re-shows all nine fixed widgets, including price icons an earlier item may have hidden.
		for(int i = 11121; i<=11129; i++){
			buyItemMenu.getChildByTag(i).setVisible(true);
		}

		addCurrentItemToBuyItemMenu(assetType, index);
		
		itemNonPrems = AssetList.getAssetPriceGold(assetType, index); 
		Log.i("Store", "itemNonPrems : "+itemNonPrems);


		
		// Special items replace the AssetList gold price with the level-based one.
		if(assetType.equals(CharacterAssets.AssetType.tItem)){
			setSpecialItemPrice(index);
			Log.i("Store", "itemNonPrems : "+itemNonPrems);
		}

		itemPrems = AssetList.getAssetPriceJewels(assetType, index);

		CCMenuItemLabel currencylabel = (CCMenuItemLabel) buyItemMenu.getChildByTag(11127);

		// NumberFormat uses the default locale's grouping, for example 1500 shows as "1,500" in
		// English; a zero price hides the amount and its icon.
		if(itemNonPrems>0){
			currencylabel.setString(String.valueOf(NumberFormat.getInstance().format((itemNonPrems))));
		}else{
			currencylabel.setVisible(false);
			 
			((CCMenuItemSprite) buyItemMenu.getChildByTag(11126)).setVisible(false);
		}

		CCMenuItemLabel jewelLabel = (CCMenuItemLabel) buyItemMenu.getChildByTag(11129);

		if(itemPrems>0){
			jewelLabel.setString(String.valueOf(NumberFormat.getInstance().format((itemPrems))));
		}else{
			jewelLabel.setVisible(false);
			((CCMenuItemSprite) buyItemMenu.getChildByTag(11128)).setVisible(false);
		}

		int assetLevel = AssetList.getAssetLevel(assetType, index);		
		
		CCMenuItemSprite buyButton = (CCMenuItemSprite) buyItemMenu.getChildByTag(11123);
		buyButton.setVisible(true);
		CCMenuItemSprite cancelButton = (CCMenuItemSprite) buyItemMenu.getChildByTag(11122);
		cancelButton.setVisible(true);
		CCMenuItemSprite backButton = (CCMenuItemSprite) buyItemMenu.getChildByTag(Tags.MamboTag.kTagBackFromIndividualAsset);
		
		// purchaseItemCallback reads all three entries: frame name, type name and required level.
		Hashtable<String, String> data = new Hashtable<String, String>(5);
		data.put("ImageIndexKey", index);
		data.put("AssetTypeKey", assetType.name());
		data.put("assetLevel", ""+assetLevel);
		
		
		buyButton.setUserData(data);
		cancelButton.setUserData(data);
		backButton.setUserData(data);

		// Marks this item as pending so leaving without buying reverts the preview.
		currentItemToBeSwapped = data;
		
		setCurrentStoreMenuToEnable(Tags.MamboTag.kTagStoreBuyItemMenu);

	}
	
	/**
	 * Sets the coin price for a special item from the player's level; antidote and both bullet
	 * types share ammo_pack_price, and any other frame name leaves the price unchanged.
	 */
	public void setSpecialItemPrice(String frameName){
		
		app = (AppState)  activity.getApplicationContext();
		int level = app.getLevel();
		String levelString = String.valueOf(level);

		LevelInfo levelInf = Levels.getLevelInfo(levelString);
		
		Log.i("Store", "frameName tItem:" + frameName);
	
		if(frameName.equalsIgnoreCase("health-major.png")){
			itemNonPrems = (int) levelInf.large_health_price;
		}else if(frameName.equalsIgnoreCase("health-minor.png")){
			itemNonPrems = (int) levelInf.small_health_price;
		}else if(frameName.equalsIgnoreCase("exploding-bullets.png")){
			itemNonPrems = (int) levelInf.ammo_pack_price;
			Log.i("Store", "levelInf.ammo_pack_price : "+levelInf.ammo_pack_price);
		}else if(frameName.equalsIgnoreCase("poison-bullets.png")){
			itemNonPrems = (int) levelInf.ammo_pack_price;
		}else if(frameName.equalsIgnoreCase("antidote.png")){
			itemNonPrems = (int) levelInf.ammo_pack_price;
		}
		
	}


	/**
	 * Sets storeMenu to storeMain before showing, so the next navigation exits this menu.
	 */
	void showMainStoreMenu(){
		storeMenu = MainMenuBase.StoreMenu.storeMain;

		changeVisibilityOfMenuItems(mainStoreMenu,true);
		setCurrentStoreMenuToEnable(Tags.MamboTag.kTagStoreMainMenu);

		addBackGroundPanelToMenu(mainStoreMenu);

		addShopsTitleToMAINMenu(mainStoreMenu);
		
	}

	/**
	 * Shifts the position by the anchor change times the bounding size so the node stays in place;
	 * for a 100x50 node at (200,100) moving from anchor (0.5,0.5) to (0,0), the new position is
	 * (150,75).
	 */
	void changeAnchorPointWithoutChangingPosition(CCNode node, CGPoint newP){
		// Vector from the old anchor point to the new one
		CGPoint oldP = node.getAnchorPoint();
		CGPoint diff = CGPoint.ccpSub(newP, oldP);

		float xo = node.getPosition().x;
		float yo = node.getPosition().y;

		float width = node.getBoundingBox().size.width;
		float height = node.getBoundingBox().size.height;

		// Derive new central point
		CGPoint newPos = CGPoint.make(diff.x*width + xo, diff.y*height+yo);

		// Adjust to new Anchor Point
		node.setAnchorPoint(newP);

		// Set central point (i.e. position) of node
		node.setPosition(newPos);
	}
	
	/**
	 * 
	 * @param newP - set the new anchor point for THIS!, 
	 * 			keeping visually at the same pos. 
	 * which must be between 0 to 1 in each dimension
	 */
	void changeTHISAnchorPointWithoutChangingPosition(CGPoint newP){
		// Vector from the old anchor point to the new one
		CGPoint oldP = this.getAnchorPoint();
		// Same calculation as changeAnchorPointWithoutChangingPosition, applied to this layer.
		CGPoint diff = CGPoint.ccpSub(newP, oldP);

		float xo = this.getPosition().x;
		float yo = this.getPosition().y;

		float width = this.getBoundingBox().size.width;
		float height = this.getBoundingBox().size.height;

		// Derive new central point
		CGPoint newPos = CGPoint.make(diff.x*width + xo, diff.y*height+yo);

		// Adjust to new Anchor Point
		this.setAnchorPoint(newP);

		// Set central point (i.e. position) of node
		this.setPosition(newPos);
	}
	
	/**
	 * The panel's centre goes half a width past the right edge; with an 800 screen it is 440 wide
	 * and centred at x 1020.
	 */
	void initBackgroundPanel(){

		storePanel = CCSprite.sprite("store_panel.png", true);

		storePanel.setScaleX((s.width * 0.55f) / storePanel.getBoundingBox().size.width);
		storePanel.setScaleY(s.height / storePanel.getBoundingBox().size.height);

		storePanel.setPosition( s.width + (storePanel.getBoundingBox().size.width/2), 
				storePanel.getBoundingBox().size.height/2);
	}

	
	/**
	 * Opens the IAP layer after clearing the activity flag and unscheduling the selector named
	 * "checkForBotChallenge"; onEnter later skips enterStore on return from that layer.
	 */
	public void getMoreCurrencyCallback(Object sender){
		MLog.i("Store", "get more currency");

		activity.clearedAllActions.set(false);

		unschedule("checkForBotChallenge");
		
		activity.startLayer(Tags.MamboTag.kTagIAPLayer, true);
	}
	
	public void targetCallback(Object sender){
		activity.clearedAllActions.set(false);

		activity.startTargetPractice();
	}
	
	/**
	 * Sets only direct children, skipping those tagged with kTagNoVis's ordinal, then the parent;
	 * grandchildren such as check marks keep their own flags, and a null child list is allowed.
	 */
	public static void changeVisiblityOfChildren(CCNode parentNode, boolean chosenVisibility ){

		List<CCNode> childNodes = parentNode.getChildren();
		if(childNodes!=null){
			for(int i = 0; i<childNodes.size(); i++ ){
				if(childNodes.get(i).getTag() != Tags.MamboTag.kTagNoVis.ordinal()){
					childNodes.get(i).setVisible(chosenVisibility);
				}
			}
		}
		parentNode.setVisible(chosenVisibility);
	}

	/**
	 * Also switches touch and resets the menu state to waiting, which clears any touch the menu
	 * was tracking.
	 */
	public static void changeVisibilityOfMenuItems(CCMenu parentNode, boolean chosenVisibility ){

		changeVisiblityOfChildren(parentNode, chosenVisibility);

		parentNode.setIsTouchEnabled(chosenVisibility);
		parentNode.state = CCMenu.MenuState.kMenuStateWaiting;
	}

	/**
	 * Same as the CCMenu overload, for CCMenuMulti.
	 */
	public static void changeVisibilityOfMenuItems(CCMenuMulti parentNode, boolean chosenVisibility ){
		
		changeVisiblityOfChildren(parentNode, chosenVisibility);
		
		parentNode.setIsTouchEnabled(chosenVisibility);
		parentNode.state = CCMenuMulti.MenuState.kMenuStateWaiting;
	}
	
	
	/**
	 * Ends scrolling; returning false leaves the cancel to other handlers.
	 */
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		dragging = false;
		return false;
	}

	/**
	 * Records the starting point and clears the step counters; it always claims the touch.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		touchPoint_ = CGPoint.make(event.getX(), event.getY());
		touchMoved_ = false;
		dragging = true;
		scrollDistance_ = CGPoint.ccp(0, 0);
		return true;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {

		// A visible pointer is paused and snapped back to its home position on any drag.
		if(pointer!= null && pointerPos!= null && pointer.getVisible()){
			pointer.pauseSchedulerAndActions();
			pointer.setPosition(pointerPos);
		}

		if(dragging){

			CGPoint newPoint = CGPoint.make(event.getX(), event.getY());

			CGPoint moveDistance = CGPoint.ccpSub(newPoint, touchPoint_);
			touchPoint_ = newPoint;

			// MotionEvent y grows downward while cocos2d y grows upward, so negating the step
			// makes the content follow the finger; a 30-pixel drag down lowers the scroller by 30
			// before clamping.
			moveDistance = CGPoint.ccp(moveDistance.x * -1, moveDistance.y * -1);

			// Scroll vertically, clamped between the store's min and max heights
			float newY = Math.min(storeScroller.getPosition().y + moveDistance.y, maxHeightStore);

			// Clamped to the scroll limits; when min is above max the result is min.
			newY = Math.max(newY, minHeightStore);

			storeScroller.setPosition(0, newY);

		}
		return true;
	}
	
	/**
	 * Each frame checks the activity's statsNeedRefresh flag, clears it and refreshes the bar, so
	 * a request made elsewhere is handled once on the next frame.
	 */
	public void scheduleUpdates(){
		schedule(new UpdateCallback() {

			@Override
			public void update(float dt) {
				
				if(activity.statsNeedRefresh.get()){
					activity.statsNeedRefresh.set(false);
					userstatsbar.refreshStatsBar();
				}
			}
		});
	}
	
	
	
	/*	Menu Pickup Gun Item Generator */
	public ArrayList<CCSprite> showGunsMenu(){

		// Builds maxGuns sprites, each carrying a gunData table whose keys default to "0"; later
		// code treats "0" as no attribute.
		menuGuns = new ArrayList<CCSprite>();

		for(int i = 0; i<maxGuns; i++){

			//	Pick The Base Gun Image
			int min = 0;
			int max = allGuns.size();
			// min + (int)(Math.random() * (max - min)) gives an index from 0 to size - 1.
			int randomGunIndex = min + (int)(Math.random() * ((max - min)));


			String gunFrameName = allGuns.get(randomGunIndex);		

			Hashtable<String, String> gunData = new Hashtable<String, String>();

			gunData.put("frameName", gunFrameName);

			// Store guns get the player's level stamped on later by addStoreUI.
			gunData.put("level", String.valueOf(0));		
			gunData.put("baseDamage", String.valueOf(0));

			gunData.put("basePre1", String.valueOf(0));
			gunData.put("poisonPre1", String.valueOf(0));
			gunData.put("explosionPre1", String.valueOf(0));

			gunData.put("basePre2", String.valueOf(0));
			gunData.put("poisonPre2", String.valueOf(0));
			gunData.put("explosionPre2", String.valueOf(0));

			gunData.put("baseSuf1", String.valueOf(0));
			gunData.put("poisonSuf1", String.valueOf(0));
			gunData.put("explosionSuf1", String.valueOf(0));

			gunData.put("baseSuf2", String.valueOf(0));
			gunData.put("poisonSuf2", String.valueOf(0));
			gunData.put("explosionSuf2", String.valueOf(0));

			gunData.put("rare", String.valueOf(0));
			gunData.put("rarenessType", String.valueOf(0));

			gunData.put("name1", String.valueOf(0));
			gunData.put("name3", String.valueOf(0));

			int minA = 0;
			int maxA = prefix.size();
			int randomType = minA + (int)(Math.random() * ((maxA - minA)));

			// Guns past index 9 get a prefix, past 15 a suffix, past 18 a rare attribute

			if(i>9){ //Exceptional
				// The random group decides both the prefix list and which key the choice goes
				// under.
				ArrayList<String> arr = prefix.get(randomType);
				
				int minP = 0;
				int maxP = arr.size();
				int randomPrefixIndex = minP + (int)(Math.random() * ((maxP - minP)));
				
				String prefix1 = arr.get(randomPrefixIndex);
				
				Log.i("Store", "!x! exceptional : "+randomType+"prefix : "+prefix1);

				if(randomType == 0){
					gunData.put("basePre1", prefix1);
				}else if(randomType == 1){
					gunData.put("poisonPre1", prefix1);
				}else if(randomType == 2){
					gunData.put("explosionPre1", prefix1);
				}
				
			}
			
			minA = 0;
			maxA = suffix.size();
			randomType = minA + (int)(Math.random() * ((maxA - minA)));
			
			// Since every index above 15 is also above 9, a generated gun with a suffix always has
			// a prefix too.
			if(i>15){	//Crafted
				ArrayList<String> arr = suffix.get(randomType);
				
				int minS = 0;
				int maxS = arr.size();
				int randomSuffixIndex = minS + (int)(Math.random() * ((maxS - minS)));
				
				String suffix1 = arr.get(randomSuffixIndex);

				Log.i("Store", "!x! crafted : "+randomType+"suffix : "+suffix1);

				if(randomType == 0){
					gunData.put("baseSuf1", suffix1);
				}else if(randomType == 1){
					gunData.put("poisonSuf1", suffix1);
				}else if(randomType == 2){
					gunData.put("explosionSuf1", suffix1);
				}
				
				
			}
			
			minA = 0;
			maxA = Math.min(suffix.size(), prefix.size());
			randomType = minA + (int)(Math.random() * ((maxA - minA)));
			

			// Rare guns also get a second attribute written under a key ending in "2".
			if(i>18){	//Rare
				gunData.put("rare", String.valueOf(1));


				// One random value picks both the list and the index: above 0.5 it picks a suffix
				// with index (int)(random*5), so 2 to 4, otherwise a prefix with index 0 or 1; 0.7
				// gives suffix index 3.
				double random = Math.random();
				ArrayList<String> arr;
				String attrType = "Pre";

				if(random >0.5){
					attrType = "Suf";
					arr = suffix.get(randomType);
				}else{
					arr = prefix.get(randomType);
				}

				int minAtt = 0;
				int maxAtt = arr.size();
				int randomIndex = minAtt + (int)(random * ((maxAtt - minAtt)));
				
				String attribute = arr.get(randomIndex);

				Log.i("Store", "!x! rare : "+randomType+"attribute : "+attribute);

				if(randomType == 0){
					gunData.put("base" + attrType+"2", attribute);
				}else if(randomType == 1){
					gunData.put("poison" + attrType+"2", attribute);
				}else if(randomType == 2){
					gunData.put("explosion" + attrType+"2", attribute);
				}

			}

			// The button image name is built from the frame name, as in "button_bandit_01.png".
			CCSprite gunFrame = CCSprite.sprite("button_"+gunFrameName+"_01.png", true);
			gunFrame.setUserData(gunData);


			menuGuns.add(gunFrame);

			Log.i("Store", "gunFrameName : "+gunFrameName+gunData);


		}
		// Shuffling mixes the upgraded guns, made at the highest indices, into the list.
		Collections.shuffle(menuGuns);
		return menuGuns;
	}

	/**
	 * Replaces the asset grid with gun rows, either the generated inventory or the player's guns,
	 * and sets scroll limits from the last row.
	 */
	public void addStoreUI(boolean myGuns) {

		// Clears every child of the asset menu, so category buttons are rebuilt by loadAssetType
		// on the next visit.
		assetMenu.removeAllChildren(true);
		storeScroller.setPosition( 0, s.height*0.175f );

		// A shorter clip window than the categories use, h/1.85 tall; removeGunsIU restores h/1.5.
		CGPoint point = CGPoint.ccp( (s.width) - (storePanel.getBoundingBox().size.width),  s.height/5.0f );
		CGSize size = CGSize.make( assetMenu.getBoundingBox().size.width, s.height/1.85f );
		CGRect rect = CGRect.make( point, size );
		assetMenu.setClippingRegion( rect );

		setCurrentStoreMenuToEnable(Tags.MamboTag.kTagStoreAssetMenu);

		addBackGroundPanelToParallaxNode(storeScroller);
		addShopsTitleToParallax(storeScroller);
		addBackButtonToMenu(assetMenuBackButton);

		// Inventory change
		removeChildByTag(Tags.MamboTag.kTagInventoryChange, true);
		// The subtitle is removed and rebuilt on every call so its text matches the list shown.
		String letters = !myGuns ? "Inventory changes frequently" : "Your guns";
		CCLabel inventoryChange = CCLabel.makeLabel( letters, "DroidSerif-Regular.ttf", 48 );
		inventoryChange = CCLabel.fitLabelToSize(inventoryChange, CGSize.make(s.width*0.48f, s.height*0.025f));
		inventoryChange.setPosition( s.width * 0.725f, s.height*0.78f );
		inventoryChange.setColor(ccColor3B.ccBLACK);
		addChild( inventoryChange, 100, Tags.MamboTag.kTagInventoryChange );

		// The gun title, scroll limit bars and My Guns button are created once, then only shown or
		// hidden.
		if (getChildByTag(Tags.MamboTag.kTagGunsTitle) == null) {
			CCSprite gunsT = CCSprite.sprite("guns.png");
			gunsT.setScaleAsPercentPWidth( 0.48f );
			gunsT.setPosition( s.width * 0.725f, s.height*0.82f );
			addChild( gunsT, 100, Tags.MamboTag.kTagGunsTitle );

			CCSprite scrollT = CCSprite.sprite("gun_scroll_limit_top.png");
			scrollT.setScaleAsPercentPWidth( 0.48f );
			scrollT.setPosition( s.width * 0.725f, s.height*0.75f );
			addChild( scrollT, 100, Tags.MamboTag.kTagScrollTop );

			CCSprite scrollB = CCSprite.sprite("gun_scroll_limit_bottom.png");
			scrollB.setScaleAsPercentPWidth( 0.48f );
			scrollB.setPosition( s.width * 0.725f, s.height*0.18f );
			addChild( scrollB, 100, Tags.MamboTag.kTagScrollBot );

			CCSprite my = CCSprite.sprite("my_guns.png");
			CCSprite my_pressed = CCSprite.sprite("my_guns1.png");
			CCMenuItemSprite myGunsButton = CCMenuItemSprite.item( my, my_pressed, this, "showMyGuns" );
			myGunsButton.setScaleAsPercentPWidth( 0.44f );
			myGunsButton.setPosition( 0.01f*s.width,  -s.height/2.75f );
			assetMenuBackButton.addChild( myGunsButton, 10, Tags.MamboTag.kTagMyGuns );
		}
		else {
			getChildByTag(Tags.MamboTag.kTagGunsTitle).setVisible( true );
			getChildByTag(Tags.MamboTag.kTagInventoryChange).setVisible( true );
			getChildByTag(Tags.MamboTag.kTagScrollTop).setVisible( true );
			getChildByTag(Tags.MamboTag.kTagScrollBot).setVisible( true );

			// The My Guns button is hidden when the player's own list is already shown.
			if ( myGuns )
				assetMenuBackButton.getChildByTag(Tags.MamboTag.kTagMyGuns).setVisible( false );
			else
				assetMenuBackButton.getChildByTag(Tags.MamboTag.kTagMyGuns).setVisible( true );
		}

		CCMenuItemSprite gunBG = null;

		ArrayList<CCSprite> g;
		if ( myGuns ) g = this.myGuns;
			else g = menuGuns;

		int counter = 0;
		for ( CCSprite gun : g ) {

			Hashtable<String, String> gunData = (Hashtable<String, String>) gun.getUserData();

			// Store guns alternate premium and coin pricing by row (even rows premium); own guns
			// keep their stored flag unless none is stored.
			if ( !myGuns || gunData.get("prems") == null ) {
				if ( counter%2 == 0 ) gunData.put("prems", String.valueOf( true ));
					else gunData.put( "prems", String.valueOf( false ));
			}

			gunData.put("myGun", String.valueOf( myGuns ));

			int level = app.getLevel();

			// Store guns take the player's current level, while own guns keep the level saved with
			// them.
			if ( !myGuns ) gunData.put("level", String.valueOf( level ));

			CCSprite detailBackground = CCSprite.sprite( "gun_detail_bkgd.png" );
			CCSprite detailBackgroundPressed = CCSprite.sprite( "gun_detail_bkgd.png" );
			detailBackgroundPressed.setColor( ccColor3B.ccBLACK );

			// Background detail box
			gunBG = CCMenuItemSprite.item( detailBackground, detailBackgroundPressed, this, "swapGunAsset" );
			gunBG.setScaleAsPercentPWidth( 0.48f );
			gunBG.setUserData( gunData );
			CGSize bgSize = gunBG.getBoundingBox().size;

			// Rows stack downward 1.15 row heights apart, leaving a 15% gap.
			gunBG.setPosition( CGPoint.make( 0.01f * s.width, -bgSize.height * counter * 1.15f ));

			// Gun sprite window
			CCMenuItemSprite gunSprite = CCMenuItemSprite.item( gun, gun, this, "swapGunAsset" );
			gunSprite.setScaleAsPercentPWidth( 0.15f );
			CGSize imageSize = gunSprite.getBoundingBox().size;
			gunSprite.setPosition( (-bgSize.width*0.5f) + (imageSize.width*0.55f)+gunBG.getPosition().x, gunBG.getPosition().y );

			String frameName = gunData.get("frameName");
			String indexName = frameName + "_01.png";
			CharacterAssets.AssetType tGun = CharacterAssets.AssetType.tGun;

			// Prefix
			String prefix = null;
			// Takes the first non-"0" first-slot prefix, checked in base, poison, explosion order.
			if ( !gunData.get("basePre1").equalsIgnoreCase( "0" ))
				prefix = gunData.get( "basePre1" );
			else if ( !gunData.get( "poisonPre1" ).equalsIgnoreCase( "0" ))
				prefix = gunData.get( "poisonPre1" );
			else if ( !gunData.get( "explosionPre1" ).equalsIgnoreCase( "0" ))
				prefix = gunData.get( "explosionPre1" );

			if ( prefix != null ) {
				CCSprite preSprite = CCSprite.sprite(prefix );
				CCMenuItemSprite preItemSprite = CCMenuItemSprite.item( preSprite, preSprite );
				preItemSprite.setScaleAsPercentPWidth( 0.075f );
				preItemSprite.setPosition( gunBG.getPosition().x + bgSize.width *0.45f,  gunBG.getPosition().y + bgSize.height * 0.35f );
				assetMenu.addChild( preItemSprite, 107  );
			}

			// Suffix
			String suffix = null;
			if ( !gunData.get("baseSuf1").equalsIgnoreCase( "0" ))
				suffix = gunData.get( "baseSuf1" );
			else if ( !gunData.get( "poisonSuf1" ).equalsIgnoreCase( "0" ))
				suffix = gunData.get( "poisonSuf1" );
			else if ( !gunData.get( "explosionSuf1" ).equalsIgnoreCase( "0" ))
				suffix = gunData.get( "explosionSuf1" );

			if ( suffix != null ) {
				CCSprite sufSprite = CCSprite.sprite(suffix );
				CCMenuItemSprite sufItemSprite = CCMenuItemSprite.item( sufSprite, sufSprite );
				sufItemSprite.setScaleAsPercentPWidth( 0.075f );
				sufItemSprite.setPosition( gunBG.getPosition().x + bgSize.width *0.45f,  gunBG.getPosition().y - bgSize.height * 0.35f );
				assetMenu.addChild( sufItemSprite, 106  );
			}

			// Rareness icon
			String type = "";
			// The rare flag wins; otherwise both slots give crafted and a prefix alone gives
			// exceptional, while a gun with no prefix gets no badge.
			if ( gunData.get("rare").equalsIgnoreCase("1")) type = "rare";
				else if ( prefix != null && suffix != null ) type = "crafted";
					else if ( prefix != null )  type = "exceptional";

			if ( !type.equalsIgnoreCase("") ) {
				CCSprite typeSprite = CCSprite.sprite("gun_" + type + ".png");
				CCMenuItemSprite typeItemSprite = CCMenuItemSprite.item(typeSprite, typeSprite);
				typeItemSprite.setScaleAsPercentPWidth(0.15f);
				typeItemSprite.setPosition(gunSprite.getPosition());
				assetMenu.addChild(typeItemSprite, 106);
				gunData.put("rarenessType", "gun_" + type + ".png");
			}

			// Null lookups become empty strings just below, so missing attributes show blank
			// lines.
			String name1 = preStringLookup.get(prefix);

			String name2 = gunData.get("frameName");
			String titleName2 = gunStringLookup.get(name2);

			Log.i("Store", "sufNameTitle 1 : " + this.suffix );

			String name3 = sufStringLookup.get(suffix);

			CGSize sizeOfText = CGSize.make( s.width*0.28f,  s.height*0.025f);

			if ( name1 == null ) name1 = "";
			if ( name3 == null ) name3 = "";

			// Name labels: prefix, gun name, suffix
			CCLabel nameLabel1 = CCLabel.makeLabel(name1, "DroidSerif-Regular.ttf", 48);
			nameLabel1 = CCLabel.fitLabelToSize(nameLabel1, sizeOfText);
			CCMenuItemLabel nameLabel1Item = CCMenuItemLabel.item( nameLabel1, this, null );
			nameLabel1Item.setAnchorPoint(0, 0.5f);
			nameLabel1Item.setPosition(gunSprite.getPosition().x + s.width*0.1f, gunSprite.getPosition().y+s.height*0.025f);
			assetMenu.addChild( nameLabel1Item, 107 );

			CCLabel nameLabel2 = CCLabel.makeLabel( titleName2, "DroidSerif-Regular.ttf", 48 );
			nameLabel2 = CCLabel.fitLabelToSize( nameLabel2, sizeOfText);
			CCMenuItemLabel nameLabel2Item = CCMenuItemLabel.item( nameLabel2, this, null );
			nameLabel2Item.setAnchorPoint(0, 0.5f);
			nameLabel2Item.setPosition( gunSprite.getPosition().x +s.width*0.1f, gunSprite.getPosition().y );
			assetMenu.addChild( nameLabel2Item, 107 );

			CCLabel nameLabel3 = CCLabel.makeLabel( name3, "DroidSerif-Regular.ttf", 48 );
			nameLabel3 = CCLabel.fitLabelToSize( nameLabel3, sizeOfText);
			CCMenuItemLabel nameLabel3Item = CCMenuItemLabel.item( nameLabel3, this, null );
			nameLabel3Item.setAnchorPoint(0, 0.5f);
			nameLabel3Item.setPosition( gunSprite.getPosition().x + s.width*0.1f, gunSprite.getPosition().y - s.height*0.025f );
			assetMenu.addChild( nameLabel3Item, 107 );

			// name1 and name3 are stored as the attribute image name or "none";
			// purchaseItemCallback and sellItem build the saved gun key from them.
			if ( name1.equalsIgnoreCase("") ) prefix = "none";
			if ( name3.equalsIgnoreCase("") ) suffix = "none";

			gunData.put("name1", prefix);
			gunData.put("name3", suffix);

			// Name colours follow the badge: yellow rare, green crafted, blue exceptional, black
			// otherwise.
			if ( type.equalsIgnoreCase("rare")) {
				// Yellow color
				nameLabel1Item.setColor( ccColor3B.ccYELLOW);
				nameLabel2Item.setColor( ccColor3B.ccYELLOW );
				nameLabel3Item.setColor(ccColor3B.ccYELLOW );
			}
			else if ( type.equalsIgnoreCase("crafted")) {
				// Green color
				nameLabel1Item.setColor( ccColor3B.ccGREEN );
				nameLabel2Item.setColor( ccColor3B.ccGREEN );
				nameLabel3Item.setColor(ccColor3B.ccGREEN );
			}
			else if ( type.equalsIgnoreCase("exceptional")) {
				// Blue color
				nameLabel1Item.setColor( ccColor3B.ccBLUE );
				nameLabel2Item.setColor( ccColor3B.ccBLUE );
				nameLabel3Item.setColor(ccColor3B.ccBLUE );
			}
			else {
				// Black color
				nameLabel1Item.setColor( ccColor3B.ccBLACK );
			}

			assetMenu.addChild( gunBG, 103 );
			assetMenu.addChild( gunSprite, 104 );
			++counter;
		}

		setCurrentStoreMenuToEnable(Tags.MamboTag.kTagStoreAssetMenu);

		// Example: 21 rows of height 80 put the last row at -1840, so on a 480 screen the max is
		// 1840 - 96 = 1744.
		minHeightStore = s.height*0.15f;
		maxHeightStore = -gunBG.getPosition().y - (s.height/5.0f);
	}

	/**
	 * Undoes the gun-list layout: restores the taller clip window, hides the sell text and gun
	 * decorations, and resets the scroller.
	 */
	public void removeGunsIU() {
		CGPoint point = CGPoint.ccp( (s.width) - (storePanel.getBoundingBox().size.width),  s.height/5.0f );
		CGSize size = CGSize.make( assetMenu.getBoundingBox().size.width, s.height/1.5f );
		CGRect rect = CGRect.make( point, size );
		assetMenu.setClippingRegion( rect );

		CCMenuItemLabel sell = (CCMenuItemLabel)buyItemMenu.getChildByTag(Tags.MamboTag.kTagSellLabelItem);
		sell.setVisible(false);

		if (getChildByTag(Tags.MamboTag.kTagGunsTitle) != null) {
			getChildByTag(Tags.MamboTag.kTagGunsTitle).setVisible(false);
			getChildByTag(Tags.MamboTag.kTagInventoryChange).setVisible(false);
			getChildByTag(Tags.MamboTag.kTagScrollTop).setVisible(false);
			getChildByTag(Tags.MamboTag.kTagScrollBot).setVisible(false);
			assetMenuBackButton.getChildByTag(Tags.MamboTag.kTagMyGuns).setVisible(false);
		}

		storeScroller.setPosition( 0, 0 );
	}

	/**
	 * Gun row callback: switches straight to the detail panel without loadMenu, so
	 * showPurchaseItemInfo does not run, and then shows the buttons for own or store guns.
	 */
	@SuppressWarnings("unused")
	public void swapGunAsset(Object object) {

		removeGunsIU();

		CCMenuItemSprite me = (CCMenuItemSprite) object;

		Hashtable<String, String> gunData = (Hashtable<String, String>) me.getUserData();
		String frameName = gunData.get("frameName");
		String indexName = frameName + "_01.png";

		CharacterAssets.AssetType assetType = CharacterAssets.AssetType.tGun;
		CharacterAssets assets = app.getCharacterAssets();
		CharacterAssets.Asset asset = assets.getAsset(assetType);
		// The asset's frame table must hold an entry for this gun's index.
		int assetLevel = asset.spriteFrameIds.get( indexName ).level;

		// Ownership, level and default-frame checks have no effect on the flow
		if (asset.returnOwnedQuantityGivenFrameName(indexName) > 0) {
		}

		if (assetLevel > app.getLevel()) {
		}

		if( AssetList.getDefaultFrame(assetType).equalsIgnoreCase(indexName) ) {
		}

		MLog.i("Store", "item is not locked");

		// send analysis event
		StatsWrapper.event("Store - swap asset",  "asset", assetType.name(), "asset_index", indexName );

		this.exitMenu(storeMenu);

		CCMenu menu = this.getMenuFromEnum(MainMenuBase.StoreMenu.individualItem);
		menu.setPosition( s.width - (storePanel.getBoundingBox().size.width / 2.0f ), s.height / 2.0f );

		// Set directly because loadMenu is bypassed; back and cancel rely on it.
		storeMenu = MainMenuBase.StoreMenu.individualItem;

		showGunDetails( gunData );

		CCMenuItemSprite buyIt = (CCMenuItemSprite)buyItemMenu.getChildByTag(11123);
		CCMenuItemSprite use = (CCMenuItemSprite)buyItemMenu.getChildByTag(Tags.MamboTag.kTagUseButton);
		use.setUserData(gunData);
		CCMenuItemSprite sell = (CCMenuItemSprite)buyItemMenu.getChildByTag(Tags.MamboTag.kTagSellButton);
		sell.setUserData(gunData);

		CCMenuItemSprite back =  (CCMenuItemSprite)buyItemMenu.getChildByTag(Tags.MamboTag.kTagBackFromIndividualAsset);
		CCMenuItemLabel desc = (CCMenuItemLabel)buyItemMenu.getChildByTag(11125);
		CCMenuItemLabel sub = (CCMenuItemLabel)buyItemMenu.getChildByTag(Tags.MamboTag.kTagSubDescription);
		CCMenuItemLabel sub1 = (CCMenuItemLabel)buyItemMenu.getChildByTag(Tags.MamboTag.kTagSubDescription1);
		CCMenuItemLabel sub2 = (CCMenuItemLabel)buyItemMenu.getChildByTag(Tags.MamboTag.kTagSubDescription2);
		// The generic text lines are hidden because addGunToBuyItemMenu draws its own gun labels.
		CCMenuItemLabel title = (CCMenuItemLabel)buyItemMenu.getChildByTag(11124);

		// hide other stuff
		title.setVisible(false);
		desc.setVisible(false);
		sub.setVisible(false);
		sub1.setVisible(false);
		sub2.setVisible(false);

		// send analysis event
		StatsWrapper.event("Store - load bought asset", "asset_index", indexName );

		// own guns show the use button, store guns the buy button
		back.setVisible(true);
		// lastMenu lets the back button return to the list the gun came from.
		if( gunData.get("myGun").equalsIgnoreCase("true") ) {
			Log.i("Store", "myGun true");
			gunData.put("lastMenu", "myGuns");
			use.setVisible(true);
			buyIt.setVisible(false);
		}
		else {
			Log.i("Store", "myGun false");
			gunData.put( "lastMenu", "guns" );
			use.setVisible( false );
			sell.setVisible( false );
			buyIt.setVisible(true);
		}

		back.setUserData(gunData);
	}

	/**
	 * The table passed in is the gun sprite's user data, so the keys added here stay on that row's
	 * data.
	 */
	public void showGunDetails(Hashtable<String,String> gunData) {

		Log.i("Store", "gunData : " + gunData );

		CharacterAssets.AssetType assetType = CharacterAssets.AssetType.tGun;
		String index = gunData.get("frameName");

		String indexVersion = "_01";
		String imageIndex = index + indexVersion + ".png" ;

		addBackGroundPanelToMenu(buyItemMenu);
		addShopsTitleToMenu( buyItemMenu );

		// Every tag in 11121 to 11129 must be present in buyItemMenu.
		for ( int i = 11121; i <= 11129; i++ ) {
			CCNode node = buyItemMenu.getChildByTag(i);
			node.setVisible(true);
		}

		addGunToBuyItemMenu(gunData);

		int assetLevel = AssetList.getAssetLevel(assetType, imageIndex);

		CCMenuItemSprite buyIt = (CCMenuItemSprite)buyItemMenu.getChildByTag(11123);
		buyIt.setVisible(true);
		((CCMenuItemSprite)buyItemMenu.getChildByTag(11122)).setVisible(false);

		CCMenuItemSprite back =  (CCMenuItemSprite)buyItemMenu.getChildByTag(Tags.MamboTag.kTagBackFromIndividualAsset);

		gunData.put("ImageIndexKey", imageIndex );
		gunData.put("AssetTypeKey", assetType.name());
		gunData.put( "assetLevel", "" + assetLevel);
		buyIt.setUserData(gunData);
		back.setUserData(gunData);

		currentItemToBeSwapped = gunData;

		setCurrentStoreMenuToEnable(Tags.MamboTag.kTagStoreBuyItemMenu);
	}

	/**
	 * Adds the gun's icons, name and damage labels to the panel, sets its price by rareness and
	 * currency flag, and writes damage totals into gunData for useGun.
	 */
	void addGunToBuyItemMenu(Hashtable<String, String> gunData)
	{   

		// Prices are reset so values from a previous item never carry over.
		itemPrems = 0;
		itemNonPrems = 0;
		String index = gunData.get("frameName");
		index = index + "_01.png";
		CharacterAssets.AssetType assetType = CharacterAssets.AssetType.tGun;
		int idx = AssetList.getAssetUniqueId(assetType, index);
		buyItemMenu.getChildByTag(idx);


    	int baseDamage = 0;
    	int poisonDamageSpec = 0;
    	int poisonDamageAll = 0;    	    	
    	int explodingDamageSpec = 0;
    	int explodingDamageAll = 0;
    	
		
		String prefixStr = null;
		if (!gunData.get("basePre1").equalsIgnoreCase("0"))
			prefixStr = gunData.get("basePre1");
		else if (!gunData.get("poisonPre1").equalsIgnoreCase("0"))
			prefixStr = gunData.get("poisonPre1");
		else if (!gunData.get("explosionPre1").equalsIgnoreCase("0"))
			prefixStr = gunData.get("explosionPre1");
		
		if (prefixStr != null)
		{
			CCSprite prefixSprite = CCSprite.sprite(prefixStr);
			CCMenuItemSprite prefixItem = CCMenuItemSprite.item(prefixSprite,prefixSprite);
										
			
			prefixItem.setScaleAsPercentPHeight(0.075f);			

			prefixItem.setPosition(-0.15f * s.width, 0.2f * s.height);
			buyItemMenu.addChild(prefixItem, 107);
		}
		
		
		String suffixStr = null;
		if (!gunData.get("baseSuf1").equalsIgnoreCase("0"))
			suffixStr = gunData.get("baseSuf1");
		else if (!gunData.get("poisonSuf1").equalsIgnoreCase("0"))
			suffixStr = gunData.get("poisonSuf1");
		else if (!gunData.get("explosionSuf1").equalsIgnoreCase("0"))
			suffixStr = gunData.get("explosionSuf1");
		
		if (suffixStr != null)
		{
			CCSprite suffixSprite = CCSprite.sprite(suffixStr);
			CCMenuItemSprite suffixItem = CCMenuItemSprite.item(suffixSprite,suffixSprite);
			
			
			suffixItem.setScaleAsPercentPHeight(0.075f);			

			suffixItem.setPosition(0.2f * s.width, 0.2f * s.height);
			buyItemMenu.addChild(suffixItem, 107);
		}
		
		// Uses the same rareness rules as addStoreUI, defaulting to "normal".
		String rarenessType = "normal";
		if (gunData.get("rare").equalsIgnoreCase("1"))
			rarenessType = "rare";
		else if (prefixStr != null && suffixStr != null)
			rarenessType = "crafted";
		else if (prefixStr != null)
			rarenessType = "exceptional";
		                        

        
        

		CCMenuItemLabel currencylabel = (CCMenuItemLabel)buyItemMenu.getChildByTag(11127);
		CCMenuItemLabel jewelLabel = (CCMenuItemLabel)buyItemMenu.getChildByTag(11129);
	
		CCMenuItemSprite jewelB = (CCMenuItemSprite)buyItemMenu.getChildByTag(11128);
		CCMenuItemSprite goldB = (CCMenuItemSprite)buyItemMenu.getChildByTag(11126);
		
		Math.random();


		// A "prems" value of "false" prices the gun in coins from coinPriceLookup, anything else
		// in premium from premPriceLookup; a crafted premium gun costs 100.
		String prems = gunData.get("prems");
		Log.i("Store", "premsxxx" + prems);
		if (prems.equalsIgnoreCase("false"))
		{

			itemPrems = 0;
			itemNonPrems = coinPriceLookup.get(rarenessType);
	
			
		}
		else
		{

			itemNonPrems = 0;
			itemPrems = premPriceLookup.get(rarenessType);
		}
		Log.i("Store","itemPrems a" + itemPrems);

	     CCMenuItemLabel sellLabel = (CCMenuItemLabel)buyItemMenu.getChildByTag(Tags.MamboTag.kTagSellLabelItem);

		CCMenuItemSprite sellbutton = (CCMenuItemSprite) buyItemMenu.getChildByTag(Tags.MamboTag.kTagSellButton);


		//Determine the level of the gun.
        int level = app.getLevel();
        // Damage and level info use the gun's saved level when present, otherwise the player's
        // level.
        String levelString = gunData.get("level");
        if (levelString == null)
        {
        	Levels.getLevelInfo(String.valueOf(level));
        }
        else
        {
        	Levels.getLevelInfo(levelString);
        }
        
        // The starter gun is the bandit at level "1"; it can never be sold.
        boolean base_01 = index.equalsIgnoreCase("bandit_01.png");
    	Log.i("Store","levelStringxx : " + levelString);
        boolean level1 = "1".equalsIgnoreCase(levelString);
        boolean starter_01 = false;
        if (base_01 && level1)
        	starter_01 = true;
        

        
		Log.i("Store","indexxxx " + index);
		// Own guns other than the starter show a sell offer of 10% of the price, truncated; a 100
		// premium gun offers "10 Gold" and a 250 coin gun "25 Silver".
		if(gunData.get("myGun").equalsIgnoreCase("true") && !starter_01)
		{
			String currency = " Silver";
			
			Log.i("Store","itemPrems" + itemPrems);					
			int refund = 0;
			if (itemPrems > 0)
			{
				refund = (int) (itemPrems * 0.1f);
				currency = " Gold";
			}
			else
			{
				refund = (int) (itemNonPrems * 0.1f);
			}
				
			sellLabel.setString(String.valueOf(refund) + currency);
			
			CCLabel itemMenuLabel = (CCLabel)sellLabel.getLabel();
			CCLabel label = CCLabel.fitLabelToSize(itemMenuLabel,CGSize.make(s.width * 0.1f, s.height));
			label.setColor(ccColor3B.ccBLACK);
			sellLabel.setLabel(label);
			     			
			sellLabel.setVisible(true);


			sellbutton.setVisible(true);

			
		}
		else
		{
			sellLabel.setVisible(false);

			
			sellbutton.setVisible(false);

			
			Log.i("Store","myGunxxx " + sellbutton.getVisible());
		}
		

			
		// A zero price hides that currency's amount and icon.
		if (itemNonPrems > 0)
			currencylabel.setString(NumberFormat.getInstance().format(itemNonPrems));
		else
		{
			currencylabel.setVisible(false);
			goldB.setVisible(false);
		}
		if (itemPrems > 0)                				
		{
			jewelLabel.setString(NumberFormat.getInstance().format(itemPrems));
		}
		else
		{
			jewelLabel.setVisible(false);
			jewelB.setVisible(false);
		}
	     
		
		// Own guns hide every price, since they are not for sale.
		if(gunData.get("myGun").equalsIgnoreCase("true"))
		{
			currencylabel.setVisible(false);
			goldB.setVisible(false);
			jewelLabel.setVisible(false);
			jewelB.setVisible(false);
		}

		
		// The gun's button image goes under the gun's unique id, with its rareness badge drawn
		// over it.
		CCSprite menuimage = CCSprite.sprite(AssetList.getAssetButtonSpriteIds(assetType, index),true);	


		CCMenuItemSprite menuItem = CCMenuItemSprite.item(menuimage, menuimage);

		
		menuItem.setScaleAsPercentPHeight(0.1f);			


		menuItem.setPosition(0.02f * s.width, 
				0.2f * s.height);
		buyItemMenu.addChild(menuItem, 106, idx);
		
		//Add gun rareness image (rare, exceptional, crafted)
		if (!rarenessType.equalsIgnoreCase("normal"))
		{
			CCSprite rareSprite = CCSprite.sprite("gun_" + rarenessType + ".png");
			CCMenuItemSprite raresprite = CCMenuItemSprite.item(rareSprite,rareSprite);
			
			raresprite.setScaleAsPercentPHeight(0.1f);			
			raresprite.setPosition(0.02f * s.width, 
					0.2f * s.height );
			buyItemMenu.addChild(raresprite, 107);			
		}
		
		
		
		String preNameTitle = preStringLookup.get(prefixStr);
		String gunName = gunData.get("frameName");
		
		String gunNameTitle = gunStringLookup.get(gunName) ;

		
		Log.i("Store","sufNameTitle 1 : " + suffix);
		String sufNameTitle = sufStringLookup.get(suffixStr);

		
        
		if (preNameTitle == null)
			preNameTitle = "";
		if (sufNameTitle == null)
			sufNameTitle = "";
		CGSize size = CGSize.make(s.width * 0.48f, s.height);
				
		// The title line combines prefix and gun name; the suffix gets a line of its own below.
		String titleString = preNameTitle + " " + gunNameTitle;
		CCLabel itemTextLabel = CCLabel.makeLabel(titleString, "DroidSerif-Regular.ttf", 48);
		itemTextLabel = CCLabel.fitLabelToSize(itemTextLabel, size);
		CCMenuItemLabel titleLabel = CCMenuItemLabel.item(itemTextLabel, this, null);
		titleLabel.setColor(ccColor3B.ccBLACK);
		titleLabel.setPosition(0.02f * s.width, 0.1f * s.height);
		buyItemMenu.addChild(titleLabel, 107);
		

		CCLabel itemTextLabel2 = CCLabel.makeLabel(sufNameTitle, "DroidSerif-Regular.ttf", itemTextLabel.getFontSize());
		CCMenuItemLabel titleLabel2 = CCMenuItemLabel.item(itemTextLabel2, this, null);
		titleLabel2.setColor(ccColor3B.ccBLACK);
		titleLabel2.setPosition(0.02f * s.width, 0.065f * s.height);
		buyItemMenu.addChild(titleLabel2, 107);		
		
		
		
		CGSize damageSize = CGSize.make(s.width * 0.4f, s.height);

		LevelInfo levelInf = null;
		if (levelString == null)
		{
			levelInf = Levels.getLevelInfo(String.valueOf(level));
		}
		else
		{
			levelInf = Levels.getLevelInfo(levelString);
		}
		
		int bDamage = levelInf.baseDamage;
		int pDamage = levelInf.preDamage;
		int sDamage = levelInf.sufDamage;
    	Log.i("Store","sDamage : " + sDamage);

		
		// The base damage range is half to 1.75 times the level's base damage, truncated; 20 gives
		// "10-35".
		CCLabel baseLabel = CCLabel.makeLabel("Base Damage : " + (int)(bDamage * 0.5f) + "-" + (int)(bDamage * 1.75f), "DroidSerif-Regular.ttf", 48);	
		baseLabel = CCLabel.fitLabelToSize(baseLabel, damageSize);
		
		CCMenuItemLabel damageBase= CCMenuItemLabel.item(baseLabel, this, null);
		damageBase.setColor(ccColor3B.ccBLACK);

		damageBase.setPosition(0.02f * s.width, 0);
		buyItemMenu.addChild(damageBase, 107);		
		
		
		CCLabel damage1Label;
		String damage1Type = "";
		String damage2Type = "";
		String damage3Type = "";
		boolean damage3Prefix = false;

		// The first-slot prefix sets the first damage line's type.
		if (!gunData.get("basePre1").equalsIgnoreCase("0"))
			damage1Type = "base ammo";
		else if (!gunData.get("poisonPre1").equalsIgnoreCase("0"))
			damage1Type = "poison ammo";
		else if (!gunData.get("explosionPre1").equalsIgnoreCase("0"))
			damage1Type = "exploding ammo";
		
		if (!gunData.get("baseSuf1").equalsIgnoreCase("0"))
			damage2Type = "base";
		else if (!gunData.get("poisonSuf1").equalsIgnoreCase("0"))
			damage2Type = "poison";
		else if (!gunData.get("explosionSuf1").equalsIgnoreCase("0"))
			damage2Type = "exploding";
		
		// Second-slot attributes come only from rare guns; a second-slot suffix overrides a
		// second-slot prefix.
		if (!gunData.get("basePre2").equalsIgnoreCase("0"))
			damage3Type = "base ammo";
		else if (!gunData.get("poisonPre2").equalsIgnoreCase("0"))
			damage3Type = "poison ammo";
		else if (!gunData.get("explosionPre2").equalsIgnoreCase("0"))
			damage3Type = "exploding ammo";
		
		if (!damage3Type.equalsIgnoreCase(""))
			damage3Prefix = true;
		if (!gunData.get("baseSuf2").equalsIgnoreCase("0"))
			damage3Type = "base";
		else if (!gunData.get("poisonSuf2").equalsIgnoreCase("0"))
			damage3Type = "poison";
		else if (!gunData.get("explosionSuf2").equalsIgnoreCase("0"))
			damage3Type = "exploding";
		
		

		
		CCMenuItemLabel damageLabel1 = null;
		CCMenuItemLabel damageLabel2 = null;

		String type1 = ""; 
		String type2 = "";
		String type3 = "";
		
		// Each line adds its bonus to the matching total and uses blue for base, green for poison
		// and red for exploding.
		if (!damage1Type.equalsIgnoreCase(""))
		{
			damage1Label = CCLabel.makeLabel("+" + pDamage +" " + damage1Type + " damage", "DroidSerif-Regular.ttf", 48);
			
			damage1Label = CCLabel.fitLabelToSize(damage1Label, damageSize);
			damageLabel1 = CCMenuItemLabel.item(damage1Label, this, null);
			
			if (damage1Type.equalsIgnoreCase("base ammo"))
			{
				baseDamage += pDamage;
				damageLabel1.setColor(ccColor3B.ccBLUE);	
				type1 = "base";
			}
			else if (damage1Type.equalsIgnoreCase("poison ammo"))
			{
				poisonDamageSpec += pDamage;
				damageLabel1.setColor(ccColor3B.ccc3(0, 153, 51));
				type1 = "poisonAmmo";
			}
			else if (damage1Type.equalsIgnoreCase("exploding ammo"))
			{
				explodingDamageSpec += pDamage;
				damageLabel1.setColor(ccColor3B.ccRED);	
				type1 = "explodingAmmo";
			}
			
			damageLabel1.setPosition(0.02f * s.width, -s.height * 0.05f);
			buyItemMenu.addChild(damageLabel1, 107);	
		}
		if (!damage2Type.equalsIgnoreCase(""))
		{
			boolean removeSec1 = false;
			damage1Label = CCLabel.makeLabel("+" + sDamage +" " + damage2Type +
					" damage all bullets", "DroidSerif-Regular.ttf", 48);
			
			damage1Label = CCLabel.fitLabelToSize(damage1Label, damageSize);
			damageLabel2 = CCMenuItemLabel.item(damage1Label, this, null);
			
			if (damage2Type.equalsIgnoreCase("base"))
			{
				baseDamage += sDamage;
				damageLabel2.setColor(ccColor3B.ccBLUE);	
				type2 = "base";
				
				// When the suffix matches the prefix type, the first line shows the sum, for
				// example +5 and +8 becoming "+13", and the second line is not added.
				if (type1.equalsIgnoreCase(type2))
				{
					removeSec1 = true;
					damageLabel1.setString("+" + (pDamage + sDamage) +" " + damage1Type + " damage");
				}
			
			}
			else if (damage2Type.equalsIgnoreCase("poison"))
			{
				poisonDamageAll += sDamage;
				damageLabel2.setColor(ccColor3B.ccc3(0, 153, 51));	
				type2 = "poison";
			}
			else if (damage2Type.equalsIgnoreCase("exploding"))
			{
				explodingDamageAll += sDamage;
				damageLabel2.setColor(ccColor3B.ccRED);	
				type2 = "exploding";
			}
			
			damageLabel2.setPosition(0.02f * s.width, -s.height * 0.075f);
			if (!removeSec1)
				buyItemMenu.addChild(damageLabel2, 107);	
		}
		
		if (!damage3Type.equalsIgnoreCase(""))
		{
			boolean removeThird = false;
			CCMenuItemLabel damageLabel;
			int damageNum = sDamage;
			if (damage3Prefix)
			{
				damageNum = pDamage;
				
				damage1Label = CCLabel.makeLabel("+" + damageNum +" " + damage3Type + " damage", "DroidSerif-Regular.ttf", 48);
								
				damage1Label = CCLabel.fitLabelToSize(damage1Label, damageSize);
				damageLabel = CCMenuItemLabel.item(damage1Label, this, null);
				
			}				
			else
			{
				damage1Label = CCLabel.makeLabel("+" + damageNum +" " + damage3Type + " damage all bullets",
						"DroidSerif-Regular.ttf", 48);
								
				damage1Label = CCLabel.fitLabelToSize(damage1Label, damageSize);
				damageLabel = CCMenuItemLabel.item(damage1Label, this, null);
				
			}
			
			if (damage3Type.equalsIgnoreCase("base ammo") || damage3Type.equalsIgnoreCase("base"))
			{
				if (damage3Prefix)
					baseDamage += pDamage;
				else
					baseDamage += sDamage;
				damageLabel.setColor(ccColor3B.ccBLUE);	
				type3 = "base";
			}
			else if (damage3Type.equalsIgnoreCase("poison ammo") || damage3Type.equalsIgnoreCase("poison"))
			{
				if (damage3Prefix)
				{
					poisonDamageSpec += pDamage;
					type3 = "poisonAmmo";
				}
				else
				{
					poisonDamageAll += sDamage;
					type3 = "poison";
				}
				damageLabel.setColor(ccColor3B.ccc3(0, 153, 51));	
			}
			else if (damage3Type.equalsIgnoreCase("exploding ammo") || damage3Type.equalsIgnoreCase("exploding"))
			{
				if (damage3Prefix)
				{
					explodingDamageSpec += pDamage;
					type3 = "explodingAmmo";
				}
				else
				{
					explodingDamageAll += sDamage;
					type3 = "exploding";
				}
				damageLabel.setColor(ccColor3B.ccRED);					
			}
			
			int additive = sDamage;
			if (damage3Prefix)
				additive = pDamage;
			// A rare attribute matching an earlier line's type is folded into that line's number
			// instead of getting its own line.
			if (type1.equalsIgnoreCase(type3))
			{
				removeThird = true;
				damageLabel1.setString("+" + (pDamage + additive) + " " + damage1Type + " damage");
			}
			if (type2.equalsIgnoreCase(type3))
			{
				removeThird = true;
				damageLabel2.setString("+" + (sDamage + additive) +" " + damage2Type + " damage");
			}
			
			damageLabel.setPosition(0.02f * s.width, -s.height * 0.1f);
			if (!removeThird)
				buyItemMenu.addChild(damageLabel, 107);	
		}
		
	
		// useGun reads these totals, so a gun must pass through this method before it is equipped.
		gunData.put("baseDamage", String.valueOf(bDamage));
		gunData.put("addBaseDamage", String.valueOf(baseDamage));
		gunData.put("poisonDamageSpec", String.valueOf(poisonDamageSpec));
		gunData.put("explodingDamageSpec", String.valueOf(explodingDamageSpec));
		gunData.put("poisonDamageAll", String.valueOf(poisonDamageAll));
		gunData.put("explodingDamageAll", String.valueOf(explodingDamageAll));
		
		Log.i("Store", "buyItemMenu buyItemMenu.getChildByTag(11123)" 
				+ buyItemMenu + buyItemMenu.getChildByTag(11123));
		buyItemMenu.getChildByTag(11123).
		setUserData(gunData);

	}


		/**
		 * Equips a gun: sends the change to the network, sets it on the character, refreshes the
		 * preview and copies the damage totals into app.
		 */
		public void useGun(Object sender) 
		{
			Hashtable<String, String> gunData = (Hashtable) ((CCMenuItemSprite)sender).getUserData();
			String index = gunData.get("frameName");
			index = index + "_01.png";
			
			
			Log.i("Store", "useGun");
			CharacterAssets assets = app.getCharacterAssets();
			
			CharacterAssets.AssetType tType =  CharacterAssets.AssetType.tGun;
			CharacterAssets.Asset asset = assets.getAsset(tType);
			
			oldIndex = asset.getCurrentImageIndex();
			assets.replaceAssetOnNetwork(CharacterAssets.AssetType.tGun, oldIndex, index);
			assets.setAsset(tType,index);
			refreshCharacterSprite();
			

				MLog.i("Store", "item has not been purchased");
			
	        currType = tType;
	        currIndex = index;
	        
			// The table must already hold the damage keys addGunToBuyItemMenu writes; a missing
			// key makes Integer.valueOf throw.
			app.setBaseDamage(Integer.valueOf(gunData.get("baseDamage")));
			app.setAddBaseDamage(Integer.valueOf(gunData.get("addBaseDamage")));
			app.setAddPoisonSpec(Integer.valueOf(gunData.get("poisonDamageSpec")));
			app.setAddExplodingSpec(Integer.valueOf(gunData.get("explodingDamageSpec")));
			app.setAddPoisonAll(Integer.valueOf(gunData.get("poisonDamageAll")));
			app.setAddExplodingAll(Integer.valueOf(gunData.get("explodingDamageAll")));
			
		}
		
	    
	    
	    /**
	     * Deletes the saved gun under name1 + index + name3, credits 10% of its price, then
	     * reloads and shows the player's guns.
	     */
	    public void sellItem(Object sender) {
	    	Hashtable<String, String> gunData = (Hashtable) ((CCMenuItemSprite)sender).getUserData();
	    	Log.i("Store", "sellItem: " + gunData);
	    	String name1 = gunData.get("name1");
	       	String name3 = gunData.get("name3");
	       	String index = gunData.get("ImageIndexKey");
	       index.replace("button_", "");
	       
	      CharacterAssets.AssetType tType =  CharacterAssets.AssetType.tGun;
	      CharacterAssets assets = app.getCharacterAssets();
	  	  CharacterAssets.Asset asset = assets.getAsset(tType);
	  	  Log.i("Store","name1+index+name3 :" + name1 + index + name3);
	  	  // The key matches the one purchaseItemCallback saved, built from the same three table
	  	  // entries.
	  	  asset.deleteGun(name1 + index + name3, app.getDeviceId_2().toString());
	    	
	        // The refund is added as a float and then truncated; a 250 coin gun with 1000 silver
	        // gives 1025.
	        if (itemPrems > 0)
	        {
	        	int refund = (int) (app.getPremiumCurrency() + itemPrems * 0.1f);
	        	app.setPremiumCurrency(refund);
	        }
	        else
	        {
	        	int refund = (int) (app.getNonPremiumCurrency() + itemNonPrems * 0.1f);
	        	app.setNonPremiumCurrency(refund);	
	        }
	        
	        CCMenuItemLabel sellLabel = (CCMenuItemLabel) buyItemMenu.getChildByTag(Tags.MamboTag.kTagSellLabelItem);	 

		 String deviceID = app.getDeviceId_2();
		 myGuns = CharacterAssets.loadMyGuns(deviceID);
		 
		 showMyGuns(null);

	    	
	   	 userstatsbar.refreshStatsBar();
	     
	    
	    
		}
	    
	    
	    /**
	     * Reloads the player's guns from storage each time, so the list reflects the latest
	     * purchases and sales before addStoreUI draws it.
	     */
	    public void showMyGuns(Object sender)
	    {
		 String deviceID = app.getDeviceId_2();
		 myGuns = CharacterAssets.loadMyGuns(deviceID);
		 Log.i("Store","myGuns : " + myGuns );
		 loadNewMenuAndExitOld(MainMenuBase.StoreMenu.myGuns);
	    }
}
