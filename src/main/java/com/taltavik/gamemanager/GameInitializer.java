/*
 * Runs a fixed sequence of static setup, load, clear and release calls across the platform,
 * physics, game-manager, audio, action, prop and localization classes, so the game's static state
 * starts from a known point before play. resetFlags is part of that sequence and can also be
 * called on its own.
 */
package com.taltavik.gamemanager;

import com.taltavik.controls.LevelManager;
import com.taltavik.actions.ActionManager;
import com.taltavik.actions.InteractableSwitch;
import com.taltavik.actions.LeverSwitch;
import com.taltavik.actions.WeightSwitch;
import com.taltavik.customprops.ElectricBeam;
import com.taltavik.customprops.Ladder;
import com.taltavik.customprops.Laser;
import com.taltavik.customprops.Portal;
import com.taltavik.portal.acid.AcidDrop;
import com.taltavik.portal.acid.AcidTrap;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.MusicTrack;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.TextureSprite;

/**
 * Initializes the static state of the game's subsystems.
 */
public class GameInitializer {

    /**
     * Sets up caches, asset pools, localization, the font cache and the sound cache.
     */
    public static void initAll() {
        GameApplication.noOp();
        PlatformService.resetState();
        TextureSprite.init();
        PlatformPrefs.init();
        PhysicsFactory.initScratchVectors();
        GameManager.reset();
        // Flags are reset after GameManager.reset and before the music registry and sound caches
        // are set up.
        resetFlags();
        MusicTrack.initRegistry();
        GameSound.clearCache();
        SoundCache.init();
        ActionManager.createQueues();
        ElectricBeam.loadAssets();
        Laser.resetResources();
        Portal.loadAssets();
        AcidDrop.loadSound();
        AcidTrap.unloadAssets();
        LeverSwitch.clearImages();
        InteractableSwitch.releaseImages();
        WeightSwitch.releaseImages();
        Ladder.releaseTexture();
        // English is the starting locale, and it is set before the level font cache is set up and
        // the texture cache is cleared on the next two lines.
        LocalizationManager.initialize(LocalizationManager.locale.english);
        LevelManager.initFontCache();
        LevelManager.textureCache.clear();
    }

    /** Resets global flags. */
    public static void resetFlags() {
        // This is the only flag cleared here, so a debug camera left on from an earlier run is
        // switched off.
        CameraManager.debugMode = false;
    }
}
