/*
 * Game object whose bounds track its position: setPosition adds the left, bottom, right and top
 * insets to the new position.
 */
package com.taltavik.gamemanager;

public abstract class OffsetBox extends GameObject
{
	protected float[] insets;
	
	public OffsetBox(float[] insets)
	{
		this.insets = insets;
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		left = position.x + insets[0];
		bottom = position.y + insets[1];
		right = position.x + insets[2];
		top = position.y + insets[3];
	}
}
