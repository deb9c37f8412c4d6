/*
 * Static terrain polygon: the constructor creates one static physics body, adds one edge fixture
 * per side of the closed outline, and keeps the points relative to pointOffset for geometry
 * queries. Bounds come from the caller, not from the points. isPointInside, and testPoint which
 * calls it, rejects by bounding box before a polygon test, and the intersection methods return
 * where the outline crosses a vertical or horizontal line.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.MassData;
import com.taltavik.debug.Logger;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.platform.ObjectMap;

public class TerrainCollider extends Collider {
	private Vector3 scratchA = new Vector3();
	private Vector3 scratchB = new Vector3();
	private Vector3 scratchC = new Vector3();
	private Vector3 scratchD = new Vector3();

	/**
	 * Added to every stored point to get world coordinates.
	 */
	public float[] pointOffset;
	public Vector3[] points;
	public ObjectMap<String, String> terrainProperties;

	public TerrainCollider(String name, float[] offset, float[][] points, float l, float r, float b, float t,
			ObjectMap<String, String> properties, PhysicsManager physicsManager) {
		layer = 5;
		this.name = name;
		this.pointOffset = offset;
		this.points = new Vector3[points.length];
		terrainProperties = properties;

		// One static body holds all edges of this polygon.
		Body body = PhysicsFactory.createBody(physicsManager, "groundBody", BodyDef.BodyType.StaticBody, 0, 0, 0, true, false,
		 false, new Vector2(0, 0), 0, new Vector2(0, 0), false, true, "groundBody", new ObjectMap());
		// Only terrain with a terrainType gets body data, and its footstep sounds are loaded once when
		// the collider is built.
		if(terrainProperties.containsKey("terrainType"))
		{
			ObjectData objectData = new ObjectData(name);
			body.setUserData(objectData);
			objectData.properties = new ObjectMap<>();
			objectData.properties.put("terrainType",terrainProperties.get("terrainType"));
			GameScreenManager.game.scene.surfaceSound.loadSurface(terrainProperties.get("terrainType"));
		}

		for (int i = 0; i < this.points.length; i++) {
			this.points[i] = new Vector3(points[i][0], points[i][1]);
			Vector3 v1, v2;
			// Index 0 pairs with the last point, closing the outline; every other point pairs with
			// the one before it.
			if (i == 0) {
				v1 = new Vector3(points[this.points.length - 1][0] + offset[0],
						points[this.points.length - 1][1] + offset[1]);
				v2 = new Vector3(this.points[i].x + offset[0], this.points[i].y + offset[1]);
			} else {
				v1 = new Vector3(this.points[i - 1].x + offset[0], this.points[i - 1].y + offset[1]);
				v2 = new Vector3(this.points[i].x + offset[0], this.points[i].y + offset[1]);
			}
			addEdgeFixture(v1, v2, body, physicsManager);
		}

		left = l;
		right = r;
		bottom = b;
		top = t;

		collider = this;
		Logger.log("Collider " + this.name + " " + offset[0] + " " + offset[1] + " ID = " + layer);
	}

	/**
	 * Strict comparisons, so a point on the bounding box edge counts as outside.
	 */
	public boolean isPointInside(float x, float y) {
		if (x > left && x < right && y > bottom && y < top)
			return GameUtils.pointInPolygon(x, y, points, pointOffset[0], pointOffset[1]);
		return false;
	}

	/**
	 * Returns up to eight world y values where an edge crosses x strictly, padding unused slots
	 * with Float.MAX_VALUE; vertical edges and vertices lying exactly on x are skipped. With
	 * offset (100, 0) and edge (0,0)-(10,10), x = 105 gives y = 5. A full array is logged as a
	 * warning.
	 */
	public float[] intersectionsAtX(float x) {
		int totalEdges = points.length;
		float[] intersections = new float[] { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
				Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
		int currInt = 0;
		for (int i = 0; i < totalEdges; i++) {
			if (currInt >= intersections.length)
				break;
			Vector3 p1 = points[i], p2 = points[(i + 1) % points.length];
			if ((p1.x + pointOffset[0] < x && p2.x + pointOffset[0] > x) || (p1.x + pointOffset[0] > x && p2.x + pointOffset[0] < x)) {
				intersections[currInt++] = p1.y + (p2.y - p1.y) / (p2.x - p1.x) * (x - p1.x - pointOffset[0]) + pointOffset[1];
			}
		}
		if (currInt == intersections.length) {
			Logger.log(name + ": CANT FIND MORE THAN " + intersections.length + " INTERSECTION POINTS!!!!! " + x, (short) 2);
		}
		return intersections;
	}

	/**
	 * Mirror of intersectionsAtX for a horizontal line; horizontal edges never match, and a
	 * vertical edge's infinite slope makes the quotient 0, giving its own x.
	 */
	public float[] intersectionsAtY(float y) {
		int totalEdges = points.length;
		float[] intersections = new float[] { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
				Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
		int currInt = 0;
		for (int i = 0; i < totalEdges; i++) {
			if (currInt >= intersections.length)
				break;
			Vector3 p1 = points[i], p2 = points[(i + 1) % points.length];
			if ((p1.y + pointOffset[1] < y && p2.y + pointOffset[1] > y) || (p1.y + pointOffset[1] > y && p2.y + pointOffset[1] < y)) {
				float slope = (p2.y - p1.y) / (p2.x - p1.x);
				intersections[currInt++] = p1.x + (y - p1.y - pointOffset[1]) / (slope) + pointOffset[0];
			}
		}
		if (currInt == intersections.length) {
			Logger.log(name + ": CANT FIND MORE THAN " + intersections.length + " INTERSECTION POINTS!!!!! ", (short) 2);
		}
		return intersections;
	}

	@Override
	public void update() {
	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch rm, Vector3 offset) {
		// Do nothin'
	}

	public boolean testPoint(float x, float y) {
		return isPointInside(x, y);
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Orders the ends so p2 has the smaller x or, when the truncated x values match, the y that is
	 * not greater, then scales both by 0.01 into physics units and runs the edge from p2 to p1.
	 * The fixture is named after both points, owned by this collider and given the ground filter.
	 */
	public void addEdgeFixture(Vector3 p1, Vector3 p2, Body body, PhysicsManager physicsManager) {
		if (!(p1.x > p2.x)) {
			// Flip them
			Vector3 temp = p2;
			p2 = p1;
			p1 = temp;
		}
		// incase x1 and x2 are the same
		if ((int) p2.x == (int) p1.x) {
			if (p2.y > p1.y) {
				Vector3 temp = p2;
				p2 = p1;
				p1 = temp;
			}
		}
		Vector2 start = new Vector2(p2.x * 0.01f, p2.y * 0.01f);
		Vector2 end = new Vector2(p1.x * 0.01f, p1.y * 0.01f);

		String name = p2 + "" + p1;

		ObjectMap<Object, Object> properties = new ObjectMap<Object, Object>();
		Fixture fixture = PhysicsFactory.createEdgeFixture(physicsManager, body, name, start, end, 1f, 0, 0, 0, 0.4f,
				0F, false, new MassData(), "fixture", null);
		ObjectData data = new ObjectData(name);
		data.owner = this;
		data.properties = properties;
		fixture.setUserData(data);
		fixture.setFilterData(LevelManager.groundFilter);
	}

	@Override
	public boolean intersects(Rectangle other) {
		// True when x ranges overlap and this box's y range strictly contains the other's.
		return left < other.right && right > other.left && bottom < other.bottom && top > other.top;
	}
}
