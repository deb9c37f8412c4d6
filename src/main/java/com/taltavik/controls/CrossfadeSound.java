/*
 * Plays two channels in sequence on top of FadingSound. play starts the primary channel once,
 * without looping. When the platform reports that instance complete, onComplete switches to the
 * secondary channel with loop set and clears the instance id, so the next update starts the
 * secondary looping.
 */
package com.taltavik.controls;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.GameSound;

// Plays the primary channel once, then switches to looping the secondary channel.
public class CrossfadeSound extends FadingSound {

    protected GameSound primaryChannel, secondaryChannel;

    public CrossfadeSound(GameObject target, GameSound primaryChannel, GameSound secondaryChannel, int radius) {
        super(target, primaryChannel, radius);

        this.primaryChannel = primaryChannel;
        this.secondaryChannel = secondaryChannel.prepare();
    }

    @Override
    public void play(float vol, boolean loop){
        // Only starts when no instance exists, so play calls during either channel are ignored.
        // The loop argument is dropped because the primary always plays once.
        if(soundId == -999L){
            channel = primaryChannel;
            super.play(vol, false);
        }
    }

    @Override
    public void onComplete(GameSound sound, long soundId){
        // The first branch needs the completed instance to match the current id while still
        // playing. The second hard-stops when the primary finishes after playing was cleared but
        // an id is still held.
        if(sound == primaryChannel && playing && soundId == this.soundId) {
            channel = secondaryChannel;
            loop = true;
            this.soundId = -999L;
        }else if(sound == primaryChannel && !playing && this.soundId != -999L){
            stop(true);
        }
    }
}
