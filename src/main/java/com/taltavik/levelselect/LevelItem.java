/*
 * One tile in the level-select list, made of a sprite, a number label and screen bounds. Its
 * offset inside the scroller is fixed. updatePosition adds the owner's touch-area origin and the
 * current scroll offset to place the bounds. In highRes mode the bounds and the drawn sprite are
 * both one third of the image size. The sprite is drawn only while the tile is inside the 0–720
 * vertical range.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;
import com.taltavik.platform.TextureSprite;

public class LevelItem
{

    /**
     * This single rectangle is shared by all items and is positioned and sized by
     * LevelScroller.render.
     */
    public static final Rectangle highlightRect = new Rectangle(0, 0, 0, 0);
    public static float itemSpacing = 74f;

    LevelScroller owner;

    TextureSprite image;

    public Vector2 offset;
    Rectangle bounds;

    public LocalizedTextBox label;

    public LevelItem(LevelScroller argOwner, TextureSprite argImage, final float argX, final float argY, String argLabel)
    {
        this.owner = argOwner;
        this.image = argImage;

        this.offset = new Vector2(argX, argY);

        if (LevelSelectScreen.highRes)
        {
            // The bounds are one third of the image so that they match the 1/3 draw scale in
            // render; a 300×240 image gives 100×80 bounds.
            this.bounds = new Rectangle(owner.touchArea.getX() + argX, owner.touchArea.getY() + argY, argImage.getWidth() / 3, argImage.getHeight() / 3);
        }
        else
        {
            this.bounds = new Rectangle(owner.touchArea.getX() + argX, owner.touchArea.getY() + argY, argImage.getWidth(), argImage.getHeight());
        }
       
        label = new LocalizedTextBox(GameScreenManager.instance.smallOffFont, (int) bounds.getWidth(), (int) bounds.getHeight(), argLabel, 1.0f);
        label.setAlignX(1).setAlignY(1);
    }

    public void updatePosition(float argX, float argY)
    {
        // argX and argY are the scroller's scroll offset, added on top of the item's fixed offset.
        this.bounds.setPosition(owner.touchArea.getX() + offset.x + argX, owner.touchArea.getY() + offset.y + argY);
    }

    boolean contains(int argX, int argY)
    {
        return bounds.contains(argX, argY);
    }

    void render(PolygonSpriteBatch g, boolean outOfView)
    {
        // The sprite is drawn only when the bounds lie between y 0 and 720.
        if (bounds.bottom > 0 && bounds.top < 720)
        {
            if (LevelSelectScreen.highRes)
            {
                TextureSprite.draw(g, image, bounds.left, bounds.top, 0.0f, 0.0f, 0.0f, 0.33333334f, 0.33333334f);
            }
            else
            {
                TextureSprite.draw(g, image, bounds.left, bounds.top, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f);
            }

            // The outline is drawn only when outOfView is false, and only for an item that is on
            // screen.
            if (!outOfView)
            {
                bounds.draw(g, Vector3.ZERO, 91, 243, 243, 7);
            }            
        }

        // The label is drawn even when the sprite was skipped as off screen.
        label.draw(g, bounds.getX(), bounds.getY());
    }
}
