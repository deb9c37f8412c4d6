package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

/**
 * Riding the pet: mounting and dismounting are tied to entering and leaving the state; update keeps
 * the rider on the shell.
 */
public class PetRideState extends BaseState {
    public static final int petRideAnim = PlatformService.computeHash("petRide");

    protected PetRideState(PlayerCharacter owner) {
        // Uses id 14, the same id passed by SmallStepState.
        super(14, owner);
    }

    @Override
    public void update() {
        // The rider moves with the shell it stands on.
        owner.playerBody.setLinearVelocity(owner.snail.shellBody.getLinearVelocity());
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

    }

    @Override
    public boolean isBlockedAt(float wx, float wy) {
        return false;
    }

    @Override
    protected void draw(PolygonSpriteBatch spriteBatch, Vector3 circleCentre) {

    }

    @Override
    public void enter(BaseState previousState) {
        owner.snail.replayFrame();
        owner.playAnimation(petRideAnim, false, -1);
    }

    @Override
    public boolean isDone(BaseState nextState) {
        owner.snail.hideJoe();
        return true;
    }
}
