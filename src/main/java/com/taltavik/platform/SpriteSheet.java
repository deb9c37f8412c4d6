/*
 * Parses a .sprites text file that sits next to a .png sheet into an array of sprites, each
 * holding a subregion of the sheet plus its trim offsets and untrimmed size. parse counts "<spr"
 * tags to size the array, then reads attribute values in a fixed order with indexOf. Each tag must
 * therefore list name, x, y, w, h, fx, fy, fw and fh in that order.
 */
package com.taltavik.platform;

import com.taltavik.controls.PhysicsManager;

public class SpriteSheet {
    public TextureSprite region;
    public int offsetX, offsetY, originalWidth, originalHeight;

    public static SpriteSheet[] parse(String path, PhysicsManager pm) {
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String content = AssetFileUtils.readAssetText(path + ".sprites");
        int sprCount = 0, searchPos = 0;
        while ((searchPos = content.indexOf("<spr", searchPos + 1)) != -1) sprCount++;
        SpriteSheet[] sprites = new SpriteSheet[sprCount];
        TextureSprite sheet = new TextureSprite(path + ".png", pm.packer);
        for (int i = 0; i < sprCount; i++) {
            sprites[i] = new SpriteSheet();
            // After the counting loop searchPos is -1, which indexOf treats as 0, so the first tag
            // is found from the start; each later tag is found from where the previous one ended.
            searchPos = content.indexOf("name=\"", content.indexOf("<spr", searchPos));
            // Adding 6 skips past the name prefix with its equals sign and quote; the later
            // lookups add 3 or 4 for their prefixes in the same way.
            String name = content.substring(searchPos += 6, content.indexOf("\"", searchPos));
            searchPos = content.indexOf("x=\"", searchPos) + 3;
            int x = Integer.parseInt(content.substring(searchPos, content.indexOf("\"", searchPos)));
            searchPos = content.indexOf("y=\"", searchPos) + 3;
            int y = Integer.parseInt(content.substring(searchPos, content.indexOf("\"", searchPos)));
            searchPos = content.indexOf("w=\"", searchPos) + 3;
            int wid = Integer.parseInt(content.substring(searchPos, content.indexOf("\"", searchPos)));
            searchPos = content.indexOf("h=\"", searchPos) + 3;
            int hig = Integer.parseInt(content.substring(searchPos, content.indexOf("\"", searchPos)));
            searchPos = content.indexOf("fx=\"", searchPos) + 4;
            sprites[i].offsetX = Integer.parseInt(content.substring(searchPos, content.indexOf("\"", searchPos)));
            searchPos = content.indexOf("fy=\"", searchPos) + 4;
            sprites[i].offsetY = Integer.parseInt(content.substring(searchPos, content.indexOf("\"", searchPos)));
            searchPos = content.indexOf("fw=\"", searchPos) + 4;
            sprites[i].originalWidth = Integer.parseInt(content.substring(searchPos, content.indexOf("\"", searchPos)));
            searchPos = content.indexOf("fh=\"", searchPos) + 4;
            sprites[i].originalHeight = Integer.parseInt(content.substring(searchPos, content.indexOf("\"", searchPos)));
            // Example: a tag named hero with x="0" y="4" w="16" h="16" gives a 16 by 16 region at
            // (0, 4) whose path gains "/hero".
            sprites[i].region = TextureSprite.subregion(sheet, x, y, wid, hig);
            sprites[i].region.path += '/' + name;
            searchPos = content.indexOf("<spr", searchPos);
        }
        return sprites;
    }
}
