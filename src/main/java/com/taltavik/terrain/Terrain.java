/*
 * Builds a rectilinear terrain graph from strings that list vertex coordinate pairs and
 * vertex-index pairs for edges, all offset by the terrain's position. Vertices are created the
 * first time an edge names them, so edges that share an index share one Vertex. It neither updates
 * nor draws itself. It is used to snap a rat player onto the first edge its touch box overlaps,
 * and it fills in the grab state's side, cursor and facing.
 */
package com.taltavik.terrain;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.animals.rat.RatPlayer;
import com.taltavik.animals.rat.RatStateGrabPipe;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;

public class Terrain extends GameObject {
    /**
     * Static, so one excluded edge is shared across every terrain instance; this class only reads
     * it.
     */
    public static Edge lastHitEdge;
    Vertex[] vertices;
    Edge[] edges;
    public int thickness = 50;

    public Terrain(String id, float[] position, ObjectMap<String, String> extraParam, ObjectMap<String, String> terrainConfig) {
        layer = 13;
        name = id;

        this.position = new Vector3(position[0], position[1]);
        // Thickness must be parsed before edges are built, because each Edge reads its owner's
        // thickness for its bounds.
        thickness = Integer.parseInt(terrainConfig.getOrDefault("thickness", thickness + ""));
        float[] bounds = GameUtils.parseFloats(extraParam.get("bounds"));
        // The four bounds values are offsets from position, read in the order left, bottom, right,
        // top.
        left = position[0] + bounds[0];
        bottom = position[1] + bounds[1];
        right = position[0] + bounds[2];
        top = position[1] + bounds[3];

        String verticesString = extraParam.get("vertices");
        String edgesString = extraParam.get("edges");

        String[] verticesValues = GameUtils.split(verticesString, "),(");
        String[] edgeValues = GameUtils.split(edgesString, "),(");

        float[][] verticesIntegers = GameUtils.parsePairs(verticesValues);
        float[][] edgeIntegers = GameUtils.parsePairs(edgeValues);

        vertices = new Vertex[verticesIntegers.length];
        edges = new Edge[edgeIntegers.length];

        for (int i = 0; i < edgeIntegers.length; i++) {
            float[] edge = edgeIntegers[i];

            int a = (int) edge[0];
            int b = (int) edge[1];

            // Vertex coordinates are truncated to integers before the position is added.
            Vector3 pointA = new Vector3((int)verticesIntegers[a][0] + position[0], (int)verticesIntegers[a][1] + position[1]);
            Vector3 pointB = new Vector3((int)verticesIntegers[b][0] + position[0], (int)verticesIntegers[b][1] + position[1]);

            // Indices that no edge mentions leave null entries in vertices.
            if(vertices[a] == null) vertices[a] = new Vertex(this, pointA);
            if(vertices[b] == null) vertices[b] = new Vertex(this, pointB);
            Vertex vertexA = vertices[a];
            Vertex vertexB = vertices[b];

            edges[i] = new Edge(vertexA, vertexB);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void drawWithOffset(PolygonSpriteBatch polygonSpriteBatch, Vector3 offset) {
    }

    public Edge resolveEdgeCollision(RatPlayer player, RatStateGrabPipe state){
        Edge hit = null, safeguard = Terrain.lastHitEdge;
        for (Edge edge : edges) {
            if (edge == safeguard || !player.touchBox.overlaps(edge.bounds)) continue;

            if(edge.orientation == 1){//horizontal

                float alignmentTolerance = edge.endVertex.position.y;
                // A horizontal edge snaps only when the vertical gap is under twice the player's y
                // velocity; for example edge y 300, player y 290 and velocity 6 pass because 10 <
                // 12, while zero or negative velocity never passes and null is returned.
                if (Math.abs(alignmentTolerance - player.position.y) < 2 * player.velocity.y) {

                    // Side 2 means the edge is above the player and side 4 below it.
                    state.side = alignmentTolerance > player.position.y ? 2 : 4;
                    state.cursor.x = player.position.x;
                    state.cursor.y = alignmentTolerance;
                    state.facingLeft = (state.side == 2 && player.facing > 0) || (state.side == 4 && player.facing < 0); //check facing left direction
                    player.angle = 0;
                    hit = edge;
                }
            }else{// vertical

                float alignmentTolerance = edge.endVertex.position.x;
                // Vertical edges snap with no distance check: side 1 when the edge lies to the
                // player's right, 3 otherwise, with the player turned to 90 degrees.
                state.side = (alignmentTolerance - player.position.x ) > 0 ? 1 : 3;
                state.cursor.x = alignmentTolerance;
                state.cursor.y = player.position.y;
                state.facingLeft = state.side == 1;
                player.angle = 90;
                hit = edge;
            }
            // only the first overlapping edge is examined
            break;
        }
        return hit;
    }
}
