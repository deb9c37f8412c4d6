/*
 * Routes the frame loop and input events to the one active GameCanvas held in the static field
 * currentCanvas, and wraps each dispatch so that an exception is logged and reported instead of
 * escaping. update, paint and paintGUI reach the canvas only while the blockers array is empty,
 * while paint3D, pause, resume and the input methods ignore blockers. When LevelSelectCursor is
 * visible, key presses and releases drive the cursor instead of the canvas, and the cursor is
 * updated and drawn after the canvas. Key and pointer presses also grow keyLog until a UUID is
 * derived from it and stored.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Logger;
import com.taltavik.actions.ActionManager;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.TextureSprite;

/**
 * Non submitted keyboard and touch events are passed to the current canvas
 * here, hence you have all access in current canvas
 * (Note : Only one active canvas can be there)
 * Singleton class
 */
public class GameManager {

    public static boolean ready;

    /**
     * Only reset() assigns this, setting it to 1; before reset runs it is 0.
     */
    public static int timeScale;
    /** The current instance of Canvas */
    public static GameCanvas currentCanvas;

    /** Camera manager */
    public static CameraManager manager;

    /**
     * True once prefs already hold a "UUID" string at construction, or once saveUuid has run;
     * while it is false, recordKey keeps appending to keyLog.
     */
    public static boolean uuidResolved;

    /**
     * Accumulates key codes and pointer coordinates as decimal digits, and its contents are the
     * input that saveUuid uses to generate the key.
     */
    public static String keyLog;

    /**
     * Set only by saveUuid and reset; the constructor does not load a stored value into it.
     */
    public static String uuid;

    /** The single instace for initial launcher */
    public static GameManager instance;

    /** paused flag */
    public static boolean paused;

    public static boolean initialized;

    /** IDs of blockers */
    String[] blockers = new String[0];

    /**
     * Registers this object as the static instance and builds the CameraManager. A UUID already
     * saved in prefs marks uuidResolved, which turns off key recording for this run. If anything
     * throws, the error is logged and reported and the later assignments are skipped.
     */
    public GameManager() {
        try {
            instance = this;
            manager = new CameraManager();
            uuidResolved = PlatformPrefs.getString("UUID", null) != null;
        } catch (Exception e) {
            Logger.logException("GameManager->constructor", e);
            PlatformService.reportError("GameManager->constructor", e);
        }
    }

    /**
     * Returns the shared static fields to their startup values but leaves manager, paused and
     * initialized alone and does not clear the stored "UUID" preference, so a later GameManager
     * again reads uuidResolved as true if a UUID was saved.
     */
    public static void reset() {
        instance = null;
        ready = false;
        timeScale = 1;
        currentCanvas = null;
        uuidResolved = false;
        keyLog = "";
        uuid = "";
    }

    /**
     * update the current canvas
     */
    public void update() {
        // ActionManager.update runs every frame even when no canvas is set or a blocker is
        // present. The else branch, and its "currentCanvas null" log, is reached in both of those
        // cases.
        try {
            ActionManager.update();
            if (currentCanvas != null && blockers.length == 0) {
                currentCanvas.update();
                if(LevelSelectCursor.visible)
                    LevelSelectCursor.update();
            } else {
                Logger.log("Game.update:->currentCanvas null", (short) 64);
            }

        } catch (Exception e) {
            Logger.logException("GameManager->update", e);
            PlatformService.reportError("GameManager->update", e);
        }
    }

    /**
     * paint the current canvas
     *
     * @param batch
     * @param alpha
     */
    public void paint(PolygonSpriteBatch batch, float alpha) {
        try {
            // With no canvas or with any blocker present, the frame is cleared to black instead of
            // being drawn by the canvas.
            if (currentCanvas != null && blockers.length == 0) {
                currentCanvas.paint(batch, alpha);
            }
            else{
                Logger.log("Game.paint:->currentCanvas null", (short) 64);
                TextureSprite.setClearColor(RgbaColor.BLACK);
                TextureSprite.clearScreen();
            }
        } catch (Exception e) {
            Logger.logException("GameManager->paint", e);
            PlatformService.reportError("GameManager->paint", e);
        }
    }

    /**
     * paint the current canvas
     *
     * @param batch
     */
    public void paintGUI(PolygonSpriteBatch batch) {
        try {
            if (currentCanvas != null && blockers.length == 0) {
                currentCanvas.paintGUI(batch);
                if(LevelSelectCursor.visible)
                    LevelSelectCursor.render(batch);
            }else {
                Logger.log("Game.paintGUI:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            Logger.logException("GameManager->paintGUI", e);
            PlatformService.reportError("GameManager->paintGUI", e);
        }
    }

    public void paint3D(ModelBatch modelBatch) {
        try {
            // Unlike update, paint and paintGUI, this does not check blockers, so 3D drawing
            // continues while blocked.
            if (currentCanvas != null) {
                currentCanvas.paint3D(modelBatch);
            }
            else{
                Logger.log("Game.paint3D:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            Logger.logException("GameManager->paint3D", e);
            PlatformService.reportError("GameManager->paint3D", e);
        }
    }

    /**
     * pause the current canvas
     */
    public void pause() {
        try {
            if (currentCanvas != null) {
                currentCanvas.pause();
            }
            else{
                Logger.log("Game.pause:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            Logger.logException("GameManager->pause", e);
            PlatformService.reportError("GameManager->pause", e);
        }
    }

    /**
     * resume the current canvas
     */
    public void resume() {
        try {
            if (currentCanvas != null) {
                currentCanvas.resume();
            }
            else{
                Logger.log("Game.resume:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            Logger.logException("GameManager->resume", e);
            PlatformService.reportError("GameManager->resume", e);
        }
    }

    /**
     * pass the key pressed to current canvas
     *
     * @param keyCode
     */
    public void keyPressed(int keyCode) {
        try {
            if (currentCanvas != null) {
                // While the cursor is visible the canvas never receives key presses. For key 173
                // the key code is sent in the pointer slot, and the cursor coordinates are
                // truncated to int. pointerPressed then records those coordinates too, so one such
                // press records twice.
                if(LevelSelectCursor.visible){
                    LevelSelectCursor.onKeyDown(keyCode);
                    // key 173 acts as a press at the cursor position
                    if(keyCode == 173){
                        pointerPressed(keyCode, (int) LevelSelectCursor.position.x, (int) LevelSelectCursor.position.y);
                    }
                }
                else
                    currentCanvas.keyPressed(keyCode);
            }
            else{
                Logger.log("Game.keyPressed:->currentCanvas null", (short) 64);
            }
            // Recording happens after dispatch, even when no canvas exists. Passing the key code
            // as both arguments means that pressing key 42 appends "4242" to keyLog.
            recordKey(keyCode, keyCode);
        } catch (Exception e) {
            Logger.logException("GameManager->keyPressed", e);
            PlatformService.reportError("GameManager->keyPressed", e);
        }
    }

    /**
     * pass the key released to current canvas
     *
     * @param keyCode
     */
    public void keyReleased(int keyCode) {
        try {
            if (currentCanvas != null) {
                if(LevelSelectCursor.visible) {
                    LevelSelectCursor.onKeyUp(keyCode);
                    // key 173 acts as a release at the cursor position
                    if(keyCode == 173){
                        // As with presses, the key code is passed as the pointer id; releases are
                        // never recorded.
                        pointerReleased(keyCode, (int) LevelSelectCursor.position.x, (int) LevelSelectCursor.position.y);
                    }
                }
                else
                    currentCanvas.keyReleased(keyCode);
            }
            else{
                Logger.log("Game.keyReleased:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            Logger.logException("GameManager->keyReleased", e);
            PlatformService.reportError("GameManager->keyReleased", e);
        }
    }

    /**
     * pass pointer dragged to current canvas
     *
     * @param pointer
     * @param x
     * @param y
     */
    public void pointerDragged(int pointer, int x, int y) {
        try {
            if (currentCanvas != null) {
                // Drags bypass both the cursor and the blockers, and they are not recorded.
                currentCanvas.pointerDragged(pointer, x, y);
            }
            else{
                Logger.log("Game.pointerDragged:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            Logger.logException("GameManager->pointerDragged", e);
            PlatformService.reportError("GameManager->pointerDragged", e);
        }
    }

    /**
     * pass pointer pressed to the current canvas
     *
     * @param pointer
     * @param x
     * @param y
     */
    public void pointerPressed(int pointer, int x, int y) {
        try {
            if (currentCanvas != null) {
                currentCanvas.pointerPressed(pointer, x, y);
            }
            else{
                Logger.log("Game.pointerPressed:->currentCanvas null", (short) 64);
            }
            // The coordinates are recorded as the pair, so a press at (120, 45) appends "12045" to
            // keyLog.
            recordKey(x, y);
        } catch (Exception e) {
            Logger.logException("GameManager->pointerPressed", e);
            PlatformService.reportError("GameManager->pointerPressed", e);
        }
    }

    /**
     * pass pointer on released to current canvas
     *
     * @param pointer
     * @param x
     * @param y
     */
    public void pointerReleased(int pointer, int x, int y) {
        try {
            if (currentCanvas != null) {
                currentCanvas.pointerReleased(pointer, x, y);
            }
            else{
                Logger.log("Game.pointerReleased:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            Logger.logException("GameManager->pointerReleased", e);
            PlatformService.reportError("GameManager->pointerReleased", e);
        }
    }

    /**
     * handle swipe
     *
     * @param dx
     * @param dy
     */
    public void handleSwipe(int dx, int dy) {
        try {
            if (currentCanvas != null) {
                currentCanvas.handleSwipe(dx, dy);
            }
            else{
                Logger.log("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            Logger.logException("GameManager->handleSwipe", e);
            PlatformService.reportError("GameManager->handleSwipe", e);
        }
    }

    /**
     * handle onBackKey
     */
    public void onBackKey() {
        try {
            if (currentCanvas != null) {
                currentCanvas.onBackKey();
            }
            else{
                Logger.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            Logger.logException("GameManager->onBackKey", e);
            PlatformService.reportError("GameManager->onBackKey", e);
        }
    }

    /**
     * allows current canvas to handle user selection
     * @param selection
     * @param id
     */
    public void userSelectionReceived(int selection, int id){
        try {
            if (currentCanvas != null) {
                currentCanvas.userSelectionReceived(selection, id);
            }
            else{
                Logger.log("Game.userSelectionReceived:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            Logger.logException("GameManager->userSelectionReceived", e);
            PlatformService.reportError("GameManager->userSelectionReceived", e);
        }
    }

    /**
     * record keys
     *
     * @param keyCode
     * @param keyPressCount
     */
    public void recordKey(int keyCode, int keyPressCount) {
        // Nothing is appended once a UUID is resolved, so the log stops growing after the first
        // save, or from the start if prefs already held one.
        if (!uuidResolved) {
            keyLog = keyLog + keyCode + keyPressCount;
        }
        // The length check runs after appending. Pressing key 42 four times gives lengths 4, 8, 12
        // and then 16, and the fourth press calls saveUuid.
        if (!uuidResolved && keyLog.length() > 13) {
            saveUuid();
        }

    }

    /**
     * Derives uuid from the current keyLog, sets the resolved flag so that recordKey stops, and
     * persists the value under "UUID", the key the constructor checks on the next run.
     */
    public static void saveUuid() {
        uuid = PlatformService.generateKey(keyLog);
        uuidResolved = true;
        PlatformPrefs.putString("UUID", uuid);
    }

    /**
     * Starts the game
     */
    public void startGame() {
        // When trialFlag is set, the count is forced to "1" before the increment below, so it
        // becomes "2" on every trial start.
        if (GameLauncher.trialFlag) {
            PlatformPrefs.putString("launchCount", "1");
        }
        try {

            // A missing count is seeded to "0", so a first normal launch stores "1".
            if (PlatformPrefs.getString("launchCount", null) == null)
                PlatformPrefs.putString("launchCount", "0");
            // If the stored count is not an integer, parseInt throws, and the catch skips both the
            // swipe detector setup and GameLauncher.initialize.
            PlatformPrefs.putString("launchCount", (Integer.parseInt(PlatformPrefs.getString("launchCount", "0")) + 1) + "");

            //initialize store
            if (GameApplication.instance.swipeDetector == null)
                PlatformService.createSwipeDetector();

            //Start application
            GameLauncher.initialize();
        } catch (Exception e) {
            Logger.logException("GameManager->startGame", e);
            PlatformService.reportError("GameManager->startGame", e);
        }
    }


}
