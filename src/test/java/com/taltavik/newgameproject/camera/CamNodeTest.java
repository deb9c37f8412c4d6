/*
 * Checks how a CamNode built from map info and attributes decides it is triggered and how its
 * attribute strings become the numbers in activateMode and nodeData. node() places a node at
 * (50,20) with 200 by 100 bounds. The trigger tests then test a player point or a view rectangle
 * against that area.
 */
package com.taltavik.newgameproject.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;

import org.junit.Test;

public class CamNodeTest {

    /**
     * Every node gets activateBy; extraKey and extraValue add one more attribute only when
     * extraKey is non-null.
     */
    private static CamNode node(String activateBy, String extraKey, String extraValue) {
        ObjectMap<String, String> info = new ObjectMap<>();
        info.put("bounds", "0,0,200,100");
        ObjectMap<String, String> attrs = new ObjectMap<>();
        attrs.put("activateBy", activateBy);
        if (extraKey != null)
            attrs.put(extraKey, extraValue);
        // Bounds are relative to the node position: the area runs from (50,20) to (250,120).
        return new CamNode("room", new Vector3(50, 20), info, attrs);
    }

    @Test
    public void playerCollisionNodeTriggersOnlyForPointsInsideItsArea() {
        CamNode node = node("playerCollision", null, null);
        // (100,60) lies within x 50..250 and y 20..120, x 40 is left of it and y 130 is past it.
        // The view argument is null, so this mode must decide from the point alone.
        assertTrue(node.isTriggered(null, new Vector3(100, 60)));
        assertFalse(node.isTriggered(null, new Vector3(40, 60)));
        assertFalse(node.isTriggered(null, new Vector3(100, 130)));
    }

    @Test
    public void cameraCollisionNodeTriggersWhenTheViewOverlapsItsArea() {
        CamNode node = node("cameraCollision", null, null);
        Vector3 farAway = new Vector3(5000, 5000);
        // A view starting at x 240 reaches back over the area's right edge at 250, while one
        // starting at 260 does not. The far-away point shows that only the view counts in this
        // mode.
        assertTrue(node.isTriggered(new ScalableRect(240, 110, 100, 100), farAway));
        assertFalse(node.isTriggered(new ScalableRect(260, 110, 100, 100), farAway));
    }

    @Test
    public void mapAttributesConfigureTheCamera() {
        ObjectMap<String, String> info = new ObjectMap<>();
        info.put("bounds", "0,0,200,100");
        ObjectMap<String, String> attrs = new ObjectMap<>();
        attrs.put("activateBy", "cameraLeftCollision");
        attrs.put("scrollFunction", "scrollOnGround");
        attrs.put("scale", "2");
        attrs.put("lockY", "true");
        attrs.put("maxActivation", "3");
        CamNode node = new CamNode("room", new Vector3(), info, attrs);

        // Attributes left unset keep defaults: lockX -1, scaleMax -999 and camPosition null, while
        // lockY "true" becomes 1.
        assertEquals(2, node.activateMode);
        assertEquals(0, node.nodeData.scrollFunction);
        assertEquals(2f, node.nodeData.scale, 0f);
        assertEquals(-1, node.nodeData.lockX);
        assertEquals(1, node.nodeData.lockY);
        assertEquals(3, node.nodeData.maxActivation);
        assertEquals(-999f, node.nodeData.scaleMax, 0f);
        assertNull(node.nodeData.camPosition);
    }

    @Test
    public void unknownActivationFallsBackToPlayerCollision() {
        // An unknown activateBy gives mode 1 rather than an exception.
        assertEquals(1, node("somethingElse", null, null).activateMode);
    }
}
