/*
 * A vertical, touch-scrollable list of LevelItems with fling and snap-to-item. Touching down
 * inside touchArea claims a pointer, and dragging moves offset.y and samples a per-frame velocity.
 * On release, a tap selects the item under the finger. A fling instead leaves velocity for update
 * to slow down before snapping to the nearest item, and going past either end snaps back to that
 * end. The list is aligned with item i when offset.y equals minus that item's offset. For example,
 * item 2 at offset 400 is aligned at offset.y -400.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.TextureSprite;

public class LevelScroller
{

    Rectangle touchArea;
    Rectangle bounds;

    public LevelItem[] items;

    public Vector2 offset;

    Vector2 dragOrigin;
    Vector2 snapTarget;
    public int selectedIndex;

    /**
     * The value -999 means no pointer is dragging.
     */
    int dragPointer = -999, dragSamples;

    Vector2 savedOffset;
    /**
     * This runs from 0 to 1 during a snap, and 1 means no snap is in progress.
     */
    float snapTime;
    long lastTime;
    int lastY;
    float velocity;
    float prevVelocity;

    /**
     * This is the speed lost per frame while coasting. It resets to 1 on touch down and grows 1.5
     * times for each frame the list coasts past an end.
     */
    float snapSpeed = 1.0f;

    LevelSelectScreen screen;
    
    TextureSprite scrollUpImage;
    TextureSprite scrollDownImage;

    public LevelScroller(LevelSelectScreen argScreen, int argX, int argY, int argWidth, int argHeight, TextureSprite... states)
    {
        this.screen = argScreen;

        this.items = new LevelItem[states.length];

        this.touchArea = new Rectangle(argX, argY, argWidth, argHeight);

        for (int i = 0; i < states.length; i++)
        {
            // Items are placed 200 apart vertically and labelled from 1 upward.
            items[i] = new LevelItem(this, states[i], 0, i * 200, "" + (i + 1));
        }

        scrollUpImage = new TextureSprite("GUI/levelSelectScreen/scrollUp.png");
        scrollDownImage = new TextureSprite("GUI/levelSelectScreen/scrollDown.png");
        
        // The selection box is 20 larger than the first item; an empty states array makes items[0]
        // throw here.
        bounds = new Rectangle(0, 0, items[0].bounds.getWidth() + 20, items[0].bounds.getHeight() + 20);

        this.offset = new Vector2(0, 0);
        this.dragOrigin = new Vector2();
        this.snapTime = 1.0f;
        this.selectedIndex = 0;
    }

    public void update()
    {
        // update scroll offset
        if (dragPointer == -999)
        {
            if (snapTime != 1.0f && snapTarget != null)
            {
                // currently snapping
                snapTime += 0.07f;

                snapTime = snapTime > 1.0f ? 1.0f : snapTime;
                // Interpolating from the fixed savedOffset rather than the moving offset keeps the
                // swing curve on one path.
                offset.set(savedOffset);
                offset.interpolate(snapTarget, snapTime, Interpolation.swing);
            }
            else if (velocity == 0.0f)
            {
                // stopped, maybe snap to edge?
                if (snapToEdge() != 0)
                {
                    startSnap(snapTarget);
                }
            }
            else
            {
                // drag released
                prevVelocity = velocity;
                // Velocity moves toward zero by snapSpeed each frame; 3.5 becomes 2.5, 1.5, 0.5
                // and then -0.5, and that sign change triggers the snap below.
                velocity -= velocity > 0.0f ? snapSpeed : -snapSpeed;
                selectedIndex = nearestItem();

                if ((velocity * prevVelocity) <= 0.0f)
                {
                    velocity = 0.0f;

                    // A copy is passed because startSnap negates its argument in place.
                    snapTarget = items[selectedIndex].offset.cpy();
                    startSnap(snapTarget);

                }
                else
                {
                    offset.y += velocity;
                    // snap to edge?
                    if (snapToEdge() != 0)
                    {
                        snapSpeed *= 1.5f;
                    }
                }
            }
        }

        for (int i = 0; i < items.length; i++)
        {
            items[i].updatePosition(offset.x, offset.y);
            // The font follows the screen's selectedIndex, not this scroller's.
            items[i].label.font = i == screen.selectedIndex ? GameScreenManager.instance.smallOnFont : GameScreenManager.instance.smallOffFont;
        }
    }

    public void render(PolygonSpriteBatch g, int argSelectedIndex, int visibleIndex)
    {       
        // The highlight starts at the item after visibleIndex, is enlarged by itemSpacing, and has
        // its bottom stretched to half a spacing past the last item.
        if (visibleIndex < items.length - 1)
        {
            LevelItem.highlightRect.setPosition(items[visibleIndex + 1].bounds.getX(), items[visibleIndex + 1].bounds.getY());
            LevelItem.highlightRect.setSize(items[visibleIndex + 1].bounds.getWidth() + LevelItem.itemSpacing, items[visibleIndex + 1].bounds.getHeight() + LevelItem.itemSpacing);
            LevelItem.highlightRect.bottom = items[items.length - 1].bounds.bottom + LevelItem.itemSpacing / 2;
        }

        for (int i = 0; i < items.length; i++)
        {
            LevelItem item = items[i];

            if (argSelectedIndex == i)
            {
                bounds.setPosition(item.bounds.getX(), item.bounds.getY());
                bounds.draw(g, Vector3.ZERO, 91, 243, 243, 90);
            }
            // Items with an index up to visibleIndex get outOfView true, so only later items draw
            // an outline.
            item.render(g, i <= visibleIndex);
        }

        if (GameApplication.instance.platform.isGamepadConnected())
        {
            // The gamepad arrows sit on the items just before and after the screen's selection,
            // when those items exist.
            if (screen.selectedIndex > 0)
            {
                TextureSprite.draw(g, scrollUpImage, items[screen.selectedIndex - 1].bounds.right - 130, items[screen.selectedIndex - 1].bounds.top + 30);
            }

            if (screen.selectedIndex < items.length - 1)
            {
                TextureSprite.draw(g, scrollDownImage, items[screen.selectedIndex + 1].bounds.right - 130, items[screen.selectedIndex + 1].bounds.top + 30);
            }
        }
    }

    public boolean onTouchDown(int pointer, int x, int y)
    {
        boolean result = false;

        if (touchArea.contains(x, y))
        {
            dragPointer = pointer;
            // The origin keeps the current offset, so the first drag event leaves the list in
            // place whatever the sign of the offset.
            dragOrigin.set(x - offset.x, y - offset.y);
            dragSamples = 0;
            snapSpeed = 1.0f;
            lastY = y;
            lastTime = GameApplication.frameCount;
            result = true;
        }

        return result;
    }

    public boolean onTouchUp(int pointer, int x, int y)
    {
        boolean result = false;

        if (dragPointer == pointer)
        {
            dragPointer = -999;
            snapTarget = null;

            // Fewer than 10 drag events at a speed under 5 counts as a tap, so the touched item,
            // if any, becomes the snap target.
            if (dragSamples < 10 && Math.abs(velocity) < 5)
            {
                for (int i = 0; i < items.length; i++)
                {
                    if (items[i].contains(x, y))
                    {
                        selectedIndex = i;
                        snapTarget = items[i].offset.cpy();
                        break;
                    }
                }
            }
            else
            {
                // snapToEdge also sets snapTarget, so a release past either end snaps straight
                // back to that end below.
                if (snapToEdge() != 0)
                {
                    velocity = 0.0f;
                }
                else if (Math.abs(velocity) < 5)
                {
                    // A slow release snaps to the nearest item; a faster one leaves velocity set
                    // for update to slow down.
                    selectedIndex = nearestItem();
                    snapTarget = items[selectedIndex].offset.cpy();
                }
            }

            if (snapTarget != null)
            {
                // divert to the snap target
                startSnap(snapTarget);
            }

            result = true;
        }

        return result;
    }

    public boolean onTouchDrag(int pointer, int x, int y)
    {
        boolean result = false;

        if (dragPointer == pointer && dragOrigin != null)
        {
            this.offset.y = y - dragOrigin.y;
            dragSamples++;

            // Velocity is sampled at most once per frame, so updateVelocity never divides by a
            // zero frame gap.
            if (lastTime != GameApplication.frameCount)
            {
                updateVelocity(y);
            }

            result = true;
        }

        return result;
    }

    private int snapToEdge()
    {
        int result = 0;

        // The offset going above item 0's offset means past the top, giving -1; going below minus
        // the last offset (-800 with five items) means past the bottom, giving 1.
        if (this.offset.y > this.items[0].offset.y)
        {
            snapTarget = items[0].offset.cpy();
            result = -1;
        }
        else if (this.offset.y < -this.items[items.length - 1].offset.y)
        {
            snapTarget = items[items.length - 1].offset.cpy();
            result = 1;
        }

        return result;
    }

    public int nearestItem()
    {
        int nearest = 0;

        for (int i = 0; i < items.length; i++)
        {
            // The distance from alignment is the item's offset plus offset.y. At offset.y -390,
            // item 2 is 10 away and beats item 1 at 190, and the strict comparison keeps the lower
            // index on ties.
            if (Math.abs(items[nearest].offset.y + offset.y) > Math.abs(items[i].offset.y + offset.y))
            {
                nearest = i;
            }
        }

        return nearest;
    }

    /**
     * The snapTarget passed in is negated in place, so callers must pass a copy, as they do with
     * offset.cpy().
     */
    public void startSnap(Vector2 snapTarget)
    {
        // Setting snapTime to 0 starts the 15-frame ease in update, measured from the offset saved
        // here.
        snapTime = 0.0f;
        savedOffset = offset.cpy();

        snapTarget.x = -snapTarget.x;
        snapTarget.y = -snapTarget.y;
    }

    public void updateVelocity(int y)
    {
        // The int difference divided by the long frame gap uses integer division; 25 pixels over 2
        // frames gives 12.
        velocity = (y - lastY) / (GameApplication.frameCount - lastTime);

        // The speed is clamped to at most 100 in either direction.
        if (Math.abs(velocity) > 100)
        {
            velocity = Math.signum(velocity) * 100.0f;
        }

        lastY = y;
        lastTime = GameApplication.frameCount;
    }

}
