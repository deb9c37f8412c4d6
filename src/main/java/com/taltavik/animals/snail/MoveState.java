/*
 * Snail movement state that turns the pet's facing value into a body direction and an animation on
 * every update: walk for 1, walk_backward for -1 and stand for anything else. Entering always
 * starts on stand, and the state reports the pet's own position.
 */
package com.taltavik.animals.snail;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.player.state.BaseState;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

public class MoveState extends BaseState {
    /**
     * SnailPet also uses this hash as the respawn death animation.
     */
    public static int STAND_ID = PlatformService.computeHash("stand");
    int walkId = PlatformService.computeHash("walk");
    int walkBackwardId = PlatformService.computeHash("walk_backward");
    SnailPet pet;

    public MoveState(SnailPet pet) {
        super(1, pet.lab);
        this.pet = pet;
    }

    @Override
    public void update() {

        // This runs every frame, so the body direction follows facing as soon as moveTo changes
        // it.
        if (pet.facing == 1) {
            pet.snailBody.faceForward();
            pet.setOwnerState(walkId, false, -1);
        } else if (pet.facing == -1) {
            pet.snailBody.faceBackward();
            pet.setOwnerState(walkBackwardId, false, -1);
        } else {
            pet.snailBody.faceNeutral();
            pet.setOwnerState(STAND_ID, false, -1);
        }

    }

    @Override
    protected void draw(PolygonSpriteBatch spriteBatch, Vector3 cameraOffset) {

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
        pet.setOwnerState(STAND_ID, false, -1);
    }


    @Override
    public boolean isDone(BaseState nextState) {
        return true;
    }

    @Override
    public void onAnimationFinished(int animId) {

    }

    @Override
    public void onAnimationEvent(int eventId, float eventData, String eventStr) {

    }

    @Override
    public Vector3 getPosition() {
        return pet.position;
    }
}
