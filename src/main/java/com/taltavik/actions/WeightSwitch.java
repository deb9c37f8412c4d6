/*
 * A pressure plate that turns on when the weight resting in its area reaches a threshold. It does
 * no work in update. Instead, onRemove clears the running total and runs a Box2D AABB query over
 * weighArea. reportFixture adds a value for each non-static fixture it finds, and the switch then
 * changes state only when the result differs from its current state. Five sprites are shared by
 * all instances and loaded together. Kind 1 selects the green base and top images.
 */
package com.taltavik.actions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class WeightSwitch extends Actuator implements QueryCallback {
    /**
     * These are shared by every instance and set to null by releaseImages.
     */
    private static TextureSprite baseOffImage, baseOnImage, baseOnGreenImage, topImage, topGreenImage;
    /**
     * This is reset to zero before each query and summed by reportFixture.
     */
    float totalWeight = 0.0F;
    private TextureSprite[] baseImages;
    private TextureSprite activeTopImage;
    float threshold;
    private Vector3 topImagePosition;
    Rectangle weighArea;

    public WeightSwitch(String argInstanceName, float[] passedPosition, float[] argRelBounds, final ObjectMap<String, String> properties, PhysicsManager argManager) {
        super(argInstanceName, passedPosition, argRelBounds, properties, argManager);

        // If any one sprite is null, all five are reloaded.
        if (WeightSwitch.baseOffImage == null || WeightSwitch.baseOnImage == null || WeightSwitch.baseOnGreenImage == null || WeightSwitch.topImage == null || WeightSwitch.topGreenImage == null) {
            WeightSwitch.baseOffImage = new TextureSprite("customProps/switch/weightSwitch/baseOFF.png", argManager.packer);
            WeightSwitch.baseOnImage = new TextureSprite("customProps/switch/weightSwitch/baseON.png", argManager.packer);
            WeightSwitch.baseOnGreenImage = new TextureSprite("customProps/switch/weightSwitch/baseON_green.png", argManager.packer);
            WeightSwitch.topImage = new TextureSprite("customProps/switch/weightSwitch/top.png", argManager.packer);
            WeightSwitch.topGreenImage = new TextureSprite("customProps/switch/weightSwitch/top_green.png", argManager.packer);
        }
        if (kind == 1) {
            baseImages = new TextureSprite[]{WeightSwitch.baseOffImage, WeightSwitch.baseOnGreenImage};
            activeTopImage = WeightSwitch.topGreenImage;
        } else {
            baseImages = new TextureSprite[]{WeightSwitch.baseOffImage, WeightSwitch.baseOnImage};
            activeTopImage = WeightSwitch.topImage;
        }

        // The threshold property is read as a float with a default of 1; a value that is not a
        // number makes Float.parseFloat throw from the constructor.
        threshold = Float.parseFloat(properties.getOrDefault("threshold", "1"));

        // Each edge is the position plus its relative offset; position (100, 50) with offsets
        // (-30, 0, 30, 20) gives left 70, bottom 50, right 130 and top 70.
        left = argRelBounds[0] + passedPosition[0];
        bottom = argRelBounds[1] + passedPosition[1];
        right = argRelBounds[2] + passedPosition[0];
        top = argRelBounds[3] + passedPosition[1];

        // The top sprite is centred horizontally on the position and placed 5 units below the top
        // edge; the base is drawn relative to it.
        topImagePosition = new Vector3(passedPosition[0] - activeTopImage.getWidth() / 2, top - 5.0F);
        // Rectangle takes the centre, so weighArea is centred between the edges and covers the
        // same area as the bounds, also when the offsets are not symmetric.
        weighArea = new Rectangle((left + right) / 2, (bottom + top) / 2, right - left, top - bottom);
    }

    public static void releaseImages() {
        WeightSwitch.topGreenImage = null;
        WeightSwitch.topImage = null;
        WeightSwitch.baseOnGreenImage = null;
        WeightSwitch.baseOnImage = null;
        WeightSwitch.baseOffImage = null;
    }

    /**
     * Weight is not measured here; onRemove does the measuring.
     */
    @Override
    public void update() {
        //do nothing
    }

    @Override
    public void onRemove() {
        totalWeight = 0;
        // weighArea is scaled by 0.01 into physics units, and Box2D calls reportFixture for each
        // fixture whose bounding box touches the query box.
        manager.world.QueryAABB(this, weighArea.left * 0.01f, weighArea.top * 0.01f, weighArea.right * 0.01f, 0.01f * weighArea.bottom);
        // setActivated is called only when the state changes. With threshold 1, bodies worth 0.6
        // and 0.5 total 1.1 and turn the switch on, while 0.6 alone turns it off.
        if (totalWeight >= threshold) {
            if (!activated) {
                setActivated(true);
            }
        } else if (activated) {
            setActivated(false);
        }
        // The superclass runs after the state has been updated for this pass.
        super.onRemove();
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch g, Vector3 argOffset) {
        if (activated) {
            // When active, the top is drawn 5 units lower on the y axis than when idle; the base
            // is always drawn 10 below the top position.
            TextureSprite.draw(g, activeTopImage, (topImagePosition.x - argOffset.x), (topImagePosition.y - argOffset.y + 5.0f));
            TextureSprite.draw(g, baseImages[1], (topImagePosition.x - argOffset.x), (topImagePosition.y - argOffset.y - 10.0f));
            return;
        }
        TextureSprite.draw(g, activeTopImage, (topImagePosition.x - argOffset.x), (topImagePosition.y - argOffset.y));
        TextureSprite.draw(g, baseImages[0], (topImagePosition.x - argOffset.x), (topImagePosition.y - argOffset.y - 10.0f));
    }

    @Override
    public boolean reportFixture(Fixture fixture) {
        // Static bodies such as the level geometry never count toward the weight.
        if (fixture.getBody().getType() != BodyDef.BodyType.StaticBody) {
            PhysicsActor actor = manager.gameLevel.scene.getEntityForFixture(fixture);
            if (actor != null) {
                actor.onStart();
                if (actor.intersects(weighArea)) {
                    // Known actors add their value only when they overlap weighArea; unknown bodies
                    // add their body value.
                    totalWeight += actor.getWeight();
                }
            } else {
                // A fixture with no matching actor adds its whole body's mass and skips the
                // overlap test.
                totalWeight += fixture.getBody().getMass();
            }
        }
        // Returning true keeps the query going over every remaining fixture.
        return true;
    }
}
