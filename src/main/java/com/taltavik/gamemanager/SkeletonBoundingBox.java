/*
 * Skeleton part that reads the width and height of a Spine skeleton's "boundingbox" attachment
 * once, when it is constructed. On each update it moves the skeleton to the owner's position and
 * rotates the root bone to the owner's angle.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Logger;
import com.taltavik.platform.SpineAnimation;

public class SkeletonBoundingBox extends SkeletonPart {
    int width, height;
    Bone bone;

    public SkeletonBoundingBox(GameObject owner, SpineAnimation skeleton) {
        this.owner = owner;
        this.skeleton = skeleton;
        bone = this.skeleton.skeleton.getRootBone();
        computeSize();
    }

    /**
     * If the slot or the attachment is missing, a message is logged and width and height stay 0.
     * Vertices are x,y pairs, and the size is their axis-aligned extent truncated to int:
     * (0,0),(10,0),(10,5) gives 10 by 5.
     */
    private void computeSize() {
        if (skeleton.skeleton.findSlot("boundingbox") == null) {
            Logger.log(owner + ": SKELETON ANIMATION boundingBox = null !!!", (short) 2);
            return;
        }
        if (skeleton.skeleton.getAttachment("boundingbox", "boundingbox") == null) {
            Logger.log(owner + ": SKELETON ANIMATION boundingBox = null !!!", (short) 2);
            return;
        }
        float[] vertices = ((BoundingBoxAttachment) skeleton.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices();

        float maxX = vertices[0], minX = vertices[0];
        float maxY = vertices[1], minY = vertices[1];

        for (int i = 2; i < vertices.length - 1; i += 2) {
            if (vertices[i] > maxX) {
                maxX = vertices[i];
            }
            if (vertices[i] < minX) {
                minX = vertices[i];
            }
            if (vertices[i + 1] > maxY) {
                maxY = vertices[i + 1];
            }
            if (vertices[i + 1] < minY) {
                minY = vertices[i + 1];
            }
        }

        width = (int) (maxX - minX);
        height = (int) (maxY - minY);
    }

    @Override
    public void setAnimation(int index, boolean mirror, int loop) {
        // Restarts playback when the index changes, or when the same index is asked for with
        // mirror true; the same index with mirror false leaves the current animation running.
        if (animIndex == index && mirror || animIndex != index) {
            skeleton.play(index, loop);

            // Stores the loop argument passed to play.
            attachmentIndex = loop;
        }
        animIndex = index;
    }

    @Override
    public void update() {
        setPosition(owner.position.x, owner.position.y, owner.angle);
    }

    public void setPosition(float x, float y, float angle) {
        // The position and root-bone rotation are set before skeleton.update, so the update uses
        // the new transform.
        skeleton.skeleton.setX(x);
        skeleton.skeleton.setY(y);
        bone.setRotation(angle);
        skeleton.update();
    }
}
