/*
 * A static registry that loads sounds from paths and returns them by id.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.GameSound;
import com.taltavik.platform.ObjectMap;

public class SoundCache {
	
	/**
	 * Maps ids to sounds; init() must run before load or get.
	 */
	private static ObjectMap<String , GameSound> sounds;
	
	/**
	 * Calling init again replaces the map and drops every sound cached so far.
	 */
	public static void init(){
		sounds = new ObjectMap<String , GameSound>();
	}
	
	public static GameSound load(String id , String path){
		GameSound s = GameSound.load(1f , path);
		// Forces the sound to finish loading before it is cached.
		s.ensureLoaded();
		sounds.put(id,s);
		return s;
	}
	
	public static GameSound get(String id, GameSound def){
		// Unknown ids return def.
		return sounds.getOrDefault(id, def); 
	}

}
