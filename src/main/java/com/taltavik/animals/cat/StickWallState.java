/*
 * Wall-slide state of the cat, entered from updateGrounded when a jumping cat's tilt reaches 90.
 * Each update it presses the cat toward the wall and slides it by vertical input. When pushing up
 * it climbs to a ledge found above. It drops off after 180 updates or when tilt leaves 90.
 */
package com.taltavik.animals.cat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;
import com.taltavik.player.state.BaseState;

class StickWallState extends CatState {
    public static float wallSlipSpeed = 1;
    int wallSlipAnim = PlatformService.computeHash("wallSlip");
    int wallSlip2Anim = PlatformService.computeHash("wallSlip2");
    private int wallTimer;
    private final int maxWallTime = 180;

    public StickWallState(CatPlayer player) {
        super(31, player);
        stateName = "CatStateStickWall";
        startPoint = new Rectangle(player.position.x, player.position.y, 60.0f, 20.0f);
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

        // wallTimer counts updates since enter; on the 181st the cat steps 30 units off the wall
        // and enters the jump state with active cleared, so it falls without an impulse.
        if (++wallTimer > maxWallTime) {
            player.setPosition(player.position.x + -player.facing * 30, player.position.y);
            player.idleState.active = false;
            player.setState(player.idleState);
        } else {
            // When tilt is not exactly 90 this frame the cat goes to the idle state (summonState).
            if (player.tilt != 90) {
                player.setState(player.summonState);
            } else {
                player.getFriction(1 * 0.8f);
                // The 60 by 20 ledge box sits 10 units to the facing side and 50 less in y; it is
                // only searched while vertical input is positive.
                startPoint.setPosition(player.position.x + player.facing * 10, player.position.y - 50);
                if (position.y > 0) {
                    Vector3 edge = findLedge(player.facing, true);
                    if (edge != null && startPoint.contains(edge.x, edge.y) && this.isClearAbove(edge)) {
                        player.grabEdgeState.edgeTop = edge;
                        player.grabEdgeState.climbing = true;
                        player.setState(player.grabEdgeState);
                        return;
                    }
                }
                if (position.y > 0) {
                    player.setOwnerState(wallSlip2Anim, false, -1);
                    // x velocity always presses toward the facing side at 0.7; y is -1.15 times
                    // the vertical input, so input 1 gives (0.7 * facing, -1.15).
                    player.setVelocity(wallSlipSpeed * 0.7f * player.facing, wallSlipSpeed * 1.15f * -position.y);
                } else {
                    player.setOwnerState(wallSlipAnim, false, -1);
                    player.setVelocity(wallSlipSpeed * 0.7f * player.facing, 0);
                }
                // Above 70 in y, the body velocity is replaced by (0, 0.7).
                if (player.velocity.y > 70) {
                    player.petBody.setLinearVelocity(0, 0.7f);
                }
            }
        }
    }

    @Override
    protected boolean isAnimationAllowed(int id) {
        switch (id) {
            case 1:
            case 2:
            case 3:
                // For ids 1 to 3, moveX is pointed away from the wall before entering the jump
                // state, so JumpState.enter, when active, aims its impulse and facing away; e.g.
                // facing 1 gives moveX -1 and impulse x -0.25. Input is then restored from the
                // copy update made.
                player.moveX = -player.facing;
                player.moveY = 0;
                player.setPosition(player.position.x + -player.facing * 2, player.position.y);
                player.setState(player.idleState);
                player.moveX = position.x;
                player.moveY = position.y;
                return true;
            case 4:
                // Id 4 only steps 30 units away from the wall and stays in this state.
                player.setPosition(player.position.x + -player.facing * 30, player.position.y);
                return true;
        }
        return false;
    }

    @Override
    public void enter(BaseState previousState) {
        player.setOwnerState(wallSlipAnim, false, -1);
        player.cameraOffset.x = player.facing * 25;
        player.tilt = 90;
        wallTimer = 0;
    }

    @Override
    public boolean isDone(BaseState nextState) {
        // Only ids 1, 4, 7 and 10 may follow; of the shown states these are IdleState, JumpState
        // and GrabEdgeState. The wall camera offset is cleared on leaving.
        switch (nextState.stateId) {
            case 1:
            case 4:
            case 7:
            case 10:
                player.cameraOffset.x = 0;
                return true;
        }
        return false;
    }

    @Override
    public void onAnimationFinished(int id) {
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String stringValue) {
    }
}
