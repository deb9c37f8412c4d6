/*
 * Abstract base for parts driven by a Spine skeleton and tied to an owning game object. Subclasses
 * supply setAnimation and update, and setVertices does nothing unless overridden.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.SpineAnimation;
import com.taltavik.platform.SpriteSheet;

public abstract class SkeletonPart {
	public int animIndex, slot, attachmentIndex;
	public SpineAnimation skeleton;
	public GameObject owner;
	public SpriteSheet[][] vertices;

	public abstract void setAnimation(int index, boolean flip, int attachmentID);

	public void setVertices(SpriteSheet[] v, int p) {
	}

	public abstract void update();
}
