/*
 * Static level sprite: the constructor sizes it from the texture and scale, rotates its four
 * corners about its position, keeps the axis-aligned box around them in the bounds fields, then
 * widens left, right, bottom and top by a depth-based margin before saveState. Depth also sets a
 * parallax factor that drawWithOffset applies against the camera center unless the lockX or lockY
 * property is "true". update does nothing, and intersects tests the widened box.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class SpriteBox extends OffsetBox {
	public TextureSprite sprite;
	public float[] scale;
	public int[] tint;
	private float width, height;
	float boundsLeft, boundsRight, boundsBottom, boundsTop; // Used for the
															// transformed
															// quadrilateral

	private float parallax;
	private final boolean lockX, lockY;

	public SpriteBox(String name, TextureSprite sprite, float[] position, float[] insets, float angle, float[] scale,
			float[] tint, ObjectMap<String, String> properties) {
		super(insets);
		layer = 3;
		this.name = name;
		this.sprite = sprite;
		this.position = new Vector3(position[0], position[1], position[2]);
		this.angle = angle;
		this.scale = scale;
		// Tint arrives as 0..1 floats and is scaled and truncated to 0..255, so 0.5 becomes 127.
		this.tint = new int[] { (int) (tint[0] * 255), (int) (tint[1] * 255), (int) (tint[2] * 255),
				(int) (tint[3] * 255) };
		width = sprite.getWidth();
		height = sprite.getHeight();
		left = boundsLeft = position[0] - width / 2f * Math.abs(scale[0]);
		right = boundsRight = position[0] + width / 2f * Math.abs(scale[0]);
		bottom = boundsBottom = position[1] - height / 2f * Math.abs(scale[1]);
		top = boundsTop = position[1] + height / 2f * Math.abs(scale[1]);
		if (Math.abs(position[2]) > 20)
			parallax = -position[2] / 1000f;
		else
			parallax = 0;

		lockX = properties.getOrDefault("lockX", "false").equals("true") ? true : false;
		lockY = properties.getOrDefault("lockY", "false").equals("true") ? true : false;
		this.properties = properties;

		// Fix Bounds if Rotation is present

		float rotation = -Math.abs(angle);
		Vector3 vec1 = new Vector3(right, bottom), vec11 = new Vector3(left, bottom);
		Vector3 vec2 = new Vector3(right, top), vec22 = new Vector3(left, top);
		Vector3 temp = new Vector3();
		temp.x = GameUtils.rotateX(position[0], position[1], vec1.x, vec1.y, rotation);
		temp.y = GameUtils.rotateY(position[0], position[1], vec1.x, vec1.y, rotation);
		vec1.x = temp.x;
		vec1.y = temp.y;
		temp.x = GameUtils.rotateX(position[0], position[1], vec22.x, vec22.y, rotation);
		temp.y = GameUtils.rotateY(position[0], position[1], vec22.x, vec22.y, rotation);
		vec22.x = temp.x;
		vec22.y = temp.y;
		temp.x = GameUtils.rotateX(position[0], position[1], vec11.x, vec11.y, rotation);
		temp.y = GameUtils.rotateY(position[0], position[1], vec11.x, vec11.y, rotation);
		vec11.x = temp.x;
		vec11.y = temp.y;
		temp.x = GameUtils.rotateX(position[0], position[1], vec2.x, vec2.y, rotation);
		temp.y = GameUtils.rotateY(position[0], position[1], vec2.x, vec2.y, rotation);
		vec2.x = temp.x;
		vec2.y = temp.y;
		float[] lbrt = new float[] { -1, -1, -1, -1 };
		computeBounds(lbrt, new Vector3[] { vec1, vec22, vec11, vec2 });
		left = lbrt[0];
		right = lbrt[1];
		bottom = lbrt[2];
		top = lbrt[3];

		boundsLeft = left;
		boundsRight = right;
		boundsTop = top;
		boundsBottom = bottom;

		// The margin factor is |z|/(1000-|z|); at z = 500 it is 1, so left moves out by (1920 +
		// width)/2 and bottom by (1080 + height)/2.
		if (Math.abs(position[2]) <= 1000f) {
			left -= (Math.abs(position[2]) / (1000f - Math.abs(position[2]))) * (1920 + width) / 2f;
			right += (Math.abs(position[2]) / (1000f - Math.abs(position[2]))) * (1920 + width) / 2f;
			bottom -= (Math.abs(position[2]) / (1000f - Math.abs(position[2]))) * (1080 + height) / 2f;
			top += (Math.abs(position[2]) / (1000f - Math.abs(position[2]))) * (1080 + height) / 2f;
		}
		saveState();
	}

	/**
	 * Starts all four limits at the first vector, then widens them to the min and max x (indices 0
	 * and 1) and y (indices 2 and 3).
	 */
	private void computeBounds(float[] lbrt, Vector3[] vectors) {
		lbrt[0] = vectors[0].x;
		lbrt[1] = vectors[0].x;
		lbrt[2] = vectors[0].y;
		lbrt[3] = vectors[0].y;

		for (int i = 0; i < vectors.length; i++) {
			if (vectors[i].x < lbrt[0])
				lbrt[0] = vectors[i].x;
			if (vectors[i].x > lbrt[1])
				lbrt[1] = vectors[i].x;
			if (vectors[i].y < lbrt[2])
				lbrt[2] = vectors[i].y;
			if (vectors[i].y > lbrt[3])
				lbrt[3] = vectors[i].y;
		}
	}

	@Override
	public void update() {
		// Do nothin'
	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch rm, Vector3 offset) {
		// Offset is the camera-center distance times parallax, zero on a locked axis.
		float offsetX = (CameraManager.getCameraCenterX() - position.x) * (lockX ? 0 : parallax);
		float offsetY = (CameraManager.getCameraCenterY() - position.y) * (lockY ? 0 : parallax);
		int premultiplyAlpha = tint[3];
		// Draw position is the top-left corner (center minus half size) minus the offset,
		// truncated to int.
		TextureSprite.draw(rm, sprite, (int) (offsetX + (position.x - width / 2f - offset.x)),
				(int) (offsetY + (position.y - height / 2f - offset.y)), -1, -1, -1, -1, tint[0], tint[1], tint[2],
				premultiplyAlpha, width / 2f, height / 2f, angle, scale[0], scale[1]);
		drawDebug(rm, offset);
	}

	@Override
	public boolean intersects(Rectangle other) {
		// True when the x ranges overlap and this box's y range strictly contains the other's.
		return left < other.right && right > other.left && bottom < other.bottom && top > other.top;
	}
}
