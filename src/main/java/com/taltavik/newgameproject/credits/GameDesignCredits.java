/*
 * Credits screen for the design credit: two text lines from the menu's buildLines become a list of
 * frames, shown one per step, with the inherited initialized flag raised after the last frame.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.levelselect.BaseScreen;

import java.util.List;

public class GameDesignCredits extends BaseScreen{

    List<AnimFrame> items;

    AnimFrame currentItem;
    int currentIndex;
    float elapsed;
    float step = .3f;
    int duration = 240;


    public GameDesignCredits(int id, CreditsMenu mainMenu) {
        super(id, mainMenu);

        items = mainMenu.buildLines("GAME DESIGN BY","JORDAN LEE");
        // Needs a non-empty list from buildLines; an empty one makes get(0) throw.
        currentItem = items.get(0);
        currentIndex = 0;
    }

    @Override
    protected void onUpdate() {
        // elapsed gains 0.3 per update and the index moves when it reaches 1; updates one to four
        // give 0.3, 0.6, 0.9, 1.2, so a frame lasts three or four updates.
        elapsed += step;
        if (elapsed >= 1) {
            elapsed -= 1;
            currentIndex++;
            if (currentIndex >= items.size()) {
                // Once the index passes the end the screen reports completion, and
                // renderForeground keeps drawing the last frame.
                initialized = true;
            } else {
                currentItem = items.get(currentIndex);
            }
        }
    }

    @Override
    protected void renderBackground(PolygonSpriteBatch batch) {

    }

    @Override
    protected void renderForeground(PolygonSpriteBatch batch) {
        currentItem.draw(batch);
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
