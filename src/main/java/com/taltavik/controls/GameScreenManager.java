/*
 * Runs the whole game loop as a two-mode canvas, menu or gameplay. When currentScreen is set,
 * update, drawing and touch go to that menu screen. When it is null, the static LevelManager game,
 * the camera, the vignette and the touch controllers run and draw instead. startLevel must run
 * before gameplay mode, because it creates the controllers and the vignette that mode uses. The
 * saved "control_scheme" preference chooses between two controllers, and the controller panel's
 * buttons are kept in sync with that choice through GameLauncher.pauseScreen.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.lab.LabOverlay;
import com.taltavik.lab.TouchControls;
import com.taltavik.lab.TouchListener;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.LevelSelectCursor;
import com.taltavik.gamemanager.localization.FontListener;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.levelselect.PleaseWaitFade;
import com.taltavik.newgameproject.levelselect.BaseScreen;
import com.taltavik.newgameproject.levelselect.HelpScreen;
import com.taltavik.newgameproject.levelselect.LanguageScreen;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;
import com.taltavik.newgameproject.levelselect.StartScreen;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.TextureSprite;

import java.io.IOException;

public class GameScreenManager extends GameCanvas implements FontListener {

    public PleaseWaitFade fadeEffect;
    public BitmapFont mainFont;
    public BitmapFont smallOffFont;
    public BitmapFont smallOnFont;
    /**
     * Shared through the static field; stays null until initGame runs, and resetInstance clears it
     * again.
     */
    public static LevelManager game;
    public static GameScreenManager instance;
    private TouchControls swipeController;
    /**
     * These three flags are only read in pause, where two of them arm pendingMenuReturn for the
     * next pause.
     */
    public static boolean pendingLevelStart = false;
    public static boolean pendingLevelEnd = false;
    public static boolean pendingMenuReturn = false;
    /**
     * dpadController is created in startLevel and is updated and drawn in gameplay even when the
     * swipe controller is the active one.
     */
    public LabOverlay dpadController;
    /**
     * Gets the pointer events whenever no menu screen is showing.
     */
    public TouchListener activeController;
    /**
     * A null value means gameplay mode, in every method that checks it.
     */
    public BaseScreen currentScreen;
    public BaseScreen introScreen;
    public BaseScreen mainMenuScreen;
    public BaseScreen menuScreen;
    public BaseScreen pauseScreen;
    public BaseScreen settingsScreen;
    public VignetteEffect vignetteEffect;

    public GameScreenManager() {
        // Set first so the static handle is available while the screens below are built.
        instance = this;
        LevelSelectCursor.init();

        try {
            if (false) {
                throw new IOException("");
            }

            // MENU FONTS
            mainFont = new BitmapFont("GUI/startScreen/font/font", "font");

            smallOffFont = new BitmapFont("GUI/credits/fonts/smallOFF", "smallOFF");
            smallOnFont = new BitmapFont("GUI/credits/fonts/smallON", "smallON");
        } catch (IOException e) {
            // If a font fails to load, the stack trace is printed and that font and any later ones
            // stay null.
            e.printStackTrace();
        }

        fadeEffect = new PleaseWaitFade();

        game = null;

        LocalizationManager.addFontListener(this);

        String lang = PlatformPrefs.getString("locale", null);

        // With a saved locale the language screen is skipped and the start screen opens in that
        // locale; otherwise the language screen shows first and no locale is applied here.
        if (lang != null) {
            introScreen = new LanguageScreen(999, this);
            mainMenuScreen = new StartScreen(2, this);
            currentScreen = mainMenuScreen;
            setLocale(lang);
        } else {
            introScreen = new LanguageScreen(999, this);
            currentScreen = introScreen;
            mainMenuScreen = new StartScreen(2, this);
        }
    }

    private void setLocale(String lang) {
        // The saved name is written back in its canonical form. Any unmatched value, for example
        // "ITALIAN", falls to the default branch and is stored as "ENGLISH".
        switch (lang) {
            case "GERMAN":
                LocalizationManager.setLocale(LocalizationManager.locale.german);
                PlatformPrefs.putString("locale", "GERMAN");
                break;

            case "SPANISH":
                LocalizationManager.setLocale(LocalizationManager.locale.spanish);
                PlatformPrefs.putString("locale", "SPANISH");
                break;

            case "FRENCH":
                LocalizationManager.setLocale(LocalizationManager.locale.french);
                PlatformPrefs.putString("locale", "FRENCH");
                break;

            case "PORTUGUESE":
                LocalizationManager.setLocale(LocalizationManager.locale.portuguese);
                PlatformPrefs.putString("locale", "PORTUGUESE");
                break;

            default:
                LocalizationManager.setLocale(LocalizationManager.locale.english);
                PlatformPrefs.putString("locale", "ENGLISH");
        }
    }

    public void initGame() {
        // Guarded so that repeated calls keep the existing level manager and its menu and help
        // screens.
        if (game == null) {
            game = new LevelManager(this);
            menuScreen = new LevelSelectScreen(1, this);
            pauseScreen = null;
            pauseScreen = new HelpScreen(this);
        }
    }

    @Override
    public void update() {
        if (currentScreen != null) {
            // The level select cursor shows in menus only while a gamepad is connected.
            if (GameApplication.instance.platform.isGamepadConnected()) {
                LevelSelectCursor.visible = true;
            } else {
                LevelSelectCursor.visible = false;
            }
            currentScreen.update();
        } else {
            // Gameplay mode needs game and dpadController to be non-null, which startLevel
            // provides.
            LevelSelectCursor.visible = false;
            game.update();
            CameraManager.updateCamera();
            dpadController.update();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        TextureSprite.clearScreen();
        if (currentScreen != null) {
            currentScreen.render(polygonSpriteBatch, alpha);
        } else {
            game.render(polygonSpriteBatch);
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (currentScreen != null) {
            currentScreen.draw(polygonSpriteBatch);
        } else {
            vignetteEffect.render(polygonSpriteBatch);
            game.renderOverlay(polygonSpriteBatch);
            // Controls are drawn only for levels up to 40; at levelIndex 41 neither controller is
            // drawn.
            if (game.levelIndex <= 40) {
                if (activeController != null) {
                    activeController.render(polygonSpriteBatch);
                }
                dpadController.render(polygonSpriteBatch);
            }

            // The fade is advanced here during drawing, once per frame, for as long as its state
            // is not 3.
            if (fadeEffect.getState() != 3) {
                fadeEffect.update();
                fadeEffect.render(polygonSpriteBatch);
            }
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public boolean keyPressed(int keyCode) {
        // Key events go straight to the scene; they are ignored until game and its scene exist.
        if (game == null || game.scene == null) {
            return false;
        }
        return game.scene.handleKeyDown(keyCode);
    }

    @Override
    public void keyReleased(int keyCode) {
        if (game == null || game.scene == null) {
            return;
        }
        game.scene.handleKeyUp(keyCode);
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // A showing screen takes all touches; in gameplay, touches go only to the active
        // controller.
        if (currentScreen != null) {
            currentScreen.onTouchDown(id, x, y);
        } else if (activeController != null) {
            activeController.onPointerDown(id, x, y);
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        if (currentScreen != null) {
            currentScreen.onTouchUp(id, x, y);
        } else if (activeController != null) {
            activeController.onPointerUp(id, x, y);
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (currentScreen != null) {
            currentScreen.onTouchDragged(id, x, y);
        } else if (activeController != null) {
            activeController.onPointerDragged(id, x, y);
        }
    }

    @Override
    public void onBackKey() {
        if (currentScreen != null) {
            currentScreen.onBack();
        } else {
            // In gameplay, back behaves the same as returning to the main menu.
            returnToMainMenu();
        }
    }

    public void returnToMainMenu() {
        if (game == null) {
            return;
        }
        // Movement is stopped before leaving, and the screen changes to the level select menu only
        // when the level has finished loading.
        if (game.scene != null) {
            game.scene.stopMovement();
        }

        if (game.loaded) {
            setCurrentScreen(menuScreen);
        }
    }

    @Override
    public void handleSwipe(int x, int y) {
        // Swipes reach only menu screens as taps; in gameplay this method does nothing.
        if (currentScreen != null) {
            currentScreen.onTap(x, y);
        }
    }

    @Override
    public void pause() {
        if (game != null && game.loaded && game.scene != null) {
            // Logs a "Home" position event when the app pauses during a loaded level.
            game.scene.logPositionEvent("Home");
        }
        // Two pauses are needed in these cases. The first pause, at level 1 while a level start is
        // pending or at index 11 while a level end is pending, only arms pendingMenuReturn, and
        // the next pause returns to the menu.
        if (pendingMenuReturn) {
            returnToMainMenu();
        } else if (pendingLevelStart && game.levelIndex == 1) {
            pendingMenuReturn = true;
        } else if (pendingLevelEnd && game.currentIndex == 11) {
            pendingMenuReturn = true;
        }
    }

    @Override
    public void resume() {
        // menuScreen is created by initGame, so initGame must have run before a resume.
        menuScreen.onDispose();
    }

    @Override
    public void userSelectionReceived(int selectedIndex, int shouldPreview) {
        if (dpadController != null) {
            // Dialog results always go to the dPad overlay, whichever controller is active.
            dpadController.onDialogResult(selectedIndex, shouldPreview);
        }
    }

    public void setCurrentScreen(BaseScreen screen) {
        // The old screen is hidden before the new one is shown. Passing null switches to gameplay
        // mode.
        if (currentScreen != null) {
            currentScreen.onHide();
        }
        currentScreen = screen;
        if (currentScreen != null) {
            currentScreen.onShow();
        }
    }

    public void startLevel(int startingFromLevel) {
        // The level is loaded first because both controllers are built on game.scene.
        game.loadLevel(startingFromLevel);
        // Create both controllers; the active one follows the saved control scheme
        dpadController = new LabOverlay(this, game.scene);
        swipeController = new TouchControls(this, game.scene, dpadController);
        // Scheme 1 selects the dPad overlay and any other value selects the swipe controls.
        activeController = getControlScheme() == 1 ? dpadController : swipeController;
        String vigFile = "GUI/screenFilters/vignette.png";
        vignetteEffect = new VignetteEffect(new TextureSprite(vigFile, null));
    }

    public static void resetInstance() {
        // The current map is cleared before game is dropped, so the old manager no longer holds
        // it.
        instance = null;
        if (game != null) {
            game.currentMap = null;
        }
        game = null;
    }

    public int getControlScheme() {
        // Defaults to 1. A missing preference gives 2 outside trial mode and stays 1 in trial
        // mode. The value "2" gives 2, and any other number gives 1. Each branch also sets one
        // selection flag on GameLauncher.pauseScreen and redraws its buttons. Any exception thrown
        // before controlScheme is set, such as from parseInt on "abc", leaves the result at 1.
        int controlScheme = 1;
        String scheme = PlatformPrefs.getString("control_scheme", null);
        try {
            if (scheme == null) {
                if (GameLauncher.trialFlag) {
                    GameLauncher.pauseScreen.swipeSelected = 1;

                } else {
                    GameLauncher.pauseScreen.dPadSelected = 1;
                }
                GameLauncher.pauseScreen.updateButtons();
                if (!GameLauncher.trialFlag) {
                    controlScheme = 2;
                }

            } else if (Integer.parseInt(scheme) == 2) {
                GameLauncher.pauseScreen.dPadSelected = 1;
                GameLauncher.pauseScreen.updateButtons();
                controlScheme = 2;
            } else {
                GameLauncher.pauseScreen.swipeSelected = 1;
                GameLauncher.pauseScreen.updateButtons();
            }
        } catch (Exception e) {
        }
        return controlScheme;
    }

    public void switchController() {
        // Reads back the scheme the controller panel just wrote: 2 selects the swipe controller
        // and anything else selects the dPad. The preference is then rewritten from the chosen
        // controller's own type.
        if (getControlScheme() == 2) {
            activeController = null;
            activeController = swipeController;
        } else {
            activeController = null;
            activeController = dpadController;
        }
        saveControlScheme();
    }

    public void saveControlScheme() {
        // Needs activeController to be non-null. Type 1 is stored as "1", and every other type is
        // stored as "2".
        if (this.activeController.getControlType() == 1) {
            PlatformPrefs.putString("control_scheme", String.valueOf(1));
        } else {
            PlatformPrefs.putString("control_scheme", String.valueOf(2));
        }
    }

    @Override
    public void onLocaleChanged(LocalizationManager.locale locale, String fontName) {
        // Any locale other than English sets the option flag that is passed for the two small
        // fonts.
        boolean isNonEnglishFont = (locale != LocalizationManager.locale.english);

        //Fetch the appropriate fonts
        mainFont = LocalizationManager.getFont(locale, mainFont, mainFont.folder, mainFont.sheetPath);

        smallOffFont = LocalizationManager.getFontWithOptions(locale, smallOffFont, smallOffFont.folder, smallOffFont.sheetPath, isNonEnglishFont);
        smallOnFont = LocalizationManager.getFontWithOptions(locale, smallOnFont, smallOnFont.folder, smallOnFont.sheetPath, isNonEnglishFont);

    }
}
