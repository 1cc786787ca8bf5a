package com.calvanix.outlawsniper.cachedScenes;
import android.util.Log;
import android.view.MotionEvent;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.LevelInfo;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.character_customization.AssetList;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.scenes.CCMenuMulti;
import com.calvanix.outlawsniper.scenes.Tags;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class Store
	extends CCLayer
{
	AppState app;
	MainActivity activity = (MainActivity) CCDirector.theApp;
	
	MainMenuBase.StoreMenu storeMenu = MainMenuBase.StoreMenu.main;
	
	int itemNonPrems;
	int itemPrems;
	
	int maxGuns;

	StatsBarLayer userstatsbar;

	CGSize s;
	
	CCMenu mainStoreMenu, buyItemMenu;

	CCParallaxNode storeScroller;
	CCSprite storePanel;

	float minHeightStore = 0;
	float maxHeightStore =0;	

	public CCMenuItemSprite pointer = null;
	public CGPoint pointerPos = null;
	
	public ArrayList<String> allGuns = null;

	public ArrayList<CCSprite> menuGuns = null;

	public ArrayList<ArrayList<String>> prefix = null;
	public ArrayList<ArrayList<String>> suffix = null;

	Hashtable<String, String> currentItemToBeSwapped = null; 
	
	
	void showPurchaseItemInfo(CharacterAssets.AssetType assetType, String index){

		addBackGroundPanelToMenu(buyItemMenu);

		addShopsTitleToMenu(buyItemMenu);

		
		for(int i = 11121; i<=11129; i++){
			buyItemMenu.getChildByTag(i).setVisible(true);
		}

		addCurrentItemToBuyItemMenu(assetType, index);
		
		itemNonPrems = AssetList.getAssetPriceGold(assetType, index); 
		Log.i("Store", "itemNonPrems : "+itemNonPrems);


		
		if(assetType.equals(CharacterAssets.AssetType.tItem)){
			setSpecialItemPrice(index);
			Log.i("Store", "itemNonPrems : "+itemNonPrems);
		}

		itemPrems = AssetList.getAssetPriceJewels(assetType, index);

		CCMenuItemLabel currencylabel = (CCMenuItemLabel) buyItemMenu.getChildByTag(11127);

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
		
		Hashtable<String, String> data = new Hashtable<String, String>(5);
		data.put("ImageIndexKey", index);
		data.put("AssetTypeKey", assetType.name());
		data.put("assetLevel", ""+assetLevel);
		
		
		buyButton.setUserData(data);
		cancelButton.setUserData(data);
		backButton.setUserData(data);

		currentItemToBeSwapped = data;
		
		setCurrentStoreMenuToEnable(Tags.MamboTag.kTagStoreBuyItemMenu);

	}
	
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


	void showMainStoreMenu(){
		storeMenu = MainMenuBase.StoreMenu.storeMain;

		changeVisibilityOfMenuItems(mainStoreMenu,true);
		setCurrentStoreMenuToEnable(Tags.MamboTag.kTagStoreMainMenu);

		addBackGroundPanelToMenu(mainStoreMenu);

		addShopsTitleToMAINMenu(mainStoreMenu);
		
	}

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
	
	void initBackgroundPanel(){

		storePanel = CCSprite.sprite("store_panel.png", true);

		storePanel.setScaleX((s.width * 0.55f) / storePanel.getBoundingBox().size.width);
		storePanel.setScaleY(s.height / storePanel.getBoundingBox().size.height);

		storePanel.setPosition( s.width + (storePanel.getBoundingBox().size.width/2), 
				storePanel.getBoundingBox().size.height/2);
	}

	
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

	public static void changeVisibilityOfMenuItems(CCMenu parentNode, boolean chosenVisibility ){

		changeVisiblityOfChildren(parentNode, chosenVisibility);

		parentNode.setIsTouchEnabled(chosenVisibility);
		parentNode.state = CCMenu.MenuState.kMenuStateWaiting;
	}

	public static void changeVisibilityOfMenuItems(CCMenuMulti parentNode, boolean chosenVisibility ){
		
		changeVisiblityOfChildren(parentNode, chosenVisibility);
		
		parentNode.setIsTouchEnabled(chosenVisibility);
		parentNode.state = CCMenuMulti.MenuState.kMenuStateWaiting;
	}
	
	boolean dragging = false;

	CGPoint touchPoint_ = null;
	CGPoint scrollDistance_ = null;
	boolean touchMoved_ = false;
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		dragging = false;
		return false;
	}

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

		if(pointer!= null && pointerPos!= null && pointer.getVisible()){
			pointer.pauseSchedulerAndActions();
			pointer.setPosition(pointerPos);
		}

		if(dragging){

			CGPoint newPoint = CGPoint.make(event.getX(), event.getY());

			CGPoint moveDistance = CGPoint.ccpSub(newPoint, touchPoint_);
			touchPoint_ = newPoint;

			moveDistance = CGPoint.ccp(moveDistance.x * -1, moveDistance.y * -1);

			// Scroll vertically, clamped between the store's min and max heights
			float newY = Math.min(storeScroller.getPosition().y + moveDistance.y, maxHeightStore);

			newY = Math.max(newY, minHeightStore);

			storeScroller.setPosition(0, newY);

		}
		return true;
	}
	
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

		menuGuns = new ArrayList<CCSprite>();

		for(int i = 0; i<maxGuns; i++){

			//	Pick The Base Gun Image
			int min = 0;
			int max = allGuns.size();
			int randomGunIndex = min + (int)(Math.random() * ((max - min)));


			String gunFrameName = allGuns.get(randomGunIndex);		

			Hashtable<String, String> gunData = new Hashtable<String, String>();

			gunData.put("frameName", gunFrameName);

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
			

			if(i>18){	//Rare
				gunData.put("rare", String.valueOf(1));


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

			CCSprite gunFrame = CCSprite.sprite("button_"+gunFrameName+"_01.png", true);
			gunFrame.setUserData(gunData);


			menuGuns.add(gunFrame);

			Log.i("Store", "gunFrameName : "+gunFrameName+gunData);


		}
		Collections.shuffle(menuGuns);
		return menuGuns;
	}

	
}
