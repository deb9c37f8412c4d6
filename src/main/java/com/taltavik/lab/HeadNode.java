/*
 * Builds a tree of HUD head icons that fan out from a root and fold back into it. Children are
 * attached by assigning the children field after construction. Each frame, update on the root
 * moves every child between its parent's position and parent plus offset, then recurses, and draw
 * on the root paints the open fan. Nodes read HeadSwitcher.playerHeadPos when built and
 * HeadSwitcher.gameLevel and focusedImage when drawn, so those must be set first.
 */
package com.taltavik.lab;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.platform.TextureSprite;
import com.taltavik.player.state.Pet;

class HeadNode{
    HeadNode parent;
    HeadNode[] children;
    Vector2 offset;
    Vector2 position;
    Vector2 tempPos;
    Rectangle hitBox;
    TextureSprite image;
    float scale;
    float scaleStep;
    boolean active;
    Pet character;

    /**
     * A child starts at its parent's position and the root at a copy of playerHeadPos. Scale 1
     * means children begin fully extended.
     */
    public HeadNode(TextureSprite image, HeadNode parent, Vector2 offset, Pet character) {
        this.image = image;
        this.parent = parent;
        this.offset = offset;
        this.position = HeadSwitcher.playerHeadPos.cpy();
        if (parent != null) {
            this.position.set(parent.position);
        }
        this.tempPos = new Vector2();
        this.hitBox = new Rectangle(position.x, position.y, image.getWidth(), image.getHeight());
        this.scale = 1;
        this.scaleStep = 0.03f;
        this.active = false;
        this.character = character;
    }

    /**
     * Scale rises by scaleStep while the parent is active and falls otherwise, clamped to 0..1.
     * Starting from 1 at a step of 0.03, it takes 34 updates to fold onto the parent.
     */
    public void update() {
        if (parent != null) {
                if (parent.active) {
                    scale += scaleStep;
                } else {
                    scale -= scaleStep;
                }
                scale = (scale > 1 ? 1 : scale);
                scale = (scale < 0 ? 0 : scale);

            // slide between the parent's position and the offset target
            position.set(parent.position);
            // At scale 1 the rat head, with an offset of about (183.5, 49.2), lands near (253.5,
            // 119.2) beside a root at (70, 70). The chosen easing curve shapes the path between
            // the two points.
            tempPos.x = position.x + offset.x;
            tempPos.y = position.y + offset.y;
            // circle eases while opening and exp5Out while closing, with the root as the
            // pivot.
            position.interpolate(tempPos, scale, (parent.active ? Interpolation.circle : Interpolation.exp5Out));
            if (character != null && !character.dismissed) {
                    children[0].position.set(position);
                    children[0].hitBox.setPosition(position.x, position.y);
            }
            hitBox.setPosition(position.x, position.y);
        }

        if (children != null) {
            for (HeadNode child : children) {
                child.update();
            }
        }
    }

    public void draw(PolygonSpriteBatch b) {
        // The root paints its open children first so that its own image covers them, and it marks
        // itself with focusedImage while no pet is out.
        if (character == null) {
                drawChildren(b);

                TextureSprite.draw(b, image, hitBox.left, hitBox.top);
                if (HeadSwitcher.gameLevel.pet == null) {
                    TextureSprite.draw(b, HeadSwitcher.focusedImage, hitBox.left, hitBox.top);
                }
        } else if (character.dismissed && character.canRelease()) {
            TextureSprite.draw(b, image, children[0].hitBox.left, children[0].hitBox.top);
            TextureSprite.draw(b, image, hitBox.left, hitBox.top, image.getWidth() / 2, image.getHeight() / 2, 0, 0.7f, 0.7f);
            TextureSprite.draw(b, children[0].image, hitBox.left, hitBox.top);
            if (HeadSwitcher.gameLevel.pet == character) {
                TextureSprite.draw(b, HeadSwitcher.focusedImage, children[0].hitBox.left, children[0].hitBox.top);
            }
        } else if (character.isFree()) {
            TextureSprite.draw(b, image, hitBox.left, hitBox.top);
        }
    }

    private void drawChildren(PolygonSpriteBatch b) {
        if (active && children != null) {
            for (HeadNode child : children) {
                child.draw(b);
            }
        }
    }

    public boolean contains(int x, int y) {
        return hitBox.contains(x, y);
    }

    /**
     * Children become active only if their pet is dismissed, so opening the root extends the focus
     * child of each dismissed pet.
     */
    public void setActive(boolean b) {
        this.active = b;
        if (children != null) {
            for (HeadNode child : children) {
                child.setActive(child.character != null && child.character.dismissed);
            }
        }
    }
}
