/*
 * Shows the pre-fight screen of a player-versus-player match, where the player picks a gun and
 * special items from scrollable clipped menus while a countdown runs. The parent node is always
 * cast to PvPShootout and drives the layer: _refreshLayer reloads the owned guns and items,
 * rebuilds both menus, schedules updateCountdown once per second and logs the fight start. The
 * ready button, or the countdown reaching zero, calls startCallback, which passes control to the
 * parent's holster layer. _setLayerInvisible hides the layer and stops the countdown. Picking a
 * gun writes its damage values into AppState and the parent, and records it as the current gun
 * asset.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.util.Log;
import android.view.MotionEvent;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.LevelInfo;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.soundeffects.SoundManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

//pre-fight layer: weapon and item selection with a countdown before the fight starts
public class PrefightLayer extends CCLayer {
	CCLabel itemsLabel;
	CGPoint originalBackgroundPosition;
	CCLabel weaponsLabel;
	private String TAG = "PrefightLayer";
	AppState app = null;
	boolean initializing = true;
	CGSize winSize = CCDirector.sharedDirector().winSize();
	CCLabel drawLabel = null;
	float ibHeight = (float) .45625;
	float ibWidth = (float) .7916;
	ArrayList<CCSprite> myGuns = null;
	/**
	 * Stays true until a sixth gun is added, at index 5, in fillWeaponsMenuWithAvailableGuns;
	 * ccTouchesMoved ignores drags while it is set.
	 */
	boolean scrollLocked = true;
	/**
	 * Magnitude of the furthest left scroll offset, so the scroller x is clamped to
	 * [-minItemMenuWidth, 0]; it is replaced once at least one gun button exists.
	 */
	float minItemMenuWidth = -winSize.width;

	/**
	 * Position of the previous touch event, used to compute each move's delta.
	 */
	CGPoint touchPoint_ = CGPoint.ccp(0, 0);
	CGPoint scrollDistance_ = CGPoint.ccp(0, 0);
	boolean touchMoved_ = false;
	boolean dragging = false;
	ClippedMenu weaponMenu;
	ClippedMenu itemMenu;
	/**
	 * Parallax node holding both menus, so moving it scrolls them without moving the fixed buttons
	 * and bars.
	 */
	CCParallaxNode prefightScroller;
	CCSprite inventoryBackground;
	CCMenu menu;
	/**
	 * The cast requires the running application to be a MainActivity; app, forceFightStart and
	 * oppHolstered are read from it.
	 */
	MainActivity activity = ((MainActivity) CCDirector.theApp);
	/**
	 * Seconds left before the fight starts automatically; set to 10 here and on every refresh.
	 */
	int countdownTime;
	
	public PrefightLayer()
	{		
		// Builds only the fixed UI here; both menus stay empty until _refreshLayer fills them.
		app = activity.app;
		countdownTime = 10;
		
		setIsTouchEnabled(true);
		SoundManager.stopBGTrack(); //stop the background music
		
		prefightScroller = CCParallaxNode.node();
		
		CCSprite im_startFight = CCSprite.sprite("button-run.png", true);
		CCSprite im_startClicked = CCSprite.sprite("button-run1.png", true);
		CCSprite im_readyFight = CCSprite.sprite("button-ready.png", true);
		CCSprite im_readyClicked = CCSprite.sprite("button-ready1.png", true);
		inventoryBackground = CCSprite.sprite("inventory.png", true);
		// The inventory panel's scaled bounding box later sets the size of every gun and item
		// button.
		inventoryBackground.setScaleXAsPercentPWidth((float) .788);
		inventoryBackground.setScaleYAsPercentPHeight((float) .47);
		inventoryBackground.setPosition(winSize.width * (float)0.61, winSize.height * (float)0.22);
		this.addChild(inventoryBackground);
		
		weaponMenu = new ClippedMenu();
		itemMenu = new ClippedMenu();
		
		// The selector is resolved by name, so renaming runAwayButtonClicked or startCallback
		// breaks the buttons.
		CCMenuItemImage runAwayItem = CCMenuItemImage.item(im_startFight, im_startClicked, this, "runAwayButtonClicked");
		runAwayItem.setScaleAsPercentPWidth((float).23);
		runAwayItem.setPosition(winSize.width * (float) 0.13, winSize.height * (float) 0.5);
		

		CCMenuItemImage startItem = CCMenuItemImage.item(im_readyFight, im_readyClicked, this, "startCallback");
		startItem.setTag(Tags.MamboTag.kTagStartFightButton);
		startItem.setScaleAsPercentPWidth((float).29);
		startItem.setPosition(winSize.width * (float)0.83, winSize.height * (float) 0.5);
		menu = CCMenu.menu(startItem, runAwayItem);
		
		// Z 100 keeps the buttons above the action bar, and _setLayerInvisible finds this menu
		// through the tag.
		this.addChild(menu, 100, Tags.MamboTag.kTagStartFightButtonMenu);

		weaponMenu.setPosition(0, winSize.height * (float) .365);
		// Both menus are clipped left of 25% of the screen width, so scrolled buttons vanish there
		// instead of drawing under the run-away button.
		weaponMenu.setClippingRegion(CGRect.make(winSize.width * (float) .25, 0, winSize.width, winSize.height));
		itemMenu.setClippingRegion(CGRect.make(winSize.width * (float) .25, 0, winSize.width, winSize.height));
		this.addChild(prefightScroller);
		// Arguments are z, parallax ratio x and y, then offset; the weapon menu has ratio x 1 and
		// follows horizontal scrolling, while the item menu has ratio x 0 and stays put.
		prefightScroller.addChild(weaponMenu, 10, 1, 1, 0, winSize.height * (float) .365);
		prefightScroller.addChild(itemMenu, 10, 0, 1, 0, 0);
		
		winSize = CCDirector.sharedDirector().winSize();
		CCSprite shootoutBackground = CCSprite.sprite("action_bar.png", true);
		shootoutBackground.setScaleAsPercentPWidth((float)1);
		shootoutBackground.setPosition(winSize.width / (float) 2,winSize.height / (float) 2);
		// Z 1 puts the action bar behind the menus and labels added at z 10.
		this.addChild(shootoutBackground, 1);
		
		CCLabel label = CCLabel.makeLabel("fight begins", "DroidSerif-Regular.ttf", 40);
		label = CCLabel.fitLabelToSize(label, CGSize.make(winSize.width * (float).30,winSize.height * (float) .10), CCLabel.TextAlignment.CENTER);
		this.addChild(label, 10);
		label.setPosition(winSize.width * (float) .48, winSize.height * (float) .52);
		
		// updateCountdown rewrites this label on each tick.
		drawLabel = CCLabel.makeLabel("in " + String.valueOf(countdownTime) + " seconds", "DroidSerif-Regular.ttf", 40);
		drawLabel = CCLabel.fitLabelToSize(drawLabel, CGSize.make(winSize.width * (float).35,winSize.height * (float) .10), CCLabel.TextAlignment.CENTER);
		this.addChild(drawLabel, 10);
		drawLabel.setPosition(winSize.width * (float) .48, winSize.height * (float) .48);
		
		this.holsterStartCalled = false;
	}
	
	//append items to this menu
	public void fillWeaponsMenuWithAvailableGuns()
	{
		// Cleared first so repeated refreshes don't stack duplicate buttons; when myGuns is null
		// the menu stays empty and minItemMenuWidth keeps its old value.
		weaponMenu.removeAllChildren(false);
		if(myGuns != null)
		{	
			CCMenuItemSprite[] ownedGunButtonList = new CCMenuItemSprite[myGuns.size()];
			CCMenuItemSprite button = null;
			// The first gun sits at 32.5% of the width, and each later gun moves right by 1.2
			// times the width of the one before.
			float x = winSize.width * (float) .325;
			
			for (int i = 0; i < myGuns.size(); i++)
			{
				// Each gun sprite carries its data as a string table; frameName "abc" gives the
				// button image "button_abc_01.png".
				Hashtable<String, String> gunData = (Hashtable<String, String>) myGuns.get(i).getUserData();
				String rarePNG = gunData.get("rarenessType");
				String gunName = "button_" + gunData.get("frameName") + "_01.png";
				Log.i(TAG,"gunName xxx: " + gunName + "gunData :" + gunData);
				CCSprite gun = CCSprite.sprite(gunName, true);
				button = CCMenuItemSprite.item(gun, gun, this, "weaponSelected");
				ownedGunButtonList[i] = button;
				ownedGunButtonList[i].setUserData(gunData);
				// Scales each button so its height is about 19.2% of the inventory panel's height.
				ownedGunButtonList[i].setScale((inventoryBackground.getBoundingBox().size.height * (float) .19178)/ ownedGunButtonList[i].getBoundingBox().size.height);
				ownedGunButtonList[i].setPosition(x, 0);
				//set the rareness background for the gun
				if (!rarePNG.equalsIgnoreCase("0")){
					CCSprite smallSprite = CCSprite.sprite(rarePNG);
					CCMenuItemSprite rare = CCMenuItemSprite.item(smallSprite, smallSprite);
					rare.setPosition(ownedGunButtonList[i].getPosition());
					rare.setScale(ownedGunButtonList[i].getScale());
					weaponMenu.addChild(rare, 100);
				}
				
				// With a single gun the player may never tap it, so its base damage is stored at
				// once.
				if (myGuns.size() < 2)//if only one gun is owned, use its base damage
				{	
	    		 	int bd = Integer.valueOf(gunData.get("baseDamage"));
	    		 	app.setBaseDamage(bd);
	    		 		
				}
				
				weaponMenu.addChild(ownedGunButtonList[i], 10);
				x += ownedGunButtonList[i].getBoundingBox().size.width * (float) 1.2;
				if (i>4) {
					scrollLocked = false;
				}
					
			}
			// Uses the last button's width for all guns; for example, width 100 and 8 guns give
			// 800 - 350 = 450, so the scroller can move 450 to the left.
			if (button != null)
				minItemMenuWidth = button.getBoundingBox().size.width * myGuns.size() - ((float)  (3.5) * button.getBoundingBox().size.width);
		}
	}

	//fill items menu with available items using the purchased define list from character assets 
	public void fillItemsMenuWithAvailableItems()
	{
		Log.i(TAG, "prefightLayer.isTouchEnabled() fillItemsMenuWithAvailableItems" + this.isTouchEnabled());
		Log.i(TAG, "FighStarter fillItemsMenuWithAvailableItems 1");
		// Rebuilt from scratch on each refresh, like the weapon menu.
		itemMenu.removeAllChildren(false);
		//load all the owned items
		ArrayList<String> ownedItemNames = app.getCharacterAssets().getAsset(CharacterAssets.AssetType.tItem).getPurchasaedListGivenType();
		ArrayList<String> activeItems = app.getSpecialItems();
		Log.i(TAG, "activeItems:" + activeItems);
		
		Log.i(TAG, "ownedItemNames = " + ownedItemNames);
		Log.i(TAG, "ownedItemNames after = " + ownedItemNames);
		// With a null or empty list no item buttons are created.
		if (ownedItemNames != null && ownedItemNames.size() >= 1 )
		{
			CCMenuItemSprite[] ownedItemButtonNames = new CCMenuItemSprite[ownedItemNames.size()];
			float x =  winSize.width * (float) .346;
			float y = 0;

			// Each outer pass is a column of up to two items, top row first; for 3 items, column 0
			// at x = 34.6% holds items 0 and 1, column 1 at x = 55.4% holds item 2, and later
			// passes break at once.
			int ownedItemsRows = Integer.valueOf(ownedItemNames.size());
			for (int k = 0; k<ownedItemsRows; k++)
			{
				for (int w = 0; w < 2; w++)
				{
					int i = k*2 + w;
					if(i >= ownedItemButtonNames.length)
						break;
					
					if (w == 0)
					{
						y = winSize.height * (float) .19;
					}
					
					CCSprite item = CCSprite.sprite(ownedItemNames.get(i), true);
					ownedItemButtonNames[i] = CCMenuItemSprite.item(item, item, this, "itemSelected");
					ownedItemButtonNames[i].setScale((inventoryBackground.getBoundingBox().size.height * (float) .19178)/ ownedItemButtonNames[i].getBoundingBox().size.height);
					ownedItemButtonNames[i].setPosition(x, y);
					
					CGSize buttonSize = ownedItemButtonNames[i].getContentSize(); 
					
					CCSprite ownedBubble = CCSprite.sprite("item-count.png", true);

					ownedBubble.setScaleAsPercentPWidth((float) 0.063);
					CGSize ownedBubbleSize = ownedBubble.getBoundingBox().size;
					
					// The count bubble is placed near the right edge of the button's unscaled
					// content, low down.
					ownedBubble.setPosition(buttonSize.width, buttonSize.height * (float) .15);

					ownedItemButtonNames[i].addChild(ownedBubble, 10, Tags.MamboTag.kStoreItemOwnedQuantityPF);
					
					//show the owned quantity minus the active quantity
					CharacterAssets assets = app.getCharacterAssets();
					CharacterAssets.Asset asset = assets.getAsset(CharacterAssets.AssetType.tItem);

					// Active quantity is keyed without ".png" and owned quantity with it; owned 3
					// and active 1 shows "2".
					String item2 = ownedItemNames.get(i).replace(".png", "");
					int ownedQ = asset.returnOwnedQuantityGivenFrameName(ownedItemNames.get(i));
					int activeQuant = asset.returnActiveQuantityGivenFrameName(item2);	

					String ownedQ_s =  String.valueOf(ownedQ - activeQuant);
					
					CCLabel qLabel;
					qLabel = CCLabel.makeLabel(ownedQ_s, "DroidSerif-Regular.ttf", 20);
					qLabel = CCLabel.fitLabelToSize(qLabel, ownedBubbleSize);
					qLabel.setColor(ccColor3B.ccWHITE);
					qLabel.setPosition(ownedBubble.getPosition());
					ownedItemButtonNames[i].addChild(qLabel, 10, Tags.MamboTag.kStoreItemOwnedQuantityLabelPF);

					// itemSelected reads the frame name back through ImageIndexKey; the child tag
					// is the item's index.
					Hashtable<String,String> imageData = new Hashtable<String,String>(5);
					imageData.put("ImageIndexKey", ownedItemNames.get(i));				
					ownedItemButtonNames[i].setUserData(imageData);
					itemMenu.addChild(ownedItemButtonNames[i], 10, i); 

					y = winSize.height * (float) .083;
					Log.i(TAG,"itemMenu.getPosition(): " + itemMenu.getPosition());
					Log.i(TAG,"special item x position: " + x);
				}
				
				x += winSize.width * (float) .208;
			}
			Log.i(TAG, "FighStarter fillItemsMenuWithAvailableItems 2");
		}
	}
	
	public void weaponSelected(Object sender)
	{
		// The sender is a gun button whose user data is the gun table set in
		// fillWeaponsMenuWithAvailableGuns.
		CCMenuItemSprite sprite = (CCMenuItemSprite) sender;
		CCMenuItemSprite gunSelected;
		
		// A single check mark is created on first use, then found by tag and moved to each tapped
		// gun.
		if(weaponMenu.getChildByTag(Tags.MamboTag.kTagGunSelected) == null)
		{
			CCSprite gunSelectHighlight = CCSprite.sprite("button-check.png", true);
			gunSelected = CCMenuItemSprite.item(gunSelectHighlight, gunSelectHighlight);
			gunSelected.setScaleAsPercentPWidth((float) .1);
			weaponMenu.addChild(gunSelected, 101, Tags.MamboTag.kTagGunSelected);
		}
		else
		{
			gunSelected = (CCMenuItemSprite) weaponMenu.getChildByTag(Tags.MamboTag.kTagGunSelected);
		}
		
		Log.i(TAG, "sprite.getPosition() : " + sprite.getPosition());
		// Offsets the check mark by 35% of the button size toward its lower left.
		gunSelected.setPosition(sprite.getPosition().x - sprite.getBoundingBox().size.width * (float) .35, 
								sprite.getPosition().y - sprite.getBoundingBox().size.height * (float) .35);
		
		Hashtable<String, String> gunData = (Hashtable<String, String>) sprite.getUserData();		
			String index = gunData.get("frameName");
	    	 index = index.replace("button_", "");
		
		// Each missing damage key defaults to 0; a present but non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		int baseDamage =  0;
		if (gunData.get("baseDamage") != null)
			baseDamage = Integer.valueOf(gunData.get("baseDamage"));
		int addBaseDamage = 0;
		if (gunData.get("addBaseDamage") != null)
			addBaseDamage = Integer.valueOf(gunData.get("addBaseDamage"));
		int poisonSpec = 0;
		if (gunData.get("poisonDamageSpec") != null)
			poisonSpec = Integer.valueOf(gunData.get("poisonDamageSpec"));
		int explodingSpec = 0;
		if (gunData.get("explodingDamageSpec") != null)
			explodingSpec = Integer.valueOf(gunData.get("explodingDamageSpec"));
		int poisonAll = 0; 
		if (gunData.get("poisonDamageAll") != null)
			poisonAll = Integer.valueOf(gunData.get("poisonDamageAll"));
		int explodingAll = 0; 
		if (gunData.get("explodingDamageAll") != null)
			explodingAll = Integer.valueOf(gunData.get("explodingDamageAll"));

		
		// Damage values go to AppState here and to the parent shootout below, so both hold the
		// same selection.
		app.setBaseDamage(baseDamage);
		app.setAddBaseDamage(addBaseDamage);
		app.setAddPoisonSpec(poisonSpec);
		app.setAddExplodingSpec(explodingSpec);
		app.setAddPoisonAll(poisonAll);
		app.setAddExplodingAll(explodingAll);
		
	    Log.i(TAG, "index: " + index + " bd xxx : " + baseDamage + " pds : " + poisonSpec +
	    		" eds : " + explodingSpec + " pda : " + poisonAll + " eda : " + explodingAll);
	    //load the ammo type
	    int level = app.getLevel();
	    String levelString = String.valueOf(level);
	    LevelInfo levelInf = Levels.getLevelInfo(levelString);
	    int ammoDamage = levelInf.ammoDamage;
	    //give damage to the shoot out layer.
	    ((PvPShootout)parent_).baseDamage = baseDamage;
	    ((PvPShootout)parent_).specAmmoDamage = ammoDamage;
	    ((PvPShootout)parent_).baseDamageAll = addBaseDamage;
	    ((PvPShootout)parent_).poisonDamageSpec = poisonSpec;
	    ((PvPShootout)parent_).explodingDamageSpec = explodingSpec;
	    ((PvPShootout)parent_).poisonDamageAll = poisonAll;
	    ((PvPShootout)parent_).explodingDamageAll = explodingAll;
		
		CharacterAssets assets;
		
		// Records the gun as the current tGun asset, named frame name plus "_01.png", and sends
		// the old and new names to the network; any exception is caught and ignored, leaving the
		// damage values above in place.
		try {
			assets = app.getCharacterAssets();
			CharacterAssets.Asset asset = assets.getAsset(CharacterAssets.AssetType.tGun);

	    	index = index.replace("button_", "");

    		index += "_01.png";
    		Log.i(TAG, "weapon selected: " + index);

			String oldIndex = asset.getCurrentImageIndex();
			assets.setAsset(CharacterAssets.AssetType.tGun, index);
			assets.replaceAssetOnNetwork(CharacterAssets.AssetType.tGun, oldIndex, index);
			
			((PvPShootout)parent_).refreshCurrentGun();
		}
		catch (Exception e) {
		}
	}
	
	public void itemSelected(Object sender)
	{
		// The sender is an item button built in fillItemsMenuWithAvailableItems.
		CCMenuItemSprite sprite = (CCMenuItemSprite) sender;
		
		Hashtable<String, String> imageHash = (Hashtable<String, String>) sprite.getUserData();
		String imageIndex = imageHash.get("ImageIndexKey");
		
		CharacterAssets assets = app.getCharacterAssets();
		CharacterAssets.Asset asset = assets.getAsset(CharacterAssets.AssetType.tItem);
		
		asset.returnOwnedQuantityGivenFrameName(imageIndex);
		
		// The suffix is removed before updateSpecialItems, the same form used for the
		// active-quantity lookup.
		imageIndex = imageIndex.replace(".png", "");
		
		app.updateSpecialItems(imageIndex);
		((PvPShootout)parent_).addSpecialItems();
		

	}
	
	/**
	 * Forwards the run-away tap to the parent with a null sender.
	 */
	public void runAwayButtonClicked(Object sender)
	{
		((PvPShootout)parent_).runAwayButtonClicked( null);
	}
	
	/**
	 * Runs once per second while scheduled; starting from 10, the tenth tick reaches 0 and starts
	 * the fight once.
	 */
	public void updateCountdown(float dt)
	{
		countdownTime--;
		if (drawLabel != null)
			drawLabel.setString("in " + countdownTime + " seconds");
		// holsterStartCalled stops later ticks from calling startCallback again before the layer
		// is hidden.
		if (countdownTime <= 0 && !holsterStartCalled) {
			startCallback(null); 
			holsterStartCalled = true;
		}
	}
	
	boolean holsterStartCalled = false;
	/**
	 * Called by the ready button or the countdown; clears the parent's prefight flag, adds the
	 * holster layer, then removes this layer.
	 */
	public void startCallback(Object sender)
	{
		((PvPShootout)parent_).setInHolsterOrPrefight(false);
		((PvPShootout)parent_).addHolsterLayer();
		((PvPShootout)parent_).removePrefightLayer();
	}
	
	public void _setLayerInvisible()
	{
		// Set even when the parent has no health bar; every other step is skipped in that case.
		countdownTime = 8;
		if (((PvPShootout)parent_).playerHealthBar != null) {
			this.setVisible(false);
			this.setIsTouchEnabled(false);
			// Stops the countdown so no tick can call startCallback while the layer is hidden.
			this.unschedule("updateCountdown"); //in case we quit early
			CCMenu menu =	(CCMenu) this.getChildByTag(Tags.MamboTag.kTagStartFightButtonMenu);
			if (menu!=null)
				menu.setIsTouchEnabled(false);
			if (this.itemMenu != null)
				this.itemMenu.setIsTouchEnabled(false);
			this.holsterStartCalled = false;

		}
		Log.i(TAG, "pvp refresh _setLayerInvisible");

	}
	
	//refresh all the information for this layer
	public void _refreshLayer()
	{
		// Marks the parent as in the prefight stage before anything else is rebuilt.
		Log.i(TAG, "FighStarter prefight refreshLayer 1");
		((PvPShootout)parent_).shootoutState = PvPShootout.ShootoutStages.prefight;
		// Turns the menus back on after _setLayerInvisible disabled them.
		weaponMenu.setIsTouchEnabled(true);
		itemMenu.setIsTouchEnabled(true);
		//load all the purchased guns
		String id = app.getDeviceId_2();
		// Owned guns are loaded by device id into myGuns, which the weapon menu fill reads.
		myGuns = CharacterAssets.loadMyGuns(id);
		
		fillWeaponsMenuWithAvailableGuns();
		Log.i(TAG, "FighStarter prefight refreshLayer 2");
		fillItemsMenuWithAvailableItems();
		Log.i(TAG, "FighStarter prefight refreshLayer 3");
		// Reset before the countdown is scheduled below, overriding the 8 set when hidden.
		countdownTime = 10;
		
		//reset double opponent begin shoot button click
		activity.forceFightStart.set(false);
		activity.oppHolstered.set(false);
		Log.i(TAG, "FighStarter prefight refreshLayer 4");

		// Showing the layer, the countdown and the fight log only happen when the parent has a
		// health bar.
		if (((PvPShootout)parent_).playerHealthBar != null) {
			this.unschedule("updateCountdown"); //in case we quit early
			((PvPShootout)parent_).freeze(); //reset screen.
			Log.i(TAG, "FighStarter prefight refreshLayer 5");

			this.setVisible(true);
			this.setIsTouchEnabled(true);
			// The interval is 1 second, so countdownTime counts seconds.
			this.schedule("updateCountdown", 1); //tick the countdown every second
			menu.setVisible(true);
			this.holsterStartCalled = false;
			String oppName = app.getOpponetName();
			Log.i(TAG, "FighStarter prefight refreshLayer 6");
			// A null opponent name builds a custom exception with the opponent's id and bot flag,
			// catches it at once and prints its stack trace, then the refresh goes on.
			if (oppName == null) {
				try {
					throw new CustomExceptionList.BadMatchInfoFromNetwork("app.getOpponentName() returned null getOpp " +  app.getOpp().getDid() + " is bot " + app.getOpp().getIsBot()  );
				} catch (Exception e) {
					e.printStackTrace();
					app.getResources().getString(R.string.masked_marauder_);		    
					Log.i(TAG,"pvp refresh bad match info given, recovering gracefully from error.");
				}
			}
			Log.i(TAG, "FighStarter prefight refreshLayer 7");
			((PvPShootout)parent_).displayAllOppStats();
			Log.i(TAG, "FighStarter prefight refreshLayer 8");
			// The first refresh after construction only clears initializing; each later one marks
			// the parent as in prefight and logs a fight start.
			if (!initializing) {
				
				((PvPShootout)parent_).setInHolsterOrPrefight(true);
				String oppId = app.getOpp().getDid();
				if (app.getOpp().getIsBot()) {
					// Bot opponents are logged with the id "-999" instead of their device id.
					oppId = "-999";
				}
				String iStartedFight = String.valueOf ( app.didIStartMostRecentFight()) ;
				Log.i(TAG,"pvp refresh iStartedFight" + iStartedFight);

				MobileNetworkService netService = MobileNetworkService.get();
				netService.logFightStart(oppId,Calendar.getInstance().getTime(), iStartedFight);
			} else {
				initializing = false;
			}  
		}
		Log.i(TAG, "FighStarter prefight refreshLayer 9");
		((PvPShootout)parent_).setBgPositionAndVisibility(true);
		
		//make sure that the special item boxes stay touchable
		if (itemMenu !=null)
			this.itemMenu.setIsTouchEnabled(true);
		Log.i(TAG, "FighStarter prefight refreshLayer 10");
		
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event)
	{	
		// Scrolls only after a touch began and once six or more guns have unlocked scrolling.
		if (dragging && !scrollLocked)
		{
			CGPoint newPoint = CGPoint.make(event.getX(), event.getY());
			
				
			// Delta since the previous event; touchPoint_ then advances so each event moves only
			// by its own step.
			CGPoint moveDistance = CGPoint.ccpSub(newPoint, touchPoint_);
			
			touchPoint_ = newPoint;
			
			moveDistance = CGPoint.ccp(moveDistance.x, moveDistance.x);
			
			// Clamped to [-minItemMenuWidth, 0]; with 450, x = -500 becomes -450 and x = 20
			// becomes 0, and y always stays 0.
			float x = prefightScroller.getPosition().x + moveDistance.x;
			x = Math.min(x, 0);
			x = Math.max(x, -minItemMenuWidth);
			prefightScroller.setPosition(x, 0);
			Log.i(TAG, "x === " + String.valueOf(x));

		}
		return true;
	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event)
	{
		// Ends dragging so later move events don't scroll.
		dragging = false;
		return false;
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		// Records where the touch started so the first move has a delta base, and turns dragging
		// on.
		touchPoint_ = CGPoint.make(event.getX(), event.getY());
		touchMoved_ = false;
		dragging = true;
		scrollDistance_ = CGPoint.ccp(0, 0);
		return true;
	}
}
