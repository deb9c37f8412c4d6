/*
 * Plays a looping positional sound while the player's follow position is inside a rectangle. The
 * constructor builds the edges from position plus offsets and loads the sound named by the sound
 * property. It wraps that sound in a FadingSound whose radius is half the longer side. Each update
 * starts or hard-stops the sound on entry or exit, then lets it refresh volume and balance.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.ObjectMap;

public class SoundZone extends GameObject{

    String soundName;
    FadingSound sound;
    Rectangle soundBounds, listenBounds;
    PhysicsManager owner;

    public SoundZone(String name, float[] xywh, float[] lrtb, ObjectMap<String, String> props, PhysicsManager owner) {
        layer = 23;
        this.name = name;

        this.position = new Vector3(xywh[0], xywh[1]);

        left = xywh[0] + lrtb[0];
        bottom = xywh[1] + lrtb[1];
        right = xywh[0] + lrtb[2];
        top = xywh[1] + lrtb[3];

        // props must contain sound, or replace throws; backslashes become forward slashes.
        soundName = props.get("sound");
        soundName = soundName.replace("\\", "/");
        // A 400 by 200 zone gives radius 200, so volume reaches zero 200 px from the zone
        // position.
        sound = new FadingSound(this, GameSound.load(1, soundName).ensureLoaded(), (int)(Math.max(right - left, top - bottom) * 0.5f));

        soundBounds = new Rectangle(position.x, position.y, right - left, top - bottom);
        listenBounds = new Rectangle(0, 0, 0, 0);

        this.owner = owner;
    }

    @Override
    public void update() {
        Vector3 follow = owner.gameLevel.scene.getFollowPosition();

        if (soundBounds.contains(follow.x, follow.y) && !sound.playing)
            sound.play(1, true);
        else if (!soundBounds.contains(follow.x, follow.y) && sound.playing)
            sound.stop(false);

        sound.update();
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch g, Vector3 offset) {

    }

    @Override
    public void onRemove(){
        // On removal the sound stops unless the zone still intersects the camera rectangle written
        // into listenBounds.
        CameraManager.applyRect(listenBounds);

        if(sound.playing && !intersects(listenBounds))
            sound.stop(false);
    }
}
