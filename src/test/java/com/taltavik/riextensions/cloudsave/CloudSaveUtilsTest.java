/*
 * Checks that CloudSaveUtils.indexOfNewer chooses between two saves by their timestamps.
 */
package com.taltavik.riextensions.cloudsave;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CloudSaveUtilsTest {

    @Test
    public void newerSaveWinsAConflict() {
        PreferenceMap older = new PreferenceMap("{\"level\":\"3\",\"timestamp\":\"1700000000\"}");
        PreferenceMap newer = new PreferenceMap("{\"level\":\"9\",\"timestamp\":\"1700000500\"}");
        // The result is the argument position of the newer save: 1700000500 beats 1700000000,
        // giving 0 when it is passed first and 1 when it is passed second.
        assertEquals(0, CloudSaveUtils.indexOfNewer(newer, older));
        assertEquals(1, CloudSaveUtils.indexOfNewer(older, newer));
    }
}
