/*
 * Runs the friends tab of the menu as a cocos2d layer. It builds a scrolling saloon backdrop with
 * a column of buttons and shows up to five friends as pulsing, tappable sprites, each with an info
 * bubble and a remove button. It also opens Android dialogs for sharing, messaging, challenging
 * and removing friends. Button callbacks and dialogs from the UI thread mostly set flags instead
 * of acting directly, and the flags are then polled by a callback scheduled 60 times a second on
 * the game loop. Dialogs are bracketed by activity.setBusy and activity.setFree. The constructor
 * builds the sprites, onEnter refreshes the layer and sets wantsRefresh, and the next tick
 * rebuilds the opponents from activity.friendsList.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.LevelHelper;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.Scale;
import com.calvanix.outlawsniper.activities.NotificationActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;
import com.calvanix.outlawsniper.exceptions.StopDebugException;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;
import com.calvanix.outlawsniper.scenes.CCMenuScrolling;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.social.friends.AddFriendLayer;
import com.calvanix.outlawsniper.social.friends.FriendsListLayer;
import com.calvanix.outlawsniper.social.invites.Invite;
import com.calvanix.outlawsniper.social.messaging.SendMessage;
import com.calvanix.outlawsniper.soundeffects.SoundManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCParallaxNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONObject;

public class SocialMenu extends MainMenuBase {
	/**
	 * Log tag used by every MLog call in this class except the constructor's own progress lines.
	 */
	private String TAG = "SocialMenu";
	public FriendsListLayer friendsListLayer;
	public AddFriendLayer addfriendlayer;
    /**
     * Holds the player's own sprite, the friend sprites and their remove buttons. It is emptied
     * and refilled by refreshOpponents, and setCharacterOffline and setCharacterOnline search it
     * by the "did" user data.
     */
    CCMenuScrolling      friendsListMenu;
    /**
     * Added to the parallax scroller at z 4, above friendsListMenu, and cleared alongside it on
     * each opponent refresh.
     */
    CCMenuScrolling      messageMenu;
    /**
     * The "new" badge over the inbox button. Its visibility follows
     * app.getWhetherUnreadMessagesAvailable at build time and on every refreshLayer.
     */
    CCMenuItemSprite new_message_overlay;
    boolean isDragging = false;
    /**
     * Keeps the no-friends prompt to one showing per SocialMenu instance, even though every
     * refresh that finds an empty list calls noFriends.
     */
    boolean noFriendsDialogRan=false;
    /**
     * Set by startInvite and cleared by the update tick, which then opens the share dialog, so the
     * tap itself does no dialog work.
     */
    AtomicBoolean wantsToShare=new AtomicBoolean(false);
    /**
     * Set by findfriendCallback, including when it is called from a UI-thread dialog. It is
     * consumed on the next update tick, so the add-friend layer is started from the game loop.
     */
    public AtomicBoolean startFindLayerFlag = new AtomicBoolean(false);

    /**
     * initGlobalVariables must run before initializeSprites, because the sprite setup reads the
     * activity and app fields it prepares. It also leaves the activity busy until onEnter or
     * refreshLayer frees it.
     */
    public SocialMenu() {

    MLog.i("MainMenuV2Layer", "mainmenuv2layer called");
    initGlobalVariables();
    MLog.i("MainMenuV2Layer", "mainmenuv2layer called - after initglobalvariables");
    initializeSprites();
    
    MLog.i("MainMenuV2Layer", "mainmenuv2layer called - after initsprites");
    
    blackBGSprite = CCSprite.sprite("black_background.png", true);
    
	CCSprite feedBackButton = CCSprite.sprite("feedback.png", true);
	CCSprite feedBackButton1 = CCSprite.sprite("feedback1.png", true);
	// The last argument names the method the menu calls by reflection when the item is pressed.
	// Renaming startFeedBackActivity or startInvite breaks these buttons silently.
	CCMenuItemSprite feedBackButtonItem = CCMenuItemSprite.item(feedBackButton, feedBackButton1, this, "startFeedBackActivity");
	feedBackButtonItem.setScaleAsPercentPWidth(0.35f);
	
	// The feedback and invite buttons share one menu so they are added to the layer as a single
	// node at z 100, above the backdrop.
	CCMenu feedbackLauncher = CCMenu.menu(feedBackButtonItem);
	CGSize feedbackSize = feedBackButtonItem.getBoundingBox().size;
	
	CCSprite inviteButton = CCSprite.sprite("free_gold.png", true);
	CCSprite inviteButton1 = CCSprite.sprite("free_gold1.png", true);
	CCMenuItemSprite inviteButtonItem = CCMenuItemSprite.item(inviteButton, inviteButton1, this, "startInvite");
	inviteButtonItem.setScaleAsPercentPWidth(0.35f);
	CGSize inviteSize = inviteButtonItem.getBoundingBox().size;
	
	feedbackLauncher.addChild(inviteButtonItem);
	// Puts the invite item's centre half its own size in from the corner, so the button sits flush
	// with the left and bottom edges of the menu's coordinate space.
	inviteButtonItem.setPosition(inviteSize.width * 0.5f, inviteSize.height * 0.5f);
	
	addChild(feedbackLauncher, 100, Tags.MamboTag.kTagFeedBack);
	// Mirrors the invite button: the x is the screen width minus half the button width, so the
	// feedback button is flush with the right edge.
	feedBackButtonItem.setPosition(s.width - feedbackSize.width * 0.5f, feedbackSize.height * 0.5f);
    // Scales the dimming sprite to 1.5 times the screen in each direction. With the position
    // below, its centre sits at three quarters of the screen size, so it covers the whole screen
    // with margin.
    blackBGSprite.setScaleX((1.5f * s.width) / blackBGSprite.getBoundingBox().size.width);
    blackBGSprite.setScaleY((1.5f * s.height) / blackBGSprite.getBoundingBox().size.height);
    // Opacity 128 of 255 is roughly half transparent. The sprite stays hidden until other code
    // makes it visible.
    blackBGSprite.setOpacity(128);
    CGSize blackBGSize = blackBGSprite.getBoundingBox().size;
    blackBGSprite.setPosition(blackBGSize.width * 0.5f, blackBGSize.height * 0.5f);
    blackBGSprite.setVisible(false);
    addChild(blackBGSprite, 0, Tags.MamboTag.kTagBlackBGMM);

    // initialize character tween base
    charTagStart = 600;
    // latencywarningshown
    latencyWarningShown = new AtomicBoolean(false);
    // A screenBounds below 1 is treated as unset. For example, on a screen 800 wide, an unset
    // value of 0 becomes 800, and refreshLayer recomputes it later.
    if (screenBounds < 1)
    {
        screenBounds = s.width;
    }
    MLog.i(TAG, "screen bounds = " + String.valueOf(screenBounds));

    SoundManager.playSound(R.raw.barintro, 1f);
    SoundManager.playBGTrack();

    
    // scroll difference for analysing scroll trajectory
    diffs = new ArrayList<CGPoint>();

    // deacceleration callback for scrolling
    deaccel = new UpdateCallback() {
        public void update(float d) {
            deaccelerateScrolling();
        }
    };

    performScroll = new UpdateCallback() {
        public void update(float d) {
            performedAnimatedScroll();
        }
    };

    stopScroll = new UpdateCallback() {
        public void update(float d) {
            stoppedAnimatedScroll();
        }
    };


}

	/**
	 * Opened by the update tick after the free gold button sets wantsToShare. It marks the
	 * activity busy at once, then builds the dialog on the Android UI thread, because cocos2d
	 * callbacks do not run there.
	 */
	public void showShareDialog()
	{
		 StatsWrapper.event("Social - Share Outlaw button pressed", "source", "social menu");
	        
	        MLog.i(TAG, "Inside shareOutlawCallback method!");
	        activity.setBusy();
	        activity.runOnUiThread(new Runnable()
	        {
	            public void run()
	            {
	                RelativeLayout parentL = (RelativeLayout) activity.findViewById(R.id.rl_ly_parent);

	                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                // The share layout is inflated against the activity's parent view, and all
	                // buttons and fields below are looked up through the returned view.
	                final View layout = inflater.inflate(R.layout.share_layout, parentL);

	                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	                builder.setView(layout);
	                Button cancel_button = (Button) layout.findViewById(R.id.btn_cancel);
	                Button pick_contact = (Button) layout.findViewById(R.id.btn_pick_contact);
	                pick_contact.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v)
	                    {
	                        // Opens the system contact picker. Its result returns to the activity
	                        // under NotificationActivity.PICK_CONTACT_CODE, not to this dialog.
	                        final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	                        activity.startActivityForResult(intent, NotificationActivity.PICK_CONTACT_CODE);
	                    }
	                });
	                final EditText message = (EditText) layout.findViewById(R.id.edttxt_enter_message);
	                // The prefilled invitation comes from a string resource here, unlike
	                // shareOutlawCallback, which builds the same dialog with literal text.
	                message.setText(activity.getString(R.string.hey_i_ve_been_playing_this_new_game_called_outlaw_));
	                final EditText toField = (EditText) layout.findViewById(R.id.edttxt_to_field);
	                // The send handler reads the recipients back through activity.to_field, which
	                // is the EditText stored here.
	                activity.to_field = toField;
	                final AlertDialog dialog = builder.create();
	                cancel_button.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v)
	                    {
	                        // Each way out of the dialog frees the activity. dismiss does not fire
	                        // the OnCancelListener on Android, so this path calls setFree itself,
	                        // and back or outside-tap cancels reach the listener below.
	                        activity.setFree();
	                        dialog.dismiss();
	                    }
	                });
	                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	                {
	                    public void onCancel(DialogInterface d)
	                    {
	                        activity.setFree();
	                    }
	                });
	                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	                lp.copyFrom(dialog.getWindow().getAttributes());
	                // Window size in pixels, applied through setAttributes just before show.
	                lp.width = 250;
	                lp.height = 400;

	                Button send = (Button) layout.findViewById(R.id.btn_send);
	                send.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v)
	                    {
	                        // Sends the typed message to the comma-or-whatever list held in the To
	                        // field via Invite, then frees the activity and confirms with a dialog
	                        // whether or not delivery succeeds.
	                        Invite.sendMessageToList(activity.to_field.getText().toString(), message.getText().toString(), activity, app);
	                        activity.setFree();
	                        activity.showDialogMessage(activity.getString(R.string.invitations_sent_));
	                        dialog.dismiss();
	                    }
	                });

	                dialog.getWindow().setAttributes(lp);
	                dialog.show();
	            }
	        });
	    
	}
	/**
	 * Callback for the free gold button. It only raises the flag; the dialog opens on the next
	 * update tick.
	 */
	public void startInvite(Object sender)
	{
		wantsToShare.set(true);
	}
    @Override
	public void initGlobalVariables()
	{
		super.initGlobalVariables();
		// Leaves the activity busy while the scene is being constructed. onEnter and refreshLayer
		// both call setFree later.
		activity.setBusy();
		
	}
    @Override
    public void scheduleUpdates()
    {
        // Each branch tests a flag, clears it, then acts, so an action set once runs once even
        // though the callback runs every frame. The exception is startRandomFight, which is
        // cleared after the shootout call.
        schedule(new UpdateCallback()
        {
            public void update(float d)
            {
                //flag to start find friend layer
                if (startFindLayerFlag.get())
                {
                    startFindLayerFlag.set(false);
                    startFindFriendLayer();
                }
                if (activity.startShootoutInResponseToChallenge.get())
                {
                    // The flag is cleared even when the first-use flow is incomplete, so a
                    // challenge that arrives before then is dropped rather than deferred.
                    activity.startShootoutInResponseToChallenge.set(false);
                    //prevent it from starting if fue is not complete
                    if (activity.fueComplete)
                    {
                        activity.startShootoutFromNetworkChallenge();
                    }
                }

                // opponent sprites need refreshed
                if (activity.mainMenuPlayersNeedRefresh.get())
                {
                    activity.mainMenuPlayersNeedRefresh.set(false);
                    refreshOpponents();
                }

                if (activity.statsNeedRefresh.get())
                {
                    activity.statsNeedRefresh.set(false);
                    userstatsbar.refreshStatsBar();
                }
                if (activity.startRandomFight.get())
                {
                    activity.startShootoutFromRandomCallback();
                    activity.startRandomFight.set(false);
                }

                if (activity.globalMessage.get() != null)
                {
                    activity.showDialogMessage(activity.globalMessage.get());
                    activity.globalMessage.set(null);
                    stopBulletSpinner();
                }
                if (activity.endpointDIDToRemoveFriend.get() != null)
                {
                    Vector<String> odids = null;
                    // getAndSet(null) takes the whole pending Vector and empties the slot in one
                    // step. Producers locking the same object cannot add to a Vector this loop is
                    // about to walk.
                    synchronized (activity.endpointDIDToRemoveFriend)
                    {
                        odids = activity.endpointDIDToRemoveFriend.getAndSet(null);

                    }
                    for (String odid : odids)
                    {
                    setCharacterOffline(odid);
                    }
                }
                if (activity.endpointDIDToFreeFriend.get() != null)
                {
                    Vector<String> odids = null;
                    synchronized (activity.endpointDIDToFreeFriend)
                    {
                    	odids = activity.endpointDIDToFreeFriend.getAndSet(null);
                    	
                    }
                    for (String odid : odids)
                    {
                        setCharacterOnline(odid);

                    }
                    activity.endpointDIDToFreeFriend.set(null);
                }
                // A refresh also decides whether to prompt: a non-null but empty friends list
                // leads to noFriends, which shows its dialog at most once.
                if ((wantsRefresh) || (activity.wantsFriendRefresh))
                {
                    wantsRefresh = false;
                    activity.wantsFriendRefresh = false;
                    refreshOpponents();
                    if ((activity.friendsList!=null) && (activity.friendsList.size()==0))
                    {
                        noFriends();
                    }
                }

                if (activity.showNetworkChallengePopup.get())
                {
                    activity.showNetworkChallengePopup.set(false);
                    showShootoutNotification(false);
                }
                // The share dialog opens from here, one tick after startInvite, never from the
                // button press itself.
                if (wantsToShare.get())
                {
                    wantsToShare.set(false);
                    showShareDialog();
                }

            }
        }, 1.0f / 60.0f);
    }

    /**
     * Returns the index of the matched node among all children of friendsListMenu, counting
     * non-friend nodes as well, or -1 when nothing matches. Opponents are added at z 1 and their
     * remove buttons, which carry the same did, at z 320. cocos2d keeps children in z order, so
     * the first match is the opponent sprite.
     */
    public int setCharacterOffline(String odid)
    {
        MLog.i(TAG, "friend: " + odid + " offline");
        int n = 0;
        for (CCNode oldSprite : friendsListMenu.getChildren())
        {
            HashMap<String, String> userData = null;
            try
            {
                // Only CCMenuItemSprite children have their user data read. A child whose user
                // data is not a string map makes the cast fail, and the method then returns -1
                // without marking anyone.
                if (oldSprite instanceof CCMenuItemSprite)
                {

                    userData = (HashMap<String, String>) oldSprite.getUserData();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return -1;
            }
            if (userData != null)
            {
                if (userData.containsKey("did"))
                {
                    String sprite_odid = userData.get("did");

                    // contentEquals with a null odid throws. A null sprite_odid only fails to
                    // match.
                    if (odid.contentEquals(sprite_odid))
                    {
                        userData.put("online", "false");

                        // The sign is added only when absent, so repeated offline reports for the
                        // same friend do not stack signs.
                        if (oldSprite.getChildByTag(Tags.MamboTag.kTagBusySign) == null)
                        {
                            CCSprite busy_sign = CCSprite.sprite("NameStats_bkgd.png", true);
                            String word = "Not Available";
                            CGSize busyLabelSize = CGSize.make(busy_sign.getBoundingBox().size.width * 0.8f, busy_sign.getBoundingBox().size.width * 0.8f);
                            CCLabel busyLabel = CCLabel.makeLabel(word, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 30);
                            busyLabel = CCLabel.fitLabelToSize(busyLabel, busyLabelSize);
                            busy_sign.addChild(busyLabel);
                            CGSize busy_sign_size = busy_sign.getContentSize();
                            busyLabel.setPosition(busy_sign_size.width * 0.5f, busy_sign_size.height * 0.5f);
                            // Centres the sign on the opponent sprite at z 100, above the
                            // character art, under tag kTagBusySign so setCharacterOnline can find
                            // and remove it.
                            busy_sign.setPosition(oldSprite.getContentSize().width / 2, oldSprite.getContentSize().height / 2);
                            oldSprite.addChild(busy_sign, 100, Tags.MamboTag.kTagBusySign);

                        }
                        return n;
                    }
                }
            }
            n++;

        }

        return -1;
    }

    /**
     * Inverse of setCharacterOffline. It marks the matched friend online and removes the busy
     * sign, returning the child index or -1. Unlike the offline version, it casts the user data of
     * every child, and a failed cast ends the search with -1.
     */
    public int setCharacterOnline(String odid)
    {
        MLog.i(TAG, "friend: " + odid + " online!");
        int n = 0;
        for (CCNode oldSprite : friendsListMenu.getChildren())
        {
            HashMap<String, String> userData = null;
            try
            {
                userData = (HashMap<String, String>) oldSprite.getUserData();
            }
            catch (Exception e)
            {
                break;
            }

            if (userData != null)
            {
                if (userData.containsKey("did"))
                {
                    String sprite_odid = userData.get("did");

                    if (odid.contentEquals(sprite_odid))
                    {
                        userData.put("online", "true");
                        if (oldSprite.getChildByTag(Tags.MamboTag.kTagBusySign) != null)
                        {
                            oldSprite.removeChildByTag(Tags.MamboTag.kTagBusySign, true);
                        }
                        return n;
                    }
                }
            }
            n++;
        }

        return -1;
    }

    public void showPlayerProfileCallback(Object sender)
    {
        // Stores the tapped friend's user data on the app so the profile layer started next can
        // read it.
        player = (CCMenuItemSprite) sender;
        HashMap<String, String> userData = (HashMap<String, String>) player.getUserData();
        app.setStoredOppUserData(userData);
        activity.startLayer(Tags.MamboTag.kTagPlayerProfileLayer, true);
    }

    /**
     * Callback wired to each friend sprite by refreshOpponents. When sendingMessage is set, the
     * press only clears it; otherwise it tries to start a shootout with the tapped friend.
     */
    public void challengePlayerCallback(Object sender)
    {
    	if (sendingMessage)
		{
			sendingMessage=false;
		}
		else
		{

	        activity.clearedAllActions.set(false);
	        StatsWrapper.event("Social - Challenge player");
	
	        // The user data map carries the keys set by the server data and by refreshOpponents:
	        // type, name, did, online, level and rowpos.
	        sender = (CCMenuItemSprite) sender;
	        player = (CCMenuItemSprite) sender;
	        HashMap<String, String> userData = (HashMap<String, String>) player.getUserData();
	        app.setStoredOppUserData(userData);
	        String playerType = userData.get("type");
	        boolean userOnline=false;
	        boolean isBot = false;
	        String name = userData.get("name");
	        String did = userData.get("did");
	        // Any type containing the letter p counts as a human player, and every other value
	        // counts as a bot.
	        if(playerType.contains("p"))
	        {
	            isBot = false;
	        }
	        else
	        {
	            isBot = true;
	        }
	        
	        // Packs three texts into one string, split by the custom_message_, custom_subject_ and
	        // custom_statmess_ markers. The same name-plus-phrase text goes in the subject and
	        // status parts.
	        String message = "custom_message_" + activity.getString(R.string.your_friend_) + name + activity.getString(R.string._just_tried_to_fight_ya_in_the_saloon_come_back_online_for_a_quick_fight_) + "custom_subject_" +
	                name + activity.getString(R.string._just_tried_to_fight_ya_) + "custom_statmess_" + name + activity.getString(R.string._just_tried_to_fight_ya_);
	        // The single-argument URLEncoder.encode uses the platform default charset. The result
	        // is placed in the push URL's query string.
	        message = URLEncoder.encode(message);
	
	        try
	        {
	            String  online = userData.get("online");
	            // Only the exact string true counts as online. A missing key throws here and is
	            // caught, leaving userOnline false.
	            if(online.equals("true"))
	            {
	                userOnline=true;
	            }
	            else
	            {
	                userOnline=false;
	            }
	        }
	        catch(Exception e)
	        {
	            MLog.e(TAG,"isnt clear whether user is online. Going to assume he's not.");
	        }
	
	        // An offline friend is never challenged. Humans get a push message and bots get
	        // nothing, and both paths return before the shootout code below.
	        if (userOnline==false)
	        {
	        	try
	        	{
	        		if (did!=null)
	        		{
	        			activity.showDialogMessage(activity.getString(R.string.can_t_challenge_your_friend_until_he_comes_back_online_but_we_ll_let_him_know_you_are_ready_for_a_match_));
	        	        // push notification asking the offline friend to come back for a fight
	        	            WebCallBack cb = new WebCallBack()
	        	            {
	        	                @Override
	        	                public void datacallback(JSONObject data)
	        	                {
	        	                    MLog.i(TAG, "push notification sent!");
	        	                    StatsWrapper.event("offline challenge complete");
	        	                }
	
	        	                @Override
	        	                public void failurecallback(JSONObject data)
	        	                {
	        	                    MLog.i(TAG, "push notification failed!");
	        	                }
	        	            };
	        	            if (!isBot)
	        	            {
	        	            	MLog.i(TAG,"sending message");
	        	                // The encoded message and the friend's did go in the query string
	        	                // of a request to the push-message endpoint under Options.baseUrl.
	        	                String url = Options.baseUrl + "/c2dm/C2DM_PushMessage_return_json?did=" + did + "&message=" + message;
	        	                MobileNetwork.get().jsonUrlWithCallback(url, cb);
	        	                return;
	        	            }
	        	            else
	        	            {
	        	            	MLog.i(TAG,"cant send bot message");
	        	            	return;
	        	            }
	        		}
	        		else
	        		{
	        			StopDebugException.error("opponent id in friends list is null");
	        		}
	        	}
	        	catch(Exception e)
	        	{
	        		StopDebugException.error("error sending push notification:",e);
	        	}
			}
	        
	
	        // Bots can be fought without a network connection, but a human challenge needs the
	        // network service to report online.
	        if ((!MobileNetworkService.get().isOnline()) && (!isBot))
	        {
	            activity.showDialogMessage(activity.getString(R.string.oh_no_your_internet_isn_t_strong_enough_to_challenge_));
	            StatsWrapper.event("Social - Challenge player - not online");
	        }
	        else
	        {
	            String s = userData.get("level");
	            // rowpos was written by refreshOpponents as the friend's row in the ordered list.
	            // Here it indexes activity.friendsList, where element 0 holds the display sprite
	            // and element 1 the character assets passed to the shootout.
	            int rowPos = Integer.parseInt(userData.get("rowpos"));
	            if (rowPos < activity.friendsList.size())
	            {
	                CharacterSprite opponetAssets = activity.friendsList.get(rowPos)[1];
	                MLog.i(TAG,"opponetAssets challengePlayerCallback "+opponetAssets);
	                if (opponetAssets!=null)
	                {
	                	MLog.i(TAG, "starting shootout challenge");
		                activity.startShootoutChallenge(did, opponetAssets, userData);
	                }
	                else
	                {
	                	StopDebugException.error("challengePlayerCallback - opponentAssats ===null");
	                }
	                
	            }
	
	        }
		}
    }

    /**
     * Callback for the share button in the poster menu. It opens the share dialog directly,
     * without a flag, and with the literal invitation text and confirmation instead of string
     * resources. Busy and free handling matches showShareDialog.
     */
    public void shareOutlawCallback(Object sender)
    {
        MLog.i(TAG, "Inside shareOutlawCallback method!");
        activity.setBusy();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                RelativeLayout parentL = (RelativeLayout) activity.findViewById(R.id.rl_ly_parent);

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.share_layout, parentL);

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(layout);
                Button cancel_button = (Button) layout.findViewById(R.id.btn_cancel);
                Button pick_contact = (Button) layout.findViewById(R.id.btn_pick_contact);
                pick_contact.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        activity.startActivityForResult(intent, NotificationActivity.PICK_CONTACT_CODE);
                    }
                });
                final EditText message = (EditText) layout.findViewById(R.id.edttxt_enter_message);
                message.setText("Hey,\nI've been playing this new game called Outlaw Sniper. It's a first person shooter where you can tilt your phone to aim, and it's a lot of fun. You should check it out: https://market.android.com/details?id=com.calvanix.outlaw");
                final EditText toField = (EditText) layout.findViewById(R.id.edttxt_to_field);
                activity.to_field = toField;
                final AlertDialog dialog = builder.create();
                cancel_button.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        activity.setFree();
                        dialog.dismiss();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface d)
                    {
                        activity.setFree();
                    }
                });
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = 250;
                lp.height = 400;

                Button send = (Button) layout.findViewById(R.id.btn_send);
                send.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Invite.sendMessageToList(activity.to_field.getText().toString(), message.getText().toString(), activity, app);
                        activity.setFree();
                        activity.showDialogMessage("Invitations Sent!");
                        dialog.dismiss();
                    }
                });

                dialog.getWindow().setAttributes(lp);
                dialog.show();
            }
        });
    }


    /**
     * May be called from the UI thread by the no-friends dialog, so it only sets the flag. The
     * layer starts on the game loop on the next tick.
     */
    public void findfriendCallback(Object sender)
    {
    	startFindLayerFlag.set(true);

    }
	public void startFindFriendLayer()
    {
        // Clearing clearedAllActions before switching layers is also done by
        // challengePlayerCallback, saloonCallback and refreshLayer.
        activity.clearedAllActions.set(false);
        StatsWrapper.event("Social - Starting Add Friend Layer");
        activity.startLayer(Tags.MamboTag.kTagAddFriendLayer, true);

        MLog.i(TAG, "Add friend");
    }

    public void inboxCallback(Object sender)
    {
        StatsWrapper.event("Social - Start Inbox button pressed");

        MLog.i(TAG, "inboxCallback");
        activity.startLayer(Tags.MamboTag.kTagConversationLayer, true);

    }

    public void settingsCallback(Object sender)
    {
        StatsWrapper.event("Social - settingsCallback button pressed");

        MLog.e(TAG,"FINISH settingsCallback method!!!!!!!!!!");
    }

    public void statsCallback(Object sender)
    {
        StatsWrapper.event("Social - statsCallback button pressed");

        MLog.e(TAG,"FINISH statsCallback method!!!!!!!!!!");
    }
	/**
	 * Called from onEnter whenever this layer becomes active again. It re-shows and re-enables the
	 * layer, restarts the polling callback, refreshes the stats bar and player sprite, hides store
	 * and popup overlays, and frees the activity as its last step.
	 */
	public void refreshLayer()
	{
        MLog.i(TAG, "rewards button pressed 3");
        setVisible(true);
		setIsTouchEnabled(true);
        activity.clearedAllActions.set(false);
        scheduleUpdates();
        new_message_overlay.setVisible(app.getWhetherUnreadMessagesAvailable());
        userstatsbar.refreshStatsBar();
        storePanel.setVisible(false);
        storeCurtains.setVisible(false);
        refreshCharacterSprite();
        removeShootoutNotification(true);
        removeLevelUp(false);
        scheduleBotChallenge();

        // The level-up screen is shown only after the first-use flow is complete. Otherwise the
        // stats bar plays its experience or gold gain effect instead.
        if (app.showLevelIncrease() && activity.fueComplete)
        {
            showLevelUpScreen(app.getLevel());
        }
        else
        {
            userstatsbar.checkForExperienceOrGoldGainedEffect();
        }
        final CGSize size = meSpriteButton.getBoundingBox().size;

        // Scroll bound: the base x plus four steps of the player sprite's width less 3% of the
        // foreground. For example, a base of 560, a sprite 200 wide and a foreground 1000 wide
        // give 560 + (200 - 30) * 4 = 1240.
        screenBounds = getCharPositionBase() + ((size.width - (foregroundWidth * 0.03f)) * 4);

        activity.removeTextField();
        
        activity.setFree();
	}
    /**
     * Prompts once per instance to add friends. Yes raises the find-friend flag, and No frees the
     * activity only when activity.setFreePostDialog is set.
     */
    public void noFriends()
    {
        MLog.i(TAG, "Show user has no friends dialog!");
        if (!noFriendsDialogRan)
        {
            noFriendsDialogRan = true;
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
                                    StatsWrapper.event("Social - add friend from dialog");
                                    findfriendCallback(null);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                	if (activity.setFreePostDialog)
                                	{
                                		activity.setFree();
                                	}
                                    break;

                                default:
                                    break;
                            }
                            
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.you_haven_t_added_friends_in_outlaw);
                    builder.setMessage(R.string.would_you_like_to_add_some_friends_now_).setPositiveButton(R.string.yes_, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
                }
            });
        }

    }

    /**
     * Returns at most maxNumChars friends with online ones first. The list is reordered in a
     * working copy, with currIndex tracking where the element being visited now sits in that copy.
     */
    public List<CharacterSprite[]> getOrderedCharacterList(int maxNumChars)
    {
        int length = activity.friendsList.size();
        List<CharacterSprite[]> friendsList_onlineFirst = new Vector<CharacterSprite[]>(length);
        //sort characters for online users first
        for (int i = 0; i < length; i++)
        {
            friendsList_onlineFirst.add(activity.friendsList.get(i));
        }
        int currIndex = 0;
        boolean online;
        CharacterSprite replacementNode;
        // Moving an online entry from currIndex to the front shifts only the earlier entries, so
        // the next unvisited one stays at currIndex + 1. Online friends therefore end up in
        // reverse order of discovery.
        for (int i = 0; i < activity.friendsList.size(); i++)
        {
        	CharacterSprite[] replacementArr = activity.friendsList.get(i);
            replacementNode = replacementArr[0];
            HashMap<String, String> userData = (HashMap<String, String>) replacementNode.getUserData();
            try
            {
                // A missing online key or missing user data throws inside the try and is treated
                // as offline.
                String onlineString = userData.get("online");
                if(onlineString.equalsIgnoreCase("true"))
                {
                    online=true;
                }
                else
                {
                    online=false;
                }

            }
            catch (Exception e)
            {
                MLog.i(TAG, "not clear whether friend is online. we'll assume he's not");
                online = false;
            }
            if (online)
            {
                friendsList_onlineFirst.remove(currIndex);
                //move online users to the front
                friendsList_onlineFirst.add(0,replacementArr );

            }
            else
            {
                // Offline entries are dropped only while the copy is longer than the limit. Once
                // it fits, the loop stops and the remaining friends keep their original order.
                if (friendsList_onlineFirst.size() > maxNumChars)
                {

                    //remove some offline users
                    friendsList_onlineFirst.remove(currIndex);
                    // backup index from deletion
                    currIndex--;

                }
                else
                {
                    //finish looping because we hit enough offline people
                    break;
                }


            }
            currIndex++;
        }
        // Removals never shrink the copy below maxNumChars, so this bound is always valid. For
        // example, [A online, B off, C online] with limit 2 gives [C, A] after B is removed. The
        // result is a subList view backed by the working Vector.
        return friendsList_onlineFirst.subList(0,(length<maxNumChars ? length : maxNumChars));
    }

    /**
     * Rebuilds the friend row from activity.friendsList: up to five animated sprites with info
     * bubbles, remove buttons and online marks. Any failure inside the rebuild is reported through
     * StopDebugException rather than thrown.
     */
    void refreshOpponents()
    {
        MLog.i(TAG,"refreshing social opponents");
        if (activity==null)
        {
            return;
        }
        if (activity.friendsList != null)
        {

            List<CharacterSprite[]> friendsList_onlineFirst = null;
            try
            {
                friendsList_onlineFirst = getOrderedCharacterList(5);
            }
            catch(Exception ex)
            {
                StopDebugException.error("getOrderedList",ex);
            }
            try
            {
                removeInfoBubbles();
            }
            catch(Exception ex)
            {
                StopDebugException.error("remove info bubbles error",ex);
            }
            int n = -1;
            HashMap<String,String> userData;
            try
            {
                // Clearing friendsListMenu also removes the player's own sprite, which is why
                // refreshCharacterSprite runs again after the loop.
                friendsListMenu.removeAllChildren(true);
                messageMenu.removeAllChildren(true);
                for (CharacterSprite[] arr : friendsList_onlineFirst)
                {

                    CharacterSprite replacementNode = arr[0];
                    // n starts at -1 and is incremented first, so rows are numbered 0 to 4. That
                    // number becomes rowpos, the remove-button tag and the x step.
                    n++;
        	    	if (n>=5)
        	    	{
        	    		//limit friends list to 5
        	    		break;
        	    	}
                    userData = (HashMap<String, String>) replacementNode.getUserData();
                    // rowpos is written into the shared user data map, so challengePlayerCallback
                    // can read the row back from the tapped sprite.
                    userData.put("rowpos", String.valueOf(n));

                    // The same CharacterSprite is used for both the normal and selected images, so
                    // a press shows no visual change. Each tap calls challengePlayerCallback.
                    CCMenuItemSprite saloon_opponent = CCMenuItemSprite.item(replacementNode, replacementNode, this, "challengePlayerCallback");
                    saloon_opponent.setScale(0.9f * scaleRatio);
                    float normalOpponentScale = saloon_opponent.getScale();



                    boolean online;
                    try
                    {
                        String onlineString = userData.get("online");
                        if(onlineString.equalsIgnoreCase("true"))
                        {
                            online=true;
                        }
                        else
                        {
                            online=false;
                        }

                    }
                    catch (Exception e)
                    {
                        MLog.i(TAG, "not clear whether friend is online. we'll assume he's not");
                        online = false;
                    }

                    String name = null;
                    String odid = null;
                    try
                    {
                        name = userData.get("name");
                        // An empty name shows as stub. A missing name throws on length and is
                        // reported, which leaves odid null for this row.
                        if(name.length()==0)
                        {
                            name="stub";
                        }
                        odid=userData.get("did");
                    }
                    catch (Exception e)
                    {
                        if(name==null)
                        {
                            StopDebugException.error("error getting name from hash",e);
                        }
                        else
                        {
                            StopDebugException.error("error getting name from odid",e);
                        }
                    }

                    odids.add(odid);

                    String level = userData.get("level");
                    // The bounty shown is LevelHelper.getMaxReward for the friend's level against
                    // the player's own level, both passed as strings.
                    String reward = String.valueOf(LevelHelper.getMaxReward(String.valueOf(level), String.valueOf(app.getLevel())));
                    saloon_opponent.setUserData(userData);




                    CCSprite info_bubble = CCSprite.sprite("NameStats_bkgd.png", true);
                    CCSprite oppLevelCircle = CCSprite.sprite("opponent_level_circle.png", true);
                    info_bubble.setScale(meSpriteButton.getScale());
                    CGSize info_bubbleSize = info_bubble.getContentSize();

                    //name label
                    CGSize nameLabelSize = CGSize.make(info_bubbleSize.width * 0.75f, info_bubbleSize.height * 0.5f);
                    CCLabel nameLabel = CCLabel.makeLabel(name, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 30);
                    nameLabel = CCLabel.fitLabelToSize(nameLabel, nameLabelSize);
                    nameLabel.setPosition(info_bubbleSize.width * 0.4f, info_bubbleSize.height * 0.65f);
                    info_bubble.addChild(nameLabel);

                    info_bubble.addChild(oppLevelCircle);
                    CCDirector.sharedDirector();

                    oppLevelCircle.setScaleAsPercentPWidthAssumingParentScale(0.07f);
                    oppLevelCircle.setPosition(info_bubbleSize.width * 0.88f, info_bubbleSize.height * 0.7f);

                    final CGSize size = saloon_opponent.getBoundingBox().size;
                    CGSize levelLabelSize = CGSize.make(oppLevelCircle.getContentSize().width * 0.85f, oppLevelCircle.getContentSize().width * 0.85f);
                    CCLabel levelLabel = CCLabel.makeLabel(level, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 22);
                    levelLabel = CCLabel.fitLabelToSize(levelLabel, levelLabelSize);
                    levelLabel.setColor(ccColor3B.ccBLACK);
                    levelLabel.setPosition(oppLevelCircle.getContentSize().width * 0.5f, oppLevelCircle.getContentSize().height * 0.5f);
                    oppLevelCircle.addChild(levelLabel);

                    //static bounty label
                    CGSize staticRewardSize = CGSize.make(info_bubble.getBoundingBox().size.width * Scale.TPScale, info_bubble.getBoundingBox().size.height * Scale.TPScale);
                    CCLabel staticRewardLabel = CCLabel.makeLabel("Bounty:", staticRewardSize, CCLabel.TextAlignment.CENTER, "Marker Felt", 24 * Scale.TPScale);
                    staticRewardLabel = CCLabel.fitLabelToSize(staticRewardLabel, staticRewardSize, CCLabel.TextAlignment.CENTER);
                    info_bubble.addChild(staticRewardLabel);
                    staticRewardLabel.setPosition(info_bubbleSize.width * 0.30f, info_bubbleSize.height * 0.25f);


                    CCSprite gold = CCSprite.sprite("coin_gold.png", true);
                    gold.setScaleAsPercentPHeightAssumingParentScale(0.057f);
                    gold.setPosition(info_bubbleSize.width * 0.65f, info_bubbleSize.height * 0.25f);
                    info_bubble.addChild(gold);

                    CGSize rewardLabelSize = CGSize.make(oppLevelCircle.getBoundingBox().size.width * 0.8f, oppLevelCircle.getBoundingBox().size.width * 0.8f);
                    CCLabel rewardLabel = CCLabel.makeLabel(reward, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 22);
                    rewardLabel = CCLabel.fitLabelToSize(rewardLabel, rewardLabelSize);

                    info_bubble.addChild(rewardLabel);
                    rewardLabel.setPosition(info_bubbleSize.width * 0.85f, info_bubbleSize.height * 0.25f);



                    float scaleFactor = 0.75f;
                    // The pulse half-period is 0.75 to 1.5 s, chosen at random per opponent so the
                    // sprites do not breathe in step. For example, a draw of 0.4 gives (1 + 0.4) *
                    // 0.75 = 1.05 s.
                    float time = (1.0f + (float) new Random().nextDouble()) * scaleFactor;
                    // Anchoring at the bottom centre makes the 1% scale pulse grow upward from the
                    // feet.
                    saloon_opponent.setAnchorPoint(0.5f, 0);
                    // Scales up by 1.01, then back to the exact starting scale, so repeats cannot
                    // drift away from normalOpponentScale.
                    CCSequence scalesequence = CCSequence.actions(CCScaleBy.action(time, 1.01f), CCScaleTo.action(time, normalOpponentScale));
                    saloon_opponent.runAction(CCRepeatForever.action(scalesequence));
                    friendsListMenu.addChild(saloon_opponent,1);

                    Tags.MamboTag tag = null;

                    // Rows 0 to 4 map to kTagRemoveFriendButton1 to 5. Any other n leaves the tag
                    // null.
                    switch(n)
                    {
                        case 0:
                            tag = Tags.MamboTag.kTagRemoveFriendButton1;
                            break;
                        case 1:
                            tag =Tags.MamboTag.kTagRemoveFriendButton2;
                            break;
                        case 2:
                            tag =Tags.MamboTag.kTagRemoveFriendButton3;
                            break;
                        case 3:
                            tag =Tags.MamboTag.kTagRemoveFriendButton4;
                            break;
                        case 4:
                            tag =Tags.MamboTag.kTagRemoveFriendButton5;
                            break;
                        default:
                            break;
                    }

                    MLog.i("scale", "Player width = " + size.toString());

                    int playerPos = getCharPositionBase();


                    // Each row steps right by one sprite width plus 3% of the foreground. For
                    // example, with a foreground 1000 wide and sprites 150 wide, row 2 sits at 560
                    // + (150 + 30) * 2 = 920.
                    playerPos = (int) (playerPos + ((size.width + (foregroundWidth * 0.03f)) * n));

                    MLog.i("scale", "Player pos = " + String.valueOf(playerPos));


                    info_bubble.setUserData("bubble");
                    info_bubble.setAnchorPoint(.5f, 0f);
                    // The bubble lives in the parallax node rather than the menu. friendsListMenu
                    // is offset 0.385 of the foreground width inside that node, so adding 0.375 of
                    // the width places the bubble near its sprite, drawn behind the menus at z -1.
                    parallaxScroller.addChild(info_bubble, -1, 1, 1, playerPos + (foregroundWidth * 0.375f), foregroundWidth * 0.13f);
                    MLog.i(TAG, "info_bubble " + info_bubble.getVisible());

                    MLog.i(TAG, "*v* updating position");
                    parallaxScroller.setPosition(CGPoint.ccp(parallaxScroller.getPosition().x * 1.001f, parallaxScroller.getPosition().y));
                    double rand = Math.random();
                    float f = ((float) (-foregroundWidth * 0.03f - foregroundWidth * rand / 10));
                    float randomPos = (-foregroundWidth * 0.04f);
                    randomPos -= saloon_opponent.getBoundingBox().size.height / 2;
                    // The sprite's feet go 4% of the foreground width below the menu origin,
                    // lowered again by half its height.
                    saloon_opponent.setPosition(CGPoint.make(playerPos, randomPos));
                    // While boundsSet is false, screenBounds ends up holding the x of the last row
                    // placed.
                    if (!boundsSet)
                    {
                        screenBounds = playerPos;
                    }


                    CCSprite exit_ = CCSprite.sprite("cancel-button.png", true);
                    CCSprite exit1_ = CCSprite.sprite("cancel-button1.png", true);

                    CCMenuItemSprite exitButton2 = CCMenuItemSprite.item(exit_, exit1_, this, "removeFriendButtonPressed");
                    // The remove and message buttons share one map holding just name and did.
                    // removeFriendButtonPressed and openSendUserMessageDialog read it back.
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("name",name);
                    data.put("did",odid);

                    exitButton2.setUserData(data);
    				// Puts the remove button near the sprite's top right: half a sprite width
    				// right of centre less 7% of screen width, and 8.7% of screen height above its
    				// top.
    				exitButton2.setPosition(saloon_opponent.getPosition().x + saloon_opponent.getBoundingBox().size.width * 0.5f - s.width * 0.07f, saloon_opponent.getPosition().y + saloon_opponent.getBoundingBox().size.height + 0.087f * s.height);

    				exitButton2.setScaleAsPercentPHeight(0.0605f);

    				// z 320 keeps the remove button above the opponents at z 1, and below the
    				// player's own sprite at z 999999.
    				friendsListMenu.addChild(exitButton2,320,tag);

                    CCSprite message_ = CCSprite.sprite("send-message.png", true);
                    CCSprite message_p = CCSprite.sprite("send-message1.png", true);

                    CCMenuItemSprite messageButton = CCMenuItemSprite.item(message_, message_p, this, "openSendUserMessageDialog");

    				messageButton.setUserData(data);
    				messageButton.setPosition(saloon_opponent.getPosition().x - saloon_opponent.getBoundingBox().size.width * 0.5f + s.width * 0.05f, saloon_opponent.getPosition().y + saloon_opponent.getBoundingBox().size.height + 0.087f * s.height);
    				messageButton.setScaleAsPercentPHeight(0.065f);

                    // The sprite is already in friendsListMenu at this point, so the did search in
                    // setCharacterOffline or setCharacterOnline finds it and adds or removes the
                    // busy sign.
                    if (!online)
                    {
                        setCharacterOffline(odid);
                    }
                    else
                    {

                        setCharacterOnline(odid);
                    }
                }
                refreshCharacterSprite();
            }
            catch(Exception ex)
            {
                StopDebugException.error("error refreshing opponents in social menu: ",ex);
            }
        }
        else
        {
            MLog.w(TAG,"friends list is currently null");
        }
    }
    /**
     * Set when the message dialog opens. The next challengePlayerCallback press only clears it
     * instead of starting a challenge.
     */
    boolean sendingMessage=false;
    /**
     * Opens a compose dialog addressed to the friend named in the pressed button's user data, and
     * sends the typed text to that friend's did through SendMessage. The busy state is handled as
     * in the share dialog.
     */
    public void openSendUserMessageDialog(Object sender)
    {
        MLog.i(TAG,"openSendUserMessageDialog still needs to be written");
        sendingMessage=true;
        StatsWrapper.event("Social - Message Indv. Outlaw button pressed");

        try
        {

            CCMenuItemSprite button = (CCMenuItemSprite) sender;
            HashMap<String, String> data = (HashMap<String, String>) button.getUserData();
            // name and did are copied into finals so the UI-thread runnable and send handler can
            // use them after this method returns.
            final String name = data.get("name");
            final String did = data.get("did");
            activity.setBusy();
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {

                    RelativeLayout parentL = (RelativeLayout) activity.findViewById(R.id.rl_cm_parent);

                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    final View layout = inflater.inflate(R.layout.compose_message, parentL);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(layout);
                    Button cancel_button = (Button) layout.findViewById(R.id.btn_cancel_cm);
                    final TextView to = (TextView) layout.findViewById(R.id.txtvw_enter_name_cm);

                    to.setText(name);

                    final TextView message = (TextView) layout.findViewById(R.id.edttxt_enter_message_cm);

                    final AlertDialog dialog = builder.create();
                    cancel_button.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            activity.setFree();
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface d)
                        {
                            activity.setFree();
                        }
                    });
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = 250;
                    // Taller than the share dialog: 600 pixels against 400.
                    lp.height = 600;

                    Button send = (Button) layout.findViewById(R.id.btn_send_cm);
                    send.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            SendMessage.sendMessageToUser(message.getText().toString(), did, app);
                            activity.setFree();
                            activity.showDialogMessage(activity.getString(R.string.message_sent_));
                            dialog.dismiss();
                        }
                    });

                    dialog.getWindow().setAttributes(lp);
                    dialog.show();
                }
            });
        }
        catch(Exception e)
        {
            StopDebugException.error("error sending indv outlaw message",e);
        }
    }
    /**
     * Asks for confirmation on the UI thread before removing the friend whose name and did are in
     * the pressed button's user data. Only the positive button acts, and the activity is not
     * marked busy here.
     */
    public void removeFriendButtonPressed(Object sender)
    {

        MLog.i(TAG,"remove friend button pressed");
    	final CCMenuItemSprite button=(CCMenuItemSprite)sender;
    	HashMap<String,String> data = (HashMap<String, String>) button.getUserData();
    	final String name=data.get("name");
    	final String did=data.get("did");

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
                                removeFriend(did);
                                break;

                            default:
                                break;

                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(R.string.are_you_sure_you_want_to_remove_) + name + activity.getString(R.string._from_your_friends_list_)).setPositiveButton(R.string.yes_, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
            }
        });
    }

    /**
     * Asks the server to drop the friendship for this device. On success it flags the refresh as
     * coming from this menu and requests a five-entry friends list. Failures are ignored, and the
     * row on screen is not changed here.
     */
    public void removeFriend(String friend_did)
    {

        WebCallBack cb = new WebCallBack(){

            @Override
            public void datacallback(JSONObject data)
            {


                MLog.i(TAG,"remove friend button pressed");

                activity.refreshFriendsListCalledFromSocialMenu=true;

                MobileNetworkService.get().getFriendsList(5);
            }

            @Override
            public void failurecallback(JSONObject data)
            {

            }

        };
        MLog.i(TAG,"removing friend "+ friend_did+" from server");

        // Both ids go in the query string: this device's id from GlobalDID and the friend's did.
        String url = Options.baseUrl+"/friends/removeFriend?did="+GlobalDID.getDeviceId()+"&friend="+friend_did;
        MLog.i(TAG,"url = "+url);
        MobileNetwork.get().jsonUrlWithCallback(url, cb);

    }

    // return the base x position of the character sprites
    @Override
    public int getCharPositionBase()
    {
    	getPositionStart();
        friendsListMenu.getChildByTag(Tags.MamboTag.kTagMeCharacter);

        // Row 0's x is 56% of the foreground width, truncated to int. For example, a width of
        // 853.3 gives 477. getPositionStart is still called first and the menu lookup above has no
        // effect on the result.
        int playerPos = (int) (foregroundWidth * 0.56f);
        MLog.i(TAG, "foregroundWidth = " + String.valueOf(foregroundWidth));
        return playerPos;
    }

    /**
     * Order matters: the parallax setup creates friendsListMenu and scaleRatio, which
     * initCharacterSprites needs when it adds the player's sprite. The level-up and challenge
     * popups are built, then hidden.
     */
    public void initializeSprites()
    {

        initUserStatsBar(StatsBarLayer.Tab.friends);
        initBackgroundParallaxSprites();
        initCharacterSprites();
        initCurtain();
        initBackgroundPanel();

        initLevelUpAndShootoutChallenge();

        removeLevelUp(false);
        removeShootoutNotification(false);

    }

    public void initCharacterSprites()
    {
        /*
         * initialize character
         */
        initCharacter();
        refreshCharacterSprite();
        // initialize list of opponent ids
        odids = new Vector<String>();

    }

    //  initialize the background parallax sprites
    @Override
    public void initBackgroundParallaxSprites()
    {
        CGSize s = CCDirector.sharedDirector().winSize();
        parallaxScroller = CCParallaxNode.node();
        // The parallax node sits at half the screen height, which is why child y offsets below
        // subtract s.height / 2.
        startPosition = CGPoint.ccp(0, s.height / 2);
        parallaxScroller.setPosition(startPosition);


        /*
         *  initialize the background image
         */
        float townScrollRatio = 0.3f;
        CCSprite foreground1 = CCSprite.sprite("mm_foreground1.png", true);
        friendsListMenu = CCMenuScrolling.menu();
        friendsListMenu.setTag(Tags.MamboTag.ksaloonOpponentsMenu);
        messageMenu = CCMenuScrolling.menu();
        messageMenu.setTag(Tags.MamboTag.kMessageMenu);
        
        // Foreground art is scaled to the screen height less the stats bar, plus 2% of the height.
        // statsBackgroundHeight is read here, and initializeSprites calls initUserStatsBar first.
        heightWithStatsBar = s.height - statsBackgroundHeight + 0.02f * s.height;




        CCSprite backposter = CCSprite.sprite("mm_poster.png", true);
        CCSprite townBackground = CCSprite.sprite("mm_background.png", true);
        final CCSprite sh = CCSprite.sprite("share_button.png", true);
        final CCSprite sh_p = CCSprite.sprite("share_button1.png", true);

        final CCSprite st = CCSprite.sprite("mm_shops.png", true);
        final CCSprite st_p = CCSprite.sprite("mm_shops1.png", true);

        final CCSprite af = CCSprite.sprite("add_to_friends_list.png", true);
        final CCSprite af_p = CCSprite.sprite("add_to_friends_list1.png", true);

        final CCSprite ms = CCSprite.sprite("message_button.png", true);
        final CCSprite ms_p = CCSprite.sprite("message_button1.png", true);

        final CCSprite sl = CCSprite.sprite("saloon-arrow.png", true);
        final CCSprite sl_p = CCSprite.sprite("saloon-arrow.png", true);

        final CCSprite sett = CCSprite.sprite("mm_settings.png", true);
        final CCSprite sett_p = CCSprite.sprite("mm_settings1.png", true);

        final CCSprite flist = CCSprite.sprite("friends_list.png", true);
        final CCSprite flistp = CCSprite.sprite("friends_list1.png", true);

        final CCSprite new_messages_overlay = CCSprite.sprite("new.png", true);

        foreGroundSprites = new ArrayList<CCSprite>();
        float foreGroundCoverage = 0;
        // Adds foreground tiles until they cover twice the screen width. For example, on an
        // 800-wide screen with 600-wide tiles, three tiles reach 1800 and the loop stops.
        while (foreGroundCoverage < s.width * 2)
        {
            CCSprite foreground = CCSprite.sprite("mm_foreground2.png", true);
            foreground.setScale(heightWithStatsBar / foreground.getBoundingBox().size.height);
            foreGroundSprites.add(foreground);
            foreGroundCoverage += foreground.getBoundingBox().size.width;
            MLog.i(TAG, "foreGroundCoverage " + foreground.getBoundingBox().size.width);
        }
        MLog.i(TAG, "foreGroundCoverage final " + foreGroundCoverage);

        // scale the background to screen
        townBackground.setScale(s.height / townBackground.getContentSize().height);
        foreground1.setScale(heightWithStatsBar / foreground1.getContentSize().height);
        // The first foreground's scale is reused as scaleRatio for the opponents and the player
        // sprite, so characters scale with the scene art.
        scaleRatio = foreground1.getScale();
        foregroundPixelSize = foreground1.getBoundingBox().size.width;
        foregroundWidth = foreground1.getBoundingBox().size.width;
        float foregroundHeight = foreground1.getBoundingBox().size.height;

        // Each string names the method called by reflection when the item is pressed. The badge
        // reuses inboxCallback so tapping it also opens the inbox.
        final CCMenuItemSprite share = CCMenuItemSprite.item(sh, sh_p, this, "shareOutlawCallback");

        final CCMenuItemSprite st_i = CCMenuItemSprite.item(st, st_p, this, "storeCallback");
        
        final CCMenuItemSprite findfriend = CCMenuItemSprite.item(af, af_p, this, "findfriendCallback");

        final CCMenuItemSprite message = CCMenuItemSprite.item(ms, ms_p, this, "inboxCallback");
        new_message_overlay = CCMenuItemSprite.item(new_messages_overlay, new_messages_overlay, this, "inboxCallback");

        final CCMenuItemSprite settings = CCMenuItemSprite.item(sett, sett_p, this, "settingsCallback");

        final CCMenuItemSprite saloon = CCMenuItemSprite.item(sl, sl_p, this, "saloonCallback");
        final CCMenuItemSprite friends_list = CCMenuItemSprite.item(flist, flistp, this, "friendsListCallback");

        qdMenu = CCMenuScrolling.menu(st_i, findfriend, share, message, new_message_overlay, friends_list, saloon);
        qdMenu.setTag(Tags.MamboTag.kMainMenuQdMenu);
        backposter.setScale(scaleRatio);
        // One scale is shared by all buttons, sized from the share button so its width equals the
        // poster width less 4% of the screen width.
        float scale = (backposter.getBoundingBox().size.width - s.width * 0.04f) / share.getBoundingBox().size.width;


        share.setScale(scale);

        st_i.setScale(scale);

        findfriend.setScale(scale);
        message.setScale(scale);
        settings.setScale(scale);
        saloon.setScale(scale);
        friends_list.setScale(scale);

        new_message_overlay.setScale(scale);



        foreground1.setAnchorPoint(0, 0);
        townBackground.setAnchorPoint(0, 0);

        foregroundPixelSize = foreground1.getBoundingBox().size.width;

        // A scroll ratio of 0.3 moves the town at 30% of the foreground speed. Its y offset
        // compensates for the node's position times the unused 70%.
        parallaxScroller.addChild(townBackground, -2, townScrollRatio, townScrollRatio, 0, parallaxScroller.getPosition().y * (1 - townScrollRatio) - s.height / 2);
        parallaxScroller.addChild(foreground1, -1, 1, 1, 0, -s.height / 2);
        int i = 0;
        for (CCSprite sprite : foreGroundSprites)
        {
            sprite.setAnchorPoint(0, 0);
            // Tiles start where foreground1 ends and follow one tile width apart, all at scroll
            // ratio 1 with the foreground.
            parallaxScroller.addChild(sprite, -1, 1, 1, foreground1.getBoundingBox().size.width + (sprite.getBoundingBox().size.width) * i, -s.height / 2);
            i++;
        }

        CCSprite pointerSprite = CCSprite.sprite("arrow.png", true);

        pointer = CCMenuItemSprite.item(pointerSprite, pointerSprite);
        pointer.setTag(Tags.MamboTag.kTagNoVis);
        qdMenu.addChild(pointer, 10);

        // The pointer is in qdMenu's coordinates, left of and above the button column, and hidden
        // until other code shows it.
        pointerPos = CGPoint.make(-0.2f * foregroundWidth, 0.06f * foregroundWidth);
        pointer.setPosition(pointerPos);
        pointer.setVisible(false);
        MLog.i(TAG, "pointer!!" + pointer);

        // The poster and qdMenu are added at the same offset, 0.666 of the foreground width, so
        // the buttons line up on the poster.
        parallaxScroller.addChild(backposter, -1, 1, 1, 0.666f * foreground1.getBoundingBox().size.width, -0.001f * foreground1.getBoundingBox().size.width);

        qdMenu.setIsTouchEnabled(true);
        new_message_overlay.setVisible(app.getWhetherUnreadMessagesAvailable());
		
        // Buttons are stacked by fraction of foreground height. From top to bottom: add friend
        // 0.785, friends list 0.695, share 0.61, settings 0.535, inbox 0.515, store 0.41, saloon
        // 0.25.
        share.setPosition(0, 0.61f * foregroundHeight - s.height / 2);
        message.setPosition(0, 0.515f * foregroundHeight - s.height / 2);
        // Puts the badge on the inbox button's top-right corner, pulled in by a quarter of the
        // badge's own size.
        new_message_overlay.setPosition(0 + (message.getBoundingBox().size.width * 0.5f) - new_message_overlay.getBoundingBox().size.width * 0.25f,
        		message.getPosition().y + (message.getBoundingBox().size.height * 0.5f) - new_message_overlay.getBoundingBox().size.height * 0.25f);
        findfriend.setPosition(0, 0.785f * foregroundHeight - s.height / 2);
        st_i.setPosition(0, 0.41f * foregroundHeight - s.height / 2);
        settings.setPosition(0, 0.535f * foregroundHeight - s.height / 2);
        saloon.setPosition(0, 0.25f * foregroundHeight - s.height / 2);
        friends_list.setPosition(0, 0.695f * foregroundHeight - s.height / 2);
       

        // z orders set what draws on top: messageMenu 4, qdMenu 3, friendsListMenu 2, foreground
        // -1, town -2. Both character menus sit 0.385 of the foreground width in.
        parallaxScroller.addChild(messageMenu, 4, 1, 1, foreground1.getBoundingBox().size.width * 0.385f, -foreground1.getBoundingBox().size.height * 0.14f);
        parallaxScroller.addChild(friendsListMenu, 2, 1, 1, foreground1.getBoundingBox().size.width * 0.385f, -foreground1.getBoundingBox().size.height * 0.14f);
        
        parallaxScroller.addChild(qdMenu, 3, 1, 1, 0.666f * foreground1.getBoundingBox().size.width, -0.001f * foreground1.getBoundingBox().size.width);
        friendsListMenu.setIsTouchEnabled(true);
        messageMenu.setIsTouchEnabled(true);
        MLog.i("scale", "saloon opponents menu" + friendsListMenu.getPosition().toString());
        MLog.i("scale", "foregroundWidth = " + String.valueOf(foregroundWidth));

        addChild(parallaxScroller, 0, Tags.MamboTag.kTagNode);
        
        // Starts the view scrolled a quarter of the foreground width to the right of the origin.
        parallaxScroller.setPosition(CGPoint.ccp(-foregroundWidth * 0.25f, s.height / 2));
        
        np = parallaxScroller.getPosition();
        np.x = startPosition.x;
    }

    public void friendsListCallback(Object sender)
    {
    	MLog.i(TAG,"Friendslistcallback");
        activity.startLayer(Tags.MamboTag.kTagFriendsListLayer, true);
        
    }

    public void saloonCallback(Object sender)
    {
        activity.clearedAllActions.set(false);
        StatsWrapper.event("Saloon button");
        // Animates the scroller to x = -foregroundWidth / 1.5 while keeping its y. For example, a
        // foreground 1200 wide scrolls to -800.
        setContentOffset(CGPoint.ccp(-foregroundWidth / 1.5f, parallaxScroller.getPosition().y), true, parallaxScroller);
    }

    /**
     * Replaces the player's own sprite button in friendsListMenu with a fresh one built from the
     * current character assets. It runs after every opponent rebuild because removeAllChildren
     * also drops this button.
     */
    @Override
    public void refreshCharacterSprite()
    {
        if(meSprite!=null)
        {
            // The old button is removed only when a sprite was built before. The first call finds
            // meSprite null and skips this step.
            friendsListMenu.removeChild(meSpriteButton, false);
        }
        meSprite = app.getCharacterAssets().getSpriteNode(false);

        meSpriteButton = CCMenuItemImage.item(meSprite, meSprite, this, "storeCallback");

        // add me sprite to menu on the left side
        friendsListMenu.addChild(meSpriteButton, 999999, Tags.MamboTag.kTagMeCharacter);
        meSpritePosition = CGPoint.ccp(0, s.height * 0.015f);
        // 0.87 of scaleRatio, slightly smaller than opponents at 0.9, at x 0 in the menu so it
        // stands left of row 0.
        meSpriteButton.setScale(scaleRatio * 0.87f);
        MLog.i("scale", "__Me sprite button = " + meSpriteButton.getBoundingBox().size.toString());
        meSpriteButton.setPosition(meSpritePosition);
    }
    // character and sprite setup

    @Override
    public void initCharacter()
    {
        refreshCharacterSprite();
    }
    

    /**
     * Frees the activity left busy by the constructor and reloads conversations before
     * refreshLayer. refreshLayer reads unread-message state for the inbox badge.
     */
    @Override
    public void onEnter()
	{
    	super.onEnter();
		activity.setFree();

		app.getConversationHistory().refreshAllConversations(app);
    	refreshLayer();
    	app.setCurrentTab(StatsBarLayer.Tab.friends);
    	// Deferred to the update tick, which rebuilds the opponent row and may show the no-friends
    	// prompt.
    	wantsRefresh=true;
	}
}
