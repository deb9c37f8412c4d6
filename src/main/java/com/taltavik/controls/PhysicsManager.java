/*
 * Owns one Box2D world with gravity (0, 9.8) and serves as its contact listener, along with the
 * object lists, name maps and render layers for one level map. init must run first: it creates the
 * lists, starts loading through EntityCreator and builds the reusable crushed action. update
 * repeats loading until it reports done. After that, each frame it steps the world (for the
 * current map only), derives the player's ground, step and grab fixtures from the contact list,
 * and runs the objects. render draws the layers back to front, and unload and stop reset or tear
 * the map down.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.taltavik.actions.Action;
import com.taltavik.actions.ActionManager;
import com.taltavik.actions.Actuator;
import com.taltavik.actions.RecordingSwitch;
import com.taltavik.player.state.Pet;
import com.taltavik.animals.snail.RayProbe;
import com.taltavik.customprops.CollidableObject;
import com.taltavik.customprops.Portal;
import com.taltavik.terrain.Terrain;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.TerrainCollider;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.newgameproject.camera.CamNode;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.LinkedObjectList;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.RegionPacker;

import java.util.Iterator;

import org.json.JSONException;

/**
 * A class responsible for instantiating and managing the objects which
 * interact with a Box2D {@link World}.
 */
public class PhysicsManager implements ContactListener
{
	/** The name of this manager. */
	public String name;
	
    public String group;

    /** The {@link World} object being controlled by this class. */
	public World world;

    /** The viewport surrounding the currently visible region of the level. */
	Rectangle viewBounds;

	/**
	 * Offset handed to EntityCreator; it is Vector3.ZERO until init replaces it.
	 */
	Vector3 mapOffset;

    /** If true, then this level has been loaded and is ready for use. */
	public boolean loaded;

	public RegionPacker packer;

	public CinematicManager cinematicManager;

	/**
	 * Each object here gets onStart and onRemove every frame, step when visible, update(this) in
	 * start and lateUpdate(this) in stop.
	 */
	public LinkedObjectList<GameObject> objects;

    /** An organized render-list rendered in the background layer. */
	public LinkedObjectList<GameObject> backgroundObjects;

    /** An organized render-list rendered in the midground layer. */
	public LinkedObjectList<GameObject> midObjects;

    /** An organized render-list rendered in the foreground layer. */
	public LinkedObjectList<GameObject> foregroundObjects;

	/**
	 * Drawn between background and midground with DST_COLOR/ONE blending.
	 */
	public LinkedObjectList<GameObject> lowerObjects;

	/**
	 * Drawn between midground and foreground with the same blending as lowerObjects.
	 */
	public LinkedObjectList<GameObject> upperObjects;

	/**
	 * Drawn only by renderOverlay, without the scene offset.
	 */
	public LinkedObjectList<GameObject> overlayObjects;

    public ObjectMap<String, GameObject> objectsByName;

    /** A dictionary allowing objects to be referenced by name. */
	public ObjectMap<String, Body> bodiesByName;

    /** A dictionary allowing Joints to be referenced by name. */
	public ObjectMap<String, Joint> jointsByName;

    /** A dictionary allowing Fixtures to be referenced by name. */
    public ObjectMap<String, Fixture> fixturesByName;

    /** Reusable event passed to objects when contacting behaviours. */
    private Action collisionEvent;

    /** The parent world of this manager, if it exists. */
	public PhysicsManager parentWorld;

	/**
	 * Level whose scene holds the player, pet and snail state that update and the contact
	 * callbacks read and write.
	 */
	public LevelManager gameLevel;

	public LinkedObjectList<Actuator> actuators;

	public LinkedObjectList<Actuator> intermediateActuators;

    /**
     * Keyed by the hash that focusObject receives.
     */
    public ObjectMap<Integer, Actuator> objectsById;

    /** An object responsible for loading objects into this world. */
	EntityCreator worldLoader;

	public int pendingCount;

	public LinkedObjectList<Portal> portals;

	/**
	 * Names of layer-10 objects that unloadObject leaves unrestored.
	 */
	public LinkedObjectList<String> idList;

	public LinkedObjectList<CollidableObject> sensors;

	public LinkedObjectList<ZoneActivator> zoneActivators;

	public LinkedObjectList<Terrain> terrains;

	public ObjectList<CamNode> camNodes;

	public ObjectMap<String, CamNode> camNodesByName;

	public LinkedObjectList<TerrainCollider> terrainColliders;

	public ObjectList<RecordingSwitch> recordingSwitches;

	public ScalableRect levelBounds;

	public ScalableRect drawBounds;

	public Vector3 origin;

	/**
	 * After construction only the world and the view rectangle exist; init must run before update,
	 * render or unload touch the lists.
	 */
	public PhysicsManager(String name, String group)
	{
		this.name = name;
		this.group = group;
		mapOffset = Vector3.ZERO;
		// Create the world object
		world = new World(new Vector2(0, 9.8f), true);
		// Routes all four Box2D contact callbacks below to this object. Because gravity is +9.8 on
		// y, positive y points down in physics space.
		world.setContactListener(this);
		// Empty until CameraManager.applyRect fills it at the start of each loaded update.
		viewBounds = new Rectangle(0, 0, 0, 0);
	}
	
	public void init(Vector3 mapOffset, PhysicsManager parentWorld, LevelManager level, boolean showLoadingScreen)
	{
		idList = new LinkedObjectList<String>();
		objects = new LinkedObjectList<GameObject>();
		backgroundObjects = new LinkedObjectList<GameObject>();
		midObjects = new LinkedObjectList<GameObject>();
		foregroundObjects = new LinkedObjectList<GameObject>();
		lowerObjects = new LinkedObjectList<GameObject>();
		upperObjects = new LinkedObjectList<GameObject>();
		objectsByName = new ObjectMap<String, GameObject>();
		actuators = new LinkedObjectList<Actuator>();
		intermediateActuators = new LinkedObjectList<Actuator>();
		recordingSwitches = new ObjectList<RecordingSwitch>();
		sensors = new LinkedObjectList<CollidableObject>();
		overlayObjects = new LinkedObjectList<GameObject>();
		terrainColliders = new LinkedObjectList<TerrainCollider>();
		portals = new LinkedObjectList<Portal>();
		zoneActivators = new LinkedObjectList<ZoneActivator>();
		objectsById = new ObjectMap<Integer, Actuator>();
		terrains = new LinkedObjectList<Terrain>();
		this.gameLevel = level;
		this.parentWorld = parentWorld;
		this.mapOffset = mapOffset;
		bodiesByName = new ObjectMap<String, Body>();
		jointsByName = new ObjectMap<String, Joint>();
		fixturesByName = new ObjectMap<String, Fixture>();
		worldLoader = new EntityCreator(this, mapOffset, level, world);
		cinematicManager =new CinematicManager();
		// The return value is not kept, so loaded is still false afterwards; the next update calls
		// loadEntities again and sets loaded from its result.
		worldLoader.loadEntities(showLoadingScreen);

        try
        {
            // One action with the crushed payload is built once and reused by postSolve for every
            // crush.
            collisionEvent = new Action(0, null, level.scene, "{\"physics\":\"crushed\"}");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
	}
	
	public boolean update()
	{
		boolean result = false;
		if(!loaded)
		{
			// Returns false on every frame spent loading, including the frame on which loading
			// completes.
			loaded = worldLoader.loadEntities(true);
		}
		else
		{
			if(gameLevel.currentMap == this)
			{
				// Fixed 1/60 s step with 20 velocity and 20 position iterations. Other maps are
				// not simulated but still resolve contacts and run their objects.
				world.step(0.016666666f, 20, 20);
			}
			// viewBounds must be refreshed before the object loop and the render passes, because
			// both cull against it.
			CameraManager.applyRect(viewBounds);
			// After the physics simulation has processed the results of the previous frame, it's time
			// to collect and handle the results of the contact events it encountered.
			resolveContacts();
			gameLevel.scene.snail.setTarget(null);
			Iterator<GameObject> objectIterator = objects.listIterator();
			while (objectIterator.hasNext())
			{
				GameObject object = objectIterator.next();
				// onStart and onRemove run for every object each frame, on screen or not. Only
				// objects intersecting the view step, and hidden ones among them are checked
				// against portals first.
				object.onStart();
				object.onRemove();
				if (object.intersects(viewBounds))
				{
					if (object.hidden)
						notifyTriggers(object);
					object.step();
				}
			}
			cinematicManager.updateAll();
			result = true;
		}
		return result;
	}
	
	/**
	 * Checks every portal, so one object can reach several. A ratOnly portal becomes the player's
	 * groundChecker; any other portal gets onExit with the object.
	 */
	private void notifyTriggers(GameObject object)
	{
		Iterator<Portal> portalIterator = portals.listIterator();
		while(portalIterator.hasNext())
		{
			Portal portal = portalIterator.next();
			if(portal.canTeleport(object))
			{
				if(portal.ratOnly)
				{
					portal.player.groundChecker = portal;
				}
				else
					portal.onExit(object);
			}
		}
	}
	
	private void resolveContacts()
	{
		// Last frame's contact results are cleared first so none linger; the loop below sets only
		// fixtures still touching.
		gameLevel.scene.grabFixture = null;
		gameLevel.scene.stepFixture = null;
		gameLevel.scene.rat.groundFixture = null;
		gameLevel.scene.cat.groundFixture = null;
		gameLevel.scene.rat.blockingZone = null;
		gameLevel.scene.cat.blockingZone = null;
		gameLevel.scene.snail.blockingZone = null;
		gameLevel.scene.rat.summonLock = null;
		gameLevel.scene.cat.summonLock = null;
		gameLevel.scene.snail.summonLock = null;
		Array<Contact> contacts = world.getContactList();
		for(int i = 0, size = contacts.size; i < size; i++)
		{
			Contact contact = contacts.get(i);
			if(contact.isTouching())
			{
				// Contacts of the player's sensor fixture are sorted by the x part of the manifold
				// normal.
				if(contact.getFixtureA() == gameLevel.scene.sensorFixture || contact.getFixtureB() == gameLevel.scene.sensorFixture)
				{
					Fixture fixture;
					if(contact.getFixtureA() == gameLevel.scene.sensorFixture)
					{
						fixture = contact.getFixtureB();
					}
					else
					{
						fixture = contact.getFixtureA();
					}
					if(!fixture.isSensor())
					{
						Vector2 normal = contact.getWorldManifold().getNormal();
						// Worked cases: normal (0.6, 0.8) is a step only if the contact point's
						// local y exceeds 0.35, and is ignored otherwise. Normal (0.95, 0.31) sets
						// an input velocity of 0.1 along the sign of x. Normal (0.3, 0.95) goes to
						// the floor branch.
						if(Math.abs(normal.x) > 0.473f)
						{
							if(Math.abs(normal.x) < 0.9f && gameLevel.scene.playerBody.getLocalPoint(contact.getWorldManifold().getPoints()[0]).y > 0.35f)
							{
								gameLevel.scene.stepFixture = fixture;
							}
							else if(Math.abs(normal.x) > 0.9f)
							{
								gameLevel.scene.setInputVelocity(Math.signum(normal.x) * 0.1f, 0);
							}
						}
						else
						{
							// A contact disabled for this step is still kept as the feet contact
							// below, but is not offered as grabFixture.
							if(contact.isEnabled())
							{
								gameLevel.scene.grabFixture = fixture;
							}
							// Floor contacts lose their restitution so the player does not bounce, and are
							// kept as the current feet contact.
							contact.setRestitution(0);
							gameLevel.scene.contact = contact;
						}
					}
				}
				else
				{
					// Starts with the rat. The assignment inside the condition switches to the cat
					// only when neither fixture is the rat's, so each contact is judged for at
					// most one pet.
					Pet character = gameLevel.scene.rat;
					if(character.hasFixture(contact.getFixtureA()) || character.hasFixture(contact.getFixtureB()) || (character = gameLevel.scene.cat).hasFixture(contact.getFixtureA()) || character.hasFixture(contact.getFixtureB()))
					{
						if(character.bodyPosition != null)
						{
							Vector2 normal = contact.getWorldManifold().getNormal();
							// The cat accepts a normal with any x, the rat only when |x| is at
							// most 0.2; both need y at most 0.001. For example, (0.5, -0.8)
							// grounds the cat but not the rat.
							if((!(Math.abs(normal.x) > 0.2f) || character != gameLevel.scene.rat) && !(normal.y > 0.001f))
							{
								// The ground fixture is whichever side of the contact is not the
								// pet's.
								character.groundFixture = character.hasFixture(contact.getFixtureA()) ? contact.getFixtureB() : contact.getFixtureA();
								character.onAnimate(RayProbe.normalizeAngle(normal.angle() - 90));
								contact.setRestitution(0);
								character.contact = contact;
							}
						}
					}
				}
			}
		}
	}
	
	public void render(PolygonSpriteBatch batch, Vector3 sceneOffset)
	{
		// Layers go back to front: background, lower, mid, upper, foreground, then the scene
		// overlay. Nothing is drawn until loading finishes.
		if(loaded)
		{
			renderBackground(batch, sceneOffset);
			renderBehind(batch, sceneOffset);
			renderMidground(batch, sceneOffset);
			renderUpper(batch, sceneOffset);
			renderForeground(batch, sceneOffset);
			gameLevel.scene.drawOverlay(batch, sceneOffset);
		}
	}
	
	public void renderBackground(PolygonSpriteBatch batch, Vector3 sceneOffset)
	{
		Iterator<GameObject> objectIterator = backgroundObjects.listIterator();
		while(objectIterator.hasNext())
		{
			GameObject object = objectIterator.next();
			if(object.intersects(viewBounds))
			{
				object.drawWithOffset(batch, sceneOffset);
			}
		}
	}
	
	public void renderBehind(PolygonSpriteBatch batch, Vector3 sceneOffset)
	{
		// The blend factors are saved and restored after the loop so later layers blend normally.
		// DST_COLOR, ONE gives source times destination plus destination, which only brightens
		// what lies below.
		int sFactor = batch.getBlendSrcFunc();
		int dFactor = batch.getBlendDstFunc();
		batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
		Iterator<GameObject> objectIterator = lowerObjects.listIterator();
		while(objectIterator.hasNext())
		{
			GameObject object = objectIterator.next();
			if(object.intersects(viewBounds))
			{
				object.drawWithOffset(batch, sceneOffset);
			}
		}
		batch.setBlendFunction(sFactor, dFactor);
	}
	
	public void renderMidground(PolygonSpriteBatch batch, Vector3 sceneOffset)
	{
		Iterator<GameObject> objectIterator = midObjects.listIterator();
		while(objectIterator.hasNext())
		{
			GameObject object = objectIterator.next();
			// Layer-1 objects are drawn even when outside the view.
			if(object.intersects(viewBounds) || object.layer == 1)
			{
				object.drawWithOffset(batch, sceneOffset);
			}
		}
	}
	
	public void renderUpper(PolygonSpriteBatch batch, Vector3 sceneOffset)
	{
		int sFactor = batch.getBlendSrcFunc();
		int dFactor = batch.getBlendDstFunc();
		batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
		Iterator<GameObject> objectIterator = upperObjects.listIterator();
		while(objectIterator.hasNext())
		{
			GameObject object = objectIterator.next();
			if(object.intersects(viewBounds))
			{
				object.drawWithOffset(batch, sceneOffset);
			}
		}
		batch.setBlendFunction(sFactor, dFactor);
	}
	
	public void renderForeground(PolygonSpriteBatch batch, Vector3 sceneOffset)
	{
		Iterator<GameObject> objectIterator = foregroundObjects.listIterator();
		while(objectIterator.hasNext())
		{
			GameObject object = objectIterator.next();
			if(object.intersects(viewBounds))
			{
				object.drawWithOffset(batch, sceneOffset);
			}
		}
	}
	
	/**
	 * render does not call this. Overlay objects use draw rather than drawWithOffset, then the
	 * scene draws itself.
	 */
	public void renderOverlay(PolygonSpriteBatch batch)
	{
		Iterator<GameObject> objectIterator = overlayObjects.listIterator();
		while(objectIterator.hasNext())
		{
			GameObject object = objectIterator.next();
			if(object.intersects(viewBounds))
			{
				object.draw(batch);
			}
		}
		gameLevel.scene.draw(batch);
	}
	
	@Override public void beginContact(Contact contact)
	{
		if(contact.isTouching())
		{
			// Both bodies' user data is cast to ObjectData and read without a null check, so every
			// body in this world needs it. Each owner gets its own fixture first.
			Object objectFixtureData = ((ObjectData)contact.getFixtureA().getBody().getUserData());
			Object globalFixtureData = ((ObjectData)contact.getFixtureB().getBody().getUserData());
			if(((ObjectData)objectFixtureData).owner != null)
			{
				((ObjectData)objectFixtureData).owner.beginContact(contact, contact.getFixtureA(), contact.getFixtureB());
			}
			if(((ObjectData)globalFixtureData).owner != null)
			{
				((ObjectData)globalFixtureData).owner.beginContact(contact, contact.getFixtureB(), contact.getFixtureA());
			}
		}
	}
	
	@Override public void endContact(Contact contact)
	{
		// There is no isTouching check here, unlike beginContact, so owners hear of every contact
		// that ends.
		Object objectFixtureData = ((ObjectData)contact.getFixtureA().getBody().getUserData());
		Object globalFixtureData = ((ObjectData)contact.getFixtureB().getBody().getUserData());
		if(((ObjectData)objectFixtureData).owner != null)
		{
			((ObjectData)objectFixtureData).owner.endContact(contact, contact.getFixtureA(), contact.getFixtureB());
		}
		if(((ObjectData)globalFixtureData).owner != null)
		{
			((ObjectData)globalFixtureData).owner.endContact(contact, contact.getFixtureB(), contact.getFixtureA());
		}
	}
	
	@Override public void preSolve(Contact contact, Manifold oldManifold)
	{
		if(contact.isTouching())
		{
			// The snail's foot contact is disabled if the snail is not grounded, or if its body is
			// less than 0.3 past smallBounds.bottom scaled by 0.01. For example, a bottom of 500
			// gives 5.0, and a foot y of 5.2 gives 0.2, which disables it. Box2D re-enables
			// contacts each step, so this lasts one solve.
			if((contact.getFixtureA() == gameLevel.scene.snail.footFixture || contact.getFixtureB() == gameLevel.scene.snail.footFixture) &&
					(gameLevel.scene.snail.footFixture.getBody().getPosition().y - gameLevel.scene.smallBounds.bottom * 0.01f < .3f ||
							!gameLevel.scene.snail.grounded))
			{
				contact.setEnabled(false); // disable contact
			}
		}
	}
	
	@Override public void postSolve(Contact contact, ContactImpulse impulse)
	{
		if(contact.isTouching())
		{
			Fixture playerFixture = contact.getFixtureA();
			Fixture globalFixture = contact.getFixtureB();

			// Snail contacts are passed on with the snail's fixture first, whichever order Box2D
			// used.
			if(gameLevel.scene.snail.hasFixture(playerFixture))
			{
				gameLevel.scene.snail.postSolve(contact, impulse, playerFixture, globalFixture);
			}
			else
				if(gameLevel.scene.snail.hasFixture(globalFixture))
				{
					gameLevel.scene.snail.postSolve(contact, impulse, globalFixture, playerFixture);
				}
				else
				{
					// The mask is the player's category bits with the bit of value 4 cleared. For
					// example, categoryBits 6 gives mask 2, so a fixture of category 2 qualifies
					// and one of category 4 does not.
					int mask = LevelManager.playerFilter.categoryBits & ~4;
					// Only contacts whose first normal impulse exceeds 1 count as a crush.
					if(impulse.getNormalImpulses()[0] > 1)
					{
						// Fixture A is used if its category overlaps the mask, otherwise B; if
						// neither overlaps, nothing is sent.
						Fixture collidable = contact.getFixtureA();
						if((collidable.getFilterData().categoryBits & mask) == 0)
						{
							collidable = contact.getFixtureB();
							if((mask & collidable.getFilterData().categoryBits) == 0)
							{
								return;
							}
						}
						Object data = collidable.getUserData();
						if (data != null)
						{
							ObjectData objectData = (ObjectData) data;
							if (objectData.owner != null)
							{
							    // The shared action is retargeted to this owner before each
							    // enqueue.
							    collisionEvent.target = objectData.owner;
								ActionManager.enqueue(collisionEvent);
							}
						}
					}

				}
		}
	}

	public GameObject getObject(String name)
	{
		return objectsByName.get(name);
	}
	
	public void unload()
	{
		// Camera, scene, queued actions and cinematics are reset before the objects in the
		// objects, background, mid and foreground lists are restored.
		CameraManager.resume();
		gameLevel.scene.restoreState();
		ActionManager.clearAll();
		cinematicManager.resetAll();
		Iterator<GameObject> objectIterator = objects.listIterator();
		while (objectIterator.hasNext())
			unloadObject(objectIterator.next());
		objectIterator = backgroundObjects.listIterator();
		while (objectIterator.hasNext())
			unloadObject(objectIterator.next());
		objectIterator = midObjects.listIterator();
		while (objectIterator.hasNext())
			unloadObject(objectIterator.next());
		objectIterator = foregroundObjects.listIterator();
		while (objectIterator.hasNext())
			unloadObject(objectIterator.next());
		
	}
	
	private void unloadObject(GameObject object)
	{
		// Layer-10 objects are restored only when their name is absent from idList. For example,
		// with idList ["A"], an object named A keeps its current state while other layer-10
		// objects reset.
		if(object.layer == 10)
		{
			boolean ratOnly = true;
			for(int i = 0; i < idList.size(); i ++)
			{
				if(object.name.equals(idList.get(i)))
				{
					ratOnly = false;
					break;
				}
			}
			if(ratOnly)
			{
				object.restoreState();
			}
			return;
		}
		object.restoreState();
	}
	
	public boolean intersectsTerrainCollider(Rectangle targetBounds)
	{
		// Returns true as soon as any of the rectangle's four corners lies inside any collider;
		// only the corners are tested.
		Iterator<TerrainCollider> colliderIterator = terrainColliders.listIterator();
		while(colliderIterator.hasNext())
		{
			TerrainCollider collider = colliderIterator.next();
			if(collider.isPointInside(targetBounds.left, targetBounds.top) || collider.isPointInside(targetBounds.right, targetBounds.top) ||
					collider.isPointInside(targetBounds.right, targetBounds.bottom) || collider.isPointInside(targetBounds.left, targetBounds.bottom))
			{
				return true;
			}
		}
		return false;
	}
	
	public void focusObject(int hash)
	{
		// An unknown id leaves the scene where it is.
		Actuator actuator = objectsById.get(hash);
		if(actuator != null)
			gameLevel.scene.setPosition(actuator.position.x, actuator.position.y);
	}
	
	public void start()
	{
		// Cinematics are loaded before each object gets update(this).
		cinematicManager.loadAll(this);
		Iterator<GameObject> objectInterator = objects.listIterator();
		while (objectInterator.hasNext())
		{
			objectInterator.next().update(this);
		}

	}

    public void stop()
    {
        Iterator<GameObject> objectItr = objects.listIterator();
        while (objectItr.hasNext())
            objectItr.next().lateUpdate(this);
        // The world is disposed after every object's lateUpdate has run, and update must not step
        // it afterwards.
        world.dispose();
    }
}
