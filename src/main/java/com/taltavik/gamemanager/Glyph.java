/*
 * Holds a sheet region, an advance (offsetX) and a vertical offset; EMPTY marks tabs.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.TextureSprite;

class Glyph {
   public static Glyph EMPTY = new Glyph();
   public TextureSprite region;
   public int offsetX;
   public int offsetY;
}
