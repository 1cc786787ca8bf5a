/*
 * Serves as the process-wide application object that holds the player's saved progress and the
 * current session state for the game. Saved values such as currencies, level, lifetime XP, name,
 * spins, special items, damage modifiers and tutorial or control settings live in one
 * SharedPreferences file. getSharedPrefs opens that file lazily, and every key shares one prefix.
 * When a currency, level or name value is missing locally, its getter asks the game server by
 * device id and caches the answer, while the currency and level setters write locally and also
 * send the value to the server. Session state such as the opponent, conversation, tab and flags
 * sits in atomic wrappers so background loader threads can share it. MainActivity calls
 * initializeAll to wire up the context, preferences and friends list and to start asset loading.
 */
package com.calvanix.outlawsniper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.activities.MainActivity.player_type;
import com.calvanix.outlawsniper.activities.NotificationActivity;
import com.calvanix.outlawsniper.cachedScenes.StatsBarLayer;
import com.calvanix.outlawsniper.character_customization.AssetList;
import com.calvanix.outlawsniper.character_customization.AssetListItem;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.character_customization.CharacterAssets.Asset;
import com.calvanix.outlawsniper.character_customization.CharacterAssets.AssetType;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList.BadGunListItemException;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList.BadPlayerNameException;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList.ErrorRetrievingLevelFromNetwork;
import com.calvanix.outlawsniper.exceptions.StopDebugException;
import com.calvanix.outlawsniper.iap.IAPItem.CurrencyType;
import com.calvanix.outlawsniper.netserv3g.NetworkPlayerObject;
import com.calvanix.outlawsniper.netserv3g.Opponet;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;
import com.calvanix.outlawsniper.playerdata.FriendsList;
import com.calvanix.outlawsniper.playerdata.FriendsList.Friend;
import com.calvanix.outlawsniper.rewards.Reward;
import com.calvanix.outlawsniper.social.messaging.Conversation;
import com.calvanix.outlawsniper.social.messaging.ConversationHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.cocos2d.nodes.CCDirector;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACRA crash reporting runs in silent mode, so reports are sent without asking the user first.
 */
@ReportsCrashes(formKey = "",
formUri = "http://crash-reports.example/error", mode = ReportingInteractionMode.SILENT
)
public class AppState extends Application {

    private static final String TAG = "AppState";
    /**
     * Static, so it is shared with code that reads it without an AppState instance; getCurrentGun
     * refreshes it on each call.
     */
    public static GunInfo currentGun;
    public static GunInfo opponentGun;
    /**
     * Set to true by initCharacterAssets once the network load returns; isLoaded also needs
     * playableCharLoaded.
     */
    public AtomicBoolean characterAssetsLoaded;
    public AtomicBoolean playableCharLoaded;
    public AtomicBoolean showLevelIncrease;
    /**
     * Set by IChallengedOpponent and cleared by IGotChallengedByOpponent, which tells the two
     * sides of a fight apart.
     */
    public AtomicBoolean didIStartFight = new AtomicBoolean(false);
    public AtomicBoolean firstShootoutCompleted = new AtomicBoolean(false);
    /**
     * Created lazily in getCharacterAssets; the wrapped value stays null until initCharacterAssets
     * fills it.
     */
    AtomicReference<CharacterAssets> assets;
    Context context;
    FriendsList friends;
    AtomicBoolean showXPParticles;
    AtomicBoolean isAvailableForGame;
    AtomicReference<Opponet> opp;
    AtomicReference<StatsBarLayer.Tab> currentTab = new AtomicReference<StatsBarLayer.Tab>();
    AtomicReference<ConversationHistory> conversationHistory;
    AtomicReference<Conversation> conversation;
    /**
     * Serves as both the SharedPreferences file name and the prefix of every key below, so
     * renaming it orphans all stored progress.
     */
    String sharedPrefKey = "com.calvanix.deadoralive";
    String nonPremCurrencyKey = sharedPrefKey + ".gold";
    String premCurrencyKey = sharedPrefKey + ".slugs";
    String numMessagesKey = sharedPrefKey + ".numMessages";
    String levelKey = sharedPrefKey + ".level";
    String firstLaunchKey = sharedPrefKey + ".firstLaunch";

    String firstConsumableKey = sharedPrefKey + ".firstConsumable";
    String leavingForIAPKey = sharedPrefKey + ".leavingForIAP";
    String botDifficulty = sharedPrefKey + ".botDifficulty";
    String specialItem0Key = sharedPrefKey + ".specialItem0";
    String specialItem1Key = sharedPrefKey + ".specialItem1";
    String specialItem2Key = sharedPrefKey + ".specialItem2";
    String specialItem3Key = sharedPrefKey + ".specialItem3";
    String baseDamage = sharedPrefKey + ".baseDamage";
    String addBaseDamage = sharedPrefKey + ".addBaseDamage";
    String addExplodingAll = sharedPrefKey + ".addExplodingAll";
    String addPoisonAll = sharedPrefKey + ".addPoisonAll";
    String addExplodingSpec = sharedPrefKey + ".addExplodingSpec";
    String addPoisonSpec = sharedPrefKey + ".addPoisonSpec";


    /**
     * Starts as stranger in onCreate; read by getFriendsOrStrangers to choose which player pool is
     * shown.
     */
    AtomicReference<player_type> strangersOrFriends = new AtomicReference<MainActivity.player_type>();

    SharedPreferences sharedPrefs;
    public boolean nameDisplayed = false;
    String totalRewardsKey = sharedPrefKey + ".totalreward";
    String deviceIDKey = sharedPrefKey + ".deviceid";
    public String nameKey = sharedPrefKey + ".name";
    String healthKey = sharedPrefKey + ".health";
    String rewardKey = sharedPrefKey + ".reward";
    String tutorialKey = sharedPrefKey + ".tutorial";
    String spinKey = sharedPrefKey + ".spin";
    String slotLaunch = sharedPrefKey + ".slotLaunch";
    String invertControlsKey = sharedPrefKey + ".invertControls";
    String tutorialStepKey = sharedPrefKey + ".tutorialStep";
    String lastGunMenuRefresh = sharedPrefKey + ".lastGunMenuRefresh";
    float xdpi = 0;
    float ydpi = 0;
    /**
     * Starts as an empty string rather than null, so getInviteKey can be used before any invite
     * arrives.
     */
    AtomicReference<String> inviteKey = new AtomicReference<String>("");
    AtomicReference<NotificationActivity> notAc = new AtomicReference<NotificationActivity>();
    AtomicReference<HashMap<String, String>> oppUserData = new AtomicReference<HashMap<String, String>>();
    AtomicBoolean unreadMessagesAvailable = new AtomicBoolean(false);
    AtomicReference<String> opponentDID = new AtomicReference<String>("");

    /**
     * Creates the flag on demand, so callers reaching this before onCreate get false instead of a
     * null reference.
     */
    public AtomicBoolean getPlayableCharLoaded() {
        if (playableCharLoaded == null) {
            playableCharLoaded = new AtomicBoolean(false);
        }
        return playableCharLoaded;
    }

    public void onCreate() {

        // Runs before super.onCreate and the rest of startup, so crashes during the remaining
        // initialisation are already reported.
        ACRA.init(this);

        super.onCreate();
        characterAssetsLoaded = new AtomicBoolean(false);
        playableCharLoaded = new AtomicBoolean(false);
        NetworkPlayerObject.get();
        opp = new AtomicReference<Opponet>();
        showLevelIncrease = new AtomicBoolean(false);
        showXPParticles = new AtomicBoolean(false);
        // Sets the session defaults: stranger matchmaking and the world tab.
        strangersOrFriends.set(player_type.stranger);
        currentTab.set(StatsBarLayer.Tab.world);
    }

    /**
     * Returns true only once per install: the first call finds no stored value, defaults to true,
     * and then writes false so later calls return false.
     */
    public boolean isFirstLaunch() {
        boolean isFirstLaunch = getSharedPrefs().getBoolean(firstLaunchKey, true);
        if (isFirstLaunch) {
            SharedPreferences.Editor editor = getSharedPrefs().edit();
            editor.putBoolean(firstLaunchKey, false);
            editor.commit();
        }
        return isFirstLaunch;
    }

    /**
     * Works as a one-shot flag like isFirstLaunch: true on the first call only, after which false
     * is stored.
     */
    public boolean isFirstConsumable() {
        boolean firstConsumable = getSharedPrefs().getBoolean(firstConsumableKey, true);
        if (firstConsumable) {
            SharedPreferences.Editor editor = getSharedPrefs().edit();
            editor.putBoolean(firstConsumableKey, false);
            editor.commit();
        }
        Log.i(TAG, "firstConsumable : " + firstConsumable);
        return firstConsumable;
    }

    /**
     * A missing value (-999) or any stored value below 5 is lifted to 4. For example, a stored 2
     * gives 4, an unset key gives 4, and a stored 7 gives 7.
     */
    public int getBotDifficulty() {

        int botDiff = getSharedPrefs().getInt(botDifficulty, -999);
        if (botDiff < 5) {
            botDiff = 4;
        }

        return botDiff;
    }

    public void setBotDifficulty(int difficulty) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(botDifficulty, difficulty);
        editor.commit();
    }

    /**
     * Returns 0 when no refresh has been recorded, so any elapsed-time check against the current
     * time sees a very large gap.
     */
    public long getLastGunMenuRefresh() {
        return getSharedPrefs().getLong(lastGunMenuRefresh, 0);
    }

    public void setLastGunMenuRefresh(long lastTime) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putLong(lastGunMenuRefresh, lastTime);
        editor.commit();
    }

    public int getAddPoisonSpec() {
        return getSharedPrefs().getInt(addPoisonSpec, 0);
    }

    public void setAddPoisonSpec(int pds) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(addPoisonSpec, pds);
        editor.commit();
    }

    public int getAddExplodingSpec() {
        return getSharedPrefs().getInt(addExplodingSpec, 0);
    }

    public void setAddExplodingSpec(int eds) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(addExplodingSpec, eds);
        editor.commit();
    }

    public int getAddPoisonAll() {
        return getSharedPrefs().getInt(addPoisonAll, 0);
    }

    public void setAddPoisonAll(int pda) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(addPoisonAll, pda);
        editor.commit();
    }

    public int getAddExplodingAll() {
        return getSharedPrefs().getInt(addExplodingAll, 0);
    }

    public void setAddExplodingAll(int eda) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(addExplodingAll, eda);
        editor.commit();
    }

    public int getAddBaseDamage() {
        return getSharedPrefs().getInt(addBaseDamage, 0);
    }

    public void setAddBaseDamage(int bd) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(addBaseDamage, bd);
        editor.commit();
    }

    public int getBaseDamage() {
        return getSharedPrefs().getInt(baseDamage, 0);
    }

    public void setBaseDamage(int bd) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt(baseDamage, bd);
        editor.commit();
    }

    /**
     * Always returns exactly four entries, one per slot, reading keys named "specialItem0Key" to
     * "specialItem3Key". Unset slots come back as the literal "empty".
     */
    public ArrayList<String> getSpecialItems() {
        ArrayList<String> specialItems = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            String specialKey = getSharedPrefs().getString("specialItem" + i + "Key", "empty");
            if (!specialKey.equalsIgnoreCase("empty") && specialKey != null) {
                specialItems.add(specialKey);
            } else {
                specialItems.add("empty");
            }
        }
        Log.i(TAG, "get specialItems : " + specialItems);
        return specialItems;
    }

    /**
     * Picks a slot for the item from the same four "specialItemNKey" keys that getSpecialItems
     * reads.
     */
    public void updateSpecialItems(String specialItem) {

        SharedPreferences.Editor editor = getSharedPrefs().edit();

        String keyNum = null;
        // The first empty slot among 0 to 3 wins. Slot 3 is checked only after the inner scan has
        // already chosen a fallback.
        for (int i = 0; i < 4; i++) {

            // When slots 0 to 2 are full, this finds the first slot whose value differs from the
            // new item, ignoring case. If slot 3 is also full, that slot gets overwritten.
            // Example: slots a,b,c,d plus e overwrites slot 0; slots e,b,c,d plus e overwrites
            // slot 1.
            if (i ==  3) {
                for (int a = 0; a < 4; a++) {
                    String specialKey = getSharedPrefs().getString("specialItem" + a + "Key", "empty");
                    if (!specialKey.equalsIgnoreCase(specialItem)) {
                        Log.i(TAG, "specialItem updateSpecialItems inner: " + specialKey);
                        keyNum = String.valueOf(a);
                        break;
                    }
                }
            }
            String specialKey = getSharedPrefs().getString("specialItem" + i + "Key", "empty");
            if (specialKey.equalsIgnoreCase("empty") || specialKey == null) {
                keyNum = String.valueOf(i);
                break;
            }
        }

        Log.i(TAG, "specialItem" + keyNum + "Key updateSpecialItems: "  + specialItem);
        editor.putString("specialItem" + keyNum + "Key", specialItem);
        editor.commit();


    }

    /**
     * Frees a slot by writing the "empty" marker, which getSpecialItems and updateSpecialItems
     * both treat as free.
     */
    public void removeSpecialItem(int index) {
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        String specialItem = "empty";
        editor.putString("specialItem" + index + "Key", specialItem);
        editor.commit();

    }

    /**
     * Paired with getAndClearLeavingForIAP. The flag is stored in preferences, so it survives the
     * activity being destroyed while the purchase flow is open.
     */
    public void markLeavingForIAP() {
        MLog.d("MainActivity", "leaving for iap mark");
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putBoolean(leavingForIAPKey, true);
        editor.commit();

    }

    /**
     * Returns true only once after markLeavingForIAP. Reading the flag also resets it to false, so
     * a second call returns false.
     */
    public boolean getAndClearLeavingForIAP() {
        MLog.d("MainActivity", "getting leaving for iap");

        boolean isFirstLaunch = getSharedPrefs().getBoolean(leavingForIAPKey, false);
        if (isFirstLaunch) {
            SharedPreferences.Editor editor = getSharedPrefs().edit();
            editor.putBoolean(leavingForIAPKey, false);
            editor.commit();
        }
        return isFirstLaunch;
    }

    /**
     * Creates the flag lazily with a false default, so the three public accessors below work even
     * if none has been called before.
     */
    private AtomicBoolean _getIsAvailableForGame() {
        if (isAvailableForGame == null) {
            isAvailableForGame = new AtomicBoolean(false);
        }
        return isAvailableForGame;
    }

    public void setAvailableForGame() {
        _getIsAvailableForGame().set(true);
    }

    public void setNotAvailableForGame() {
        _getIsAvailableForGame().set(false);
    }

    public boolean getAvailableForGame() {
        return _getIsAvailableForGame().get();
    }

    /**
     * Loads character assets on a new thread so the network fetch inside initCharacterAssets does
     * not block the caller. isCharAssetsLoaded turns true once that fetch finishes.
     */
    public void backgroundFetchCharacterAssets() {
        Thread t = new Thread() {
            @Override
            public void run() {
                getCharacterAssets();
            }
        };
        t.start();
    }

    /**
     * Order matters here. isPlayerNameSet runs first and may open preferences lazily through
     * getSharedPrefs and query the server for an old name. sharedPrefs is then replaced with the
     * activity's handle to the same file, and friends and both asset loads are started after that.
     */
    public void initializeAll(MainActivity c) {
        isPlayerNameSet(c);//gets name if exists
        context = c.getApplicationContext();
        sharedPrefs = c.getSharedPreferences(sharedPrefKey, 0);
        friends = getFriends();
        c.backgroundFetchPlayableChars(player_type.stranger);

        backgroundFetchCharacterAssets();
    }

    /**
     * Both flags must be true. characterAssetsLoaded becomes true after the network asset load in
     * initCharacterAssets.
     */
    public boolean isLoaded() {
        return (characterAssetsLoaded.get() && playableCharLoaded.get());
    }

    /**
     * Returns cached assets if they exist; otherwise it loads them synchronously from the network
     * on the calling thread before returning.
     */
    public CharacterAssets getCharacterAssets() {

        if (assets == null) {
            assets = new AtomicReference<CharacterAssets>();
        }

        if (assets.get() != null) {
            return assets.get();
        } else {
            initCharacterAssets();
            return assets.get();
        }
    }

    /**
     * Maps the equipped gun asset to GunInfo and also stores it in the static currentGun. If the
     * asset is rejected with BadGunListItemException, both the result and the static field become
     * null.
     */
    public GunInfo getCurrentGun() {
        CharacterAssets a = getCharacterAssets();

        Asset currentGun = a.getAsset(AssetType.tGun);
        GunInfo gi = null;
        try {
            gi = GunInfo.getGunInfoFromAsset(currentGun);
        } catch (BadGunListItemException e) {
            e.printStackTrace();
        }
        this.currentGun = gi;

        return (gi);
    }

    /**
     * Looks up the gun from the opponent's gun index string, as returned by getOpponetGunIndex.
     */
    public GunInfo getOpponentGun() {
        return GunInfo.getGunInfoFromGunSpriteName(getOpponetGunIndex());
    }

    /**
     * Creates an empty FriendsList on first use and returns the same instance afterwards.
     */
    public FriendsList getFriends() {
        if (this.friends != null) {
            return friends;
        } else {
            initFriendsList();
            return friends;
        }
    }

    /**
     * Returns false and clears fueComplete on the activity when the name is shorter than 3
     * characters or is the placeholder "No name". When forceTutorial is on, fueComplete is cleared
     * even if the method still returns true.
     */
    public boolean isPlayerNameSet(MainActivity activity) {

        if (Options.forceTutorial()) {
            activity.fueComplete = false;
            MLog.i(TAG, "Options.forceTutorial()");
        }

        // May call the server when no name is stored yet; see getPlayerName.
        String name = getPlayerName();
        if (name == null || name.length() < 3 || name.equals("No name")) {
            activity.fueComplete = false;
            return false;

        }

        return true;
    }

    public boolean showLevelIncrease() {
        return showLevelIncrease.get();
    }

    public boolean showXPParticleAnim() {
        return showXPParticles.get();
    }

    public void clearXPParticleAnim() {
        showXPParticles.set(false);
    }

    /**
     * Does nothing until friends has been created, for example by initializeAll or getFriends, so
     * early calls are dropped.
     */
    public void addFriend(Friend f) {
        if (friends != null) {
            getFriends().addFriend(f);
        }
    }

    /**
     * Returns null when the friends list has not been created yet, and also when no friend
     * matches.
     */
    public Friend findFriend(String name) {
        return (friends != null) ? getFriends().findFriend(name) : null;
    }

    public Friend findFriend(int id) {
        return (friends != null) ? getFriends().findFriend(id) : null;
    }

    /**
     * A negative amount is also applied, lowering the balance, but only positive amounts trigger
     * the particle animation flag.
     */
    public void addReward(long amount) {
        setNonPremiumCurrency(getNonPremiumCurrency() + amount);
        if (amount > 0) { // show particles go flying if they got a win
            showXPParticles.set(true);
        }
    }

    /**
     * Adds the current level's xp_per_win to the lifetime total, then lets checkForLevelIncrease
     * raise the stored level if the new total crosses a threshold.
     */
    public boolean addXPAndCheckForLevelIncrease() {

        // get current level info
        int level = getLevel();
        String levelString = String.valueOf(level);
        LevelInfo levelInf = Levels.getLevelInfo(levelString);

        //now add the current level info to totals
        int xpToAdd = levelInf.xp_per_win;
        setTotalXPOverLifetime(getTotalXPOverLifetime() + xpToAdd);

        return checkForLevelIncrease();//will increase level automatically
    }

    /**
     * Works out the level from lifetime XP and stores it only when it is higher than the stored
     * level, so the level never drops here. showLevelIncrease is overwritten every time, so a call
     * without a level-up clears an earlier true.
     */
    public boolean checkForLevelIncrease() {
        long totalXP = getTotalXPOverLifetime();
        MLog.i(TAG, "my total rewards = " + String.valueOf(totalXP));
        boolean level_increase = false;

        LevelInfo level = LevelHelper.getLevelFromTotalXP(totalXP);
        if (level.level_num > getLevel(true)) {
            setLevel(level.level_num);
            level_increase = true;
        }

        showLevelIncrease.set(level_increase);
        return level_increase;
    }

    public long getTotalXPOverLifetime() {
        return getSharedPrefs().getLong(totalRewardsKey, 0);
    }

    /**
     * When the makeMeGoodSon cheat is on, nothing is written, so lifetime XP stays fixed during
     * testing.
     */
    private void setTotalXPOverLifetime(long r) {
        if (!CheatsForTesting.makeMeGoodSon()) {
            getSharedPrefs().edit().putLong(totalRewardsKey, r).commit();
        }
    }

    /**
     * Prefers the cocos2d director's app context when one exists and otherwise uses this
     * Application. Both open the same named file in mode 0, and the handle is cached after the
     * first call.
     */
    public SharedPreferences getSharedPrefs() {

        if (sharedPrefs == null) {
            if (CCDirector.theApp != null) {
                sharedPrefs = CCDirector.theApp.getSharedPreferences(sharedPrefKey, 0);
            } else {
                sharedPrefs = getSharedPreferences(sharedPrefKey, 0);
            }
        }
        return sharedPrefs;
    }

    /**
     * The stored value is usually a long, but the int read below handles a value saved as an int
     * under the same key. A negative result means unset, which triggers a server lookup. A network
     * failure returns 1 without caching, while a parse failure caches the default 1000.
     */
    public long getNonPremiumCurrency() {
        int icoins;
        long coins;
        if (CheatsForTesting.makeMeRich()) {
            coins = 100000;
        } else {
            try {
                // A ClassCastException means the key holds an int, so the read is retried as an
                // int.
                coins = getSharedPrefs().getLong(nonPremCurrencyKey, -999l); // -999 means not set
            } catch (ClassCastException e) { // cast to long failed so try int
                icoins = getSharedPrefs().getInt(nonPremCurrencyKey, -999);
                coins = icoins;
            }

            if (coins < 0) {
                try {
                    // The server answer comes back directly as a JSONObject. A null answer or one
                    // containing a netfail key means the request failed.
                    JSONObject hash = MobileNetwork.get().jsonUrl(Options.baseUrl + "/multi/getCoins?id=" + GlobalDID.getDeviceId());
                    if (hash == null || hash.has("netfail")) {
                        MLog.e("AppState", "Error Getting Gold From Network");
                        return 1; // network error
                    }
                    String coinsStr = (String) hash.get("coins");
                    coins = Long.valueOf(coinsStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    coins = 1000; // default coins
                } catch (JSONException e) {
                    e.printStackTrace();
                    coins = 1000; // default coins
                }
                // this will only set if it is not in prefs
                getSharedPrefs().edit().putLong(nonPremCurrencyKey, coins).commit();
            }
        }
        return coins;
    }

    /**
     * Follows the same pattern as getNonPremiumCurrency, but stores an int. A network failure
     * returns 1 without caching, and a parse failure caches the default 100.
     */
    public int getPremiumCurrency() {
        int gold;
        if (CheatsForTesting.makeMeRich()) {
            gold = 10000;
        } else {
            gold = getSharedPrefs().getInt(premCurrencyKey, -999); // -999 means not set
            if (gold < 0) {
                try {
                    JSONObject hash = MobileNetwork.get().jsonUrl(Options.baseUrl + "/multi/getGold?id=" + GlobalDID.getDeviceId());
                    if (hash == null || hash.has("netfail")) {
                        MLog.e("AppState", "Error Getting Gold From Network");
                        return 1; // network error
                    }
                    String goldStr = (String) hash.get("gold");
                    gold = Integer.valueOf(goldStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    gold = 100; // default gold
                } catch (JSONException e) {
                    e.printStackTrace();
                    gold = 100; // default gold
                }
                // this will only set if it is not in prefs
                getSharedPrefs().edit().putInt(premCurrencyKey, gold).commit();
            }
        }
        return gold;
    }

    /**
     * Always allows a server lookup when no level is stored.
     */
    public int getLevel() {
        return getLevel(true);
    }

    /**
     * With fetch false and no stored level, the method returns the raw -999 sentinel. With fetch
     * true, any failure becomes level 1, and unlike the currency getters that 1 is stored, so the
     * server is not asked again.
     */
    public int getLevel(boolean fetch) {
        int level;
        if (CheatsForTesting.makeMeGoodSon()) {
            level = Levels.MAX_LEVEL;
        } else {
            level = getSharedPrefs().getInt(levelKey, -999); // -999 means not set
            if (level < 0) { // not set
                if (fetch) {
                    try {
                        JSONObject hash = MobileNetwork.get().jsonUrl(Options.baseUrl + "/multi/getLevel?id=" + GlobalDID.getDeviceId());
                        if (hash == null || hash.has("netfail")) {
                            MLog.e("AppState", "Error Getting Level From Network");
                            level = 1; // default level
                            // don't fetch again
                        } else {
                            String levelStr = (String) hash.get("level");
                            level = Integer.valueOf(levelStr);
                        }
                    } catch (NumberFormatException e) {
                        // Both parse failures are wrapped in ErrorRetrievingLevelFromNetwork and
                        // caught straight away, only to print its stack trace before falling back
                        // to level 1.
                        try {
                            throw new CustomExceptionList.ErrorRetrievingLevelFromNetwork(e.getMessage());
                        } catch (ErrorRetrievingLevelFromNetwork f) {
                            level = 1; // default level
                            f.printStackTrace();
                        }
                    } catch (JSONException e) {
                        try {
                            throw new CustomExceptionList.ErrorRetrievingLevelFromNetwork(e.getMessage());
                        } catch (ErrorRetrievingLevelFromNetwork f) {
                            level = 1; // default level
                            f.printStackTrace();
                        }
                    }
                    MLog.i(TAG, "SETTING level: " + String.valueOf(level));
                    getSharedPrefs().edit().putInt(levelKey, level).commit();
                }
            }
        }
        return level;
    }

    public boolean isCharAssetsLoaded() {
        return characterAssetsLoaded.get();
    }

    public boolean isPlayableCharLoaded() {
        return playableCharLoaded.get();
    }

    /**
     * Works out the level from lifetime XP instead of reading the stored level, so it can be ahead
     * of getLevel until checkForLevelIncrease runs.
     */
    public LevelInfo getLevelInfo() {
        return LevelHelper.getLevelFromTotalXP(getTotalXPOverLifetime());
    }

    /**
     * An empty stored name triggers a server lookup by device id. A network failure returns ""
     * without saving. Otherwise the fetched name, or "" after a parse error, is saved.
     */
    public String getPlayerName() {
        String name = getSharedPrefs().getString(nameKey, "");
        if (name.length() < 1) {// not found, check from network
            try {
                JSONObject hash = MobileNetwork.get().jsonUrl(Options.baseUrl + "/multi/checkForPreviousName?did=" + GlobalDID.getDeviceId());
                if (hash == null || hash.has("netfail")) {
                    MLog.e("AppState", "Error Getting Name From Network");
                    return ""; // network error
                }
                name = (String) hash.get("name");
            } catch (NumberFormatException e) {
                e.printStackTrace();
                name = ""; // default name
            } catch (JSONException e) {
                e.printStackTrace();
                name = ""; // default name
            }
            MLog.i(TAG, "OLD NAME FOUND: " + name);
            // this will only set if it is not in prefs
            getSharedPrefs().edit().putString(nameKey, name).commit();
        }
        return name;
    }

    /**
     * Reads the key equal to the bare prefix. determineDeviceId is evaluated as the default
     * argument on every call, even when a stored value exists.
     */
    public String getDeviceId_2() {
        return getSharedPrefs().getString(sharedPrefKey, determineDeviceId()); // default is current deviceid
    }

    /**
     * Stored as an int by setFightReward and widened to long here; the default is 500 when unset.
     */
    public long getReward() {
        return getSharedPrefs().getInt(rewardKey, 500);
    }

    /**
     * Uses the XP requirement of the next level. For example, at stored level 3 it returns
     * xp_required of level "4".
     */
    public double getMaxRewardsForLevel() {
        return Levels.getLevelInfo(String.valueOf(getLevel(true) + 1)).xp_required;
    }

    /**
     * Can be negative when lifetime XP has already passed the next level's requirement but the
     * stored level has not caught up yet.
     */
    public double getRewardsNeededForLevelIncrease() {
        return getMaxRewardsForLevel() - getTotalXPOverLifetime();
    }

    public void setCoins(long g) {
        setNonPremiumCurrency(g);
    }

    /**
     * Writes locally first, then sends the value to the server with a WebCallBack. Under the
     * makeMeRich cheat both steps are skipped, so real balances stay untouched.
     */
    public void setNonPremiumCurrency(long g) {
        if (!CheatsForTesting.makeMeRich()) {
            getSharedPrefs().edit().putLong(nonPremCurrencyKey, g).commit();
            MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl + "/multi/setCoins?id=" + GlobalDID.getDeviceId() + "&coins=" + String.valueOf(g),
                    new WebCallBack());
        }
    }

    public void setGold(int c) {
        setPremiumCurrency(c);
    }

    /**
     * Mirrors setNonPremiumCurrency for the int-valued premium balance.
     */
    public void setPremiumCurrency(int c) {
        if (!CheatsForTesting.makeMeRich()) {
            getSharedPrefs().edit().putInt(premCurrencyKey, c).commit();
            MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl + "/multi/setGold?id=" + GlobalDID.getDeviceId() + "&gold=" + String.valueOf(c),
                    new WebCallBack());
        }
    }

    /**
     * Private, so levels change only through checkForLevelIncrease and setStatsFromJSON. Like the
     * currency setters, it saves locally and then notifies the server.
     */
    private void setLevel(int l) {
        if (!CheatsForTesting.makeMeGoodSon()) {
            MLog.i(TAG, "Setting level: " + String.valueOf(l));
            getSharedPrefs().edit().putInt(levelKey, l).commit();
            MobileNetwork.get().jsonUrlWithCallback(Options.baseUrl + "/multi/setLevel?id=" + GlobalDID.getDeviceId() + "&level=" + String.valueOf(l),
                    new WebCallBack());
        }
    }

    /**
     * Rejects only the empty string. Names of 1 or 2 characters are accepted here but still fail
     * the length check in isPlayerNameSet.
     */
    public void setPlayerName(String name) throws BadPlayerNameException {
        if (name.length() < 1) {
            throw new BadPlayerNameException("New Name Too Short : " + name);
        } else {
            getSharedPrefs().edit().putString(nameKey, name).commit();
            nameDisplayed = true;
        }
    }

    public void setFightReward(int r) {
        if (!CheatsForTesting.makeMeGoodSon()) {
            getSharedPrefs().edit().putInt(rewardKey, r).commit();
        }
    }

    public int getInversionKey() {
        return getSharedPrefs().getInt(invertControlsKey, 0);
    }

    public void setInversionKey(int l) {
        getSharedPrefs().edit().putInt(invertControlsKey, l).commit();
    }

    public int getTutorialStepKey() {
        return getSharedPrefs().getInt(tutorialStepKey, 0);
    }

    public void setTutorialStepKey(int l) {
        getSharedPrefs().edit().putInt(tutorialStepKey, l).commit();
    }

    /**
     * A read, add and write sequence. Two threads calling it together can both read the same
     * balance, so one delta would be lost.
     */
    public void addNonPremiumCurrency(int delta) {
        long current = getNonPremiumCurrency();
        current += delta;
        setNonPremiumCurrency(current);
    }

    public void addPremiumCurrency(int delta) {
        int current = getPremiumCurrency();
        current += delta;
        setPremiumCurrency(current);
    }

    public void setXdpi(float x) {
        xdpi = x;
    }

    public void setYdpi(float y) {
        ydpi = y;
    }

    public float getXDpi() {
        return this.xdpi;
    }

    public float getYDpi() {
        return this.ydpi;
    }

    /**
     * Any currency other than nonpremium is charged to the premium balance.
     */
    public void subtractItemPriceFromCurrency(int price, AssetList.Currency c) {
        if (c == AssetList.Currency.nonpremium) {
            addNonPremiumCurrency(-price);
        } else {
            addPremiumCurrency(-price);
        }
    }

    /**
     * Tries the telephony device id first, then ANDROID_ID, then the Wi-Fi MAC address, and
     * finally a fixed placeholder. A string equal to "null" counts as missing, the same as Java
     * null.
     */
    public static String determineDeviceIdFromContext(Context c) {
        String myDeviceId = null;
        // Try and get device id
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            myDeviceId = telephonyManager.getDeviceId();
        }
        // if that didn't work, try with android_id
        if (myDeviceId == null) {
            myDeviceId = android.provider.Settings.Secure.getString(c.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        // if that didn't work, try with connected wifi's mac address
        if (myDeviceId == null || myDeviceId.equals("null")) {
            // Only the MAC step checks for the literal string "null", because a settings lookup
            // can return that text.
            WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo != null) // could be null if no connected wifi
                myDeviceId = wifiInfo.getMacAddress();
        }
        // fall back to a placeholder id
        if (myDeviceId == null || myDeviceId.equals("null")) {
            myDeviceId = "NoDeviceId";
        }
        MLog.i(TAG, "device id = " + myDeviceId);
        return myDeviceId;
    }

    public String determineDeviceId() {
        return determineDeviceIdFromContext(this);
    }

    /**
     * Runs on whichever thread called getCharacterAssets, which is the background thread when
     * started from backgroundFetchCharacterAssets. The loaded flag is set only after
     * loadFromNetwork returns.
     */
    private void initCharacterAssets() {
        this.assets.set(new CharacterAssets());
        this.assets.get().loadFromNetwork(GlobalDID.getDeviceId());
        this.characterAssetsLoaded.set(true);
    }

    private void initFriendsList() {
        friends = new FriendsList();
    }

    /**
     * Goes through getCharacterAssets, so it may trigger the synchronous network load first.
     */
    public CharacterSprite getCharacterImage(boolean fighting) {
        return getCharacterAssets().refresh(fighting);
    }

    /**
     * Reads the opponent from NetworkPlayerObject, not from the opp field that setOpponet writes.
     */
    public Opponet getOpp() {
        return NetworkPlayerObject.get().getOpponet();
    }

    public void setOpponet(Opponet o) {
        opp.set(o);
    }

    public String getOpponetName() {
        return getOpp().getName();
    }

    public void IChallengedOpponent() {
        didIStartFight.set(true);
    }

    public void IGotChallengedByOpponent() {
        didIStartFight.set(false);
    }

    public boolean didIStartMostRecentFight() {
        return didIStartFight.get();
    }

    /**
     * Capitalises the first character and removes the last seven. Example: a 10-character index
     * "abcdefghij" becomes "A" plus "bc", giving "Abc". The index needs at least eight characters,
     * or substring throws.
     */
    public String getOpponetGunName() {
        String gunCodeName = getOpp().getGunIndex();
        char[] firstLetterCapitalized = { Character.toUpperCase(gunCodeName.charAt(0))};
        gunCodeName = gunCodeName.substring(1, gunCodeName.length() - 7);
        return String.valueOf(firstLetterCapitalized) + gunCodeName;
    }

    /**
     * Only the Premium and nonPremium reward types change a balance; any other currency type is
     * logged and otherwise ignored.
     */
    public void AddNotificationReward(Reward r) {
        CurrencyType rewardType = r.type;
        int amount = r.amount;
        switch (rewardType) {
            case Premium:
                addPremiumCurrency(amount);
                break;case
                    nonPremium:
                addNonPremiumCurrency(amount);
                break;
            default:break;

        }
        MLog.i(TAG, "Adding Reward: "+ r.toString());
    }

    public String getOpponetGunIndex() {
        return getOpp().getGunIndex();
    }

    /**
     * Uses the gun asset's current image index to find the entry in the gun asset list and returns
     * that entry's name.
     */
    public String getPlayerGunName() {

        CharacterAssets assets = getCharacterAssets();
        Asset gun = assets.getAsset(AssetType.tGun);
        AssetListItem item = AssetList.getAssetListItemTree(AssetType.tGun).get(gun.getCurrentImageIndex());
        return item.name;
    }

    public void setFriendsOrStrangers(player_type type) {
        strangersOrFriends.set(type);
    }

    public player_type getFriendsOrStrangers() {
        return strangersOrFriends.get();
    }

    public StatsBarLayer.Tab getCurrentTab() {
        return currentTab.get();
    }

    public void setCurrentTab(StatsBarLayer.Tab t) {
        currentTab.set(t);
    }

    /**
     * Static, so the flag is shared process-wide and stays true for the life of the process once
     * the splash finishes.
     */
    private static final AtomicBoolean splashdone = new AtomicBoolean(false);

    public void setSplashDone() {
        splashdone.set(true);
    }

    public boolean splashDone() {
        return splashdone.get();
    }

    public void setInviteKey(String s) {
        MLog.i(TAG, "invite key = " + s);
        inviteKey.set(s);
    }

    public String getInviteKey() {
        return inviteKey.get();
    }

    public void setNewRewards(Object rewardsFromJSONObject) {

    }

    public void getNewRewards() {

    }

    /**
     * All three fields are read before any setter runs, so a missing or non-integer field means
     * nothing is written. Each setter also pushes its value to the server.
     */
    public void setStatsFromJSON(JSONObject jsonObject) {
        MLog.i(TAG, "setting stats from json");
        int level, gold, coins;
        try {
            level = jsonObject.getInt("level");
            gold = jsonObject.getInt("gold");
            coins = jsonObject.getInt("coins");
            MLog.i(TAG, "level = " + String.valueOf(level) + " gold = " + String.valueOf(gold) + " coins = " + String.valueOf(coins));
            setLevel(level);
            setGold(gold);
            setCoins(coins);
        } catch (Exception e) {
            StopDebugException.error("error getting stats from json", e);
        }
    }

    public void setNotificationActivity(NotificationActivity instance) {
        notAc.set(instance);
    }

    public NotificationActivity getNotificationActivity() {

        return notAc.get();
    }

    /**
     * Unlike AddNotificationReward, every type other than Premium is credited as non-premium
     * currency.
     */
    public void addNewReward(Reward rw) {

        if (rw.type == CurrencyType.Premium) {
            MLog.i(TAG, "adding " + String.valueOf(rw.amount) + " gold bars");
            addPremiumCurrency(rw.amount);
        } else {
            MLog.i(TAG, "adding " + String.valueOf(rw.amount) + " coins");
            addNonPremiumCurrency(rw.amount);
        }
    }

    /**
     * Creates an empty history on first access and returns the same one after that.
     */
    public ConversationHistory getConversationHistory() {
        if (conversationHistory == null) {
            conversationHistory = new AtomicReference<ConversationHistory>(new ConversationHistory());
        }
        return conversationHistory.get();
    }

    public Conversation getCurrentConversation() {
        if (conversation == null) {
            conversation = new AtomicReference<Conversation>(new Conversation());
        }
        return conversation.get();
    }

    /**
     * If no reference exists yet, a throwaway Conversation is created and then immediately
     * replaced by convo.
     */
    public void setCurrentConversation(Conversation convo) {
        if (conversation == null) {
            conversation = new AtomicReference<Conversation>(new Conversation());
        }
        conversation.set(convo);
    }

    public String getOpponentDid() {
        return getOpp().getDid();
    }

    /**
     * Returns null until setStoredOppUserData has been called.
     */
    public HashMap<String, String> getStoredOppUserData() {
        return oppUserData.get() == null ? null : oppUserData.get();
    }

    public void setStoredOppUserData(HashMap<String, String> ud) {
        oppUserData.set(ud);
    }

    public int getNumMessages() {
        return getSharedPrefs().getInt(numMessagesKey, 0);
    }

    public void setNumMessages(int n) {
        getSharedPrefs().edit().putInt(numMessagesKey, n).commit();
    }

    public void setUnreadMessagesAvailable() {
        unreadMessagesAvailable.set(true);
    }

    public void setAllCurrentMessagesRead() {
        unreadMessagesAvailable.set(false);
    }

    public boolean getWhetherUnreadMessagesAvailable() {
        return unreadMessagesAvailable.get();
    }

    public String getOpponentDid_TEMP() {
        return opponentDID.get();
    }

    public void setOpponentDid_TEMP(String did) {
        opponentDID.set(did);
    }

    /**
     * The last character is treated as a currency suffix: "g" in either case means premium, and
     * any other character means non-premium. The rest must parse as an int. Example: "250g" adds
     * 250 premium and "100c" adds 100 non-premium. Empty or malformed input goes to
     * StopDebugException.error.
     */
    public void addRewardFromString(String reward) {
        int reward_;
        boolean isGold = false;
        try {
            if (reward.substring(reward.length() - 1, reward.length()).equalsIgnoreCase("g")) {
                isGold = true;
            }
            reward_ = Integer.valueOf(reward
                    .substring(0, reward.length() - 1));
            if (isGold) {
                this.addPremiumCurrency(reward_);
            } else {
                this.addNonPremiumCurrency(reward_);
            }
        } catch (Exception e) {
            StopDebugException.error("COULDNT PARSE LOTTO REWARD", e);
        }

    }

    /**
     * Defaults to 3 spins when nothing has been stored.
     */
    public int getSpinsRemaining() {
        return getSharedPrefs().getInt(spinKey, 3);
    }

    public void setSpinsRemaining(int s) {
        getSharedPrefs().edit().putInt(spinKey, s).commit();
    }

    public void addSpins(int s) {
        setSpinsRemaining(getSpinsRemaining() + s);
    }

    /**
     * Returns true when more than 86,400,000 ms (24 hours) have passed since the stored launch
     * time, and also on the very first call since the default is 0. It then stores the current
     * time but leaves the spin count unchanged.
     */
    public boolean updateSpinsPerDay() {
        long lastSlotLaunch = getSharedPrefs().getLong(slotLaunch, 0);
        boolean newDay = false;
        if(System.currentTimeMillis() - lastSlotLaunch > 24 * 60 * 60 * 1000) {
            getSharedPrefs().edit().putLong(slotLaunch, System.currentTimeMillis()).commit();
            newDay = true;
        }
        return newDay;
    }
}
