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

/**
 * Wraps one skeleton and its animation state, counts repeats on track 0 and reports finished
 * animations to the screen.
 */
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
     * Static, and reassigned by every constructor to the current application renderer.
     */
    static SkeletonRenderer renderer = GameApplication.instance.skeletonRenderer;
    public TextureAtlas atlas;
    private float timeScale;
    private Screen listener;

    public SpineAnimation(Screen animationListener, TextureAtlas atlas, SkeletonData skeletonData) {
        this.renderer = GameApplication.instance.skeletonRenderer;
        this.atlas = atlas;
        this.skeleton = new Skeleton(skeletonData);
        skeleton.b(true);
        this.stateData = new AnimationStateData(skeleton.f());
        state = new AnimationState(stateData);
        AnimationState animationState = state;
        animationState.a(new AnimationState.AnimationStateListener() {
            @Override
            public void a(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void b(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void c(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void d(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void e(AnimationState.TrackEntry trackEntry) {
                // onAnimationComplete compares the first argument with animationId and ignores the
                // second.
                onAnimationComplete(trackEntry.b().d, -99);
            }

            @Override
            public void a(AnimationState.TrackEntry trackEntry, Event event) {
                onEvent(trackEntry.a(), event);
            }
        });
        timeScale = 1.0f;
        listener = animationListener;
    }

    /**
     * A loopCount of -1 means endless looping with no counting. Otherwise each completion restarts
     * the animation until playCount reaches loopCount, so loopCount 3 plays it three times and
     * then sets finished.
     */
    public void onAnimationComplete(int loopCount, int animationId) {
        if (this.loopCount == -1) {
            return;
        }
        if (loopCount == this.animationId) {
            playCount++;
            if (playCount < this.loopCount) {
                this.state.a(0, this.animationId, false);
            } else if (playCount == this.loopCount) {
                finished = true;
            }
        }

    }

    public void onEvent(int trackId, Event event) {
        if (listener != null) {
            listener.onAnimationEvent(event.a(), event.b(), event.c());
        }
    }

    public void setMix(String fromAnimation, String toAnimation, float duration) {
        // Duration is multiplied by 60 before it is stored; 0.5 becomes 30.
        duration *= 60f;
        stateData.a(fromAnimation, toAnimation, duration);
    }

    public void play(int animationId, int loopCount) {
        this.animationId = animationId;
        this.loopCount = loopCount;
        this.playCount = 0;
        // The state only loops by itself for loopCount -1. Counted repeats are restarted by
        // onAnimationComplete.
        state.a(0, this.animationId, loopCount == -1);
    }

    /**
     * Advances by a fixed 1/60 step times timeScale, regardless of real frame time. The finish is
     * reported here after the state is applied, not inside the callback.
     */
    public void update() {
        skeleton.b();
        state.a(0.016666668f * timeScale);
        state.a(skeleton);

        if (finished) {
            finished = false;
            if (listener != null) {
                listener.onAnimationFinished(animationId);
            }
        }
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton, Vector3 parentPosition) {
        renderer.a(batch, skeleton, parentPosition);
    }

    protected void finalize() {
        Logger.log("GC : " + toString());
    }

}
