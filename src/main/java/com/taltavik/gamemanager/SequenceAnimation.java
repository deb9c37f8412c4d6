/*
 * Frame animation that steps through arrays of sprite sheets, timing each frame with the system
 * clock in milliseconds. setVertices appends an animation, and setAnimation picks one and resets
 * its timing. update advances one frame once the current frame's duration has passed. It counts
 * finished loops down in attachmentIndex and notifies the owner after the last loop.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.SpriteSheet;

public class SequenceAnimation extends SkeletonPart {
   public int[][] frameDurations = new int[1][];
   public long frameStart;

   public SequenceAnimation(GameObject owner) {
      this.vertices = new SpriteSheet[1][];
      this.frameStart = System.currentTimeMillis();
      // A loop count of -1 only moves further below 0 as it is decremented, so by default the
      // animation keeps looping.
      this.attachmentIndex = -1;
      this.owner = owner;
   }

   @Override
   public void setVertices(SpriteSheet[] vertices, int frameDuration) {
      // The first call fills the initial empty slot; later calls grow both arrays by one so their
      // indices stay aligned.
      if(this.vertices[this.vertices.length - 1] != null) {
         this.vertices = GameUtils.grow(this.vertices, 1);
         this.frameDurations = GameUtils.grow(this.frameDurations, 1);
      }

      this.vertices[this.vertices.length - 1] = vertices;
      int[] durations = new int[vertices.length];

      for(int i = 0; i < vertices.length; ++i) {
         // Integer division: 1000 ms over 3 frames gives 333 ms each, and the remainder is
         // dropped.
         durations[i] = frameDuration / vertices.length;
      }

      this.frameDurations[this.frameDurations.length - 1] = durations;
   }

   @Override
   public void setAnimation(int animationIndex, boolean restart, int loopCount) {
      // Timing resets when the animation changes or when restart is true; otherwise the current
      // frame and loop count are kept.
      if(this.animIndex == animationIndex && restart || this.animIndex != animationIndex) {
         this.slot = 0;
         this.attachmentIndex = loopCount;
         this.frameStart = System.currentTimeMillis();
      }

      this.animIndex = animationIndex;
   }

   @Override
   public void update() {
      // A loop count of 0 freezes the animation on its current frame.
      if(this.attachmentIndex != 0) {
         long currentFrameDuration = System.currentTimeMillis();
         // A duration of -1 holds the frame indefinitely; at most one frame advances per call,
         // even when several durations have elapsed.
         if((long)this.frameDurations[this.animIndex][this.slot] != -1L && currentFrameDuration - this.frameStart > (long)this.frameDurations[this.animIndex][this.slot]) {
            ++this.slot;
            this.frameStart = currentFrameDuration;
            if(this.slot >= this.vertices[this.animIndex].length) {
               this.slot = 0;
               --this.attachmentIndex;
               // onAnimationFinished fires once when the last loop ends, passing the animation index, not a
               // frame number.
               if(this.owner != null && this.attachmentIndex == 0) {
                  this.owner.onAnimationFinished(this.animIndex);
               }
            }
         }

      }
   }
}
