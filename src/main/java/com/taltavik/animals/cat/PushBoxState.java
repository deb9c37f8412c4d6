/*
 * Pushing state of the cat. Each update casts a short ray ahead of the body to find what is in
 * front. While the loop animation plays it keeps pushing with a force, and it plays the end
 * animation when input stops or nothing is ahead. During the end animation the reported position
 * slides 25 units back, and when that animation finishes the cat returns to the idle state.
 */
package com.taltavik.animals.cat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;
import com.taltavik.customprops.AttachedBody;
import com.taltavik.player.state.BaseState;

public class PushBoxState extends CatState {
    public static final int pushStartAnim = PlatformService.computeHash("pushBoxStart");
    public static final int pushLoopAnim = PlatformService.computeHash("pushBoxLoop");
    public static final int pushEndAnim = PlatformService.computeHash("pushBoxEnd");
    private boolean boxTouched;
    private AttachedBody pushedBody;
    private Fixture boxFixture;
    private float pushTimer;
    private float pushSpeed = 12.0f;
    private Vector2 boxRayStart;
    private Vector2 boxRayEnd;
    private short pushMask;
    private Vector3 pushDrawPos;

    public PushBoxState(CatPlayer player) {
        super(6, player);
        stateName = "CatPush";
        this.boxRayStart = new Vector2();
        this.boxRayEnd = new Vector2();
        this.pushMask = -70;
        this.pushDrawPos = new Vector3();
    }

    @Override
    public void update() {
        super.update();
        // The ray runs from 0.25 to 0.6 physics units ahead of the body center, offset by -0.3 in
        // y, so it is 0.35 long.
        this.boxRayStart.x = player.bodyPosition.x + player.facing * 0.25f;
        this.boxRayStart.y = player.bodyPosition.y - 0.3f;
        this.boxRayEnd.x = player.bodyPosition.x + player.facing * 0.6f;
        this.boxRayEnd.y = player.bodyPosition.y - 0.3f;
        // Because of the short circuit, queryBoxAhead is only cast when there is horizontal input,
        // and it can itself change state and animation.
        if (player.owner.animIndex != pushEndAnim && (position.x == 0 || !queryBoxAhead(this.boxRayStart, this.boxRayEnd))) {

            pushTimer = 0;
            player.setOwnerState(pushEndAnim, false, 1);
        } else if (player.owner.animIndex == pushLoopAnim && Math.abs(player.bodyVelocity.x) < 0.8f) {
            // Force is applied only while the loop plays and |x velocity| is below 0.8, which caps
            // the push speed.
            player.petBody.applyForceToCenter(this.pushSpeed * player.facing, 0.0f, true);
        }

        if (player.owner.animIndex == pushEndAnim) {
            // The timer steps 0.1 per update up to 1; with x 500 and facing 1, the drawn x is
            // 487.5 after 5 updates and 475 after 10.
            pushTimer += 0.1f;
            pushTimer = pushTimer > 1 ? 1 : pushTimer;
            pushDrawPos.x = GameUtils.lerp(player.position.x, player.position.x - player.facing * 25, pushTimer);
        } else {
            pushDrawPos.set2D(player.position.x, player.position.y);
        }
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
        player.setOwnerState(pushStartAnim, false, 1);
        pushDrawPos.set2D(player.position.x, player.position.y);
        boxTouched = false;
    }

    @Override
    public boolean isDone(BaseState nextState) {
        // Leaving is accepted only for the idle state (summonState) once the stand animation
        // plays; then, and also for next state id 10, the cat is moved 25 units opposite its
        // facing.
        boxTouched = nextState == player.summonState && player.owner.animIndex == IdleState.standAnim;
        if (boxTouched || nextState.stateId == 10) {
            player.setPosition(player.position.x - player.facing * 25, player.position.y);
            player.owner.update();
            player.owner.update();
            player.owner.update();
        }
        return boxTouched;
    }

    @Override
    public void onAnimationFinished(int id) {
        // The start animation chains into the loop; the end animation chains into stand and a
        // switch to summonState.
        if (id == pushStartAnim) {
            player.setOwnerState(pushLoopAnim, false, -1);
        } else if (id == pushEndAnim) {
            player.setOwnerState(IdleState.standAnim, false, -1);
            player.setState(player.summonState);

        }
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String stringValue) {
    }

    /**
     * Returns false only when the ray finds nothing relevant. A hit on an attached body calls
     * setState(pushBoxState); any other hit plays stand and stops the body.
     */
    public boolean queryBoxAhead(Vector2 startPoint, Vector2 endPoint) {
        boolean blockState = true;

        this.pushedBody = null;
        this.boxFixture = null;

        player.lab.level.world.rayCast(this, startPoint, endPoint);
        if (pushedBody != null) {
            player.setState(player.pushBoxState);
        } else if (boxFixture != null) {
            player.setOwnerState(IdleState.standAnim, false, -1);
            player.petBody.setLinearVelocity(0,0);
        } else {
            blockState = false;
        }
        return blockState;
    }

    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        // Only fixtures whose category bits overlap pushMask and that carry user data, cast to
        // ObjectData, count. A non-AttachedBody owner ends the cast at once. An AttachedBody
        // counts only at fraction below 0.2, i.e. within 0.25 + 0.2 * 0.35 = 0.32 units of the
        // body center; otherwise the cast continues.
        if ((fixture.getFilterData().categoryBits & this.pushMask) != 0) {
            Object userData = fixture.getUserData();
            if (userData != null) {
                ObjectData data = (ObjectData) userData;
                if (!(data.owner instanceof AttachedBody)) {
                    boxFixture = fixture;
                    return 0;
                } else if (fraction < 0.2f) {
                    boxFixture = null;
                    pushedBody = (AttachedBody) data.owner;
                    return 0;
                }
            }
        }
        return 1;
    }

    @Override
    public Vector3 getPosition() {
        // Reports the sliding draw point rather than the body's position.
        return pushDrawPos;
    }

}
