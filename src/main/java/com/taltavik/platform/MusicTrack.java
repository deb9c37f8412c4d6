/*
 * Wraps one streamed libGDX Music per track path and keeps a static registry of loaded tracks, so
 * all of them can have their volume changed or be stopped together. A track is created unloaded;
 * load or loadInBackground creates the Music, registers it under its path and applies its volume.
 * stop waits for any background load to finish before stopping the track and releasing it.
 * initRegistry must run before any load, setGlobalVolume or stopAll, because the registry starts
 * as null.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameLauncher;

import java.util.HashMap;

public class MusicTrack implements Music.OnCompletionListener {
    private String path;
    private Music music;
    private float baseVolume;
    private float currentVolume;
    /**
     * Non-null only while a background load runs; volatile so that stop, running on another
     * thread, sees it cleared.
     */
    private volatile Thread loadThread;
    private static HashMap<String, MusicTrack> instances;
    private int loops;

    public static void initRegistry() {instances = new HashMap<String, MusicTrack>();}

    /**
     * When the object is collected, this stops the track and drops its registry entry.
     */
    @Override protected void finalize() throws Throwable {
        super.finalize();
        try {
            stop();
        } catch (Exception e) {e.printStackTrace();}
        instances.remove(path);
    }

    /**
     * A maxLoops of -1 means endless looping; any other value plays the track once. Volume goes
     * through GameUtils.clamp with bounds 0 and 1.
     */
    public MusicTrack(float volume, String filename, int maxLoops) {
        if (filename.startsWith("/"))
            filename = filename.substring(1);
        baseVolume = GameUtils.clamp(0, 1, volume);
        path = filename;
        loops = maxLoops;
    }

    public MusicTrack load() {
        String filename = path;
        // ".ogg" is appended when missing, while the registry key stays the path as given.
        if (!path.endsWith(".ogg"))
            filename += ".ogg";
        // Calling load again while music exists does nothing and returns the same track.
        if (music == null) {
            Logger.log("Loading..." + filename, (short) 64);
            music = Gdx.audio.newMusic(Gdx.files.internal(filename));
            instances.put(path, this);
            music.setLooping(loops == -1);
            currentVolume = baseVolume;
            music.setVolume(currentVolume);
            // This call replaces the one above, so the volume actually applied includes
            // GameLauncher.soundVolume.
            music.setVolume(currentVolume * GameLauncher.soundVolume);
            music.setOnCompletionListener(this);
        }
        return this;
    }

    public void loadInBackground() {
        // Skipped when the track is already playing or a load is in progress. The worker thread
        // loads, starts playback, and always clears loadThread, even when loading throws.
        if (!isPlaying() && loadThread == null) {
            try {
                loadThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            load();
                            currentVolume = baseVolume;
                            music.play();
                        } finally {
                            loadThread = null;
                        }
                    }
                });
                loadThread.start();
            } catch (Exception e) {e.printStackTrace();}
        }
    }
    public void stop() {
        // Waits in 5 ms sleeps until a background load ends, so the Music that load creates is the
        // one stopped here.
        while (loadThread != null) {
            log(path + " is loading while stop is called");
            PlatformService.sleepThread(5);
        }
        if (music != null) {
            music.stop();
            Logger.log("Disposing..." + this, (short) 64);
            final Music toDispose = music;
            // music is set to null before disposal, so isPlaying and setVolume see the track as
            // stopped at once; dispose itself runs on a separate thread.
            music = null;
            new Thread(new Runnable() {
                public void run() {
                    toDispose.dispose();
                }
                }).start();
        }
    }

    public boolean isPlaying() {return music != null && music.isPlaying();}

    // completion callback
    @Override
    public void onCompletion(Music music) {}

    public void setVolume(float volume) {
        if (music != null) {
            // Example: a base of 0.8 and a volume of 0.5 give 0.4, which is clamped and then
            // multiplied by soundVolume. Before load, the call has no effect.
            currentVolume = baseVolume * volume;
            currentVolume = GameUtils.clamp(0, 1, currentVolume);
            music.setVolume(currentVolume * GameLauncher.soundVolume);
        }
    }

    @Override public String toString() {return "Music{" + "path='" + path + '\'' + '}';}

    /**
     * A factor of 1 restores the last setVolume level. Other factors scale baseVolume directly,
     * with no clamping and no soundVolume, and only a playing track changes.
     */
    private void applyVolume(float volume) {if (isPlaying()) music.setVolume(volume == 1 ? currentVolume : baseVolume * volume);}

    // -- class level methods
    public static void setGlobalVolume(float volume) {for (String key : instances.keySet()) instances.get(key).applyVolume(volume);}

    public static void stopAll() {
        // stop does not remove registry entries itself, so the map is cleared after the loop.
        for (String key : instances.keySet()) instances.get(key).stop();
        instances.clear();
    }

    // -- logging
    static void log(String message) {Logger.log("Music >>> " + message);}
}
