/*
 * Mutable RGBA color with short channels that default to opaque white, plus shared named
 * constants; the int constructor casts each channel to short without clamping, and toString lists
 * all four channels.
 */
package com.taltavik.gamemanager;

public class RgbaColor
{
	public short red = 255, green = 255, blue = 255, alpha = 255;
	public static final RgbaColor
		WHITE = new RgbaColor(255,255,255,255),
		RED = new RgbaColor(255,0,0,255),
		BLUE = new RgbaColor(0,0,255,255),
		YELLOW = new RgbaColor(255,255,0,255),
		LIGHT_GRAY = new RgbaColor(211,211,211,255),
		MAROON = new RgbaColor(128,0,0,255),
		GREEN = new RgbaColor(0,255,0,255),
		BLACK = new RgbaColor(0,0,0,255);
	
	public RgbaColor()
	{
		
	}

	public RgbaColor(int r, int g, int b, int a)
	{
		red = (short) r;
		green = (short) g;
		blue = (short) b;
		alpha = (short) a;
	}
	
	@Override
	public String toString()
	{
		return "Color ("+red+","+green+","+blue+","+alpha+")";
	}
}
