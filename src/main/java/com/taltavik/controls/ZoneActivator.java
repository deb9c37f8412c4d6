/*
 * A zone that draws nothing. On each update, any of the three characters found strictly inside it
 * is put into its fall state, has its movement zeroed and records this zone as its blockingZone.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector3;

public class ZoneActivator extends ZoneBody{

    public ZoneActivator(String name, float[] xywh, float[] box, PhysicsManager level) {
        super(name, xywh, box, level);

        layer = 19;
        saveState();
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch g, Vector3 offset){

    }

    @Override
    public void update(){
        // The rat and cat are skipped while recording or replaying, so the zone does not interrupt
        // them then. The snail is always checked.
        if(!player.recording && !player.replaying) {
            if(player.left > left && player.right < right && player.bottom > bottom && player.top < top) {
                player.setState(player.fallState);
                player.blockingZone = this;
                player.moveX = player.moveY = 0.0F;
            }
        }
        if(!companion.recording && !companion.replaying) {
            if(companion.left > left && companion.right < right && companion.bottom > bottom && companion.top < top) {
                companion.setState(companion.fallState);
                companion.blockingZone = this;
                companion.moveX = companion.moveY = 0.0F;
            }
        }


        // For the snail, the zone is recorded before the state change, and its body is turned to
        // face neutral.
        if(enemy.left > left && enemy.right < right && enemy.bottom > bottom && enemy.top < top) {
            enemy.blockingZone = this;
            enemy.setState(enemy.fallState);
            enemy.moveX = enemy.moveY = 0.0F;
            enemy.snailBody.faceNeutral();
            // Stopping the snail also leaves its body segments undriven.
            enemy.snailBody.update();
        }

    }
}
