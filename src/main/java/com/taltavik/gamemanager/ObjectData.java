/*
 * Named holder for a list of items, an owning game object, an active flag (false at creation) and
 * a property map.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ObjectList;
import com.taltavik.platform.ObjectMap;

public class ObjectData{
	public ObjectList<Object> items;
	public GameObject owner;
	public boolean active;
	public String name;
	public ObjectMap<Object, Object> properties;

	public ObjectData(String name) {
		items = new ObjectList<Object>();
		this.active = false;
		this.name = name;
		this.properties = new ObjectMap<Object, Object>();
	}

	public ObjectData(String name, ObjectMap<Object, Object> properties) {
		items = new ObjectList<Object>();
		this.active = false;
		this.name = name;
		// The given map is stored by reference, so later changes by the caller show up here.
		this.properties = properties;
	}

}
