/*
 * Shows a two-image switch whose activated flag is set directly, without sending actions, unless
 * the switch is locked. A locked switch accepts every attachTo call.
 */
package com.taltavik.actions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class InsertSwitch extends InteractableSwitch {
	boolean locked = false;
	TextureSprite insertImage;
	TextureSprite passImage;
	public InsertSwitch(String name, float[] pos, float[] offsets, ObjectMap<String, String> properties, PhysicsManager manager) {
		super(name, pos, offsets, properties, manager);
		if (insertImage == null) {
			insertImage = new TextureSprite("customProps/switch/interactableSwitch/insert.png", manager.packer);
			passImage = new TextureSprite("customProps/switch/interactableSwitch/pass.png", manager.packer);
		}
		// Edges are recentred on pos using the insert image size; a 32 by 16 image at (100, 50)
		// gives left 84, right 116, bottom 42, top 58.
		left = pos[0] - insertImage.getWidth() / 2;
		right = pos[0] + insertImage.getWidth() / 2;
		bottom = pos[1] - insertImage.getHeight() / 2;
		top = pos[1] + insertImage.getHeight() / 2;
		activated = false;
	}

	public void setActivatedUnlessLocked(boolean value) {
		if (!locked) {
			// Unlike setActivated, this only sets the flag and enqueues nothing.
			activated = value;
		}
	}

	public void setLocked(boolean value) {
		locked = value;
	}

	@Override
	public boolean attachTo(GameObject object) {
		// When the switch is locked, the parent's attachTo is not called.
		return (locked || super.attachTo(object));
	}

	// Draws the pass image when activated, the insert image otherwise.
	@Override
	public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 offset) {
		TextureSprite.draw(spriteBatch, (activated ? passImage : insertImage),
				left - offset.x, bottom - offset.y);
	}
	// Skip default restoreState()
	@Override
	public void restoreState() {}
}
