/*
 * Wraps a libGDX texture and sprite for each loaded image and holds the static helpers that draw
 * images, primitives and text. init() must run first: it loads the CSV asset mappings and builds
 * the RegionPacker layers, the pixel texture and the fonts that the constructors and draw methods
 * read. A constructor resolves its path through assetMapping. It then either packs the image as a
 * region of a layer or loads it as a standalone .tex texture. The GL work runs on the main thread
 * through GameUtils.runOnMainThread while the caller polls loadDone every 5 ms. The image draw
 * overloads funnel into one sprite draw, which tints, rotates and scales the sprite and can cut a
 * sub-region through a shared scratch sprite.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.localization.LocalizationManager;

import java.io.IOException;

public class TextureSprite 
{
	public static RegionPacker backgroundDecoLayer;
	public static RegionPacker lightLayer;
	public static RegionPacker middleDecoLayer;
	public static RegionPacker foregroundDecoLayer;

	public Texture texture;
	public com.badlogic.gdx.graphics.g2d.Sprite sprite;

	public static RegionPacker guiLayer;
	public static RegionPacker defaultLayer;
	/**
	 * Set only by loadRegionSprite, when the sprite is a region of a packed layer rather than a
	 * whole texture.
	 */
	public boolean loadedFromAtlas;
	public static float globalScale = 1.0f;

	// A 1x1 pixel texture is used to draw primitives (lines, rectangles, polygons).

	public static boolean dirtyFlag;
	public static boolean forceFlag;
	static GameApplication drawer;
	public String path;
	/**
	 * Source of id: each constructor takes the current value and increments it, and init() resets
	 * it to 0.
	 */
	static int instanceCount;
	public static TextureSprite pixelTexture;
	public static BitmapFont defaultFont;
	public static BitmapFont startScreenFont;
	public int id;
	/**
	 * Overwritten on every sprite draw, so its value only holds within one draw call.
	 */
	static Color tintColor;
	/**
	 * Sub-region draws load this shared sprite with the owner's texture and region on each call,
	 * which leaves the owner's own sprite unchanged.
	 */
	static Sprite scratchSprite;
	/**
	 * Output buffer for mesh draws, grown to the largest vertex array seen and then reused.
	 */
	static float[] meshVertices;
	/**
	 * Scratch colour used to unpack each mesh vertex's packed colour.
	 */
	static final Color meshColor = new Color();
	public static boolean debugOutline;
	/**
	 * Keyed by atlas path. hasAtlasImage reads it and returns false while it is null.
	 */
	public static ObjectMap<String, TextureAtlas> atlasCache;
	// Mapping used for converting .png texture names to .tex texture names automatically
	public static ObjectMap<String, String> assetMapping;
	/**
	 * Filled from sizeMapping.csv together with assetMapping. It is never created when
	 * mapDataMapping.csv is missing.
	 */
	public static ObjectMap<String, String> sizeMapping;

	/**
	 * Handshake between a posted main-thread task and the caller busy-waiting on it. The caller
	 * sets it false before posting, and the task sets it true when done.
	 */
	boolean loadDone = false;
	boolean pendingFlag=false;

	public static void init() {
		instanceCount = 0;
		tintColor = new Color(Color.GRAY);

		try {

			// Must run before the constructors below, which resolve paths through assetMapping.
			// The layers must also exist before pixelTexture is packed into defaultLayer.
			loadAssetMappings();
			guiLayer=new RegionPacker("GUI",2048,2048,2,true);
			defaultLayer=new RegionPacker("DEFAULT",2048,2048,2,true);
			backgroundDecoLayer =new RegionPacker("BACKGROUND_DECO",2048,2048,2,true);
			lightLayer=new RegionPacker("LIGHT",2048,2048,2,true);
			middleDecoLayer=new RegionPacker("MIDDLE_DECO",2048,2048,2,true);
			foregroundDecoLayer =new RegionPacker("FOREGROUND_DECO",2048,2048,2,true);

			pixelTexture = new TextureSprite("donotdelete/pixel", defaultLayer);
			defaultFont = new BitmapFont("/donotdelete/font", "font");
			startScreenFont = new BitmapFont("GUI/startScreen/font/font", "font");
			drawer = GameApplication.instance;


			scratchSprite = new Sprite();
			debugOutline = false;
		} catch (Exception e1) {
			// Any failure is logged and reported, and the fields after the failing step stay
			// unset.
			Logger.log("Bitmap->static initializer", e1);
			PlatformService.reportError("Bitmap->static initializer", e1);
		}
	}

	public TextureSprite() {
		this.id = instanceCount++;
	}

	/**
	 * Wraps an existing texture as a whole-image sprite. A null texture raises an Exception, which
	 * sneakyThrow rethrows without a checked declaration.
	 */
	public TextureSprite(Texture texture) {
		try {
			if (texture == null)
				throw new Exception("texture2d null");
			this.texture = texture;
			sprite = new com.badlogic.gdx.graphics.g2d.Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
			sprite.flip(false, true);
			
			this.id = instanceCount++;
		} catch (Exception ex) {
			throw TextureSprite.<RuntimeException>sneakyThrow(ex);
		}
	}

	/**
	 * Loads the image as a standalone texture on the main thread and blocks until it exists. It
	 * then sets repeat wrapping on both axes.
	 */
	public TextureSprite(final String resourcePath) {

		String resolved = resolveAssetPath(resourcePath);
		this.path = resolved;
		final String finalResolved = resolved;

		loadDone = false;

		GameUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				texture = new Texture(Gdx.files.internal(finalResolved));
				loadDone = true;
			}
		});

		// Polls every 5 ms, because the sprite below needs the texture that the posted task
		// creates.
		while (!loadDone) {
			PlatformService.sleepThread(5);
		}
		sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
		setWrap(1, 1);
		sprite.flip(false, true);
		this.id = instanceCount++;
	}

	public TextureSprite(final String resourcePath, final RegionPacker layer) {

		String resolved = resolveAssetPath(resourcePath);
		this.path = resolved;
		final String finalResolved = resolved;

		// Images that do not resolve to .tex are packed into layer, or into defaultLayer when
		// layer is null. A .tex image loads as its own texture, and either way the sprite is
		// flipped vertically.
		if (!finalResolved.endsWith(".tex")) {
			this.sprite = loadRegionSprite(layer == null ? defaultLayer : layer);
		} else {
			
			
			
			loadDone = false;

			GameUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					texture = new Texture(Gdx.files.internal(finalResolved));
					loadDone = true;
				}
			});

			while (!loadDone) {
				PlatformService.sleepThread(5);
			}

			sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
		}

		sprite.flip(false, true);
		this.id = instanceCount++;
	}

	/**
	 * Maps a requested path to the asset name to load. A leading slash is dropped and an exact
	 * assetMapping key wins. A .png or .tex name is looked up under the other extension. A name
	 * with no extension tries .png, then .tex, and gets .png appended if neither is mapped. For
	 * example, donotdelete/pixel with no mapping becomes donotdelete/pixel.png. Needs assetMapping
	 * set by loadAssetMappings.
	 */
	public static String resolveAssetPath(String path) {
		String img = path;
		if (img.startsWith("/")) {
			img = img.substring(1);
		}
		boolean imageMappingPresent = true;
		if (!assetMapping.containsKey(img)) {
			imageMappingPresent = false;
		}
		if (imageMappingPresent == true) {
			String mappedImg = assetMapping.getOrDefault(img, img);
			img = mappedImg;
		} else if (img.endsWith(".png")) {
			// Example: if a.png is not a key, a.tex is looked up instead, and a.png is kept when
			// that is absent too.
			String mappedImg = assetMapping.getOrDefault(img.replace(".png", ".tex"), img);
			img = mappedImg;
		} else if (img.endsWith(".tex")) {
			String mappedImg = assetMapping.getOrDefault(img.replace(".tex", ".png"), img);
			img = mappedImg;
		} else {

			// no extension: try both suffixes
			if (assetMapping.containsKey(img + ".png")) {
				String mappedImg = assetMapping.get(img + ".png");
				img = mappedImg;
			} else if (assetMapping.containsKey(img + ".tex")) {
				String mappedImg = assetMapping.get(img + ".tex");
				img = mappedImg;
			} else {

				// not found in asset mapping: default to .png
				img = img + ".png";
			}
		}
		return img;
	}

	/**
	 * On the main thread, asks the layer for the region named by path and builds the sprite from
	 * it. texture becomes the region's backing texture, which is why sub-image draws offset by the
	 * sprite's region position.
	 */
	private Sprite loadRegionSprite(final RegionPacker layer) {
		loadDone = false;

		GameUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				TextureAtlas.AtlasRegion region = layer.loadRegion(path);

				loadedFromAtlas = true;

				Sprite sprite = new Sprite(region);
				TextureSprite.this.sprite = sprite;
				texture = sprite.getTexture();

				loadDone = true;
			}
		});
		while (!loadDone) {
			PlatformService.sleepThread(5);
		}
		return this.sprite;
	}

	/**
	 * Truncated sprite size, which follows the region rather than the whole backing texture.
	 */
	public int getWidth() {
		return (int) sprite.getWidth();
	}

	public int getHeight() {
		return (int) sprite.getHeight();
	}

	/**
	 * A value of 1 selects Nearest and any other value selects Linear. Off the main thread, the
	 * change is posted with Gdx.app.postRunnable and the caller waits on loadDone.
	 */
	public void setFilter(final int minFilter, final int magFilter) {
		if (Thread.currentThread().getId() != GameApplication.mainThreadId) {// Not on the main thread: post to it and wait.
			loadDone = false;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					texture.setFilter(
							minFilter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear,
							magFilter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
					loadDone = true;
				}
			});
			while (!loadDone) {
				PlatformService.sleepThread(5);
			}

		} else {
			texture.setFilter(
					minFilter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear,
					magFilter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
		}
	}

	/**
	 * A value of 1 selects Repeat and any other value selects ClampToEdge. Threading works as in
	 * setFilter.
	 */
	public void setWrap(final int wrapS, final int wrapT) {
		if (Thread.currentThread().getId() != GameApplication.mainThreadId) {// Not on the main thread: post to it and wait.
			loadDone = false;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					texture.setWrap(
							wrapS == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge,
							wrapT == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
					loadDone = true;
				}
			});
			while (!loadDone) {
				PlatformService.sleepThread(5);
			}
		} else {
			texture.setWrap(
					wrapS == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge,
					wrapT == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
		}
	}

	/**
	 * Channels arrive as 0-255 and are scaled to 0-1: 255 gives 1.0 and 128 gives about 0.502.
	 */
	public static void setClearColor(RgbaColor color) {
		Gdx.gl.glClearColor(color.red / 255.0f, color.green / 255.0f, color.blue / 255.0f, color.alpha / 255.0f);
	}

	public static void clearScreen() {
		// color buffer bit
		Gdx.gl.glClear(16384);
	}

	/**
	 * Every image draw ends here. The angle is negated before use, and width and height act as
	 * scale factors, not sizes. When all four sub values are -1, the whole sprite is drawn.
	 * Otherwise a subW by subH cut at (subX, subY), measured from the top-left of the sprite's
	 * region, is drawn through scratchSprite. Colour ints range 0-255.
	 */
	public static void draw(PolygonSpriteBatch spriteBatch, TextureSprite owner, int x, int y, int subX, int subY, int subW, int subH, int r, int g, int b, int a,
			float originX, float originY, float angle, float width, float height) {
		angle = -angle;
		tintColor.r = r / 255.0f;
		tintColor.g = g / 255.0f;
		tintColor.b = b / 255.0f;
		tintColor.a = a / 255.0f;

		if (subX == -1 && subY == -1 && subW == -1 && subH == -1) {
			owner.sprite.setColor(tintColor);
			owner.sprite.setPosition(x, y);
			// Origin, rotation and scale are set only when they differ, which avoids the sprite
			// recomputing its vertices when nothing changed.
			if (owner.sprite.getOriginX() != originX || owner.sprite.getOriginY() != originY)
				owner.sprite.setOrigin(originX, originY);
			if (owner.sprite.getRotation() != angle)
				owner.sprite.setRotation(angle);
			if (owner.sprite.getScaleX() != width || owner.sprite.getScaleY() != height)
				owner.sprite.setScale(width, height);
			owner.sprite.draw(spriteBatch);

			

			// draw outline for debugging
			if (debugOutline && !owner.path.contains("pixel.png") && !owner.path.contains("font")) {

				// Cleared while the outline and label are drawn so the nested draw calls do not
				// outline themselves, then restored.
				debugOutline = false;
				float vertices[] = owner.sprite.getVertices();
				if (subX != -1 || subY != -1 || subW != -1 || subH != -1)
					vertices = scratchSprite.getVertices();

				// Thickness is one screen pixel in world units, e.g. zoom 0.5 gives 2.
				int lineThickness = Math.round(1f / GameManager.manager.zoom);
				// Sprite vertices hold five floats each (x, y, colour, u, v), so offsets 0, 5, 10
				// and 15 start the four corners. They are drawn as a closed four-sided outline.
				TextureSprite.draw(spriteBatch, new float[] { vertices[0], vertices[1], vertices[0 + 5], vertices[1 + 5], vertices[0 + 10], vertices[1 + 10], vertices[0 + 15], vertices[1 + 15] }, lineThickness, 4, 226, 70, 226, 255, 0, 0);
				
				if (owner.path != null) {
					// Labels the sprite with its path in half-scale blue text at its position.
					TextureSprite.draw(spriteBatch, owner.path, x, y, 0, 0, 255, 255, 0.5f);
				}

				debugOutline = true;
			}

		} else {// Sub image
			boolean v = owner.sprite.isFlipX();
			boolean w = owner.sprite.isFlipY();

			// The flip is cleared so that getRegionY reports the region's top edge, since a
			// vertical flip swaps v and v2. The owner's flip is restored right after.
			owner.sprite.setFlip(false, false);
			scratchSprite.setTexture(owner.texture);
			scratchSprite.setRegion(owner.sprite.getRegionX() + subX, owner.sprite.getRegionY() + subY, subW, subH);
			// setRegion with a negative width or height mirrors the cut, so the size uses absolute
			// values.
			scratchSprite.setSize(Math.abs(subW), Math.abs(subH));
			scratchSprite.flip(false, true);

			owner.sprite.setFlip(v, w);

			scratchSprite.setColor(tintColor);
			scratchSprite.setPosition(x, y);
			if (scratchSprite.getOriginX() != originX || scratchSprite.getOriginY() != originY)
				scratchSprite.setOrigin(originX, originY);
			if (scratchSprite.getRotation() != angle)
				scratchSprite.setRotation(angle);
			if (scratchSprite.getScaleX() != width || scratchSprite.getScaleY() != height)
				scratchSprite.setScale(width, height);
			scratchSprite.draw(spriteBatch);

		}

	}

	// Draws a filled rectangle
	public static void draw(PolygonSpriteBatch spriteBatch, int x, int y, int width, int height, int r, int g, int b, int a) {
		// The 1x1 pixel texture scaled by width and height covers exactly width by height units.
		TextureSprite.draw(spriteBatch, TextureSprite.pixelTexture, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, width, height);
	}

	/**
	 * Draws a mesh of five-float vertices (x, y, packed colour, u, v) scaled by width/height, turned
	 * by angle and moved to (x, y). The four ints tint the vertex colours (0-255); with fog the tint
	 * alpha also scales the rgb (premultiplied). u and v are taken within the texture's region.
	 */
	public static void draw(PolygonSpriteBatch spriteBatch, float[] vertexArray, float x, float y, float angle, float width, float height, short[] worldTriangleIndices, TextureSprite texture, int subX, int subY, int subW, int subH, boolean fog) {
		// The buffer only grows: a 20-float array after a 15-float one allocates 20, and later
		// smaller arrays reuse it.
		if (meshVertices == null || meshVertices.length < vertexArray.length)
			meshVertices = new float[vertexArray.length];
		// The sprite is flipped on y, so getV2() is the top row of the region and getV() the bottom.
		float u = texture.sprite.getU(), du = texture.sprite.getU2() - u;
		float v = texture.sprite.getV2(), dv = texture.sprite.getV() - v;
		// The tint arrives in subX to subH as r, g, b, a. Example: subH 128 with fog gives an
		// alpha and an rgb factor of about 0.502, so colours darken in step with transparency.
		float alpha = subH / 255.0f, rgb = fog ? alpha : 1f;
		for (int i = 0; i + 4 < vertexArray.length; i += 5) {
			// Each vertex is scaled and rotated about (0, 0), then moved by (x, y).
			meshVertices[i] = x + GameUtils.rotateXScaled(0, 0, vertexArray[i], vertexArray[i + 1], angle, width, height);
			meshVertices[i + 1] = y + GameUtils.rotateYScaled(0, 0, vertexArray[i], vertexArray[i + 1], angle, width, height);
			Color.abgr8888ToColor(meshColor, vertexArray[i + 2]);
			meshVertices[i + 2] = Color.toFloatBits(meshColor.r * subX / 255.0f * rgb, meshColor.g * subY / 255.0f * rgb, meshColor.b * subW / 255.0f * rgb, meshColor.a * alpha);
			// Mesh u and v run 0-1 across the region, so 0.5 lands halfway between the region's
			// edges.
			meshVertices[i + 3] = u + vertexArray[i + 3] * du;
			meshVertices[i + 4] = v + vertexArray[i + 4] * dv;
		}
		// Only whole five-float groups are sent: a 22-float array passes 20 floats, which is four
		// vertices.
		spriteBatch.draw(texture.texture, meshVertices, 0, vertexArray.length - vertexArray.length % 5, worldTriangleIndices, 0, worldTriangleIndices.length);
	}

	/**
	 * Same as the mesh draw above at layer depth z; the 2D batch has no depth, so z does not move
	 * the mesh (callers apply their parallax to x and y).
	 */
	public static void drawPolygon(PolygonSpriteBatch spriteBatch, float[] vertexArray, float x, float y, float z, float angle, float scaleX, float scaleY, short[] triangles, TextureSprite texture, int r, int g, int b, int a, boolean premultiplied) {
		// premultiplied is passed through as the fog flag.
		TextureSprite.draw(spriteBatch, vertexArray, x, y, angle, scaleX, scaleY, triangles, texture, r, g, b, a, premultiplied);
	}

	// Draws a line
	public static void draw(PolygonSpriteBatch spriteBatch, float x1, float y1, float x2, float y2, int lineWidth, int r, int g, int b, int a) {
		// The angle is atan2 in degrees, negated here and negated back by the main draw. For (0,0)
		// to (3,4) this gives length 5 and a final rotation of about 53.13 degrees, stretching the
		// pixel to 5 by lineWidth.
		float angle = (float) (-(Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI));
		float length = (float) (Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2)));
		TextureSprite.draw(spriteBatch, pixelTexture, (int) x1, (int) y1, -1, -1, -1, -1, r, g, b, a, 0, 0, angle, length, lineWidth);
	}

	// Draws a polygon from vectorArray
	public static void draw(PolygonSpriteBatch spriteBatch, float[] vectorArray, int lineWidth, int size, int r, int g, int b, int a, float posX, float posY) {
		// vectorArray holds size x,y pairs, and the loop draws size-1 edges. With size 4 it draws
		// edges 0-1, 1-2 and 2-3, and the closing line adds 3-0. A size of 0 or less draws
		// nothing.
		if (size > 0) {
			for (int i = 0; i < size * 2 - 2; i = i + 2)
				TextureSprite.draw(spriteBatch, vectorArray[i] + posX, vectorArray[i + 1] + posY, vectorArray[i + 2] + posX, vectorArray[i + 3] + posY, lineWidth, r, g, b, a);

			// Closing the polygon
			TextureSprite.draw(spriteBatch, vectorArray[2 * size - 2] + posX, vectorArray[2 * size - 1] + posY, vectorArray[0] + posX, vectorArray[1] + posY, lineWidth, r, g, b, a);
		}
	}

	// Creates subtexture from texture
	public static TextureSprite subregion(TextureSprite owner, int x, int y, int width, int height) {
		// Shares the owner's texture and path, yet still takes its own id from instanceCount.
		TextureSprite text = new TextureSprite();
		text.path = owner.path;
		text.texture = owner.texture;
		// The owner is flipped vertically, so its getRegionY is the region's bottom edge.
		// Subtracting its height gives the top, and y is measured from there.
		text.sprite = new Sprite(text.texture, owner.sprite.getRegionX() + x, owner.sprite.getRegionY() - owner.getHeight() + y, width, height);
		text.sprite.flip(false, true);
		return text;
	}

	// Check if a texture is in atlas.
	public static boolean hasAtlasImage(String imagePath) {
		boolean result = false;
		if (atlasCache == null)
			return result;
		// Example: with atlas key GUI/ui.atlas, GUI\btn\ok.png becomes GUI/btn/ok. Removing the
		// key's directory prefix then leaves btn/ok.
		imagePath = imagePath.replace('\\', '/').replace(".png", "");// Uniform format.
		Object[] atlasKeys = atlasCache.keysArray();

		// Stops at the first atlas that holds the region. A key without a slash removes an empty
		// prefix and leaves the path unchanged.
		for (int a = 0; a < atlasKeys.length; a++) {
			TextureAtlas atlas = atlasCache.get((String) atlasKeys[a]);
			String substr = imagePath
					.replace(((String) atlasKeys[a]).substring(0, ((String) atlasKeys[a]).lastIndexOf("/") + 1), "");
			TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(substr);

			if (atlasRegion != null) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Untinted, unrotated, unit-scale draw with coordinates truncated to int.
	 */
	public static void draw(PolygonSpriteBatch spriteBatch, TextureSprite owner, float x, float y) {
		TextureSprite.draw(spriteBatch, owner, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0,
				1,
				1);
	}

	public static void draw(PolygonSpriteBatch spriteBatch, TextureSprite owner, int x, int y, int r, int g, int b, int a) {
		TextureSprite.draw(spriteBatch, owner, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, 1, 1);
	}

	public static void draw(PolygonSpriteBatch spriteBatch, TextureSprite owner, float x, float y, float originX, float originY, float angle, float width, float height) {
		TextureSprite.draw(spriteBatch, owner, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, angle,
				width,
				height);
	}

	public static void draw(PolygonSpriteBatch spriteBatch, SpriteSheet sprite, float x, float y) {
		// The sheet's offset is added before the sum is truncated to int.
		TextureSprite.draw(spriteBatch, sprite.region, (int) (sprite.offsetX + x), (int) (sprite.offsetY + y), -1, -1, -1, -1,
				255, 255, 255,
				255, 0, 0, 0, 1, 1);
	}

	public static void draw(PolygonSpriteBatch spriteBatch, float x, float y, float width, float height, int r, int g, int b, int a) {
		TextureSprite.draw(spriteBatch, pixelTexture, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, width, height);
	}

	public static void draw(PolygonSpriteBatch spriteBatch, String str, float x, float y, int r, int g, int b, int a) {
		defaultFont.drawText(str, spriteBatch, (int) x, (int) y, r, g, b, a);
	}

	public static void draw(PolygonSpriteBatch spriteBatch, String str, float x, float y, int r, int g, int b, int a, float scale) {
		defaultFont.drawTextScaled(str, spriteBatch, x, y, r, g, b, a, scale, scale);
	}

	/**
	 * The string is uppercased and its dots removed to form the localization key, so play.game
	 * becomes PLAYGAME. If no translation is found, the original string is drawn in the start
	 * screen font.
	 */
	public static void draw(PolygonSpriteBatch spriteBatch, String str, float x, float y, int r, int g, int b, int a, float scale, boolean ghetto) {
		String text = LocalizationManager.getLocalizedString(str.toUpperCase().replace(".", ""));
		if(text == null) {
			text = str;
		}
		startScreenFont.drawTextScaled(text, spriteBatch, x, y, r, g, b, a, scale, scale);
	}

	public static void draw(PolygonSpriteBatch spriteBatch, String str, float x, float y, int r, int g, int b, int a, float angle, float originX, float originY, float scale) {
		defaultFont.drawRotated(str, spriteBatch, x, y, r, g, b, a, scale, originX, originY, angle);
	}

	public static void draw(PolygonSpriteBatch spriteBatch, String str, int x, int y, int r, int g, int b, int a) {
		defaultFont.drawText(str, spriteBatch, x, y, r, g, b, a);
	}

	/**
	 * Draws in opaque red, scaled by size on both axes.
	 */
	public static void draw(PolygonSpriteBatch spriteBatch, String str, float x, float y, float size) {
		defaultFont.drawTextScaled(str, spriteBatch, x, y, 255, 0, 0, 255, size, size);
	}

	public static void draw(PolygonSpriteBatch spriteBatch, String str, float x, float y, Vector3 asu) {
		// x and y are truncated to int, then shifted back by asu's x and y, and the text is drawn
		// in opaque red.
		draw(spriteBatch, str, (int) x - asu.x, (int) y - asu.y, 255, 0, 0, 255);
	}

	@Override
	public String toString() {
		return super.toString() + " : " + path;
	}

	@Override
	protected void finalize() {
		// Logs each instance as the garbage collector finalizes it.
		Logger.log("GC : " + toString());
	}

	/**
	 * Disposes the cached layers.
	 */

	public static void disposeLayers() {
		// An exception from any layer is printed and skips the layers after it.
		try {
			defaultLayer.dispose();
			backgroundDecoLayer.dispose();
			lightLayer.dispose();
			middleDecoLayer.dispose();
			foregroundDecoLayer.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static int getFontLineHeight()
	{
		return defaultFont.getLineHeight();
	}

	/**
	 * Each CSV line is split on commas, and its first two fields are trimmed into a key and a
	 * value; a repeated key keeps its last value. Without mapDataMapping.csv, assetMapping is made
	 * empty. A failure to open either file returns before any entries are read.
	 */
	public static void loadAssetMappings() {
		if (AssetFileUtils.assetExists("mapDataMapping.csv") == false) {

			assetMapping = new ObjectMap<>();
			Logger.log("Asset Mapping file not found");
		} else {
			TextFileReader textFile;
			TextFileReader textFile2;
			try {

				textFile = new TextFileReader("mapDataMapping.csv");
				textFile2 = new TextFileReader("sizeMapping.csv");

			} catch (Exception e1) {
				Logger.log("Asset Mapping file not found");
				e1.printStackTrace();
				return;

			}
			try {

				if (assetMapping == null) {
					assetMapping = new ObjectMap<>();
				}
                                if(sizeMapping == null){
                                    sizeMapping = new ObjectMap<>();
                                }
				String str = textFile.readLine();
				while (str != null) {
					String[] keyValue = str.split(",");
					assetMapping.put(keyValue[0].trim(), keyValue[1].trim());
					str = textFile.readLine();
				}
                                str = textFile2.readLine();
                                 while (str != null) {
					String[] keyValue = str.split(",");
					sizeMapping.put(keyValue[0].trim(), keyValue[1].trim());
					str = textFile2.readLine();
				}
				textFile.close();
                                textFile2.close();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}

	/**
	 * Restores the static flags and globalScale to their starting values; layers and mappings are
	 * left as they are.
	 */
	public static void resetState() {
		dirtyFlag = false;
		forceFlag = false;
		globalScale = 1.0f;

	}

	/**
	 * The cast to T is erased, so the original Throwable is thrown unchanged while the compiler
	 * treats it as unchecked. The RuntimeException return type lets callers write throw in front
	 * of the call.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
