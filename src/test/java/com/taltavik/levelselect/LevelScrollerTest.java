/*
 * Builds a level list of four blank thumbnails on a fresh level-select screen and drives it with
 * touch calls and update calls. A drag moves the offset. After release, the list eases to the
 * nearest item, or back to the first one if it was pulled past it. A new touch during that easing
 * stops the list where it is, without a jump.
 */
package com.taltavik.levelselect;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;
import com.taltavik.platform.TextureSprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The level list: a drag moves it, and on release it eases to an item or back inside its ends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LevelScrollerTest {

    private LevelScroller list;

    @Before
    public void setUp() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        // One frame starts the game, so GameScreenManager.instance exists for the screen built
        // below.
        host.frame();
        TextureSprite[] thumbs = new TextureSprite[4];
        for (int i = 0; i < thumbs.length; i++)
            thumbs[i] = new TextureSprite(new Texture(new Pixmap(100, 100, Pixmap.Format.RGBA8888)));
        list = new LevelScroller(new LevelSelectScreen(1, GameScreenManager.instance), 1040, 360, 100, 720, thumbs);
    }

    /** Drags the list from y 500 by ten steps of dy, then lets go and runs 30 updates. */
    private void dragAndRelease(int dy) {
        list.onTouchDown(0, 1040, 500);
        for (int k = 1; k <= 10; k++)
            list.onTouchDrag(0, 1040, 500 + k * dy);
        list.onTouchUp(0, 1040, 500 + 10 * dy);
        // Thirty updates are enough for the easing to settle within the 0.01 tolerance checked by
        // the tests.
        for (int i = 0; i < 30; i++)
            list.update();
    }

    @Test
    public void releasedListEasesToTheNearestItem() {
        // Items are 200 apart: a 300 px drag up leaves item 1 nearest the top.
        dragAndRelease(-30);
        assertEquals(1, list.selectedIndex);
        assertEquals(-200f, list.offset.y, 0.01f);
    }

    @Test
    public void listDraggedPastTheFirstItemSpringsBack() {
        // 300 px down pulls the list past item 0, so it eases back to offset 0.
        dragAndRelease(30);
        assertEquals(0, list.selectedIndex);
        assertEquals(0f, list.offset.y, 0.01f);
    }

    @Test
    public void touchWhileSpringingBackLeavesTheListInPlace() {
        // Pulled down past the first item, the list is still easing back when touched again.
        list.onTouchDown(0, 1040, 500);
        for (int k = 1; k <= 10; k++)
            list.onTouchDrag(0, 1040, 500 + k * 30);
        list.onTouchUp(0, 1040, 800);
        // After three updates the list is still partway back toward 0.
        for (int i = 0; i < 3; i++)
            list.update();
        float before = list.offset.y;
        list.onTouchDown(0, 1040, 400);
        // A drag to the touch-down point has zero delta, so any change in the offset would come
        // from the touch alone.
        list.onTouchDrag(0, 1040, 400);
        assertEquals(before, list.offset.y, 0.01f);
    }
}
