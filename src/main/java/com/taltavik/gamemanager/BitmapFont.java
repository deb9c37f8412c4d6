/*
 * Loads a bitmap font from a ".sprites" description and a ".png" sheet that share one base path.
 * It keeps each glyph's sheet subregion, horizontal advance and vertical offset in a map keyed by
 * one-character strings. The constructor parses the description once. toGlyphs then maps a string
 * to glyphs, and every draw method walks that array, advancing a running pen width per glyph.
 * Characters without a glyph advance by spaceWidth, and tabs jump to the next multiple of 50.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AssetFileUtils;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class BitmapFont {
   public final int tabSize = 50;
   public String fontPath;
   public ObjectMap<String, Glyph> glyphs;
   public String folder;
   public String sheetPath;
   public int spaceWidth;
   public int lineHeight;
   public int baseline;

   public BitmapFont(String fileName, String sheetPath) {
      this.fontPath = fileName;
      this.glyphs = new ObjectMap();
      // Keeps everything up to and including the last slash; a path without a slash makes
      // lastIndexOf return -1 and substring throw.
      this.folder = this.fontPath.substring(0, this.fontPath.lastIndexOf("/")) + "/";
      this.sheetPath = sheetPath;
      String xml = AssetFileUtils.readAssetText(fileName + ".sprites");
      int count = 0;

      // Count the sprite entries in the description file
      for(int i = 0; (i = xml.indexOf("<spr", i + 1)) != -1; ++count) {
         ;
      }

      int index = 0;
      TextureSprite sheet = new TextureSprite(fileName + ".png", null);

      for(int i = 0; i < count; ++i) {
         // 11 is the length of <spr name=", so start lands on the first character of the name;
         // index carries the end of the previous entry, so each pass finds the next one.
         int start = xml.indexOf("<spr name=\"", index) + 11;
         // The name ends at the last double quote (char 34) before the x= attribute, so a name
         // that is itself a quote character reads correctly.
         index = xml.lastIndexOf(34, xml.indexOf("x=", start));
         String name = xml.substring(start, index);
         // An empty name becomes the double-quote key, and whitespace-only names are skipped, so
         // no space or tab glyph is ever stored and both fall back to spaceWidth or the tab stop.
         if(name.equals("")) {
            name = "\"";
         } else if(name.trim().equals("")) {
            continue;
         }

         // Each attribute is searched after the previous one, so an entry must list x, y, w, h,
         // fx, fy in that order; the added 3 or 4 skips the attribute name, equals sign and
         // opening quote.
         start = xml.indexOf("x=\"", start) + 3;
         int xVal = Integer.parseInt(xml.substring(start, xml.indexOf("\"", start)));
         start = xml.indexOf("y=\"", start) + 3;
         int yVal = Integer.parseInt(xml.substring(start, xml.indexOf("\"", start)));
         start = xml.indexOf("w=\"", start) + 3;
         int wVal = Integer.parseInt(xml.substring(start, xml.indexOf("\"", start)));
         start = xml.indexOf("h=\"", start) + 3;
         int hVal = Integer.parseInt(xml.substring(start, xml.indexOf("\"", start)));
         start = xml.indexOf("fx=\"", start) + 4;
         int fxVal = Integer.parseInt(xml.substring(start, xml.indexOf("\"", start)));
         start = xml.indexOf("fy=\"", start) + 4;
         // index ends on fy's closing quote, so the next entry search starts past this one.
         index = xml.indexOf("\"", start);
         int fyVal = Integer.parseInt(xml.substring(start, index));
         // Zero-sized entries produce no glyph, so those characters are drawn as a space-width
         // gap.
         if(wVal != 0 && hVal != 0) {
            Glyph gl = new Glyph();
            gl.region = TextureSprite.subregion(sheet, xVal, yVal, wVal, hVal);
            // Each region's path is suffixed with its glyph name.
            gl.region.path += " > " + name;
            gl.offsetX = fxVal;
            gl.offsetY = fyVal;
            this.glyphs.put(name, gl);
         }
      }

      // The metrics come from specific glyphs: the width of "1" is the advance for unmapped
      // characters, and "B" supplies line height and baseline, so both must be in the sheet.
      this.spaceWidth = this.glyphs.get("1").region.getWidth();
      this.lineHeight = this.glyphs.get("B").region.getHeight();
      this.baseline = this.glyphs.get("B").offsetY;
   }

   /**
    * Returns one entry per char: the mapped glyph, null where none is mapped (space included), or
    * Glyph.EMPTY for a tab.
    */
   public Glyph[] toGlyphs(String str) {
      Glyph[] glyphs = new Glyph[str.length()];

      for(int i = 0; i < str.length(); ++i) {
         glyphs[i] = this.glyphs.get(String.valueOf(str.charAt(i)));
         // Tabs are marked with the shared empty glyph
         if(str.charAt(i) == 9) {
            glyphs[i] = Glyph.EMPTY;
         }
      }

      return glyphs;
   }

   /**
    * Sums unscaled advances; characters without a glyph, tabs among them, add spaceWidth, so a tab
    * measures narrower here than the tab stop it gets when drawn.
    */
   public int measureWidth(String text) {
      int width = 0;

      for(int i = 0; i < text.length(); ++i) {
         Glyph g = this.glyphs.get(String.valueOf(text.charAt(i)));
         if(g == null) {
            width += this.spaceWidth;
         } else {
            width += g.offsetX;
         }
      }

      return width;
   }

   public int getLineHeight() {
      return this.lineHeight;
   }

   public void drawText(String text, PolygonSpriteBatch renderer, int x, int y, int r, int g, int b, int a) {
      Glyph[] glyphs = this.toGlyphs(text);
      int width = 0;

      for(int i = 0; i < glyphs.length; ++i) {
         Glyph gl = glyphs[i];
         if(gl == null) {
            width += this.spaceWidth;
         } else if(gl == Glyph.EMPTY) {
            // Tab stop: at width 73, 73 / 50 = 1, so the pen moves to 100; at exactly 100 it moves
            // on to 150.
            int mod = width / 50;
            width = (mod + 1) * 50;
         } else {
            // The glyph is drawn at the pen position and shifted vertically by its offset relative
            // to the font baseline.
            TextureSprite.draw(renderer, gl.region, x + width, gl.offsetY + y - this.baseline, r, g, b, a);
            // offsetX, read from the fx attribute, acts as the advance, not as a draw offset.
            width += gl.offsetX;
         }
      }

   }

   public void drawScaled(String text, PolygonSpriteBatch renderer, float x, float y, int r, int g, int b, int a, float scale) {
      this.drawTextScaled(text, renderer, x, y, r, g, b, a, scale, scale);
   }

   /**
    * Works like drawText with advances and vertical offsets scaled; the running width stays a
    * float and is truncated only per glyph, so rounding does not build up across the line.
    */
   public void drawTextScaled(String text, PolygonSpriteBatch renderer, float x, float y, int red, int green, int blue, int alpha, float scaleX, float scaleY) {
      Glyph[] glyphs = this.toGlyphs(text);
      float width = 0.0F;

      for(int i = 0; i < glyphs.length; ++i) {
         if(glyphs[i] == null) {
            width += (float)this.spaceWidth * scaleX;
         } else if(glyphs[i] == Glyph.EMPTY) {
            // As in drawText, a tab advances to the next multiple of 50 of the current width.
            width = (float)(((int)(width / 50.0F) + 1) * 50);
         } else {
            Glyph g = glyphs[i];
            TextureSprite.draw(renderer, g.region, (int)(x + width), (int)((float)g.offsetY * scaleY + y - (float)this.baseline * scaleY), -1, -1, -1, -1, red, green, blue, alpha, 0.0F, 0.0F, 0.0F, scaleX, scaleY);
            width += (float)g.offsetX * scaleX;
         }
      }

   }

   /**
    * Lays the text out as drawText would, then rotates each glyph's position around the pivot (x +
    * sinALeft, y + cosALeft) and draws the glyph turned about its own center; scaleX scales both
    * axes.
    */
   public void drawRotated(String text, PolygonSpriteBatch renderer, float x, float y, int red, int green, int blue, int alpha, float scaleX, float sinALeft, float cosALeft, float angle) {
      // Negated for the position rotation; the glyph rotation below passes -angle, which is the
      // caller's original value.
      angle = -angle;
      float xc = x + sinALeft;
      float yc = y + cosALeft;
      Glyph[] glyphs = this.toGlyphs(text);
      float width = 0.0F;

      for(int i = 0; i < glyphs.length; ++i) {
         if(glyphs[i] == null) {
            width += (float)this.spaceWidth * scaleX;
         } else if(glyphs[i] == Glyph.EMPTY) {
            width = (float)(((int)(width / 50.0F) + 1) * 50);
         } else {
            Glyph g = glyphs[i];
            float diffX = x + width - xc;
            float diffY = (float)g.offsetY * scaleX + y - (float)this.baseline * scaleX - yc;
            // A standard 2D rotation of the glyph's offset from the pivot, translated back by
            // adding the pivot.
            float toDrawX = GameUtils.cosDeg(angle) * diffX - GameUtils.sinDeg(angle) * diffY;
            float toDrawY = diffX * GameUtils.sinDeg(angle) + diffY * GameUtils.cosDeg(angle);
            int drawX = (int)(toDrawX + xc);
            int drawY = (int)(toDrawY + yc);
            TextureSprite.draw(renderer, g.region, drawX, drawY, -1, -1, -1, -1, red, green, blue, alpha, g.region.getWidth() / 2, g.region.getHeight() / 2, -angle, scaleX, scaleX);
            width += (float)g.offsetX * scaleX;
         }
      }

   }
}
