package com.calvanix.outlawsniper.cachedScenes;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.scenes.Tags;
import java.util.List;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class Store extends CCLayer {
	ClippedMenu assetMenu;
	CCMenu assetMenuBackButton;
	CCMenu barberSubmenu;
	CCMenu buyItemMenu;
	CCMenu mainStoreMenu;
	CGSize s;
	CCSprite storeCurtains;
	CCSprite storePanel;
	CCParallaxNode storeScroller;
	StatsBarLayer userstatsbar;
	CCMenu wardrobeSubmenu;
	float minHeightStore = 0;
	float maxHeightStore = 0;
	MainMenuBase.StoreMenu storeMenu = MainMenuBase.StoreMenu.main;
	float statsBackgroundHeight = -1;

	/**
	 * Slides the main store menu off screen and the curtains out, then calls
	 * finishExitingStore
	 */
	void SlideAllMenusOut() {
		MLog.i("Store", "store menu = " + storeMenu.toString());

		CGPoint originalPosition = CGPoint.ccp(
				(s.width * 2 + (storePanel.getBoundingBox().size.width * 2) / 2),
				s.height / 2);
		CCMoveTo slideOutAnimation = CCMoveTo.action(.4f, originalPosition);

		// Create callback
		CCCallFuncN callback = CCCallFuncN.action(this, "finishExitingStore");

		CCSequence seq = CCSequence.actions(slideOutAnimation, callback);

		CCMoveTo curtainsSlideInAnimation = CCMoveTo.action(
				.4f,
				CGPoint.ccp(-storeCurtains.getBoundingBox().size.width / 2,
						s.height / 2));

		mainStoreMenu.runAction(seq);
		storeCurtains.runAction(curtainsSlideInAnimation);

	}

	/*
	 * places all store menus just off the right edge of the screen
	 */
	void resetAllMenuPositions() {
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
		CCMoveTo slideInAnimation = CCMoveTo.action(.4f, CGPoint.ccp(
				mainStoreMenu.getPosition().x - storePanel.getBoundingBox().size.width,
				mainStoreMenu.getPosition().y));

		CCCallFuncN callback = CCCallFuncN.action(this, "finishEnteringStore");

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
		storeScroller = CCParallaxNode.node();
	}

	/**
	 * initializes storeScroller to hold store assets of the passed in Type
	 * 
	 * @param type
	 * @param columns
	 */
	void showStoreAssetMenu(CharacterAssets.AssetType type, int columns) {
		CharacterAssets.AssetType[] types = { type };
		showStoreAssetMenu(types, columns);
	}

	void showStoreAssetMenu(CharacterAssets.AssetType[] types, int columns) {
		minHeightStore = 0;
		maxHeightStore = 0;
		// setup the scroller
		boolean newAssets = loadAllAssetsGivenType(types);
		// arrange the assets in a grid
		if (newAssets) {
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
		for (int i = 0; i < t.length; i++)
			newAssets = loadAssetType(t[i]);
		return newAssets;
	}

	public float getStartingHeightFromMenu(CCMenu menu) {
		CCNode shopsN = menu.getChildByTag(98765);
		if (shopsN == null)
			shopsN = storeScroller.getChildByTag(98765);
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
			if (node.getVisible()
					&& (node.getTag() != 98765 && node.getTag() != 93242442 && node.getTag() != 98235)) {

				float scaleFactor = ((storePanel.getBoundingBox().size.width / columnNum) - 2 * offSet)
						/ node.getContentSize().width;
				node.setScale(scaleFactor);

				float nHeight = nodes.get(i).getBoundingBox().size.height;
				float nWidth = nodes.get(i).getBoundingBox().size.width;
				if (columnNum == 3) {
					// if menu is 3 columns wide
					switch (currentDisplayedNodes % 3) {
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
		CCMenu previousM = (CCMenu) sender;
		MainMenuBase.StoreMenu newStore = (MainMenuBase.StoreMenu) previousM.getUserData();

		CCMenu menuToSlideIn = getMenuFromEnum(newStore);

		loadNewMenuAndExitOld(newStore);

		// Create slide-in animation for the new menu
		CGPoint originalPosition = CGPoint.ccp((s.width - (storePanel
				.getBoundingBox().size.width / 2)), s.height / 2);
		CCMoveTo slideInAnimation = CCMoveTo.action(.4f, originalPosition);

		menuToSlideIn.runAction(slideInAnimation);
	}

}
