/*
 * Handles the player's death. On entry it logs the death, clears recording and replay, swaps the
 * skeleton's textures, plays the death animation, and parks the camera at the spawn point. update
 * then counts calls, and after duration of them it switches to the settings screen and hands the
 * player to the summon state.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.actions.Action;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

public class RespawnState extends BaseState {
    public Action anim;
    public Pet player;
    public int duration = 5;
    /**
     * timer counts update calls since enter; deathAnim is the animation ID passed to setOwnerState
     * on entry.
     */
    public int timer, deathAnim;
    protected boolean dead;

    public RespawnState(Pet player) {
        super(10, player.lab);
        this.player = player;
    }

    @Override
    public void update() {
        timer++;
        // enter resets timer to 0, so with duration 5 the switch happens on the fifth update.
        if (timer >= duration) {
            GameScreenManager.instance.setCurrentScreen(GameScreenManager.instance.settingsScreen);
            dead = true;
            player.setState(player.summonState);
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
        // -1 is logged when no game is running.
        int checkPoint = GameScreenManager.game != null ? GameScreenManager.game.levelIndex : -1;
        KeyValueDictionary keyValues = new KeyValueDictionary();
        Vector3 position = new Vector3();
        position.x = LevelManager.subMapX(player.position.x, owner.level);
        position.y = LevelManager.subMapY(player.position.y, owner.level);
        keyValues.put("PetPos", position.toString());
        keyValues.put("checkPoint", checkPoint);
        AnalyticsManager.logEvent(stateName + " Died", keyValues, false);
        // resetState runs while the flags still show recording or replay; they are cleared only
        // afterwards.
        if (player.replaying || player.recording) {
            player.resetState();
        }


        player.moveTo(0, 0);
        player.replaying = false;
        player.recording = false;
        player.frameHistory = null;

        // Points every region of the skeleton atlas at the inactive texture.
        for (TextureRegion g : player.owner.skeleton.atlas.getRegions()) {
            g.setTexture(player.inactiveTexture);
        }
        player.cameraOffset.set2D(player.homePosition.x, player.homePosition.y);
        player.setOwnerState(deathAnim, false, 1);
        timer = 0;
        dead = false;
        // The camera is moved to the spawn location first and then suspended.
        CameraManager.moveCamera(player.spawnLocation);
        CameraManager.suspend();
    }

    @Override
    public boolean isDone(BaseState next) {
        return dead;
    }

    @Override
    public void onAnimationFinished(int animationID) {

    }

    @Override
    public void onAnimationEvent(int eventID, float animationTime, String event) {

    }

    @Override
    public Vector3 getPosition() {
        return player.position;
    }
}
