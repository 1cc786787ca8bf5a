package com.calvanix.outlawsniper.cachedScenes;
import android.util.Log;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.character_customization.AssetList;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.scenes.Tags;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class Store extends CCLayer {

    CCSprite storePanel;

    //Menus
    ClippedMenu assetMenu;
    CCMenu assetMenuBackButton;

    //Parallax for different menus
    CCParallaxNode storeScroller;
    AppState app;
    CCMenu buyItemMenu;
    float minHeightStore = 0.0f;
    float maxHeightStore = 0.0f;
    MainMenuBase.StoreMenu storeMenu = MainMenuBase.StoreMenu.main;
    CGSize s;

    public ArrayList<CCSprite> menuGuns = null;
    public ArrayList<CCSprite> myGuns = null;
    public ArrayList<ArrayList<String>> suffix = null;

    public HashMap<String, String> gunStringLookup = null;
    public HashMap<String, String> preStringLookup = null;
    public HashMap<String, String> sufStringLookup = null;

    Hashtable<String, String> currentItemToBeSwapped = null;

    public void addStoreUI(boolean myGuns) {

        assetMenu.removeAllChildren(true);
        storeScroller.setPosition( 0, s.height*0.175f );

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
        String letters = !myGuns ? "Inventory changes frequently" : "Your guns";
        CCLabel inventoryChange = CCLabel.makeLabel( letters, "DroidSerif-Regular.ttf", 48 );
        inventoryChange = CCLabel.fitLabelToSize(inventoryChange, CGSize.make(s.width*0.48f, s.height*0.025f));
        inventoryChange.setPosition( s.width * 0.725f, s.height*0.78f );
        inventoryChange.setColor(ccColor3B.ccBLACK);
        addChild( inventoryChange, 100, Tags.MamboTag.kTagInventoryChange );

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

            if ( counter%2 == 0 ) gunData.put("prems", String.valueOf( true ));
                else gunData.put( "prems", String.valueOf( false ));

            gunData.put("myGun", String.valueOf( myGuns ));

            int level = app.getLevel();

            if ( !myGuns ) gunData.put("level", String.valueOf( level ));

            CCSprite detailBackground = CCSprite.sprite( "gun_detail_bkgd.png" );
            CCSprite detailBackgroundPressed = CCSprite.sprite( "gun_detail_bkgd.png" );
            detailBackgroundPressed.setColor( ccColor3B.ccBLACK );

            // Background detail box
            gunBG = CCMenuItemSprite.item( detailBackground, detailBackgroundPressed, this, "swapGunAsset" );
            gunBG.setScaleAsPercentPWidth( 0.48f );
            gunBG.setUserData( gunData );
            CGSize bgSize = gunBG.getBoundingBox().size;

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

            if ( name1.equalsIgnoreCase("") ) prefix = "none";
            if ( name3.equalsIgnoreCase("") ) suffix = "none";

            gunData.put("name1", prefix);
            gunData.put("name3", suffix);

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

        minHeightStore = s.height*0.15f;
        maxHeightStore = -gunBG.getPosition().y - (s.height/5.0f);
    }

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

    public void showGunDetails(Hashtable<String,String> gunData) {

        Log.i("Store", "gunData : " + gunData );

        CharacterAssets.AssetType assetType = CharacterAssets.AssetType.tGun;
        String index = gunData.get("frameName");

        String indexVersion = "_01";
        String imageIndex = index + indexVersion + ".png" ;

        addBackGroundPanelToMenu(buyItemMenu);
        addShopsTitleToMenu( buyItemMenu );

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
        Hashtable<String,String> theAssetData = new Hashtable<String,String>(5);

        gunData.put("ImageIndexKey", imageIndex );
        gunData.put("AssetTypeKey", assetType.name());
        gunData.put( "assetLevel", "" + assetLevel);
        buyIt.setUserData(gunData);
        back.setUserData(gunData);

        currentItemToBeSwapped = theAssetData;

        setCurrentStoreMenuToEnable(Tags.MamboTag.kTagStoreBuyItemMenu);
    }

}
