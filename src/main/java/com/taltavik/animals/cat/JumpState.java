/*
 * Airborne state of the cat, held in the player's idleState field. Entering plays the jump
 * animation and, when active, applies a jump impulse. Each update it may snap a resting cat onto
 * its contact point, and it looks for a ledge to land on.
 */
package com.taltavik.animals.cat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;
import com.taltavik.player.state.BaseState;

class JumpState extends CatState {
    public int jumpAnim = PlatformService.computeHash("jump");
    public int jumpInAirAnim = PlatformService.computeHash("jump_inAir");

    public JumpState(CatPlayer player) {
        super(4, player);
        stateName = "CatJump";
        startPoint = new Rectangle(player.position.x, player.position.y, 30.0F, 30.0F);
    }

    @Override
    protected void draw(PolygonSpriteBatch spriteBatch, Vector3 cameraPos) {

    }

    @Override
    public boolean isBlockedAt(float x, float y) {
        return false;
    }

    @Override
    protected boolean isAnimationAllowed(int id) {
        return false;
    }

    @Override
    public void enter(BaseState previousState) {
        // Clearing ground and contact means updateGrounded counts air time until a new ground
        // fixture is found.
        player.groundFixture = null;
        player.contact = null;
        player.setOwnerState(jumpAnim, false, 1);


        // updateGrounded and StickWallState clear active before entering after a fall or a wall
        // timeout, so no impulse is applied then; isDone sets it back to true for the next entry.
        if (active) {
            player.setPosition(player.position.x, player.position.y-2);
            // Impulse x is moveX times 0.25 and y is -0.3, applied at the body position; moveX 1
            // gives (0.25, -0.3).
            player.petBody.applyLinearImpulse(player.moveX * 0.25f, -0.3f, player.bodyPosition.x, player.bodyPosition.y, true);
            if (player.moveX != 0) player.setFacing((int) Math.signum(player.moveX));
        }

    }

    @Override
    public boolean isDone(BaseState nextState) {
        active = true;
        return true;
    }

    @Override
    public void update() {
        super.update();

        // A dismissed cat at rest touching a contact with |normal y| > 0.2, whose point lies
        // within 0.2 physics units of the body center on both axes, is moved to that point scaled
        // back by 100, with y reduced by 25.
        if(player.dismissed && player.contact!=null && player.bodyVelocity.isZero(1e-07f)){
            Vector2 normal = player.contact.getWorldManifold().getNormal();
            Vector2 contactPoint = player.contact.getWorldManifold().getPoints()[0];
            if(Math.abs(normal.y)>0.2f && Math.abs(contactPoint.x-player.bodyPosition.x )<0.2f && Math.abs(contactPoint.y -player.bodyPosition.y) <0.2f){
                player.setPosition(contactPoint.x*100,contactPoint.y*100-25);
            }
        }

        // The 30 by 30 catch box sits 30 units to the facing side; a ledge found inside it and
        // clear above sends the cat to landOnEdgeState with that ledge.
        startPoint.setPosition(player.position.x + player.facing * 30, player.position.y);
        Vector3 edge = findLedge(player.facing, true);
        if (edge != null && startPoint.contains(edge.x, edge.y) && this.isClearAbove(edge)) {
            player.landOnEdgeState.edgeHold = edge;
            player.setState(player.landOnEdgeState);
        }

    }

    @Override
    public void onAnimationFinished(int id) {
        if (id == jumpAnim) {
            player.setOwnerState(jumpInAirAnim, false, -1);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String stringValue) {
    }

}
