/*
 * Holds string key/value pairs together with a timestamp in Unix seconds, and converts them to and
 * from a flat JSON object. The timestamp is also kept in the map under "timestamp", so it goes
 * along with the JSON. Each constructor takes the timestamp from its input when one is present,
 * and otherwise uses the current time. CloudSaveUtils.indexOfNewer compares these timestamps.
 */
package com.taltavik.riextensions.cloudsave;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceMap {
    private long timestamp;
    private Map<String, String> values = new HashMap<String, String>();

    public PreferenceMap() {
        updateTimestamp();
    }

    public PreferenceMap(String data) {
        this();
        try {
            // An empty string is read as an empty object. data must not be null.
            if (data.length() == 0) {
                data = "{}";
            }
            JSONObject values = new JSONObject(data);
            Iterator<String> iterator = values.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                this.values.put(key, values.getString(key));
            }
            try {
                // If "timestamp" is missing or not a number, the current time is used and also
                // written into the map.
                timestamp = Long.parseLong(values.getString("timestamp"));
            } catch (Exception e) {
                updateTimestamp();
            }
        } catch (JSONException e) {
            // JSON parse errors reach the caller as an unchecked JSONException.
            throw rethrow(e);
        }
    }

    public PreferenceMap(Map<String, String> values) {
        this();
        // The caller's map itself is kept, not a copy, so the timestamp written by updateTimestamp
        // also appears in the caller's map.
        this.values = values;
        if (values.containsKey("timestamp")) {
            // A "timestamp" entry that is not numeric throws NumberFormatException.
            this.timestamp = Long.parseLong(values.get("timestamp"));
        } else {
            updateTimestamp();
        }
    }

    public long updateTimestamp() {
        // Milliseconds are divided down to whole seconds, so for example 5250 ms becomes 5.
        this.timestamp = System.currentTimeMillis() / 1000;
        values.put("timestamp", timestamp + "");
        return timestamp;
    }

    public Map<String, String> getValues() {
        return values;
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        Object[] keys = values.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            try {
                // Every value, the timestamp included, is written as a JSON string.
                o.put((String) keys[i], values.get(keys[i]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return o.toString();
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
