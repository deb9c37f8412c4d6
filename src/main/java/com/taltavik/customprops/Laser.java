/*
 * A beam prop that casts a Box2D ray each update from its start point to its end point and
 * shortens the drawn beam to the nearest qualifying hit. Scene coordinates are pixels and physics
 * coordinates are pixels times 0.01. A plain laser enqueues a death action on the entity it hits,
 * but not on the snail pet. A switch laser, when onRemove runs, casts the ray again and fires each
 * action row's second or first action as the player enters or leaves the beam. startPoint and
 * endPoint keep the unrotated ends, while startOffset and endOffset are rewritten each update with
 * the visible, possibly shortened ends. Optional onTime/offTime counters turn a plain laser on and
 * off.
 */
package com.taltavik.customprops;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.taltavik.controls.Activatable;
import com.taltavik.controls.ActorController;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.actions.Action;
import com.taltavik.actions.ActionManager;
import com.taltavik.actions.Actuator;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.animals.snail.SnailPet;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.TexturedPolygon;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

import org.json.JSONObject;

public class Laser extends GameObject implements RayCastCallback, Activatable
{
	/**
	 * Shared by all lasers; the first constructor loads them and resetResources clears them so
	 * they are loaded again.
	 */
	static TextureSprite bulbTexture, capTexture, switchCapTexture, bodyTexture, bodySwitchTexture, bodySwitch2Texture, switchTexture, switchTexture2, switchCapTexture2;
	private static GameSound switchSound;
	static TextureSprite laserTexture;
	float angularSpeed;
	boolean hitPlayer;
	/**
	 * reportRayFixture fills hitFixture and hitFraction during a raycast. lastFixture holds the
	 * player-mask fixture last found in the beam.
	 */
	private Fixture lastFixture, hitFixture;
	private float hitFraction;
	/**
	 * startOffset and endOffset are the caller's own vectors, and update overwrites them.
	 * startPoint and endPoint are built from them with new Vector3 and do not change.
	 */
	Vector3 startPoint, endPoint, startOffset, endOffset;
	private float length, initialLength;
	float bodyOffset;
	/**
	 * startWorld and endWorld are in physics units, beamDirection is end minus start, and
	 * direction is a scratch vector that is reused.
	 */
	Vector2 direction, startWorld, endWorld, beamDirection;
	PhysicsManager game;
	PlayerCharacter player;
	/**
	 * Each row holds the action for deactivation at index 0 and for activation at index 1. A plain
	 * laser has one row with one action.
	 */
	Action[][] actors;
	private boolean isSwitch;
	boolean activated;
	ActorController[] actorControllers;
	// frame counters: off start (negative), on end, current
	protected int[] timing;

	Polygon beamShape;
	float centerX, centerY;
	TexturedPolygon beamMesh;
	TextureSprite capImage;
	float capHalfWidth, bodyHalfWidth;
	boolean isOn, startsOn;

	private Fixture switchFixture;
	/**
	 * Category bit masks compared with AND. A fixture that matches hitMask stops the ray; it must
	 * also match playerMask to count as a hit.
	 */
	private short hitMask, playerMask;

	/**
	 * Loads the switch sound again and clears every texture so the next constructor reloads them.
	 */
	public static void resetResources()
	{
		switchSound = GameSound.load(1.0f, "audio/sound/laserSwitch").ensureLoaded();
		laserTexture = null;
		bulbTexture = null;
		capTexture = null;
		switchCapTexture = null;
		bodyTexture = null;
		bodySwitchTexture = null;
		bodySwitch2Texture = null;
		switchTexture = null;
		switchTexture2 = null;
		switchCapTexture2 = null;
	}

	public Laser(String name, Vector3 position, Vector3 startOffset, Vector3 endOffset, ObjectMap<String, String> properties, PhysicsManager game)
	{
		this.layer = 14;
		this.name = name;

		this.position = position;
		this.startPoint = new Vector3(startOffset);
		this.endPoint = new Vector3(endOffset);
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.length = GameUtils.distance(startOffset, endOffset);
		initialLength = length;

		if (laserTexture == null)
		{
			laserTexture = new TextureSprite("customProps/laser/laser.png", game.packer);
			bulbTexture = new TextureSprite("customProps/laser/laserBulb.png", game.packer);
			capTexture = new TextureSprite("customProps/laser/laserCap.png", game.packer);
			switchCapTexture = new TextureSprite("customProps/laser/laserSwitchCap.png", game.packer);
			bodyTexture = new TextureSprite("customProps/laser/laserBody.png", game.packer);
			bodySwitchTexture = new TextureSprite("customProps/laser/laserBodySwitch.png", game.packer);
			bodySwitch2Texture = new TextureSprite("customProps/laser/laserBodySwitch2.png", game.packer);
			switchTexture = new TextureSprite("customProps/laser/laserSwitch.png", game.packer);
			switchTexture2 = new TextureSprite("customProps/laser/laserSwitch2.png", game.packer);
			switchCapTexture2 = new TextureSprite("customProps/laser/laserSwitchCap2.png", game.packer);
		}

		// How far the body sprite is pushed along the beam direction from the start point in
		// drawWithOffset.
		this.bodyOffset = bodyTexture.getHeight() - 5;

		// endpoints in physics units (pixels * 0.01)
		direction = new Vector2();
		startWorld = new Vector2(startOffset.x + position.x, startOffset.y + position.y);
		// With position (200,100) and startOffset (0,-50), the start is (200,50) in pixels, or
		// (2.0,0.5) in physics units.
		startWorld = GameUtils.scale(startWorld, 0.01f);
		endWorld = new Vector2(endOffset.x + position.x, endOffset.y + position.y);
		endWorld = GameUtils.scale(endWorld, 0.01f);
		beamDirection = endWorld.cpy().sub(startWorld);
		// Only sets isOn and clears lastFixture, so game is not needed yet; the "isOn" property
		// later overwrites isOn.
		setOn(true);

		this.game = game;
		this.player = game.gameLevel.scene;

		try
		{
			// An "actorAttributes" property makes this a switch. Otherwise a single action targets
			// the Player object with the parameters {"Player":"die"}.
			if (properties.containsKey("actorAttributes"))
			{
				this.actors = Actuator.buildActions(properties, this, game);
				isSwitch = true;
				activated = false;
			}
			else
			{
				JSONObject actions = new JSONObject("{\"Player\":\"die\"}");
				actors = new Action[1][1];
				actors[0][0] = new Action(0, game.getObject("Player"), this, actions);
				isSwitch = false;
			}
		}
		catch (Exception e) { e.printStackTrace(); }

		//set up actor controllers
		actorControllers = new ActorController[actors.length];
		// Rows whose first action targets an Activatable and has a "direction" parameter get an
		// ActorController, and both of that row's actions are pointed at it.
		for (int i = 0; i < actorControllers.length; i++)
		{
			if (actors[i][0].target instanceof Activatable && actors[i][0].parameters != null
					&& actors[i][0].parameters.has("direction"))
			{
				actorControllers[i] = new ActorController((Activatable)actors[i][0].target, properties);
				actors[i][0].target = actors[i][1].target = actorControllers[i];
			}
		}

		this.left = position.x + startOffset.x;
		this.top = position.y + startOffset.y;
		this.right = position.x + endOffset.x;
		this.bottom = position.y + endOffset.y;
		// Keeps left <= right and top <= bottom whichever way the beam points.
		if (left > right)
		{
			float temp = left;
			left = right;
			right = temp;
		}
		if (top > bottom)
		{
			float temp = top;
			top = bottom;
			bottom = temp;
		}

		// Both properties are needed to turn blinking on; -1 leaves timing null. With onTime 1000
		// and offTime 500, integer division by 16 gives timing {-31, 61, -31}.
		int onTime = Integer.parseInt(properties.get("onTime", "-1"));
		int offTime = Integer.parseInt(properties.get("offTime", "-1"));
		if (onTime != -1 && offTime != -1)
		{
			timing = new int[3];
			timing[0] = -offTime / 16;
			timing[1] = onTime / 16 - 1;
			timing[2] = -offTime / 16;
		}

		//mesh for drawing
		float laserHalfWidth = laserTexture.getWidth() * 0.5f;
		float laserHalfHeight = length / 2;
		beamShape = new Polygon(new float[] {
				-laserHalfWidth, -laserHalfHeight,
				-laserHalfWidth, laserHalfHeight,
				laserHalfWidth, laserHalfHeight,
				laserHalfWidth, -laserHalfHeight });
		beamShape.setRotation(-(float)GameUtils.angleBetween(startOffset, endOffset) + 90);
		// The formula reduces to the midpoint of the two offsets: start (0,0) and end (0,200) give
		// a center of (0,100).
		centerX = (startOffset.x + this.position.x + (endOffset.x + this.position.x)) * 0.5f - this.position.x;
		centerY = (startOffset.y + this.position.y + (endOffset.y + this.position.y)) * 0.5f - this.position.y;
		beamShape.setPosition(centerX, centerY);
		float[] vertices = beamShape.getTransformedVertices();
		// The zero positions are placeholders, replaced just below by the transformed corners. The
		// UVs stretch the texture once over the quad.
		beamMesh = new TexturedPolygon(new float[] {
				0, 0, Color.toFloatBits(255, 255, 255, 255), 0, 0,
				0, 0, Color.toFloatBits(255, 255, 255, 255), 0, 1,
				0, 0, Color.toFloatBits(255, 255, 255, 255), 1, 1,
				0, 0, Color.toFloatBits(255, 255, 255, 255), 1, 0, },
				new short[] { 0, 1, 2, 0, 2, 3, },
				isSwitch ? switchTexture : laserTexture);
		beamMesh.setX(0, vertices[0]);
		beamMesh.setY(0, vertices[1]);
		beamMesh.setX(1, vertices[2]);
		beamMesh.setY(1, vertices[3]);
		beamMesh.setX(2, vertices[4]);
		beamMesh.setY(2, vertices[5]);
		beamMesh.setX(3, vertices[6]);
		beamMesh.setY(3, vertices[7]);

		capImage = isSwitch ? switchCapTexture : capTexture;
		capHalfWidth = capImage.getWidth() / 2;
		bodyHalfWidth = bodyTexture.getWidth() / 2;

		// startsOn keeps the configured state so restoreState can return to it.
		this.startsOn = this.isOn = Boolean.parseBoolean(properties.get("isOn", "true"));
		this.switchFixture = game.gameLevel.scene.snail.footFixture;
		this.hitMask = 1051;
		this.playerMask = 1033;
		saveState();
	}

	/**
	 * When the base class reports that the attachment moved, the physics endpoints are rebuilt
	 * from the new position.
	 */
	@Override
	protected boolean updateAttachment()
	{
		if(super.updateAttachment())
		{
			updateEndpoints();
			return true;
		}
		return false;
	}

	@Override
	public void update()
	{
		// While off, nothing here runs, so the beam geometry stays as it was on the last update it
		// was on.
		if (isOn)
		{
			// Per update, position moves by velocity and angle grows by angularSpeed before the
			// endpoints are rebuilt.
			if (velocity != null || angularSpeed != 0)
			{
				if (velocity != null)
				{
					position.x += velocity.x;
					position.y += velocity.y;
				}
				angle += angularSpeed;
				updateEndpoints();
			}

			// Reset before each cast so reportRayFixture keeps only nearer hits; a fraction of 1
			// means the full length.
			hitFixture = null;
			hitFraction = 1;
			direction.x = startWorld.x;
			direction.y = startWorld.y;
			// add changes direction in place, turning start + beamDirection into the end point.
			game.world.rayCast(this, startWorld, direction.add(beamDirection));

			//manage raycast result
			if (hitFixture != null && (hitFixture.getFilterData().categoryBits & playerMask) != 0)
			{
				// A switch laser never runs the death action; it reacts only in onRemove.
				if (isOn && !isSwitch)
				{
					PhysicsActor hitEntity = game.gameLevel.scene.getEntityForFixture(hitFixture);
					// The single action is reused: its target is replaced by whatever was hit each
					// time.
					if (hitEntity != null && !(hitEntity instanceof SnailPet))
					{
						actors[0][0].target = hitEntity;
						try
						{
							if (hitEntity == game.gameLevel.scene)
							{
								// For the player the death animation is set to "dieForward";
								// org.json's put can throw, hence the try.
								actors[0][0].parameters.put("animation", "dieForward");
							}
						}
						catch (Exception e) { e.printStackTrace(); }
						ActionManager.enqueue(actors[0][0]);
					}
				}

				// Cleared when nothing qualifies or when setOn runs.
				lastFixture = hitFixture;
			}
			else if (lastFixture != null)
			{
				lastFixture = null;
			}

			// update drawing
			direction.x = beamDirection.x;
			direction.y = beamDirection.y;
			direction.setLength(length * hitFraction * 0.01f);
			startOffset.x = startWorld.x * 100;
			startOffset.y = startWorld.y * 100;
			endOffset.x = (startWorld.x + direction.x) * 100;
			endOffset.y = (startWorld.y + direction.y) * 100;
			startOffset.x -= position.x;
			startOffset.y -= position.y;
			endOffset.x -= position.x;
			endOffset.y -= position.y;

			// Only the y values (odd indices) change, because the width is fixed; in that example
			// halfLength is 75.
			float halfLength = length * hitFraction * 0.5f;
			beamShape.getVertices()[1] = -halfLength;
			beamShape.getVertices()[3] = halfLength;
			beamShape.getVertices()[5] = halfLength;
			beamShape.getVertices()[7] = -halfLength;

			beamShape.setRotation((float) (-GameUtils.angleBetween(startOffset, endOffset) + 90));
			centerX = (startOffset.x + this.position.x + (endOffset.x + this.position.x)) * 0.5f - this.position.x;
			centerY = (startOffset.y + this.position.y + (endOffset.y + this.position.y)) * 0.5f - this.position.y;
			beamShape.setPosition(centerX, centerY);
			float[] vertices = beamShape.getTransformedVertices();
			beamMesh.setX(0, vertices[0]);
			beamMesh.setY(0, vertices[1]);
			beamMesh.setX(1, vertices[2]);
			beamMesh.setY(1, vertices[3]);
			beamMesh.setX(2, vertices[4]);
			beamMesh.setY(2, vertices[5]);
			beamMesh.setX(3, vertices[6]);
			beamMesh.setY(3, vertices[7]);
		}
	}

	/**
	 * Rotates the unrotated startPoint and endPoint about the origin by angle, adds position and
	 * scales by 0.01. startOffset cannot be used here because update shortens it.
	 */
	private void updateEndpoints()
	{
		float x1 = GameUtils.rotateX(0, 0, startPoint.x, startPoint.y, angle);
		float y1 = GameUtils.rotateY(0, 0, startPoint.x, startPoint.y, angle);
		float x2 = GameUtils.rotateX(0, 0, endPoint.x, endPoint.y, angle);
		float y2 = GameUtils.rotateY(0, 0, endPoint.x, endPoint.y, angle);

		startWorld.x = x1 + this.position.x;
		startWorld.y = y1 + this.position.y;
		startWorld.x *= 0.01f;
		startWorld.y *= 0.01f;
		endWorld.x = this.position.x + x2;
		endWorld.y = this.position.y + y2;
		endWorld.x *= 0.01f;
		endWorld.y *= 0.01f;
		beamDirection = endWorld.cpy().sub(startWorld);
	}

	/**
	 * Rebuilds the endpoints before running the whole update again.
	 */
	@Override
	protected void postUpdate()
	{
		updateEndpoints();
		update();
	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraOffset)
	{
		// (dirX, dirY) is a unit vector at the beam's drawn angle. The cap is shifted 15 px along
		// it from the end and the body bodyOffset px from the start, both rotated about the
		// sprite's top-center.
		float angle = 180 - beamShape.getRotation();

		float dirX = -GameUtils.cosDeg(angle), dirY = -GameUtils.sinDeg(angle);

		if (this.isOn)
		{
			beamMesh.draw(polygonSpriteBatch, this.position.x - cameraOffset.x, this.position.y - cameraOffset.y,
					0, 0, 1, 1, 255, 255, 255, 255);
			TextureSprite.draw(polygonSpriteBatch, capImage,
					this.position.x + endOffset.x - cameraOffset.x - capHalfWidth + 15 * dirX, this.position.y + endOffset.y - cameraOffset.y + 15 * dirY,
					capHalfWidth, 0, angle, 1, 1);
		}

		// The body is drawn even while the beam is off; a switch shows its activated image.
		if (isSwitch)
		{
			TextureSprite img = activated ? bodySwitch2Texture : bodySwitchTexture;

			TextureSprite.draw(polygonSpriteBatch, img, this.position.x + startOffset.x - cameraOffset.x - bodyHalfWidth + bodyOffset * dirX, this.position.y + startOffset.y - cameraOffset.y + bodyOffset * dirY,
					bodyHalfWidth, 0, angle, 1, 1);
		}
		else
		{
			TextureSprite.draw(polygonSpriteBatch, bodyTexture, this.position.x + startOffset.x - cameraOffset.x - bodyHalfWidth + bodyOffset * dirX, this.position.y + startOffset.y - cameraOffset.y + bodyOffset * dirY,
					bodyHalfWidth, 0, angle, 1, 1);
		}
	}

	/**
	 * "activate" turns the beam on or off. Missing timing values default to the current ones:
	 * {-31, 61} gives offTime 496 and onTime 992, which convert back to the same {-31, 61}.
	 * timing[2] is left alone.
	 */
	@Override
	public boolean accepts(Action action)
	{
		if (action.parameters != null)
		{
			if (action.parameters.has("activate"))
			{
				setOn(action.parameters.optBoolean("activate"));
			}
			if (timing != null)
			{
				int onTime = action.parameters.optInt("onTime", (timing[1] + 1) * 16);
				int offTime = action.parameters.optInt("offTime", -timing[0] * 16);
				timing[0] = -offTime / 16;
				timing[1] = onTime / 16 - 1;
			}
		}
		// Every action is accepted.
		return true;
	}

	private void setOn(boolean isOn)
	{
		this.isOn = isOn;
		lastFixture = null;
	}

	@Override
	public float getX()
	{
		return this.position.x;
	}

	@Override
	public float getY()
	{
		return this.position.y;
	}

	@Override
	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	/**
	 * A zero velocity is stored as null so update skips the movement branch.
	 */
	@Override
	public void setVelocity(float x, float y)
	{
		if (x == 0 && y == 0)
		{
			velocity = null;
		}
		else
		{
			velocity = new Vector3(x, y);
		}
	}

	@Override
	public void setAngularSpeed(float a)
	{
		angularSpeed = a;
	}

	@Override
	public float getAngle()
	{
		return angle;
	}

	@Override
	public void onActivate() {}

	@Override
	public void setPaused(boolean v) {}

	/**
	 * Acts only on a change. Activating enqueues each row's second action, switches to the second
	 * textures and plays the sound if any bounds corner is in view. Deactivating enqueues the
	 * first actions and restores the textures.
	 */
	private void setActivated(boolean a)
	{
		if (activated != a)
		{
			if (a)
			{
				for (int i = 0; i < actors.length; i++)
				{
					ActionManager.enqueue(actors[i][1]);
				}
				beamMesh.texture = switchTexture2;
				capImage = switchCapTexture2;
				if (CameraManager.isPointInView(this.left, this.top)
						|| CameraManager.isPointInView(this.right, this.top)
						|| CameraManager.isPointInView(this.left, this.bottom)
						|| CameraManager.isPointInView(this.right, this.bottom))
				{
					switchSound.play(false);
				}

			}
			else
			{
				for (int i = 0; i < actors.length; i++)
				{
					ActionManager.enqueue(actors[i][0]);
				}
				beamMesh.texture = switchTexture;
				capImage = switchCapTexture;
			}
			activated = a;
		}
	}

	/**
	 * Each ActorController is updated first. A switch then casts the ray once and activates only
	 * when a player-mask fixture is hit. A blinking laser advances its counter instead.
	 */
	@Override
	public void onRemove()
	{
		for (int i = 0; i < actorControllers.length; i++)
		{
			if (actorControllers[i] != null)
			{
				actorControllers[i].update();
			}
		}
		if (isSwitch)
		{
			direction.x = startWorld.x;
			direction.y = startWorld.y;
			hitPlayer = false;
			hitFraction = 1;
			hitFixture = null;
			game.world.rayCast(this, startWorld, direction.add(beamDirection));
			hitPlayer = hitFixture != null && (hitFixture.getFilterData().categoryBits & playerMask) != 0;
			setActivated(hitPlayer);
		}
		else if (timing != null)
		{
			timing[2]++;

			// Starting from -31, the values -30 to -1 keep it off and 0 to 62 keep it on; reaching
			// 62 resets the counter to -31.
			boolean newIsOn = timing[2] >= 0;
			if (isOn != newIsOn)
			{
				setOn(newIsOn);
			}

			if (timing[2] > timing[1])
			{
				timing[2] = timing[0];
			}
		}
	}

	/**
	 * Returning the fraction clips the ray at this hit, so Box2D later reports only nearer
	 * fixtures. Returning 1 ignores the fixture and keeps the ray at full length.
	 */
	@Override
	public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
	{
		if (fraction < hitFraction && (fixture.getFilterData().categoryBits & hitMask) != 0)
		{
			hitFixture = fixture;
			hitFraction = fraction;
			return fraction;
		}
		else return 1;
	}

	/**
	 * After the base restore the endpoints are rebuilt from the restored position and angle, and
	 * the beam goes back to its configured on or off state.
	 */
	@Override
	public void restoreState()
	{
		super.restoreState();
		updateEndpoints();
		setOn(startsOn);
	}

	/**
	 * Grows the bounds to at least length in every direction from position, so a rotating beam
	 * stays inside. With position (500,300) and length 200, x covers 300 to 700 and y covers 100
	 * to 500.
	 */
	@Override
	public void onStart()
	{
		this.left = Math.min(this.left, this.position.x - length);
		this.top = Math.min(this.top, this.position.y - length);
		this.right = Math.max(this.right, this.position.x + length);
		this.bottom = Math.max(this.bottom, this.position.y + length);
	}

	@Override
	public void lateUpdate(PhysicsManager game)
	{
		super.lateUpdate(game);
	}

	/**
	 * Keeps the physics endpoints in step with the new position.
	 */
	@Override
	public void setPosition(float x, float y)
	{
		super.setPosition(x, y);
		updateEndpoints();
	}
}
