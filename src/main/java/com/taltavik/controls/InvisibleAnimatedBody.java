/*
 * Links a Box2D body to keyframe- or action-driven motion for an object that draws nothing. Motion
 * is expressed as body velocities. onHit turns each keyframe segment into a linear velocity or a
 * spin, accepts does the same for actions carrying a frame count, and postUpdate pushes both to
 * the body while moving is set. When not moving, update holds the body still and derives velocity
 * from the position change since the last frame, using a bodyless ghost copy. Positions are in
 * pixels and the body in meters, at 100 pixels per meter.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.actions.Action;
import com.taltavik.customprops.CollidableObject;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.Keyframe;
import com.taltavik.gamemanager.tween.KeyframeTween;
import com.taltavik.gamemanager.tween.PositionTween;
import com.taltavik.gamemanager.tween.VerticalTween;
import com.taltavik.platform.ObjectMap;

public class InvisibleAnimatedBody extends CollidableObject implements Activatable {

    public InvisibleAnimatedBody(String name, float[] xywh, Body body, ObjectMap<String, String> props) {
        super("InvisibleAnimatedFreeBody");
        this.layer = 10;
        this.name = name;
        position = new Vector3(xywh[0], xywh[1], xywh[2]);
        velocity = new Vector3();

        // The body's user data must be an ObjectData; it is pointed back at this object so code
        // holding the body can reach it.
        this.body = body;
        ((ObjectData)body.getUserData()).owner = this;
        // Unless the map sets customFilter, every fixture gets the hazard filter and no bounce.
        // LevelManager.initFilters must have run first, since hazardFilter is created there.
        if(!props.containsKey("customFilter"))
            for(Fixture f: body.getFixtureList()){
                f.setFilterData(LevelManager.hazardFilter);
                f.setRestitution(0.0F);
            }

        saveState();
    }

    // Holds the previous position so that animated movement can be turned into body velocity.
    GameObject ghostBody;
    /**
     * Angular velocity handed to the body, already in radians and with Box2D's sign.
     */
    float spin;
    /**
     * Set when a setter has given nonzero motion. It selects between postUpdate driving the body
     * and update holding it still.
     */
    boolean moving;

    @Override
    public void update(){

        if(moving)
            postUpdate();
        else {
            // The first still frame only creates the ghost, so velocity is left unchanged for that
            // frame.
            if(ghostBody == null){
                ghostBody = new InvisibleAnimatedBody();
                ghostBody.position = new Vector3(position);
                ghostBody.angle = 0.0F;
            }else{
                // Velocity becomes the position change since the previous frame, in pixels per
                // frame; moving from x 200 to 203 gives velocity.x 3.
                velocity.x = position.x - ghostBody.position.x;
                velocity.y = position.y - ghostBody.position.y;
            }
            body.setLinearVelocity(0.0F, 0.0F);
            body.setAngularVelocity(0.0F);
            // The held body's rotation is read back as degrees with the sign flipped, mirroring
            // the conversion in restoreState.
            angle = -body.getAngle() * 57.29578F;
            ghostBody.position.x = position.x;
            ghostBody.position.y = position.y;
        }
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch g, Vector3 offset) {

    }

    @Override
    protected void postUpdate() {
        super.postUpdate();
        // Applies the velocity and spin set by onHit, accepts or the setters after the base
        // update.
        body.setLinearVelocity(velocity.x, velocity.y);
        body.setAngularVelocity(spin);
    }

    /**
     * Snapshots position and angle into the ghost before the base step. ghostBody must already
     * exist, which onAnimationStart or the first still update ensures.
     */
    @Override
    protected void preUpdate(){
        super.preUpdate();
        ghostBody.position.x = position.x;
        ghostBody.position.y = position.y;
        ghostBody.angle = angle;
    }

    /**
     * Each cinematic starts with a fresh ghost at the current position and angle zero.
     */
    @Override
    public void onAnimationStart(Cinematic c){
        ghostBody = new InvisibleAnimatedBody();
        ghostBody.position = new Vector3(position);
        ghostBody.angle = 0.0F;
    }


    /**
     * Nothing steps the body once its cinematic ends (the level steps only what is in view), so it
     * stops here, where its last position keyframe puts it.
     */
    @Override
    public void onAnimationEnd(Cinematic c) {
        // Only PositionTween tracks place the body; if there are several, the last one's current
        // keyframe wins.
        for (int i = 0; i < animator.tracks.size(); i++) {
            if (animator.tracks.get(i) instanceof PositionTween)
                setPosition(animator.tracks.get(i).currentKeyframe.x, animator.tracks.get(i).currentKeyframe.y);
        }
        velocity.x = velocity.y = spin = 0.0F;
        body.setLinearVelocity(0.0F, 0.0F);
        body.setAngularVelocity(0.0F);
    }

    @Override
    public void onHit(KeyframeTween t, Keyframe s, Keyframe d) {
        if(t instanceof PositionTween){
            // Velocity is the keyframe delta over the time between them. abs makes the direction
            // depend only on the positions, even if the keyframes come in reverse time order.
            velocity.x = (d.x - s.x)/Math.abs(d.time - s.time);
            velocity.y = (d.y - s.y)/Math.abs(d.time - s.time);

            // Then it is scaled by 120 and by 0.01 for pixels to meters: 60 px over one time unit
            // becomes 72.
            velocity.x = velocity.x * 120 * 0.01F;
            velocity.y = velocity.y * 120 * 0.01F;
        }else if(t instanceof VerticalTween){
            // The z delta is converted with the degrees-to-radians factor, so it is handled as an
            // angle. Its rate is scaled by 120 and negated for Box2D.
            spin = (d.z - s.z)/Math.abs(d.time - s.time);
            spin = -spin * 120 * 0.017453292F;
        }
    }

    @Override
    public void restoreState(){
        super.restoreState();
        // Pixels are converted to meters with 0.01, and degrees to radians, negated back to the
        // Box2D rotation direction.
        body.setTransform(position.x * 0.01F, position.y * 0.01F, -angle * 0.017453292F);
        body.setLinearVelocity(0.0F, 0.0F);
        body.setAwake(true);
        spin = 0.0F;
        moving = false;
    }

    @Override
    public void setVelocity(float x, float y) {
        // Scaling by 0.59999996 turns (10, 0) into about (6, 0). Gravity is switched off for the
        // body, and moving is set only for a nonzero vector.
        x *= 0.59999996F;
        y *= 0.59999996F;
        body.setGravityScale(0.0F);
        body.setLinearVelocity(x, y);
        velocity.x = x;
        velocity.y = y;
        moving = x != 0.0F || y != 0.0F;
    }

    @Override
    public boolean accepts(Action action) {
        // Example: frames 60 with dx 120 gives 2 px per frame, then 2 × 120 × 0.01 = 2.4. Any
        // exception is printed and swallowed, so the base class still sees the action.
        try {
            // Only an action with a frame count sets the velocity; others leave it as it is.
            int frames = action.parameters == null ? 0 : action.parameters.optInt("frames");
            if (frames != 0) {
                float x = (float)action.parameters.optDouble("dx", 0.0D);
                float y = (float)action.parameters.optDouble("dy", 0.0D);
                velocity.x = x / (float)frames;
                velocity.y = y / (float)frames;
                velocity.x = velocity.x * 120.0F * 0.01F;
                velocity.y = velocity.y * 120.0F * 0.01F;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.accepts(action);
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
    public void setPosition(float x, float y) {
        super.setPosition(x, y);

        // Keeps the body's rotation and moves it to the pixel position scaled to meters.
        this.body.setTransform(x * 0.01F, y * 0.01F, this.body.getAngle());
    }

    @Override
    public void setAngle(float degrees) {
        // Only the body turns; the angle field changes when update or onRemove reads it back.
        this.body.setTransform(this.body.getPosition(), -degrees * 0.017453292F);
    }

    @Override
    public void setAngularSpeed(float time){
        // time × 40 is in degrees and is stored as radians with Box2D's sign; time 1 gives 40
        // degrees, about -0.698.
        float spin = time * 40;
        this.spin = -spin * 0.017453292F;

        // The local degree value is tested, and it is nonzero exactly when time is.
        moving = (this.velocity.x != 0.0F) || (this.velocity.y != 0.0F) || (spin != 0.0F);
        body.setAngularVelocity(this.spin);
    }

    @Override
    public float getAngle(){
        return angle;
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void setPaused(boolean pause){

    }

    @Override
    public void onRemove(){
        super.onRemove();

        // Copies the body's final transform back into pixels and degrees after the base removal.
        position.x = body.getPosition().x * 100.0F;
        position.y = body.getPosition().y * 100.0F;
        angle = -body.getAngle() * 57.29578F;
    }

    /**
     * Bodyless instance, used here only as the ghost position holder.
     */
    protected InvisibleAnimatedBody(){

    }
}
