/*
 * Scrolls the overlay's texture coordinates over time and against camera movement, giving a
 * parallax backdrop whose rate comes from the position's z. The UVs accumulate drift in vertices,
 * and restoreState resets them to the quad's starting values.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.TextureSprite;

public class ScrollingPolygon extends PolygonOverlay 
{
    float[][] baseVertices;
    float[][] vertices;
    float scrollSpeed;
    public ScrollingPolygon(String name, float[] ceiling, TextureSprite renderer, float[] mColor, float Sx, float Sy) {
        super(name, renderer, mColor);
        position = new Vector3(ceiling[0], ceiling[1], ceiling[2]);
        // The scroll speeds are negated and added to every vertex's UV on each onRemove call.
        velocity = new Vector3(-Sx, -Sy);

        baseVertices = new float[4][2];
        vertices = new float[4][2];
        for (int i=0; i<4;i++) {
            // The mesh's starting UVs are captured as the reset baseline.
            baseVertices[i][0] = mesh.getU( i);
            baseVertices[i][1] = mesh.getV( i);
        }
        // This fills vertices from the baseline before saveState records the state.
        restoreState();
        // A z of -1000 gives 1, then 0.3 after scaling.
        scrollSpeed = -ceiling[2] / 1000;
        scrollSpeed *= 0.3f;
        saveState();
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // This is the camera's distance from the position, in texture sizes, times the scroll
        // speed; a camera one texture width to the right with speed 0.3 shifts u by 0.3.
        float offsetX = ((body.getCenterX() - position.x) / renderer.getWidth()) * scrollSpeed;
        float offsetY = ((body.getCenterY() - position.y) / renderer.getHeight()) * scrollSpeed;
        for (int i=0; i<4;i++) {
            // Drift builds up here and stays until restoreState runs.
            vertices[i][0] += velocity.x;
            vertices[i][1] += velocity.y;
            float u = vertices[i][0] + offsetX;
            float v = vertices[i][1] + offsetY;
            mesh.setU(i,u);
            mesh.setV(i, v);
        }
    }
    @Override 
    public void restoreState() {
        for (int i=0;i<4;i++) {
            vertices[i][0] = baseVertices[i][0];
            vertices[i][1] = baseVertices[i][1];
        }
    }
}
