/*
 * Keeps the player stunned while player.blockingZone is set. enter starts the first stun
 * animation, onAnimationFinished chains to the second, and update hands off to the summon state
 * once the zone is cleared, which also makes isDone true.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

public class StunState extends BaseState {
    /**
     * Animation IDs are hashes of these names, compared against the IDs passed to
     * onAnimationFinished.
     */
    public static final int stun1Anim = PlatformService.computeHash("stund1");
    public static final int stun2Anim = PlatformService.computeHash("stund2");
    Pet player;
    private boolean stunned;

    public StunState(Pet player) {
        super(15, player.lab);
        this.player = player;
    }

    @Override
    public void update() {
        if (player.blockingZone == null) {
            player.setState(player.summonState);
            stunned = true;
        }
    }

    @Override
    protected void draw(PolygonSpriteBatch canvas, Vector3 screenOffset) {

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
    public void enter(BaseState from) {

        // stun1 plays once; onAnimationFinished then switches to stun2 with a loop count of -1.
        player.setOwnerState(stun1Anim, false, 1);
        stunned = false;
    }

    @Override
    public boolean isDone(BaseState next) {
        return stunned;
    }


    @Override
    public void onAnimationFinished(int animationID) {
        // Any other finished animation, including stun2, is ignored.
        if (animationID == stun1Anim) {
            player.setOwnerState(stun2Anim, false, -1);
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float animationTime, String event) {

    }

    @Override
    public Vector3 getPosition() {
        return player.position;
    }
}
