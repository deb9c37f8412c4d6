/*
 * Holds the position and angle offsets that tie an object to its owner.
 */
package com.taltavik.gamemanager;

public class Attachment {
   public Vector3 offset;
   public Vector3 angleOffset;
   public GameObject owner;

   public Attachment(GameObject owner) {
      this.owner = owner;
   }
}
