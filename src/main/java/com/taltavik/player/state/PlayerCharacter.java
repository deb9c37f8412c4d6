/*
 * Drives the player character: a Box2D body with a box fixture and a circular sensor, a Spine
 * skeleton for drawing, a set of state objects that own each movement mode, and three pets (rat,
 * cat, snail) that can take over input. Input arrives through handleKeyDown, handleKeyUp, setInput
 * and performAction, goes to the controlled pet first and is otherwise clamped by currentState.
 * Each frame, updateMovement syncs the pixel fields from the body (metres times 100), picks walk,
 * idle or jump from the contact fields, applies any pending impulse, and runs the current state
 * and all pets. Level scripts reach the player through accepts, whose parameter keys trigger
 * deaths, respawn points, checkpoints, pet spawns, dialogs and key-card doors, with card counts
 * and checkpoints kept in PlatformPrefs. summonPet moves control and the camera node between the
 * player and a pet, and restoreState rebuilds the player on respawn.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.actions.Action;
import com.taltavik.actions.InsertSwitch;
import com.taltavik.customprops.CollidableObject;
import com.taltavik.chain.Chain;
import com.taltavik.lab.HeadSwitcher;
import com.taltavik.levelselect.MessageBanner;
import com.taltavik.animals.cat.CatPlayer;
import com.taltavik.animals.rat.RatPlayer;
import com.taltavik.animals.snail.SnailPet;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.SkeletonBoundingBox;
import com.taltavik.gamemanager.SkeletonPart;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.ads.AdHelper;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.newgameproject.camera.CamNode;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.levelselect.DeathScreen;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.LinkedObjectList;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PurchaseHelper;
import com.taltavik.platform.SpineAnimation;
import com.taltavik.platform.TextureSprite;
import com.taltavik.platform.UpdateCallback;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.debug.Logger;

import java.util.Iterator;

public class PlayerCharacter extends PhysicsActor
{
	/**
	 * Texture atlas for the skeleton, created on the main thread inside loadSkeleton.
	 */
	TextureAtlas atlas;
	/**
	 * Returned by isGrounded; updateMovement sets it true when it sees a grabFixture and false
	 * after more than 20 airborne frames.
	 */
	private boolean hanging;
	/**
	 * Pixel offset subtracted from the draw point before the skeleton is drawn; updateWeaponOffset
	 * sets it per animation and restoreState resets it to (0, 50).
	 */
	private Vector3 spriteOffset;
	/**
	 * While positive, each updateMovement call only decrements it and skips all physics, state and
	 * pet work for that frame.
	 */
	private int pauseFrames;
	/**
	 * Eight skeleton slots looked up by name in loadSkeleton; a name the skeleton lacks leaves a
	 * null entry.
	 */
	private Slot[] bodySlots;
	private TextureSprite bracketSprite;
	private TextureSprite iconSprite;
	/**
	 * Camera node that getActiveScreen reports while no pet is controlled.
	 */
	private CamNode baseScreen;

	/**
	 * Body position and velocity in Box2D metres, cached by syncPositions; position and velocity
	 * hold the same values times 100.
	 */
	public Vector2 bodyPosition, bodyVelocity;
	/**
	 * Copied from the body fixture's density in syncPositions.
	 */
	float surfaceFriction;
	public boolean canMove;
	public boolean canJump;
	/**
	 * Frames counted in updateMovement without a step fixture; reset to 0 on ground or grab.
	 */
	public float airTime;
	public LevelManager area;
	/**
	 * A non-null value selects the grab branch of updateMovement; switchLevel clears it.
	 */
	public Fixture grabFixture;
	/**
	 * With grabFixture null, a non-null value makes updateMovement choose walk or idle and reset
	 * airTime.
	 */
	public Fixture stepFixture;
	/**
	 * Contact whose friction getFriction overwrites; switchLevel clears it.
	 */
	public Contact contact;
	public int lastAction;
	public int spawnCount;
	/**
	 * Pet that currently receives input; null while the player is controlled directly.
	 */
	public Pet pet;
	public RatPlayer rat;
	public CatPlayer cat;
	public SnailPet snail;
	public Body playerBody;
	public Fixture bodyFixture;
	public Fixture sensorFixture;
	public SkeletonPart skeletonPart;
	/**
	 * Active state; after the first entry, setState replaces it only when the outgoing state's
	 * isDone agrees.
	 */
	public BaseState currentState;
	public IdleState stateIdle;
	JumpState stateJump;
	WalkState stateCrouch;
	HangState stateGrab;
	public PushPullState stateFall;
	GrabEdgeState stateGrabEdge;
	LadderState stateLedge;
	SlideState stateWalk;
	DieState stateDead;
	ShockState stateShocked;
	DuckState stateCrawl;
	public LeverState stateSlide;
	public SmallStepState stateSpin;
	public PetRideState stateClimb;
	/**
	 * The crawl command in accepts sets this even when the switch to stateCrawl is refused; the
	 * idle command clears it.
	 */
	public boolean crawling;
	/**
	 * 1 or -1; it multiplies the x sprite offsets, and a negative value flips the skeleton.
	 */
	public int facing;
	/**
	 * Copy of the camera target point, taken in summonPet when an invalid request leaves the
	 * player in control with the target in view; savedSpeed is zeroed with it.
	 */
	public Vector3 savedPosition;
	public float savedSpeed;
	/**
	 * While held, horizontal key input is scaled to 0.3; releasing it lets handleKeyUp restore the
	 * full sign.
	 */
	private boolean jumpHeld = false;
	/**
	 * Stick values fed to the current state; summonPet and setInput(0, 0) zero them.
	 */
	public float inputX = 0, inputY = 0;

	private boolean inputLocked = false;
	private boolean runHeld = false;
	/**
	 * Last message shown by showNotEnoughCardsDialog.
	 */
	private String errorMessage = "";
	boolean atlasLoaded = false;
	/**
	 * Alpha change per drawScreenFilters call; its sign flips at 0 and at 255.
	 */
	private float pulseStep = 15;
	private float pulseAlpha = 0;

	/**
	 * Pixel point that restoreState moves the player to; resetPoint commands update it.
	 */
	public Vector3 respawnPoint;
	/**
	 * One-shot impulse, applied at the body position and zeroed in the next updateMovement.
	 */
	Vector3 inputVelocity;
	/**
	 * Rectangles of 32 by 100 and 66 by 175 pixels that syncPositions keeps at the player
	 * position; onStart copies the larger one into the collision bounds.
	 */
	public Rectangle smallBounds;
	public Rectangle largeBounds;
	/**
	 * Physics manager that owns the body; initBodies replaces it on a level switch.
	 */
	public PhysicsManager level;

	/**
	 * Templates kept so initBodies can rebuild the body in another world and restoreState can
	 * restore the original density.
	 */
	BodyDef bodyDef;
	FixtureDef bodyFixtureDef;
	FixtureDef sensorFixtureDef;

	public FootstepSounds surfaceSound;
	/**
	 * Draw order for drawWithOffset, which reads exactly four entries.
	 */
	private LinkedObjectList<PhysicsActor> screenEntities;
	/**
	 * Sensors that overlap the player, rebuilt from scratch on each updateMovement.
	 */
	LinkedObjectList<CollidableObject> touchingTriggers;

	/**
	 * Level indices for which a CheckPointReached event has already been logged.
	 */
	private KeyValueDictionary checkpointLog;

	/**
	 * Camera rect applied while the player, not a pet, is controlled.
	 */
	public ScalableRect dropZone;

	/**
	 * Key-card balance, written to the unlock_key_card pref on every change; a balance of 999 is
	 * never decremented.
	 */
	private int keyCards;

	/**
	 * Builds the body definition and fixture templates, loads the art, creates the states and
	 * pets, then sets up key cards from prefs. Pixel coordinates become metres by multiplying by
	 * 0.01, e.g. (250, 400) becomes (2.5, 4.0).
	 */
	public PlayerCharacter(PhysicsManager physicsManager, float x, float y)
	{
		super();
		layer = 1;
		name = "Player";

		position = new Vector3(x, y);
		respawnPoint = new Vector3(position);

		velocity = new Vector3(0, 0);
		inputVelocity = new Vector3();

		smallBounds = new Rectangle(position.x, position.y, 32, 100);
		largeBounds = new Rectangle(position.x, position.y, 66, 175);

		level = physicsManager;
		bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.active = true;
		// With sleep disabled the body stays simulated while resting, so impulses and forces act
		// without a separate wake.
		bodyDef.allowSleep = false;
		bodyDef.angle = 0;
		bodyDef.angularDamping = 0;
		bodyDef.awake = true;
		bodyDef.bullet = false;
		bodyDef.angularVelocity = 0;
		// Fixed rotation keeps the box upright; contacts never turn the body.
		bodyDef.fixedRotation = true;
		bodyDef.linearDamping = 0;
		bodyDef.linearVelocity.set(0, 0);

		bodyDef.position.set(position.x * 0.01f, position.y * 0.01f);

		// Bounds are 1/2 because the BOX2D works with centre of body and
		// specifies its bounds with width / 2
		// in all directions
		PolygonShape shape = new PolygonShape();
		// In pixels the box is 32 by 84, centred 8 pixels below the body origin on y.
		shape.setAsBox(0.32f / 2, 0.84f / 2, new Vector2(0, -0.08f), 0);

		CircleShape downSensor = new CircleShape();
		downSensor.setRadius(0.32f / 2);
		// A circle of radius 16 pixels, centred 34 pixels from the body origin on +y.
		downSensor.setPosition(new Vector2(0, 0.34f));

		bodyFixtureDef = new FixtureDef();
		bodyFixtureDef.density = 0.3f;
		// Zero friction and zero restitution let the box slide without bouncing; horizontal
		// slowing is done in updateMovement.
		bodyFixtureDef.friction = 0;
		bodyFixtureDef.shape = shape;
		bodyFixtureDef.restitution = 0.0f;

		bodyFixtureDef.filter.categoryBits = LevelManager.playerFilter.categoryBits;
		bodyFixtureDef.filter.maskBits = LevelManager.playerFilter.maskBits;

		// In Box2D a shared positive group index always lets fixtures collide with each other,
		// whatever their masks.
		bodyFixtureDef.filter.groupIndex = 1;

		sensorFixtureDef = new FixtureDef();
		sensorFixtureDef.shape = downSensor;
		sensorFixtureDef.restitution = 0.0f;
		sensorFixtureDef.filter.categoryBits = LevelManager.playerFilter.categoryBits;
		sensorFixtureDef.filter.maskBits = LevelManager.playerFilter.maskBits;
		sensorFixtureDef.filter.groupIndex = 1;
		// Zero density means this circle adds no mass to the body.
		sensorFixtureDef.density = 0;

		// Order matters here. initBodies sets area and level, which initPets and the later pref
		// lookups read, and createStates needs skeletonPart from loadSkeleton.
		initBodies(physicsManager);
		loadSkeleton();
		createStates();
		surfaceSound = new FootstepSounds(this);
		initPets();
		screenEntities = new LinkedObjectList<PhysicsActor>();
		// The order rat, cat, player, snail fixes the drawing order in drawWithOffset, so the
		// snail is drawn after the player.
		setScreenEntities(rat, cat, this, snail);
		// currentState is still null here, so setState enters stateIdle without an isDone check.
		setState(stateIdle);
		touchingTriggers = new LinkedObjectList<CollidableObject>();
		facing = 1;

		checkpointLog = new KeyValueDictionary();
		// Registers a new death screen bound to this player as the screen manager's
		// settingsScreen.
		GameScreenManager.instance.settingsScreen = new DeathScreen(0, GameScreenManager.instance, this);
		dropZone = new ScalableRect(0, 0, 0, 0);

		// With ads suppressed the balance is forced to 999 and saved.
		if (GameLauncher.adsSuppressed)
		{
			keyCards = 999;// infinite cards
			PlatformPrefs.putString("unlock_key_card", "" + 999);
		}
		else
		{
			// The checkpoint defaults to 1 when never saved; a non-numeric stored value throws
			// NumberFormatException here.
			int checkPoint = Integer.parseInt(PlatformPrefs.getString("unlocked_checkpoints", "1"));

			if (PlatformPrefs.getString("unlock_key_card", null) == null)
			{
				// On first run the balance is seeded from the checkpoint table and saved, e.g.
				// checkpoint 9 gives 20 cards.
				keyCards = keyCardsForCheckpoint(checkPoint);
				PlatformPrefs.putString("unlock_key_card", "" + keyCards);
			}
			else
			{
				// A value is stored at this point, so the default argument is never used; the
				// parsed value is written back unchanged.
				keyCards = Integer.parseInt(PlatformPrefs.getString("unlock_key_card", "" + keyCardsForCheckpoint(checkPoint)));
				PlatformPrefs.putString("unlock_key_card", "" + keyCards);

			}
		}
		// Sends the ControlScheme analytics event once per player construction.
		logRatingEvent("ControlScheme");
	}

	/**
	 * Maps the highest unlocked checkpoint to a starting key-card balance: 1 gives 60, 2 to 8 give
	 * 24, 9 and 10 give 20, 11 and 12 give 15, 13 to 16 give 10, above 16 gives 5. Values of 0 or
	 * below reach the 24 branch.
	 */
	private int keyCardsForCheckpoint(int checkPoint)
	{
		if(checkPoint == 1)
		{			
			return 60;
		}
		else if(checkPoint > 16)
		{
			return 5;
		}
		else if(checkPoint <= 12)
		{
			if(checkPoint > 10)
			{
				return 15;
			}
			else if(checkPoint > 8)
			{
				return 20;
			}
			else
			{
				return 24;
			}
			
		}
		return 10;
		
	}

	/**
	 * Creates the three pets, adds them to the level's object list, and loads the two sprites that
	 * drawScreenFilters uses.
	 */
	private void initPets() {
		level.objects.add(rat = new RatPlayer(this));
		level.objects.add(cat = new CatPlayer(this));
		level.objects.add(snail = new SnailPet(this));

		bracketSprite = new TextureSprite("GUI/screenFilters/bracket.png", null);
		iconSprite = new TextureSprite("GUI/screenFilters/ico.png", null);


	}

	/**
	 * Creates the atlas on the main thread and blocks the calling thread in 100 ms sleeps until
	 * that runnable has run, then reads the binary skeleton at quarter scale and wraps it for
	 * drawing and animation.
	 */
	private void loadSkeleton() {

		GameUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				atlas = new TextureAtlas(Gdx.files.internal("player/joe/skeleton.atlas"));
				// The polling loop below waits on this flag, which stays true from here on.
				atlasLoaded = true;
			}
		});

		// Wait until the atlas has been loaded
		while (!atlasLoaded) {
			PlatformService.sleepThread(100);
		}

		SkeletonBinary binary = new SkeletonBinary(atlas);
		binary.setScale(0.25f);
		SkeletonData data = binary.readSkeletonData(Gdx.files.internal("player/joe/skeleton.skel"));

		SpineAnimation spine = new SpineAnimation(this, atlas, data);

		skeletonPart = new SkeletonBoundingBox(this, spine);
		// Default draw offset of 50 pixels on y, the same value restoreState resets to.
		spriteOffset = new Vector3(0, 50);
		bodySlots = new Slot[] { spine.skeleton.findSlot("shoeBack"), spine.skeleton.findSlot("lowerLeg"), spine.skeleton.findSlot("upperLeg"), spine.skeleton.findSlot("pantFold"), spine.skeleton.findSlot("toe"), spine.skeleton.findSlot("upperHand"), spine.skeleton.findSlot("lowerHand"), spine.skeleton.findSlot("palm") };
		PlayerAnimations.init(skeletonPart);
	}

	/**
	 * Builds one instance of each state. Fields and state classes are paired as written, e.g.
	 * stateWalk holds a SlideState and stateCrouch a WalkState, and all logic in this class goes
	 * by the field.
	 */
	private void createStates()
	{
		stateIdle = new IdleState(this);
		stateJump = new JumpState(this);
		stateCrouch = new WalkState(this);
		stateGrab = new HangState(this);
		stateFall = new PushPullState(this);
		stateGrabEdge = new GrabEdgeState(this);
		stateLedge = new LadderState(this);
		stateWalk = new SlideState(this);
		stateDead = new DieState(this);
		stateShocked = new ShockState(this);
		stateCrawl = new DuckState(this);
		stateSlide = new LeverState(this);
		stateSpin = new SmallStepState(this);
		stateClimb = new PetRideState(this);
	}

	/**
	 * Empty; the per-frame work runs in updateMovement.
	 */
	@Override
	public void update()
	{
	}

	/**
	 * Per-frame step: syncs from the body, caps and damps horizontal speed, picks a basic state
	 * from the contact fields, refreshes triggers and facing, applies the pending impulse, feeds
	 * input and camera, then updates the state and all three pets. The pets update even when none
	 * is controlled.
	 */
	public void updateMovement()
	{
		if (pauseFrames > 0)
		{
			pauseFrames--;
		}
		else
		{
			syncPositions();
			skeletonPart.update();

			// Walk drift speed limiter
			if (Math.abs(bodyVelocity.x) > 3)
			{

				// Example: vx = -4.2 becomes -3.0 and vy is kept; 3 metres per second is 300
				// pixels per second.
				playerBody.setLinearVelocity(3.0f * Math.signum(bodyVelocity.x), bodyVelocity.y);
			}

			// Horizontal velocity reducer
			if (inputX == 0 && (currentState.stateId != 4 && currentState.stateId != 9) && Math.abs(bodyVelocity.x) > 0.001f)
			{
				// Each frame without input removes 10 percent of vx, e.g. 2.0 then 1.8 then 1.62,
				// until it drops under 0.001; states with id 4 or 9 are exempt.
				playerBody.setLinearVelocity(bodyVelocity.x * 0.9f, bodyVelocity.y);
			}

			// Pick state from input if in jump, walk, or idle
			if (currentState == stateWalk || currentState == stateJump || currentState == stateIdle || currentState == stateCrouch)
			{
				// Only these four states are reselected here; any other state stays current until
				// something else changes it.
				if (grabFixture == null)
				{
					if (stepFixture != null)
					{
						// velocity is in pixels, so 10 here means 0.1 metres per second on the
						// body.
						if (Math.abs(velocity.x) > 10)
						{
							setState(stateWalk);
						}
						else
						{
							setState(stateIdle);
						}

						airTime = 0;
					}
					else
					{
						airTime += 1;

						// The 21st airborne frame in a row switches to jump or idle; earlier
						// frames leave the state alone, so short gaps do not interrupt walking.
						if (airTime > 20 && currentState != stateJump)
						{
							// stateJump.active is cleared before the switch, whichever state is
							// chosen.
							stateJump.active = false;

							if (Math.abs(velocity.y) > 10)
							{
								setState(stateJump);
							}
							else
							{
								setState(stateIdle);
							}

							// From here isGrounded reports false.
							hanging = false;
						}
					}
				}
				else
				{
					// The footstep surface follows the grabbed fixture's terrainType.
					updateSurface(grabFixture);

					if (currentState != stateCrouch && currentState != stateIdle)
					{
						airTime = 0;
						// Example: grabbing while jumping with inputX 0.3 enters stateCrouch; with
						// inputX 0 it enters stateIdle.
						setState(inputX == 0 ? stateIdle : stateCrouch);
						hanging = true;
					}
				}
			}

			// Collect the triggers the player overlaps
			updateTriggers();

			// Facing follows input only with no origin set, no pet in control and state id 1 or 2;
			// e.g. inputX -0.3 gives facing -1.
			if (origin == null && pet == null && inputX != 0 && (currentState.stateId == 1 || currentState.stateId == 2))
			{
				setFacing(inputX < 0 ? -1 : 1);
			}

			// The impulse from setInputVelocity is applied once at the body position and then
			// cleared, so repeating it needs a new call.
			playerBody.applyLinearImpulse(this.inputVelocity.x, this.inputVelocity.y, bodyPosition.x, bodyPosition.y, true);
			this.inputVelocity.x = this.inputVelocity.y = 0;

			if (pet == null)
			{
				// The state reads input through its position field while the player is controlled.
				currentState.position.x = inputX;
				currentState.position.y = inputY;

				CameraManager.applyCameraRect(dropZone);
			}
			else
			{
				CameraManager.applyCameraRect(pet.spawnLocation);

				// If the controlled pet's canRelease returns false, summonPet(null, false) hands
				// control back to the player.
				if (!pet.canRelease())
				{
					summonPet(null, false);
				}
			}

			currentState.update();

			rat.updatePet();
			cat.updatePet();
			snail.updatePet();
		}
	}

	/**
	 * Chooses the footstep surface: "concrete" unless the fixture's body carries ObjectData with a
	 * terrainType property. Non-null user data is cast to ObjectData, so any other type throws
	 * ClassCastException. The surface is loaded before it is made current.
	 */
	private void updateSurface(Fixture source) {
		String surface = "concrete";

		Object sourceObj = source.getBody().getUserData();

		if (sourceObj != null) {
			ObjectData data = (ObjectData) sourceObj;
			if (data.properties != null && data.properties.containsKey("terrainType")) {
				surface = (String) data.properties.get("terrainType");
			}
		}

		surfaceSound.loadSurface(surface);
		surfaceSound.setSurface(surface);
	}

	/**
	 * Rebuilds touchingTriggers from every sensor in the current map that overlaps the player, so
	 * each frame costs one overlap test per sensor.
	 */
	private void updateTriggers()
	{
		touchingTriggers.clear();

		Iterator iterator = area.currentMap.sensors.listIterator();

		while (iterator.hasNext())
		{
			CollidableObject collObject = (CollidableObject) iterator.next();

			if (collObject.overlaps(this))
			{
				touchingTriggers.add(collObject);
			}
		}
	}

	/**
	 * Copies the body state into the pixel fields at metres times 100, e.g. body x 2.5 gives
	 * position.x 250. Horizontal speeds under 0.001 are snapped to 0 in the cached vector only,
	 * not on the body, so slight drift reads as standing still. Both bounds rectangles follow the
	 * new position.
	 */
	public void syncPositions() {
		bodyPosition = playerBody.getPosition();
		bodyVelocity = playerBody.getLinearVelocity();

		if (Math.abs(bodyVelocity.x) < 0.001f) {
			bodyVelocity.x = 0;
		}

		velocity.x = bodyVelocity.x * 100;
		velocity.y = bodyVelocity.y * 100;

		surfaceFriction = bodyFixture.getDensity();

		position.x = bodyPosition.x * 100;
		position.y = bodyPosition.y * 100;

		largeBounds.setPosition(position.x, position.y);
		smallBounds.setPosition(position.x, position.y);
	}

	/**
	 * Steps the skeleton once per frame count; zero or negative counts do nothing.
	 */
	public void advanceAnimation(int frames) {
		while (frames-- > 0) {
			skeletonPart.update();
		}
	}

	/**
	 * Draws the first four screenEntities in list order. The player's entry draws the level's
	 * recording switches and then the player; a pet's entry is drawn here only while that pet is
	 * dismissed.
	 */
	@Override
	public void drawWithOffset(PolygonSpriteBatch batch, Vector3 point) {
		for (int e = 0; e < 4; e++)
		{
			PhysicsActor entity = screenEntities.get(e);

			if (entity == this)
			{
				for (int ef = 0; ef < level.recordingSwitches.size(); ef++)
				{
					level.recordingSwitches.get(ef).draw(batch, point);
				}
				drawPlayer(batch, point);
			}
			else if (rat.dismissed && entity == rat)
			{
				rat.draw(batch, point);
			}
			else if (cat.dismissed && entity == cat)
			{
				cat.draw(batch, point);
			}
			else if (snail.dismissed && entity == snail)
			{
				snail.draw(batch, point);
			}
		}
	}

	/**
	 * Replaces the draw order; drawWithOffset expects at least four entries.
	 */
	public void setScreenEntities(PhysicsActor... entities)
	{
		screenEntities.clear();

		for (PhysicsActor actor : entities)
		{
			screenEntities.add(actor);
		}
	}

	/**
	 * Shifts the point by spriteOffset for the skeleton draw and shifts it back, so the caller's
	 * point ends as it was. In stateClimb the skeleton is not drawn, but the state's own draw runs
	 * in every case.
	 */
	private void drawPlayer(PolygonSpriteBatch batch, Vector3 point) {
		if (currentState != stateClimb)
		{
			point.x -= spriteOffset.x;
			point.y -= spriteOffset.y;
			
			SpineAnimation.draw(batch, skeletonPart.skeleton.skeleton, point);
			point.x += spriteOffset.x;
			point.y += spriteOffset.y;
		}

		currentState.draw(batch, point);
	}

	/**
	 * After the normal draw, adds the recording overlay while the rat or the cat is recording.
	 */
	@Override
	public void draw(PolygonSpriteBatch batch)
	{
		super.draw(batch);

		if (rat.recording || cat.recording)
		{
			drawScreenFilters(batch);
		}
	}

	public void drawScreenFilters(PolygonSpriteBatch batch) {
		// Pulse the icon's alpha between 0 and 255
		pulseAlpha += pulseStep;
		// Example: 240 goes to 255, then 270 is clamped to 255 and the step becomes -15, so the
		// alpha falls back to 0 and rises again.
		if (pulseAlpha > 255) {
			pulseStep = -pulseStep;
			pulseAlpha = 255;
		}

		if (pulseAlpha < 0)
		{
			pulseStep = -pulseStep;
			pulseAlpha = 0;
		}

		TextureSprite.draw(batch, iconSprite, 1000, 150, 255, 255, 255, (int) pulseAlpha);

		// Four bracket copies mark the corners of the 70 to 1210 by 75 to 645 area, rotated 0, 90,
		// 180 and -90 degrees.
		TextureSprite.draw(batch, bracketSprite, 70, 75, 0, 0, 0, 1, 1);
		TextureSprite.draw(batch, bracketSprite, 70, 645, 0, 0, 90, 1, 1);
		TextureSprite.draw(batch, bracketSprite, 1210, 645, 0, 0, 180, 1, 1);
		TextureSprite.draw(batch, bracketSprite, 1210, 75, 0, 0, -90, 1, 1);
	}

	/**
	 * Maps key codes to input. Direction keys change one axis, starting from the current input, so
	 * two axes can be held at once. Pet and action keys act at once and return without touching
	 * input, and unknown codes return false. While jump is held, the final horizontal input is 0.3
	 * of its sign.
	 */
	public boolean handleKeyDown(int key) {
		float buttonX = this.inputX;
		float buttonY = this.inputY;

		switch (key)
		{
			case 114:
			{
				buttonY = 1;
				break;
			}
			case 115:
			{
				// This key also sets runHeld, which turns key 173 into action 4 instead of 1.
				runHeld = true;
				buttonY = -1;
				break;
			}
			case 116:
			{
				buttonX = -1;
				break;
			}
			case 117:
			{
				buttonX = 1;
				break;
			}
			case 150:
			{
				// With no pet in control and cat.canRelease true, the cat takes control; otherwise
				// summonPet(null, false) runs, which does nothing when no pet is in control.
				if (pet == null && cat.canRelease()) {
					summonPet(cat, false);
				}
				else
				{
					summonPet(null, false);
				}

				return true;
			}
			case 151:
			{
				// Summons only when no pet is in control and the cat reports isFree.
				if (pet == null)
				{
					if (cat.isFree())
					{
						summonPet(cat, true);
					}
				}

				return true;
			}
			case 153:
			{
				if (pet == null)
				{
					if (rat.isFree())
					{
						summonPet(rat, true);
					}
				}

				return true;
			}
			case 154:
			{
				if (pet != null)
				{
					summonPet(null, false);
				}

				return true;
			}
			case 156:
			{
				HeadSwitcher.isMenuOpen(0, 0, 0);
				HeadSwitcher.handleTap(0, 0, 0);
				return true;
			}
			case 158:
			{
				if (pet == null)
				{
					if (snail.isFree())
					{
						summonPet(snail, true);
					}
				}

				return true;
			}
			case 163:
			{
				return performAction(5);
			}
			case 170:
			{
				if (pet == null && rat.canRelease()) {
					summonPet(rat, false);
				}
				else
				{
					summonPet(null, false);
				}

				return true;
			}
			case 171:
			{
				if (pet == null && snail.canRelease()) {
					summonPet(snail, false);
				}
				else
				{
					summonPet(null, false);
				}

				return true;
			}
			case 172:
			{
				jumpHeld = true;
				break;
			}
			case 173:
			{
				// Action 4 while key 115 is held, otherwise action 1.
				return runHeld ? performAction(4) : performAction(1);
			}
			default:
			{
				return false;
			}
		}

		// Example: key 117 with jump held gives setInput(0.3, inputY); without jump held it gives
		// setInput(1, inputY).
		setInput(buttonX != 0 && jumpHeld ? buttonX * 0.3f : buttonX, buttonY);
		return true;
	}

	/**
	 * Undoes the matching key-down. A direction release zeroes its axis only if the input still
	 * points that way, so releasing 116 after 117 set inputX to 1 keeps 1.
	 */
	public boolean handleKeyUp(int key)
	{
		if (this.area.levelIndex > 40) {
			// Input is ignored past level 40
			return true;
		}

		switch (key)
		{
			case 117:
			{
				this.inputX = this.inputX > 0 ? 0 : this.inputX;
				break;
			}
			case 116:
			{
				this.inputX = this.inputX < 0 ? 0 : this.inputX;
				break;
			}
			case 114:
			{
				this.inputY = this.inputY > 0 ? 0 : this.inputY;
				break;
			}
			case 115:
			{
				this.inputY = this.inputY < 0 ? 0 : this.inputY;
				runHeld = false;
				break;
			}
			case 163:
			{
				return performAction(6);
			}
			case 172:
			{
				jumpHeld = false;
				break;
			}
			default:
			{
				return false;
			}
		}

		// Once jump is released, a scaled horizontal input regains full size: 0.3 becomes 1 and
		// -0.3 becomes -1.
		if (inputX != 0 && !jumpHeld)
		{
			inputX = Math.signum(inputX);
		}

		setInput(inputX, inputY);
		return true;
	}

	/**
	 * The controlled pet gets first claim through moveTo; with no pet, or when moveTo returns
	 * false, the current state clamps (x, y) into inputX and inputY. Returns true in every case,
	 * including when input is ignored.
	 */
	public boolean setInput(float x, float y)
	{
		if (this.area.levelIndex > 40) {
			// Input is ignored past level 40
			return true;
		}


		if (pet == null || !pet.moveTo(x, y))
		{
			Vector3 clamped = currentState.clampVelocity(x, y);
			inputX = clamped.x;
			inputY = clamped.y;
		}

		return true;
	}

	/**
	 * The controlled pet gets first claim on the action. Otherwise, if the current state allows
	 * the action's animation, only lastAction is recorded; if not, the switch below carries it
	 * out. Returns false when actions 1 to 3 lack headroom or an action has no case, and true
	 * otherwise, including when the pet took it.
	 */
	public boolean performAction(int action)
	{
		if (this.area.levelIndex > 40) {
			// Actions are ignored past level 40
			return true;
		}


		if (pet == null || !pet.pressButton(action)) {
			if (currentState.isAnimationAllowed(action))
			{
				lastAction = action;
			}
			else
			{
				switch (action)
				{
					case 1:
					case 2:
					case 3:
					{
						// Actions 1 to 3 are refused unless the state reports headroom above the player.
						if (!currentState.hasHeadroom())
						{
							return false;
						}

						break;
					}
				}

				switch (action)
				{
					case 1:
					{
						setState(stateJump);
						lastAction = action;
						break;
					}
					case 2:
					{
						// The state sees x = -1 only while facing and the stance reset run, then 0
						// again.
						currentState.position.x = -1;

						// State id 14 keeps its current facing.
						if (currentState.stateId != 14)
						{
							setFacing(-1);
						}

						resetStanceState();
						lastAction = action;
						currentState.position.x = 0;
						break;
					}
					case 3:
					{
						currentState.position.x = 1;

						if (currentState.stateId != 14)
						{
							setFacing(1);
						}

						resetStanceState();
						lastAction = action;
						currentState.position.x = 0;
						break;
					}
					// Rat
					case 7:
					{
						summonPet(rat, true);
						break;
					}
					case 8:
					{
						summonPet(rat, false);
						break;
					}
					// Cat
					case 9:
					{
						summonPet(cat, true);
						break;
					}
					case 10:
					{
						summonPet(cat, false);
						break;
					}
					// Snail
					case 11:
					{
						summonPet(snail, true);
						break;
					}
					case 12:
					{
						summonPet(snail, false);
						break;
					}
					case 13:
					{
						// A null pet with summon true makes valid false in summonPet, so this
						// returns control to the player when a pet is in control.
						summonPet(null, true);
						break;
					}
					default:
					{
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Moves to stateJump unless the current state id is 7; setState may still refuse.
	 */
	private void resetStanceState()
	{
		if (currentState.stateId != 7)
		{
			setState(stateJump);
		}
	}

	/**
	 * The first call, with currentState null, enters unconditionally with no previous state. Later
	 * calls are ignored when the ids match or when the current state's isDone(next) returns false;
	 * otherwise the next state enters with the old one, becomes current and starts from the
	 * present input.
	 */
	public void setState(BaseState nextState)
	{
		if (currentState == null)
		{
			nextState.enter(null);
			currentState = nextState;
		}
		else if (currentState.stateId != nextState.stateId && currentState.isDone(nextState))
		{
			nextState.enter(currentState);
			currentState = nextState;
			currentState.position.x = inputX;
			currentState.position.y = inputY;
		}
	}

	/**
	 * Offsets are recomputed only when the animation index changes, so replaying the same
	 * animation keeps the offset already set for it.
	 */
	public void playAnimation(int animation, boolean loop, int track) {

		// Change offsets based on animation being played
		if (skeletonPart.animIndex != animation) {
			updateWeaponOffset(animation);
		}

		skeletonPart.setAnimation(animation, loop, track);
	}

	public void onSizeChanged(int width, int height) {
	}

	/**
	 * Sets spriteOffset per animation in pixels, with x mirrored by facing. Example: edge-hang
	 * idle with facing -1 gives (-10, 52). Slipping gives -facing times 25 when moving in the
	 * facing direction and -facing times 5 otherwise; push and pull give -10 times facing; pet
	 * riding gives (0, 0); any other animation gives (0, 52).
	 */
	public void updateWeaponOffset(int animation) {
		if (animation == GrabEdgeState.animEdgeHangIdle)
		{
			spriteOffset.set2D(facing * 10, 50 + 2);
		}
		else if (animation == LadderState.HANG_LADDER || animation == LadderState.CLIMB_UP_LADDER || animation == LadderState.CLIMB_DOWN_LADDER)
		{
			spriteOffset.set2D(facing * 10, 50 + 2);
		}
		else if (animation == SlideState.slipAnim) {
			if (bodyVelocity.x * facing > 0) {
				spriteOffset.set2D(-facing * 25, 52);
			}
			else {
				spriteOffset.set2D(-facing * 5, 52);
			}
		}
		else if (animation == PushPullState.pullIdleAnim || animation == PushPullState.pushIdleAnim || animation == PushPullState.pullBoxAnim || animation == PushPullState.pushBoxAnim) {
			spriteOffset.set2D(facing * -10, 52);
		}
		else if (animation == PetRideState.petRideAnim)
		{
			spriteOffset.set2D(0,0);
		}
		else
		{
			spriteOffset.set2D(0, 50 + 2);
		}
	}

	/**
	 * Grounded means hanging, which updateMovement sets from grabFixture.
	 */
	@Override
	public boolean isGrounded()
	{
		return hanging;
	}

	@Override
	public void beginContact(Contact contact, Fixture source, Fixture target)
	{
		// Death check: the sensor touches a fixture while body vy exceeds 9.5 (950 pixels per
		// second). The OR with 0xfffffffb makes the mask test pass for any category bit other than
		// the bit of value 4, and for that bit only when playerFilter's mask has it.
		if (source == sensorFixture && playerBody.getLinearVelocity().y > 9.5f && (target.getFilterData().categoryBits & (LevelManager.playerFilter.maskBits | 0xfffffffb)) != 0)
		{
			playAnimation(DieState.animDieFront, true, 1);
			setState(stateDead);
		}
		else
		{
			Object owner = target.getBody().getUserData();
			ObjectData data = owner != null ? (ObjectData) owner : null;

			// Chain grabbing is skipped while the state id is 5; the target body's ObjectData must
			// carry a chainEntity property.
			if (data != null && data.properties != null && data.properties.containsKey("chainEntity") && currentState.stateId != 5)
			{
				Chain chainEntity = (Chain) data.properties.get("chainEntity");
				// When findNearestLink returns null, the state is left as it was, though
				// currentEdge is still overwritten with null.
				stateGrab.currentEdge = chainEntity.findNearestLink(this, target.getBody());

				if (stateGrab.currentEdge != null)
				{
					// Chain link picked, go to hang state
					setState(stateGrab);
				}
			}
		}
	}

	@Override
	public void endContact(Contact contact, Fixture source, Fixture target)
	{

	}

	/**
	 * Teleports the body to pixel (x, y) as metres times 0.01 with zero angle, wakes it, resyncs
	 * the pixel fields and refreshes the collision bounds through onStart.
	 */
	@Override
	public void setPosition(float x, float y)
	{
		position.x = x;
		position.y = y;
		playerBody.setTransform(x * 0.01f, 0.01f * y, 0);
		playerBody.setAwake(true);
		syncPositions();

		onStart();
	}

	/**
	 * resetMassData makes the new density change the body's mass; restoreState uses this to return
	 * to 0.3.
	 */
	public void setDensity(float density)
	{
		bodyFixture.setDensity(density);
		playerBody.resetMassData();
	}

	/**
	 * Runs level-script commands from an action's parameters. Every key is visited in iterator
	 * order and each recognised key runs its branch, so one action can carry several commands;
	 * unknown keys are skipped. Always returns true.
	 */
	@Override
	public boolean accepts(Action action2)
	{
		if (action2.parameters != null)
		{
			Iterator<String> keys = action2.parameters.keys();

			while (keys.hasNext())
			{
				final String key = keys.next();

				if (key.equals("type"))
				{
					String type = action2.parameters.optString("type");
					// reset_area disposes the current area, loadNextArea preloads the next one,
					// and unloadPreviousArea logs an event and advances the area.
					if (type.equals("reset_area"))
					{
						area.dispose();
					}
					else if (type.equals("loadNextArea"))
					{
						area.preloadNext();
					}
					else if (type.equals("unloadPreviousArea"))
					{
						logAreaEvent("unloadArea");
						area.nextLevel();
					}
					else if (type.equals("demoOver"))
					{
						// The purchase dialog appears only when the SYS_LINUX_32 pref is set, and
						// the player is first pushed back 150 pixels.
						if (PlatformPrefs.getString("SYS_LINUX_32", null) != null)
						{
							setPosition(position.x - 150, position.y);
							PlatformService.showOptionsDialog(0, "Barren Lab", "Thank you for playing Barren Lab. You can play further levels by purchasing this game.", new String[] { "Purchase", "Cancel" },
									new Runnable[] { new Runnable()
									{
										@Override
										public void run()
										{
											PurchaseHelper.purchaseFullGame(new UpdateCallback()
											{
												@Override
												public void onPurchaseComplete()
												{
													// After a completed purchase, if SYS_LINUX_32 is no
													// longer set, ads are refreshed and suppressed and
													// the player moves 800 pixels forward on the main
													// thread.
													if (PlatformPrefs.getString("SYS_LINUX_32", null) == null)
													{
														AdHelper.refreshAds();
														GameLauncher.adsSuppressed = true;
														PlatformService.runOnMainThread(new Runnable()
														{
															@Override
															public void run()
															{
																setPosition(position.x + 800, position.y);
															}
														});

													}
												}
											});
										}
									}, new Runnable()
									{
										@Override
										public void run()
										{
											// Cancel returns to the menu screen.
											GameScreenManager.instance.setCurrentScreen(GameScreenManager.instance.menuScreen);
										}
									} });
						}
					}
					else if (type.equals("rateApp") && !GameLauncher.demoFlag)
					{
						// An unset RATE_APP means no rating yet. Yes opens the store page when a
						// platform is present, then stores RATE_APP as TRUE and logs the choice.
						if (PlatformPrefs.getString("RATE_APP", null) == null)
						{
							PlatformService.showOptionsDialog(0, "Barren Lab", "Would you like to go on play Store to rate app now?", new String[] { "Yes", "No" }, new Runnable[] { new Runnable()
							{
								@Override
								public void run()
								{
									if (GameApplication.instance != null && GameApplication.instance.platform != null)
									{
										GameApplication.instance.platform.openStorePage();
									}
									PlatformPrefs.putString("RATE_APP", "TRUE");
									logRatingEvent("RATED_APP_YES");
								}
							}, new Runnable()
							{
								@Override
								public void run()
								{
									logRatingEvent("RATED_APP_NO");
								}
							} });
						}
						else
						{
							PlatformService.showOptionsDialog(0, "Barren Lab", "You have Already Rated this App, Thanks Again !!", new String[] { "Ok" }, new Runnable[] { new Runnable()
							{

								@Override
								public void run()
								{
								}
							} });
						}
					}
					else if (type.contains("rated"))
					{
						// Example: "rated_4" splits into two parts and stores "4" as RATING;
						// "rated" alone or "rated_4_x" stores nothing.
						String[] args = type.split("_");
						if (args.length == 2)
						{
							PlatformPrefs.putString("RATING", args[1]);
						}
					}
					else if (type.equals("insertKeyCard") && !action2.activated && pet == null)
					{
						// A door costs 5 cards up to level 19 and 3 above. It opens free, with no
						// cards taken and activated left as it was, when the level is below the
						// highest unlocked checkpoint, when ads are suppressed, or when
						// keyInsertedEarlier is at or above that checkpoint; both prefs default to
						// 1, so a fresh save opens free.
						int checkPointReached = Integer.parseInt(PlatformPrefs.getString("unlocked_checkpoints", "1"));
						int keyCardsTobeUnlocke = area.levelIndex <= 19 ? 5 : 3;
						if (area.levelIndex < checkPointReached && pet == null || GameLauncher.adsSuppressed || Integer.parseInt(PlatformPrefs.getString("keyInsertedEarlier", "1")) >= checkPointReached)
						{
							((InsertSwitch) action2.owner).setActivatedUnlessLocked(true);
							((InsertSwitch) action2.owner).setLocked(true);
							releaseStoredObjects(action2);
						}
						else if (!action2.activated && pet == null)
						{
							final int required = keyCardsTobeUnlocke;
							// A balance of 999 opens the door without deducting but still sets
							// activated and records the level in keyInsertedEarlier.
							if (keyCards == 999)
							{
								((InsertSwitch) action2.owner).setActivatedUnlessLocked(true);
								((InsertSwitch) action2.owner).setLocked(true);
								releaseStoredObjects(action2);
								action2.activated = true;
								PlatformPrefs.putString("keyInsertedEarlier", "" + area.levelIndex);

							}
							else if (keyCards >= required)
							{
								// Example: at level 12 with checkpoint 12 reached,
								// keyInsertedEarlier below 12 and 24 cards, 5 are taken, leaving
								// 19 saved.
								keyCards = keyCards - required;
								PlatformPrefs.putString("unlock_key_card", "" + keyCards);
								((InsertSwitch) action2.owner).setActivatedUnlessLocked(true);
								((InsertSwitch) action2.owner).setLocked(true);
								releaseStoredObjects(action2);
								action2.activated = true;
								PlatformPrefs.putString("keyInsertedEarlier", "" + area.levelIndex);


							}
							else
							{
								// With too few cards the player is asked first. Yes retries
								// through tryUseKeyCards, which fails again unless the balance
								// changed meanwhile, and then shows the shortfall alert; Later
								// deactivates the switch, runs its deactivate listeners and clears
								// activated.
								PlatformService.showOptionsDialog(0, "Barren Lab", "Insert " + required + " Key Cards to Unlock door?", new String[] { "Yes", "Later" }, new Runnable[] { new Runnable()
								{
									@Override
									public void run()
									{
										if (tryUseKeyCards(required))
										{
											((InsertSwitch) action2.owner).setActivatedUnlessLocked(true);
											((InsertSwitch) action2.owner).setLocked(true);
											releaseStoredObjects(action2);
											action2.activated = true;
											PlatformPrefs.putString("keyInsertedEarlier", "" + area.levelIndex);
										}
										else
										{

											((InsertSwitch) action2.owner).setActivatedUnlessLocked(false);
											showNotEnoughCardsDialog(keysNeeded(required));
										}

									}
								}, new Runnable()
								{
									@Override
									public void run()
									{
										((InsertSwitch) action2.owner).setActivatedUnlessLocked(false);
										releaseHeldObjects(action2);
										action2.activated = false;
									}
								} });
							}
						}

					}
					else if (type.contains("logRating"))
					{
						if (PlatformPrefs.getString("RATING", null) != null)
							logRatingEvent("STARS_RATED");
					}
					else if (type.equals("theEnd"))
					{
					}
					else if (type.equals("showCredits"))
					{
						// Credits: sound is switched off, the menu screen is set, then screen 3 is
						// shown.
						GameLauncher.setSoundEnabled(false);
						GameScreenManager.instance.setCurrentScreen(GameScreenManager.instance.menuScreen);
						GameLauncher.switchScreen(3);
					}
				}
				else if (key.equals("Player"))
				{
					String type = action2.parameters.optString("Player");
					// A scripted death is ignored when already dead; shock has no such guard.
					if (type.equals("die") && currentState != stateDead)
					{
						playAnimation(DieState.animDieFront, false, 1);
						setState(stateDead);
					}
					else if (type.equals("shock"))
					{
						setState(stateShocked);
					}
					else if (type.equals("resetPoint"))
					{
						// On level 8 the respawn point moves only when the rat and the player are
						// on the same side of the object named "Door.008" (rat tested against its
						// left edge, player against its right); without that object it does not
						// move.
						if (area.levelIndex == 8)
						{
							GameObject door = level.objectsByName.get("Door.008");

							if (door != null)
							{
								if (((rat.position.x > door.left && position.x > door.right) || (rat.position.x < door.left && position.x < door.right)))
								{
									respawnPoint.x = action2.owner.position.x;
									respawnPoint.y = action2.owner.position.y;
								}
							}
						}
						else
						{
							respawnPoint.x = action2.owner.position.x;
							respawnPoint.y = action2.owner.position.y;
						}
					}
				}
				else if (key.equals("PlayerOrPet"))
				{
					String type = action2.parameters.optString("PlayerOrPet");
					if (type.equals("die"))
					{
						// With a pet in control, both die and shock send the pet to its deathState
						// and leave the player alone.
						if (pet != null)
						{
							pet.setState(pet.deathState);
						}
						else
						{
							playAnimation(DieState.animDieAwayReff, false, 1);
							setState(stateDead);
						}
					}
					else if (type.equals("shock"))
					{
						if (pet != null)
						{
							pet.setState(pet.deathState);
						}
						else
						{
							setState(stateShocked);
						}
					}
					else if (type.equals("resetPoint"))
					{
						RatPlayer rat = this.rat;
						// Only the cat and rat are undismissed here; the snail's flag stays as it
						// is.
						cat.dismissed = false;
						rat.dismissed = false;

						respawnPoint.x = action2.owner.position.x;
						respawnPoint.y = action2.owner.position.y;
					}
				}
				else if (key.contains("spawn"))
				{
					// The key's value names the anchor object. spawnRat and spawnCat pick those
					// pets (spawnCat also clears summonLock), and any other key containing spawn
					// picks the snail. The pet is spawned at the anchor, the camera follows the
					// player, and the pet is marked grounded and dismissed.
					String name = action2.parameters.optString(key);
					GameObject anchor = level.getObject(name);
					Pet pet;

					if (key.equals("spawnRat"))
					{
						pet = rat;
					}
					else if (key.equals("spawnCat"))
					{
						pet = cat;
						cat.summonLock = null;
					}
					else
					{
						pet = snail;
					}

					pet.spawnAt(anchor.position.x, anchor.position.y, true);
					CameraManager.setTarget(this, true);
					pet.grounded = true;
					pet.dismissed = true;
				}
				else if (key.equals("Cat"))
				{
					area.dispose();
				}
				else if (key.equals("Rat"))
				{
					area.dispose();
				}
				else if (key.equals("state"))
				{
					final String name = action2.parameters.optString("state", "idle");

					if (name.equals("idle"))
					{
						setState(stateIdle);
						crawling = false;
					}
					else if (name.equals("crawl"))
					{
						// Crawl is entered only from stateIdle or stateCrouch, but crawling is set
						// either way.
						if (currentState == stateIdle || currentState == stateCrouch)
						{
							setState(stateCrawl);
						}

						crawling = true;
					}
				}
				else if (key.equals("setPet"))
				{
					String type = action2.parameters.optString("setPet");

					if (type.equals("Rat"))
					{
						summonPet(rat, false);
					}
					else if (type.equals("Cat"))
					{
						summonPet(cat, false);
					}
					else if (type.equals("Snail"))
					{
						summonPet(snail, false);
					}
					else
					{
						summonPet(null, false);
					}
				}
				else if (key.equals("checkpoint"))
				{
					// Logs the checkpoint once per level, sets the area's level index, raises
					// unlocked_checkpoints only upward (with a NewCheckpoint event), always saves
					// checkpoint_to_play, and reloads each pet's grounded flag from actionFlags at
					// the new index, which must lie inside those arrays.
					int lv = action2.parameters.optInt("checkpoint");
					logPositionEvent("CheckPointReached");
					area.levelIndex = lv;
					int checkPointReached = Integer.parseInt(PlatformPrefs.getString("unlocked_checkpoints", "1"));
					if (checkPointReached < lv)
					{
						PlatformPrefs.putString("unlocked_checkpoints", "" + lv);
						KeyValueDictionary eventData = new KeyValueDictionary();
						eventData.put("checkpoint", "" + lv);
						AnalyticsManager.logEvent("NewCheckpoint", eventData, false);
					}

					PlatformPrefs.putString("checkpoint_to_play", "" + lv);
					rat.grounded = rat.actionFlags[area.levelIndex];
					cat.grounded = cat.actionFlags[area.levelIndex];
					snail.grounded = snail.actionFlags[area.levelIndex];
				}
				else if (key.equals("camNode"))
				{
					CameraManager.reactivateNamed(action2.parameters.optString("camNode"));
				}
				else if (key.equals("physics"))
				{
					String type = action2.parameters.optString("physics");
					if (type.equals("crushed") && currentState != stateClimb)
					{
						playAnimation(DieState.animDieFront, false, 1);
						setState(stateDead);
					}
				}
				else if (key.equals("joystick"))
				{
					// The value is two space-separated floats, e.g. "0.5 -1" sets inputX 0.5 and
					// inputY -1 directly, without setInput's clamping or pet routing. Fewer than
					// two parts throws ArrayIndexOutOfBoundsException, and a bad number throws
					// NumberFormatException.
					String[] values = action2.parameters.optString("joystick").split(" ");

					inputX = Float.parseFloat(values[0]);
					inputY = Float.parseFloat(values[1]);
				}
			}
		}

		return true;
	}

	/**
	 * Stores the shortfall message and shows it as alert 101.
	 */
	private void showNotEnoughCardsDialog(int keysNeeded)
	{
		errorMessage = "Not Enough Cards!, Earn Key cards by clicking + besides Key cards icon";
		PlatformService.showAlert(101, "Barren Lab", errorMessage, new String[] { "OK" });
	}

	/**
	 * Passes each deactivate listener to its own target's accepts, in list order.
	 */
	private void releaseHeldObjects(Action action2)
	{
		for (int i = 0; i < action2.deactivateListeners.size(); i++)
		{
			action2.deactivateListeners.get(i).target.accepts(action2.deactivateListeners.get(i));
		}
	}

	/**
	 * Passes each activate listener to its own target's accepts, in list order.
	 */
	private void releaseStoredObjects(Action action2)
	{
		for (int i = 0; i < action2.activateListeners.size(); i++)
		{
			action2.activateListeners.get(i).target.accepts(action2.activateListeners.get(i));
		}
	}
	
	/**
	 * Moves the player into another physics manager: re-registers it in the new manager's mid
	 * objects at pendingCount, builds a new body there, rebuilds each pet's body and places the
	 * rat and cat at the player.
	 */
	public void switchLevel(PhysicsManager manager)
	{
		level.midObjects.remove(this);
		manager.midObjects.insert(manager.pendingCount, this);
		initBodies(manager);
		rat.createBody(manager);
		// initBodies has already pointed area at the new manager's level, so the flags are read at
		// that level's index plus one.
		rat.grounded = rat.actionFlags[area.levelIndex + 1];
		rat.setPosition(position.x, position.y);
		cat.createBody(manager);
		cat.grounded = cat.actionFlags[area.levelIndex + 1];
		cat.setPosition(position.x, position.y);
		snail.initBody(manager);
		snail.grounded = snail.actionFlags[area.levelIndex + 1];
		// The cached metre position and velocity are set on the new body; contact and grabFixture
		// are cleared since they came from the old world.
		playerBody.setTransform(bodyPosition, 0);
		playerBody.setLinearVelocity(bodyVelocity);
		contact = null;
		grabFixture = null;
	}

	/**
	 * The current state and then the controlled pet receive the finished animation.
	 */
	@Override
	public void onAnimationFinished(int state)
	{
		currentState.onAnimationFinished(state);

		if (pet != null)
		{
			pet.onAnimationFinished(state);
		}
	}

	@Override
	public void onAnimationEvent(int index, float elapsed, String name)
	{
		// Footstep sounds get each event first; only events they do not consume reach the state
		// and the pet.
		if (!surfaceSound.playEvent(index, elapsed, name))
		{
			currentState.onAnimationEvent(index, elapsed, name);

			if (pet != null)
			{
				pet.onAnimationEvent(index, elapsed, name);
			}
		}
	}

	public void setFacing(int direction)
	{
		facing = direction;
		skeletonPart.skeleton.skeleton.setFlipX(direction < 0);
	}

	public BaseState getCurrentState()
	{
		return currentState;
	}

	/**
	 * The superclass friction is also applied to the stored contact, if any, before being
	 * returned.
	 */
	@Override
	public float getFriction(float defaultFriction)
	{
		defaultFriction = super.getFriction(defaultFriction);

		if (contact != null)
		{
			contact.setFriction(defaultFriction);
		}

		return defaultFriction;
	}

	public void drawOverlay(PolygonSpriteBatch batch, Vector3 point)
	{

	}

	/**
	 * Respawn: resets the origin, gravity scale, density and sprite offset, teleports to
	 * respawnPoint, re-enters idle, stops and undismisses all pets at the player's position, drops
	 * pet control, resets the head switcher and points the camera at the player.
	 */
	@Override
	public void restoreState()
	{
		super.restoreState();
		origin = null;
		playerBody.setGravityScale(1.0f);
		setDensity(bodyFixtureDef.density);

		spriteOffset.x = 0;
		spriteOffset.y = 50;

		setPosition(respawnPoint.x, respawnPoint.y);
		// The outgoing state gets an isDone call against stateDead; its answer is ignored.
		currentState.isDone(stateDead);
		// Clearing currentState makes setState enter stateIdle without the usual checks.
		currentState = null;
		setState(stateIdle);

		rat.moveTo(0, 0);
		cat.moveTo(0, 0);
		snail.moveTo(0, 0);
		rat.dismissed = false;
		cat.dismissed = false;
		snail.dismissed = false;
		rat.setPosition(position.x, position.y);
		cat.setPosition(position.x, position.y);
		snail.setPosition(position.x, position.y);
		pet = null;

		HeadSwitcher.resetSelection();
		CameraManager.setTarget(this, false);
	}

	/**
	 * Hands control to newPet, or back to the player when it is null, and keeps the camera node
	 * and camera position in step.
	 */
	public void summonPet(Pet newPet, boolean summon)
	{
		inputX = 0;
		inputY = 0;

		// valid means a real pet being summoned, or a pet that is not dismissed being taken.
		// Example: a dismissed cat with summon false gives valid false, so the cat is not taken.
		boolean valid = newPet != null && (summon || !newPet.dismissed);

		if (valid)
		{
			// Valid requests need the idle state; otherwise a banner shows and nothing changes.
			if (currentState != stateIdle)
			{
				MessageBanner.show(newPet.name + " can not be summoned right now");
				return;
			}
			else if (pet == newPet)
			{
				return;
			}
		}
		else if (pet == newPet)
		{
			// An invalid request for the pet already in control, including null with no pet, does
			// nothing.
			return;
		}

		// The node and target point are captured before any switch, to compare and restore
		// afterwards.
		CamNode lastNode = getActiveScreen();
		Vector3 camPoint = CameraManager.getTarget().position;

		if (pet != null)
		{
			CameraManager.applyCameraRect(pet.spawnLocation);
			pet.moveTo(0, 0);
			// The outgoing pet is stopped and told the new pet and whether the request was valid.
			pet.onLabReset(newPet, valid);
		}

		if (newPet == null)
		{
			CameraManager.setTarget(this, true);
			pet = null;
		}
		else if (newPet.summonOrDismiss(pet, valid))
		{
			// summonOrDismiss decides whether newPet takes control; on false, pet keeps its
			// previous value. The setInput call below runs before pet is reassigned.
			CameraManager.applyCameraRect(dropZone);

			// Nullify player's input
			setInput(0, 0);
			Vector3 point = currentState.position;
			currentState.position.y = point.x = 0;
			pet = newPet;
		}

		CamNode camRect = getActiveScreen();

		// On a node change the new node is activated without lerping; if the new node is null and
		// a pet is in control, the old node is stored as the pet's pending event.
		if (lastNode != camRect)
		{
			if (camRect != null)
			{
				lastNode.deactivate(camRect);
				camRect.activate(lastNode);
				camRect.isLerping = false;
			}
			else if (pet != null)
			{
				pet.setPendingEvent(lastNode);
			}
		}
		// Invalid requests then place the camera: with the target in view, the captured point
		// seeds savedPosition or the pet's spawnPoint with zero speed or blend; otherwise the
		// camera moves to dropZone or to the pet's spawn rect.
		if (!valid) {

			if (CameraManager.isPointInView(CameraManager.getTarget().position.x, CameraManager.getTarget().position.y)) {
				if (pet == null) {
					savedPosition = new Vector3(camPoint);
					savedSpeed = 0;
				}
				else {
					pet.spawnPoint = new Vector3(camPoint);
					pet.blendProgress = 0;
				}
			}
			else if (pet == null && dropZone != null) {
				CameraManager.moveCamera(dropZone);
			}
			else {
				CameraManager.applyCameraRect(pet.spawnLocation);
				CameraManager.moveCamera(pet.spawnLocation);
			}
		}
	}

	@Override
	public void onStart()
	{
		// Collision bounds come from the larger 66 by 175 rectangle, with bottom as the smaller y
		// like every other object's.
		left = largeBounds.left;
		right = largeBounds.right;
		bottom = largeBounds.top;
		top = largeBounds.bottom;
	}

	/**
	 * Stores an impulse for the next updateMovement; a second call before then replaces the first
	 * rather than adding to it.
	 */
	public void setInputVelocity(float x, float y)
	{
		this.inputVelocity.x = x;
		this.inputVelocity.y = y;
	}

	/**
	 * Applies (x, y) as a force at the body centre and wakes the body; velocity then changes only
	 * through Box2D's integration.
	 */
	@Override
	public void setVelocity(float x, float y)
	{
		playerBody.applyForceToCenter(x, y, true);
	}

	/**
	 * Maps a fixture to the player (box or sensor) or to the pet that owns it, checked rat, cat,
	 * snail; null if none matches.
	 */
	public PhysicsActor getEntityForFixture(Fixture fixture)
	{
		if (fixture == sensorFixture || fixture == bodyFixture)
		{
			return this;
		}
		else if (rat.hasFixture(fixture))
		{
			return rat;
		}
		else if (cat.hasFixture(fixture))
		{
			return cat;
		}
		else if (snail.hasFixture(fixture))
		{
			return snail;
		}

		return null;
	}

	/**
	 * Identity mapping for the player and its three pets; any other object gives null.
	 */
	public PhysicsActor getEntityFor(GameObject object)
	{
		if (object == this)
		{
			return this;
		}
		else if (object == rat)
		{
			return rat;
		}
		if (object == cat)
		{
			return cat;
		}
		if (object == snail)
		{
			return snail;
		}

		return null;
	}

	/**
	 * A fixed weight of 0.1, whatever the density.
	 */
	@Override
	public float getWeight()
	{
		return 0.1f;
	}

	/**
	 * Points area and level at the manager, creates a body in its world at the current pixel
	 * position times 0.01, and attaches both fixtures.
	 */
	private void initBodies(PhysicsManager physicsManager)
	{
		area = physicsManager.gameLevel;
		bodyDef.position.set(position.x * 0.01f, position.y * 0.01f);

		playerBody = physicsManager.world.createBody(bodyDef);

		bodyFixture = playerBody.createFixture(bodyFixtureDef);
		sensorFixture = playerBody.createFixture(sensorFixtureDef);

		// One ObjectData owned by this player is shared by the body and both fixtures, so contact
		// code that reaches any of them finds the player.
		ObjectData data = new ObjectData("Player");
		data.owner = this;

		playerBody.setUserData(data);
		bodyFixture.setUserData(data);
		sensorFixture.setUserData(data);

		level = physicsManager;
	}

	/**
	 * The position comes from the current state, not from the synced position field.
	 */
	@Override
	public Vector3 getPosition()
	{
		return currentState.getPosition();
	}

	public Vector3 getFollowPosition()
	{
		return pet == null ? position : pet.position;
	}

	/**
	 * While a pet is in control, the camera node is the pet's pending event rather than
	 * baseScreen.
	 */
	public CamNode getActiveScreen()
	{
		return pet == null ? baseScreen : pet.getPendingEvent();
	}

	/**
	 * A null rect is ignored; otherwise it is stored on the player or on the controlled pet.
	 */
	public void setActiveScreen(CamNode rect)
	{
		if (rect != null)
		{
			if (pet == null)
			{
				baseScreen = rect;
			}
			else
			{
				pet.setPendingEvent(rect);
			}
		}
	}

	public void stopMovement() {
		setInput(0, 0);
	}

	public void setInputLocked(boolean lock) {
		inputLocked = lock;
	}

	/**
	 * Sends an analytics event with the scene position in sub-map coordinates and the game's level
	 * index. CheckPointReached is sent at most once per level index for this player. Any exception
	 * is caught and logged, so analytics never stops play.
	 */
	public void logPositionEvent(String event) {
		try {
			KeyValueDictionary eventData = new KeyValueDictionary();
			int lv = GameScreenManager.game.levelIndex;

			if (event.equals("CheckPointReached")) {
				if (checkpointLog.containsKey(lv)) {
					return;
				}
				checkpointLog.put(lv, "Activated");
			}

			Vector3 nP = new Vector3();
			nP.x = LevelManager.subMapX(GameScreenManager.game.scene.position.x, GameScreenManager.game.scene.level);
			nP.y = LevelManager.subMapY(GameScreenManager.game.scene.position.y, GameScreenManager.game.scene.level);

			eventData.put("PlayerPos", nP.toString());
			eventData.put("checkPoint", lv);
			AnalyticsManager.logEvent(event, eventData, false);
		}
		catch (Exception e) {
			Logger.log("Logging event failed !");
		}
	}

	/**
	 * For ControlScheme the event is sent twice: first with only control_scheme, then again with
	 * position, checkpoint and rating added to the same dictionary. RATING falls back to "error"
	 * when unset.
	 */
	public void logRatingEvent(String event) {
		try {
			KeyValueDictionary eventData = new KeyValueDictionary();

			if (event.equals("ControlScheme")) {
				eventData.put("control_scheme", PlatformPrefs.getString("control_scheme", "swipe"));
				AnalyticsManager.logEvent(event, eventData, false);
			}

			int lv = GameScreenManager.game.levelIndex;
			Vector3 nP = new Vector3();
			nP.x = LevelManager.subMapX(GameScreenManager.game.scene.position.x, GameScreenManager.game.scene.level);
			nP.y = LevelManager.subMapY(GameScreenManager.game.scene.position.y, GameScreenManager.game.scene.level);

			eventData.put("PlayerPos", nP.toString());
			eventData.put("checkPoint", lv);
			eventData.put("rating", PlatformPrefs.getString("RATING", "error"));
			AnalyticsManager.logEvent(event, eventData, false);

		}
		catch (Exception e) {
			Logger.log("Logging event failed !");
		}
	}

	/**
	 * Logs the raw pixel position, the area's current index and the level index; failures are
	 * caught and logged.
	 */
	private void logAreaEvent(String event) {
		try {
			KeyValueDictionary eventData = new KeyValueDictionary();
			int lv = GameScreenManager.game.levelIndex;
			eventData.put("PlayerPos", position.toString());
			eventData.put("CurrentArea", area.currentIndex);
			eventData.put("checkPoint", lv);
			AnalyticsManager.logEvent(event, eventData, false);
		}
		catch (Exception e) {
			Logger.log("Logging event failed !");
		}
	}

	/**
	 * Example: a cost of 5 with 4 cards fails and keeps 4; with 24 cards it leaves 19 saved. At
	 * 999 the check passes and nothing is deducted.
	 */
	private boolean tryUseKeyCards(int keys)
	{
		boolean success = true;

		if (keys > keyCards)
		{
			success = false;
		}
		else
		{
			// premium key cards
			if (keyCards == 999)
			{
			}
			else
			{
				keyCards -= keys;
				PlatformPrefs.putString("unlock_key_card", "" + keyCards);
			}
		}

		return success;
	}

	/**
	 * Distance between balance and cost, e.g. 2 cards against a cost of 5 gives 3.
	 */
	public int keysNeeded(int keys)
	{
		return Math.abs(keyCards - keys);
	}

	/**
	 * Adds to the balance and saves it; a negative count lowers it.
	 */
	public void addKeyCards(int keys)
	{
		keyCards += keys;
		PlatformPrefs.putString("unlock_key_card", "" + keyCards);
	}

	public int getKeyCards()
	{
		return keyCards;
	}

}
