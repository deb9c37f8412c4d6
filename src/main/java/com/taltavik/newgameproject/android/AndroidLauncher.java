/*
 * The Android entry point. onCreate first sets up AppState with ids loaded from the assets file.
 * It then builds the platform and the GameApplication, starts libGDX with a default configuration,
 * gives the platform the created view and registers the game for controller events. The other
 * lifecycle callbacks forward to AppState.
 */
package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.platform.GameApplication;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Launcher activity: hosts the game and passes the activity's lifecycle, back key and results to
 * AppState and the game.
 */
public class AndroidLauncher extends AndroidApplication {
    /**
     * ID table the services read, one key=value a line.
     */
    static final String IDS_ASSET = "ids.properties";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.initialize(this, loadIds(), this);
        AndroidPlatform platform = new AndroidPlatform(this);
        GameApplication game = new GameApplication(platform);
        initialize(game, new AndroidApplicationConfiguration());
        // libGDX sets up graphics inside initialize, so this line has to come after that call.
        platform.setView(graphics.getView());
        Controllers.addListener(game);
    }

    KeyValueDictionary loadIds() {
        Properties properties = new Properties();
        try (InputStream in = getAssets().open(IDS_ASSET)) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable ids file stops onCreate with an unchecked exception, so the
            // game never starts.
            throw new IllegalStateException("cannot read " + IDS_ASSET, e);
        }
        KeyValueDictionary ids = new KeyValueDictionary();
        // Only entries whose key and value are both strings are copied, and each key appears once.
        for (String key : properties.stringPropertyNames()) {
            ids.put(key, properties.getProperty(key));
        }
        return ids;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppState.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down, AppState is told before super runs; in onStart and onResume it is told
        // after super.
        AppState.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppState.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AppState.onExit(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AppState.onBackKey(this);
        // postRunnable moves the game's back handling off the UI thread that delivers the key and
        // onto the libGDX render thread.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                GameApplication.instance.gameManager.onBackKey();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppState.onActivityResult(requestCode, resultCode, data);
    }
}
