/*
 * Stores a rectangle as an unscaled origin, size and per-axis scale, and derives drawn bounds in
 * which scaling grows or shrinks the box around its center. getDrawTop is drawY plus the scaled
 * height, so top is the larger y. Each setter refreshes the cached public minX, maxX, minY and
 * maxY through updateBounds, so those fields are current only after a setter has run.
 */
package com.taltavik.gamemanager;

public class ScalableRect {

    public static final ScalableRect ZERO = new ScalableRect(0f, 0f, 0f, 0f);

    public float minX;
    public float maxX;
    public float minY;
    public float maxY;

    private float x;
    private float y;
    private float width;
    private float height;

    private float scaleX = 1;
    private float scaleY = 1;

    @Override
    public Object clone() {
        return copy();
    }

    public ScalableRect() {
        setX(0);
        setY(0);
        setWidth(0);
        setHeight(0);
    }

    public ScalableRect(float drawStartX, float drawStartY, float drawWidth, float drawHeight) {
        setX(drawStartX);
        setY(drawStartY);
        setWidth(drawWidth);
        setHeight(drawHeight);
    }

    public float getDrawX() {
        return getScaledX();
    }

    public float getDrawRight() {
        return getScaledX() + getScaledWidth();
    }

    public float getDrawTop() {
        return getScaledY() + getDrawHeight();
    }

    public float getDrawY() {
        return getScaledY();
    }

    @Override
    public String toString() {
        return "(x=" + getScaledX() + ", y=" + getScaledY() + ", w=" + getScaledWidth() + ", h=" + getDrawHeight() + ")";
    }

    public float getDrawHeight() {
        return height + (height * (getScaleY() - 1));
    }

    public void setHeight(float drawHeight) {
        this.height = drawHeight;
        updateBounds();
    }

    public float getScaledX() {
        // Shifts the origin back by half the extra width. For x=10, width=20 and scaleX=2 this
        // gives 10 - 10*1 = 0; with a scaled width of 40 the right edge is 40, so the center stays
        // at 20.
        return x - ((width / 2f) * (getScaleX() - 1));
    }

    public void setX(float x) {
        this.x = x;
        updateBounds();
    }

    public float getScaledY() {
        return y - ((height / 2f) * (getScaleY() - 1));
    }

    public void setY(float y) {
        this.y = y;
        updateBounds();
    }

    public float getScaledWidth() {
        // Equals width times scaleX, written as an offset: scale 1 leaves the width unchanged and
        // scale 0 collapses it.
        return width + (width * (getScaleX() - 1));
    }

    public void setWidth(float drawWidth) {
        this.width  = drawWidth;
        updateBounds();
    }

    public void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        updateBounds();
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        updateBounds();
    }

    public ScalableRect copy() {
        // The copy folds the scale into its position and size and keeps scale 1, so its drawn
        // bounds match this rect, but a later setScale on the copy scales the already scaled size
        // again.
        ScalableRect newScalableRect = new ScalableRect();
        newScalableRect.setX(getScaledX());
        newScalableRect.setY(getScaledY());
        newScalableRect.setWidth(getScaledWidth());
        newScalableRect.setHeight(getDrawHeight());
        return newScalableRect;
    }

    public float getCenterX() {
        return (getDrawX() + getDrawRight()) / 2f;
    }

    public float getCenterY() {
        return (getDrawY() + getDrawTop()) / 2f;
    }

    /**
     * Copies the unscaled position and size and then the scale, so the result matches r.
     */
    public void set(ScalableRect r) {
        this.setX(r.x);
        this.setY(r.y);
        this.setWidth(r.width);
        this.setHeight(r.height);
        this.setScale(r.getScaleX(), r.getScaleY());
    }

    public void updateBounds() {
        minX = getDrawX();
        maxX = getDrawRight();
        minY = getDrawY();
        maxY = getDrawTop();
    }
}
