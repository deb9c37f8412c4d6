/*
 * An animated body whose look and bounds come from a SpriteGroup decoration. Whenever the body is
 * set up, removed or restored, followBody places the decoration on the body's position and angle
 * and copies its edges into left, right, bottom and top. Drawing and intersects both go through
 * the decoration. The move sound is loaded once at construction and plays when an animation
 * starts, or when a velocity change takes the body from still to moving.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SpriteGroup;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.ObjectMap;

/**
 * An animated body drawn through its decoration, which follows the body; a sound plays whenever it
 * starts to move. A climbable one blocks the player.
 */
public class DecorativeAnimatedBody extends InvisibleAnimatedBody {
    public boolean blocking;
    private final SpriteGroup decoration;
    private final GameSound moveSound;

    public DecorativeAnimatedBody(String name, float[] position, Body body, SpriteGroup decoration, boolean canClimb, String sound, ObjectMap<String, String> properties) {
        super(name, position, body, properties);
        this.decoration = decoration;
        // Both blocking and topBlocking take the value of canClimb; neither one is set anywhere
        // else in this class.
        this.blocking = canClimb;
        this.topBlocking = canClimb;
        // The sound path is audio/sound/ followed by the given name, and ensureLoaded is called
        // here at construction rather than at the first play.
        this.moveSound = GameSound.load(1f, "audio/sound/" + sound).ensureLoaded();
        // This call comes last, so the decoration and the copied bounds match the body before the
        // first draw or collision test.
        followBody();
    }

    /** Moves the decoration onto the body and takes its bounds. */
    private void followBody() {
        decoration.angle = angle;
        decoration.setPosition(position.x, position.y);
        left = decoration.left;
        right = decoration.right;
        bottom = decoration.bottom;
        top = decoration.top;
    }

    @Override
    public void onRemove() {
        super.onRemove();
        followBody();
    }

    @Override
    public void restoreState() {
        super.restoreState();
        followBody();
    }

    @Override
    public void onAnimationStart(Cinematic c) {
        super.onAnimationStart(c);
        moveSound.play(false);
    }

    @Override
    public void setVelocity(float x, float y) {
        // moving is read before and after the superclass call, so the sound plays only on a change
        // from still to moving, and repeated calls while the body is already moving play nothing.
        boolean wasMoving = moving;
        super.setVelocity(x, y);
        if (moving && !wasMoving) {
            moveSound.play(false);
        }
    }

    @Override
    public boolean intersects(Rectangle other) {
        // Collision uses the decoration's own test rather than the left, right, bottom and top
        // copied in followBody.
        return decoration.intersects(other);
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch batch, Vector3 offset) {
        decoration.drawWithOffset(batch, offset);
    }
}
