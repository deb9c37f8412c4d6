/*
 * Wraps a flat vertex array laid out as five floats per vertex, with x at offset 0, y at 1, u at 3
 * and v at 4, together with an index array and a texture, and passes all three to
 * TextureSprite.drawPolygon. The per-vertex accessors multiply the vertex index by five, while
 * setUV and setXY take a raw array offset.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.TextureSprite;

public class TexturedPolygon {
    public float[] vertices;
    // Indices are vertex indices for the vertices array.
    public short[] indices;

    public TextureSprite texture;
    public int vertexCount;

    /**
     * Leaves every field null and vertexCount at 0.
     */
    public TexturedPolygon(){}

    public TexturedPolygon(float[] vertices, short[] indices, TextureSprite texture){
        this.vertices = vertices;
        this.indices = indices;
        this.texture = texture;
        // Computed once; integer division drops any trailing partial vertex, and replacing
        // vertices later does not update the count.
        vertexCount = vertices.length/5;
    }

    public void setX(int vertexIndex, float x){
        vertices[vertexIndex*5] = x;
    }

    public float getX(int vertexIndex){
        return vertices[vertexIndex*5];
    }

    public void setY(int vertexIndex, float y){
        vertices[vertexIndex*5+1] = y;
    }

    public float getY(int vertexIndex){
        return vertices[vertexIndex*5+1];
    }

    public void setU(int vertexIndex, float u){
        // Vertex 2's u lives at 2*5+3 = 13.
        vertices[vertexIndex*5+3] = u;
    }

    public float getU(int vertexIndex){
        return vertices[vertexIndex*5+3];
    }

    public void setV(int vertexIndex, float v){
        vertices[vertexIndex*5+4] = v;
    }

    public float getV(int vertexIndex){
        return vertices[vertexIndex*5+4];
    }

    public void draw(PolygonSpriteBatch g, float x, float y, float originX, float originY, float scaleX, float scaleY, int red, int green, int blue, int alpha){
        TextureSprite.drawPolygon(g, vertices, x, y, originX, originY, scaleX, scaleY, indices, texture, red, green, blue, alpha, false);
    }

    // offset is a raw index into the vertices array
    public void setUV(int offset, float u, float v){
        vertices[offset+3] = u;
        vertices[offset+4] = v;
    }

    public void setXY(int offset, float x, float y){
        vertices[offset+0] = x;
        vertices[offset+1] = y;
    }
}
