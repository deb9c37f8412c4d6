/*
 * The HUD input contract: callbacks for pointer down, up and drag that each return a boolean, plus
 * rendering and the id of the control scheme.
 */
package com.taltavik.lab;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Input handler of the gameplay HUD: receives the touches while no screen is shown and draws
 * its controls.
 */
public interface TouchListener {

	/** Control scheme this handler serves (1 = swipe, 2 = on-screen D-pad). */
	int getControlType();

	void render(PolygonSpriteBatch g);

	boolean onPointerDown(int pointer, int x, int y);

	boolean onPointerUp(int pointer, int x, int y);

	boolean onPointerDragged(int pointer, int x, int y);
}
