package com.taltavik.portal.acid;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.controls.FadingSound;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.actions.Action;
import com.taltavik.actions.ActionManager;
import com.taltavik.animals.snail.SnailPet;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.TexturedPolygon;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.GameSound;

import org.json.JSONException;

public class AcidDrop implements RayCastCallback
{
	Vector3 position;
	TexturedPolygon mesh;
	Rectangle bounds;
	float fallSpeed, landingY;
	float stepSize = 7;// this is the rate to lower the water down the wall
	PhysicsManager world;
	Action deathEvent;
	boolean onSurface, stopped;
	FadingSound soundLoop;
	private static GameSound dropSound;
	
	private short collisionMask;
	
	public static void loadSound()
	{
		dropSound = GameSound.load(1.0f, "audio/sound/acid").ensureLoaded();
	}
	public AcidDrop(AcidTrap trap, PhysicsManager simulator)
	{
		world = simulator;
		
		try
		{
			deathEvent = new Action(0, null, trap, "{\"Player\":\"die\"}");
		} catch (JSONException e) {e.printStackTrace();}
		
		// -5 clears only bit 2 (value 4), so fixtures whose category has only that bit are ignored
		// by the ray.
		collisionMask = -5;
		soundLoop = new FadingSound(trap, dropSound, 640);
	}
	// advances the stream; returns true once it has fully drained
	public boolean advance()
	{
		// horizontal centre of the stream, in physics units
		float centerX = GameUtils.midpoint((bounds.left * 0.01f), (bounds.right * 0.01f));
		// The default landing point is the current bottom; the raycast callback lowers it when it
		// hits ground.
		landingY = bounds.bottom;
		// Physics works in units of pixels times 0.01, so the ray runs from top to bottom of the
		// stream in those units.
		world.world.rayCast(this, centerX, bounds.top * 0.01f, centerX, bounds.bottom * 0.01f);
		if(stopped)
			bounds.top += stepSize; // move up the top
		// If no fixture moved the landing point, the stream is still falling freely and not yet on
		// a surface.
		onSurface = landingY == bounds.bottom;
		bounds.bottom = landingY;
		// The bottom moves stepSize (7 pixels) per frame, so the next ray reaches further.
		bounds.bottom += stepSize;
		
		// stretch the mesh between the top and the landing point
		mesh.setY(0, bounds.top - position.y);
		mesh.setY(1, landingY - position.y);
		mesh.setY(2, landingY - position.y);
		mesh.setY(3, bounds.top - position.y);
		if(!stopped) // while trap is still running active part of drop top is not attached to pipe
		{
			mesh.setV(0, mesh.getV(0) - stepSize/100);
			mesh.setV(3, mesh.getV(3) - stepSize/100);
		}
		if(!onSurface)
		{
			//moving texture map
			mesh.setV(1, mesh.getV(1) - stepSize/100);
			mesh.setV(2, mesh.getV(2) - stepSize/100);
			if(!soundLoop.playing)
				soundLoop.play(1,true);
		}
		
		// finished once the top has reached the landing point
		if(bounds.top >= landingY)
		{
			soundLoop.stop(true);
			return true;
		}
		return false;
	}
	public void draw(PolygonSpriteBatch batch, Vector3 offset)
	{
		mesh.draw(batch, position.x - offset.x, position.y - offset.y, 0,0,1,1,255,255,255,255);
		if(stopped)
			AcidTrap.drawCapInverted(batch, position.x - offset.x, bounds.top - offset.y);
		if(onSurface)
			AcidTrap.drawCap(batch, position.x - offset.x, landingY - offset.y);
		else
			AcidTrap.drawGas(batch, position.x - offset.x, landingY - offset.y );
	}

	private boolean hitTarget(Fixture fixture)
	{
		boolean hit = false;
		if(fixture != null) //hit object
		{
			PhysicsActor actor = world.gameLevel.scene.getEntityForFixture(fixture);
			if(actor != null)
			{
				if(!(actor instanceof SnailPet))
				{
					deathEvent.target = actor;
					ActionManager.enqueue(deathEvent);
					hit = true;
				}
			}
		}
		return hit;
	}

	@Override
	public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
	{
		if((fixture.getFilterData().categoryBits & collisionMask) == 0) // filtered out by the collision mask: ignore
			fraction = 1;
		else if(hitTarget(fixture)) // hit an actor: stop the ray
			fraction = 0;
		else
			landingY = point.y * 100; //remember the point where it hit
		return fraction;
	}
	public void stop()
	{
		soundLoop.stop(false);
	}
}
