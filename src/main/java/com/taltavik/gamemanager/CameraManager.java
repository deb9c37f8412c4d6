/*
 * Builds a world camera and a HUD camera, both 1280×720 with y pointing down and each wrapped in a
 * stretch viewport; the world camera also gets a -1000..1000 depth range.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class CameraManager {
	public static boolean debugMode;
	public Vector3 anchor = new Vector3();
	public float zoom = 1;
	public float cameraOffset = 0;

	public OrthographicCamera worldCamera;
	public OrthographicCamera hudCamera;

	public StretchViewport worldViewport;
	public StretchViewport hudViewport;

	public CameraManager() {
		worldCamera = new OrthographicCamera(1280f, 720f);
		worldCamera.setToOrtho(true);
		worldCamera.near = -1000;
		worldCamera.far = 1000;
		hudCamera = new OrthographicCamera(1280f, 720f);
		hudCamera.setToOrtho(true);

		worldViewport = new StretchViewport(1280f, 720f, worldCamera);
		hudViewport = new StretchViewport(1280f, 720f, hudCamera);

		worldCamera.update(false);
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		// Camera zoom is the reciprocal, so zoom 2 sets 0.5 and doubles on-screen size.
		worldCamera.zoom = 1 / zoom;
		worldCamera.update(false);
	}
}
