/*
 * Builds a hanging chain from a polyline, with one dynamic Box2D sensor body and one textured quad
 * for each pair of consecutive points. Neighbouring bodies are pinned together by revolute joints
 * at their shared ends. Point coordinates are in pixels and are scaled by 0.01 into physics units,
 * and the links scale back by 100 for drawing. The chain keeps pixel bounds for culling and passes
 * update, draw and state restore on to its links. For climbing it picks the link nearest the
 * player in height, unless climbing is disabled or a recovery countdown is running.
 */
package com.taltavik.chain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.PhysicsFactory;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.TexturedPolygon;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class Chain extends GameObject {
    /**
     * linkWidth and linkHeight are pixel sizes; linkWidth is only read once for the physics
     * thickness and is then overwritten with each segment's pixel length.
     */
    float linkWidth = 10, linkHeight = 10, linkThickness, linkLength, friction = 0.3f, linearDamping = 0.1f;
    ChainLink[] links;
    public boolean recovering;
    /**
     * Counts down only while recovering is set by a caller; from 60 it reaches -1 on the 61st
     * update, which clears recovering and rearms the timer.
     */
    private int recoveryTimer = 60;
    boolean playerCanClimb;
    /**
     * Every link quad samples the same V band of the texture, between these two coordinates.
     */
    float uvTop = 0.1093f, uvBottom = 0.39f;
    public TextureSprite chainTexture;

    public Chain(String id, float[] position, float[][] polygon, float[][] linesConfiguration, ObjectMap<String, String> extraParam, PhysicsManager physicsManager) {
        this.layer = 6;
        this.name = id;

        // Bounds start inverted so the first vertex sets them; -Float.MAX_VALUE is the most
        // negative float.
        bottom = Float.MAX_VALUE;
        left = Float.MAX_VALUE;
        top = -Float.MAX_VALUE;
        right = -Float.MAX_VALUE;

        linkThickness = linkWidth * 0.01f; //Link thickness is the width converted from pixels to world units
        linkLength = linkThickness * 0.01f;

        chainTexture = new TextureSprite("customProps/chain/chain.tex");
        chainTexture.setWrap(1, 1);
        links = new ChainLink[linesConfiguration.length];
        ObjectMap<String, Object> userData = new ObjectMap<String, Object>();
        userData.put("chainEntity", this);
        // Only the exact string "true" enables climbing, and a missing key counts as "true".
        playerCanClimb = extraParam.getOrDefault("playerCanClimb", "true").equals("true");
        // Each consecutive point pair becomes one link, so n points give n-1 links and a single
        // point builds none.
        for (int i = 0; i < polygon.length - 1; i++) {
            Vector3 pos = new Vector3(polygon[i][0] + position[0], polygon[i][1] + position[1]);
            Vector3 pos1 = new Vector3(polygon[i + 1][0] + position[0], polygon[i + 1][1] + position[1]);

            // Both ends of every segment are tested, so every polygon point reaches the bounds.
            if (left > pos.x) left = pos.x;
            if (right < pos.x) right = pos.x;
            if (left > pos1.x) left = pos1.x;
            if (right < pos1.x) right = pos1.x;

            if (bottom > pos.y) bottom = pos.y;
            if (top < pos.y) top = pos.y;
            if (bottom > pos1.y) bottom = pos1.y;
            if (top < pos1.y) top = pos1.y;

            // The angle is treated as degrees, converted to radians and negated; ChainLink.update
            // negates the body angle again when turning it back into degrees.
            double angle = -GameUtils.angleBetween(pos, pos1) * 0.01745329238474369;
            // For example, points (0,0) and (100,0) with a zero offset give a length of 1 physics
            // unit and a body centre of (0.5, 0).
            linkLength = GameUtils.distance(pos, pos1) * 0.01f;

            Vector2 mainLoc = new Vector2(0, 0);
            mainLoc.x = GameUtils.midpoint(pos.x, pos1.x) * 0.01f;
            mainLoc.y = GameUtils.midpoint(pos.y, pos1.y) * 0.01f;

            PolygonShape shape = new PolygonShape();
            // setAsBox takes half extents, so with the default thickness of 0.1 a 100 pixel
            // segment becomes a 1 by 0.1 box.
            shape.setAsBox(linkLength / 2.0f, linkThickness / 2.0f);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = friction;
            fixtureDef.filter.categoryBits = LevelManager.ladderFilter.categoryBits;
            // A mask of zero lets the fixture touch nothing, so a non-climbable chain never
            // reports contact with the player.
            fixtureDef.filter.maskBits = playerCanClimb ? LevelManager.ladderFilter.maskBits : 0;
            fixtureDef.filter.groupIndex = LevelManager.ladderFilter.groupIndex;
            fixtureDef.restitution = 1f;
            // As a sensor the fixture reports overlaps but applies no collision response.
            fixtureDef.isSensor = true;

            userData.put("linkIndex", i);
            Body body = PhysicsFactory.createBody(physicsManager, id + "_" + i, BodyDef.BodyType.DynamicBody, (float) angle, linearDamping, 0.0f, false, false, false, new Vector2(0f, 0f), 0, mainLoc, true, true, "", userData);
            body.setAwake(true);
            body.createFixture(fixtureDef);
            body.setLinearDamping(0.8f);

            // The default of -1 disables speed limiting, because ChainLink only limits speed when
            // the limit is above -1.
            float velocityLimit = Float.parseFloat(extraParam.getOrDefault("velocityLimit", "-1"));
            links[i] = new ChainLink(this, body, linkLength, linkThickness, velocityLimit);

            //create uvs and vertices
            float[] verticesD = new float[4 * 5]; // Vx, Vy, C, X, Y
            // Converts the link length back to pixels; the half-width adds 5, so each quad reaches
            // 5 pixels past both ends of its body, for example 110 pixels wide for a 100 pixel
            // segment, and 10 pixels tall.
            linkWidth = (linkLength * 100);
            double linkWidthHalf = (linkWidth / 2) + 5;
            double linkThicknessHalf = (linkHeight / 2);

            // The right edge's U coordinate grows with segment length, so a 42 pixel segment runs
            // U from 0 to 2.
            float uvStartPoint = GameUtils.distance(pos, pos1) / 21;

            //top left
            verticesD[0] = (float) -linkWidthHalf;
            verticesD[0 + 1] = (float) -linkThicknessHalf;
            verticesD[0 + 2] = Color.toFloatBits(255, 255, 255, 255);
            verticesD[0 + 3] = 0;
            verticesD[0 + 4] = uvTop;

            //bottom left
            verticesD[5 + 0] = (float) -linkWidthHalf;
            verticesD[5 + 1] = (float) linkThicknessHalf;
            verticesD[5 + 2] = Color.toFloatBits(255, 255, 255, 255);
            verticesD[5 + 3] = 0;
            verticesD[5 + 4] = uvBottom;

            //bottom right
            verticesD[10 + 0] = (float) linkWidthHalf;
            verticesD[10 + 1] = (float) linkThicknessHalf;
            verticesD[10 + 2] = Color.toFloatBits(255, 255, 255, 255);
            verticesD[10 + 3] = uvStartPoint;
            verticesD[10 + 4] = uvBottom;

            //top right
            verticesD[15 + 0] = (float) linkWidthHalf;
            verticesD[15 + 1] = (float) -linkThicknessHalf;
            verticesD[15 + 2] = Color.toFloatBits(255, 255, 255, 255);
            verticesD[15 + 3] = uvStartPoint;
            verticesD[15 + 4] = uvTop;

            // apply uvs and vertices
            links[i].sprite = new TexturedPolygon(verticesD, new short[]{0, 1, 2, 0, 2, 3}, chainTexture);

            if (i > 0) {
                ChainLink linkALeft = links[i - 1];
                ChainLink linkARight = links[i];

                // The link with the smaller body y becomes the previous one, so nextLink always
                // points toward greater y whatever the polyline order.
                if (linkALeft.body.getPosition().y < linkARight.body.getPosition().y) {
                    linkALeft.nextLink = linkARight;
                    linkARight.previousLink = linkALeft;
                } else {
                    linkALeft.previousLink = linkARight;
                    linkARight.nextLink = linkALeft;
                }

                // The pivots sit at the right end of the earlier link and the left end of the
                // current one in local coordinates, which meet because consecutive segments share
                // a polyline point.
                Vector2 pivotA = new Vector2(linkALeft.length / 2, 0);
                Vector2 pivotB = new Vector2(-linkARight.length / 2, 0);

                PhysicsFactory.createRevoluteJoint(physicsManager, id + "_joint" + i, linkALeft.body, linkARight.body, pivotA, pivotB, false, false, false, 0, 0, 0, 0, 0, "", null);
            }
        }
        // A "W,H" boundingBox replaces the computed bounds with a box centred on position; integer
        // division halves the sizes, so a width of 101 gives 50 on each side.
        if (extraParam.containsKey("boundingBox")) {
            String[] bbStrings = extraParam.get("boundingBox").split(",");
            int bbWidth = Integer.parseInt(bbStrings[0]);
            int bbHeight = Integer.parseInt(bbStrings[1]);
            left = position[0] - (bbWidth / 2);
            bottom = position[1] - (bbHeight / 2);
            right = position[0] + (bbWidth / 2);
            top = position[1] + (bbHeight / 2);
        }
    }

    @Override
    public void update() {
        if (recovering) {
            recoveryTimer--;
            if (recoveryTimer < 0) {
                recovering = false;
                recoveryTimer = 60;
            }
        }
        for (ChainLink link : links) {
            link.update();
        }
    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch polygonSpriteBatch, Vector3 offset) {
        for (ChainLink link : links) {
            link.drawWithOffset(polygonSpriteBatch, offset);
        }
    }

    /**
     * Writes the local pivot at the right end of the last link into the caller's vector and
     * returns that body, so a joint can be attached to the chain's end.
     */
    public Body getRightAnchorBody(Vector2 rightPivot) {
        ChainLink link = links[links.length - 1];
        rightPivot.x = link.length / 2;
        rightPivot.y = 0;
        return link.body;
    }

    /**
     * Same as the right anchor, but uses the first link and the pivot at its left end.
     */
    public Body getLeftAnchorBody(Vector2 leftPivot) {
        ChainLink link = links[0];
        leftPivot.x = -link.length / 2;
        leftPivot.y = 0;
        return link.body;
    }

    /**
     * Returns null when climbing is disabled or recovering; otherwise it compares only vertical
     * pixel distance, and the strict comparison keeps the earliest link on ties.
     */
    public ChainLink findNearestLink(PlayerCharacter player, Body playerBody){
        ChainLink nearestLink = null;
        if(playerCanClimb && !recovering){
            float minDistance = Float.MAX_VALUE;
            int minLinkIndex = -1;
            for (int i = 0; i < links.length; i++) {
                ChainLink link = links[i];
                if (Math.abs(link.position.y - player.position.y) < minDistance) {
                    minDistance = Math.abs(link.position.y - player.position.y);
                    minLinkIndex = i;
                }
            }
            if (minLinkIndex == -1) return null;
             nearestLink = links[minLinkIndex];
        }
        return nearestLink;
    }

    @Override
    public boolean intersects(Rectangle collisionRect) {
        return (left < collisionRect.right && right > collisionRect.left && bottom < collisionRect.bottom && top > collisionRect.top);
    }

    @Override
    public void restoreState() {
        for (ChainLink link : links) {
            link.restoreState();
        }
    }
}
