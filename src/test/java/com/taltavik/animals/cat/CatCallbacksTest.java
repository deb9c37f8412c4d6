/*
 * Checks that when the cat's landing clip ends while it is idle, the cat goes on to its standing
 * clip. The cat is allocated without running its constructor and is given a skeleton part that
 * only records the index it is asked to play, and the assertion reads that record.
 */
package com.taltavik.animals.cat;

import static org.junit.Assert.assertEquals;

import com.taltavik.gamemanager.SkeletonPart;
import com.taltavik.platform.PlatformService;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;

public class CatCallbacksTest {

    @BeforeClass
    public static void hashes() {
        // Resets the platform state only when no hash cache exists yet, so a cache left by an
        // earlier test is kept.
        if (PlatformService.hashCache == null) PlatformService.resetState();
    }

    static class Part extends SkeletonPart {
        int played = -1;
        public void setAnimation(int index, boolean flip, int loop) { played = index; animIndex = index; }
        public void update() { }
    }

    @Test
    public void landingClipEndGoesBackToStand() throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        CatPlayer cat = (CatPlayer) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, CatPlayer.class);
        Part part = new Part();
        cat.owner = part;
        IdleState idle = new IdleState(cat);
        cat.currentState = idle;

        // Through the pet, as the Spine listener calls it.
        cat.onAnimationFinished(IdleState.landAnim);

        assertEquals(IdleState.standAnim, part.played);
    }
}
