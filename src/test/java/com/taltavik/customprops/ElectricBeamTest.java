/*
 * Runs level one, adds a live ElectricBeam to the current map and walks the player past it. It
 * then checks that the beam is still on and still animating, and that no other screen has taken
 * over.
 */
package com.taltavik.customprops;

import static com.taltavik.controls.SoundZoneTest.walkTo;
import static com.taltavik.newgameproject.levelselect.DeathScreenTest.playLevelOne;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A live beam hums as the player walks past below it, and play goes on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ElectricBeamTest {

    @Test
    public void playerWalksPastALiveBeam() throws Exception {
        GameHost<AndroidLauncher> host = playLevelOne();
        // Both static textures are set to one blank 8 by 8 image before the beam is built; the
        // chained assignment makes them share it.
        ElectricBeam.beamTexture = ElectricBeam.electrodeTexture =
                new TextureSprite(new Texture(new Pixmap(8, 8, Pixmap.Format.RGBA8888)));
        PhysicsManager map = GameScreenManager.game.currentMap;
        // The ends lie 150 to either side of (700, 600), so the beam spans x 550 to 850, and
        // walking to x 1000 passes its whole length.
        ElectricBeam beam = new ElectricBeam("beam", new Vector3(700, 600), new Vector3(-150, 0),
                new Vector3(150, 0), new ObjectMap<>(), map);
        map.objects.add(beam);

        assertTrue(walkTo(host, 1000) >= 1000);
        assertTrue(beam.isOn);
        assertTrue(beam.toggleAnimation.playing);
        assertNull(GameScreenManager.instance.currentScreen);
    }
}
