/*
 * Runs the player's death: entering logs a PlayerDied analytics event with the player's sub-map
 * position and the level index, stops the body, moves the camera to the owner's drop zone and
 * suspends it, and locks movement. Each update counts one frame, and once deathDelayFrames frames
 * have passed it switches the screen manager to its settings screen, marks the death complete and
 * requests idle. isDone accepts a transition only after that flag is set.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

public class DieState extends BaseState
{
    /**
     * Animation ids are hashes of animation names, filled in by the static block, so they hold
     * their values before any instance is built.
     */
    public static final int animDieAwayReff;
    public static final int animDieFront;
    public static final int animDieCrush;
    public int deathTimer;
    protected boolean isDeathComplete;
    /**
     * With the default 5, the fifth update after enter reaches the threshold: the timer goes 1, 2,
     * 3, 4, 5 and 5 >= 5.
     */
    public int deathDelayFrames = 5;

    DieState(final PlayerCharacter playerCharacter) {
        super(10, playerCharacter);
    }

    public void update() {
        if (this.owner.skeletonPart.animIndex == DieState.animDieFront) {
            this.owner.updateWeaponOffset(DieState.animDieFront);
        }
        ++this.deathTimer;
        if (this.deathTimer >= this.deathDelayFrames) {
            GameScreenManager.instance.setCurrentScreen(GameScreenManager.instance.settingsScreen);
            this.isDeathComplete = true;
            this.owner.setState(this.owner.stateIdle);
        }
    }

    protected void draw(final PolygonSpriteBatch spriteBatch, final Vector3 pos) {
    }

    public boolean isBlockedAt(final float x, final float y) {
        return false;
    }

    protected boolean isAnimationAllowed(final int Id) {
        return false;
    }

    public void enter(final BaseState fromState) {
        // Falls back to -1 when no game object exists, so the event still carries a checkpoint
        // value.
        final int checkPoint = (GameScreenManager.game != null) ? GameScreenManager.game.levelIndex : -1;
        final KeyValueDictionary data = new KeyValueDictionary();
        final Vector3 position = new Vector3();
        position.x = LevelManager.subMapX(this.owner.position.x, this.owner.level);
        position.y = LevelManager.subMapY(this.owner.position.y, this.owner.level);
        data.put("PlayerPos", position.toString());
        data.put("checkPoint", checkPoint);
        AnalyticsManager.logEvent("PlayerDied", data, false);
        this.owner.playerBody.setLinearVelocity(0.0f, 0.0f);
        CameraManager.moveCamera(this.owner.dropZone);
        // Suspended right after the move so the camera holds on the drop zone through the delay.
        CameraManager.suspend();
        this.deathTimer = 0;
        this.isDeathComplete = false;
        this.owner.canMove = false;
    }

    public boolean isDone(final BaseState toState) {
        // The camera is resumed on every query, including ones that return false because the delay
        // has not run out yet.
        CameraManager.resume();
        return this.isDeathComplete;
    }

    public void onAnimationFinished(final int animId) {
    }

    public void onAnimationEvent(final int eventId, final float param1, final String param2) {
    }

    static {
        animDieAwayReff = PlatformService.computeHash("die_away_reff");
        animDieFront = PlatformService.computeHash("die_front");
        animDieCrush = PlatformService.computeHash("die_crush");
    }
}
