/*
 * Receives the GameSound and play id once a non-looping play's delay has passed.
 */
package com.taltavik.platform;

public interface SoundCompletionListener {
    void onComplete(GameSound sound, long id);
}
