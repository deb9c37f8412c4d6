// Stand-in for Google Mobile Ads (AdMob) (outside SDK, not available here).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Nothing reads these back in this stub; the SDK's AdRequest exposes them through
     * getNetworkExtrasBundle and isTestDevice.
     */
    private final Set<String> testDevices;
    private final Map<Class<?>, Bundle> extras;

    AdRequest(Builder b) {
        this.testDevices = b.testDevices;
        this.extras = b.extras;
    }

    public static final class Builder {
        final Set<String> testDevices = new HashSet<>();
        final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addTestDevice(String id) {
            testDevices.add(id);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
