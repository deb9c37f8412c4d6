/*
 * A rectangular screen item that draws as a texture frame, a localized text box, or centered text
 * with an outline. It keeps integer left, right, bottom and top bounds for hit tests through
 * containsPoint. The type field selects the drawing path, and the static factories set it: 0 from
 * ofTexture (bounds only, never drawn), 1 and 2 from the frame factories, and 4 from ofSprite,
 * while type 3 draws as text.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.TextureSprite;

public class DrawableItem {
   /**
    * width and height must be set before setPosition, because the bounds are derived from them.
    */
   public int width;
   public int height;
   protected int left;
   protected int right;
   protected int bottom;
   protected int top;
   protected float x;
   protected float y;
   public int frameIndex;
   public TextureSprite[] textures;
   public boolean visible;
   public String text;
   public short type;
   public LocalizedTextBox sprite;
   private float textScale = 1.0F;
   protected int id;
   protected BitmapFont font;

   protected DrawableItem(int id) {
      this.id = id;
      this.font = null;
   }

   public static DrawableItem ofSprite(int id, float x, float y, LocalizedTextBox sprite) {
      DrawableItem option = new DrawableItem(id);
      // The sprite itself is moved; the item's x and y stay unset, and only its bounds are filled
      // in below.
      sprite.setPosition(x, y);
      option.sprite = sprite;
      option.type = 4;
      option.width = sprite.width;
      option.height = sprite.height;
      option.visible = true;
      // Half sizes use integer division: a width of 5 at x = 10 gives left 8 and right 12.
      option.left = (int)(x - (float)(sprite.width / 2));
      option.right = (int)((float)(sprite.width / 2) + x);
      option.bottom = (int)(y - (float)(sprite.height / 2));
      option.top = (int)((float)(sprite.height / 2) + y);
      return option;
   }

   public static DrawableItem ofTexture(int id, float x, float y, float width, float height) {
      DrawableItem option = new DrawableItem(id);
      option.width = (int)width;
      option.height = (int)height;
      option.setPosition(x, y);
      option.type = 0;
      // Type 0 and invisible, so draw skips it, but it still answers containsPoint.
      option.visible = false;
      return option;
   }

   public static DrawableItem ofSingleFrame(int id, float x, float y, TextureSprite texture, float width, float height) {
      DrawableItem item = ofTexture(id, x, y, width, height);
      item.textures = new TextureSprite[]{texture};
      item.frameIndex = 0;
      item.type = 1;
      item.visible = true;
      return item;
   }

   public static DrawableItem ofFrames(int id, int x, int y, TextureSprite[] frames, float width, float height) {
      // Reuses ofSingleFrame for size, bounds and visibility, then replaces its single null frame
      // with the whole array; frameIndex chooses which frame is shown.
      DrawableItem item = ofSingleFrame(id, (float)x, (float)y, (TextureSprite)null, width, height);
      item.textures = frames;
      item.frameIndex = 0;
      item.type = 2;
      return item;
   }

   public void draw(PolygonSpriteBatch renderer) {
      if(this.type != 0 && this.visible) {
         switch(this.type) {
         case 3:
            this.drawText(renderer);
            break;
         case 4:
            this.sprite.draw(renderer);
            break;
         default:
            // Types 1 and 2 draw textures[frameIndex] centered on (x, y) using the texture's own
            // size, not the item's width and height.
            TextureSprite.draw(renderer, this.textures[this.frameIndex], (int)this.x - this.textures[this.frameIndex].getWidth() / 2, (int)this.y - this.textures[this.frameIndex].getHeight() / 2);
         }

      }
   }

   private void drawText(PolygonSpriteBatch renderer) {
      // In text mode frameIndex works as a highlight flag, set through setAlternateFrame, that
      // draws a box over the bounds before the text.
      if(this.frameIndex > 0) {
         TextureSprite.draw(renderer, this.left, this.bottom, this.right - this.left, this.top - this.bottom, 0, 255, 0, 255);
      }

      // The text is centered on (x, y) from the default font's measured width and line height.
      float width = TextureSprite.defaultFont.measureWidth(this.text) * this.textScale;
      float height = TextureSprite.defaultFont.getLineHeight() * this.textScale;
      TextureSprite.draw(renderer, this.text, this.x - width / 2.0F, this.y - height / 2.0F, this.textScale);
      // These four calls trace the edges of the bounds.
      TextureSprite.draw(renderer, this.left, this.bottom, this.right, this.bottom, 1, 255, 0, 0, 255);
      TextureSprite.draw(renderer, this.right, this.bottom, this.right, this.top, 1, 255, 0, 0, 255);
      TextureSprite.draw(renderer, this.left, this.bottom, this.left, this.top, 1, 255, 0, 0, 255);
      TextureSprite.draw(renderer, this.left, this.top, this.right, this.top, 1, 255, 0, 0, 255);
   }

   public void setAlternateFrame(boolean b) {
      // true selects frame 1, which needs a second texture for frame types and turns on the
      // highlight for text.
      this.frameIndex = b?1:0;
   }

   public boolean containsPoint(int x, int y) {
      // The comparisons are strict, so a point exactly on an edge counts as outside.
      return x > this.left && x < this.right && y > this.bottom && y < this.top;
   }

   public int getId() {
      return this.id;
   }

   /**
    * Recomputes the bounds with the same integer-half rule used by ofSprite.
    */
   public void setPosition(float x, float y) {
      this.x = x;
      this.y = y;
      this.left = (int)(x - (float)(this.width / 2));
      this.right = (int)((float)(this.width / 2) + x);
      this.bottom = (int)(y - (float)(this.height / 2));
      this.top = (int)((float)(this.height / 2) + y);
   }

   @Override
   public String toString() {
      return super.toString() + " ID : " + this.id;
   }
}
