/*
 * Fades the screen to black and back, with an optional "PLEASE WAIT" label, driven by states 0 to
 * 3. State 0 fades in, 1 holds opaque, 2 fades out, and 3 is finished and hides the label.
 * onStateChanged sets the alphas for each state entered and resets fadeSpeed, and update only
 * animates in states 0 and 2.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.platform.TextureSprite;

public class PleaseWaitFade extends LoadingScreen {
    private BitmapFont font;
    private LocalizedTextBox waitLabel;
    public boolean waitVisible;
    int fadeAlpha;
    int textAlpha;
    int fadeSpeed;

    public PleaseWaitFade()
    {
        setState(0);
        waitVisible = false;
        font = GameScreenManager.instance.smallOnFont;
        waitLabel = new LocalizedTextBox(font, 600,100, "PLEASE WAIT", 1.0f);
        waitLabel.setAlignX(1);
    }

    @Override
    public void update()
    {
        switch (state)
        {
            case 0:
                // At speed 2 the text rises twice as fast: it reaches 255 after 64 updates, while
                // the background needs 128.
                fadeAlpha += fadeSpeed;
                textAlpha += 2 * fadeSpeed;
                fadeAlpha = fadeAlpha > 255 ? 255 : fadeAlpha;
                textAlpha = textAlpha > 255 ? 255 : textAlpha;

                // The state moves to 1 only once the background is fully opaque.
                if (fadeAlpha == 255)
                {
                    setState(1);
                }
                break;

            case 2:
                fadeAlpha -= fadeSpeed;
                // The text fades five times faster, dropping 10 per update, so it is gone after 26
                // updates while the background takes 128.
                textAlpha -= 5 * fadeSpeed;
                fadeAlpha = fadeAlpha < 0 ? 0 : fadeAlpha;
                textAlpha = textAlpha >= 0 ? textAlpha: 0;

                if (fadeAlpha == 0)
                {
                    setState(3);
                }
                break;
        }
    }
    
    @Override
    public void render(PolygonSpriteBatch g)
    {
        // A full-screen black rectangle whose alpha is the current fade.
        TextureSprite.draw(g, 0, 0, 1280, 720, 0, 0, 0, fadeAlpha);

        // The label draws only when callers set waitVisible; entering state 3 clears it.
        if (waitVisible)
        {
            waitLabel.draw(g, 1280 / 2.0f, 720 / 2.0f, 255, 255, 255, textAlpha);
        }
    }

    @Override
    protected void onStateChanged(int state)
    {
        switch (state)
        {
            case 0:
                fadeAlpha = 0;
                textAlpha = 0;
                break;

            case 1:
                fadeAlpha = 255;
                textAlpha = 255;
                break;

            case 2:
                fadeAlpha = 255;
                textAlpha = 255;
                break;

            case 3:
                fadeAlpha = 0;
                textAlpha = 0;
                waitVisible = false;
                break;
        }

        // Every state change resets the speed to 2.
        fadeSpeed = 2;
    }
}
