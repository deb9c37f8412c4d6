/*
 * Turns an asynchronous ad load into a blocking call. run posts the start code to the UI thread,
 * then polls every 500 ms until end is called, either by the ad's listener or by a cancel, and
 * returns whether end reported success.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.utilities.Utility;

/**
 * One blocking load of a Facebook Audience Network ad: started on the UI thread, waited for on the
 * caller's thread until the ad's listener (or a cancel) ends it.
 */
class FacebookLoad {
    private volatile boolean loading;
    private volatile boolean failed;

    boolean run(final Runnable start) {
        loading = true;
        failed = false;
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    start.run();
                } catch (Exception e) {
                    end(false);
                }
            }
        });
        while (loading) Utility.sleep(500);
        return !failed;
    }

    void end(boolean loaded) {
        // failed is written before loading is cleared, so the waiting thread reads the final
        // result once it is released.
        failed = !loaded;
        loading = false;
    }
}
