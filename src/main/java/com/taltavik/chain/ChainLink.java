/*
 * Mirrors one Box2D link body into pixel-space position and a degree angle on each update for
 * drawing, and optionally damps its speed. It snapshots its initial state on construction and can
 * write a restored position and angle back into the body.
 */
package com.taltavik.chain;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.TexturedPolygon;
import com.taltavik.gamemanager.Vector3;

public class ChainLink extends GameObject {
    public ChainLink previousLink;
    public ChainLink nextLink;
    TexturedPolygon sprite;
    public Chain chain;
    public Body body;
    float length, thickness;
    private float velocityLimit;

    public ChainLink(Chain chain, Body body, float length, float thickness, float velocityLimit) {
        this.chain = chain;
        this.body = body;
        this.length = length;
        this.thickness = thickness;
        position = new Vector3(body.getPosition().x * 100, body.getPosition().y * 100, 0);
        alpha = 1;
        scaleY = 1;
        scaleX = 1;
        angle = body.getAngle() * 57.29578f;
        this.velocityLimit = velocityLimit;

        saveState();
    }

    @Override
    public void update() {
        position.x = body.getPosition().x * 100;
        position.y = body.getPosition().y * 100;
        angle = -body.getAngle() * 57.29578f;

        // Each velocity component over the limit shrinks by 10% per update instead of being
        // clamped, so with a limit of 2 an x speed of 5 becomes 4.5.
        if (velocityLimit > -1) {
            Vector2 velocity = body.getLinearVelocity();
            if (Math.abs(velocity.x) > velocityLimit) velocity.x *= 0.9f;
            if (Math.abs(velocity.y) > velocityLimit) velocity.y *= 0.9f;
            body.setLinearVelocity(velocity);
        }
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch polygonSpriteBatch, Vector3 offset) {
        sprite.draw(polygonSpriteBatch, position.x - offset.x, position.y - offset.y, position.z, angle, scaleX, scaleY, 255, 255, 255, 255);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // After the base class restores the pixel fields, they are converted back to physics units
        // and radians so the body actually moves.
        body.setTransform(position.x * .01f, position.y * .01f, angle * 0.017453292f);
    }
}
