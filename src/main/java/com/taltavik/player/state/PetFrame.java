/*
 * Snapshot of a pet for one recorded step: state, animation index, layer, rotation, flips, host
 * skeleton and position, with -999 in the target and action fields until moveTo or pressButton
 * fill them. RatStateGrabPipe frames may take their position from the skeleton instead of the pet,
 * and two static fields track a pipe grab across consecutive snapshots.
 */
package com.taltavik.player.state;

import com.taltavik.animals.rat.RatStateGrabPipe;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.SkeletonPart;
import com.taltavik.gamemanager.Vector3;

class PetFrame
{
	/**
	 * Static, so the grab sequence spans every frame and every pet.
	 */
	static boolean pipeGrabbed;
	static int pipeGrabCount;

	float targetX, targetY, rotation;
	int anchorIndex, layer, stateId;
	Vector3 position;
	BaseState pet;
	boolean repeated, facingLeft, facingUp;
	String stateName;
	SkeletonPart host;

	PetFrame(Pet owner, PetFrame previous)
	{
		stateName = new String(owner.currentState.stateName.toString());
		pet = owner.currentState;
		layer = owner.owner.attachmentIndex;

		// Once a grab has started, the first frame with no pending animation is marked repeated
		// and counted, and the next ends the sequence; both use the root bone's world position.
		if (stateName.equals("RatStateGrabPipe") && ((RatStateGrabPipe)owner.currentState).getPendingAnim() == 0)
		{
			if (pipeGrabbed)
			{
				if (pipeGrabCount > 0)
				{
					pipeGrabbed = false;
					repeated = false;
					pipeGrabCount = 0;
				}
				else
				{
					pipeGrabCount++;
					repeated = true;
				}
				position = new Vector3(owner.owner.skeleton.skeleton.getRootBone().getWorldX(), owner.owner.skeleton.skeleton.getRootBone().getWorldY());
			}
			else
				position = new Vector3(owner.position.x, owner.position.y);
		}
		else if (!stateName.equals("RatStateGrabPipe"))
		{
			repeated = false;
			position = new Vector3(owner.position.x, owner.position.y);
		}
		else
		{
			// A grab frame with a pending animation starts the sequence from the skeleton's own x
			// and y.
			pipeGrabbed = true;
			repeated = true;
			position = new Vector3(owner.owner.skeleton.skeleton.getX(), owner.owner.skeleton.skeleton.getY());
			pipeGrabCount = 0;
		}

		// -999 marks the target and action as unset.
		targetX = -999;
		targetY = -999;
		anchorIndex = -999;

		host = owner.owner;
		stateId = owner.owner.animIndex;
		rotation = owner.angle;
		facingLeft = owner.owner.skeleton.skeleton.getFlipX();
		facingUp = owner.owner.skeleton.skeleton.getFlipY();
		Logger.log(stateName.toString() + "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
	}
}
