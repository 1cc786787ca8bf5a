/*
 * Shows a rankings screen whose rows are drawn from leaderboard JSON fetched over the network. The
 * constructor lays out the fixed background, title, close button, three-piece box and a clipped
 * scrolling menu, then wraps scroll and menu methods in update callbacks. On entering, the scene
 * first calls refreshData(null) to show a loading label, then requests the board named by the
 * activity. The web callback only stores the JSON and sets updateLeaderboardGraphics. refreshData
 * rebuilds one row per entry and recomputes the scroll limits from the box sizes measured during
 * layout.
 */
package com.calvanix.outlawsniper.cachedScenes;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;
import com.calvanix.outlawsniper.scenes.PreCachedSprites;
import com.calvanix.outlawsniper.scenes.Tags;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Leaderboard extends BaseLeaderboard {
   
    
    /**
     * Scaled sizes of the three box pieces, measured in initImageSprites and read again by
     * refreshData to work out scroll limits.
     */
    CGSize topSize, middleSize, bottomSize;
    
    
	public Leaderboard() {
	    
	    MLog.d("Leaderb", "Starting ldeader");
	    CCTextureCache.logHeap();
	    
		// activity must be assigned before initImageSprites runs, because that method reads
		// strings through it.
		activity = (MainActivity) CCDirector.theApp;
		app = (AppState) activity.getApplicationContext();

		initImageSprites();
		add2ndColName(activity.getString(R.string.kills));
		
		MLog.d("Leaderb", "Loaded sprites");
		// Logged again after loading, so the two logs show the heap cost of the sprites.
		CCTextureCache.logHeap();
		
		
		// These wrap scrolling and menu methods as UpdateCallback objects so they can be
		// scheduled; nothing here schedules them.
		performScroll    = new UpdateCallback() { public void update(float d) {performedAnimatedScroll(); }};
		deaccel          = new UpdateCallback() { public void update(float d) {deaccelerateScrolling();  }};
		showIAP          = new UpdateCallback() { public void update(float d) {showIAPMenu();            }};
		
		this.setIsTouchEnabled(true);
	}
	
	/**
	 * "top" picks the global board; any other value is appended unencoded as the iso query, so
	 * "US" requests .../country?iso=US.
	 */
	@Override
	public void fetchLeaderboard(String whichBoard)
    {
	    // Runs when the response arrives; it only stores the JSON and sets the flag, and draws
	    // nothing itself.
	    WebCallBack cb = new WebCallBack() {
            @Override
            public void datacallback(JSONObject ob) {
                leaderboardData = ob;
                updateLeaderboardGraphics.set(true);
            }
        };
        
        if (whichBoard.equals("top"))
            MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl+"/multi/leaderboard/top", cb);
        else
            MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl+"/multi/leaderboard/country?iso="+whichBoard, cb);
        // The title changes at once, before any data has arrived.
        setLeaderboardTitle(getLeaderboardName(whichBoard));
    }

		
	@Override
	public void initImageSprites()
	{
	    CCSprite background = CCSprite.sprite("in_app_bkgd.png", true);
        scaleNodeToMatchGivenDims(background, s.width, s.height);
        // Sprites anchor at their centre, so offsetting by half the scaled size puts the
        // bottom-left corner at the origin.
        background.setPosition(
                background.getBoundingBox().size.width / 2.0f,  
                background.getBoundingBox().size.height / 2.0f);
        this.addChild(background, 0);	
        
        
        CCSprite bankTitle = CCSprite.sprite("rankings_title.png", true); 
        bankTitle.setScaleAsPercentPWidth(0.606f);
        bankTitle.setPosition(s.width*0.5f, s.height * 0.945f);   
        this.addChild(bankTitle,1);        
        

        
        // IAP menu
        iapMenu = CCMenu.menu();
        // Z-order 500 keeps the close button above the boxes (200) and the scroller (201).
        this.addChild(iapMenu, 500, Tags.MamboTag.kIAPMenu);
        CCSprite close = CCSprite.sprite("close.png", true);
        CCSprite close1 = CCSprite.sprite("close1.png", true);
        // Tapping the item calls backButtonPressed on this scene by name.
        CCMenuItemSprite closeB = CCMenuItemSprite.item(close, close1,this,"backButtonPressed");
        closeB.setScaleAsPercentPWidth(.146f);
        closeB.setPosition(s.width*.9f , .95f *s.height);
        iapMenu.addChild(closeB);
        
        CCSprite bottomBackground = CCSprite.sprite("box_bottom.png", true);
        CCSprite middleBackground = CCSprite.sprite("box_middle.png", true);
        CCSprite topBackground = CCSprite.sprite("box_top.png", true);
        bottomBackground.setScaleXAsPercentPWidth(.9f);
        middleBackground.setScaleXAsPercentPWidth(.9f);
        topBackground.setScaleXAsPercentPWidth(.9f);
        bottomBackground.setScaleYAsPercentPHeight(.1f);
        middleBackground.setScaleYAsPercentPHeight(.5f);
        topBackground.setScaleYAsPercentPHeight(.1f);
        
        // Read after scaling, so these are the displayed sizes.
        bottomSize = bottomBackground.getBoundingBox().size;
        middleSize = middleBackground.getBoundingBox().size;
        topSize = topBackground.getBoundingBox().size;
        
        bottomBackground.setPosition(s.width*.5f, .13f*s.height);
        // Each piece's centre sits half its own height plus half the piece below above that
        // piece's centre, so the edges meet; with heights 80, 400, 80 and the bottom centred at
        // y=104, the middle lands at 344 and the top at 584.
        middleBackground.setPosition(s.width*.5f, bottomBackground.getPosition().y+(0.5f*middleSize.height)+(0.5f*bottomSize.height));
        topBackground.setPosition(s.width*.5f, middleBackground.getPosition().y+(0.5f*middleSize.height)+(0.5f*topSize.height));
        
        this.addChild(bottomBackground, 200);
        this.addChild(middleBackground, 200);
        this.addChild(topBackground, 200);
        
        // Rows are only drawn inside this window, which runs from 10% to 80% of screen height.
        CGPoint origin      = CGPoint.ccp(0, s.height * 0.10f);
        CGSize assetScrollWindow = CGSize.make(s.width, s.height * .700f);
        
        scrollingIAPMenu = new ClippedMenu();
        scrollingIAPMenu.setClippingRegion(CGRect.make(origin, assetScrollWindow));
                
        storeScroller = CCParallaxNode.node();
        // Ratios of 1.0 make the menu move exactly as far as the scroller.
        storeScroller.addChild(scrollingIAPMenu, 8, 1.0f, 1.0f, 0, 0);
        storeScroller.setVisible(true);
        this.addChild(storeScroller, 201);
        
        
        
        CCLabel playerNameLabel = CCLabel.makeLabel(activity.getString(R.string.outlaw_name), CGSize.make(0,0), CCLabel.TextAlignment.LEFT, "Marker Felt", 30);
        playerNameLabel = CCLabel.fitLabelToSize(playerNameLabel, CGSize.make(s.width,s.height * 0.035f));
        playerNameLabel.setColor(ccColor3B.ccBLACK);
        playerNameLabel.setPosition(s.width * .38f, s.height * .81f);
        
        this.addChild(playerNameLabel);

        
        
        CCSprite butRank = CCSprite.sprite("rankings.png", true);
        CCSprite butRankSel = CCSprite.sprite("rankings1.png", true);
        CCMenuItemSprite rankings = CCMenuItemSprite.item(butRank, butRankSel,this,"loadMenuSelect");
        
        CCMenu simpleMenu = CCMenu.menu(rankings);
        simpleMenu.setPosition(s.width * .5f, s.height * .040f);
        this.addChild(simpleMenu);
        
        
	
	}
	
	/**
	 * Selector target of the rankings button; opens the board selection layer and logs an
	 * analytics event.
	 */
	public void loadMenuSelect(Object sender)
	{
	    activity.startLayer(Tags.MamboTag.kTagLeaderboardSelect,true);
	    StatsWrapper.event("Load leaderboard select");
	}
	
    @Override
    public void refreshData(JSONObject data) {
        // Old rows are removed on every call, so repeated refreshes do not stack rows.
        scrollingIAPMenu.removeAllChildren(true);
        
        // With no data only a loading label is shown, and the scroll limits keep their previous
        // values.
        if (data == null)
        {
            String loadingStr = activity.getString(R.string.loading_);
            
            CCLabel ppLabel = CCLabel.makeLabel(loadingStr, CGSize.make(0,0), CCLabel.TextAlignment.LEFT, "Marker Felt", 30);
            ppLabel = CCLabel.fitLabelToSize(ppLabel, CGSize.make(s.width,s.height * .150f));
            ppLabel.setColor(ccColor3B.ccBLACK);
            CCMenuItemLabel ppLabelM = CCMenuItemLabel.item(ppLabel, null, null);
            ppLabelM.setAnchorPoint(0, 0.5f);
            ppLabelM.setPosition(s.width*.5f, s.height * .3f);
            scrollingIAPMenu.addChild(ppLabelM);           
        }
        else
        {
            CGSize smallMenuItemSize = CGSize.zero();
            float numItems = 0f;
            try 
            {
                // getString throws when a key is missing; the catch below then stops the loop,
                // keeping the rows already added.
                JSONArray leaderRows = data.getJSONArray("rows");
                for (int i = 0 ; i < leaderRows.length(); i++)
                {
                    // Counted before the row's fields are read, so a row that fails partway is
                    // still included in the scroll height.
                    numItems++;
                    JSONObject rowData = leaderRows.getJSONObject(i);
                    String playerName = rowData.getString("name");
                    // not displayed, but a row without a level is rejected
                    rowData.getString("level");
                    String score = rowData.getString("score");
                    String country = rowData.getString("country");
                    
                    // A JSON null comes back from getString as the text "null", which is mapped to
                    // an empty country or a score of 0.
                    if (country == null || country.equals("null"))
                        country = "";
                    if (score == null || score.equals("null"))
                        score = "0";
                    
                    CCSprite smallMenuSprite;
                    // Even-indexed rows use the light sprite and odd ones the dark sprite, giving
                    // alternating stripes.
                    if (i % 2 == 0)
                        smallMenuSprite = CCSprite.sprite("IAP_button_light.png", true);
                    else
                        smallMenuSprite = CCSprite.sprite("IAP_button_dark.png", true);
                    
                    CCSprite smallMenuSprite1 = CCSprite.sprite("IAP_button_highlighted.png", true);
                    CCMenuItemSprite smallMenuItem  = CCMenuItemSprite.item(smallMenuSprite, smallMenuSprite1);                
                    
                    smallMenuItem.setScaleXAsPercentPWidth(.9f);
                    smallMenuItem.setScaleYAsPercentPHeight(.078f);
                    smallMenuItemSize = smallMenuItem.getBoundingBox().size;
                    
                    // Row i is centred (i+1) row heights below 75% of the screen; with s.height
                    // 800 and rows 40 high, row 0 is at 560 and row 1 at 520.
                    smallMenuItem.setPosition(s.width * .5f, (s.height * .75f) - (smallMenuItemSize.height * (i+1)));
                    scrollingIAPMenu.addChild(smallMenuItem);  
                    
                    
                    CCLabel ppLabel = CCLabel.makeLabel(playerName, CGSize.make(0,0), CCLabel.TextAlignment.LEFT, "Marker Felt", 30);
                    ppLabel = CCLabel.fitLabelToSize(ppLabel, CGSize.make(s.width,s.height * .025f));
                    ppLabel.setColor(ccColor3B.ccBLACK);
                    CCMenuItemLabel ppLabelM = CCMenuItemLabel.item(ppLabel, null, null);
                    ppLabelM.setAnchorPoint(0, 0.5f);
                    // The name is left-anchored a quarter of the row width left of the row's
                    // centre; the score starts at +23% and the flag is centred at +43%.
                    ppLabelM.setPosition(smallMenuItem.getPosition().x - (smallMenuItemSize.width * 0.25f), smallMenuItem.getPosition().y);
                    scrollingIAPMenu.addChild(ppLabelM);
                    
                    CCLabel currencyLabel = CCLabel.makeLabel(score, CGSize.make(0,0), CCLabel.TextAlignment.LEFT, "Marker Felt", 30);
                    currencyLabel = CCLabel.fitLabelToSize(currencyLabel, CGSize.make(s.width * 0.2f,s.height * .025f));
                    currencyLabel.setColor(ccColor3B.ccBLACK);
                    CCMenuItemLabel currencyLabelM = CCMenuItemLabel.item(currencyLabel, null, null);
                    currencyLabelM.setAnchorPoint(0, 0.5f);
                    currencyLabelM.setPosition(smallMenuItem.getPosition().x + (smallMenuItemSize.width * 0.23f), smallMenuItem.getPosition().y);
                    scrollingIAPMenu.addChild(currencyLabelM);
                    
                    // A flag is drawn only when the country is non-empty and a frame named
                    // "<country>.png" is in the precached map.
                    if (!country.equals("") && PreCachedSprites.frames2tex.containsKey(country+".png"))
                    {
                        CCSprite flagSprite = CCSprite.sprite(country+".png", true);
                        CCMenuItemSprite flagSpritelM = CCMenuItemSprite.item(flagSprite, flagSprite);
                        flagSpritelM.setPosition(smallMenuItem.getPosition().x  + (smallMenuItemSize.width * 0.43f), smallMenuItem.getPosition().y);
                        flagSpritelM.setScaleAsPercentPWidth(.077f);
                        scrollingIAPMenu.addChild(flagSpritelM);
                    }
                }
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
            // Menu height minus the middle and top boxes, plus three quarters of a row per row; 20
            // rows 40 high add 600. With no rows the row size stays zero, so that term is zero.
            intialMaxHeightStore = (scrollingIAPMenu.getBoundingBox().size.height - middleSize.height - topSize.height)+(.75f*smallMenuItemSize.height*numItems);    
            intialMinHeightStore = 0;
            // The outer limits extend one row height past each initial limit.
            maxHeightStore = intialMaxHeightStore + smallMenuItemSize.height;
            minHeightStore = intialMinHeightStore- smallMenuItemSize.height;
        }

    }
	
	public void onEnter() 
	{	    
	    
		super.onEnter();	
		
		// Clears rows from any earlier visit and shows the loading label while the request is
		// pending.
		refreshData(null);
		
		fetchLeaderboard(activity.currentLeaderboard);
	}

	
	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void finalize() throws Throwable {
		
		super.finalize();
	}
	
	@Override
	public void onExit() 
	{
	    // Only delegates to the superclass; nothing is released here.
	    super.onExit();
	}
	
}
