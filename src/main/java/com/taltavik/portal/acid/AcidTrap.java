/*
 * Acid trap prop whose flow is a list of AcidDrop streams that the trap creates, advances every
 * update and discards once each has drained. Only the newest drop can be active: switching off
 * marks it stopped so it drains away, and switching on starts a new one if none is active. Flow is
 * toggled by an action carrying an activate flag or cycled by optional on and off timers.
 * Textures, the cap and pipe images and the gas animation are static and shared by all traps,
 * created by the first constructor that finds them cleared.
 */
package com.taltavik.portal.acid;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.actions.Action;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SequenceAnimation;
import com.taltavik.gamemanager.TexturedPolygon;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.SpriteSheet;
import com.taltavik.platform.TextureSprite;

import java.util.LinkedList;

public class AcidTrap extends GameObject
{
	boolean flowing;
	
	public static TextureSprite acidTexture;
	private static TextureSprite capImage, pipeImage;
	static SequenceAnimation gasEmitter;
	static float gasHalfWidth, gasHalfHeight;
	LinkedList<AcidDrop> drops;
	PhysicsManager portal;
	/**
	 * Gives every trap bounds 30 pixels wide, centred on its position.
	 */
	public static int halfWidth = 15;

	/**
	 * Clearing these makes the next constructor reload the textures and rebuild the gas animation.
	 */
	public static void unloadAssets()
	{
		acidTexture = null;
		capImage = null;
		pipeImage = null;
		gasEmitter = null;
	}
	public AcidTrap(String name, Vector3 pos, Vector3 off1, Vector3 off2, ObjectMap<String, String> properties, PhysicsManager simulator)
	{
		layer = 18;
		this.name = name;
		this.position = pos;
		left = pos.x - halfWidth;
		bottom = pos.y + off1.y;
		right = pos.x + halfWidth;
		top = pos.y + off2.y;
		portal = simulator;
		
		// Only the first trap after a load or unload creates the shared images; later traps reuse
		// them.
		if(acidTexture == null)
		{
			acidTexture = new TextureSprite("customProps/acid/acid.tex");
			acidTexture.setWrap(1, 1);
			capImage = new TextureSprite("customProps/acid/acidCap.png", simulator.packer);
			pipeImage = new TextureSprite("customProps/acid/acidPipe.png", simulator.packer);
		}

		drops = new LinkedList<AcidDrop>();
		// Starts with one active drop; the timer fields are still zero here and are read from
		// properties afterwards.
		setFlowing(true);

		if(gasEmitter == null)
		{
			gasEmitter = new SequenceAnimation(this);
			try
			{
				gasEmitter.setVertices(SpriteSheet.parse("customProps/acid/gas/gas", simulator), 500);
				// Half the size of the first gas frame, used by drawGas to centre the gas sprite.
				gasHalfWidth = gasEmitter.vertices[0][0].region.getWidth()/2;
				gasHalfHeight = gasEmitter.vertices[0][0].region.getHeight()/2;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// Durations are in milliseconds; the default -1, or 0, disables that timer because update
		// only counts down values above zero.
		onDuration = Integer.parseInt(properties.getOrDefault("onTime", "-1"));
		onTimer = onDuration;
		offDuration = Integer.parseInt(properties.getOrDefault("offTime", "-1"));
		offTimer = offDuration;
		
		saveState();
	}
	private AcidDrop createDrop()
	{
		float halfWidth = acidTexture.getWidth() * 0.5f;
		float halfHeight = acidTexture.getHeight() * 0.5f;
		AcidDrop ad = new AcidDrop(this, portal);
		ad.onSurface = true;
		// Four vertices of five floats each (x, y, packed colour, u, v), 0 and 1 on the left edge
		// and 2 and 3 on the right, all at y 0 until AcidDrop.advance stretches them; the indices
		// form two triangles.
		ad.mesh = new TexturedPolygon(new float[]
										{
											-halfWidth,	0,	Color.toFloatBits(255, 255, 255, 255),		0,	0,
											-halfWidth,	0,	Color.toFloatBits(255, 255, 255, 255),		0,	0,
											 halfWidth,	0,	Color.toFloatBits(255, 255, 255, 255),		1,	0,
											 halfWidth,	0,	Color.toFloatBits(255, 255, 255, 255),		1,	0,
										}, new short[]{0,1,2, 0,2,3}, acidTexture);
		ad.bounds = new Rectangle(position.x,bottom,halfWidth * 2, 1);
		ad.position = new Vector3(position);
		ad.fallSpeed = top;
		return ad;		
	}

	private void setFlowing(boolean flowing)
	{
		if(flowing)
		{
			// A stream is added only when no drop is still active, so repeated activate events do
			// not stack streams.
			if(drops.size() == 0 || drops.getLast().stopped)
				drops.add(createDrop());
		}
		else
		{
			// Switching off marks just the newest drop stopped; it keeps draining until its
			// advance reports it done.
			if(drops.size() != 0)
				if(!drops.getLast().stopped)
					stopLastDrop();
		}
		this.flowing = flowing;
	}

	private int onDuration; //in ms
	private int onTimer; // -1: infinite, otherwise the time left
	private int offDuration;
	private int offTimer;

	public void update()
	{
		if(flowing && onTimer > 0) // flowing but there is a time limit on it
		{
			// Each update counts as 17 ms, e.g. onTime 1000 turns flow off on the 59th update
			// (1000 - 59 * 17 = -3), then reloads the timer for the next cycle.
			onTimer -= 17;
			if(onTimer < 0)
			{
				setFlowing(false);
				onTimer = onDuration;
			}
		}
		else if(!flowing && offTimer > 0)// not flowing and off timer is active
		{
			offTimer -= 17;
			if(offTimer < 0)
			{
				setFlowing(true);
				offTimer = offDuration;
			}
		}
		
		gasEmitter.update();
		// A drop whose advance reports it drained is removed and its sound stopped.
		for(int i = 0; i < drops.size(); i++)
			if(drops.get(i).advance())
				drops.remove(i).stop();
	}

	// stop the active drop when trap was issued off
	private void stopLastDrop()
	{
		if(drops.size() > 0)
			drops.get(drops.size() - 1).stopped = true;
	}
	public void drawWithOffset(PolygonSpriteBatch batch, Vector3 offset)
	{
		// draw the drop streams
		for(int i = 0; i < drops.size(); i++)
			drops.get(i).draw(batch, offset);
	
		// Drawn after the streams so it appears over them, centred on position.x and 40 pixels
		// below bottom.
		TextureSprite.draw(batch, pipeImage, position.x - pipeImage.getWidth()/2 - offset.x, bottom - 40 - offset.y);
	}
	public static void drawCapInverted(PolygonSpriteBatch batch, float x, float y)
	{
		TextureSprite.draw(batch, capImage, 5 + x-capImage.getWidth()/2, y + 10, capImage.getWidth()/2, 0, 180, 1, 1);
	}
	public static void drawCap(PolygonSpriteBatch batch, float x, float y)
	{
		TextureSprite.draw(batch, capImage, x-capImage.getWidth()/2, y-10);
	}
	public static void drawGas(PolygonSpriteBatch batch, float x, float y)
	{
		// Uses the gas animation's current frame, centred on x and 5 pixels below y.
		TextureSprite.draw(batch, gasEmitter.vertices[gasEmitter.animIndex][gasEmitter.slot], x-gasHalfWidth, y-gasHalfHeight-5);
	}

	public boolean accepts(Action event)
	{
		// Any event with parameters is accepted even without an activate key; only events without
		// parameters go to the superclass.
		if(event.parameters != null)
		{
			// activating and terminating flow
			if(event.parameters.has("activate"))
				setFlowing(event.parameters.optBoolean("activate"));
		}
		else
			return super.accepts(event);
		return true;
	}

	@Override
	public void lateUpdate(PhysicsManager simulator)
	{
		super.lateUpdate(simulator);
		// Every drop's sound loop is stopped after the superclass late update.
		for(AcidDrop d : drops)
			d.soundLoop.stop(false);
	}
	@Override
	public void onRemove()
	{
		for(AcidDrop d : drops)
			d.soundLoop.update();
	}
}
