/*
 * Full-screen activity that hosts one server-side ad. It reads text, clickUrl and beacons from the
 * intent extras. It takes the image from the static ServerSideAd.cachedBitmap rather than from the
 * intent, and hands all of these to a ServerSideAdView. Closing is left to the view, which
 * notifies AdManager and finishes this activity.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taltavik.riextensions.utilities.Logger;

import java.lang.reflect.Method;

public class ServerSideAdActivity extends Activity {

    Context context;
    ServerSideAdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setImmersiveMode();
        context = this;

        String text = (String) getIntent().getSerializableExtra("text");
        String clickUrl = (String) getIntent().getSerializableExtra("clickUrl");
        String beacons[] = (String[]) getIntent().getSerializableExtra("beacons");

        // The view clears this static field when it closes, so it holds the image for only one ad.
        Bitmap cachedBitmap = ServerSideAd.cachedBitmap;

        adView = new ServerSideAdView(this, text, clickUrl, beacons, cachedBitmap);
        setContentView(adView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // close also reports the close to AdManager, which super.onBackPressed alone would not do.
        if (adView != null)
            adView.close();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setImmersiveMode() {
        // The immersive flags exist from KitKat (API 19) on; older versions keep only the
        // FLAG_FULLSCREEN set in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        View v = getWindow().getDecorView();
        try {
            // Sticky immersive full-screen mode, applied through reflection
            Method m = View.class.getMethod("setSystemUiVisibility", int.class);
            m.invoke(v, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {
            // Failure is only logged; the window stays full-screen through the earlier flag.
            Logger.log("Can't set immersive mode");
        }
    }
}
