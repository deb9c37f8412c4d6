// Stand-in for the Facebook Audience Network SDK (outside SDK, not available here).
package com.facebook.ads;

public interface Ad {

    void loadAd();
}
