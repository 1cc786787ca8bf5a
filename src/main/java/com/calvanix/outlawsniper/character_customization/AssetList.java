/*
 * Keeps a registry of customization assets per asset type, keyed by sprite name and holding
 * AssetListItem records with names, prices, levels and gun data. Each type has a public HashMap
 * that callers fill, plus a TreeMap copy that sortAssets builds with an AssetListItemComparator
 * over that same HashMap. Every public getter reads through getAssetListItemTree, i.e. the sorted
 * copies. So sortAssets has to run after the HashMaps are populated and before any lookup, and
 * again after any later change to them. getDefaultFrame supplies a fallback sprite frame for each
 * type.
 */
package com.calvanix.outlawsniper.character_customization;

import com.calvanix.outlawsniper.GunInfo;
import com.calvanix.outlawsniper.Options;

import java.util.HashMap;
import java.util.TreeMap;

public class AssetList 
{
	public static final String ImageIndexKey = "ImageIndexKey";
	public static final String AssetTypeKey = "AssetTypeKey";
	/**
	 * Key strings exposed to callers; this class itself never reads them.
	 */
	public static final String LevelUnlockedKey = "LevelUnlocked";
	
	/**
	 * Null until sortAssets runs. Each run swaps in a new TreeMap, so a reference obtained earlier
	 * keeps its old snapshot.
	 */
	public static TreeMap<String,AssetListItem> gunSpriteIds_sorted;
	public static TreeMap<String,AssetListItem> hatSpriteIds_sorted;
	public static TreeMap<String,AssetListItem> jacketFrontSpriteIds_sorted;
	public static TreeMap<String,AssetListItem> jacketBackSpriteIds_sorted;
	public static TreeMap<String,AssetListItem> neckwearSpriteIds_sorted;
	public static TreeMap<String,AssetListItem> vestSpriteIds_sorted;
	public static TreeMap<String,AssetListItem> suspendersSpriteIds_sorted;
	public static TreeMap<String,AssetListItem> shirtSpriteIds_sorted;
	public static TreeMap<String,AssetListItem> beltSpriteIds_sorted;
	public static TreeMap<String,AssetListItem> glovesSpriteIds_sorted;
	public static TreeMap<String,AssetListItem> bootsSpriteIds_sorted;
	public static TreeMap<String,AssetListItem>pantsSpriteIds_sorted;
	public static TreeMap<String,AssetListItem>hairSpriteIds_sorted;
	public static TreeMap<String,AssetListItem>eyewearSpriteIds_sorted;
	public static TreeMap<String,AssetListItem>facialHairSpriteIds_sorted;
	public static TreeMap<String,AssetListItem>mouthSpriteIds_sorted;
	public static TreeMap<String,AssetListItem>bodySpriteIds_sorted;
	public static TreeMap<String,AssetListItem>faceSpriteIds_sorted;
	public static TreeMap<String,AssetListItem>specialItemSpriteIds_sorted;

	/**
	 * The references are final but the contents are mutable. These maps are what sortAssets copies
	 * from, and edits made here stay invisible to the getters until sortAssets runs again.
	 */
	public static final HashMap<String,AssetListItem> gunSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> hatSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> jacketFrontSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> jacketBackSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> neckwearSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> vestSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> suspendersSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> shirtSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> beltSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> glovesSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> bootsSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> pantsSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> hairSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> eyewearSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> facialHairSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> mouthSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> bodySpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> faceSpriteIds = new HashMap<String,AssetListItem>();
	public static final HashMap<String,AssetListItem> specialItemSpriteIds = new HashMap<String,AssetListItem>();
	
	/**
	 * Rebuilds all nineteen sorted trees from scratch, one per HashMap, each with a fresh
	 * comparator. It can be called again to refresh them.
	 */
	static public void sortAssets()
	{
		// Entries are ordered by the comparator, not by String order. A TreeMap keeps only one key
		// out of any set the comparator ranks as equal, so a sorted map can hold fewer entries
		// than its HashMap.
		final AssetListItemComparator gunComp = new AssetListItemComparator(gunSpriteIds);
		gunSpriteIds_sorted = new TreeMap<String,AssetListItem>(gunComp);
		// An empty HashMap yields an empty but non-null TreeMap, so getNumButtons then returns 0
		// for that type rather than throwing.
		gunSpriteIds_sorted.putAll(gunSpriteIds);
		
		final AssetListItemComparator hatComp = new AssetListItemComparator(hatSpriteIds);
		hatSpriteIds_sorted = new TreeMap<String,AssetListItem>(hatComp);
		hatSpriteIds_sorted.putAll(hatSpriteIds);
		
		final AssetListItemComparator jacketFrontComp = new AssetListItemComparator(jacketFrontSpriteIds);
		jacketFrontSpriteIds_sorted = new TreeMap<String,AssetListItem>(jacketFrontComp);
		jacketFrontSpriteIds_sorted.putAll(jacketFrontSpriteIds);
		
		final AssetListItemComparator jacketBackComp = new AssetListItemComparator(jacketBackSpriteIds);
		jacketBackSpriteIds_sorted = new TreeMap<String,AssetListItem>(jacketBackComp);
		jacketBackSpriteIds_sorted.putAll(jacketBackSpriteIds);
		
		final AssetListItemComparator neckwearComp = new AssetListItemComparator(neckwearSpriteIds);
		neckwearSpriteIds_sorted = new TreeMap<String,AssetListItem>(neckwearComp);
		neckwearSpriteIds_sorted.putAll(neckwearSpriteIds);
		
		// The same three steps repeat for every type. A new value in CharacterAssets.AssetType
		// needs its own pair of maps, a block here and a case in each switch below; otherwise
		// getAssetListItemTree reports an error and returns null for it.
		final AssetListItemComparator vestIds = new AssetListItemComparator(vestSpriteIds);
		vestSpriteIds_sorted = new TreeMap<String,AssetListItem>(vestIds);
		vestSpriteIds_sorted.putAll(vestSpriteIds);
		
		final AssetListItemComparator suspendersIds = new AssetListItemComparator(suspendersSpriteIds);
		suspendersSpriteIds_sorted = new TreeMap<String,AssetListItem>(suspendersIds);
		suspendersSpriteIds_sorted.putAll(suspendersSpriteIds);
		
		final AssetListItemComparator shirtIds = new AssetListItemComparator(shirtSpriteIds);
		shirtSpriteIds_sorted = new TreeMap<String,AssetListItem>(shirtIds);
		shirtSpriteIds_sorted.putAll(shirtSpriteIds);
		
		final AssetListItemComparator beltIds = new AssetListItemComparator(beltSpriteIds);
		beltSpriteIds_sorted = new TreeMap<String,AssetListItem>(beltIds);
		beltSpriteIds_sorted.putAll(beltSpriteIds);

		final AssetListItemComparator glovesIds = new AssetListItemComparator(glovesSpriteIds);
		glovesSpriteIds_sorted = new TreeMap<String,AssetListItem>(glovesIds);
		glovesSpriteIds_sorted.putAll(glovesSpriteIds);

		final AssetListItemComparator BootsIds = new AssetListItemComparator(bootsSpriteIds);
		bootsSpriteIds_sorted = new TreeMap<String,AssetListItem>(BootsIds);
		bootsSpriteIds_sorted.putAll(bootsSpriteIds);

		final AssetListItemComparator pantsIds = new AssetListItemComparator(pantsSpriteIds);
		pantsSpriteIds_sorted = new TreeMap<String,AssetListItem>(pantsIds);
		pantsSpriteIds_sorted.putAll(pantsSpriteIds);

		final AssetListItemComparator hairIds = new AssetListItemComparator(hairSpriteIds);
		hairSpriteIds_sorted = new TreeMap<String,AssetListItem>(hairIds);
		hairSpriteIds_sorted.putAll(hairSpriteIds);

		final AssetListItemComparator eyewearIds = new AssetListItemComparator(eyewearSpriteIds);
		eyewearSpriteIds_sorted = new TreeMap<String,AssetListItem>(eyewearIds);
		eyewearSpriteIds_sorted.putAll(eyewearSpriteIds);

		final AssetListItemComparator facialHairIds = new AssetListItemComparator(facialHairSpriteIds);
		facialHairSpriteIds_sorted = new TreeMap<String,AssetListItem>(facialHairIds);
		facialHairSpriteIds_sorted.putAll(facialHairSpriteIds);

		final AssetListItemComparator mouthIds = new AssetListItemComparator(mouthSpriteIds);
		mouthSpriteIds_sorted = new TreeMap<String,AssetListItem>(mouthIds);
		mouthSpriteIds_sorted.putAll(mouthSpriteIds);

		final AssetListItemComparator bodyIds = new AssetListItemComparator(bodySpriteIds);
		bodySpriteIds_sorted = new TreeMap<String,AssetListItem>(bodyIds);
		bodySpriteIds_sorted.putAll(bodySpriteIds);

		final AssetListItemComparator faceIds = new AssetListItemComparator(faceSpriteIds);
		faceSpriteIds_sorted = new TreeMap<String,AssetListItem>(faceIds);
		faceSpriteIds_sorted.putAll(faceSpriteIds);
		
		final AssetListItemComparator specialItemsIds = new AssetListItemComparator(specialItemSpriteIds);
		specialItemSpriteIds_sorted = new TreeMap<String,AssetListItem>(specialItemsIds);
		specialItemSpriteIds_sorted.putAll(specialItemSpriteIds);
		
	}

	/**
	 * Fallback frame per type. Any type without a case gets an empty string, and a null type
	 * throws NullPointerException when the switch evaluates it.
	 */
	static public final String getDefaultFrame(CharacterAssets.AssetType type)
	{
		switch (type) 
		{
			case tGun: return "bandit_01.png";
			case tHat: return "hat_02.png";
			case tJacketFront: return "jacket_00.png";
			case tJacketBack: return "jacket_00_back.png";
			case tNeckwear: return "neck_00.png";
			case tVest: return "vest_00.png";
			case tSuspenders: return "suspenders_00.png";
			case tShirt: return "shirt_02.png";
			case tBelt: return "belt_00.png";
			case tGloves: return "gloves_00.png";
			case tBoots: return "boots_03.png";
			case tPants: return "pants_02.png";
			case tHair: return "hair_01.png";
			case tEyewear: return "glasses_00.png";
			case tFacialHair: return "facial_hair_00.png";
			case tMouth: return "mouth_01.png";
			case tBody: return "body_base_01.png";
			case tFace: return "eyes_nose_01.png";
			case tItem: return "item_empty.png";
			default: return "";
		}
	}

	/**
	 * Maps a type to its sorted tree. It returns null before sortAssets has run, and also for a
	 * type with no case, which is additionally sent to Options.reportError. The getters below
	 * dereference the result directly, so either case ends in a NullPointerException.
	 */
	static public final TreeMap<String,AssetListItem> getAssetListItemTree(CharacterAssets.AssetType type)
	{
		TreeMap<String,AssetListItem> itemTree = null;
		switch (type) 
		{
			case tGun: 
				itemTree = gunSpriteIds_sorted;
				break;
			case tHat: 
				itemTree = hatSpriteIds_sorted;
				break;
			case tJacketFront: 
				itemTree = jacketFrontSpriteIds_sorted;
				break;
			case tJacketBack: 
				itemTree = jacketBackSpriteIds_sorted;
				break;
			case tNeckwear: 
				itemTree = neckwearSpriteIds_sorted;
				break;
			case tVest: 
				itemTree = vestSpriteIds_sorted;
				break;
			case tSuspenders: 
				itemTree = suspendersSpriteIds_sorted;
				break;
			case tShirt: 
				// The AssetList prefix refers to the same static field the unqualified names in
				// the other cases use.
				itemTree = AssetList.shirtSpriteIds_sorted;
				break;
			case tBelt: 
				itemTree = beltSpriteIds_sorted;
				break;
			case tGloves: 
				itemTree = glovesSpriteIds_sorted;
				break;
			case tBoots: 
				itemTree = bootsSpriteIds_sorted;
				break;
			case tPants: 
				itemTree = pantsSpriteIds_sorted;
				break;
			case tHair: 
				itemTree = hairSpriteIds_sorted;
				break;
			case tEyewear: 
				itemTree = eyewearSpriteIds_sorted;
				break;
			case tFacialHair: 
				itemTree = facialHairSpriteIds_sorted;
				break;
			case tMouth: 
				itemTree = mouthSpriteIds_sorted;
				break;
			case tBody: 
				itemTree = bodySpriteIds_sorted;
				break;
			case tFace: 
				itemTree = faceSpriteIds_sorted;
				break;
			case tItem: 
				itemTree = specialItemSpriteIds_sorted;
				break;
			default:
				Options.reportError( new Exception( "null assest list for type " + type ) );
		}
		return itemTree;
	}
	
	/**
	 * Same mapping as getAssetListItemTree, but it returns the live HashMap itself, and for an
	 * unmatched type it returns null silently instead of reporting it.
	 */
	private static final HashMap<String,AssetListItem> getAssetListItemTree_unsorted(CharacterAssets.AssetType type)
	{
		HashMap<String,AssetListItem> sortedItemTree = null;
		switch (type) 
		{
			case tGun: 
				sortedItemTree = gunSpriteIds;
				break;
			case tHat: 
				sortedItemTree = hatSpriteIds;
				break;
			case tJacketFront: 
				sortedItemTree = jacketFrontSpriteIds;
				break;
			case tJacketBack: 
				sortedItemTree = jacketBackSpriteIds;
				break;
			case tNeckwear: 
				sortedItemTree = neckwearSpriteIds;
				break;
			case tVest: 
				sortedItemTree = vestSpriteIds;
				break;
			case tSuspenders: 
				sortedItemTree = suspendersSpriteIds;
				break;
			case tShirt: 
				sortedItemTree = AssetList.shirtSpriteIds;
				break;
			case tBelt: 
				sortedItemTree = beltSpriteIds;
				break;
			case tGloves: 
				sortedItemTree = glovesSpriteIds;
				break;
			case tBoots: 
				sortedItemTree = bootsSpriteIds;
				break;
			case tPants: 
				sortedItemTree = pantsSpriteIds;
				break;
			case tHair: 
				sortedItemTree = hairSpriteIds;
				break;
			case tEyewear: 
				sortedItemTree = eyewearSpriteIds;
				break;
			case tFacialHair: 
				sortedItemTree = facialHairSpriteIds;
				break;
			case tMouth: 
				sortedItemTree = mouthSpriteIds;
				break;
			case tBody: 
				sortedItemTree = bodySpriteIds;
				break;
			case tFace: 
				sortedItemTree = faceSpriteIds;
				break;
			case tItem: 
				sortedItemTree = specialItemSpriteIds;
				break;
			default:
				break;
		}
		return sortedItemTree;
	}

	/**
	 * Each getter below does two lookups: type to sorted tree, then sprite name to item. A name
	 * missing from that tree makes get return null and the field access throw, as does a null
	 * tree.
	 */
	static public final String getAssetNameList(CharacterAssets.AssetType type, String spritename)
	{
		// The name lookup goes through the TreeMap's comparator, so a key matches when the
		// comparator returns 0 for it, not by String.equals.
		return getAssetListItemTree(type).get(spritename).name;
	}
	/**
	 * uid is an int distinct from the String key used to find the item; this getter is how a
	 * sprite name is turned into that number.
	 */
	static public final int getAssetUniqueId(CharacterAssets.AssetType type, String spritename)
	{
		return getAssetListItemTree(type).get(spritename).uid;
	}
	static public final String getAssetDescriptionList(CharacterAssets.AssetType type, String spritename)
	{
		return getAssetListItemTree(type).get(spritename).description;
	}

	static public final GunInfo.GunType getGunType(CharacterAssets.AssetType type, String spritename)
	{
		return getAssetListItemTree(type).get(spritename).gunType;
	}

	/**
	 * Hit points come back as the String stored on the item, not as a number.
	 */
	static public final String getGunHitPoints(CharacterAssets.AssetType type, String spritename)
	{
		return getAssetListItemTree(type).get(spritename).gunHitPoints;
	}
	static public final float getMaxAmmo(CharacterAssets.AssetType type, String spritename)
	{
		return getAssetListItemTree(type).get(spritename).maxAmmo;
	}
	static public final float getSpecialItemHealthAffect(CharacterAssets.AssetType type, String spritename)
	{
		return getAssetListItemTree(type).get(spritename).healthChange;
	}
	
	static public final int getAssetLevel(CharacterAssets.AssetType type, String spritename)
	{
		return getAssetListItemTree(type).get(spritename).level;
	}

	/**
	 * index here is the same sprite-name key the other getters call spritename, not a numeric
	 * position.
	 */
	public static String getAssetButtonSpriteIds (CharacterAssets.AssetType t, String index)
	{
		return getAssetListItemTree(t).get(index).buttonSpriteId;
	}

	/**
	 * Counts entries in the sorted tree, so it reflects the HashMap only as of the last sortAssets
	 * call.
	 */
	public static int getNumButtons(CharacterAssets.AssetType t)
	{
		return getAssetListItemTree(t).size();
	}

	/**
	 * Gold and jewel prices are separate int fields on the item; this getter and the next read one
	 * each and do not choose between them.
	 */
	public static int getAssetPriceGold(CharacterAssets.AssetType t, String index)
	{
		return getAssetListItemTree(t).get(index).priceGold;
	}
	
	public static int getAssetPriceJewels(CharacterAssets.AssetType t, String index)
	{
		return getAssetListItemTree(t).get(index).priceJewels;
	}


	/**
	 * Two currency kinds; nothing in this class maps them to the gold or jewel prices.
	 */
	public enum Currency {
		nonpremium,
		premium
	}
	
}
