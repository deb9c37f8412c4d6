/*
 * Credits screen that flips a title placed at 640, 360 between two fonts as a fixed sequence of
 * frames. Both text boxes come from one setup and differ in font, offFont for the first and onFont
 * for the copy, so each frame switch shows the title in one font or the other. onUpdate advances
 * the frame index at a fixed fractional rate and raises the inherited initialized flag once every
 * frame has been shown.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.levelselect.BaseScreen;

import java.util.ArrayList;
import java.util.List;

public class CreditsSlideshow extends BaseScreen {

    float step = .3f;
    int duration = 240;
    List<AnimFrame> items;
    AnimFrame currentItem;
    int currentIndex;
    float elapsed;

    public CreditsSlideshow(int id, CreditsMenu mainMenu) {
        super(id, mainMenu);

        LocalizedTextBox creditTextSprite;
        LocalizedTextBox clone;
        creditTextSprite = new LocalizedTextBox(mainMenu.offFont, 640, 360, "CREDITS", 1.0f);
        creditTextSprite.setAlignX(1);
        creditTextSprite.setAlignY(1);
        creditTextSprite.setPosition(new Vector3(640.0f, 360.0f));
        // The copy is given onFont while the original keeps offFont, so the frames below differ
        // only in which box they wrap.
        clone = creditTextSprite.copy();
        clone.font = mainMenu.onFont;
        CreditsItem ss = new CreditsItem(creditTextSprite);
        CreditsItem onSprite = new CreditsItem(clone);

        // 33 frames follow: eleven offFont frames, then a short irregular alternation between the
        // two, then a steady run of sixteen onFont frames.
        items = new ArrayList<>(50);
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(ss));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));
        items.add(new AnimFrame(onSprite));

        // Starts on the first offFont frame; currentIndex begins at its default of 0.
        currentItem = items.get(0);
    }

    @Override
    protected void onUpdate() {
        // At 0.3 per update the index moves about every 3.3 updates, so all 33 frames take roughly
        // 110 updates before initialized is set.
        elapsed += step;
        if (elapsed >= 1) {
            elapsed -= 1;
            currentIndex++;
            if (currentIndex >= items.size()) {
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
        // Draws only the current frame; after the sequence ends that stays the last onFont frame.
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
