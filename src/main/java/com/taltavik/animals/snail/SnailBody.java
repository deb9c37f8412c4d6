/*
 * Builds and drives the snail's physical body: a head, four torso segments and a tail. Each part
 * is a dynamic Box2D body wrapped in a RayProbe, and revolute joints pin the parts end to end.
 * Input coordinates are pixels, scaled by 0.01 into world units. Outside commands fan out over the
 * chain in head-to-tail order: update hands each segment the direction chosen by the face methods,
 * and drawing, repositioning, bounds, filters and stopping all loop the same way. position is the
 * head's own position object.
 */
package com.taltavik.animals.snail;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.PhysicsFactory;
import com.taltavik.gamemanager.Vector3;

public class SnailBody extends GameObject {
    /**
     * Holds 1, 0 or -1 as set by the face methods, and is passed to every segment on each update.
     */
    int direction;
    int spareIndex;
    SnailPet pet;
    RayProbe head;
    RayProbe[] torso;
    RayProbe tail;
    Fixture headFixture;
    Fixture tailFixture;
    RevoluteJoint frontJoint;
    RevoluteJoint backJoint;
    PhysicsManager world;

    public SnailBody(PhysicsManager world, SnailPet snailPet, float x, float y) {
        pet = snailPet;
        // The head starts 30 pixels right of x and the tail 30 pixels left. All four torso bodies
        // start on the same point.
        Vector2 headPos = new Vector2((30 + x) * 0.01f, 0.01f * y);
        Vector2 torsoPos = new Vector2(0.01f * x, 0.01f * y);
        Vector2 tailPos = new Vector2((x - 30) * 0.01f, 0.01f * y);
        PolygonShape probeShape = new PolygonShape();
        // Half extents of 0.08 by 0.04 make each segment box 0.16 wide, the same spacing
        // resetSegments uses.
        probeShape.setAsBox(0.08f, 0.04f);
        Body headBody = PhysicsFactory.createBody(world, "snailHead", BodyDef.BodyType.DynamicBody, 0, 0, 0, true, false, false,
                new Vector2(0, 0), 0, headPos, true, true, "", null);
        // Only head and tail get ObjectData here, with this body as owner.
        ObjectData userData = new ObjectData("snailHead");
        userData.owner = this;
        headBody.setUserData(userData);
        head = new RayProbe(this, headBody, probeShape, 1);
        torso = new RayProbe[4];
        for (int i = 0; i < torso.length; i++) {
            Body torsoBody = PhysicsFactory.createBody(world, "snailTorso" + i, BodyDef.BodyType.DynamicBody, 0, 0, 0, true, false, false,
                    new Vector2(0, 0), 0, torsoPos, true, true, "", null);
            torso[i] = new RayProbe(this, torsoBody, probeShape, 0);
        }
        Body tailBody = PhysicsFactory.createBody(world, "snailTail", BodyDef.BodyType.DynamicBody, 0, 0, 0, true, false, false,
                new Vector2(0, 0), 0, tailPos, true, true, "", null);
        userData = new ObjectData("snailTail");
        userData.owner = this;
        tailBody.setUserData(userData);
        tail = new RayProbe(this, tailBody, probeShape, -1);
        // Head and tail carry a second fixture of the same shape with density 0.1. The fixture is
        // kept so setFilter can reach it.
        headFixture = head.body.createFixture(probeShape, 0.1f);
        tailFixture = tail.body.createFixture(probeShape, 0.1f);
        RevoluteJointDef jointDef = new RevoluteJointDef();
        // Each joint links the left end of bodyA to the right end of bodyB, so every later link
        // sits to the left of the one before. The same definition is reused for every joint in the
        // chain.
        jointDef.localAnchorA.set(-0.08f, 0);
        jointDef.localAnchorB.set(0.08f, 0);
        jointDef.enableLimit = false;
        jointDef.upperAngle = 1.0471976f;
        jointDef.lowerAngle = -1.0471976f;
        jointDef.bodyA = head.body;
        jointDef.bodyB = torso[0].body;
        frontJoint = (RevoluteJoint) world.world.createJoint(jointDef);
        // The joints between torso segments are created but not stored. Only the head and tail
        // joints are kept.
        for (int i = 0; i < torso.length - 1; i++) {
            jointDef.bodyA = torso[i].body;
            jointDef.bodyB = torso[i + 1].body;
            world.world.createJoint(jointDef);
        }

        jointDef.bodyA = torso[torso.length - 1].body;
        jointDef.bodyB = tail.body;

        backJoint = (RevoluteJoint) world.world.createJoint(jointDef);
        this.world = world;
        // This shares the head's vector, so the body is located wherever its head is.
        position = head.position;
    }

    public boolean faceForward() {
        direction = 1;
        return true;
    }

    public boolean faceNeutral() {
        direction = 0;
        return true;
    }

    public boolean faceBackward() {
        direction = -1;
        return true;
    }

    @Override
    public void update() {
        head.setDirection(direction);
        for (RayProbe segment : torso) {
            segment.setDirection(direction);
        }
        tail.setDirection(direction);

    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 cameraOffset) {
        head.drawWithOffset(spriteBatch, cameraOffset);
        for (RayProbe segment : torso) {
            segment.drawWithOffset(spriteBatch, cameraOffset);
        }
        tail.drawWithOffset(spriteBatch, cameraOffset);
    }

    @Override
    public void setPosition(float x, float y) {
        // Deltas are taken before the head moves, and every other segment shifts by the same
        // amount. Moving the head from (1.0, 2.0) to (1.5, 2.0) shifts each segment 0.5 in x and
        // keeps the chain's shape.
        float xDiff = x - head.position.x;
        float yDiff = y - head.position.y;
        head.setPosition(x, y);
        for (RayProbe segment : torso) {
            segment.setPosition(segment.position.x + xDiff, segment.position.y + yDiff);
        }
        tail.setPosition(xDiff + tail.position.x, yDiff + tail.position.y);
    }

    @Override
    public void onStart() {

        // Extreme seed values are replaced by the first segment's bounds. The result is the union
        // of every segment's box after each segment recomputes its own.
        bottom = Float.MAX_VALUE;
        left = Float.MAX_VALUE;
        top = -Float.MAX_VALUE;
        right = -Float.MAX_VALUE;
        head.onStart();
        left = Math.min(left, head.left);
        bottom = Math.min(bottom, head.bottom);
        right = Math.max(right, head.right);
        top = Math.max(top, head.top);
        for (RayProbe segment : torso) {
            segment.onStart();
            left = Math.min(left, segment.left);
            bottom = Math.min(bottom, segment.bottom);
            right = Math.max(right, segment.right);
            top = Math.max(top, segment.top);
        }
        tail.onStart();
        left = Math.min(left, tail.left);
        bottom = Math.min(bottom, tail.bottom);
        right = Math.max(right, tail.right);
        top = Math.max(top, tail.top);
    }

    /**
     * Straightens the chain leftward from the head, 0.16 apart, with zero rotation and zero linear
     * velocity. A head at x 3.00 puts the torso at 2.84, 2.68, 2.52 and 2.36, and the tail at
     * 2.20.
     */
    public void resetSegments() {
        head.body.setLinearVelocity(0, 0);
        Body wheel = head.body;
        Vector2 anchor = head.body.getPosition();
        wheel.setTransform(anchor, 0);
        anchor.x -= 0.16f;
        torso[0].body.setLinearVelocity(0, 0);
        torso[0].body.setTransform(anchor, 0);
        anchor.x -= 0.16f;
        torso[1].body.setLinearVelocity(0, 0);
        torso[1].body.setTransform(anchor, 0);
        anchor.x -= 0.16f;
        torso[2].body.setLinearVelocity(0, 0);
        torso[2].body.setTransform(anchor, 0);
        anchor.x -= 0.16f;
        torso[3].body.setLinearVelocity(0, 0);
        torso[3].body.setTransform(anchor, 0);
        anchor.x -= 0.16f;
        tail.body.setLinearVelocity(0, 0);
        tail.body.setTransform(anchor, 0);

    }

    /**
     * One filter goes on each segment's body fixture and on the extra head and tail fixtures.
     */
    public void setFilter(Filter filter) {
        headFixture.setFilterData(filter);
        head.bodyFixture.setFilterData(filter);
        for (RayProbe segment : torso) {
            segment.bodyFixture.setFilterData(filter);
        }
        tail.bodyFixture.setFilterData(filter);
        tailFixture.setFilterData(filter);
    }

    /**
     * Only linear velocity is cleared; positions and rotations stay as they are.
     */
    public void stopSegments() {
        head.body.setLinearVelocity(0, 0);
        for (RayProbe segment : torso) {
            segment.body.setLinearVelocity(0, 0);
        }
        tail.body.setLinearVelocity(0, 0);
    }
}
