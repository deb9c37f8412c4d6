/*
 * Drives a cat's walking: each update probes two points ahead of the body for a push box, picks a
 * walk or run clip from the horizontal move magnitude, and pushes the physics body forward with a
 * force until its speed passes the last chosen step. enter picks the starting clip, and
 * onAnimationFinished hands the landing clip over to the run loop. setSpeed stores lastStep, which
 * the force check in update then reads.
 */
package com.taltavik.animals.cat;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.PlatformService;
import com.taltavik.player.state.BaseState;

public class CatWalkState extends CatState
{
	private final float moveSpeed = 2;
	public static final int WALK =PlatformService.computeHash("walk");
	public static final int RUN_SLOW = PlatformService.computeHash("runSlow");
	public static final int JUMP_LAND_TO_RUN = PlatformService.computeHash("jump_landToRun");
	private float lastStep;
	Vector2 probeNear, probeFar;

	public CatWalkState(CatPlayer owner)
	{
		super(2, owner);
		stateName = "CatWalk";
		probeNear = new Vector2();
		probeFar = new Vector2();
	}

	@Override
	public void update()
	{
		super.update();
		// The two probe points sit 0.2 and 0.6 units ahead in the facing direction at body height;
		// with facing -1 and x at 5 they are at 4.8 and 4.4.
		probeNear.x = player.bodyPosition.x + (player.facing * 0.2f);probeNear.y = player.bodyPosition.y;
		probeFar.x = player.bodyPosition.x + (player.facing * 0.6f);probeFar.y = player.bodyPosition.y;

		// When a box is found ahead, the rest of update is skipped, so this tick gets no friction,
		// no clip change and no force.
		if (player.pushBoxState.queryBoxAhead(probeNear, probeFar)) return;

		player.getFriction(0.2f);

		// Only the magnitude picks the speed, and direction comes from player.facing: above 0.5
		// runs, between 0.1 and 0.5 walks, and anything else, including exactly 0.5, hands control
		// to summonState.
		float moveX = Math.abs(position.x);

		// move super fast
		if (moveX > 0.5)
			setSpeed(2.5f);
		else if (moveX < 0.5 && moveX > 0.1)
			setSpeed(0.6f);
		else
		{
			player.setState(player.summonState);
			return;
		}

		// setSpeed has just set lastStep, so while running it is 2.5: force is applied while the
		// horizontal speed is 2.5 or less, and stops once it exceeds that.
		if (!(Math.abs(player.bodyVelocity.x) > lastStep))
		{
			player.petBody.applyForceToCenter(moveSpeed * player.facing, 0, true);
		}
	}

	@Override
	protected void draw(PolygonSpriteBatch g, Vector3 cameraPos) {

	}

	@Override
	public boolean isDone(BaseState nextState) {return true;}

	@Override
	protected boolean isAnimationAllowed(int animationId) {return false;}

	@Override
	public void onAnimationEvent(int eventId, float param, String type) {}

	@Override
	public void enter(BaseState prevState)
	{
		// facing multiplies both probe offsets and the force, so a zero facing is replaced with 1.
		if (player.facing == 0)
			player.setFacing(1);
		
		// Coming from idleState plays the landing clip once; onAnimationFinished then switches to
		// RUN_SLOW.
		if (prevState == player.idleState)
		{
			player.setOwnerState(JUMP_LAND_TO_RUN, false, 1);
		}
		else
		{
			player.setOwnerState(WALK, false, -1);
		}
	}

	@Override
	public void onAnimationFinished(int animIndex)
	{
		if (animIndex == JUMP_LAND_TO_RUN)
		{
			player.setOwnerState(RUN_SLOW, false, -1);
		}
	}

	@Override
	public boolean isBlockedAt(float i, float blockHeight){
		return false;
	}


	/**
	 * Picks the walk or run animation for the given step and remembers the step.
	 *
	 * @param speed the step value
	 */
	private void setSpeed(float speed)
	{
		int anim = player.owner.animIndex;
		// anim starts as the current clip, so a speed other than 0.6 or 2.5 reapplies that clip.
		if (speed == 0.6f)
		{
			anim = WALK;
		}
		else if (speed == 2.5f)
		{
			anim = RUN_SLOW;
		}
		// don't interrupt the landing animation
		if (player.owner.animIndex != JUMP_LAND_TO_RUN)
		{
			player.setOwnerState(anim, false, -1);
		}
		lastStep = speed;
	}
}
