/*
 * Checks the swipe scheme of the lab overlay. A drag of a finger in the right half becomes a
 * directional player action, at most once per press, and lifting any such finger sends action 6.
 * The overlay and player are allocated without running their constructors, so each field the
 * overlay needs is set by hand. initTouchState and PetInput.register must then run before any
 * pointer event.
 */
package com.taltavik.lab;

import static org.junit.Assert.assertEquals;

import com.taltavik.levelselect.SpriteButton;
import com.taltavik.platform.TextureSprite;
import com.taltavik.player.state.PlayerCharacter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Swipe scheme: a swipe of the right-hand finger is a player action, its release is action 6. */
@RunWith(RobolectricTestRunner.class)
public class LabOverlayTest {

    /**
     * Static because Player instances come from allocateInstance, which runs no constructor and so
     * no instance field initializers.
     */
    static final List<Integer> actions = new ArrayList<>();

    /** Records the actions the overlay asks for. */
    static class Player extends PlayerCharacter {
        Player() {
            super(null, 0, 0);
        }

        @Override
        public boolean performAction(int action) {
            actions.add(action);
            return true;
        }
    }

    /** Builds the object without running its constructor, which needs a loaded level. */
    static <T> T bare(Class<T> type) throws Exception {
        // Unsafe.allocateInstance builds an object with every field left at its default: null, 0
        // or false.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
    }

    /**
     * A 70 by 70 button drawn from an anonymous sprite that only reports its size.
     */
    static SpriteButton button(int x, int y) {
        return new SpriteButton(0, x, y, 70, 70, new TextureSprite() {
            @Override public int getWidth() { return 70; }
            @Override public int getHeight() { return 70; }
        });
    }

    private LabOverlay hud;

    @Before
    public void setUp() throws Exception {
        actions.clear();
        hud = bare(LabOverlay.class);
        hud.player = bare(Player.class);
        // Touches with x past 640 belong to the right half; all of these tests use x 700 or more.
        hud.splitX = 640;
        hud.pauseButton = button(1200, 50);
        hud.plusButton = button(1075, 72);
        // Needed because the skipped constructor would have set up the touch state.
        hud.initTouchState();
        PetInput.register(hud);
    }

    @Test
    public void swipeUpIsActionOneOncePerPress() {
        // The second 200 px drag up sends nothing more: one action per press, then 6 when the
        // finger lifts.
        hud.onPointerDown(1, 900, 500);
        hud.onPointerDragged(1, 900, 300);
        hud.onPointerDragged(1, 900, 100);
        hud.onPointerUp(1, 900, 100);
        assertEquals(List.of(1, 6), actions);
    }

    @Test
    public void swipeRightIsActionThree() {
        // 200 px right with 10 px down reads as a right swipe; the finger is never lifted, so no 6
        // follows.
        hud.onPointerDown(2, 700, 400);
        hud.onPointerDragged(2, 900, 410);
        assertEquals(List.of(3), actions);
    }

    @Test
    public void shortMoveIsNoSwipe() {
        // A move of (50, -40) is too short to count as a swipe, so the only action is the 6 sent
        // on release.
        hud.onPointerDown(1, 900, 500);
        hud.onPointerDragged(1, 950, 460);
        hud.onPointerUp(1, 950, 460);
        assertEquals(List.of(6), actions);
    }
}
