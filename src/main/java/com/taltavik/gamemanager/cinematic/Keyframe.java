/*
 * One keyframe's frame time plus its payload; each parser fills only the fields its tween uses and
 * leaves the rest at Java defaults.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.TexturedPolygon;

public class Keyframe
{
	public int time;
	public int index;
	public TexturedPolygon[] meshes;
	public String animationName;
	public int startFrame;
	public int animationId;
	public boolean loops;
	public float x;
	public float y;
	public float z;
	public float red,green,blue,alpha;
	// 0 = linear, 1 = smooth
	public int interpolation;
	public String action;
	public String[] actionParts;
	
	public Keyframe(int time)
	{
		this.time = time;
	}

}
