/*
 * Runs a static, single-instance pet-switch menu made of HeadNodes: the player head at the root,
 * three pet heads fanned on an arc, and a focus marker under each pet. initialize must run before
 * anything else, since it sets the statics that HeadNode reads and builds the tree. Each frame,
 * update animates the tree and keeps activeHead in step with the current pet, and render draws
 * either the single active head or the open tree. handleTap opens and closes the menu and calls
 * summonPet on the PlayerCharacter, with activeHead and previousHead remembering what to restore.
 */
package com.taltavik.lab;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.TextureSprite;
import com.taltavik.player.state.PlayerCharacter;

public class HeadSwitcher {
    public static HeadNode[] headNodes;
    public static TextureSprite focusImage;
    public static TextureSprite focusedImage;
    public static HeadNode playerHead;
    public static HeadNode ratHead;
    public static HeadNode catHead;
    public static HeadNode snailHead;
    public static HeadNode activeHead;
    public static HeadNode previousHead;
    public static Vector2 playerHeadPos;
    public static Vector2 ratHeadPos;
    public static Vector2 catHeadPos;
    public static Vector2 snailHeadPos;
    static int pressedPointer;
    static PlayerCharacter gameLevel;
    public static boolean menuOpen;
    private static TextureSprite ratHeadOn;
    private static TextureSprite ratHeadOff;
    private static TextureSprite catHeadOn;
    private static TextureSprite catHeadOff;
    private static TextureSprite snailHeadOn;
    private static TextureSprite snailHeadOff;

    public static void initialize(PlayerCharacter level) {
        // Pet offsets lie on a 190-unit arc at 15, 47 and 79 degrees, converted to radians by the
        // π/180 factor. This gives about (183.5, 49.2) for the rat, (129.6, 139.0) for the cat and
        // (36.3, 186.5) for the snail, all relative to the player head.
        final int radius = 190;
        final int gap = 32;
        int angle = 15;
        final int x = 70, y = 70;
        playerHeadPos = new Vector2(x, y);
        // pet heads are laid out on an arc around the player head
        ratHeadPos = new Vector2();
        ratHeadPos.x = (float) (radius * Math.cos(angle * 0.017453292f));
        ratHeadPos.y = (float) (radius * Math.sin(angle * 0.017453292f));
        angle += gap;
        catHeadPos = new Vector2();
        catHeadPos.x = (float) (radius * Math.cos(angle * 0.017453292f));
        catHeadPos.y = (float) (radius * Math.sin(angle * 0.017453292f));
        angle += gap;
        snailHeadPos = new Vector2();
        snailHeadPos.x = (float) (radius * Math.cos(angle * 0.017453292f));
        snailHeadPos.y = (float) (radius * Math.sin(angle * 0.017453292f));
        gameLevel = level;
        ratHeadOn = new TextureSprite("GUI/HUD/ratHead.png", null);
        ratHeadOff = new TextureSprite("GUI/HUD/ratHeadOff.png", null);
        catHeadOn = new TextureSprite("GUI/HUD/catHead.png", null);
        catHeadOff = new TextureSprite("GUI/HUD/catHeadOff.png", null);
        snailHeadOn = new TextureSprite("GUI/HUD/snailHead.png", null);
        snailHeadOff = new TextureSprite("GUI/HUD/snailHeadOff.png", null);
        // headNodes holds the root at index 0 followed by the three pet heads. The focus children
        // are reachable only through each pet head's children array.
        headNodes = new HeadNode[4];
        headNodes[0] = playerHead = new HeadNode(new TextureSprite("GUI/HUD/playerHead.png", null), null, new Vector2(), null);
        headNodes[1] = ratHead = new HeadNode(ratHeadOn, playerHead, ratHeadPos, level.rat);
        headNodes[2] = catHead = new HeadNode(catHeadOn, playerHead, catHeadPos, level.cat);
        headNodes[3] = snailHead = new HeadNode(snailHeadOn, playerHead, snailHeadPos, level.snail);
        playerHead.children = new HeadNode[]{ratHead, catHead, snailHead};
        focusImage = new TextureSprite("GUI/HUD/focus.png", null);
        focusedImage = new TextureSprite("GUI/HUD/focused.png", null);
        // Each focus child reuses its pet's offset, so when fully extended it sits twice the
        // offset from the player head, for example about (437.0, 168.4) for the rat.
        ratHead.children = new HeadNode[]{new HeadNode(focusImage, ratHead, ratHeadPos, null)};
        catHead.children = new HeadNode[]{new HeadNode(focusImage, catHead, catHeadPos, null)};
        snailHead.children = new HeadNode[]{new HeadNode(focusImage, snailHead, snailHeadPos, null)};
        previousHead = activeHead = playerHead;
        pressedPointer = -999;
    }

    /**
     * While the menu is open, the pet icons swap between on and off images depending on whether
     * the pet is free. While it is closed, activeHead follows the current pet's name, returns to
     * the player head when no pet is out, and is left unchanged for any other name.
     */
    public static void update() {
        playerHead.update();
        if (playerHead.active) {
            ratHead.image = ratHead.character.isFree() ? ratHeadOn : ratHeadOff;
            catHead.image = catHead.character.isFree() ? catHeadOn : catHeadOff;
            snailHead.image = snailHead.character.isFree() ? snailHeadOn : snailHeadOff;
        } else {
            if (gameLevel.pet == null) {
                activeHead = playerHead;
            } else {
                if (gameLevel.pet.name.equals("Rat")) {
                    activeHead = ratHead;
                } else if (gameLevel.pet.name.equals("Cat")) {
                    activeHead = catHead;
                } else if (gameLevel.pet.name.equals("Snail")) {
                    activeHead = snailHead;
                }
            }
        }
    }

    public static void render(PolygonSpriteBatch g) {
        // Nothing is drawn unless at least one pet can be released. The closed menu shows only the
        // active head's image, and the open menu shows the whole tree.
        if (ratHead.character.canRelease() || catHead.character.canRelease() || snailHead.character.canRelease()) {
            if (!menuOpen) {
                TextureSprite.draw(g, activeHead.image, activeHead.hitBox.left, activeHead.hitBox.top);
            } else {
                playerHead.draw(g);
            }
        }
    }

    public static boolean isMenuOpen(int pointer, int x, int y) {
        return menuOpen;
    }

    /**
     * A tap outside the player head, with no gamepad or before GameManager is initialized, closes
     * the menu. If the tap hit a free pet's head, summonPet is called with true; if it hit a
     * dismissed pet's focus marker, it is called with false. Pets are tested in the order rat,
     * cat, snail, and the first hit wins. Any other tap toggles the menu, and every tap returns
     * true.
     */
    public static boolean handleTap(int pointer, int x, int y) {
        if (!playerHead.contains(x, y) && (!GameApplication.instance.platform.isGamepadConnected() || !GameManager.initialized)) {
            previousHead = activeHead;
            if (ratHead.character.isFree() && ratHead.contains(x, y)) {
                activeHead = ratHead;
                gameLevel.summonPet(activeHead.character, true);
            } else if (ratHead.character.dismissed && ratHead.children[0].contains(x, y)) {
                activeHead = ratHead;
                gameLevel.summonPet(activeHead.character, false);
            } else if (catHead.character.isFree() && catHead.contains(x, y)) {
                activeHead = catHead;
                gameLevel.summonPet(activeHead.character, true);
            } else if (catHead.character.dismissed && catHead.children[0].contains(x, y)) {
                activeHead = catHead;
                gameLevel.summonPet(activeHead.character, false);
            } else if (snailHead.character.isFree() && snailHead.contains(x, y)) {
                activeHead = snailHead;
                gameLevel.summonPet(activeHead.character, true);
            } else if (snailHead.character.dismissed && snailHead.children[0].contains(x, y)) {
                activeHead = snailHead;
                gameLevel.summonPet(activeHead.character, false);
            }

            menuOpen = false;
            playerHead.setActive(false);
        } else {
            if (menuOpen) {
                // Closing the menu from the player head re-summons the previous pet if it is
                // dismissed. Closing it from a pet stores that pet in previousHead and calls
                // summonPet with the player head's null character.
                if (activeHead == playerHead && previousHead.character != null && previousHead.character.dismissed) {
                    activeHead = previousHead;
                    gameLevel.summonPet(activeHead.character, false);
                } else if (activeHead != playerHead) {
                    previousHead = activeHead;
                    activeHead = playerHead;
                    gameLevel.summonPet(activeHead.character, false);
                }
                playerHead.setActive(false);
                menuOpen = false;
            } else {
                playerHead.setActive(true);
                menuOpen = true;
            }
        }
        return true;
    }

    public static boolean handleDrag(int pointer, int x, int y) {
        return false;
    }

    public static void resetSelection() {
        previousHead = activeHead = playerHead;
    }
}
