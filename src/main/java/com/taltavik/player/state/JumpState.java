/*
 * Drives the player while airborne. enter starts the takeoff animation and input velocity. Each
 * update then lands on a resting contact, steers while origin is set, or looks for slopes, ledges,
 * trigger edges and ladders to grab, and it limits fall speed when none of these applies.
 * jumpFrames and landingFrame keep the player from leaving too soon or regrabbing the edge it just
 * left, and isDone checks both.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.customprops.CollidableObject;
import com.taltavik.customprops.Ladder;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SoundCache;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.PlatformService;

// ========================== ziplama ==================================
public class JumpState extends BaseState {

    /**
     * Animation ids hashed from names; STAND_JUMP and WALK_JUMP are takeoffs that hand over to the
     * looping IN_AIR.
     */
    public static int STAND_JUMP = PlatformService.computeHash("standJump");
    public static int WALK_JUMP = PlatformService.computeHash("walkJump");
    public static int IN_AIR = PlatformService.computeHash("inAir");
    public static int IN_AIR_FALL = PlatformService.computeHash("inAir_fall");

    /**
     * Updates since enter; isDone refuses most transitions until this passes 10.
     */
    private int jumpFrames;
    /**
     * Copy of the grab-edge state's edgePos, taken when entering from state id 7; a findLedge
     * result equal to it in x and y is not grabbed again.
     */
    private Vector3 landingFrame;
    private GameSound jumpSound;

    JumpState(PlayerCharacter player) {
        super(4,player);
        stateName="JUMP";
        active=true;
        // State id 4. startPoint is a 70 by 50 box ahead of the player, offset 50 px on y, and
        // update moves it before each ledge test.
        startPoint = new Rectangle(player.position.x + 8 * player.facing, player.position.y - 50, 70, 50);
        jumpSound = SoundCache.get("playerJump", null);
    }

    @Override
    public void update() {

        jumpFrames++;
        active = true;

        // temas acısı için hesaplama
        if (owner.contact != null && owner.bodyVelocity.isZero(0.0000001f)) {

            Vector2 normal = owner.contact.getWorldManifold().getNormal();
            Vector2 pos = owner.contact.getWorldManifold().getPoints()[0];
            if (Math.abs(normal.y) > 0.2f && Math.abs(pos.x - owner.bodyPosition.x) < 0.2f && Math.abs(pos.y - owner.bodyPosition.y) < 0.2f) {
                owner.setPosition(pos.x * 100, pos.y * 100 - 50);
            }
            owner.setState(owner.stateIdle);
        }

        // While origin is set, vertical input drives the body at a tenth of -position.y
        // (position.y -1 gives vy 0.1), but only while bodyVelocity.y is not positive. A ladder
        // check follows, and the update always ends here.
        if(owner.origin!=null)
        {
            float vy=-position.y*0.1f;

            // yukarı doğru hız yoksa dikey girdiyi uygula
            vy=owner.bodyVelocity.y>0 ? 0:vy;

            owner.setVelocity(0.1f*position.x,vy);

            if (owner.touchingTriggers.size() > 0) {
                for (int i = 0; i < owner.touchingTriggers.size(); i++) {
                    CollidableObject trig = owner.touchingTriggers.get(i);
                    if (trig.layer==11)
                    {
                        owner.stateLedge.ladder = (Ladder) trig;
                        owner.setState(owner.stateLedge);
                        return;
                    }
                }
            }
            return;
        }

        // yandan uçurumdan tuttu durumu
        if(owner.bodyVelocity.y<10) {
            // eğimli yüzeylerden tırmanma
            if (!owner.crawling) {
                // Below a y velocity of 10, slope climbing is tried first unless the player is
                // crawling; if stateSpin.tryClimbTo accepts the point, the state switches to
                // stateSpin and its animation advances by one step.
                Vector3 slopePoint = findSurfaceEdge();
                if (slopePoint != null && owner.stateSpin.tryClimbTo(slopePoint)) {
                    owner.stateSpin.edgePos = slopePoint;
                    owner.setState(owner.stateSpin);
                    owner.advanceAnimation(1);
                    return;
                }
            }

            // startPoint moves 16 px in the facing direction and 50 px on y each time, because the
            // player has moved since the last test.
            startPoint.setPosition(owner.position.x + 16 * owner.facing, owner.position.y - 50);

            Vector3 edgePos = findLedge(owner.facing,true);
            // A ledge is grabbed when it is not the landingFrame edge and probeEdge accepts it
            // against startPoint. This branch does not return, so the horizontal velocity step
            // below still runs.
            if (edgePos != null && !edgePos.equalsXY(landingFrame) && owner.stateGrabEdge.probeEdge(edgePos,startPoint)) {
                owner.stateGrabEdge.edgePos = edgePos;
                owner.stateGrabEdge.isGrabbing = true;
                owner.setState(owner.stateGrabEdge);
            }
            else if (owner.touchingTriggers.size() > 0) {
                for (int i = 0; i < owner.touchingTriggers.size(); i++) {
                    CollidableObject trig = owner.touchingTriggers.get(i);
                    if (trig.layer== 8 || trig.layer== 10) {
                        // For layers 8 and 10 the candidate is the trigger's near bottom corner:
                        // the left corner when facing 1, the right when facing -1. startPoint must
                        // contain it before probeEdge is asked.
                        boolean btm = startPoint.contains(owner.facing > 0 ? trig.left : trig.right, trig.bottom);

                        Vector3 edgePos3 = new Vector3(owner.facing > 0 ? trig.left : trig.right, trig.bottom, 0);
                        if (btm) {
                            if (owner.stateGrabEdge.probeEdge(edgePos3,startPoint)) {
                                owner.stateGrabEdge.edgePos = edgePos3;
                                owner.stateGrabEdge.grabbedBody = trig.body;
                                // The pixel corner is scaled by 0.01 to world units and mapped
                                // through getWorldPoint of the trigger's body.
                                owner.stateGrabEdge.grabPoint = trig.body.getWorldPoint(new Vector2(edgePos3.x * 0.01f, edgePos3.y * 0.01f));
                                owner.stateGrabEdge.isGrabbing = true;
                                owner.stateGrabEdge.cooldownObject = trig;
                                owner.setState(owner.stateGrabEdge);
                                return;
                            }
                        }
                    }
                    else if(trig.layer==11)
                    {
                        owner.stateLedge.ladder = (Ladder) trig;
                        owner.setState(owner.stateLedge);
                        return;
                    }
                }
            }
        }
        // düşüş hızını sınırla
        else if(owner.bodyVelocity.y>15)
        {
            // Above 15 the y velocity is scaled by 0.9 each update, for example 20, 18, 16.2,
            // 14.58, and then the damping stops.
            owner.playerBody.setLinearVelocity(owner.bodyVelocity.x, owner.bodyVelocity.y * 0.9f);
        }

        // Horizontal input sets the x velocity to a tenth of its value, with 0 passed for y.
        if (position.x != 0) {
            owner.setVelocity(position.x * 0.1f, 0);
        }

    }
    @Override
    protected void draw(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraPos) {

    }

    @Override
    public boolean isBlockedAt(float x, float y) {
        return false;
    }

    @Override
    protected boolean isAnimationAllowed(int id) {
        return false;
    }

    /**
     * The takeoff x comes from the previous state's horizontal input, or from the current velocity
     * sign when the previous state id is 9. Previous ids 5 and 8 (ladder) use the facing direction
     * instead, and vel.y is -0.4 in every case. Without active, IN_AIR or IN_AIR_FALL is chosen by
     * whether horizontal speed exceeds 0.1.
     */
    @Override
    public void enter(BaseState oldState) {
        if(active) {
            Vector2 vel = new Vector2(0, 0);

            if (Math.abs(oldState.position.x) > 0.1f) {
                owner.playAnimation(WALK_JUMP, false, 1);
                vel.x = Math.signum(oldState.position.x) * 0.4f;
            } else if (oldState.stateId==9) {
                owner.playAnimation(WALK_JUMP, false, 1);
                vel.x = Math.signum(owner.velocity.x) * 0.4f;
            } else {
                owner.playAnimation(STAND_JUMP, false, 1);
            }

            //Small Jump trigger u 2 birim aşağı alıyoruz
            owner.setPosition(owner.position.x, owner.position.y - 2);

            vel.y = -0.4f;
            if (oldState.stateId!=5 && oldState.stateId!=8) {
                owner.setInputVelocity(vel.x, vel.y);
            }
            else{
                owner.setInputVelocity(owner.facing*0.4f, vel.y);
            }
        } else
            owner.playAnimation(Math.abs(owner.velocity.x) > 0.1f ? IN_AIR : IN_AIR_FALL, false, -1);
        // Takeoff drops any grabbed fixture and restarts jumpFrames and airTime from zero.
        owner.grabFixture = null;

        jumpFrames = 0;
        owner.airTime = 0;

        //Uç duruma döndüğünde başlangıç karesini bilmek çok önemli
        if (oldState.stateId==7)
            landingFrame = new Vector3(owner.stateGrabEdge.edgePos);
    }

    /**
     * Leaving is allowed after more than 10 updates, or at once for crouch, grab edge or a state
     * with id 10, and landingFrame is cleared then. Otherwise this returns false even for
     * stateIdle, for example at jumpFrames 5.
     */
    @Override
    public boolean isDone(BaseState nextState) {
        active = true;
        if (jumpFrames > 10 || nextState==owner.stateCrouch ||
                nextState==owner.stateGrabEdge || (nextState.stateId==10))
            landingFrame = null;
        else
            return false;
        return true;
    }

    /**
     * Only the takeoff animations hand over to IN_AIR, which is played with true where the other
     * calls pass false.
     */
    @Override
    public void onAnimationFinished(int id) {
        if(id==STAND_JUMP || id==WALK_JUMP) {
            owner.playAnimation(IN_AIR, true, -1);
        }
    }

    @Override
    public void onAnimationEvent(int id, float time, String event) {
    }


}
