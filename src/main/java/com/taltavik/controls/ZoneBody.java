/*
 * Base for invisible trigger zones. It builds a rectangle from the position and the box extents
 * and copies its edges into the object's edge fields. It also fetches the rat, cat and snail from
 * the level's Player object so that subclasses can test them against those edges.
 */
package com.taltavik.controls;

import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.animals.cat.CatPlayer;
import com.taltavik.animals.rat.RatPlayer;
import com.taltavik.animals.snail.SnailPet;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;

public abstract class ZoneBody extends GameObject{

    RatPlayer player;
    CatPlayer companion;
    SnailPet enemy;

    Rectangle bounds;

    PhysicsManager parentLevel;

    public ZoneBody(String name, float[] xywh, float[] box, PhysicsManager level){
        this.name = name;

        this.position = new Vector3(xywh[0], xywh[1]);

        // The rectangle is box[2]-box[0] wide and box[3]-box[1] tall at xywh's position; box (0,
        // 0, 64, 32) at (100, 50) gives a 64 by 32 rectangle there.
        bounds = new Rectangle(xywh[0], xywh[1], box[2] - box[0], box[3] - box[1]);
        left = bounds.left;
        bottom = bounds.top;
        right = bounds.right;
        top = bounds.bottom;

        parentLevel = level;
        // The level must already hold an object named Player that is a PlayerCharacter, or the
        // cast or the field reads throw.
        PlayerCharacter scene = (PlayerCharacter)parentLevel.getObject("Player");
        player = scene.rat;
        companion = scene.cat;
        enemy = scene.snail;
    }

    @Override
    public void update(){
    }

    @Override
    public void setPosition(float nx, float ny){
        // Moving the zone moves bounds too and recopies its edges, keeping the edge fields in step
        // with the rectangle.
        super.setPosition(nx, ny);

        bounds.setPosition(nx, ny);
        left = bounds.left;
        bottom = bounds.top;
        right = bounds.right;
        top = bounds.bottom;
    }
}
