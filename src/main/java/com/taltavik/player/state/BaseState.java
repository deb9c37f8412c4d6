/*
 * Shared base for player movement states, supplying the Box2D probes that states use to test
 * walls, ground, headroom and ledges, plus helpers for triggers and velocity. Positions stay in
 * game units and are multiplied by 0.01 before each physics query, and results come back
 * multiplied by 100. The boolean probes clear rayBlocked, start a ray cast or AABB query with this
 * object as the callback, then read the flag that reportRayFixture set. findSurfaceEdge uses the
 * separate ProbeResult raycaster instead. findLedge works on terrain colliders rather than physics
 * and needs startPoint, endPoint and platformRect assigned first.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Segment;
import com.taltavik.gamemanager.TerrainCollider;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.Screen;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.ProbeResult;
import com.taltavik.customprops.CollidableObject;

import java.util.Iterator;

public abstract class BaseState implements QueryCallback, RayCastCallback, Screen {

    /**
     * Reused by isClearAbove on every call so no rectangle is allocated per query; its contents
     * only hold until the next call.
     */
    protected final Rectangle probeRect = new Rectangle(0, 0, 0, 0);
    /**
     * Single instance handed back by clampVelocity, so a caller that keeps the result must copy it
     * before the next call.
     */
    protected final Vector3 clampedVelocity = new Vector3();
    public int stateId;
    public String stateName;
    public boolean active;
    /**
     * Written only by reportRayFixture during a cast, so each probe clears it before casting and
     * reads it afterwards.
     */
    protected boolean rayBlocked;
    /**
     * Probe rectangles read by findLedge; nothing here assigns them, so a subclass must set them
     * before findLedge runs.
     */
    protected Rectangle startPoint;
    protected Rectangle platformRect;
    protected Rectangle endPoint;
    protected boolean groundFound;
    PlayerCharacter owner;
    /**
     * Allocated per state, but getPosition here returns owner.position rather than this field.
     */
    protected Vector3 position;
    /**
     * Separate callback for findSurfaceEdge, which needs the hit point, fraction and fixture
     * rather than a yes/no flag.
     */
    ProbeResult raycaster;

    protected BaseState(int id, PlayerCharacter owner) {
        stateId = id;
        this.owner = owner;
        position = new Vector3();
        raycaster = new ProbeResult();
    }

    /**
     * Linear scan for the element nearest `to`. The array must hold at least one element, and ties
     * keep the earlier element because the comparison is strict. Example: to = 10 with {4, 13, 7}
     * gives deviations 6, 3, 3, so 13 is returned.
     */
    protected float closestValue(float to, float[] array) {
        // find smallest deviation from `to`

        int index = 0;
        float devi = Math.abs(array[0] - to);
        for (int i = 1; i < array.length; i++) {
            if (Math.abs(array[i] - to) < devi) {
                devi = Math.abs(array[i] - to);
                index = i;
            }
        }

        return array[index];
    }

    /**
     * Returns true only when none of three rays hits a blocking fixture. The first is a horizontal
     * ray from the owner to 30 units past position on the given side. The other two run along the
     * left and right edges of a 30-wide, 180-tall column offset 40 in y from position. side
     * multiplies the 30-unit offset, so 1 probes toward larger x and -1 toward smaller x.
     */
    protected boolean hasGroundAt(Vector3 position, int side) {
        Segment seg = new Segment(owner.position.x, owner.position.y,
                position.x + 30 * side, owner.position.y);

        rayBlocked = false;
        owner.level.world.rayCast(this, seg.start.x * 0.01F,
                seg.start.y * 0.01F,
                seg.end.x * 0.01F,
                seg.end.y * 0.01F);

        // A hit means something stands between the owner and the target column, so the column is
        // not tested.
        if (rayBlocked) return false;

        Rectangle r = new Rectangle(position.x + 30 * side, position.y + 40, 30, 180);

        groundFound = true;
        rayBlocked = false;

        owner.level.world.rayCast(this, r.left * 0.01F,
                r.top * 0.01F,
                r.left * 0.01F,
                r.bottom * 0.01F);

        if (rayBlocked) return false;

        // Cleared again so the right-edge result is not mixed with the left-edge one.
        rayBlocked = false;

        owner.level.world.rayCast(this, r.right * 0.01F,
                r.top * 0.01F,
                r.right * 0.01F,
                r.bottom * 0.01F);

        if (rayBlocked) return false;

        return groundFound;
    }

    protected boolean isClearAbove(Vector3 position) {
        // A crawling owner is reported clear without any query.
        if (owner.crawling) return true;

        // slice a rectangle out of the body at current position
        probeRect.set(position.x * 0.01F,
                (position.y - 10) * 0.01F,
                owner.smallBounds.getWidth() * 0.01F,
                (owner.smallBounds.getHeight() - 20) * 0.01F);

        rayBlocked = false;

        // Queries the owner's small-bounds footprint, shifted 10 units in y and shortened by 20,
        // converted to physics units.
        owner.level.world.QueryAABB(this,
                probeRect.left, probeRect.top,
                probeRect.right, probeRect.bottom);

        return !rayBlocked;
    }

    /**
     * Asks each touching trigger, in list order, to attach to the owner and stops at the first
     * that accepts, so later triggers are not tried in that call.
     */
    protected boolean touchesTrigger() {
        Iterator<CollidableObject> it = owner.touchingTriggers.listIterator();
        while (it.hasNext()) {
            if (it.next().attachTo(owner))
                return true;
        }

        return false;
    }

    /**
     * Scans every terrain collider for a ledge corner on the side given by visibilityControl:
     * positive means right, negative means left, and zero checks both, right before left for each
     * collider. Horizontal mode looks for a collider holding startPoint's bottom corner but not
     * its top on that side. Vertical mode tests endPoint first, then platformRect. The hit is
     * snapped to the nearest collider edge crossing. A later match normally replaces an earlier
     * one, except in the early returns below.
     */
    protected Vector3 findLedge(float visibilityControl, boolean horizontal) {
        // While spawnCount is positive, each call uses up one count and finds nothing, so
        // detection is held off for that many calls.
        if (owner.spawnCount > 0) {
            owner.spawnCount--;
            return null;
        }

        Iterator<TerrainCollider> it = owner.area.currentMap.terrainColliders.listIterator();

        Vector3 action = null;

        while (it.hasNext()) {
            TerrainCollider r = it.next();

            if (visibilityControl >= 0) { // facing right or moving right
                if (horizontal) { // horizontal checks
                    if (r.testPoint(startPoint.right, startPoint.bottom)
                            && !r.testPoint(startPoint.right, startPoint.top)) {
                        // On a second right-hand match, an earlier result with z of 1 cancels the
                        // search. When both sides are checked (visibilityControl 0) and the owner
                        // faces left, the earlier result is kept.
                        if (action != null) {
                            if (action.z == 1)
                                return null;

                            if (visibilityControl == 0 && owner.facing == -1) {
                                return action;
                            }
                        }

                        // X is the collider crossing at startPoint.bottom nearest the probe edge.
                        // Y is the crossing 30 units further out nearest startPoint.top, which
                        // gives the height of the ledge.
                        float finalX = closestValue(startPoint.right, r.intersectionsAtY(startPoint.bottom));
                        float finalY = closestValue(startPoint.top, r.intersectionsAtX(startPoint.right + 30));

                        action = new Vector3(finalX, finalY);
                    }
                } else { // vertical checks
                    // A collider holding the point 50 units right of the owner means the way is
                    // blocked, so no ledge is offered.
                    if (r.isPointInside(owner.position.x + 50, owner.position.y)) {
                        return null;
                    }

                    // Matches a collider that holds endPoint's left-bottom corner but neither
                    // right corner. platformRect is tried only when this fails.
                    if (r.testPoint(endPoint.left, endPoint.bottom)
                            && !r.testPoint(endPoint.right, endPoint.bottom)
                            && !r.testPoint(endPoint.right, endPoint.top)) {
                        float finalX = closestValue(endPoint.left, r.intersectionsAtY(endPoint.bottom));
                        float finalY = closestValue(endPoint.top, r.intersectionsAtX(endPoint.left));

                        action = new Vector3(finalX, finalY);

                    } else if (r.testPoint(platformRect.right, platformRect.bottom)
                            && !r.testPoint(platformRect.left, platformRect.bottom)
                            && !r.testPoint(platformRect.left, platformRect.top)) {
                        float finalX = closestValue(platformRect.right, r.intersectionsAtY(platformRect.bottom));
                        float finalY = closestValue(platformRect.top, r.intersectionsAtX(platformRect.right));

                        action = new Vector3(finalX, finalY);
                    }
                }
            }

            if (visibilityControl <= 0) {
                if (horizontal) {
                    if (r.testPoint(startPoint.left, startPoint.bottom)
                            && !r.testPoint(startPoint.left, startPoint.top)) {
                        // An earlier result tagged z = -1 makes a second left match ambiguous, so
                        // null is returned. With visibilityControl 0 and the owner facing right,
                        // the earlier result is returned instead.
                        if (action != null) {
                            if (action.z == -1)
                                return null;

                            if (visibilityControl == 0 && owner.facing == 1)
                                return action;
                        }

                        float finalX = closestValue(startPoint.left, r.intersectionsAtY(startPoint.bottom));
                        float finalY = closestValue(startPoint.top, r.intersectionsAtX(startPoint.left - 30));

                        // Left horizontal matches are tagged z = -1 so later checks can tell which
                        // side produced the stored result.
                        action = new Vector3(finalX, finalY, -1);
                    }
                } else {
                    if (r.isPointInside(owner.position.x - 50, owner.position.y)) {
                        return null;
                    }

                    if (r.testPoint(endPoint.right, endPoint.bottom)
                            && !r.testPoint(endPoint.left, endPoint.bottom)
                            && !r.testPoint(endPoint.left, endPoint.top)) {
                        float finalX = closestValue(endPoint.right, r.intersectionsAtY(endPoint.bottom));
                        float finalY = closestValue(endPoint.top, r.intersectionsAtX(endPoint.right));

                        action = new Vector3(finalX, finalY);

                    } else if (r.testPoint(platformRect.left, platformRect.bottom)
                            && !r.testPoint(platformRect.right, platformRect.bottom)
                            && !r.testPoint(platformRect.right, platformRect.top)) {
                        // In the left platform case an existing result makes the match ambiguous,
                        // and the search ends with null.
                        if (action == null) {
                            float finalX = closestValue(platformRect.left, r.intersectionsAtY(platformRect.bottom));
                            float finalY = closestValue(platformRect.top, r.intersectionsAtX(platformRect.left));

                            action = new Vector3(finalX, finalY);
                        } else
                            return null;
                    }
                }
            }
        }

        return action;
    }

    /**
     * Casts a 50-unit vertical ray from the top of smallBounds toward smaller y at the owner's x,
     * and reports true when nothing blocking is hit. Unlike the other probes, it uses the current
     * map's world rather than owner.level.world.
     */
    protected boolean hasHeadroom() {
        rayBlocked = false;

        owner.area.currentMap.world.rayCast(this,
                owner.position.x * 0.01F,
                owner.smallBounds.top * 0.01F,
                owner.position.x * 0.01F,
                (owner.smallBounds.top - 50) * 0.01F);

        return !rayBlocked;
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 vector2, Vector2 vector22, float v) {
        // A fixture blocks when its category bits share a bit with the player's mask after bit
        // value 4 is removed, so a fixture whose only category is 4 never blocks. Returning 0 ends
        // the cast at the first blocker, while returning 1 tells Box2D to continue without
        // shortening the ray.
        if ((fixture.getFilterData().categoryBits & (LevelManager.playerFilter.maskBits & ~4)) != 0) {
            rayBlocked = true;
            return 0;
        }

        return 1;
    }

    @Override
    public boolean reportFixture(Fixture fixture) {
        // Returning false tells Box2D to end an AABB query after this fixture; rayBlocked is not
        // touched here.
        return false;
    }

    public abstract void update();

    public Vector3 getPosition() {
        return owner.position;
    }

    protected abstract void draw(PolygonSpriteBatch canvas, Vector3 screenOffset);

    public abstract void enter(BaseState from);

    public abstract boolean isDone(BaseState next);

    public abstract boolean isBlockedAt(float x, float y);

    protected abstract boolean isAnimationAllowed(int id);

    /**
     * Looks ahead on the facing side for the edge of a surface. First, two clear-path rays at
     * smallBounds.bottom - 60 and smallBounds.top + 20, reaching 100 units ahead, must both miss,
     * or null is returned. Then a short ray at bottom - 20, from 15 to 50 units ahead, finds the
     * edge's x, and a vertical ray 50 units ahead finds its y. Example: facing 1 at x = 200 gives
     * clear-path rays from 215 to 300, a short ray from 215 to 250, and a vertical ray at 250.
     */
    protected Vector3 findSurfaceEdge() {
        Vector2 begin = new Vector2(owner.position.x + owner.facing * 15, owner.smallBounds.bottom - 20);
        Vector2 end = new Vector2(owner.position.x + owner.facing * 50, begin.y);

        Vector2 begin1 = new Vector2(begin.x, owner.smallBounds.bottom - 60);
        Vector2 end1 = new Vector2(owner.position.x + owner.facing * 100, begin1.y);

        raycaster.reset();
        owner.level.world.rayCast(raycaster,
                begin1.x * 0.01F, begin1.y * 0.01F,
                end1.x * 0.01F, end1.y * 0.01F);

        if (raycaster.fraction != 1)
            return null;

        // Keeps the same x span for the second clear-path test, moved to the other height.
        begin1.y = end1.y = owner.smallBounds.top + 20;

        raycaster.reset();
        owner.level.world.rayCast(raycaster,
                begin1.x * 0.01F, begin1.y * 0.01F,
                end1.x * 0.01F, end1.y * 0.01F);

        if (raycaster.fraction != 1)
            return null;


        // raycast between the platform
        Vector2 begin2 = new Vector2(end.x, owner.position.y - 10);
        Vector2 end2 = new Vector2(end.x, begin.y);

        // scale things
        {
            // The remaining casts take Vector2 arguments, so their ends are converted to physics
            // units in place here, before casting.
            begin.x *= 0.01F;
            begin.y *= 0.01F;
            end.x *= 0.01F;
            end.y *= 0.01F;

            begin2.x *= 0.01F;
            begin2.y *= 0.01F;
            end2.x *= 0.01F;
            end2.y *= 0.01F;
        }

        raycaster.reset();
        owner.level.world.rayCast(raycaster, begin, end);

        if (raycaster.fraction < 1) {
            // Copied because reset and the next cast overwrite raycaster.point.
            Vector2 edge = raycaster.point.cpy();
            // get edge;
            raycaster.reset();
            owner.level.world.rayCast(raycaster, begin2, end2);

            if (raycaster.fraction < 1) {
                Vector2 edgeTop = raycaster.point.cpy();

                // When the edge belongs to a non-static body, the spin state gets that body and
                // the grab point in the body's local frame, which stays fixed relative to the body
                // as it moves.
                if (raycaster.fixture != null && raycaster.fixture.getBody().getType() != BodyDef.BodyType.StaticBody) {
                    owner.stateSpin.platformBody = raycaster.fixture.getBody();
                    owner.stateSpin.anchorPoint = owner.stateSpin.platformBody.getLocalPoint(new Vector2(edge.x, edgeTop.y));
                }

                // Converted back from physics units to game units.
                return new Vector3(edge.x * 100.0F, edgeTop.y * 100.0F);
            }
        }

        return null;
    }

    /**
     * Keeps vy only when |vx| is at most 0.5 and |vy| is at least 1; otherwise y is set to zero.
     * Example: (0.3, 2) keeps 2, while (0.8, 2) and (0.1, 0.5) both give y = 0.
     */
    protected Vector3 clampVelocity(float vx, float vy) {
        clampedVelocity.set2D(vx, vy);

        if (Math.abs(clampedVelocity.x) > 0.5f || Math.abs(clampedVelocity.y) < 1)
            clampedVelocity.y = 0;

        return clampedVelocity;
    }
}
