/*
 * Draws a ladder as three quads that share one lazily loaded texture: a tiled body and fixed caps
 * at the top and bottom. Its bounds are world positions, while the mesh vertices are offsets from
 * position, so drawing moves them by position minus the camera offset. overlaps lets only a
 * layer-1 player in state 4 or 7 count, and only when its small bounds sit strictly inside the
 * ladder. intersects is a plain axis-aligned box test.
 */
package com.taltavik.customprops;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.TexturedPolygon;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.platform.TextureSprite;

public class Ladder extends CollidableObject
{
	/**
	 * Shared by all ladders; releaseTexture clears it so the next constructor loads it again.
	 */
	private static TextureSprite ladderTexture;
	private TexturedPolygon bodyMesh, topMesh, bottomMesh;
	public static void releaseTexture()
	{
		ladderTexture = null;
	}

	public Ladder(String name, float[] position, float[] boundsOffset, int[] color)
	{
		super("Ladder");
		layer = 11;
		this.name = name;
		this.position = new Vector3(position[0], position[1]);

		left = position[0] + boundsOffset[0];
		top = position[1] + boundsOffset[1];
		right = position[0] + boundsOffset[2];
		bottom = position[1] + boundsOffset[3];

		// Only the first ladder built after a release loads the texture; later ones reuse it.
		if (ladderTexture == null)
		{
			ladderTexture = new TextureSprite("customProps/ladder/ladder.tex");
			ladderTexture.setWrap(1, 1);
		}

		float x1, x2, y1, y2, v1;
		x1 = boundsOffset[0];
		// 53 units are kept at each end for the cap quads. With offsets top 0 and bottom 306, the
		// body runs from y 53 to 253, a height of 200.
		y1 = boundsOffset[1] + 53;
		x2 = boundsOffset[2];
		y2 = boundsOffset[3] - 53;

		// With a body 200 tall and a texture 100 wide, v1 is 2. The 1.6 factor below then runs u
		// from 0 to 3.2, and the wrap setting repeats the image.
		v1 = (y2 - y1) / ladderTexture.getWidth(); //repeat count of the texture along the ladder

		// The u coordinate changes along the ladder's vertical axis and v stays within 0 to 0.484,
		// so the texture's horizontal direction runs down the ladder.
		bodyMesh = new TexturedPolygon(new float[] { x1, y1, Color.toFloatBits(color[0], color[1], color[2], color[3]), 0, 0.484f,
														x1, y2, Color.toFloatBits(color[0], color[1], color[2], color[3]), v1 * 1.6f, 0.484f,
														x2, y2, Color.toFloatBits(color[0], color[1], color[2], color[3]), v1 * 1.6f, 0,
														x2, y1, Color.toFloatBits(color[0], color[1], color[2], color[3]), 0, 0 },
										new short[] { 0, 1, 2, 0, 2, 3 },
										ladderTexture);

		// The top cap covers the 53-unit strip above y1 with a fixed patch of the texture (u 0.740
		// to 0.945, v 0.515 to 1).
		topMesh = new TexturedPolygon(
				new float[] { x1, boundsOffset[1], Color.toFloatBits(color[0], color[1], color[2], color[3]), 0.945f, 0.515f,
							  x1, y1, Color.toFloatBits(color[0], color[1], color[2], color[3]), 0.740f, 0.515f,
							  x2, y1, Color.toFloatBits(color[0], color[1], color[2], color[3]), 0.740f, 1f,
							  x2, boundsOffset[1], Color.toFloatBits(color[0], color[1], color[2], color[3]), 0.945f, 1f },
				new short[]{ 0, 1, 2, 0, 2, 3 },
				ladderTexture);

		// The bottom cap covers the strip below y2 with the patch u 0.390 to 0.6, v 0.515 to 1.
		bottomMesh = new TexturedPolygon(new float[] { x1, y2, Color.toFloatBits(color[0], color[1], color[2], color[3]), 0.6f, 0.515f,
													  x1, boundsOffset[3], Color.toFloatBits(color[0], color[1], color[2], color[3]), 0.390f, 0.515f,
													  x2, boundsOffset[3], Color.toFloatBits(color[0], color[1], color[2], color[3]), 0.390f, 1f,
													  x2, y2, Color.toFloatBits(color[0], color[1], color[2], color[3]), 0.6f, 1f },
										new short[]{ 0, 1, 2, 0, 2, 3 },
										ladderTexture);

		saveState();
	}

	@Override
	public void update()
	{

	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch polygonSpriteBatch, Vector3 offset)
	{
		// All three meshes use the same translation because their vertices share one local frame.
		bodyMesh.draw(polygonSpriteBatch, position.x - offset.x, position.y - offset.y,
				0, 0, 1, 1, 255, 255, 255, 255);

		topMesh.draw(polygonSpriteBatch, position.x - offset.x, position.y - offset.y,
				0, 0, 1, 1, 255, 255, 255, 255);

		bottomMesh.draw(polygonSpriteBatch, position.x - offset.x, position.y - offset.y,
				0, 0, 1, 1, 255, 255, 255, 255);
	}

	@Override
	public boolean overlaps(GameObject go)
	{
		boolean checkForCollision = false;
		// Only layer-1 objects are checked, and the cast relies on them being a PlayerCharacter.
		if (go.layer == 1)
		{
			PlayerCharacter player = (PlayerCharacter)go;
			switch (player.getCurrentState().stateId)
			{
				case 4:
				case 7:
					// The comparisons are strict, so small bounds touching a ladder edge count as
					// outside; top is the smaller y value here.
					checkForCollision = player.smallBounds.left > left && player.smallBounds.right < right
							&& player.smallBounds.top > top && player.smallBounds.bottom < bottom;
					break;
				default: break;
			}
		}
		return checkForCollision;
	}

	@Override
	public boolean intersects(Rectangle bounds)
	{
		// Strict inequalities mean boxes that only share an edge do not intersect.
		return (left < bounds.right && right  > bounds.left &&
				top < bounds.bottom && bottom > bounds.top);
	}

}
