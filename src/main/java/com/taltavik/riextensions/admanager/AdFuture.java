/*
 * Both fields are volatile, so a thread that waits sees the writes made by the loading thread.
 */
package com.taltavik.riextensions.admanager;

/**
 * Result of one timed download: the provider being loaded, and whether the load has ended.
 */
public class AdFuture {
    public volatile AdProvider provider;
    public volatile boolean done;
}
