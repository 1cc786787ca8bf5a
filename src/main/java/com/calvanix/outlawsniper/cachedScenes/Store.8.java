package com.calvanix.outlawsniper.cachedScenes;
import android.util.Log;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.LevelInfo;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.character_customization.AssetList;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.scenes.Tags;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class Store extends CCLayer {
	   AppState app;

	   CharacterAssets.AssetType currType;
	
	CCMenu buyItemMenu;
	CGSize s;
	String currIndex;
	String oldIndex;
	StatsBarLayer userstatsbar;
	int itemPrems;
	int itemNonPrems;
	public ArrayList<CCSprite> myGuns = null;
	public ArrayList< ArrayList<String> > suffix = null; 

	
	public HashMap<String, String> gunStringLookup = null;
	public HashMap<String, String> preStringLookup = null;
	public HashMap<String, String> sufStringLookup = null;
	public HashMap<String, Integer> premPriceLookup = null;
	public HashMap<String, Integer> coinPriceLookup = null;	  

	
	
	void addGunToBuyItemMenu(Hashtable<String, String> gunData)
	{   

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
        String levelString = gunData.get("level");
        if (levelString == null)
        {
        	Levels.getLevelInfo(String.valueOf(level));
        }
        else
        {
        	Levels.getLevelInfo(levelString);
        }
        
        boolean base_01 = index.equalsIgnoreCase("bandit_01.png");
    	Log.i("Store","levelStringxx : " + levelString);
        boolean level1 = "1".equalsIgnoreCase(levelString);
        boolean starter_01 = false;
        if (base_01 && level1)
        	starter_01 = true;
        

        
		Log.i("Store","indexxxx " + index);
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
		

			
		if (itemNonPrems > 0)
			currencylabel.setString(NumberFormat.getInstance().format((int)itemNonPrems));
		else
		{
			currencylabel.setVisible(false);
			goldB.setVisible(false);
		}
		if (itemPrems > 0)                				
		{
			jewelLabel.setString(NumberFormat.getInstance().format((int)itemPrems));
		}
		else
		{
			jewelLabel.setVisible(false);
			jewelB.setVisible(false);
		}
	     
		
		if(gunData.get("myGun").equalsIgnoreCase("true"))
		{
			currencylabel.setVisible(false);
			goldB.setVisible(false);
			jewelLabel.setVisible(false);
			jewelB.setVisible(false);
		}

		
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


		public void useGun(Object sender) 
		{
			Hashtable<String, String> gunData = (Hashtable) ((CCMenuItemSprite)sender).getUserData();
			String index = gunData.get("frameName");
			index = index + "_01.png";
			
			
			Log.i("Store", "useGun");
			CharacterAssets assets = app.getCharacterAssets();
			
			assets.replaceAssetOnNetwork(CharacterAssets.AssetType.tGun, oldIndex, index);

			CharacterAssets.AssetType tType =  CharacterAssets.AssetType.tGun;
			CharacterAssets.Asset asset = assets.getAsset(tType);
			
			oldIndex = asset.getCurrentImageIndex();
			assets.setAsset(tType,index);
			refreshCharacterSprite();
			

				MLog.i("Store", "item has not been purchased");
			
	        currType = tType;
	        currIndex = index;
	        
			app.setBaseDamage(Integer.valueOf(gunData.get("baseDamage")));
			app.setAddBaseDamage(Integer.valueOf(gunData.get("addBaseDamage")));
			app.setAddPoisonSpec(Integer.valueOf(gunData.get("poisonDamageSpec")));
			app.setAddExplodingSpec(Integer.valueOf(gunData.get("explodingDamageSpec")));
			app.setAddPoisonAll(Integer.valueOf(gunData.get("poisonDamageAll")));
			app.setAddExplodingAll(Integer.valueOf(gunData.get("explodingDamageAll")));
			
		}
		
	    
	    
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
	  	  asset.deleteGun(name1 + index + name3, app.getDeviceId_2().toString());
	    	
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
	    
	    
	    public void showMyGuns(Object sender)
	    {
		 String deviceID = app.getDeviceId_2();
		 myGuns = CharacterAssets.loadMyGuns(deviceID);
		 Log.i("Store","myGuns : " + myGuns );
		 loadNewMenuAndExitOld(MainMenuBase.StoreMenu.myGuns);
	    }
}
