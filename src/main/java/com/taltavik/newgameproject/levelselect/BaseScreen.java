/*
 * Abstract base for the game's screens. It keeps a screen id and the owning GameCanvas. It splits
 * each frame into three subclass hooks: update() runs onUpdate(), render() draws the background
 * and draw() draws the foreground. Subclasses also supply the touch, back-key and
 * show/hide/dispose callbacks.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.platform.Screen;

public abstract class BaseScreen implements Screen
{
    public boolean initialized;
    public int screenId;
    GameCanvas game;

    public BaseScreen(int screenId, GameCanvas gameL)
    {
        this.screenId = screenId;
        game = gameL;
    }

    public void update()
    {
        onUpdate();
    }

    public void render(PolygonSpriteBatch g, float t)
    {
        renderBackground(g);
    }

    public void draw(PolygonSpriteBatch g)
    {
        renderForeground(g);
    }

    protected abstract void renderBackground(PolygonSpriteBatch g);

    protected abstract void renderForeground(PolygonSpriteBatch g);

    protected abstract void onUpdate();

    @Override
    public String toString()
    {
        // Gives text such as "Screen: 3" for the help screen's id, which is handy when logging
        // which screen is active.
        return "Screen: " + screenId;
    }

    public abstract void onTouchDragged(int pointer, int x, int y);

    public abstract void onTouchDown(int pointer, int x, int y);

    public abstract void onTouchUp(int pointer, int x, int y);

    public abstract void onTap(int x, int y);

    public abstract void onBack();

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onDispose();
}
