// Stand-in for the Facebook SDK (outside SDK, not available here).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Routes an activity result to the callback registered for its request code. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(int requestCode, Callback callback);

    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, Callback> callbacks = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Only callbacks registered on this instance are looked up, whereas the SDK
                    // also tries callbacks registered for all managers.
                    Callback c = callbacks.get(requestCode);
                    return c != null && c.onActivityResult(resultCode, data);
                }

                @Override
                public void registerCallback(int requestCode, Callback callback) {
                    callbacks.put(requestCode, callback);
                }
            };
        }
    }
}
