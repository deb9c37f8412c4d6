/*
 * Draws one texture scaled to cover the view from the origin.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.TextureSprite;

/**
 * Screen filter image stretched over the whole 1280x720 play view.
 */
public class VignetteEffect {
    private final TextureSprite image;

    public VignetteEffect(TextureSprite image) {
        this.image = image;
    }

    public void render(PolygonSpriteBatch batch) {
        // The image may still be loading; nothing is drawn until its size is known.
        if (image.getWidth() > 0 && image.getHeight() > 0) {
            // Each axis is scaled on its own: a 640x360 image gets factors of 2 and 2, while a
            // 640x640 image gets 2 and 1.125 and is stretched.
            TextureSprite.draw(batch, image, 0f, 0f, 0f, 0f, 0f, 1280f / image.getWidth(), 720f / image.getHeight());
        }
    }
}
