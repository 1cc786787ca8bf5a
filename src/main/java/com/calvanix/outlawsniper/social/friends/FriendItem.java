/*
 * Holds one friend's name, level and id as given, and turns the online text into a flag:
 * case-insensitive "true" gives true, while anything else or null gives false.
 */
package com.calvanix.outlawsniper.social.friends;

public class FriendItem {
	/**
	 * Information about friend
	 */
	public Boolean online = false;
	public String nameStr;
	public String levelStr;
	public String odid;
	
	public FriendItem(String name, String level, String odid, String online, Boolean alternateRow){
		this.nameStr = name;
		this.levelStr = level;
		this.odid = odid;
		if (online != null){
			this.online = online.equalsIgnoreCase("true") ? true : false;
		} else {
			this.online = false;
		}
	}
}
