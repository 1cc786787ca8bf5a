package com.calvanix.outlawsniper.cachedScenes;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.LevelInfo;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;
import com.calvanix.outlawsniper.scenes.CCMenuScrolling;
import com.calvanix.outlawsniper.scenes.Tags;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class Store extends CCLayer {

	public CCParallaxNode parallaxScroller;

	/** Height of the stats bar layer at the top of the screen */

	float statsBackgroundHeight = -1;

	CGSize s;
	CCMenu qdMenu = CCMenu.menu();

	CCParallaxNode storeScroller;
	ClippedMenu assetMenu;
	CCMenuScrolling saloonOpponentsMenu;
	CCMenu mainStoreMenu;
	CCMenu barberSubmenu;
	CCMenu wardrobeSubmenu;
	CCMenu assetMenuBackButton;
	CCMenu buyItemMenu;

	CCSprite storePanel;
	CCSprite storeCurtains;
	StatsBarLayer userstatsbar;

	float scaleRatio;

    AppState app;



	private static final String TAG = "Store";

	String currIndex;
	String oldIndex;


	int itemPrems;
	int itemNonPrems;


	CharacterSprite meStoreSprite;		// Character Sprite
	CGPoint meSpritePosition = CGPoint.zero();		// Character Sprite

	MainMenuBase.StoreMenu storeMenu = MainMenuBase.StoreMenu.main;

	float foregroundPixelSize = 0;
	float heightWithStatsBar = 0;
	float foregroundWidth=0;
	float foregroundHeight=0;
	float minHeightStore=0;
	float maxHeightStore=0;

	ArrayList<CCSprite> foreGroundSprites=null;

	public CCMenuItemSprite pointer=null;
	public CGPoint pointerPos=null;
	public ArrayList<String> allGuns = null;
	public ArrayList<CCSprite> menuGuns = null;
	public ArrayList<CCSprite> myGuns = null;
	public ArrayList<ArrayList<String>> prefix = null;
	public ArrayList<ArrayList<String>> suffix = null;
	public HashMap<String,String> gunStringLookup = null;
	public HashMap<String,String> preStringLookup = null;
	public HashMap<String,String> sufStringLookup = null;
	public HashMap<String,Integer> premPriceLookup = null;
	public HashMap<String,Integer> coinPriceLookup = null;
	int maxGuns;

	CGPoint startPosition=null;
	CGPoint endPosition=null;
	CGPoint np=null;
	public boolean inStore=false;

    // This variable stores the current asset type we are dealing with.
    CharacterAssets.AssetType currType;

    CCMenu createPlayerMenu;

	CGPoint prevBuyItemPosition=null;
	CharacterAssets.AssetType[] freeTypes = {CharacterAssets.AssetType.tFace,
            CharacterAssets.AssetType.tFacialHair,
            CharacterAssets.AssetType.tHair,
            CharacterAssets.AssetType.tMouth,
            CharacterAssets.AssetType.tBody};
	Hashtable<String, String> currentItemToBeSwapped = null;
	boolean dragging = false;
	CGPoint touchPoint_ = null;
	CGPoint scrollDistance_ = null;
	boolean touchMoved_ = false;
	CCMenuItemSprite progressbackground;
	MainActivity activity = (MainActivity)CCDirector.theApp;

	public Store() {
        initStore();

		gunStringLookup = new HashMap<String,String>();
		preStringLookup = new HashMap<String,String>();
		sufStringLookup = new HashMap<String,String>();
		premPriceLookup = new HashMap<String,Integer>();

		premPriceLookup.put("normal",30);
		premPriceLookup.put("exceptional",50);
		premPriceLookup.put("crafted",100);
		premPriceLookup.put("rare",200);


		allGuns = new ArrayList<String>();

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

		maxGuns = 21;


    }

	@Override
	public void onEnter()
    {

        super.onEnter();

        // Refresh the guns menu at most every four hours
        long curTime = System.currentTimeMillis();
		if ((curTime - app.getLastGunMenuRefresh())/1000 > 60*60*4 || menuGuns==null){
			showGunsMenu();

			app.setLastGunMenuRefresh(curTime);

		}

        // Get Current Level Info
        int level = app.getLevel();
        String levelString = String.valueOf(level);
        LevelInfo levelInf = Levels.getLevelInfo(levelString);
		coinPriceLookup = new HashMap<String,Integer>();
		coinPriceLookup.put("normal",(int)levelInf.gun_normal_price);
		coinPriceLookup.put("exceptional",(int)levelInf.gun_exceptional_price);
		coinPriceLookup.put("crafted",(int)levelInf.gun_crafted_price);
		coinPriceLookup.put("rare",(int)levelInf.gun_rare_price);

		// turn off the tabs menu
		if (userstatsbar!=null) {
			userstatsbar.refreshStatsBar();
			userstatsbar.changeTabVisibility(false);
		}

		if(activity.previousLayer == null || activity.previousLayer != Tags.MamboTag.kTagIAPLayer) {

			enterStore();
		}

		scheduleUpdates();

    }

	@Override
	public void onExit() {

		 super.onExit();

	}

	public void checkForTutorialAfterRefresh() {}

	void initGlobalVariables() {
		s = CCDirector.sharedDirector().displaySize();


		// Get App
        app = (AppState)this.activity.getApplicationContext();


		this.setIsTouchEnabled(true);

	}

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


		storeScroller.setVisible(false);


	}

	public void initUserStatsBar() {

        userstatsbar = (StatsBarLayer) this.getChildByTag(Tags.MamboTag.kTagUserStatsBar);
        if(userstatsbar == null) {
            userstatsbar = new StatsBarLayer(app.getCurrentTab());
            this.addChild(userstatsbar, 999999999, Tags.MamboTag.kTagUserStatsBar);

        }
        statsBackgroundHeight = userstatsbar.statsBackgroundHeight;

    }
	void initCharacterSprites(){

		initCharacter();
		refreshCharacterSprite();
	}

	public void emptyCallbackDoNotDelete(Object sender){
		MLog.e(TAG, "Empty Callback Ate Touch!!");

		return;
	}

	void initBackgroundSprites(){

		CGSize s = CCDirector.sharedDirector().winSize();
		parallaxScroller = CCParallaxNode.node();

		startPosition = CGPoint.ccp(0, s.height/2);
		parallaxScroller.setPosition(startPosition);

		float townScrollRatio = 0.3f;

		CCSprite foreground1 = CCSprite.sprite("mm_foreground1.png", true);

		 saloonOpponentsMenu = CCMenuScrolling.menu();

		saloonOpponentsMenu.setTag(Tags.MamboTag.ksaloonOpponentsMenu);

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

		scaleRatio = foreground1.getScale();

		foregroundPixelSize = foreground1.getBoundingBox().size.width;
		foregroundWidth = foreground1.getBoundingBox().size.width;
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

		float scale = (backposter.getBoundingBox().size.width-0.04f*s.width)/quickdraw.getBoundingBox().size.width;

		quickdraw.setScale(scale);
		store.setScale(scale);
		saloon.setScale(scale);
		practice.setScale(scale);

		foreground1.setAnchorPoint(0, 0);
		townBackground.setAnchorPoint(0, 0);
		foregroundPixelSize = foreground1.getBoundingBox().size.width;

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

		pointerPos = CGPoint.make(-0.20f*foregroundWidth,0.06f*foregroundWidth);

		pointer.setPosition(pointerPos);
		pointer.setVisible(false);


		MLog.i(TAG, "pointer!!"+pointer);

		parallaxScroller.addChild(backposter,-1,1,1,
		0.666f*foreground1.getBoundingBox().size.width,
		-0.001f*foreground1.getBoundingBox().size.width
		);

		quickdraw.setPosition(0, (.525f*foregroundHeight)-s.height/2);
		practice.setPosition(0, (.65f*foregroundHeight)-s.height/2);
		saloon.setPosition(0, (.775f*foregroundHeight)-s.height/2);
		store.setPosition(0, (.40f*foregroundHeight)-s.height/2);

		addChild(parallaxScroller, 0, Tags.MamboTag.kTagNode);

		parallaxScroller.setPosition(CGPoint.ccp(-foregroundWidth*0.25f,s.height/2));
		np = (CGPoint) parallaxScroller.getPosition();
		np.x = startPosition.x;

	}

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


    public void refreshCharacterSprite() {

        if (meStoreSprite == null) {

            meStoreSprite = app.getCharacterAssets().getSpriteNode(false);
        }else{
			this.removeChild(meStoreSprite,false);
			meStoreSprite = app.getCharacterAssets().refreshSprite();

		}

        meStoreSprite.setScale(scaleRatio * 0.87f);

        meSpritePosition = CGPoint.ccp(s.width * 0.01f, s.height * 0.086f);

        meStoreSprite.setPosition(meSpritePosition);

        this.addChild(meStoreSprite, 999, 39230202);

    }


    void initStoreAssetMenu() {

		assetMenu = new ClippedMenu();

		assetMenu.setPosition(s.width - storePanel.getBoundingBox().size.width / 2, s.height / 2);

		assetMenuBackButton = CCMenu.menu();

		assetMenuBackButton.setTag(Tags.MamboTag.kStoreAssetMenuBackButton);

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

		storeScroller.addChild(assetMenu, 8, 1.0f, 1.0f, (float) s.width - (float) storePanel.getBoundingBox().size.width / 2,
				(float) s.height / 2);

		storeScroller.addChild(assetMenuBackButton, 9, 0.0001f, 0.0001f, (float) s.width - (float) storePanel.getBoundingBox().size.width / 2,
				(float) s.height / 2);

	}

}
