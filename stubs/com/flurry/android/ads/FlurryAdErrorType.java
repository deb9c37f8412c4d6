// Stand-in for the Flurry SDK (outside SDK, not available here).
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH, RENDER, CLICK
}
