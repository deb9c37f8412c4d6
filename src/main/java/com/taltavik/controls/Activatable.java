/*
 * Lets a controller read an object's position and angle, set its linear and angular speed, signal
 * an activation and pause it.
 */
package com.taltavik.controls;

/**
 * An object that can be moved and turned by an {@link ActorController}.
 */
public interface Activatable {
    float getX();

    float getY();

    void setAngle(float angle);

    float getAngle();

    /** A speed of (0, 0) stops the object. */
    void setVelocity(float x, float y);

    void setAngularSpeed(float speed);

    void onActivate();

    void setPaused(boolean paused);
}
