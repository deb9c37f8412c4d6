/*
 * Generic list that forwards each call to a private ArrayList. remove drops the first equal
 * element, and get fails for any index outside 0 to size-1.
 */
package com.taltavik.platform;

import java.util.ArrayList;

/**
 * A generic list wrapper around an ArrayList.
 * @see ArrayList
 */
public class ObjectList<T> {
	private ArrayList<T> items;
	
	public ObjectList() {
		items = new ArrayList<T>();
	}
	
	public void add(T obj) {
		items.add(obj);
	}
	
	public T get(int index) {
		return items.get(index);
	}
	
	public void remove(T obj) {
		items.remove(obj);
	}
        public void clear(){
            items.clear();
        }
	
	public int size() {
		return items.size();
	}
	
	public boolean contains(T obj) {
		return items.contains(obj);
	}
	
	public String toString() {
		return items.toString();
	}
}
