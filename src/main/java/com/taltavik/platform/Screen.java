/*
 * The callbacks have empty default bodies, so an implementer overrides only the ones it needs.
 */
package com.taltavik.platform;

/**
 * Listener of a SpineAnimation: told of each event the animation fires and of the end of each
 * play. Both do nothing unless the listener overrides them.
 */
public interface Screen {
    default void onAnimationEvent(int id, float time, String value) {
    }

    default void onAnimationFinished(int animationId) {
    }
}
