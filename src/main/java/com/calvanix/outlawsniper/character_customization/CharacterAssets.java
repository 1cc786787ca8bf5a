/*
 * Keeps one selectable part per avatar slot (gun, clothing, hair, face and so on) plus a list of
 * consumable items, and turns the chosen parts into cached character sprites. Each inner Asset
 * reads its slot's frame tree from AssetList, records the frame currently worn in
 * currentImageIndex, and keeps owned frames in purchasedItemIndexes, one entry per owned unit.
 * loadFromNetwork fetches the character and consumable JSON from the server and fills those lists.
 * The save, put-on, remove and gun methods send fire-and-forget requests whose callbacks ignore
 * the response. After the worn frames change, refreshSprite or refreshFightingSprite must be
 * called so getSpriteNode rebuilds its cached sprites.
 */
package com.calvanix.outlawsniper.character_customization;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GunInfo;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.netserv3g.WebCallBack;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.json.JSONException;
import org.json.JSONObject;

public class CharacterAssets {
	static String TAG = "CharacterAssets";

	/**
	 * The constant names double as the wire strings sent to and read from the server; myGuns has
	 * no slot object here, so getAsset and both setAsset dispatches give null or false for it.
	 */
	public enum AssetType {
		tGun, myGuns, tHat, tJacketFront, tJacketBack, tNeckwear, tVest, tSuspenders, tShirt, tBelt, tGloves,
		tBoots, tPants, tHair, tEyewear, tFacialHair, tMouth, tBody, tFace, tItem
	}

	public enum ItemState {
		available, used
	}

	/**
	 * Lazily built caches for the idle and fighting poses; null means the next getSpriteNode call
	 * rebuilds from the current frames.
	 */
	CharacterSprite characterSprite = null;
	CharacterSprite characterSpriteFighting = null;
	Context context;
	AppState app;

	/**
	 * One object per slot, all created by init(); the setAsset and getAsset switches map each
	 * AssetType to the matching field.
	 */
	Gun gun = null;
	Hat hat = null;
	JacketFront jacketFront = null;
	JacketBack jacketBack = null;
	Neckwear neckwear = null;
	Vest vest = null;
	Suspenders suspenders = null;
	Shirt shirt = null;
	Belt belt = null;
	Gloves gloves = null;
	Boots boots = null;
	Pants pants = null;
	Hair hair = null;
	Eyewear eyewear = null;
	FacialHair facialHair = null;
	Body body = null;
	Mouth mouth = null;
	Face face = null;
	SpecialItemList items = null;

	/**
	 * Every slot starts on the default frame AssetList gives for its type, and no purchases are
	 * recorded.
	 */
	public CharacterAssets() {
		this.init();
	}

	CharacterAssets(Context context, String gun, String hat, String unusedAsset, String jacketFront,
			String jacketBack, String neckwear, String vest, String suspenders, String shirt, String belt,
			String gloves, String boots, String pants, String hair, String eyewear, String facialHair,
			String mouth, String body, String face, String specialItems2) {
		// Slots are created with defaults first, so a string that setAsset rejects (null or absent
		// from the slot's frame tree) leaves that slot on its default frame instead of failing.
		this.init();

		// need to make sure these are not null
		this.setAsset(this.gun, gun);
		this.setAsset(this.hat, hat);
		this.setAsset(this.jacketFront, jacketFront);
		this.setAsset(this.jacketBack, jacketBack);
		this.setAsset(this.neckwear, neckwear);
		this.setAsset(this.vest, vest);
		this.setAsset(this.suspenders, suspenders);
		this.setAsset(this.shirt, shirt);
		this.setAsset(this.belt, belt);
		this.setAsset(this.gloves, gloves);
		this.setAsset(this.boots, boots);
		this.setAsset(this.pants, pants);
		this.setAsset(this.hair, hair);
		this.setAsset(this.eyewear, eyewear);
		this.setAsset(this.facialHair, facialHair);
		this.setAsset(this.mouth, mouth);
		this.setAsset(this.body, body);
		this.setAsset(this.face, face);
	}

	/**
	 * Reads the application and context from the cocos2d director, so the director's activity must
	 * exist before any CharacterAssets is built.
	 */
	private void init() {
		app = (AppState) CCDirector.theApp.getApplicationContext();
		context = CCDirector.theApp;
		gun = new Gun();
		hat = new Hat();
		jacketFront = new JacketFront();
		jacketBack = new JacketBack();
		neckwear = new Neckwear();
		vest = new Vest();
		suspenders = new Suspenders();
		shirt = new Shirt();
		belt = new Belt();
		gloves = new Gloves();
		boots = new Boots();
		pants = new Pants();
		hair = new Hair();
		eyewear = new Eyewear();
		facialHair = new FacialHair();
		body = new Body();
		mouth = new Mouth();
		face = new Face();
		items = new SpecialItemList();
	}

	// return sprite with current body graphics. if graphics changed, need to reset this, - which is
	// done by refereshSprite(), causing it to be null, and then remade, when called.
	public CharacterSprite getSpriteNode(boolean nowFighting) {
		// Both poses are built on demand even when only one is requested, each using the gun type
		// derived from the current gun frame.
		if (characterSprite == null)
			characterSprite = CharacterSprite.makeCharacterSprite(this, false,
					GunInfo.getGunTypeFromAsset(gun));
		if (characterSpriteFighting == null)
			characterSpriteFighting = CharacterSprite.makeCharacterSprite(this, true,
					GunInfo.getGunTypeFromAsset(gun));

		// Both sprites are made visible on every call, including the one not returned.
		characterSprite.setVisible(true);
		characterSpriteFighting.setVisible(true);

		if (nowFighting)
			return characterSpriteFighting;
		else
			return characterSprite;
	}

	// call when something in player model changes
	public CharacterSprite refreshFightingSprite() {
		// Only clears the cache; the sprite returned here is a separate new instance, and the next
		// getSpriteNode(true) builds yet another one for the cache.
		characterSpriteFighting = null;
		return CharacterSprite.makeCharacterSprite(this, true, GunInfo.getGunTypeFromAsset(gun));
	}

	public CharacterSprite refreshSprite() {
		// As with the fighting sprite, the returned sprite is not stored; the cache is simply
		// emptied so getSpriteNode(false) rebuilds it.
		characterSprite = null;
		return CharacterSprite.makeCharacterSprite(this, false, GunInfo.getGunTypeFromAsset(gun));
	}

	public CharacterSprite refresh(boolean nowFighting) {
		if (nowFighting)
			return refreshFightingSprite();
		else
			return refreshSprite();
	}

	/**
	 * Base for every slot: it maps frame names to AssetListItem entries, tracks the worn frame,
	 * and records owned frames; the network calls it makes go through the enclosing
	 * CharacterAssets.
	 */
	public class Asset {
		protected String fullGunName;
		/**
		 * Keys are the frame names used everywhere as an index; the constructors replace this
		 * initial empty map with the tree from AssetList, which can be null.
		 */
		public TreeMap<String, AssetListItem> spriteFrameIds = new TreeMap<String, AssetListItem>();
		public String[] buttonImageIds = new String[] {}; // all image resources loaded in this asset.
		public String assetNamePrefix = null;
		public boolean optional = false;
		int firstItemNum = 1;
		int lastItemNum = 2;// uses these values to return a random asset (index of allowable values
												// in assets)
		public AssetType type;
		protected String currentImageIndex;// text used in spriteFrameIds index
		/**
		 * May hold the same frame several times; for consumables the number of copies is the owned
		 * quantity counted by returnOwnedQuantityGivenFrameName.
		 */
		ArrayList<String> purchasedItemIndexes;

		/**
		 * Optional slots may pick index 0 in getRandomIndex, while required slots start at 1;
		 * lastItemNum is the number of frames in the tree.
		 */
		Asset(AssetType assetType, boolean isOptional, String prefix) {
			spriteFrameIds = AssetList.getAssetListItemTree(assetType);
			type = assetType;
			optional = isOptional;
			if (isOptional)
				firstItemNum = 0;
			assetNamePrefix = prefix;
			currentImageIndex = AssetList.getDefaultFrame(type);
			TreeMap<String, AssetListItem> tempAssets = AssetList.getAssetListItemTree(type);
			// A type with no frame tree gets lastItemNum 0, and then getRandomIndex cannot be used
			// for it.
			if (tempAssets == null)
				lastItemNum = 0;
			else
				lastItemNum = tempAssets.keySet().size();
			purchasedItemIndexes = new ArrayList<String>();
		}

		/**
		 * Unlike the other constructor, this one stores the caller's list object itself, so later
		 * adds and removes show in both places.
		 */
		Asset(AssetType assetType, boolean isOptional, ArrayList<String> indexes, String prefix) {
			spriteFrameIds = AssetList.getAssetListItemTree(assetType);
			type = assetType;
			optional = isOptional;
			assetNamePrefix = prefix;
			currentImageIndex = AssetList.getDefaultFrame(type);// text used in spriteFrameIds index
			if (isOptional)
				firstItemNum = 0;
			lastItemNum = AssetList.getAssetListItemTree(type).keySet().size();
			purchasedItemIndexes = indexes;
		}

		// set without regard to purchase data
		public String setIndexWithoutSavingToNetwork(String index) {
			// Changes only local state and returns the previous frame so the caller can restore
			// it.
			String oldIndex = currentImageIndex;
			currentImageIndex = index;
			return oldIndex;
		}

		/**
		 * Builds a frame name from the prefix and a random number instead of picking a key from
		 * the tree, so it assumes frames are numbered consecutively; Random.nextInt throws when
		 * lastItemNum is 1 or less.
		 */
		public String getRandomIndex() {
			Random numGenerator = new Random();
			int optionalBound = 0;
			if ((type == AssetType.tPants) || (type == AssetType.tShirt))
				optionalBound = 1;
			// nextInt gives 0..lastItemNum-2; for an optional hat with 5 frames that is 0..3, so
			// "hat_00.png" to "hat_03.png", while pants or shirt add 1 to give 1..4.
			int nextRand = numGenerator.nextInt(lastItemNum - 1) + firstItemNum + optionalBound;
			String optionalZero = "";
			// Single-digit numbers are zero-padded, so 7 becomes "07" and 12 stays "12".
			if (nextRand < 10)
				optionalZero = "0";
			return assetNamePrefix + "_" + optionalZero + String.valueOf(nextRand) + ".png";
		}

		/**
		 * Counts down from the given level to 1 and returns "button_" plus the first key, in tree
		 * order, whose item is at that level and whose sprite frame lacks "00"; e.g. asked for
		 * level 3 with nothing qualifying at 3, a level-2 match is returned, and null if no level
		 * matches.
		 */
		public String getFrameAtGivenLevelOrReturnNull(int level) {
			Set<String> keySet = AssetList.getAssetListItemTree(type).keySet();
			String[] keyArray = keySet.toArray(new String[keySet.size()]);
			MLog.i(TAG, "searching for asset: " + assetNamePrefix + ", with level: " + String.valueOf(level));
			for (; level != 0; level--)
				for (int i = 0; i < keyArray.length; i++) {
					AssetListItem item = AssetList.getAssetListItemTree(type).get(keyArray[i]);
					if (item.level == level) {
						if (item.spriteFrame.contains("00") == false)
							return "button_" + keyArray[i];
						MLog.i(TAG, "sprite frame = " + item.spriteFrame);
					}
				}
			return null;
		}

		/**
		 * With a frame already worn, the server is told to remove it and put on the new one;
		 * otherwise only the put-on request is sent. The local index changes whether or not those
		 * requests succeed.
		 */
		public void setIndexAndSaveToNetwork(String newIndex) {
			if (currentImageIndex != null)
				replaceAssetOnNetwork(type, currentImageIndex, newIndex);
			else
				setAssetCurrentlyOnAvatar(type, newIndex, app.getDeviceId_2());
			currentImageIndex = newIndex;
		}

		public String getCurrentImageIndex() {
			return currentImageIndex;
		}

		public void setPurchasedIndexes(ArrayList<String> pI) {
			purchasedItemIndexes = pI;
		}

		public void addPurchasedFrameName(String imageResourceId) {
			MLog.i(TAG, "adding purchased item f");
			purchasedItemIndexes.add(imageResourceId);
		}

		/**
		 * saveGunToNetwork always returns true, so the logged value does not reflect the server's
		 * answer.
		 */
		public void saveGun(String frameName, String did, Hashtable<String, String> d) {
			boolean saved = saveGunToNetwork(frameName, did, d);
			Log.i(TAG, "saved : " + saved);

		}
		
		public void deleteGun(String frameName, String did) {
			boolean saved = deleteGunFromNetwork(frameName, did);
			Log.i(TAG, "deleted : " + saved);

		}

		/**
		 * Records the purchase locally, then sends the slot's quantity: always "1" for normal
		 * items, and for special items the count after adding or removing one copy.
		 */
		public void addPurchasedItemIndexAndSaveToNetwork(String frameName, boolean specialItem,
				boolean decrement) {
			int ownedQ = 1;
			if (specialItem) {
				if (decrement) {
					Log.i(TAG, "decrement item : " + frameName);
					// ArrayList.remove(Object) drops only the first matching copy, so with two
					// copies one remains and "1" is sent.
					purchasedItemIndexes.remove(frameName);
				} else
					purchasedItemIndexes.add(frameName);
				// The recount goes through returnOwnedQuantityGivenFrameName, so a default or free
				// consumable always reports 1 here.
				ownedQ = returnOwnedQuantityGivenFrameName(frameName);
			} else
				purchasedItemIndexes.add(frameName);
			
			String ownedQ_s = String.valueOf(ownedQ);
			Log.i(TAG, "decrement ownedQ_s : " + ownedQ_s);

			saveAssetToNetwork(type, frameName, app.getDeviceId_2(), ownedQ_s);
		}

		//// item specific

		public int returnActiveQuantityGivenFrameName(String itemResource) {
			// Counts case-insensitive matches in the app's list of special items, which is
			// separate from this slot's purchase list.
			int quantity = 0;
			for (String item : app.getSpecialItems()) {
				if (item.toString().equalsIgnoreCase(itemResource)) {
					Log.i(TAG, "item.toString()  : " + item.toString());
					quantity++;
				}
			}
			return quantity;
		}

		public int returnOwnedQuantityGivenFrameName(String itemResource) {
			// Counts case-insensitive matches among the recorded purchases, one per owned copy.
			int quantity = 0;
			for (Object item : purchasedItemIndexes.toArray()) {
				if (item.toString().equalsIgnoreCase(itemResource)) {
					Log.i(TAG, "item.toString()  : " + item.toString());
					quantity++;
				}
			}
			Log.i(TAG, "quantity! init" + quantity);

			// default or free items always count as owned once
			if (AssetList.getDefaultFrame(type).equalsIgnoreCase(itemResource) || isFree(itemResource))
				quantity = 1;
			// Because the default-or-free rule replaces the count, a free item recorded three
			// times still returns 1, not 3.
			Log.i(TAG, "quantity! post" + quantity);
			return quantity;
		}

		/**
		 * Walks the slot's frame tree in key order and returns button sprite ids, not frame names,
		 * for every frame owned, free, or default.
		 */
		public ArrayList<String> getPurchasaedListGivenType() {
			ArrayList<String> purchasedItems = new ArrayList<String>();
			TreeMap<String, AssetListItem> itemMap = AssetList.getAssetListItemTree(type);
			for (Map.Entry<String, AssetListItem> entry : itemMap.entrySet()) {
				String key = entry.getKey();
				String spriteButtonName = itemMap.get(key).buttonSpriteId;
				if (returnOwnedQuantityGivenFrameName(key) > 0 || isFree(key) || isDefault(key))
					purchasedItems.add(spriteButtonName);
			}
			return purchasedItems;
		}
		
		/**
		 * Free means both the gold price and the jewel price that AssetList gives are zero.
		 */
		public boolean isFree(String itemResource) {
			return (AssetList.getAssetPriceGold(type, itemResource) == 0) && (AssetList.getAssetPriceJewels(type, itemResource) == 0 );
		}
		
		public boolean isDefault(String itemResource) {
			return AssetList.getDefaultFrame(type).equalsIgnoreCase(itemResource);
		}

		public CCSprite getCCSprite() {
			CCSprite cs;
			if (currentImageIndex == null)
				cs = null;
			else {
				// Tags the sprite with this slot's AssetType as user data; a worn index that is
				// not in spriteFrameIds would make the lookup return null here.
				cs = CCSprite.sprite(spriteFrameIds.get(currentImageIndex).spriteFrame, true);
				cs.setUserData(type);
			}
			return cs;
		}

		public CCSprite getCCSprite(boolean alt) {
			CCSprite sprite;
			if (alt) {
				if (currentImageIndex == null)
					sprite = null;
				else {
					String spriteName = spriteFrameIds.get(currentImageIndex).spriteFrame;
					// Drops the last four characters, the ".png" extension, and adds "_alt.png",
					// so "hat_03.png" becomes "hat_03_alt.png".
					spriteName = spriteName.substring(0, spriteName.length() - 4);
					sprite = CCSprite.sprite(spriteName + "_alt.png", true);
					sprite.setUserData(type);
				}
			} else
				sprite = getCCSprite();
			return sprite;
		}

	}

	/**
	 * Each slot subclass only fixes its type, whether the slot may be empty (optional), and the
	 * file-name prefix getRandomIndex uses.
	 */
	public class Gun extends Asset {
		Gun() {
			super(AssetType.tGun, false, "gun");
		}
	}

	class Hat extends Asset {
		Hat() {
			super(AssetType.tHat, true, "hat");
		}
	}

	class JacketFront extends Asset {
		String prefix = "jacket";

		JacketFront() {
			super(AssetType.tJacketFront, true, "jacket");
		}
	}

	class JacketBack extends Asset {
		JacketBack() {
			super(AssetType.tJacketBack, true, "jacket");
		}
	}

	class Neckwear extends Asset {
		Neckwear() {
			super(AssetType.tNeckwear, true, "neck");
		}
	}

	class Vest extends Asset {
		Vest() {
			super(AssetType.tVest, true, "vest");
		}
	}

	class Suspenders extends Asset {
		Suspenders() {
			super(AssetType.tSuspenders, true, "suspenders");
		}
	}

	class Shirt extends Asset {
		Shirt() {
			super(AssetType.tShirt, true, "shirt");
		}
	}

	class Belt extends Asset {
		Belt() {
			super(AssetType.tBelt, true, "belt");
		}
	}

	class Gloves extends Asset {
		Gloves() {
			super(AssetType.tGloves, true, "gloves");
		}
	}

	class Pants extends Asset {
		Pants() {
			super(AssetType.tPants, true, "pants");
		}
	}

	class Boots extends Asset {
		Boots() {
			super(AssetType.tBoots, true, "boots");
		}
	}

	class Hair extends Asset {
		Hair() {
			super(AssetType.tHair, true, "hair");
		}
	}

	class Eyewear extends Asset {
		Eyewear() {
			super(AssetType.tEyewear, true, "glasses");
		}
	}

	class FacialHair extends Asset {
		FacialHair() {
			super(AssetType.tFacialHair, true, "facial_hair");
		}
	}

	class Mouth extends Asset {
		Mouth() {
			super(AssetType.tMouth, false, "mouth");
		}
	}

	class Body extends Asset {
		Body() {
			super(AssetType.tBody, false, "body_base");
		}
	}

	class Face extends Asset {
		Face() {
			super(AssetType.tFace, false, "eyes_nose");
		}
	}

	/**
	 * Besides the owned-item list inherited from Asset, keeps a separate queue of items made
	 * available for use, capped at four.
	 */
	public class SpecialItemList extends Asset {
		Queue<String> available_items = new LinkedList<String>();

		SpecialItemList() {
			super(AssetType.tItem, true, "item");
		}

		// keeps at most four items; returns the oldest one if it was dropped
		public String addItem(String itemName) {
			String oldItem = null;
			// Eviction happens before the duplicate check, so with A,B,C,D queued, adding B
			// removes and returns A and does not add B, leaving three.
			if (available_items.size() >= 4) {
				oldItem = available_items.remove();
			}
			if (!available_items.contains(itemName))
				available_items.add(itemName);
			return oldItem;
		}

		public boolean removeItem(String itemToRemove) {
			return available_items.remove(itemToRemove);
		}

		/**
		 * Returns the live queue, so callers' changes alter this list directly.
		 */
		public Queue<String> getAvailableItems() {
			return available_items;
		}

		public class ItemNameAndState {
			public String item;
			public ItemState state;
		}

	}

	// END ASSET TYPES/////////////////////////////////////////////////////////////////////////////

	public String getStringFromAssetType(AssetType type) {
		// Produces the same strings getAssetTypeFromString accepts; myGuns falls to the default
		// and becomes "tUnknown".
		String ats;
		switch (type) {
		case tGun:
			ats = "tGun";
			break;
		case tHat:
			ats = "tHat";
			break;
		case tJacketFront:
			ats = "tJacketFront";
			break;
		case tJacketBack:
			ats = "tJacketBack";
			break;
		case tNeckwear:
			ats = "tNeckwear";
			break;
		case tVest:
			ats = "tVest";
			break;
		case tSuspenders:
			ats = "tSuspenders";
			break;
		case tShirt:
			ats = "tShirt";
			break;
		case tBelt:
			ats = "tBelt";
			break;
		case tGloves:
			ats = "tGloves";
			break;
		case tBoots:
			ats = "tBoots";
			break;
		case tPants:
			ats = "tPants";
			break;
		case tHair:
			ats = "tHair";
			break;
		case tEyewear:
			ats = "tEyewear";
			break;
		case tFacialHair:
			ats = "tFacialHair";
			break;
		case tMouth:
			ats = "tMouth";
			break;
		case tBody:
			ats = "tBody";
			break;
		case tFace:
			ats = "tFace";
			break;
		case tItem:
			ats = "tItem";
			break;
		default:
			ats = "tUnknown";
			break;
		}
		return ats;
	}

	public static AssetType getAssetTypeFromString(String at) {
		AssetType type;
		// Exact, case-sensitive match; any other string, including "tUnknown", gives null.
		if (at.contentEquals("tGun"))
			type = AssetType.tGun;
		else if (at.contentEquals("tHat"))
			type = AssetType.tHat;
		else if (at.contentEquals("tJacketFront"))
			type = AssetType.tJacketFront;
		else if (at.contentEquals("tJacketBack"))
			type = AssetType.tJacketBack;
		else if (at.contentEquals("tNeckwear"))
			type = AssetType.tNeckwear;
		else if (at.contentEquals("tVest"))
			type = AssetType.tVest;
		else if (at.contentEquals("tSuspenders"))
			type = AssetType.tSuspenders;
		else if (at.contentEquals("tShirt"))
			type = AssetType.tShirt;
		else if (at.contentEquals("tBelt"))
			type = AssetType.tBelt;
		else if (at.contentEquals("tGloves"))
			type = AssetType.tGloves;
		else if (at.contentEquals("tBoots"))
			type = AssetType.tBoots;
		else if (at.contentEquals("tPants"))
			type = AssetType.tPants;
		else if (at.contentEquals("tHair"))
			type = AssetType.tHair;
		else if (at.contentEquals("tEyewear"))
			type = AssetType.tEyewear;
		else if (at.contentEquals("tFacialHair"))
			type = AssetType.tFacialHair;
		else if (at.contentEquals("tMouth"))
			type = AssetType.tMouth;
		else if (at.contentEquals("tBody"))
			type = AssetType.tBody;
		else if (at.contentEquals("tFace"))
			type = AssetType.tFace;
		else if (at.contentEquals("tItem"))
			type = AssetType.tItem;
		else
			type = null;
		return type;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public boolean loadFromJsonObject(JSONObject playerAssets) {
		// Expects {typeName: {frameName: state}}; a null object or one holding a "netfail" key
		// counts as a failed load.
		if (playerAssets == null) {
			return false;
		} else if (playerAssets.has("netfail"))
			return false;
		MLog.d(TAG, "playerassets " + playerAssets);
		try {
			for (Iterator<String> assetTypeKeys = playerAssets.keys(); assetTypeKeys.hasNext();) {// finds tGun
																																														// tPants etc
				String assetType = assetTypeKeys.next();// get keys (names of assets)
				JSONObject assetsOwned = null;
				try {
					// A type whose value is not a JSON object is reported and ends the whole load
					// with false, but slots filled from earlier keys keep their changes.
					assetsOwned = playerAssets.getJSONObject(assetType);
				} catch (JSONException e) {
					String logThis = "playerAssets " + playerAssets + "assetType " + assetType;
					Options.reportErrorWithLog(e, logThis);
				}
				if (assetsOwned == null)
					return false;
				for (Iterator<String> assetValues = assetsOwned.keys(); assetValues.hasNext();) {// finds
																																													// frame names
																																													// of this type
					String assetValue = assetValues.next();
					AssetType at = getAssetTypeFromString(assetType);
					Log.i(TAG, "assetValue: " + assetValue);
					Asset asset = getAsset(at);
					// Every listed frame counts as owned, whether or not it is worn.
					asset.addPurchasedFrameName(assetValue);// add this to inventory.
					String onOff = assetsOwned.getString(assetValue);
					// Only "on" frames are worn, and setAsset still rejects names missing from the
					// slot's tree; if several frames of one type are "on", the last one iterated
					// wins.
					if (onOff.contentEquals("on")) {
						MLog.i(TAG, "settings asset: " + at.toString() + ", value: " + assetValue);
						setAsset(at, assetValue);
					}
				}
			}
			return true;
		} catch (JSONException e) {
			Options.reportError(e);
			return false;
		}
	}
	
	
	/**
	 * Returns null for a null or "netfail" response; otherwise one button sprite per saved gun,
	 * followed by the built-in gun, so a successful load is never empty.
	 */
	public static ArrayList<CCSprite> loadGunsFromJsonObject(JSONObject gunAssets){
		MLog.d(TAG, "assetTypeKeys 0 "+ gunAssets);
		ArrayList<CCSprite> myGunsArr = new ArrayList<CCSprite>();	
		if (gunAssets == null) {
			return null;
		} else if (gunAssets.has("netfail"))
			return null;
		Iterator<String> assetTypeKeys = gunAssets.keys();
		MLog.d(TAG, "assetTypeKeys " + assetTypeKeys);
		while (assetTypeKeys.hasNext()) {
			String gunFrame = assetTypeKeys.next();// get keys (names of assets)
			Hashtable<String, String> gunData = null;
			try {
				// Each value is itself a JSON string, parsed by Gson into a flat string-to-string
				// table that becomes the sprite's user data.
				String jString = (String) gunAssets.get(gunFrame);
				Gson gson = new Gson();	
				Type typeOfGunData = new TypeToken<Hashtable<String, String>>() {}.getType();
				gunData = gson.fromJson(jString, typeOfGunData);
				Log.i(TAG, "gunDataxxx : " + gunData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String gunName = gunData.get("frameName");
			// The button image name is built from the gun's "frameName" entry, e.g. "bandit" gives
			// "button_bandit_01.png".
			CCSprite gunSprite = CCSprite.sprite("button_" + gunName + "_01.png", true);
			gunSprite.setUserData(gunData);
			myGunsArr.add(gunSprite);
		}
				
		// build classic gun:
		Hashtable<String, String> gunData = new Hashtable<String, String>();
		// The built-in gun is added last, after the saved guns, at level 1 with no prefixes,
		// suffixes or extra effects.
		CCSprite gunSprite = CCSprite.sprite("button_bandit_01.png", true);
		gunData.put("frameName", "bandit");
		gunData.put("level", String.valueOf(1));
		gunData.put("basePre1", String.valueOf(0));
		gunData.put("poisonPre1", String.valueOf(0));
		gunData.put("explosionPre1", String.valueOf(0));
		gunData.put("basePre2", String.valueOf(0));
		gunData.put("poisonPre2", String.valueOf(0));
		gunData.put("explosionPre2", String.valueOf(0));

		gunData.put("baseSuf1", String.valueOf(0));
		gunData.put("poisonSuf1", String.valueOf(0));
		gunData.put("explosionSuf1", String.valueOf(0));
		gunData.put("baseSuf2", String.valueOf(0));
		gunData.put("poisonSuf2", String.valueOf(0));
		gunData.put("explosionSuf2", String.valueOf(0));
		// Base damage 16 is the only nonzero stat besides level.
		gunData.put("baseDamage", String.valueOf(16));
		gunData.put("addBaseDamage", String.valueOf(0));
		gunData.put("poisonDamageSpec", String.valueOf(0));
		gunData.put("explodingDamageSpec", String.valueOf(0));
		gunData.put("poisonDamageAll", String.valueOf(0));
		gunData.put("explodingDamageAll", String.valueOf(0));
		gunData.put("rare", String.valueOf(0));
		gunData.put("rarenessType", String.valueOf(0));
		Log.i(TAG, "gunDataxxx : " + gunData);
		gunSprite.setUserData(gunData);
		myGunsArr.add(gunSprite);
				
		return myGunsArr;		
	}

	public boolean loadConsumableFromJsonObject(JSONObject playerAssets) {
		AssetType at = getAssetTypeFromString("tItem");
		Asset asset = getAsset(at);
		// On the app's first consumable load every tItem frame gets three owned copies and the
		// server data is ignored; the result is always true on this path.
		if (app.isFirstConsumable()) {// hardcoded, default start to 3 items.
			int quantity = 3;
			TreeMap<String, AssetListItem> specialItemsList = AssetList.getAssetListItemTree(at);
			for (String key : specialItemsList.keySet()) {
				for (int i = 0; i < quantity; i++) {
					Log.i(TAG, "AssetListItem key : " + key);
					asset.addPurchasedFrameName(key);
				}
			}
			return true;
		} else if (playerAssets == null) {
			return false;
		} else if (playerAssets.has("netfail"))
			return false;
		MLog.d(TAG, "playerassets " + playerAssets);

		for (Iterator<String> assetTypeKeys = playerAssets.keys(); assetTypeKeys.hasNext();) {// finds consumable and quantity
			String assetValue = assetTypeKeys.next();// gets consumable;
			String qString = "0";
			try {
				qString = (String) playerAssets.get(assetValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Quantities are read as strings and negatives clamp to 0, so "5" adds five copies and
			// "-2" adds none; copies are added to whatever the list already holds.
			int quantity = Integer.valueOf(qString);
			quantity = Math.max(quantity, 0);
			Log.i(TAG, "AssetListItem q : " + assetValue + quantity);

			for (int j = 0; j < quantity; j++) {
				asset.addPurchasedFrameName(assetValue);
			}
		}

		return true;
	}

	
	
	////////////////////////////////////////////////////

	public boolean loadFromNetwork(String did) {
		// Both requests are made through MobileNetwork's jsonUrl before any parsing starts.
		String command = Options.baseUrl + "/multi/loadCharacter?did=" + did;
		JSONObject playerAssets = MobileNetwork.get().jsonUrl(command);
		String command2 = Options.baseUrl + "/multi/loadConsumables?did=" + did;
		JSONObject consumableAssets = MobileNetwork.get().jsonUrl(command2);
		// Consumables load first and their result is ignored; only the character load decides the
		// return value.
		loadConsumableFromJsonObject(consumableAssets);// add to different type of asset
		return loadFromJsonObject(playerAssets);
	}
	
	
	
	public static ArrayList<CCSprite> loadMyGuns(String did) {
			String command = Options.baseUrl + "/multi/getGuns?did=" + did;
			// Static, so guns can be fetched without a CharacterAssets instance.
			JSONObject gunAssets = MobileNetwork.get().jsonUrl(command);
			return loadGunsFromJsonObject(gunAssets);
		}


	// always returns true because it saves asynchronously
	public boolean saveAssetToNetwork(AssetType type, String frameName, String did, String quantity) {
		// Sends the type string, frame name and quantity as query parameters; the empty callback
		// means nothing here reacts to the server's reply.
		String ats = getStringFromAssetType(type);
		WebCallBack cb = new WebCallBack() {
			@Override
			public void datacallback(JSONObject data) {
			}; // no callback funciton
		};
		MobileNetwork
				.get()
				.jsonUrlWithCallback(
						Options.baseUrl + "/multi/saveAsset?did=" + did + "&ats=" + ats + "&av=" + frameName
								+ "&qu=" + quantity, cb);
		return true;
	}

	public boolean saveGunToNetwork(String frameName, String did, Hashtable<String, String> gunValues) { 
		WebCallBack cb = new WebCallBack() {
			@Override
			public void datacallback(JSONObject data) {
			}; // no callback funciton
		};
		// Hashtable.toString gives "{key=value, ...}", which is URL-encoded and sent as the gun's
		// values.
		String gunValues_s = gunValues.toString();
		MobileNetwork
				.get()
				.jsonUrlWithCallback(
						Options.baseUrl + "/multi/saveGun?did=" + did + "&gunName=" + frameName + "&gunVal=" + URLEncoder.encode(gunValues_s), cb);
		Log.i(TAG, "Options.baseUrl : " + Options.baseUrl + "/multi/saveGun?did=" + did + "&gunName=" + URLEncoder.encode(frameName) + "&gunVal=" + URLEncoder.encode(gunValues_s));
		return true;
	}

	public boolean deleteGunFromNetwork(String frameName, String did) { 
		WebCallBack cb = new WebCallBack() {
			@Override
			public void datacallback(JSONObject data) {
			}; // no callback funciton
		};
		// The frame name is placed in the request as given.
		MobileNetwork
				.get()
				.jsonUrlWithCallback(
						Options.baseUrl + "/multi/deleteGun?did=" + did + "&gunName=" + frameName, cb);
		Log.i(TAG, "deleted 2 : " + Options.baseUrl + "/multi/deleteGun?did=" + did + "&gunName=" + frameName);
		return true;
	}
	
	
	public boolean setAssetCurrentlyOnAvatar(AssetType type, String newIndex, String did) {

		String ats = getStringFromAssetType(type);

		WebCallBack cb = new WebCallBack() {
			@Override
			public void datacallback(JSONObject data) {
			}; // no callback funciton
		};
		// Puts a frame on the avatar on the server; used alone when the slot had nothing worn
		// before.
		MobileNetwork.get().jsonUrlWithCallback(
				Options.baseUrl + "/multi/putOnAsset?did=" + did + "&ats=" + ats + "&av=" + newIndex, cb);

		return true;
	}

	public boolean removeAssetFromAvatar(AssetType type, String currentImageIndex, String did) {

		String ats = getStringFromAssetType(type);

		WebCallBack cb = new WebCallBack() {
			@Override
			public void datacallback(JSONObject data) {
			}; // no callback funciton
		};
		// Takes the worn frame off the avatar on the server; the first half of a replacement.
		MobileNetwork.get().jsonUrlWithCallback(
				Options.baseUrl + "/multi/removeAsset?did=" + did + "&ats=" + ats + "&av=" + currentImageIndex,
				cb);
		return true;
	}

	public boolean replaceAssetOnNetwork(AssetType type, String currentImageIndex, String index) {
		MLog.i(TAG,"replacing asset: " + type.toString() + ", with old index: "
				+ currentImageIndex + ", now with new asset index: " + index);
		boolean ret = true;
		// The && only chains the two requests, remove then put on; since both return true, both
		// are always sent.
		ret = ret && removeAssetFromAvatar(type, currentImageIndex, app.getDeviceId_2());
		ret = ret && setAssetCurrentlyOnAvatar(type, index, app.getDeviceId_2());

		return ret;
	}

	public boolean setAsset(AssetType type, String assetValue) {
		boolean result;
		// Routes the frame name to the matching slot's setAsset(Asset, String), which checks it
		// against that slot's frame tree.
		switch (type) {
		case tGun:
			result = setAsset(gun, assetValue);
			break;
		case tHat:
			result = setAsset(hat, assetValue);
			break;
		case tJacketFront:
			result = setAsset(jacketFront, assetValue);
			break;
		case tJacketBack:
			result = setAsset(jacketBack, assetValue);
			break;
		case tNeckwear:
			result = setAsset(neckwear, assetValue);
			break;
		case tVest:
			result = setAsset(vest, assetValue);
			break;
		case tSuspenders:
			result = setAsset(suspenders, assetValue);
			break;
		case tShirt:
			result = setAsset(shirt, assetValue);
			break;
		case tBelt:
			result = setAsset(belt, assetValue);
			break;
		case tGloves:
			result = setAsset(gloves, assetValue);
			break;
		case tBoots:
			result = setAsset(boots, assetValue);
			break;
		case tPants:
			result = setAsset(pants, assetValue);
			break;
		case tHair:
			result = setAsset(hair, assetValue);
			break;
		case tEyewear:
			result = setAsset(eyewear, assetValue);
			break;
		case tFacialHair:
			result = setAsset(facialHair, assetValue);
			break;
		case tMouth:
			result = setAsset(mouth, assetValue);
			break;
		case tBody:
			result = setAsset(body, assetValue);
			break;
		case tFace:
			result = setAsset(face, assetValue);
			break;
		case tItem:
			// Consumables are never worn, so tItem is refused here even though getAsset returns
			// the items list for it.
			MLog.i(TAG, "Can't set special items like clothing assets");
			result = false;
			break;
		default:
			result = false;
		}
		return result;
	}

	public boolean setAsset(Asset asset, String index) {
		boolean set;
		// A rejected name leaves the current frame unchanged and only logs an error.
		if (IsGoodResource(asset, index)) {
			asset.currentImageIndex = index;
			set = true;
		} else {
			MLog.e(TAG, "ERROR WITH FRAME NAME: " + index + ", FOR ASSET TYPE: " + asset.type.toString());
			set = false;
		}
		return set;
	}

	public String getCurrentAsset(Asset a) {
		return a.currentImageIndex;
	}

	/**
	 * Maps a type to its slot object; myGuns and any unhandled value give null.
	 */
	public Asset getAsset(AssetType type) {
		Asset asset;
		switch (type) {
		case tGun:
			asset = gun;
			break;
		case tHat:
			asset = hat;
			break;
		case tJacketFront:
			asset = jacketFront;
			break;
		case tJacketBack:
			asset = jacketBack;
			break;
		case tNeckwear:
			asset = neckwear;
			break;
		case tVest:
			asset = vest;
			break;
		case tSuspenders:
			asset = suspenders;
			break;
		case tShirt:
			asset = shirt;
			break;
		case tBelt:
			asset = belt;
			break;
		case tGloves:
			asset = gloves;
			break;
		case tBoots:
			asset = boots;
			break;
		case tPants:
			asset = pants;
			break;
		case tHair:
			asset = hair;
			break;
		case tEyewear:
			asset = eyewear;
			break;
		case tFacialHair:
			asset = facialHair;
			break;
		case tMouth:
			asset = mouth;
			break;
		case tBody:
			asset = body;
			break;
		case tFace:
			asset = face;
			break;
		case tItem:
			asset = items;
			break;
		default:
			asset = null;
		}
		return asset;
	}

	public boolean IsGoodResource(Asset asset, String index) {
		boolean good = false;
		// True only when the slot has a frame tree, the name is not null, and the tree contains
		// that key; an AssetNotFound raised during the check also yields false.
		try {
			if (asset.spriteFrameIds == null) {
				MLog.e(TAG, "sprite fame ids are null! for asset: " + asset.type.toString());
			} else if (index != null) {
				if (asset.spriteFrameIds.containsKey(index)) {

					MLog.i(TAG, "sprite fame ids are good! for asset: " + asset.type.toString() + index);
					good = true;
				} else
					MLog.i(TAG, "sprite fame ids are bad! for asset: " + asset.type.toString() + index);
			} else
				MLog.i(TAG, "sprite fame ids are null! for asset: " + asset.type.toString() + index);
		} catch (CustomExceptionList.AssetNotFound assetNotFound) {
		}
		return good;
	}

}
