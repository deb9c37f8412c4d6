/*
 * Climbs the player up a small step. Enter derives feet and hand targets from edgePos. Update
 * first lerps the player onto the hand position over ten updates and starts the climb animation.
 * It then pins the physical position at the feet while renderPos, which getPosition returns, lerps
 * from the start to the feet over a hundred updates. When platformBody is set, the targets follow
 * the platform's anchor point. The transition to crouch happens only when the animation finishes.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

public class SmallStepState extends BaseState {
	public Vector3 startPos;
	int climbUpAnim = PlatformService.computeHash("edgeStepClimbUp");
	private float introProgress;
	private float climbProgress;
	private float climbSpeed = 1 / 100f;
	public Vector3 feetPos;
	public Vector3 handPos;
	public Vector3 edgePos;
	public Vector2 anchorPoint;
	Body platformBody;

	boolean animDone;
	private Vector3 renderPos;

	protected SmallStepState(PlayerCharacter owner) {
		super(14, owner);
		stateName = "SmallStep";
		feetPos = new Vector3();
		handPos = new Vector3();
		edgePos = new Vector3();
		// Fixtures whose category bits overlap this mask block the clearance query in
		// reportFixture.
		climbMask = -518;
	}

	@Override
	public void update() {
		if (introProgress != 1) {
			introProgress += .1f;
			introProgress = introProgress > 1 ? 1 : introProgress;
			owner.setPosition(GameUtils.lerp(startPos.x, handPos.x, introProgress), GameUtils.lerp(startPos.y, handPos.y, introProgress));
			if (introProgress != 1) return;
			else {
				owner.playAnimation(climbUpAnim, false, 1);
				// This runs once, on the update where the intro reaches exactly 1; after that
				// introProgress stays at 1.
				owner.advanceAnimation(1);
			}
		}

		if (platformBody != null) {
			Vector2 pt = platformBody.getWorldPoint(anchorPoint);
			// The platform's world point is scaled by 100, the same factor enter uses when
			// comparing it against edgePos.
			setHandPositions(pt.x * 100, pt.y * 100);
		}

		owner.setPosition(feetPos.x, feetPos.y);

		// The drawn position lags behind the physical one, so the body can stand at the top while
		// the sprite rises gradually.
		renderPos.x = GameUtils.lerp(startPos.x, feetPos.x, climbProgress);
		renderPos.y = GameUtils.lerp(startPos.y, feetPos.y, climbProgress);

		climbProgress += climbSpeed;
		climbProgress = climbProgress > 1 ? 1 : climbProgress;
	}

	@Override
	protected boolean isAnimationAllowed(int anim) {
		return false;
	}

	@Override
	protected void draw(PolygonSpriteBatch spriteBatch, Vector3 circleCentre) {

	}

	@Override
	public boolean isBlockedAt(float wx, float wy) {
		return false;
	}

	private short climbMask;

	@Override
	public boolean reportFixture(Fixture fixture) {
		if ((fixture.getFilterData().categoryBits & climbMask) != 0) {
			rayBlocked = true;
			return false;
		}
		return true;
	}

	public boolean tryClimbTo(Vector3 hit) {
		// Puts the feet half the small-bounds width past the hit point in the facing direction and
		// half its height below it, then tests that there is room there.
		feetPos.x = hit.x + owner.facing * (owner.smallBounds.getWidth() / 2);
		feetPos.y = hit.y - owner.smallBounds.getHeight() / 2;
		return isClearAbove(feetPos);
	}

	private void setHandPositions(float hit_x, float hit_y) {
		feetPos.x = hit_x + (owner.facing * (owner.smallBounds.getWidth() / 2));
		feetPos.y = hit_y - (owner.smallBounds.getHeight() / 2);

		// Facing 1 with a width of 40 and an edge x of 100 gives a feet x of 120 and a hand x of
		// 86; the hands sit 42 units above the feet.
		handPos.x = feetPos.x - owner.facing * 34;
		handPos.y = feetPos.y + 42;
	}

	@Override
	public void enter(BaseState previousState) {
		// A platform whose anchor is more than 25 units from the edge is dropped, so the climb
		// uses the fixed edgePos instead.
		if (platformBody != null && platformBody.getWorldPoint(anchorPoint).scl(100).dst(edgePos.x, edgePos.y) > 25) {
			// forget the platform once it has moved away from the edge
			platformBody = null;
			anchorPoint = null;
		}
		startPos = new Vector3(owner.position);
		climbProgress = 0;
		renderPos = new Vector3(startPos);
		setHandPositions(edgePos.x, edgePos.y);
		introProgress = 0;
		animDone = false;
	}

	@Override
	public void onAnimationEvent(int animID, float time, String event) {

	}

	@Override
	public boolean isDone(BaseState nextState) {
		// Exits are refused until the animation has finished, except to the state with id 10.
		if (!animDone && nextState.stateId != 10) return false;

		platformBody = null;
		anchorPoint = null;
		return true;
	}

	@Override
	public void onAnimationFinished(int animID) {
		animDone = true;
		owner.setState(owner.stateCrouch);
	}

	@Override
	public Vector3 getPosition() {
		return renderPos;
	}
}
