/*
 * Airborne state of the rat. When active on entry, it plays the jump animation, lifts the rat 2
 * units, drops the ground fixture and applies an impulse; otherwise it only chooses an in-air
 * animation. Each update it may snap a resting rat onto its contact point, then checks every level
 * terrain for an edge to grab and hands the first one found to sleepState.
 */
package com.taltavik.animals.rat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.player.state.BaseState;
import com.taltavik.terrain.Edge;
import com.taltavik.terrain.Terrain;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

import java.util.Iterator;

public class RatStateJump extends RatBaseState{
    public static int animJumpInAir = PlatformService.getAnimationId("jump_inAir");
    public static int animInAir = PlatformService.getAnimationId("inAir");
    public static int animLand = PlatformService.getAnimationId("land");

    public RatStateJump(RatPlayer rat) {
        super(4, rat);
        stateName = "StateJump";
    }

    @Override
    public boolean isBlockedAt(float px, float py) {
        return false;
    }

    @Override
    protected void draw(PolygonSpriteBatch ps, Vector3 cam) {
    }

    protected boolean isAnimationAllowed(int animId) {
        return false;
    }

    public void update() {
        super.update();
        // Only when grounded, touching and with velocity within 1e-7 of zero. The contact point
        // must lie within 0.2 body units on both axes and the normal's |y| must exceed 0.2; the
        // point is scaled by 100 into rat units and offset by -20 in y.
        if (rat.grounded && rat.contact != null && rat.bodyVelocity.isZero(1e-7f)) {

            Vector2 normal = rat.contact.getWorldManifold().getNormal();

            Vector2 pos = rat.contact.getWorldManifold().getPoints()[0];

            float dx = Math.abs(pos.x - rat.bodyPosition.x);
            float dy = Math.abs(pos.y - rat.bodyPosition.y);
            if(Math.abs(normal.y) > 0.2f && dx < 0.2f && dy< 0.2f)
                rat.setPosition(pos.x*100, pos.y*100 - 20);
        }
        Iterator iterator = rat.lab.level.terrains.listIterator();
        while (iterator.hasNext()) {
            Terrain t = (Terrain) iterator.next();

            // The first terrain that returns an edge wins, and the loop breaks right after
            // switching state.
            Edge segment = t.resolveEdgeCollision(rat, rat.sleepState);

            if(segment != null) {

                rat.sleepState.currentSegment = t;
                rat.sleepState.activeSegment = segment;

                rat.setState(rat.sleepState);
                break;
            }
        }
    }

    public void enter( BaseState pre){
        if (active){

            rat.setOwnerState(animJumpInAir, false, 1);

            rat.setPosition(rat.position.x, rat.position.y - 2);
            rat.groundFixture = null;
            // The horizontal impulse scales with rat.moveX; the vertical part is fixed at -0.15,
            // applied at the body position.
            rat.petBody.applyLinearImpulse(rat.moveX * 0.09f, -0.15f, rat.bodyPosition.x, rat.bodyPosition.y, true);
        }
        else if(pre != null && pre.stateId == 20)
            rat.setOwnerState(animJumpInAir, false, 1);
        else
            rat.setOwnerState(animInAir, false, -1);

    }
    public boolean isDone(BaseState next){
        // Clears the shared static last-hit edge on every exit, and leaving is always allowed.
        Terrain.lastHitEdge = null;
        return true;
    }

    public void onAnimationFinished(int animId){
        if(animId == animJumpInAir)
            rat.setOwnerState(animInAir, false, -1);
    }

    public void onAnimationEvent(int animId,float triggerTime, String event){}
}
