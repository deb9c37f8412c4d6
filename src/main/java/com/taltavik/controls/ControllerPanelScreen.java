/*
 * Shows a settings panel with two control-scheme toggle buttons and a close button, all laid out
 * around the centre point (640, 360). A release inside one of two hit rectangles sets one of two
 * selection flags and writes the "control" and "control_scheme" preferences. It then asks the
 * screen manager to switch its active controller, and finally redraws both buttons from the flags.
 * The close button and the back key both return to the game screen through GameLauncher.
 */
package com.taltavik.controls;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.gamemanager.DrawableItem;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.RegionPacker;
import com.taltavik.platform.TextureSprite;

public class ControllerPanelScreen extends GameCanvas {

    /**
     * Receives switchController calls after a tap changes the stored scheme.
     */
    GameScreenManager screenManager;
    RegionPacker viewController;
    TextureSprite controlPanelImage;
    TextureSprite dPadOffImage;
    TextureSprite dPadOnImage;
    TextureSprite swipeOffImage;
    TextureSprite swipeOnImage;
    Rectangle dPadButtonArea;
    Rectangle swipeButtonArea;
    SpriteButton[] controlButtons;
    /**
     * Both flags are frame indices, 0 or 1, for the two button images; updateButtons copies them
     * into the buttons.
     */
    int swipeSelected;
    int dPadSelected;
    DrawableItem closeButton;

    public ControllerPanelScreen(GameScreenManager screenManager) {

        this.screenManager = screenManager;
        viewController = new RegionPacker("VIEW_CONTROLLER", 2048, 2048, 4, true);
        this.controlPanelImage = new TextureSprite("GUI/ControllerPanel/ControlPannel.png");
        this.dPadOffImage = new TextureSprite("GUI/ControllerPanel/D-PadOff.png");
        this.dPadOnImage = new TextureSprite("GUI/ControllerPanel/D-PadOn.png");
        this.swipeOffImage = new TextureSprite("GUI/ControllerPanel/swipOFF.png");
        this.swipeOnImage = new TextureSprite("GUI/ControllerPanel/swipON.png");
        // The dPad hit area lies left of x 640 and the swipe area lies right of it. Each area
        // starts at y 360 and is larger than its image, 135 wider and 100 or 135 taller, so taps
        // near the image still count.
        dPadButtonArea = new Rectangle(640 - swipeOnImage.getWidth() - 50, 360.0F, swipeOnImage.getWidth() + 135, swipeOnImage.getHeight() + 100);
        swipeButtonArea = new Rectangle(640 + dPadOnImage.getWidth() + 40, 360.0F, dPadOnImage.getWidth() + 135, dPadOnImage.getHeight() + 135);

        // The left button has index 2 and the swipe frames, and the right button has index 1 and
        // the dPad frames; updateButtons picks each button's flag by this index.
        controlButtons = new SpriteButton[]{new SpriteButton(2, 640 - swipeOnImage.getWidth() - 60, 360, new TextureSprite[]{swipeOffImage, swipeOnImage}), new SpriteButton(1, 640 + dPadOnImage.getWidth() + 40, 360, new TextureSprite[]{dPadOffImage, dPadOnImage})};
        // Two frames, normal and highlighted, drawn at (50, 50) with a 140 by 140 size, which also
        // serves as its touch area in pointerReleased.
        this.closeButton = DrawableItem.ofFrames(12, 50, 50, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/close.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/close_ON.png", TextureSprite.guiLayer)}, 140.0F, 140.0F);

    }

    @Override
    public void update() {

    }

    /**
     * Index 1 shows frame dPadSelected, and every other index shows frame swipeSelected.
     */
    public void updateButtons() {

        for (SpriteButton spriteButton : controlButtons) {
            if (spriteButton.index == 1) {
                spriteButton.selectImage(dPadSelected);
            } else {
                spriteButton.selectImage(swipeSelected);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, float deltaTime) {
        // Clears the screen only; the panel and its buttons are drawn in paintGUI.
        TextureSprite.clearScreen();
    }

    @Override
    public void paintGUI(PolygonSpriteBatch batch) {

        // Subtracting half the image size centres the panel, so an 800 by 400 panel would start at
        // (240, 160).
        TextureSprite.draw(batch, this.controlPanelImage, 640 - this.controlPanelImage.getWidth() / 2, 360 - this.controlPanelImage.getHeight() / 2);
        for (SpriteButton controlButton : controlButtons) {
            controlButton.draw(batch);
        }
        closeButton.draw(batch);
    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    @Override
    public boolean keyPressed(int keyCode) {
        return false;
    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // The area tests do not depend on spriteButton, so the loop acts at most once, on the
        // first button, before break. updateButtons below then resets both buttons from the flags.
        for (SpriteButton spriteButton : controlButtons) {
            // A tap in the right area sets dPadSelected, so "control" becomes "on" and the scheme
            // becomes "2".
            if (swipeButtonArea.contains(x, y)) {
                dPadSelected = 1;
                swipeSelected = 0;
                spriteButton.selectImage(dPadSelected);
                PlatformPrefs.putString("control", dPadSelected == 1 ? "on" : "off");
                // Both preferences must be written before switchController, because it reads
                // "control_scheme" back through getControlScheme.
                PlatformPrefs.putString("control_scheme", String.valueOf(2));
                screenManager.switchController();
                break;
            } else if (dPadButtonArea.contains(x, y)) {
                swipeSelected = 1;
                dPadSelected = 0;
                spriteButton.selectImage(swipeSelected);
                PlatformPrefs.putString("control", swipeSelected == 0 ? "on" : "off");
                PlatformPrefs.putString("control_scheme", String.valueOf(1));
                screenManager.switchController();
                break;
            }
        }
        updateButtons();
        // The close test runs after the button handling and does not depend on it, so one release
        // can both toggle a button and close.
        if (this.closeButton.containsPoint(x, y)) {
            onBackKey();
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void onBackKey() {
        GameLauncher.switchScreen(GameLauncher.GAME_SCREEN);
    }

    @Override
    public void handleSwipe(int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void userSelectionReceived(int selectedIndex, int shouldPreview) {

    }
}
