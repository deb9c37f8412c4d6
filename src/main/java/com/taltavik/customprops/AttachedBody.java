/*
 * Ties an invisible physics body to a drawn OffsetBox. The inherited fixture setup runs first;
 * then the body and every fixture share one ObjectData that carries a terrainType property, and
 * drawing and rectangle tests go to the entity, which shares this object's position. Overlap with
 * the player depends on the blocking flags, and attachTo puts the player into its fall state
 * holding this box. onRemove copies the body's pose into position and angle in pixels and degrees,
 * and restoreState moves the body back to the saved position.
 */
package com.taltavik.customprops;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.taltavik.controls.LevelManager;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.OffsetBox;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;

public class AttachedBody extends InvisibleBody {
    OffsetBox entity;
    public AttachedBody(String name, final Body body, OffsetBox entity, float[] boundingBox, boolean sideBlocking, boolean topBlocking, ObjectMap<String, String> properties) {
        super(name,body,new Vector3(body.getPosition().x*100,body.getPosition().y*100));

        layer=8;
        this.name=name;
        this.body=body;
        Array<Fixture> baseFixtures = body.getFixtureList();
        ObjectData od = new ObjectData(name + "Fixture");
        od.owner = this;
        od.properties = new ObjectMap<Object, Object>();
        // Fixtures without a terrainType property report concrete.
        od.properties.put("terrainType", properties.getOrDefault("terrainType", "concrete"));
        body.setUserData(od);
        for (int i = 0; i < baseFixtures.size; i++) {
            Fixture fixture = baseFixtures.get(i);
            fixture.setFilterData(LevelManager.leverFilter);
            fixture.setRestitution(0f);
            fixture.setUserData(od);
            addFixture(fixture);
        }

        this.entity=entity;
        // The entity and this object hold the same position object, so moving one moves the other.
        entity.position=position;
        // boundingBox holds offsets from position in the order left, bottom, right, top.
        left = entity.position.x+boundingBox[0];
        bottom = entity.position.y+boundingBox[1];
        right = entity.position.x+boundingBox[2];
        top = entity.position.y+boundingBox[3];
        // A boundingBox property "w,h" resizes only the entity's bounds around position, using
        // integer halves: a w of 25 gives 12 on each side.
        if (properties.containsKey("boundingBox")) {
            String[] bounds = properties.get("boundingBox").split(",");
            int w = Integer.parseInt(bounds[0]);
            int h = Integer.parseInt(bounds[1]);
            entity.left = position.x - w/2;
            entity.bottom = position.y - h/2;
            entity.right = position.x + w/2;
            entity.top = position.y + h/2;
        }
        bounds = new Rectangle(entity.position.x,entity.position.y,right-left,top-bottom);
        position=entity.position;
        this.sideBlocking=sideBlocking;
        this.topBlocking=topBlocking;
        saveState();
    }

    @Override
    public void update() {
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        entity.drawWithOffset(spriteBatch,cameraPosition);
    }



    @Override
    public boolean overlaps(GameObject other) {
        if (!super.overlaps(other)) return false;
        if (other.layer == 1) {
            PlayerCharacter player = (PlayerCharacter) other;
            // With top-only blocking, the player counts only while its state id is 4.
            if (topBlocking && !sideBlocking)
                return player.getCurrentState().stateId == 4;
            // With side blocking, the player counts only when it is not grabbing this body, is
            // above its bottom and faces it: a player at x 100 facing 1, with the box at 150,
            // gives -50, so the result is true.
            if (sideBlocking)
                return !hasFixture(player.grabFixture) && (player.position.x-position.x)*player.facing < 0 && bottom<player.position.y;
        }
        // Non-player objects, and players when neither flag is set, overlap on the base test
        // alone.
        return true;
    }

    @Override
    public boolean intersects(Rectangle other) {

        return entity.intersects(other);
    }
    @Override
    public boolean attachTo(GameObject other) {
        if (other.layer == 1) {
            PlayerCharacter player = (PlayerCharacter) other;
            player.stateFall.box=this;
            player.setState(player.stateFall);
            return true;
        }
        return false;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Converts pixels to metres at 0.01 and resets the angle; the body needs at least one
        // fixture for the friction step.
        body.setTransform(position.x * 0.01f, position.y * 0.01f, 0f);
        body.setLinearVelocity(0f, 0f);
        body.setAngularVelocity(0f);
        body.setAwake(true);
        body.getFixtureList().get(0).setFriction(0.2f);
        update();
    }

    @Override
    public void onRemove() {
        final Vector2 bodyPosition = body.getPosition();
        position.x = bodyPosition.x*100;
        position.y = bodyPosition.y*100;
        // The body angle in radians becomes degrees with its sign flipped, and is stored on both
        // this object and the entity.
        entity.angle=angle=-body.getAngle()*57.29578f;
    }

    @Override
    public void onStart() {
        bounds.setPosition(position.x,position.y);
        left = bounds.left;
        bottom = bounds.top;
        right = bounds.right;
        top = bounds.bottom;
        entity.setPosition(position.x,position.y);
    }
}
