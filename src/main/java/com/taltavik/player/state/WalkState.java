/*
 * Drives the player's ground walk. Each update sets friction to 0.2 and may hand off to the spin
 * state at a surface edge, or to idle when facing an unconnected layer-8 trigger. Otherwise it
 * maps stick magnitude to one of three speeds through setMoveSpeed, which also picks the
 * animation. It then caps horizontal body velocity relative to any grabbed body and passes a
 * facing-signed speed to setVelocity. isDone clears the stored speeds.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;
import com.taltavik.customprops.AttachedBody;
import com.taltavik.customprops.CollidableObject;

public class WalkState extends BaseState {
    public static final int walkSlowAnim = PlatformService.computeHash("walkSlow");
    public static final int walkFastAnim = PlatformService.computeHash("walkFast");
    public static final int runAnim = PlatformService.computeHash("run");
    public static final int landToRunAnim = PlatformService.computeHash("landToRun");
    public static final int walkInAirAnim = PlatformService.computeHash("walkInAir");
    public static final int walkInAirBackwardAnim = PlatformService.computeHash("walkInAirBackward");
    private float moveSpeed;
    private float exitSpeed;
    private final float maxSpeed = 2;

    WalkState(PlayerCharacter owner) {
        super(2, owner);
        stateName = "WALK";
    }

    @Override
    public void update() {
        owner.getFriction(0.2f);

        float speedCtrl = Math.abs(position.x);

        Vector3 cfov = findSurfaceEdge();
        if (cfov != null) {
            owner.stateSpin.edgePos = cfov;
            owner.setState(owner.stateSpin);
            return;
        }

        // stop walking when heading toward a connectable object that is not connected
        if (owner.touchingTriggers.size() > 0) {
            for (int i = 0; i < owner.touchingTriggers.size(); i++) {
                CollidableObject trigger = owner.touchingTriggers.get(i);
                // Triggers on layer 8 are treated as AttachedBody, and the grab fixture is checked
                // against them.
                if (trigger.layer == 8) {
                    boolean isConnected = ((AttachedBody) trigger).hasFixture(owner.grabFixture);
                    boolean isAttracting = false;
                    if (!isConnected) {
                        // A positive product means the player faces the unconnected object, and
                        // that is the only case that stops the walk.
                        float dir = Math.signum(trigger.position.x - owner.position.x);
                        if (dir * owner.facing > 0) isAttracting = true;
                    }
                    if (isAttracting) {
                        owner.setState(owner.stateIdle);
                        return;
                    }
                }
            }
        }

        // Speed bands: above 0.5 gives 2, from 0.2 to 0.5 gives 0.8, between 0.1 and 0.2 gives
        // 0.4, and anything up to 0.1 returns to idle. For example, 0.3 selects 0.8 and walkFast.
        if (speedCtrl > 0.5) {
            setMoveSpeed(maxSpeed);
        } else if (speedCtrl <= 0.5 && speedCtrl >= 0.2) {
            setMoveSpeed(0.8f);
        } else if (speedCtrl < 0.2 && speedCtrl > 0.1) {
            setMoveSpeed(0.4f);
        } else {
            owner.setState(owner.stateIdle);
            return;
        }

        // The grabbed body's horizontal velocity is added below, so the speed cap applies relative
        // to whatever the player is holding.
        float connection = owner.grabFixture != null ? owner.grabFixture.getBody().getLinearVelocity().x : 0;

        // The speed is 7 when the grabbed body moves faster than 2, otherwise 2, signed by facing;
        // it is negated during the backward in-air walk.
        float spd = Math.abs(connection) > 2 ? 7 * owner.facing : 2 * owner.facing;
        if (owner.skeletonPart.animIndex == walkInAirBackwardAnim) {
            spd = -spd;
        }
        // The velocity is reset only when it exceeds the cap. With moveSpeed 0.8, facing 1, no
        // connection and a body speed of 1.5, it becomes 0.8 and the vertical velocity is kept.
        if (Math.abs(owner.bodyVelocity.x + connection) > Math.abs(moveSpeed))
            owner.playerBody.setLinearVelocity(connection + moveSpeed * owner.facing, owner.bodyVelocity.y);

        owner.setVelocity(spd, 0);
    }

    @Override
    protected boolean isAnimationAllowed(int anim) {
        return false;
    }

    @Override
    public void onAnimationEvent(int animID, float time, String event) {

    }

    @Override
    public void onAnimationFinished(int animID) {
        // After landToRun the slow walk plays; any other finished animation goes through
        // setMoveSpeed(0.4f), which may pick a different animation.
        if (animID == landToRunAnim)
            owner.playAnimation(walkSlowAnim, false, -1);
        else
            setMoveSpeed(0.4f);
    }

    @Override
    public boolean isBlockedAt(float dx, float dy) {
        return false;
    }

    @Override
    protected void draw(PolygonSpriteBatch spriteBatch, Vector3 centreDelta) {

    }

    @Override
    public void enter(BaseState previousState) {
        // The landing-to-run animation plays only when the walk follows a jump.
        if (previousState == owner.stateJump)
            owner.playAnimation(landToRunAnim, false, 1);
    }

    @Override
    public boolean isDone(BaseState nextState) {
        exitSpeed = 0;
        moveSpeed = 0;
        return true;
    }

    private void setMoveSpeed(float sp) {
        int animToPlay = runAnim;
        // A stationary body gets the idle animation whatever sp is. The exact float comparisons
        // match the literal values update passes in.
        if (owner.bodyVelocity.x == 0)
            animToPlay = owner.stateIdle.getIdleAnimation();
        else if (sp == 0.4f)
            animToPlay = walkSlowAnim;
        else if (sp == 0.8f)
            animToPlay = walkFastAnim;
        else if (sp == 2)
            animToPlay = runAnim;

        moveSpeed = sp;

        // When origin is set, it overrides speed and animation. Input in the same direction as
        // origin.x walks backward at -0.8; otherwise the speed is 0.4. The player faces opposite
        // to origin.x.
        if (owner.origin != null) {
            moveSpeed = position.x * owner.origin.x > 0 ? -0.8f : 0.4f;
            animToPlay = position.x * owner.origin.x > 0 ? walkInAirBackwardAnim : walkInAirAnim;
            if (owner.origin.x != 0)
                owner.setFacing(-(int) owner.origin.x);
        }

        // A landToRun animation in progress is not interrupted; onAnimationFinished takes over
        // when it ends.
        if (owner.skeletonPart.animIndex != landToRunAnim)
            owner.playAnimation(animToPlay, false, -1);
    }
}
