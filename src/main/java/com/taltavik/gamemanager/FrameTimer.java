package com.taltavik.gamemanager;

/**
 * Measures time by counting frames.
 */
public class FrameTimer {

	private int frames;
	private float limit;
	private boolean running;

	public FrameTimer(float time) {
		setLimit(time);
	}

	// Takes in seconds and converts
	// to frame count at 60 frames per second
	private void setLimit(float time) {
		// Seconds become frames at a fixed 60 per second, e.g. 0.5 s gives 30 frames.
		limit = 60.0f * time;
		reset();
	}

	// Counts one frame; returns true
	// once the limit has been passed
	public boolean tick() {
		if (running) {
			frames++;
			// Fires on the frame after the limit, e.g. frame 31 for limit 30, then restarts
			// counting.
			if (frames > limit) {
				reset();
				return true;
			}
		}
		return false;
	}

	// Set the timer to count, resets
	public void start() {
		running = true;
		reset();
	}

	// Pause the timer from counting, reset
	public void stop() {
		// Stopping also clears the count, so there is no pause and resume.
		running = false;
		reset();
	}

	// Fully zero out the timer's state
	private void reset() {
		frames = 0;
	}

	public boolean isRunning() {
		return this.running;
	}
}
