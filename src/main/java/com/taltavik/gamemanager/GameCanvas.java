/*
 * Defines the callbacks a screen must supply to run as the single active canvas: per-frame update,
 * 2D, GUI and 3D painting, key, pointer and swipe input, user-selection results, the back key, and
 * pause and resume. GameManager forwards each of these calls to whichever canvas is current.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public abstract class GameCanvas {

	public abstract void update();
	public abstract void paint(PolygonSpriteBatch g, float alpha);
	public abstract void paintGUI(PolygonSpriteBatch g);
	public abstract void paint3D(ModelBatch g);
	public abstract void keyReleased(int realKeyCode);
	public abstract boolean keyPressed(int keyCode);
	public abstract void pointerDragged(int pointerID, int mouseKeyCode, int gameKeyCode);
	public abstract void pointerReleased(int pointerID, int realKeyCode, int keyCode);
	public abstract void pointerPressed(int pointerID, int realKeyCode, int keyCode);
	public abstract void handleSwipe(int dx, int dy);
    public abstract void userSelectionReceived(int selection, int id);
	public abstract void onBackKey();
	public abstract void resume();
	public abstract void pause();
	
}
