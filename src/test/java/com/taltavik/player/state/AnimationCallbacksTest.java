/*
 * Checks that the Spine listener callbacks on PlayerCharacter and Pet reach their current states,
 * and that setState switches only when the current state's isDone allows it, calling the new
 * state's enter. Players are made without running their constructors, and only the fields these
 * paths use are filled by hand. Recorder states and a Part skeleton record what was called instead
 * of playing anything. Other test classes reuse bare, player, Recorder and TestPet.
 */
package com.taltavik.player.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.SkeletonPart;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;

/**
 * The Spine listener calls (onAnimationFinished / onAnimationEvent) reach the current state of the
 * player and of the controlled pet, and setState runs the states' enter / isDone.
 */
public class AnimationCallbacksTest {

    @BeforeClass
    public static void hashes() {
        // The hash cache is only created when still null, so one built by an earlier class in the
        // same JVM is kept.
        if (PlatformService.hashCache == null) PlatformService.resetState();
    }

    /** An instance whose constructor (asset loading) is skipped. */
    static <T> T bare(Class<T> type) throws Exception {
        // sun.misc.Unsafe is reached by reflection; its allocateInstance makes an object with
        // every field zero or null and runs no constructor or field initialiser, so callers must
        // set whatever the tested code reads.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
    }

    static class Recorder extends BaseState {
        /**
         * -1 in finished or event means that callback never arrived; entered counts enter calls.
         */
        int finished = -1, event = -1, entered;
        /**
         * The answer isDone gives, which decides whether setState may leave this state.
         */
        boolean leave = true;

        Recorder(int id) { super(id, null); }
        public void update() { }
        protected void draw(PolygonSpriteBatch canvas, Vector3 screenOffset) { }
        public void enter(BaseState from) { entered++; }
        public boolean isDone(BaseState next) { return leave; }
        public boolean isBlockedAt(float x, float y) { return false; }
        protected boolean isAnimationAllowed(int id) { return false; }
        @Override public void onAnimationFinished(int id) { finished = id; }
        @Override public void onAnimationEvent(int id, float time, String value) { event = id; }
    }

    static class Part extends SkeletonPart {
        int played = -1;
        /**
         * Records the requested clip index and sets animIndex, with no Spine playback.
         */
        public void setAnimation(int index, boolean flip, int loop) { played = index; animIndex = index; }
        public void update() { }
    }

    static class TestPet extends Pet {
        TestPet(PlayerCharacter lab) { super(lab); }
        public void onAnimate(float deltaTime) { }
        public void onSpawn() { }
    }

    static PlayerCharacter player() throws Exception {
        PlayerCharacter player = bare(PlayerCharacter.class);
        // These fields are null after allocateInstance and are set here; spriteOffset is private,
        // so it needs reflection.
        player.position = new Vector3();
        player.bodyVelocity = new com.badlogic.gdx.math.Vector2();
        player.skeletonPart = new Part();
        Field offset = PlayerCharacter.class.getDeclaredField("spriteOffset");
        offset.setAccessible(true);
        offset.set(player, new Vector3());
        return player;
    }

    @Test
    public void animationEndReachesPlayerStateAndPetState() throws Exception {
        PlayerCharacter player = player();
        Recorder playerState = new Recorder(1);
        Recorder petState = new Recorder(1);
        player.currentState = playerState;
        player.pet = new TestPet(player);
        player.pet.currentState = petState;

        // One call on the player must reach both the player's state and the controlled pet's
        // state.
        player.onAnimationFinished(42);

        assertEquals(42, playerState.finished);
        assertEquals(42, petState.finished);
    }

    @Test
    public void petPassesEventsItDoesNotConsumeToItsState() throws Exception {
        TestPet pet = new TestPet(player());
        Recorder state = new Recorder(1);
        pet.currentState = state;

        pet.onAnimationEvent(9, 0.5f, "any");

        assertEquals(9, state.event);
    }

    @Test
    public void setStateEntersTheNextStateOnlyWhenTheCurrentOneLetsGo() throws Exception {
        PlayerCharacter player = player();
        Recorder idle = new Recorder(1);
        player.currentState = idle;
        idle.leave = false;
        // A real SlideState, so its own enter runs when the switch succeeds.
        SlideState slide = new SlideState(player);

        // While idle.leave is false, setState must leave the current state in place.
        player.setState(slide);
        assertSame(idle, player.currentState);

        idle.leave = true;
        player.setState(slide);
        assertSame(slide, player.currentState);
        // SlideState.enter plays the slip clip.
        assertEquals(SlideState.slipAnim, ((Part) player.skeletonPart).played);
    }
}
