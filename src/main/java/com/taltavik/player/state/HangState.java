/*
 * Lets the player hang on a chain of linked bodies. On entry the body stops colliding, is pulled
 * from its entry position onto currentEdge's link, and is then tied to that link's body with a
 * revolute joint. While attached, full vertical input changes links by destroying the joint,
 * lerping the player between the two link bodies and reattaching. Horizontal input pushes the body
 * and drives swing animations and sounds. Up input at the top link can hand over to the grab-edge
 * state, and down input at the last link requests idle. isDone removes the joint, marks the chain
 * recovering and restores the player filters.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Joint;
import com.taltavik.chain.ChainLink;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PhysicsFactory;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

public class HangState extends BaseState
{
    public static final int animInAirSwingRight;
    public static final int animHangRopeIdle;
    public static final int animRopeClimbUp;
    public static final int animRopeClimbDown;
    public static final int animHangRopeIdleEnd;
    public static final int animSwingLeft;
    public static final int animSwingRight;
    public static final int animSwingLeftToRight;
    public static final int animSwingRightToLeft;
    /**
     * Joins the player body to currentEdge's body; it is null while a swap lerp runs and after
     * isDone.
     */
    Joint hangJoint;
    /**
     * Progress of the entry pull from initialPos onto currentEdge: enter sets it to 0, and
     * pullToward adds 0.1 per update up to 1.
     */
    float transitionProgress;
    Vector3 startPos;
    Vector3 endPos;
    float swapProgress;
    /**
     * The link the player hangs on, which must be set before entry because pullToward and
     * attachToEdge read it; targetEdge holds the neighbour during a swap.
     */
    ChainLink currentEdge;
    ChainLink targetEdge;
    Vector3 anchorPos;
    Vector3 initialPos;
    /**
     * False until the joint exists for currentEdge; cleared again after each swap so the next
     * update reattaches.
     */
    boolean hasAttached;
    float climbStep;

    HangState(final PlayerCharacter playerCharacter) {
        super(5, playerCharacter);
        hasAttached = false;
        climbStep = 0.1f;
        stateName = "Hang";
        // The probe is 125 by 50 and placed 50 units below the player; update repositions it
        // before searching for a ledge at the top of the chain.
        startPoint = new Rectangle(owner.position.x, owner.position.y - 50.0f, 125.0f, 50.0f);
    }

    @Override
    protected boolean hasHeadroom() {
        return true;
    }

    @Override
    public void update() {
        // Each update runs one of three phases: the pull onto the link, a single attach, or
        // attached behaviour.
        if (transitionProgress != 1.0f) {
            transitionProgress = pullToward(transitionProgress);
        }
        else if (!hasAttached) {
            attachToEdge(currentEdge);
            hasAttached = true;
        }
        else {
            // attachToEdge sets density to 0.01, and the first attached update sets it back to
            // bodyFixtureDef.density whenever surfaceFriction differs from it.
            if (owner.surfaceFriction != owner.bodyFixtureDef.density) {
                owner.setDensity(owner.bodyFixtureDef.density);
            }
            if (targetEdge != null) {
                // swapEdge starts this at 0.01 and each update adds 0.01, so a link change lasts
                // about 99 updates.
                swapProgress = (float) (swapProgress + 0.01);
                swapProgress = ((swapProgress > 1.0f) ? 1.0f : swapProgress);
                Vector2 worldPos = currentEdge.body.getPosition();
                // Link positions are in physics units. 0.17 is added to y, the same offset as
                // anchor1 in attachToEdge, and both coordinates are scaled by 100, so a body at
                // (3.0, 2.0) gives (300, 217).
                startPos = new Vector3(worldPos.x, worldPos.y + 0.17f);
                startPos.x *= 100.0f;
                startPos.y *= 100.0f;
                worldPos = targetEdge.body.getPosition();
                endPos = new Vector3(worldPos.x, worldPos.y + 0.17f);
                endPos.x *= 100.0f;
                endPos.y *= 100.0f;
                final float lx = GameUtils.lerp(startPos.x, endPos.x, swapProgress);
                final float ly = GameUtils.lerp(startPos.y, endPos.y, swapProgress);
                // When the swap ends, the target becomes currentEdge and hasAttached is cleared,
                // so the next update creates the joint on the new link.
                if (swapProgress == 1.0f) {
                    currentEdge = targetEdge;
                    targetEdge = null;
                    hasAttached = false;
                    if (position.y == 0.0f) {
                        if (currentEdge.nextLink == null) {
                            owner.playAnimation(HangState.animHangRopeIdleEnd, false, -1);
                        }
                        else {
                            owner.playAnimation(HangState.animHangRopeIdle, false, -1);
                        }
                    }
                }
                owner.setPosition(lx, ly);
                owner.playerBody.setLinearVelocity(0.0f, 0.0f);
            }
            else {
                // With no input, the idle variant depends on whether currentEdge is the last link.
                if (position.x == 0.0f && position.y == 0.0f && owner.skeletonPart.animIndex != HangState.animHangRopeIdle) {
                    if (currentEdge.nextLink == null) {
                        owner.playAnimation(HangState.animHangRopeIdleEnd, false, -1);
                    }
                    else {
                        owner.playAnimation(HangState.animHangRopeIdle, false, -1);
                    }
                }
                // Only full vertical input moves along the chain: up toward previousLink, down
                // toward nextLink.
                if (Math.abs(position.y) == 1.0f) {
                    if (position.y > 0.0f) {
                        // At the top link, up input looks for a ledge. If one is found, the player
                        // faces it and enters the grab-edge state in hanging mode with isGrabbing
                        // false, which lets that state start a climb-up.
                        if (currentEdge.previousLink == null) {
                            startPoint.setPosition(owner.position.x, owner.position.y - 50.0f);
                            final Vector3 ledge = findLedge(0.0f, true);
                            if (ledge != null) {
                                owner.setFacing((ledge.x > owner.position.x) ? 1 : -1);
                                owner.stateGrabEdge.edgePos = ledge;
                                owner.stateGrabEdge.isGrabbing = false;
                                owner.setState(owner.stateGrabEdge);
                                return;
                            }
                        }
                        else {
                            swapEdge(currentEdge.previousLink);
                            owner.playAnimation(HangState.animRopeClimbUp, false, -1);
                            owner.surfaceSound.setSurface("chainClimb");
                            owner.surfaceSound.playEvent(3, 0.0f, null);
                        }
                    }
                    else if (currentEdge.nextLink == null) {
                        owner.setState(owner.stateIdle);
                        return;
                    }
                    else {
                        swapEdge(currentEdge.nextLink);
                        owner.playAnimation(HangState.animRopeClimbDown, false, -1);
                        owner.surfaceSound.setSurface("chainClimb");
                        owner.surfaceSound.playEvent(3, 0.0f, null);
                    }
                }
                // Horizontal input pushes the body with a force of 0.08 per unit of input,
                // swinging it on the joint.
                owner.playerBody.applyForceToCenter(0.08f * position.x, 0.0f, true);
                final int curAnim = owner.skeletonPart.animIndex;
                // From idle, the swing right or left loop plays depending on input relative to
                // facing. Input reversing a running swing plays the one-shot transition, which
                // onAnimationFinished follows with the opposite loop.
                if (position.x != 0.0f) {
                    if (curAnim != HangState.animHangRopeIdle && curAnim != HangState.animHangRopeIdleEnd) {
                        if (curAnim != HangState.animSwingRightToLeft || curAnim != HangState.animSwingLeftToRight) {
                            if (curAnim == HangState.animSwingRight && position.x * owner.facing < 0.0f) {
                                owner.playAnimation(HangState.animSwingRightToLeft, false, 1);
                                owner.surfaceSound.setSurface("chainSwing");
                                owner.surfaceSound.playEvent(3, 0.0f, null);
                            }
                            else if (curAnim == HangState.animSwingLeft && position.x * owner.facing > 0.0f) {
                                owner.playAnimation(HangState.animSwingLeftToRight, false, 1);
                                owner.surfaceSound.setSurface("chainSwing");
                                owner.surfaceSound.playEvent(3, 0.0f, null);
                            }
                        }
                    }
                    else {
                        owner.playAnimation((position.x * owner.facing > 0.0f) ? HangState.animSwingRight : HangState.animSwingLeft, false, -1);
                        owner.surfaceSound.setSurface("chainSwing");
                        owner.surfaceSound.playEvent(3, 0.0f, null);
                    }
                }
                else if (curAnim != HangState.animHangRopeIdle && curAnim != HangState.animRopeClimbUp && curAnim != HangState.animRopeClimbDown && curAnim != HangState.animInAirSwingRight) {
                    if (currentEdge.nextLink == null) {
                        owner.playAnimation(HangState.animHangRopeIdleEnd, false, -1);
                    }
                    else {
                        owner.playAnimation(HangState.animHangRopeIdle, false, -1);
                    }
                }
            }
        }
    }

    /**
     * 0.1 is added before the lerp, so the first pull frame is already 10% of the way there; the
     * returned value is clamped to 1 so update can test for completion.
     */
    private float pullToward(float p) {
        p += 0.1f;
        final float lx = GameUtils.lerp(initialPos.x, currentEdge.position.x, p);
        final float ly = GameUtils.lerp(initialPos.y, currentEdge.position.y, p);
        owner.setPosition(lx, ly);
        return ((p > 1.0f) ? 1.0f : p);
    }

    protected void draw(final PolygonSpriteBatch spriteBatch, final Vector3 pos) {
    }

    public boolean isBlockedAt(final float x, final float y) {
        return false;
    }

    protected boolean isAnimationAllowed(final int Id) {
        return false;
    }

    public void enter(final BaseState fromState) {
        // The body collides with nothing while the player hangs; isDone restores the player filter.
        Filter filter = owner.bodyFixture.getFilterData();
        filter.maskBits = 0;
        owner.bodyFixture.setFilterData(filter);
        // Plays once; onAnimationFinished then switches to the idle or idle-end loop.
        owner.playAnimation(HangState.animInAirSwingRight, false, 1);
        owner.surfaceSound.setSurface("chainClimb");
        owner.surfaceSound.playEvent(4, 0.0f, null);
        hasAttached = false;
        targetEdge = null;
        // Start point of the pull onto currentEdge.
        initialPos = new Vector3(owner.position);
        transitionProgress = 0.0f;
    }

    public boolean isDone(final BaseState toState) {
        // The transition is refused for target id 2, and for id 4 unless horizontal input is
        // exactly ±1. For example, id 4 with input 0 is refused, while with input 1 it is accepted
        // and the player faces right.
        if (toState.stateId != 2 && (toState.stateId != 4 || Math.abs(position.x) == 1.0f)) {
            if (hangJoint != null) {
                currentEdge.body.getWorld().destroyJoint(hangJoint);
            }
            hangJoint = null;
            // The chain is marked recovering, and both the body and sensor fixtures get the player
            // filter back.
            currentEdge.chain.recovering = true;
            owner.bodyFixture.setFilterData(LevelManager.playerFilter);
            owner.sensorFixture.setFilterData(LevelManager.playerFilter);
            if (position.x != 0.0f) {
                owner.setFacing((position.x > 0.0f) ? 1 : -1);
            }
            return true;
        }
        return false;
    }

    void attachToEdge(final ChainLink edge) {
        currentEdge = edge;
        // anchor1 carries the 0.17 y offset that update adds back to link positions during swaps.
        final Vector2 anchor1 = new Vector2(0.0f, -0.17f);
        final Vector2 anchor2 = new Vector2(0.0f, 0.0f);
        if (owner.surfaceFriction != 0.01f) {
            owner.setDensity(0.01f);
        }
        hangJoint = PhysicsFactory.createRevoluteJoint(owner.area.currentMap, "PlayerHangJoint", owner.playerBody, edge.body, anchor1, anchor2, false, false, false, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, "", null);
        // Copy of the link position at attach time.
        anchorPos = new Vector3(edge.position);
    }

    private void swapEdge(final ChainLink node) {
        // Ignored when there is no neighbour, when the target is the same link, or when there is
        // no joint, which also blocks a second swap while one is running.
        if (node == null || currentEdge.equals(node) || hangJoint == null) {
            return;
        }
        // The joint is destroyed so the player body can be placed freely during the swap lerp.
        node.body.getWorld().destroyJoint(hangJoint);
        hangJoint = null;
        targetEdge = node;
        swapProgress = 0.01f;
    }

    public void onAnimationFinished(final int animId) {
        if (animId == HangState.animSwingLeftToRight) {
            owner.playAnimation(HangState.animSwingRight, false, -1);
        }
        else if (animId == HangState.animSwingRightToLeft) {
            owner.playAnimation(HangState.animSwingLeft, false, -1);
        }
        else if (animId == HangState.animInAirSwingRight) {
            // The entry swing hands over to the idle-end loop on the last link and to the plain
            // idle loop elsewhere.
            owner.playAnimation((currentEdge.nextLink == null) ? HangState.animHangRopeIdleEnd : HangState.animHangRopeIdle, false, -1);
        }
    }

    public void onAnimationEvent(final int eventId, final float param1, final String param2) {
    }

    static {
        animInAirSwingRight = PlatformService.computeHash("inAirSwingRight");
        animHangRopeIdle = PlatformService.computeHash("hangRopeIdle");
        animRopeClimbUp = PlatformService.computeHash("ropeClimbUp");
        animRopeClimbDown = PlatformService.computeHash("ropeClimbDown");
        animHangRopeIdleEnd = PlatformService.computeHash("hangRopeIdle_end");
        animSwingLeft = PlatformService.computeHash("swingLeft");
        animSwingRight = PlatformService.computeHash("swingRight");
        animSwingLeftToRight = PlatformService.computeHash("swingLeftToRight");
        animSwingRightToLeft = PlatformService.computeHash("swingRightToLeft");
    }
}
