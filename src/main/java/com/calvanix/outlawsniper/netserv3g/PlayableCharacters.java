/*
 * Keeps the roster of opponent characters for one list type, keyed by did, in parallel maps: name
 * both ways, gun, bot flag, extra stats in others, and built CharacterAssets. The roster is filled
 * either from the "players" array of a JSON response or from a fixed five-bot tutorial lineup.
 * cacheAllData then builds assets for every did, and getCCSpriteNodes turns assets plus stats into
 * sorted sprite pairs, so calls must follow that order. Methods that change or read several maps
 * together synchronize on did2assets.
 */
package com.calvanix.outlawsniper.netserv3g;

import com.calvanix.outlawsniper.LevelInfo;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2d.nodes.CCDirector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayableCharacters {

	private static final String TAG = PlayableCharacters.class.getSimpleName();

	// random levels assigned to bots, so a bot keeps the same level once it has been given one
	HashMap<String, String> bots2Level = new HashMap<String, String>();

	// the master table of character names and dids
	ConcurrentHashMap<String, String> did2name = new ConcurrentHashMap<String,String>(); // {did, "name"}
	/**
	 * Reverse index of did2name. addPlayer only checks the did for duplicates, so a second did
	 * with the same name overwrites the name's entry here.
	 */
	ConcurrentHashMap<String, String> name2did = new ConcurrentHashMap<String,String>(); // {"name":did}

	// the created assets for the players, also used as the lock for this object
	public ConcurrentHashMap<String, CharacterAssets> did2assets = new ConcurrentHashMap<String,CharacterAssets>();

	// the sub-data for the characters (level, reward, ...)
	ConcurrentHashMap<String, HashMap<String, String>> others = new ConcurrentHashMap<String,HashMap<String,String>>();

	/**
	 * Gun image per did, written only by addPlayer.
	 */
	ConcurrentHashMap<String, String> did2gun = new ConcurrentHashMap<String,String>();
	ConcurrentHashMap<String, String> did2reward = new ConcurrentHashMap<String,String>();

	/**
	 * Read by cacheAllData to choose between random bot assets and assets loaded from the network.
	 */
	ConcurrentHashMap<String, Boolean> did2isbot = new ConcurrentHashMap<String,Boolean>();

	/**
	 * Only the stranger type may build the tutorial lineup; the type otherwise only changes log
	 * text.
	 */
	MainActivity.player_type type;

	public PlayableCharacters(MainActivity.player_type t){
		this.type=t;
	}

	/**
	 * @return all known dids
	 */
	public Vector<String> getAlloDids() {
		// Copies the keys into a new Vector, so later roster changes do not alter the result;
		// order is the hash map's, not insertion order.
		ConcurrentHashMap<String, String> data = did2name;
		Set<String> s = data.keySet();
		Vector<String> rs = new Vector<String>();

		Iterator<String> its = s.iterator();
		while (its.hasNext()) {
			String d = its.next();
			rs.add(d);
		}
		return rs;
	}

	/**
	 * @param did
	 * @param Name
	 * @param Level
	 * @param Reward
	 * @param gun
	 * @param isBot
	 * @return true if the new character was not a duplicate, false if it is a duplicate
	 */
	public boolean addPlayer(String did, String Name, String Level, String Reward, String gun, Boolean isBot) {
		// Only did, Name, gun and isBot are stored here; the shown callers keep level and reward
		// in others themselves, and call this while holding the did2assets lock.
		MLog.i(TAG, "adding player");

		boolean result = true;
		if (!did2name.containsKey(did)) {
			MLog.i(TAG, "putting name in did");
			did2name.put(did, Name);
			name2did.put(Name, did);
			did2gun.put(did, gun);
			did2isbot.put(did, isBot);
		} else {
			MLog.i(TAG, "not putting duplicate name in did");
			result = false;
		}
		return result;
	}

	public void clearPlayers(){
		// lock on entire object
		synchronized(did2assets){
			// others and bots2Level are left intact; getCCSpriteNodes walks did2assets, so
			// leftover others entries are not shown. The lock is reentrant, so callers that
			// already hold it can call this.
			MLog.i(TAG, "clearing dids");
			name2did.clear();
			did2name.clear();
			did2assets.clear();
			did2gun.clear();

			did2isbot.clear();
		}
	}

	/**
	 * @param did
	 */
	public void removePlayer(String did){
		synchronized(did2assets){
			MLog.i(TAG, "removing players");
			// The name is read before did2name loses the did, because it is the only way to find
			// the reverse entry in name2did.
			String name = did2name.get(did);
			if (name != null) {
				name2did.remove(name);
			}
			did2name.remove(did);
			did2assets.remove(did);
			did2gun.remove(did);

			others.remove(did);
			did2isbot.remove(did);
		}
	}

	private HashMap<String, String> getTutorialChars(int pos, boolean firstTutorialBotChallenged){
		// calling without network fallback
		return getTutorialChars(pos, firstTutorialBotChallenged, false);
	}
	/**
	 * Builds one fixed tutorial record for positions 0 to 4; a position outside that range gives
	 * an empty map, and a non-stranger list gets null.
	 */
	private HashMap<String, String> getTutorialChars(int pos, boolean firstTutorialBotChallenged, boolean networkFallback) {

		HashMap<String,String> rs;

		if (type==MainActivity.player_type.stranger) {
			rs = new HashMap<String,String>();
			// The reward put here is always that of level 1; getTutorialCharacterLineup recomputes
			// the reward from the record's level, so this value is not shown.
			String levelReward = String.valueOf(Levels.getLevelInfo("1").reward_per_win);
			String fl = "1"; // Level

			if (networkFallback) {
				int my_level = ((MainActivity)CCDirector.theApp).app.getLevel();
				// Picks a level from my_level-3 to my_level+2. With my_level 10 that is 7..12;
				// with my_level 1 it is -2..3, and each value of 2 or less gets 4 added, giving 2,
				// 3, 4, 5, 6 or 3.
				int new_level_for_bot = new Random().nextInt(6) + my_level - 3;
				if (new_level_for_bot <= 2) {
					new_level_for_bot = new_level_for_bot + 4;
				}
				fl = String.valueOf(new_level_for_bot);
				String.valueOf(Levels.getLevelInfo(fl).reward_per_win);
			}

			// The challenged lineup uses fl, which networkFallback may randomize; the other lineup
			// is always level 1. Both use the same five dids, TutorialF down to TutorialA.
			if(firstTutorialBotChallenged){

				switch(pos){
				case 0: 

					rs = fillHashFromData(rs, "Sheriff", "TutorialF", fl, levelReward, "peacemaker_01.png", "true", "null", "503", "231", "3456", "Peace maker", "983", "5", "false");   
					break;
				case 1: 

					rs = fillHashFromData(rs, "Biff Webster", "TutorialE", fl, levelReward, "peacemaker_01.png", "true", "null", "674", "385", "8756", "Peace maker", "234", "2", "false");
					break;
				case 2: 

					rs = fillHashFromData(rs, "Rip Torn", "TutorialD", fl, levelReward, "peacemaker_01.png", "true", "null", "403", "743", "2346", "Peace maker", "432", "10", "false");
					break;
				case 3: 

					rs = fillHashFromData(rs, "E Bonebrake", "TutorialC", fl, levelReward, "peacemaker_01.png", "true", "null", "546", "456", "8756", "Peace maker", "123", "2", "false");
					break;
				case 4: 

					rs = fillHashFromData(rs, "Chuck Steak", "TutorialA", fl, levelReward, "peacemaker_01.png", "true", "null", "503", "400", "6453", "Peace maker", "294", "8", "false");
					break;
				}
			}else{

				switch(pos){
				case 0:

					rs = fillHashFromData(rs, "Josh Mackanic", "TutorialF", "1", levelReward, "peacemaker_01.png", "true", "null", "765", "235", "9646", "Peace maker", "132", "4", "false");   
					break;
				case 1: 

					rs = fillHashFromData(rs, "J Thompson", "TutorialE", "1", levelReward, "peacemaker_01.png", "true", "null", "654", "975", "2546", "Peace maker", "356", "1", "false");
					break;
				case 2: 

					rs = fillHashFromData(rs, "Vince Crash", "TutorialD", "1", levelReward, "peacemaker_01.png", "true", "null", "533", "656", "8747", "Peace maker", "641", "2", "false");
					break;
				case 3: 

					rs = fillHashFromData(rs, "Evan Back", "TutorialC", "1", levelReward, "peacemaker_01.png", "true", "null", "213", "353", "3654", "Peace maker", "634", "3", "false");
					break;
				case 4: 

					rs = fillHashFromData(rs, "Johnny Steal", "TutorialA", "1", levelReward, "peacemaker_01.png", "true", "null", "954", "400", "7654", "Peace maker", "352", "2", "false");
					break;
				}
			}
		} else {
			MLog.e(TAG, "shouldn't call this method from friendslist");
			rs = null;
		}
		return rs;
	}

	/**
	 * Writes fourteen fixed keys into rs and returns the same map. The gun name goes under
	 * "gun_alias", which getTutorialCharacterLineup copies into "gun_name".
	 */
	private HashMap<String, String> fillHashFromData(HashMap<String, String> rs, String nm, String pId, String lvl, String reward, String gun, String online, String country, String experience, String gold, String coins,
			String gun_name, String fightswon, String winstreak, String friend){

		rs.put("name", nm);
		rs.put("did", pId);
		rs.put("level", lvl);
		rs.put("reward", reward);
		rs.put("gun", gun);
		rs.put("online", online);
		rs.put("country", country);
		rs.put("experience", experience);
		rs.put("gold", gold);
		rs.put("coins", coins);
		rs.put("gun_alias", gun_name);
		rs.put("fights_won", fightswon);
		rs.put("win_streak", winstreak);
		rs.put("friend", friend);
		return rs;
	}

	/**
	 * Sets up the tutorial characters and adds them to the playable dids.
	 * @return false if a level could not be looked up or this is not the stranger list
	 */
	public boolean getTutorialCharacterLineup(boolean firstTutorialBotChallenged, boolean networkFallback)
	{
		// Clearing and refilling happen under one lock, so other methods that lock did2assets see
		// either the old roster or the full new lineup.
		synchronized(did2assets){

			if (type==MainActivity.player_type.stranger) {

				clearPlayers();

				MLog.i(TAG, "getting TUTORIAL chars, first tutorial bot defeated = " + String.valueOf(firstTutorialBotChallenged));
				// Five positions, matching the cases in getTutorialChars; i is also stored as
				// "order".
				for(int i = 0; i < 5; i++){

					HashMap<String,String> rec = getTutorialChars(i, firstTutorialBotChallenged, networkFallback);

					String playerName = rec.get("name");
					String playerId = rec.get("did");
					String level = rec.get("level");
					String s = rec.get("reward");

					// Tutorial characters are typed "f" and flagged as bots, so cacheAllData gives
					// them randomized assets.
					String ptype = "f";
					Boolean isBot = true;

					String gun = rec.get("gun");
					String online = rec.get("online");
					String country = rec.get("country");

					LevelInfo level_data = Levels.getLevelInfo(level);
					if(level_data == null)
					{
						// An unknown level ends the lineup early with false, and the characters
						// already added for earlier positions stay in place.
						return false;
					}

					// The reward always comes from the level table, not from the tutorial record.
					String reward = String.valueOf(level_data.reward_per_win);

					addPlayer(playerId, playerName, level, reward, gun, isBot);
					HashMap<String, String> t = new HashMap<String, String>();
					t.put("level", level);
					t.put("type", ptype);
					t.put("gun", gun);
					t.put("reward", reward);
					t.put("online", online);
					t.put("country", country);
					t.put("order", String.valueOf(i));
					t.put("experience", rec.get("experience"));
					t.put("gold", rec.get("gold"));
					t.put("coins", rec.get("coins"));
					t.put("gun_name", rec.get("gun_alias"));
					t.put("fights_won", rec.get("fights_won"));
					t.put("win_streak", rec.get("win_streak"));
					t.put("friend", rec.get("friend"));

					others.put(playerId, t);

					MLog.d(TAG, "added " + playerName);

				}
				return true;
			}
			MLog.e(TAG,"shouldn't call this method from friendslist");
			return false;
		}
	}
	
	/**
	 * Replaces the character data with the "players" array of the given response.
	 * @param hash
	 */
	public void replacePlayableCharacters(JSONObject hash)
	{
		// The whole rebuild runs under the lock so getCCSpriteNodes and cacheAllData cannot
		// interleave with it.
		synchronized(did2assets){ 
			try { 
				MLog.i(TAG, "replacing character");
				if (this.type == MainActivity.player_type.friend) {
					MLog.i(TAG, "new hash friend = " + hash.toString());
				} else {
					MLog.i(TAG, "new hash player = " + hash.toString());
				}
				// Only others is cleared; the did maps keep old entries. Because addPlayer skips
				// known dids, a returning did keeps its earlier name and gun while its stats come
				// fresh from this response.
				others.clear();

				JSONArray players = null;
				try {
					// A missing or non-array "players" value is only logged, leaving others empty.
					players = hash.getJSONArray("players");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (players == null) {
					MLog.e(TAG, "No players!");
				} else {

					for (int i = 0; i < players.length(); i++) {
						JSONObject rec = players.getJSONObject(i);

						String playerName = rec.getString("name");

						// decode URL-encoded names, e.g. %20 back to space
						try {
							// Turns %XX sequences and '+' back into characters; a malformed
							// sequence is reported and the undecoded name is kept.
							playerName = URLDecoder.decode(playerName, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							MLog.e(TAG, "error decoding player name");
							e1.printStackTrace();
						}
						catch (IllegalArgumentException e) {
							e.printStackTrace();
							Options.reportError("Illegal argument " + playerName); // pass value
						}

						// A missing required key throws JSONException, which ends the loop at the
						// outer catch; records already processed stay added.
						String playerId = rec.getString("did");
						String level = rec.getString("level");
						String s = rec.getString("reward");

						String ptype = rec.getString("pytpe");

						String country = rec.getString("country");

						// An absent "online" value leaves the character shown as online.
						String online = "true";
						try {
							online = rec.getString("online");
						}
						catch (Exception e) {
							// keep the default
						}

						Boolean isBot = true;

						MLog.i(TAG, "ptype = " + ptype);
						String gun = rec.getString("gun");
						// Only type "p" is a real player. Any other type is a bot whose server
						// level is replaced by one near the local player's level, cached per did
						// in bots2Level so refreshes keep it. Example: my_level 8 gives 5..10.
						if (ptype.contentEquals("p")) {
							isBot = false;
						} else { // if it's a bot, randomly assign a level near our own and remember it
							if (!bots2Level.containsKey(playerId)) {
								int my_level = ((MainActivity)CCDirector.theApp).app.getLevel();
								int new_level_for_bot = new Random().nextInt(6) + my_level - 3;
								if (new_level_for_bot <= 2) { // don't allow opponent levels beneath beginner equal weapons
									new_level_for_bot = new_level_for_bot + 4;
								}
								bots2Level.put(playerId, String.valueOf(new_level_for_bot));
							}
							level = bots2Level.get(playerId);
						}
						// A level that reads as the text "null" falls back to level 5.
						if(level.equals("null"))
						{
							Options.reportError("null level " + ptype + " " + playerId + " " + players);
							level = "5"; // fallback for null levels
						}
						// A level of zero or less is replaced by a random level from 0 to 5.
						if(Integer.parseInt(level)<=0) {
							level = String.valueOf(new Random().nextInt(6));
						}

						LevelInfo level_data = Levels.getLevelInfo(level);
						String reward = String.valueOf(level_data.reward_per_win);

						addPlayer(playerId, playerName, level, reward, gun, isBot);
						HashMap<String, String> t = new HashMap<String, String>();
						t.put("level", level);
						t.put("type", ptype);
						t.put("gun", gun);
						t.put("reward", reward);
						t.put("online", online); 
						t.put("country", country);
						MLog.i(TAG, "zz-1");
						// Each stat field is required; the numbered log lines show which field was
						// reached before a missing key aborted the loop.
						t.put("experience", rec.getString("experience"));        
						MLog.i(TAG, "zz-2");
						t.put("gold", rec.getString("gold"));
						MLog.i(TAG, "zz-3");
						t.put("coins", rec.getString("coins"));
						MLog.i(TAG, "zz-4");
						t.put("gun_name", rec.getString("gun_name")); 
						MLog.i(TAG, "zz-5");
						t.put("fights_won", rec.getString("fights_won"));
						MLog.i(TAG, "zz-6");
						t.put("win_streak", rec.getString("win_streak"));
						MLog.i(TAG, "zz-7");
						t.put("friend", rec.getString("friend"));

						// getCCSpriteNodes only builds sprites for dids that have an entry here.
						others.put(playerId, t);

						MLog.d(TAG, "added " + playerName);
					}
				}
			} catch (JSONException e) {
				MLog.e(TAG, "adding failed");
				Options.reportError(e);
			}
		}
	}

	public void cacheAllData(){
		synchronized(did2assets)
		{
			// Takes the dids from did2name at the moment the lock is acquired.
			String[] playerIds = did2name.keySet().toArray(new String[ did2name.size() ]);
			MLog.i(TAG, "player id length = " + String.valueOf(playerIds.length));
			if(playerIds.length > 0){
				CharacterAssets[] ca = new CharacterAssets[playerIds.length];

				for(int i = 0; i < playerIds.length; i++){
					String did = playerIds[i];
					// Fresh assets are built for every did on each call, replacing any assets
					// cached before.
					ca[i] = new CharacterAssets();

					// bots get randomized assets, players load theirs from the network
					if ( did2isbot.get(did) ) {
						ca[i] = randomizeBotAssests( ca[i] );
					} else {
						ca[i].loadFromNetwork(did);
						MLog.i(TAG, "!jr cacheAllData did " + did);
					}
					// Stored so getAssetsForId and getCCSpriteNodes can find the assets;
					// getCCSpriteNodes returns null until at least one entry exists.
					did2assets.put(did, ca[i]);
					MLog.i(TAG, "!jr did2assets for type = " + type.toString());
				}
				MLog.i(TAG, "all done");
			}
		}
	}

	/**
	 * Randomizes a random subset of the bot's assets.
	 * @param ca
	 * @return the same assets, randomized
	 */
	public static CharacterAssets randomizeBotAssests( CharacterAssets ca )
	{
		// Twelve asset types are candidates for randomizing.
		CharacterAssets.AssetType[] randomizableAssets = {
				CharacterAssets.AssetType.tBelt, 
				CharacterAssets.AssetType.tBoots,
				CharacterAssets.AssetType.tBody,
				CharacterAssets.AssetType.tEyewear,
				CharacterAssets.AssetType.tFace,
				CharacterAssets.AssetType.tFacialHair,
				CharacterAssets.AssetType.tHair,
				CharacterAssets.AssetType.tMouth,
				CharacterAssets.AssetType.tShirt,
				CharacterAssets.AssetType.tPants,
				CharacterAssets.AssetType.tVest,
				CharacterAssets.AssetType.tHat
		};
		// create an array of the assets to randomize
		ArrayList<CharacterAssets.AssetType> assetsToRandomize = new ArrayList<CharacterAssets.AssetType>();
		Random numGenerator = new Random();

		// Each type is picked by a coin flip, so a bot gets about six randomized parts on average,
		// possibly none or all twelve.
		for (int i=0; i < randomizableAssets.length; i++) {
			if ( numGenerator.nextBoolean() ) {
				assetsToRandomize.add(randomizableAssets[i]);
			}
		}
		// randomize each of the assets in the array list
		CharacterAssets.AssetType type;
		CharacterAssets.Asset asset;
		for (int i=0; i < assetsToRandomize.size(); i++) {
			type = assetsToRandomize.get(i);		
			asset = ca.getAsset(type);
			// Changes the passed assets in place to a random index of each picked part; the same
			// object is returned.
			ca.setAsset( asset, asset.getRandomIndex() );
		}

		return ca;
	}

	public Vector<CharacterSprite[]> getCCSpriteNodes(){
		synchronized(did2assets){
			// With no cached assets the result is null, so cacheAllData must have run first.
			if(did2assets.size()>0)
			{
				if(others != null){
					// Starts with room for five entries, the tutorial lineup size, and grows as
					// needed.
					Vector<CharacterSprite[]> rs = new Vector<CharacterSprite[]>(5);
					CharacterOrderer dac = new CharacterOrderer(did2assets);
                    // The TreeMap sorts dids with CharacterOrderer, which compares only the keys.
                    TreeMap<String, CharacterAssets> did2assets_tree = new TreeMap<String, CharacterAssets>(dac); 
                    did2assets_tree.putAll(did2assets);
                    for(Map.Entry<String, CharacterAssets> s : did2assets_tree.entrySet()){
						String did = s.getKey();
						// Dids with assets but no stats in others are skipped.
						if(others.containsKey(did)){
							try {
		                        // Two sprite variants are built per character; only the first
		                        // carries the user data.
		                        CharacterSprite cs = s.getValue().getSpriteNode(false);
		                        CharacterSprite cs2 = s.getValue().getSpriteNode(true);
		                        
		                        // both sprites in one array, as the rest of the app expects
		                        CharacterSprite[] spritesArr = {cs, cs2};

								// Collects the stats stored in others plus the name from did2name
								// into one map for the sprite.
								HashMap<String, String> userData = new HashMap<String, String>();
								
								userData.put("name", did2name.get(did));
								userData.put("did", did);
								userData.put("level", others.get(did).get("level"));
								userData.put("reward", others.get(did).get("reward"));
								userData.put("type", others.get(did).get("type"));
								userData.put("gun", others.get(did).get("gun"));
								userData.put("online", others.get(did).get("online"));
								userData.put("country", others.get(did).get("country"));
								MLog.i(TAG, "aa-1");
								userData.put("experience", others.get(did).get("experience"));        
								MLog.i(TAG, "aa-2");
								userData.put("gold", others.get(did).get("gold"));
								MLog.i(TAG, "aa-3");
								userData.put("coins", others.get(did).get("coins"));
								MLog.i(TAG, "aa-4");
								userData.put("gun_name", others.get(did).get("gun_name")); 
								MLog.i(TAG, "aa-5");
								userData.put("fights_won", others.get(did).get("fights_won"));
								MLog.i(TAG, "aa-6");
								userData.put("win_streak", others.get(did).get("win_streak"));
								MLog.i(TAG, "aa-7");
								userData.put("friend", others.get(did).get("friend"));
								
								cs.setUserData(userData);
								rs.add(spritesArr);
								MLog.d(TAG, "sprite created " + s.getKey());
							} catch (Exception e) {
								Options.reportError(e); // may not be fatal, reported for tracking
							}
						}
					}
					return rs;
				}
				MLog.i(TAG, "others is null");
			}
			else
			{
				MLog.i(TAG, "did 2 assets is null");
			}
			return null;
		}
	}

	/**
	 * Accessor in thread-safe method
	 * @param odid
	 * @return
	 */
	public CharacterAssets getAssetsForId(String odid)
	{
		// Holding the lock makes the read wait until a running cacheAllData or rebuild has
		// finished.
		synchronized(did2assets)
		{
			return did2assets.get(odid);
		}
	}

	/**
	 * Sorts dids in descending character order. Example: "TutorialA" against "TutorialF" differ
	 * first at index 8; 'A' < 'F' gives 1, so A sorts after F and the tutorial lineup comes out F,
	 * E, D, C, A, matching positions 0 to 4.
	 */
	class CharacterOrderer implements Comparator{

		ConcurrentHashMap<String, CharacterAssets> base;
		public CharacterOrderer(ConcurrentHashMap<String, CharacterAssets> did2assets) {
			this.base = did2assets; 
		}

		public int compare(Object obj1, Object obj2){ 

			String f1 = (String)obj1;
			String f2 = (String)obj2;
			if(f1.equals(f2)){
				return 0;
			}else{
				for(int i = 0; i < f1.length(); i++){
					char c1 = f1.charAt(i);
					char c2 = f2.charAt(i);

					int result = compareChar(c1, c2);	
					if(result!=0){
						return result;
					} 
					else {
						// When f2 is a prefix of f1, the longer f1 sorts after it; this return
						// happens before charAt can run past the end of f2.
						if(f2.length() == i + 1){
							return 1;
						}
					}
				}
				// Reached when f1 is a prefix of f2, so the shorter string sorts first.
				return -1;
			} 
		}

		/**
		 * The signs are inverted relative to natural order, which makes the sort descending.
		 */
		int compareChar(char c1, char c2){
			if (c1>c2) 
				return -1; 
			if (c1<c2) 
				return 1; 
			return 0; 
		}  
	}
}
