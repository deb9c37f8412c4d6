/*
 * Pulls the cat onto a ledge found by JumpState. enter sets a target 40 units to the facing side
 * of the ledge and 25 less in y. Each update pins the body at that target, while getPosition
 * reports a point interpolated from the entry position. The state ends once land_on_edge finishes,
 * or for a next state with id 10.
 */
package com.taltavik.animals.cat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;
import com.taltavik.player.state.BaseState;

public class LandOnEdgeState extends CatState {
    public static final int landOnEdgeAnim = PlatformService.computeHash("land_on_edge");
    public Vector3 edgeHold;
    public Vector3 edgeTarget;
    private float lerpProgress;
    private boolean edgeReached;
    private Vector3 lerpCurrent;
    private Vector3 lerpStart;

    public LandOnEdgeState(CatPlayer player) {
        super(32, player);
        stateName = "catLandOnEdge";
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
        super.update();
        // Progress grows by 0.05 per update and is capped at 1, so the reported point reaches the
        // target after 20 updates; halfway from x 100 to 140 it is 120.
        if (lerpProgress != 1) {
            lerpProgress += 0.05f;
            lerpProgress = lerpProgress > 1 ? 1 : lerpProgress;
            lerpCurrent.x = GameUtils.lerp(lerpStart.x, edgeTarget.x, lerpProgress);
            lerpCurrent.y = GameUtils.lerp(lerpStart.y, edgeTarget.y, lerpProgress);
        }
        player.setPosition(edgeTarget.x, edgeTarget.y);
    }

    @Override
    protected boolean isAnimationAllowed(int id) {
        return false;
    }

    @Override
    public void enter(BaseState previousState) {
        // edgeHold must be set before entering; JumpState.update sets it just before the switch.
        edgeTarget = new Vector3(edgeHold.x + player.facing * 40, edgeHold.y - 25.0f);
        player.cameraOffset.x = -(player.facing * 40);
        player.setOwnerState(landOnEdgeAnim, false, 1);
        edgeReached = false;
        lerpCurrent = new Vector3(player.position);
        lerpStart = new Vector3(lerpCurrent);
        lerpProgress = 0;
    }

    @Override
    public boolean isDone(BaseState nextState) {
        return edgeReached || nextState.stateId == 10;
    }

    @Override
    public void onAnimationFinished(int id) {
        if (id == landOnEdgeAnim) {
            edgeReached = true;
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String stringValue) {
    }

    @Override
    public Vector3 getPosition() {
        return lerpCurrent;
    }

}
