/*
 * Checks that PreferenceMap survives a round trip through its string form and gains a timestamp
 * when it has none.
 */
package com.taltavik.riextensions.cloudsave;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceMapTest {
    @Test
    public void jsonRoundTripKeepsValuesAndTimestamp() {
        PreferenceMap saved = new PreferenceMap("{\"level\":\"7\",\"timestamp\":\"1700000000\"}");
        // The string from toString() is parsed again by the constructor, so the level and the
        // numeric timestamp must both survive that round trip.
        PreferenceMap loaded = new PreferenceMap(saved.toString());
        assertEquals("7", loaded.getValues().get("level"));
        assertEquals(1700000000L, loaded.getTimestamp());
    }

    @Test
    public void missingTimestampIsStampedNow() {
        // Taken in seconds, the unit the map's timestamp uses, so the lower bound can be compared
        // directly.
        long before = System.currentTimeMillis() / 1000;
        // From an empty string the map stamps the current time, stores it as the timestamp value,
        // and getTimestamp() returns the same number.
        PreferenceMap map = new PreferenceMap("");
        assertEquals(String.valueOf(map.getTimestamp()), map.getValues().get("timestamp"));
        assertEquals(true, map.getTimestamp() >= before);
    }
}
