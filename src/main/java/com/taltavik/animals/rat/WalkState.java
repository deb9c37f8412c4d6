/*
 * Moves the rat while it walks or runs. Each update casts a short ray ahead in the facing
 * direction and halts the rat if the ray meets a matching fixture. Otherwise it turns horizontal
 * input into a target speed, picks the matching animation and pushes the body until that speed is
 * reached. The state is itself the ray-cast callback, so hasGroundBetween and reportRayFixture
 * communicate through hitFixture.
 */
package com.taltavik.animals.rat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.player.state.BaseState;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

public class WalkState extends RatBaseState {
    /**
     * Last speed passed to setSpeed, starting at 0. Force is applied only while horizontal speed
     * is at or below it.
     */
    private float currentSpeed;
    int standWalkId = PlatformService.computeHash("stand_walk");
    int walkOgId = PlatformService.computeHash("walk_og");
    int runId = PlatformService.computeHash("run");
    private final float runSpeed = 2.0f;
    Vector2 probeNear;
    Vector2 probeFar;
    private Fixture hitFixture;
    /**
     * Any bit shared with a fixture's category bits makes that fixture count as a ray hit.
     */
    private short categoryMask;

    public WalkState(RatPlayer pet) {
        super(2, pet);
        stateName = "StateWalk";
        probeNear = new Vector2();
        probeFar = new Vector2();
        categoryMask = -70;
    }

    @Override
    public void update() {
        super.update();
        rat.getFriction(0.2f);
        //check if next location will be safe or not
        float near = 0.2f;
        float far = 0.5f;
        // The probe runs from 0.2 to 0.5 world units ahead along facing, at body height: with
        // facing -1 and x at 3.0 it spans 2.8 to 2.3.
        probeNear.x = rat.bodyPosition.x + near * rat.facing;
        probeNear.y = rat.bodyPosition.y;
        probeFar.x = rat.bodyPosition.x + far * rat.facing;
        probeFar.y = rat.bodyPosition.y;

        // A hit outside category 1024 stops the rat dead and skips all speed handling for this
        // frame.
        if (hasGroundBetween(probeNear, probeFar)) {
            rat.petBody.setLinearVelocity(0, 0);
            //show idle walk
            if (rat.owner.animIndex != RatStateIdle.animStand) rat.setOwnerState(RatStateIdle.animWalkStand, false, 1);
            return;
        }


        float magnitude = Math.abs(rat.moveX);

        float desiredSpeed;
        // While the landing animation plays, speed and animation are left alone; onAnimationFinished moves
        // on to run once it ends.
        if (rat.owner.animIndex == RatStateJump.animLand) return;

        if (rat.owner.animIndex != runId) rat.setOwnerState(standWalkId, false, 1);


        // Input above 0.5 runs at 2 and input between 0.1 and 0.5 walks at 0.6, so moveX -0.3
        // gives 0.6. Input of 0.1 or less hands over to summonState.
        if (magnitude > 0.5) desiredSpeed = 2;
        else if (magnitude < 0.5 && magnitude > 0.1) desiredSpeed = 0.6f;
        else {
            rat.setState(rat.summonState);
            return;
        }
        setSpeed(desiredSpeed);

        // With a target of 0.6 and a current speed of 0.7, there is no push this frame.
        if (Math.abs(rat.bodyVelocity.x) > currentSpeed) return;

        rat.petBody.applyForceToCenter(rat.facing * 2, 0f, true);
    }

    @Override
    protected void draw(PolygonSpriteBatch batch, Vector3 offset) {

    }

    @Override
    public boolean isBlockedAt(float xForce, float yForce) {
        return false;
    }

    @Override
    protected boolean isAnimationAllowed(int animationId) {
        return false;
    }

    @Override
    public void enter(BaseState previousState) {
        // Arriving from idle or mid-air plays the landing clip first. Any other entry starts with
        // the stand-to-walk clip.
        if (previousState == rat.idleState || rat.owner.animIndex == RatStateJump.animInAir)
            rat.setOwnerState(RatStateJump.animLand, false, 1);
        else rat.setOwnerState(standWalkId, false, 1);
    }


    @Override
    public boolean isDone(BaseState nextState) {
        return true;
    }

    @Override
    public void onAnimationFinished(int animId) {
        // Both opening clips hand over to the looping run animation. The walk-stand clip finishes
        // into the stand pose.
        if (animId == standWalkId || animId == RatStateJump.animLand) rat.setOwnerState(runId, true, -1);
        else if (animId == RatStateIdle.animWalkStand)
            rat.setOwnerState(RatStateIdle.animStand, false, -1);
    }

    @Override
    public void onAnimationEvent(int eventId, float eventData, String eventStr) {

    }

    /**
     * Animations change only when the target speed changes, so calling this every frame does not
     * restart the walk or run clip.
     */
    private void setSpeed(float speed) {
        if (currentSpeed == speed) return;
        if (speed == 0.6f) rat.setOwnerState(walkOgId, false, -1);
        else if (speed == runSpeed) rat.setOwnerState(runId, false, -1);
        currentSpeed = speed;
    }

    public boolean hasGroundBetween(Vector2 from, Vector2 to) {

        hitFixture = null;
        rat.lab.level.world.rayCast(this, from, to);
        return hitFixture != null ? hitFixture.getFilterData().categoryBits != 1024 : false;
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        // Returning 0 ends the cast at the first fixture matching the mask. Returning 1 skips the
        // fixture and lets the cast continue.
        if ((fixture.getFilterData().categoryBits & categoryMask) != 0) {
            hitFixture = fixture;
            return 0;
        }
        return 1;
    }
}
