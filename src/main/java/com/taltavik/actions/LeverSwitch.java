/*
 * Animates a lever handle between two angles and toggles the switch when a swing completes.
 * setTargetState starts a swing, and update advances it by 0.025 per call and keeps the drawing
 * positions on the switch. A player that attaches is put into its slide state with this lever
 * recorded. Base and handle images are loaded once and shared by all levers until clearImages.
 */
package com.taltavik.actions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class LeverSwitch extends Actuator {
	float progress;
	float fromAngle, toAngle;
	static TextureSprite baseImage;
	static TextureSprite handleImage;
	Vector3 basePosition, handlePosition;
	public boolean targetState;
	float onAngle, offAngle;

	public static void clearImages() {
		baseImage = null;
		handleImage = null;
	}

	public LeverSwitch(
		String name, float[] pos, float[] offsets, ObjectMap<String, String> properties, PhysicsManager manager) {
		super(name, pos, offsets, properties, manager);
		if (baseImage == null) {
			baseImage = new TextureSprite("customProps/switch/lever/base.png", manager.packer);
			handleImage = new TextureSprite("customProps/switch/lever/handle.png", manager.packer);
		}
		// The handle is centred on position.x and hangs 5 units below the top edge; the base sits
		// flush with the top.
		handlePosition = new Vector3(position.x - handleImage.getWidth() / 2, top - handleImage.getHeight() - 5f);
		basePosition = new Vector3(position.x - baseImage.getWidth() / 2, top - baseImage.getHeight());
		// Kinds other than 1 and 2 leave both angles at 0.
		switch (kind) {
		case 1:
			onAngle = 0.0f;
			offAngle = -90f;
			break;
		case 2:
			onAngle = 30f;
			offAngle = -30f;
			break;
		}
		// activated is still false here, so the handle starts at onAngle.
		angle = (activated ? offAngle : onAngle);
		// A progress of 1 marks that no swing is in progress.
		progress = 1.0f;
		saveState();
	}

	@Override
	public void update() {
		super.update();
		if (progress < 1) {
			angle = GameUtils.lerp(fromAngle, toAngle, progress);
			// Steps of 0.025 finish a swing in about 40 updates.
			progress += 0.025f;
			if (progress >= 1) {
				// The switch toggles rather than reading targetState; setTargetState only starts a
				// swing when the two differ.
				setActivated(!activated);
				progress = 1f;
			}
		}
		handlePosition.set2D(position.x - handleImage.getWidth() / 2, top - handleImage.getHeight() - 5f);
		basePosition.set2D(position.x - baseImage.getWidth() / 2, top - baseImage.getHeight());
	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 point) {
		super.drawWithOffset(spriteBatch, point);
		TextureSprite.draw(spriteBatch, handleImage, handlePosition.x - point.x, handlePosition.y - point.y, handleImage.getWidth() / 2, handleImage.getHeight(), angle, 1, 1);
		TextureSprite.draw(spriteBatch, baseImage, basePosition.x - point.x, basePosition.y - point.y);
	}
	
	@Override
	public boolean overlaps(GameObject gameObject) {
		// Edge comparisons are strict, so boxes that only touch do not overlap; a kind 1 lever
		// stops overlapping once it has been activated.
		return (left < gameObject.right
			&& right > gameObject.left
			&& bottom < gameObject.top
			&& top > gameObject.bottom)
			&& (kind != 1 || activationCount == 0);
	}

	@Override
	public boolean attachTo(GameObject entity) {
		// Only layer 1 is treated as a player, and the cast expects it to be one; every call
		// returns true.
		if (entity.layer == 1) {
			PlayerCharacter player = (PlayerCharacter) entity;
			player.stateSlide.lever = this;
			player.setState(player.stateSlide);
		}
		return true;
	}

	public void setTargetState(boolean targetState) {
		// The call is ignored when the lever is already in the requested state or a kind 1 lever
		// has been used. A call made during a swing restarts the swing from its start angle.
		if (activated == targetState || kind == 1 && activationCount > 0) {
			return;
		}
		
		this.targetState = targetState;
		progress = 0f;
		if (targetState) {
			fromAngle = onAngle;
			toAngle = offAngle;
		} else {
			fromAngle = offAngle;
			toAngle = onAngle;
		}
	}

	@Override
	public void restoreState() {
		super.restoreState();
		targetState = false;
		// Any swing in progress is abandoned.
		progress = 1f;
	}
}
