/*
 * Moves the rat along terrain edges, with side 1 to 4 naming the face it is on. isBlockedAt turns
 * input into facingLeft and inputState. Each update, stepGrab and resolveSegment slide a cursor
 * along activeSegment, and at an end vertex enterSegment either switches edges on the same
 * orientation or queues a corner animation with nextSide, targetSegment and targetPos. While
 * pendingAnim is nonzero the cursor is frozen and renderPos blends toward targetPos;
 * onAnimationFinished then commits the corner and sets transitionPending for the next update.
 * isAnimationAllowed either swaps to the opposite face or calls launchFromPipe, which pushes the
 * body off and switches to the idle state.
 */
package com.taltavik.animals.rat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.debug.Logger;
import com.taltavik.player.state.BaseState;
import com.taltavik.terrain.Edge;
import com.taltavik.terrain.Terrain;
import com.taltavik.terrain.Vertex;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

/**
 * Sides 1 to 4 use dirLeft, dirUp, dirRight and dirDown as move direction.
 * Edge orientation 1 runs along x, orientation 2 along y.
 */
public class RatStateGrabPipe extends RatBaseState {

    int animClimbStand = PlatformService.getAnimationId("climbStand2");
    int animWalk  = PlatformService.getAnimationId("walk");

    /**
     * The two corner animations: pendingAnim holds one of them while a side change is queued, and
     * onAnimationFinished recognises them to commit it.
     */
    int animStandToClimbUp = PlatformService.getAnimationId("standToClimbUp2");
    int animStandToClimbDown = PlatformService.getAnimationId("standToClimbDown2");
    /**
     * Zero means no corner is queued; any other value stops cursor movement in update and makes
     * isBlockedAt and isAnimationAllowed ignore input.
     */
    int pendingAnim;
    /**
     * Set by onAnimationFinished and cleared by the next update after it advances the animator.
     */
    boolean transitionPending;

    /**
     * Cursor units added per update while input is held; no delta time is applied, so this is a
     * per-frame speed.
     */
    private float  grabSpeed = 3.0f;
    float stepX = 0, stepY = 0;
    /**
     * The last (px, py) seen by isBlockedAt, used to ignore a repeat of the same input and by
     * isAnimationAllowed to choose a launch direction; isDone resets both to 0.
     */
    private float lastInputX = 0, lastInputY = 0;

    /**
     * RatStateJump stores here the Terrain that owns the edge it hands over.
     */
    public Terrain currentSegment;

    /**
     * syncPipeInput assigns these by reference to rat.moveDirection, and launchFromPipe adds that
     * vector to cursor to push the rat off the edge.
     */
    private Vector3 dirLeft = new Vector3(-20, 0);
    private Vector3 dirUp = new Vector3(0, -20);
    private Vector3 dirRight = new Vector3(20, 0);
    private Vector3 dirDown = new Vector3(0, 20);


    /**
     * activeSegment is the edge the cursor is clamped to; targetSegment holds the edge of a queued
     * corner until onAnimationFinished promotes it and sets this back to null.
     */
    public Edge activeSegment;
    public Edge targetSegment;
    /**
     * nextSide is nonzero only while a corner is queued.
     */
    public int side;
    public int nextSide;
    /**
     * 1 while a direction along the active edge is held, 0 once input returns to (0,0); only
     * isBlockedAt sets it to 1.
     */
    public int inputState;
    /**
     * Its meaning depends on side, so every switch to the opposite face also negates it to keep
     * the rat moving the same way on screen.
     */
    public boolean facingLeft;

    /**
     * cursor is the logical position on the edge. renderPos is what getPosition returns, equal to
     * cursor except while blending into a corner. targetPos is the landing point on the next edge.
     */
    public Vector3 cursor = new Vector3();
    private Vector3 renderPos = new Vector3();
    private Vector3 targetPos = new Vector3();

    public int getPendingAnim() {
        return pendingAnim;
    }

    public RatStateGrabPipe(RatPlayer rat) {
        super(20, rat);
        stateName = "RatStateGrabPipe";
    }

    /**
     * With input held, moves cursor by grabSpeed along the edge's axis, with the sign set by side
     * and facingLeft, and lets resolveSegment(1) clamp it and handle corners; otherwise
     * resolveSegment(0) only sets the stand animation. Example: side 2 with facingLeft false takes
     * cursor.x from 100 to 97.
     */
    private void stepGrab(int inputValue) {
        // Run every frame so skeleton flips and moveDirection follow side changes made by
        // onAnimationFinished or isAnimationAllowed.
        syncPipeInput();

        // Pressed
        if(inputValue == 1) {
            switch (side) {
                case 1: cursor.y += facingLeft ? -grabSpeed : grabSpeed; break;
                case 2: cursor.x += facingLeft ? grabSpeed : -grabSpeed; break;
                case 3: cursor.y += facingLeft ? grabSpeed : -grabSpeed; break;
                case 4: cursor.x += facingLeft ? -grabSpeed : grabSpeed; break;
            }
            // move and resolve corner
            resolveSegment(1);
            if (nextSide != 0) return;
        }

        // Idle
        else {
            resolveSegment(0);
        }
    }

    /**
     * Sets skeleton flips and rat.moveDirection from side and facingLeft; any side outside 1 to 4
     * changes nothing.
     */
    private void syncPipeInput() {
        switch (side) {
            case 1:
                rat.owner.skeleton.skeleton.setFlipY(facingLeft);
                rat.owner.skeleton.skeleton.setFlipX(false);
                rat.moveDirection=dirLeft;
                break;
            case 2:
                rat.owner.skeleton.skeleton.setFlipY(true);
                rat.owner.skeleton.skeleton.setFlipX(!facingLeft);
                rat.moveDirection=dirUp;
                break;
            case 3:
                rat.owner.skeleton.skeleton.setFlipX(true);
                rat.owner.skeleton.skeleton.setFlipY(!facingLeft);
                rat.moveDirection=dirRight;
                break;
            case 4:
                rat.owner.skeleton.skeleton.setFlipX(facingLeft);
                rat.owner.skeleton.skeleton.setFlipY(false);
                rat.moveDirection = dirDown;
                break;

        }
    }

    /**
     * Lerp factor from 0 to 1 for the corner blend in update.
     */
    float blendTime;
    /**
     * isDone writes this back to rat.moveDirection. enter captures the incoming direction here,
     * and some launches overwrite it with dirDown.
     */
    private Vector3 savedAnim;

    /**
     * Runs each frame. It either blends toward a queued corner or steps along the edge, then
     * places the rat at cursor with zero velocity; only renderPos shows the blend.
     */
    public void update() {
        super.update();

        Logger.log(side+" : DIRECTION");

        // Kept true on every frame of grabbing; isDone sets it back to false.
        rat.lab.canJump = true;
        // Reset each frame so renderPos equals cursor unless the blend below overrides it.
        renderPos.set2D(cursor.x, cursor.y);

        /* Align the player to the edges */
        if (pendingAnim != 0) {

            // Starts the corner animation once: blendTime resets only when the owner is not
            // already playing it.
            if (rat.owner.animIndex != pendingAnim) {
                blendTime = 0;
                rat.setOwnerState(pendingAnim, false, 1);
            }

            stepX = stepY = 0;
            renderPos.x = GameUtils.lerp(cursor.x, targetPos.x, blendTime);
            renderPos.y = GameUtils.lerp(cursor.y, targetPos.y, blendTime);
            // blendTime rises by 0.03 per frame and is capped at 1 after 34 steps. Example:
            // cursor.x 100, targetPos.x 130 and blendTime 0.5 give renderPos.x 115.
            blendTime += 0.03f;
            blendTime = blendTime > 1 ? 1 : blendTime;
        } else {
            stepGrab(inputState);

        }
        // cursor does not move during the blend; it jumps to targetPos only in
        // onAnimationFinished.
        rat.setPosition(cursor.x, cursor.y);

        //zero out linear velocity
        rat.petBody.setLinearVelocity(0, 0);
        // After onAnimationFinished has moved the cursor onto the new edge, the animator is advanced three
        // extra frames right away.
        if (transitionPending) {
            // advance the animator three frames after a corner transition
            rat.owner.update();
            rat.owner.update();
            rat.owner.update();
            transitionPending = false;
        }
    }
    /**
     * With isMoving 1, clamps cursor between the bounds that the active edge's vertices report for
     * the current side. If the cursor sits exactly on an end, it tries that vertex's neighbours in
     * the listed order and enters only the first one present. Last, it chooses stand at an end and
     * walk elsewhere. With isMoving 0 it only sets the stand animation.
     */
    private void resolveSegment(int isMoving) {

        if (isMoving == 1) {

            // Handle current segment boundaries
            float startX = activeSegment.startVertex.getExitX(side);
            float startY = activeSegment.startVertex.getExitY(side);

            float endX = activeSegment.endVertex.getEntryX(side);
            float endY = activeSegment.endVertex.getEntryY(side);

            // A cursor that steps past a bound is snapped onto it, which makes the exact equality
            // tests below hold at edge ends.
            cursor.x = cursor.x < startX ? startX : cursor.x;
            cursor.x = cursor.x > endX ? endX : cursor.x;
            cursor.y = cursor.y < startY ? startY : cursor.y;
            cursor.y = cursor.y > endY ? endY : cursor.y;

            //pick the correct vertex
            Vertex vertex = activeSegment.pickVertex(cursor, side, facingLeft);

            if(vertex != null) {

                // Horizontal edges handle only sides 2 and 4, and vertical edges only sides 1 and
                // 3; any other side passes through unchanged.
                if (activeSegment.orientation == 1 && (cursor.x == startX || cursor.x == endX))
                   switch (side) {
                       case 2:
                           // Example: at an end on side 2 with no right neighbour, facingLeft
                           // false and an upper neighbour, this enters firstEdge with direction 1.
                           if (vertex.rightNeighbor != null)
                               enterSegment(vertex, vertex.secondEdge, 2);
                           else if (!facingLeft && vertex.upperNeighbor != null)
                               enterSegment(vertex, vertex.firstEdge, 1);
                           else if (facingLeft && vertex.thirdEdge != null)
                               enterSegment(vertex, vertex.thirdEdge, 3);
                           else if (vertex.leftNeighbor != null)
                               enterSegment(vertex, vertex.fourthEdge, 4);
                           break;

                       case 4:
                           if (vertex.leftNeighbor != null)
                               enterSegment(vertex, vertex.fourthEdge, 4);
                           else if (facingLeft && vertex.upperNeighbor != null)
                               enterSegment(vertex, vertex.firstEdge, 1);
                           else if (!facingLeft && vertex.thirdEdge != null)
                               enterSegment(vertex, vertex.thirdEdge, 3);
                           else if (vertex.rightNeighbor != null)
                               enterSegment(vertex, vertex.secondEdge, 2);
                           break;
                   }


                else if (activeSegment.orientation == 2 && (cursor.y == startY || cursor.y == endY))
                    switch (side) {

                        case 1:
                            if (vertex.upperNeighbor != null)
                                enterSegment(vertex, vertex.firstEdge, 1);
                            else if (!facingLeft && vertex.leftNeighbor != null)
                                enterSegment(vertex, vertex.fourthEdge, 4);
                            else if (facingLeft && vertex.rightNeighbor != null)
                                enterSegment(vertex, vertex.secondEdge, 2);
                            else if (vertex.lowerNeighbor != null)
                                enterSegment(vertex, vertex.thirdEdge, 3);
                            break;

                        case 3:
                            if (vertex.lowerNeighbor != null)
                                enterSegment(vertex, vertex.thirdEdge, 3);
                            else if (!facingLeft && vertex.rightNeighbor != null)
                                enterSegment(vertex, vertex.secondEdge, 2);
                            else if (facingLeft && vertex.leftNeighbor != null)
                                enterSegment(vertex, vertex.fourthEdge, 4);
                            else if (vertex.upperNeighbor != null)
                                enterSegment(vertex, vertex.firstEdge, 1);
                            break;
                    }
            }

            // Uses the bounds of the edge that was active before any enterSegment call, so the
            // first frame on a new same-orientation edge still chooses stand.
            if ((activeSegment.orientation == 1 && (cursor.x == startX || cursor.x == endX))
                    || (activeSegment.orientation == 2 && (cursor.y == startY || cursor.y == endY)))
                rat.owner.setAnimation(animClimbStand, false, -1);
            else
                rat.setOwnerState(animWalk, false, -1);

        } else rat.setOwnerState(animClimbStand, false, -1);


    }

    /**
     * When the orientation differs, it derives nextSide from direction and facingLeft, chooses the
     * corner animation, may cancel it, and clamps cursor into the new edge's bounds for nextSide
     * to get targetPos; nothing moves until onAnimationFinished. With the same orientation, it
     * only switches activeSegment.
     */
    private void enterSegment(Vertex vertex, Edge edge, int direction) {

            //we move to a new side
            if (edge.orientation != activeSegment.orientation) {
                switch (direction) {
                    case 1: nextSide = !facingLeft ? 2 : 4; break; //top
                    case 2: nextSide = facingLeft ? 1 : 3; break; //right
                    case 3: nextSide = !facingLeft ? 4 : 2; break; //bottom
                    case 4: nextSide = !facingLeft ? 1 : 3; break; //left
                }
                // True for a step of +1 around the cycle 1, 2, 3, 4, 1. Example: 4 to 1 gives -3
                // (up), 2 to 3 gives 1 (up), 3 to 2 gives -1 (not up).
                boolean upTransition = (nextSide - side == 1) || (nextSide - side == -3);

                // facingLeft swaps which animation an up or a non-up step plays.
                pendingAnim = upTransition ?
                        (facingLeft ? animStandToClimbDown : animStandToClimbUp) :
                        (facingLeft ? animStandToClimbUp : animStandToClimbDown);

                // Only the down animation can be cancelled: it is refused when the vertex has
                // either of two edges chosen by side and upTransition, and any side outside 1 to 4
                // always refuses it.
                if (pendingAnim == animStandToClimbDown) {
                    boolean valid = true;
                    switch (side) {
                        case 1:
                            if (upTransition) {
                                if (vertex.firstEdge != null || vertex.secondEdge != null)
                                    valid = false;
                            } else {
                                if (vertex.firstEdge != null || vertex.fourthEdge != null)
                                    valid = false;
                            }
                            break;
                        case 2:
                            if (upTransition) {
                                if (vertex.secondEdge != null
                                        || vertex.thirdEdge != null)
                                    valid = false;
                            } else {
                                if (vertex.secondEdge != null
                                        || vertex.firstEdge != null)
                                    valid = false;
                            }
                            break;
                        case 3:
                            if (upTransition) {
                                if (vertex.thirdEdge != null
                                        || vertex.fourthEdge != null)
                                    valid = false;
                            } else {
                                if (vertex.thirdEdge != null
                                        || vertex.secondEdge != null)
                                    valid = false;
                            }
                            break;
                        case 4:
                            if (upTransition) {
                                if (vertex.fourthEdge != null
                                        || vertex.firstEdge != null)
                                    valid = false;
                            } else {
                                if (vertex.fourthEdge != null
                                        || vertex.thirdEdge != null)
                                    valid = false;
                            }
                            break;
                        default:
                            valid = false;
                            break;
                    }
                    // Clearing nextSide and pendingAnim keeps the rat on the current edge as if
                    // there were no corner.
                    if (!valid) {
                        //abort every form of transition
                        nextSide = 0;
                        pendingAnim = 0;
                        stepY = 0;
                        stepX = 0;
                        return;
                    }
                }

                // Calculate target position on the NEW edge for alignment
                float startX = edge.startVertex.getExitX(nextSide);
                float startY = edge.startVertex.getExitY(nextSide);

                float endX = edge.endVertex.getEntryX(nextSide);
                float endY = edge.endVertex.getEntryY(nextSide);

                // Starting from cursor makes the landing point the closest position on the new
                // edge within its bounds.
                targetPos.set2D(cursor.x, cursor.y);

                targetPos.x = targetPos.x < startX ? startX : targetPos.x;
                targetPos.x = targetPos.x > endX ? endX : targetPos.x;
                targetPos.y = targetPos.y < startY ? startY : targetPos.y;
                targetPos.y = targetPos.y > endY ? endY : targetPos.y;

                // activeSegment stays the same, so update keeps clamping to the old edge until the
                // animation finishes.
                targetSegment = edge;
            }

            //turn the corner in the same side
            else {
                // This is an exact float comparison, so the switch only happens when clamping has
                // put cursor exactly on the vertex.
                if (vertex.position.x == cursor.x && vertex.position.y == cursor.y)
                    activeSegment = edge;

            }

    }

    /**
     * Called with the raw input axes, and always returns true. Input equal to the previous call is
     * ignored, and (0,0) clears inputState. While a corner is pending, new nonzero input is only
     * stored in lastInputX and lastInputY.
     */
    @Override
    public boolean isBlockedAt(float px, float py) {

        log(px + ", " + py);

        //ignore repeated inputs
        if(lastInputX != px || lastInputY != py) {

            lastInputX = px;
            lastInputY = py;
            if (px == 0 && py == 0)
                inputState = 0;
            else if (pendingAnim == 0) {
                //facing direction
                if (px != 0 && activeSegment.orientation == 1) {
                    //we move on top or bottom surface
                    if (side == 2)
                        facingLeft = px > 0;
                    else
                        facingLeft = px < 0;
                    inputState = 1;
                } else if (py != 0 && activeSegment.orientation == 2){
                    //we move on left or right side
                    if (side == 1)
                        facingLeft = py > 0;
                    else
                        facingLeft = py < 0;
                    inputState = 1;
                }

                // Applies at once the flip that depends on facingLeft, matching what syncPipeInput
                // does on the next update.
                switch (side) {
                    case 1:
                        rat.owner.skeleton.skeleton.setFlipY(facingLeft);
                        break;
                    case 2:
                        rat.owner.skeleton.skeleton.setFlipX(!facingLeft);
                        break;
                    case 3:
                        rat.owner.skeleton.skeleton.setFlipY(!facingLeft);
                        break;
                    case 4:
                        rat.owner.skeleton.skeleton.setFlipX(facingLeft);
                        break;
                }
            }
        }
        return true;
    }

    @Override
    protected void draw(PolygonSpriteBatch ps, Vector3 cam) {
    }

    /**
     * Acts only when no corner is pending; otherwise it returns true without doing anything. Ids 1
     * to 4 either swap to the opposite face (1 with 3, 2 with 4, negating facingLeft) or call
     * launchFromPipe. Id 14 only swaps. Any other id returns false.
     */
    protected boolean isAnimationAllowed(int animId) {

        boolean allowed = true;
        if (pendingAnim == 0) {
            // Horizontal input turns id 1 into a sideways launch: lastInputX -1 makes it id 2, and
            // +1 makes it id 3.
            if (animId == 1 && lastInputX != 0)
                animId = lastInputX > 0 ? 3 : 2;

            switch (animId) {
                case 1:
                    // On side 4, id 1 with negative vertical input launches as id 4; without that
                    // input it swaps to side 2.
                    if (side == 4 && lastInputY < 0) {
                        facingLeft = !facingLeft;
                        savedAnim = dirDown;
                        launchFromPipe(4);
                    } else if (side == 4) {
                        side = 2;
                        facingLeft = !facingLeft;
                    } else {
                        if (side == 1 || side == 3) savedAnim = dirDown;
                        launchFromPipe(animId);
                    }
                    break;
                case 2:
                    if (side == 3) {
                        side = 1;
                        facingLeft = !facingLeft;
                    } else {
                        if (side == 1) savedAnim = dirDown;
                        launchFromPipe(animId);
                    }
                    break;
                case 3:
                    if (side == 1) {
                        side = 3;
                        facingLeft = !facingLeft;
                    } else {
                        if (side == 3) savedAnim = dirDown;
                        launchFromPipe(animId);
                    }
                    break;
                case 4:
                    if (side == 2) {
                        side = 4;
                        facingLeft = !facingLeft;
                    } else {
                        savedAnim = dirDown;
                        if (side == 4) facingLeft = !facingLeft;
                        launchFromPipe(animId);
                    }
                    break;
                case 14:
                    if(side == 1) {
                        side = 3;
                        facingLeft = !facingLeft;
                    }
                    else if(side == 3) {
                        side = 1;
                        facingLeft = !facingLeft;
                    }
                    else if(side == 2) {
                        side = 4;
                        facingLeft = !facingLeft;
                    }
                    else if(side == 4) {
                        side = 2;
                        facingLeft = !facingLeft;
                    }
                    break;
                default:
                    allowed = false;
            }
        }
        return allowed;
    }

    /**
     * Builds an impulse from animId, then offsets cursor by rat.moveDirection, with x doubled and
     * y doubled too for id 4. It moves the touch box and body there (body units are cursor ×
     * 0.01), applies the impulse except for id 1, and switches to idle.
     */
    private void launchFromPipe(int animId) {
        // Determine launch impulse based on pipe direction
        Vector2 launchVel = new Vector2(0, 0);
        switch (animId) {
            case 1:
                launchVel.y = -0.15f;
            // Case 1 has no break, so it continues into this block and also gets the horizontal x
            // and the setFacing call.
            case 4:
                if(inputState == 1) {
                    if (side == 2) launchVel.x = (facingLeft ? 1 : -1) * 0.09f;
                    else if (side == 4) launchVel.x = (facingLeft ? -1 : 1) * 0.09f;
                }
                rat.setFacing(facingLeft ? 1 : -1);
                break;
            case 2:
                launchVel.x = -0.09f;
                launchVel.y = -0.15f;
                rat.setFacing(-1);
                break;
            case 3:
                launchVel.x = 0.09f;
                launchVel.y = -0.15f;
                rat.setFacing(1);
                break;
        }

        // Update rat position and apply velocity
        cursor.x += rat.moveDirection.x *2;
        cursor.y += rat.moveDirection.y;

        if(animId == 4)
            cursor.y += rat.moveDirection.y;

        rat.touchBox.setPosition(cursor.x, cursor.y);
        rat.petBody.setTransform(cursor.x*0.01f, cursor.y*0.01f, 0);
        rat.angle = 0;
        if(animId != 1)
            rat.petBody.applyLinearImpulse(launchVel, rat.bodyPosition, true);

        rat.idleState.active = false;
        rat.setState(rat.idleState);
    }

    /**
     * Saves the incoming rat.moveDirection for isDone and applies side flips. It feeds the current
     * move input through isBlockedAt so a direction already held takes effect without a new input
     * change.
     */
    public void enter(BaseState pre) {
        rat.lab.canJump = true;
        rat.setOwnerState(animClimbStand, false, -1);

        savedAnim = rat.moveDirection;
        syncPipeInput();
        renderPos= new Vector3(rat.position);

        rat.lab.setScreenEntities(rat, rat.lab.cat, rat.lab, rat.lab.snail);
        isBlockedAt(rat.moveX, rat.moveY);
    }

    /**
     * Only next states with id 4 or 10 are accepted (RatStateJump is built with 4). On acceptance
     * it restores the saved direction and resets facing, input memory, angle and canJump; any
     * other next state is refused.
     */
    public boolean isDone(BaseState next) {
        if (next.stateId == 4 || next.stateId == 10) {
            rat.moveDirection = savedAnim; //setting the direction
            rat.owner.skeleton.skeleton.setFlipY(true);
            rat.lab.setScreenEntities(rat, rat.lab.cat, rat.lab, rat.lab.snail);
            facingLeft = false;
            inputState = 0;
            lastInputX = lastInputY = 0;
            rat.angle = 0;
            rat.lab.canJump = false;

            return true;
        }
        return false;
    }

    /**
     * Commits a corner by taking nextSide, targetSegment and targetPos. After the down animation
     * it moves cursor 15 more units: along x by the skeleton's x flip on horizontal edges, and
     * along y by side and facingLeft on vertical ones. Example: vertical edge, side 3, facingLeft
     * false gives cursor.y -15.
     */
    public void onAnimationFinished(int animId) {

        if (animId == animStandToClimbDown || animId == animStandToClimbUp) {
            side = nextSide;
            activeSegment = targetSegment;
            nextSide = 0;
            targetSegment = null;
            pendingAnim = 0;
            cursor.set2D(targetPos.x, targetPos.y);



            int back = rat.owner.skeleton.skeleton.getFlipX() ? -1 : 1;
            if (activeSegment.orientation == 1) {
                if (animId == animStandToClimbDown) {
                    cursor.x += back * 15;
                }
                rat.angle = 0;
            } else if (activeSegment.orientation == 2) {
                if  (animId == animStandToClimbDown) {
                    switch(side) {
                        case 1:
                            cursor.y += facingLeft ? -15 : 15;
                            break;
                        case 3:
                            cursor.y += facingLeft ? 15 : -15;
                            break;
                    }
                }
                rat.angle = 90;
            }
            // The next update advances the animator before this flag is cleared.
            transitionPending = true;
        }
    }

    @Override
    public void onAnimationEvent(int eventId,float triggerTime, String event) {

    }

    @Override
    public Vector3 getPosition() {
        // Returns renderPos so the drawn position follows the corner blend rather than cursor.
        return renderPos;
    }

    /**
     * Both components under 0.5 in size give (0,0). Otherwise the vector snaps to a unit direction
     * by its angle in degrees: (1,0) within 45 of +x, (0,1) from 45 to 135, (0,-1) from -45 to
     * -135, and (-1,0) for everything else, exact ±45 and ±135 included. Example: (0.2, 1) gives
     * atan(5) ≈ 78.7, so (0,1).
     */
    @Override
    protected Vector3 clampVelocity(float targetVx, float targetVy) {
        if (Math.abs(targetVx) < 0.5f && Math.abs(targetVy) < 0.5f)
            return clampedVelocity.set2D(0, 0);

        double radAngle = Math.atan(targetVy / targetVx);
        double angle = radAngle * 57.29578f;
        // atan only covers -90 to 90, so negative x is shifted by ±180. Example: (-1,-1) gives 45
        // - 180 = -135, which is excluded from the down band and becomes (-1,0).
        if (targetVx < 0) {
            if (targetVy > 0) angle += 180;
            else angle -= 180;
        }

        double xVelTemp = -1;
        double yVelTemp = 0;

        if (angle < 45 && angle > -45) {
            xVelTemp = 1;
            yVelTemp = 0;
        } else if (angle > 45 && angle < (90 + 45)) {
            xVelTemp = 0;
            yVelTemp = 1;
        } else if (angle < -45 && angle > -(90 + 45)) {
            xVelTemp = 0;
            yVelTemp = -1;
        }

        return clampedVelocity.set2D((float) xVelTemp, (float) yVelTemp);
    }

    static void log(String s) {
        Logger.log("RatStateGrabPipe >>> " + s);
    }
}
