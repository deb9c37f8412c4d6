/*
 * Wraps an untyped Hashtable as a key-value store that logs whenever put replaces an existing key,
 * and returns its keys as an array. Because it is a Hashtable, null keys and null values throw,
 * and keys() returns the keys in no fixed order.
 */
package com.taltavik.riextensions.utilities;

import java.util.Enumeration;
import java.util.Hashtable;

public class KeyValueDictionary {

    public Hashtable entries = new Hashtable();

    public Object get(Object key){
        return entries.get(key);
    }

    public void put(Object key, Object value){
        if(entries.containsKey(key)){
            Logger.log("DictionaryKeyValue: key (" + key + ") exists already, replacing");
        }
        entries.put(key, value);
    }

    public Object remove(Object key){
        return entries.remove(key);
    }

    public boolean containsKey(Object key){
        return entries.containsKey(key);
    }

    public Object[] keys(){
        Enumeration enumeration = entries.keys();
        Object[] result = new Object[entries.size()];
        int i = 0;
        while(enumeration.hasMoreElements()){
            result[i] = enumeration.nextElement();
            i++;
        }
        return result;
    }
}
