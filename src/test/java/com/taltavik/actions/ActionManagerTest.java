/*
 * Unit tests of ActionManager's queue timing. Each test resets the static queues, enqueues an
 * Action aimed at a counting Receiver, steps update by hand, and checks how many times the action
 * was delivered.
 */
package com.taltavik.actions;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Vector3;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ActionManagerTest {

    /** Counts the actions it is handed. */
    static class Receiver extends GameObject {
        int received;

        @Override
        public boolean accepts(Action action) {
            // Counts every call and always accepts, so received equals the number of deliveries.
            received++;
            return true;
        }

        @Override
        public void update() {
        }

        @Override
        public void drawWithOffset(PolygonSpriteBatch batch, Vector3 offset) {
        }
    }

    @Before
    public void clearQueues() {
        // The queues are static, so each test rebuilds and empties them to start from nothing.
        ActionManager.createQueues();
        ActionManager.clearAll();
    }

    @Test
    public void delayedActionWaitsSeventeenMillisecondsPerFrame() throws Exception {
        Receiver target = new Receiver();
        ActionManager.enqueue(new Action(0, target, null, new JSONObject("{\"delay\":50}")));
        // Three frames of 17 ms make 51 ms, just past the 50 ms delay, yet the test expects
        // delivery only on the fourth update.
        for (int i = 0; i < 3; i++) {
            ActionManager.update();
        }
        assertEquals(0, target.received);
        ActionManager.update();
        assertEquals(1, target.received);
        ActionManager.update();
        assertEquals(1, target.received);
    }

    @Test
    public void actionRunsOnlyAsOftenAsActivateTimesAllows() throws Exception {
        Receiver target = new Receiver();
        Action action = new Action(0, target, null, new JSONObject("{\"activateTimes\":1}"));
        ActionManager.enqueue(action);
        ActionManager.update();
        // Enqueuing the same Action again after its one allowed run must not deliver it a second
        // time.
        ActionManager.enqueue(action);
        ActionManager.update();
        ActionManager.update();
        assertEquals(1, target.received);
    }
}
