/*
 * Shows a sequence of full-screen help pages packed into one atlas. Releasing the pointer that was
 * pressed, or any release while a gamepad is connected, moves to the next page. After the last
 * page the screen returns to the game screen and starts over at the first page. In trial mode each
 * page gets hint text drawn on top. Every update shows or hides the selection cursor depending on
 * whether a gamepad is connected.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.LevelSelectCursor;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.RegionPacker;
import com.taltavik.platform.TextureSprite;

public class HelpScreen extends GameCanvas {
    RegionPacker helpAtlas = new RegionPacker("VIEW_HELP",2048,2048,4,true);
    TextureSprite[] pageImages = {
            new TextureSprite("GUI/help/help0.png",helpAtlas),
            new TextureSprite("GUI/help/help1.png",helpAtlas),
            new TextureSprite("GUI/help/help2.png",helpAtlas)

    };
    /**
     * Index into pageImages; pointerReleased wraps it to keep it in range.
     */
    int pageIndex;
    int pageTimer;
    int pageDelay = 240;
    int activePointer;

    @Override
    public void update() {

        if (GameApplication.instance.platform.isGamepadConnected())
        {
            // Re-checked on every update, so connecting or removing a gamepad takes effect right
            // away.
            LevelSelectCursor.visible = true;
        }
        else
        {
            LevelSelectCursor.visible = false;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, float deltaTime)
    {
        TextureSprite.clearScreen();
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g)
    {
        // Each page image is drawn at the screen origin as the background.
        TextureSprite.draw(g, pageImages[pageIndex], 0, 0);

        if (GameLauncher.trialFlag) {
            if (pageIndex == 0) {
                // Positions are fractions of a 1280×720 screen; 0.18 × 1280 places the text at x
                // 230.4.
                TextureSprite.draw(g, "DRAG TO MOVE", 1280 * 0.18f, 720 * 0.05f, 255, 255, 255, 255, 0.8f, true);
                TextureSprite.draw(g, "SWIPE TO JUMP", 1280 * 0.58f, 720 * 0.05f, 255, 255, 255, 255, 0.8f, true);
            } else if (pageIndex == 1) {
                TextureSprite.draw(g, "TAP PLAYER ICON TO SEE PETS", 1280 * 0.18f, 720 * 0.58f, 255, 255, 255, 255, 0.54f, true);
                TextureSprite.draw(g, "TAP ON PET ICON TO SUMMON", 1280 * 0.18f, 720 * 0.65f, 255, 255, 255, 255, 0.54f, true);
                TextureSprite.draw(g, "HOLD TO INTERACT WITH OBJECTS", 1280 * 0.53f, 720 * 0.6f, 255, 255, 255, 255, 0.54f, true);
            } else if (pageIndex == 2) {
                TextureSprite.draw(g, "TAP THIS ICON TO SWITCH BETWEEN PETS", 1280 * 0.3f, 720 * 0.75f, 255, 255, 255, 255, 0.8f, true);
            }
        }
    }     

    @Override
    public void paint3D(ModelBatch g2) {
    }

    @Override
    public boolean keyPressed(int key) {
        return false;
    }

    @Override
    public void keyReleased(int key) {
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // The pointer id is remembered so that only its release turns the page.
        activePointer = id;
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        if (activePointer == id || GameApplication.instance.platform.isGamepadConnected() ) {
            // -999 means no pressed pointer, so a later release without a new press will not turn
            // another page.
            activePointer = -999;
            pageIndex++;
            pageTimer = 0;
            // Past the last page, the index resets so the next visit starts at page 0, and the
            // screen leaves through the back-key path.
            if (pageIndex >= pageImages.length) {
                pageIndex = 0;
                onBackKey();
            }
        }
    }

    @Override
    public void onBackKey() {
        // Back always returns to the game screen.
        GameLauncher.switchScreen(GameLauncher.GAME_SCREEN);
    }

    @Override
    public void userSelectionReceived(int type,int response) {}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void handleSwipe(int swipeDeg, int distance) {
	}
}
