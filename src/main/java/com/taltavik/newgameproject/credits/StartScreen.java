/*
 * Credits start screen that draws three logo sprites, a line sprite and a version caption from one
 * texture atlas, then marks itself done after a fixed number of updates. Its input handlers are
 * all empty, so the screen ends only through the update count.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.newgameproject.levelselect.BaseScreen;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.RegionPacker;
import com.taltavik.platform.TextureSprite;

public class StartScreen extends BaseScreen {
    /**
     * frameLimit counts onUpdate calls, not seconds.
     */
    int frameCount,frameLimit =240;
    RegionPacker atlas =new RegionPacker("CREDITS",2048,2048,4,true);
    CreditsItem labLogo,barrLogo,animationSprite,lineSprite;
    LocalizedTextBox versionText;
    public StartScreen(int id, CreditsMenu behaviour) {
        super(id, behaviour);
        GameApplication.instance.platform.getVersion();
        versionText =new LocalizedTextBox(behaviour.subtitleFont,600,50,"version 3.0.7",1.0f);
        versionText.setAlignX(1);
        versionText.setAlignY(1);

        // Sprites are placed around 640, 360: 360 - 78 gives y 282 for the first two sprites and
        // 360 + 48 gives y 408 for the line.
        barrLogo =new CreditsItem(new SpriteButton(0,640,360-78,new TextureSprite("GUI/startScreen/BARR_N_on",atlas)));
        animationSprite =new CreditsItem(new SpriteButton(0,855,360-78,new TextureSprite("GUI/startScreen/animation/28",atlas)));
        labLogo =new CreditsItem(new SpriteButton(0,960,480,new TextureSprite("GUI/startScreen/lab_on",atlas)));

        lineSprite=new CreditsItem(new SpriteButton(0,640,360+48,new TextureSprite("GUI/startScreen/line_on",atlas)));

        frameCount=0;
    }

    @Override
    protected void onUpdate() {
        frameCount++;
        // Becomes true on the 241st update, since the check is strictly greater than 240, and
        // stays true as the count keeps rising.
        initialized =frameCount>frameLimit;
    }

    @Override
    protected void renderBackground(PolygonSpriteBatch batch) {

    }

    @Override
    protected void renderForeground(PolygonSpriteBatch batch) {
        // Drawn in this order, so later sprites and the version text paint over earlier ones where
        // they overlap.
        barrLogo.draw(batch);
        animationSprite.draw(batch);
        labLogo.draw(batch);
        lineSprite.draw(batch);
        versionText.draw(batch,640.0f,600.0f);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onAnimationEvent(int id, float xValue, String stringValue) {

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
    public void onDispose() {

    }

    @Override
    public void onAnimationFinished(int keyCode) {

    }
}
