/*
 * Static string-preference calls that all pass through to Utility's lazily opened preferences
 * file; the other methods never read prefs, so they work whether or not initStorage has run.
 */
package com.taltavik.riextensions.utilities;

import android.content.SharedPreferences;

public class PrefsStorage {

    private static SharedPreferences prefs;

    public static void initStorage(){
        prefs = Utility.getPrefs();
        Logger.log("Storage initialised");
    }

    public static String getString(String key,String defaultValue){
        return Utility.loadString(key, defaultValue);
    }

    public static void putString(String key,String value){
        Utility.savePref(key,value);
    }

    public static void remove(String key) {
        Utility.removePref(key);
    }

}
