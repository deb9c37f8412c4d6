/*
 * Drives activation from a boolean expression: the constructor splits it into two-condition
 * junctions, and accepts records notify values from the conditions' objects. evaluate then turns
 * the switch on when any junction holds and off otherwise. The inherited timers never run because
 * update() is emptied.
 */
package com.taltavik.actions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.ObjectMap;

import java.util.ArrayList;

/**
 * Uses a logical expression made of junctions of two terms to activate a
 * target object. The switch is active while any junction is met.
 */
public class ExpressionSwitch extends Actuator {
	ObjectList<LogicJunction> junctions = new ObjectList<>();
	ArrayList<Condition> conditions = new ArrayList<>();

	public ExpressionSwitch(String name, float[] pos, float[] offsets, ObjectMap<String, String> properties, PhysicsManager manager) {
		super(name, pos, offsets, properties, manager);
		// Tokens are space separated, so "A AND !B OR C" yields junctions (A, !B) and (!B, C),
		// each with its own Condition object for the shared name. OR is stored as 1 and AND as 2,
		// and an operator at either end throws.
		String[] tokens = properties.get("expression").split(" ");
		LogicJunction junction;
		for (int i = 0; i < tokens.length; i++) {
			if ((tokens[i].equals("AND")) || (tokens[i].equals("OR"))) {
				junction = new LogicJunction();
				junction.left = new Condition(tokens[i - 1]);
				junction.right = new Condition(tokens[i + 1]);
				junction.operator = (tokens[i].equals("OR") ? 1 : 2);
				junctions.add(junction);
				conditions.add(junction.left);
				conditions.add(junction.right);
				i++;
			}
		}
	}
	@Override

	public void update(PhysicsManager manager) {
		super.update(manager);
		for (Condition condition : conditions) {
			// Names are resolved again on every call, so a condition follows whichever object
			// currently has its name.
			condition.entity = manager.getObject(condition.name);
		}
	}

	@Override
	public void update() {
	}

	private void evaluate() {
		boolean state = false;
		for (int i = 0; i < junctions.size(); i++) {
			// With no junctions the state stays false.
			state = state || junctions.get(i).isMet();
		}
		if (state) {
			if (!activated) {
				setActivated(true);
			}
		} else {
			if (activated) {
				setActivated(false);
			}
		}
	}

	@Override
	public void drawWithOffset(PolygonSpriteBatch batch, Vector3 point) {
	}

	@Override
	public boolean accepts(Action action) {
		boolean value;
		if (action.parameters.has("notify")) {
			value = action.parameters.optBoolean("notify");
			boolean matched = false;
			for (Condition condition : conditions) {
				// Matching is by the sending action's owner, so every condition bound to that
				// object receives the value.
				if (condition.entity == action.owner) {
					condition.setState(value);
					matched = true;
				}
			}
			if (matched) {
				evaluate();
				// Every condition owned by the notifier is updated.
				return true;
			}
		}
		return super.accepts(action);
	}

	@Override
	public void restoreState() {
		super.restoreState();
		// super.restoreState leaves activated false, so this call sends the deactivation actions
		// again.
		setActivated(activated);
	}
}
