/*
 * While the player slides with zero friction, each update moves a 70x50 probe box to 16 units
 * ahead of the player and 50 units below. The state hands over to stateGrabEdge once a ledge found
 * in the facing direction passes that state's probe.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;

public class SlideState extends BaseState {
	public static final int slipAnim = PlatformService.computeHash("slip");

	SlideState(PlayerCharacter owner) {
		super(9, owner);
		stateName = "Slide";
		// The offset of 8 here is only an initial value; update repositions the box with an offset
		// of 16 before it is ever used.
		startPoint = new Rectangle(owner.position.x + owner.facing * 8, owner.position.y - 50, 70, 50);
	}

	@Override
	public void update() {
		startPoint.setPosition(owner.position.x + owner.facing * 16, owner.position.y - 50);

		Vector3 cfov = findLedge(owner.facing, true);
		// The ledge position is stored and isGrabbing is set before the switch, so the grab state
		// has both ready when it is entered.
		if (cfov != null && owner.stateGrabEdge.probeEdge(cfov, startPoint)) {
			owner.stateGrabEdge.edgePos = cfov;
			owner.stateGrabEdge.isGrabbing = true;
			owner.setState(owner.stateGrabEdge);
		}
	}

	@Override
	protected boolean isAnimationAllowed(int anim) {
		return false;
	}

	@Override
	public void onAnimationEvent(int animID, float time, String event) {

	}

	@Override
	public void onAnimationFinished(int animID) {

	}

	@Override
	public boolean isBlockedAt(float wx, float wy) {
		return false;
	}

	@Override
	protected void draw(PolygonSpriteBatch spriteBatch, Vector3 circleCentre) {

	}

	@Override
	public void enter(BaseState previousState) {
		// Zero friction while sliding; isDone restores 0.2.
		owner.getFriction(0);
		owner.playAnimation(slipAnim, false, -1);
	}

	@Override
	public boolean isDone(BaseState nextState) {
		owner.getFriction(0.2f);
		return true;
	}
}
