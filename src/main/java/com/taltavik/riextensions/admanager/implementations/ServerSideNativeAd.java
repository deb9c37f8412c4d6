/*
 * Adds only a logging init to ServerSideAd and overrides nothing, so all fetching and showing
 * comes from the parent class.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.utilities.Logger;

/**
 * Server-driven native ad: fetched from the same house-ad server as ServerSideAd, for a native
 * spot.
 */
public class ServerSideNativeAd extends ServerSideAd {

    public static void init() {
        Logger.log("serverside native ad init");
    }
}
