/*
 * Defines an invisible rectangular zone that pushes dynamic Box2D bodies in one direction while it
 * is active. The constructor reads the direction, force, force type, navigation force and
 * edge-grab flag from the map properties. It keeps the zone's rectangle in level units and in
 * physics units (times 0.01). Each update moves the zone by its velocity, then queries the world
 * over the scaled rectangle. reportFixture pushes each reported dynamic body and tags physics
 * actors with the push vector. Actions can switch the zone on or off or change its direction code.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.taltavik.actions.Action;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.LinkedObjectList;
import com.taltavik.platform.ObjectMap;

import java.util.Iterator;

import org.json.JSONObject;

public class ForceZone extends GameObject implements QueryCallback, Activatable
{
	/**
	 * Unit push vector. Actors the zone touches are given this same object, and it stays (0, 0)
	 * when the direction property matches none of the three names.
	 */
	Vector3 direction;

	/**
	 * 1 is north, 2 west and 3 east. An unmatched name leaves 0, so both force components stay
	 * zero and the falloff switch picks no case.
	 */
	int directionCode;
	
	/**
	 * Zone rectangle in physics units. update queries the world with it, and the square falloff
	 * measures against it.
	 */
	Rectangle scaledBounds;
	
	Rectangle bounds;
	 
	int forceType;
	
	float navigationForce;
	
	boolean active;
	
	PhysicsManager manager;
	
	LinkedObjectList<PhysicsActor> affectedObjects;
	
	boolean avoidGrabbingEdge;
	
	float verticalForce;
	float horizontalForce;
	
	public ForceZone(String name, float[] position, float[] bounds, ObjectMap<String, String> properties, PhysicsManager manager)
	{
		layer = 17;
		this.name = name;
		this.position = new Vector3(position[0], position[1]);
		left = position[0] + bounds[0];
		bottom = position[1] + bounds[1];
		right = position[0] + bounds[2];
		top = position[1] + bounds[3];
		direction = new Vector3();
		String directionName = properties.get("direction");
		if(directionName.equalsIgnoreCase("NORTH"))
		{
			directionCode = 1;
			direction.set2D(0, 1);
		}
		else if(directionName.equalsIgnoreCase("WEST"))
		{
			directionCode = 2;
			direction.set2D(-1, 0);
		}
		else if(directionName.equalsIgnoreCase("EAST"))
		{
			directionCode = 3;
			direction.set2D(1, 0);
		}
		float force = Float.parseFloat(properties.getOrDefault("force", "1"));
		switch(directionCode)
		{
			case 1:
				// The world's gravity is +y (see PhysicsManager), so a negative y force pushes a
				// body up against it.
				verticalForce = -force;
				break;
			case 2:
				horizontalForce = -force;
				break;
			case 3:
				horizontalForce = force;
				break;
		}
		// Placed at position rather than at left/bottom, with the extents as its size. For
		// example, position (100, 200) with bounds (-50, -20, 50, 20) gives left 50 and right 150,
		// so the rectangle is 1 by 0.4 at (1, 2).
		scaledBounds = new Rectangle(0.01f * position[0], 0.01f * position[1], 
				                     0.01f * (right - left), 0.01f * (top - bottom));
		this.bounds = new Rectangle(position[0], position[1], right - left, top - bottom);
		// An unknown name leaves forceType at 0, which applies the force unscaled, as linear does.
		String forceTypeName = properties.getOrDefault("forceType", "square");
		if(forceTypeName.equals("linear"))
		{
			forceType = 1;
		}
		else if(forceTypeName.equals("square"))
		{
			forceType = 2;
		}
		navigationForce = Float.parseFloat(properties.getOrDefault("navigationForce", "0"));
		active = true;
		this.manager = manager;
		affectedObjects = new LinkedObjectList<PhysicsActor>();
		// Only the key's presence counts; its value is ignored.
		avoidGrabbingEdge = properties.containsKey("avoidGrabbingEdge");
		// Records the configured zone; PhysicsManager.unloadObject calls restoreState when the
		// level unloads.
		saveState();
	}
	
	@Override
	public void update()
	{
		// velocity is a per-update displacement in level units. setVelocity stores null for zero,
		// so a still zone skips this branch.
		if(velocity != null)
		{
			position.x += velocity.x;
			position.y += velocity.y;
			scaledBounds.setPosition(0.01f * position.x, 0.01f * position.y);
		}
		if(active)
		{
			// QueryAABB takes lower x, lower y, upper x, upper y, so scaledBounds.top serves as
			// the lower y bound. Box2D calls reportFixture for each fixture whose box overlaps.
			manager.world.QueryAABB(this, scaledBounds.left, scaledBounds.top, scaledBounds.right, scaledBounds.bottom);
		}
	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch batch, Vector3 position)
	{
		
	}

	@Override
	public void onActivate()
	{
	}


	@Override public boolean accepts(Action event)
	{
		boolean result = true;
		if (event.parameters != null) {
			JSONObject data = event.parameters;
			// A missing "activate" key keeps the current state.
			active = data.optBoolean("activate", active);
			// Only directionCode changes here, which picks the falloff formula in reportFixture.
			// An unmatched name keeps the old code.
			if(data.has("direction"))
			{
				String directionName = data.optString("direction");
				if(directionName.equalsIgnoreCase("NORTH"))
				{
					directionCode = 1;
				}
				else if(directionName.equalsIgnoreCase("WEST"))
				{
					directionCode = 2;
				}
				else if(directionName.equalsIgnoreCase("EAST"))
				{
					directionCode = 3;
				}
			}
		}
		else
		{
			// Actions with parameters are always accepted; those without go to GameObject's
			// handling.
			result = super.accepts(event);
		}
		
		return result;
	}
	
	@Override public boolean reportFixture(Fixture fixture)
	{
		Body affectedBody = fixture.getBody();
		Object data = fixture.getUserData();
		if(data != null)
		{
			ObjectData actorData = (ObjectData)data;
			if(actorData.owner != null && actorData.owner instanceof PhysicsActor)
			{
				PhysicsActor actor = (PhysicsActor)actorData.owner;
				// A reference assignment, so the actor holds this zone's own direction object;
				// onRemove sets it back to null.
				actor.origin = direction;
				affectedObjects.add(actor);
			}
		}
		if(affectedBody.getType() == BodyDef.BodyType.DynamicBody)
		{
			// The square force type weakens the force with the body's distance into the zone
			float scale = 1;
			if(forceType == 2)
			{
				switch(directionCode)
				{
					case 1:
						// Scale is 0 at the edge the push heads toward and 1 at the opposite edge.
						// For NORTH with top 2, bottom 4 and a body at y 3, scale is (3 - 2) / (4
						// - 2) = 0.5. A body centre outside the rectangle gives a value below 0 or
						// above 1.
						scale = (affectedBody.getPosition().y - scaledBounds.top) / (scaledBounds.bottom - scaledBounds.top);
						break;
					case 2:
						scale = (affectedBody.getPosition().x - scaledBounds.left) / (scaledBounds.right - scaledBounds.left);
						break;
					case 3:
						scale = (scaledBounds.right - affectedBody.getPosition().x) / (scaledBounds.right - scaledBounds.left);
						break;
				}
			}
			affectedBody.applyForceToCenter(horizontalForce * scale, verticalForce * scale, true);
			// For the player's body fixture, input velocity x becomes airTime times
			// navigationForce, so the default navigationForce of 0 zeroes it on every frame the
			// fixture is reported.
			if(manager.gameLevel.scene.bodyFixture == fixture)
			{
				manager.gameLevel.scene.setInputVelocity(manager.gameLevel.scene.airTime * navigationForce, 0);
				if(avoidGrabbingEdge)
				{
					// Holding airTime low keeps the player out of the falling state for a few frames
					// while inside the zone.
					manager.gameLevel.scene.airTime = 5;
				}
			}
		}
		// Returning true keeps the query going, so every overlapping fixture is reported.
		return true;
	}

	@Override
	public float getX()
	{
		return position.x;
	}

	@Override
	public float getY()
	{
		return position.y;
	}

	@Override
	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	@Override
	public float getAngle()
	{
		return 0;
	}

	@Override
	public void setPaused(boolean pause)
	{
	}

	@Override
	public void setAngularSpeed(float dt)
	{
	}

	@Override
	public void setVelocity(float x, float y)
	{
		// A zero velocity is stored as null, so update skips the movement branch.
		if(x == 0 && y == 0)
		{
			velocity = null;
		}
		else
		{
			velocity = new Vector3(x, y);
		}
	}
	
	@Override public void setPosition(float xPosition, float yPosition)
	{
		super.setPosition(xPosition, yPosition);
		// Reads position after super.setPosition has moved it. It then rebuilds the level-unit
		// edges by scaling the physics rectangle back by 100.
		scaledBounds.setPosition(0.01f * position.x, 0.01f * position.y);
		left = scaledBounds.left * 100.0f;
		bottom = scaledBounds.top * 100.0f;
		right = scaledBounds.right * 100.0f;
		top = scaledBounds.bottom * 100.0f;
	}
	
	@Override public void onRemove()
	{
		// PhysicsManager.update calls onRemove on every object in its objects list each frame, so
		// these tags and the list last until the next pass.
		Iterator<PhysicsActor> objectIterator = affectedObjects.listIterator();
		while(objectIterator.hasNext())
		{
			objectIterator.next().origin = null;
		}
		affectedObjects.clear();
	}
}
