package com.calvanix.outlawsniper.cachedScenes;

import android.os.Build;
import android.util.Log;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GunInfo.GunType;
import com.calvanix.outlawsniper.LevelInfo;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.cachedScenes.MainMenuBase.StoreMenu;
import com.calvanix.outlawsniper.character_customization.AssetList;
import com.calvanix.outlawsniper.character_customization.AssetListItem;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.character_customization.CharacterAssets.Asset;
import com.calvanix.outlawsniper.character_customization.CharacterAssets.AssetType;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.scenes.Tags.MamboTag;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map.Entry;
import java.util.TreeMap;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class Store extends CCLayer {
	AppState app;
	MainMenuBase.StoreMenu storeMenu = MainMenuBase.StoreMenu.main;

	
	CharacterAssets.AssetType freeTypes[] = {CharacterAssets.AssetType.tFace,CharacterAssets.AssetType.tFacialHair,
			CharacterAssets.AssetType.tHair,CharacterAssets.AssetType.tMouth,CharacterAssets.AssetType.tBody}; 
	MainActivity activity = (MainActivity)CCDirector.theApp;
	
	//scroll limits of the asset menu, computed from the heights of its buttons
	float minHeightStore = 0;
	float maxHeightStore = 0;
	
	//save the size of the window
	CGSize s;
	
	//the player's gun sprites
	public ArrayList<CCSprite> myGuns = null;
	
	//menus of the store
	ClippedMenu assetMenu;
	CCMenu buyItemMenu;
	CCMenu wardrobeSubmenu;
	CCMenu barberSubmenu;

	/**
	 * Assets swap menu for its commerce functionality 
	 */
	CharacterAssets.AssetType currType;
	String currIndex,oldIndex;
	void addCurrentItemToBuyItemMenu(CharacterAssets.AssetType t,String ss)
	{
		//look up whether the buy asset item menu already holds a button for this item
		int tag = AssetList.getAssetUniqueId(t, ss);
		CCNode node = buyItemMenu.getChildByTag(tag);
		
		

		/** Header type information to tell what kind of asset we're looking at */
		CCMenuItemLabel header = (CCMenuItemLabel)buyItemMenu.getChildByTag(11124);
		String name = AssetList.getAssetNameList(t, ss);
		header.setString(name);

		/** Main Description pertaining to the asset. */
		CCMenuItemLabel mainDescription = (CCMenuItemLabel)buyItemMenu.getChildByTag(11125);
		String details = AssetList.getAssetDescriptionList(t, ss);

		/** Quantity and damage information for guns and items */
		CCMenuItemLabel itemQuantity = (CCMenuItemLabel)buyItemMenu.getChildByTag(MamboTag.kTagSubDescription);
		CCMenuItemLabel gunMaxAmmo = (CCMenuItemLabel)buyItemMenu.getChildByTag(MamboTag.kTagSubDescription1);
		CCMenuItemLabel damageInfo = (CCMenuItemLabel)buyItemMenu.getChildByTag(MamboTag.kTagSubDescription2);
		
		gunMaxAmmo.setString( AssetList.getAssetDescriptionList( t, ss ) );
		
		//bullet damage and health gained for items
		int playerLevel = app.getLevel();
		String levelString = String.valueOf(playerLevel);
		LevelInfo lInfo = Levels.getLevelInfo(levelString);
		int aDamage = lInfo.ammoDamage;				
		boolean HealthItem = false; //does the item add health ?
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
			mainDescription.setLabel(lab);
			mainDescription.setColor(ccColor3B.ccBLACK);
			
			CCLabel lab2 = CCLabel.fitLabelToSize((CCLabel)itemQuantity.getLabel(), CGSize.make(s.width*.48f,s.height));
			itemQuantity.setLabel(lab2);
			
			CCLabel lab3 = CCLabel.fitLabelToSize((CCLabel)gunMaxAmmo.getLabel(), CGSize.make(s.width*.48f,s.height));
			gunMaxAmmo.setLabel(lab3);
			
			//healing items are shown in blue, damage items in red
			if( HealthItem )
			{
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
			node.setVisible(true);
			return;
		}
		
		//create a smaller, new button menu item to add to the buy asset item
		CCSprite s = CCSprite.sprite(AssetList.getAssetButtonSpriteIds(t, ss), true);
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
		removeGunsIU();
		StatsWrapper.event( "Store - BackButtonPressed" );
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
		Asset spr = assets.getAsset(t);

		
		boolean createasset = true;
		
		float largestHeight = -999;
		float smallestHeight=999;
		
		CCMenuItemSprite[] mymenu = new CCMenuItemSprite[tmap.size()];
		
		int currIndex = 0;

		boolean freeItems = false;
			for(int i = 0; i < freeTypes.length; i++)
			{
				if(t == freeTypes[i])
					freeItems = true;
			}
			
		for ( Entry<String, AssetListItem> e : tmap.entrySet()) 
		{ 
		    AssetListItem it = (AssetListItem)e.getValue();
		    String spriteName = (String)e.getKey( );
		    int resourceId = it.uid;
		    int quantity = spr.returnOwnedQuantityGivenFrameName(spriteName);
		    boolean locked = false;

			if(it.level > this.app.getLevel())
			{
				locked = true;
			}
		    
		    //skip items that are exclusive to other devices
		    String deviceColors[] = it.exclusive_device.split(";");
		    ArrayList<String> deviceArrayList = new ArrayList(Arrays.asList(deviceColors));
		    
		    if( it.exclusive_device.equals("") || deviceArrayList.contains( Build.DEVICE) )
		    {
		    	if(AssetList.getDefaultFrame(t).equalsIgnoreCase(spriteName))
		    	{
		    		quantity = 1;
		    		locked = false;
		    	}
		    	
			    CCNode tempsprite = assetMenu.getChildByTag(resourceId);
			    
			    //if the button already exists then show it and refresh its icons
			    if(tempsprite != null)
			    {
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
								    	
			    	if( quantity<1 || freeItems || t.name().equals("tItem") )
			    	{
			    		nLock.setVisible(false);
			    	}else
			    	{
			    		nLock.setVisible(true);
			    	}
			    	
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
					try{
						sprite	= CCSprite.sprite(it.buttonSpriteId, true);
					}
					catch(Exception ex){
						throw new CustomExceptionList.BadDropboxNameException("couldnt find file: "+it.spriteFrame);
					}
				
					mymenu[currIndex] = CCMenuItemSprite.item(sprite,sprite,this,"swapAsset");

					mymenu[currIndex].setScaleAsPercentPHeight(0.111111f);	

					Hashtable<String,String> dummy = new Hashtable<String,String>(5);				
					String currentIndex = spriteName;
					dummy.put("ImageIndexKey", currentIndex);
					dummy.put("AssetTypeKey", t.name());
					mymenu[currIndex].setUserData(dummy);
					
					
					//set the asset as owned
					CCSprite nLock = CCSprite.sprite("button-check.png",true);	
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
					quantityLabel = CCLabel.fitLabelToSize((CCLabel)quantityLabel, csize);
					quantityLabel.setColor(ccColor3B.ccWHITE);
					quantityLabel.setPosition(bubbleBox.getPosition());
					mymenu[currIndex].addChild(quantityLabel,10, MamboTag.kStoreItemOwnedQuantityLabel);
					
					if( quantity>0 || freeItems )
					{
						nLock.setVisible(false);
					}
					
					
					//the item is locked
					if( locked )
					{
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
		
		minHeightStore=-largestHeight+(this.s.height/2.f)-(.13f*this.s.height);
		maxHeightStore=-smallestHeight-(.13f*this.s.height);
		return createasset;
	}
	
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
		CCMenuItemSprite menuItem = (CCMenuItemSprite)sender;
		
		Hashtable<String,String> dummy = (Hashtable<String,String>)menuItem.getUserData();
		String imageKey = dummy.get("ImageIndexKey");
		String assetTypeKey = dummy.get("AssetTypeKey");
		
		
		AssetType t = CharacterAssets.getAssetTypeFromString(assetTypeKey);
		CharacterAssets sprite = app.getCharacterAssets();
		Asset spr = sprite.getAsset(t);
		//locked items can still be previewed
		int level = spr.spriteFrameIds.get(imageKey).level;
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
		oldIndex = spr.getCurrentImageIndex();//get the old index to replace in the network server if an item is bought
		sprite.setAsset(t, imageKey);
		refreshCharacterSprite();
		
		MLog.i("Store", "item has not been purchased");
		

		currType = t;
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
		back.setVisible(false);
	}
}
