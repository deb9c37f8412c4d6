/*
 * Runs the real game from level select through the chapter maps. Every level must start at its
 * checkpoint in the right chapter and save it. Walking right from level 5 streams into the next
 * chapter, where death respawns the player. From level 40 the walk reaches chapter 11 and then the
 * credits. start and walkRightUntil are static helpers that other tests also use to enter a level
 * and to hold the right key.
 */
package com.taltavik.controls;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.actions.Action;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.credits.CreditsMenu;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.player.state.PlayerCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The chapter maps: each level starts on its checkpoint, walking right streams into the next
 * chapter, chapter 10's portal theEnd fades into the last, and that one ends the game with the credits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ChapterMapsTest {

    /** Starts a level as the level menu does once its fade ends. */
    public static LevelManager start(GameHost<?> host, int level) throws InterruptedException {
        // A new LevelManager replaces any level left by an earlier start, so each level in the
        // loop below gets its own.
        GameScreenManager screens = GameScreenManager.instance;
        GameScreenManager.game = new LevelManager(screens);
        screens.startLevel(level);
        // Clearing the current screen leaves the level menu, as the end of its fade would.
        screens.setCurrentScreen(null);
        GameScreenManager.game.warmUpPhysics();
        // A level's video (level 1's intro) plays in front first. The start checkpoint's switch
        // queues its action on the level's second update and the action runs two updates later;
        // the game updates on the wall clock, so the frame before the video may run one update or
        // several: play a few more after it.
        do play(host, 5); while (host.front != null);
        play(host, 3);
        return GameScreenManager.game;
    }

    /** Holds the right key until the condition holds or 20 s of play have passed. */
    static void walkRightUntil(GameHost<?> host, java.util.function.BooleanSupplier done) throws InterruptedException {
        // The key goes down once and stays down across frames, and 1200 frames are the 20 s at 60
        // frames a second. The key-up is sent after the loop whether the condition held or the
        // frames ran out.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) play(host, 1);
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void everyLevelStartsOnItsCheckpointInItsChapterAndSavesIt() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.levelSelect();
        // Each level is started again on the same host. The player must be within 1 unit of the
        // checkpoint object whose id is the level number, and that number must be saved as the
        // checkpoint to play.
        for (int level = 0; level < LevelManager.chapterIndexByLevel.length; level++) {
            LevelManager game = start(host, level);
            assertEquals(LevelManager.chapterIndexByLevel[level], game.currentIndex);
            assertEquals(game.currentMap.objectsById.get(level).position.x, game.scene.position.x, 1);
            assertEquals("" + level, PlatformPrefs.getString("checkpoint_to_play", null));
        }
        assertEquals("41", PlatformPrefs.getString("unlocked_checkpoints", null));
    }

    @Test
    public void walkingPastAChaptersLastCheckpointStreamsIntoTheNextAndDeathRespawnsThere() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.levelSelect();
        LevelManager game = start(host, 5);
        PlayerCharacter player = game.scene;
        // Starting at level 5 and walking until level 6 must land in chapter index 2, with 6 saved
        // as unlocked.
        walkRightUntil(host, () -> game.levelIndex == 6);
        assertEquals(2, game.currentIndex);
        assertEquals("6", PlatformPrefs.getString("unlocked_checkpoints", null));
        // The player must stand at y 1150 within 5 units both here and after the respawn.
        assertEquals(1150, player.position.y, 5);
        float checkpointX = game.currentMap.objectsById.get(6).position.x;
        // The die action comes after 30 frames; 150 frames later no screen may be open and the
        // player must be back at checkpoint 6's x.
        play(host, 30);
        player.accepts(new Action(10, player, player, "{\"Player\":\"die\"}"));
        play(host, 150);
        assertNull(GameScreenManager.instance.currentScreen);
        assertEquals(checkpointX, player.position.x, 5);
        assertEquals(1150, player.position.y, 5);
    }

    @Test
    public void chapterTenFadesIntoTheLastChapterWhichRollsTheCredits() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.levelSelect();
        LevelManager game = start(host, 40);
        walkRightUntil(host, () -> game.currentIndex == 11);
        // Reaching chapter 11 must leave a level end pending; the credits come only after walking
        // on.
        assertTrue(GameScreenManager.pendingLevelEnd);
        // theEnd's fade puts the player on the last chapter's spawn point.
        assertEquals(game.currentMap.getObject("PlayerSpawnPoint").position.x, game.scene.position.x, 20);
        walkRightUntil(host, () -> GameManager.currentCanvas instanceof CreditsMenu);
        assertTrue(GameManager.currentCanvas instanceof CreditsMenu);
        assertEquals("41", PlatformPrefs.getString("unlocked_checkpoints", null));
    }
}
