/*
 * Builds and runs a rat pet. The constructor defines a fixed-rotation circular Box2D body, loads
 * the Spine skeleton and textures, creates the state objects and picks the grounded flag for the
 * level. Each tick, updatePet moves the touch and bounds rectangles to the position.
 * updateGrounded switches between summon, walk and the jump state, based on whether a ground
 * fixture is set and how long the rat has been airborne. Contacts remove bounce and reverse
 * vertical speed when the normal points steeply upward.
 */
package com.taltavik.animals.rat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.actions.Action;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.customprops.Portal;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SkeletonBoundingBox;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineAnimation;
import com.taltavik.player.state.Pet;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.player.state.RespawnState;
import com.taltavik.player.state.StunState;

public class RatPlayer extends Pet{

	RatStateGrabPipe sleepState;
	public float bodyWidth = 46;
	public Portal groundChecker;
	public Vector3 moveDirection;
	public Rectangle touchBox;

	TextureAtlas atlas;
	boolean skeletonLoaded = false;
	private BodyDef bodyDef;
	private FixtureDef fixtureDef;
	private ObjectData bodyUserData;
	
	public RatPlayer(PlayerCharacter owner){
		super(owner);
		name 	= "Rat";
		velocity 	= new Vector3();
		// The physics position is the current position scaled by 0.01, so a position of (300, 150)
		// starts the body at (3, 1.5).
		Vector2 vector2Temp = new Vector2(position.x * 0.01f,position.y * 0.01f);

		bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.angle = 0;
		bodyDef.angularDamping = 0;
		bodyDef.angularVelocity = 0;
		bodyDef.awake = true;
		bodyDef.bullet = true;
		bodyDef.fixedRotation = true;
		bodyDef.linearVelocity.set(0,0);
		bodyDef.linearDamping = 0;
		bodyDef.position.set(vector2Temp);
		bodyDef.allowSleep = false;

		bodyUserData = new ObjectData("rat");
		bodyUserData.owner = this;

		CircleShape circleShape = new CircleShape();
		circleShape.setRadius( 0.19999999f );

		fixtureDef = new FixtureDef();
		fixtureDef.friction = 0.2f;
		fixtureDef.density = 0.3f;
		fixtureDef.restitution = 0;
		fixtureDef.shape = circleShape;

		// bodyDef and fixtureDef must be complete before this call, which builds the body from
		// them; owner here is the constructor parameter, not the field that loadSkeleton later
		// replaces.
		createBody(owner.level);

		// loadSkeleton assigns the owner field the skeleton box that onSpawn reads; replayFrame
		// then creates the states and enters the jump state.
		loadSkeleton();
		replayFrame();

		soundPlayer = GameSound.load(1f, "audio/sound/pet/rat").ensureLoaded();

		// The bounds rectangle is 96 by 95 (bodyWidth 46 plus 50), and the touch box is 20 by 20.
		world = new Rectangle(position.x, position.y, bodyWidth + 50, 95);
		touchBox = new Rectangle(position.x, position.y, 20, 20);

		// Example: level index 0 gives true, and indices 1 through 7 give false.
		actionFlags = new boolean[]{ true, false, false, false, false, false, false, false, true, true, true, true , true, true, true,
									 false, false, false, false, false, false, false, false,
									 true, true, true, true , true, true, true, true , true, true, true, true , true, true, true, false, false, false, false };

		// The flag array is indexed by owner.area.levelIndex, so that value must stay between 0 and 41.
		grounded = actionFlags[owner.area.levelIndex];
	}
	
	@Override
	public void updatePet() {
		super.updatePet();

		// Both rectangles follow the position each tick; the edge fields are copied from the
		// bounds rectangle, with its top feeding bottom and its bottom feeding top.
		touchBox.setPosition(position.x, position.y);
		world.setPosition(position.x, position.y);
		left 		= world.left;
		right 		= world.right;
		bottom 		= world.top;
		top 		= world.bottom;
	}

	@Override
	protected void updateGrounded() {

		// A ground fixture means standing: unless already in the summon, walk or fall state, the
		// rat goes to summonState when moveX is 0 and to walkState otherwise.
		if( groundFixture != null ){
			if( currentState != summonState && currentState != walkState && currentState != fallState ){
				setState( moveX == 0 ? summonState : walkState );
			}

			airTime = 0;
		}else{
			// airTime counts calls without ground. On the 21st such call in a row, the rat enters
			// idleState (a RatStateJump), unless it is already there or in sleepState, and active
			// is cleared first.
			airTime	++;
			if(airTime > 20){
				if (currentState != idleState && currentState != sleepState)
				{
					idleState.active = false;
					setState( idleState );
				}
			}
		}
	}

	private void replayFrame()
	{
		summonState = new RatStateIdle(this);
		walkState = new WalkState(this);
		idleState = new RatStateJump(this);
		sleepState = new RatStateGrabPipe(this);
		deathState	= new RespawnState(this);
		fallState	= new StunState(this);
		// The death clip is looked up by the hash of "die"; a failure while building the died
		// action is printed and leaves anim as it was.
		deathState.deathAnim = PlatformService.computeHash("die") ;
		try {
			deathState.anim = new Action(0, lab, this, "{\"Rat\":\"died\"}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setState(idleState);
	}

	private void loadSkeleton()
	{
		// Textures are created on the main thread; this thread polls the flag every 100 ms and
		// continues only once the runnable has finished.
		GameUtils.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				atlas = new TextureAtlas(Gdx.files.internal("player/rat/skeleton.atlas"));
				inactiveTexture = atlas.getRegions().first().getTexture();
				activeTexture = new Texture("player/rat/skeleton_tinted.png");

				skeletonLoaded = true;
			}
		});

		// wait until the main thread has loaded the atlas
		while (!skeletonLoaded)
		{
			PlatformService.sleepThread(100);
		}

		SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
		// Skeleton data is read at a quarter scale; homePosition is a copy of the (0, 20) camera
		// offset, not the same object.
		skeletonBinary.setScale(0.25f);
		SkeletonData skeletonData = skeletonBinary.readSkeletonData(Gdx.files.internal("player/rat/skeleton.skel"));
		SpineAnimation animation = new SpineAnimation(this, atlas, skeletonData);
		owner = new SkeletonBoundingBox(this,animation);
		cameraOffset = new Vector3(0, 20);
		homePosition = new Vector3(cameraOffset);
	}

	@Override
	public void beginContact(Contact contact,Fixture f1,Fixture f2){
		// When the contact normal's y is above 0.95, the body keeps its x speed and its y speed is
		// negated; restitution is zeroed on every contact, so the physics adds no bounce.
		if(contact.getWorldManifold().getNormal().y > 0.95){		// LAUNCH !!!
			petBody.setLinearVelocity(bodyVelocity.x, -bodyVelocity.y);
		}
		contact.setRestitution(0f);
	}

	@Override
	public void onAnimate(float angle){
		// Tilts below 45 in magnitude are mirrored by facing; larger ones leave the angle
		// unchanged.
		if(Math.abs(angle) < 45)this.angle = facing * angle;
	}
	
	@Override
	public float getWeight() {
		return 0.2f;
	}

	@Override
	public void onSpawn() {
		owner.skeleton.skeleton.setFlipY(true);
	}

	public void createBody(PhysicsManager manager) {
		// Clears the recording and replay flags, and clears dismissed only when this rat is not
		// the lab's current pet.
		recording = false;
		replaying = false;
		if (lab.pet != this) dismissed = false;
		petBody = manager.world.createBody(bodyDef);
		petBody.setUserData(bodyUserData);
		Fixture fixture = petBody.createFixture(fixtureDef);
		fixture.setFilterData(collisionFilter);
		fixture.setUserData(bodyUserData);
		// The fixture list is emptied so only the new fixture is tracked, and the manager list
		// gains this rat only once; groundFixture starts null, so updateGrounded treats the rat as
		// airborne until it is set again.
		fixtures.clear();
		addFixture(fixture);

		if (!manager.objects.contains(this)) manager.objects.add(this);
		groundFixture = null;
		contact = null;
	}


	@Override
	public boolean moveTo(float x, float y)
	{
		// Reports a collision only when the base move collided and the current state also says it
		// is blocked at moveX and moveY.
		boolean collided = super.moveTo(x, y);
		return collided && currentState.isBlockedAt(moveX, moveY);
	}

	@Override
	public void setPosition(float x, float y) {
		// Moves the touch box to the new position right away instead of waiting for updatePet.
		super.setPosition(x, y);
		touchBox.setPosition(position.x, position.y);
	}
}
