/*
 * A switch with its own off, record and play sprites that, when attached, queues a single
 * recording action aimed at the attaching object. If that object is a Pet, it is also linked back
 * to the switch as its companion. The constructor replaces the bounds that the superclass set and
 * builds a static Box2D box along the switch's bottom edge. The box's user data points back to
 * this switch. Only Pets overlap it, and restoreState returns the sprite to the off image.
 */
package com.taltavik.actions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.player.state.Pet;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

import org.json.JSONObject;

public class RecordingSwitch extends InteractableSwitch {
    public TextureSprite currentImage, offStateImage, recordImage, playImage;
    Pet attachedPlayer;
    Vector3 drawPosition;

    public RecordingSwitch(String argInstanceName, float[] argPos, float[] argRelBounds, ObjectMap<String, String> properties, PhysicsManager argManager) {
        super(argInstanceName, argPos, argRelBounds, properties, argManager);

        // These sprites are loaded per instance, unlike the shared sprites in InteractableSwitch.
        currentImage = offStateImage = new TextureSprite("customProps/switch/recordingSwitch/offState.png", argManager.packer);
        recordImage = new TextureSprite("customProps/switch/recordingSwitch/recordState.png", argManager.packer);
        playImage = new TextureSprite("customProps/switch/recordingSwitch/playState.png", argManager.packer);

        left = argPos[0] - currentImage.getWidth() / 2;
        right = argPos[0] + currentImage.getWidth() / 2;
        // The top comes from the fourth relative bound, and the bottom hangs one sprite height
        // below it.
        top = argPos[1] + argRelBounds[3];
        bottom = top - currentImage.getHeight();

        PolygonShape shape = new PolygonShape();
        // Pixels become physics units at 0.01, halved for setAsBox; a 64-pixel-wide switch gives a
        // half-width of 0.32, and the half-height of 0.2 makes the box 0.4 tall.
        float width = (right - left) * 0.01f * 0.5f;
        float height = 0.2f;
        shape.setAsBox(width, height);
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        // The centre is raised by the 0.2 half-height so that the box's lower edge sits at the
        // switch's bottom.
        def.position.set(argPos[0] * 0.01f, bottom * 0.01f + 0.2f);
        Body body = argManager.world.createBody(def);
        ObjectData objectData = new ObjectData(argInstanceName);
        // The owner stored in the user data lets physics callbacks map the fixture back to this
        // switch.
        objectData.owner = this;
        body.setUserData(objectData);
        Fixture fixture = body.createFixture(shape, 1f);
        Filter filter = new Filter();
        // Under Box2D filtering, this fixture collides only with fixtures whose category has bit 1
        // and whose mask includes 512.
        filter.categoryBits = 512;
        filter.maskBits = 1;
        filter.groupIndex = 0;
        fixture.setFilterData(filter);

        drawPosition = new Vector3(left, bottom);

        JSONObject params;
        try {
            params = new JSONObject("{\"record\":true}");
            actions = new Action[][]{{new Action(0, null, this, params)}};
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch g, Vector3 argOffset) {
        TextureSprite.draw(g, currentImage, (drawPosition.x - argOffset.x), (drawPosition.y - argOffset.y));
    }

    @Override
    public boolean attachTo(GameObject object) {
        if (object instanceof Pet) {
            attachedPlayer = (Pet) object;
            attachedPlayer.companion = this;
        }
        // The target is replaced on every attach before the shared action is queued; any object
        // becomes the target, but only a Pet gets the companion link.
        actions[0][0].target = object;
        ActionManager.enqueue(actions[0][0]);
        return true;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        currentImage = offStateImage;
    }

    @Override
    public boolean overlaps(final GameObject b) {
        // Only Pet instances can overlap, tested with strict inequalities on the box.
        return b instanceof Pet && left < b.right && right > b.left && bottom < b.top && top > b.bottom;
    }
}
