/*
 * Loads and plays one sound asset through libGDX, and keeps one instance per requested path so
 * repeated load calls share the same Sound. Callers get an instance from load and must call
 * ensureLoaded before any playback. They may also call prepare, so that a non-looping play can
 * notify a SoundCompletionListener after the sound's duration. Each play records its clamped
 * volume by play id, and looping plays are tracked in a list of at most seven ids that
 * setGlobalVolume walks to rescale them.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.LongArray;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.newgameproject.GameLauncher;

import java.util.HashMap;

/**
 * Wraps one sound file. Instances are cached per requested path and shared through load.
 */
public class GameSound {
    private Sound sound;
    public String path;
    /**
     * Keyed by the path exactly as passed to load, before the leading slash is stripped or the
     * .ogg suffix is added.
     */
    private static HashMap<String, GameSound> instances;
    /**
     * Holds the delay in milliseconds that prepare reads from the platform bridge.
     */
    private long lastPlayId;

    private float volume;
    /**
     * Ids of looping plays only, at most seven; non-looping plays are never added here.
     */
    private final LongArray playIds;
    /**
     * Per-play volume after clamping, before the GameLauncher.soundVolume factor is applied.
     */
    private HashMap<Long, Float> volumes;

    /**
     * Must run before load or setGlobalVolume, which read the map.
     */
    public static void clearCache() {
        instances = new HashMap<String, GameSound>();
    }

    /**
     * The volume argument only matters on the first load of a path; a later call with another
     * volume gets the cached instance with its original volume.
     */
    public static GameSound load(float volume, String path) {
        GameSound s = instances.get(path);
        if (s == null) {
            s = new GameSound(volume, path);
            instances.put(path, s);
        }
        return s;
    }

    public static GameSound createSound(float volume, String path) { return load(volume, path); }

    private GameSound(float volume, String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.volume = GameUtils.clamp(0.f, 1.f, volume);
        this.path = path;
        lastPlayId = -999;
        playIds = new LongArray(7);
        volumes = new HashMap<Long, Float>() ;
    }

    /**
     * The playback, stop and volume methods dereference sound, so this must run first; the suffix
     * is added before loading, so "sfx/hit" loads "sfx/hit.ogg".
     */
    public GameSound ensureLoaded() {
        if(!path.endsWith(".ogg")){
            path +=".ogg";
        }
        if (sound == null) {
            Logger.log("Loading..." + path, (short) 64);
            sound = Gdx.audio.newSound(Gdx.files.internal(path));
        }
        return this;
    }

    public long play(boolean loop) {
        return playAt(volume, 1f, 0f, loop, null);
    }

    public long playAt(float volume, float pitch, float pan, boolean loop,final SoundCompletionListener listener) {
        // Example: base volume 0.8 times a requested 1.5 gives 1.2, clamped to 1.0; the global
        // sound volume is applied later, in startPlayback.
        float vol = GameUtils.clamp(0.f, 1.f, this.volume * volume);
        long id = startPlayback(vol, pitch, pan, loop, listener);
        putVolume(id, vol);
        return id;
    }

    private long startPlayback(float volume, float pitch, float pan, boolean loop,final SoundCompletionListener listener){
        long id ;
        if(loop){
            // When seven looping plays are already tracked, the most recently added one is stopped
            // to make room.
            trimPlayIds();
            id = sound.loop(GameLauncher.soundVolume*volume, pitch, pan);
            playIds.add(id);
        }
        else {
            id = sound.play(GameLauncher.soundVolume*volume, pitch, pan);
            if(listener!=null){
                final GameSound self =this;
                final long playId =id;
                // Notify the listener on a separate thread after waiting lastPlayId milliseconds
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Waits the duration stored by prepare, then reports completion from this
                        // background thread, not from the render thread.
                        PlatformService.sleepThread(lastPlayId);
                        listener.onComplete(self, playId);
                    }
                }).start();
            }

        }
        return  id;
    }

    public void stop() {
        sound.stop();
        playIds.clear();
        volumes.clear();
    }

    public void stopInstance(long id){
        sound.stop(id);
        playIds.removeValue(id);
        removeVolume(id);
    }


    public void setInstanceVolume(long id, float pan, float volume) {
        // The new volume reaches the sound through setPan, which sets pan and volume together; the
        // stored value excludes the global factor, as in playAt.
        float vol = GameUtils.clamp(0.f, 1.f, this.volume * volume);
        sound.setPan(id, pan, GameLauncher.soundVolume*vol);
        putVolume(id,vol);
    }

    /**
     * On any exception the trace is printed and null is returned instead of this, so chained calls
     * need a null check.
     */
    public GameSound prepare() {
        try{
            this.lastPlayId = GameApplication.instance.platform.getSoundDurationMs(path);
            return this;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "Sound{" +
                "path='" + path + '\'' +
                '}';
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            if (sound != null) {
                sound.dispose();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        instances.remove(path);
    }

    private void updateVolume(float globalVolume) {
        for(int i=0;i<playIds.size;i++) {
            long id = playIds.items[i];
            try {
                Float f = volumes.get(id);
                if(f!=null) {
                    // At global volume 1 the stored per-play value is restored; otherwise the base
                    // volume times the global one is used, e.g. 0.8 times 0.5 gives 0.4, ignoring
                    // the per-play value.
                    f = GameUtils.clamp(0.f, 1.f, globalVolume==1f?f:volume*globalVolume);
                    sound.setVolume(id, f);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void trimPlayIds(){
        if(playIds.size==7){
            sound.stop(playIds.pop());
        }
    }

    private void putVolume(long id, float volume){
        volumes.put(id, volume);
    }

    private void removeVolume(long id){
        volumes.remove(id);
    }


    public static void setGlobalVolume(float volume) {
        for(String path: instances.keySet()) {
            instances.get(path).updateVolume(volume);
        }
    }

    public static void stopAllSounds(){
        for(String path: instances.keySet()) {
            instances.get(path).stop();
        }
    }
}
