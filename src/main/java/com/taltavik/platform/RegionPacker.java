/*
 * Packs individual image assets on demand into shared RGBA8888 texture pages and returns atlas
 * regions, each named by its asset path. dispose frees the textures the atlas holds.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public class RegionPacker {

    private final PixmapPacker packer;
    private final TextureAtlas atlas;
    private String name;
    public RegionPacker(String name, int width, int height, int padding, boolean duplicateBorder) {
        this.name=name;
        packer = new PixmapPacker(width, height, Pixmap.Format.RGBA8888, padding, duplicateBorder);
        atlas = new TextureAtlas();
    }

    public TextureAtlas.AtlasRegion loadRegion(String path) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(path);
        // On a miss the file is read, copied into a packer page, and its Pixmap freed;
        // updateTextureAtlas then adds the new region with linear filtering and no mipmaps, so a
        // second call for the same path finds it directly.
        if (region == null) {
            FileHandle file = Gdx.files.internal(path);
            Pixmap pixmap = new Pixmap(file);

            packer.pack(path, pixmap);
            pixmap.dispose();
            packer.updateTextureAtlas(atlas,
                    Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            region = atlas.findRegion(path);
        }
        return region;
    }

    public void dispose() {
        ObjectSet.ObjectSetIterator itr=atlas.getTextures().iterator();
        while (itr.hasNext){
            ((Texture)itr.next()).dispose();
        }
    }

}
