/*
 * Groups scene objects into a scripted animation read from JSON, and counts down loops as each
 * actor's timeline reports its end. The constructor reads the box, loop count and flags from
 * string parameters. update(host) must run before activate, deactivate, restartLoop or
 * restoreState, because it builds the actor lists they iterate. It loads the snippet, gives each
 * actor it finds a CinematicTimeline stored under this object's id, and records the longest one.
 * activate registers this cinematic with the host's cinematic manager and starts every actor;
 * their timelines call onActorFinished until the loops run out, and deactivate unregisters it.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.actions.Action;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class Cinematic extends GameObject
{
	/**
	 * World-space edges of the debug box, each being the location plus one bounds offset; they are
	 * set once in the constructor and read only by drawDebug.
	 */
	float boxLeft, boxTop, boxRight, boxBottom;
	
	/** The host. */
	PhysicsManager host;
	
	/** The actors by name. */
	ObjectMap<String, GameObject> actorsByName;
	
	/** The actors. */
	ObjectList<GameObject> actors;
	
	/** The active actors. */
	ObjectList<GameObject> activeActors;
	
	/** The loop count. */
	int loopCount;
	
	/** The remaining loops. */
	int remainingLoops;
	
	/** The pending actors. */
	int pendingActors;
	
	/** The total frames. */
	int totalFrames;
	
	/**
	 * Picks the debug box colours: all four edges green when true, four different colours when
	 * false.
	 */
	public boolean selected;
	/** The activate on start. */
	boolean activateOnStart;

	/** The activated. */
	boolean activated;
	
	/** The duration. */
	float duration;
	
	/** The can be reversed. */
	private boolean canBeReversed;
	
	/** The parameters. */
	ObjectMap<String, String> parameters;
	
	/** The offsets. */
	float[] offsets;
	
	/** The origin. */
	Vector3 origin;
	
	/** The direction. */
	int direction = 1;
	
	/**
	 * With bounds.
	 *
	 * @param name the name
	 * @param location the location
	 * @param bounds the bounds
	 * @param parameters the parameters
	 * @param host the host
	 */
	public Cinematic(String name, float[] location, float[] bounds, ObjectMap<String, String> parameters, PhysicsManager host)
	{
		layer = 9;
		this.name = name;
		this.origin = new Vector3(location[0], location[1]);
		this.offsets = bounds;
		this.parameters = parameters;
		// A missing loopCount means one pass, and a non-numeric value makes parseInt throw. With 0
		// or a negative count, the decrement in onActorFinished never lands on zero, so passes
		// keep restarting until something calls deactivate.
		this.loopCount = Integer.parseInt(parameters.getOrDefault("loopCount", "1"));
		// Only the presence of these keys counts and their values are ignored, so
		// "activate"="false" still activates on load.
		this.activateOnStart = parameters.containsKey("activate");
		this.remainingLoops = loopCount;
		// Example: location (100, 50) with bounds (-10, -5, 10, 5) gives a box from (90, 45) to
		// (110, 55).
		boxLeft = location[0] + bounds[0];
		boxTop = location[1] + bounds[1];
		boxRight = location[0] + bounds[2];
		boxBottom = location[1] + bounds[3];
		this.activated = parameters.containsKey("activated");
		this.canBeReversed = parameters.containsKey("canBeReversed");
		this.host = host;
	}

	/**
	 * Update.
	 *
	 * @param host the host
	 */
	@Override
	public void update(PhysicsManager host)
	{
		JsonReader reader = new JsonReader();
		// Reads <host name>/Snippets/<cinematic name>.json from internal assets, and a missing
		// file or bad JSON throws out of this method. The three lists are recreated on every call,
		// so calling it again rebuilds them from scratch.
		JsonValue json = reader.parse(Gdx.files.internal(host.name + "/Snippets/" + name + ".json"));
		actorsByName = new ObjectMap<>();
		actors = new ObjectList<>();
		activeActors = new ObjectList<>();
		JsonValue actorsJsonValue = json.get("actors");
		for (int i = 0; i < actorsJsonValue.size; i++)
		{
			JsonValue actorJsonValue = actorsJsonValue.get(i);
			// Actor keys may be quoted, so every single quote is stripped before the lookup; names
			// not found in host.objectsByName are skipped without a log line.
			String actorName = actorJsonValue.name.replaceAll("'", "");
			
			GameObject actor = host.objectsByName.get(actorName);

			if (actor != null) {
				actorsByName.put(actorName, actor);
				actors.add(actor);
				
				// The setup block must hold rotation.z and scale x and y, or the get() chain
				// fails. These values must be written before CinematicTimeline.create runs,
				// because its vertex, scale and rotation parsers read offset and rgbTint.
				actor.offset.z = Float.parseFloat(actorJsonValue.get("setup").get("rotation").getString("z"));
				float red = Float.parseFloat(actorJsonValue.get("setup").get("scale").getString("x"));
				float green = Float.parseFloat(actorJsonValue.get("setup").get("scale").getString("y"));
				if (actor.layer == 2)
				{
					actor.rgbTint.x = red;
					actor.rgbTint.y = green;
				}
				else {
					actor.rgbTint.x = 1;
					actor.rgbTint.y = 1;
				}
				CinematicTimeline timeline = CinematicTimeline.create(actorJsonValue, this, actor);
				// The timeline is stored under this cinematic's id, which is the key the duration
				// loop below reads back through animatorMap.get(getId()).
				actor.addAnimator(getId(), timeline);
				// Only actors on layers 2, 3, 7 or 10 are stepped by update(); actors on other
				// layers still get a timeline and are started by activate.
				switch (actor.layer)
				{
				case 2:
				case 3:
				case 7:
				case 10:
					activeActors.add(actor);
				}
				Logger.log("actorJsonValue " + actorName + " added for node " + name);
			}
		}
		// Keeps the largest lastFrame across the actors, and stays at Integer.MIN_VALUE when no
		// actor was found. Because the test is <=, a later actor of equal length wins, and
		// totalFrames is taken from that same winning timeline.
		duration = Integer.MIN_VALUE;
		for (int i = 0; i < actors.size(); i++)
		{
			if (duration <= actors.get(i).animatorMap.get(getId()).lastFrame)
			{
				duration = actors.get(i).animatorMap.get(getId()).lastFrame;
				totalFrames = actors.get(i).animatorMap.get(getId()).getId();
			}
		}
		// Activation has to come after the actor list is built, since activate iterates it.
		if (this.activateOnStart)
			activate();
		Logger.log("Cinematic duration " + duration);
	}
	
	/**
	 * Update.
	 */
	@Override
	public void update()
	{
		// Per-frame tick, run while this cinematic is in the manager's active list; it steps only
		// the layer-filtered actors.
		for (int i = 0; i < activeActors.size(); i++)
		{
			activeActors.get(i).step();
		}
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#drawWithOffset(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch, com.taltavik.gamemanager.Vector3)
	 */
	@Override
	public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 offset)
	{
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#drawDebug(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch, com.taltavik.gamemanager.Vector3)
	 */
	@Override
	public void drawDebug(PolygonSpriteBatch spriteBatch, Vector3 offset)
	{
		
		// The label call receives the offset itself, while the edge lines subtract the offset by
		// hand before drawing.
		TextureSprite.draw(spriteBatch, name, boxLeft, boxTop + TextureSprite.getFontLineHeight(), offset);
		if (!selected)
		{
			TextureSprite.draw(spriteBatch, boxLeft - offset.x, boxTop - offset.y, boxLeft - offset.x, boxBottom - offset.y, 3, 255, 255, 0, 255);
			TextureSprite.draw(spriteBatch, boxRight - offset.x, boxTop - offset.y, boxRight - offset.x, boxBottom - offset.y, 3, 255, 150, 0, 255);
			TextureSprite.draw(spriteBatch, boxRight - offset.x, boxTop - offset.y, boxLeft - offset.x, boxTop - offset.y, 3, 64, 224, 208, 255);
			TextureSprite.draw(spriteBatch, boxRight - offset.x, boxBottom - offset.y, boxLeft - offset.x, boxBottom - offset.y, 3, 0, 0, 255, 255);
		}
		else
		{
			TextureSprite.draw(spriteBatch, boxLeft - offset.x, boxTop - offset.y, boxLeft - offset.x, boxBottom - offset.y, 3, 0, 255, 0, 255);
			TextureSprite.draw(spriteBatch, boxRight - offset.x, boxTop - offset.y, boxRight - offset.x, boxBottom - offset.y, 3, 0, 255, 0, 255);
			TextureSprite.draw(spriteBatch, boxRight - offset.x, boxTop - offset.y, boxLeft - offset.x, boxTop - offset.y, 3, 0, 255, 0, 255);
			TextureSprite.draw(spriteBatch, boxRight - offset.x, boxBottom - offset.y, boxLeft - offset.x, boxBottom - offset.y, 3, 0, 255, 0, 255);
		}
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#onAnimationFinished(int)
	 */
	@Override
	public void onAnimationFinished(int frame)
	{

	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#onAnimationEvent(int, float, java.lang.String)
	 */
	@Override
	public void onAnimationEvent(int frame, float time, String event)
	{}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#accepts(com.taltavik.actions.Action)
	 */
	@Override
	public boolean accepts(Action action)
	{
		try
		{
			// An action carrying "activate" is handled here and returns true: exactly "true"
			// activates, and any other value deactivates. Actions without it, or any exception
			// while reading it, fall through to the superclass.
			if (action.parameters != null && action.parameters.has("activate"))
			{
				if (action.parameters.getString("activate").equals("true") )
				{
					activate();

					// The requested direction defaults to 1, and a mismatch flips it through
					// reverse(). This still runs when activate returned early because the
					// cinematic was already active.
					if(action.parameters.optInt("direction",1)!=direction)
					{
						reverse();
					}
				}
				else
				{
					deactivate();
				}
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return super.accepts(action);
	}

	/**
	 * Activate.
	 */
	public void activate()
	{
		// Repeat calls are ignored while active, so actors are not restarted in the middle of a
		// pass; only restoreState clears the flag.
		if (activated)
		{
			Logger.log("Cinematic " + name + " is Already Active");
			return;
		}
		host.cinematicManager.activate(this);
		for (int i = 0; i < actors.size(); i++)
		{
			GameObject actor = actors.get(i);
			actor.isAnimated = true;
			actor.playAnimation(this);
		}
		// Every actor, stepped or not, must report once through onActorFinished before this pass
		// counts as done.
		pendingActors = actors.size();
		activated = true;
	}

	/**
	 * Deactivate.
	 */
	public void deactivate()
	{
		// restoreState clears activated and resets both counters, so a later activate starts a
		// fresh set of loops.
		restoreState();
		host.cinematicManager.deactivate(this);
		for (int i = 0; i < actors.size(); i++)
		{
			GameObject actor = actors.get(i);
			actor.isAnimated = false;
			actor.onAnimationEnd(this);
		}
	}
	
	/**
	 * On actor finished.
	 *
	 * @param actor the actor
	 * @param timeline the timeline
	 */
	public void onActorFinished(GameObject actor, CinematicTimeline timeline)
	{
		// Example: with 3 actors and loopCount 2, the third report ends pass one and restarts all
		// actors. The third report of pass two drops remainingLoops to 0, which deactivates, and
		// then flips direction if canBeReversed is set.
		pendingActors--;
		if (pendingActors == 0)
		{
			remainingLoops--;
			if (remainingLoops == 0)
			{
				deactivate();
				if (canBeReversed) {
					reverse();
				}
			}
			else
			{
				restartLoop();
			}
		}
	}

	/**
	 * Restart loop.
	 */
	public void restartLoop()
	{
		// Restarts every actor without touching remainingLoops or the activated flag.
		for (int i = 0; i < actors.size(); i++)
		{
			GameObject actor = actors.get(i);
			actor.isAnimated = true;
			actor.playAnimation(this);
		}
		pendingActors = actors.size();
	}

	/* (non-Javadoc)
	 * @see com.taltavik.gamemanager.GameObject#restoreState()
	 */
	@Override
	public void restoreState()
	{
		remainingLoops = loopCount;
		pendingActors = actors.size();
		activated = false;
	}
	
	/**
	 * Reverse.
	 */
	public void reverse()
	{
		// Flips only this object's direction, which accepts compares against, and calls
		// stopAnimation on each actor; the timelines' own direction fields are not changed here.
		direction = -direction;
		for (int i = 0; i < actors.size(); i++)
		{
			actors.get(i).stopAnimation(this);
		}
	}
}
