/*
 * Boots the game and routes between its screens. initialize reads the sound and connection
 * preferences, runs the purchase check, seeds two preference keys according to the demo and trial
 * flags, and derives adsSuppressed from them. It then builds the game and pause screens, registers
 * a listener instance for ad callbacks and shows the game screen. Everything lives in static
 * fields, so initialize must run before switchScreen, showInterstitial or any ad callback, because
 * each of them dereferences gameScreen.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.controls.ControllerPanelScreen;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ads.AdHelper;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.credits.CreditsMenu;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.MusicTrack;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PurchaseHelper;
import com.taltavik.riextensions.admanager.AdListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.gameservices.GamesClient;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

/**
 * A single instance, created in initialize, receives the ad callbacks; only the closed and clicked
 * callbacks act, and the rest are empty.
 */
public class GameLauncher implements AdListener {

    public static GameScreenManager gameScreen;
    public static ControllerPanelScreen pauseScreen;
    public static HelpScreen helpScreen;
    public static CreditsMenu creditsScreen;
    public static LocalizationManager.locale locale;
    /**
     * Either 1 or 0, as set from the "sound" preference or by setSoundEnabled.
     */
    public static float soundVolume = 1.0f;
    /**
     * Holds the isFirstRun result from startup; while it is true, showInterstitial never raises an
     * ad event.
     */
    public static boolean adsSuppressed = false;
    public static boolean demoFlag = false;
    public static boolean trialFlag = false;
    /**
     * Screen ids accepted by switchScreen; any other value leaves the current canvas unchanged.
     */
    public static final int GAME_SCREEN = 1;
    public static final int CREDITS_SCREEN = 3;
    public static final int HELP_SCREEN = 2;
    public static final int PAUSE_SCREEN = 4;

    public static void initialize() {

        String sound = PlatformPrefs.getString("sound", "on");
        // A missing key defaults to "on", so the volume is 1; any stored value other than "on"
        // mutes.
        soundVolume = sound.equals("on") ? 1.0f : 0.0f;

        // Automatically Connect to the Google Play Game Services
        if (PlatformPrefs.getString("shouldConnectGPGS", null) != null && Boolean.parseBoolean(PlatformPrefs.getString("shouldConnectGPGS", null))) {
            GamesClient.connect();
        }
        //check for data
        PurchaseHelper.checkFullGamePurchase();
        // Demo and trial builds rewrite both keys on every launch and put null into SYS_LINUX_32.
        // The full game writes them only when SYS_LINUX_64 is missing, so later launches keep
        // whatever is stored.
        if (demoFlag || trialFlag) {
            PlatformPrefs.putString("SYS_LINUX_32", null);
            PlatformPrefs.putString("SYS_LINUX_64", "1A4");
        } else {
            // If any of this values are null - this will be the first run of this game
            if (PlatformPrefs.getString("SYS_LINUX_64", null) == null) {
                PlatformPrefs.putString("SYS_LINUX_32", "0xG070H311");
                PlatformPrefs.putString("SYS_LINUX_64", "1A4");
            }
        }

        // Evaluated after seeding. In the full game, a first launch has just stored SYS_LINUX_32,
        // so the value is false unless that key was already missing while SYS_LINUX_64 existed.
        adsSuppressed = isFirstRun();

        if (adsSuppressed) AdHelper.refreshAds();


        gameScreen = new GameScreenManager();
        // The pause screen wraps gameScreen, so it has to be built after it.
        pauseScreen = new ControllerPanelScreen(gameScreen);

        // The listener's callbacks use only static fields, so a fresh instance is enough.
        AdManager.setListener(new GameLauncher());

        AdHelper.onAdEvent("video_1");
        AdHelper.onAdEvent("start");

        // Done last, so the canvas points at a fully built screen.
        GameLauncher.switchScreen(GAME_SCREEN);
    }

    private static boolean isFirstRun() {
        return PlatformPrefs.getString("SYS_LINUX_32", null) == null;
    }

    public static void switchScreen(int screenNum) {
        switch (screenNum) {
            case GAME_SCREEN:
                GameManager.currentCanvas = gameScreen;
                break;
            case HELP_SCREEN:
                // Help and credits screens are rebuilt on every switch, while the game and pause
                // screens are reused from initialize.
                helpScreen = new HelpScreen();
                GameManager.currentCanvas = helpScreen;
                break;
            case CREDITS_SCREEN:
                // Refreshes the static locale before the credits screen is constructed.
                locale = LocalizationManager.getLocale();
                creditsScreen = new CreditsMenu();
                GameManager.currentCanvas = creditsScreen;
                break;
            case PAUSE_SCREEN:
                GameManager.currentCanvas = pauseScreen;
                break;
            default:
                break;
        }
    }

    /**
     * Pushes the same 1-or-0 volume to both music and sound effects.
     */
    public static void setSoundEnabled(boolean sound) {
        soundVolume = sound ? 1f : 0f;
        MusicTrack.setGlobalVolume(soundVolume);
        GameSound.setGlobalVolume(soundVolume);
    }

    /**
     * Each path either calls gameScreen.setCurrentScreen(null) at once or raises an ad event,
     * after which the close or click callback makes that call; the last branch does both.
     */
    public static void showInterstitial() {

        // Desktop builds, and levels with levelIndex up to 9, never reach the ad checks.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            {
                gameScreen.setCurrentScreen(null);
                return;
            }
        }

        if (GameScreenManager.game.levelIndex <= 9) {
            gameScreen.setCurrentScreen(null);
            return;
        }

        // Tries the "middle" slot first and then "start". An event is raised only when the slot
        // can load and isBlocked reports true; otherwise the game resumes at once.
        if (!adsSuppressed && AdHelper.canLoad("middle")) {
            if (AdHelper.isBlocked("middle")) {
                AdHelper.onAdEvent("middle");
            } else {
                gameScreen.setCurrentScreen(null);
            }
        } else {
            if (!adsSuppressed && AdHelper.canLoad("start")) {
                if (AdHelper.isBlocked("start")) {
                    AdHelper.onAdEvent("middle");
                } else {
                    gameScreen.setCurrentScreen(null);
                }
            } else {
                gameScreen.setCurrentScreen(null);
                // Neither slot can load here, so the game resumes, and an event is still raised
                // when "middle" cannot be shown.
                if (!adsSuppressed && !AdHelper.canShow("middle")) {
                    AdHelper.onAdEvent("middle");
                }
            }
        }
    }


    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

        // Resumes the game screen and sets the volume to 1, whatever the stored sound preference
        // is.
        gameScreen.setCurrentScreen(null);
        setSoundEnabled( true );

    }

    @Override
    public void onAdClicked() {

        // Same resume as onAdClosed, plus one key card added to the current scene.
        gameScreen.setCurrentScreen(null);
        setSoundEnabled( true );
        PlatformService.logMessage("Barren Lab", "You have been Rewarded 1 key Card !");
        GameScreenManager.game.scene.addKeyCards(1);

    }

    @Override
    public void onAdFailed() {

    }


    @Override
    public void onAdRequested(String id) {

    }

    @Override
    public void onAdData(KeyValueDictionary data) {

    }

    @Override
    public void onAdRewarded() {

    }

    @Override
    public void onAdError(String err) {

    }
}
