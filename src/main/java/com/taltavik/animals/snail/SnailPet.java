/*
 * A rideable snail pet made of three linked parts: a SnailBody chain for physics, a Spine skeleton
 * whose bones copy the chain's segment angles, and a kinematic shell. The shell trails the second
 * torso segment and carries the foot fixture the player can stand on. updatePet runs each frame in
 * a fixed order: it trims input toward a pending target, updates the body and then the MoveState,
 * updates the skeleton, copies angles to bones and steers the shell. moveTo rounds input to whole
 * steps and picks facing from the head and tail angles. summonOrDismiss swaps collision filters
 * and decides whether the player rides, and onLabReset ends a ride.
 */
package com.taltavik.animals.snail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.PhysicsBlock;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.controls.ProbeResult;
import com.taltavik.player.state.Pet;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.player.state.RespawnState;
import com.taltavik.player.state.StunState;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.PhysicsFactory;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SkeletonBoundingBox;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineAnimation;

public class SnailPet extends Pet implements QueryCallback {
    /**
     * Six skeleton bones, matched in order to the head, the four torso segments and the tail.
     */
    Bone[] bones;
    public Body shellBody;
    public Body pivotBody;
    public Fixture footFixture;
    public SnailBody snailBody;
    public boolean ridden;
    boolean atlasLoaded = false;
    /**
     * Set by setTarget and cleared at the end of each updatePet, so it affects only one frame.
     */
    PhysicsBlock pendingTarget;
    TextureAtlas atlas;
    ProbeResult effects;
    /**
     * Snapshot of position taken at the start of updatePet. getPosition returns it, pulled toward
     * spawnPoint while blendProgress is under 1.
     */
    private Vector3 renderPosition;
    /**
     * isClearAt fails when any overlapping fixture's category shares a bit with this mask.
     */
    private short fixtureMask;
    /**
     * Result flag for isClearAt. reportFixture clears it during the area query.
     */
    private boolean touchingGround;
    private int headDirection;
    private int tailDirection;

    public SnailPet(PlayerCharacter player) {
        super(player);
        name = "Snail";
        // The body is built before the skeleton, and the skeleton before currentState.enter, which
        // already sets an animation on owner.
        initBody(player.level);
        initSkeleton();
        soundPlayer = GameSound.load(1f, "audio/sound/pet/snail").ensureLoaded();
        summonState = currentState = new MoveState(this);
        deathState = new RespawnState(this);
        fallState = new StunState(this);
        deathState.deathAnim = MoveState.STAND_ID;
        currentState.enter(null);
        world = new Rectangle(player.position.x, player.position.y, 100, 50);
        effects = new ProbeResult();
        // One flag per level index; grounded takes the entry for the player's current area.
        actionFlags = new boolean[]{true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, true, true, true, true, true, true, true, true, true, true, false, false};
        grounded = actionFlags[player.area.levelIndex];
        fixtureMask = -66;
        renderPosition = new Vector3();
    }

    private void initSkeleton() {
        // The atlas creates textures, which libGDX must do on the main thread. This thread then
        // polls every 100 ms until the task sets atlasLoaded.
        GameUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                atlas = new TextureAtlas(Gdx.files.internal("player/snail/skeleton.atlas"));
                inactiveTexture = atlas.getRegions().first().getTexture();
                atlasLoaded = true;
            }
        });
        while (!atlasLoaded) {
            PlatformService.sleepThread(100);
        }
        SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
        // The skeleton is read at a quarter of its authored size.
        skeletonBinary.setScale(0.25f);
        final SkeletonData skeletonData = skeletonBinary.readSkeletonData(Gdx.files.internal("player/snail/skeleton.skel"));
        SpineAnimation animation = new SpineAnimation(this, atlas, skeletonData);
        owner = new SkeletonBoundingBox(this, animation);

        owner.update();

        cameraOffset = new Vector3(-30, 0);
        bones = new Bone[6];
        bones[0] = owner.skeleton.skeleton.findBone("bone");
        bones[1] = owner.skeleton.skeleton.findBone("bone2");
        bones[2] = owner.skeleton.skeleton.findBone("bone3");
        bones[3] = owner.skeleton.skeleton.findBone("bone4");
        bones[4] = owner.skeleton.skeleton.findBone("bone6");
        bones[5] = owner.skeleton.skeleton.findBone("bone8");
        // homePosition copies the (-30, 0) offset rather than sharing it.
        homePosition = new Vector3(cameraOffset);

        // All six transitions between stand, walk and walk_backward get a 0.005 s crossfade.
        owner.skeleton.setMix("stand", "walk", 0.005f);
        owner.skeleton.setMix("stand", "walk_backward", 0.005f);

        owner.skeleton.setMix("walk", "stand", 0.005f);
        owner.skeleton.setMix("walk", "walk_backward", 0.005f);
        owner.skeleton.setMix("walk_backward", "stand", 0.005f);
        owner.skeleton.setMix("walk_backward", "walk", 0.005f);
    }

    @Override
    public void updatePet() {
        renderPosition.set2D(position.x, position.y);
        if (pendingTarget != null) {
            // An axis whose input already points toward the target is zeroed. For example, a
            // target at x 5, a position at x 3 and moveX 1 give moveX 0.
            if (Math.signum(pendingTarget.position.x - position.x) == moveX) moveX = 0;
            if (Math.signum(pendingTarget.position.y - position.y) == moveY) moveY = 0;
        }

        // The body updates before the state, so a direction that MoveState sets reaches the
        // segments on the next frame.
        snailBody.update();
        currentState.update();

        // The skeleton updates at the position shifted by cameraOffset. The shift is undone
        // straight after, so position ends the frame unchanged.
        position.x += cameraOffset.x;
        position.y += cameraOffset.y;
        owner.update();
        position.x -= cameraOffset.x;
        position.y -= cameraOffset.y;

        //Transfer angles from body to bones
        float headAngle = -snailBody.head.angle2;
        // The first bone takes the head angle turned by 180 degrees, and each later bone takes its
        // segment's angle relative to the previous segment. With head angle2 at 10 and torso[0]
        // angle2 at 25, bone 0 gets -190 and bone 1 gets -15.
        bones[0].setRotation(-180 + headAngle);
        float torso0Angle = -snailBody.torso[0].angle2;
        bones[1].setRotation(-headAngle + torso0Angle);
        float torso1Angle = -snailBody.torso[1].angle2;
        bones[2].setRotation(-torso0Angle + torso1Angle);
        float torso2Angle = -snailBody.torso[2].angle2;
        bones[3].setRotation(-torso1Angle + torso2Angle);
        float torso3Angle = -snailBody.torso[3].angle2;
        bones[4].setRotation(-torso2Angle + torso3Angle);
        bones[5].setRotation(-torso3Angle + -snailBody.tail.angle2);
        // The copy keeps sub and scl below from changing the pivot body's position vector.
        Vector2 shellPos = pivotBody.getPosition().cpy();
        final float angle = -pivotBody.getAngle();
        // The pivot angle is converted from radians to degrees for the trig helpers. The shell's
        // target then sits 0.35 units back along that angle.
        float radians = RayProbe.normalizeAngle(angle * 57.29578f);
        shellPos.x -= GameUtils.cosDeg(radians) * 0.35f;
        shellPos.y -= GameUtils.sinDeg(radians) * 0.35f;
        // The kinematic shell gets a velocity of 50 times its remaining offset, so being 0.02
        // units away gives a speed of 1.0. The shell chases its target rather than jumping to it.
        shellBody.setLinearVelocity(shellPos.sub(shellBody.getPosition()).scl(50));
        pendingTarget = null;
        // Progress steps by 0.1 per update, so the blend in getPosition completes after ten
        // updates.
        if (blendProgress < 1) {
            blendProgress += 0.1f;
            blendProgress = blendProgress > 1 ? 1 : blendProgress;
        }
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 cameraOffset) {

        SpineAnimation.draw(spriteBatch, owner.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void onAnimate(float deltaTime) {

    }

    @Override
    public void setPosition(float x, float y) {

        snailBody.setPosition(x, y);
        position.x = x;
        position.y = y;
    }

    @Override
    public void onStart() {

        snailBody.onStart();
        left = snailBody.left;
        bottom = snailBody.bottom;
        right = snailBody.right;
        top = snailBody.top;
    }

    @Override
    public float getWeight() {
        return 0.1f;
    }

    @Override
    public void onSpawn() {
        // Straightens the chain and snaps the shell onto the pivot's pose. The foot's filter is
        // replaced by a fresh one in group 1 with Box2D's default category and mask.
        snailBody.resetSegments();
        Filter filter = new Filter();
        filter.groupIndex = 1;
        footFixture.setFilterData(filter);
        shellBody.setLinearVelocity(0, 0);
        shellBody.setTransform(pivotBody.getPosition(), pivotBody.getAngle());
    }

    @Override
    public void beginContact(Contact contact, Fixture from, Fixture to) {
    }

    @Override
    public boolean summonOrDismiss(Pet oldPet, boolean isDismiss) {
        // On dismiss, the reported position jumps to the player's position until the next update.
        if (isDismiss) renderPosition.set2D(lab.position.x, lab.position.y);
        boolean effectsReset = super.summonOrDismiss(oldPet, isDismiss);
        if (effectsReset) {
            // When super resets, the segments take the enemy category and mask with group 7, which
            // isWallFixture tests for. The foot takes the sensor filter.
            Filter filter = new Filter();
            filter.categoryBits = LevelManager.enemyFilter.categoryBits;
            filter.maskBits = LevelManager.enemyFilter.maskBits;
            filter.groupIndex = 7;
            snailBody.setFilter(filter);
            footFixture.setFilterData(LevelManager.sensorFilter);
            // Taking control while the player stands on the shell mounts it: the player rides.
            ridden = !isDismiss && lab.grabFixture == footFixture;
            if (ridden) lab.setState(lab.stateClimb);
        }
        return effectsReset;
    }

    @Override
    public Vector3 getPosition() {
        // While blendProgress is under 1, the returned point is pulled toward spawnPoint by lerp.
        // From 1 onward it is the snapshot unchanged.
        if (blendProgress < 1) {
            renderPosition.x = GameUtils.lerp(spawnPoint.x, renderPosition.x, blendProgress);
            renderPosition.y = GameUtils.lerp(spawnPoint.y, renderPosition.y, blendProgress);
        }
        return renderPosition;

    }

    public void initBody(PhysicsManager world) {
        // dismissed is cleared only when this snail is not the player's current pet.
        if (lab.pet != this) dismissed = false;
        // The snail appears 100 pixels to the right of the player.
        snailBody = new SnailBody(lab.level, this, lab.position.x + 100, lab.position.y);
        fixtures.clear();
        // Only the six segment body fixtures are registered. The extra head and tail fixtures and
        // the foot are not.
        addFixture(snailBody.head.bodyFixture);
        addFixture(snailBody.torso[0].bodyFixture);
        addFixture(snailBody.torso[1].bodyFixture);
        addFixture(snailBody.torso[2].bodyFixture);
        addFixture(snailBody.torso[3].bodyFixture);
        addFixture(snailBody.tail.bodyFixture);
        PolygonShape probeShape = new PolygonShape();
        // Half extents of 0.3 make the foot a 0.6 by 0.6 box centred on the shell.
        probeShape.setAsBox(0.3f, 0.3f);
        pivotBody = snailBody.torso[1].body;
        shellBody = PhysicsFactory.createBody(lab.level, "hardShell", BodyDef.BodyType.KinematicBody, 0, 0, 0, true, false, false, null,
                0, pivotBody.getPosition().cpy(), true, true, "", null);
        FixtureDef footFixtureDef = new FixtureDef();
        footFixtureDef.filter.categoryBits = 64;
        // With mask 0 the foot collides with nothing until summonOrDismiss or onSpawn replaces its
        // filter.
        footFixtureDef.filter.maskBits = 0;
        footFixtureDef.filter.groupIndex = 1;
        footFixtureDef.shape = probeShape;
        footFixture = shellBody.createFixture(footFixtureDef);
        // The shell reuses torso[1]'s ObjectData object, now owned by the pet and given a fresh
        // property map, so both bodies report the same data.
        ObjectData userData = (ObjectData) snailBody.torso[1].body.getUserData();
        userData.properties = new ObjectMap<>();
        userData.owner = this;
        shellBody.setUserData(userData);
        snailBody.setFilter(collisionFilter);
        // Through snailBody this is the head's vector, so the pet is located by its head.
        position = snailBody.position;
        groundFixture = null;
        contact = null;

    }

    @Override
    protected boolean isClearAt(Vector3 location) {
        // The result is true only when the base check passes and the query finds no fixture
        // matching fixtureMask.
        touchingGround = false;
        if (super.isClearAt(location)) {
            //query the fixtures overlapping the area around the location
            Rectangle rectangle = new Rectangle(location.x, location.y, 100, 50);
            touchingGround = true;
            lab.area.currentMap.world.QueryAABB(this, rectangle.left * 0.01f,
                    rectangle.top * 0.01f,
                    rectangle.right * 0.01f,
                    0.01f * rectangle.bottom);
        }

        return touchingGround;
    }

    @Override
    public void onLabReset(Pet oldPet, boolean isDismiss) {
        super.onLabReset(oldPet, isDismiss);
        snailBody.stopSegments();
        if (ridden) {
            // Leaving a ridden snail dismounts: the player is set 40 pixels up, back in the idle state.
            lab.setPosition(lab.position.x, lab.position.y - 40);
            lab.setState(lab.stateIdle);

        }
    }

    public void setTarget(PhysicsBlock target) {
        pendingTarget = target;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Falls back to summonState without calling enter.
        currentState = summonState;
    }

    @Override
    public boolean reportFixture(Fixture fixture) {
        // Returning false stops the query at the first blocking fixture; returning true keeps it
        // going.
        if ((fixture.getFilterData().categoryBits & fixtureMask) != 0) {
            touchingGround = false;
            return false;
        }
        return true;
    }

    @Override
    public boolean moveTo(float x, float y) {

        if (super.moveTo(x, y)) {
            // Input is rounded to whole steps: a size above 0.7 becomes ±1 and anything else
            // becomes 0, so (0.8, -0.3) becomes (1, 0).
            moveX = Math.abs(moveX) > 0.7 ? Math.signum(moveX) : 0;
            moveY = Math.abs(moveY) > 0.7 ? Math.signum(moveY) : 0;
            if (moveX == 0 && moveY == 0) facing = 0;
            else facing = computeDirection(moveX, moveY);
            return true;
        }
        // A refused move clears facing, so MoveState shows the stand pose.
        facing = 0;
        return false;
    }

    // 1 crawls forward, -1 crawls backward, 0 stands still
    private int computeDirection(float x, float y) {
        int horizontalDirection = 0;
        int verticalDirection = 0;
        // Head and tail angles become codes: 2 near 0°, 4 beyond ±135°, 3 above 45 up to 135, and
        // 1 for the same range below 0. Input becomes 2 for +x, 4 for -x, 1 for +y and 3 for -y.
        headDirection = angleToDirection(snailBody.head.angle2);
        tailDirection = angleToDirection(snailBody.tail.angle2);
        if (x != 0) horizontalDirection = x > 0 ? 2 : 4;
        if (y != 0) verticalDirection = y > 0 ? 1 : 3;

        // When head and tail share a code, input only along the other axis returns 0. Head and
        // tail both at 10° with input (0, 1) stand still.
        if (headDirection == tailDirection) {
            if ((y == 0 && (headDirection == 1 || headDirection == 3)) || (x == 0 && (headDirection == 2 || headDirection == 4)))
                return 0;
        }

        // Any match between a head or tail code and an input code crawls forward; otherwise the
        // snail crawls backward. Both at 10° with input (1, 0) gives 1, and with (-1, 0) gives -1.
        if (headDirection == horizontalDirection || headDirection == verticalDirection || tailDirection == horizontalDirection || tailDirection == verticalDirection)
            return 1;
        return -1;

    }


    // maps an angle in degrees to one of the four directions 1-4
    private int angleToDirection(float angle) {
        angle = RayProbe.normalizeAngle(angle);
        if (angle < 0) {
            if (Math.abs(angle) > 135) return 4;
            return Math.abs(angle) > 45 ? 1 : 2;
        } else {
            if (Math.abs(angle) > 135) return 4;
            return Math.abs(angle) > 45 ? 3 : 2;

        }

    }

    public void replayFrame() {
        // Shows the joe attachment in the joe slot. hideJoe clears that slot by passing null.
        owner.skeleton.skeleton.setAttachment("joe", "joe");

    }

    public void hideJoe() {
        owner.skeleton.skeleton.setAttachment("joe", null);
    }

    public boolean isWallFixture(Fixture fixture) {
        // Group 7 is the group summonOrDismiss gives the segment fixtures.
        return fixture.getFilterData().groupIndex == 7;
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse, Fixture myFixture, Fixture otherFixture) {
        // Only a dismissed snail can die here. It goes to deathState when hit by a dynamic or
        // kinematic body with an impulse above 0.02, while its own fixture moves faster than 0.2
        // vertically at the first contact point.
        if (dismissed) {
            float normalImpulse = impulse.getNormalImpulses()[0];
            if (otherFixture.getBody().getType() != BodyDef.BodyType.StaticBody && normalImpulse > 0.02) {//static body has Infinite mass
                Fixture whoHit = myFixture;
                if (Math.abs(whoHit.getBody().getLinearVelocityFromWorldPoint(contact.getWorldManifold().getPoints()[0]).y) > 0.2f) {
                    setState(deathState);
                }

            }
        }
    }
}
