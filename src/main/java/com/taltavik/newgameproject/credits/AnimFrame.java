/*
 * Groups the credits items of one frame and draws them in array order.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * One frame of a credits animation: the items that are drawn together while the frame is shown.
 */
public class AnimFrame {

	/**
	 * This holds the very array passed in, so changes the caller later makes to it show here.
	 */
	CreditsItem[] items;

	public AnimFrame(CreditsItem... items) {
		this.items = items;
	}

	public void draw(PolygonSpriteBatch g) {
		for (CreditsItem item : items) {
			item.draw(g);
		}
	}

}
