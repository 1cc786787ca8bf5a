/*
 * A leaderboard screen built as a cocos2d layer. fetchLeaderboard requests the global or
 * per-country JSON board and sets the screen title; the network callback stores the reply and
 * raises a flag. A poller scheduled in onEnter notices the flag and calls refreshData, which
 * rebuilds one row per entry inside a clipped menu that sits in a parallax node. The touch
 * handlers drag that node between scroll limits that refreshData computes. On release a
 * deceleration callback damps the motion each tick, and relocateContainer then animates the node
 * back inside the tighter initial limits.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.util.Log;
import android.view.MotionEvent;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;
import com.calvanix.outlawsniper.scenes.PreCachedSprites;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseLeaderboard extends CCLayer {

	private static final String TAG = "Leaderboard"; 

	/**
	 * Maps lowercase two-letter country codes, plus the key "top", to display names. HashMap
	 * lookups are case-sensitive, so "US" would not match "us".
	 */
	public static final Map<String, String> isoCodeMap;

	static {
		HashMap<String, String> tempMap = new HashMap<String, String>();

		// "top" is the key fetchLeaderboard treats as the global board, and it maps to the same
		// text that getLeaderboardName returns for unknown codes.
		tempMap.put("top", "Global");
		tempMap.put("af", "Afghanistan");
		tempMap.put("al", "Albania");
		tempMap.put("dz", "Algeria");
		tempMap.put("as", "American samoa");
		tempMap.put("ad", "Andorra");
		tempMap.put("ao", "Angola");
		tempMap.put("ai", "Anguilla");
		tempMap.put("aq", "Antarctica");
		tempMap.put("ag", "Antigua and barbuda");
		tempMap.put("ar", "Argentina");
		tempMap.put("am", "Armenia");
		tempMap.put("aw", "Aruba");
		tempMap.put("au", "Australia");
		tempMap.put("at", "Austria");
		tempMap.put("az", "Azerbaijan");
		tempMap.put("bs", "Bahamas");
		tempMap.put("bh", "Bahrain");
		tempMap.put("bd", "Bangladesh");
		tempMap.put("bb", "Barbados");
		tempMap.put("by", "Belarus");
		tempMap.put("be", "Belgium");
		tempMap.put("bz", "Belize");
		tempMap.put("bj", "Benin");
		tempMap.put("bm", "Bermuda");
		tempMap.put("bt", "Bhutan");
		tempMap.put("bo", "Bolivia, plurinational state of");
		tempMap.put("bq", "Bonaire, sint eustatius and saba");
		tempMap.put("ba", "Bosnia and herzegovina");
		tempMap.put("bw", "Botswana");
		tempMap.put("bv", "Bouvet island");
		tempMap.put("br", "Brazil");
		tempMap.put("io", "British indian ocean territory");
		tempMap.put("bn", "Brunei darussalam");
		tempMap.put("bg", "Bulgaria");
		tempMap.put("bf", "Burkina faso");
		tempMap.put("bi", "Burundi");
		tempMap.put("kh", "Cambodia");
		tempMap.put("cm", "Cameroon");
		tempMap.put("ca", "Canada");
		tempMap.put("cv", "Cape verde");
		tempMap.put("ky", "Cayman islands");
		tempMap.put("cf", "Central african republic");
		tempMap.put("td", "Chad");
		tempMap.put("cl", "Chile");
		tempMap.put("cn", "China");
		tempMap.put("cx", "Christmas island");
		tempMap.put("cc", "Cocos (keeling) islands");
		tempMap.put("co", "Colombia");
		tempMap.put("km", "Comoros");
		tempMap.put("cg", "Congo");
		tempMap.put("cd", "Congo, the democratic republic of the");
		tempMap.put("ck", "Cook islands");
		tempMap.put("cr", "Costa rica");
		tempMap.put("ci", "Cote d'ivoire");
		tempMap.put("hr", "Croatia");
		tempMap.put("cu", "Cuba");
		tempMap.put("cy", "Cyprus");
		tempMap.put("cz", "Czech republic");
		tempMap.put("dk", "Denmark");
		tempMap.put("dj", "Djibouti");
		tempMap.put("dm", "Dominica");
		tempMap.put("do", "Dominican republic");
		tempMap.put("ec", "Ecuador");
		tempMap.put("eg", "Egypt");
		tempMap.put("sv", "El salvador");
		tempMap.put("gq", "Equatorial guinea");
		tempMap.put("er", "Eritrea");
		tempMap.put("ee", "Estonia");
		tempMap.put("et", "Ethiopia");
		tempMap.put("fk", "Falkland islands (malvinas)");
		tempMap.put("fo", "Faroe islands");
		tempMap.put("fj", "Fiji");
		tempMap.put("fi", "Finland");
		tempMap.put("fr", "France");
		tempMap.put("gf", "French guiana");
		tempMap.put("pf", "French polynesia");
		tempMap.put("tf", "French southern territories");
		tempMap.put("ga", "Gabon");
		tempMap.put("gm", "Gambia");
		tempMap.put("ge", "Georgia");
		tempMap.put("de", "Germany");
		tempMap.put("gh", "Ghana");
		tempMap.put("gi", "Gibraltar");
		tempMap.put("gr", "Greece");
		tempMap.put("gl", "Greenland");
		tempMap.put("gd", "Grenada");
		tempMap.put("gp", "Guadeloupe");
		tempMap.put("gu", "Guam");
		tempMap.put("gt", "Guatemala");
		tempMap.put("gg", "Guernsey");
		tempMap.put("gn", "Guinea");
		tempMap.put("gw", "Guinea-bissau");
		tempMap.put("gy", "Guyana");
		tempMap.put("ht", "Haiti");
		tempMap.put("hm", "Heard island and mcdonald islands");
		tempMap.put("va", "Holy see (vatican city state)");
		tempMap.put("hn", "Honduras");
		tempMap.put("hk", "Hong kong");
		tempMap.put("hu", "Hungary");
		tempMap.put("is", "Iceland");
		tempMap.put("in", "India");
		tempMap.put("id", "Indonesia");
		tempMap.put("ir", "Iran, islamic republic of");
		tempMap.put("iq", "Iraq");
		tempMap.put("ie", "Ireland");
		tempMap.put("im", "Isle of man");
		tempMap.put("il", "Israel");
		tempMap.put("it", "Italy");
		tempMap.put("jm", "Jamaica");
		tempMap.put("jp", "Japan");
		tempMap.put("je", "Jersey");
		tempMap.put("jo", "Jordan");
		tempMap.put("kz", "Kazakhstan");
		tempMap.put("ke", "Kenya");
		tempMap.put("ki", "Kiribati");
		tempMap.put("kp", "Korea, democratic people's republic of");
		tempMap.put("kr", "Korea, republic of");
		tempMap.put("kw", "Kuwait");
		tempMap.put("kg", "Kyrgyzstan");
		tempMap.put("la", "Lao people's democratic republic");
		tempMap.put("lv", "Latvia");
		tempMap.put("lb", "Lebanon");
		tempMap.put("ls", "Lesotho");
		tempMap.put("lr", "Liberia");
		tempMap.put("ly", "Libya");
		tempMap.put("li", "Liechtenstein");
		tempMap.put("lt", "Lithuania");
		tempMap.put("lu", "Luxembourg");
		tempMap.put("mo", "Macao");
		tempMap.put("mk", "Macedonia, the former yugoslav republic of");
		tempMap.put("mg", "Madagascar");
		tempMap.put("mw", "Malawi");
		tempMap.put("my", "Malaysia");
		tempMap.put("mv", "Maldives");
		tempMap.put("ml", "Mali");
		tempMap.put("mt", "Malta");
		tempMap.put("mh", "Marshall islands");
		tempMap.put("mq", "Martinique");
		tempMap.put("mr", "Mauritania");
		tempMap.put("mu", "Mauritius");
		tempMap.put("yt", "Mayotte");
		tempMap.put("mx", "Mexico");
		tempMap.put("fm", "Micronesia, federated states of");
		tempMap.put("md", "Moldova, republic of");
		tempMap.put("mc", "Monaco");
		tempMap.put("mn", "Mongolia");
		tempMap.put("me", "Montenegro");
		tempMap.put("ms", "Montserrat");
		tempMap.put("ma", "Morocco");
		tempMap.put("mz", "Mozambique");
		tempMap.put("mm", "Myanmar");
		tempMap.put("na", "Namibia");
		tempMap.put("nr", "Nauru");
		tempMap.put("np", "Nepal");
		tempMap.put("nl", "Netherlands");
		tempMap.put("nc", "New caledonia");
		tempMap.put("nz", "New zealand");
		tempMap.put("ni", "Nicaragua");
		tempMap.put("ne", "Niger");
		tempMap.put("ng", "Nigeria");
		tempMap.put("nu", "Niue");
		tempMap.put("nf", "Norfolk island");
		tempMap.put("mp", "Northern mariana islands");
		tempMap.put("no", "Norway");
		tempMap.put("om", "Oman");
		tempMap.put("pk", "Pakistan");
		tempMap.put("pw", "Palau");
		tempMap.put("ps", "Palestinian territory, occupied");
		tempMap.put("pa", "Panama");
		tempMap.put("pg", "Papua new guinea");
		tempMap.put("py", "Paraguay");
		tempMap.put("pe", "Peru");
		tempMap.put("ph", "Philippines");
		tempMap.put("pn", "Pitcairn");
		tempMap.put("pl", "Poland");
		tempMap.put("pt", "Portugal");
		tempMap.put("pr", "Puerto rico");
		tempMap.put("qa", "Qatar");
		tempMap.put("re", "Reunion");
		tempMap.put("ro", "Romania");
		tempMap.put("ru", "Russian federation");
		tempMap.put("rw", "Rwanda");
		tempMap.put("bl", "Saint barthelemy");
		tempMap.put("sh", "Saint helena, ascension and tristan da cunha");
		tempMap.put("kn", "Saint kitts and nevis");
		tempMap.put("lc", "Saint lucia");
		tempMap.put("mf", "Saint martin (french part)");
		tempMap.put("pm", "Saint pierre and miquelon");
		tempMap.put("vc", "Saint vincent and the grenadines");
		tempMap.put("ws", "Samoa");
		tempMap.put("sm", "San marino");
		tempMap.put("st", "Sao tome and principe");
		tempMap.put("sa", "Saudi arabia");
		tempMap.put("sn", "Senegal");
		tempMap.put("rs", "Serbia");
		tempMap.put("sc", "Seychelles");
		tempMap.put("sl", "Sierra leone");
		tempMap.put("sg", "Singapore");
		tempMap.put("sx", "Sint maarten (dutch part)");
		tempMap.put("sk", "Slovakia");
		tempMap.put("si", "Slovenia");
		tempMap.put("sb", "Solomon islands");
		tempMap.put("so", "Somalia");
		tempMap.put("za", "South africa");
		tempMap.put("gs", "South georgia and the south sandwich islands");
		tempMap.put("ss", "South sudan");
		tempMap.put("es", "Spain");
		tempMap.put("lk", "Sri lanka");
		tempMap.put("sd", "Sudan");
		tempMap.put("sr", "Suriname");
		tempMap.put("sj", "Svalbard and jan mayen");
		tempMap.put("sz", "Swaziland");
		tempMap.put("se", "Sweden");
		tempMap.put("ch", "Switzerland");
		tempMap.put("sy", "Syrian arab republic");
		tempMap.put("tw", "Taiwan, province of china");
		tempMap.put("tj", "Tajikistan");
		tempMap.put("tz", "Tanzania, united republic of");
		tempMap.put("th", "Thailand");
		tempMap.put("tl", "Timor-leste");
		tempMap.put("tg", "Togo");
		tempMap.put("tk", "Tokelau");
		tempMap.put("to", "Tonga");
		tempMap.put("tt", "Trinidad and tobago");
		tempMap.put("tn", "Tunisia");
		tempMap.put("tr", "Turkey");
		tempMap.put("tm", "Turkmenistan");
		tempMap.put("tc", "Turks and caicos islands");
		tempMap.put("tv", "Tuvalu");
		tempMap.put("ug", "Uganda");
		tempMap.put("ua", "Ukraine");
		tempMap.put("ae", "United arab emirates");
		tempMap.put("gb", "United kingdom");
		tempMap.put("us", "United states");
		tempMap.put("um", "United states minor outlying islands");
		tempMap.put("uy", "Uruguay");
		tempMap.put("uz", "Uzbekistan");
		tempMap.put("vu", "Vanuatu");
		tempMap.put("ve", "Venezuela, bolivarian republic of");
		tempMap.put("vn", "Viet nam");
		tempMap.put("vg", "Virgin islands, british");
		tempMap.put("vi", "Virgin islands, u.s.");
		tempMap.put("wf", "Wallis and futuna");
		tempMap.put("eh", "Western sahara");
		tempMap.put("ye", "Yemen");
		tempMap.put("zm", "Zambia");
		tempMap.put("zw", "Zimbabwe");

		// Only the read-only view is published, so callers cannot add or change entries after
		// class initialisation.
		isoCodeMap = Collections.unmodifiableMap(tempMap);
	}

	/**
	 * Instance field initialisers run before the constructor body, so s, activity and app are
	 * already set when the constructor calls initImageSprites.
	 */
	CGSize s = CCDirector.sharedDirector().displaySize();
	JSONObject leaderboardData = null;
	/**
	 * Hands a finished reply from the web callback to the scheduled poller. leaderboardData is
	 * assigned before the flag is set, so a poller that sees true reads the new object.
	 */
	AtomicBoolean updateLeaderboardGraphics = new AtomicBoolean(false);
	CCMenu iapMenu;
	MainActivity activity = (MainActivity)CCDirector.theApp;
	AppState app = (AppState)activity.getApplicationContext();


	Tags.MamboTag oldMenu;
	long onEnterTime;
	ClippedMenu scrollingIAPMenu;
	/**
	 * The parallax node is what the touch and deceleration code moves up and down. Its y position
	 * is the scroll offset, kept between minHeightStore and maxHeightStore.
	 */
	public CCParallaxNode storeScroller;
	UpdateCallback stopScroll;
	
	/**
	 * Drag and deceleration limits. refreshData sets them one row height wider on each side than
	 * the initial limits.
	 */
	float maxHeightStore, minHeightStore;
	/**
	 * The resting limits that relocateContainer snaps the scroller back into after a drag ends.
	 */
	float intialMaxHeightStore, intialMinHeightStore;


	/**
	 * The three callbacks are created after initImageSprites, so nothing that runs during sprite
	 * setup can schedule them while they are still null.
	 */
	public BaseLeaderboard()
	{
		initImageSprites();


		performScroll = new UpdateCallback() {
			@Override
			public void update(float d) 
			{
				performedAnimatedScroll();
			}			
		};

		deaccel = new UpdateCallback() {
			@Override
			public void update(float d) 
			{
				deaccelerateScrolling();
			}			
		};
		
		showIAP = new UpdateCallback() {
			@Override
			public void update(float d) 
			{
				showIAPMenu();
			}			
		};

		setIsTouchEnabled(true);
	}

	/**
	 * Unknown codes, and null, fall back to "Global" because containsKey fails for them; for
	 * example "xx" gives "Global" and "fr" gives "France".
	 */
	public String getLeaderboardName(String whichBoard)
	{
		String boardTitle = "Global";	
		if(isoCodeMap.containsKey(whichBoard))
		{
			boardTitle = isoCodeMap.get(whichBoard);
		}
		return boardTitle;
	}

	/**
	 * Requires a non-null whichBoard, since equals is called on it. "top" requests the global
	 * board and any other value is sent as the iso query parameter.
	 */
	public void fetchLeaderboard(String whichBoard)
	{
		WebCallBack cb = new WebCallBack() {
			@Override
			public void datacallback(JSONObject ob) {
				// This only stores the data and raises the flag; the graphics are rebuilt later by
				// the poller scheduled in onEnter.
				leaderboardData = ob;
				updateLeaderboardGraphics.set(true);
			}
		};
		if(whichBoard.equals("top"))
		{
			MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl + "/multi/leaderboard/top", cb);
		}
		else
		{
			MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl + "/multi/leaderboard/country?iso="  + whichBoard, cb);
		}

		// The title changes at once, before any reply arrives, so it can show a board whose rows
		// are still the previous ones or the loading text.
		setLeaderboardTitle(getLeaderboardName(whichBoard));
	}

	/**
	 * Builds the fixed parts of the screen: background, title, close button, a three-piece box and
	 * the scrolling menu. The z-orders matter, because the box (200) sits under the scroller (201)
	 * and the close menu (500) sits above both.
	 */
	public void initImageSprites()
	{
		CCSprite background = CCSprite.sprite("in_app_bkgd.png",true);
		scaleNodeToMatchGivenDims(background,s.width,s.height);
		// The position is taken from the bounding box after scaling, so the sprite's centre lands
		// at half the scaled size and the background covers the screen from its lower-left corner.
		background.setPosition(background.getBoundingBox().size.width/2,background.getBoundingBox().size.height/2);
		addChild(background,0);

		CCSprite bankTitle = CCSprite.sprite("rankings_title.png",true);
		bankTitle.setScaleAsPercentPWidth(0.606f);
		bankTitle.setPosition(s.width*0.5f, s.height*0.945f);
		addChild(bankTitle,1);

		iapMenu = CCMenu.menu();
		addChild(iapMenu,500,Tags.MamboTag.kIAPMenu);

		CCSprite close = CCSprite.sprite("close.png",true);
		CCSprite close1 = CCSprite.sprite("close1.png",true);

		// The menu item calls backButtonPressed by its name, so renaming that method without
		// changing this string breaks the close button.
		CCMenuItemSprite closeB = CCMenuItemSprite.item(close, close1, this, "backButtonPressed");
		closeB.setScaleAsPercentPWidth(0.146f);
		closeB.setPosition(s.width*0.9f, 0.95f*s.height);

		iapMenu.addChild(closeB);

		
		

		CCSprite bottomBackground = CCSprite.sprite("box_bottom.png",true);
		CCSprite middleBackground = CCSprite.sprite("box_middle.png",true);
		CCSprite topBackground = CCSprite.sprite("box_top.png",true);

		bottomBackground.setScaleXAsPercentPWidth(0.9f);
		middleBackground.setScaleXAsPercentPWidth(0.9f);
		topBackground.setScaleXAsPercentPWidth(0.9f);

		bottomBackground.setScaleYAsPercentPHeight(0.1f);		
		middleBackground.setScaleYAsPercentPHeight(0.5f);
		topBackground.setScaleYAsPercentPHeight(0.1f);
		
		

		// These sizes are kept for refreshData, which subtracts the middle and top heights when it
		// works out the scroll limit.
		bottomSize = bottomBackground.getBoundingBox().size;
		middleSize = middleBackground.getBoundingBox().size;
		topSize = topBackground.getBoundingBox().size;
		
		

		// The pieces are stacked upward. Each centre is the previous centre plus half of each
		// piece's height, so the edges touch with no gap.
		bottomBackground.setPosition(s.width*0.5f,s.height*0.1f);
		middleBackground.setPosition(s.width*0.5f,bottomBackground.getPosition().y + middleSize.height*0.5f + bottomSize.height*0.5f);
		topBackground.setPosition(s.width*0.5f,middleBackground.getPosition().y + middleSize.height*0.5f + topSize.height*0.5f );
		
		


		addChild(bottomBackground,200);
		addChild(middleBackground,200);
		addChild(topBackground,200);

	
		
		
		// The clip window spans y from 0.05 to 0.75 of the screen height. refreshData starts rows
		// at 0.75, so the first row sits just under the window's top edge.
		CGPoint origin	= CGPoint.ccp(0, s.height*0.05f);	
		CGSize assetScrollWindow = CGSize.make(s.width, s.height*0.7f);
		
		scrollingIAPMenu = new ClippedMenu();		
		scrollingIAPMenu.setClippingRegion(CGRect.make(origin, assetScrollWindow));
		
		storeScroller = CCParallaxNode.node();
		// The menu is added with a ratio of 1 on both axes and no offset, so it moves exactly as
		// far as storeScroller does.
		storeScroller.addChild(scrollingIAPMenu, 8, 1, 1, 0,0);		
		storeScroller.setVisible(true);
		addChild(storeScroller,201);
		
	}

	/**
	 * Called by name from the close menu item and switches the activity to the main menu layer.
	 */
	public void backButtonPressed(Object sender)
	{
		activity.startLayer(Tags.MamboTag.kTagMainMenuLayer,true);
	}



	/**
	 * Places a black column heading above the rows at 38% of the width. Each call adds a new label
	 * to the layer.
	 */
	public void add1stColName(String colName)
	{
		CCLabel playerNameLabel = CCLabel.makeLabel(colName, CGSize.make(0,0),CCLabel.TextAlignment.LEFT, "Marker Felt", 30.0f);
		playerNameLabel = CCLabel.fitLabelToSize(playerNameLabel,CGSize.make(s.width,s.height*0.035f));
		playerNameLabel.setColor(ccColor3B.ccBLACK);
		playerNameLabel.setPosition(s.width*0.38f, s.height*0.77f);		

		addChild(playerNameLabel);
	}

	public void add2ndColName(String colName)
	{
		CCLabel killsLabel = CCLabel.makeLabel(colName, CGSize.make(0,0),CCLabel.TextAlignment.LEFT, "Marker Felt", 30.0f);
		killsLabel = CCLabel.fitLabelToSize(killsLabel,CGSize.make(s.width,s.height*0.035f));
		killsLabel.setColor(ccColor3B.ccBLACK);
		killsLabel.setPosition(s.width*0.72f, s.height*0.81f);		

		addChild(killsLabel);
	}


	/**
	 * Rebuilds the scrolling menu from a reply. Null shows a loading label, and otherwise the
	 * method builds one row per entry in "rows" and then recomputes the scroll limits.
	 */
	public void refreshData(JSONObject data)
	{
		// Old rows are removed first, so repeated replies replace the list instead of stacking on
		// top of it.
		scrollingIAPMenu.removeAllChildren(true);

		// The null branch returns before the limit code runs, so the scroll limits from the
		// previous data stay in force while loading shows.
		if(data == null)
		{
			CCLabel ppLabel = CCLabel.makeLabel(activity.getString(R.string.loading_), CGSize.make(0,0),CCLabel.TextAlignment.LEFT, "Marker Felt", 30.0f);
			ppLabel = CCLabel.fitLabelToSize(ppLabel,CGSize.make(s.width,s.height*0.15f));
			ppLabel.setColor(ccColor3B.ccBLACK);

			CCMenuItemLabel ppLabelM = CCMenuItemLabel.item(ppLabel,  null,null);
			ppLabelM.setAnchorPoint(0, 0.5f);
			ppLabelM.setPosition(s.width*0.5f, s.height*0.3f);
			scrollingIAPMenu.addChild(ppLabelM);
		}
		else
		{
			
			
			CGSize smallMenuItemSize = CGSize.zero();
			try {
				
				// getJSONArray throws if "rows" is absent. The catch below then leaves the menu
				// empty, but the limits are still recomputed.
				JSONArray leaderRows = data.getJSONArray("rows");
				
				for(int i = 0; i < leaderRows.length(); i++)
				{
					// Each row needs the keys name, level, score and country. A missing key throws
					// JSONException, which ends the loop and keeps the rows already added.
					JSONObject rowData = leaderRows.getJSONObject(i);
					String playerName = rowData.getString("name");
					rowData.getString("level");
					String score = rowData.getString("score");
					String country = rowData.getString("country");
					
					// A JSON null read with getString comes back as the text "null", so it is
					// checked along with Java null. Country becomes empty, which later skips the
					// flag.
					if(country == null || country.equals("null"))
					{
						country = "";
					}
					
					if(score == null || score.equals("null"))
					{
						score = "0";
					}
					CCSprite smallMenuSprite;

					// Even indices use the light background and odd indices use the dark one,
					// which gives striped rows.
					if(i%2 == 0)
					{
						smallMenuSprite = CCSprite.sprite("IAP_button_light.png",true);
					}
					else
					{
						smallMenuSprite = CCSprite.sprite("IAP_button_dark.png",true);
					}
					CCSprite smallMenuSprite1 = CCSprite.sprite("IAP_button_highlighted.png",true);
					CCMenuItemSprite smallMenuItem = CCMenuItemSprite.item(smallMenuSprite, smallMenuSprite1
												   );
						smallMenuItem.setScaleXAsPercentPWidth(0.9f);
						smallMenuItem.setScaleYAsPercentPHeight(0.078f);
						smallMenuItemSize = smallMenuItem.getBoundingBox().size;
										
					// Rows hang down from 0.75 of the screen height, one row height apart. With a
					// height of 800 and a row 62.4 tall, row 0 centres at 537.6 and row 1 at
					// 475.2.
					smallMenuItem.setPosition(s.width*0.5f, s.height*0.75f - smallMenuItemSize.height*(i+1));
					scrollingIAPMenu.addChild(smallMenuItem);
				
					Log.i(TAG,"smallMenuItemSize " + smallMenuItemSize);
					CCLabel ppLabel = CCLabel.makeLabel(playerName, CGSize.make(0,0),CCLabel.TextAlignment.LEFT, "Marker Felt", 30.0f);
					ppLabel = CCLabel.fitLabelToSize(ppLabel,CGSize.make(s.width,s.height*0.025f));
					ppLabel.setColor(ccColor3B.ccBLACK);

					CCMenuItemLabel ppLabelM = CCMenuItemLabel.item(ppLabel,  null,null);
					ppLabelM.setAnchorPoint(0, 0.5f);
					// Every label uses a left anchor, so x is its left edge. The name starts a
					// quarter of the row width left of centre, the score at 0.23 right of centre,
					// and the flag is centred at 0.43.
					ppLabelM.setPosition(smallMenuItem.getPosition().x - smallMenuItemSize.width*0.25f, smallMenuItem.getPosition().y);

					scrollingIAPMenu.addChild(ppLabelM);
					
					
					CCLabel currencyLabel = CCLabel.makeLabel(score, CGSize.make(0,0),CCLabel.TextAlignment.LEFT, "Marker Felt", 30.0f);
					currencyLabel = CCLabel.fitLabelToSize(currencyLabel,CGSize.make(s.width*0.2f,s.height*0.025f));
					currencyLabel.setColor(ccColor3B.ccBLACK);

					CCMenuItemLabel currencyLabelM = CCMenuItemLabel.item(currencyLabel,  null,null);
					currencyLabelM.setAnchorPoint(0, 0.5f);
					currencyLabelM.setPosition(smallMenuItem.getPosition().x + smallMenuItemSize.width*0.23f, smallMenuItem.getPosition().y);

					scrollingIAPMenu.addChild(currencyLabelM);
					
					if(country.equals("") == false)
					{
						// A flag is drawn only when a frame called "<country>.png" is already
						// cached; other countries show no flag.
						if(PreCachedSprites.frames2tex.containsKey(country + ".png") == true)
						{
							CCSprite flagSprite = CCSprite.sprite(country + ".png",true);
							CCMenuItemSprite flagSpritelM = CCMenuItemSprite.item(flagSprite,  flagSprite);
							flagSpritelM.setPosition(smallMenuItem.getPosition().x + smallMenuItemSize.width*0.43f, smallMenuItem.getPosition().y);
							flagSpritelM.setScaleAsPercentPWidth(0.077f);
							scrollingIAPMenu.addChild(flagSpritelM);
						}
					}
				}
				
			} catch (JSONException e) {
				// After a parse failure, execution falls through to the limit calculation.
				// smallMenuItemSize is zero if no row was finished.
				e.printStackTrace();
			}	

			// The upper limit is the menu's bounding height, less the box's middle and top pieces,
			// plus three quarters of a row. The lower limit is zero. With no rows the row term is
			// zero.
			intialMaxHeightStore = scrollingIAPMenu.getBoundingBox().size.height - middleSize.height - topSize.height + smallMenuItemSize.height*0.75f;
			intialMinHeightStore = 0;
			// Dragging may overshoot each resting limit by one row height. For example, an initial
			// max of 300 and a row of 62.4 allow a drag range from -62.4 to 362.4.
			maxHeightStore = intialMaxHeightStore + smallMenuItemSize.height;
			minHeightStore = intialMinHeightStore - smallMenuItemSize.height;
		}
	}
	

	/**
	 * Ends the drag without scheduling deceleration, so the scroller stays wherever it was.
	 */
	public boolean ccTouchesCancelled(MotionEvent event) {
		dragging = false;
		return false;
	}

	boolean dragging = false;
	boolean touchMoved_ = false;
	CGPoint touchPoint_ = null;		
	CGPoint scrollDistance_ =  null;
	UpdateCallback performScroll;
	UpdateCallback showIAP;
	
	/**
	 * Setting dragging to true also makes a running deceleration or animated-scroll tracker
	 * unschedule itself on its next tick.
	 */
	public boolean ccTouchesBegan(MotionEvent event) {
		Log.i(TAG,"startTargetPractice ccTouchesBegan began");
		
		touchPoint_	= CGPoint.make( event.getX(), event.getY());

		touchMoved_ = false;
		dragging = true;
		scrollDistance_	= CGPoint.ccp( 0, 0 );

		return true;
	}

	/**
	 * Deceleration runs only if the finger moved, so a plain tap leaves the list where it is.
	 */
	public boolean ccTouchesEnded(MotionEvent event)
	{
		dragging = false;
		if(touchMoved_ == true)
		{			
			schedule(deaccel);			
		}
		return true;		
	}

	public boolean ccTouchesMoved(MotionEvent event) {

		// Every child of the scrolling menu is cast to CCMenuItem and unselected, so a row touched
		// at the start of a drag does not stay highlighted.
		for(CCNode sprite : scrollingIAPMenu.getChildren())
		{
			((CCMenuItem)sprite).unselected();
		}

		touchMoved_ = true;
		
		if( dragging )
		{
			// Scroll the layer
			CGPoint newPoint	= CGPoint.make( event.getX(), event.getY());
			// Android event y grows downward while cocos y grows upward. Negating the delta means
			// a finger moving 20 pixels up raises the list by 20.
			CGPoint moveDistance= CGPoint.ccpSub( newPoint, touchPoint_ );
			touchPoint_			= newPoint;

			//  Clip to the min, max scroll position
			CGPoint contentOffset	= CGPoint.ccp(0, -1*moveDistance.y);

			// Clamps the new y into the overshoot range of minHeightStore to maxHeightStore.
			float newY =  Math.min( storeScroller.getPosition().y + contentOffset.y, maxHeightStore );
			newY = Math.max( newY, minHeightStore );
			
			storeScroller.setPosition(0, newY);
		

			// The scroller already sits at newY here, so the subtraction is zero and
			// scrollDistance_ keeps the last step's offset, which deceleration uses as its
			// starting speed.
			scrollDistance_ = CGPoint.ccpSub( contentOffset, CGPoint.ccp( 0, newY - storeScroller.getPosition().y ) );

			// Dispatch the update now that the layer has moved
			setContentOffset(	CGPoint.ccp(storeScroller.getPosition().x, newY), storeScroller);
		}

		return true;

	}

	public void setContentOffset( CGPoint offset, CCParallaxNode scroller)
	{
		setContentOffset(offset, false, scroller);
	}

	/**
	 * Animated calls run a 0.35-second move and then call stoppedAnimatedScroll by name.
	 * performScroll is scheduled alongside so a new drag can stop the tracking; non-animated calls
	 * just set the position.
	 */
	public void setContentOffset( CGPoint offset, boolean animated, CCParallaxNode scroller)
	{					
		if( animated )
		{	
			MLog.i(TAG, "!!!jd setting content offset animated");

			CCIntervalAction scroll	= CCMoveTo.action( 0.35f, offset );

			CCCallFunc expire	= CCCallFunc.action(this, "stoppedAnimatedScroll");
			CCSequence actions	= CCSequence.actions( scroll, expire );
			MLog.i(TAG, "!!!jd setting content offset animated 2" + scroller + offset);
			scroller.runAction( actions );
			schedule(performScroll);
			
		}
		else
		{
			scroller.setPosition(offset);
		}
	}


	UpdateCallback deaccel;
	public void showIAPMenu()
	{
		
	}
	




	/**
	 * Called each frame after a release. It moves the scroller by scrollDistance_, clamps it, and
	 * shrinks the step to 75%. For example, a step of 10 becomes 7.5, then 5.625, and falls to 0.3
	 * or below on the 13th tick.
	 */
	public void deaccelerateScrolling()
	{
		
		CCParallaxNode layerContainer = storeScroller;
		
		
		// A new touch takes over, so the deceleration stops without snapping back.
		if( dragging )
		{
			// Stop the cycle
			unschedule(deaccel);
			return;
		}	

		// Guards against a release that arrives without a matching began, when no step has been
		// recorded.
		if(scrollDistance_ == null)
		{
			scrollDistance_	= CGPoint.ccp( 0, 0 );
		}
		layerContainer.setPosition( CGPoint.ccpAdd( layerContainer.getPosition(), scrollDistance_ ) );

		// Restrict the movement of the container so that it doesn't leave a gap
		float newY =  Math.min( layerContainer.getPosition().y, maxHeightStore );
		newY = Math.max( newY, minHeightStore );
		
		// Set the new scrolling distance so that we can keep track of how to scroll
		scrollDistance_ = CGPoint.ccpSub( scrollDistance_, CGPoint.ccp( 0, newY - layerContainer.getPosition().y ) );

		// Find out how much of the current scrolling distance is used.
		scrollDistance_= CGPoint.ccpMult( scrollDistance_, (1-0.25f) );

		// Set the new content offset
		setContentOffset(	CGPoint.ccp( layerContainer.getPosition().x, newY), layerContainer );
		
		// Stops when the step is tiny or the scroller has reached either overshoot limit, then
		// animates back inside the initial limits.
		if(Math.abs(scrollDistance_.y) <= 0.3f || newY == this.maxHeightStore || newY == this.minHeightStore)
		{
			// Stop the cycle
			unschedule(deaccel);
			// We have dropped below the threshold where we wish to continue the scrolling cycle, now we need to position the menu so that the edges line up
			relocateContainer(true);
		}
	}
	
	CGSize bottomSize;
	CGSize middleSize;
	CGSize topSize;
	
	/*
	 Moves the container back inside the initial scroll bounds if it has left them.
	 Keyword Arguments:
	 animated -- indicates if the movement should be instantaneous or not
	 */
	public void relocateContainer(boolean animated)
	{
		// Clamps against the initial limits rather than the overshoot ones. For example, a
		// position of 340 with an initial max of 300 animates back to 300, while a position
		// already inside the limits causes no move.
		CGPoint layerContainerOffset = storeScroller.getPosition();

		float newY =  Math.min( layerContainerOffset.y, intialMaxHeightStore + 0 );
		newY = Math.max( newY, intialMinHeightStore+ 0 );

		if( newY != layerContainerOffset.y )
		{
			setContentOffset(	CGPoint.ccp( storeScroller.getPosition().x, newY ), animated, storeScroller );
		}
	}
	
	/**
	 * Runs each frame during an animated move and unschedules itself once the user starts dragging
	 * again.
	 */
	public void performedAnimatedScroll(){
		// Stop tracking the animated scroll once the user drags again
		if( dragging )
		{
			unschedule(performScroll);
		}
	}
	
	/**
	 * Invoked by name from the CCCallFunc at the end of the animated move to end the per-frame
	 * tracking.
	 */
	public void stoppedAnimatedScroll()
	{		
		unschedule(performScroll);		
	}

	/**
	 * Divides by the current bounding size, which already includes any scale, so it assumes a
	 * scale of 1 on entry. A 512-wide sprite asked to be 1024 wide gets scaleX 2.
	 */
	public void scaleNodeToMatchGivenDims(CCNode node,float finalWidth,float finalHeight)
	{
		node.setScaleX(finalWidth/node.getBoundingBox().size.width);
		node.setScaleY(finalHeight/node.getBoundingBox().size.height);
	}

	public void getFreeCurrencyPressed(Object data)
	{
		activity.startTapjoyOfferwall();
	}

	public void premCurrButtonPressed(Object data)
	{
	}




	/**
	 * Each entry starts a poller and shows the scroller. The poller runs refreshData on the
	 * scheduler instead of on the thread that delivered the reply.
	 */
	public void onEnter()
	{
		super.onEnter();
		
		activity.setBusy();
		// Checks the flag about sixty times a second. Clearing it before refreshData means one
		// reply triggers one rebuild.
		schedule(new UpdateCallback() {									

			@Override
			public void update(float d) {

				if(updateLeaderboardGraphics.get() == true)
				{
					updateLeaderboardGraphics.set(false);
					refreshData(leaderboardData);
				}

			}


		},1/60f);

		onEnterTime = System.currentTimeMillis();
		storeScroller.setVisible(true);
	}

	/**
	 * Replaces the title label. The tag is used as both the z-order and the lookup key, so there
	 * is only ever one title on the layer.
	 */
	public void setLeaderboardTitle(String title)
	{
		if(getChildByTag(Tags.MamboTag.kLeaderBoardName) != null)
		{
			removeChildByTag(Tags.MamboTag.kLeaderBoardName, true);
		}
		
		CCLabel nameLabel = CCLabel.makeLabel(title,CGSize.make(0, 0),CCLabel.TextAlignment.CENTER,"Marker Felt", 40.0f);		
		nameLabel = CCLabel.fitLabelToSize(nameLabel,CGSize.make(s.width,0.15f*s.height));
		nameLabel.setPosition(s.width*0.5f,s.height*0.88f);
		nameLabel.setColor(ccColor3B.ccBLACK);
		addChild(nameLabel,Tags.MamboTag.kLeaderBoardName,Tags.MamboTag.kLeaderBoardName);
	}
}
