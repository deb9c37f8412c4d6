/*
 * Tracks one pointer at a time in static fields. onTouchDown records the start point and frame,
 * onTouchDragged sends at most one key per touch once the drag passes the threshold inside the
 * window, and onTouchUp drops the pointer. reset slides the window forward while a finger is held.
 * Until register sets an overlay, drags do nothing.
 */
package com.taltavik.lab;

import com.taltavik.platform.GameApplication;

/**
 * Swipe tracker for the right-hand pointer of the {@link LabOverlay}. A drag of more than 106 px
 * within 60 frames is sent to the overlay once as key 118 (left), 119 (right), 120 (up) or 121
 * (down), the same codes the swipe detector uses.
 */
class PetInput {
	static final int swipeThreshold = 106;
	static final int maxGestureFrames = 60;

	static LabOverlay overlay;
	static int pointer = -1;
	static int startX, startY, lastX, lastY;
	static int startFrame;
	static boolean swipeSent;

	static void register(LabOverlay labOverlay) {
		overlay = labOverlay;
		pointer = -1;
	}

	static void onTouchDown(int pointerId, int x, int y) {
		pointer = pointerId;
		startX = lastX = x;
		startY = lastY = y;
		startFrame = GameApplication.frameCount;
		swipeSent = false;
	}

	static void onTouchUp(int pointerId, int x, int y) {
		// Releasing any other pointer leaves the tracked one in place.
		if (pointerId == pointer)
			pointer = -1;
	}

	static void onTouchDragged(int pointerId, int x, int y, int frame) {
		if (pointerId != pointer || swipeSent || overlay == null)
			return;
		lastX = x;
		lastY = y;
		// A drag that comes after the window sends nothing; only reset moves startFrame forward,
		// so a later drag can still count.
		if (frame - startFrame > maxGestureFrames)
			return;
		// The deltas are start minus current, so a finger moving left is positive: going from
		// x=500 to x=380 gives deltaX 120, which is above 106, so key 118 is sent.
		int deltaX = startX - x;
		int deltaY = startY - y;
		int key;
		// The axis with the larger movement wins; when both magnitudes are equal, the vertical
		// branch is taken.
		if (Math.abs(deltaX) > Math.abs(deltaY)) {
			if (Math.abs(deltaX) <= swipeThreshold)
				return;
			key = deltaX > 0 ? 118 : 119;
		} else {
			if (Math.abs(deltaY) <= swipeThreshold)
				return;
			key = deltaY > 0 ? 120 : 121;
		}
		swipeSent = true;
		overlay.onKeyPressed(key, pointerId);
	}

	/** Called every frame: a held gesture older than the window starts again from where the finger is. */
	static void reset() {
		if (pointer != -1 && !swipeSent && GameApplication.frameCount - startFrame > maxGestureFrames) {
			startX = lastX;
			startY = lastY;
			startFrame = GameApplication.frameCount;
		}
	}
}
