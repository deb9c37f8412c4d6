/*
 * Moves a cursor sprite from held keys: onKeyDown sets one of four direction flags, update shifts
 * the position by moveSpeed for each set flag and clamps it, and render draws the sprite only when
 * visible. init must run before update, because update reads the image size.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.TextureSprite;

public class LevelSelectCursor {

    public static TextureSprite image;
    public static Vector3 position;
    public static boolean visible = false;
    private static int moveSpeed;
    private static boolean moveRight, moveDown, moveLeft, moveUp;

    public static void init(){
        moveSpeed = 5;
        image = new TextureSprite("GUI/levelSelectScreen/cursor.png");
        position = new Vector3(512, 360);
    }

    public static void render(PolygonSpriteBatch g){
        if(image != null && position != null && visible)
            TextureSprite.draw(g, image, position.x, position.y);
    }

    public static void update(){
        if(position != null){
            if(moveRight)
                position.x += moveSpeed;
            // Moving down decreases y, so y grows upward here.
            if(moveDown)
                position.y -= moveSpeed;
            if(moveLeft)
                position.x -= moveSpeed;
            if(moveUp)
                position.y += moveSpeed;

            // keep the cursor inside the 1280x720 screen
            position.x = (int) GameUtils.clamp(0, 1280 - image.getWidth(), position.x);
            position.y = (int) GameUtils.clamp(0, 720 - image.getHeight(), position.y);
        }


    }


    public static void onKeyDown(int keyCode){
        switch(keyCode){
            case 114:  moveDown = true;    break;
            case 115:  moveUp = true;      break;
            case 116:  moveLeft = true;    break;
            case 117:  moveRight = true;   break;
        }
    }

    public static void onKeyUp(int keyCode){
        switch(keyCode){
            case 114:
            case 115:
            case 116:
            // Releasing any one of the four keys clears every flag, so holding two directions and
            // letting one go stops all movement.
            case 117:  moveRight = moveLeft = moveDown = moveUp = false;   break;
        }
    }
}
