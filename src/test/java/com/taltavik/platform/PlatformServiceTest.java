/*
 * Boots the launcher with five frames before each test and calls PlatformService's static entry
 * points, checking the dialogs, intents, fields and threads they lead to. Work that the service
 * posts to the main looper is run with idle() before asserting. The @After hook restores English
 * because the locale is static.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.barrenlab_prm.R;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.riextensions.ui.Video.CinematicVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The platform services the game calls, reached through the launcher's AndroidPlatform. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlatformServiceTest {

    GameHost<AndroidLauncher> host;

    @Before
    public void start() {
        host = new GameHost<>(AndroidLauncher.class);
        for (int i = 0; i < 5; i++) host.frame();
    }

    @After
    public void backToEnglish() {
        LocalizationManager.setLocale(LocalizationManager.locale.english);
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted dialogs and started intents are in
        // place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hashIdLooksUpItsName() {
        assertEquals(17, PlatformService.computeHash(""));
        // lookupHash is only checked for a string hashed just before it.
        int id = PlatformService.computeHash("idle_loop");
        assertEquals("idle_loop", PlatformService.lookupHash(id));
    }

    @Test
    public void alertTextsAreLocalisedBeforeTheDialogShows() {
        // With French set, the message and the first button come out translated and upper-cased,
        // while "Keep me" passes through unchanged.
        LocalizationManager.setLocale(LocalizationManager.locale.french);
        String[] buttons = {"More games.", "Keep me"};
        PlatformService.showAlert(7, "Lab", "Please wait.", buttons);
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("VEUILLEZ PATIENTER", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        LinearLayout panel = dialog.findViewById(R.id.buttonPanel);
        assertEquals("PLUS DE JEUX", ((Button) panel.getChildAt(0)).getText().toString());
        assertEquals("Keep me", ((Button) panel.getChildAt(1)).getText().toString());
    }

    @Test
    public void flagStartsTheCinematicWithItsSkipSetting() {
        // After idle, the next started activity is the full-screen cinematic, carrying the video
        // name and true for showButton.
        PlatformService.playVideo("beginning", true);
        idle();
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(CinematicVideoView.CinematicFullVideoView.class.getName(), started.getComponent().getClassName());
        assertEquals("beginning", started.getStringExtra("videoName"));
        assertTrue(started.getBooleanExtra("showButton", false));
    }

    @Test
    public void feedbackMailNamesTheApp() {
        // No idle() is needed here, unlike the video or URL tests, so the mail intent is started
        // on the calling thread.
        PlatformService.sendFeedbackMail();
        Intent mail = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String label = host.activity.getString(host.activity.getApplicationInfo().labelRes);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(label + " v"));
    }

    @Test
    public void openUrlStartsTheBrowser() {
        PlatformService.openURL("https://games.example/more");
        idle();
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://games.example/more", view.getDataString());
    }

    @Test
    public void workFromAnotherThreadWaitsForTheNextFrame() throws Exception {
        // A one-element array lets the lambda store its result.
        final boolean[] ran = new boolean[1];
        Thread worker = new Thread(() -> PlatformService.runOnMainThread(() -> ran[0] = PlatformService.isMainThread()));
        worker.start();
        worker.join();
        // After the worker has finished, the task still has not run; the next host.frame runs it,
        // on a thread where isMainThread() is true.
        assertFalse(ran[0]);
        host.frame();
        assertTrue(ran[0]);
    }

    @Test
    public void errorQueueStopsAtElevenReports() {
        // Fifteen reports leave 11 queued: the queue stops growing at 11.
        for (int i = 0; i < 15; i++) PlatformService.reportError("report " + i, new Exception("e" + i));
        assertEquals(11, PlatformService.errorQueue.size());
    }

    @Test
    public void releasingResourcesQuitsTheApp() {
        // After idle, GameScreenManager.instance is gone and the activity is finishing.
        PlatformService.releaseResources();
        idle();
        assertNull(GameScreenManager.instance);
        assertTrue(host.activity.isFinishing());
    }
}
