/*
 * Creates a static Box2D box with the same bounds as its zone, scaled by 0.01 from zone units to
 * physics units. Each update it checks whether the enemy's bounds overlap its own, and if so it
 * makes itself the enemy's target. It draws nothing.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.PhysicsFactory;
import com.taltavik.gamemanager.Vector3;

public class PhysicsBlock
		extends ZoneBody {
	Body body;
	Fixture fixture;

	public PhysicsBlock(String name, float[] position, float[] size, PhysicsManager physicsManager) {
		super(name, position, size, physicsManager);

		layer = 20;

		body =
				PhysicsFactory.createBody(physicsManager, name + "__body", BodyDef.BodyType.StaticBody, 0.0F, 0.0F, 0.0F, true, false, false, null,
						0.0F, new Vector2(position[0] * 0.01F, position[1] * 0.01F), true, true,
						"", null);

		PolygonShape shape = new PolygonShape();
		// setAsBox takes half extents, so a zone 200 wide and 100 tall becomes a box with half
		// sizes 1.0 and 0.5.
		shape.setAsBox((right - left) * 0.5f * 0.01F, (top - bottom) * 0.5f * 0.01F);
		fixture = body.createFixture(shape, 0.0F);
		Filter fixtureFilterData = new Filter();
		// This fixture collides only with fixtures whose category includes bit 1 and whose mask
		// includes 512.
		fixtureFilterData.categoryBits = 512;
		fixtureFilterData.maskBits = 1;
		fixture.setFilterData(fixtureFilterData);
		ObjectData userData = new ObjectData(name + "__userdata");
		// The same data object goes on the body and the fixture, with this block as its owner, so
		// either one leads back to the block.
		userData.owner = this;
		body.setUserData(userData);
		fixture.setUserData(userData);
		saveState();
	}

	@Override
	public void update() {
		// A strict overlap test, so bounds that only touch do not count; while they overlap,
		// setTarget is called again on every update.
		if (left < enemy.right && bottom < enemy.top && right > enemy.left && top > enemy.bottom) {
			enemy.setTarget(this);
		}
	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch ySort, Vector3 offset) {
	}
}
