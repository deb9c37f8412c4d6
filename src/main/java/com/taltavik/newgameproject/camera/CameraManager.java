/*
 * Static camera controller shared by all CamNodes. attachToTarget binds a level and target,
 * activates the node under the target (or the first node) and marks the manager ready.
 * updateCamera then runs once per frame: it applies debug zoom keys, switches the active node when
 * the target leaves it, lets that node update viewRect, and turns viewRect into the engine
 * camera's top-left position and zoom. At load time createCamNode must run before assignToNodes,
 * which looks nodes up by name. Before attachToTarget succeeds, or after it fails, updateCamera
 * just centres a fixed 1280 by 720 view on the target.
 */
package com.taltavik.newgameproject.camera;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PhysicsActor;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.ObjectMap;

public class CameraManager {
    public static LevelManager engine;
    public static boolean isPaused;
    public static float zoomFactor;
    public static boolean hasFocusTarget;
    /**
     * -1 means no key; only codes 107 and 108 change the zoom.
     */
    public static int pendingZoomKey = -1;
    protected static CameraNode activeData;
    static ScalableRect viewRect;
    /**
     * Copy of viewRect taken at the start of each frame before the node update; nodes read it as
     * the previous view.
     */
    static ScalableRect smoothRect;
    static GameObject focusTarget;
    static PhysicsActor focusInfo;
    /**
     * While set, updateCamera centres on the target and skips applying the view's zoom. It is
     * cleared each frame unless isPaused.
     */
    private static boolean zoomChanged;
    private static boolean isReady;
    private static boolean isSuspended;

    /**
     * engine is stored first because setTarget and findNodeAt read it. Activating with a null prev
     * creates activeData and viewRect, so smoothRect can only be copied afterwards. Any failure
     * logs, leaves isReady false and falls back to a default view at the camera's current
     * position.
     */
    public static void attachToTarget(LevelManager engine, GameObject target) {
        CameraManager.engine = engine;

        try {
            setTarget(target, true);
            CamNode node = findNodeAt(target.position.x, target.position.y);
            engine.scene.setActiveScreen(node);

            if (node == null)
                node = engine.currentMap.camNodes.get(0);
            node.activate(null);

            smoothRect = viewRect.copy();
        } catch (Exception e) {
            Logger.log("CAUGHT EXCEPTION");
            e.printStackTrace();
            isReady = false;
            viewRect = new ScalableRect(engine.camera.x, engine.camera.y, 1280.0f, 720.0f);
            return;
        }

        // Copies the settled view into engine.bounds.
        CameraManager.applyRect(engine.bounds);
        isSuspended = false;
        isReady = true;
    }

    public static void updateCamera() {
        if (!isSuspended) {
            applyZoomInput();
            if (isReady) {
                updateActiveNode();
                smoothRect.set(viewRect);
                engine.scene.getActiveScreen().update();

                if (!zoomChanged) {
                    // Converts the view centre into the top-left of a 1280-wide screen. For
                    // example, x 1000 and width 640 give centre 1320, camera.x 680 and zoom 2.
                    engine.camera.x = (int) (viewRect.getScaledX() + viewRect.getScaledWidth() / 2 - 640.0f);
                    engine.camera.y = (int) (viewRect.getScaledY() + viewRect.getDrawHeight() / 2 - 360.0f);
                    float realZoom = 1280.0f / viewRect.getScaledWidth();
                    GameManager.manager.setZoom(realZoom);
                } else {
                    engine.camera.x = (int) (focusTarget.position.x - 640.0f);
                    engine.camera.y = (int) (focusTarget.position.y - 360.0f);
                }
            } else {
                if (focusTarget == null)
                    focusTarget = GameScreenManager.game.scene;
                engine.camera.x = (int) (focusTarget.position.x - 640.0f);
                engine.camera.y = (int) (focusTarget.position.y - 360.0f);
                viewRect = new ScalableRect(engine.camera.x, engine.camera.y, 1280.0f, 720.0f);
            }

        }
    }

    /**
     * Forces a switch even when the target is elsewhere, bypassing maxActivation. The loop
     * continues after a match, so with duplicate names the last one ends up active.
     */
    public static void reactivateNamed(String name) {
        ObjectList<CamNode> pool = engine.currentMap.camNodes;
        for (int i = 0; i < pool.size(); i++) {
            CamNode node = pool.get(i);
            if (node.name.equals(name)) {
                engine.scene.getActiveScreen().deactivate(node);
                node.activate(engine.scene.getActiveScreen());
                engine.scene.setActiveScreen(node);
            }
        }
    }

    public static void registerNode(CamNode n) {
        engine.scene.setActiveScreen(n);
    }

    public static CamNode findNodeAt(float x, float y) {
        CamNode cn = findNodeIn(engine.currentMap, x, y);
        return cn;
    }

    /**
     * d holds the position, and attributes is a "key=value;key=value" list. Both collections are
     * created lazily. A duplicate name replaces the by-name entry, while both nodes stay in
     * camNodes.
     */
    public static CamNode createCamNode(float[] d, ObjectMap<String, String> bounds, PhysicsManager lvl) {
        if (lvl.camNodes == null)
            lvl.camNodes = new ObjectList<CamNode>();
        String name = bounds.get("name");
        ObjectMap<String, String> othData = GameUtils.parsePairs(GameUtils.split(bounds.get("attributes"), ";"), "=");
        CamNode node = new CamNode(name, new Vector3(d[0], d[1], d[2]), bounds, othData);
        lvl.camNodes.add(node);

        if (lvl.camNodesByName == null)
            lvl.camNodesByName = new ObjectMap<>();
        lvl.camNodesByName.put(name, node);
        return node;
    }

    /**
     * A marker rectangle gives each listed node a target view: scale is 1280 over its width, and
     * camPosition is its x1,y1 corner. For example, bounds 0,0,2560,1440 give scale 0.5.
     */
    public static void assignToNodes(float[] d, ObjectMap<String, String> bounds, PhysicsManager lvl) {
        ObjectMap<String, String> othData = GameUtils.parsePairs(GameUtils.split(bounds.get("attributes"), ";"), "=");
        // belongsTo lists node names separated by commas; each must already exist in camNodesByName
        // or node is null.
        String[] nodes = othData.get("belongsTo").split(",");
        String name = bounds.get("name");


        for (String period : nodes) {
            CamNode node = lvl.camNodesByName.get(period);
            float[] level = GameUtils.parseFloats(bounds.get("bounds"));
            int x1 = (int) (level[0] + d[0]);
            int y1 = (int) (level[1] + d[1]);
            int x2 = (int) (level[2] + d[0]);
            int y2 = (int) (level[3] + d[1]);
            node.nodeData.scale = 1280.0f / (x2 - x1);

            Logger.log(name + "Assigned to " + node.name);
            node.nodeData.camPosition = new Vector3(x1, y1, d[2]);
        }
    }

    public static void initNodeLists(LevelManager lvl) {
        lvl.currentMap.camNodes = new ObjectList<CamNode>();
        lvl.currentMap.camNodesByName = new ObjectMap<>();
    }

    /**
     * attachToTarget passes true because activeData and the active node do not exist yet; the snap
     * path needs both.
     */
    public static void setTarget(GameObject target, boolean belongsTo) {
        focusTarget = target;
        focusInfo = engine.scene.getEntityFor(target);
        if (focusInfo != null)
            hasFocusTarget = true;


        if (!belongsTo) {
            // Snap the camera immediately by updating once with full interpolation
            float temp = activeData.lerp;
            activeData.lerp = 1;

            engine.scene.getActiveScreen().update();

            activeData.lerp = temp;
        }
    }

    public static GameObject getTarget() {
        return focusTarget;
    }

    public static void applyCameraRect(ScalableRect rect) {
        rect.set(viewRect);
    }

    public static void applyRect(Rectangle rect) {
        rect.setFromRect(viewRect);
    }

    /**
     * Returns 0 before any view exists.
     */
    public static float getCameraCenterX() {
        return (viewRect == null) ? 0 : (viewRect.minX + viewRect.maxX) / 2;
    }

    public static float getCameraCenterY() {
        return (viewRect == null) ? 0 : (viewRect.minY + viewRect.maxY) / 2;
    }

    public static void removeNode(CamNode node) {
        Logger.log("Removing CamNode : " + node.name);
        engine.currentMap.camNodes.remove(node);
    }

    public static void suspend() {
        isSuspended = true;
    }

    public static void resume() {
        isSuspended = false;
    }

    /**
     * Sets both the view and the previous-frame rectangle, so no easing follows. It also
     * overwrites activeData.scale, so the active node keeps this zoom instead of easing back.
     */
    public static void moveCamera(ScalableRect rect) {
        viewRect.set(rect);
        smoothRect.set(rect);
        activeData.scale = 1280.0f / rect.getScaledWidth();
        engine.scene.getActiveScreen().lastZoom = activeData.scale;
        engine.camera.x = (int) (rect.getScaledX() + rect.getScaledWidth() / 2 - 640.0f);
        engine.camera.y = (int) (rect.getScaledY() + rect.getDrawHeight() / 2 - 360.0f);
        float realZoom = 1280.0f / rect.getScaledWidth();
        GameManager.manager.setZoom(realZoom);
    }

    /**
     * Returns the first node in list order whose trigger test passes; mode 0 nodes test against
     * the current viewRect.
     */
    public static CamNode findNodeIn(PhysicsManager lvl, float x, float y) {
        Vector3 v = new Vector3(x, y);
        for (int i = 0; i < lvl.camNodes.size(); i++) {
            CamNode n = lvl.camNodes.get(i);
            if (n.isTriggered(viewRect, v)) return n;
        }

        return null;
    }


    public static boolean isPointInView(float x, float y) {
        return viewRect.minX < x && viewRect.maxX > x && viewRect.minY < y && viewRect.maxY > y;
    }

    private static void applyZoomInput() {
        if (!isPaused)
            zoomChanged = false;

        // Truncated, e.g. zoom 0.75 gives 2 (from 2.67), and any zoom above 2 gives 0.
        zoomFactor = (int) (2 / GameManager.manager.zoom);

        // Each frame the key is held changes zoom by 1 percent. engine.bounds is rescaled whenever
        // any key is pending.
        if (pendingZoomKey != -1) {
            float z = GameManager.manager.zoom;

            // 'l' zooms in, 'k' zooms out
            switch (pendingZoomKey) {
                case 108:
                    zoomChanged = true;
                    GameManager.manager.setZoom(z * 1.01f);
                    break;
                case 107:
                    zoomChanged = true;
                    GameManager.manager.setZoom(z * 0.99f);
                    break;
                default:
                    break;
            }
            engine.bounds.setScale(GameManager.manager.zoom, GameManager.manager.zoom);
        }
    }

    /**
     * Nothing switches while the target stays in the current node. Otherwise, every triggered node
     * in list order receives accepts(current), and each successful accept registers itself, so the
     * last eligible node becomes active.
     */
    private static void updateActiveNode() {
        if (engine.currentMap.camNodes != null) {
            CamNode current = engine.scene.getActiveScreen();

            if (current.isTriggered(viewRect, focusTarget.position)) {
                current.onActivate();
            } else {
                if (current.isOverlapped)
                    current.clearOverlap();
                for (int i = 0; i < engine.currentMap.camNodes.size(); i++) {
                    CamNode next = engine.currentMap.camNodes.get(i);
                    if (next.isTriggered(viewRect, focusTarget.position)) {
                        next.accepts(current);
                    }
                }
            }
        }
    }
}
