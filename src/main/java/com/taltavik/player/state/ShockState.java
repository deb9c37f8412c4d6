/*
 * A death variant that freezes the player at the position it had on entry, with velocity zeroed,
 * while the shock animation and sound play. Once the frame count runs out, it opens the settings
 * screen and marks the death complete.
 */
package com.taltavik.player.state;

import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.PlatformService;
import com.taltavik.controls.GameScreenManager;

public class ShockState extends DieState {
    public static int dieShockAnim = PlatformService.computeHash("die_shock");
    public static int shockFrames = 36;
    private int framesLeft;
    Vector3 lockedPos;

    private GameSound shockSound;

    protected ShockState(PlayerCharacter owner) {
        super(owner);
        stateId = 11;
        stateName = "StateShock";
        shockSound = GameSound.load(1.0f, "audio/sound/player/electricute").ensureLoaded();
    }

    @Override
    public void update() {
        // With 36 frames the player stays frozen for 35 updates. The 36th update, and every update
        // after it, takes the else branch because framesLeft keeps decreasing.
        if (--framesLeft > 0) {
            owner.setPosition(lockedPos.x, lockedPos.y);
            owner.playerBody.setLinearVelocity(0, 0);
        } else {
            GameScreenManager.instance.setCurrentScreen(GameScreenManager.instance.settingsScreen);
            isDeathComplete = true;
        }

    }

    @Override
    public void enter(BaseState previousState) {
        // The inherited DieState entry runs before the shock-specific setup.
        super.enter(previousState);
        shockSound.play(false);
        owner.playAnimation(dieShockAnim, false, 1);
        framesLeft = shockFrames;
        lockedPos = new Vector3(owner.position);
    }
}
