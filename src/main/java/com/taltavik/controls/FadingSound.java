/*
 * Drives one positional sound instance from the player's follow position. play only records volume
 * and loop and sets playing; each later update call then starts, re-balances or stops the platform
 * instance by distance from the target. soundId holds the platform instance id, with -999 meaning
 * no instance; updateChannel, stop and subclasses rewrite it. Each instance adds itself to a
 * shared static list so that stopAll can hard-stop them together.
 */
package com.taltavik.controls;

import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.SoundCompletionListener;

public class FadingSound implements SoundCompletionListener {

    /**
     * Created by the first constructor call and shared by every FadingSound.
     */
    private static ObjectList<FadingSound> activeSounds;

    float volume;
    boolean loop;

    GameObject target;

    GameSound channel;

    int radius, radiusSq;
    long soundId;
    PlayerCharacter player;

    public boolean playing;
    boolean horizontalFade, verticalFade;

    public FadingSound(GameObject target, GameSound channel, int radius) {
        this(target, channel, radius, true, true);
    }

    public FadingSound(GameObject target, GameSound channel, int radius, boolean horizontalFade, boolean verticalFade) {
        this.target = target;
        this.channel = channel.prepare();
        this.radius = radius;
        // The squared radius lets computeVolume compare distances without a square root.
        this.radiusSq = radius * radius;

        soundId = -999L;

        player = GameScreenManager.game.scene;
        playing = false;

        if(activeSounds == null)
            activeSounds = new ObjectList<>();

        activeSounds.add(this);

        this.horizontalFade = horizontalFade;
        this.verticalFade = verticalFade;
    }

    /**
     * Does nothing while playing is false, so a stopped sound leaves the platform untouched.
     */
    public synchronized void update(){
        if(playing)
            soundId = updateChannel(channel, soundId,  loop);
    }

    /**
     * Does not touch the platform; the instance starts on the next update if the target is in
     * range.
     */
    public void play(float vol, boolean loop){
        playing = true;
        this.volume = vol;
        this.loop = loop;
    }

    private long updateChannel(GameSound channel, long soundId, boolean loop) {
        float balance = 0, vol = 1.0f;

        // A radius of zero skips the distance test and plays at volume 1 with centred balance,
        // ignoring the requested volume.
        if (radius != 0) {
            Vector3 follow = player.getFollowPosition();
            float x = follow.x;
            float y = follow.y;
            vol = volume * computeVolume(x, y);
            if (vol != 0) {
                balance = computeBalance(x, y);
            }
        }

        // A new instance is started only when audible, so a sound out of range holds no id.
        if (soundId == -999L) {
            if (vol != 0) {
                soundId = channel.playAt(vol, 1, balance, loop, this);
            }
        }else {
            // Leaving the range stops the instance rather than muting it. Coming back starts a new
            // instance from the beginning with a new id.
            if(vol == 0){
                channel.stopInstance(soundId);
                soundId = -999L;
            }else {
                channel.setInstanceVolume(soundId, balance, vol);
            }
        }
        return soundId;
    }

    /**
     * The fade flag has no effect at this level; DualChannelSound reacts to it.
     */
    public void stop(boolean fade){
        playing = false;

        if(soundId != -999L)
            channel.stopInstance(soundId);
        soundId = -999L;
    }

    private float computeVolume(float x, float y) {
        float dx = Math.abs(x - this.target.position.x);
        float dy = Math.abs(y - this.target.position.y);
        float dxySq = dx * dx + dy * dy;

        // Example: radius 100 gives radiusSq 10000. A player 60 px across and 80 px up from the
        // target has dxySq 10000, so the result is 0 and the edge is silent.
        if (dxySq >= this.radiusSq)
            return 0.0F;

        // With both fade flags on, or both off, volume falls linearly with straight-line distance,
        // since 1/(invSqrt(d²)·r) is d/r. For example, dx 30, dy 40 and r 100 give about 1 -
        // 50/100 = 0.5. With only one flag on, only that axis counts.
        return (horizontalFade && !verticalFade ? (1.0F - dx / (float)this.radius) :
                (verticalFade && !horizontalFade ? (1.0F - dy / (float)this.radius) :
                        1.0F - 1.0F / (fastInverseSqrt(dxySq) * (float)this.radius)));
    }

    /**
     * Approximates 1/sqrt(x) from a bit-level first guess refined by one Newton iteration, so the
     * result has a small relative error.
     */
    public static float fastInverseSqrt(float x) {
        float xhalf = 0.5f * x;
        int i = Float.floatToIntBits(x);
        i = 0x5F3759DF - (i >> 1);
        x = Float.intBitsToFloat(i);
        x *= (1.5f - xhalf * x * x);
        return x;
    }

    /**
     * The horizontal offset divided by the radius; inside the range it lies between -1 and 1,
     * positive when the target is right of the player.
     */
    private float computeBalance(float x, float y) {
        return (this.target.position.x - x)/(float)this.radius;
    }

    @Override
    public void onComplete(GameSound sound, long soundId){

    }

    /**
     * Uses a hard stop, so DualChannelSound does not arm its closing channel.
     */
    public static void stopAll(){
        if(activeSounds != null){
            for(int i=0; i<activeSounds.size(); i++){
                activeSounds.get(i).stop(false);
            }
        }
    }
}
