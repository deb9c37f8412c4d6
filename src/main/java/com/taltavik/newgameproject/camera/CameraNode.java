/*
 * Camera settings for one node, parsed once from string attributes with defaults, duplicated
 * through the copy constructor or copyFrom, and printed by drawDebug. Numeric attributes go
 * through parseFloat. Boolean attributes are true only for the text true in any letter case, so a
 * missing one gives false, which is -1 for the locks.
 */
package com.taltavik.newgameproject.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

/**
 * Camera settings of one CamNode, read from the node's map attributes. -999 stands for "no
 * limit" (scaleMax, maxActivation); the locks are 1 when set and -1 when not.
 */
public class CameraNode {
    /** Fixed camera position of the node, or null when the camera follows its target. */
    public Vector3 camPosition;
    public float scale;
    public float scaleMax;
    public float lerp;
    public float offsetX;
    public float offsetY;
    public int lockX;
    public int lockY;
    public int lockDelay;
    /** Index into CamNode.scrollModes. */
    public int scrollFunction;
    public int maxActivation;
    public boolean keepAlive;

    /**
     * bounds is not read here, and camPosition stays null after this constructor.
     */
    public CameraNode(ObjectMap<String, String> bounds, ObjectMap<String, String> attrs) {
        scale = parseFloat(attrs, "scale", 1);
        scaleMax = parseFloat(attrs, "scaleMax", -999);
        lerp = parseFloat(attrs, "lerp", 1);
        offsetX = parseFloat(attrs, "offsetX", 0.5f);
        offsetY = parseFloat(attrs, "offsetY", 0.5f);
        lockX = Boolean.parseBoolean(attrs.get("lockX")) ? 1 : -1;
        lockY = Boolean.parseBoolean(attrs.get("lockY")) ? 1 : -1;
        // lockDelay and maxActivation are parsed as floats and truncated toward zero, so 2.9
        // becomes 2.
        lockDelay = (int) parseFloat(attrs, "lockDelay", 0);
        maxActivation = (int) parseFloat(attrs, "maxActivation", -999);
        keepAlive = Boolean.parseBoolean(attrs.get("keepAlive"));
        // A missing or unknown scrollFunction name leaves mode 1; the loop does not stop at a
        // match, so if a name appears twice, the last index wins.
        scrollFunction = 1;
        String mode = attrs.get("scrollFunction");
        for (int i = 0; i < CamNode.scrollModes.length; i++) {
            if (CamNode.scrollModes[i].equals(mode))
                scrollFunction = i;
        }
    }

    public CameraNode(CameraNode other) {
        copyFrom(other);
    }

    public void copyFrom(CameraNode other) {
        // Each node gets its own Vector3 instance, and a null position stays null.
        camPosition = other.camPosition == null ? null : new Vector3(other.camPosition);
        scale = other.scale;
        scaleMax = other.scaleMax;
        lerp = other.lerp;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        lockX = other.lockX;
        lockY = other.lockY;
        lockDelay = other.lockDelay;
        scrollFunction = other.scrollFunction;
        maxActivation = other.maxActivation;
        keepAlive = other.keepAlive;
    }

    /** Writes the settings as debug text below pos. */
    public void drawDebug(PolygonSpriteBatch g, Vector3 parallax, Vector3 pos) {
        // Text starts at pos minus parallax, and the three lines are 20 units apart.
        float x = pos.x - parallax.x;
        float y = pos.y - parallax.y;
        TextureSprite.draw(g, "scale " + scale + " max " + scaleMax + " lerp " + lerp, x, y, 255, 255, 255, 255);
        TextureSprite.draw(g, "offset " + offsetX + "," + offsetY + " lock " + lockX + "," + lockY + " delay " + lockDelay, x, y + 20, 255, 255, 255, 255);
        // scrollFunction must be a valid index into CamNode.scrollModes, or this line throws.
        TextureSprite.draw(g, CamNode.scrollModes[scrollFunction] + " max activations " + maxActivation + (keepAlive ? " keepAlive" : ""), x, y + 40, 255, 255, 255, 255);
    }

    private static float parseFloat(ObjectMap<String, String> attrs, String key, float defaultValue) {
        String value = attrs.get(key);
        // Surrounding spaces are trimmed, so " 1.5 " gives 1.5, but text that is not a number
        // throws NumberFormatException.
        return value == null ? defaultValue : Float.parseFloat(value.trim());
    }
}
