/*
 * Process-wide singleton holding a map from event name to a timing value. Values of 200 or less
 * are dropped. Callers can clear the map only once it holds more than five entries, or reset it
 * completely.
 */
package com.drarivik.browser;

import java.util.HashMap;
import java.util.Map;

public class LoadTimeCache {

	/**
	 * Synchronized so concurrent first calls create only one instance. The map methods themselves
	 * are not synchronized.
	 */
	public static synchronized LoadTimeCache getInstance(){
		if(instance == null){
			instance = new LoadTimeCache();
		}
		return instance;
	}
	
	private LoadTimeCache() {
		reset();
	}

	/**
	 * A repeated event name overwrites its earlier value.
	 */
	public void recordTiming(String eventName, long eventTime) {
		if(timings != null){
			if (eventTime>200) {
				timings.put(eventName, eventTime);
			}
		}
	}

	public void clearIfLarge(){
		if(timings != null && timings.size() > 5){
			timings.clear();
		}
	}
	
	public void reset(){
		if(timings == null){
			timings = new HashMap<String, Long>();
		}
		else{
			timings.clear();
		}
	}
	
	private static LoadTimeCache instance = null;
	private Map<String, Long> timings = null;
}
