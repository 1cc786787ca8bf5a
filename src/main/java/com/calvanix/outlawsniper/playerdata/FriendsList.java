/*
 * Keeps an ordered, growable list of friends that can be searched by name or id, or read by
 * position. Entries are added either ready-made or built from their parts, and duplicates are not
 * checked.
 */
package com.calvanix.outlawsniper.playerdata;

import android.graphics.Bitmap;

import java.util.Vector;

public class FriendsList {
	
	Vector<Friend> friendsList = new Vector<Friend>(); 

	public void addFriend(Friend friend) {
		friendsList.add(friend);
	}
	
	public void addFriend(int id, String name, Bitmap faceShot, Boolean isActive) {
		Friend newFriend = new Friend(id, name, faceShot, isActive); 
		
		addFriend(newFriend);
	}

	
	/**
	 * Scans in insertion order and returns the first friend whose name matches ignoring case, or
	 * null when none does.
	 */
	public Friend findFriend(String name) {
		for (int i = 0; i < friendsList.size(); i++) {
			String currId = friendsList.elementAt(i).getName(); 
			if (currId.equalsIgnoreCase(name)) {
				return friendsList.elementAt(i); 
			}
		}
		
		return null; 
	}

	/**
	 * The same linear scan, keyed on id; with duplicate ids only the earliest one added is found.
	 */
	public Friend findFriend(int id) {
		for (int i = 0; i < friendsList.size(); i++) {
			int currId = friendsList.elementAt(i).getId(); 
			if (currId == id) {
				return friendsList.elementAt(i); 
			}
		}
		return null; 
	}
	
	
	public int numFriends() {
		return friendsList.size();
	}

	
	/**
	 * Positions run from 0 to numFriends() - 1; any other index makes the Vector throw.
	 */
	public Friend getFriendAt(int i) {
		return friendsList.elementAt(i);
	}

	public class Friend {

		int id; 
		String name; 
		Bitmap faceShot; 
		Boolean isActive = false; 
		
		Friend(int id, String name, Bitmap faceShot, Boolean isActive) {
			this.id = id; 
			this.name = name; 
			this.faceShot = faceShot; 
			this.isActive = isActive; 
		}
		
		public int getId() {
			return id; 
		}
		
		public String getName() { 
			return name;
		}
		
		public Bitmap getPic() {
			return faceShot;
		}
		
		public Boolean getIsActive() {
			return isActive;
		}
		
		public void setId(int id) {
			this.id = id; 
		}
		
		public void setName(String name) { 
			this.name = name; 
		}
			
		public void setPicture(Bitmap faceShot) {
			this.faceShot = faceShot; 
		}
		
		public void setActive(Boolean isActive) {
			this.isActive = isActive; 
		}

	}
}
