/*
 * Checks that a CinematicTimeline built from a JSON snippet moves a GameObject one frame per
 * step(). The frames are counted from the first step: a step applies the position, mesh vertices
 * or colour of the keyframe reached so far and holds those values between keys. The play helper
 * builds the timeline, registers it on the actor under the cinematic's id and starts it, and each
 * test then counts steps to check when a CONSTANT key takes hold.
 */
package com.taltavik.gamemanager.cinematic;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.TexturedPolygon;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;

import org.junit.Test;

/** A cinematic snippet's Location track moves its actor frame by frame. */
public class CinematicTimelineTest {

    /**
     * A bare GameObject with no-op update and drawing, so only the timeline's steps change its
     * fields; it starts at (30, 30, 0) so the first key's effect shows.
     */
    static class Actor extends GameObject {
        Actor() {
            position = new Vector3(30, 30, 0);
        }

        @Override
        public void update() {
        }

        @Override
        public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 offset) {
        }
    }

    /** The snippet's timeline for the actor, built and playing from its first frame. */
    static CinematicTimeline play(Actor actor, String name, String snippet) {
        // A Cinematic with a zero-size area and no properties; it supplies only the id that the
        // timeline is registered and played under.
        Cinematic cinematic = new Cinematic(name, new float[]{0, 0}, new float[]{0, 0, 0, 0}, new ObjectMap<String, String>(), null);
        CinematicTimeline timeline = CinematicTimeline.create(new JsonReader().parse(snippet), cinematic, actor);
        actor.addAnimator(cinematic.getId(), timeline);
        actor.playAnimation(cinematic);
        // The flag is set directly next to playAnimation.
        actor.isAnimated = true;
        return timeline;
    }

    @Test
    public void locationKeyframesSnapOnTheFrameBeforeTheirTime() {
        Actor actor = new Actor();
        // The keys are listed out of time order and x is given as "'100'" with inner quotes; the
        // assertions below show the time-0 key plays first and x still reads as 100.
        CinematicTimeline timeline = play(actor, "door",
                "{\"Location\":[{\"x\":\"'100'\",\"y\":\"-50\",\"z\":\"0\",\"time\":\"10\",\"interpolation\":\"CONSTANT\"},"
                        + "{\"x\":\"0\",\"y\":\"0\",\"z\":\"0\",\"time\":\"0\",\"interpolation\":\"CONSTANT\"}]}");
        // lastFrame is the largest key time, 10, not the time of the last key listed.
        assertEquals(10, timeline.lastFrame);

        // The first step applies the time-0 key, so (30, 30) becomes (0, 0).
        actor.step();
        assertEquals(0f, actor.position.x, 0f);
        assertEquals(0f, actor.position.y, 0f);
        // After ten steps in all the constant key still holds x at 0.
        for (int i = 0; i < 9; i++) actor.step();
        assertEquals(0f, actor.position.x, 0f);
        // The eleventh step applies the time-10 key: (100, -50).
        actor.step();
        assertEquals(100f, actor.position.x, 0f);
        assertEquals(-50f, actor.position.y, 0f);
    }

    @Test
    public void vertexKeyframesHoldTheMeshThenSnapOnTheFrameBeforeTheirTime() {
        TexturedPolygon mesh = new TexturedPolygon();
        mesh.vertices = new float[5];
        // The Vertices track writes into the meshes from getColliders, so this actor hands back
        // the one mesh under test.
        Actor actor = new Actor() {
            @Override
            public TexturedPolygon[] getColliders() {
                return new TexturedPolygon[]{mesh};
            }
        };
        // "[(0,0)]" is a single point, so only vertices[0] and vertices[1] are written.
        play(actor, "gate",
                "{\"Vertices\":[{\"verts\":\"[(0,0)]\",\"time\":\"0\",\"interpolation\":\"CONSTANT\"},"
                        + "{\"verts\":\"[(100,-50)]\",\"time\":\"10\",\"interpolation\":\"CONSTANT\"}]}");

        for (int i = 0; i < 10; i++) actor.step();
        assertEquals(0f, mesh.vertices[0], 0f);
        assertEquals(0f, mesh.vertices[1], 0f);
        actor.step();
        // Checked with a small tolerance, so float rounding on the written vertex is allowed.
        assertEquals(100f, mesh.vertices[0], 1e-4f);
        assertEquals(-50f, mesh.vertices[1], 1e-4f);
    }

    @Test
    public void colorKeyframeSetsTheColourOnItsFrame() {
        Actor actor = new Actor();
        // This track is named in lower case, "color", unlike "Location" and "Vertices".
        play(actor, "fade",
                "{\"color\":[{\"red\":\"1\",\"green\":\"1\",\"blue\":\"1\",\"alpha\":\"1\",\"time\":\"0\",\"interpolation\":\"CONSTANT\"},"
                        + "{\"red\":\"0.5\",\"green\":\"0.25\",\"blue\":\"0\",\"alpha\":\"0.75\",\"time\":\"4\",\"interpolation\":\"CONSTANT\"}]}");
        // Five steps, the same count pattern as above, reach the time-4 key, and every channel
        // then takes its values.
        for (int i = 0; i < 5; i++) actor.step();
        assertEquals(0.5f, actor.color.r, 1e-6f);
        assertEquals(0.25f, actor.color.g, 1e-6f);
        assertEquals(0f, actor.color.b, 1e-6f);
        assertEquals(0.75f, actor.color.a, 1e-6f);
    }
}
