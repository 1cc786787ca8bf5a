/*
 * Builds the catalog of in-app purchase items. setupIAPItems creates a fresh map from market ID to
 * item and a display-order list, making each item with getItemGivenId from a hardcoded table of
 * names, dollar prices, amounts and sprites. Non-premium amounts come from the current level's
 * price points, reached through the application state behind CCDirector.theApp. Item values
 * therefore reflect the level at setup time, and setupIAPItems must run again for them to change.
 * get reads the shared static map, which stays empty until setup runs.
 */
package com.calvanix.outlawsniper.iap;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.LevelInfo;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.iap.IAPItem.CurrencyType;

import java.util.HashMap;
import java.util.Vector;

import org.cocos2d.nodes.CCDirector;

public class IAPItems
{
	private static final String TAG = null;
	/**
	 * Overwritten with the application state on every getItemGivenId call.
	 */
	static AppState app;
	
	public static HashMap<String, IAPItem> items = new HashMap<String, IAPItem>();
	public static Vector<String> itemOrder = new Vector<String>();
	
	public static void setupIAPItems()
	{
		// Replacing the collections rather than clearing them means references taken before this
		// call keep the old items.
		IAPItems.items = new HashMap<String, IAPItem>();
		IAPItems.itemOrder = new Vector<String>();
		
		// Must match the prefix inside getItemGivenId, or every lookup falls through to an empty
		// default item.
		String prefix = "com.calvanix.deadoralive.iapitem.";
		
		
		// build every item so that the items list contains all of them and we can later find them by id
		IAPItem moreSpins = getItemGivenId(prefix+"jr_slotspins2");
		
		IAPItem level1NonPrem = getItemGivenId(prefix+"jr_level1noprem");
		IAPItem level1Prem = getItemGivenId(prefix+"jr_level1prem");
		
		IAPItem level2NonPrem = getItemGivenId(prefix+"jr_level2noprem");
		IAPItem level2Prem = getItemGivenId(prefix+"jr_level2prem");

		IAPItem level3NonPrem = getItemGivenId(prefix+"jr_level3noprem");
		IAPItem level3Prem = getItemGivenId(prefix+"jr_level3prem");

		IAPItem level4NonPrem = getItemGivenId(prefix+"jr_level4noprem");
		IAPItem level4Prem = getItemGivenId(prefix+"jr_level4prem");

		IAPItem level5NonPrem = getItemGivenId(prefix+"jr_level5noprem");
		IAPItem level5Prem = getItemGivenId(prefix+"jr_level5prem");

		IAPItem level6NonPrem = getItemGivenId(prefix+"jr_level6noprem");
		IAPItem level6Prem = getItemGivenId(prefix+"jr_level6prem");

		IAPItem level7NonPrem = getItemGivenId(prefix+"jr_level7noprem");
		IAPItem level7Prem = getItemGivenId(prefix+"jr_level7prem");

		
		// Add everything to the full list
		//
		IAPItems.items.put(moreSpins.marketID, moreSpins);
		
		IAPItems.items.put(level1NonPrem.marketID, level1NonPrem);
		IAPItems.items.put(level1Prem.marketID, level1Prem);
		
		IAPItems.items.put(level2NonPrem.marketID, level2NonPrem);
		IAPItems.items.put(level2Prem.marketID, level2Prem);

		IAPItems.items.put(level3NonPrem.marketID, level3NonPrem);
		IAPItems.items.put(level3Prem.marketID, level3Prem);

		IAPItems.items.put(level4NonPrem.marketID, level4NonPrem);
		IAPItems.items.put(level4Prem.marketID, level4Prem);

		IAPItems.items.put(level5NonPrem.marketID, level5NonPrem);
		IAPItems.items.put(level5Prem.marketID, level5Prem);

		IAPItems.items.put(level6NonPrem.marketID, level6NonPrem);
		IAPItems.items.put(level6Prem.marketID, level6Prem);

		IAPItems.items.put(level7NonPrem.marketID, level7NonPrem);
		IAPItems.items.put(level7Prem.marketID, level7Prem);

		// The display order lists levels one to seven as non-premium then premium pairs, with
		// spins last.
		IAPItems.itemOrder.add(level1NonPrem.marketID);
		IAPItems.itemOrder.add(level1Prem.marketID);
		IAPItems.itemOrder.add(level2NonPrem.marketID);
		IAPItems.itemOrder.add(level2Prem.marketID);
		IAPItems.itemOrder.add(level3NonPrem.marketID);
		IAPItems.itemOrder.add(level3Prem.marketID);
		IAPItems.itemOrder.add(level4NonPrem.marketID);
		IAPItems.itemOrder.add(level4Prem.marketID);
		IAPItems.itemOrder.add(level5NonPrem.marketID);
		IAPItems.itemOrder.add(level5Prem.marketID);
		IAPItems.itemOrder.add(level6NonPrem.marketID);
		IAPItems.itemOrder.add(level6Prem.marketID);
		IAPItems.itemOrder.add(level7NonPrem.marketID);
		IAPItems.itemOrder.add(level7Prem.marketID);
		IAPItems.itemOrder.add(moreSpins.marketID);
		
	}
	
	/**
	 * Returns an item that corresponds to the requested id
	 * 
	 * @param id		The id you want the item of 
	 * 
	 * @return		A new IAPItem that corresponds to that id
	 */
	public static IAPItem getItemGivenId(String id)
	{
		// Must match the prefix in setupIAPItems. The comparisons below ignore case, but the item
		// keeps the id exactly as passed.
		String prefix = "com.calvanix.deadoralive.iapitem.";
		String spriteName = "";
		String name = "";
		// A float widened to double in IAPItem, so 0.99f is stored as about 0.9900000095 rather
		// than exactly 0.99.
		float dollarAmt = 0.0f;
		int amtCurrency = 0;
		// An id that matches no branch still yields an item, with an empty name and sprite, zero
		// amounts and the Premium type.
		CurrencyType type = CurrencyType.Premium;
		
		// Assumes CCDirector.theApp is a MainActivity whose application context is an AppState;
		// otherwise these casts throw ClassCastException.
		MainActivity activity = ((MainActivity) CCDirector.theApp);
		app = (AppState) activity.getApplicationContext();
		int level = app.getLevel();
		
		String levelString = String.valueOf(level);
		// The level info is fetched for every id, including premium and spins ids that never read
		// it. The non-premium branches dereference it, so it must be non-null for those ids.
		LevelInfo levelInf = Levels.getLevelInfo(levelString);
		
		//
		// !!!!!!!!!!!!!!! IMPORTANT !!!!!!!!!!!!!!!!!!!!!!!
		// Be sure to add a new id to setupIAPItems also !!
		//
		if(id.equalsIgnoreCase(prefix+"jr_level1noprem"))
		{
			name = "Sack";
			dollarAmt = 0.99f;
			// Non-premium amounts follow the current level's price point cast to int, while the
			// premium amounts below are fixed numbers.
			amtCurrency = (int) levelInf.pricePoint1;
			type = CurrencyType.nonPremium;
			spriteName = "1_sack.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level1prem"))
		{
			name = "Sack";
			dollarAmt = 0.99f;
			amtCurrency = 100;
			type = CurrencyType.Premium;
			spriteName = "1_sack.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level2noprem"))
		{
			name = "Saddle Bag";
			dollarAmt = 1.99f;
			amtCurrency = (int) levelInf.pricePoint2;
			type = CurrencyType.nonPremium;
			spriteName = "2_saddlebag.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level2prem"))
		{
			name = "Saddle Bag";
			dollarAmt = 1.99f;
			amtCurrency = 219;
			type = CurrencyType.Premium;
			spriteName = "2_saddlebag.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level3noprem"))
		{
			name = "Trunk";
			dollarAmt = 4.99f;
			amtCurrency = (int) levelInf.pricePoint3;
			type = CurrencyType.nonPremium;
			spriteName = "3_trunk.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level3prem"))
		{
			name = "Trunk";
			dollarAmt = 4.99f;
			amtCurrency = 649;
			type = CurrencyType.Premium;
			spriteName = "3_trunk.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level4noprem"))
		{
			name = "Safe";
			dollarAmt = 14.99f;
			amtCurrency = (int) levelInf.pricePoint4;
			type = CurrencyType.nonPremium;
			spriteName = "4_safe.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level4prem"))
		{
			name = "Safe";
			dollarAmt = 14.99f;
			amtCurrency = 2099;
			type = CurrencyType.Premium;
			spriteName = "4_safe.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level5noprem"))
		{
			name = "Stage Coach";
			dollarAmt = 19.99f;
			amtCurrency = (int) levelInf.pricePoint5;
			type = CurrencyType.nonPremium;
			spriteName = "5_stagecoach.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level5prem"))
		{
			name = "Stage Coach";
			dollarAmt = 19.99f;
			amtCurrency = 2999;
			type = CurrencyType.Premium;
			spriteName = "5_stagecoach.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level6noprem"))
		{
			name = "Town Bank";
			dollarAmt = 49.99f;
			amtCurrency = (int) levelInf.pricePoint6;
			type = CurrencyType.nonPremium;
			spriteName = "6_townbank.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level6prem"))
		{
			name = "Town Bank";
			dollarAmt = 49.99f;
			amtCurrency = 7998;
			type = CurrencyType.Premium;
			spriteName = "6_townbank.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level7noprem"))
		{
			name = "Train";
			dollarAmt = 99.99f;
			amtCurrency = (int) levelInf.pricePoint7;
			type = CurrencyType.nonPremium;
			spriteName = "7_train.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_level7prem"))
		{
			name = "Train";
			dollarAmt = 99.99f;
			amtCurrency = 16998;
			type = CurrencyType.Premium;
			spriteName = "7_train.png";
		}
		else if(id.equalsIgnoreCase(prefix+"jr_slotspins2"))
		{
			name = "Slot Spins";
			dollarAmt = 0.99f;
			amtCurrency = 10;
			type = CurrencyType.Spins;
			spriteName = "7_spins.png";
		}
	
		
		
		// Returns a new object on every call, so compare items by marketID rather than by
		// reference; the objects held in the map differ from those returned by later calls.
		return new IAPItem(name, id, amtCurrency, type, dollarAmt, spriteName);
	}
	
	public static IAPItem get(String k)
	{
		// Returns null for any id not added by setupIAPItems. This lookup is case-sensitive,
		// unlike the matching in getItemGivenId.
		return items.get(k);
	}
	
}
