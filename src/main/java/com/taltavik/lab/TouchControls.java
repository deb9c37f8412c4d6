/*
 * Turns multi-touch events on an on-screen D-pad, three jump buttons and an interact button into
 * movement input and numbered actions on the PlayerCharacter, and draws those controls along with
 * LabOverlay's HUD buttons. Each button records the id of the pointer holding it, or -999 for
 * none, plus a held flag that only selects the pressed sprite. Press and drag hit-test the buttons
 * in a fixed order and store the pointer before calling applyDirection or applyJumpAction, which
 * match on the stored ids. At most one direction and one jump-or-interact button are held at a
 * time.
 */
package com.taltavik.lab;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Logger;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.animals.rat.RatStateGrabPipe;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.platform.TextureSprite;
import com.taltavik.player.state.PlayerCharacter;

/**
 * Model class of joystick view
 */

public class TouchControls implements TouchListener {
    /**
     * The button at downButtonPos stores its pointer in upPointer, and the one at upButtonPos
     * stores it in downPointer. applyDirection maps upPointer to input (0, 1) and downPointer to
     * (0, -1).
     */
    int upPointer;
    int downPointer;
    int interactPointer;
    int jumpBackPointer;
    int jumpUpPointer;
    int jumpForwardPointer;
    /**
     * interactHeld is true from the moment performAction(5) is sent until performAction(6) is
     * sent. It is separate from interactButtonHeld, which only drives the sprite.
     */
    boolean interactHeld;
    TextureSprite dpadPressedImage;
    /**
     * The image for D-PAD.
     */
    TextureSprite dpadImage;
    TextureSprite interactImage;
    TextureSprite interactPressedImage;
    TextureSprite jumpUpImage;
    TextureSprite jumpUpPressedImage;
    TextureSprite jumpForImage;
    TextureSprite jumpForPressedImage;
    /**
     * The D-pad arms sit around x 160 and y 548: left and right are 90 apart sideways, up is at y
     * 638 and down at y 440. Each position is both the drawing position and the base of the
     * button's hit box.
     */
    Vector3 rightButtonPos;
    Vector3 leftButtonPos;
    Vector3 downButtonPos;
    Vector3 upButtonPos;
    Vector3 interactPos;
    Vector3 jumpBackPos;
    Vector3 jumpForwardPos;
    Vector3 jumpUpPos;
    /**
     * Checks if right is on hold.
     */
    boolean rightHeld;
    /**
     * Checks if left is on hold.
     */
    boolean leftHeld;
    boolean downHeld;
    boolean upHeld;
    boolean interactButtonHeld;
    boolean jumpUpHeld;
    boolean jumpBackHeld;
    boolean jumpForwardHeld;
    int leftPointer;
    /**
     * The pointer value for right button.
     */
    int rightPointer;
    /**
     * hitScale widens the D-pad hit boxes by 1.2 sprite sizes on every side. The jump buttons use
     * 0.5, and the interact button gets no margin.
     */
    final float hitScale = 1.2f;
    PlayerCharacter gameLevel;
    LabOverlay hudController;

    @Override
    public int getControlType() {
        return 2;
    }

    /**
     * hudController is assigned after the images and positions are set up. It must be set before
     * any pointer event or render, since those read its buttons.
     */
    public TouchControls(GameScreenManager gameScreen, PlayerCharacter level, LabOverlay labOverlay) {
        gameLevel = level;
        loadImages();
        initButtonPositions();

        hudController = labOverlay;
    }

    /**
     * Loads the necessary images for joystick button.
     */
    private void loadImages() {
        dpadImage = new TextureSprite("GUI/DPAD/dpad1.png");
        dpadPressedImage = new TextureSprite("GUI/DPAD/p-dpad.png");
        jumpUpImage = new TextureSprite("GUI/DPAD/jumpUp.png");
        jumpUpPressedImage = new TextureSprite("GUI/DPAD/jumpUp_p.png");
        jumpForImage = new TextureSprite("GUI/DPAD/jumpFor.png");
        jumpForPressedImage = new TextureSprite("GUI/DPAD/jumpFor_p.png");
        interactImage = new TextureSprite("GUI/joystick/interact.png");
        interactPressedImage = new TextureSprite("GUI/joystick/interactPressed.png");
    }

    /*
     * Sets the positions of the buttons and the dpad and resets all pointers.
     */
    private void initButtonPositions() {
        upButtonPos = new Vector3(160, 648 - 10);
        leftButtonPos = new Vector3(70, 558 - 10);
        downButtonPos = new Vector3(160, 450 - 10);
        rightButtonPos = new Vector3(250, 558 - 10);

        interactPos = new Vector3(960, 506 + 48 + 22);
        jumpForwardPos = new Vector3(832, 506 + 48 + 22);
        jumpBackPos = new Vector3(1152, 506 + 48 + 22);
        jumpUpPos = new Vector3(979.19995f, 432.00003f);

        // -999 marks a button as unheld. Releases compare the lifted pointer id against these
        // fields.
        downPointer = -999;
        leftPointer = -999;
        rightPointer = -999;
        upPointer = -999;
        interactPointer = -999;
        jumpBackPointer = -999;
        jumpForwardPointer = -999;
        jumpUpPointer = -999;
    }

    /**
     * Checks whether the touch hit the buy or the pause button of the HUD.
     *
     * @param pointer Pointer value.
     * @param x       X-value.
     * @param y       Y-value.
     * @return boolean - whether a HUD button handled the touch.
     */
    private boolean handleSpecialTap(int pointer, int x, int y) {
        // The buy dialog is offered only while ads are not suppressed, and it is checked first.
        // Pause returns to the main menu only when levelIndex is 41 or less.
        boolean buttonPressed = true;
        final boolean canShowAds = !GameLauncher.adsSuppressed;
        if (canShowAds && hudController.plusButton.contains(x, y)) {
            hudController.showBuyDialog();
        } else if (hudController.pauseButton.contains(x, y) && (GameScreenManager.game.levelIndex <= 41)) {
            GameLauncher.gameScreen.returnToMainMenu();
        } else {
            buttonPressed = false;
        }
        return buttonPressed;
    }

    /**
     * Checks if it is within the joystick region or not.
     *
     * @param button The touch button sprite.
     * @param pos    The position of the button.
     * @param x      The x-value of the touch.
     * @param y      The y-value of the touch.
     * @param hitbox Whether the hit area is enlarged by the scale
     * @param scale  The size scale
     * @return Returns true if x and y is in the button else it returns false.
     */
    private boolean isInside(TextureSprite button, Vector3 pos, int x, int y, boolean hitbox,
                             float scale) {
        // With hitbox true, the box grows by scale times the sprite size on each side. For a
        // sprite 64 wide at x 250 with scale 1.2, x must lie strictly between 173.2 and 390.8.
        // With hitbox false, the box is exactly the sprite's area starting at pos.
        float rx, ly, dx, uy;
        if (hitbox) {
            rx = (pos.x + button.getWidth()) + (button.getWidth() * scale);
            ly = (pos.y + button.getHeight()) + (button.getHeight() * scale);
            dx = pos.x - (button.getWidth() * scale);
            uy = pos.y - (button.getHeight() * scale);
        } else {
            rx = pos.x + button.getWidth();
            ly = pos.y + button.getHeight();
            dx = pos.x;
            uy = pos.y;
        }
        return (x > dx && x < rx && y > uy && y < ly);
    }

    /**
     * Applies the direction input to the level.
     *
     * @param pointer  The pointer value.
     * @param x        The value of x.
     * @param y        The value of y.
     * @param isTapped Whether the button was pressed rather than dragged onto.
     */
    private void applyDirection(int pointer, int x, int y, boolean isTapped) {
        // Each direction first sets the movement input. The extra pipe actions fire only when the
        // pet named Rat can jump and is in RatStateGrabPipe on the matching side: 4 for up, 3 for
        // left, 1 for right.
        if (pointer == this.upPointer) {
            gameLevel.setInput(0, 1);
            if (gameLevel.pet != null && gameLevel.pet.name.equals("Rat")) {
                // The state name is compared before the cast, so the cast to RatStateGrabPipe only
                // runs when the pet is in that state.
                if (gameLevel.canJump && gameLevel.pet.currentState.stateName.equals("RatStateGrabPipe")
                        && ((RatStateGrabPipe) gameLevel.pet.currentState).side == 4) {
                    gameLevel.performAction(1);
                }
            }
        } else if (pointer == this.downPointer) {
            gameLevel.setInput(0, -1);
            // With no pet out, down also triggers action 4. With the Rat on a pipe at side 2 or 4,
            // it does so only for a fresh press, not when a drag slides onto the button.
            if (gameLevel.pet == null) {
                gameLevel.performAction(4);
            } else if (gameLevel.pet.name.equals("Rat")) {
                if (gameLevel.canJump && gameLevel.pet.currentState.stateName.equals("RatStateGrabPipe")) {
                    RatStateGrabPipe ratStatePipe = (RatStateGrabPipe) gameLevel.pet.currentState;
                    if ((ratStatePipe.side == 2
                            || ratStatePipe.side == 4) && isTapped) {
                        gameLevel.performAction(4);
                    }
                }
            }

        } else if (pointer == this.leftPointer) {
            gameLevel.setInput(-1, 0);
            if (gameLevel.pet != null && gameLevel.pet.name.equals("Rat")) {
                if (gameLevel.canJump && gameLevel.pet.currentState.stateName.equals("RatStateGrabPipe")
                        && ((RatStateGrabPipe) gameLevel.pet.currentState).side == 3) {
                    gameLevel.performAction(2);
                }
            }
        } else if (pointer == this.rightPointer) {
            gameLevel.setInput(1, 0);
            if (gameLevel.pet != null && gameLevel.pet.name.equals("Rat")) {
                if (gameLevel.canJump && gameLevel.pet.currentState.stateName.equals("RatStateGrabPipe")
                        && ((RatStateGrabPipe) gameLevel.pet.currentState).side == 1) {
                    gameLevel.performAction(3);
                }
            }
        }
    }

    /**
     * Triggers the action bound to the jump and interact buttons.
     *
     * @param pointer The pointer value.
     * @param x       The value of x.
     * @param y       The value of y.
     */
    private void applyJumpAction(int pointer, int x, int y) {
        // Each jump pointer maps to one action: up to 1, forward to 2 and back to 3.
        if (pointer == this.jumpUpPointer) {
            gameLevel.performAction(1);
        } else if (pointer == this.jumpForwardPointer) {
            gameLevel.performAction(2);
        } else if (pointer == this.jumpBackPointer) {
            gameLevel.performAction(3);
        } else if (pointer == this.interactPointer) {
            // Interact sends action 5 only when the player can move or the pet is the Rat or the
            // Cat. Otherwise interactHeld stays false and endInteract sends nothing, although
            // lifting the pointer still sends action 6.
            if (gameLevel.canMove || (gameLevel.pet != null && (gameLevel.pet.name.equals("Rat") || gameLevel.pet.name.equals("Cat")))) {
                gameLevel.performAction(5);
                this.interactHeld = true;
            }
        }

    }

    @Override
    public boolean onPointerDown(int pointer, int x, int y) {
        Logger.log("Pointer Pressed @:" + x + "  " + y);
        // The HUD buttons are tried first, and the same touch is then still tested against the
        // controls below.
        handleSpecialTap(pointer, x, y);
        boolean handled = false;
        // Branches are tried in order and the first hit wins, which matters because the enlarged
        // D-pad boxes can overlap. With a 64-wide sprite the left box reaches x 210.8 and the
        // right box starts at 173.2, so a touch at x 190 counts as right.
        if (isInside(dpadImage, rightButtonPos, x, y, true, hitScale)) {
            // Clearing every direction first means a new press replaces any direction held by
            // another finger.
            releaseDirections();
            this.rightHeld = true;
            this.rightPointer = pointer;
            applyDirection(pointer, x, y, true);
            handled = true;
        } else if (isInside(dpadImage, leftButtonPos, x, y, true, hitScale)) {
            releaseDirections();
            this.leftHeld = true;
            this.leftPointer = pointer;
            applyDirection(pointer, x, y, true);
            handled = true;
        } else if (isInside(dpadImage, downButtonPos, x, y, true, hitScale)) {
            releaseDirections();
            this.downHeld = true;
            this.upPointer = pointer;
            applyDirection(pointer, x, y, true);
            handled = true;
        } else if (isInside(dpadImage, upButtonPos, x, y, true, hitScale)) {
            releaseDirections();
            this.upHeld = true;
            this.downPointer = pointer;
            applyDirection(pointer, x, y, true);
            handled = true;
        } else if (isInside(jumpForImage, jumpForwardPos, x, y, true, 0.5f)) {
            // Before a jump, any running interaction is ended with action 6, and any other jump or
            // interact button is released.
            endInteract();
            releaseJumpButtons();
            this.jumpForwardHeld = true;
            this.jumpForwardPointer = pointer;
            applyJumpAction(pointer, x, y);
            handled = true;
        } else if (isInside(jumpForImage, jumpBackPos, x, y, true, 0.5f)) {
            endInteract();
            releaseJumpButtons();
            this.jumpBackHeld = true;
            this.jumpBackPointer = pointer;
            applyJumpAction(pointer, x, y);
            handled = true;
        } else if (isInside(jumpUpImage, jumpUpPos, x, y, true, 0.5f)) {
            endInteract();
            releaseJumpButtons();
            this.jumpUpHeld = true;
            this.jumpUpPointer = pointer;
            applyJumpAction(pointer, x, y);
            handled = true;
        } else if (isInside(interactImage, interactPos, x, y, false, 0f)) {
            // Pressing interact releases the jump buttons but does not call endInteract.
            // applyJumpAction sets interactHeld again if the action fires.
            releaseJumpButtons();
            this.interactButtonHeld = true;
            this.interactPointer = pointer;
            applyJumpAction(pointer, x, y);
            handled = true;
        }
        return handled;
    }

    /**
     * Releases all dpad buttons.
     */
    private void releaseDirections() {
        this.leftPointer = this.rightPointer = this.upPointer = this.downPointer = -999;
        this.upHeld = this.rightHeld = this.downHeld = this.leftHeld = false;
    }

    /**
     * Releases all jump and interact buttons.
     */
    private void releaseJumpButtons() {
        this.interactPointer = this.jumpBackPointer = this.jumpForwardPointer = this.jumpUpPointer = -999;
        this.jumpForwardHeld = this.jumpBackHeld = this.jumpUpHeld = this.interactButtonHeld = false;
    }

    /**
     * Ends an active interaction before a jump button takes over.
     */
    private void endInteract() {
        // Sends action 6 only if action 5 was sent, so repeated jumps do not repeat it.
        if (this.interactHeld) {
            gameLevel.performAction(6);
            this.interactHeld = false;
        }
    }

    @Override
    public boolean onPointerDragged(int pointer, int x, int y) {
        Logger.log("Pointer Dragged @:" + x + "  " + y);
        boolean handled = false;
        // Dragging uses the same hit tests as a press but skips the HUD buttons and passes
        // isTapped false. Sliding onto a direction therefore changes movement without the tap-only
        // Rat pipe action.
        if (isInside(dpadImage, rightButtonPos, x, y, true, hitScale)) {
            releaseDirections();
            this.rightHeld = true;
            this.rightPointer = pointer;
            applyDirection(pointer, x, y, false);
            handled = true;
        } else if (isInside(dpadImage, leftButtonPos, x, y, true, hitScale)) {
            releaseDirections();
            this.leftHeld = true;
            this.leftPointer = pointer;
            applyDirection(pointer, x, y, false);
            handled = true;
        } else if (isInside(dpadImage, downButtonPos, x, y, true, hitScale)) {
            releaseDirections();
            this.downHeld = true;
            this.upPointer = pointer;
            applyDirection(pointer, x, y, false);
            handled = true;
        } else if (isInside(dpadImage, upButtonPos, x, y, true, hitScale)) {
            releaseDirections();
            this.upHeld = true;
            this.downPointer = pointer;
            applyDirection(pointer, x, y, false);
            handled = true;
        } else if (isInside(jumpForImage, jumpForwardPos, x, y, true, 0.5f)) {
            endInteract();
            releaseJumpButtons();
            this.jumpForwardHeld = true;
            this.jumpForwardPointer = pointer;
            applyJumpAction(pointer, x, y);
            handled = true;
        } else if (isInside(jumpForImage, jumpBackPos, x, y, true, 0.5f)) {
            endInteract();
            releaseJumpButtons();
            this.jumpBackHeld = true;
            this.jumpBackPointer = pointer;
            applyJumpAction(pointer, x, y);
            handled = true;
        } else if (isInside(jumpUpImage, jumpUpPos, x, y, true, 0.5f)) {
            endInteract();
            releaseJumpButtons();
            this.jumpUpHeld = true;
            this.jumpUpPointer = pointer;
            applyJumpAction(pointer, x, y);
            handled = true;
        } else if (isInside(interactImage, interactPos, x, y, false, 0.5f)) {
            releaseJumpButtons();
            this.interactButtonHeld = true;
            this.interactPointer = pointer;
            // Sliding across the interact button while already interacting does not send action 5
            // again.
            if (!this.interactHeld) {
                applyJumpAction(pointer, x, y);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onPointerUp(int pointer, int x, int y) {
        Logger.log("Pointer Released @:" + x + "  " + y);
        // The HUD receives every release first, whether or not a control owned the pointer.
        hudController.onPointerUp(pointer, x, y);
        boolean handled = false;
        // Each flag-and-pointer pairing here matches the press: downPointer clears upHeld and
        // upPointer clears downHeld. Releasing any direction sets the input to (0, 0).
        if (pointer == this.downPointer) {
            this.upHeld = false;
            this.downPointer = -999;
            gameLevel.setInput(0, 0);
            handled = true;
        } else if (pointer == this.upPointer) {
            this.downHeld = false;
            this.upPointer = -999;
            gameLevel.setInput(0, 0);
            handled = true;
        } else if (pointer == this.leftPointer) {
            this.leftHeld = false;
            this.leftPointer = -999;
            gameLevel.setInput(0, 0);
            handled = true;
        } else if (pointer == this.rightPointer) {
            this.rightHeld = false;
            this.rightPointer = -999;
            gameLevel.setInput(0, 0);
            handled = true;
        }

        // Directions and actions are checked in separate chains because a drag can leave one
        // pointer owning both a direction and an action button, and lifting it must free both.
        if (pointer == this.interactPointer) {
            this.interactButtonHeld = false;
            this.interactPointer = -999;
            // Releasing interact always sends action 6 and clears interactHeld. The jump buttons
            // send nothing on release.
            gameLevel.performAction(6);
            this.interactHeld = false;
            handled = true;
        } else if (pointer == this.jumpForwardPointer) {
            this.jumpForwardHeld = false;
            this.jumpForwardPointer = -999;
            handled = true;
        } else if (pointer == this.jumpBackPointer) {
            this.jumpBackHeld = false;
            this.jumpBackPointer = -999;
            handled = true;
        } else if (pointer == this.jumpUpPointer) {
            this.jumpUpHeld = false;
            this.jumpUpPointer = -999;
            handled = true;
        }
        return handled;
    }

    /**
     * Draws the buttons together.
     *
     * @param g    Graphics.
     * @param btn  Button Image.
     * @param pos  The position of the button.
     * @param rot  The rotation value.
     * @param scaX The scale value of X.
     * @param scaY The scale value of Y.
     */
    private void drawButton(PolygonSpriteBatch g, TextureSprite btn, Vector3 pos, int rot, int scaX,
                            int scaY) {
        // A scale of 0 is drawn as 1, so callers pass 0 for native size. A value of -1 is passed
        // through unchanged, so jumpForward is drawn with X scale -1 while jumpBack uses the same
        // sprite at 1.
        int takeX = scaX == 0 ? 1 : scaX;
        int takeY = scaY == 0 ? 1 : scaY;
        TextureSprite.draw(g, btn, pos.x, pos.y,
                btn.getWidth() / 2, btn.getHeight() / 2, rot, takeX, takeY);
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // Pause is drawn with 150 in the last tint channel. The plus button, keycard button and
        // counter are drawn with 60 only while ads are not suppressed, and the counter shows the
        // current key-card count.
        hudController.pauseButton.drawTinted(g, 255, 255, 255, 150);

        final boolean canShowAds = !GameLauncher.adsSuppressed;
        if (canShowAds) {
            hudController.plusButton.drawTinted(g, 255, 255, 255, 60);
            hudController.keycardButton.drawTinted(g, 255, 255, 255, 60);
            hudController.counter.setText(gameLevel.getKeyCards() + "");
            hudController.counter.draw(g, 1075f, 75f , 255, 255, 255, 60);
        }

        // Each button shows its pressed sprite while its held flag is set. The D-pad arms reuse
        // one sprite, rotated 270 for up, 90 for down, 180 for left and 0 for right.
        if (this.upHeld) {
            drawButton(g, dpadPressedImage, upButtonPos, 270, 0, 0);
        } else {
            drawButton(g, dpadImage, upButtonPos, 270, 0, 0);
        }
        if (this.downHeld) {
            drawButton(g, dpadPressedImage, downButtonPos, 90, 0, 0);
        } else {
            drawButton(g, dpadImage, downButtonPos, 90, 0, 0);
        }
        if (this.leftHeld) {
            drawButton(g, dpadPressedImage, leftButtonPos, 180, 0, 0);
        } else {
            drawButton(g, dpadImage, leftButtonPos, 180, 0, 0);
        }
        if (this.rightHeld) {
            drawButton(g, dpadPressedImage, rightButtonPos, 0, 0, 0);
        } else {
            drawButton(g, dpadImage, rightButtonPos, 0, 0, 0);
        }
        if (this.interactButtonHeld) {
            drawButton(g, interactPressedImage, interactPos, 0, 0, 0);
        } else {
            drawButton(g, interactImage, interactPos, 0, 0, 0);
        }
        if (this.jumpForwardHeld) {
            drawButton(g, jumpForPressedImage, jumpForwardPos, 0, -1, 0);
        } else {
            drawButton(g, jumpForImage, jumpForwardPos, 0, -1, 0);
        }
        if (this.jumpBackHeld) {
            drawButton(g, jumpForPressedImage, jumpBackPos, 0, 0, 0);
        } else {
            drawButton(g, jumpForImage, jumpBackPos, 0, 0, 0);
        }
        if (this.jumpUpHeld) {
            drawButton(g, jumpUpPressedImage, jumpUpPos, 0, 0, 0);
        } else {
            drawButton(g, jumpUpImage, jumpUpPos, 0, 0, 0);
        }
    }
}
