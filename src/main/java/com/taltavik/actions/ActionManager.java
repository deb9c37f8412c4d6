/*
 * Runs queued actions: each Action waits out its delay and is then offered to its target's
 * accepts. It is dropped once accepted or when handling throws. The static fields are shared by
 * every caller, and createQueues must run before enqueue or update.
 */
package com.taltavik.actions;

import com.taltavik.platform.LinkedObjectList;

import java.util.Iterator;

public class ActionManager {
    private static LinkedObjectList<Action> activeActions;
    private static LinkedObjectList<Action> deferredActions;
    private static Iterator<Action> updateIterator;

    public static void createQueues() {
        activeActions = new LinkedObjectList<Action>();
        deferredActions = new LinkedObjectList<Action>();
    }

    public static void update() {
        // updateIterator is never reset after the loop, so once update has run, enqueue sends
        // every action to deferredActions until clearAll.
        updateIterator = activeActions.listIterator();
        while (updateIterator.hasNext()) {
            Action action = updateIterator.next();
            // A delay of 50 becomes 33, then 16, then -1, so the action is offered to its target
            // on the fourth update.
            if (action.remainingDelay > 0) {
                action.remainingDelay -= 17;
            } else {
                try {
                    // An action its target does not accept stays in the list and is offered again
                    // on the next update.
                    if (action.target.accepts(action)) {
                        if (updateIterator != null) {
                            action.activationsLeft--;
                            updateIterator.remove();
                        } else {
                            // The queues were cleared while the action was being handled.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateIterator.remove();
                }
            }
        }
        if (deferredActions.size() > 0) {
            for (int i = 0; i < deferredActions.size(); i++) {
                activeActions.add(deferredActions.get(i));
            }
        }
        deferredActions.clear();
    }

    public static void enqueue(Action action) {
        action.remainingDelay = action.delay;
        // An action with activationsLeft 0 is not queued; any other value, negative included, is.
        if (action.activationsLeft != 0) {
            if (updateIterator == null) {
                activeActions.add(action);
            } else {
                deferredActions.add(action);
            }
        }
    }

    public static void clearAll() {
        activeActions.clear();
        deferredActions.clear();
        updateIterator = null;
    }
}
