/*
 * Runs level one through the whole game and checks the default D-pad controller. It checks the
 * pause and plus buttons, and that each arm sets only its own held flag and player input. Holding
 * an arm moves the player, the snail head summons the snail, and jumping ends an interaction.
 * Touches go through the real libGDX Android view as MotionEvents, and frames are advanced by
 * hand.
 */
package com.taltavik.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.barrenlab_prm.R;
import com.taltavik.controls.ChapterMapsTest;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.riextensions.iap.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The on-screen D-pad scheme (the default outside trial builds) on level 1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TouchControlsTest {

    /**
     * Sends the event to the game's view the same way a real touch arrives; recycle returns the
     * event to Android's pool.
     */
    static void touch(GameHost<AndroidLauncher> host, int action, int x, int y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        ((com.badlogic.gdx.backends.android.AndroidGraphics) host.activity.getGraphics()).getView().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pauseButtonOpensTheLevelMenu() throws Exception {
        // With no trial build, level one starts with TouchControls as the active controller.
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        assertTrue(GameScreenManager.instance.activeController instanceof TouchControls);
        host.tap(1200, 50);
        assertTrue(GameScreenManager.instance.currentScreen instanceof LevelSelectScreen);
    }

    @Test
    public void plusButtonOffersKeycardsAndARefusedPurchaseSaysSo() throws Exception {
        // Resetting the billing helper and allowing ads makes the plus button open the keycard
        // purchase dialog.
        IabHelper.reset();
        GameLauncher.adsSuppressed = false;
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        host.tap(1075, 72);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((LinearLayout) dialog.findViewById(R.id.buttonPanel)).getChildAt(0).performClick();
        // The purchase answer arrives asynchronously; this waits up to 100 × 50 ms, idling the
        // main looper, until another dialog replaces the first.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == dialog; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Purchase Failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void holdingRightMovesThePlayerRight() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        float start = GameScreenManager.game.scene.position.x;
        // (250, 548) lies on the right arm; held for 60 frames, it must move the player more than
        // 50 px.
        touch(host, android.view.MotionEvent.ACTION_DOWN, 250, 548);
        DeathScreenTest.play(host, 60);
        touch(host, android.view.MotionEvent.ACTION_UP, 250, 548);
        host.frame();
        assertTrue(GameScreenManager.game.scene.position.x > start + 50);
    }

    /** Presses the d-pad arm drawn at pos (its centre) for a frame: the arms held, then the player's input. */
    static String arm(GameHost<AndroidLauncher> host, TouchControls pad, com.taltavik.gamemanager.Vector3 pos) {
        // pos is the arm's drawn corner, and adding half the D-pad image size touches its centre.
        int x = (int) pos.x + pad.dpadImage.getWidth() / 2, y = (int) pos.y + pad.dpadImage.getHeight() / 2;
        touch(host, android.view.MotionEvent.ACTION_DOWN, x, y);
        // One frame lets the controller read the press and copy it into the player's input.
        host.frame();
        PlayerCharacter player = GameScreenManager.game.scene;
        // Format: letters of the held arms, then "inputX,inputY"; down gives inputY 1 and up -1.
        String seen = (pad.rightHeld ? "R" : "") + (pad.leftHeld ? "L" : "") + (pad.downHeld ? "D" : "") + (pad.upHeld ? "U" : "")
                + " " + player.inputX + "," + player.inputY;
        // Lifting the finger and running a frame leaves nothing held before the next arm is
        // tested.
        touch(host, android.view.MotionEvent.ACTION_UP, x, y);
        host.frame();
        return seen;
    }

    @Test
    public void eachDpadArmAnswersAlone() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        TouchControls pad = (TouchControls) GameScreenManager.instance.activeController;
        assertEquals("R 1.0,0.0", arm(host, pad, pad.rightButtonPos));
        assertEquals("L -1.0,0.0", arm(host, pad, pad.leftButtonPos));
        assertEquals("D 0.0,1.0", arm(host, pad, pad.downButtonPos));
        assertEquals("U 0.0,-1.0", arm(host, pad, pad.upButtonPos));
        float start = GameScreenManager.game.scene.position.x;
        // (90, 568) lies on the left arm, so holding it must move the player more than 50 px to
        // the left.
        touch(host, android.view.MotionEvent.ACTION_DOWN, 90, 568);
        DeathScreenTest.play(host, 60);
        touch(host, android.view.MotionEvent.ACTION_UP, 90, 568);
        host.frame();
        assertTrue(GameScreenManager.game.scene.position.x < start - 50);
    }

    @Test
    public void tappingTheSnailHeadSummonsTheSnail() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.levelSelect();
        // Level 29 unlocks the snail.
        PlayerCharacter player = ChapterMapsTest.start(host, 29).scene;
        // The tap at (70, 70) opens the head switcher, and the 40 frames give its heads time to
        // appear.
        host.tap(70, 70);
        DeathScreenTest.play(host, 40);
        Rectangle head = HeadSwitcher.snailHead.hitBox;
        // Taps the middle of the snail head's hit box.
        host.tap((int) (head.left + head.right) / 2, (int) (head.top + head.bottom) / 2);
        DeathScreenTest.play(host, 10);
        assertSame(player.snail, player.pet);
        // The tap switches the pet without moving the player: inputX stays 0.
        assertEquals(0f, player.inputX, 0f);
    }

    @Test
    public void jumpWhileInteractingEndsTheInteraction() throws Exception {
        DeathScreenTest.playLevelOne();
        TouchControls pad = (TouchControls) GameScreenManager.instance.activeController;
        // The jump button acts only while the player can move.
        GameScreenManager.game.scene.canMove = true;
        // The part of the interact button (960-1110, 576-726) that no jump button's enlarged area covers.
        pad.onPointerDown(0, 1067, 700);
        assertTrue(pad.interactHeld);
        // A second finger on the forward jump button clears the held interact state.
        pad.onPointerDown(1, (int) pad.jumpForwardPos.x, (int) pad.jumpForwardPos.y);
        assertFalse(pad.interactHeld);
    }
}
