/*
 * Adds a closing channel to the primary-then-looping-secondary sequence. A fading stop halts the
 * current instance and arms the tertiary channel with loop off and playing kept true, so the next
 * update plays it once. When that instance completes, playing and the instance id are cleared.
 */
package com.taltavik.controls;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.GameSound;

// Adds a closing channel that is played once when the sound is stopped with fade.
public class DualChannelSound extends CrossfadeSound {

    GameSound tertiaryChannel;

    public DualChannelSound(GameObject target, GameSound primaryChannel, GameSound secondaryChanel, GameSound tertiaryChannel, int radius) {
        super(target, primaryChannel, secondaryChanel, radius);

        this.tertiaryChannel = tertiaryChannel.prepare();
    }

    @Override
    public void onComplete(GameSound sound, long soundId){
        super.onComplete(sound, soundId);

        if(sound == tertiaryChannel){
            playing = false;
            this.soundId = -999L;
        }
    }

    @Override
    public void stop(boolean fade){
        // While the closing sound is armed or playing, a further fading stop does nothing, so the
        // closing sound is not cut short or re-armed; a hard stop still ends it.
        if(channel == tertiaryChannel && fade)
            return;

        super.stop(fade);

        if(fade) {
            playing = true;
            channel = tertiaryChannel;
            loop = false;
            soundId = -999L;
        }else{
            channel = primaryChannel;
            soundId = -999L;
        }
    }

}
