/*
 * Holds the cat at a ledge with gravity off while the wallClimb animation plays, then hands over
 * to the idle state (summonState) when that animation ends.
 */
package com.taltavik.animals.cat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;
import com.taltavik.customprops.AttachedBody;
import com.taltavik.player.state.BaseState;

public class GrabEdgeState extends CatState {
    public Vector3 edgeTop;
    public boolean climbing;
    public Vector3 edgeTarget;
    public AttachedBody grabbedObject;
    public Vector3 edgeStart;
    int wallHangAnim = PlatformService.computeHash("wallHang");
    int wallClimbAnim = PlatformService.computeHash("wallClimb");
    private boolean grabReady;

    public GrabEdgeState(CatPlayer player) {
        super(7, player);
        stateName = "CatStateGrabEdge";
        edgeTop = new Vector3();
        edgeTarget = new Vector3();
        edgeStart = new Vector3();
    }

    @Override
    protected void draw(PolygonSpriteBatch spriteBatch, Vector3 cameraPos) {

    }

    @Override
    public boolean isBlockedAt(float x, float y) {
        return false;
    }

    @Override
    public void update() {
        // Re-pins the cat every update so physics cannot move it off the ledge while gravity is
        // off.
        player.setPosition(edgeStart.x, edgeStart.y);
    }

    @Override
    protected boolean isAnimationAllowed(int id) {
        switch (id) {
            case 1:
                // Input id 1 restarts the climb only when it is not already playing; every other
                // id is refused.
                if (player.owner.animIndex != this.wallClimbAnim) {
                    climbing = false;
                    grabReady = false;
                    player.setOwnerState(this.wallClimbAnim, true, 1);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void enter(BaseState previousState) {

        // With edgeTop (100, 200) and facing 1 the cat is held at (125, 175), 25 units to the
        // facing side and 25 less in y.
        edgeStart.x = edgeTop.x + player.facing * 25;
        edgeStart.y = edgeTop.y - 25.0F;

        // Gravity stays off until isDone accepts a switch, which sets the scale back to 1.
        player.petBody.setGravityScale(0.0F);

        player.setPosition(edgeStart.x, edgeStart.y);
        player.setOwnerState(wallClimbAnim, true, 1);
        player.cameraOffset.x = -player.facing * 34;
        player.owner.update();
        grabReady = false;
    }

    @Override
    public boolean isDone(BaseState nextState) {
        // Leaving is accepted only after the climb has finished or when the next state has id 10.
        if (grabReady || nextState.stateId == 10) {
            player.petBody.setGravityScale(1.0F);
            grabbedObject = null;
            return true;
        }
        return false;
    }

    @Override
    public void onAnimationFinished(int id) {
        if (id == wallClimbAnim) {
            // Set before the state change so isDone accepts the switch to summonState.
            grabReady = true;
            player.setState(player.summonState);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String stringValue) {
    }

}
