// Stand-in for the Flurry SDK (outside SDK, not available here).
package com.flurry.android;

import java.util.Map;

public class FlurryConsent {
    private final boolean gdprScope;
    private final Map<String, String> consentStrings;

    public FlurryConsent(boolean isGdprScope, Map<String, String> consentStrings) {
        this.gdprScope = isGdprScope;
        this.consentStrings = consentStrings;
    }
}
