/*
 * Handles grabbing a ledge and climbing over it, in one of two modes chosen by isFacingRight
 * before entry. With the flag set, enter plays a climb-down animation and the player slides onto
 * hangEdgePos; when the animation finishes, the player is placed at grabTargetPos, hanging with
 * isGrabbing set. Without the flag, the player slides to grabTargetPos and is held there until a
 * blocked ray, up input or hasRayHit (set by isAnimationAllowed) starts a climb-up, or down input
 * drops it into the jump state. Both target points come from updateEdgePositions and follow
 * grabbedBody when one is set. currentPos, returned by getPosition, is lerped between them during
 * climb animations.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.controls.LevelManager;
import com.taltavik.customprops.CollidableObject;
import com.taltavik.customprops.Ladder;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

public class GrabEdgeState extends BaseState implements QueryCallback, RayCastCallback
{
    public static final int animEdgeHangIdle;
    public static final int animEdgeClimbUp;
    public static final int animEdgeClimbDown;
    public static final int animEdgeClimbUpDuck;
    public static final int animEdgeClimbDownDuck;
    /**
     * Set when a climb-down finishes and cleared when a climb-up starts; while set, update holds
     * the player at grabTargetPos and casts the headroom ray.
     */
    public boolean isGrabbing;
    /**
     * Selects the climb-down path in enter and the target of the entry slide in update; cleared
     * when the climb-down ends and in isDone.
     */
    public boolean isFacingRight;
    /**
     * Set by isAnimationAllowed for moves that do not turn the player; the next hanging update
     * treats it like up input and starts a climb-up.
     */
    public boolean hasRayHit;
    public CollidableObject cooldownObject;
    /**
     * isDone accepts a transition only while this is set, except for target id 10.
     */
    private boolean isRecovering;
    private float lerpProgress;
    /**
     * Per-update step of lerpStep, so a climb lerp of currentPos takes 100 updates to go from 0 to
     * 1.
     */
    private float lerpIncrement = 0.01f;
    public Vector3 edgePos;
    public Vector3 grabTargetPos;
    public Vector3 hangEdgePos;
    public Vector3 startEdgePos;
    /**
     * When set, grabPoint is a local point on this body, and the edge positions are recomputed
     * from its world position on every update, so the grab follows a moving body.
     */
    public Body grabbedBody;
    public Vector2 grabPoint;
    /**
     * Returned by getPosition: it is lerped between the two edge points during climb animations
     * and otherwise equals the player's position.
     */
    private Vector3 currentPos;
    private Filter noCollideFilter;
    private float lerpStep;
    private short collisionMask;

    GrabEdgeState(final PlayerCharacter playerCharacter) {
        super(7, playerCharacter);
        stateName = "GrabEdge";
        edgePos = new Vector3();
        grabTargetPos = new Vector3();
        hangEdgePos = new Vector3();
        noCollideFilter = new Filter();
        noCollideFilter.maskBits = 0;
        noCollideFilter.categoryBits = 0;
        // In reportFixture, fixtures whose category shares any bit with this mask do not set
        // rayBlocked.
        collisionMask = 17989;
    }

    @Override
    public void update() {
        if (grabbedBody != null) {
            grabbedBody.setAwake(true);
            final Vector2 pointInWorld = grabbedBody.getWorldPoint(grabPoint);
            // World points are in physics units; the factor 100 converts them to the units of
            // owner positions, the inverse of the 0.01 factor used in the ray casts.
            updateEdgePositions(pointInWorld.x * 100.0f, pointInWorld.y * 100.0f);
        }
        // lerpProgress starts at 0.1 in enter and gains 0.1 per update, clamped to 1, so the entry
        // slide lasts about nine updates. Velocity is zeroed at each step so the body only moves
        // by the lerp.
        if (lerpProgress != 1.0f) {
            if (isFacingRight) {
                owner.setPosition(GameUtils.lerp(startEdgePos.x, hangEdgePos.x, lerpProgress), GameUtils.lerp(startEdgePos.y, hangEdgePos.y, lerpProgress));
            }
            else {
                owner.setPosition(GameUtils.lerp(startEdgePos.x, grabTargetPos.x, lerpProgress), GameUtils.lerp(startEdgePos.y, grabTargetPos.y, lerpProgress));
            }
            owner.playerBody.setLinearVelocity(0.0f, 0.0f);
            lerpProgress += 0.1f;
            lerpProgress = ((lerpProgress > 1.0f) ? 1.0f : lerpProgress);
        }
        else {
            if (isGrabbing) {
                // rayBlocked is cleared first so that only this cast can set it; the ray runs 50
                // units from the small-bounds bottom along the player's x, scaled by 0.01 into
                // physics units.
                rayBlocked = false;
                // cast selects the ray cast overload, this class is also a QueryCallback
                owner.level.world.rayCast((RayCastCallback) this, owner.bodyPosition.x, owner.smallBounds.bottom * 0.01f, owner.bodyPosition.x, (owner.smallBounds.bottom + 50.0f) * 0.01f);
            }
            // A climb-up starts only in hanging mode, when all of the following hold: the ray is
            // blocked, there is positive vertical input, hasRayHit is set, or the player is not
            // grabbing; no climb-up animation is already playing; and isClearAbove accepts
            // hangEdgePos.
            if (!isFacingRight && (rayBlocked || position.y > 0.0f || hasRayHit || !isGrabbing) && owner.skeletonPart.animIndex != GrabEdgeState.animEdgeClimbUp && owner.skeletonPart.animIndex != GrabEdgeState.animEdgeClimbUpDuck && isClearAbove(hangEdgePos)) {
                isGrabbing = false;
                isRecovering = false;
                // The empty filter lets the body pass through edge geometry during the climb;
                // isDone restores the player filter.
                owner.bodyFixture.setFilterData(noCollideFilter);
                owner.setPosition(hangEdgePos.x, hangEdgePos.y);
                if (owner.crawling) {
                    // Recomputing while crawling adds the 17-unit crawl offset to hangEdgePos
                    // before the duck climb plays.
                    this.updateEdgePositions(edgePos.x, edgePos.y);
                    owner.playAnimation(GrabEdgeState.animEdgeClimbUpDuck, true, 1);
                }
                else {
                    owner.playAnimation(GrabEdgeState.animEdgeClimbUp, true, 1);
                    lerpStep = 0.0f;
                }
                owner.advanceAnimation(2);
                hasRayHit = false;
            }
            else if (!isFacingRight && position.y < 0.0f && owner.skeletonPart.animIndex != GrabEdgeState.animEdgeClimbUp && owner.skeletonPart.animIndex != GrabEdgeState.animEdgeClimbUpDuck) {
                owner.stateJump.active = false;
                owner.setState(owner.stateJump);
            }
            else if (isGrabbing) {
                owner.setPosition(grabTargetPos.x, grabTargetPos.y);
                owner.playerBody.setLinearVelocity(0.0f, 0.0f);
            }
            else {
                owner.setPosition(hangEdgePos.x, hangEdgePos.y);
                owner.playerBody.setLinearVelocity(0.0f, 0.0f);
            }
            // A touching trigger on layer 11 is cast to Ladder, and a grab beside it hands over to
            // stateLedge, 10 units past grabTargetPos in y.
            if (isGrabbing && owner.touchingTriggers.size() > 0 && owner.touchingTriggers.get(0).layer == 11) {
                owner.stateLedge.ladder = (Ladder)owner.touchingTriggers.get(0);
                owner.setPosition(owner.position.x, this.grabTargetPos.y + 10.0f);
                isRecovering = true;
                owner.setState(owner.stateLedge);
            }
            // currentPos moves by lerpStep from grabTargetPos to hangEdgePos during a climb-up,
            // and the reverse during a climb-down.
            if (owner.skeletonPart.animIndex == GrabEdgeState.animEdgeClimbUp || owner.skeletonPart.animIndex == GrabEdgeState.animEdgeClimbUpDuck) {
                currentPos.x = GameUtils.lerp(grabTargetPos.x, hangEdgePos.x, lerpStep);
                currentPos.y = GameUtils.lerp(grabTargetPos.y, hangEdgePos.y, lerpStep);
                lerpStep += lerpIncrement;
                lerpStep = ((lerpStep > 1.0f) ? 1.0f : lerpStep);
            }
            else if (owner.skeletonPart.animIndex == GrabEdgeState.animEdgeClimbDown || owner.skeletonPart.animIndex == GrabEdgeState.animEdgeClimbDownDuck) {
                currentPos.x = GameUtils.lerp(hangEdgePos.x, grabTargetPos.x, lerpStep);
                currentPos.y = GameUtils.lerp(hangEdgePos.y, grabTargetPos.y, lerpStep);
                lerpStep += lerpIncrement;
                lerpStep = ((lerpStep > 1.0f) ? 1.0f : lerpStep);
            }
            else {
                currentPos.x = owner.position.x;
                currentPos.y = owner.position.y;
            }
        }
    }

    protected void draw(final PolygonSpriteBatch spriteBatch, final Vector3 pos) {
    }

    public boolean isBlockedAt(final float x, final float y) {
        return false;
    }

    protected boolean isAnimationAllowed(final int Id) {
        // While any climb animation plays, every request is accepted without side effects.
        if (owner.skeletonPart.animIndex == GrabEdgeState.animEdgeClimbDown || owner.skeletonPart.animIndex == GrabEdgeState.animEdgeClimbDownDuck || owner.skeletonPart.animIndex == GrabEdgeState.animEdgeClimbUpDuck || owner.skeletonPart.animIndex == GrabEdgeState.animEdgeClimbUp) {
            return true;
        }
        switch (Id) {
            case 1: {
                // Input x is snapped to -1 or 1, and 0 stays 0. Input opposite to facing turns the
                // player and jumps; for example, facing 1 with input -0.4 becomes -1, so the
                // player faces -1 and enters the jump state. Any other value sets hasRayHit.
                if (position.x < 0.0f) {
                    position.x = -1.0f;
                }
                else if (position.x > 0.0f) {
                    position.x = 1.0f;
                }
                if (position.x == -owner.facing) {
                    owner.setFacing(-owner.facing);
                    owner.setState(owner.stateJump);
                    return true;
                }
                hasRayHit = true;
                return true;
            }
            case 4: {
                // Request 4 releases the grab into an inactive jump and reports the request as not
                // allowed.
                owner.stateJump.active = false;
                owner.setState(owner.stateJump);
                return false;
            }
            case 3: {
                // Requests 3 and 2 force the input to 1 and -1, then follow the same turn-or-climb
                // rule as request 1.
                position.x = 1.0f;
                if (position.x == -owner.facing) {
                    owner.setFacing((int)position.x);
                    owner.setState(owner.stateJump);
                    return true;
                }
                hasRayHit = true;
                return true;
            }
            case 2: {
                position.x = -1.0f;
                if (position.x == -owner.facing) {
                    owner.setFacing((int)position.x);
                    owner.setState(owner.stateJump);
                    return true;
                }
                hasRayHit = true;
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public void enter(final BaseState fromState) {
        // Copied so the entry slide starts from where the player stood at entry.
        startEdgePos = new Vector3(owner.position);
        updateEdgePositions(edgePos.x, edgePos.y);
        lerpProgress = 0.1f;
        isRecovering = false;
        // Gravity stays off for the whole grab; isDone sets it back to 1.
        owner.playerBody.setGravityScale(0.0f);
        if (isFacingRight) {
            if (owner.crawling) {
                owner.playAnimation(GrabEdgeState.animEdgeClimbDownDuck, false, 1);
                // A crawling climb-down takes the body out of collisions until the climb-down
                // finishes and the player filter is restored.
                final Filter f = new Filter();
                f.maskBits = 0;
                f.categoryBits = 0;
                owner.bodyFixture.setFilterData(f);
            }
            else {
                owner.playAnimation(GrabEdgeState.animEdgeClimbDown, false, 1);
            }
            lerpStep = 0.0f;
            isGrabbing = false;
        }
        else {
            owner.playAnimation(GrabEdgeState.animEdgeHangIdle, false, -1);
        }
        currentPos = new Vector3(owner.position);
        hasRayHit = false;
    }

    private void updateEdgePositions(final float x, final float y) {
        // Example with an edge at (400, 200), facing 1 and a small-bounds width of 30:
        // grabTargetPos is (382.4, 250) and hangEdgePos is (430, 150), or (447, 150) while
        // crawling. Facing -1 mirrors both x offsets.
        grabTargetPos.x = x - 17.6f * owner.facing;
        grabTargetPos.y = y + 50.0f;
        hangEdgePos.x = owner.smallBounds.getWidth() * owner.facing + x;
        hangEdgePos.y = y - 50.0f;
        if (owner.crawling) {
            hangEdgePos.x += owner.facing * 17;
        }
    }

    public boolean isDone(final BaseState toState) {
        boolean isDone = false;
        // Leaving a grab for id 4 or 11 sets spawnCount to 15, which DuckState.findLedge counts
        // down before it searches again.
        if (isGrabbing && (toState.stateId == 4 || toState.stateId == 11)) {
            owner.spawnCount = 15;
            isRecovering = true;
        }
        // Every grab field is reset here, so the next entry starts with isFacingRight false and no
        // grabbed body unless the caller sets them again.
        if (isRecovering || toState.stateId == 10) {
            if (cooldownObject != null) {
                cooldownObject.disableFor(30);
            }
            owner.playerBody.setGravityScale(1.0f);
            owner.playerBody.setLinearVelocity(0.0f, 0.0f);
            owner.bodyFixture.setFilterData(LevelManager.playerFilter);
            isFacingRight = false;
            cooldownObject = null;
            grabbedBody = null;
            grabPoint = null;
            isDone = true;
        }
        return isDone;
    }

    public void onAnimationFinished(final int animId) {
        // A finished climb-up ends the grab: isRecovering lets isDone accept the move to idle, or
        // to crawl for the duck version.
        if (animId == GrabEdgeState.animEdgeClimbUp) {
            isRecovering = true;
            owner.setState(owner.stateIdle);
        }
        if (animId == GrabEdgeState.animEdgeClimbUpDuck) {
            isRecovering = true;
            owner.setState(owner.stateCrawl);
        }
        else if (animId == GrabEdgeState.animEdgeClimbDown || animId == GrabEdgeState.animEdgeClimbDownDuck) {
            // The end of a climb-down switches to hanging mode: isFacingRight is cleared and
            // isGrabbing is set, so later updates hold the player at grabTargetPos.
            isFacingRight = false;
            isGrabbing = true;
            owner.setPosition(grabTargetPos.x, grabTargetPos.y);
            owner.playerBody.setLinearVelocity(0.0f, 0.0f);
            owner.playAnimation(GrabEdgeState.animEdgeHangIdle, false, -1);
            owner.bodyFixture.setFilterData(LevelManager.playerFilter);
            owner.advanceAnimation(2);
        }
    }

    public void onAnimationEvent(final int eventId, final float param1, final String param2) {
    }

    @Override
    public boolean reportFixture(final Fixture fixture) {
        // A fixture outside grabbedBody with no category bit in collisionMask sets rayBlocked and
        // returns false, which stops the Box2D query; any other fixture lets the query go on.
        if (fixture.getBody() != grabbedBody && (fixture.getFilterData().categoryBits & collisionMask) == 0x0) {
            fixture.getBody().getPosition();
            rayBlocked = true;
            return false;
        }
        return true;
    }

    /**
     * Reports an edge when it lies inside edgeRange and a horizontal ray 5 units below it, running
     * from 20 units behind to 20 units ahead along facing, stays unblocked. For example, an edge
     * at (400, 200) facing 1 casts from (3.8, 1.95) to (4.2, 1.95).
     */
    public boolean probeEdge(final Vector3 currentEdge, final Rectangle edgeRange) {
        boolean hasEdge = false;
        if (edgeRange.contains(currentEdge.x, currentEdge.y)) {
            rayBlocked = false;
            owner.level.world.rayCast((RayCastCallback) this, (currentEdge.x + -owner.facing * 20) * 0.01f, (currentEdge.y - 5.0f) * 0.01f, (currentEdge.x + owner.facing * 20) * 0.01f, (currentEdge.y - 5.0f) * 0.01f);
            hasEdge = !rayBlocked;
        }
        return hasEdge;
    }

    @Override
    public Vector3 getPosition() {
        // Callers see the climb-lerped currentPos rather than owner.position.
        return currentPos;
    }

    static {
        animEdgeHangIdle = PlatformService.computeHash("edgeHangIdle");
        animEdgeClimbUp = PlatformService.computeHash("edgeClimbUp");
        animEdgeClimbDown = PlatformService.computeHash("edgeClimbDown");
        animEdgeClimbUpDuck = PlatformService.computeHash("edgeClimbUp_duck");
        animEdgeClimbDownDuck = PlatformService.computeHash("edgeClimbDown_duck");
    }
}
