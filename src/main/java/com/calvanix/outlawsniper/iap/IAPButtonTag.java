/*
 * Plain holder that pairs a display name with a market ID.
 */
package com.calvanix.outlawsniper.iap;

public class IAPButtonTag
{
	public String displayName;
	public String marketID;
}
