/*
 * Plain holder for one promo spot's settings. The constructor copies each argument into the public
 * field of the same name. isVideo is not a constructor argument, so it stays false unless it is
 * set directly.
 */
package com.taltavik.riextensions.admanager.promo;

/**
 * Where and how the promo animation is drawn on one screen, as read from the promo actions file.
 */
public class PromoSpot {
    public String name;
    public boolean isNativeAd;
    public String animation;
    public int x;
    public int y;
    public int rotation;
    /**
     * scaleX and scaleY are the only float settings; every position, size, rotation and count is
     * an int.
     */
    public float scaleX;
    public float scaleY;
    public String drawableType;
    public String drawableBone;
    public int drawableWidth;
    public int drawableHeight;
    public String adBone;
    public int adWidth;
    public int adHeight;
    public int adBoneRotation;
    public String popUpAnimation;
    public String triggerAnimationSmall;
    public String triggerAnimationLarge;
    /**
     * adDuration and adLoops are stored as given, with no range check, so zero or negative values
     * pass through unchanged.
     */
    public int adDuration;
    public int adLoops;
    public String transitionAnimation;
    public boolean isVideo;

    /**
     * The arguments follow the field order, and many neighbouring ones share a type, such as x and
     * y or adWidth and adHeight, so a swapped pair compiles without any warning.
     */
    public PromoSpot(String name, boolean isNativeAd, String animation, int x, int y, int rotation, float scaleX, float scaleY,
                     String drawableType, String drawableBone, int drawableWidth, int drawableHeight, String adBone, int adWidth,
                     int adHeight, int adBoneRotation, String popUpAnimation, String triggerAnimationSmall,
                     String triggerAnimationLarge, int adDuration, int adLoops, String transitionAnimation) {
        this.name = name;
        this.isNativeAd = isNativeAd;
        this.animation = animation;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.drawableType = drawableType;
        this.drawableBone = drawableBone;
        this.drawableWidth = drawableWidth;
        this.drawableHeight = drawableHeight;
        this.adBone = adBone;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.adBoneRotation = adBoneRotation;
        this.popUpAnimation = popUpAnimation;
        this.triggerAnimationSmall = triggerAnimationSmall;
        this.triggerAnimationLarge = triggerAnimationLarge;
        this.adDuration = adDuration;
        this.adLoops = adLoops;
        this.transitionAnimation = transitionAnimation;
    }
}
