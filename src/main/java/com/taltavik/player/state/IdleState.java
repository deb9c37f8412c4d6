/*
 * Runs each update while the player stands still and decides, from input, the physics contact and
 * the touched triggers, whether to stay idle or switch to another player state. update first
 * settles a resting body onto its contact point and plays random idle fidgets on a countdown. It
 * then places the endPoint and platformRect probe boxes by the skeleton's flipX. Down input, or a
 * request made through isAnimationAllowed, can lead to a ledge or trigger-edge grab. Triggers can
 * lead to pushing, a ladder or a hand gesture, and horizontal input finally switches to
 * stateCrouch.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.debug.Logger;
import com.taltavik.customprops.AttachedBody;
import com.taltavik.customprops.CollidableObject;
import com.taltavik.customprops.Ladder;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

// ======================= idle ===============================================
public class IdleState extends BaseState implements QueryCallback {

    /**
     * Animation ids are hashes of animation names from PlatformService.computeHash, compared with
     * skeletonPart.animIndex and with the ids passed to onAnimationFinished.
     */
    public final static int STAND = PlatformService.computeHash("stand");
    public final static int LAND = PlatformService.computeHash("land");
    public final static int AIR_SLIP = PlatformService.computeHash("airSlip");
    public final static int HAND_GESTURE=PlatformService.computeHash("handGesture");

    /**
     * isAnimationAllowed sets this for ids 4 and 5; the next update consumes it as if it were down
     * input.
     */
    private boolean climbDownRequested=false;

    /**
     * Counts updates down from 600; once it drops below zero a random idle animation plays and the
     * count restarts.
     */
    private int idleTimer;
    /**
     * Seconds summed from Gdx delta time across updates; the grabbed-body velocity copy waits
     * until this passes 0.2.
     */
    private float idleTime;
    //idle animasyonları
    int [] idleAnimations={PlatformService.computeHash("idleSweat"),PlatformService.computeHash("idleYawn")};
    private Rectangle bounds;

    /**
     * State id 1. Both probe boxes start 64 px right of the player, 64 wide and 25 tall, and
     * update moves them every frame before they are used.
     */
    IdleState(PlayerCharacter owner) {
        super(1,owner);
        stateName="IDLE";
        bounds=new Rectangle(0,0,50,50);
        endPoint=new Rectangle(owner.position.x + 16 * 4, owner.position.y, 16 * 4, 25) ;
        endPoint.setScale(1,1);

        platformRect = new Rectangle(owner.position.x + 16 * 4, owner.position.y, 16 * 4, 25);
        platformRect.setScale(1,1);
    }

    /**
     * After switching to a grab-edge, fall or ladder state the method returns, so nothing later in
     * the same update overrides that switch.
     */
    @Override
    public void update() {
        //Kontakt noktası azcık uzaklaşmış mı bi bakalım
        if (owner.contact != null && owner.bodyVelocity.isZero(0.0000001f)) {


            // With the body at rest, the first manifold point and its normal show where it rests;
            // the snap fires only for a mostly vertical normal (abs y above 0.2) and a point
            // within 0.2 world units of the body on both axes.
            Vector2 normal = owner.contact.getWorldManifold().getNormal();
            Vector2 pos = owner.contact.getWorldManifold().getPoints()[0];
            if (Math.abs(normal.y) > 0.2f && Math.abs(pos.x - owner.bodyPosition.x) < 0.2f && Math.abs(pos.y - owner.bodyPosition.y) < 0.2f) {
                // World units are scaled by 100 to pixels, the inverse of the 0.01 factor used for
                // Box2D points elsewhere, and y is offset by 50 px from the contact point.
                owner.setPosition(pos.x * 100, pos.y * 100 - 50);
            }


        }

        // idleTimer drops by one per update, so after the reset to 600 a fidget plays on the 601st
        // update; fidgets are skipped while origin is set or when levelIndex is above 40.
        idleTimer--;
        if(idleTimer<0 && owner.origin==null && owner.area.levelIndex<=40){
            //Random idle animasyonlarını oynat
           owner.skeletonPart.setAnimation(idleAnimations[PlatformService.nextRandom(idleAnimations.length)],false,1);
            idleTimer=600;
        }
        idleTime += Gdx.graphics.getDeltaTime();
        // After 0.2 s with no horizontal input, the player body takes the linear velocity of the
        // grabbed fixture's body, so it moves along with it.
        if(position.x==0 && idleTime>0.2 && owner.grabFixture!=null) {
            owner.playerBody.setLinearVelocity(owner.grabFixture.getBody().getLinearVelocity());
        }
        int signedDist;

        // When flipX is set, endPoint is placed 64 px to the left with its right edge pulled to 21
        // px (16 + 5) right of the player, and platformRect gets the mirrored placement; otherwise
        // the sides swap. signedDist passes the same side to findLedge.
        if(owner.skeletonPart.skeleton.skeleton.getFlipX())
        {
            endPoint.setPosition(owner.position.x-16*4,owner.smallBounds.bottom);
            endPoint.right=owner.position.x+16+5;

            platformRect.setPosition(owner.position.x+16*4,owner.smallBounds.bottom);
            platformRect.left=owner.position.x - 16 - 5;

            signedDist=-1;
        }else {
            endPoint.setPosition(owner.position.x + 16 * 4, owner.smallBounds.bottom);
            endPoint.left = owner.position.x - 16 - 5;

            platformRect.setPosition(owner.position.x - 16 * 4, owner.smallBounds.bottom);
            platformRect.right = owner.position.x + 16 + 5;

            signedDist=1;
        }

        //grabedge yani bir uçurumdan tutunma
        if(position.y<0 || climbDownRequested)
        {
            // Down input or a pending request searches for a ledge on the signedDist side; the
            // flag is cleared first, so each request is used by exactly one update.
            Logger.log("Requested climbDown");
            climbDownRequested=false;
            Vector3 edgePos=findLedge(signedDist,false);
            // An edge counts only if it lies inside either probe box. Once it does, the update
            // ends here even when hasGroundAt rejects it, so triggers are not checked on that
            // frame.
            if (edgePos != null && (endPoint.contains(edgePos.x, edgePos.y) || platformRect.contains(edgePos.x, edgePos.y))) {
                //zemin var mı aşağı kontrol et
                if(hasGroundAt(edgePos,(int) -Math.signum(owner.position.x - edgePos.x))) {
                    // The player turns away from the edge, so an edge to the right gives facing
                    // -1, and hasGroundAt gets the opposite sign, the side toward the edge.
                    owner.setFacing((int) Math.signum(owner.position.x - edgePos.x));
                    owner.stateGrabEdge.edgePos = edgePos;
                    owner.stateGrabEdge.isFacingRight=true;
                    owner.setState(owner.stateGrabEdge);
                }
                return;
            }
        }

        //trigger nesneleri ile çarpışma var mı
        if (owner.touchingTriggers.size() > 0) {

            // Each entry of touchingTriggers is acted on only while overlaps still reports it
            // against the player.
            for (int i = 0; i < owner.touchingTriggers.size(); i++) {
                CollidableObject trig = owner.touchingTriggers.get(i);
                if (trig.overlaps(owner))
                {
                    if (trig.layer== 8 || trig.layer==10) {
                        if(position.y<0 || climbDownRequested) {
                            climbDownRequested=false;
                            // hedef koordinatlar yani tutunulacak nokta
                            Vector3 edgePos=null;
                            // For layers 8 and 10 the grab point is the trigger's bottom-left
                            // corner if endPoint contains it, else its bottom-right corner. A 50
                            // by 50 box at that corner must be free of terrain colliders before
                            // the grab.
                            if(endPoint.contains(trig.left,trig.bottom)) {
                                edgePos = new Vector3(trig.left, trig.bottom);
                            }
                            if(edgePos==null)
                            {
                                if(endPoint.contains(trig.right,trig.bottom))
                                    edgePos=new Vector3(trig.right,trig.bottom);
                            }

                            if (edgePos != null) {
                                //tutunma noktasında boşluk var mı kontrol et
                                Rectangle edgeBounds = new Rectangle(edgePos.x, edgePos.y, 50, 50);
                                if(!owner.level.intersectsTerrainCollider(edgeBounds)) {
                                    // Grabbing the right corner faces -1 and the left corner faces
                                    // 1. grabPoint scales the pixel corner by 0.01 and maps it
                                    // through getWorldPoint of the trigger's body, and
                                    // cooldownObject records the trigger for the grab-edge state.
                                    owner.setFacing(edgePos.x == trig.right ? -1 : 1);
                                    owner.stateGrabEdge.grabbedBody = trig.body;
                                    owner.stateGrabEdge.grabPoint = trig.body.getWorldPoint(new Vector2(edgePos.x * 0.01f, edgePos.y * 0.01f));
                                    owner.stateGrabEdge.edgePos = edgePos;
                                    owner.stateGrabEdge.isFacingRight = true;
                                    owner.stateGrabEdge.cooldownObject = trig;
                                    owner.setState(owner.stateGrabEdge);
                                    return;
                                }
                            }
                        }
                    }

                    // itilebilir nesneye doğru bakılıyorsa
                    if(owner.grabFixture!=null && trig.hasFixture(owner.grabFixture)==false)
                    {
                        // The trigger is ahead when the sign of its x offset times facing is 1;
                        // for example, a trigger at x 300 with the player at 250 facing 1
                        // qualifies. Only layer 8 triggers whose fixtures do not include the
                        // grabbed fixture are pushed.
                        if((Math.signum(trig.position.x-owner.position.x)*owner.facing)==1 && trig.layer==8) {
                            owner.canMove = true;

                            // hareket varsa itmeye geç, yoksa el hareketi yap
                            if(position.x!=0) {
                                // Pushing hands the trigger to stateFall as its box.
                                owner.stateFall.box = (AttachedBody) trig;
                                owner.setState(owner.stateFall);
                                return;
                            }
                            owner.playAnimation(HAND_GESTURE, false, -1);
                        }
                    }
                    if (trig.layer== 7)
                    {
                        owner.canMove = true;
                        owner.playAnimation(HAND_GESTURE, false, -1);
                    }
                    // merdiven için tiriggerlar
                    else if(trig.layer==11 && position.y>0)
                    {
                        // Layer 11 triggers are ladders and need position.y above 0, the same sign
                        // LadderState climbs with.
                        owner.canMove = true;
                        owner.stateLedge.ladder=(Ladder)trig;
                        owner.setState(owner.stateLedge);
                        return;
                    }
                }
            }
        }
        else
        {
            // canMove is cleared only when no triggers are touched at all; when triggers are
            // present it keeps its value unless a branch above sets it.
            owner.canMove = false;
        }
        // Horizontal input beyond 0.1 in either direction switches to stateCrouch once all other
        // checks have passed.
        if(Math.abs(position.x)>0.1f)
            owner.setState(owner.stateCrouch);

    }
    /**
     * A fixture that is both grabFixture and bodyFixture and has none of the 0x401 category bits
     * clears groundFound and stops the query by returning false; every other fixture lets the
     * query continue.
     */
    @Override
    public boolean reportFixture(Fixture fixture) {
        if (fixture==owner.grabFixture && fixture==owner.bodyFixture && ( (fixture.getFilterData().categoryBits & 0x401)==0)) {
            groundFound=false;
            return false;
        }
        return true;
    }

    @Override
    protected void draw(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraPos) {
    }
    @Override
    public boolean isBlockedAt(float x, float y) {
        return false;
    }

    /**
     * Id 5 with a touched trigger only restarts the idle animation. Without one it unlocks input
     * and falls through to id 4, which sets climbDownRequested for the next update. All other ids
     * are refused.
     */
    @Override
    protected boolean isAnimationAllowed(int id) {
        switch(id) {
            case 5:
                if(touchesTrigger()) {
                    owner.playAnimation(getIdleAnimation(),false,-1);
                    return true;
                }
                owner.setInputLocked(false);
                // tetik yoksa aşağı inme isteği olarak devam eder
            case 4:
                climbDownRequested=true;
                return true;
            default:
                return false;
        }
    }

    /**
     * After a jump, LAND plays once unless it is already the current animation; otherwise the idle
     * animation loops. A non-zero origin.x turns the player to its negated value truncated to int,
     * so 1.0 gives facing -1.
     */
    @Override
    public void enter(BaseState oldState) {
        if(oldState == owner.stateJump && owner.skeletonPart.animIndex!=LAND) {
            owner.playAnimation(LAND,false,1);
        }
        else {
            owner.playAnimation(getIdleAnimation(),false,-1);
        }
        idleTimer=600;

        if(owner.origin!=null && owner.origin.x!=0)
            owner.setFacing(-(int) owner.origin.x);
        climbDownRequested=false;
    }

    /**
     * Applies 0.2 friction on the way out and never blocks the switch.
     */
    @Override
    public boolean isDone(BaseState nextState) {

        owner.getFriction(0.2f);
        return true;
    }

    /**
     * Whatever finishes, whether LAND, a fidget or the hand gesture, the idle animation resumes.
     */
    @Override
    public void onAnimationFinished(int id) {
        owner.playAnimation(this.getIdleAnimation(), false, -1);
    }

    @Override
    public void onAnimationEvent(int id, float time, String event) {
    }

    /**
     * AIR_SLIP while origin is set, STAND otherwise; enter and onAnimationFinished both use this
     * choice.
     */
    public int getIdleAnimation()
    {
        return (owner.origin!=null?AIR_SLIP:STAND);
    }
}
