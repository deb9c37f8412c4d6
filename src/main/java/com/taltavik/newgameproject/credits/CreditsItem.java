/*
 * Wraps one piece of credits content (a texture sprite, a localized text box or a sprite button)
 * together with the placement used when a texture is drawn. draw picks the drawing call by the
 * content's runtime type and draws nothing for any other type.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.TextureSprite;

public class CreditsItem {

	Vector3 position;

	public Object content;

	int clipX;
	int clipY;
	int clipW;
	int clipH;

	int tintR;
	int tintG;
	int tintB;
	int tintA;

	float originX;
	float originY;

	float rotation;

	float scaleX;
	float scaleY;

	/**
	 * Content-only form for text boxes and buttons, which draw themselves. position stays null, so
	 * texture content needs one of the constructors below.
	 */
	public CreditsItem(Object data) {
		content = data;
	}

	public CreditsItem(TextureSprite texture, float x, float y) {

		// Defaults are -1 clip values, an opaque white tint, origin and rotation 0, and scale 1.
		this(texture, x, y,

		-1, -1, -1, -1,

		255, 255, 255, 255,

		0, 0, 0, 1, 1);

	}

	public CreditsItem(TextureSprite texture, float x, float y, int clipX,
			int clipY, int clipWidth, int clipHeight, int tintR, int tintG,
			int tintB, int tintA, float originX, float originY, float rotation,
			float scaleX, float scaleY) {
		this(texture);

		position = new Vector3(x, y);

		this.clipX = clipX;
		this.clipY = clipY;
		this.clipW = clipWidth;
		this.clipH = clipHeight;

		this.tintR = tintR;
		this.tintG = tintG;
		this.tintB = tintB;
		this.tintA = tintA;

		this.originX = originX;
		this.originY = originY;

		this.rotation = rotation;

		this.scaleX = scaleX;
		this.scaleY = scaleY;

	}
	
	public void draw(PolygonSpriteBatch g) {

		if (content instanceof TextureSprite) {

			TextureSprite.draw(g, (TextureSprite) content, (int) position.x,
					(int) position.y,

					-1, -1, -1, -1,

					255, 255, 255, 255,

					originX, originY, rotation, scaleX, scaleY);

		} else if (content instanceof LocalizedTextBox) {
			((LocalizedTextBox) content).draw(g);
		}

		else if (content instanceof SpriteButton) {
			((SpriteButton) content).draw(g);
		}

	}

}
