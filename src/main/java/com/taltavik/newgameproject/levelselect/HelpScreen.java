/*
 * Shows the help overlay as screen 3. The running game is drawn underneath and darkened by a
 * translucent black layer, with the help image on top. In trial mode, two control hints are added.
 * Releasing any touch closes the overlay.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.platform.TextureSprite;

public class HelpScreen extends BaseScreen {
    TextureSprite helpImage = new TextureSprite("GUI/help/help0", TextureSprite.defaultLayer);
    GameScreenManager screenManager;
    public HelpScreen(GameScreenManager gameL) {
        super(3, gameL);
        screenManager = gameL;
    }
    @Override
    protected void onUpdate() {
        // Polls the manager's back-key handling on every update while help is on screen.
        screenManager.onBackKey();
    }
    @Override
    protected void renderBackground(PolygonSpriteBatch g) {
        GameScreenManager.game.render(g);
    }
    @Override
    protected void renderForeground(PolygonSpriteBatch g) {
        // An alpha of 150 out of 255 leaves the game visible behind the help image.
        TextureSprite.draw(g, 0, 0, 1280, 720, 0, 0, 0, 150);
        TextureSprite.draw(g, helpImage, 0, 0);
        if (GameLauncher.trialFlag) {
            TextureSprite.draw(g, "DRAG TO MOVE", 230.40001F, 36, 255, 255, 255, 255, 0.8f, true);
            TextureSprite.draw(g, "SWIPE TO JUMP", 742.39996F, 36, 255, 255, 255, 255, 0.8f, true);
        }
        // Keeps stepping and drawing the shared fade effect until it reaches state 3, so a fade
        // that was running when help opened carries on over it.
        if (screenManager.fadeEffect.getState() != 3) {
            screenManager.fadeEffect.update();
            screenManager.fadeEffect.render(g);
        }
    }
    @Override
    public void onShow() {
    }
    @Override
    public void onHide() {
    }
    @Override
    public void onTouchDragged(int pointer, int x, int y) {
    }
    @Override
    public void onTouchDown(int pointer, int x, int y) {
    }
    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // Clearing pendingTutorial and setting a null screen returns control to the game.
        GameScreenManager.game.pendingTutorial = false;
        screenManager.setCurrentScreen(null);
    }
    @Override
    public void onBack() {
    }
    @Override
    public void onTap(int x, int y) {
    }
    @Override
    public void onDispose() {
    }
    @Override
    public void onAnimationFinished(int keyCode) {
    }
    @Override
    public void onAnimationEvent(int id, float value, String data) {
    }
}
