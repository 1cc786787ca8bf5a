package com.calvanix.outlawsniper.cachedScenes;
import android.util.Log;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.scenes.Tags;
import java.util.Hashtable;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class Store extends CCLayer {

    MainActivity activity = (MainActivity) CCDirector.theApp;
    CCMenu barberSubmenu;
    CCMenu wardrobeSubmenu;
    CCMenu mainStoreMenu;
    ClippedMenu assetMenu;
    CCMenu assetMenuBackButton;
    CCMenu buyItemMenu;
    CCParallaxNode storeScroller;
    CCSprite storeCurtains;
    public boolean inStore = false;
    AppState app;
    float statsBackgroundHeight = -1;
    String oldIndex;
    CCSprite storePanel;
    Hashtable<String, String> currentItemToBeSwapped = null;
    CGSize s;
    MainMenuBase.StoreMenu storeMenu = MainMenuBase.StoreMenu.main;

    void initBuyItemMenu() {
        buyItemMenu = CCMenu.menu();
        buyItemMenu.setTag(Tags.MamboTag.kStoreBuyItemMenu);
        buyItemMenu.setPosition(s.width + storePanel.getBoundingBox().size.width / 2,
                s.height / 2);

        Store.changeVisibilityOfMenuItems(buyItemMenu, false);

        addBackGroundPanelToMenu(buyItemMenu);
        this.addShopsTitleToMenu(buyItemMenu);

        CCSprite itembg = CCSprite.sprite("item_detail_field.png", true);
        CCMenuItemSprite itemBackground = CCMenuItemSprite.item(itembg, itembg);
        itemBackground.setPosition(.02f*s.width,-statsBackgroundHeight/2);
        itemBackground.setScaleX(((storePanel.getBoundingBox().size.width-.04f*s.width)/itemBackground.getBoundingBox().size.width));

        itemBackground.setScaleY(((s.height-1.6f*statsBackgroundHeight)/itemBackground.getBoundingBox().size.height));
        itemBackground.setIsEnabled(false);

        buyItemMenu.addChild(itemBackground, 104, 11121);

        CCLabel title = CCLabel.makeLabel("TEST TITLE!",
                CGSize.make(storePanel.getBoundingBox().size.width - .045f, statsBackgroundHeight / 3), CCLabel.TextAlignment.CENTER, "CourierNewPS-BoldMT", 27);

        CCMenuItemLabel itemTitle = CCMenuItemLabel.item(title, this, "emptyMethodDoNotErase");
        itemTitle.setColor(ccColor3B.ccBLACK);

        buyItemMenu.addChild(itemTitle, 104, 11124);

        itemTitle.setPosition(.02f*s.width, itemBackground.getPosition().y + itemBackground.getBoundingBox().size.height / 2 - itemTitle.getBoundingBox().size.height / 2 - .06f*s.height);
        CCLabel description = CCLabel.makeLabel("Capacity: 6 Bullets",
                CGSize.make(storePanel.getBoundingBox().size.width - .05f
                        * s.width, statsBackgroundHeight)
                , CCLabel.TextAlignment.CENTER, "CourierNewPS-BoldMT", 48);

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

        CCMenuItemSprite sellButton = CCMenuItemSprite.item(sellItem,sellItemP,this,"sellItem");

        sellButton.setScaleAsPercentPWidth(.3f);

        sellButton.setPosition(.02f*s.width,cancelButton.getPosition().y+cancelButton.getBoundingBox().size.height+.1f*s.height);
        sellButton.setVisible(false);

        buyItemMenu.addChild(sellButton,104,Tags.MamboTag.kTagSellButton);


        CCLabel sellLabel = CCLabel.makeLabel("test","DroidSerif-Regular.ttf",60);
        sellLabel.setAnchorPoint(0,.5f);

        CCMenuItemLabel sellLabelItem = CCMenuItemLabel.item(sellLabel,this,"emptyMethodDoNotErase");

        sellLabelItem.setVisible(false);

        sellLabelItem.setPosition(sellButton.getPosition().x,sellButton.getPosition().y-sellButton.getBoundingBox().size.height*.2f);

        sellLabelItem.setColor(ccColor3B.ccBLACK);

        buyItemMenu.addChild(sellLabelItem,105,Tags.MamboTag.kTagSellLabelItem);


        CCSprite gold = CCSprite.sprite("coin_gold.png",true);
        CCMenuItemSprite goldB = CCMenuItemSprite.item(gold,gold);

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

        addChild(buyItemMenu, 9, Tags.MamboTag.kTagStoreBuyItemMenu);
    }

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

        addBackGroundPanelToMenu(mainStoreMenu, -1);

        mainStoreMenu.setPosition(s.width + storePanel.getBoundingBox().size.width / 2,
                s.height / 2);

        barber.setPosition(.02f*s.width,barber.getPosition().y);
        wardrobe.setPosition(.02f*s.width,wardrobe.getPosition().y);
        guns.setPosition(.02f*s.width,guns.getPosition().y);


        this.addExitButtonToMenu(mainStoreMenu);
        this.addShopsTitleToMAINMenu(mainStoreMenu);

        addChild(mainStoreMenu, 6, Tags.MamboTag.kTagStoreMainMenu);
        mainStoreMenu.setTag(Tags.MamboTag.kTagStoreMainMenu);

        changeVisibilityOfMenuItems(mainStoreMenu, false);
    }

    void setStoreMenusInvisibleAndBackToStartingPositions()
    {
        storeScroller.setVisible(false);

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
    public void finishEnteringStore(Object sender)
    {
        storeCurtains.setVisible(true);
    }
    void setMenusToStartingPosition()
    {
        CGPoint startingPosition = CGPoint.ccp(s.width + storePanel.getBoundingBox().size.width / 2,
                s.height / 2);

        wardrobeSubmenu.setPosition(startingPosition);

        mainStoreMenu.setPosition(startingPosition);
        assetMenu.setPosition(startingPosition);

        buyItemMenu.setPosition(startingPosition);
    }
    public void enterStore(Object sender) {

         enterStore();
    }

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
        if (data != null) {

            String index = data.get("ImageIndexKey");
            CharacterAssets.AssetType assetType = CharacterAssets.getAssetTypeFromString(data.get("AssetTypeKey"));
            CharacterAssets.Asset asset = app.getCharacterAssets().getAsset(assetType);

            boolean isOwned = false;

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
                assets.setAsset(assetType,oldIndex);

                refreshCharacterSprite();

                this.loadNewMenuAndExitOld(getPreviousMenu(assetType));

                currentItemToBeSwapped = null;

            }
        }
    }


    public void backButtonFromOwnedAsset(Hashtable<String,String> data)
    {
        CharacterAssets.AssetType assetType = CharacterAssets.getAssetTypeFromString(data.get("AssetTypeKey"));

        Store.changeVisibilityOfMenuItems(buyItemMenu, false);
        this.loadNewMenuAndExitOld(getPreviousMenu(assetType));
        currentItemToBeSwapped = null;
    }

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
}
