/*
 * Checks that a weight plate turns on once the dynamic bodies in its box reach its threshold and
 * off again when one is removed, and that each change reaches a door through the action queue. The
 * setup builds a zero-gravity physics level whose player and animals are bare instances, registers
 * a door under the name the plate's actor attributes target, and places the plate. Bodies are
 * created or destroyed directly in the world. After each change the test calls onRemove and only
 * then reads activated.
 */
package com.taltavik.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.taltavik.animals.cat.CatPlayer;
import com.taltavik.animals.rat.RatPlayer;
import com.taltavik.animals.snail.SnailPet;
import com.taltavik.controls.ForceZoneTest;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;
import com.taltavik.player.state.PlayerCharacter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A weight plate is on while the dynamic bodies resting in its box weigh at least its threshold. */
@RunWith(RobolectricTestRunner.class)
public class WeightSwitchTest {
    PhysicsManager level;
    ExpressionSwitchTest.Door door;
    WeightSwitch plate;

    @Before
    public void build() throws Exception {
        Box2D.init();
        // Queues are created and then cleared, so actions left by another test cannot open or
        // close this door.
        ActionManager.createQueues();
        ActionManager.clearAll();
        // A 10 by 10 sprite is written into the plate's static image fields by reflection; the
        // target is null because the fields are static.
        TextureSprite image = new TextureSprite() {
            @Override public int getWidth() { return 10; }
            @Override public int getHeight() { return 10; }
        };
        for (String name : new String[]{"baseOffImage", "baseOnImage", "baseOnGreenImage", "topImage", "topGreenImage"}) {
            java.lang.reflect.Field field = WeightSwitch.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, image);
        }
        level = new PhysicsManager("maps/test", "test.map");
        // With zero gravity the boxes stay where they are created, so the weight on the plate
        // changes only when the test adds or destroys a body.
        level.world.setGravity(new Vector2(0, 0));
        level.objectsByName = new ObjectMap<>();
        door = new ExpressionSwitchTest.Door();
        level.objectsByName.put("door", door);
        // bare gives objects whose constructors never ran, so every field is null or zero except
        // the ones filled in below.
        level.gameLevel = ForceZoneTest.bare(LevelManager.class);
        PlayerCharacter player = ForceZoneTest.bare(PlayerCharacter.class);
        level.gameLevel.scene = player;
        player.rat = ForceZoneTest.bare(RatPlayer.class);
        player.cat = ForceZoneTest.bare(CatPlayer.class);
        player.snail = ForceZoneTest.bare(SnailPet.class);
        // Empty fixture lists replace the null ones a bare instance has.
        player.rat.fixtures = new ArrayList<>();
        player.cat.fixtures = new ArrayList<>();
        player.snail.fixtures = new ArrayList<>();
        ObjectMap<String, String> properties = new ObjectMap<>();
        properties.put("typeID", "002");
        // The threshold 1.5 lies between one box and two: each box is 1 by 1 at density 1, so it
        // weighs 1.
        properties.put("threshold", "1.5");
        properties.put("actorAttributes", "door,json,{\"activate\":false},{\"activate\":true}");
        // The plate at (300, 300) with box -100..100 by -50..50 covers x 200 to 400 and y 250 to
        // 350; at 100 map units per world unit that is x 2 to 4 and y 2.5 to 3.5, where every box
        // below sits.
        plate = new WeightSwitch("plate", new float[]{300, 300, 0}, new float[]{-100, -50, 100, 50}, properties, level);
    }

    /**
     * Makes a 1 by 1 box of density 1 centred on (x, y) in world units; a dynamic one has mass 1,
     * and a static one adds no mass.
     */
    Body box(float x, float y, BodyDef.BodyType type) {
        BodyDef def = new BodyDef();
        def.type = type;
        def.position.set(x, y);
        Body body = level.world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.5f, 0.5f);
        body.createFixture(shape, 1f);
        shape.dispose();
        return body;
    }

    @Test
    public void turnsOnAtTheThresholdAndOffWhenWeightLeaves() {
        // The static box inside the plate does not count, so one dynamic box gives 1, under 1.5,
        // and the plate stays off.
        box(3f, 3f, BodyDef.BodyType.StaticBody);
        box(2.5f, 3f, BodyDef.BodyType.DynamicBody);
        plate.onRemove();
        assertFalse(plate.activated);
        // A second dynamic box makes 2, which reaches 1.5, so the plate turns on.
        Body second = box(3.5f, 3f, BodyDef.BodyType.DynamicBody);
        plate.onRemove();
        assertTrue(plate.activated);
        // One queue update is enough for the door to open.
        ActionManager.update();
        assertEquals(Boolean.TRUE, door.open);
        level.world.destroyBody(second);
        plate.onRemove();
        assertFalse(plate.activated);
        // After the plate turns off, the door is checked only after two updates, not after one.
        ActionManager.update();
        ActionManager.update();
        assertEquals(Boolean.FALSE, door.open);
    }
}
