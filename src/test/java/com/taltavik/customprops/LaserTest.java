/*
 * Builds a Laser on a hand-assembled map and advances it one call at a time, recording after each
 * call whether it is on. This checks its off and on phases both with the times it was built with
 * and after an action supplies new times.
 */
package com.taltavik.customprops;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.physics.box2d.Box2D;
import com.taltavik.actions.Action;
import com.taltavik.animals.snail.SnailPet;
import com.taltavik.controls.ForceZoneTest;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;
import com.taltavik.player.state.PlayerCharacter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A timed laser blinks: off for offTime, on for onTime, also after a map action changes the times. */
@RunWith(RobolectricTestRunner.class)
public class LaserTest {
    Laser laser;

    @Before
    public void build() throws Exception {
        Box2D.init();
        // Every texture slot gets the same anonymous image, which reports 10 by 10 and loads no
        // file.
        TextureSprite image = new TextureSprite() {
            @Override public int getWidth() { return 10; }
            @Override public int getHeight() { return 10; }
        };
        Laser.laserTexture = Laser.bulbTexture = Laser.capTexture = Laser.switchCapTexture = Laser.bodyTexture = image;
        Laser.bodySwitchTexture = Laser.bodySwitch2Texture = Laser.switchTexture = Laser.switchTexture2 = Laser.switchCapTexture2 = image;
        // The map is assembled by hand: an empty name table, plus a level, player and snail made
        // with ForceZoneTest.bare, all before the laser is built.
        PhysicsManager map = new PhysicsManager("maps/test", "test.map");
        map.objectsByName = new ObjectMap<>();
        map.gameLevel = ForceZoneTest.bare(LevelManager.class);
        map.gameLevel.scene = ForceZoneTest.bare(PlayerCharacter.class);
        map.gameLevel.scene.snail = ForceZoneTest.bare(SnailPet.class);
        ObjectMap<String, String> attributes = new ObjectMap<>();
        attributes.put("onTime", "160");
        attributes.put("offTime", "160");
        laser = new Laser("laser", new Vector3(300, 300), new Vector3(0, -100), new Vector3(0, 100), attributes, map);
    }

    /**
     * Each onRemove call advances the laser by one step here; the string records # for on and .
     * for off after each call.
     */
    String blink(int frames) {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < frames; i++) {
            laser.onRemove();
            seen.append(laser.isOn ? '#' : '.');
        }
        return seen.toString();
    }

    @Test
    public void blinksOffThenOnForItsTimes() {
        // With onTime and offTime both 160, the laser stays off for nine calls, on for eleven,
        // then off for nine.
        assertEquals(".........###########.........", blink(29));
    }

    @Test
    public void newTimesFromAnActionKeepItBlinking() throws Exception {
        laser.accepts(new Action(0, laser, null, "{\"offTime\":80,\"onTime\":48}"));
        // The first nine off calls match the first test; after that the new times give runs of
        // four on, four off and four on.
        assertEquals(".........####....####", blink(21));
    }
}
