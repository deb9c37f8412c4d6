/*
 * Drives the player's crawl. Each update moves the player by the horizontal input at a fixed crawl
 * speed and picks a forward, backward or idle crawl animation from the velocity measured along
 * facing, and it requests idle whenever the owner's crawling flag was not set again since the last
 * update. A foot-level probe rectangle follows the player, and findLedge tests its lower corners
 * against the map's terrain colliders. A ledge in the direction of travel hands the player to the
 * grab-edge state in climb-down mode. The body collides with nothing while crawling, and isDone
 * restores the player filter only for the transitions it accepts.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.TerrainCollider;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

import java.util.Iterator;

public class DuckState extends BaseState {
    /**
     * Multiplied by the input direction, so full input asks for a horizontal velocity of 2.
     */
    private final float crawlSpeed = 2;
    int animDuckForward = PlatformService.computeHash("duckCrawlForward");
    int animDuckBackward = PlatformService.computeHash("duckCrawlBackward");
    int animDuckIdle = PlatformService.computeHash("duckIdle");

    protected DuckState(final PlayerCharacter player) {
        super(12, player);
        // The probe is 64 by 25, and findLedge tests its corners; update moves it to the player's
        // x and small-bounds bottom before each search.
        endPoint = new Rectangle(owner.position.x, owner.position.y, 64, 25);
    }

    public void update() {
        if (!owner.crawling) {
            owner.setState(owner.stateIdle);
        }
        endPoint.setPosition(owner.position.x, owner.smallBounds.bottom);
        // position.x serves as the direction of travel here; with zero input no ledge search runs.
        if (position.x != 0) {
            Vector3 ledge = findLedge(Math.signum(position.x), false);
            if (ledge != null) {
                // hasGroundAt gets the direction from the player toward the ledge, and the player
                // is turned the other way: with the player at x 260 and a ledge at 300, the check
                // uses 1 and facing becomes -1.
                if (this.hasGroundAt(ledge, (int) -Math.signum(owner.position.x - ledge.x))) {
                    owner.setFacing((int) Math.signum(owner.position.x - ledge.x));
                    this.owner.stateGrabEdge.edgePos = ledge;
                    // Setting isFacingRight to true selects the climb-down path in
                    // GrabEdgeState.enter and its entry slide toward hangEdgePos.
                    this.owner.stateGrabEdge.isFacingRight = true;
                    owner.setState(this.owner.stateGrabEdge);
                }
                // Any found ledge ends this update here, so that frame applies no crawl velocity
                // or animation and does not clear crawling.
                return;
            }
        }
        // A new velocity is requested only while horizontal speed is under 0.8, so a faster body
        // is not cut to crawl speed at once.
        if (Math.abs(owner.bodyVelocity.x) < 0.8f) {
            owner.setVelocity(crawlSpeed * position.x, 0);
        }
        // Velocity projected on facing: positive means crawling forward, and the ±0.001 band
        // treats tiny drift as standing still.
        float vOnX = owner.bodyVelocity.x * owner.facing;
        if (vOnX > 0.001) {
            owner.playAnimation(this.animDuckForward, false, -1);
        } else if (vOnX < -0.001) {
            owner.playAnimation(this.animDuckBackward, false, -1);
        } else {
            owner.playAnimation(this.animDuckIdle, false, -1);
        }
        // The flag is cleared on every update, so whatever sets it must set it again before the
        // next update, or the player is sent to idle.
        owner.crawling = false;
    }

    protected void draw(final PolygonSpriteBatch spriteBatch, final Vector3 cameraOffset) {
    }

    protected Vector3 findLedge(float lookingLeft, boolean startcheck) {
        Vector3 rightLedge = null;
        Vector3 leftLedge = null;
        Vector3 ledge = null;
        // While spawnCount is positive, each call spends one tick and finds nothing;
        // GrabEdgeState.isDone sets it to 15 when a grab ends toward id 4 or 11.
        if (owner.spawnCount > 0) {
            owner.spawnCount--;
        } else {
            Iterator<TerrainCollider> iterator = owner.area.currentMap.terrainColliders.listIterator();
            while (iterator.hasNext()) {
                TerrainCollider collider = iterator.next();
                if (collider.testPoint(endPoint.right, endPoint.bottom) && !collider.testPoint(endPoint.right, endPoint.top)) {
                    rightLedge = new Vector3(closestValue(endPoint.right, collider.intersectionsAtY(endPoint.bottom)), closestValue(endPoint.top, collider.intersectionsAtX(endPoint.right + 30)));
                }
                if (collider.testPoint(endPoint.left, endPoint.bottom) && !collider.testPoint(endPoint.left, endPoint.top)) {
                    leftLedge = new Vector3(closestValue(endPoint.left, collider.intersectionsAtY(endPoint.bottom)), closestValue(endPoint.top, collider.intersectionsAtX(endPoint.left - 30)));
                }
            }
            // A ledge is returned only when exactly one side found one: the right ledge for a
            // direction of -1, the left one for 1. When both sides or neither side found a ledge,
            // the result is null.
            if (leftLedge != rightLedge) {
                if (leftLedge == null && lookingLeft == -1.0F) {
                    ledge = rightLedge;
                } else if (rightLedge == null && lookingLeft == 1.0F) {
                    ledge = leftLedge;
                }
            }
        }
        return ledge;
    }

    public boolean isBlockedAt(float x, float y) {
        return false;
    }

    /**
     * Only requests 1, 2 and 3 are accepted while crawling.
     */
    protected boolean isAnimationAllowed(int Id) {
        switch (Id) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    public void enter(BaseState fromState) {
        if (owner.bodyVelocity.x != 0) {
            owner.playAnimation(owner.bodyVelocity.x * owner.facing > 0 ? this.animDuckForward : this.animDuckBackward, false, -1);
        } else {
            owner.playAnimation(this.animDuckIdle, false, -1);
        }
        // Zero category and mask bits take the body fixture out of all collisions while crawling.
        Filter f = new Filter();
        f.maskBits = 0;
        f.categoryBits = 0;
        owner.bodyFixture.setFilterData(f);
    }

    public boolean isDone(final BaseState toState) {
        // 7 and 10 are the ids that GrabEdgeState and DieState pass to their base constructor. Any
        // other target is refused, and the empty filter stays in place.
        if (toState.stateId == 1 || toState.stateId == 7 || toState.stateId == 10) {
            owner.bodyFixture.setFilterData(LevelManager.playerFilter);
            return true;
        }
        return false;
    }

    public void onAnimationFinished(final int animId) {
    }

    public void onAnimationEvent(final int eventId, final float param1, final String param2) {
    }
}
