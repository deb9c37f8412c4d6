/*
 * Shows a full-screen fade and moves the player to the next map's spawn point. onExit starts the
 * fade at alpha 0, remembers the next map and adds this object to the current level's overlays.
 * update raises alpha while the current map is still the one it was built for and lowers it
 * otherwise. At 255 it loads and switches to the next map, places the player at
 * "PlayerSpawnPoint", joins the new map's objects and overlays so the fade keeps drawing there,
 * and leaves those overlays again once alpha is back at 0.
 */
package com.taltavik.customprops;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.TextureSprite;

public class FadeToSpawn extends Portal
{

	/**
	 * The next map, captured in onExit; it only gets a value once a fade has started.
	 */
	private PhysicsManager fadeScene;
	/**
	 * The scene this portal was built in, used to tell whether the level switch has happened yet.
	 */
	private PhysicsManager levelRef;
	public FadeToSpawn(String name, float[] position, float[] boundsOffset, ObjectMap<String, String> properties, PhysicsManager toGameScene) {
		super(name, position, boundsOffset, properties, toGameScene);
		// -999 marks the fade as inactive
		fadeAlpha = -999;
		levelRef = toGameScene;
	}
	
	@Override
	public void update()
	{
		if (fadeAlpha != -999)
		{
			if(world.gameLevel.currentMap == levelRef)
			{
				// At +2 per update a fade from 0 takes 128 updates to go opaque: 254 after 127
				// steps, then 256, which is clamped to 255.
				fadeAlpha += 2;
				fadeAlpha = fadeAlpha > 255 ? 255 : fadeAlpha;
			}
			else
			{
				fadeAlpha -= 2;
				fadeAlpha = fadeAlpha < 0 ? 0 : fadeAlpha;
			}
			
			// An exact comparison works because the clamps above pin alpha to 255 or 0.
			if(fadeAlpha == 255) 
			{
				world.gameLevel.nextMap.init(world.origin, world, world.gameLevel, false);
				world.gameLevel.nextLevel();
				Vector3 playerSpawn= world.gameLevel.currentMap.getObject("PlayerSpawnPoint").position;
				world.gameLevel.scene.setPosition(playerSpawn.x, playerSpawn.y);
				fadeScene.objects.add(this);
				fadeScene.overlayObjects.add(this);
				CameraManager.attachToTarget(world.gameLevel, world.gameLevel.scene);
				PlatformService.sleepThread(25);
			}
			else if(fadeAlpha == 0)
			{
				fadeScene.overlayObjects.remove(this);
			}
		}

	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraOffset) {
		// No need to draw anything here
	}

	//------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------- Overridable Methods -------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------	
	@Override
	public void draw(final PolygonSpriteBatch polygonSpriteBatch) {
		//So lets draw a rectangle over the screen to fade out
		if (fadeAlpha != -999)
		{
			TextureSprite.draw(polygonSpriteBatch, 0, 0, 1280, 720, 255, 255, 255, fadeAlpha);
		}
	}
	
	@Override
	public void onExit(GameObject object) {
		// The contains check stops repeated exits from restarting a fade that is already running.
		if (!levelRef.overlayObjects.contains(this))
		{
			fadeScene = levelRef.gameLevel.nextMap;
			fadeAlpha = 0;
			levelRef.overlayObjects.add(this);
		}
	}
	
	@Override
	public boolean intersects(Rectangle collisionBox) {
	 // Reports an intersection for every box, wherever it lies.
	 return true;	
	}

}
