/*
 * Builds a layer that stretches one background sprite over the whole screen, after logging the
 * texture heap. setLeaderboardTitle replaces any earlier black caption, found by its tag, with a
 * new one. backButtonPressed hides storeScroller, fires an analytics event and sends the activity
 * back to its previous layer, mapping PVP to the main menu.
 */
package com.calvanix.outlawsniper.cachedScenes;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONObject;

public class TestMemory1 extends CCLayer{

	private static final String TAG = "Leaderboard";
	AppState app;
	MainActivity activity;
	long onEnterTime;
	public CCParallaxNode storeScroller;
	CCMenu iapMenu;
	ClippedMenu scrollingIAPMenu;
	UpdateCallback performScroll;
	UpdateCallback showIAP;
	UpdateCallback stopScroll;
	UpdateCallback deaccel;
	float intialMaxHeightStore;
	float intialMinHeightStore;
	float maxHeightStore;
	float minHeightStore;
	Tags.MamboTag oldMenu;
	CGSize topSize;
	CGSize middleSize;
	CGSize bottomSize;
	CGSize screenSize = CCDirector.sharedDirector().displaySize();
	JSONObject leaderboardData = null;
	AtomicBoolean updateLeaderboardGraphics = new AtomicBoolean(false);
	
	public TestMemory1() {
		CCTextureCache.logHeap();

		initImageSprites();

	}

	public void backButtonPressed(Object sender)
	{
		storeScroller.setVisible(false);

		//tag analytics for event
		StatsWrapper.event("IAP back button");

		// PVP is swapped for the main menu before startLayer, so this button never lands on the
		// PVP layer.
		if(activity.previousLayer == Tags.MamboTag.kTagPVPLayer)
		{
			activity.previousLayer = Tags.MamboTag.kTagMainMenuLayer;
		}
		activity.startLayer(activity.previousLayer, true);
		
	}
	public void premCurrButtonPressed(Object sender)
	{
	}
	public void setLeaderboardTitle(String title)
	{
		//Remove the original title if it exists
		if(this.getChildByTag(Tags.MamboTag.kLeaderBoardName) != null)
		{
			this.removeChildByTag(Tags.MamboTag.kLeaderBoardName, true);
		}
		
		//Add the leaderboard title
		CCLabel nameLabel = CCLabel.makeLabel(title, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 40);
		// The caption is fitted to full width by 15% of height and centred at 88% of height, e.g.
		// at (400, 422.4) on an 800x480 screen.
		nameLabel = CCLabel.fitLabelToSize(nameLabel, CGSize.make(screenSize.width, screenSize.height*.15f));
		nameLabel.setPosition(screenSize.width*.5f,screenSize.height*.88f);
		nameLabel.setColor(ccColor3B.ccBLACK);
		this.addChild(nameLabel,Tags.MamboTag.kLeaderBoardName,Tags.MamboTag.kLeaderBoardName);
	}
	/**
	 * This adds the background of the layer.
	 */
	public void initImageSprites()
	{
		//Stretch the in-app background over the whole screen
		CCSprite background = CCSprite.sprite("in_app_bkgd.png", true);
		// Scaling has to come before positioning, because the next line reads the scaled bounding
		// box.
		scaleNodeToMatchGivenDims(background, screenSize.width, screenSize.height);
		// Half the now screen-sized box is the screen centre, e.g. (400, 240) on 800x480, which
		// covers the display when the sprite is anchored at its centre.
		background.setPosition(background.getBoundingBox().size.width/2, background.getBoundingBox().size.height/2);
		// z 0 keeps the background behind any child added at a higher z.
		this.addChild(background,0);
	}
	public void scaleNodeToMatchGivenDims(CCNode node, float finalWidth, float finalHeight)
	{
		// Each axis gets target size over current box size: a 1024x768 sprite fitted to 800x480
		// gets 0.78125 by 0.625. A zero-size box divides by zero.
		node.setScaleX(finalWidth/node.getBoundingBox().size.width);
		node.setScaleY(finalHeight/node.getBoundingBox().size.height);
	}
}
