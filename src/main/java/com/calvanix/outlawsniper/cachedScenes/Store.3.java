package com.calvanix.outlawsniper.cachedScenes;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.cachedScenes.MainMenuBase.StoreMenu;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tutorial;
import java.util.ArrayList;
import java.util.Hashtable;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class Store extends CCLayer{
	
	StatsBarLayer userstatsbar;
	public ArrayList<CCSprite> myGuns = null;
	
	CCSprite 		storePanel;
	MainMenuBase.StoreMenu storeMenu = StoreMenu.main;
	AppState 		app;
	
	CCMenu			mainStoreMenu; // Menu items for the main shop sub-menu, which has 4 buttom - one for each sub-store 
	ClippedMenu		assetMenu; // sub menu that has asset assets in it.
	CCMenu			wardrobeSubmenu; // sub menu that has wardrobe items in it.
	CCMenu			barberSubmenu; // sub menu that has barbershop items in it.
	CCMenu			buyItemMenu; // The buy item UI that shows when you click on a item in the submenus
	CharacterAssets.AssetType 	currType;
	String			      	currIndex;
	int				itemPrems;
	int				itemNonPrems;
	CGSize 			s;
	Hashtable<String, String> currentItemToBeSwapped = null;
	MainActivity activity = (MainActivity) CCDirector.theApp;
	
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
	
	public void purchaseItemCallback(Object sender){
		CCMenuItemSprite sprite = (CCMenuItemSprite) sender;
		Hashtable<String, String> itemData = (Hashtable<String, String>) sprite.getUserData();
		String index = itemData.get("ImageIndexKey");
		String assetType = itemData.get("AssetTypeKey");
		boolean gunPurchase = assetType.equalsIgnoreCase("tGun");
		
		
		String lockedUntil = itemData.get("assetLevel");
		Integer lockedUntilInt = Integer.parseInt(lockedUntil);
		boolean locked = true;
		if (lockedUntilInt <= app.getLevel()){
			locked = false;
		}
		
		CharacterAssets.AssetType t = CharacterAssets.getAssetTypeFromString(itemData.get("AssetTypeKey"));
		CharacterAssets.Asset asset = app.getCharacterAssets().getAsset(t);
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
                int secondsFromIAP = (int)((curTime - activity.lastPurchaseTime)/1000L);
                StatsWrapper.event("Purchase_After_IAP", "asset_index", purchaseName, "premium", String.valueOf(itemPrems), "nonPremium", String.valueOf(itemNonPrems), "lastIAP", activity.justIAPed, "secondsSinceLastIAP", String.valueOf(secondsFromIAP) );
                activity.justIAPed = null;
            }

			app.setNonPremiumCurrency(app.getNonPremiumCurrency() - itemNonPrems);
			app.setPremiumCurrency(app.getPremiumCurrency() - itemPrems);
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
                                
			case individualItem:
				showPurchaseItemInfo(currType, currIndex);
				break;
			default:
				break;
		}
		storeMenu = newMenu;
	}
	
	private void loadNewMenuAndExitOld(StoreMenu newMenu){
		
		long t1 = System.currentTimeMillis();
		exitMenu(storeMenu);
		long t2 = System.currentTimeMillis();
		loadMenu(newMenu);
		long t3 = System.currentTimeMillis();
		MLog.d("timer", "loadNewMenuAndExitOld " + (t2-t1) + " " + (t3-t2));
		
	}
	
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
	
	void initBarberShopSubmenu(){
		CCSprite eyes = CCSprite.sprite("button_eyes.png", true);
		CCSprite facialhair = CCSprite.sprite("button_facial_hair.png", true);
		CCSprite hair = CCSprite.sprite("button_hair.png", true);
		CCSprite mouth = CCSprite.sprite("button_mouth.png", true);
		CCSprite skintone = CCSprite.sprite("button_skintones.png", true);
		
		CCMenuItemSprite eyesB = CCMenuItemSprite.item(eyes, eyes, this, "barberShopAssetPressed");
		eyesB.setUserData(StoreMenu.eyes);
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
	
}
