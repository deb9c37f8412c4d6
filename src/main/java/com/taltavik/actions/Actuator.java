/*
 * Turns an on/off state into queued actions: each rule in the properties becomes a pair of
 * Actions, and setActivated hands the second of every pair to ActionManager on activation and the
 * first on deactivation. Optional timers flip the state by themselves from update. accepts lets
 * incoming actions move the switch, set its state or retune its timers. Intermediate rules, when
 * present, replace the pairs and forward to them through listeners, and restoreState resets
 * counters, timers and the controllers coupled at construction.
 */
package com.taltavik.actions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.ActorController;
import com.taltavik.controls.Activatable;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.customprops.CollidableObject;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.PlatformService;

import java.util.Arrays;
import java.util.Iterator;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Data driven objects that respond to an on-off stimuli with a set of actions.
 * Actions can be executed instantly or with a delay.
 * A beefed up switch: adds timers to enable/disable objects, adds delays to signal propagation.
 */
public abstract class Actuator extends CollidableObject {
	public int category, kind, subkind;
	protected boolean activated;
	protected int activationCount;
	public Action[][] actions;
	public Action[][] intermediateActions;
	public boolean hasIntermediate;
	/**
	 * Five slots hold the off-phase start as a negative update count, the last on-phase update,
	 * the running counter, the atomicity period and the atomicity countdown. A -999 in slot 0 or 1
	 * disables that phase, and the array stays null when neither onTime nor offTime is set.
	 */
	protected int[] timers;
	public ObjectMap switchProperties;
	public int checkpoint;
	protected Rectangle bounds;
	protected ActorController[] switchParts;
	protected boolean latching;
	private boolean resetOnDie = false;
    public boolean swipe= false;

	PhysicsManager manager;

	@SneakyThrows
	public Actuator(String name, float[] pos, float[] offsets, ObjectMap<String, String> properties, PhysicsManager manager) {
		super(properties.get("typeID"));
		layer = 7;
		this.name = name;
		this.switchProperties = properties;
		String typeID = properties.get("typeID");
		// The first three typeID digits are read one by one: "2111" gives category 2, kind 1,
		// subkind 1, and a non-digit in those places throws NumberFormatException.
		category = Integer.parseInt(typeID.charAt(0) + "");
		kind = Integer.parseInt(typeID.charAt(1) + "");
		subkind = Integer.parseInt(typeID.charAt(2) + "");
		
		this.manager = manager;
		left = pos[0] + offsets[0];
		bottom = pos[1] + offsets[1];
		right = pos[0] + offsets[2];
		top = pos[1] + offsets[3];
		position = new Vector3(Math.min(left, right), Math.min(bottom, top));
		bounds = new Rectangle(pos[0], pos[1], right - left, top - bottom);
		activated = false;
		activationCount = 0;
		// Auto on and off timers setup.
		int onTime = Integer.parseInt(properties.getOrDefault("onTime", "-1"));
		int offTime = Integer.parseInt(properties.getOrDefault("offTime", "-1"));
		int atomicity = Integer.parseInt(properties.getOrDefault("atomicity", "0"));
		resetOnDie = properties.containsKey("resetOnDie") && Boolean.parseBoolean(properties.get("resetOnDie"));
		if (properties.containsKey("swipe")) {
			swipe = true;
		} else {
			swipe = false;
		}
		if (onTime != -1 || offTime != -1) {
			// Times are divided by 16 with truncation, so onTime 480 and offTime 320 give {-20,
			// 29, -20, 0, 0} and the counter starts 20 updates before turning on.
			timers = new int[]{-offTime / 16, onTime / 16 - 1, -offTime / 16, atomicity, atomicity};
			if (offTime == -1) {
				timers[0] = -999; // Count down disabled.
			} else if (onTime == -1) {
				timers[1] = -999; // Count up disabled.
			}
		}
		checkpoint = -999;
		// When intermediate rules exist they replace the regular pairs, which are then reached
		// only through the listeners added in buildIntermediateActions.
		actions = buildActions(properties, this, manager);
		intermediateActions = buildIntermediateActions(properties, actions, this, manager);
		if (intermediateActions != null) {
			actions = intermediateActions;
		}
		// A checkpoint is read only when there is a single pair, and only from the parameters of
		// its second action.
		if (actions.length == 1 && actions[0][1].parameters.has("checkpoint")) {
			checkpoint = actions[0][1].parameters.getInt("checkpoint");
		}
		// Cause coupling of the activators to their respective actuatables.
		if (typeID.length() > 3) {
			switchParts = new ActorController[actions.length];
			// The fourth typeID digit picks a coupling mode: 1 wraps Activatable targets in
			// ActorControllers and 2 makes the switch latching; other digits add nothing.
			switch(Integer.parseInt(typeID.charAt(3) + "")) {
			case 1:
				// Activators' activation listeners are de-activators and vice-versa.
				for (int i = 0; i < actions.length; i++) {
					Action[] action2 = actions[i];
					if (action2[0].target instanceof Activatable) {
						switchParts[i] = new ActorController((Activatable) action2[0].target, properties);
						if (action2[0].target instanceof Activatable) {
							// Both actions of the pair are pointed at the same controller.
							action2[0].target = action2[1].target = switchParts[i];
						}
					}
				}
				for (int i = 0; i < actions.length; i++) {
					Action[] action2 = actions[i];
					for (int j = 0; j < action2[0].deactivateListeners.size(); j++) {
						if (action2[0].deactivateListeners.get(j).target instanceof Activatable) {
							// Appended after the entries set in the loop above.
							int k = switchParts.length;
							switchParts = Arrays.copyOf(switchParts, k + 1);
							switchParts[k] = new ActorController((Activatable) action2[0].deactivateListeners.get(j).target, properties);
							if (action2[0].deactivateListeners.get(j).target instanceof Activatable) {
								// This relies on the j-th activate listener of the second action
								// matching the j-th deactivate listener of the first, because both
								// are retargeted to the new controller.
								action2[0].deactivateListeners.get(j).target = action2[1].activateListeners.get(j).target = switchParts[k]; 
							}
						}
					}
				}
				break;
			case 2:
				latching = true; 
				break;
			}
		}
		if (properties.containsKey("intermediateActorAttributes")) {
			hasIntermediate = true;
			// The switch is registered with the manager, and the object name from the first
			// regular rule is added to its idList.
			manager.intermediateActuators.add(this);
			if (properties.containsKey("actorAttributes")) {
				String[] parts = GameUtils.split(properties.get("actorAttributes"), ",");
				manager.idList.add(parts[0]);
			}
		} else
			hasIntermediate = false;
		 
		saveState();
	}

	private Action[][] buildIntermediateActions(ObjectMap<String, String> properties, Action[][] actions, GameObject owner, PhysicsManager manager) {
		Action[][] intermediateActions = null;
		
		if (properties.containsKey("intermediateActorAttributes")) {
			// Rules are separated by '|' and parsed like regular ones; without the property the
			// method returns null.
			String[] attrs = GameUtils.split(properties.get("intermediateActorAttributes"), "|");
			intermediateActions = new Action[attrs.length][2];
			
			for (int i = 0; i < attrs.length; i++) {
				intermediateActions[i] = parseActionPair(attrs[i], owner, manager);
			}
			
			// The first intermediate pair forwards to every regular action pair.
			for (int i = 0; i < actions.length; i++) {
				// Each regular pair's first action becomes a deactivate listener of the first
				// intermediate action, and its second action becomes an activate listener of the
				// second intermediate action.
				intermediateActions[0][0].addDeactivateListener(actions[i][0]);
				intermediateActions[0][1].addActivateListener(actions[i][1]);
			}
		}
				
		return intermediateActions;
	}

	public static Action[][] buildActions(ObjectMap<String, String> properties, GameObject owner, PhysicsManager manager) {
		String[] rules = GameUtils.split(properties.get("actorAttributes"), "|");
		Action[][] actionSets = new Action[rules.length][2];
		for (int i = 0; i < rules.length; i++) {
			actionSets[i] = parseActionPair(rules[i], owner, manager);
		}
		return actionSets;
	}

	/**
	 * Build a pair of activation/deactivation actions from a string description
	 */
	@SneakyThrows
	public static Action[] parseActionPair(String rule, GameObject owner, PhysicsManager manager) {
		// A rule reads object,format,third,fourth: "Door,open,true,false" gives two actions on
		// Door with parameters {"open":"true"} and {"open":"false"}. The third field goes to the
		// first action and the fourth to the second. A rule missing a separator throws
		// StringIndexOutOfBoundsException.
		String[] tokens = new String[4];

		// Find the pair items in the rule.
		rule = rule.trim();
		int start = 0;
		int end = rule.indexOf(',', 0);
		tokens[0] = rule.substring(start, end);
		start = end + 1;
		end = rule.indexOf(',', start);
		tokens[1] = rule.substring(start, end);
		String format = tokens[1].trim();

		start = end + 1;
		if (format.equals("json")) {
			// for json skip until the first "},{" in rule
			end = rule.indexOf("},{", start) + 1;
		} else {
			end = rule.indexOf(',', start);
		}
		tokens[2] = rule.substring(start, end);

		start = end + 1;
		tokens[3] = rule.substring(start);

		// Get the items' values.
		String objectName = tokens[0].trim();
		String activatingObject = tokens[2].trim();
		String deactivatingObject = tokens[3].trim();

		GameObject object = manager.getObject(objectName);
		JSONObject objectActivateParams = null;
		JSONObject objectDeactivateParams = null;
        if (format.equals("json")) {
            objectActivateParams = new JSONObject(activatingObject);
            objectDeactivateParams = new JSONObject(deactivatingObject);
        } else {
            try {
                // Any other format becomes the single key, with the third and fourth fields as its
                // string values.
                objectActivateParams = new JSONObject("{}");
                objectActivateParams.put(format, activatingObject);
                objectDeactivateParams = new JSONObject("{}");
                objectDeactivateParams.put(format, deactivatingObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		Action[] actionSet = {
			new Action(21, object, owner, objectActivateParams),
			new Action(20, object, owner, objectDeactivateParams),};
		return actionSet;
	}

	@Override
	public void update() 
		{
		if (timers != null) {
			if (timers[3] == 0) {
				// Without atomicity the counter advances only while the current phase has a timer.
				if ((activated && timers[1] != -999) || (!activated && timers[0] != -999)) {
					timers[2]++;
				}
			} else {
				// With atomicity n, every n-th update jumps the counter to a random value between
				// the off start and the on end instead of counting.
				timers[4]--;
				if (timers[4] <= 0) {
					timers[2] = PlatformService.randomRange(timers[0], timers[1]);
				}
				
				timers[4] = (timers[4] <= 0 ? timers[3]:timers[4]);
			}

			// A negative counter means off, and zero or more means on. Turning off by the counter
			// needs an on timer, and turning on needs an off timer.
			if (timers[2] < 0 && timers[1] != -999) {
				if (activated) {
					setActivated(false);
				}
			} else if (timers[2] >= 0 && timers[0] != -999 && !activated) {
				setActivated(true);
			}

			if (timers[1] != -999 && timers[2] > timers[1]) {
				// Past the on time, wrap to the off time, or to -2 when there is no off timer. With
				// no on timer nothing wraps, so an off-only switch turns on after its off time.
				timers[2] = (timers[0] != -999 ? timers[0] : -2);
			}
		}
	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch batch, Vector3 point) {
	}

	// When activated, the second action of each pair is enqueued; otherwise the first one.
	public void setActivated(boolean value) {
		// Switches that auto-deactivate after one activation cannot be activated again.
		if (kind == 1 && activationCount > 0) {
			return;
		}
		activated = value;
		// Every pair is enqueued on each call, whether or not the state actually changes.
		for (int i = 0; i < actions.length; i++) {
			if (activated) {
				ActionManager.enqueue(actions[i][1]);
			} else {
				ActionManager.enqueue(actions[i][0]);
			}
		}
		if (value) {
			// Only activations are counted; the kind 1 guard and subclasses read this count.
			activationCount++;
		}
		if (timers != null && timers[3] == 0) {
			// Without atomicity a state change restarts the phase, setting the counter to 0 when
			// turning on and to the off start when turning off.
			timers[2] = (!activated ? timers[0] : 0);
		}
	}

	@Override
	public boolean overlaps(GameObject gameObject) {
		// Actuator itself never reports an overlap; subclasses override this.
		return false;
	}

	@Override
	public boolean attachTo(GameObject object) {
		return super.attachTo(object);
	}

	@Override
	public void restoreState() {
		super.restoreState();
		setPosition(position.x, position.y);
		if (timers != null) {
			// The counter returns to the off start and the atomicity countdown returns to its full
			// period.
			timers[2] = timers[0];
			timers[4] = timers[3];
		}
		// This is zeroed before setActivated so the kind 1 guard cannot block the reset.
		activationCount = 0;
		if (resetOnDie) {
			// resetOnDie sends the deactivation actions; activated ends false either way.
			setActivated(false);
		}
		activated = false;
		if (switchParts != null) {
			for (ActorController part : switchParts) {
				if (part != null) {
					part.restoreState();
				}
			}
		}
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// bounds is moved first so the edge fields below read its new position.
		bounds.setPosition(x, y);
		left = bounds.left;
		bottom = bounds.top;
		right = bounds.right;
		top = bounds.bottom;
	}

	@Override
	public boolean accepts(Action action) {
		// Handles the move, activate and timer keys of the action's parameters.
		if (action.parameters != null) {
			Iterator keys = action.parameters.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				if (key.equals("move")) {
					// Moves are relative: "move":"10,-5" shifts the switch by 10 in x and -5 in y.
					String[] values = action.parameters.optString("move").split(",");
					float x = Float.parseFloat(values[0]);
					float y = Float.parseFloat(values[1]);
					setPosition(x + position.x, y + position.y);
				} else if (key.equals("activate")) {
					// A missing or non-boolean value defaults to the current state, which changes
					// nothing.
					boolean value = action.parameters.optBoolean("activate", activated);
					if (activated != value) {
						setActivated(value);
					}
				} else if (timers != null) {
					int offTimeValue = action.parameters.optInt("offTime", -timers[0] * 16);
					int onTimeValue = action.parameters.optInt("onTime", (timers[1] + 1) * 16);
					timers[0] = -offTimeValue / 16;
					timers[1] = onTimeValue / 16 - 1;
					timers[2] = (activated ? 0 : timers[0]);
				}
			}
		}
		return super.accepts(action);
	}
	
	@Override
	public void onRemove() {
		if (switchParts != null) {
			for (int i = 0; i < switchParts.length; i++) {
				if (switchParts[i] != null) {
					// Each coupled controller gets one update as the switch is removed.
					switchParts[i].update();
				}
			}
		}
	}

	@Override
	public void handleMessage(String message, String[] params) {
		// Any message other than "activate" turns the switch off, and params are not read.
		boolean value = message.equals("activate");
		
		if (activated != value) {
			setActivated(value);
		}
	}
}
