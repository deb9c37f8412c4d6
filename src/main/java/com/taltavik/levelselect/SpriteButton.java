/*
 * A sprite button drawn centred on its bounds' x and y, with optional extra images to switch
 * between. Hit testing uses the bounds rectangle and counts only while the button is visible.
 * setImage recomputes the half size and the draw position, so a new image of a different size
 * stays centred. Drawing scales the sprite about its centre.
 */
package com.taltavik.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.TextureSprite;

public class SpriteButton
{
    public int index;
    public boolean visible;

    private TextureSprite image;
    private float halfWidth, halfHeight;
    private TextureSprite[] images;
    private Rectangle bounds;
    private Vector3 position;
    private float scale;

    /**
     * Width and height default to the first state's size, so at least one state is required.
     */
    public SpriteButton(int argIndex, int argX, int argY, TextureSprite... argStates)
    {
        this(argIndex, argX, argY, argStates[0].getWidth(), argStates[0].getHeight(), argStates);
    }
    
    public SpriteButton(int argIndex, int argX, int argY, int argWidth, int argHeight, TextureSprite... argStates)
    {
        index = argIndex;

        // The state array is kept only when there are several states, and selectImage indexes into
        // it.
        if (argStates.length > 1)
        {
            this.images = argStates;
        }

        this.bounds = new Rectangle(argX, argY, argWidth, argHeight);
        // The position must exist before setImage, because setImage writes into it.
        this.position = new Vector3();
        this.scale = 1.0f;
        setImage(argStates[0]);
        this.position = new Vector3(argX - halfWidth, argY - halfHeight);
        this.setScale(1.0f);
        
        this.visible = true;    
    }

    public SpriteButton useLinearFilter()
    {
        image.setFilter(2, 2);
        return this;
    }

    public void draw(PolygonSpriteBatch g)
    {
        if (visible)
        {
            drawTinted(g, 255, 255, 255, 255);
        }
    }

    public void drawTinted(PolygonSpriteBatch g, int R, int G, int B, int A)
    {
        if (visible)
        {
            // Passing the half size as the origin makes scaling happen about the sprite's centre;
            // the position is cast to whole pixels.
            TextureSprite.draw(g, image, (int) position.x, (int) position.y, -1, -1, -1, -1, R, G, B, A, halfWidth, halfHeight, 0.0f, scale, scale);
        }
    }
    
    public TextureSprite getImage()
    {
        return image;
    }

    public SpriteButton setImage(TextureSprite argImage)
    {
        this.image = argImage;
        this.halfWidth = image.getWidth() * 0.5f;
        this.halfHeight = image.getHeight() * 0.5f;
        // The image is re-centred on the bounds whenever it changes size.
        position.set2D(getX() - halfWidth, getY() - halfHeight);
        return this;
    }

    public SpriteButton setScale(float argScale)
    {
        this.scale = argScale;
        return this;
    }

    public boolean contains(float argX, float argY)
    {
        return visible && bounds.contains(argX, argY);
    }

    public void selectImage(int argIndex)
    {
        setImage(images[argIndex]);
    }

    public float getX()
    {
        return bounds.getX();
    }

    public float getY()
    {
        return bounds.getY();
    }

    public float getLeft()
    {
        return bounds.left;
    }

    public float getTop()
    {
        return bounds.top;
    }
}
