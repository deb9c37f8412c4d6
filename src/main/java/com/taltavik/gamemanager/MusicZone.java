/*
 * Game object marking a level area that plays a music track while the camera follow target is
 * inside it. The volume fades across the band between the outer and inner rectangles, and the
 * track is stopped once the target leaves. The zone draws nothing, and on removal it stops the
 * music if the zone no longer meets the camera rectangle.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.MusicTrack;
import com.taltavik.platform.ObjectMap;

public class MusicZone extends GameObject {

    MusicTrack music;
    Rectangle bounds;
    Rectangle innerBounds;
    Rectangle playerBounds;
    PhysicsManager world;

    public MusicZone(String name, float[] position, float[] offsets, ObjectMap<String, String> properties, PhysicsManager world) {
        this.name = name;
        layer = 24;

        this.position = new Vector3(position[0], position[1]);

        // The offsets are left, bottom, right and top relative to position.
        this.left = position[0] + offsets[0];
        this.bottom = position[1] + offsets[1];
        this.right = position[0] + offsets[2];
        this.top = position[1] + offsets[3];

        // Backslashes in the "music" property path are turned into forward slashes.
        music = new MusicTrack(1f, properties.get("music").replace("\\", "/"), -1);
        // Both rectangles are anchored at position, and the inner one is 800 units narrower and
        // 800 shorter.
        bounds = new Rectangle(position[0], position[1], right - left, top - bottom);
        innerBounds = new Rectangle(position[0], position[1], bounds.getWidth() - 800, bounds.getHeight() - 800);
        playerBounds = new Rectangle(0, 0, 0, 0);
        this.world = world;
    }


    @Override
    public void update() {
        Vector3 pos = world.gameLevel.scene.getFollowPosition();
        if (bounds.contains(pos.x, pos.y)) {

            // Called on every update while the track is not yet playing, so loading keeps being
            // requested until isPlaying reports true.
            if (!music.isPlaying()) {
                music.loadInBackground();
            }

            // fade the volume in the border between the outer and inner bounds
            if (!innerBounds.contains(pos.x, pos.y)) {
                // The width of the fade band, 400 units here. A target 200 units from the nearest
                // edge gets volume 0.5.
                float innerWidth = (bounds.getWidth() - innerBounds.getWidth()) / 2;
                // The distance to the nearest of the four edges drives the fade; in a Rectangle top
                // is the smaller y.
                float dist = Math.min(Math.min(pos.x - bounds.left, bounds.right - pos.x),
                        Math.min(pos.y - bounds.top, bounds.bottom - pos.y));
                music.setVolume(dist / innerWidth);
            } else {
                music.setVolume(1f);
            }
        } else if (music.isPlaying()) {
            music.stop();
        }
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch polyBatch, Vector3 offset) {

    }

    @Override
    public void onRemove() {
        // Fills playerBounds from the camera, then stops the music only if the camera rectangle no
        // longer overlaps this zone.
        CameraManager.applyRect(playerBounds);
        if (!this.intersects(playerBounds) && music.isPlaying()) {
            music.stop();
        }
    }
}
