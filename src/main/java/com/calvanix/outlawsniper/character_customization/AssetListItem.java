/*
 * Holds one catalogue entry for a customization item built from spreadsheet values, with its
 * prices, level, display order and sprite names. Each instance takes the next number from a shared
 * static counter as its uid. checkForBadValues rejects missing or negative fields by throwing
 * BadSpreadSheetValueException. The constructor does not run that check, so the subclasses call it
 * once their own fields are set.
 */
package com.calvanix.outlawsniper.character_customization;

import com.calvanix.outlawsniper.GunInfo;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;

public class AssetListItem {
    protected static final String TAG = null;

	public float healthChange = 0.0f;

	public String group = null;
	public String description = null;
	public String buttonSpriteId = null;
	public String spriteFrame = null;
	public String name = null;
	
	public String exclusive_device = null;

	// higher values appear later in the list than lower values
	public int order = -1;
	
	public int priceGold=-1;
	public int priceJewels=-1;
		
	public int level=-1;

	public float maxAmmo;
	public String gunHitPoints;
	
	// pistol, shotgun or rifle
	public GunInfo.GunType gunType;
	
	// entirely unique IDs for each item
	public int uid = -1;
	/**
	 * Next uid to hand out; the first item built gets 5000, the next 5001, and so on.
	 */
	public static int totaluids = 5000;
	
	public AssetListItem(String group, String spriteFrame, String buttonSpriteId, int pGold, int pJewels,
						String desc, String n, int l, int orderIn, String excl_device) {
		this.group = group;
		this.spriteFrame = spriteFrame;		
		this.buttonSpriteId = buttonSpriteId;
		priceGold = pGold;
		priceJewels = pJewels;
		description = desc;
		name = n;
		level = l;
		order = orderIn;
		exclusive_device = excl_device;
		uid = totaluids; // generate a new UID
		totaluids++;
	}
	

	/**
	 * A string fails if it is null or one character or shorter, and an int fails if it is below
	 * zero, so any int left at its -1 default is rejected. The number in the message is the
	 * position in the array, e.g. 3 means name.
	 */
	public void checkForBadValues()
	{
		// loop through all values, making sure none have bad values
		String []stringVars = {group, spriteFrame, buttonSpriteId, name};
		int []intVars = {priceGold, priceJewels, level, uid, order};
		
		for (int i=0; i<stringVars.length; i++)
		{
			if (stringVars[i] == null) {
				throw new CustomExceptionList.BadSpreadSheetValueException("Error with item: " + spriteFrame + "; Null value for var: "  + i);
			}	
			else if (stringVars[i].length() <= 1) {
				throw new CustomExceptionList.BadSpreadSheetValueException("Error with item: " + spriteFrame + "; No value for var: " + i);
			}
		}
		
		for (int i=0; i<intVars.length; i++)
		{
			if (intVars[i]<0) {
				throw new CustomExceptionList.BadSpreadSheetValueException("Error with item: " + spriteFrame + "; value for " + i + "is negative");
			}
		}
		
	}

}
