/*
 * Draws a full-screen textured quad with a fixed tint, centred on a rectangle that is filled from
 * the camera. The constructor builds a two-triangle quad at 1280×720 coordinates. onRemove
 * refreshes that rectangle and rewrites the quad's corners around the origin at the camera's size.
 * drawWithOffset then places the origin at the rectangle's centre, and intersects never lets the
 * quad be culled.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.TextureSprite;

public class PolygonOverlay extends OffsetBox
{
    TextureSprite renderer;
    ScalableRect body;
    int tintRed;
    int tintGreen;
    int tintBlue;
    int tintAlpha;
    TexturedPolygon mesh;

    public PolygonOverlay(String name, TextureSprite renderer, float[] mColor)
    {
        super(new float[0]);
        layer = 22;
        this.name = name;
        this.renderer = renderer;

        body = new ScalableRect();
        // Colour components arrive as 0–1 floats and are truncated to 0–255 ints, so 0.5 becomes
        // 127.
        tintRed = (int) (mColor[0] * 255.0f);
        tintGreen = (int) (mColor[1] * 255.0f);
        tintBlue = (int) (mColor[2] * 255.0f);
        tintAlpha = (int) (mColor[3] * 255.0f);


        // Each vertex takes five floats: x, y, a packed white colour, u and v. The UVs span 0–1,
        // so the texture covers the quad exactly once.
        mesh=new TexturedPolygon(new float[] {
                0,0, Color.toFloatBits(1f,1f,1f,1f), 0, 0,
                0,720, Color.toFloatBits(1f,1f,1f,1f), 0, 1,
                1280,720, Color.toFloatBits(1f,1f,1f,1f), 1, 1,
                1280,0, Color.toFloatBits(1f,1f,1f,1f), 1, 0
        }, new short[]{0,1,3, 3,1,2},renderer);
    }

    @Override
    public void onRemove()
    {
        CameraManager.applyCameraRect(body);
        float width = body.getScaledWidth();
        float height = body.getDrawHeight();
        // With a stride of 5, indices 0, 5, 10 and 15 are the x values of the four vertices and
        // the index after each is its y. A 1280×720 camera rectangle gives corners at ±640, ±360.
        mesh.vertices[0] = -width / 2;
        mesh.vertices[1] = -height / 2;
        mesh.vertices[5] = -width / 2;
        mesh.vertices[6] = height / 2;
        mesh.vertices[10] = width / 2;
        mesh.vertices[11] = height / 2;
        mesh.vertices[15] = width / 2;
        mesh.vertices[16] = -height / 2;
    }
    @Override
    public void drawWithOffset(PolygonSpriteBatch g, Vector3 offset)
    {
        // The quad is rotated by angle at scale 1 around the body centre, shifted by the offset.
        TextureSprite.drawPolygon(g, mesh.vertices, body.getCenterX() - offset.x, body.getCenterY() - offset.y, 0, angle, 1, 1, mesh.indices, renderer,
                tintRed, tintGreen, tintBlue, tintAlpha,false);
    }
    @Override
    public void update() {}

    @Override
    public boolean intersects(Rectangle viewport) {
        // Always reporting an intersection keeps the overlay drawn regardless of the viewport.
        return true;
    }

}
