/*
 * Holds the app's libGDX Preferences, named from the platform app label with spaces turned into
 * underscores; init must run before getString or putString.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class PlatformPrefs {
    public static Preferences prefs;
    public static void init (){
        String appLabel = GameApplication.instance.platform.getAppLabel().replace(" ", "_");
        prefs = Gdx.app.getPreferences("com.taltavik."+appLabel);
        CloudSyncHandler.register();
    }
    public static String getString(String key, String defaultValue){
        return prefs.getString(key, defaultValue);
    }

    public static void putString(String key, String value){
       // A null value removes the key, and either way flush writes the change at once.
       if(value==null){
           prefs.remove(key);
       }else{
           prefs.putString(key, value);
       }
        prefs.flush();
    }
}
