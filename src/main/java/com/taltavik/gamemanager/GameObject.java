/*
 * Base class for scene objects. Each instance gets a sequential id, a transform, bounds, a tint
 * and a map of cinematic timelines keyed by animation id. step drives one frame: animated objects
 * run preUpdate, the current timeline and postUpdate, while the rest follow their attachment owner
 * and then run the subclass's update. saveState and restoreState snapshot and restore position,
 * angle and scale, so restoreState gives meaningful values only after saveState. Most other
 * methods are empty hooks for physics contacts, animation events and messages.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.taltavik.debug.Logger;
import com.taltavik.actions.Action;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.cinematic.CinematicTimeline;
import com.taltavik.gamemanager.cinematic.Keyframe;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.tween.KeyframeTween;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.Screen;

public abstract class GameObject implements Screen {
   /**
    * Shared by all subclasses; ids are handed out in construction order, starting at 0.
    */
   private static int instanceCounter = 0;
   public boolean visible;
   protected CinematicTimeline animator;
   public boolean isAnimated;
   public ObjectMap<String, String> properties;
   public boolean dead;
   public boolean hidden;
   public Attachment attachment;
   protected float savedX;
   protected float savedY;
   protected float savedAngle;
   protected float savedScaleX;
   protected float savedScaleY;
   public float left;
   public float right;
   public float top;
   public float bottom;
   public int layer;
   public String name;
   /**
    * position is not created here; subclasses must assign it before saveState, setPosition or
    * attachment following, which all dereference it.
    */
   public Vector3 position;
   public Vector3 velocity;
   public float scaleX = 1.0F;
   public float scaleY = 1.0F;
   public float alpha = 1.0F;
   public float angle = 0.0F;
   public final int id;
   public ObjectMap<Integer, CinematicTimeline> animatorMap;
   public Vector3 rgbTint;
   public Vector3 offset;
   public Color color;

   public GameObject() {
      this.id = instanceCounter++;
      this.animatorMap = new ObjectMap();
      this.rgbTint = new Vector3(1.0F, 1.0F, 1.0F);
      this.offset = new Vector3();
      this.color = new Color(1.0F, 1.0F, 1.0F, 1.0F);
   }

   public void saveState() {
      // position is read without the null check that restoreState makes.
      this.savedX = this.position.x;
      this.savedY = this.position.y;
      this.savedAngle = this.angle;
      this.savedScaleX = this.scaleX;
      this.savedScaleY = this.scaleY;
   }

   public void update(PhysicsManager collisionSystem) {
   }

   public void lateUpdate(PhysicsManager collisionSystem) {
   }

   public void drawDebug(PolygonSpriteBatch spriteBatch, Vector3 offset) {
   }

   public void onStart() {
   }

   public void draw(PolygonSpriteBatch spriteBatch) {
   }

   @Override
   public String toString() {
      return "[" + this.getClass().getSimpleName() + " :: " + this.name + "]";
   }

   public void restoreState() {
      Logger.log("Resetting " + this.name);
      if(null != this.position) {
         this.position.x = this.savedX;
         this.position.y = this.savedY;
      }

      this.angle = this.savedAngle;
      this.scaleX = this.savedScaleX;
      this.scaleY = this.savedScaleY;
      if(null != this.animator) {
         // Also sets the current timeline back to forward direction, so an animation reversed by
         // stopAnimation plays forward again.
         this.animator.direction = 1;
      }

   }

   public void beginContact(Contact factory, Fixture other, Fixture self) {
   }

   public void endContact(Contact factory, Fixture other, Fixture self) {
   }

   public void postSolve(Contact object, ContactImpulse info, Fixture other, Fixture self) {
   }

   public boolean accepts(Action stimulus) {
      return true;
   }

   @Override
   public void onAnimationFinished(int frame) {
   }

   @Override
   public void onAnimationEvent(int track, float time, String value) {
   }

   /**
    * The timeline is bound to this actor and stored under value; playAnimation later looks it up
    * by the Cinematic's id, so the two must match.
    */
   public void addAnimator(int value, CinematicTimeline timeline) {
      timeline.setActor(this);
      this.animatorMap.put(Integer.valueOf(value), timeline);
   }

   public int getId() {
      return this.id;
   }

   /**
    * Exactly one path runs per call: animated objects skip attachment following and update
    * entirely.
    */
   public final void step() {
      if(this.isAnimated) {
         this.preUpdate();
         this.updateAnimator();
         this.postUpdate();
      } else {
         this.updateAttachment();
         this.update();
      }

   }

   /**
    * Returns true whenever an attachment with an owner exists, whether or not any offset was
    * applied.
    */
   protected boolean updateAttachment() {
      boolean boo = false;
      if(this.attachment != null && this.attachment.owner != null) {
         boo = true;
         if(this.attachment.angleOffset != null) {
            // Only the z component of angleOffset is used, added to the owner's angle.
            this.setAngle(this.attachment.owner.angle + this.attachment.angleOffset.z);
            if(this.attachment.offset != null) {
               // Rotate the attachment offset around the owner by the current angle
               float degreeSin = GameUtils.rotateX(-this.attachment.offset.x, -this.attachment.offset.y, 0.0F, 0.0F, this.angle);
               float degreeCos = GameUtils.rotateY(-this.attachment.offset.x, -this.attachment.offset.y, 0.0F, 0.0F, this.angle);
               // The position is owner position + offset + the negated offset rotated by the new
               // angle around the origin through GameUtils.rotateX/rotateY.
               this.setPosition(degreeSin + (this.attachment.owner.position.x + this.attachment.offset.x), degreeCos + (this.attachment.owner.position.y + this.attachment.offset.y));
            }
         } else if(this.attachment.offset != null) {
            // Without angleOffset the object is only translated by offset, and its angle is left
            // unchanged.
            this.setPosition(this.attachment.owner.position.x + this.attachment.offset.x, this.attachment.owner.position.y + this.attachment.offset.y);
         }
      }

      return boo;
   }

   protected void postUpdate() {
   }

   protected void preUpdate() {
   }

   public final void updateAnimator() {
      // Requires a timeline chosen by playAnimation; animator is null until then.
      this.animator.step();
   }

   public void playAnimation(Cinematic animation) {
      // The timeline must have been registered through addAnimator under animation.getId(); it is
      // rewound before onAnimationStart runs.
      this.animator = this.animatorMap.get(Integer.valueOf(animation.getId()));
      this.animator.rewind();
      this.onAnimationStart(animation);
   }

   public void onAnimationStart(Cinematic animation) {
   }

   public void onAnimationEnd(Cinematic animation) {
   }

   public void handleMessage(String message, String[] params) {
   }

   public final void stopAnimation(Cinematic animation) {
      // Reverses the current timeline instead of halting it; the argument is not used.
      this.animator.reverse();
   }

   public float getScaleX() {
      return this.scaleX;
   }

   public float getScaleY() {
      return this.scaleY;
   }

   /**
    * The second argument becomes scaleY despite its name.
    */
   public void setScale(float scale, float angle) {
      this.scaleX = scale;
      this.scaleY = angle;
   }

   /**
    * Returns null by default, meaning no colliders.
    */
   public TexturedPolygon[] getColliders() {
      return null;
   }

   public boolean intersects(Rectangle box) {
      return this.left < box.right && this.right > box.left && this.bottom < box.bottom && this.top > box.top;
   }

   public void setPosition(float x, float y) {
      this.position.x = x;
      this.position.y = y;
   }

   public void setAngle(float angle) {
      this.angle = angle;
   }

   public void onHit(KeyframeTween keyFrame, Keyframe prevFrame, Keyframe nextFrame) {
   }

   public abstract void update();

   public abstract void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 offset);

   /**
    * Delegates to the subclass's drawWithOffset.
    */
   public void draw(PolygonSpriteBatch spriteBatch, Vector3 offset) {
      this.drawWithOffset(spriteBatch, offset);
   }

   public void onRemove() {
   }
}
