/*
 * Sets the crossfade times between the player's locomotion animations.
 */
package com.taltavik.player.state;

import com.esotericsoftware.spine.AnimationStateData;
import com.taltavik.gamemanager.SkeletonPart;

/**
 * Mix times of the player skeleton: the stand, walk and run clips switch almost at once, like
 * the pets' locomotion clips.
 */
public class PlayerAnimations {
    private static final String[] LOCOMOTION = {"stand", "walkSlow", "walkFast", "run"};

    public static void init(SkeletonPart part) {
        AnimationStateData data = part.skeleton.stateData;
        for (String from : LOCOMOTION) {
            for (String to : LOCOMOTION) {
                // Every ordered pair of different clips gets 0.005 seconds, so the four clips give
                // 12 mix entries; a clip is never mixed with itself.
                if (!from.equals(to)) data.setMix(from, to, 0.005f);
            }
        }
    }
}
