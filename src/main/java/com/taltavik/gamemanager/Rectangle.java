/*
 * Keeps an axis-aligned box defined by its center, unscaled size and scale, and caches its edges
 * in the public left, right, top and bottom fields. Every setter recomputes those edges through
 * updateBounds, while contains, overlaps, getWidth, getHeight and draw read only the cached edges.
 * Edges edited by hand are therefore used as they are until the next setter overwrites them.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.TextureSprite;

public class Rectangle {

    public float left;
    public float right;
    public float top;
    public float bottom;
    private float x;
    private float y;
    private float width;
    private float height;
    private float scaleX;
    private float scaleY;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scaleX = 1f;
        this.scaleY = 1f;

        updateBounds();
    }

    /**
     * Unlike setPosition and setSize, this also resets the scale to 1.
     */
    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scaleX = 1f;
        this.scaleY = 1f;

        updateBounds();
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;

        updateBounds();
    }

    public void updateBounds() {
        // Scale grows the box around its center: x=10, width=20 and scaleX=2 give left=-10 and
        // right=30. top is y minus half the height, so top is the smaller value.
        float wsx2 = width * scaleX / 2;
        float hsy2 = height * scaleY / 2;
        left = this.x - wsx2;
        right = this.x + wsx2;
        top = this.y - hsy2;
        bottom = this.y + hsy2;
    }

    /**
     * The width and height are already scaled, so they are divided by the copied scale before
     * updateBounds() multiplies by the scale again.
     */
    public void setFromRect(ScalableRect r) {
        x = r.getCenterX();
        y = r.getCenterY();
        width = r.getScaledWidth() / r.getScaleX();
        height = r.getDrawHeight() / r.getScaleY();
        scaleX = r.getScaleX();
        scaleY = r.getScaleY();

        updateBounds();
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        updateBounds();
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public void draw(PolygonSpriteBatch spriteBatch, Vector3 camPos, int red, int green, int blue, int alpha) {
        // Draws from the top-left corner in camera space by subtracting the camera position; the
        // size drawn includes the scale.
        TextureSprite.draw(spriteBatch, this.left - camPos.x, this.top - camPos.y, this.getWidth(), this.getHeight(), red, green, blue, alpha);
    }

    public boolean contains(float x, float y) {
        // Strict comparisons leave a point lying exactly on an edge outside the box.
        if ((x > left) && (x < right) && (y > top) && (y < bottom))
            return true;

        return false;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean overlaps(Rectangle other) {
        // Boxes that only touch do not count as overlapping: a right edge of 10 against other.left
        // of 10 gives false.
        return (left < other.right) && (right > other.left) && (top < other.bottom) && (bottom > other.top);
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        updateBounds();
    }

    @Override
    public String toString() {
        return "Rectangle{" +
                "left=" + left +
                ", right=" + right +
                ", top=" + top +
                ", bottom=" + bottom +
                '}';

    }
}
