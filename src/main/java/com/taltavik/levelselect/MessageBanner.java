/*
 * A single global text banner that fades in, holds, fades out and then removes itself. show
 * replaces any current banner and restarts the cycle, and updateAndDraw must be called once per
 * frame. The alpha rises by 30 per frame, holds at 255 for 60 frames, then drops by 5 per frame.
 * It reaches 0 after 51 more frames, and the banner is cleared on the next call.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.LocalizedTextBox;

public class MessageBanner {

    private static LocalizedTextBox banner;

    private static int alpha, fadeStep;
    private static int fadeInStep = 30, fadeOutStep = -5, holdFrames = 0;
    
    public static void show(String text) {
        // Restart
        banner = new LocalizedTextBox(GameScreenManager.instance.smallOnFont, 700, 300, text, 0.7f).setAlignX(1);
        // Starting at 1 instead of 0 keeps the zero check from clearing the banner on its first
        // frame.
        alpha = 1;
        fadeStep = fadeInStep;
        holdFrames = 0;
    }

    public static void updateAndDraw(PolygonSpriteBatch g) {
        if (banner != null) {
            banner.draw(g, 640.0f, 200.0f, 255, 255, 255, alpha);

            // The hold frames are counted only at full opacity, and clamping to 255 makes that
            // value exact after the fade-in.
            if (alpha == 255) {
                holdFrames++;
                if (holdFrames >= 60) {
                    fadeStep = fadeOutStep;
                }
            } else if (alpha == 0) {
                banner = null;
            }

            alpha += fadeStep;
            alpha = (alpha < 0 ? 0 : alpha);
            alpha = (alpha > 255 ? 255 : alpha);
        }
    }
}
