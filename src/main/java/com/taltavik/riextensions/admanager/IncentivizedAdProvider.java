package com.taltavik.riextensions.admanager;

/**
 * Base type for rewarded-video networks. isAdAvailable caches a video; loadAd cancels a pending
 * cache. Rewards and skips are reported through AdManager.rewardUser and AdManager.skipVideo.
 */
public abstract class IncentivizedAdProvider extends AdProvider {
}
