/*
 * Holds one terrain graph node with a 140-unit square of bounds and up to four neighbour and edge
 * slots, which Edge fills in. It gives entry and exit coordinates for a numbered side that move to
 * the bounds only when a neighbour exists on that side, and reports whether it belongs to a single
 * edge.
 */
package com.taltavik.terrain;

import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;

public class Vertex
    {
        public Vector3 position;
        Terrain owner;
        public Rectangle bounds;
        public boolean isEndpoint;// true when exactly one edge meets this vertex
        /**
         * Field initialisers run before the constructor body, so bounds are built with 140.
         */
        public float boundsSize = 140;

        public Vertex(Terrain terrain, Vector3 position) {
            owner = terrain;
            this.position = position;
            bounds = new Rectangle(position.x, position.y, boundsSize, boundsSize);
        }

        public Vertex upperNeighbor;
        public Vertex rightNeighbor;
        public Vertex leftNeighbor;
        public Vertex lowerNeighbor;

        public Edge firstEdge;
        public Edge thirdEdge;
        public Edge secondEdge;
        public Edge fourthEdge;

        /**
         * For sides 2 and 4 this returns bounds.right when that side's neighbour (right for 2,
         * left for 4) exists, otherwise the vertex x; any other side returns the vertex x.
         */
        public float getExitX(int i){
            return
                    i == 2 ? rightNeighbor != null ? bounds.right : position.x :
                            i == 4 ? leftNeighbor != null ? bounds.right : position.x :
                                    position.x;
        }

        /**
         * For sides 1 and 3 this returns bounds.bottom when the upper or lower neighbour exists,
         * otherwise the vertex y.
         */
        public float getExitY(int i){
            return
                    i == 1 ? upperNeighbor != null ? bounds.bottom : position.y :
                            i == 3 ? lowerNeighbor != null ? bounds.bottom : position.y :
                                    position.y;
        }

        /**
         * Works like getExitX but returns the left bound of the bounds.
         */
        public float getEntryX(int i){
            return
                    i == 2 ? rightNeighbor != null ? bounds.left : position.x :
                            i == 4 ? leftNeighbor != null ? bounds.left : position.x :
                                    position.x;
        }

        /**
         * Works like getExitY but returns the top bound of the bounds.
         */
        public float getEntryY(int i){
            return
                    i == 1 ? upperNeighbor != null ? bounds.top : position.y :
                            i == 3 ? lowerNeighbor != null ? bounds.top : position.y :
                                    position.y;
        }

        public boolean hasSingleEdge(){
            // Counts the filled edge slots, so a vertex with no edges or with two or more edges
            // returns false.
            int edgeCount = (firstEdge != null ? 1 : 0) + (secondEdge != null ? 1 : 0) + (thirdEdge != null ? 1 : 0) + (fourthEdge != null ? 1 : 0);
            return edgeCount == 1;
        }

    }
