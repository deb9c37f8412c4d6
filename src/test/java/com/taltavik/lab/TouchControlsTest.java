package com.taltavik.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.barrenlab_prm.R;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;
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

    static void touch(GameHost<AndroidLauncher> host, int action, int x, int y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        ((com.badlogic.gdx.backends.android.AndroidGraphics) host.activity.getGraphics()).getView().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pauseButtonOpensTheLevelMenu() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        assertTrue(GameScreenManager.instance.activeController instanceof TouchControls);
        host.tap(1200, 50);
        assertTrue(GameScreenManager.instance.currentScreen instanceof LevelSelectScreen);
    }

    @Test
    public void plusButtonOffersKeycardsAndARefusedPurchaseSaysSo() throws Exception {
        IabHelper.reset();
        GameLauncher.adsSuppressed = false;
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        host.tap(1075, 72);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((LinearLayout) dialog.findViewById(R.id.buttonPanel)).getChildAt(0).performClick();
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
        touch(host, android.view.MotionEvent.ACTION_DOWN, 250, 548);
        DeathScreenTest.play(host, 60);
        touch(host, android.view.MotionEvent.ACTION_UP, 250, 548);
        host.frame();
        assertTrue(GameScreenManager.game.scene.position.x > start + 50);
    }
}
