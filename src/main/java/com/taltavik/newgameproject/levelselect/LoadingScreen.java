/*
 * An abstract overlay built around an int state. setState calls onStateChanged on every set, even
 * when the value does not change.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Base of the full-screen transition overlays: a small state machine that is updated and drawn
 * each frame and tells its subclass of every state change.
 */
public abstract class LoadingScreen {
    protected int state;
    /** Set by a caller while its fade runs. */
    public boolean fading;

    public void setState(int state)
    {
        // The field is updated before the hook runs, so getState inside onStateChanged already
        // returns the new value.
        this.state = state;
        onStateChanged(state);
    }

    public int getState()
    {
        return state;
    }

    public abstract void update();

    public abstract void render(PolygonSpriteBatch g);

    protected abstract void onStateChanged(int state);
}
