/*
 * A zone that draws nothing. When it is removed, it sets this zone as the summonLock of each of
 * the rat, cat and snail found inside its edges.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;

public class SwitchZone extends ZoneBody {

    public boolean allowSwitch;

    public SwitchZone(String name, float[] xywh, float[] box, PhysicsManager level, ObjectMap<String, String> props) {
        super(name, xywh, box, level);

        layer = 21;
        // Only the key's presence counts, whatever its value.
        allowSwitch = props.containsKey("allowSwitch");
        saveState();
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch g, Vector3 offset) {

    }

    @Override
    public void onRemove(){
        // Containment is strict on all four sides, so a character touching an edge is not locked.
        if(player.left > left && player.right < right && player.bottom > bottom && player.top < top)
            player.summonLock = this;
        if(companion.left > left && companion.right < right && companion.bottom > bottom && companion.top < top)
            companion.summonLock = this;
        if(enemy.left > left && enemy.right < right && enemy.bottom > bottom && enemy.top < top)
            enemy.summonLock = this;

    }
}
