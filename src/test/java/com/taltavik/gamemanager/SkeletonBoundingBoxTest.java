/*
 * Wraps a Spine animation around a stub owner and checks two things. The part takes its width and
 * height from the skeleton's bounding box, and on update the skeleton is moved to the owner's
 * position and rotation. Asking again for the animation that is already playing restarts it only
 * when the restart flag is true; the part also keeps the index it was given.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineAnimation;
import com.taltavik.platform.SpineAnimationTest;

import org.junit.BeforeClass;
import org.junit.Test;

/** A Spine actor: its size comes from the bounding box, and the skeleton follows its owner. */
public class SkeletonBoundingBoxTest {

    /**
     * Fixed at (100, 50) with an angle of 30 and doing nothing on update or draw, so any skeleton
     * movement comes from the part alone.
     */
    static class Actor extends GameObject {
        Actor() {
            position = new Vector3(100, 50, 0);
            angle = 30;
        }

        @Override
        public void update() {
        }

        @Override
        public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 offset) {
        }
    }

    /**
     * The skeleton data is loaded once and shared by both tests through SpineAnimationTest.data.
     */
    @BeforeClass
    public static void load() throws Exception {
        SpineAnimationTest.loadSkeleton();
    }

    @Test
    public void sizeFromBoundingBoxAndSkeletonFollowsOwner() {
        Actor actor = new Actor();
        SkeletonBoundingBox part = new SkeletonBoundingBox(actor, new SpineAnimation(actor, null, SpineAnimationTest.data));
        assertEquals(40, part.width);
        assertEquals(20, part.height);
        // One update copies the owner's position and angle onto the skeleton and its root bone.
        part.update();
        assertEquals(100f, part.skeleton.skeleton.getX(), 0f);
        assertEquals(50f, part.skeleton.skeleton.getY(), 0f);
        assertEquals(30f, part.skeleton.skeleton.getRootBone().getRotation(), 0f);
    }

    @Test
    public void sameAnimationRestartsOnlyWhenAsked() {
        Actor actor = new Actor();
        SkeletonBoundingBox part = new SkeletonBoundingBox(actor, new SpineAnimation(actor, null, SpineAnimationTest.data));
        int idle = PlatformService.computeHash("idle");
        part.setAnimation(idle, false, -1);
        // Thirty updates move the track time forward, so a restart back to zero would show.
        for (int i = 0; i < 30; i++) part.skeleton.update();
        float time = part.skeleton.state.getCurrent(0).getTrackTime();
        // Same animation and restart false: the track time is left unchanged.
        part.setAnimation(idle, false, -1);
        assertEquals(time, part.skeleton.state.getCurrent(0).getTrackTime(), 0f);
        part.setAnimation(idle, true, -1);
        assertEquals(0f, part.skeleton.state.getCurrent(0).getTrackTime(), 0f);
        assertEquals(idle, part.animIndex);
    }
}
