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
		tyre.a(0.01f * 10);
		
		BodyDef def = new BodyDef();
		// The anchors are saved in physics units (scale 0.01), 20 pixels above the top and 10
		// pixels in from each edge.
		leftAnchor = def.b.a(left + 10, top + 10 + 10).a(0.01f).a();
		def.a = BodyDef.BodyType.DynamicBody;
		leftWheel = simulator.world.a(def);
		leftWheel.a(tyre, 1f);
		// The same BodyDef is used again; only its position is changed before the right wheel is
		// made.
		rightAnchor = def.b.a(right - 10, 10 + top + 10).a(0.01f).a();
		rightWheel = simulator.world.a(def);
		rightWheel.a(tyre, 1f);
		rightWheel.a(body.i());
		leftWheel.a(body.i());
		WheelJointDef wj = new WheelJointDef();
		wj.b = body;
		wj.d = true;
		wj.f.a(0f, 0f);
		wj.g.a(0f, -1f);
		wj.c = leftWheel;
		// Each joint is anchored at the wheel's position in the platform's local frame and moves
		// along the vertical axis (0, -1).
		wj.e.a(body.c(wj.c.a()));
		simulator.world.a(wj);
		wj.c = rightWheel;
		wj.e.a(body.c(wj.c.a()));
		simulator.world.a(wj);
	}
	@Override
	public void restoreState()
	{
		super.restoreState();
		// Resetting puts the wheels back on their anchors and stops them, so a restored platform
		// does not keep old motion.
		leftWheel.a(leftAnchor, 0f);
		rightWheel.a(rightAnchor, 0f);
		leftWheel.a(0f, 0f);
		rightWheel.a(0f, 0f);
	}
}
