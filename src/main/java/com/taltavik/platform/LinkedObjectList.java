/*
 * Wraps a LinkedList, and each method forwards directly to it. get and insert walk the list, so
 * their cost grows with the index.
 */
package com.taltavik.platform;

import java.util.LinkedList;
import java.util.ListIterator;

public class LinkedObjectList<T> {
	private LinkedList<T> contents = new LinkedList<T>();

	public LinkedObjectList() {
	}

	public void add(T object) {
		contents.add(object);
	}

	public T get(int index) {
		return contents.get(index);
	}

	public void insert(int index, T object) {
		contents.add(index, object);
	}

	public void remove(T object) {
		// Removes only the first element equal to object; an object that is not present is
		// ignored.
		contents.remove(object);
	}

	public void clear() {
		contents.clear();
	}

	public int size() {
		return contents.size();
	}

	public boolean contains(T object) {
		return contents.contains(object);
	}

	/**
	 * The iterator works on the live list, so removing through it changes this list.
	 */
	public ListIterator<T> listIterator() {
		return contents.listIterator();
	}

	@Override
	public String toString() {
		return contents.toString();
	}

}
