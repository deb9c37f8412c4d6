/*
 * Models one camera zone of a level: an area rectangle built from the "bounds" attribute offset by
 * the node position, plus a CameraNode of settings. Each frame CameraManager calls update on the
 * active node, which reads shared static state in CameraManager (activeData, viewRect, smoothRect
 * and the focus target), places viewRect by the scroll function and eases zoom toward the
 * configured scale. With a physics focus entity, it also applies axis locks and edge anchoring.
 * Switching goes through accepts, which deactivates the previous node and activates this one.
 * activate copies this node's settings into activeData and carries zoom and offsets over from the
 * previous node. When a camera position was assigned, returnToStart blends from the view at
 * activation to that fixed rectangle.
 */
package com.taltavik.newgameproject.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class CamNode extends GameObject {
    /**
     * Index order matches scrollFunction in updateCamera: 0 scrolls vertically only while the
     * focus entity is grounded, and 1 always follows.
     */
    public static final String[] scrollModes = {"scrollOnGround", "scrollAlways"};
    /**
     * Blend factor for returnToStart, rising from 0 toward 1. It is static, so all nodes share it,
     * and startTransition resets it.
     */
    static float zoomBlend;
    protected ScalableRect viewRect;
    protected Vector3 centerPos;
    /**
     * This node's own settings; config below is the shared CameraManager.activeData, which update
     * re-reads each frame.
     */
    public CameraNode nodeData;
    public CameraNode config;
    /**
     * Only mode 0 changes isTriggered, which then tests the whole view rectangle. Every other
     * mode, including the directional 2 to 5 and the fallback 1, tests a single point.
     */
    public int activateMode;
    /**
     * Incremented in activate and compared with maxActivation, where -999 means unlimited.
     * restoreState zeroes it only for keepAlive nodes.
     */
    protected int activationCount = 0;
    public boolean isOverlapped;
    public boolean forceRefresh;
    public boolean isLerping;
    public int defaultDelay = 500;
    float offsetX;
    float verticalOffset;
    float lastZoom;
    private Vector3 targetPos;
    private ScalableRect cameraRect;
    private ScalableRect startRect;
    private Rectangle area;
    /**
     * -1 means no anchor. updateAnchor sets 0 to 3 for the edge held fixed while zooming out: 0
     * the getDrawY edge, 1 the right edge, 2 the getDrawTop edge, 3 the getDrawX edge.
     */
    private int anchorSide = -1;
    private float anchorPos;
    private Vector3 tempPos = new Vector3();

    public CamNode(String n, Vector3 pos, ObjectMap<String, String> bounds, ObjectMap<String, String> othData) {
        // The four values are corner offsets relative to pos. For example, bounds 0,0,1280,720 at
        // pos (100,50) gives x1=100, y1=50, x2=1380, y2=770, so area uses midpoints (740,410) and
        // size 1280 by 720.
        float[] level = GameUtils.parseFloats(bounds.get("bounds"));

        int x1 = (int) (level[0] + pos.x);
        int y1 = (int) (level[1] + pos.y);
        int x2 = (int) (level[2] + pos.x);
        int y2 = (int) (level[3] + pos.y);

        area = new Rectangle(GameUtils.midpoint(x1, x2), GameUtils.midpoint(y1, y2), x2 - x1, y2 - y1);

        nodeData = new CameraNode(bounds, othData);
        // Stays null until CameraManager.assignToNodes sets it; a non-null value is what makes
        // activate start a transition.
        nodeData.camPosition = null;
        String tmp = othData.getOrDefault("activateBy", null);
        if (tmp.equals("cameraCollision"))
            activateMode = 0;
        else if (tmp.equals("playerCollision"))
            activateMode = 1;
        else if (tmp.equals("cameraTopCollision"))
            activateMode = 4;
        else if (tmp.equals("cameraRightCollision"))
            activateMode = 3;
        else if (tmp.equals("cameraBottomCollision"))
            activateMode = 5;
        else if (tmp.equals("cameraLeftCollision"))
            activateMode = 2;
        else
            activateMode = 1;

        this.position = pos;
        centerPos = new Vector3();
        this.name = n;
    }

    @Override
    public void update() {
        // Re-read every frame, because activate at level start replaces activeData and viewRect in
        // CameraManager.
        config = CameraManager.activeData;
        viewRect = CameraManager.viewRect;
        cameraRect = CameraManager.smoothRect;

        // Uses the physics entity's position when one exists, else the plain target object.
        if (CameraManager.hasFocusTarget)
            targetPos = CameraManager.focusInfo.getPosition();
        else
            targetPos = CameraManager.focusTarget.position;
        // Positions viewRect by the scroll function before the sizing below.
        updateCamera();

        // At scale 2 the view is 640 by 360. While easing, each frame moves lastZoom 30 percent of
        // the remaining gap toward scale, e.g. 1 to 1.3 to 1.51, until it is within 0.001 and
        // snaps.
        if (lastZoom == config.scale) {
            viewRect.setWidth(1280.0f / config.scale);
            viewRect.setHeight(720.0f / config.scale);
        } else {
            lastZoom = GameUtils.lerp(lastZoom, config.scale, 0.30f);
            viewRect.setWidth(1280.0f / lastZoom);
            viewRect.setHeight(720.0f / lastZoom);
            // lastZoom is advanced each frame, so the eased size moves toward the target until it
            // snaps below.
            lastZoom = (Math.abs(lastZoom - config.scale) < 0.001f) ? config.scale : lastZoom;
        }

        // cameraRect holds the view from the start of this frame, because CameraManager copies
        // viewRect into smoothRect just before calling update. Reverting to it cancels this
        // frame's scroll and resize.
        if (needsZoom()) {
            viewRect.setWidth(cameraRect.getScaledWidth());
            viewRect.setHeight(cameraRect.getDrawHeight());
            viewRect.set(cameraRect);
        } else {
            if (isLerping) {
                returnToStart();
                return;
            } else {
                // Blends from the frame's starting rectangle toward the newly computed one: lerp 1
                // jumps straight there, and smaller values trail behind.
                viewRect.setX(GameUtils.lerp(cameraRect.getScaledX(), viewRect.getScaledX(), config.lerp));
                viewRect.setY(GameUtils.lerp(cameraRect.getScaledY(), viewRect.getScaledY(), config.lerp));
                viewRect.setWidth(GameUtils.lerp(cameraRect.getScaledWidth(), viewRect.getScaledWidth(), config.lerp));
                viewRect.setHeight(GameUtils.lerp(cameraRect.getDrawHeight(), viewRect.getDrawHeight(), config.lerp));
            }
        }

        // Locks and anchoring apply only when the focus target has a physics entity.
        if (CameraManager.hasFocusTarget) {
            if (config.lockX == 1 || config.lockY == 1)
                tickLockCountdown();
            // Restores the anchored edge from the frame's start, so resizing grows the view away
            // from that edge.
            switch (anchorSide) {
                case 0:
                    viewRect.setY(cameraRect.getScaledY());
                    break;
                case 1:
                    viewRect.setX(cameraRect.getDrawRight() - viewRect.getScaledWidth());
                    break;
                case 2:
                    viewRect.setY(cameraRect.getDrawTop() - viewRect.getDrawHeight());
                    break;
                case 3:
                    viewRect.setX(cameraRect.getScaledX());
                    break;
                default:
                    break;
            }

            updateAnchor();
            cameraRect.set(viewRect);
            // Re-derives zoom from the final width, never below scaleMax. For example, width 1600
            // gives 0.8, which becomes 1 if scaleMax is 1.
            lastZoom = 1280.0f / viewRect.getScaledWidth();
            lastZoom = (lastZoom < config.scaleMax) ? config.scaleMax : lastZoom;
        }

    }

    /**
     * lockDelay counts down once per frame in the shared activeData, which activate refills from
     * nodeData. Once it reaches 0, each locked axis is held at the frame's starting position.
     */
    private void tickLockCountdown() {
        if (config.lockDelay > 0)
            config.lockDelay--;
        else {
            if (config.lockX == 1)
                viewRect.setX(cameraRect.getScaledX());
            if (config.lockY == 1)
                viewRect.setY(cameraRect.getScaledY());
        }
    }

    /**
     * False when scale equals scaleMax or no edge is anchored. Otherwise it is true when the span
     * from the anchored edge to the target, plus a 50-unit margin, exceeds the view size at
     * scaleMax. For example, with scaleMax 0.5 the limit height is 1440, so a target 1400 from the
     * edge gives 1450 and returns true.
     */
    private boolean needsZoom() {
        boolean result = true;
        if (config.scaleMax == config.scale)
            result = false;
        else {
            switch (anchorSide) {
                case 0:
                    result = targetPos.y - cameraRect.getDrawY() + 50 > 720.0f / config.scaleMax;
                    break;
                case 1:
                    result = (cameraRect.getDrawRight() - targetPos.x) + 50 > 1280.0f / config.scaleMax;
                    break;
                case 2:
                    result = (cameraRect.getDrawTop() - targetPos.y) + 50 > 720.0f / config.scaleMax;
                    break;
                case 3:
                    result = (targetPos.x - cameraRect.getDrawX()) + 50 > 1280.0f / config.scaleMax;
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    /**
     * The end rectangle sits at camPosition with width 1280/scale and 16:9 height, e.g. 640 by 360
     * at scale 2. Unlocked axes follow the current view instead.
     */
    private void returnToStart() {
        float endZoom = 1280.0f / config.scale;
        ScalableRect end = new ScalableRect(config.camPosition.x, config.camPosition.y, endZoom, endZoom / 1.7777778f);

        if (config.lockX != 1)
            end.setX(viewRect.getScaledX());
        if (config.lockY != 1)
            end.setY(viewRect.getScaledY());

        // Checked before blending, so the final near-complete frame is still applied. At 3 percent
        // per frame this takes roughly 129 updates.
        if (Math.abs(zoomBlend - 1) < 0.02f)
            isLerping = false;

        viewRect.setX(GameUtils.lerp(startRect.getScaledX(), end.getScaledX(), zoomBlend));
        viewRect.setY(GameUtils.lerp(startRect.getScaledY(), end.getScaledY(), zoomBlend));
        viewRect.setWidth(GameUtils.lerp(startRect.getScaledWidth(), end.getScaledWidth(), zoomBlend));
        viewRect.setHeight(GameUtils.lerp(startRect.getDrawHeight(), end.getDrawHeight(), zoomBlend));

        zoomBlend = GameUtils.lerp(zoomBlend, 1, 0.03f);
        cameraRect.set(viewRect);
        lastZoom = config.scale;
    }

    /**
     * Skipped when scaleMax is -999 or while the lock delay runs. temp grows so the target stays
     * 50 units inside the edge it nears, keeping 16:9, and the opposite edge is recorded as the
     * anchor. When both axes trigger, the lockX branch runs last and decides the anchor and size.
     */
    private void updateAnchor() {
        if (config.scaleMax != -999 && config.lockDelay <= 0) {
            ScalableRect temp = viewRect.copy();

            if (config.lockY == 1) {
                if (targetPos.y < viewRect.getScaledY() + 50) {
                    temp.setHeight((viewRect.getDrawTop() - targetPos.y) + 50);
                    temp.setWidth(temp.getDrawHeight() * 1.7777778f);
                    temp.setY(targetPos.y - 50);
                    anchorSide = 2;
                    anchorPos = viewRect.getDrawTop();
                } else if (targetPos.y > viewRect.getDrawTop() - 50) {
                    temp.setHeight(targetPos.y + 50 - temp.getDrawY());
                    temp.setWidth(temp.getDrawHeight() * 1.7777778f);
                    anchorSide = 0;
                    anchorPos = viewRect.getDrawY();
                }
            }

            if (config.lockX == 1) {
                if (targetPos.x < viewRect.getDrawX() + 50) {
                    temp.setWidth(viewRect.getDrawRight() - targetPos.x + 50);
                    temp.setHeight(temp.getScaledWidth() / 1.7777778f);
                    temp.setX(targetPos.x - 50);
                    anchorSide = 1;
                    anchorPos = viewRect.getDrawRight();
                } else if (targetPos.x > viewRect.getDrawRight() - 50) {
                    temp.setWidth(targetPos.x + 50 - temp.getDrawX());
                    temp.setHeight(temp.getScaledWidth() / 1.7777778f);
                    anchorSide = 3;
                    anchorPos = viewRect.getDrawX();
                }
            }
            // temp is accepted only if its zoom stays above scaleMax. With scaleMax 0.5, width
            // 2000 gives 0.64 and is taken, while width 3000 gives about 0.43 and is rejected.
            float totalZoom = 1280.0f / temp.getScaledWidth();
            if (totalZoom > config.scaleMax)
                viewRect.set(temp);

            if (Math.abs(totalZoom - config.scale) < 0.001f)
                anchorSide = -1;
            if ((config.lockX == -1 && config.lockY == -1) || config.scaleMax == -999)
                anchorSide = -1;
        }
    }


    /**
     * Debug overlay that draws the zone green when it is active and grey otherwise. The lock
     * countdown is shown in whole seconds as lockDelay/60. Any exception is logged and swallowed.
     */
    @Override
    public void drawWithOffset(PolygonSpriteBatch g, Vector3 parallax) {
        try {
            CamNode hot = CameraManager.engine.scene.getActiveScreen();
            if (hot.equals(this))
                TextureSprite.draw(g, area.left - parallax.x, area.top - parallax.y, area.getWidth(), area.getHeight(), 0, 255, 0, 150);
            else
                TextureSprite.draw(g, area.left - parallax.x, area.top - parallax.y, area.getWidth(), area.getHeight(), 128, 128, 128, 100);

            tempPos.x = area.left;
            tempPos.y = area.top;
            nodeData.drawDebug(g, parallax, tempPos);
            if (hot.equals(this)) {
                if ((config.lockX == 1 || config.lockY == 1) && config.lockDelay > 0)
                    TextureSprite.draw(g, "Locking in " + (config.lockDelay / 60), area.getX() - parallax.x, position.y - parallax.y, 255, 255, 255, 255);
            }
        } catch (Exception e) {
            Logger.log("Exception in CamNode paint :)");
        }
    }

    /**
     * Labels the anchored side, rotating the label for the left and right edges.
     */
    @Override
    public void draw(PolygonSpriteBatch g) {
        switch (anchorSide) {
            case 0:
                TextureSprite.draw(g, "ANCHORED", 350, 0, 255, 0, 0, 150);
                break;
            case 1:
                TextureSprite.draw(g, "ANCHORED", 800, 200, 255, 0, 0, 150, 270, 0, 0, 1);
                break;
            case 2:
                TextureSprite.draw(g, "ANCHORED", 350, 450, 255, 0, 0, 150);
                break;
            case 3:
                TextureSprite.draw(g, "ANCHORED", 0, 200, 255, 0, 0, 150, 90, 0, 0, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Called on the candidate node with the current node as n; isOverlapped is set even when no
     * switch happens. n is deactivated first so it can remove itself before this node registers as
     * active.
     */
    public void accepts(CamNode n) {
        isOverlapped = true;
        if (!n.equals(this) && n.isEnabled())
            if (nodeData.maxActivation == -999 || activationCount < nodeData.maxActivation) {
                n.deactivate(this);
                activate(n);
            }
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * CameraManager calls this each frame while the active node still contains the target; it does
     * nothing here.
     */
    public void onActivate() {
    }

    public void clearOverlap() {
        isOverlapped = false;
    }

    /**
     * centerPos starts at the current view centre. The scroll function overwrites the axes it
     * follows, and the view is re-centred on it. An unknown scrollFunction only logs, leaving the
     * view where it is.
     */
    public void updateCamera() {
        centerPos.x = GameUtils.midpoint(viewRect.getDrawX(), viewRect.getDrawRight());
        centerPos.y = GameUtils.midpoint(viewRect.getDrawY(), viewRect.getDrawTop());

        switch (config.scrollFunction) {
            case 0:
                scrollToCenter();
                break;
            case 1:
                followTarget();
                break;
            default:
                Logger.log("Scroll function is absent for CamNode " + name);
        }
    }

    protected void followTarget() {
        updateHorizontal();
        updateVertical();
        viewRect.setX(centerPos.x - viewRect.getScaledWidth() / 2);
        viewRect.setY(centerPos.y - viewRect.getDrawHeight() / 2);
    }

    /**
     * Without a grounded entity, centerPos.y keeps the current view centre, so the view does not
     * move vertically.
     */
    private void scrollToCenter() {
        updateHorizontal();
        if (CameraManager.focusInfo != null && CameraManager.focusInfo.isGrounded())
            updateVertical();
        viewRect.setX(centerPos.x - viewRect.getScaledWidth() / 2);
        viewRect.setY(centerPos.y - viewRect.getDrawHeight() / 2);
    }

    /**
     * Look-ahead along the facing direction: width 1280 and offsetX 0.3 give 256, negated when
     * state is not 1. The offset eases by 2 percent per frame only while horizontal speed exceeds
     * 20, so it holds when the player stands still.
     */
    private void updateHorizontal() {
        if (CameraManager.focusTarget != null && CameraManager.focusTarget == CameraManager.focusInfo) {
            float boundOffset = viewRect.getScaledWidth() * (0.5f - config.offsetX);
            if (CameraManager.focusInfo.state != 1)
                boundOffset = -boundOffset;

            if (Math.abs(GameScreenManager.game.scene.velocity.x) > 20)
                offsetX = GameUtils.lerp(offsetX, boundOffset, 0.02f);
        } else
            offsetX = 0;
        centerPos.x = targetPos.x + offsetX;
    }

    /**
     * For example, height 720 and offsetY 0.25 give 180, which is added only when the target is
     * the physics entity.
     */
    private void updateVertical() {
        verticalOffset = viewRect.getDrawHeight() * (0.5f - config.offsetY);
        if (CameraManager.focusTarget == CameraManager.focusInfo)
            centerPos.y = targetPos.y + verticalOffset;
        else
            centerPos.y = targetPos.y;
    }

    /**
     * With prev null (level start), a fresh activeData copy and a new viewRect are built at
     * camPosition, sized by scale. Otherwise, settings are copied into the existing activeData, so
     * the references other nodes hold stay valid, and zoom, the previous-frame rectangle and
     * offsets are inherited for continuity.
     */
    public void activate(CamNode prev) {
        if (prev == null) { //on level start
            CameraManager.activeData = new CameraNode(nodeData);
            CameraManager.viewRect = new ScalableRect(CameraManager.activeData.camPosition.x, CameraManager.activeData.camPosition.y, 1280.0f / CameraManager.activeData.scale, 720.0f / CameraManager.activeData.scale);
            isLerping = (nodeData.camPosition != null);
        } else {
            CameraManager.activeData.copyFrom(nodeData);
            lastZoom = prev.lastZoom;
            CameraManager.registerNode(this);
            isLerping = (nodeData.camPosition != null);
            cameraRect = prev.cameraRect;
            offsetX = prev.offsetX;
            verticalOffset = prev.verticalOffset;
        }


        // The transition starts from a copy of the view at the moment of activation.
        if (isLerping || forceRefresh) {
            startTransition(CameraManager.viewRect.copy());

        }
        activationCount++;
    }

    public void startTransition(ScalableRect start) {
        isLerping = true;
        zoomBlend = 0;
        startRect = start;
    }

    /**
     * Mode 0 tests overlap of the view with area; other modes test point containment. All
     * comparisons are strict, so a point exactly on an edge is outside.
     */
    public boolean isTriggered(ScalableRect viewRect, Vector3 v) {
        boolean result = true;
        if (activateMode == 0) {
            result = (viewRect.getDrawX() < area.right && viewRect.getDrawRight() > area.left && viewRect.getDrawY() < area.bottom && viewRect.getDrawTop() > area.top);

        } else {
            result = (v.x > area.left && v.x < area.right && v.y > area.top && v.y < area.bottom);
        }

        return result;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Like startTransition, but starts from this node's own viewRect reference, which is set only
     * once update has run.
     */
    public void startTransitionFromCurrent() {
        isLerping = true;
        zoomBlend = 0;
        startRect = viewRect.copy();
    }

    /**
     * Only keepAlive nodes get their activations back.
     */
    @Override
    public void restoreState() {
        if (nodeData.keepAlive)
            activationCount = 0;
    }

    /**
     * Once its activation quota is spent, a node without keepAlive is removed from the level's
     * list, so it can never trigger again.
     */
    public void deactivate(CamNode next) {
        if (nodeData.maxActivation != -999 && activationCount >= nodeData.maxActivation && !nodeData.keepAlive) {
            CameraManager.removeNode(this);
        }
    }


}
