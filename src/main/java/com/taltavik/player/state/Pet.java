/*
 * Base for a summonable companion driven by a Box2D body that can record its own motion and replay
 * it. updatePet runs each tick: it steps the skeleton, stores a PetFrame while recording, applies
 * a stored frame while replaying, copies body position back to pixels, checks ground contact and
 * updates the current BaseState. moveTo and pressButton pass input through that state and also
 * record it. startRecording, stopRecording and resetState switch between recording, looping replay
 * from the saved start, and normal play; summonOrDismiss, spawnAt and restoreState place the pet
 * near the player and clear recordings.
 */
package com.taltavik.player.state;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.SwitchZone;
import com.taltavik.controls.ZoneActivator;
import com.taltavik.actions.Action;
import com.taltavik.actions.RecordingSwitch;
import com.taltavik.levelselect.MessageBanner;
import com.taltavik.animals.snail.SnailPet;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.SkeletonPart;
import com.taltavik.gamemanager.TerrainCollider;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.camera.CamNode;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.SpineAnimation;

import java.util.Iterator;

public abstract class Pet extends PhysicsActor
{
	/**
	 * Switch whose image shows recording, playing or off; released on summon or dismiss.
	 */
	public RecordingSwitch companion;
	public StunState fallState;
	public RespawnState deathState;
	public BaseState idleState, summonState, walkState;
	public PlayerCharacter lab;
	public Vector3 spawnPoint, cameraOffset, homePosition;
	public Texture inactiveTexture, activeTexture;
	/**
	 * While replaying, setState is a no-op so recorded animations are not overridden.
	 */
	public boolean replaying, recording, dismissed;
	public ZoneActivator blockingZone;
	public SwitchZone summonLock;
	public ScalableRect spawnLocation;
	// No blend until a release sets spawnPoint.
	public float blendProgress = 1, airTime;
	public float moveX, moveY;
	public SkeletonPart owner;
	public BaseState currentState;

	public Rectangle world;
	/**
	 * The body works in physics units, 1/100 of the pixel position; setPosition and syncPosition
	 * do the conversion.
	 */
	public Body petBody;
	public Contact contact;
	public Vector2 bodyPosition, bodyVelocity;
	public Fixture groundFixture;
	protected Filter collisionFilter;

	/**
	 * Frames stored while recording; null when no recording exists.
	 */
	protected ObjectList<PetFrame> frameHistory;
	/**
	 * With maxFrames at Integer.MAX_VALUE the test recordedFrames > maxFrames cannot pass, so
	 * recording has no limit unless a subclass lowers it.
	 */
	protected int maxFrames = Integer.MAX_VALUE, recordedFrames, replayIndex;
	/**
	 * Position at startRecording; resetState returns here before each replay pass.
	 */
	protected float startX, startY;
	public PetFrame lastFrame;

	protected boolean[] actionFlags;
	public boolean grounded;
	private CamNode pendingEvent;
	private InputHandler inputHandler;
	/**
	 * Scratch vector reused by drawWithOffset and returned by getPosition while blending, so a
	 * kept reference changes on the next draw.
	 */
	private Vector3 targetPosition;
	public int currentAction;
	public int facing;
	protected GameSound soundPlayer;
	float lastX, lastY;

	@Override
	public void update()
	{
	}

	/**
	 * Starts dead and hidden at the player's position, with a filter prepared for category 64
	 * colliding with category 2.
	 */
	public Pet(PlayerCharacter lab)
	{
		moveX = moveY = 0;
		targetPosition = new Vector3();
		this.lab = lab;
		position = new Vector3(lab.position);
		dead = hidden = true;
		dismissed = false;
		collisionFilter = new Filter();
		collisionFilter.categoryBits = 64;
		collisionFilter.maskBits = 2;
		inputHandler = new InputHandler(this);
		spawnLocation = new ScalableRect(0.0f, 0.0f, 0.0f, 0.0f);
		lastFrame = null;
	}

	public void updatePet()
	{
		// While recording and not dismissed, this zero-target move also stores a frame, so one
		// tick can store two frames.
		if (!dismissed) moveTo(0, 0);

		owner.update();

		// While recording, store one frame per update until the frame limit is reached
		if (recording)
		{
			// moveTo and pressButton advance the same counter, so the limit counts stored frames
			// of every kind; passing it hands control back through lab.summonPet(null, false).
			recordedFrames++;
			if (recording && recordedFrames > maxFrames)
			{
				lab.summonPet(null, false);
				return;
			}

			PetFrame eventFrame;
			// Frames link to the previous one; the first after a reset starts the chain with null.
			if (lastFrame == null)
			{
				lastFrame = eventFrame = new PetFrame(this, null);
			}
			else
			{
				eventFrame = new PetFrame(this, lastFrame);
				if (eventFrame.pet != null) lastFrame = eventFrame;
			}
			frameHistory.add(eventFrame);
		}

		// Replay runs after recording, so a replayed frame sets the body before syncPosition reads
		// it back.
		if (replaying) replayFrame();

		syncPosition();
		updateGrounded();

		// Facing follows horizontal input only in the summon and walk states.
		if (moveX != 0 && (currentState == summonState || currentState == walkState))
			setFacing(moveX < 0 ? -1 : 1);

		currentState.update();

		// Raised by 0.1 per tick and capped at 1, so a blend from 0 ends after about ten ticks.
		if (blendProgress < 1)
		{
			blendProgress += 0.1f;
			blendProgress = blendProgress > 1 ? 1 : blendProgress;
		}
	}

	protected void updateGrounded()
	{
		// Ground contact forces the walk state unless summon or walk is already active, and zeroes
		// airTime.
		if (groundFixture != null)
		{
			if (currentState != summonState && currentState != walkState) setState(walkState);
			airTime = 0;
		}
		else
		{
			// Pre-increment: the 21st airborne tick in a row switches to idleState with active
			// false, the same state handleAction enters with active true.
			if (++airTime > 20 && currentState != idleState)
			{
				idleState.active = false;
				setState(idleState);
			}
		}
	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch g, Vector3 offset)
	{
		// The skeleton is drawn at offset minus cameraOffset; the state then draws at the raw
		// offset.
		targetPosition.set2D(offset.x - cameraOffset.x, offset.y - cameraOffset.y);
		SpineAnimation.draw(g, owner.skeleton.skeleton, targetPosition);
		currentState.draw(g, offset);
	}

	@Override
	public float getFriction(float other)
	{
		float result = super.getFriction(other);
		// The computed friction is also pushed onto the current contact.
		if (contact != null) contact.setFriction(result);
		return result;
	}

	public void setFacing(int direction)
	{
		facing = direction;
		// Negative direction flips the skeleton; zero and positive face unflipped.
		owner.skeleton.skeleton.setFlipX(direction < 0);
	}

	public boolean moveTo(float tx, float ty)
	{
		boolean handled = false;
		// With a blocking zone and no recording, input is reported handled but ignored.
		if (blockingZone != null && !recording)
		{
			handled = true;
		}
		else
		{
			if (recording)
			{
				recordedFrames++;
				if (recording && recordedFrames > maxFrames)
				{
					lab.summonPet(null, false);
					return handled;
				}

				PetFrame eventFrame;
				if (lastFrame == null)
				{
					lastFrame = eventFrame = new PetFrame(this, null);
				}
				else
				{
					eventFrame = new PetFrame(this, lastFrame);
					if (eventFrame.pet != null) lastFrame = eventFrame;
				}

				// Targets overwrite the -999 placeholders PetFrame sets, marking this frame as a
				// move.
				eventFrame.targetX = tx;
				eventFrame.targetY = ty;
				frameHistory.add(eventFrame);
			}
			// The current state limits the requested target into moveX and moveY.
			Vector3 vel = currentState.clampVelocity(tx, ty);
			moveX = vel.x;
			moveY = vel.y;
			handled = true;
		}
		return handled;
	}

	public boolean pressButton(int action)
	{
		boolean handled = false;
		if (blockingZone != null && !recording)
		{
			handled = true;
		}
		else
		{
			// Only accepted actions are recorded, with the action number kept in anchorIndex.
			if (handleAction(action))
			{
				if (recording)
				{
					recordedFrames++;
					if (recording && recordedFrames > maxFrames)
					{
						lab.summonPet(null, false);
						return handled;
					}

					PetFrame eventFrame;
					if (lastFrame == null)
					{
						lastFrame = eventFrame = new PetFrame(this, null);
					}
					else
					{
						eventFrame = new PetFrame(this, lastFrame);
						if (eventFrame.pet != null) lastFrame = eventFrame;
					}

					eventFrame.anchorIndex = action;
					frameHistory.add(eventFrame);
				}
				handled = true;
			}
		}
		return handled;
	}

	public boolean handleAction(int action)
	{
		boolean accepted = true;
		// A state that allows the action just stores it; otherwise actions 1 to 3 force idleState,
		// 4 and 5 are accepted without effect, and any other number returns false.
		if (currentState.isAnimationAllowed(action))
		{
			currentAction = action;
		}
		else
		{
			switch (action)
			{
			case 1:
				if (idleState == null) break;
				idleState.active = true;
				setState(idleState);
				currentAction = action;
				break;
			case 2:
				if (idleState == null) break;
				// moveX holds -1 only while setState runs and is 0 afterwards; case 3 does the
				// same with 1.
				moveX = -1;
				setFacing(-1);
				idleState.active = true;
				setState(idleState);
				moveX = 0;
				currentAction = action;
				break;
			case 3:
				if (idleState == null) break;
				moveX = 1;
				setFacing(1);
				idleState.active = true;
				setState(idleState);
				moveX = 0;
				currentAction = action;
				break;
			case 4:
			case 5:
				break;
			default:
				accepted = false;
				break;
			}
		}

		return accepted;
	}

	public void setState(BaseState state)
	{
		log("changeState : " + state.stateName);
		// replayFrame sets animations on owner directly, so state changes are ignored during
		// replay.
		if (replaying) return;
		// The first state is entered with null as its predecessor; later changes need a different
		// stateId and the current state's isDone to agree, or the request is dropped.
		if (currentState == null)
		{
			state.enter(null);
			currentState = state;
		}
		else if (currentState.stateId != state.stateId && currentState.isDone(state))
		{
			state.enter(currentState);
			currentState = state;
		}
	}

	static void log(String text)
	{
		Logger.log("Pet >>> " + text);
	}

	@Override
	public void setPosition(float x, float y)
	{
		position.x = x;
		position.y = y;
		// Pixels become physics units at 0.01 per pixel, the inverse of syncPosition's factor 100;
		// velocity is zeroed and bounds refreshed through onStart.
		petBody.setTransform(x * 0.01f, 0.01f * y, 0);
		petBody.setLinearVelocity(0, 0);
		petBody.setAwake(true);
		world.setPosition(position.x, position.y);
		onStart();
	}

	protected void syncPosition()
	{
		bodyPosition = petBody.getPosition();
		bodyVelocity = petBody.getLinearVelocity();
		// Scaling by 100 keeps position, velocity and the world rect in pixels, matching the body.
		velocity.x = bodyVelocity.x * 100.0f;
		velocity.y = bodyVelocity.y * 100.0f;
		position.x = bodyPosition.x * 100.0f;
		position.y = bodyPosition.y * 100.0f;
		world.setPosition(position.x, position.y);
	}

	public void setOwnerState(int id, boolean playOnce, int layer)
	{
		owner.setAnimation(id, playOnce, layer);
	}

	@Override
	public void onAnimationFinished(int trackIndex)
	{
		currentState.onAnimationFinished(trackIndex);
	}

	@Override
	public void onAnimationEvent(int trackIndex, float trackTime, String eventText)
	{
		// The input handler sees animation events first; the state only gets those it does not
		// consume.
		boolean eventResult = inputHandler.onEvent(trackIndex, trackTime, eventText);
		if (eventResult == false) currentState.onAnimationEvent(trackIndex, trackTime, eventText);
	}

	private void replayFrame()
	{
		// Passing the end rewinds through resetState, which moves the pet to the recording start
		// and sets replayIndex to 0, so replay loops.
		if (replayIndex >= frameHistory.size()) resetState();

		PetFrame frame = frameHistory.get(replayIndex);
		float posX = frame.position.x;
		float posY = frame.position.y;
		lastX = posX;
		lastY = posY;

		// Grab-pipe frames get fixed nudges: at rotation 0, y moves by -40 when flipped vertically
		// or +10 otherwise; at a vertical rotation, x moves by -20 unless flipped horizontally,
		// then +20.
		if (frame.stateName.equals("RatStateGrabPipe") && frame.position != null)
		{
			if (frame.rotation == 0)
			{
				if (frame.host.skeleton.skeleton.getFlipY()) posY = frame.position.y - 40;
				else posY = frame.position.y + 10;
			}
			else if (frame.rotation == 90 || frame.rotation == -90 || frame.rotation == 270 || frame.rotation == -270)
			{
				if (!frame.host.skeleton.skeleton.getFlipX()) posX = frame.position.x - 20;
				else posX = frame.position.x + 20;
			}
		}
		else if (frame.stateName.equals("CatStateStickWall") && frame.position != null)
		{
			// The flipX test runs second, so a frame not flipped on x ends at +20 even when flipY
			// set -20.
			if (frame.host.skeleton.skeleton.getFlipY()) posX = frame.position.x - 20;
			if (!frame.host.skeleton.skeleton.getFlipX()) posX = frame.position.x + 20;
		}

		// The frame's host skeleton becomes owner, and its animation, flips and rotation are
		// applied after the move.
		setPosition(posX, posY);
		owner = frame.host;
		owner.setAnimation(frame.stateId, false, frame.layer);
		owner.skeleton.skeleton.setFlipX(frame.facingLeft);
		owner.skeleton.skeleton.setFlipY(frame.facingUp);
		angle = frame.rotation;
		replayIndex++;
	}

	@Override
	public void onStart()
	{
		// Bounds keep bottom as the smaller y, like every other object's.
		left = world.left;
		right = world.right;
		bottom = world.top;
		top = world.bottom;
	}

	public void startRecording()
	{
		// Reuses the frame list when present; the chain start, lastX and lastY are reset, and the
		// atlas switches to activeTexture.
		recordedFrames = 0;
		if (frameHistory != null)
		{
			frameHistory.clear();
		}
		else
		{
			frameHistory = new ObjectList<PetFrame>();
		}

		recording = true;
		replaying = false;
		lastFrame = null;

		// Saved here so each replay pass restarts from where recording began.
		startX = position.x;
		startY = position.y;
		for (TextureRegion r : owner.skeleton.atlas.getRegions())
		{
			r.setTexture(activeTexture);
		}
		if (companion != null) companion.currentImage = companion.recordImage;
		lastX = 0.0f;
		lastY = 0.0f;
	}

	public void stopRecording()
	{
		// Called while recording is still true, so a final zero-target frame is stored.
		moveTo(0, 0);
		recording = false;
		// replaying must be false during resetState, or its setState(idleState) would be ignored;
		// it is set true only afterwards.
		replaying = false;
		resetState();
		replaying = true;
		lastFrame = null;
		if (companion != null) companion.currentImage = companion.playImage;
		lastX = 0.0f;
		lastY = 0.0f;
	}

	protected void resetState()
	{
		setState(idleState);
		setPosition(startX, startY);
		replayIndex = 0;
		recordedFrames = 0;
	}

	public void onLabReset(Pet owner, boolean newPet)
	{

		if (recording)
		{
			stopRecording();
		}
	}

	/**
	 * Summon places the pet 80 pixels on the player's facing side, or the other side if blocked,
	 * and fails with a banner if both are blocked or summonLock is set. Dismissal is refused while
	 * summonLock forbids switching. Returns true once it reaches the shared cleanup.
	 */
	public boolean summonOrDismiss(Pet pet, boolean summon)
	{
		boolean success = false;
		replaying = false;
		if (summon)
		{
			if (summonLock != null) return false;
			Vector3 pos = new Vector3(lab.position.x + (lab.facing * 80), lab.position.y);

			// Try in front of the player first, then behind
			if (isClearAt(pos) == false)
			{
				pos.set2D(lab.position.x - (lab.facing * 80), lab.position.y);
				if (isClearAt(pos) == false)
				{
					MessageBanner.show("Can not summon " + name + " here");
					return success;
				}
			}

			setState(this instanceof SnailPet ? summonState : idleState);
			setPosition(pos.x, pos.y);

			CameraManager.setTarget(this, true);
			setPendingEvent(lab.getActiveScreen());
			onSpawn();
			angle = 0;
		}
		else
		{
			if (summonLock != null && !summonLock.allowSwitch) return false;

			if (getPendingEvent() == null)
			{
				setPendingEvent(lab.getActiveScreen());
				CameraManager.applyCameraRect(spawnLocation);
			}
		}

		CameraManager.setTarget(this, true);

		if (replaying)
		{
			Vector3 pos = new Vector3(position);
			resetState();
			moveTo(0, 0);
			if (summon) setPosition(pos.x, pos.y);
		}

		replaying = false;
		// Both paths drop any recording, show inactiveTexture, put the companion on its off image
		// and release it, and give the first fixture the enemy filter.
		frameHistory = null;

		for (TextureRegion r : owner.skeleton.atlas.getRegions())
		{
			r.setTexture(inactiveTexture);
		}
		if (companion != null) companion.currentImage = companion.offStateImage;

		companion = null;
		dismissed = true;

		fixtures.get(0).setFilterData(LevelManager.enemyFilter);

		// The summon sound plays only when summoning.
		if (summon) soundPlayer.play(false);
		success = true;
		return success;
	}

	/**
	 * Same flow as summonOrDismiss but at a given point with no clearance check; interest takes
	 * the summon role.
	 */
	public boolean spawnAt(float x, float y, boolean interest)
	{
		boolean success = false;
		if (interest)
		{
			if (summonLock != null) return false;
			setState(this instanceof SnailPet ? summonState : idleState);
			setPosition(x, y);

			CameraManager.setTarget(this, true);
			setPendingEvent(lab.getActiveScreen());
			onSpawn();
			angle = 0;
		}
		else
		{
			if (summonLock != null && !summonLock.allowSwitch) return false;

			if (getPendingEvent() == null)
			{
				setPendingEvent(lab.getActiveScreen());
				CameraManager.applyCameraRect(spawnLocation);
			}
		}

		CameraManager.setTarget(this, true);

		if (replaying)
		{
			Vector3 pos = new Vector3(position);
			resetState();
			moveTo(0, 0);
			if (interest) setPosition(pos.x, pos.y);
		}

		replaying = false;
		frameHistory = null;

		for (TextureRegion r : owner.skeleton.atlas.getRegions())
		{
			r.setTexture(inactiveTexture);
		}
		if (companion != null) companion.currentImage = companion.offStateImage;
		companion = null;

		dismissed = true;

		fixtures.get(0).setFilterData(LevelManager.enemyFilter);

		if (interest) soundPlayer.play(false);

		success = true;
		return success;
	}

	protected boolean isClearAt(Vector3 location)
	{
		// Terrain shapes and zone rectangles are checked first; the zone test is strict, so a
		// point on an edge counts as clear.
		Iterator colliders = lab.level.terrainColliders.listIterator();
		while (colliders.hasNext())
		{
			if (((TerrainCollider) colliders.next()).isPointInside(location.x, location.y)) return false;
		}
		Iterator zones = lab.level.zoneActivators.listIterator();
		while (zones.hasNext())
		{
			ZoneActivator zone = (ZoneActivator) zones.next();
			if (zone.left < location.x && zone.right > location.x && zone.bottom < location.y && zone.top > location.y) return false;
		}
		Array<Fixture> list = new Array<Fixture>();
		lab.level.world.getFixtures(list);

		// Two points are checked, the location and one 40 pixels left of it, converted to physics
		// units.
		Vector2 startPoint = new Vector2((location.x - 40) * 0.01f, location.y * 0.01f);
		Vector2 endPoint = new Vector2(location.x * 0.01f, location.y * 0.01f);

		for (Fixture f : list)
		{
			// Masking with ~0x41 skips fixtures whose category bits lie only inside 0x41: the
			// pet's own category 64 gives 0 and is skipped, while category 2 gives 2 and is
			// tested. Only polygon shapes are tested.
			if (f.getType() == Shape.Type.Polygon && (f.getFilterData().categoryBits & ~0x41) != 0)
			{
				if (f.testPoint(startPoint) || f.testPoint(endPoint)) return false;
			}
		}
		return true;
	}

	@Override
	public void setVelocity(float x, float y)
	{
		// The values are applied as a force at the body's centre, waking it, rather than set as a
		// velocity.
		petBody.applyForceToCenter(x, y, true);
	}

	@Override
	public boolean accepts(Action action)
	{
		boolean accepted = true;
		// A die request enters deathState and skips super; shock does so only when deathState
		// exists and still reaches super.
		if (action.parameters.has("Player"))
		{
			String value = action.parameters.optString("Player");
			if (value.equals("die"))
			{
				setState(deathState);
				return accepted;
			}
			if (value.equals("shock") && deathState != null) setState(deathState);
		}
		else
		{
			// A record parameter starts recording and skips super.
			if (action.parameters.has("record"))
			{
				startRecording();
				return accepted;
			}
			if (action.parameters.has("physics") && action.parameters.optString("physics").equals("crushed") && deathState != null)
				setState(deathState);
		}
		accepted = super.accepts(action);
		return accepted;
	}

	@Override
	public boolean isGrounded()
	{
		// Grounded here means a stored contact, separate from the grounded flag used by isFree and
		// canRelease.
		return contact != null;
	}

	@Override
	public void restoreState()
	{
		super.restoreState();
		// An existing recording is rewound and discarded before the pet is rebuilt.
		if (frameHistory != null)
		{
			resetState();
			replaying = false;
			recording = false;
			frameHistory = null;
		}
		for (TextureRegion r : owner.skeleton.atlas.getRegions())
			r.setTexture(inactiveTexture);
		currentState.isDone(deathState);
		// Clearing currentState makes the next setState take the first-state path, so summonState
		// is entered even if its stateId matches.
		currentState = null;
		moveX = moveY = 0;
		setState(summonState);
		// Respawns on the player's position; setPosition also refreshes bounds.
		setPosition(lab.position.x, lab.position.y);
		onSpawn();
	}

	public boolean isFree()
	{
		return grounded && summonLock == null;
	}

	public boolean canRelease()
	{
		// Unlike isFree, a lock whose allowSwitch is true still permits release.
		return grounded && (summonLock == null || summonLock.allowSwitch);
	}

	@Override
	public Vector3 getPosition()
	{
		Vector3 pos = currentState.getPosition();
		// While blending, returns the point blendProgress of the way from spawnPoint to the
		// state's position: at 0.3 from x 100 toward 200 it gives 130.
		if (blendProgress < 1)
		{
			targetPosition.x = GameUtils.lerp(spawnPoint.x, pos.x, blendProgress);
			targetPosition.y = GameUtils.lerp(spawnPoint.y, pos.y, blendProgress);
			pos = targetPosition;
		}
		return pos;
	}

	public CamNode getPendingEvent()
	{
		return pendingEvent;
	}

	public void setPendingEvent(CamNode node)
	{
		pendingEvent = node;
	}

	public abstract void onAnimate(float deltaTime);

	public abstract void onSpawn();
}
