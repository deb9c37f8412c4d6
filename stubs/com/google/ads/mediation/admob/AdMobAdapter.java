// Stand-in for Google Mobile Ads (AdMob) (outside SDK, not available here).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
