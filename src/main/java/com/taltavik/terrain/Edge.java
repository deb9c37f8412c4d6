/*
 * Joins two terrain vertices into an axis-aligned edge and stores the start and end in coordinate
 * order. It links the vertices to each other and to the edge through their neighbour and edge
 * slots, and refreshes their endpoint flags. It keeps a collision rectangle as thick as the owning
 * terrain, and picks which end vertex a point lies on given a side and direction.
 */
package com.taltavik.terrain;

import com.taltavik.gamemanager.GameUtils;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;

public class Edge
    {
        public Vertex startVertex;
        public Vertex endVertex;
        public Rectangle bounds;
        public int orientation;

        public Edge(Vertex a, Vertex b) {
            // Equal x means vertical (2); any other pair counts as horizontal (1), even a slanted
            // one.
            orientation = a.position.x == b.position.x ? 2 : 1;

            if (orientation == 1) {
                if(a.position.x < b.position.x){
                    startVertex = a;
                    endVertex = b;
                }else{
                    startVertex = b;
                    endVertex = a;
                }
                // Horizontal edges run from smaller to larger x; the start records the end in
                // lowerNeighbor and the edge in thirdEdge, and the end records the start in
                // upperNeighbor and the edge in firstEdge.
                startVertex.lowerNeighbor = endVertex;
                endVertex.upperNeighbor = startVertex;

                startVertex.thirdEdge = this;
                endVertex.firstEdge = this;

                // For example, vertices (0,0) and (200,0) with thickness 50 give a rectangle at
                // (100,0) that is 200 wide and 50 tall.
                bounds = new Rectangle(
                        GameUtils.midpoint(a.position.x, b.position.x),
                        GameUtils.midpoint(a.position.y, b.position.y),
                        endVertex.position.x - startVertex.position.x,
                        a.owner.thickness);

            } else {
                if(a.position.y < b.position.y){
                    startVertex = a;
                    endVertex = b;
                }else{
                    startVertex = b;
                    endVertex = a;
                }
                startVertex.leftNeighbor = endVertex;
                endVertex.rightNeighbor = startVertex;

                startVertex.fourthEdge = this;
                endVertex.secondEdge = this;

                bounds = new Rectangle(
                        GameUtils.midpoint(a.position.x, b.position.x),
                        GameUtils.midpoint(a.position.y, b.position.y),
                        a.owner.thickness,
                        endVertex.position.y - startVertex.position.y);
            }
            // Both flags are recomputed as each edge is added, so a vertex that later gets a
            // second edge stops being an endpoint.
            startVertex.isEndpoint = startVertex.hasSingleEdge();
            endVertex.isEndpoint = endVertex.hasSingleEdge();
        }

        public Vertex pickVertex(Vector3 point, int side, boolean orientationDirection){//here the vertex is decided if the point  is on that vertex.
            // The side and direction decide which end is tested; for a horizontal edge, side 2
            // with false or side 4 with true selects the start vertex.
            boolean startVertexConfining = orientation == 1 ? (side == 2 && orientationDirection == false || side == 4 && orientationDirection == true) :
                    (side == 1 && orientationDirection == true || side == 3 && orientationDirection == false);

            // The point is shifted 5 units down-left for the start test and 5 up-right for the end
            // test, and null is returned if it is outside the chosen vertex's bounds.
            return startVertexConfining && startVertex.bounds.contains(point.x - 5, point.y - 5) ? startVertex :
                    !startVertexConfining && endVertex.bounds.contains(point.x + 5, point.y + 5) ? endVertex : null;
        }

    }
