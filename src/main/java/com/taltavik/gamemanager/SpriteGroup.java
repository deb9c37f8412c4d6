/*
 * Polygon sprite group built from textured frames: the constructor packs each frame's vertices,
 * decides from depth and properties whether it scrolls with the camera, widens its bounds by
 * depth, and reads spike rotation, base visibility, on/off and control-mode properties before
 * saveState. drawWithOffset draws every frame with a parallax offset, and accepts fades visibility
 * for "visible" actions.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.actions.Action;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class SpriteGroup extends OffsetBox {
	/**
	 * One polygon per input frame; also returned as the colliders.
	 */
	public TexturedPolygon[] frames;
	public boolean moving;
	public float moveSpeed;
	public float diagonal;

	public boolean lockX, lockY;
	public int[] colors;
	/**
	 * Multiplies the alpha when drawing, and at 0 nothing is drawn; baseVisibility is the starting
	 * value restoreState returns to.
	 */
	private float visibility = 1f, baseVisibility;
	private int[] onOffRange;
	private int tintAlpha;
	private boolean swipeMode = false;
	private boolean dpadMode = false ;

	/**
	 * Bounds from position plus insets alone, before the depth widening below.
	 */
	float initialLeft, initialRight, initialBottom, initialTop;
	public float[] vertexData;

	public SpriteGroup(String name, float[] position, float[] insets, float[][][] vertices, int[][] indices,
			float[][][] uvArrs, TextureSprite[] arrTexSprites, ObjectMap<String, String> properties,
			float[][] vertexColors) {
		super(insets);
		layer = 2;
		this.name = name;
		this.position = new Vector3(position[0], position[1], position[2]);
		// Calculate the bounds based on insets
		this.insets = insets;
		left = initialLeft = position[0] + insets[0];
		right = initialRight = position[0] + insets[2];
		bottom = initialBottom = position[1] + insets[1];
		top = initialTop = position[1] + insets[3];
		this.properties = properties;
		diagonal = GameUtils.distance(insets[0], insets[1], insets[2], insets[3]);

		int frameCount = vertices.length;
		frames = new TexturedPolygon[frameCount];

		// each vertex: position, packed color, texture coordinates
		int vertexSize = 2;
		int colorSize = 1;

		for (int a = 0; a < frameCount; a++) {
			// define vertices array
			float[] vertices2 = new float[vertices[a].length * (vertexSize + colorSize + 2)];
			int currSlot = 0;
			for (int v = 0; v < vertices[a].length; v++) {
				vertices2[currSlot++] = vertices[a][v][0];
				vertices2[currSlot++] = vertices[a][v][1];
				vertices2[currSlot++] = Color.toFloatBits(vertexColors[a][0], vertexColors[a][1], vertexColors[a][2],
						vertexColors[a][3]);
				vertices2[currSlot++] = uvArrs[a][v][0];
				vertices2[currSlot++] = uvArrs[a][v][1];
				
			}
			frames[a] = new TexturedPolygon(vertices2, toShortArray(indices[a]), arrTexSprites[a]);
		}

		moving = false;
		// Depth beyond ±20 turns movement on; a "move" property overrides that, and
		// "moveWithPlayer" forces it on and replaces z in the passed-in array, which later steps
		// read.
		if (Math.abs(position[2]) > 20) {
			moving = true;
		}
		String moveStr = properties.get("move");
		if(moveStr != null)
		{
			moving = Boolean.valueOf(Boolean.parseBoolean(moveStr));
		}
		if (properties.containsKey("moveWithPlayer")) {
			moving = true;
			position[2] = Float.parseFloat(properties.get("moveWithPlayer"));
		}
		if (moving) {
			// For example, moveWithPlayer "250" gives a move speed of -0.25.
			moveSpeed = -position[2] / 1000f;
		}
		else {
			moveSpeed = 0;
		}

		lockX = properties.getOrDefault("lockX", "false").equals("true") ? true : false;
		lockY = properties.getOrDefault("lockY", "false").equals("true") ? true : false;

		// adjust left right top bottom according to layers
		if (Math.abs(position[2]) <= 1000f) {
			left -= (Math.abs(position[2]) / (1000f - Math.abs(position[2]))) * (1920 + Math.abs(insets[0]) * 2) / 2f;
			right += (Math.abs(position[2]) / (1000f - Math.abs(position[2]))) * (1920 + Math.abs(insets[2]) * 2) / 2f;
			bottom -= (Math.abs(position[2]) / (1000f - Math.abs(position[2]))) * (1080 + Math.abs(insets[1]) * 2) / 2f;
			top += (Math.abs(position[2]) / (1000f - Math.abs(position[2]))) * (1080 + Math.abs(insets[3]) * 2) / 2f;
		}

		colors = new int[] { 255, 255, 255, 255 };
		// isSpike rotates the packed frame vertices and shifts the position.
		if (properties.containsKey("isSpike")) {
			applyRotation(vertices, properties);
		}

		baseVisibility = visibility = Float.parseFloat(properties.getOrDefault("preMultiplyAlpha", "1"));

		if (properties.containsKey("onOff")) {
			String[] split = properties.get("onOff").split(",");
			int on = Integer.parseInt(split[0]);
			int off = Integer.parseInt(split[1]);
			int layers = Integer.parseInt(split[2]);

			// An "onOff" of "3,2,4" gives {-2, 2, 4, 4}.
			onOffRange = new int[] { -off, on - 1, layers, layers };
		}
		
		if(properties.containsKey("swipe"))
			swipeMode = true ;
		else 
			swipeMode = false; 
		
		if(properties.containsKey("dpad"))
			dpadMode = true ;
		else dpadMode = false; 
		
		saveState();
	}

	private static short[] toShortArray(int[] arr) {
		short[] ret = new short[arr.length];
		for (int i = 0; i < arr.length; i++) {
			ret[i] = (short) arr[i];
		}
		return ret;
	}

	/**
	 * Rotates every frame vertex about the local origin by minus the "rotation" property in
	 * degrees. vertexData, sized from the first frame at five floats per vertex, gets each rotated
	 * x and a y that is 0 when positive and doubled otherwise, with later frames overwriting it.
	 * vertexYMax keeps the last negative y stored, and the position moves by half its magnitude
	 * along the angle.
	 */
	public void applyRotation(float[][][] vertices, ObjectMap<String, String> properties) {
		angle = Float.parseFloat(properties.getOrDefault("rotation", "0"));
		vertexData = new float[vertices[0].length * 5];

		float vertexYMax = 0;
		// Rotate each of the vertex
		for (int a = 0; a < frames.length; a++) {
			for (int v = 0; v < frames[a].vertexCount; v++) {
				float x = frames[a].getX(v), y = frames[a].getY(v);
				frames[a].setX(v, GameUtils.rotateX(0, 0, x, y, -angle));
				frames[a].setY(v, GameUtils.rotateY(0, 0, x, y, -angle));
				vertexData[v * 5] = frames[a].getX(v);
				vertexData[v * 5 + 1] = frames[a].getY(v) > 0 ? 0 : frames[a].getY(v) * 2;
				vertexYMax = vertexData[v * 5 + 1] < 0 ? vertexData[v * 5 + 1] : vertexYMax;

			}
		}
		position.y += Math.abs(vertexYMax / 2f) * GameUtils.sinDeg(angle);
		position.x += Math.abs(vertexYMax / 2f) * GameUtils.cosDeg(angle);
		diagonal = GameUtils.distance(insets[0], insets[1], insets[2], insets[3]);
	}

	@Override
	public void update() {
		// Do nothin'
	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch rm, Vector3 offset) {
		if (visibility == 0)
			return;
		// Parallax offset is the camera-center distance times moveSpeed, zero on a locked axis or
		// when not moving.
		float plOffsetX = ((CameraManager.getCameraCenterX() - position.x)) * (lockX ? 0 : moveSpeed);
		float plOffsetY = ((CameraManager.getCameraCenterY() - position.y)) * (lockY ? 0 : moveSpeed);

		// Alpha is visibility times colors[3], truncated: 0.5 × 255 gives 127.
		tintAlpha = colors[3];
		if(swipeMode)
		{
			// Swipe groups draw only under control type 1, dpad groups only under type 2; a group
			// with both keys follows swipe.
			if(GameScreenManager.game.game.activeController.getControlType() == 1)
				drawFrames(rm, -offset.x + plOffsetX, -offset.y + plOffsetY, this.angle, scaleX, scaleY, colors[0], colors[1],
					colors[2], (int) (visibility * tintAlpha));
		}
		else if(dpadMode)
		{
			if(GameScreenManager.game.game.activeController.getControlType() == 2)
				drawFrames(rm, -offset.x + plOffsetX, -offset.y + plOffsetY, this.angle, scaleX, scaleY, colors[0], colors[1],
					colors[2], (int) (visibility * tintAlpha));
		}else
		drawFrames(rm, -offset.x + plOffsetX, -offset.y + plOffsetY, this.angle, scaleX, scaleY, colors[0], colors[1],
				colors[2], (int) (visibility * tintAlpha));
	}

	protected void drawFrames(PolygonSpriteBatch batch, float x, float y, float rotation, float scaleX, float scaleY,
			int r, int g, int b, int a) {
		// Each frame is drawn at position plus the offset; a failing frame prints its stack trace
		// and the rest still draw.
		int len = frames.length;
		for (int i = 0; i < len; i++) {
			try {
				TextureSprite.drawPolygon(batch, frames[i].vertices, position.x + x, position.y + y, position.z, rotation,
						scaleX, scaleY, frames[i].indices, frames[i].texture, r, g, b, a, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean intersects(Rectangle other) {
		// True when x ranges overlap and this box's y range strictly contains the other's.
		return left < other.right && right > other.left && bottom < other.bottom && top > other.top;
	}

	@Override
	public TexturedPolygon[] getColliders() {
		return frames;
	}
	
	@Override
	public boolean accepts(Action action) {
		if(action.parameters != null)
		{
			try {
				if(action.parameters.has("visible"))
				{
					boolean v = action.parameters.optBoolean("visible");
					if(!action.parameters.has("step"))
						action.parameters.put("step", 0.05f);
					if(!action.parameters.has("lerp"))
						action.parameters.put("lerp", 0f);
					
					float current = (float)action.parameters.optDouble("step") + (float)action.parameters.optDouble("lerp");
					if(current > 1)
						current = 1;
					action.parameters.put("lerp", current );
					visibility = v ? current : (1-current);
					if(current == 1)
						action.parameters.put("lerp", 0);
					return current == 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		return super.accepts(action);
	}
	@Override
	public void restoreState() {
		super.restoreState();
		visibility = baseVisibility;
	}
}
