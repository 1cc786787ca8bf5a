/*
 * Runs the whole game in one activity: it shows the splash, builds one cocos2d scene per MamboTag
 * on first use and switches between them, and keeps the state that the layers poll from their
 * update callbacks. A broadcast receiver turns MobileNetworkService intents into atomic flags and
 * DID queues, and the layers read and act on them later. A fight starts directly when the player
 * picks an opponent from a lineup. A random or network-challenged fight starts only after its
 * broadcast arrives and the layer calls back into startShootoutFromRandomCallback or
 * startShootoutFromNetworkChallenge. Lineups are fetched on background threads into
 * playableCharCache, then turned into sprite vectors under currentSaloonOpponetsLock.
 */
package com.calvanix.outlawsniper.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.vending.billing.MarketBillingService;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.MobileNetworking.PresenceChannel;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.analytics.InstallReceiverParser;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.cachedScenes.FightSummaryLayer;
import com.calvanix.outlawsniper.cachedScenes.IAPLayer;
import com.calvanix.outlawsniper.cachedScenes.Leaderboard;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;
import com.calvanix.outlawsniper.cachedScenes.PlayerProfileLayer;
import com.calvanix.outlawsniper.cachedScenes.PvPShootout;
import com.calvanix.outlawsniper.cachedScenes.SelectLeaderboard;
import com.calvanix.outlawsniper.cachedScenes.SlotMachine;
import com.calvanix.outlawsniper.cachedScenes.SocialMenu;
import com.calvanix.outlawsniper.cachedScenes.SplashScreen;
import com.calvanix.outlawsniper.cachedScenes.StatsBarLayer;
import com.calvanix.outlawsniper.cachedScenes.Store;
import com.calvanix.outlawsniper.cachedScenes.TargetPractice;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;
import com.calvanix.outlawsniper.iap.IAPItem;
import com.calvanix.outlawsniper.iap.IAPItems;
import com.calvanix.outlawsniper.netserv3g.NetworkPlayerObject;
import com.calvanix.outlawsniper.netserv3g.Opponet;
import com.calvanix.outlawsniper.netserv3g.PlayableCharacters;
import com.calvanix.outlawsniper.scenes.PreCachedSprites;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tutorial;
import com.calvanix.outlawsniper.social.friends.AddFriendLayer;
import com.calvanix.outlawsniper.social.friends.FriendsListLayer;
import com.calvanix.outlawsniper.social.messaging.ConversationLayer;
import com.calvanix.outlawsniper.social.messaging.MessageLayer;
import com.calvanix.outlawsniper.social.messaging.SendMessageLayer;
import com.calvanix.outlawsniper.soundeffects.SoundManager;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;

/*
 * The game's activity: it shows the splash, switches between the cached scenes, and holds the state the layers share
 */
public class MainActivity extends CocosActivity {

    private static final String TAG = "MainActivity";

    /**
     * Keys playableCharCache: cacheCharacterSprites stores stranger sprites in
     * currentSaloonOpponents and every other type in friendsList.
     */
    public enum player_type { stranger, friend }

    // first user experience (tutorial)
    public boolean fueComplete = true;
    /**
     * Passed to forceBotsOnLineup when backgroundFetchPlayableChars builds a stranger lineup while
     * the tutorial (fueComplete false) is still running.
     */
    public boolean firstKillComplete = false;
    public boolean secondKillComplete = false;
    public String firstKillName;
    public boolean readyForFirstFightPostFUE = false;
    public boolean readyForFirstConsumablePostFUE = false;
    public Tutorial tutorialCache;

    // flags set here and read by the layers' update callbacks
    public boolean okToCacheSprites = false;
    public boolean wantsFriendRefresh = false;
    public boolean refreshFriendsListCalledFromSocialMenu = false;
    public boolean targetPracticeLaunch = false;
    public boolean wonMatch = false;
    /**
     * Atomic because they are set from the broadcast receiver, timers and background threads, and
     * read by the layers; a layer sees true until it clears the flag itself.
     */
    public final AtomicBoolean allTexturesLoaded = new AtomicBoolean(false);
    public final AtomicBoolean clearedAllActions = new AtomicBoolean(false);
    public final AtomicBoolean statsNeedRefresh = new AtomicBoolean(false);
    public final AtomicBoolean startRandomFight = new AtomicBoolean(false);
    public final AtomicBoolean startShootoutInResponseToChallenge = new AtomicBoolean(false);
    public final AtomicBoolean validGameStart = new AtomicBoolean(false);
    public final AtomicBoolean challengedPlayerNotAvailable = new AtomicBoolean(false);
    public final AtomicBoolean showNetworkChallengePopup = new AtomicBoolean(false);
    public final AtomicBoolean mainMenuPlayersNeedRefresh = new AtomicBoolean(false);
    public final AtomicBoolean startSlots = new AtomicBoolean(false);
    public final AtomicBoolean refreshMessages = new AtomicBoolean(false);
    /**
     * Each endpoint queue is null until addDid stores its first DID. Every ENDPOINT_GONE or
     * ENDPOINT_FREE DID is added to two queues, a plain one and a Friend one, so each consumer can
     * drain its own copy.
     */
    public final AtomicReference<String> globalMessage = new AtomicReference<String>();
    public final AtomicReference<Vector<String>> endpointDIDToRemove = new AtomicReference<Vector<String>>();
    public final AtomicReference<Vector<String>> endpointDIDToFree = new AtomicReference<Vector<String>>();
    public final AtomicReference<Vector<String>> endpointDIDToRemoveFriend = new AtomicReference<Vector<String>>();
    public final AtomicReference<Vector<String>> endpointDIDToFreeFriend = new AtomicReference<Vector<String>>();

    // the fight
    public Opponet tempOp;
    public CharacterSprite tempOpponetAssets;
    public String tempOppDid;
    private boolean randomFightChallengedByMe;
    public final AtomicBoolean forceFightStart = new AtomicBoolean(false);
    public final AtomicBoolean oppHolstered = new AtomicBoolean(false);
    public final AtomicBoolean badGameAbort = new AtomicBoolean(false);
    public final AtomicBoolean oppHealthNetworkCheck = new AtomicBoolean(false);
    public final AtomicBoolean playerShot = new AtomicBoolean(false);
    public final AtomicInteger lastShotHp = new AtomicInteger(0);
    /**
     * Starts at 100, the same as level 1's health in Levels (100 + 20 * 0).
     */
    public final AtomicInteger playerHealth_a = new AtomicInteger(100);
    public ConcurrentHashMap<String, Integer> opponentHealth_a = new ConcurrentHashMap<String, Integer>();
    public final AtomicBoolean wonGame = new AtomicBoolean(false);
    public final AtomicBoolean lostGame = new AtomicBoolean(false);
    public final AtomicBoolean oppntForfeitedGame = new AtomicBoolean(false);
    public final AtomicBoolean oppKilled = new AtomicBoolean(false);
    public final AtomicBoolean youKilled = new AtomicBoolean(false);
    public final AtomicBoolean updateOppentAvatar = new AtomicBoolean(false);
    public final AtomicReference<String> specialItemReceived = new AtomicReference<String>();
    public final AtomicReference<String> specialItemReceivedFromDid = new AtomicReference<String>();
    public HashMap<String, String> winLoseArgs;
    public long shootoutNotificationStartTime;

    // the lineups: [0] the lineup sprite, [1] the fighting sprite
    public final Object currentSaloonOpponetsLock = new Object();
    public Vector<CharacterSprite[]> currentSaloonOpponents;
    public Vector<CharacterSprite[]> friendsList;
    /**
     * The map inside is a plain HashMap. getPlayableCharacters creates its entries lazily while
     * synchronized on the activity, so there is one PlayableCharacters per type.
     */
    private final AtomicReference<HashMap<player_type, PlayableCharacters>> playableCharCache =
            new AtomicReference<HashMap<player_type, PlayableCharacters>>(new HashMap<player_type, PlayableCharacters>());

    // the scenes, one per layer tag, the layer its child under the same tag
    public final Map<Tags.MamboTag, CCScene> sceneCache = new ConcurrentHashMap<Tags.MamboTag, CCScene>();
    /**
     * Holds one step of history only: startLayer sets it to the layer being left, and
     * onBackPressed clears it after going back.
     */
    public Tags.MamboTag previousLayer;
    public Tags.MamboTag currentLayer;

    public String currentLeaderboard = "top";
    public String justIAPed;
    public long lastPurchaseTime;
    public EditText to_field;

    // MobileNetworkService's broadcasts, turned into the flags above
    private final HashMap<String, AtomicBoolean> channelFlags = new HashMap<String, AtomicBoolean>();
    {
        channelFlags.put(MobileNetworkService.GAME_GOT_RANDOM_OPP, startRandomFight);
        channelFlags.put(MobileNetworkService.GAME_START, startShootoutInResponseToChallenge);
        channelFlags.put(MobileNetworkService.VALID_GAME_START, validGameStart);
        channelFlags.put(MobileNetworkService.OPP_NOT_AVAIL, challengedPlayerNotAvailable);
        channelFlags.put(MobileNetworkService.GAME_OPP_HOLSTER, oppHolstered);
        channelFlags.put(MobileNetworkService.GAME_FORCE_FIGHT_START, forceFightStart);
        channelFlags.put(MobileNetworkService.GAME_BAD_GAME, badGameAbort);
        channelFlags.put(MobileNetworkService.GAME_END_WIN, wonGame);
        channelFlags.put(MobileNetworkService.GAME_END_OPP_FORFIT, oppntForfeitedGame);
        channelFlags.put(MobileNetworkService.NEW_OPP_HEALTH, oppHealthNetworkCheck);
        channelFlags.put(MobileNetworkService.GAME_GOT_NET_MSG, refreshMessages);
        channelFlags.put(MobileNetworkService.GAME_UPDATE, updateOppentAvatar);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread. The four named actions
     * are handled directly, and every other action (CHANNEL_FLAG) is looked up through
     * channelFlags.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action, but used only by the ENDPOINT_GONE and ENDPOINT_FREE
            // branches.
            String did = intent.getStringExtra(MobileNetworkService.ENDPOINT_OPPONET_ID);
            MLog.d(TAG, "broadcast " + action + " " + intent.getStringExtra(MobileNetworkService.FLAG_TYPE));
            if (MobileNetworkService.ENDPOINT_GONE.equals(action)) {
                addDid(endpointDIDToRemove, did);
                addDid(endpointDIDToRemoveFriend, did);
            } else if (MobileNetworkService.ENDPOINT_FREE.equals(action)) {
                addDid(endpointDIDToFree, did);
                addDid(endpointDIDToFreeFriend, did);
            } else if (MobileNetworkService.GAME_SHOT.equals(action)) {
                // The hit points are stored before playerShot is raised, so a layer that sees
                // playerShot true reads this shot's value and not the previous one.
                lastShotHp.set(intent.getIntExtra(MobileNetworkService.HITPOINTS, 0));
                playerShot.set(true);
            } else if (MobileNetworkService.GAME_OPP_SPECIAL.equals(action)) {
                // The sender is not in the intent: it is taken from the current opponent in
                // NetworkPlayerObject at the moment of receipt.
                specialItemReceivedFromDid.set(NetworkPlayerObject.get().getOpponetDid());
                specialItemReceived.set(intent.getStringExtra(MobileNetworkService.SPECIALITEM));
            } else {
                // An unknown or missing FLAG_TYPE gives null and changes nothing. The check below
                // compares instances, so a null flag never matches.
                AtomicBoolean flag = channelFlags.get(intent.getStringExtra(MobileNetworkService.FLAG_TYPE));
                if (flag != null) {
                    flag.set(true);
                }
                // the challenged player wasn't free: leave the fight for the hub, which tells the player so
                if (flag == challengedPlayerNotAvailable && currentLayer == Tags.MamboTag.kTagPVPLayer) {
                    startMainMenu();
                }
            }
        }
    };

    /**
     * Synchronizing on the AtomicReference makes the null check, the lazy creation and the add one
     * step. Without it, two callers could each install a new Vector and one DID would be lost.
     */
    private void addDid(AtomicReference<Vector<String>> dids, String did) {
        synchronized (dids) {
            if (dids.get() == null) {
                dids.set(new Vector<String>());
            }
            dids.get().add(did);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first, so any code reached from super.onCreate that reads CCDirector.theApp (as
        // GlobalDID.getDeviceId and getBubbleArray do) finds this activity.
        CCDirector.theApp = this;
        super.onCreate(savedInstanceState);
        SoundManager.get();
        SoundManager.initSounds(this);

        // One receiver serves CHANNEL_FLAG and the four endpoint and shot actions. onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter(MobileNetworkService.CHANNEL_FLAG);
        filter.addAction(MobileNetworkService.ENDPOINT_GONE);
        filter.addAction(MobileNetworkService.ENDPOINT_FREE);
        filter.addAction(MobileNetworkService.GAME_SHOT);
        filter.addAction(MobileNetworkService.GAME_OPP_SPECIAL);
        registerReceiver(networkReceiver, filter);

        // the splash loads everything, then hands over to startMainMenu
        CCDirector.sharedDirector().runWithScene(getScene(Tags.MamboTag.kTagSplashLayer));
        layout.setDisplayedChild(1);
    }

    @Override
    public void postServiceConnection() {
        MLog.i(TAG, "network service connected");
        // Only the friends are fetched once the service is connected. The stranger lineup comes
        // through backgroundRefreshOpponets.
        backgroundFetchPlayableChars(player_type.friend);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /*
     * Scenes
     */

    private CCLayer newLayer(Tags.MamboTag tag) {
        switch (tag) {
            case kTagSplashLayer: return new SplashScreen();
            case kTagMainMenuLayer: return new MainMenu();
            case kTagSocialMenuLayer: return new SocialMenu();
            case kTagStoreLayer: return new Store();
            case kTagTargetPracticeLayer: return new TargetPractice();
            case kTagPVPLayer: return new PvPShootout();
            case kTagSharedLoseMatchLayer: return new FightSummaryLayer();
            case kTagIAPLayer:
                if (IAPItems.itemOrder.isEmpty()) {
                    IAPItems.setupIAPItems();
                }
                return new IAPLayer();
            case kTagLeaderboard: return new Leaderboard();
            case kTagLeaderboardSelect: return new SelectLeaderboard();
            case kTagSlotMachine: return new SlotMachine();
            case kTagPlayerProfileLayer: return new PlayerProfileLayer();
            case kTagAddFriendLayer: return new AddFriendLayer();
            case kTagFriendsListLayer: return new FriendsListLayer();
            case kTagConversationLayer: return new ConversationLayer();
            case kTagMessageLayer: return new MessageLayer();
            case kTagSendMessageLayer: return new SendMessageLayer();
            default: throw new IllegalArgumentException("no layer for " + tag);
        }
    }

    private CCScene getScene(Tags.MamboTag tag) {
        CCScene scene = sceneCache.get(tag);
        if (scene == null) {
            scene = CCScene.node();
            // The layer is added under its own tag, which lets getCachedLayer find it with
            // getChildByTag(tag).
            scene.addChild(newLayer(tag), 0, tag);
            sceneCache.put(tag, scene);
        }
        return scene;
    }

    // the flag is true at every caller
    public void startLayer(Tags.MamboTag tag, boolean cached) {
        // replaceScene reuses the cached scene, so a layer shown again keeps its fields.
        // previousLayer is taken from currentLayer before that is overwritten.
        MLog.i(TAG, "start layer " + tag);
        previousLayer = currentLayer;
        currentLayer = tag;
        CCDirector.sharedDirector().replaceScene(getScene(tag));
    }

    public CCNode getCachedLayer(Tags.MamboTag tag) {
        // There is no scene for the stats bar. It is looked up inside the current hub layer, so
        // the bar returned belongs to whichever layer is showing.
        if (tag == Tags.MamboTag.kTagUserStatsBar) {
            // each hub layer has its own stats bar
            return getCachedLayer(currentLayer).getChildByTag(tag);
        }
        return getScene(tag).getChildByTag(tag);
    }

    /**
     * True as soon as getScene has built the scene, even if it has never been shown, as with
     * cacheStore.
     */
    public boolean isLayerReady(Tags.MamboTag tag) {
        return sceneCache.get(tag) != null;
    }

    @Override
    public void onBackPressed() {
        // previousLayer is null at startup and after one back step, so the press then goes to the
        // default handling.
        if (previousLayer == null) {
            super.onBackPressed();
        } else if (previousLayer == Tags.MamboTag.kTagPVPLayer || previousLayer == Tags.MamboTag.kTagSharedLoseMatchLayer) {
            startMainMenu(); // never back into a finished fight or its summary
        } else {
            startLayer(previousLayer, true);
            // Cleared after startLayer, which has just set it to the layer being left. Example:
            // Main to Store sets previous to Main. Back shows Main and would set previous to
            // Store, but it is cleared to null, so the next back press leaves the activity instead
            // of bouncing between the two.
            previousLayer = null;
        }
    }

    public void startMainMenu() {
        startLayer(Tags.MamboTag.kTagMainMenuLayer, true);
    }

    public void startTargetPractice() {
        // Set before the layer starts, and cleared again by both shootout paths below.
        targetPracticeLaunch = true;
        startLayer(Tags.MamboTag.kTagTargetPracticeLayer, true);
    }

    public void changeTab(StatsBarLayer.Tab tab) {
        // Any tab other than friends leads to the main menu.
        startLayer(tab == StatsBarLayer.Tab.friends ? Tags.MamboTag.kTagSocialMenuLayer : Tags.MamboTag.kTagMainMenuLayer, true);
    }

    public void cacheStore() {
        getScene(Tags.MamboTag.kTagStoreLayer);
    }

    public void cacheMeSprite() {
        // The sprite node is built only so it is ready later; the return value is discarded.
        app.getCharacterAssets().getSpriteNode(false);
    }

    /*
     * Fights
     */

    // the player picked this opponent from a lineup
    public void startShootoutChallenge(String did, CharacterSprite opponentSprite, HashMap<String, String> userData) {
        // The opponent is set from userData first, then read back, so tempOp is the object
        // NetworkPlayerObject now holds.
        NetworkPlayerObject.get().setOpponetFromUserData(userData);
        tempOp = NetworkPlayerObject.get().getOpponet();
        tempOpponetAssets = opponentSprite;
        tempOppDid = did;
        app.IChallengedOpponent();
        // Cleared so that a true left over from an earlier fight is not taken as this fight's
        // start. The VALID_GAME_START broadcast raises it again.
        validGameStart.set(false);
        targetPracticeLaunch = false;
        MobileNetwork.get().unregisterAllUpdatesFromUser(true, did, false, false);
        startLayer(Tags.MamboTag.kTagPVPLayer, true);
    }

    // the opponent comes back as the GAME_GOT_RANDOM_OPP broadcast
    public void startShootoutRandom(boolean forceBot, boolean youChallenged) {
        // Kept for later: the opponent arrives by broadcast, and startShootoutFromRandomCallback
        // then needs to know who challenged whom.
        randomFightChallengedByMe = youChallenged;
        validGameStart.set(false);
        if (forceBot) {
            MobileNetworkService.get().forceBotRandomChallenge();
        } else {
            MobileNetwork.get().unregisterAllUpdatesFromUser(false, null, true, false);
        }
    }

    public void startShootoutFromRandomCallback() {
        startShootoutWithOpponent(randomFightChallengedByMe);
    }

    public void startShootoutFromNetworkChallenge() {
        // The opponent sent the challenge, so the player is recorded as challenged.
        startShootoutWithOpponent(false);
    }

    private void startShootoutWithOpponent(boolean challengedByMe) {
        tempOp = NetworkPlayerObject.get().getOpponet();
        tempOppDid = tempOp.getDid();
        // A stranger already in the lineup reuses its cached assets. If there are none, a bot gets
        // random assets and a human's assets are loaded from the network by DID.
        CharacterAssets assets = getPlayableCharacters(player_type.stranger).getAssetsForId(tempOppDid);
        if (assets == null) {
            assets = new CharacterAssets();
            if (tempOp.getIsBot()) {
                PlayableCharacters.randomizeBotAssests(assets);
            } else {
                assets.loadFromNetwork(tempOppDid);
            }
        }
        tempOpponetAssets = assets.getSpriteNode(true);
        // Records on the app which side started the fight before the fight layer starts.
        if (challengedByMe) {
            app.IChallengedOpponent();
        } else {
            app.IGotChallengedByOpponent();
        }
        targetPracticeLaunch = false;
        startLayer(Tags.MamboTag.kTagPVPLayer, true);
    }

    /*
     * Lineups
     */

    public AtomicReference<HashMap<player_type, PlayableCharacters>> getGlobalPlayableCharCache() {
        return playableCharCache;
    }

    /**
     * Synchronized because background threads (via forceBotsOnLineup) and the layers both call it.
     * Create-then-put runs as one step, so two callers never get different objects for the same
     * type.
     */
    public synchronized PlayableCharacters getPlayableCharacters(player_type type) {
        PlayableCharacters characters = playableCharCache.get().get(type);
        if (characters == null) {
            characters = new PlayableCharacters(type);
            playableCharCache.get().put(type, characters);
        }
        return characters;
    }

    public boolean arePlayersReady() {
        return app.isPlayableCharLoaded();
    }

    // the answer arrives in MobileNetworkService.newFreePlayerAvatarsCallback, which calls postCharacterFetch
    public void backgroundFetchPlayableChars(final player_type type) {
        // Every call starts a new thread, and the network answers arrive through callbacks.
        new Thread() {
            @Override
            public void run() {
                // Friends are always fetched from the service. Strangers come from presence once
                // the tutorial is done, and from the tutorial's bots before that.
                if (type == player_type.friend) {
                    MobileNetworkService.get().getFriendsList(5);
                } else if (fueComplete) {
                    PresenceChannel.requestFreeCharacters();
                } else {
                    forceBotsOnLineup(firstKillComplete, false);
                }
            }
        }.start();
    }

    public void backgroundRefreshOpponets() {
        backgroundFetchPlayableChars(player_type.stranger);
    }

    /**
     * Fetches the friends lineup, the same fetch postServiceConnection starts.
     */
    public void cachePorchLineup() {
        backgroundFetchPlayableChars(player_type.friend);
    }

    // the tutorial's characters, or bots around the player's level as a network fallback
    public void forceBotsOnLineup(boolean firstTutorialBotChallenged, boolean networkFallback) {
        PlayableCharacters strangers = getPlayableCharacters(player_type.stranger);
        // Locks the stranger's DID map, so replacing the lineup does not interleave with other
        // code holding that lock.
        synchronized (strangers.did2assets) {
            // a network fallback leaves the strangers the network has sent meanwhile (their answer shows them)
            if (!networkFallback || strangers.getAlloDids().isEmpty()) {
                strangers.getTutorialCharacterLineup(firstTutorialBotChallenged, networkFallback);
                strangers.cacheAllData();
            }
        }
        // The lineup counts as loaded even when the fallback kept the network's strangers. Sprites
        // are built here only once okToCacheSprites is set.
        app.getPlayableCharLoaded().set(true);
        if (okToCacheSprites) {
            postCharacterFetch(player_type.stranger);
        }
    }

    /**
     * The sprites are stored before the refresh flag is raised, so a layer that sees the flag
     * finds the new vector already in place.
     */
    public void postCharacterFetch(player_type type) {
        cacheCharacterSprites(type);
        if (type == player_type.stranger) {
            mainMenuPlayersNeedRefresh.set(true);
        } else {
            wantsFriendRefresh = true;
        }
    }

    public void cacheCharacterSprites(player_type type) {
        // The sprite nodes are built outside the lock. Only the assignment below holds it, which
        // keeps the lock short.
        Vector<CharacterSprite[]> sprites = getPlayableCharacters(type).getCCSpriteNodes();
        synchronized (currentSaloonOpponetsLock) {
            if (type == player_type.stranger) {
                currentSaloonOpponents = sprites;
            } else {
                // SocialMenu tells an empty list (no friends yet) from one not fetched yet
                friendsList = sprites != null ? sprites : new Vector<CharacterSprite[]>();
            }
        }
    }

    /**
     * Raises the same flag as a stranger fetch, without fetching, so the main menu redraws its
     * current lineup.
     */
    public void refreshShootoutLayer() {
        mainMenuPlayersNeedRefresh.set(true);
    }

    /*
     * Tutorial
     */

    private static final HashMap<String, int[]> bubbles = new HashMap<String, int[]>();
    static {
        bubbles.put("createName", new int[] { R.string.howdy_name_s_lefty_, R.string.welcome_to_town_, R.string.what_s_your_name_ });
        bubbles.put("1", new int[] { R.string.howdy_welcome_to, R.string.town_stranger_, R.string.let_s_go_shoot_something_ });
        bubbles.put("2", new int[] { R.string.this_is_the_practice_range_, R.string.hit_the_flip_buttons, R.string.above_my_head_to_set,
                R.string.your_controls_knock, R.string.down_all_the_ducks_ });
        bubbles.put("targetsAllDown", new int[] { R.string.nice_shoot_n_come_back, R.string.anytime_by_pressing_practice_,
                R.string.now_let_s_go_to_the_saloon_and, R.string.fight_a_real_opponent_ });
        bubbles.put("kTargetFirstOpponent", new int[] { R.string.this_guy_is_staring, R.string.you_down_, R.string.teach_him_a_lesson_ });
        bubbles.put("kTagWonBounty", new int[] { R.string.nice_work_, R.string.here_s_100_gold_bars, R.string.for_your_first_kill_ });
        bubbles.put("kTagBuyNewGun", new int[] { R.string.looks_like_you_could, R.string.use_some_more_firepower_, R.string.use_your_gold_to,
                R.string.get_a_better_gun_ });
        bubbles.put("kTagArmed", new int[] { R.string.now_you_re_armed, R.string.to_the_teeth_, R.string.get_back_to_the_saloon_ });
        bubbles.put("kTagGunDown", new int[] { R.string.the_sheriff_wants_to, R.string.take_you_to_jail_, R.string.pump_him_full_of_lead_ });
        bubbles.put("kTagRealOpp", new int[] { R.string.now_you_re_ready_to, R.string.challenge_real_gunslingers_, R.string.choose_your_name_ });
        bubbles.put("nameShort", new int[] { R.string.name_must_be_at_least, R.string._4_characters_long_ });
        bubbles.put("nameLong", new int[] { R.string.name_must_be_less_than, R.string._12_characters_long_ });
        bubbles.put("nameSpaces", new int[] { R.string.name_must_not_have, R.string.any_spaces_ });
        bubbles.put("nameTaken", new int[] { R.string.name_already_taken, R.string.choose_another_ });
    }

    // The lines of Lefty's speech bubble, or null for a key without one
    public static ArrayList<String> getBubbleArray(String key) {
        // The strings are resolved on every call through the current app, so they follow its
        // current resources. Example: "nameShort" gives two lines, the two halves of the
        // minimum-length message.
        int[] ids = bubbles.get(key);
        if (ids == null) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<String>();
        for (int id : ids) {
            lines.add(CCDirector.theApp.getString(id));
        }
        return lines;
    }

    public void startCreateNameModal() {
        // Lefty's name prompt appears first, then the text field to type the name into.
        Tutorial.showMessage("createName");
        showTextfield();
    }

    // after the GL context was lost the engine asks for the sprite sheets to be loaded again
    public static void startCheckingForForcedTextureReload() {
        // The timer is a daemon, so it does not keep the process alive. It checks once a second,
        // starting after one second. getAndSet clears the request, so each request leads to one
        // reload, and a request raised during a reload is picked up on a later tick. Each call
        // starts another timer.
        new Timer(true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (CCDirector.mustReloadTextures.getAndSet(false)) {
                    MLog.i(TAG, "reloading textures");
                    PreCachedSprites sprites = new PreCachedSprites(CCSpriteFrameCache.sharedSpriteFrameCache());
                    // The HashSet makes each distinct load step run once, even when several
                    // textures share a step. The steps run in the set's iteration order, not
                    // sorted.
                    for (int step : new HashSet<Integer>(PreCachedSprites.tex2loadstep.values())) {
                        sprites.runAll(step);
                    }
                }
            }
        }, 1000, 1000);
    }

    /*
     * Dialogs
     */

    public void showDialogMessage(final String msg) {
        // Posted to the UI thread, which dialogs require. The isFinishing check skips the dialog
        // once the activity is closing, because a dialog then has no window to attach to.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    showDialog(msg);
                }
            }
        });
    }

    public void showDialogMessage(final String msg, final String title) {
        // The current game availability is saved before setBusy marks the player busy while the
        // titled dialog is up.
        setFreePostDialog = app.getAvailableForGame();
        setBusy();
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    showDialog(msg, title);
                }
            }
        });
    }

    public void showNoInternetMessage(String message) {
        alertWithNoAction(message);
    }

    public void showRateAppMessage() {
        // No rating prompt while the tutorial is running. Yes opens the market page of this
        // package.
        if (!fueComplete) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.like_outlaw_).setMessage(R.string.rate_outlaw_in_the_android_market_)
                        .setPositiveButton(R.string.yes_, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            }
                        }).setNegativeButton(R.string.no, null).show();
            }
        });
    }

    // the daily free lotto coin
    public void showSlotMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MainActivity.this).setMessage("You've got a free lotto coin! Play the lotto now?")
                        .setPositiveButton(R.string.yes_, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes only raises the flag, and a layer polling startSlots opens
                                // the slot machine.
                                startSlots.set(true);
                            }
                        }).setNegativeButton(R.string.no, null).show();
            }
        });
    }

    // called on the UI thread
    public void startAreYouSureDialog(final AddFriendLayer.PlayerInfo friendInfo, final AddFriendLayer layer) {
        // Yes hands the player to the layer to add as a friend, and No only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.are_you_sure_that_you_want_to_add_) + friendInfo.name + getString(R.string._as_a_friend_in_outlaw_))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        layer.addNewFriendToFriendList(friendInfo);
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    public void hideKeyboardInSocial() {
        runOnUiThread(new Runnable() {
            public void run() {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(layout.getWindowToken(), 0);
            }
        });
    }

    // the contact picked in a share dialog goes into its "to" field: a phone number for sms, else an email
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only a successful contact pick is handled here. Every other result only reaches the
        // superclass.
        if (reqCode != NotificationActivity.PICK_CONTACT_CODE || resultCode != Activity.RESULT_OK) {
            return;
        }
        // The picked contact's id is the last segment of the returned URI. It selects rows in the
        // phone and email tables.
        String id = data.getData().getLastPathSegment();
        String address = null;
        // A phone number is looked up only on devices with telephony. When that finds nothing, or
        // telephony is missing, the first email is used.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            address = firstOfContact(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, id);
        }
        if (address == null) {
            address = firstOfContact(ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Email.DATA, id);
        }
        if (address != null) {
            String list = to_field.getText().toString();
            // Text shorter than 7 characters is replaced, and longer text gets ", " plus the
            // address appended. Example: a 6-character text is replaced, while a 7-character one
            // becomes that text, ", ", and the new address.
            to_field.setText(list.length() < 7 ? address : list + ", " + address);
            // Moves the cursor to the end of the new text.
            to_field.setSelection(to_field.getText().length());
        }
    }

    private String firstOfContact(Uri uri, String contactIdColumn, String column, String contactId) {
        // The contact id is bound through "?" instead of joined into the selection. The result is
        // the first matching row's value, or null when there is none.
        Cursor c = getContentResolver().query(uri, new String[] { column }, contactIdColumn + " = ?", new String[] { contactId }, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // The cursor is closed in finally, so it is also released when moveToFirst or
            // getString throws.
            c.close();
        }
    }

    /*
     * Analytics, offers and purchases
     */

    public void recordLaunchInfo() {
        // Only the first launch records segments. The install source may be null: the Flurry
        // segments are set all the same, but the Kontagent install source is skipped.
        if (app.isFirstLaunch()) {
            String installSource = InstallReceiverParser.retrieveReferralParams(this);
            StatsWrapper.setFlurrySegments(String.valueOf(app.getLevel()), installSource);
            if (installSource != null) {
                StatsWrapper.kontagentInstallSource(installSource);
            }
        }
    }

    // (sic) the country is only known here: no server call to report it is known
    public void setCountyCode() {
        // Lowercased with Locale.US, so the result does not depend on the device's own locale
        // rules, such as a dotless i.
        MLog.i(TAG, "country code " + Locale.getDefault().getCountry().toLowerCase(Locale.US));
    }

    // gold earned by completing Tapjoy offers
    public void checkTapjoyCallbacks() {
        int points = TapjoyConnect.getTapjoyConnectInstance().getTapPoints();
        // Only a positive balance is credited. The stats are marked for refresh and the player
        // sees the awarded amount.
        if (points > 0) {
            app.addPremiumCurrency(points);
            statsNeedRefresh.set(true);
            showDialogMessage(getString(R.string.you_ve_been_awarded_) + points + getString(R.string._gold_for_completing_an_offer_));
        }
    }

    public void startTapjoyOfferwall() {
        showDialogMessage("Free offers are not available right now.");
    }

    public void buyPassedItem(final IAPItem item) {
        runOnUiThread(new Runnable() {
            public void run() {
                MLog.i(TAG, "buying " + item.marketID);
                // When the request is refused, a message is shown and nothing is credited.
                if (!MarketBillingService.requestPurchase(item.marketID)) {
                    showDialogMessage(getString(R.string.billing_not_supported_message));
                    return;
                }
                // The item's worth is added to the counter its currency type names: gold, coins or
                // slot spins.
                switch (item.currType) {
                    case Premium: app.addPremiumCurrency(item.itemWorthInCurrency); break;
                    case nonPremium: app.addNonPremiumCurrency(item.itemWorthInCurrency); break;
                    case Spins: app.addSpins(item.itemWorthInCurrency); break;
                }
                // The last purchase's market id and time are kept for other readers, and the stats
                // are marked for a refresh.
                justIAPed = item.marketID;
                lastPurchaseTime = System.currentTimeMillis();
                statsNeedRefresh.set(true);
            }
        });
    }
}
