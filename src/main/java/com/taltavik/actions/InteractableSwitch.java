/*
 * A switch that flips between on and off each time something attaches to it, and draws an off
 * sprite or a coloured on sprite to match. All instances share the three sprites. The first
 * constructor loads them, and releaseImages clears them so that the next constructor loads them
 * again. The switch is a box the size of the off sprite, centred on the given position. Kind 1
 * uses the green sprite and stops reporting overlaps once activationCount is nonzero.
 */
package com.taltavik.actions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class InteractableSwitch extends Actuator {
    /**
     * These are shared by every instance and stay null until a constructor loads them or after
     * releaseImages.
     */
    static TextureSprite offImage, onOrangeImage, onGreenImage;
    protected TextureSprite activeImage;

    public static void releaseImages() {
        InteractableSwitch.offImage = null;
        InteractableSwitch.onOrangeImage = null;
        InteractableSwitch.onGreenImage = null;
    }

    public InteractableSwitch(String argInstanceName, float[] argPos, float[] argRelBounds, ObjectMap<String, String> properties, PhysicsManager argManager) {
        super(argInstanceName, argPos, argRelBounds, properties, argManager);

        // Only offImage is tested, since this class always sets and clears the three sprites
        // together.
        if (InteractableSwitch.offImage == null) {
            InteractableSwitch.offImage = new TextureSprite("customProps/switch/interactableSwitch/offState.png", argManager.packer);
            InteractableSwitch.onOrangeImage = new TextureSprite("customProps/switch/interactableSwitch/onState_orange.png", argManager.packer);
            InteractableSwitch.onGreenImage = new TextureSprite("customProps/switch/interactableSwitch/onState_green.png", argManager.packer);
        }

        // The bounds are centred on argPos using the off sprite's size; for example, x 100 with a
        // 40-wide sprite gives left 80 and right 120.
        left = argPos[0] - InteractableSwitch.offImage.getWidth() / 2;
        right = argPos[0] + InteractableSwitch.offImage.getWidth() / 2;
        bottom = argPos[1] - InteractableSwitch.offImage.getHeight() / 2;
        top = argPos[1] + InteractableSwitch.offImage.getHeight() / 2;
        activeImage = (kind == 1 ? InteractableSwitch.onGreenImage : InteractableSwitch.onOrangeImage);
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch g, Vector3 argOffset) {
        TextureSprite.draw(g, activated ? activeImage : InteractableSwitch.offImage, (left - argOffset.x), (bottom - argOffset.y));
    }

    @Override
    public boolean overlaps(final GameObject b) {
        // Kind 1 stops overlapping after its first activation. The box test uses strict
        // inequalities, so edges that only touch do not count.
        return (this.kind != 1 || this.activationCount == 0) && left < b.right && right > b.left && bottom < b.top && top > b.bottom;
    }

    @Override
    public boolean attachTo(GameObject object) {
        // Every attach flips the state, and the result is true whatever object attaches.
        super.setActivated(!activated);
        return true;
    }
}
