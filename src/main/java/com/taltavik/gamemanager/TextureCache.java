package com.taltavik.gamemanager;

import com.taltavik.platform.GameSound;
import com.taltavik.platform.ObjectMap;

public class TextureCache {
	
	/**
	 * Despite the name, it maps ids to sounds; init() must run before load or get.
	 */
	private static ObjectMap<String , GameSound> textures;
	
	public static void init(){
		textures = new ObjectMap<String , GameSound>();
	}
	
	public static GameSound load(String id , String path){
		GameSound s = GameSound.load(1f , path);
		// Forces the sound to finish loading before it is cached.
		s.ensureLoaded();
		textures.put(id,s);
		return s;
	}
	
	public static GameSound get(String id, GameSound def){
		// Unknown ids return def.
		return textures.getOrDefault(id, def); 
	}

}
