/*
 * Tracks up to four touch pointers and turns their sampled paths into swipe codes passed to the
 * running game's handleSwipe. addSample records timestamped positions per pointer slot.
 * detectSwipes compares the first and last sample of each active slot and fires when the dominant
 * axis moved past the threshold. releaseTouch runs one last check and then frees the slot.
 * GameApplication drives it from its touch handlers and its fixed update, passing coordinates
 * already scaled to 1280x720.
 */
package com.taltavik.platform;

public class SwipeDetector {
    /**
     * Minimum distance along the dominant axis, measured in the scaled 1280x720 space.
     */
    int swipeThreshold = 106;
    /**
     * A gesture whose first sample is older than this is dropped without firing.
     */
    final int maxSampleAgeMs = 1000;
    final int sampleBufferSize = 1100;

    /**
     * -1 marks a free slot; a slot's index selects the matching row in each array below.
     */
    int[] pointerIds = new int[]{-1, -1, -1, -1};

    /**
     * Samples fill from index 0 up to endIndex, because startIndex is only ever reset to 0.
     */
    public int[][][] samples = new int[pointerIds.length][sampleBufferSize][2];
    public long[][] sampleTimes = new long[pointerIds.length][sampleBufferSize];

    int[] startIndex = new int[pointerIds.length];
    int[] endIndex = new int[pointerIds.length];
    /**
     * 0 means the slot has no sample yet, so the first addSample for a fresh slot always records.
     */
    long[] lastSampleTime = new long[pointerIds.length];

    /**
     * After a swipe fires, the slot ignores further movement for 500 ms and is then freed.
     */
    boolean[] swipeFired = new boolean[pointerIds.length];
    long[] swipeFiredTime = new long[pointerIds.length];

    public SwipeDetector() {
        // An endIndex of -1 marks an empty sample list.
        for (int i = 0; i < endIndex.length; i++)
            endIndex[i] = -1;
    }

    public void addSample(int pointerId, int x, int y) {
        int i = findSlot(pointerId);
        // At most one sample is kept per millisecond per slot; further moves within the same
        // millisecond are dropped.
        if (System.currentTimeMillis() - lastSampleTime[i] >= 1) {
            endIndex[i]++;
            samples[i][endIndex[i]][0] = x;
            samples[i][endIndex[i]][1] = y;
            sampleTimes[i][endIndex[i]] = lastSampleTime[i] = System.currentTimeMillis();
        }
    }

    /**
     * Returns the pointer's slot or claims the first free one. When all four slots are taken, the
     * pointer shares slot 0.
     */
    private int findSlot(int pointerId) {
        int n = pointerIds.length;
        for (int i = 0; i < n; i++)
            if (pointerId == pointerIds[i])
                return i;

        for (int i = 0; i < n; i++) {
            if (pointerIds[i] == -1) {
                pointerIds[i] = pointerId;
                return i;
            }
        }
        return 0;
    }

    /**
     * Called on touch down; clears the fired flag so that the new touch can swipe again.
     */
    public void endTouch(int pointerId) {
        int i = findSlot(pointerId);
        swipeFired[i] = false;
    }

    public void releaseTouch(int pointerId) {
        detectSwipes();

        int i = findSlot(pointerId);
        startIndex[i] = 0;
        endIndex[i] = -1;
        lastSampleTime[i] = 0;
        pointerIds[i] = -1;
    }

    /**
     * Example: a first sample of (600,300) and a last of (450,320) give deltaX 150 and deltaY -20.
     * The horizontal axis dominates, 150 exceeds 106 and deltaX is positive, so code 118 is sent.
     * Equal magnitudes go to the vertical branch.
     */
    public void detectSwipes() {
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < pointerIds.length; i++) {
            // Only claimed slots that hold at least one sample are examined.
            if (pointerIds[i] != -1 && endIndex[i] != -1) {
                if (swipeFired[i]) {
                    if (currentTime - swipeFiredTime[i] > 500) {
                        startIndex[i] = 0;
                        endIndex[i] = -1;
                        lastSampleTime[i] = 0;
                        pointerIds[i] = -1;
                        swipeFired[i] = false;
                    }
                } else if (sampleTimes[i][startIndex[i]] != 0
                        && currentTime - sampleTimes[i][startIndex[i]] > maxSampleAgeMs) {
                    startIndex[i] = 0;
                    endIndex[i] = -1;
                    lastSampleTime[i] = 0;
                    pointerIds[i] = -1;
                    swipeFired[i] = false;
                } else {
                    // Deltas are first minus last, so a positive deltaX means x decreased over the
                    // gesture.
                    int deltaX = samples[i][startIndex[i]][0] - samples[i][endIndex[i]][0];
                    int deltaY = samples[i][startIndex[i]][1] - samples[i][endIndex[i]][1];

                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        if (Math.abs(deltaX) > swipeThreshold) {
                            if (deltaX > 0) {
                                GameApplication.instance.gameManager.handleSwipe(118, pointerIds[i]);
                                swipeFired[i] = true;
                                swipeFiredTime[i] = currentTime;
                                // The samples are cleared but the pointer keeps its slot, so the
                                // swipeFired branch holds the slot until 500 ms pass.
                                startIndex[i] = 0;
                                endIndex[i] = -1;
                                lastSampleTime[i] = 0;
                            } else {
                                GameApplication.instance.gameManager.handleSwipe(119, pointerIds[i]);
                                swipeFired[i] = true;
                                swipeFiredTime[i] = currentTime;
                                startIndex[i] = 0;
                                endIndex[i] = -1;
                                lastSampleTime[i] = 0;
                            }
                        }
                    } else {
                        if (Math.abs(deltaY) > swipeThreshold) {
                            if (deltaY > 0) {
                                GameApplication.instance.gameManager.handleSwipe(120, pointerIds[i]);
                                swipeFired[i] = true;
                                swipeFiredTime[i] = currentTime;
                                startIndex[i] = 0;
                                endIndex[i] = -1;
                                lastSampleTime[i] = 0;
                            } else {
                                GameApplication.instance.gameManager.handleSwipe(121, pointerIds[i]);
                                swipeFired[i] = true;
                                swipeFiredTime[i] = currentTime;
                                startIndex[i] = 0;
                                endIndex[i] = -1;
                                lastSampleTime[i] = 0;
                            }
                        }
                    }
                }
            }
        }
    }
}
