/*
 * Walks the player to a lever, toggles it and returns to idle. enter fixes the start and end x
 * from the lever kind, facing and targetState. update moves the player in steps of 0.1, then
 * toggles the lever once and plays push or pull. onAnimationFinished for those two animations
 * returns to stateIdle.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.actions.LeverSwitch;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.SoundCache;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

// ===================== manivela ile geçme =============================
public class LeverState extends BaseState {

    /**
     * Set before switching here; enter and update read it.
     */
    public LeverSwitch lever;
    Vector3 leverStart;
    Vector3 leverEnd;
    float leverProgress;
    boolean leverMoving;
    boolean leverReturning;
    boolean leverPulledState;
    /**
     * Animation ids hashed from names; push and pull finishing ends the state.
     */
    int grabAnimation = PlatformService.computeHash("switch_Grab");
    int pullAnimation = PlatformService.computeHash("switch_Pull");
    int pushAnimation = PlatformService.computeHash("switch_Push");

    protected LeverState(PlayerCharacter owner) {
        super(13,owner);
    }

    @Override
    public void update() {

        // On the update after progress reaches 1, the lever target flips. leverPulledState is true
        // for a true target when facing 1 or a false target when facing -1, which selects push;
        // otherwise pull plays.
        if (leverProgress == 1.0f && leverMoving) {
            // swap the target state each way
            lever.setTargetState(!lever.targetState);
            leverPulledState = (lever.targetState && owner.facing == 1)
                    || (!lever.targetState && owner.facing == -1);
            leverReturning = !leverPulledState;
            SoundCache.get("leverSwitch", null).playAt(1, lever.kind == 1 ? 1 : 1.2f, 0, false, null);
            owner.playAnimation(leverPulledState ? pushAnimation : pullAnimation, false, 1);
            leverMoving = false;
        }
        // Linear move over about ten updates; progress 0.5 puts the player halfway from
        // leverStart.x to leverEnd.x.
        if (leverProgress < 1.0f && leverMoving) {

            owner.setPosition(GameUtils.lerp(leverStart.x, leverEnd.x, leverProgress), owner.position.y);
            leverProgress += 0.1;
        }
        // The clamp lets the exact 1.0f test above be met, since repeated 0.1 steps in float can
        // land just off 1.
        leverProgress = (leverProgress > 1) ? 1 : leverProgress;
    }


    @Override
    protected void draw(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraPos) {

    }

    @Override
    public boolean isBlockedAt(float x, float y) {
        return false;
    }

    @Override
    protected boolean isAnimationAllowed(int id) {
        return false;
    }

    @Override
    public void enter(BaseState oldState) {
        leverStart = new Vector3(owner.position);
        leverEnd = new Vector3(lever.position.x, owner.position.y);
        // The player turns toward the lever first, so facing then gives the lever's side.
        if ((lever.position.x - owner.position.x) * owner.facing < 0) {
            owner.setFacing(-owner.facing);
        }

        // Kind 1 stands 40 px left of the lever when facing 1 and 60 px right when facing -1.
        // Other kinds use 30 or 65 px: facing 1 stands 30 left for a true target and 65 left
        // otherwise, and facing -1 stands 65 right for a true target and 30 right otherwise.
        if (lever.kind == 1) {
            if (owner.facing == 1)
                leverEnd.x = leverEnd.x - (40);
            else
                leverEnd.x = leverEnd.x + (60);
        } else {

            if (owner.facing == 1) {
                if (lever.targetState) {
                    leverEnd.x = leverEnd.x - (owner.facing * 30);
                } else {
                    leverEnd.x = leverEnd.x - (owner.facing * 65);
                }
            } else {
                if (lever.targetState) {
                    leverEnd.x = leverEnd.x - (owner.facing * 65);
                } else {
                    leverEnd.x = leverEnd.x - (owner.facing * 30);
                }
            }

        }

        leverProgress = 0;
        leverMoving = true;

        owner.playAnimation(grabAnimation, false, 1);
    }

    /**
     * Only state ids 1 (IdleState) and 10 may replace this one.
     */
    @Override
    public boolean isDone(BaseState nextState) {
        return (nextState.stateId == 1||nextState.stateId == 10);
    }

    @Override
    public void onAnimationFinished(int id) {
        if (id == pushAnimation || id == pullAnimation) {
            owner.setState(owner.stateIdle);
        }
    }

    @Override
    public void onAnimationEvent(int id, float time, String event) {
    }
}
