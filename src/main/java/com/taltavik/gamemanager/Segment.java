/*
 * Holds a line segment as two endpoints with z 0.
 */
package com.taltavik.gamemanager;

public class Segment {
    public Vector3 start, end;

    public Segment(float x1, float y1, float x2, float y2){
        start = new Vector3(x1, y1);
        end = new Vector3(x2, y2);
    }
}
