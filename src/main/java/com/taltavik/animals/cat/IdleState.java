/*
 * Standing state of the cat, stored in summonState. When the ground contact normal points strongly
 * downward and no wall is ahead, it backs the cat away. Otherwise it damps drift relative to the
 * ground body and switches to walking on horizontal input. It also checks for walls ahead with a
 * ray cast and for sensor triggers the cat overlaps.
 */
package com.taltavik.animals.cat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.customprops.CollidableObject;
import com.taltavik.player.state.BaseState;

import java.util.Iterator;

public class IdleState extends CatState {
    public static final int standAnim = PlatformService.computeHash("stand");
    public static final int landAnim = PlatformService.computeHash("jump_land");
    public static final int walkBackAnim = PlatformService.computeHash("walkBackWard");
    private float idleTimer;
    private boolean wallAhead;

    public IdleState(CatPlayer player) {
        super(1, player);
        stateName = "CatIdle";
    }

    @Override
    public void update() {
        super.update();
        // Nothing is done while airborne; contact is read below only when a ground fixture is set.
        if (player.groundFixture == null) return;
        // A normal y below -0.8 with no wall ahead plays walkBackWard and moves the cat at 0.6
        // opposite to its facing.
        if (player.contact.getWorldManifold().getNormal().y < -0.8f && (!hasWallAhead())) {
            if (player.owner.animIndex != walkBackAnim) player.setOwnerState(walkBackAnim, true, -1);
            player.petBody.setLinearVelocity(0.6f * -player.facing, 0);
        } else {
            if (player.owner.animIndex == walkBackAnim) player.setOwnerState(standAnim, false, -1);
            idleTimer += Gdx.graphics.getDeltaTime();
            // After 0.2 s of idle time with no horizontal input, the velocity relative to the
            // ground body is cut to 30 percent; e.g. own x velocity 1.0 on ground moving at 0.2
            // gives 0.8 relative, so 0.2 + 0.24 = 0.44.
            if (position.x == 0 && idleTimer > 0.2) {
                Vector2 v = player.groundFixture.getBody().getLinearVelocity();
                Vector2 bodyPosZero = new Vector2(player.bodyVelocity.x - v.x, player.bodyVelocity.y - v.y);
                Body body = player.petBody;
                float velocityX = bodyPosZero.x * 0.3f + v.x;
                float offsetY = bodyPosZero.y * 0.3f;
                body.setLinearVelocity(velocityX, v.y + offsetY);
            }
            // Any horizontal input above 0.1 in magnitude moves to walkState.
            if (Math.abs(position.x) > 0.1f) player.setState(player.walkState);
        }
    }

    /**
     * Casts a ray 40 game units ahead of the cat, from its y to y + 40, scaled into physics units;
     * reportRayFixture sets wallAhead on the first hit that is not the cat's own body.
     */
    protected boolean hasWallAhead() {
        Vector2 p1 = new Vector2(player.position.x + player.facing * 40, player.position.y);
        Vector2 p2 = new Vector2(p1.x, player.position.y + 40.0f);
        p1.x *= 0.01f;
        p1.y *= 0.01f;
        p2.x *= 0.01f;
        p2.y *= 0.01f;
        this.wallAhead = false;
        player.lab.level.world.rayCast(this, p1, p2);
        return this.wallAhead;
    }

    @Override
    protected void draw(PolygonSpriteBatch spriteBatch, Vector3 cameraPos) {

    }

    @Override
    public boolean isBlockedAt(float x, float y) {
        return false;
    }

    @Override
    protected boolean isAnimationAllowed(int id) {
        switch (id) {
            case 5:
                // Id 5 is allowed only when a sensor overlapping the cat accepts attachment; all
                // other ids are refused.
                return touchesTrigger();
        }
        return false;
    }

    @Override
    public void enter(BaseState previousState) {
        // Coming from the state in idleState, which holds the jump state, plays the landing
        // animation, whose end in onAnimationFinished switches to stand.
        if (previousState == player.idleState) {
            player.setOwnerState(landAnim, false, 1);
        } else {
            player.setOwnerState(standAnim, false, -1);
        }
        // The camera offset is reset to (0, 25) only when it differs; the wall and ledge states
        // shift it.
        if (player.cameraOffset.x != 0 || player.cameraOffset.y != 25) {
            player.cameraOffset.x = 0;
            player.cameraOffset.y = 25;
            player.owner.update();
            player.owner.update();
        }
    }

    @Override
    public boolean isDone(BaseState nextState) {
        return true;
    }

    @Override
    public void onAnimationFinished(int id) {
        if (id == landAnim) player.setOwnerState(standAnim, false, -1);
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String stringValue) {
    }

    @Override
    protected boolean touchesTrigger() {
        // Returns true at the first sensor that overlaps the cat and accepts attachTo, so the
        // order of the map's sensor list decides which one.
        Iterator iterator = GameScreenManager.game.currentMap.sensors.listIterator();
        while (iterator.hasNext()) {
            CollidableObject c = (CollidableObject) iterator.next();
            // Assumes typeName has at least three characters; a digit 6 in the third position is
            // skipped, while any other digit or a non-digit is tried.
            if (Character.isDigit(c.typeName.charAt(2))) {
                int digit = Integer.parseInt("" + c.typeName.charAt(2));
                if (digit != 6) {
                    if (c.overlaps(player) && c.attachTo(player)) return true;
                }
            } else if (c.overlaps(player) && c.attachTo(player)) return true;
        }
        return false;
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        // Returning 0 ends the ray cast at the first foreign fixture; returning 1 skips the cat's
        // own body and continues.
        if (fixture.getBody() != player.petBody) {
            this.wallAhead = true;
            return 0.0f;
        }
        return 1.0f;
    }
}
