/*
 * Rat's resting state. On entry it plays a landing or a stop animation, then loops the stand
 * animation. While on a ground fixture it damps the body toward the ground body's velocity and
 * switches to walking once position.x grows beyond 0.1. Action 5 is allowed only when
 * touchesTrigger reports a trigger.
 */
package com.taltavik.animals.rat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.player.state.BaseState;
import com.taltavik.customprops.CollidableObject;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

import java.util.Iterator;

public class RatStateIdle extends RatBaseState {
    public static final int animWalkStand = PlatformService.getAnimationId("walk_stand");
    public static final int animStand = PlatformService.getAnimationId("stand");
    protected float idleTimer;

    public RatStateIdle(RatPlayer rat) {
        super(1, rat);
        stateName = "StateIdle";
    }

    @Override public boolean isBlockedAt(float px, float py){

        return false;
    }

    @Override
    protected void draw(PolygonSpriteBatch ps, Vector3 cam) {}

    protected boolean isAnimationAllowed(int animId) {
        switch (animId) {
            case 5:
                return touchesTrigger();
        }
        return false;
    }

    public void update() {
        super.update();
        if (rat.groundFixture != null) {

            // idleTimer grows only while a ground fixture is present.
            idleTimer += Gdx.graphics.getDeltaTime();
            // Keeps 30% of the velocity relative to the ground each frame. Example: rat velocity
            // (2,0) on ground moving at (1,0) becomes (1 + 1 × 0.3, 0) = (1.3, 0).
            if(position.x == 0 && idleTimer > 0.2)
            {
                Vector2 posEndLinearVelocity = rat.groundFixture.getBody().getLinearVelocity();
                Vector2 linearVel = new Vector2(rat.bodyVelocity.x - posEndLinearVelocity.x, rat.bodyVelocity.y - posEndLinearVelocity.y);
                rat.petBody.setLinearVelocity(posEndLinearVelocity.x+linearVel.x*(0.3f), posEndLinearVelocity.y + (linearVel.y*(0.3f)));
            }
            if (Math.abs(position.x) > 0.1f)
                rat.setState(rat.walkState);
        }
    }

    public void enter( BaseState pre){
        // Entering from idle itself or from the fall state plays land, and entering from walk
        // plays walk_stand; other previous states set no animation here.
        if (pre == rat.idleState || pre == rat.fallState) //landing
            rat.setOwnerState(RatStateJump.animLand, false, 1);
        else if (pre == rat.walkState) //not landing from jump
            rat.setOwnerState(animWalkStand, false, 1);
    }
    public boolean isDone(BaseState next){ return true; }
    public void onAnimationFinished(int animId){
        // Both one-shot animations chain into the looping stand.
        if (animId == animWalkStand || animId == RatStateJump.animLand)
            rat.setOwnerState(animStand, false, -1);
    }
    public void onAnimationEvent(int animId,float triggerTime, String event){}


    @Override
    protected boolean touchesTrigger() {
        // With no groundChecker, it scans the map sensors and reports true for the first one that
        // overlaps the rat and accepts attachTo. With one, it calls onExit and reports true.
        if (rat.groundChecker == null) {
            Iterator<CollidableObject> it = GameScreenManager.game.currentMap.sensors.listIterator();
            while (it.hasNext()) {
                CollidableObject co = it.next();
                int id = 0;
                // The third character of typeName is read as a digit id. Colliders with id 6 are
                // skipped, and non-digit names are always considered. The name must be at least 3
                // characters long.
                if (Character.isDigit(co.typeName.charAt(2))) {
                    String s = co.typeName.charAt(2) + "";
                    id = Integer.parseInt(s);
                    if (id != 6 && co.overlaps(rat) && co.attachTo(rat)) {
                        return true;
                    }
                } else { // Other Obj
                    if (co.overlaps(rat) && co.attachTo(rat)) {
                        return true;
                    }
                }
            }
        } else {
            rat.groundChecker.onExit(rat);
            return true;
        }
        return false;
    }
}
