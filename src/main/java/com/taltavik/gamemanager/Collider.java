/*
 * Abstract game object that carries a reference to its terrain collider.
 */
package com.taltavik.gamemanager;

public abstract class Collider extends GameObject {
	public TerrainCollider collider;
}
