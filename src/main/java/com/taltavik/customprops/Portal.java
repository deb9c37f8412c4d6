/*
 * Implements a paired teleporter prop: an object leaving one portal is moved to its partner, which
 * then fades the screen, drags the camera along and can reverse the arrival's horizontal velocity.
 * The handoff runs as onExit on the source, then update on the source moving the occupant once its
 * skeleton is idle and calling onEnter on the destination. The occupant and entering fields carry
 * that handoff between frames, and canTeleport reports whether an object may start it. A fade
 * alpha drives a full-screen overlay that takes itself off the world's overlay list once it runs
 * out. Rat-only portals draw a static image instead of the Spine skeleton and admit only the
 * player's rat.
 */
package com.taltavik.customprops;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.animals.rat.RatPlayer;
import com.taltavik.animals.snail.SnailPet;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SkeletonBoundingBox;
import com.taltavik.gamemanager.SkeletonPart;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineAnimation;
import com.taltavik.platform.TextureSprite;

public class Portal extends GameObject
{
	private static TextureAtlas atlas; // used for teleporting animation
	private static SkeletonData skeletonData;
	
	private static TextureSprite ratPortalImage, platformImage;
	private static GameSound portalSound;
	private static boolean assetsLoaded;
	
	/**
	 * Must run before any non-rat Portal is built, since the constructor makes its skeleton from
	 * the static atlas and skeleton data; the two images are cleared so the next constructor
	 * reloads them.
	 */
	public static void loadAssets()
	{
		portalSound = GameSound.load(1.0f, "audio/sound/portal").ensureLoaded();
		
		loadSkeletonAssets();
		
		ratPortalImage = null;
		platformImage = null;
	}
	private static void loadSkeletonAssets()
	{
		assetsLoaded = false;
		GameUtils.runOnMainThread(new Runnable()
		{
			public void run()
			{
				atlas = new TextureAtlas(Gdx.files.internal("customProps/portal/skeleton.atlas"));
				assetsLoaded = true;
			}
		});
		// Only the atlas is built on the main thread; this thread polls the flag every 100 ms
		// until it is set, so the skeleton data below is never read before the atlas exists.
		while(!assetsLoaded)
			PlatformService.sleepThread(100);
		
		SkeletonBinary binary = new SkeletonBinary(atlas);
		binary.setScale(1.0f);
		skeletonData = binary.readSkeletonData(Gdx.files.internal("customProps/portal/skeleton.skel"));
	}

	/**
	 * Animations are identified by hashes of their names, compared with skeletonAnim.animIndex in
	 * update and onAnimationFinished.
	 */
	public static final int idleAnim = PlatformService.computeHash("teleport_effect_idle");
	public static final int teleportTwo = PlatformService.computeHash("teleport_effect_2"),
							teleportTwoAlt = PlatformService.computeHash("teleport_effect_2.1");

	/**
	 * Object currently passing through this portal; while it is non-null, canTeleport refuses
	 * other objects.
	 */
	private GameObject occupant;
	/**
	 * True when the occupant arrived through onEnter, false when it is leaving through onExit and
	 * still has to be moved to the partner.
	 */
	private boolean entering;
	public Portal pairedPortal;
	private Rectangle bounds;
	PhysicsManager world;
	
	/**
	 * Alpha of the full-screen fade, counting down from 255; -999 means no fade is active.
	 */
	int fadeAlpha;
	
	// variables specially for rat
	public boolean ratOnly;
	public RatPlayer player;

	/**
	 * Facing applied to an arriving player; 0 leaves the arrival's facing and velocity unchanged.
	 */
	private int faceDirection;
	
	// animation stuff
	private Vector3 spritePos; //position of the origin of the spine object relative to the position of this object
	SkeletonPart skeletonAnim;
	private Vector3 drawPos;
	private Vector3 platformPos;
	
	public Portal(String name, float[] point, float[] bds, ObjectMap<String, String> properties, PhysicsManager portal)
	{
		layer = 12;
		this.name = name;
		this.position = new Vector3(point[0], point[1]);
		left = point[0] + bds[0];
		bottom = point[1] + bds[1];
		right = point[0] + bds[2];
		top = point[1] + bds[3];
		
		
		// The partner must already be registered under the belongsTo name; linking both ways means
		// only one portal of a pair needs the property.
		if (properties.containsKey("belongsTo"))
		{
			pairedPortal = (Portal) portal.objectsByName.get(properties.get("belongsTo"));
			pairedPortal.pairedPortal = this;
		}
		// Built from the centre of the bounds and their size, e.g. left 100, right 140, bottom 0,
		// top 80 gives centre (120, 40) and size 40 by 80.
		bounds = new Rectangle((right + left) / 2, (top + bottom) / 2, right - left, top - bottom);
		world = portal;
		fadeAlpha = -999;
		ratOnly = properties.containsKey("ratOnly");
		PlayerCharacter mainPlayer = (PlayerCharacter) portal.getObject("Player");
		player = mainPlayer.rat;
		if (ratPortalImage == null)
		{
			ratPortalImage = new TextureSprite("customProps/portal/ratPortal.png", TextureSprite.backgroundDecoLayer);
			platformImage = new TextureSprite("customProps/portal/platform.png", TextureSprite.backgroundDecoLayer);
		}
		faceDirection = Integer.parseInt(properties.getOrDefault("faceDirection", "0"));
		
		spritePos = new Vector3((left + right)/2, (bottom + top)/2);
		// For the skeleton, spritePos becomes the offset from the centre of the bounds to
		// position; for the rat image x is moved left by half the image width and y set to top
		// minus the image height.
		if(!ratOnly)
		{
			skeletonAnim = new SkeletonBoundingBox(this, new SpineAnimation(this, atlas, skeletonData) );
			skeletonAnim.setAnimation(idleAnim, true, -1);
			spritePos.x = position.x - spritePos.x;
			spritePos.y = position.y - spritePos.y;
		}
		else
		{
			spritePos.x -= ratPortalImage.getWidth()/2;
			spritePos.y = top - ratPortalImage.getHeight();
		}
		drawPos = new Vector3(0,0);
		
		// The platform image is centred horizontally on the bounds, with y at top minus its
		// height.
		platformPos = new Vector3(GameUtils.midpoint(right, left) - platformImage.getWidth() * 0.5f, top - platformImage.getHeight());
		saveState();
	}
	public void update()
	{
		// Ends a fade once draw has taken alpha to zero or below, restoring the no-fade value.
		if (fadeAlpha != -999 && fadeAlpha <= 0)
		{
			world.overlayObjects.remove(this);
			fadeAlpha = -999;
		}
		if (!ratOnly)
			skeletonAnim.update();
		// Skeleton portals wait for the teleport animation to return to idle before acting;
		// rat-only portals have no animation and act at once.
		if(occupant != null && (ratOnly || skeletonAnim.animIndex == idleAnim) )
		{
			// condition to re-allow players to enter
			if(entering)
			{
				// An arrival keeps the portal occupied until it leaves the bounds, so it cannot be
				// sent straight back; rat-only portals release it immediately.
				if(!occupant.intersects(bounds) || ratOnly)
					occupant = null;
			}
			else
			{
				// Moves the departing occupant to the partner, restarts it with onStart and hands
				// it over, where it is marked as entering.
				occupant.setPosition(pairedPortal.position.x, pairedPortal.position.y);
				occupant.onStart();
				pairedPortal.onEnter(occupant);
				occupant = null;
			}
		}
	}
	public void drawWithOffset(PolygonSpriteBatch batch, Vector3 off)
	{
		drawPos.x = off.x + spritePos.x;
		drawPos.y = off.y + spritePos.y;
		if(ratOnly)
			TextureSprite.draw(batch, ratPortalImage, spritePos.x - off.x, spritePos.y - off.y);
		else // draw the platform and the skeleton
		{
			TextureSprite.draw(batch, platformImage, platformPos.x - off.x, platformPos.y - off.y);
			SpineAnimation.draw(batch, skeletonAnim.skeleton.skeleton, drawPos);
		}
	}
	public void draw(PolygonSpriteBatch batch)
	{
		// full-screen fade after a teleport: black for the rat portal, white otherwise
		if(fadeAlpha >= 0)
		{
			if (ratOnly)
				TextureSprite.draw(batch, 0, 0, 1280, 720, 0, 0, 0, fadeAlpha);
			else
				TextureSprite.draw(batch, 0, 0, 1280, 720, 255, 255, 255, fadeAlpha);
			// Alpha drops by 4 per draw, so a fade from 255 lasts 64 draws and ends at -1.
			fadeAlpha -= 4;
		}
	}
	public void onEnter(GameObject other)
	{
		// Registering as an overlay is what makes draw render the fade; update removes the portal
		// when the fade is over.
		world.overlayObjects.add(this);
		fadeAlpha = 255;
		
		occupant = other;
		entering = true;
		
		//Advance camera to destination.
		float dist = GameUtils.distance(position, pairedPortal.position);
		// The camera is stepped once per unit of distance, rounded up, e.g. a distance of 300.5
		// gives 301 calls.
		for(int i = 0; i < dist; i++)
			CameraManager.updateCamera();
		
		//override the assumed facing direction if the portal defines one
		if(faceDirection != 0)
		{
			// Layer 1 is handled as the player: its horizontal velocity is reversed and its facing
			// set from faceDirection.
			if(other.layer == 1)
			{
				PlayerCharacter p = (PlayerCharacter)other;
				p.playerBody.setLinearVelocity(-p.bodyVelocity.x, p.bodyVelocity.y);
				p.setFacing(faceDirection);
			}
			else if (other instanceof PhysicsActor)
			{
				PhysicsActor actor = (PhysicsActor) other;
				
				if(actor.body != null)
				{
					Vector2 v = actor.body.getLinearVelocity();
					actor.body.setLinearVelocity(-v.x, v.y);
				}
			}
		}
	}
					
	public void onExit(GameObject other)
	{
		// An object the partner still holds is ignored.
		if (other == pairedPortal.occupant)
			return;
		if (other.name.equals("Snail"))
		{
			SnailPet snail = (SnailPet) other;
			float distance = GameUtils.distance(snail.getPosition(), other.position);
			if (distance > 5f)
				return;
		}
		// A player gets its input zeroed and the sound, with the skeleton left idle so update
		// moves it next frame; on a non-rat portal other objects also start teleportTwo, and the
		// move waits for its end.
		if(other.layer == 1)
		{
			((PlayerCharacter) other).setInput(0,0);
			portalSound.play(false);
		}
		else if(!ratOnly)
		{
			skeletonAnim.setAnimation(teleportTwo, false, 1);
			portalSound.play(false);
		}
		// Whatever gets here is recorded as departing; update performs the move.
		occupant = other;
		entering = false;
		
	}

	public boolean canTeleport(GameObject other)
	{
		// Requires a free portal and overlap with the bounds, and on a rat-only portal the object
		// must be the player's rat.
		return ( (occupant == null) && (!ratOnly || other == player)) && other.intersects(bounds) ;
	}

	@Override
	public void onAnimationFinished(int animIndex)
	{
		// Going back to idle after teleportTwo is what lets update carry out a pending departure.
		if(animIndex == teleportTwo)
			skeletonAnim.setAnimation(idleAnim, false, -1);
	}
}
