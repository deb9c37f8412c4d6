/*
 * Draws a beam between two points, given relative to its position, that shocks what it touches
 * while on. Construction builds a rotated quad from the two points, a textured mesh on the same
 * vertices and a looping sound, and reads the on and off times and the start state from
 * properties. Each update moves and spins the quad when a velocity or spin is set and runs the
 * on/off timers. It also picks a random frame from the texture and, while on, casts a ray along
 * each long edge and queues the shock action for the first object hit. accepts lets other actions
 * switch the beam on or off.
 */
package com.taltavik.customprops;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.controls.Activatable;
import com.taltavik.controls.FadingSound;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.controls.ProbeResult;
import com.taltavik.actions.Action;
import com.taltavik.actions.ActionManager;
import com.taltavik.animals.snail.SnailPet;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.TexturedPolygon;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

import java.util.Random;

import org.json.JSONObject;

public class ElectricBeam extends GameObject implements Activatable {

    /**
     * Shared by every beam and loaded by the first constructor to run after loadAssets clears
     * them.
     */
    static TextureSprite beamTexture;
    static TextureSprite electrodeTexture;
    /**
     * Half the beam's width in pixels, on each side of its axis.
     */
    public static int halfWidth = 10;

    float spinSpeed;
    float electrodeOffset, beamLength, startDistance, endDistance;
    Polygon polygon;
    Action activation;
    private int onTime, onTimer, offTime, offTimer;
    PhysicsManager level;
    TexturedPolygon beamMesh;
    Random random;
    float uvStep, uvScale;
    ProbeResult probe;
    boolean isOn;
    boolean startsOn;
    private static GameSound beamSound;
    public static void loadAssets() {
        beamSound = GameSound.load(1f, "audio/sound/electricBeam").ensureLoaded();
        beamTexture = null;
        electrodeTexture = null;
    }
    public ElectricBeam(String name, Vector3 position, final Vector3 point1, final Vector3 point2, ObjectMap<String, String> props, PhysicsManager level) {
        layer = 15;
        this.name = name;
        this.position = position;
        if (beamTexture == null) {
            beamTexture = new TextureSprite("customProps/electricBeam/texture.tex");
            beamTexture.setWrap(1, 1);
            electrodeTexture = new TextureSprite("customProps/electricBeam/electrode.png", level.packer);
        }
        // Half the electrode width, used as its draw origin.
        electrodeOffset = electrodeTexture.getWidth() / 2;
        beamLength = GameUtils.distance(point1, point2);
        float x1 = point1.x + position.x;
        float y1 = point1.y + position.y;
        float x2 = point2.x + position.x;
        float y2 = point2.y + position.y;
        left = Math.min(x1, x2);
        bottom = Math.min(y1, y2);
        right = Math.max(x1, x2);
        top = Math.max(y1, y2);
        // In degrees; the quad runs along its local y axis, so 90 is added to the angle between
        // the points.
        angle = (float) GameUtils.angleBetween(point1, point2) + 90;
        startDistance = GameUtils.distance(new Vector3(0, 0), point1);
        endDistance = GameUtils.distance(new Vector3(0, 0), point2);
        // A rectangle 2 * halfWidth wide, running from -startDistance to endDistance on local y;
        // vertex pairs 0 and 2 form the end, and 4 and 6 the start.
        float[] vertices = {halfWidth, endDistance, -halfWidth, endDistance, halfWidth, -startDistance, -halfWidth, -startDistance};
        polygon = new Polygon(vertices);
        polygon.setPosition(position.x, position.y);
        polygon.setRotation(-angle);
        try {
            // On a parse failure the stack trace is printed and activation stays null.
            activation = new Action(0, level.getObject("Player"), this, new JSONObject("{\"Player\":\"shock\"}"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default of -1 never counts down, since the timers run only above 0.
        onTime = Integer.parseInt(props.getOrDefault("onTime", "-1"));
        onTimer = onTime;
        offTime = Integer.parseInt(props.getOrDefault("offTime", "-1"));
        offTimer = offTime;
        this.level = level;
        // Four vertices of five floats each (x, y, colour, u, v) make two triangles; u and v are
        // set on every update.
        beamMesh = new TexturedPolygon(new float[]{
                vertices[0], vertices[1], Color.toFloatBits(255, 255, 255, 255), 0f, 0f,
                vertices[4], vertices[5], Color.toFloatBits(255, 255, 255, 255), 0f, 0f,
                vertices[6], vertices[7], Color.toFloatBits(255, 255, 255, 255), 0f, 0f,
                vertices[2], vertices[3], Color.toFloatBits(255, 255, 255, 255), 0f, 0f

        }, new short[]{0, 1, 2, 0, 2, 3}, beamTexture);

        random = new Random();
        uvStep = 1 / 7f;
        // V repeats along the beam: a length of 300 over a texture height of 150 gives 2, doubled
        // to 4.
        uvScale = beamLength / beamTexture.getHeight();
        uvScale *= 2;
        probe = new ProbeResult();
        startsOn = isOn = Boolean.parseBoolean(props.getOrDefault("isOn", "true"));
        // The two sounds differ only in their last two flags, chosen by whether the beam lies
        // within about 54.7 degrees of horizontal, where the absolute tangent is below 1.41.
        toggleAnimation = Math.abs(Math.tan(angle * 0.017453292f)) < 1.41 ?
                new FadingSound(this, beamSound, 1280, false, true) :
                new FadingSound(this, beamSound, 1280, true, false);
        setOn(isOn);
        // A "w,h" boundingBox property replaces the edges taken from the end points with a box
        // centred on position, with the halves rounded down by integer division.
        if (props.containsKey("boundingBox")) {
            String[] bounds = props.get("boundingBox").split(",");
            int w = Integer.parseInt(bounds[0]);
            int h = Integer.parseInt(bounds[1]);
            left = position.x - w / 2;
            bottom = position.y - h / 2;
            right = position.x + w / 2;
            top = position.y + h / 2;
        }
        saveState();
    }

    FadingSound toggleAnimation;

    @Override
    public void onRemove() {
        toggleAnimation.update();
    }

    @Override
    public void update() {
        // A null velocity means no motion, so the quad is moved only when a velocity is set.
        if (velocity != null || spinSpeed != 0) {
            if (velocity != null) {
                position.x += velocity.x;
                position.y += velocity.y;
                polygon.setPosition(position.x, position.y);
            }
            angle += spinSpeed;
            polygon.setRotation(-angle);
        }
        if (isOn && onTimer > 0) {
            // Timers lose 17 per update: an onTime of 1000 runs out on the 59th update, since 58
            // steps leave 14.
            onTimer -= 17;
            if (onTimer <= 0) {
                setOn(false);
                onTimer = onTime;
            }
        } else if (!isOn && offTimer > 0) {
            offTimer -= 17;
            if (offTimer <= 0) {
                setOn(true);
                offTimer = offTime;
            }
        }
        // Pick one of the seven beam frames in the texture
        int leftUV = random.nextInt(7);
        // Each frame is 1/7 wide: frame 3 spans u from 3/7 to 4/7, and v runs from 0 to uvScale
        // down the beam.
        beamMesh.setU(0, leftUV * uvStep);
        beamMesh.setV(0, 0f);
        beamMesh.setU(1, leftUV * uvStep);
        beamMesh.setV(1, uvScale);
        beamMesh.setU(2, (leftUV + 1) * uvStep);
        beamMesh.setV(2, uvScale);
        beamMesh.setU(3, (leftUV + 1) * uvStep);
        beamMesh.setV(3, 0f);
        if (isOn) {
            float[] vertices = polygon.getTransformedVertices();
            probe.reset();
            // Pixel vertices are scaled to metres. The first ray runs down one long edge; the
            // second runs up the other, and only when the first hit nothing usable.
            level.world.rayCast(probe, vertices[0] * 0.01f, vertices[1] * 0.01f, vertices[4] * 0.01f, vertices[5] * 0.01f);
            if (!hitObject(probe.fixture)) {
                probe.reset();
                level.world.rayCast(probe, vertices[6] * 0.01f, vertices[7] * 0.01f, vertices[2] * 0.01f, vertices[3] * 0.01f);
                hitObject(probe.fixture);
            }
        }
    }

    @Override
    protected void postUpdate() {
        super.postUpdate();
        update();
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        if (isOn) {
            beamMesh.draw(spriteBatch, position.x - cameraPosition.x, position.y - cameraPosition.y, 0f, angle, 1f, 1f, 255, 255, 255, 255);
        }
        // Electrode offsets sit 4 pixels past each end along the beam angle. Electrodes are drawn
        // whether the beam is on or off, and the start electrode is mirrored by a y scale of -1.
        float x2 = (startDistance + 4) * GameUtils.cosDeg(angle);
        float y2 = (startDistance + 4) * GameUtils.sinDeg(angle);
        float x1 = (endDistance + 4) * GameUtils.cosDeg(angle);
        float y1 = (endDistance + 4) * GameUtils.sinDeg(angle);
        TextureSprite.draw(spriteBatch, electrodeTexture, position.x - cameraPosition.x - x2 - electrodeOffset, position.y - cameraPosition.y - y2, electrodeOffset, 0f, angle - 180, 1f, -1f);
        TextureSprite.draw(spriteBatch, electrodeTexture, position.x - cameraPosition.x + x1 - electrodeOffset, position.y - cameraPosition.y + y1, electrodeOffset, 0f, angle - 180, 1f, 1f);
    }

    private void setOn(boolean on) {
        this.isOn = on;
        if (isOn) {
            toggleAnimation.play(1f, true);
        } else {
            toggleAnimation.stop(true);
        }
    }

    private boolean hitObject(Fixture fixture) {
        // A fixture with no actor, or one belonging to a SnailPet, is not shocked; otherwise the
        // single shared activation is retargeted and queued.
        PhysicsActor object = level.gameLevel.scene.getEntityForFixture(fixture);
        if (object != null && !(object instanceof SnailPet)) {
            activation.target = object;
            ActionManager.enqueue(activation);
            return true;
        }
        return false;
    }

    @Override
    public void beginContact(Contact contact, Fixture fixtureA, Fixture fixtureB) {
    }

    @Override
    public float getX() {
        return position.x;
    }

    @Override
    public float getY() {
        return position.y;
    }

    @Override
    public void setAngle(float degrees) {
        this.angle = degrees;
    }

    @Override
    public void setVelocity(float vX, float vY) {
        // A zero velocity is stored as null so that update skips the move.
        if (vX == 0 && vY == 0) {
            velocity = null;
        } else {
            velocity = new Vector3(vX, vY);
        }
    }

    @Override
    public void setAngularSpeed(float degrees) {
        this.spinSpeed = degrees;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void setPaused(boolean visible) {

    }

    @Override
    public boolean accepts(Action action) {
        // Any action with parameters is consumed, but only an "activate" entry switches the beam.
        if (action.parameters != null) {
            if (action.parameters.has("activate")) {
                setOn(action.parameters.optBoolean("activate"));
            }
            return true;
        } else {
            return super.accepts(action);
        }
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // Resets to the start state from the properties and plays or stops the sound to match.
        setOn(startsOn);
    }

    @Override
    public void lateUpdate(PhysicsManager maps) {
        super.lateUpdate(maps);
        if (toggleAnimation != null)
            toggleAnimation.stop(false);
    }
}
