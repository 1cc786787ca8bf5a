/*
 * Runs a friend-search screen. The search button URL-encodes the name typed into the activity's
 * text field and rejects it if the encoded form is shorter than four characters; otherwise it asks
 * the server for matching users. The response callback stores up to twenty matches in playerHash,
 * adds address-book contacts found from the query's first character to addressbookHash, and sets
 * wantsRefresh. A 60 Hz update scheduled in onEnter sees that flag and rebuilds the rows inside a
 * clipped menu carried by a parallax scroller, giving each row's add button the map key it was
 * built from. Pressing that button either sends an add-friend request for a server player or
 * offers to invite an address-book contact, and touch handlers drag the scroller vertically once
 * more than four rows exist.
 */
package com.calvanix.outlawsniper.social.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.calvanix.cocos2d.subclasses.ClippedMenu;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.cachedScenes.SocialMenu;
import com.calvanix.outlawsniper.exceptions.StopDebugException;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.social.invites.Invite;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layer holding the search controls, the result rows and the scrolling state. It talks to
 * MainActivity through fields such as friendName and doneWithFriendName to work with the native
 * text field that the activity owns.
 */
public class AddFriendLayer extends CCLayer
{
	public static final String TAG = "AddFriendLayer";

	/**
	 * Display size in pixels, read again in the constructor. Every position and scale on this
	 * screen is a fraction of it.
	 */
	CGSize s = CCDirector.sharedDirector().displaySize();
	boolean init = true;
	/**
	 * Holds the search and exit buttons. It is added at z 9999999, above the scroller at 999999,
	 * so the buttons stay touchable over the results.
	 */
	CCMenu background_menu = CCMenu.menu();//needs to be in front
	/**
	 * Receives every result row. Its clipping region, set in initAddFriendLayer, hides rows that
	 * are scrolled outside the box.
	 */
	ClippedMenu resultsMenu = new ClippedMenu(); 
	
	CCSprite title = CCSprite.sprite("add_to_list_title.png", true);
	CCSprite background = CCSprite.sprite("in_app_bkgd.png", true);
	
	/**
	 * Heading label showing the "find player by name" text, not a player's name.
	 */
	CCLabel userName;
	CCMenuItemSprite searchButton;
	CCSprite search = CCSprite.sprite("search_button.png", true);
	CCSprite search1 = CCSprite.sprite("search_button1.png", true);
	
	CCSprite addFriend = CCSprite.sprite("add_to_friends_list.png", true);
	CCSprite addFriend1 = CCSprite.sprite("add_to_friends_list1.png", true);
	
	//max names that can be displayed on the screen at the same time
	private static final int maxSearchResultsDisplayed = 20;
	
	//player info
	CCMenuItemLabel nameLabels[] = new CCMenuItemLabel[maxSearchResultsDisplayed];
	/**
	 * nameLabels, levelLabels, gunLabels and addFriendButtons are parallel arrays: slot i holds
	 * the pieces of display row i, for at most maxSearchResultsDisplayed rows.
	 */
	CCMenuItemLabel levelLabels[] = new CCMenuItemLabel[maxSearchResultsDisplayed];
	CCMenuItemLabel gunLabels[] = new CCMenuItemLabel[maxSearchResultsDisplayed];
	CCMenuItemSprite addFriendButtons[] = new CCMenuItemSprite[maxSearchResultsDisplayed];
	/**
	 * Server matches keyed by the name string exactly as the server sent it. This key is what an
	 * add button carries as user data, so lookups in addFriendButtonPressed depend on it staying
	 * unchanged.
	 */
	HashMap<String, PlayerInfo> playerHash = new HashMap<String, PlayerInfo>();

	//addressbook info
	HashMap<String, Invite.AddressbookContact> addressbookHash = new HashMap<String, Invite.AddressbookContact>();
	
	CCSprite exit = CCSprite.sprite("cancel-button.png", true);
	CCSprite exit1 = CCSprite.sprite("cancel-button1.png", true);
	/**
	 * The selector is resolved by method name, so renaming exitButtonPressed breaks this button.
	 */
	CCMenuItemSprite exitButton = CCMenuItemSprite.item(exit, exit1, this, "exitButtonPressed");
	
	MainActivity activity = (MainActivity)CCDirector.theApp;
	/**
	 * Application state, used here for resources and for the local player's name in isGoodInfo.
	 */
	AppState app = (AppState) activity.getApplicationContext();
	
	/**
	 * Time onEnter ran, in milliseconds; -1 means the search text field has already been
	 * requested, or there is nothing pending.
	 */
	long enterTime = -1L;
	
	/*
	 * Box code
	 */
	CCSprite boxBottom = CCSprite.sprite("box_bottom.png", true);
	/**
	 * The three box sprites frame the clipped results area; the middle piece is sized first and
	 * the top and bottom pieces are stacked against its edges.
	 */
	CCSprite boxMiddle = CCSprite.sprite("box_middle.png", true);
	CCSprite boxTop = CCSprite.sprite("box_top.png", true);
	
	/*
	 * Scrolling code
	 */
	CCParallaxNode scroller = CCParallaxNode.node();
	CCParallaxNode scroller2 = CCParallaxNode.node();
	/**
	 * Copy of resultsMenu's clipping rectangle, taken in initAddFriendLayer and used for box
	 * placement and for maxHeight.
	 */
	CGRect clippedRegion = null;
	CCLabel enterTheFirstFourCharacters = CCLabel.makeLabel("Enter the first four characters of your friends' name to search", CGSize.make(s.width * 0.9f, 0.1f * s.height), CCLabel.TextAlignment.CENTER, "DroidSerif-Bold.ttf", 25f);
	/**
	 * Invitation text sent to address-book contacts. It is loaded from resources in the
	 * constructor, because the app context is needed first.
	 */
	String invMessage = "";
	
	/**
	 * Y of the first result row. Each later row sits 7% of the screen height lower; with a height
	 * of 800, row 0 is at 512 and row 1 at 456.
	 */
	float startHeight = 0.64f * s.height;
	/**
	 * Upper clamp for the scroller's y, recomputed from the last placed row in refreshDisplay.
	 * minHeight stays 0, so scrolling cannot move the content below its resting position.
	 */
	float maxHeight = 0;
	float minHeight = 0;
	
	/**
	 * Last touch position, in raw MotionEvent coordinates. Each move event measures its delta from
	 * here.
	 */
	CGPoint touchPoint_ = CGPoint.ccp(0f,0f);
	/**
	 * Inertial velocity used by deaccelerateScrolling. It is reset to zero when a drag begins.
	 */
	CGPoint scrollDistance_ = CGPoint.ccp(0f,0f);
	boolean touchMoved_ = false;
	boolean dragging = false;
	/**
	 * While true, touches do not scroll. refreshDisplay clears it once there are more than four
	 * results.
	 */
	boolean scrollLocked = true;

	UpdateCallback stopScroll;
	
	/**
	 * Builds the layout before creating the two scroll callbacks. performScroll and deaccel are
	 * fields declared further down and stay null until these assignments run.
	 */
	public AddFriendLayer()
	{
		invMessage = app.getResources().getString(R.string.hey_i_ve_been_playing_this_new_game_called_outlaw_);
		s = CCDirector.sharedDirector().displaySize(); 
		
		//touch enabled
		setIsTouchEnabled(true);
		
		initAddFriendLayer();
		
		
		// Per-frame callback scheduled by an animated setContentOffset. It cancels itself when the
		// user starts dragging.
		performScroll = new UpdateCallback()
		{
			public void update(float d)
			{
				performedAnimatedScroll();
			}
		};
		
		// Inertia callback that runs deaccelerateScrolling each frame until the motion decays.
		deaccel = new UpdateCallback()
		{
			public void update(float d)
			{
				deaccelerateScrolling();
			}
		};
		init = false;
	}

/**
 * Shown when a search leaves playerHash empty. It is posted to the Android UI thread because
 * AlertDialog must be built there, while this code runs from the game side. Only a positive button
 * is set, and pressing it logs a stats event before the dialog closes.
 */
void noResults()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
	    		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								StatsWrapper.event("Social - search result returned no friends");
								return;	    

							case DialogInterface.BUTTON_NEGATIVE:
								return;
						}

					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.we_couldn_t_find_an_outlaw_with_that_name);
				builder.setMessage(R.string.check_the_spelling_and_try_again_capitalization_counts_).setPositiveButton(R.string.ok, dialogClickListener).show();				
			}
		});
	}

	/**
	 * Lays out the static UI with positions proportional to the display size. It also builds all
	 * twenty add buttons and placeholder labels up front, so refreshDisplay and clearDisplay
	 * always have a node to detach in every slot.
	 */
	void initAddFriendLayer()
	{
		title.setScaleAsPercentPWidth(.7f);
		title.setPosition(s.width * .4f, s.height * .96f);
		addChild(title, 2, 3280);
		
		background.setScaleXAsPercentPWidth(1f);
		background.setScaleYAsPercentPHeight(1f);
		background.setPosition(s.width * .5f, s.height * .5f);
		addChild(background, 1);
	
		userName = CCLabel.makeLabel(activity.getString(R.string.find_player_by_name), CGSize.make(s.width, s.height * 0.4f), CCLabel.TextAlignment.CENTER, "DroidSerif-Bold.ttf", 45.0f);
		// fitLabelToSize returns a label, which replaces the original, so the result must be
		// assigned back.
		userName = CCLabel.fitLabelToSize(userName, CGSize.make(s.width * 0.85f, s.height * 0.4f));
		userName.setPosition(s.width * 0.5f, s.height * 0.87f);
		userName.setColor(ccColor3B.ccBLACK);
		addChild(userName, 2);
		
		searchButton = CCMenuItemSprite.item(search, search1, this, "searchButtonPressed");		
		searchButton.setScaleAsPercentPWidth(0.4f);
		searchButton.setPosition(s.width * 0.5f, s.height * 0.73f);
		background_menu.addChild(searchButton, 2);
		
		for(int i = 0; i < maxSearchResultsDisplayed; i++)
		{
			addFriendButtons[i] = CCMenuItemSprite.item(addFriend, addFriend1, this, "addFriendButtonPressed");
			addFriendButtons[i].setScaleAsPercentPWidth(.34f);
		
			// Placeholder text; refreshDisplay swaps in real labels before a row is shown.
			nameLabels[i] = CCMenuItemLabel.item( CCLabel.makeLabel("abcdefghij", "DroidSerif-Regular.ttf", 35.0f), this, "emptyMethod");
			levelLabels[i] = CCMenuItemLabel.item(CCLabel.makeLabel("abcdefghij", "DroidSerif-Regular.ttf", 35.0f), this, "emptyMethod");
			gunLabels[i] = CCMenuItemLabel.item(CCLabel.makeLabel("abcdefghij", "DroidSerif-Regular.ttf", 35.0f), this, "emptyMethod");
			
			nameLabels[i].setColor(ccColor3B.ccBLACK);		
			levelLabels[i].setColor(ccColor3B.ccBLACK);
			gunLabels[i].setColor(ccColor3B.ccBLACK);
		}
		
		exitButton.setScaleAsPercentPHeight(.075f);
		// Places the exit button in the top-right corner of the background, inset by 60% of the
		// button's own size. With a 480x800 background and a 60px button, the centre lands at
		// (444, 764).
		exitButton.setPosition((s.width * 0.5f + background.getBoundingBox().size.width * 0.5f) - (exitButton.getBoundingBox().size.width * 0.6f), (s.height * 0.5f + background.getBoundingBox().size.height * 0.5f) - (exitButton.getBoundingBox().size.height * 0.6f));
		background_menu.addChild(exitButton);
		
		addChild(background_menu, 9999999);

		// The visible results band runs from 15% to 68.5% of the screen height; on an 800px screen
		// that is y 120 to 548.
		resultsMenu.setClippingRegion(CGRect.make(0, s.height * 0.15f, s.width, s.height * .535f));
		clippedRegion = resultsMenu.getClippingRegion();
		
		//setup parallax scroller
		scroller.addChild(resultsMenu, 100, 0.0000001f, 1f, resultsMenu.getPosition().x, resultsMenu.getPosition().y);
		// The menu is added with a near-zero x ratio and a y ratio of 1, so moving the scroller
		// shifts the results vertically and leaves them fixed horizontally.
		addChild(scroller, 999999 );
		
		
		boxMiddle.setScaleXAsPercentPWidth(.85f);
		boxMiddle.setScaleYAsPercentPHeight(.46f);
		// Centres the middle box on the clipped band, so the frame lines up with the region where
		// rows are visible.
		boxMiddle.setPosition(s.width * .5f, clippedRegion.origin.y + clippedRegion.size.height * .5f);
		addChild(boxMiddle, 100, 123920);
		
		boxBottom.setScaleAsPercentPWidth(.85f);
		// Puts the bottom piece directly under the middle one: the middle's centre minus half of
		// each piece's height.
		boxBottom.setPosition(s.width * .5f, boxMiddle.getPosition().y - (boxMiddle.getBoundingBox().size.height * .5f) - (boxBottom.getBoundingBox().size.height * .5f));
		addChild(boxBottom, 100, 13329);
		
		boxTop.setScaleAsPercentPWidth(.85f);
		// Mirrors the bottom piece, placing the top piece directly above the middle one.
		boxTop.setPosition(s.width * .5f, boxMiddle.getPosition().y + (boxMiddle.getBoundingBox().size.height * .5f) + (boxTop.getBoundingBox().size.height * .5f));
		addChild(boxTop, 100, 123190);
		
		enterTheFirstFourCharacters = CCLabel.fitLabelToSize(enterTheFirstFourCharacters, CGSize.make(s.width, s.height * 0.3f));
		enterTheFirstFourCharacters.setColor(ccColor3B.ccBLACK);
		enterTheFirstFourCharacters.setPosition(s.width * 0.5f, s.height * .05f);
		addChild(enterTheFirstFourCharacters, 100, 39020);
	}



	/**
	 * Target selector for the row labels. A tap only requests a redraw on the next frame.
	 */
	public void emptyMethod(Object sender)
	{
		wantsRefresh = true;
	}
	
	/**
	 * Tears down the search state and text field before switching to the social menu layer.
	 */
	public void exitButtonPressed(Object sender)
	{
		MLog.i(TAG, "exit button pressed");
		StatsWrapper.event("exit button pressed in AddFriendLayer");
		
		exit();
		activity.startLayer(Tags.MamboTag.kTagSocialMenuLayer, true);
		
	}
	
	/**
	 * Clears the old rows first, and sets wantsRefresh so the next frame shows an empty list while
	 * the request is in flight.
	 */
	public void searchButtonPressed(Object sender)
	{
		MLog.i(TAG, "search button pressed!");
		StatsWrapper.event("Social -- search button pressed");
		
		activity.hideKeyboardInSocial();
		
		clearResults();
	
		wantsRefresh = true;
		
		String queryString = activity.friendName;
		// The length test runs on the encoded string, so encoding can push a short name over the
		// limit: "ab c" becomes "ab+c" (4 characters) and is accepted, while "abc" is rejected.
		queryString = URLEncoder.encode(queryString);
		
		
		if(queryString.length() < 4)
		{
			//display error message
			activity.showDialogMessage(activity.getString(R.string.searches_must_contain_over_4_characters));
			
			return;
		}
		
		// The server results are stored first. Then address-book contacts are added using the raw,
		// unencoded name from the activity, and one refresh draws both lists.
		WebCallBack cb = new WebCallBack()
		{
			public void datacallback(JSONObject data)
			{
				searchResults_server(data);
				
				addressbookResults(activity.friendName);
				
				wantsRefresh = true;
			}
			
			public void failurecallback(JSONObject data)
			{
	
			}
		};
		
		MLog.i(TAG, "searching server for friend with name ="+ queryString);
		

		//server request url
		String url = Options.baseUrl + "/friends/searchForUsers?did="+GlobalDID.getDeviceId()+"&searchStr="+ queryString;
		
		MLog.i(TAG, "url = "+ url);
		// Sends the request; the work continues in the callback above.
		MobileNetwork.get().jsonUrlWithCallback(url, cb);
	}
	

	/**
	 * Finds the tapped row through the key stored as the button's user data. A server player with
	 * that key takes precedence over an address-book contact with the same key.
	 */
	public void addFriendButtonPressed(Object sender)
	{
		MLog.i(TAG, "Add friend button presesed!");
		StatsWrapper.event("Social -- add friend button pressed!");
		CCMenuItemSprite button = (CCMenuItemSprite) sender;
		String friendName = null;
		
		boolean alreadyOutlaw = true;
		
		PlayerInfo newFriendInfo = null;
		Invite.AddressbookContact potentialFriendInfo = null;
		try
		{
			friendName = (String) button.getUserData();
			if(playerHash.containsKey(friendName))
			{
				newFriendInfo = playerHash.get(friendName);
			}
			else if(addressbookHash.containsKey(friendName))
			{
				alreadyOutlaw = false;
				potentialFriendInfo = addressbookHash.get(friendName);
			}
			else
			{
				StopDebugException.error("unknown contact: " + friendName);
			}
		}
		catch(Exception e)//couldnt get user data from button
		{
			if(friendName == null)
				friendName = "''";
			MLog.e(TAG, "Either AddFriendButton didnt have user data set or userMap couldnt find: " + friendName);
			StopDebugException.error(e);
		}
		
		// A server player is added on the server, removed from playerHash so its row disappears on
		// the next refresh, and confirmed with a dialog.
		if(alreadyOutlaw)
		{
			addNewFriendToFriendList( newFriendInfo);
			
			if(playerHash.containsKey(friendName))
				playerHash.remove(friendName);
			
			wantsRefresh = true;
			
			weAddedYourFriendDialog(newFriendInfo.name);
		}
		else 
		{
			// A phone number longer than five characters is used in preference to email;
			// "555-1234" (8 characters) is sent by phone.
			if(potentialFriendInfo.phone.length() > 5)
			{
				showShareDialog(potentialFriendInfo.phone, potentialFriendInfo.firstName);
			}
			else
			{
				showShareDialog(potentialFriendInfo.email, potentialFriendInfo.firstName);
			}
		}
	}

	/**
	 * Marks the activity busy, then builds the invite dialog on the UI thread. Choosing Yes sends
	 * invMessage to the given address and shows a confirmation; choosing No just closes the
	 * dialog.
	 */
	public void showShareDialog(final String address, final String name)
	{

		StatsWrapper.event("Social - Share Outlaw button pressed", "source", "addfriendlayer");
		
		MLog.i(TAG, "Inside shareOutlawCallback method!");
		
		activity.setBusy();

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
	    		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							
							StatsWrapper.event("Social - Share Outlaw button pressed", "source", "addfriendlayer");
							Invite.sendMessageToList(address, invMessage, activity, app);
							activity.showDialogMessage(activity.getString(R.string.invitations_sent_));

							return;	    

						case DialogInterface.BUTTON_NEGATIVE:
							return;
						}

					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(name + activity.getString(R.string.is_not_an_outlaw_));
				builder.setMessage(R.string.would_you_like_to_invite_this_person_).setPositiveButton(R.string.yes_, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();				
			}
		});
	}


	/**
	 * Hands the confirmation to the activity on the UI thread, passing this layer so the activity
	 * can call back into it.
	 */
	public void startAreYouSureDialog(final PlayerInfo friendInfo)
	{
		MLog.i(TAG, "Starting are you sure dialog for friend: " + friendInfo.name);

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				activity.startAreYouSureDialog(friendInfo, AddFriendLayer.this);
			}
		});
	}

	/**
	 * Confirmation popup; its listener does nothing beyond letting the button close the dialog.
	 */
	public void weAddedYourFriendDialog(final String friendName)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						switch (which)
						{
						default:
							return;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("" + friendName + " is a new a friend on Outlaw!").setPositiveButton(R.string.ok, dialogClickListener).show();
			}
		});
	}

	/**
	 * Sets doneWithFriendName, which onEnter clears again, and removes the native text field
	 * before clearing rows and data.
	 */
	public void exit()
	{
		activity.doneWithFriendName = true;
		activity.removeFriendSearchTextfield();
		clearResults();
	}



	/**
	 * Issues a GET with this device's id and the friend's did. On success it re-caches the porch
	 * lineup and flags the cached SocialMenu to refresh, so the new friend shows there.
	 */
	public void addNewFriendToFriendList(PlayerInfo newFriend)
	{
		MLog.i(TAG, "user confirmed new friend!");
		StatsWrapper.event("Social - user added new friend!");
		
		WebCallBack cb = new WebCallBack()
		{
			public void datacallback(JSONObject data)
			{
				MLog.i(TAG, "data = "+ data.toString());
				activity.cachePorchLineup();

				// The cached layer must be a SocialMenu, or this cast throws.
				SocialMenu lcp = (SocialMenu)(activity.getCachedLayer(Tags.MamboTag.kTagSocialMenuLayer));
				lcp.wantsRefresh = true;//so menu updates
			}
			
			public void failurecallback(JSONObject data)
			{
	
			}
		};
		
		MLog.i(TAG, "adding friend with name ="+ newFriend.name);
		

		//server request url
		String url = Options.baseUrl + "/friends/addNewFriend?did="+GlobalDID.getDeviceId()+"&friend="+ newFriend.did;
		
		if(newFriend.did == null)
		{
			StopDebugException.error("newFriend.did is NULL in AddFriendLayer");
		}
		
		MLog.i(TAG, "url = "+ url);
		MobileNetwork.get().jsonUrlWithCallback(url, cb);
	}






	/**
	 * Looks up contacts using a one-character string, the first character of the query, so a
	 * search for "Samuel" brings in contacts found for "S". Keys are "first last", so two contacts
	 * with the same full name keep only the last one.
	 */
	public void addressbookResults(String searchName)
	{
		Invite.AddressbookContact[] contacts = Invite.searchForContactsThatStartWithString(String.valueOf(searchName.charAt(0)), activity);

		for(int i = 0; i < contacts.length; i++)
		{
			addressbookHash.put(contacts[i].firstName + " " + contacts[i].lastName, contacts[i]);
		}

		MLog.i(TAG, "addressbookhash = " + addressbookHash.toString());
	}


	/**
	 * Reads the "users" array and stores at most maxSearchResultsDisplayed entries. The 21st entry
	 * makes it log and return, skipping the empty check below. A missing key or field raises
	 * JSONException, which is caught and logged.
	 */
	public void searchResults_server(JSONObject hash)
	{
		try 
		{
			JSONArray users = hash.getJSONArray("users");
			
			if(users == null)
				throw new JSONException("users is null!!!");
			
			for(int i = 0; i < users.length(); i++)
			{
				if(i < maxSearchResultsDisplayed)
				{
					JSONObject rec = users.getJSONObject(i);
					String name = rec.getString("name");
					String did = rec.getString("did");
					String level = rec.getString("level");

					if(did == null)
						StopDebugException.error("did is null in add friend layer903920!!!!!");

					// Drops names shorter than four characters and the local player's own name.
					if(name.length() >= 4 && isGoodInfo(name, did))
					{
						addPlayerToHash(new PlayerInfo(name, did, level, ""));
					}
				}
				else
				{
					MLog.w(TAG, "TOO MANY RESULTS TO SAVE IN MEMORY, TELL USER TO ENTER MORE LETTERS****!");
					return;
				}
			}

			// Only server players are counted here, so the no-results dialog can appear even when
			// address-book contacts will still be listed.
			if(playerHash.size() == 0)
			{
				noResults();
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			MLog.e(TAG, "error reading search results!!!!");
		}
	}

	/**
	 * Compares names without regard to case; the did argument is not consulted.
	 */
	public boolean isGoodInfo(String name, String did)
	{
		return (!name.equalsIgnoreCase(app.getPlayerName()));
	}

	/**
	 * Set by search, add, and label taps; read and cleared by the scheduled update, which then
	 * calls refreshDisplay.
	 */
	boolean wantsRefresh = false;
	/**
	 * Plain record for one server match; the search fills gun with an empty string.
	 */
	public class PlayerInfo
	{
		public String name;
		String did, level, gun;

		public PlayerInfo(String n, String d, String l, String g)
		{
			name = n; did = d; level = l; gun = g;
		}
	}
	/**
	 * Rebuilds every row from scratch. Both maps are copied into TreeMaps so rows follow String
	 * ordering, which puts upper case before lower case; server players come first, then contacts.
	 * Name, level and button sit at 23%, 45% and 71% of the width. Any exception is printed and
	 * the rebuild stops partway.
	 */
	void refreshDisplay()
	{
		MLog.i(TAG, "refreshing display");
		try
		{
			//remove all names either way on display for now
			resultsMenu.removeAllChildren(true);
			TreeMap<String, AddFriendLayer.PlayerInfo> sortedPlayerHash = new TreeMap<String, AddFriendLayer.PlayerInfo>(playerHash);

			TreeMap<String, Invite.AddressbookContact> sortedAddressbookHash = new TreeMap<String, Invite.AddressbookContact>(addressbookHash);

			int index = 0;

			// The lock counts every contact, including ones skipped below for short first names,
			// so a list can stay scrollable with four or fewer visible rows.
			scrollLocked = (sortedPlayerHash.size() + sortedAddressbookHash.size()) <= 4;

			for (Map.Entry<String, PlayerInfo> p : sortedPlayerHash.entrySet()) 
			{
				// A 21st server player shows a limit message and ends the refresh, so no contacts
				// are drawn in that case.
				if(index >= maxSearchResultsDisplayed)
				{
					activity.showDialogMessage(activity.getString(R.string.can_currently_only_display_) + String.valueOf(maxSearchResultsDisplayed) + activity.getString(R.string.results_));
					return;
				}

				PlayerInfo player = p.getValue();
				float y = startHeight - (index * s.height * 0.07f);

				MLog.i(TAG, "setting player name = '" + player.name + "'");

				nameLabels[index].removeSelf();
				// Decoding overwrites the stored name, but the map key stays as received, so the
				// button still carries the original key.
				player.name = URLDecoder.decode(player.name);//this handles special characters and spaces in names
				CCLabel tempName = CCLabel.makeLabel(player.name, "DroidSerif-Bold.ttf", 35.0f);
				// Shrinks long names to fit 20% of the width, keeping them clear of the level
				// column.
				tempName = CCLabel.fitLabelToSize(tempName,	CGSize.make(s.width * 0.2f, s.height * 0.4f));
				nameLabels[index] = CCMenuItemLabel.item(tempName, this, "emptyMethod");
				nameLabels[index].setIsEnabled(false);
				nameLabels[index].setColor(ccColor3B.ccBLACK);		
				nameLabels[index].setPosition(s.width * .23f, y);
				resultsMenu.addChild(nameLabels[index], 10);

				levelLabels[index].removeSelf();
				// Reuses the fitted name's font size so both labels in a row match.
				CCLabel tempLevel = CCLabel.makeLabel("L" + player.level, "DroidSerif-Regular.ttf", tempName.getFontSize());
				levelLabels[index] = CCMenuItemLabel.item(tempLevel, this, "emptyMethod");
				levelLabels[index].setIsEnabled(false);
				levelLabels[index].setColor(ccColor3B.ccBLACK);
				levelLabels[index].setPosition(s.width * 0.45f, y);				
				resultsMenu.addChild(levelLabels[index], 10);

				// Links the button to its playerHash entry for addFriendButtonPressed.
				addFriendButtons[index].setUserData(p.getKey());
				addFriendButtons[index].setPosition(s.width * .71f, y);
				// Detaches the reused button from any earlier parent before it is added to the
				// rebuilt menu.
				addFriendButtons[index].removeSelf();
				resultsMenu.addChild(addFriendButtons[index]);

				// Scroll limit from the current row's y plus the band's bottom and a 3% margin.
				// With h=800 and index 5: 232 + 120 + 24 = 376. The last row placed sets the final
				// value.
				maxHeight = Math.abs(startHeight - (index * s.height * 0.07f)) + clippedRegion.origin.y + s.height * 0.03f;

				index++;
			}

			for (Map.Entry<String, Invite.AddressbookContact> p : sortedAddressbookHash.entrySet()) 
			{
				if(index >= maxSearchResultsDisplayed)
					return;

				Invite.AddressbookContact player = p.getValue();

				// Skipped contacts do not advance index, so the rows below leave no gap.
				if(player.firstName == null || player.firstName.length() <= 3)
					continue;

				float y = startHeight - (index * s.height * 0.07f);

				MLog.i(TAG, "setting addressbook name = '" + player.firstName  + "'");

				nameLabels[index].removeSelf();
				CCLabel tempName = CCLabel.makeLabel(player.firstName + " " + player.lastName, "DroidSerif-Bold.ttf", 35.0f);
				tempName = CCLabel.fitLabelToSize(tempName,	CGSize.make(s.width * 0.2f, s.height * 0.4f));
				nameLabels[index] = CCMenuItemLabel.item(tempName, this, "emptyMethod");
				nameLabels[index].setIsEnabled(false);
				nameLabels[index].setColor(ccColor3B.ccBLACK);		
				nameLabels[index].setPosition(s.width * .23f, y);
				resultsMenu.addChild(nameLabels[index], 10);

				levelLabels[index].removeSelf();
				CCLabel tempLevel = CCLabel.makeLabel("N/A", "DroidSerif-Regular.ttf", tempName.getFontSize());
				levelLabels[index] = CCMenuItemLabel.item(tempLevel, this, "emptyMethod");
				levelLabels[index].setIsEnabled(false);
				levelLabels[index].setColor(ccColor3B.ccBLACK);
				levelLabels[index].setPosition(s.width * 0.45f, y);				
				resultsMenu.addChild(levelLabels[index], 10);

				// Uses the same "first last" format as addressbookHash keys, so the press handler
				// can find the contact.
				addFriendButtons[index].setUserData(player.firstName + " " + player.lastName);
				addFriendButtons[index].setPosition(s.width * .71f, y);
				addFriendButtons[index].removeSelf();
				resultsMenu.addChild(addFriendButtons[index]);

				maxHeight = Math.abs(startHeight - (index * s.height * 0.07f)) + clippedRegion.origin.y + s.height * 0.03f;

				index++;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Keyed by name, so a later player with the same name replaces the earlier one.
	 */
	public void addPlayerToHash(PlayerInfo newPlayer)
	{
		MLog.i(TAG, "adding play: " + newPlayer.name + " to hash");
		playerHash.put(newPlayer.name, newPlayer);
	}

	public void clearResults()
	{
		clearDisplay();
		clearHash();
	}

	/**
	 * Detaches every row node, leaving each in its array slot so refreshDisplay can reuse it.
	 */
	public void clearDisplay()
	{
		for(int i = 0; i < maxSearchResultsDisplayed; i++)
		{
			if(nameLabels[i] != null)
			{
				nameLabels[i].removeSelf();
			}
			if(levelLabels[i] != null)
			{
				levelLabels[i].removeSelf();
			}
			if(gunLabels[i] != null)
			{
				gunLabels[i].removeSelf();
			}
			if(addFriendButtons[i] != null)
			{
				addFriendButtons[i].removeSelf();
			}
		}
	}

	public void clearHash()
	{
		playerHash.clear();
		addressbookHash.clear();
	}
	
	/**
	 * Starts the update loop and records the entry time so the search field appears after a short delay
	 */
	@Override
	public void onEnter()
	{
		super.onEnter();
		
		//block input
		activity.setBusy();
		
		scheduleUpdates();
		
		enterTime = System.currentTimeMillis();
		
		// Clears the flag that exit sets.
		activity.doneWithFriendName = false;
	}

	/**
	 * Search callbacks and button handlers only set wantsRefresh. The actual rebuild happens in
	 * this scheduled update, at most once per frame.
	 */
	public void scheduleUpdates()
	{
		schedule(new UpdateCallback()
		{
			public void update(float d)
			{
				try
				{
					if(wantsRefresh)
					{
						// The flag is cleared before rebuilding, so a request made during the
						// rebuild triggers another pass on the next frame.
						wantsRefresh = false;
						refreshDisplay();
					}
				}
				catch(Exception e)
				{
					StopDebugException.error("error refreshing display");
				}
				
				//handle showing the friend name textbox
				if(enterTime > 0 && (System.currentTimeMillis() - enterTime) > 700)//time delay after friends list popup
				{
					// Resetting to -1 requests the text field once per entry, 700 ms after
					// onEnter.
					enterTime = -1L;
					
					//show the keyboard
					activity.showFriendSearchTextfield();
				}
			}
		}, 1.0f / 60.0f);
	}
	
	/**
	 * Moves the scroller by the vertical finger delta, clamped to minHeight through maxHeight.
	 * MotionEvent y grows downward, so subtracting it makes the content follow the finger: a
	 * scroller at 100 with the finger moving from 300 to 340 ends at 60.
	 */
	@Override
	public boolean ccTouchesMoved(MotionEvent event)
	{ 
		if (dragging && !scrollLocked)
		{
			CGPoint newPoint = CGPoint.make(event.getX(), event.getY());
			
			CGPoint moveDistance = CGPoint.ccpSub(newPoint, touchPoint_);
			touchPoint_ = newPoint;
			// Both components are set to the y delta; only y is used below.
			moveDistance = (CGPoint.ccp(moveDistance.y, moveDistance.y));
			
			float newY = Math.min(scroller.getPosition().y - moveDistance.y, maxHeight);
			newY  = Math.max(newY, minHeight);
			
			scroller.setPosition(0, newY);
			
			MLog.i(TAG, "y === " + String.valueOf(newY) + " , max height = " + String.valueOf(maxHeight));
		}
		return true;
	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event)
	{
		dragging = false;
		return false;
	}
	
	/**
	 * Starts a drag only while scrolling is unlocked. It records the start point and zeroes the
	 * inertia, and consumes the touch either way.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		if(!scrollLocked )
		{
			MLog.i(TAG, "startPrefight ccTouchesBegan began");
			
			touchPoint_ = CGPoint.make(event.getX(), event.getY());
			touchMoved_ = false;
			dragging = true;
			
			scrollDistance_ = CGPoint.ccp(0f,0f);
		}
		return true;
	}
	
	
UpdateCallback performScroll;
	
	/**
	 * Cancels the animated-scroll watcher as soon as a drag is in progress.
	 */
	public void performedAnimatedScroll()
	{
		if (dragging)
			unschedule(performScroll);
	}
	
	/**
	 * Called by the CCCallFunc at the end of an animated move.
	 */
	public void stoppedAnimatedScroll()
	{
		unschedule(performScroll);
	}
	
	
	
	UpdateCallback deaccel;
	
	/**
	 * Inertia step. It moves the scroller by the velocity, clamps the result, adjusts the velocity
	 * by the amount the clamp moved the position, and scales it by 0.75. A velocity of 10 drops to
	 * 0.3 or below after 13 steps, at which point, or on reaching minHeight, it stops and eases
	 * the content back inside the margins.
	 */
	public void deaccelerateScrolling()
	{
		// A new drag takes over, so the inertia callback is removed immediately.
		if (dragging)
		{
			unschedule(deaccel);
			return;
		}
		
		if (scrollDistance_ == null)
		{
			scrollDistance_ = CGPoint.ccp(0f, 0f);
		}
		scroller.setPosition(CGPoint.ccpAdd(scroller.getPosition(),scrollDistance_));
		
		float newY = Math.min(scroller.getPosition().y, maxHeight);
		newY  = Math.max(newY, minHeight);
		
		scrollDistance_ = CGPoint.ccpSub(scrollDistance_, CGPoint.ccp(0, newY - scroller.getPosition().y));
		scrollDistance_ = CGPoint.ccpMult(scrollDistance_, 0.75f);
		
		setContentOffset(CGPoint.ccp(scroller.getPosition().x, newY), scroller);
		
		if (Math.abs(scrollDistance_.y) <= 0.3f || newY == minHeight || newY == minHeight)
		{
			unschedule(deaccel);
			relocateContainer(true);
		}
	}
	
	/**
	 * Clamps into the range inset by 4% of the screen height at each end, and moves only if the
	 * position changes. On an 800px screen with maxHeight 376, y stays between 32 and 344; when
	 * the bounds cross, the lower one wins because Math.max is applied last.
	 */
	public void relocateContainer(boolean animated)
	{
		CGPoint oldPoint = scroller.getPosition();
		
		float newY = Math.min(oldPoint.y, maxHeight - s.height * .04f);
		newY = Math.max(newY, minHeight + s.height * .04f);
		
		if (newY != oldPoint.y)
		{
			setContentOffset(CGPoint.ccp(scroller.getPosition().x, newY), animated, scroller);
		}
	}
	
	
	/**
	 * Immediate variant, used by each inertia step.
	 */
	public  void setContentOffset(CGPoint offset, CCParallaxNode scroller)
	{
		  setContentOffset(offset, false, scroller);
	}
	
	/**
	 * Animated: a 0.35 s CCMoveTo followed by a call to stoppedAnimatedScroll, while performScroll
	 * is scheduled so a drag can cut in. Otherwise the scroller jumps straight to the offset.
	 */
	public void setContentOffset(CGPoint offset, boolean animated,
			CCParallaxNode scroller)
	{
		if (animated)
		{
			MLog.i(TAG, "!!!jd setting content offset animated");
			
			CCIntervalAction scroll =  (CCMoveTo.action(.35f, offset));
			CCCallFunc expire = (CCCallFunc.action(this, "stoppedAnimatedScroll"));
			CCSequence actions = (CCSequence.actions(scroll, expire));
			
			MLog.i(TAG, "!!!jd setting content offset animated 2" + scroller +offset);
			
			scroller.runAction(actions);
			
			schedule(performScroll);
		}
		else
		{
			scroller.setPosition(offset);
		}
	}
}
