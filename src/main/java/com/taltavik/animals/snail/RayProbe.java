/*
 * Keeps a snail body segment turned to the surface under it by casting Box2D rays from a polygon
 * of end points that moves and turns with the body. Each update casts the rays and tilts the body
 * towards the hit surface's normal. It then either pins the segment to the velocity of the owner
 * head's locked fixture while the owner's direction is 0, or restores gravity. reportRayFixture
 * fills the hit fields that castRays reads after every cast, which is why reset runs before each
 * cast.
 */
package com.taltavik.animals.snail;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.Shape;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.Vector3;

public class RayProbe extends PhysicsActor implements RayCastCallback {

    /**
     * Nearest hit of the latest cast, written by reportRayFixture; reset sets these to null and
     * the fraction to 1.
     */
    public float hitFraction;
    public Vector2 hitPoint, hitNormal;
    public Fixture hitFixture;
    public Fixture bodyFixture;
    Polygon probePolygon;
    float pushSpeed = 2f;
    /**
     * A value of 1 or -1 mirrors the probe polygon; 0 skips the forward and side rays, leaving
     * only the centre ray.
     */
    private int side;
    int direction;
    /**
     * Fixture hit by the centre ray; followed while the owner stands still
     */
    private Fixture lockedFixture;
    /**
     * Surface tangent from the last centre or side hit; starts as (1, 0) and keeps its value when
     * every ray misses.
     */
    private Vector2 pushDirection;
    private SnailBody owner;

    public RayProbe(SnailBody owner, Body body, Shape shape, int side) {
        bodyFixture = body.createFixture(shape, 0.1f);
        bodyFixture.setFilterData(LevelManager.enemyFilter);
        bodyFixture.setRestitution(0.0f);

        this.body = body;

        this.side = side;
        this.owner = owner;
        pushDirection = new Vector2(1, 0);

        position = new Vector3();

        // Ray end points of the probe, mirrored by side
        probePolygon = new Polygon();
        // Three rays in body-local metres: forward along x away from the centre, centre up along
        // y, and side across x at the centre ray's midpoint height.
        probePolygon.setVertices(new float[]{
                (side * (2 / 25f)), 0,
                (side * (4 / 25f)), 0,
                0, (1 / 25f),
                0, (3 / 25f),
                (side * 2 * (1 / 25f)), (2 / 25f),
                (side * -2 * (1 / 25f)), (2 / 25f)

        });
    }

    float angle2;

    @Override
    public void update() {
        castRays();
        angle2 = body.getAngle();
        // Applies a force of 0.1 along the body's local up axis, since -sin(pi - a) equals
        // -sin(a).
        body.applyForceToCenter((float) -Math.sin(Math.PI - angle2) * 0.1f,
                (float) Math.cos(angle2) * 0.1f, true);
        angle2 *= 57.29578f;

        if (owner.direction == 0) {
            body.setGravityScale(0.0f);
            Vector2 position = new Vector2(0, 0);
            // While the owner stands still, gravity is off and the segment copies the velocity of
            // the head's locked fixture, so it rides a moving surface; with no locked fixture it
            // stops.
            if (owner.head.lockedFixture != null)
                position = owner.head.lockedFixture.getBody().getLinearVelocity();
            body.setLinearVelocity(position.x, position.y);


        } else {
            body.setGravityScale(1.0f);
        }

        position.x = body.getPosition().x * 100;
        position.y = body.getPosition().y * 100;
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch batch, Vector3 cameraPosition) {
    }

    /**
     * update runs first so the cast uses the new direction; 1 pushes along pushDirection, -1
     * against it, and any other value or a missed cast leaves the velocity unchanged.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        update();
        if (hitFixture != null) {
            if (direction == 1) {
                body.setLinearVelocity(pushDirection.x * pushSpeed, pushDirection.y * pushSpeed);
            } else if (direction == -1) {
                body.setLinearVelocity(-pushDirection.x * pushSpeed, -pushDirection.y * pushSpeed);
            }
        }
    }

    @Override
    public void beginContact(Contact contact, Fixture a, Fixture b) {
    }

    @Override
    public void onStart() {
        left = position.x - 15f;
        bottom = position.y - 15f;
        right = position.x + 15f;
        top = position.y + 15f;
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        // Categories 0x41 are ignored, category 512 ends the cast
        if ((fixture.getFilterData().categoryBits & 0x41) != 0) {
            return -1;
        } else if (fixture.getFilterData().categoryBits == 512) {
            // Returning 0 ends the cast, and the hit fields keep whatever an earlier report
            // stored.
            owner.pet.facing = 0;
            return 0;
        } else {
            hitFixture = fixture;
            hitPoint = point;
            hitNormal = normal;
            hitFraction = fraction;
            // Returning the fraction clips the ray there, so each later report is closer and the
            // stored hit ends up as the nearest one.
            return fraction;
        }
    }

    /**
     * Folds once by 360: 270 becomes -90, and any input in [-540, 540] lands in [-180, 180].
     */
    public static float normalizeAngle(float angle) {
        if (angle > 180) {
            angle -= 360;
        } else if (angle < -180) angle += 360;
        return angle;
    }

    public void reset() {
        hitFixture = null;
        hitPoint = null;
        hitNormal = null;
        hitFraction = 1f;
    }

    private void castRays() {
        Vector2 position = body.getPosition();
        probePolygon.setPosition(position.x, position.y);
        probePolygon.setRotation(body.getAngle() * 57.29578f);
        float[] verts = probePolygon.getTransformedVertices();

        reset();
        if (side != 0 && side == direction) {
            owner.world.world.rayCast(this, verts[0], verts[1], verts[2], verts[3]);
        }

        if (hitFixture != null) {
            // difference holds the whole turns that normalizeAngle removed; for example, -400
            // folds to -40 with a difference of -360.
            float originalAngle = -body.getAngle() * 57.29578f;
            float angle1 = normalizeAngle(originalAngle);
            float difference = originalAngle - angle1;
            // Surface angle in degrees from the hit normal: a floor normal (0, 1) has an angle of
            // 90 and gives 0, and the fold keeps the result in [-90, 89].
            angle2 = -hitNormal.angle() + 90;
            if (angle2 > 89) angle2 -= 180;
            else if (angle2 < -90) angle2 += 180;
            angle2 = normalizeAngle(angle2 - angle1);
            // The angle is taken relative to the body's angle, then forced positive for side 1 and
            // negative for side -1.
            if (side == 1 && angle2 < 0) angle2 += 180;
            else if (side == -1 && angle2 > 0) angle2 -= 180;

            // The closer the hit, the more the body turns towards the surface
            angle2 = angle2 * (1 - hitFraction) + angle1;
            // Example: a 40 degree turn with hitFraction 0.25 gives 30 plus angle1.
            angle2 = normalizeAngle(angle2);
            angle2 += Math.abs(difference);

            body.setTransform(body.getPosition(), -angle2 * 0.017453292f);
        } else {
            // Forward ray missed or was skipped; a probe facing its own direction resets
            // owner.spareIndex.
            if (side == direction) {
                owner.spareIndex = 0;
            }
            // Forward ray missed: try the centre ray, then the side ray
            lockedFixture = null;
            reset();
            owner.world.world.rayCast(this, verts[4], verts[5], verts[6], verts[7]);
            if (hitFixture != null) {
                // Rotating the normal 90 degrees counter-clockwise gives the tangent, so normal
                // (0, 1) yields (-1, 0).
                pushDirection.set(-hitNormal.y, hitNormal.x);
                // Only the centre ray sets lockedFixture; it was cleared above, so a miss leaves
                // it null.
                lockedFixture = hitFixture;
            } else if (side != 0) {
                reset();
                owner.world.world.rayCast(this, verts[8], verts[9], verts[10], verts[11]);
                if (hitFixture != null) {
                    pushDirection.set(-hitNormal.y, hitNormal.x);
                }
            }
        }
    }
}
