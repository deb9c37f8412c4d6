/*
 * Generic map that forwards to a private HashMap. It adds lookups with a fallback value and
 * snapshots of its keys or values as Object arrays. Both snapshots follow HashMap iteration order,
 * which is unspecified.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GameUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * You can use this just like a HashMap.
 * @see HashMap
 */
public class ObjectMap<K, V> {
	private HashMap<K, V> map;
	
	public ObjectMap() {
		map = new HashMap<K, V>();
	}
	
	public V get(K key) {
		return map.get(key);
	}
	
	/**
	 * A key mapped to null also yields defaultValue, since only the looked-up value is tested.
	 */
	public V getOrDefault(K key, V defaultValue)
	{
		V value = map.get(key);
		if(value !=null)
		{
			return value;
		}
		else
		{
			return defaultValue;
		}
	}
	
	public V get(K key, V defaultValue) { return getOrDefault(key, defaultValue); }

	public void put(K key, V value) {
		if (map.containsKey(key)) {
		}
		
		map.put(key, value);
	}
	
	public V remove(K key) {
		return map.remove(key);
	}
	
	public boolean containsKey(K key) {
		return map.containsKey(key);
	}
	
	public Object[] valuesArray() {
		Iterator<V> iter = map.values().iterator();
		int i = 0;
		// Sized to the entry count at call time, so the snapshot's length equals size(). Callers
		// must cast each element.
		Object[] temp = new Object[map.size()];
		
		
		while(iter.hasNext()) 
		{
			if(i>=temp.length)
			{
				temp = GameUtils.growArray(temp, 1);
			}
			temp[i++] = iter.next();
		}
		
		return temp;
	}
	
	public Object[] keysArray() {
		Iterator<K> iter = map.keySet().iterator();
		int i = 0;
		Object[] temp = new Object[map.size()];
		
		
		while(iter.hasNext()) {
			temp[i++] = iter.next();
		}
		
		return temp;
	}
	
	public void clear() {
		map.clear();
	}
	
	public String toString() {
		return map.toString();
	}
}
