/*
 * Builds a scrolling menu of leaderboards the player can open. It lists three fixed entries
 * (global, United States, Saudi Arabia) and then one entry per country key in isoCodeMap, ordered
 * by that key. refreshData clears the menu and lays out a striped button, a name label and an
 * optional flag for each entry. It then sets the scroll limits from the height of the last row.
 * onEnter calls refreshData each time the layer is shown, and tapping a row hands that row's code
 * to loadLeaderboard, which stores it on the activity and opens the leaderboard layer.
 */
package com.calvanix.outlawsniper.cachedScenes;

import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.scenes.PreCachedSprites;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONObject;

public class SelectLeaderboard extends BaseLeaderboard {

	public SelectLeaderboard() {
		super();
		add1stColName("Leaderboard");
	}
	@Override
	public String getLeaderboardName(String whichBoard) {
		return " ";
	}
	// returns a sorted copy of the collection
    public static <T extends Comparable<? super T>> List<T> asSortedList(Collection<T> c) {
        List<T> list = new ArrayList<T>(c);
        Collections.sort(list);
        return list;
    }
	// does the bulk of refresh - HAS TO set heights and update screen
	@Override
	public void refreshData(JSONObject data) {

		// The data argument is never read; the list is rebuilt only from the fixed entries and
		// isoCodeMap.
		setLeaderboardTitle(" ");
		// Removing the old children first keeps repeated onEnter calls from stacking a second copy
		// of every row.
		scrollingIAPMenu.removeAllChildren(true);
		
				// add global leaderboard
				LeaderboardType globalBoard = new LeaderboardType("Global most kills","top");
				LeaderboardType usBoard = new LeaderboardType("United States","us");
				LeaderboardType saudiBoard = new LeaderboardType("Saudi Arabia","sa");
				ArrayList<LeaderboardType> allLeaders = new ArrayList<SelectLeaderboard.LeaderboardType>();
				allLeaders.add(globalBoard);
				allLeaders.add(usBoard);
				allLeaders.add(saudiBoard);
				// Starts at 3 and is then raised once per board in the loop below, so with N
				// country keys it ends at 6 + N; it feeds the maximum scroll height.
				float numItems = 3.f;
				Set<String> allCountries = isoCodeMap.keySet();
				// Countries are ordered by ISO key, not by display name.
				List<String> sorted = asSortedList(allCountries);
				for(String s : sorted)
				{
					String cname = isoCodeMap.get(s);
					allLeaders.add(new LeaderboardType(cname,s));
				}
				int i = 0;
				CGSize smallMenuItemSize = CGSize.zero();
				for(LeaderboardType board:allLeaders)
				{
					numItems++;
					i++;
					CCSprite smallMenuSprite;
					// i is already 1 for the first board, so rows alternate dark, light, dark,
					// starting with the global board.
					if(i%2 == 0)
					smallMenuSprite = CCSprite.sprite("IAP_button_light.png",true);
					else smallMenuSprite = CCSprite.sprite("IAP_button_dark.png",true);
					CCSprite smallMenuSprite1 = CCSprite.sprite("IAP_button_highlighted.png",true);
					CCMenuItemSprite smallMenuItem = 
							CCMenuItemSprite.item(smallMenuSprite, smallMenuSprite1, this, "loadLeaderboard");
					// The row carries its board code, which loadLeaderboard reads back from the
					// sender.
					smallMenuItem.setUserData(board.callbackName);
					
					smallMenuItem.setScaleXAsPercentPWidth(.9f);
					smallMenuItem.setScaleYAsPercentPHeight(.078f);
					smallMenuItemSize = smallMenuItem.getBoundingBox().size;
					// Rows step down one item height each: the first (i = 1) sits at 0.75 of
					// screen height minus two item heights, the second at minus three, and so on.
					smallMenuItem.setPosition(s.width*0.5f,(s.height*0.75f)-smallMenuItemSize.height*(i+1));
					scrollingIAPMenu.addChild(smallMenuItem);
				     CCLabel ppLabel = CCLabel.makeLabel(board.name, CGSize.make(0, 0),
				    			CCLabel.TextAlignment.LEFT,
				    			"Marker Felt",
				    			30);
				    	ppLabel = CCLabel.fitLabelToSize(ppLabel, CGSize.make(s.width, s.height*(.025f)));
				    	ppLabel.setColor(ccColor3B.ccBLACK);
				    	CCMenuItemLabel ppLabelM = CCMenuItemLabel.item(ppLabel,null,null);
				    	ppLabelM.setAnchorPoint(0, .5f);
				    	// Left-anchored a quarter item width left of the row centre and vertically
				    	// centred on the row.
				    	ppLabelM.setPosition(smallMenuItem.getPosition().x-smallMenuItemSize.width*.25f,smallMenuItem.getPosition().y);
				    	scrollingIAPMenu.addChild(ppLabelM);
				    	// Only country rows whose "<code>.png" frame is cached get a flag, placed
				    	// near the row's right end; "top" never gets one.
				    	if(!board.callbackName.equals("top") && PreCachedSprites.frames2tex.containsKey(board.callbackName+".png"))
				    	{
					    	CCSprite flagSprite = CCSprite.sprite(board.callbackName+".png", true);
					    	CCMenuItemSprite flagSpritelM = CCMenuItemSprite.item(flagSprite,flagSprite);
					    	flagSpritelM.setPosition(smallMenuItem.getPosition().x+smallMenuItemSize.width*(.43f),smallMenuItem.getPosition().y);
					    	flagSpritelM.setScaleAsPercentPWidth(.077f);
					    	scrollingIAPMenu.addChild(flagSpritelM);
				    	}
				}

		// The top limit grows with the item height times numItems, and both limits then get one
		// extra item height of slack.
		intialMaxHeightStore = scrollingIAPMenu.getBoundingBox().size.height - middleSize.height- topSize.height+smallMenuItemSize.height*numItems;
		intialMinHeightStore = 0;
		maxHeightStore = intialMaxHeightStore + (smallMenuItemSize.height) ;
		minHeightStore = intialMinHeightStore - (smallMenuItemSize.height) ;

	}
	class LeaderboardType
	{
		public String name;
		public String callbackName;
		public LeaderboardType(String n,String c)
		{
			this.name = n;
			this.callbackName = c;
		}
	}
	public void loadLeaderboard(Object sender)
	{
		CCMenuItemSprite clicked = (CCMenuItemSprite)sender;
		// The user data was set to the board code in refreshData, e.g. "us", and it becomes the
		// activity's current leaderboard before the layer switch.
		String data = (String)clicked.getUserData();
		activity.currentLeaderboard = data;
		activity.startLayer(Tags.MamboTag.kTagLeaderboard,true);
		StatsWrapper.event("Load leaderboard", "type", data);
	}
	@Override
	public void onEnter(){
		super.onEnter();
		// Rebuilds the list on every entry; passing null works because refreshData ignores its
		// argument.
		refreshData(null);
	}
}
