/*
 * Drives one Spine skeleton on track 0 and counts how many times its animation has run. play looks
 * up the animation name from a computeHash id. Each completed run reaches onAnimationComplete,
 * which restarts the animation until the requested count is reached and then sets finished. update
 * advances the state by a fixed 1/60 s step scaled by timeScale, and reports finished runs and
 * Spine events to the owning Screen.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.Vector3;

public class SpineAnimation {
    public Skeleton skeleton;
    public AnimationState state;
    public AnimationStateData stateData;
    public int animationId;
    private int loopCount;
    private int playCount;
    private boolean finished;
    boolean active = false;
    /**
     * Shared by all instances and reassigned by each constructor from GameApplication.instance.
     */
    static SkeletonRenderer renderer = GameApplication.instance.skeletonRenderer;
    public TextureAtlas atlas;
    private float timeScale;
    private Screen listener;

    public SpineAnimation(Screen animationListener, TextureAtlas atlas, SkeletonData skeletonData) {
        this.renderer = GameApplication.instance.skeletonRenderer;
        this.atlas = atlas;
        this.skeleton = new Skeleton(skeletonData);
        skeleton.setFlipY(true);
        this.stateData = new AnimationStateData(skeleton.getData());
        state = new AnimationState(stateData);
        AnimationState animationState = state;
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void end(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                // Passes the completed animation's name hash as the first argument, which
                // onAnimationComplete compares with animationId; the second argument is not read.
                onAnimationComplete(PlatformService.computeHash(trackEntry.getAnimation().getName()), -99);
            }

            @Override
            public void event(AnimationState.TrackEntry trackEntry, Event event) {
                onEvent(trackEntry.getTrackIndex(), event);
            }
        });
        timeScale = 1.0f;
        listener = animationListener;
    }

    public void onAnimationComplete(int loopCount, int animationId) {
        // A loopCount of -1 means play set the track to loop, so completions are not counted.
        if (this.loopCount == -1) {
            return;
        }
        if (loopCount == this.animationId) {
            playCount++;
            // Example: play(id, 3) restarts after the first and second completion and sets
            // finished on the third, giving three runs.
            if (playCount < this.loopCount) {
                this.state.setAnimation(0, PlatformService.lookupHash(this.animationId), false);
            } else if (playCount == this.loopCount) {
                finished = true;
            }
        }

    }

    public void onEvent(int trackId, Event event) {
        if (listener != null) {
            listener.onAnimationEvent(event.getInt(), event.getFloat(), event.getString());
        }
    }

    public void setMix(String fromAnimation, String toAnimation, float duration) {
        // The duration is scaled by 60 before Spine stores it, so 0.5 becomes 30.
        duration *= 60f;
        stateData.setMix(fromAnimation, toAnimation, duration);
    }

    public void play(int animationId, int loopCount) {
        this.animationId = animationId;
        this.loopCount = loopCount;
        this.playCount = 0;
        // The id must have gone through computeHash earlier in this process, or lookupHash returns
        // null for the name.
        state.setAnimation(0, PlatformService.lookupHash(this.animationId), loopCount == -1);
    }

    public void update() {
        skeleton.updateWorldTransform();
        state.update(0.016666668f * timeScale);
        state.apply(skeleton);

        // The flag is cleared before the listener is notified, so each finished run is reported
        // once, from update rather than from inside the Spine callback.
        if (finished) {
            finished = false;
            if (listener != null) {
                listener.onAnimationFinished(animationId);
            }
        }
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton, Vector3 parentPosition) {
        // Shifts the skeleton by minus the parent position only for this draw and then shifts it
        // back, so its stored position is the same afterwards.
        skeleton.setPosition(skeleton.getX() - parentPosition.x, skeleton.getY() - parentPosition.y);
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);
        skeleton.setPosition(skeleton.getX() + parentPosition.x, skeleton.getY() + parentPosition.y);
        skeleton.updateWorldTransform();
    }

    protected void finalize() {
        Logger.log("GC : " + toString());
    }

}
