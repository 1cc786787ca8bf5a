/*
 * Counts how often each string key occurs, with each add raising that key's count by one. "fight"
 * starts at zero, so it always appears in the map.
 */
package com.calvanix.outlawsniper.analytics;

import java.util.HashMap;
import java.util.Map;

public class SessionAccumulator {
	
	HashMap<String,Integer> params = new HashMap<String,Integer>();
	
	public SessionAccumulator() {
		params.put("fight",0);
	}
	
	public void add(String key) {
		if(!params.containsKey(key)) {
			params.put(key,0);
		}
		params.put(key, params.get(key)+1);
	}
	
	public Map<String,Integer> getParams() {
		return params;
	}

}
