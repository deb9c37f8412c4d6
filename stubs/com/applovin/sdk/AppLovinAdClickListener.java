// Stand-in for the AppLovin SDK (outside SDK, not available here).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
