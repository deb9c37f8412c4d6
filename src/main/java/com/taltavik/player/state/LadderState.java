/*
 * Holds the player on a ladder. enter turns off the player's collisions and snaps a ladderPoint to
 * the ladder's x and to a 10 px grid measured from its bottom. Each update moves that point by
 * climbSpeed on vertical input and pins the player to it with zero velocity. Climbing above the
 * ladder top searches for a clear ledge and hands over to stateGrabEdge, while climbing down past
 * the bottom returns to stateIdle. isDone stops the climb sound, restores the player filter and
 * disables the ladder for 60.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.controls.LevelManager;
import com.taltavik.customprops.Ladder;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SoundCache;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

// ====================================merdiven tutunma
public class LadderState extends BaseState {

    public final static int HANG_LADDER = PlatformService.computeHash("hangLadder");
    public final static int CLIMB_UP_LADDER = PlatformService.computeHash("climbUpLadder");
    public final static int CLIMB_DOWN_LADDER = PlatformService.computeHash("climbDownLadder");
    public final static int HANG_ROPE_IDLE_END = PlatformService.computeHash("hangRopeIdle_end");

    /**
     * IdleState and JumpState set this before switching here; update, enter and isDone read it.
     */
    public Ladder ladder;
    /**
     * Pixels per update; y decreases while climbing up.
     */
    float climbSpeed = 1.5f;
    private Vector3 ladderPoint;
    /**
     * -999 means no looping climb sound is playing; otherwise this holds the id returned by play.
     */
    private long climbSoundId;
    /**
     * Categories the ray passes through in reportFixture; a fixture sharing no bit with 519 blocks
     * it.
     */
    private short collisionMask;
    private boolean pendingClimb;

    LadderState(PlayerCharacter owner) {
        super(8,owner);
        stateName="Ladder";
        // State id 8. startPoint is a 125 by 50 grab box that follows the player and is compared
        // with ladder.top.
        startPoint = new Rectangle(owner.position.x, owner.position.y - 50, 50 * 2.5f, 50);
        collisionMask = 519;


    }

    @Override
    public void update() {

        // Renewed on every update, so the ladder stays disabled the whole time the player climbs.
        ladder.disableFor(1);

        if (position.y > 0 || pendingClimb) {
            pendingClimb = false;
            owner.playAnimation(CLIMB_UP_LADDER, false, -1);
            // Climbing up moves 1.5 px per update; if the top has no usable ledge, the step is
            // taken back below.
            ladderPoint.y -= climbSpeed;
            // The ledge search starts only once the grab box top passes the ladder's top (its
            // smaller y, see Ladder).
            if (startPoint.top < ladder.top) {

                Vector3 edgePos = findLedge(0f, true);
                //test if we have enough clearance
                if (edgePos != null && !isClearAbove(edgePos)) {
                    edgePos = findLedge((edgePos.x > ladderPoint.x ? -1f : 1f), true);
                    if (edgePos != null && !isClearAbove(edgePos)) {
                        edgePos = null;
                    }
                }
                if (edgePos != null) {
                    // The player faces the ledge's side; isGrabbing stays false here, while
                    // JumpState sets it true.
                    owner.setFacing(edgePos.x > ladderPoint.x ? 1 : -1);
                    owner.stateGrabEdge.edgePos = edgePos;
                    owner.stateGrabEdge.isGrabbing = false;
                    owner.setState(owner.stateGrabEdge);
                } else {
                    // With no usable ledge the step is reversed, so the player stays at the top.
                    ladderPoint.y += climbSpeed;
                }
            }
        } else if (position.y < 0) {
            owner.playAnimation(CLIMB_DOWN_LADDER, false, -1);
            ladderPoint.y += climbSpeed;

            // Climbing down ends once the owner's feet are 20 px past the ladder's bottom.
            if (owner.smallBounds.bottom > ladder.bottom + 20) {
                owner.setState(owner.stateIdle);
            }
        } else {
            // At the ladder top (the grab box top above ladder.top, where climbing stops) a
            // different hang animation is used.
            if (startPoint.top < ladder.top) {
                owner.playAnimation(HANG_ROPE_IDLE_END, false, -1);
            } else {
                owner.playAnimation(HANG_LADDER, false, -1);
            }
        }

        // The loop starts on the first update with vertical input and stops on the first update
        // without it.
        if (position.y != 0 && climbSoundId == -999) {
            climbSoundId = SoundCache.get("ladderClimb", null).play(true);
        } else if (position.y == 0 && climbSoundId != -999) {
            SoundCache.get("ladderClimb", null).stop();
            climbSoundId = -999;
        }
        // The position comes from ladderPoint, not from physics, on every update; velocity is
        // zeroed and startPoint follows 25.5 px off on y.
        owner.setPosition(ladderPoint.x, ladderPoint.y);
        owner.playerBody.setLinearVelocity(0, 0);
        startPoint.setPosition(owner.position.x, owner.position.y - 25.5f);
    }

    @Override
    protected void draw(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraPos) {

    }

    @Override
    public boolean isBlockedAt(float x, float y) {
        return false;
    }

    /**
     * Id 1 is always allowed; ids 2 and 3 are allowed only when hasLedgeLeft or hasLedgeRight
     * finds no ledge on that side.
     */
    @Override
    protected boolean isAnimationAllowed(int id) {
        switch (id) {
            case 1:
                return true;
            case 2:
                return (!hasLedgeLeft());
            case 3:
                return (!hasLedgeRight());
            default:
                return false;
        }
    }

    @Override
    public void enter(BaseState oldState) {
        Filter filter = owner.bodyFixture.getFilterData();
        // Mask bits 0 make the body and sensor fixtures collide with nothing while on the ladder;
        // isDone puts LevelManager.playerFilter back.
        filter.maskBits = 0;
        owner.bodyFixture.setFilterData(filter);
        owner.sensorFixture.setFilterData(filter);
        // The offset from the ladder bottom is truncated to a multiple of 10, so y 537 with bottom
        // 500 gives 530. Truncation is toward zero, so 463 gives 470.
        float dely = (int) ((owner.position.y - ladder.bottom) / 10) * 10 + ladder.bottom;

        ladderPoint = new Vector3();
        ladderPoint.x = ladder.position.x;
        ladderPoint.y = dely;
        startPoint.setPosition(owner.position.x, owner.position.y - 50);
        owner.setPosition(owner.position.x, owner.position.y - 5f);
        owner.playAnimation(HANG_LADDER, false, -1);
        climbSoundId = -999;
        pendingClimb = false;
    }

    @Override
    public boolean isDone(BaseState nextState) {

        SoundCache.get("ladderClimb", null).stop();

        owner.bodyFixture.setFilterData(LevelManager.playerFilter);
        owner.sensorFixture.setFilterData(LevelManager.playerFilter);
        // Holds the ladder off for 60, longer than the disableFor(1) renewed during each update.
        ladder.disableFor(60);
        return true;
    }

    @Override
    public void onAnimationFinished(int id) {


    }

    @Override
    public void onAnimationEvent(int id, float time, String event) {
    }


    /**
     * Fixtures whose category is in collisionMask are passed over by returning true; any other
     * fixture sets rayBlocked and returns false.
     */
    @Override
    public boolean reportFixture(Fixture fixture) {

        if ((fixture.getFilterData().categoryBits & collisionMask) == 0)
            rayBlocked = true;
        else
            return true;

        return false;
    }

    /**
     * Casts at the player's y from smallBounds.left to 50 px right of centre, in world units (0.01
     * per px), and reports a ledge when rayBlocked stays false. hasLedgeLeft casts from the same
     * left edge to 50 px left of centre.
     */
    protected boolean hasLedgeRight() {
        rayBlocked = false;
        owner.area.currentMap.world.rayCast((RayCastCallback) this, owner.smallBounds.left * 0.01f, owner.position.y * 0.01f,
                (owner.position.x + 50) * 0.01f, 0.01f * (owner.position.y));
        return !rayBlocked;
    }

    protected boolean hasLedgeLeft() {
        rayBlocked = false;
        owner.area.currentMap.world.rayCast((RayCastCallback) this, owner.smallBounds.left * 0.01f, owner.position.y * 0.01f,
                (owner.position.x - 50) * 0.01f, 0.01f * (owner.position.y));
        return !rayBlocked;
    }
}
