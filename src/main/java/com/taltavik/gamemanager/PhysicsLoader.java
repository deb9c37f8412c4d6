/*
 * Turns string property maps from level data into Box2D objects through PhysicsFactory.
 * createPhysicsBody reads body settings and a shape description, converts degrees to radians and
 * scales coordinates by 0.01, then adds the body and its fixtures. createJointFromProperties
 * resolves two bodies by name, turns the anchors into body-local points and dispatches on the
 * joint type. The private parsers turn "(x,y)" text into floats and vectors for both paths. Bodies
 * must be created before the joints that name them, since joints look bodies up in the manager's
 * maps.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.customprops.InvisibleBody;
import com.taltavik.chain.Chain;
import com.taltavik.debug.Logger;
import com.taltavik.platform.ObjectMap;

/**
 * Helper methods that build box2d bodies, fixtures and joints from property maps.
 */

public class PhysicsLoader {
    /**
     * Builds a body and its fixtures from two maps. physicsBodyProperties supplies the body and
     * fixture settings, while props supplies the geometry (vertices) and may override the radius.
     * The "type" and "shape" keys have no default and must be present. Any shape other than
     * circle, polygon, polyBody or edge leaves the body without fixtures, and restitution is
     * always zero.
     */
    public static Body createPhysicsBody(PhysicsManager physicsManager, String name, float[] position, ObjectMap<String, String> physicsBodyProperties, ObjectMap<String, String> props) {
        Logger.log("create Phy Body: " + name);

        String type = physicsBodyProperties.get("type");
        // 0.017453292 is pi/180, so degrees become radians: an angle of 90 gives about 1.5708.
        // Float.parseFloat accepts the "0.0f" default because Java allows a trailing f.
        float angle = Float.parseFloat(physicsBodyProperties.get("angle", "0.0f")) * 0.017453292F;
        float angularDamping = Float.parseFloat(physicsBodyProperties.get("angularDamping", "0.0f"));
        float angularVelocity = Float.parseFloat(physicsBodyProperties.get("angularVelocity", "0.0f")) * 0.017453292F;
        boolean awake = Boolean.parseBoolean(physicsBodyProperties.get("awake", "true"));
        boolean allowSleep = Boolean.parseBoolean(physicsBodyProperties.get("allowSleep", "true"));
        boolean bullet = Boolean.parseBoolean(physicsBodyProperties.get("bullet", "false"));
        boolean fixedRotation = Boolean.parseBoolean(physicsBodyProperties.get("fixedRotation", "false"));
        // Velocity is stored as "x,y" text. The "0,0f" default splits into "0" and "0f", both of
        // which parse as floats.
        float linearVelocityX = Float.parseFloat(GameUtils.split(physicsBodyProperties.get("linearVelocity", "0,0f"), ",")[0]);
        float linearVelocityY = Float.parseFloat(GameUtils.split(physicsBodyProperties.get("linearVelocity", "0,0f"), ",")[1]);
        Vector2 linearVelocity = new Vector2(linearVelocityX, linearVelocityY);
        // These values build the MassData handed to the fixture call below. With no keys set, the
        // body gets mass 10 at its origin with zero rotational inertia.
        float massDataMass = Float.parseFloat(physicsBodyProperties.get("massData-mass", "10"));
        float massDataCenterX = Float.parseFloat(GameUtils.split(physicsBodyProperties.get("massData-center", "0,0"), ",")[0]);
        float massDataCenterY = Float.parseFloat(GameUtils.split(physicsBodyProperties.get("massData-center", "0,0"), ",")[1]);
        Vector2 massDataCenter = new Vector2(massDataCenterX, massDataCenterY);
        float massDataI = Float.parseFloat(physicsBodyProperties.get("massData-I", "0"));

        float linearDamping = Float.parseFloat(physicsBodyProperties.get("linearDamping", "0"));


        // Position is scaled by 0.01, so (250, 80) becomes (2.5, 0.8). The same factor applies to
        // the radius, vertices and joint lengths, keeping them all on one scale.
        Vector2 bodyPosition = GameUtils.scale(new Vector2(position[0], position[1]), 0.01F);

        MassData md = new MassData();
        md.center.set(massDataCenter);
        md.I = massDataI;
        md.mass = massDataMass;

        // Any type other than "static" or "kinematic", such as "dynamic", gives a dynamic body. A
        // missing type makes type.equals throw a NullPointerException.
        BodyDef.BodyType bodyType = BodyDef.BodyType.DynamicBody;
        if (type.equals("static"))
            bodyType = BodyDef.BodyType.StaticBody;
        else if (type.equals("kinematic"))
            bodyType = BodyDef.BodyType.KinematicBody;

        // The body is registered under name, and the whole property map becomes its custom
        // properties.
        Body physicsBdy = PhysicsFactory.createBody(physicsManager, name, bodyType, angle,
                angularDamping, angularVelocity, awake, bullet, fixedRotation, linearVelocity,
                linearDamping, bodyPosition, true,
                allowSleep, "", physicsBodyProperties);


        // Fixture settings default to density 1, zero friction and zero filter bits.
        float density = Float.parseFloat(physicsBodyProperties.get("density", "1"));

        int categoryBits = Integer.parseInt(physicsBodyProperties.get("filter-categoryBits", "0"));

        int maskBits = Integer.parseInt(physicsBodyProperties.get("filter-maskBits", "0"));

        int groupIndex = Integer.parseInt(physicsBodyProperties.get("filter-groupIndex", "0"));

        float friction = Float.parseFloat(physicsBodyProperties.get("friction", "0"));
        boolean sensor = Boolean.parseBoolean(physicsBodyProperties.get("sensor", "false"));
        String shapeType = physicsBodyProperties.get("shape");

        // the default filter is replaced by category 16384 with an empty mask
        if (categoryBits == 1 && maskBits == 65535) {
            categoryBits = 16384;
            maskBits = 0;
        }

        // The shape value selects one of three fixture builders. A missing shape throws here,
        // after the body has already been created.
        if (shapeType.equals("circle")) {

            float radius;
            // A radius in props wins over one in the body properties. The value is scaled, so "50"
            // gives 0.5.
            if (props.containsKey("radius"))
                radius = Float.parseFloat(props.get("radius")) * 0.01F;
            else
                radius = Float.parseFloat(physicsBodyProperties.get("radius")) * 0.01F;


            PhysicsFactory.createCircleFixture(physicsManager, physicsBdy, name, Vector2.Zero, radius, density, categoryBits, maskBits, groupIndex, friction, 0.0f, sensor, md, "", physicsBodyProperties);


        } else if (shapeType.equals("polygon") || shapeType.equals("polyBody")) {

            String[] polygons;
            // When the triangulate key is present (its value is not checked), the vertices hold
            // several bracketed polygons separated by "],[". Otherwise every bracket is stripped
            // and the whole text becomes one polygon.
            if (physicsBodyProperties.containsKey("triangulate")) {
                polygons = GameUtils.split(props.get("vertices"), "],[");
            } else {
                polygons = new String[1];
                polygons[0] = props.get("vertices").replace("[", "").replace("]", "");
            }

            float[][] polygonPoints = new float[polygons.length][];
            for (int i = 0; i < polygons.length; i++) {
                // Example: "[(0,0),(100,0),(0,100)]" without triangulate becomes
                // "(0,0),(100,0),(0,100)". Splitting at "),(" gives "(0,0", "100,0" and "0,100)",
                // which parse to {0,0,100,0,0,100}. The loop then scales this to {0,0,1,0,0,1}.
                polygonPoints[i] = parseFloatArray(GameUtils.split(polygons[i], "),("));
                for (int j = 0; j < polygonPoints[i].length; j++) {
                    polygonPoints[i][j] *= 0.01F;
                }
            }
            // All polygon fixtures reuse the body's name as their fixture name.
            PhysicsFactory.createPolygonFixtures(physicsManager, physicsBdy, name, polygonPoints, density, categoryBits, maskBits, groupIndex, friction, 0.0f, sensor, md, "", physicsBodyProperties);


        } else if (shapeType.equals("edge")) {
            // only the first two vertices are used
            String[] vectors = GameUtils.split(props.get("vertices"), "),(");
            // Fewer than two vertices makes edgePoints[1] throw ArrayIndexOutOfBoundsException on
            // the next call.
            Vector2[] edgePoints = parseVectors(vectors);
            for (int i = 0; i < edgePoints.length; i++) {
                edgePoints[i] = GameUtils.scale(edgePoints[i], 0.01F);
            }
            PhysicsFactory.createEdgeFixture(physicsManager, physicsBdy, name, edgePoints[0], edgePoints[1], density, categoryBits, maskBits, groupIndex, friction, 0.0f, sensor, md, "", physicsBodyProperties);
        }


        return physicsBdy;
    }


    /**
     * Builds one joint from two maps. objectMap holds the joint type, the two body names and the
     * joint settings, while objectMap1 supplies anchorA and anchorB, with anchorPosition as their
     * fallback. Angles and angular speeds arrive in degrees and lengths at the 1:100 scale. An
     * unknown jointType creates nothing, and a missing one makes type.equals throw.
     */
    public static void createJointFromProperties(PhysicsManager physicsManager, String name, float[] anchorPosition, ObjectMap<String, String> objectMap, ObjectMap<String, String> objectMap1) {
        String type = objectMap.get("jointType");
        Body bodyA = physicsManager.bodiesByName.get(objectMap.get("bodyA"));
        Body bodyB = physicsManager.bodiesByName.get(objectMap.get("bodyB"));

        float anchorDefaultX = anchorPosition[0];
        // Only the fallback anchor flips the sign of y; an explicit "x,y" anchor is used as
        // written. Both pass through LevelManager.addMapX and addMapY afterwards.
        float anchorDefaultY = -anchorPosition[1];

        String[] anchorValuesAStr = GameUtils.split(objectMap1.get("anchorA", anchorDefaultX + "," + anchorDefaultY), ",");
        float anchorValueAX = LevelManager.addMapX(Float.parseFloat(anchorValuesAStr[0]), physicsManager);
        float anchorValueAY = LevelManager.addMapY(Float.parseFloat(anchorValuesAStr[1]), physicsManager);

        Vector2 anchorA = new Vector2(anchorValueAX, anchorValueAY);

        String[] anchorValuesBStr = GameUtils.split(objectMap1.get("anchorB", anchorDefaultX + "," + anchorDefaultY), ",");
        float anchorValueBX = LevelManager.addMapX(Float.parseFloat(anchorValuesBStr[0]), physicsManager);
        float anchorValueBY = LevelManager.addMapY(Float.parseFloat(anchorValuesBStr[1]), physicsManager);
        Vector2 anchorB = new Vector2(anchorValueBX, anchorValueBY);

        // bodies not registered by name are taken from chain or invisible-body objects
        if (bodyA == null) {
            // If the name is not in objectsByName either, bodyA stays null and reaches the joint
            // factory as null.
            if (physicsManager.objectsByName.containsKey(objectMap.get("bodyA"))) {
                GameObject gameObjectA = physicsManager.objectsByName.get(objectMap.get("bodyA"));
                // Layer 6 objects are treated as Chain and layer 8 as InvisibleBody. Each receives
                // the anchor still unscaled, and any other layer leaves bodyA null.
                if (gameObjectA.layer == 6) {
                    bodyA = ((Chain) gameObjectA).getRightAnchorBody(anchorA);
                } else if (gameObjectA.layer == 8) {
                    bodyA = ((InvisibleBody) gameObjectA).toBodyPosition(anchorA);
                }
            }
        } else {
            // For a named body, the anchor becomes local: it is scaled by 0.01 and then the body
            // position is subtracted. An anchor of (300, 200) on a body at (2, 1) gives (1, 1).
            anchorA = GameUtils.subtract(GameUtils.scale(anchorA, 0.01F), bodyA.getPosition());
        }


        if (bodyB == null) {
            if (physicsManager.objectsByName.containsKey(objectMap.get("bodyB"))) {
                GameObject gameObjectB = physicsManager.objectsByName.get(objectMap.get("bodyB"));
                if (gameObjectB.layer == 6) {
                    // bodyB takes the chain's left anchor body where bodyA takes the right one,
                    // and uses InvisibleBody.toBodyOffset where bodyA uses toBodyPosition.
                    bodyB = ((Chain) gameObjectB).getLeftAnchorBody(anchorB);
                } else if (gameObjectB.layer == 8) {
                    bodyB = ((InvisibleBody) gameObjectB).toBodyOffset(anchorB);
                }
            }
        } else {
            anchorB = GameUtils.subtract(GameUtils.scale(anchorB, 0.01F), bodyB.getPosition());
        }
        // collideConnected defaults to false for every joint type.
        boolean collideConnected = Boolean.parseBoolean(objectMap.get("collideConnected", "false"));

        if (type.equals("revolute")) {
            boolean enableLimit = Boolean.parseBoolean(objectMap.get("enableLimit", "false"));
            boolean enableMotor = Boolean.parseBoolean(objectMap.get("enableMotor", "false"));
            float jointSpeed = Float.parseFloat(objectMap.get("jointSpeed", "0"));
            float lowerLimit = Float.parseFloat(objectMap.get("lowerLimit", "0"));
            float maxMotorTorque = Float.parseFloat(objectMap.get("maxMotorTorque", "0"));
            float motorSpeed = Float.parseFloat(objectMap.get("motorSpeed", "0"));
            float refAngle = Float.parseFloat(objectMap.get("refAngle", "0"));
            float upperLimit = Float.parseFloat(objectMap.get("upperLimit", "0"));

            // The limits, motor speed and reference angle are converted from degrees, so a
            // lowerLimit of -45 becomes about -0.785 radians.
            PhysicsFactory.createRevoluteJoint(physicsManager, name, bodyA, bodyB, anchorA, anchorB, collideConnected, enableLimit, enableMotor,
                    lowerLimit * 0.017453292F, maxMotorTorque, motorSpeed * 0.017453292F, refAngle * 0.017453292F, upperLimit * 0.017453292F, "", (ObjectMap) objectMap);

        } else if (type.equals("distance")) {

            // The dampingRatio key defaults to 0, as in the other joint types.
            float dampingRatio = Float.parseFloat(objectMap.get("dampingRatio", "0"));
            // The spring frequency comes from the "frequency" key. The default length of 10
            // becomes 0.1 world units after scaling.
            float frequencyHz = Float.parseFloat(objectMap.get("frequency", "0"));
            float length = Float.parseFloat(objectMap.get("length", "10"));

            PhysicsFactory.createDistanceJoint(physicsManager, name, bodyA, bodyB, anchorA, anchorB, collideConnected, dampingRatio, frequencyHz,
                    length * 0.01F, "", (ObjectMap) objectMap);


        } else if (type.equals("prismatic")) {
            boolean enableLimit = Boolean.parseBoolean(objectMap.get("enableLimit", "false"));
            boolean enableMotor = Boolean.parseBoolean(objectMap.get("enableMotor", "false"));
            // localAxisA is read unscaled as a direction. The "0,0" default gives a zero vector.
            float localAxisAX = Float.parseFloat(GameUtils.split(objectMap.get("localAxisA", "0,0"), ",")[0]);
            float localAxisAY = Float.parseFloat(GameUtils.split(objectMap.get("localAxisA", "0,0"), ",")[1]);
            Vector2 localAxisA = new Vector2(localAxisAX, localAxisAY);
            float lowerLimit = Float.parseFloat(objectMap.get("lowerLimit", "0"));
            float maxMotorForce = Float.parseFloat(objectMap.get("maxMotorForce", "0"));
            float motorSpeed = Float.parseFloat(objectMap.get("motorSpeed", "0"));
            float refAngle = Float.parseFloat(objectMap.get("refAngle", "0"));
            float upperLimit = Float.parseFloat(objectMap.get("upperLimit", "0"));

            // The prismatic translation limits are scaled by 0.01, like distance and rope
            // lengths.
            PhysicsFactory.createPrismaticJoint(physicsManager, name, bodyA, bodyB, anchorA, anchorB, localAxisA, collideConnected,
                    enableLimit, enableMotor, lowerLimit * 0.01F, maxMotorForce, motorSpeed,
                    refAngle * 0.017453292F, upperLimit * 0.01F, "", (ObjectMap) objectMap);

        } else if (type.equals("wheel")) {
            float dampingRatio = Float.parseFloat(objectMap.get("dampingRatio", "0"));
            boolean enableMotor = Boolean.parseBoolean(objectMap.get("enableMotor", "false"));
            float frequencyHz = Float.parseFloat(objectMap.get("frequency", "0"));
            float localAxisAX = Float.parseFloat(GameUtils.split(objectMap.get("localAxisA", "0,0"), ",")[0]);
            float localAxisAY = Float.parseFloat(GameUtils.split(objectMap.get("localAxisA", "0,0"), ",")[1]);
            Vector2 localAxisA = new Vector2(localAxisAX, localAxisAY);
            float maxMotorTorque = Float.parseFloat(objectMap.get("maxMotorTorque", "0"));
            float motorSpeed = Float.parseFloat(objectMap.get("motorSpeed", "0"));

            // Only the motor speed is converted from degrees; the spring and torque values pass
            // through as given.
            PhysicsFactory.createWheelJoint(physicsManager, name, bodyA, bodyB, anchorA, anchorB, localAxisA, collideConnected, enableMotor,
                    maxMotorTorque, motorSpeed * 0.017453292F, dampingRatio, frequencyHz, "", (ObjectMap) objectMap);

        } else if (type.equals("rope")) {
            float maxLength = Float.parseFloat(objectMap.get("length", "0"));

            // A missing length gives a rope with a maximum length of 0.
            PhysicsFactory.createRopeJoint(physicsManager, name, bodyA, bodyB, anchorA, anchorB, collideConnected, maxLength * 0.01F, "", (ObjectMap) objectMap);

        } else if (type.equals("motor")) {
            float maxForce = Float.parseFloat(objectMap.get("maxForce", "0"));
            float maxTorque = Float.parseFloat(objectMap.get("maxTorque", "0"));
            float correctionFactor = Float.parseFloat(objectMap.get("correctionFactor", "0"));

            // The motor joint takes no anchors, so the anchors computed above are not passed on.
            PhysicsFactory.createMotorJoint(physicsManager, name, bodyA, bodyB, collideConnected, maxForce, maxTorque, "", (ObjectMap) objectMap);

        } else if (type.equals("weld")) {

            float dampingRatio = Float.parseFloat(objectMap.get("dampingRatio", "0"));
            float frequencyHz = Float.parseFloat(objectMap.get("frequency", "0"));
            float refAngle = Float.parseFloat(objectMap.get("refAngle", "0"));

            // Only the reference angle is converted from degrees; the spring values pass through
            // unchanged.
            PhysicsFactory.createWeldJoint(physicsManager, name, bodyA, bodyB, anchorA, anchorB, collideConnected, refAngle * 0.017453292F, dampingRatio, frequencyHz, "", (ObjectMap) objectMap);

        } else if (type.equals("friction")) {

            float maxForce = Float.parseFloat(objectMap.get("maxForce", "0"));
            float maxTorque = Float.parseFloat(objectMap.get("maxTorque", "0"));

            // The force and torque caps pass through unscaled.
            PhysicsFactory.createFrictionJoint(physicsManager, name, bodyA, bodyB, anchorA, anchorB, collideConnected, maxForce, maxTorque, "", (ObjectMap) objectMap);

        }
    }


    /**
     * Strips every round and square bracket, splits on commas and parses the first two parts after
     * trimming, so " (1.5, 2)" yields {1.5, 2}. Extra parts are ignored, and fewer than two
     * throws.
     */
    private static float[] parseFloatPair(final String str) {
        String[] floats = GameUtils.split(str
                .replace("(", "")
                .replace(")", "")
                .replace("[", "")
                .replace("]", "")
                , ",");

        float[] values = new float[]{Float.parseFloat(floats[0].trim()), Float.parseFloat(floats[1].trim())};
        return values;
    }

    /**
     * Turns each "x,y" fragment into a new Vector2, keeping the input order.
     */
    private static Vector2[] parseVectors(final String[] vectors) {
        Vector2[] result = new Vector2[vectors.length];
        for (int i = 0; i < vectors.length; i++) {
            float[] floats = parseFloatPair(vectors[i]);
            result[i] = new Vector2(floats[0], floats[1]);
        }
        return result;
    }

    /**
     * Flattens the pairs into x0,y0,x1,y1 and so on. Three fragments give a six-element array, the
     * flat layout that createPolygonFixtures passes to PolygonShape.set.
     */
    private static float[] parseFloatArray(final String[] vectors) {
        float[] result = new float[vectors.length * 2];

        for (int i = 0; i < vectors.length; i++) {
            float[] floats = parseFloatPair(vectors[i]);
            result[i * 2] = floats[0];
            result[i * 2 + 1] = floats[1];
        }
        return result;
    }
}
