/*
 * Hosts the game inside libGDX. create builds the render batches and the GameManager; each render
 * call then advances the game in fixed 16 ms steps and draws world sprites, 3D models and the GUI
 * in the order held in renderPasses. This class is also the sole input processor: it scales
 * touches into a 1280x720 space, maps keyboard and controller buttons to the game's own key codes,
 * and forwards them to gameManager and, for touches, to the optional swipeDetector. Dialogs go out
 * through the PlatformBridge, and their results come back through onDialogResult. The static
 * instance lets SwipeDetector reach the running game.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.GameInitializer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

import java.util.Random;

public class GameApplication extends ApplicationAdapter implements InputProcessor, ControllerListener {
    /**
     * Id of the thread that ran create, which is the thread libGDX also renders on.
     */
    public static long mainThreadId;
    /**
     * Incremented once per render call, including frames that run no fixed update.
     */
    public static int frameCount = 0;
    public static double renderTime;
    private int pass1Calls, pass2Calls;
    /**
     * Assigned by the constructor, so the most recently constructed application is the one
     * published.
     */
    public static GameApplication instance;
    public SkeletonRenderer<PolygonSpriteBatch> skeletonRenderer;
    public PolygonSpriteBatch spriteBatch;
    public ModelBatch modelBatch;
    int drawCount;
    public GameManager gameManager;
    public PlatformBridge platform;
    public SwipeDetector swipeDetector;
    /**
     * Wall-clock time of the previous render in ms. It starts at 0, so the first frame's delta is
     * huge and gets replaced by a single fixed step.
     */
    long lastFrameTime;
    /**
     * Milliseconds of elapsed time not yet consumed by fixed updates; after each render it is
     * below fixedStepMillis.
     */
    long accumulator;
    /**
     * Id of the dialog shown most recently. It goes back to the game with the pressed button index
     * when no callbacks and no rate prompt are pending.
     */
    int pendingDialogId;
    /**
     * Last size reported to resize, used to scale touch coordinates; both values are 0 until the
     * first resize.
     */
    int screenWidth;
    int screenHeight;
    private Matrix4 worldMatrix, uiMatrix;
    private final int maxPendingEvents = 8;
    private final int maxPointers = 10;
    public Random random = new Random();
    public boolean updateDisabled = false;
    boolean paused = false;
    /**
     * Draw order per frame: pass 1 draws world sprites, pass 3 draws models, pass 2 draws the GUI,
     * so the GUI lands on top of the 3D layer.
     */
    int[] renderPasses = new int[]{1, 3, 2};
    /**
     * One-shot button callbacks for the current dialog, indexed by button; they are dropped after
     * the first result.
     */
    private Runnable[] dialogCallbacks = null;

    /**
     * Length of one game update in ms; each render runs as many of these as the accumulated time
     * covers.
     */
    final int fixedStepMillis = 16;

    float[] tempValues = new float[3];
    int lastIndex = -1;

    public GameApplication(PlatformBridge bridge) {
        instance = this;
        platform = bridge;
    }

    public static void noOp() {
    }

    // called once when application is launched - sets up the game
    @Override
    public void create() {
        mainThreadId = Thread.currentThread().getId();
        Gdx.input.setInputProcessor(this);
        spriteBatch = new PolygonSpriteBatch();
        skeletonRenderer = new SkeletonRenderer<PolygonSpriteBatch>();
        skeletonRenderer.setPremultipliedAlpha(false);
        // Order matters here: GameInitializer.initAll runs before the GameManager is created, and
        // the camera matrices are read from GameManager.manager only after that construction.
        GameInitializer.initAll();
        gameManager = new GameManager();
        // These hold references to the cameras' combined matrices, not copies, so in-place camera
        // updates reach rendering without fetching the matrices again.
        worldMatrix = GameManager.manager.worldCamera.combined;
        uiMatrix = GameManager.manager.hudCamera.combined;
        gameManager.startGame();
    }

    // resize
    @Override
    public void resize(int width, int height) {
        // resize can arrive before create has built the game. The viewports are updated only once
        // gameManager exists, but the screen size is always stored for touch scaling.
        if (gameManager != null) {
            GameManager.manager.worldViewport.update(width, height, true);
            GameManager.manager.hudViewport.update(width, height, true);
        }
        screenWidth = width;
        screenHeight = height;
    }

    // called by the LibGDX engine
    @Override
    public void render() {
        platform.invalidateView();
        frameCount++;
        long currentTimeMillis = System.currentTimeMillis();
        long frameDeltaMillis = currentTimeMillis - lastFrameTime;
        lastFrameTime = currentTimeMillis;

        // A long stall, such as the first frame or the gap after a pause, counts as exactly one
        // step instead of a burst of catch-up updates. For example, a 200 ms gap yields one
        // update, not twelve.
        if (frameDeltaMillis > 80) {
            frameDeltaMillis = fixedStepMillis;
        }
        accumulator += frameDeltaMillis;

        // Example: an accumulator of 5 plus a 40 ms delta gives 45, so two updates run and 13 ms
        // carry over to the next frame.
        while (accumulator >= fixedStepMillis) {
            fixedUpdate();
            accumulator -= fixedStepMillis;
        }
        renderFrame();
    }

    void fixedUpdate() {
        // Swipe detection below still runs while updateDisabled stops game updates, so stale
        // gestures keep timing out.
        if (!updateDisabled)
            gameManager.update();
        if (swipeDetector != null)
            swipeDetector.detectSwipes();
    }

    void renderFrame() {
        renderTime = 0;
        drawCount = 0;
        // Each pass begins and ends the shared spriteBatch before the next pass starts. The batch
        // has to be closed before the model pass and reopened with a different projection for the
        // GUI.
        for (int i = 0, l = renderPasses.length; i < l; i++) {
            switch (renderPasses[i]) {
                case 1:
                    spriteBatch.begin();
                    {
                        spriteBatch.setProjectionMatrix(worldMatrix);
                        gameManager.paint(spriteBatch, 0);
                    }
                    spriteBatch.end();
                    // begin resets renderCalls, so the value read after end counts only this
                    // pass's flushes.
                    pass1Calls = spriteBatch.renderCalls;
                    break;
                case 2:
                    spriteBatch.begin();
                    {
                        spriteBatch.setProjectionMatrix(uiMatrix);
                        gameManager.paintGUI(spriteBatch);
                    }
                    spriteBatch.end();
                    pass2Calls = spriteBatch.renderCalls;
                    break;
                case 3:
                    // The model pass is skipped while modelBatch is null, and no method in this
                    // class assigns it.
                    if (modelBatch != null) {
                        modelBatch.begin(GameManager.manager.worldCamera);
                        {
                            // The depth buffer is cleared inside the model pass, so models are
                            // depth-tested only against each other and are drawn over the world
                            // sprites.
                            Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
                            gameManager.paint3D(modelBatch);
                        }
                        modelBatch.end();
                    }
                    break;
            }
        }
    }

    // pause
    @Override
    public void pause() {
        paused = true;
        if (gameManager != null) {
            gameManager.pause();
        }
    }

    // resume
    @Override
    public void resume() {
        paused = false;
        if (gameManager != null) {
            gameManager.resume();
        }
    }

    public void quitApp() {
        // Sleeps 100 ms on the calling thread before asking libGDX to exit.
        PlatformService.sleepThread(100);
        Gdx.app.exit();
    }

    public String getAppName() {
        return platform.getAppLabel();
    }

    public String getAppVersion() {
        return platform.getVersion();
    }

    public void showDialog(int dialogId, String title, String message, String[] buttonLabels) {
        // Only one dialog id is tracked at a time, so a second call before the first result
        // replaces the stored id.
        pendingDialogId = dialogId;
        platform.showMessage(title, message, buttonLabels);
    }

    public void playVideo(String videoName, boolean showSkipButton) {
        platform.playVideo(videoName, showSkipButton);
    }

    public void showDialogWithCallbacks(int dialogId, String title, String message, String[] buttonLabels, Runnable[] callbacks) {
        // The callbacks are stored before the dialog is shown, so a result that arrives at once
        // still finds them.
        dialogCallbacks = callbacks;
        showDialog(dialogId, title, message, buttonLabels);
    }

    /**
     * Routing priority: a pending rate prompt first, then stored callbacks, then the game with
     * pendingDialogId.
     */
    public void onDialogResult(int pressedButtonIndex) {
        if (rateAppPending) {
            rateAppPending = false;
            KeyValueDictionary eventPayload = new KeyValueDictionary();
            // Button 0 is the accepting choice: it is logged as selection true and it opens the
            // store page.
            eventPayload.put("selection", pressedButtonIndex == 0);
            eventPayload.put("launchCount", PlatformPrefs.getString("launchCount", "0"));
            AnalyticsManager.logEvent("rateApp", eventPayload, false);
            if (pressedButtonIndex == 0) {
                platform.openStorePage();
            }
        } else if (dialogCallbacks != null) {
            if (dialogCallbacks.length > pressedButtonIndex && dialogCallbacks[pressedButtonIndex] != null) {
                // The callback is posted, not run here, so it executes on the render thread before
                // the next frame. An index past the array or a null entry runs nothing, but the
                // callbacks are still dropped.
                Gdx.app.postRunnable(dialogCallbacks[pressedButtonIndex]);
            }
            dialogCallbacks = null;
        } else {
            gameManager.userSelectionReceived(pendingDialogId, pressedButtonIndex);
        }
    }

    void showOkDialog(int id, String title, String message) {
        // Shows a single Ok button under dialog id 2, so without callbacks or a rate prompt the
        // press reaches userSelectionReceived with id 2 and index 0.
        showDialog(2, title, message, new String[]{"Ok"});
    }

    void sendFeedbackMail() {
        platform.sendFeedbackMail();
    }

    // key down
    @Override
    public boolean keyDown(int keycode) {
        // Key input that arrives before create has built the game is reported unhandled.
        if (gameManager == null)
            return false;
        Logger.log("key down =  " + keycode);

        // F11 switches between the primary monitor's current display mode and a 1280x720 window,
        // but only on backends that allow mode changes. The key still falls through to the
        // mappings below.
        if (keycode == Input.Keys.F11 && Gdx.graphics.supportsDisplayModeChange()) {
            if (Gdx.graphics.isFullscreen()) {
                Gdx.graphics.setWindowedMode(1280, 720);
            } else {
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getPrimaryMonitor()));
            }
        }

        // The three if-chains are independent, so one key matches at most one branch in each
        // chain. This chain maps letters, the next maps the arrow keys, and the third maps
        // everything else.
        if (keycode == Input.Keys.A) {
            gameManager.keyPressed(150);
        } else if (keycode == Input.Keys.Q) {
            gameManager.keyPressed(170);
        } else if (keycode == Input.Keys.Z) {
            gameManager.keyPressed(171);
        } else if (keycode == Input.Keys.S) {
            gameManager.keyPressed(151);
        } else if (keycode == Input.Keys.W) {
            gameManager.keyPressed(153);
        } else if (keycode == Input.Keys.X) {
            gameManager.keyPressed(158);
        }

        if (keycode == Input.Keys.DPAD_LEFT) {
            gameManager.keyPressed(116);
        } else if (keycode == Input.Keys.DPAD_RIGHT) {
            gameManager.keyPressed(117);
        } else if (keycode == Input.Keys.DPAD_UP) {
            gameManager.keyPressed(114);
        } else if (keycode == Input.Keys.DPAD_DOWN) {
            gameManager.keyPressed(115);
        }

        if (keycode == Input.Keys.D) {
            gameManager.keyPressed(152);
        } else if (keycode == Input.Keys.J) {
            gameManager.keyPressed(154);
        } else if (keycode == Input.Keys.K) {
            gameManager.keyPressed(155);
        } else if (keycode == Input.Keys.M) {
            // M also sets the static GameManager.initialized flag for as long as the key is held;
            // keyUp clears it.
            GameManager.initialized = true;
            gameManager.keyPressed(156);
        } else if (keycode == Input.Keys.N) {
            gameManager.keyPressed(157);
        } else if (keycode == Input.Keys.P) {
            gameManager.keyPressed(159);
        } else if (keycode == Input.Keys.NUM_0) {
            gameManager.keyPressed(113);
        } else if (keycode == Input.Keys.NUM_1) {
            gameManager.keyPressed(104);
        } else if (keycode == Input.Keys.NUM_2) {
            gameManager.keyPressed(105);
        } else if (keycode == Input.Keys.NUM_3) {
            gameManager.keyPressed(106);
        } else if (keycode == Input.Keys.NUM_4) {
            gameManager.keyPressed(107);
        } else if (keycode == Input.Keys.NUM_5) {
            gameManager.keyPressed(108);
        } else if (keycode == Input.Keys.NUM_6) {
            gameManager.keyPressed(109);
        } else if (keycode == Input.Keys.NUM_7) {
            gameManager.keyPressed(110);
        } else if (keycode == Input.Keys.NUM_8) {
            gameManager.keyPressed(111);
        } else if (keycode == Input.Keys.NUM_9) {
            gameManager.keyPressed(112);
        } else if (keycode == Input.Keys.G) {
            gameManager.keyPressed(160);
        } else if (keycode == Input.Keys.C) {
            gameManager.keyPressed(161);
        } else if (keycode == Input.Keys.L) {
            gameManager.keyPressed(162);
        } else if (keycode == Input.Keys.B) {
            gameManager.keyPressed(163);
        } else if (keycode == Input.Keys.H) {
            gameManager.keyPressed(164);
        } else if (keycode == Input.Keys.T) {
            gameManager.keyPressed(165);
        } else if (keycode == Input.Keys.Y) {
            gameManager.keyPressed(166);
        } else if (keycode == Input.Keys.U) {
            gameManager.keyPressed(167);
        } else if (keycode == Input.Keys.I) {
            gameManager.keyPressed(168);
        } else if (keycode == Input.Keys.R) {
            gameManager.keyPressed(169);
        } else if (keycode == Input.Keys.CONTROL_LEFT) {
            // Left Control restarts the game through startGame instead of sending a key code.
            gameManager.startGame();
        } else if (keycode == Input.Keys.CONTROL_RIGHT) {
            // Right Control holds GameManager.paused true until the key is released.
            GameManager.paused = true;
            gameManager.keyPressed(172);
        } else if (keycode == Input.Keys.SPACE) {
            gameManager.keyPressed(173);
        } else if (keycode == Input.Keys.COMMA) {
            gameManager.keyPressed(174);
        } else if (keycode == Input.Keys.PERIOD) {
            gameManager.keyPressed(175);
        }

        // Every key is reported as handled once the game exists, even a key that nothing maps.
        return true;
    }

    // key up
    @Override
    public boolean keyUp(int keycode) {
        // Unlike keyDown, this logs the key before the null check.
        Logger.log(" keyUp " + keycode);
        if (gameManager == null)
            return false;

        // This chain handles the arrow keys and Right Control; letters, digits and the rest are
        // handled in the second chain.
        if (keycode == Input.Keys.DPAD_LEFT) {
            gameManager.keyReleased(116);
        } else if (keycode == Input.Keys.DPAD_RIGHT) {
            gameManager.keyReleased(117);
        } else if (keycode == Input.Keys.DPAD_UP) {
            gameManager.keyReleased(114);
        } else if (keycode == Input.Keys.DPAD_DOWN) {
            gameManager.keyReleased(115);
        } else if (keycode == Input.Keys.CONTROL_RIGHT) {
            GameManager.paused = false;
            gameManager.keyReleased(172);
        }

        if (keycode == Input.Keys.A) {
            gameManager.keyReleased(150);
        } else if (keycode == Input.Keys.S) {
            gameManager.keyReleased(151);
        } else if (keycode == Input.Keys.Z) {
            gameManager.keyReleased(171);
        } else if (keycode == Input.Keys.Q) {
            gameManager.keyReleased(170);
        } else if (keycode == Input.Keys.X) {
            gameManager.keyReleased(158);
        } else if (keycode == Input.Keys.W) {
            gameManager.keyReleased(153);
        } else if (keycode == Input.Keys.D) {
            gameManager.keyReleased(152);
        } else if (keycode == Input.Keys.J) {
            gameManager.keyReleased(154);
        } else if (keycode == Input.Keys.K) {
            gameManager.keyReleased(155);
        } else if (keycode == Input.Keys.M) {
            GameManager.initialized = false;
            gameManager.keyReleased(156);
        } else if (keycode == Input.Keys.N) {
            gameManager.keyReleased(157);
        } else if (keycode == Input.Keys.P) {
            gameManager.keyReleased(159);
        } else if (keycode == Input.Keys.NUM_0) {
            gameManager.keyReleased(113);
        } else if (keycode == Input.Keys.NUM_1) {
            gameManager.keyReleased(104);
        } else if (keycode == Input.Keys.NUM_2) {
            gameManager.keyReleased(105);
        } else if (keycode == Input.Keys.NUM_3) {
            gameManager.keyReleased(106);
        } else if (keycode == Input.Keys.NUM_4) {
            gameManager.keyReleased(107);
        } else if (keycode == Input.Keys.NUM_5) {
            gameManager.keyReleased(108);
        } else if (keycode == Input.Keys.NUM_6) {
            gameManager.keyReleased(109);
        } else if (keycode == Input.Keys.NUM_7) {
            gameManager.keyReleased(110);
        } else if (keycode == Input.Keys.NUM_8) {
            gameManager.keyReleased(111);
        } else if (keycode == Input.Keys.NUM_9) {
            gameManager.keyReleased(112);
        } else if (keycode == Input.Keys.G) {
            gameManager.keyReleased(160);
        } else if (keycode == Input.Keys.C) {
            gameManager.keyReleased(161);
        } else if (keycode == Input.Keys.L) {
            gameManager.keyReleased(162);
        } else if (keycode == Input.Keys.B) {
            gameManager.keyReleased(163);
        } else if (keycode == Input.Keys.H) {
            gameManager.keyReleased(164);
        } else if (keycode == Input.Keys.T) {
            gameManager.keyReleased(165);
        } else if (keycode == Input.Keys.Y) {
            gameManager.keyReleased(166);
        } else if (keycode == Input.Keys.U) {
            gameManager.keyReleased(167);
        } else if (keycode == Input.Keys.I) {
            gameManager.keyReleased(168);
        } else if (keycode == Input.Keys.R) {
            gameManager.keyReleased(169);
        } else if (keycode == Input.Keys.CONTROL_LEFT) {
            gameManager.keyReleased(172);
        } else if (keycode == Input.Keys.SPACE) {
            gameManager.keyReleased(173);
        } else if (keycode == Input.Keys.COMMA) {
            gameManager.keyReleased(174);
        } else if (keycode == Input.Keys.PERIOD) {
            gameManager.keyReleased(175);
        }
        return true;
    }

    // key typed
    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    // touch down
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Window pixels are mapped to a fixed 1280x720 space. On a 1920x1080 window, for example,
        // x 960 and y 540 become 640 and 360.
        x = (int) ((float) (x * 1280) / screenWidth);
        y = (int) ((float) (y * 720) / screenHeight);
        gameManager.pointerPressed(pointer, x, y);
        if (swipeDetector != null) {
            // endTouch clears any earlier swipe flag for this pointer before the new touch records
            // its first sample.
            swipeDetector.endTouch(pointer);
            swipeDetector.addSample(pointer, x, y);
        }
        return true;
    }

    // touch up
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        x = (int) ((float) (x * 1280) / screenWidth);
        y = (int) ((float) (y * 720) / screenHeight);
        gameManager.pointerReleased(pointer, x, y);
        if (swipeDetector != null) {
            // The release point is sampled before releaseTouch runs its final swipe check and
            // frees the slot.
            swipeDetector.addSample(pointer, x, y);
            swipeDetector.releaseTouch(pointer);
        }
        return true;
    }

    // touch dragged
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        x = (int) ((float) (x * 1280) / screenWidth);
        y = (int) ((float) (y * 720) / screenHeight);
        gameManager.pointerDragged(pointer, x, y);
        if (swipeDetector != null) {
            swipeDetector.addSample(pointer, x, y);
        }
        return true;
    }

    // mouse moved
    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    // scrolled
    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    // controller connected
    @Override
    public void connected(Controller controller) {
    }

    // controller disconnected
    @Override
    public void disconnected(Controller controller) {
    }

    // controller button down
    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        // Button codes map onto the same game key codes the keyboard uses; code 21, for example,
        // sends 150, just as A does. Unlisted codes return false so that other listeners may
        // handle them.
        boolean handled = true;
        if (buttonCode == 21) {
            gameManager.keyPressed(150);
        } else if (buttonCode == 22) {
            gameManager.keyPressed(152);
        } else if (buttonCode == 19) {
            gameManager.keyPressed(153);
        } else if (buttonCode == 20) {
            gameManager.keyPressed(151);
        } else if (buttonCode == 100) {
            gameManager.keyPressed(155);
        } else if (buttonCode == 97) {
            gameManager.keyPressed(156);
        } else if (buttonCode == 99) {
            gameManager.keyPressed(154);
        } else if (buttonCode == 96) {
            gameManager.keyPressed(157);
        } else {
            handled = false;
        }

        return handled;
    }

    // controller button up
    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        boolean handled = true;
        // Mirrors buttonDown code for code, so every mapped press gets a matching release.
        if (buttonCode == 21) {
            gameManager.keyReleased(150);
        } else if (buttonCode == 22) {
            gameManager.keyReleased(152);
        } else if (buttonCode == 19) {
            gameManager.keyReleased(153);
        } else if (buttonCode == 20) {
            gameManager.keyReleased(151);
        } else if (buttonCode == 100) {
            gameManager.keyReleased(155);
        } else if (buttonCode == 97) {
            gameManager.keyReleased(156);
        } else if (buttonCode == 99) {
            gameManager.keyReleased(154);
        } else if (buttonCode == 96) {
            gameManager.keyReleased(157);
        } else {
            handled = false;
        }

        return handled;
    }

    // controller axis moved
    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        return false;
    }

    // dispose
    @Override
    public void dispose() {
        super.dispose();
        // Clears the static game reference in GameScreenManager and then disposes the
        // TextureSprite layers.
        GameScreenManager.game = null;
        TextureSprite.disposeLayers();
    }

    /**
     * No method in this class sets this flag true. While it is true, the next dialog result is
     * treated as the rate-app answer and the flag is cleared.
     */
    boolean rateAppPending = false;
}
