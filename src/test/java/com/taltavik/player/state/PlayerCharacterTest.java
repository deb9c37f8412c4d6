/*
 * Tests key-card slots with PlatformPrefs.prefs replaced by a proxy backed by the stored map, a
 * player and a LevelManager made without constructors, and a Door that counts the actions it
 * accepts. Each test starts with unlocked_checkpoints "20" and keyInsertedEarlier "3". Inserting a
 * card either charges cards by level or opens for free, and the chained door action runs in both
 * cases.
 */
package com.taltavik.player.state;

import static com.taltavik.player.state.AnimationCallbacksTest.bare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.actions.Action;
import com.taltavik.actions.InsertSwitch;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** Key-card doors: a door costs 5 cards up to level 19 and 3 after; paying opens what the slot guards. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCharacterTest {
    /**
     * Backing map for the preferences proxy; the tests read the written values from it directly.
     */
    final Map<String, String> stored = new HashMap<>();
    Preferences saved;
    PlayerCharacter player;
    InsertSwitch slot;
    Door door = new Door();

    static class Door extends GameObject {
        int opened;
        @Override public boolean accepts(Action action) { opened++; return true; }
        @Override public void update() { }
        @Override public void drawWithOffset(PolygonSpriteBatch batch, Vector3 offset) { }
    }

    @Before
    public void setUp() throws Exception {
        // The real preferences are kept here and put back in noPrefs.
        saved = PlatformPrefs.prefs;
        PlatformPrefs.prefs = (Preferences) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Preferences.class},
                (proxy, method, args) -> {
                    // getString returns the stored value or the passed default; putString writes
                    // to the map; every other call is ignored and returns null.
                    if (method.getName().equals("getString")) return stored.containsKey(args[0]) ? stored.get(args[0]) : args[1];
                    if (method.getName().equals("putString")) stored.put((String) args[0], (String) args[1]);
                    return null;
                });
        stored.put("unlocked_checkpoints", "20");
        stored.put("keyInsertedEarlier", "3");
        player = AnimationCallbacksTest.player();
        player.area = bare(LevelManager.class);
        slot = bare(InsertSwitch.class);
    }

    @After
    public void noPrefs() {
        PlatformPrefs.prefs = saved;
    }

    boolean insertCard() throws Exception {
        Action insert = new Action(0, player, slot, "{\"type\":\"insertKeyCard\"}");
        // The door's action is chained as an activate listener of the insert action, so opening
        // the door follows the insertion.
        insert.addActivateListener(new Action(0, door, slot, "{\"activate\":true}"));
        player.accepts(insert);
        // The tests expect activated to be true when cards were paid and false when the door
        // opened for free.
        return insert.activated;
    }

    @Test
    public void paidDoorsCostByLevelAndOpenTheirTargets() throws Exception {
        // At level 25 a door costs 3, so 10 cards become 7; the count is saved as "7" and
        // keyInsertedEarlier becomes "25".
        player.addKeyCards(10);
        player.area.levelIndex = 25;
        assertTrue(insertCard());
        assertEquals(7, player.getKeyCards());
        assertEquals("7", stored.get("unlock_key_card"));
        assertEquals("25", stored.get("keyInsertedEarlier"));
        assertEquals(1, door.opened);
    }

    @Test
    public void doorsBeforeTheFurthestCheckpointOpenForFree() throws Exception {
        // Level 12 is below the furthest checkpoint 20, so nothing is charged even though 4 cards
        // would not cover a cost of 5, and the door still opens.
        player.addKeyCards(4);
        player.area.levelIndex = 12;
        assertFalse(insertCard());
        assertEquals(4, player.getKeyCards());
        assertEquals(1, door.opened);
    }
}
