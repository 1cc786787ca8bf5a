/*
 * Orders other-party device ids by the first message of each conversation's sorted list, looked up
 * in the shared map, with the later date placed first.
 */
package com.calvanix.outlawsniper.social.messaging;

import android.text.format.Time;

import com.calvanix.outlawsniper.exceptions.StopDebugException;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class ConversationComparator implements Comparator{

	HashMap <String,Conversation> base;

	public ConversationComparator(HashMap <String,Conversation> list) {
		this.base = list;
	}


	@Override
	public int compare(Object a, Object b) {
		MessageItem alist = null,blist = null;
		// Keys a and b must be present in base, and each conversation must hold a message, or the
		// lookup or next() throws.
		TreeMap<Time,MessageItem>listA = base.get(a).getList(); 
		TreeMap<Time,MessageItem>listB = base.get(b).getList();
		Iterator<MessageItem>itrA = listA.values().iterator(); 
		Iterator<MessageItem>itrB = listB.values().iterator();
	
		alist = itrA.next();
		blist = itrB.next();
		
		int result = 5;
		if (alist != null && blist != null) {

			// A later date gives -1, so a conversation whose first message is newer sorts ahead of
			// the other.
			if(alist.date.after(blist.date)){  
				result = -1;  
			}else if(alist.date.equals(blist.date)){
				result = 0;
			}else{  
				result = 1;  
			}
		} else {
			StopDebugException.error("error conmparing conversation LIST item");
		}

		return result;
	}



}
