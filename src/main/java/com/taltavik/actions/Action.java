/*
 * Describes one activatable action: a numeric code, its JSON parameters, the object that owns it
 * and the one it acts on, a delay, a count of activations left and two lists of actions to notify.
 * The string and JSONObject constructors read delay and activateTimes and then chain to the full
 * constructor, which is the only place the listener lists are created.
 */
package com.taltavik.actions;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.ObjectList;

import org.json.JSONException;
import org.json.JSONObject;

// Structure to hold the elements that define each activatable action.
public class Action {
    public int actionCode;
    public JSONObject parameters;
    public GameObject owner;
    public GameObject target;
    public int delay;
    public int remainingDelay;
    public int activationsLeft;
    public ObjectList<Action> activateListeners;
    public ObjectList<Action> deactivateListeners;
    public boolean activated = false;
    
    /**
     * remainingDelay starts at 0 and is only loaded from delay by ActionManager.enqueue.
     */
    public Action(int actionCode, GameObject target, GameObject owner, int delay, int activationsLeft, JSONObject parameters) {
        this.actionCode = actionCode;
        this.target = target;
        this.owner = owner;
        this.delay = delay;
        this.activationsLeft = activationsLeft;
        this.parameters = parameters;
        activateListeners = new ObjectList<Action>();
        deactivateListeners = new ObjectList<Action>();
    }

    /**
     * The whole properties object also becomes parameters, so keys other than delay and
     * activateTimes stay readable by whatever handles the action.
     */
    public Action(int actionCode, GameObject target, GameObject owner, JSONObject properties) {
        // The delay defaults to 0 and activateTimes to -1; a negative count never reaches 0 by
        // decrementing, so the action can be enqueued without limit.
        this(actionCode, target, owner, properties.optInt("delay", 0), properties.optInt("activateTimes", -1), properties);
    }
    
    /**
     * A spec that is not a JSON object throws JSONException before any of the chained constructors
     * runs.
     */
    public Action(int actionCode, GameObject target, GameObject owner, String actionSpec) throws JSONException {
        this(actionCode, target, owner, new JSONObject(actionSpec));
    }

    @Override
    public String toString() {
        return "action=" + parameters;
    }
    
    /**
     * Listeners are only stored here; the lists may hold duplicates.
     */
    public void addActivateListener(Action action2) {
        activateListeners.add(action2);
    }
    
    public void addDeactivateListener(Action action2) {
        deactivateListeners.add(action2);
    }
}
