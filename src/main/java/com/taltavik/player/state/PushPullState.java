/*
 * Moves the player into position beside a box and then pushes or pulls it. On entry the player is
 * lerped over about twenty updates to 16 units outside the box's near edge, and the player-to-box
 * distance at arrival is kept as a baseline. After that, each update applies a horizontal force of
 * pushStep toward the stick direction, either to the player (push) or to the box (pull), and picks
 * the matching animation and looping sound. The state falls back to idle when the player drifts
 * from the box or stops both pushing and holding the pull action. isDone lets every transition
 * through except one to stateGrab.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.PlatformService;
import com.taltavik.controls.FadingSound;
import com.taltavik.customprops.AttachedBody;

public class PushPullState extends BaseState {
	public static final int pullIdleAnim = PlatformService.computeHash("pullIdle");
	public static final int pushIdleAnim = PlatformService.computeHash("pushIdle");
	public static final int pushBoxAnim = PlatformService.computeHash("pushBox");
	public static final int pullBoxAnim = PlatformService.computeHash("pullBox");

	/**
	 * Approach fraction from 0 to 1; update does no pushing until it reaches exactly 1.
	 */
	public float progress;
	/**
	 * Holds the player-to-box distance captured on the update where the approach finishes.
	 */
	public float startTime;
	/**
	 * Force magnitude applied each update, signed by the stick direction.
	 */
	public float pushStep = 12;
	public AttachedBody box;
	Vector3 startPos;
	FadingSound pushSound;

	Vector3 endPos;
	boolean directionPressed;
	boolean pulling;

	PushPullState(PlayerCharacter owner) {
		super(6, owner);
		stateName = "PushPull";
		pushSound = new FadingSound(owner, GameSound.load(1.0f, "audio/sound/pushPullBox").ensureLoaded(), 0);
		pulling = false;
	}

	@Override
	public void update() {
		if (progress < 1) {
			progress += .05f;
			// The clamp guarantees that progress reaches exactly 1, so the player ends on endPos
			// and the equality test below can fire.
			progress = progress > 1 ? 1 : progress;
			owner.setPosition(GameUtils.lerp(startPos.x, endPos.x, progress), GameUtils.lerp(startPos.y, endPos.y, progress));
			if (progress == 1)
				startTime = owner.bodyPosition.dst(box.body.getPosition());
			return;
		}

		// Lets the player move at most 0.15 further from the box than the baseline distance before
		// leaving to idle.
		if (owner.bodyPosition.dst(box.body.getPosition()) > startTime + 0.15f) {
			owner.setState(owner.stateIdle);
			return;
		}

		// With no horizontal input, the box is given the player's velocity so the two move
		// together.
		if (position.x == 0) {
			box.body.setLinearVelocity(owner.bodyVelocity);
		}
		float sign = Math.signum(position.x);

		// Facing 1 with position.x of -0.7 gives a sign of -1 and a product of -1, so that frame
		// counts as a pull rather than a push.
		boolean isPushing = owner.facing * sign == 1 && owner.grabFixture != null;
		boolean isPulling = owner.facing * sign == -1 && owner.lastAction == 5 && owner.grabFixture != null;

		// Force is applied only while the speed stays under 0.8, which caps the push speed.
		if (isPushing && Math.abs(owner.playerBody.getLinearVelocity().x) < 0.8f) {
			owner.playAnimation(pushBoxAnim, false, -1);
			owner.playerBody.applyForceToCenter(pushStep * sign, 0, true);
			pushSound.play(1, true);

		} else if (isPulling && box != null && Math.abs(box.body.getLinearVelocity().x) < 0.8f) {
			owner.playAnimation(pullBoxAnim, false, -1);
			box.body.applyForceToCenter(pushStep * sign, 0, true);
			pushSound.play(1, true);

		} else if (!isPulling && !isPushing) {
			// Still holding the pull action on a grabbed fixture: switch to the idle pose that
			// matches the last motion, or else leave the state.
			if (owner.lastAction == 5 && owner.grabFixture != null) {
				if (owner.skeletonPart.animIndex != pullIdleAnim && owner.skeletonPart.animIndex != pushIdleAnim) {
					if (owner.skeletonPart.animIndex == pushBoxAnim) {
						owner.playAnimation(pushIdleAnim, false, -1);

					} else {
						owner.playAnimation(pullIdleAnim, false, -1);
					}
				}
			} else {
				owner.setState(owner.stateIdle);
			}
			pushSound.stop(true);
		}

		if (box.body.getLinearVelocity().isZero(0.001f) && pushSound.playing)
			pushSound.stop(false);

		// The very high friction in the idle poses pins the player in place; friction is 0.2 while
		// moving.
		if (owner.skeletonPart.animIndex == pullIdleAnim || owner.skeletonPart.animIndex == pushIdleAnim)
			owner.getFriction(1000);
		else
			owner.getFriction(0.2f);


		pushSound.update();
	}

	@Override
	protected boolean isAnimationAllowed(int controls) {
		// The first control 6 toggles pulling. A second one while not pulling plays the idle
		// animation once and returns true; onAnimationFinished then moves to the idle state.
		if (controls == 6) {
			if (!directionPressed) {
				pulling = !pulling;
				directionPressed = true;
			} else if (!pulling) {
				owner.playAnimation(owner.stateIdle.getIdleAnimation(), true, 1);
				directionPressed = false;
				return true;
			}
			return false;
		} else if (controls == 5) {
			pulling = pulling ? false : true;
			directionPressed = true;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onAnimationEvent(int animID, float time, String event) {

	}

	@Override
	public void onAnimationFinished(int animID) {
		if (animID == owner.stateIdle.getIdleAnimation()) {
			owner.setState(owner.stateIdle);
		}
	}

	@Override
	public boolean isBlockedAt(float wx, float wy) {
		return false;
	}

	@Override
	protected void draw(PolygonSpriteBatch spriteBatch, Vector3 circleCentre) {

	}

	@Override
	public void enter(BaseState fromState) {
		owner.playAnimation(pullIdleAnim, true, -1);
		startPos = new Vector3(owner.position);
		endPos = new Vector3();
		// endPos is 16 units outside the box edge the player faces: the left edge when facing 1,
		// otherwise the right edge.
		endPos.x = owner.facing == 1 ? box.left - 16 : box.right + 16;
		endPos.y = owner.position.y;
		progress = 0;
		pulling = false;
		directionPressed = false;
		// Entering while the last action was 5 starts the state already in pull mode.
		if (owner.lastAction == 5) {
			pulling = !pulling;
			directionPressed = true;
		}
	}

	@Override
	public boolean isDone(BaseState nextState) {
		if (nextState != owner.stateGrab) {
			if (pushSound.playing)
				pushSound.stop(true);
			pulling = false;
			directionPressed = false;
			return true;
		}
		return false;
	}
}
