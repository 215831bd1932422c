/*
 * Keeps RequestParams by integer key in a static map, so every instance, not only the singleton,
 * shares the same entries.
 */
package com.ralmetix.protocol.base;

import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry {
	private static ListenerRegistry instance;
	private static Map<Integer, RequestParams> listeners = new HashMap<Integer, RequestParams>();

	public static ListenerRegistry getInstance(){
		if (instance == null){
			instance = new ListenerRegistry();
		}
		return instance;
	}
	
	public void register(int key, RequestParams param) {
		// Registering an existing key replaces its earlier entry.
		listeners.put(key, param);
	}

	/**
	 * Returns null for an unknown key.
	 */
	public RequestParams get(int key) {
		if (listeners.containsKey(key)) {
			return listeners.get(key);
		}
		return null;
	}

	public void unregister(int key) {
		listeners.remove(key);
	}
}
