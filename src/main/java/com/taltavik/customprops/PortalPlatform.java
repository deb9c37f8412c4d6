/*
 * Hangs two small dynamic circle bodies on a platform body, one near each end, through wheel
 * joints whose axis points along negative y in the platform's local frame, so each wheel can move
 * along that axis relative to the platform. The wheel start positions are kept so restoreState can
 * put them back together with the platform.
 */
package com.taltavik.customprops;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.OffsetBox;
import com.taltavik.platform.ObjectMap;

public class PortalPlatform extends AttachedBody
{
	Vector2 leftAnchor, rightAnchor;
	Body leftWheel, rightWheel;

	public PortalPlatform(String name, Body body, OffsetBox box, float[] boundsOffset, ObjectMap<String, String> properties, PhysicsManager simulator)
	{
		super(name, body, box, boundsOffset, true, true, properties);
		
		Shape tyre = new CircleShape();
		// Ten pixels converted with the 0.01 pixel-to-physics factor used below, giving 0.1.
		tyre.setRadius(0.01f * 10);
		
		BodyDef def = new BodyDef();
		// Wheel centres sit 10 pixels in from each side at top plus 20, then scaled, e.g. left 100
		// and top 200 give (1.1, 2.2); cpy is needed because def.position is reused for the right
		// wheel.
		leftAnchor = def.position.set(left + 10, top + 10 + 10).scl(0.01f).cpy();
		def.type = BodyDef.BodyType.DynamicBody;
		leftWheel = simulator.world.createBody(def);
		leftWheel.createFixture(tyre, 1f);
		rightAnchor = def.position.set(right - 10, 10 + top + 10).scl(0.01f).cpy();
		rightWheel = simulator.world.createBody(def);
		rightWheel.createFixture(tyre, 1f);
		rightWheel.setUserData(body.getUserData());
		leftWheel.setUserData(body.getUserData());
		WheelJointDef wj = new WheelJointDef();
		wj.bodyA = body;
		wj.collideConnected = true;
		wj.localAnchorB.set(0f, 0f);
		wj.localAxisA.set(0f, -1f);
		wj.bodyB = leftWheel;
		wj.localAnchorA.set(body.getLocalPoint(wj.bodyB.getPosition()));
		simulator.world.createJoint(wj);
		// The same joint definition is reused; only bodyB and the anchor on the platform change
		// for the second joint.
		wj.bodyB = rightWheel;
		wj.localAnchorA.set(body.getLocalPoint(wj.bodyB.getPosition()));
		simulator.world.createJoint(wj);
	}
	@Override
	public void restoreState()
	{
		super.restoreState();
		leftWheel.setTransform(leftAnchor, 0f);
		rightWheel.setTransform(rightAnchor, 0f);
		// Velocities are zeroed too, so the wheels carry no motion from before the reset.
		leftWheel.setLinearVelocity(0f, 0f);
		rightWheel.setLinearVelocity(0f, 0f);
	}
}
