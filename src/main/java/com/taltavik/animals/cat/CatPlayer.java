/*
 * Runs the cat pet: a Box2D circle body in a physics world scaled by 0.01 from game units, a Spine
 * skeleton and sounds from the cat assets, and a set of cat states it switches between. The
 * constructor builds the body first, then creates textures on the main thread and waits for them
 * before reading the skeleton. After that it creates the states and takes the starting grounded
 * flag from a per-level table. Each frame, updatePet clears tilt after the base update and
 * onAnimate rebuilds it from animation rotation. updateGrounded then uses tilt, ground contact and
 * air time to move between the idle, walk, jump and wall-stick states.
 */
package com.taltavik.animals.cat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SkeletonBoundingBox;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineAnimation;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.actions.Action;
import com.taltavik.player.state.Pet;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.player.state.RespawnState;
import com.taltavik.player.state.StunState;

public class CatPlayer extends Pet {
    /**
     * Largest absolute rotation reported by onAnimate since the last updatePet, snapped to exactly
     * 90 when within 3 degrees; updateGrounded and StickWallState compare it with 90.
     */
    public float tilt;
    StickWallState stickWallState;
    GrabEdgeState grabEdgeState;
    PushBoxState pushBoxState;
    LandOnEdgeState landOnEdgeState;

    public Fixture bodyFixture;
    TextureAtlas atlas;
    private BodyDef bodyDef;
    private ObjectData bodyData;
    private FixtureDef fixtureDef;
    boolean atlasLoaded = false;

    @Override
    public float getWeight() {
        return 0.3f;
    }

    public CatPlayer(PlayerCharacter lab) {
        super(lab);

        name = "Cat";
        velocity = new Vector3();

        // Physics coordinates are game coordinates times 0.01, so a position of 250 becomes 2.5 in
        // the Box2D world.
        Vector2 pos = new Vector2(position.x * 0.01F, position.y * 0.01F);


        bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.angle = 0.0F;
        bodyDef.angularDamping = 0.0F;
        bodyDef.angularVelocity = 0.0F;
        bodyDef.awake = true;
        bodyDef.bullet = true;
        bodyDef.fixedRotation = true;
        bodyDef.linearVelocity.set(0.0F, 0.0F);
        bodyDef.linearDamping = 0.0F;
        bodyDef.position.set(pos);
        bodyDef.allowSleep = false;

        bodyData = new ObjectData("cat");
        bodyData.owner = this;

        CircleShape circleShape = new CircleShape();
        // Radius 0.25 in physics units is 25 game units, the same 25 the states use when
        // offsetting the cat from a ledge or contact point.
        circleShape.setRadius(0.25F);

        fixtureDef = new FixtureDef();
        fixtureDef.friction = 0.2F;
        fixtureDef.density = 0.3F;
        fixtureDef.restitution = 0.0F;
        fixtureDef.shape = circleShape;

        // The body must exist before fixtures.get(0) is read further down, because createBody puts
        // bodyFixture at index 0 of fixtures.
        createBody(lab.level);

        // Atlas and texture creation is handed to the main thread; the runnable sets atlasLoaded
        // as its last step.
        GameUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                atlas = new TextureAtlas(Gdx.files.internal("player/cat/skeleton.atlas"));
                inactiveTexture = atlas.getRegions().first().getTexture();
                activeTexture = new Texture("player/cat/skeleton_tinted.png");
                atlasLoaded = true;
            }
        });

        // Blocks the calling thread, polling every 100 ms, until the runnable has finished, since
        // SkeletonBinary below needs the loaded atlas.
        while (atlasLoaded == false) {
            PlatformService.sleepThread(100);
        }

        SkeletonBinary skeletonDataBinary = new SkeletonBinary(atlas);
        skeletonDataBinary.setScale(0.2f);
        SkeletonData skeletonData = skeletonDataBinary.readSkeletonData((Gdx.files.internal("player/cat/skeleton.skel")));

        SpineAnimation spineAnimation = new SpineAnimation(this, atlas, skeletonData);
        owner = new SkeletonBoundingBox(this, spineAnimation);
        owner.skeleton.stateData.setMix("stand", "runFast", 0.005f);
        owner.skeleton.stateData.setMix("runFast", "stand", 0.01f);
        owner.skeleton.stateData.setMix("jump", "wallSlip", 0.001f);
        owner.skeleton.stateData.setMix("jump_inAir", "wallSlip", 0.001f);
        owner.skeleton.stateData.setMix("jump_land", "runSlow", 0.001f);

        this.cameraOffset = new Vector3(0, 25f);
        this.homePosition = new Vector3(cameraOffset);

        world = new Rectangle(position.x, position.y, 105.0F, 100.0F);
        fixtures.get(0).setUserData(bodyData);

        //init states
        replayFrame();

        //load sound assets
        soundPlayer = GameSound.load(1.0f, "audio/sound/pet/cat").ensureLoaded();
        // One flag per level index: entries 0 and 20 through 38 are true and all others false, so
        // levelIndex 25 starts the cat grounded and 39 does not.
        actionFlags = new boolean[]{
                true,   //0
                false,  //1
                false,  //2
                false,  //3
                false,  //4
                false,  //5
                false,  //6
                false,  //7
                false,  //8
                false,  //9
                false,  //10
                false,  //11
                false,  //12
                false,  //13
                false,  //14
                false,  //15
                false,  //16
                false,  //17
                false,  //18
                false,  //19
                true,   //20
                true,   //21
                true,   //22
                true,   //23
                true,   //24
                true,   //25
                true,   //26
                true,   //27
                true,   //28
                true,   //29
                true,   //30
                true,   //31
                true,   //32
                true,   //33
                true,   //34
                true,   //35
                true,   //36
                true,   //37
                true,   //38
                false,  //39
                false,  //40
                false   //41
        };
        // lab.area.levelIndex indexes the 42-entry table, so it must lie in 0..41 or an
        // ArrayIndexOutOfBoundsException is thrown.
        this.grounded = actionFlags[lab.area.levelIndex];
    }

    @Override
    public void onSpawn() {

    }

    /**
     * Rebuilds every state object and starts in the state held by idleState. Fields and classes
     * differ: summonState holds an IdleState and idleState holds a JumpState, and the other code
     * relies on that pairing. If building the death Action throws, the stack trace is printed and
     * deathState.anim keeps its earlier value.
     */
    private void replayFrame() {

        currentState = null;
        this.summonState = new IdleState(this);
        walkState = new CatWalkState(this);
        idleState = new JumpState(this);
        stickWallState = new StickWallState(this);
        grabEdgeState = new GrabEdgeState(this);
        pushBoxState = new PushBoxState(this);
        landOnEdgeState = new LandOnEdgeState(this);

        deathState = new RespawnState(this);
        deathState.deathAnim = PlatformService.computeHash("die");
        fallState = new StunState(this);

        Action deathAnim = null;
        try {
            deathAnim = new Action(0, lab, this, "{\"Cat\":\"died\"}");
            deathState.anim = deathAnim;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        setState(idleState);
    }

    /**
     * Creates a fresh body and its single fixture in the given world's Box2D world, both tagged
     * with bodyData. It clears the stored ground fixture and contact so grounded logic starts from
     * the air. dismissed is reset only when this cat is not the lab's current pet.
     */
    public void createBody(PhysicsManager world) {
        if (lab.pet != this) dismissed = false;
        petBody = world.world.createBody(bodyDef);
        petBody.setUserData(bodyData);
        bodyFixture = petBody.createFixture(fixtureDef);

        fixtures.clear();
        addFixture(bodyFixture);
        bodyFixture.setUserData(bodyData);

        groundFixture = null;
        contact = null;
    }

    @Override
    public void updatePet() {
        super.updatePet();
        // Reset after the base update so the onAnimate calls of the next frame rebuild tilt from
        // zero.
        tilt = 0;
    }

    @Override
    protected void updateGrounded() {
        if (currentState == stickWallState) {
            super.updateGrounded();
            return;
        }
        final int canStickWallStateId = 4;
        // Wall stick starts only from state id 4, which JumpState uses, with tilt exactly 90, and
        // not when the ground fixture's category bits equal 512.
        if (tilt == 90 && currentState.stateId != 31 && currentState.stateId == canStickWallStateId) {

            if (groundFixture.getFilterData().categoryBits != 512) setState(stickWallState);

        } else if (groundFixture != null) {
            // Touching ground moves the cat to the idle state (summonState) with no horizontal
            // input, or to walkState otherwise, unless it is already idle, walking or pushing.
            if (currentState != summonState && currentState != walkState && currentState != pushBoxState) {
                setState(moveX == 0 ? summonState : walkState);

            }
            airTime = 0;
        } else {
            // airTime counts updates without ground; after 21 in a row the cat enters the jump
            // state with active cleared, so JumpState.enter applies no impulse and the cat just
            // falls.
            airTime++;
            if (airTime > 20 && currentState != idleState) {
                idleState.active = false;
                setState(idleState);
            }
        }
    }

    @Override
    public void onAnimate(float rotation) {
        // Keeps the largest magnitude seen this frame; for example rotation -88 gives 88, then |88
        // - 90| = 2 < 3 snaps it to 90, while 86 stays 86.
        this.tilt = Math.max(tilt, Math.abs(rotation));
        if (Math.abs(tilt - 90) < 3) {
            tilt = 90;
        }
    }


}
