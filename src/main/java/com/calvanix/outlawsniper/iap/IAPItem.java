package com.calvanix.outlawsniper.iap;

// this object represents something that can be purchased in the in-app-purchase store
public class IAPItem
{
	public static enum CurrencyType	{nonPremium, Premium, Spins};
	/**
	 * Matching is exact and case-sensitive. "Spins" and any other text give null, and a null c
	 * throws.
	 */
	public static CurrencyType string2CurrencyType(String c)
	{
		if(c.contentEquals("nonPremium"))
			return CurrencyType.nonPremium;
		else if(c.contentEquals("Premium"))
			return CurrencyType.Premium;
		else
			return null;
	}
	/**
	 * Premium becomes lowercase "premium". Spins and null give null.
	 */
	public static String currencyType2String(CurrencyType c)
	{
		if(c == CurrencyType.nonPremium)
			return "nonPremium";
		else if(c == CurrencyType.Premium)
			return "premium";
		else
			return null;
	}
	public String itemName;       	// the name of what the IAP is. Effectively the logical representation of the item
	public int itemWorthInCurrency;    // how much currency the item is worth
	public CurrencyType currType;
	/**
	 * Callers in IAPItems pass float amounts, which are widened to double here.
	 */
	public double itemCostInDollars; 		// dollar cost
	public String marketID;			// identifies the item
	public String imageName;	// The name of the image to use as an icon
	
	
	/**
	 * The argument order differs from the field order: marketID comes second and the worth third.
	 */
	public IAPItem(String in, String mid, int iwic, CurrencyType ct, double icid, String spriteName)
	{
		itemName = in;
		itemWorthInCurrency = iwic;
		currType = ct;
		itemCostInDollars = icid;
		marketID = mid;
		imageName = spriteName;
	}
	
	public String getDisplayName()
	{
		// For example, "Sack" with Premium gives "Sack of premium".
		return itemName + " of " + currencyType2String(currType);
	}
}
