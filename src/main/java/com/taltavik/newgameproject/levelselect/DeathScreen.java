/*
 * Plays the death transition. When shown, it stops fading sounds and plays the death sound. It
 * then freezes the current game picture into a frame buffer and draws it under a red flash that
 * fades out, followed by a black layer that fades in. When the black reaches full opacity it
 * disposes the game, resets touch input, puts the camera at the origin, moves the shared fade
 * effect to state 2 and calls GameLauncher.showInterstitial(). onHide drops the captured picture
 * so the next showing captures it again.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.taltavik.actions.Action;
import com.taltavik.controls.FadingSound;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.SoundCache;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.TextureSprite;
import com.taltavik.player.state.PlayerCharacter;

import org.json.JSONObject;

public class DeathScreen extends BaseScreen
{
    FrameBuffer fadeBuffer;
    TextureSprite fadeTexture;
    int redFade;
    int blackFade;
    int fadeSpeed = 5;
    GameScreenManager screenManager;
    Action resetArea;


    public DeathScreen(int screenID, final GameCanvas game, final PlayerCharacter player)
    {
        super(screenID, game);
        screenManager = (GameScreenManager) game;
        // The frame buffer is created on the main thread, so it has to exist before the first
        // renderBackground call binds it.
        PlatformService.runOnMainThread(new Runnable() {
            @Override
            public void run()
            {
                fadeBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 1280, 720, true);
            }
        });

        try
        {
            // Builds a reset_area action aimed from the player at the player, with 10 as its first
            // argument; a parse failure is only printed and leaves resetArea null.
            JSONObject jsonObject = new JSONObject("{\"type\": \"reset_area\"}");
            resetArea = new Action(10, player, player, jsonObject);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUpdate()
    {

    }

    @Override
    protected void renderBackground(PolygonSpriteBatch g)
    {

        // This block runs only while fadeTexture is null, so the game is captured once per
        // showing; if wrapping the texture fails, the capture is tried again next frame.
        if (fadeTexture == null)
        {
            // Flushing first sends the draws already queued in the batch to the screen, rather
            // than into the frame buffer bound just below.
            g.flush();
            TextureSprite.draw(g, 0, 0, 1280, 720, 0, 0, 0, 255);

            // Capture the current GUI into the frame buffer once
            fadeBuffer.begin();
            GameScreenManager.game.render(g);
            fadeBuffer.end();
            try
            {
                fadeTexture = new TextureSprite(fadeBuffer.getColorBufferTexture());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void renderForeground(PolygonSpriteBatch g)
    {
        TextureSprite.clearScreen();
        TextureSprite.draw(g, fadeTexture, 0, 0, 0, 360, 0, 1, -1);
        // onShow sets the red overlay to 200, and it drops by 5 each frame, so it reaches 0 on the
        // 40th frame; from that frame on the black fade takes over.
        redFade -= fadeSpeed;
        redFade = redFade < 0 ? 0 : redFade;
        if (redFade > 0)
        {
            TextureSprite.draw(g, 0, 0, 1280, 720, 255, 50, 50, redFade);

        } else
        {
            if (blackFade < 255)
            {
                // Black rises by 5 each frame from 0 and hits 255 after 51 frames; the teardown
                // below runs once, because blackFade then stays at 255 and this branch is skipped.
                blackFade += fadeSpeed;
                if (blackFade >= 255)
                {
                    GameScreenManager.game.dispose();
                    screenManager.dpadController.initTouchState();
                    GameScreenManager.game.camera.set2D(0, 0);
                    CameraManager.updateCamera();
                    GameScreenManager.game.scene.getActiveScreen();
                    screenManager.fadeEffect.setState(2);
                    GameLauncher.showInterstitial();
                }
                // Keeps the opacity at most 255 when fadeSpeed does not divide 255 evenly; for
                // example, a speed of 10 would otherwise reach 260.
                blackFade = blackFade > 255 ? 255 : blackFade;
            }
            TextureSprite.draw(g, 0, 0, 1280, 720, 0, 0, 0, blackFade);
        }
    }


    @Override
    public void onShow()
    {
        redFade = 200;
        blackFade = 0;
        FadingSound.stopAll();
        SoundCache.get("playerDie", null).play(false);
    }

    @Override
    public void onHide()
    {
        fadeTexture = null;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y)
    {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y)
    {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y)
    {

    }

    @Override
    public void onBack()
    {

    }

    @Override
    public void onTap(int x, int y)
    {

    }


    @Override
    public void onDispose()
    {

    }

    @Override
    public void onAnimationFinished(int keyCode)
    {

    }

    @Override
    public void onAnimationEvent(int id, float value, String data)
    {

    }
}
