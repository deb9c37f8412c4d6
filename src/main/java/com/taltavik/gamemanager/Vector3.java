/*
 * Holds a mutable x, y, z point that this package mostly treats as 2D. The two-argument
 * constructor sets z to 0, set2D leaves z untouched, and equalsXY compares only x and y with exact
 * float equality.
 */
package com.taltavik.gamemanager;

public class Vector3 {
    public static final Vector3 ZERO = new Vector3(0f, 0f, 0f);
    public float z = 0;
    public float y = 0;
    public float x = 0;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(float x, float y) {
        this.x = x;
        this.y = y;
        this.z = 0;
    }

    public Vector3(Vector3 other){
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    @Override
    public String toString(){
        return "(" + x + ", " + y + ", " + z + ")";
    }

    public boolean equalsXY(Vector3 other) {
        if(other == null)
            return false;

        if(this.x == other.x && this.y == other.y){
            return true;
        }
        return false;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public Vector3 set2D(float x, float y){
        this.x = x;
        this.y = y;
        return this;
    }
}
