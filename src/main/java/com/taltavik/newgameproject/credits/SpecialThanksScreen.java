/*
 * Final credits page: a pulsing title and five logos, after which it leaves the credits for the
 * game screen on its own. The title fades in and then out, and the logos fade in while the title
 * fades out. Once the logos have held at full alpha for long enough, onUpdate restores the
 * launcher's locale and switches screens. It never sets initialized; leaving is handled here
 * instead.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.newgameproject.levelselect.BaseScreen;
import com.taltavik.platform.RegionPacker;
import com.taltavik.platform.TextureSprite;

public class SpecialThanksScreen extends BaseScreen {

    SpriteButton[] logos;

    /**
     * Logo alpha. It starts at 0 and rises only after the title starts fading out.
     */
    int alpha;

    LocalizedTextBox title;

    /**
     * Title alpha, kept within 0 to 255.
     */
    int pulse;

    int pulseStep;

    int holdCount;

    int holdLimit = 240;

    /**
     * Atlas for the logo textures, owned by this page and disposed in onHide.
     */
    RegionPacker creditFont;

    public SpecialThanksScreen(int id, CreditsMenu manager) {
        super(id, manager);

        title = new LocalizedTextBox(manager.titleFont, 900, 100,
                "Special Thanks To", 1f);
        title.setAlignX(1);
        title.setAlignY(1);

        pulse = 0;
        pulseStep = 5;

        creditFont = new RegionPacker("CREDIT_SCREEN", 2048, 2048, 4, true);

        logos = new SpriteButton[] {
                // logos of third party libraries
                new SpriteButton(0, 440, 320,
                        new TextureSprite("GUI/credits/logos/libGDX.png",
                                creditFont)),

                new SpriteButton(0, 840, 320,
                        new TextureSprite("GUI/credits/logos/box2D.png",
                                creditFont)),

                // logos of third party tools
                new SpriteButton(0, 300, 490,
                        new TextureSprite("GUI/credits/logos/gimp.png",
                                creditFont)),

                new SpriteButton(0, 640, 490,
                        new TextureSprite("GUI/credits/logos/blender.png",
                                creditFont)),

                new SpriteButton(0, 980, 490,
                        new TextureSprite("GUI/credits/logos/audacity.png",
                                creditFont)), };

    }

    @Override
    protected void onUpdate() {

        // Starting from 0, pulse passes 255 on the 52nd update (52 × 5 = 260), is clamped, and
        // pulseStep flips to -5. It then falls to 0 over 51 updates and stays clamped there,
        // because pulseStep remains negative.
        pulse += pulseStep;

        if (pulse > 255) {
            pulse = 255;
            pulseStep = -pulseStep;
        } else if (pulse < 0) {

            pulse = 0;

        }

        // The negative step cues the logos. alpha climbs by 5 per update, passes 255 on the 52nd
        // update after the flip, and from then on every update counts toward holdLimit.
        if (pulseStep < 0) {

            alpha += 5;

            if (alpha > 255) {
                alpha = 255;
                holdCount++;
                // This is roughly 240 updates after the logos reach full alpha. From then on,
                // every update calls switchScreen(GAME_SCREEN) again until the screen changes.
                if (holdCount > holdLimit) {
                    LocalizationManager.setLocale(GameLauncher.locale);
                    GameLauncher.switchScreen(GameLauncher.GAME_SCREEN);
                }
            }

        }

    }

    @Override
    protected void renderBackground(PolygonSpriteBatch g) {

    }

    @Override
    protected void renderForeground(PolygonSpriteBatch g) {
        // The title is drawn at a fixed point with pulse as its alpha.
        title.draw(g, 640, 144, 255, 255, 255, pulse);

        for (SpriteButton button : logos) {
            button.drawTinted(g, 255, 255, 255, alpha);
        }

    }

    @Override
    public void onShow() {
        // Only the hold count is reset each time the page is shown.
        holdCount = 0;

    }

    @Override
    public void onHide() {
        // Releases the atlas that the logo textures were created in.
        creditFont.dispose();
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {


    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void onAnimationEvent(int id, float data, String msg) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onAnimationFinished(int key) {

    }

}
