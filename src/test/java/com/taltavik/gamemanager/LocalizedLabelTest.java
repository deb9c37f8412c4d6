/*
 * Builds a LocalizedLabel with English loaded and checks that its text is the given key. It also
 * checks that a fade action reports completion only once its steps add up to a full fade.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.actions.Action;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.platform.ObjectMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalizedLabelTest {

    private LocalizedLabel label;

    @Before
    public void setUp() {
        // With English loaded, the label's text stays as the key itself, as the first test checks.
        LocalizationManager.initialize(LocalizationManager.locale.english);
        ObjectMap<String, String> properties = new ObjectMap<>();
        properties.put("text", "OPEN THE DOOR");
        label = new LocalizedLabel("label", new float[]{1, 1}, new float[]{100, 100},
                new float[]{-50, -20, 50, 20}, properties, null);
    }

    @Test
    public void englishLabelShowsItsKey() {
        assertEquals("OPEN THE DOOR", label.text);
    }

    @Test
    public void fadeActionIsKeptUntilTheFadeIsComplete() throws Exception {
        // A step of 0.5 takes two calls to finish: the first leaves the fade half done and returns
        // false, and the second completes it and returns true.
        Action fade = new Action(1, label, label, new JSONObject("{\"visible\": false, \"step\": 0.5}"));
        assertFalse(label.accepts(fade));
        assertTrue(label.accepts(fade));
        // The finished fade resets its progress, so the same action fades again from the start.
        assertFalse(label.accepts(fade));
    }
}
