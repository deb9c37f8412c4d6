package com.taltavik.gamemanager.cinematic;

import com.taltavik.controls.PhysicsManager;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.ObjectMap;

/**
 * Keeps every registered cinematic by id and a separate list of those currently playing, which are
 * the only ones updated each frame.
 */
public class CinematicManager
{

	/** The cinematics by id. */
	public ObjectMap<Integer, Cinematic> cinematicsById;
	
	/** The active cinematics. */
	private ObjectList<Cinematic> activeCinematics;
	
	/**
	 * Instantiates a new cinematic manager.
	 */
	public CinematicManager()
	{
		this.cinematicsById = new ObjectMap<Integer, Cinematic>();
		this.activeCinematics = new ObjectList<Cinematic>();
	}
	
	/**
	 * Update all.
	 */
	public void updateAll()
	{
		for (int i = 0; i < activeCinematics.size(); i++)
		{
			activeCinematics.get(i).update();
		}
	}
	
	/**
	 * Load all.
	 *
	 * @param host the host
	 */
	public void loadAll(PhysicsManager host)
	{
		// Builds every cinematic's actor timelines from its snippet file; run after all cinematics
		// are registered.
		Object[] cinematics = cinematicsById.keysArray();
		for (int i = 0; i < cinematics.length; i++)
		{
			cinematicsById.get((Integer)cinematics[i]).update(host);
		}
	}
	
	/**
	 * Adds the.
	 *
	 * @param cinematic the cinematic
	 */
	public void register(Cinematic cinematic)
	{
		// Guards against the maps being cleared after construction.
		if (cinematicsById == null)
		{
			cinematicsById = new ObjectMap<Integer, Cinematic>();
			activeCinematics = new ObjectList<Cinematic>();
		}
		cinematicsById.put(cinematic.getId(), cinematic);
		// Cinematics flagged activated at creation start in the playing list without going through
		// activate.
		if (cinematic.activated)
			activeCinematics.add(cinematic);
	}

	/**
	 * Activate.
	 *
	 * @param cinematic the cinematic
	 */
	public void activate(Cinematic cinematic)
	{
		// Prevents a cinematic from being updated twice per frame.
		if (!activeCinematics.contains(cinematic))
		{
			activeCinematics.add(cinematic);
		}
	}
	
	/**
	 * Deactivate.
	 *
	 * @param cinematic the cinematic
	 */
	public void deactivate(Cinematic cinematic)
	{
		activeCinematics.remove(cinematic);
	}
	
	/**
	 * Reset all.
	 */
	public void resetAll()
	{
		// Resets loop counters and activated flags but leaves the playing list unchanged.
		Object[] cinematics = cinematicsById.valuesArray();
		for (int i = 0; i < cinematics.length; i++)
		{
			((Cinematic)cinematics[i]).restoreState();
		}
	}
}
