/*
 * Wraps the libGDX Box2D creation calls. Each method fills a definition object from its arguments,
 * then either asks the world held by the PhysicsManager to build a body or joint, or asks the
 * given body to build fixtures. It attaches an ObjectData holding the name and custom properties
 * as user data, and records the result in one of the manager's name maps. Fixtures are keyed by
 * the owning body's name, a '>' and the fixture name. That key needs the body's user data to be an
 * ObjectData, so bodies must come from createBody before any fixture is added. Joints are keyed by
 * jointData, '>' and the name.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.FrictionJointDef;
import com.badlogic.gdx.physics.box2d.joints.MotorJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.debug.Logger;
import com.taltavik.platform.ObjectMap;

/**
 * Helper methods to add a body and attach fixtures and joints to it.
 */

public class PhysicsFactory {

    /**
     * Two pools of reusable vectors that stay null until initScratchVectors fills them.
     */
    private static Vector2[] scratchVectorsA;
    private static Vector2[] scratchVectorsB;

    /**
     * Six fixed colours, one per category name, each an alias of an RgbaColor constant.
     */
    public static final RgbaColor categoryOne = RgbaColor.GREEN;
    public static final RgbaColor categoryTwo = RgbaColor.BLUE;
    public static final RgbaColor categoryThree = RgbaColor.RED;
    public static final RgbaColor categoryFour = RgbaColor.MAROON;
    public static final RgbaColor categoryFive = RgbaColor.LIGHT_GRAY;
    public static final RgbaColor categorySix = RgbaColor.BLACK;


    /**
     * Allocates 100 vectors in each scratch array, with B sized to match A. Calling it again
     * replaces both arrays with fresh vectors.
     */
    public static void initScratchVectors() {
        scratchVectorsA = new Vector2[100];
        scratchVectorsB = new Vector2[scratchVectorsA.length];
        for (int i = 0; i < scratchVectorsA.length; i++) {
            scratchVectorsA[i] = new Vector2();
            scratchVectorsB[i] = new Vector2();
        }
    }


    /**
     Creates a body in the world and registers it under its name.
     */
    public static Body createBody(PhysicsManager physicsManager, final String name, BodyDef.BodyType bodyType,
                                  float angle, float angularDamping, float angularVelocity, boolean awake, boolean bullet,
                                  boolean fixedRotation, Vector2 linearVelocity, float linearDamping, Vector2 position, boolean active,
                                  boolean allowSleep, String bodyData, ObjectMap customProperties) {

        // A null velocity becomes zero, so callers may pass null. Position has no such fallback
        // and must not be null, because bdef.position.set would throw.
        if (linearVelocity == null)
            linearVelocity = new Vector2(0, 0);


        BodyDef bdef = new BodyDef();
        bdef.type = bodyType;
        bdef.angle = angle;
        bdef.angularDamping = angularDamping;
        bdef.angularVelocity = angularVelocity;
        bdef.awake = awake;
        bdef.bullet = bullet;
        bdef.fixedRotation = fixedRotation;
        // set copies the components into the def's own vectors, so later changes to the caller's
        // linearVelocity or position vectors do not reach the def.
        bdef.linearVelocity.set(linearVelocity);
        bdef.linearDamping = linearDamping;
        bdef.position.set(position);
        bdef.allowSleep = allowSleep;

        Body body = physicsManager.world.createBody(bdef);
        // The ObjectData user data carries the body name. Every fixture method below reads it back
        // through a cast to build its map key, so it has to be in place before any fixture is
        // added.
        body.setUserData(new ObjectData(name, customProperties));
        // Registers the body under its plain name. The loader's joint code finds bodyA and bodyB
        // through this same map, so bodies must be registered before joints that name them.
        physicsManager.bodiesByName.put(name, body);


        Logger.log("Added body: " + name, (short) 64);


        return body;
    }

    /**
     * Builds one circle fixture with its density, filter, friction, restitution and sensor flag.
     */
    public static Fixture createCircleFixture(PhysicsManager physicsManager, Body body, final String name, Vector2 center, float radius,
                                              float density, int categoryBits, int maskBits, int groupIndex, float friction, float restitution,
                                              boolean sensor, MassData massData, String fixtureData, ObjectMap customProperties) {
        FixtureDef fdef = new FixtureDef();
        CircleShape shape = new CircleShape();
        {
            // The centre is relative to the body origin. The loader passes Vector2.Zero, so the
            // circle sits on the body's position.
            shape.setRadius(radius);
            shape.setPosition(center);
        }

        fdef.shape = shape;
        fdef.density = density;
        // Each cast keeps the low 16 bits of the int: 65535 becomes -1 (all bits set), while 16384
        // stays 16384.
        fdef.filter.categoryBits = (short) categoryBits;
        fdef.filter.maskBits = (short) maskBits;
        fdef.filter.groupIndex = (short) groupIndex;
        fdef.friction = friction;
        fdef.restitution = restitution;
        fdef.isSensor = sensor;

        body.setMassData(massData);
        Fixture fixture = body.createFixture(fdef);
        fixture.setUserData(new ObjectData(name, customProperties));
        // Key example: a body "crate" with a fixture "crate" gives "crate>crate". The cast throws
        // ClassCastException if the body's user data is not an ObjectData.
        physicsManager.fixturesByName.put(((ObjectData) body.getUserData()).name + ">" + name, fixture);

        // The log line starts with fixtureData. The loader passes an empty string, so its messages
        // begin with ">".
        Logger.log("Added Fixture: " + fixtureData + ">" + ((ObjectData) body.getUserData()).name + ">" + name, (short) 64);

        return fixture;
    }

    /**
     * Builds one fixture per entry of points, each entry a flat x,y array such as {0,0, 1,0, 0,1}
     * for a triangle. A single FixtureDef and PolygonShape serve every pass, and only the vertices
     * change between passes. All fixtures share the filter, friction, restitution, sensor flag,
     * name and custom properties. An empty points array yields an empty result without touching
     * the body's fixtures.
     */
    public static Fixture[] createPolygonFixtures(PhysicsManager physicsManager, Body body, String name, float[][] points, float density, int categoryBits, int maskBits, int groupIndex, float friction, float restitution, boolean sensor, MassData massData, String fixtureData, ObjectMap customProperties) {
        FixtureDef fdef = new FixtureDef();
        PolygonShape shape = new PolygonShape();

        fdef.shape = shape;
        fdef.density = density;
        fdef.filter.categoryBits = (short) categoryBits;
        fdef.filter.maskBits = (short) maskBits;
        fdef.filter.groupIndex = (short) groupIndex;
        fdef.friction = friction;
        fdef.restitution = restitution;
        fdef.isSensor = sensor;

        body.setMassData(massData);

        Fixture fixtures[] = new Fixture[points.length];
        for (int i = 0; i < fixtures.length; i++) {
            // Replaces the previous vertices on the shared shape. createFixture copies the shape
            // as it stands, so fixtures made earlier keep their own outlines.
            shape.set(points[i]);
            fixtures[i] = body.createFixture(fdef);
            fixtures[i].setUserData(new ObjectData(name, customProperties));
            physicsManager.fixturesByName.put(((ObjectData) body.getUserData()).name + ">" + name, fixtures[i]);
            Logger.log("Added Fixture: " + ((ObjectData) body.getUserData()).name + ">" + name, (short) 64);
        }
        return fixtures;
    }

    /**
     * Builds one line-segment fixture from v1 to v2 in body coordinates. It uses the same filter
     * casting, user data and body-name key as the circle fixture.
     */
    public static Fixture createEdgeFixture(PhysicsManager physicsManager, Body body, final String name, Vector2 v1, Vector2 v2, float density, int categoryBits, int maskBits, int groupIndex, float friction, float restitution, boolean sensor, MassData massData, String fixtureData, ObjectMap customProperties) {

        FixtureDef fdef = new FixtureDef();
        EdgeShape shape = new EdgeShape();
        {
            shape.set(v1, v2);
        }
        fdef.shape = shape;
        fdef.density = density;
        fdef.filter.categoryBits = (short) categoryBits;
        fdef.filter.maskBits = (short) maskBits;
        fdef.filter.groupIndex = (short) groupIndex;
        fdef.friction = friction;
        fdef.restitution = restitution;
        fdef.isSensor = sensor;
        body.setMassData(massData);
        Fixture fixture = body.createFixture(fdef);
        fixture.setUserData(new ObjectData(name, customProperties));

        // The key is again the body name, '>' and the fixture name, e.g. "ground>ground" when the
        // loader names both the same.
        physicsManager.fixturesByName.put(((ObjectData) body.getUserData()).name + ">" + name, fixture);
        Logger.log("Added Fixture: " + fixtureData + ">" + ((ObjectData) body.getUserData()).name + ">" + name, (short) 64);

        return fixture;
    }


    /**
     * Pins bodyA and bodyB at their local anchors so they can rotate relative to each other. All
     * angle arguments and motorSpeed are taken as radians, since the loader converts from degrees
     * before calling. The limits apply only when enableLimit is true, and the motor only when
     * enableMotor is true.
     */
    public static Joint createRevoluteJoint(PhysicsManager physicsManager, final String name, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, boolean collideConnected,
                                            boolean enableLimit, boolean enableMotor, float lowerAngle, float maxMotorTorque, float motorSpeed, float referenceAngle, float upperAngle, String jointData, ObjectMap<Object, Object> customProperties) {

        RevoluteJointDef rdef = new RevoluteJointDef();
        rdef.bodyA = bodyA;
        rdef.bodyB = bodyB;
        rdef.localAnchorA.set(localAnchorA);
        rdef.localAnchorB.set(localAnchorB);
        rdef.collideConnected = collideConnected;
        rdef.enableLimit = enableLimit;
        rdef.enableMotor = enableMotor;
        rdef.lowerAngle = lowerAngle;
        rdef.maxMotorTorque = maxMotorTorque;
        rdef.motorSpeed = motorSpeed;
        rdef.referenceAngle = referenceAngle;
        rdef.upperAngle = upperAngle;

        // The world builds the joint from the def, so bodyA and bodyB must already be bodies of
        // this world.
        Joint joint = physicsManager.world.createJoint(rdef);
        joint.setUserData(new ObjectData(name, customProperties));

        // With the empty jointData the loader passes, a joint named "hinge" is stored as ">hinge".
        physicsManager.jointsByName.put(jointData + ">" + name, joint);

        return joint;
    }


    /**
     * Holds the two anchor points length world units apart. frequencyHz and dampingRatio make the
     * link springy, while a frequency of zero gives a rigid rod in Box2D.
     */
    public static Joint createDistanceJoint(PhysicsManager physicsManager, final String name, Body bodyA, Body bodyB,
                                            Vector2 localAnchorA, Vector2 localAnchorB, boolean collideConnected,
                                            float dampingRatio, float frequencyHz, float length, String jointData,
                                            ObjectMap<Object, Object> customProperties) {


        DistanceJointDef jd = new DistanceJointDef();
        jd.bodyA = bodyA;
        jd.bodyB = bodyB;
        jd.localAnchorA.set(localAnchorA);
        jd.localAnchorB.set(localAnchorB);
        jd.collideConnected = collideConnected;
        jd.dampingRatio = dampingRatio;
        jd.frequencyHz = frequencyHz;
        jd.length = length;

        Joint joint = physicsManager.world.createJoint(jd);
        joint.setUserData(new ObjectData(name, customProperties));

        // Joints use jointData rather than a body name as the key prefix, so two joints with the
        // same name and jointData share one key.
        physicsManager.jointsByName.put(jointData + ">" + name, joint);
        Logger.log("Added Joint: " + jointData + ">" + name, (short) 64);

        return joint;
    }


    /**
     * Lets bodyB slide along localAxisA, expressed in bodyA's frame. The lower and upper
     * translations are distances along that axis in world units and only limit motion when
     * enableLimit is true. maxMotorForce caps the motor driving motorSpeed when enableMotor is
     * true.
     */
    public static Joint createPrismaticJoint(PhysicsManager physicsManager, final String name, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB,
                                             Vector2 localAxisA, boolean collideConnected, boolean enableLimit, boolean enableMotor,
                                             float lowerTranslation, float maxMotorForce, float motorSpeed, float referenceAngle,
                                             float upperTranslation, String jointData, ObjectMap<Object, Object> customProperties) {


        PrismaticJointDef def = new PrismaticJointDef();
        def.bodyA = bodyA;
        def.bodyB = bodyB;
        def.localAnchorA.set(localAnchorA);
        def.localAnchorB.set(localAnchorB);
        def.localAxisA.set(localAxisA);
        def.collideConnected = collideConnected;
        def.enableLimit = enableLimit;
        def.enableMotor = enableMotor;
        def.lowerTranslation = lowerTranslation;
        def.maxMotorForce = maxMotorForce;
        def.motorSpeed = motorSpeed;
        def.referenceAngle = referenceAngle;
        def.upperTranslation = upperTranslation;


        Joint joint = physicsManager.world.createJoint(def);
        joint.setUserData(new ObjectData(name, customProperties));

        physicsManager.jointsByName.put(jointData + ">" + name, joint);
        Logger.log("Added Joint: " + jointData + ">" + name, (short) 64);

        return joint;
    }


    /**
     * Combines a spring along localAxisA with free rotation of bodyB. frequencyHz and dampingRatio
     * tune the spring, and the motor turns bodyB at motorSpeed radians per second, up to
     * maxMotorTorque.
     */
    public static Joint createWheelJoint(PhysicsManager physicsManager, final String name, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB,
                                         Vector2 localAxisA, boolean collideConnected, boolean enableMotor, float maxMotorTorque, float motorSpeed,
                                         float dampingRatio, float frequencyHz, String jointData, ObjectMap<Object, Object> customProperties) {


        WheelJointDef def = new WheelJointDef();
        def.bodyA = bodyA;
        def.bodyB = bodyB;
        def.localAnchorA.set(localAnchorA);
        def.localAnchorB.set(localAnchorB);
        def.localAxisA.set(localAxisA);
        def.collideConnected = collideConnected;
        def.enableMotor = enableMotor;
        def.maxMotorTorque = maxMotorTorque;
        def.motorSpeed = motorSpeed;
        def.dampingRatio = dampingRatio;
        def.frequencyHz = frequencyHz;


        Joint joint = physicsManager.world.createJoint(def);
        joint.setUserData(new ObjectData(name, customProperties));

        physicsManager.jointsByName.put(jointData + ">" + name, joint);
        Logger.log("Added Joint: " + jointData + ">" + name, (short) 64);

        return joint;
    }


    /**
     * Caps the distance between the two anchors at maxLength without pushing them apart. The
     * loader divides the length by 100 before it arrives.
     */
    public static Joint createRopeJoint(PhysicsManager physicsManager, final String name, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, boolean collideConnected, float maxLength, String jointData, ObjectMap<Object, Object> customProperties) {


        RopeJointDef def = new RopeJointDef();
        def.bodyA = bodyA;
        def.bodyB = bodyB;
        def.localAnchorA.set(localAnchorA);
        def.localAnchorB.set(localAnchorB);
        def.collideConnected = collideConnected;
        def.maxLength = maxLength;

        Joint joint = physicsManager.world.createJoint(def);
        joint.setUserData(new ObjectData(name, customProperties));


        physicsManager.jointsByName.put(jointData + ">" + name, joint);
        Logger.log("Added Joint: " + jointData + ">" + name, (short) 64);


        return joint;
    }


    /**
     * Drives bodyB toward its offset from bodyA using at most maxForce and maxTorque. No anchors
     * or offsets are set here, so the def's default offsets apply.
     */
    public static Joint createMotorJoint(PhysicsManager physicsManager, final String name, Body bodyA, Body bodyB, boolean collideConnected, float maxForce, float maxTorque, String jointData, ObjectMap<Object, Object> customProperties) {

        MotorJointDef def = new MotorJointDef();
        def.bodyA = bodyA;
        def.bodyB = bodyB;
        def.collideConnected = collideConnected;
        def.maxForce = maxForce;
        def.maxTorque = maxTorque;

        Joint joint = physicsManager.world.createJoint(def);
        joint.setUserData(new ObjectData(name, customProperties));

        physicsManager.jointsByName.put(jointData + ">" + name, joint);
        Logger.log("Added Joint: " + jointData + ">" + name, (short) 64);

        return joint;
    }

    /**
     * Fixes the bodies together at the anchors, holding referenceAngle (radians) between them. A
     * non-zero frequencyHz with dampingRatio softens the weld in Box2D.
     */
    public static Joint createWeldJoint(PhysicsManager physicsManager, final String name, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, boolean collideConnected, float referenceAngle, float dampingRatio, float frequencyHz, String jointData, ObjectMap<Object, Object> customProperties) {

        WeldJointDef def = new WeldJointDef();
        def.bodyA = bodyA;
        def.bodyB = bodyB;
        def.localAnchorA.set(localAnchorA);
        def.localAnchorB.set(localAnchorB);
        def.collideConnected = collideConnected;
        def.dampingRatio = dampingRatio;
        def.frequencyHz = frequencyHz;
        def.referenceAngle = referenceAngle;

        Joint joint = physicsManager.world.createJoint(def);
        joint.setUserData(new ObjectData(name, customProperties));

        physicsManager.jointsByName.put(jointData + ">" + name, joint);
        Logger.log("Added Joint: " + jointData + ">" + name, (short) 64);

        return joint;
    }

    /**
     * Resists relative motion of the two bodies, up to maxForce for translation and maxTorque for
     * rotation.
     */
    public static Joint createFrictionJoint(PhysicsManager physicsManager, final String name, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, boolean collideConnected, float maxForce, float maxTorque, String jointData, ObjectMap<Object, Object> customProperties) {

        FrictionJointDef def = new FrictionJointDef();
        def.bodyA = bodyA;
        def.bodyB = bodyB;
        def.localAnchorA.set(localAnchorA);
        def.localAnchorB.set(localAnchorB);
        def.collideConnected = collideConnected;
        def.maxForce = maxForce;
        def.maxTorque = maxTorque;

        Joint joint = physicsManager.world.createJoint(def);
        joint.setUserData(new ObjectData(name, customProperties));

        physicsManager.jointsByName.put(jointData + ">" + name, joint);
        Logger.log("Added Joint: " + jointData + ">" + name, (short) 64);

        return joint;
    }

}
