/*
 * Plays step sounds round-robin, plus a separate landing sound.
 */
package com.taltavik.player.state;

import com.taltavik.platform.GameSound;

/**
 * Cycles through a set of step sounds in order.
 */
public class SurfaceSounds {
	GameSound[] sounds;
	GameSound landSound;

	int index = -1;
	long lastPlayTime = -999;

	public long playNextStep() {
		// Starting at -1, the first call plays sounds[0]; wraps to 0 after the last.
		index++;
		index = index >= sounds.length ? 0 : index;
		log("step : " + index);
		// The value play returns is both kept in lastPlayTime and returned; with an empty sounds
		// array, index 0 is out of range and this line throws.
		return lastPlayTime = sounds[index].play(false);
	}

	public long playLanding() {
		return landSound.play(false);
	}

	static void log(String message) {
	}
}
