/*
 * Base for rat states: each update copies the rat's moveX and moveY into this state's position,
 * and getPosition returns the rat's own position.
 */
package com.taltavik.animals.rat;

import com.taltavik.gamemanager.Vector3;
import com.taltavik.player.state.BaseState;

public abstract class RatBaseState extends BaseState{

	public RatPlayer rat;
	
	public RatBaseState(int stateId, RatPlayer owner) {
		super(stateId, owner.lab);
		rat = owner;
	}

	@Override
	public void update() {
		position.x = rat.moveX;
		position.y = rat.moveY;
	}

	@Override
	public Vector3 getPosition() {
		return rat.position;
	}
}
