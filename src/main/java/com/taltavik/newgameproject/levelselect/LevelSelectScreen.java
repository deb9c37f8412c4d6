/*
 * Drives the level-picking overlay shown over a running level: a scrollable grid of 40 level
 * thumbnails, a large preview of the chosen level, and a column of icon buttons. Each frame
 * onUpdate syncs the preview with the grid's selection and advances the host's fade effect, and
 * renderForeground draws the grid, buttons, lock icon and buy texts on top of the level that
 * renderBackground draws. Touches are accepted only while the fade state is 3, which onShow sets.
 * Picking an unlocked level moves the fade to state 0. When it reaches state 1, a new LevelManager
 * is built, the level starts and the screen is cleared.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.levelselect.LevelScroller;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.DrawableItem;
import com.taltavik.gamemanager.LevelSelectCursor;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.ads.AdHelper;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PurchaseHelper;
import com.taltavik.platform.RegionPacker;
import com.taltavik.platform.Screen;
import com.taltavik.platform.TextureSprite;
import com.taltavik.platform.UpdateCallback;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

public class LevelSelectScreen extends BaseScreen implements Screen, UpdateCallback {
    /**
     * Set in the constructor when the screen is wider than 1024 pixels; picks full-size or thumb
     * images and the scaling and lock-icon placement used for the preview.
     */
    public static boolean highRes;
    /**
     * Zero-based index of the level to start once the fade ends; onShow resets it to -1.
     */
    public int selectedLevel;
    MenuScreen nextScreen;
    GameScreenManager gameHost;
    /**
     * Passed to the grid's render; 999 unless the pref key read in onShow is present, in which
     * case it is 19 or one less than unlockedCheckpoints.
     */
    private int maxUnlocked;
    /**
     * Count of playable levels read from prefs; indices below it can be started, indices at or
     * above it show the lock icon.
     */
    private int unlockedCheckpoints;
    private RegionPacker levelLayer;
    TextureSprite[] levelThumbs;
    LevelScroller levelGrid;
    TextureSprite lockIcon;
    Rectangle panelRect;
    SpriteButton borderButton;
    public int selectedIndex;
    SpriteButton levelButton;
    SpriteButton resumeButton;
    SpriteButton restartButton;
    SpriteButton backButton;
    SpriteButton languageButton;
    /**
     * Each button's first constructor argument is its index, which updateButtons and onTouchUp
     * switch on; the back button shares index 2 with resume, so both lead to onBack.
     */
    SpriteButton[] buttons;
    /**
     * 0 means sound on and 1 means off; also the base image index of the sound button.
     */
    int soundState;
    /**
     * Pointers whose touch-down was not taken by the grid; onTouchUp acts only on pointers found
     * here.
     */
    private ObjectMap<Integer, Vector3> touchMap;
    /**
     * The one pointer used for button hover highlighting; z holds its pointer id.
     */
    private Vector3 dragPoint;
    LocalizedTextBox titleLabel;

    private DrawableItem languageOverlay;
    private DrawableItem buyOverlay;
    private DrawableItem unlockOverlay;

    public LevelSelectScreen(int id, GameScreenManager host) {
        super(id, host);
        this.nextScreen = new MenuScreen(2);
        this.gameHost = host;
        // All sprites of this screen are packed into this one 2048x2048 region set.
        this.levelLayer = new RegionPacker("LEVEL_SELECT", 2048, 2048, 2, true);
        TextureSprite[] thumbs = new TextureSprite[40];
        this.levelThumbs = new TextureSprite[40];
        highRes = GameApplication.instance.platform.getScreenWidth() > 1024;
        // Loads images 1.png through 40.png into slots 0 to 39, so slot i holds level i+1.
        for (int index = 1; index <= thumbs.length; ++index) {
            if (highRes) {
                this.levelThumbs[index - 1] = new TextureSprite("GUI/levelSelectScreen/levels/" + index + ".png", this.levelLayer);
            } else {
                this.levelThumbs[index - 1] = new TextureSprite("GUI/levelSelectScreen/levels/thumb/" + index + ".png", this.levelLayer);
            }

            thumbs[index - 1] = this.levelThumbs[index - 1];
        }

        // The grid gets its own copy of the array of the same sprites.
        this.levelGrid = new LevelScroller(this, 1040, 360, 100, 720, thumbs);
        this.lockIcon = new TextureSprite("GUI/levelSelectScreen/levels/lock.png", this.levelLayer);
        // Centre of the preview; the level, restart and resume buttons are placed from it, restart
        // 70 to the left and resume 70 to the right.
        this.panelRect = new Rectangle(550.0F, 360.0F, 200.0F, 100.0F);
        this.borderButton = new SpriteButton(0, (int) this.panelRect.getX(), (int) this.panelRect.getY(), new TextureSprite("GUI/levelSelectScreen/levels/border.png", this.levelLayer));
        if (!highRes) {
            // Low-res thumbs are smaller, so the border is shrunk to fit; onUpdate scales the
            // preview up by 2 for the same reason.
            this.borderButton.setScale(0.7F);
        }

        this.selectedIndex = 0;
        this.levelButton = new SpriteButton(1, (int) this.panelRect.getX(), (int) this.panelRect.getY(), this.levelThumbs[this.selectedIndex]);
        this.resumeButton = new SpriteButton(2, (int) this.panelRect.getX() + 70, (int) this.panelRect.getY(), 140, 140, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/resume_ON.png", this.levelLayer), new TextureSprite("GUI/levelSelectScreen/resume.png", this.levelLayer)});
        this.restartButton = new SpriteButton(3, (int) this.panelRect.getX() - 70, (int) this.panelRect.getY(), 140, 140, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/restart_ON.png", this.levelLayer), new TextureSprite("GUI/levelSelectScreen/restart.png", this.levelLayer)});
        // Both stay hidden until onUpdate finds the current level selected.
        this.restartButton.visible = false;
        this.resumeButton.visible = false;
        this.backButton = new SpriteButton(2, 80, 80, 140, 140, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/resume.png", this.levelLayer), new TextureSprite("GUI/levelSelectScreen/resume_ON.png", this.levelLayer)});
        this.languageButton = new SpriteButton(11, 400, 80, 140, 140, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/language.png", this.levelLayer), new TextureSprite("GUI/levelSelectScreen/language_ON.png", this.levelLayer)});
        this.buttons = new SpriteButton[]{this.levelButton, this.restartButton, this.resumeButton, this.backButton, this.languageButton, new SpriteButton(4, 80, 220, 140, 140, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/soundOn.png", this.levelLayer), new TextureSprite("GUI/levelSelectScreen/soundOff.png", this.levelLayer), new TextureSprite("GUI/levelSelectScreen/soundOn_ON.png", this.levelLayer), new TextureSprite("GUI/levelSelectScreen/soundOff_ON.png", this.levelLayer)}), new SpriteButton(5, 80, 360, 140, 140, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/help.png", this.levelLayer), new TextureSprite("GUI/levelSelectScreen/help_ON.png", this.levelLayer)}), new SpriteButton(6, 80, 500, 140, 140, new TextureSprite[]{new TextureSprite("GUI/ControllerPanel/controllerIconOff.png", this.levelLayer), new TextureSprite("GUI/ControllerPanel/controllerIcon.png", this.levelLayer)}), new SpriteButton(7, 80, 640, 140, 140, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/exit.png", this.levelLayer), new TextureSprite("GUI/levelSelectScreen/exit_ON.png", this.levelLayer)}), new SpriteButton(8, 1200, 650, 140, 140, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/info.png", this.levelLayer), new TextureSprite("GUI/levelSelectScreen/info_ON.png", this.levelLayer)})};
        this.soundState = 0;
        this.touchMap = new ObjectMap<>();
        LocalizedTextBox buyText = new LocalizedTextBox(this.gameHost.smallOffFont, 300, 100, "BUY FULL GAME", 1.0F).setAlignX(1).setAlignY(1);
        LocalizedTextBox unlockText = new LocalizedTextBox(this.gameHost.mainFont, 700, 100, "buy full game and get unlimited keycards", 1.0F).setAlignX(1).setAlignY(1);
        // Shows the current language name beside the language button; onShow refreshes the text
        // and position each time the screen opens.
        this.titleLabel = new LocalizedTextBox(LanguageScreen.fontOn, 300, 100, "" + LocalizationManager.getLanguageName(), 1.0F).setAlignX(1).setAlignY(1);
        this.titleLabel.setAlignX(2);
        // The overlays are placed from the buttons' positions, so they must be built after those
        // buttons.
        this.languageOverlay = DrawableItem.ofSprite(10, this.languageButton.getX() + 120.0F, this.languageButton.getY() + 20.0F, this.titleLabel);
        this.buyOverlay = DrawableItem.ofSprite(9, this.levelButton.getX(), this.levelButton.getY() + 250.0F, buyText);
        this.unlockOverlay = DrawableItem.ofSprite(9, this.levelButton.getX(), this.levelButton.getY() + 325.0F, unlockText);
        // In trial mode the language button is hidden; renderForeground and onTouchUp also skip
        // the language overlay then.
        if (GameLauncher.trialFlag) {
            this.languageButton.visible = false;
        }

    }

    @Override
    protected void onUpdate() {
        this.updateButtons();
        if (LevelSelectCursor.visible) {
            LevelSelectCursor.update();
        }

        // Fade state 0 means a fade is running, 1 means it has finished, and any other value, such
        // as the 3 set by onShow, leaves the screen interactive.
        switch (this.gameHost.fadeEffect.getState()) {
            case 0:
                this.gameHost.fadeEffect.update();
                break;
            case 1:
                // Fade-out finished: build the level and leave this screen
                GameScreenManager.game = new LevelManager(this.gameHost);
                // Grid indices start at 0 and level numbers at 1, so index 4 starts level 5.
                this.gameHost.startLevel(this.selectedLevel + 1);
                this.gameHost.fadeEffect.setState(2);
                // Clearing the screen hands control to the level; state 2 keeps this branch from
                // running again.
                this.gameHost.setCurrentScreen(null);
                GameScreenManager.game.warmUpPhysics();
                // Restores the sound setting that onShow muted while the menu was open.
                GameLauncher.setSoundEnabled(this.soundState == 0);
                PlatformPrefs.putString("checkpoint_to_play", "" + GameScreenManager.game.levelIndex);
                break;
            default:
                if (!highRes) {
                    this.levelButton.setScale(2.0F);
                }

                // Changes the preview image only when the grid selection moves, not every frame.
                if (this.levelGrid.selectedIndex != this.selectedIndex) {
                    this.selectedIndex = this.levelGrid.selectedIndex;
                    this.levelButton.setImage(this.levelThumbs[this.selectedIndex]);
                }

                // The level currently in progress offers restart/resume instead of the plain thumbnail
                if (this.selectedIndex == GameScreenManager.game.levelIndex - 1) {
                    this.restartButton.visible = true;
                    this.resumeButton.visible = true;
                    this.levelButton.visible = false;
                } else {
                    this.restartButton.visible = false;
                    this.resumeButton.visible = false;
                    this.levelButton.visible = true;
                }

                this.levelGrid.update();
                break;
        }

    }

    @Override
    protected void renderBackground(PolygonSpriteBatch batch) {
        if (GameScreenManager.game != null) {
            GameScreenManager.game.render(batch);
        }

    }

    @Override
    protected void renderForeground(PolygonSpriteBatch batch) {
        // Full 1280x720 fill drawn over the level render so the menu stands out from it.
        TextureSprite.draw(batch, 0, 0, 1280, 720, 0, 0, 0, 200);
        // levelIndex - 1 is the grid index of the level in progress, so the grid can mark it,
        // along with maxUnlocked.
        this.levelGrid.render(batch, GameScreenManager.game.levelIndex - 1, this.maxUnlocked);
        for (SpriteButton button : this.buttons) {
            button.draw(batch);
        }
        // When restart and resume replace the preview, the thumbnail is still drawn beneath them
        // for this frame, then hidden again so onUpdate's visibility rule holds.
        if (this.resumeButton.visible) {
            this.levelButton.visible = true;
            this.levelButton.draw(batch);
            this.restartButton.draw(batch);
            this.resumeButton.draw(batch);
            this.levelButton.visible = false;
        }

        this.borderButton.draw(batch);
        // Buy texts disappear once the full game has been bought and adsSuppressed is set.
        if (!GameLauncher.adsSuppressed) {
            this.buyOverlay.draw(batch);
            this.unlockOverlay.draw(batch);
        }

        // For example, with unlockedCheckpoints 3, indices 0 to 2 are open and index 3 onward
        // shows the lock.
        if (this.selectedIndex >= this.unlockedCheckpoints) {
            if (highRes) {
                TextureSprite.draw(batch, this.lockIcon, this.levelButton.getLeft() - 5.0F, this.levelButton.getTop() - 20.0F);
            } else {
                // Low-res coordinates are halved before the offset is added, so the lock lands on
                // the smaller, scaled-up preview.
                TextureSprite.draw(batch, this.lockIcon, this.levelButton.getLeft() / 2.0F + 10.0F, this.levelButton.getTop() / 2.0F + 20.0F);
            }
        }

        // The fade is drawn only while it runs or has just finished; in the idle state nothing
        // covers the menu.
        switch (this.gameHost.fadeEffect.getState()) {
            case 0:
            case 1:
                this.gameHost.fadeEffect.render(batch);
                break;
            default:
                break;
        }

        if (!this.gameHost.fadeEffect.fading && !GameLauncher.trialFlag) {
            this.languageOverlay.draw(batch);
        }

    }

    private void updateButtons() {
        // With no hover pointer, -1,-1 is passed to the hit tests instead of a real position.
        float dragX = -1.0F;
        float dragY = -1.0F;
        if (this.dragPoint != null) {
            dragX = this.dragPoint.x;
            dragY = this.dragPoint.y;
        }

        for (SpriteButton button : this.buttons) {
            switch (button.index) {
                // The preview keeps the thumbnail set by onUpdate and gets no hover image.
                case 1:
                    break;
                case 4:
                    // Sound button images: 0/1 normal, 2/3 highlighted
                    if (button.contains(dragX, dragY)) {
                        // Images 0 and 1 are on and off, 2 and 3 their highlighted forms, so
                        // soundState + 2 picks the highlight for the current state.
                        button.selectImage(this.soundState + 2);
                    } else {
                        button.selectImage(this.soundState);
                    }
                    break;
                default:
                    button.selectImage(button.contains(dragX, dragY) ? 1 : 0);
                    break;
            }
        }

        // Swaps the buy text between the on and off fonts as a hover highlight.
        this.buyOverlay.sprite.font = this.buyOverlay.containsPoint((int) dragX, (int) dragY) ? GameScreenManager.instance.smallOnFont : GameScreenManager.instance.smallOffFont;
    }

    @Override
    public void onShow() {
        this.titleLabel.setText("" + LocalizationManager.getLanguageName());
        // Each language name gets its own offset from the language button; Russian is placed by
        // half the label's width, and later checks override the default offset of 60.
        if (this.titleLabel.text.contains("РУССКИЙ")) {
            this.titleLabel.setPosition(this.languageButton.getX() + (float) (this.titleLabel.width / 2), this.languageButton.getY() + 20.0F);
        } else {
            this.titleLabel.setPosition(this.languageButton.getX() + 60.0F, this.languageButton.getY() + 20.0F);
        }

        if (this.titleLabel.text.contains("PORTUGUÊS")) {
            this.titleLabel.setPosition(this.languageButton.getX() + 120.0F, this.languageButton.getY() + 20.0F);
        } else if (this.titleLabel.text.contains("DEUTSCHE")) {
            this.titleLabel.setPosition(this.languageButton.getX() + 70.0F, this.languageButton.getY() + 20.0F);
        } else if (this.titleLabel.text.contains("FRANÇAIS")) {
            this.titleLabel.setPosition(this.languageButton.getX() + 80.0F, this.languageButton.getY() + 20.0F);
        }

        this.selectedLevel = -1;
        // Values above 40 select the first tile and hide the back button, which also disables
        // onBack; otherwise levelIndex 5 selects index 4, and 0 is clamped up to index 0.
        if (GameScreenManager.game.levelIndex <= 40) {
            this.levelGrid.selectedIndex = GameScreenManager.game.levelIndex - 1;
            this.levelGrid.selectedIndex = this.levelGrid.selectedIndex < 0 ? 0 : this.levelGrid.selectedIndex;
            this.backButton.visible = true;
        } else {
            this.levelGrid.selectedIndex = 0;
            this.backButton.visible = false;
        }

        Vector2 itemPosition = this.levelGrid.items[this.levelGrid.selectedIndex].offset;
        // Scrolls the grid so the selected item is in view; the item's y offset is negated for the
        // grid offset.
        this.levelGrid.offset.set(itemPosition.x, -itemPosition.y);
        this.soundState = PlatformPrefs.getString("sound", "on").equals("on") ? 0 : 1;
        // Menu stays silent; onBack and level start re-enable sound from soundState.
        GameLauncher.setSoundEnabled(false);
        // The count depends only on whether this pref key exists.
        this.maxUnlocked = PlatformPrefs.getString("SYS_LINUX_32", (String) null) == null ? 999 : 19;
        // Defaults to 1, so only the first level is open; a non-numeric stored value makes
        // parseInt throw NumberFormatException.
        this.unlockedCheckpoints = Integer.parseInt(PlatformPrefs.getString("unlocked_checkpoints", "1"));
        // For example, when the cap is 19 and 25 checkpoints are stored, maxUnlocked becomes 24.
        if (this.unlockedCheckpoints > this.maxUnlocked) {
            this.maxUnlocked = this.unlockedCheckpoints - 1;
        }

        // State 3 makes the screen accept touches.
        GameScreenManager.instance.fadeEffect.setState(3);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onTouchDown(int pointer, int touchX, int touchY) {
        // The grid gets the touch first; only touches it does not take are tracked for the
        // buttons.
        if (this.gameHost.fadeEffect.getState() == 3 && !this.levelGrid.onTouchDown(pointer, touchX, touchY)) {
            this.touchMap.put(Integer.valueOf(pointer), new Vector3(touchX, touchY, pointer));
            this.dragPoint = new Vector3(touchX, touchY, pointer);
        }

    }

    @Override
    public void onTouchUp(int pointer, int touchX, int touchY) {
        if (this.gameHost.fadeEffect.getState() == 3 && !this.levelGrid.onTouchUp(pointer, touchX, touchY)) {
            // Ends hover highlighting only when the lifted finger is the tracked one.
            if (this.dragPoint != null && this.dragPoint.z == pointer) {
                this.dragPoint = null;
            }

            // Acting only on pointers recorded at touch-down keeps a drag that began on the grid
            // from pressing a button on release.
            if (this.touchMap.remove(Integer.valueOf(pointer)) != null) {
                for (SpriteButton button : this.buttons) {
                    if (button.contains(touchX, touchY)) {
                        switch (button.index) {
                            // Both the preview and restart start the selected level from scratch;
                            // selectLevel ignores locked indices.
                            case 1:
                            case 3:
                                this.selectLevel(this.selectedIndex, false);
                                this.logEvent("Restart");
                                return;
                            case 2:
                                this.onBack();
                                return;
                            case 4:
                                // Toggles between 0 and 1 and saves it, but sound itself stays
                                // muted until the menu is left.
                                this.soundState = this.soundState == 0 ? 1 : 0;
                                button.selectImage(this.soundState);
                                PlatformPrefs.putString("sound", this.soundState == 0 ? "on" : "off");
                                return;
                            case 5:
                                GameLauncher.switchScreen(GameLauncher.HELP_SCREEN);
                                return;
                            case 6:
                                GameLauncher.switchScreen(GameLauncher.PAUSE_SCREEN);
                                return;
                            case 7:
                                PlatformService.showOptionsDialog(1, "Barren Lab", "Do you want to exit the lab?", new String[]{"Yes", "No"}, new Runnable[]{new Runnable() {
                                    @Override
                                    public void run() {
                                        LevelSelectScreen.this.logEvent("Exit");
                                        PlatformService.releaseResources();
                                    }
                                }});
                                return;
                            case 8:
                                this.gameHost.setCurrentScreen(this.nextScreen);
                                return;
                            default:
                                break;
                        }
                    }
                }

                // The buy text calls selectLevel in purchase mode, which opens the purchase flow
                // unless the game is already bought.
                if (this.buyOverlay.visible && this.buyOverlay.containsPoint(touchX, touchY)) {
                    this.selectLevel(this.selectedIndex, true);
                }

                // Leads to the host's intro screen, where the language is chosen; this is blocked
                // in trial mode.
                if (this.languageOverlay.containsPoint(touchX, touchY) && !GameLauncher.trialFlag) {
                    this.gameHost.setCurrentScreen(this.gameHost.introScreen);
                }
            }
        }

    }

    /**
     * Sends an analytics event with the player's sub-map position and current checkpoint; any
     * exception is caught and logged, so a failed event never interrupts the menu.
     */
    private void logEvent(String eventName) {
        try {
            KeyValueDictionary params = new KeyValueDictionary();
            GameScreenManager screens = this.gameHost;
            int levelIndex = GameScreenManager.game.levelIndex;
            Vector3 position = new Vector3();
            screens = this.gameHost;
            // Converts the scene position into the level's sub-map coordinates through
            // LevelManager.
            position.x = LevelManager.subMapX(GameScreenManager.game.scene.position.x, GameScreenManager.game.scene.level);
            screens = this.gameHost;
            position.y = LevelManager.subMapY(GameScreenManager.game.scene.position.y, GameScreenManager.game.scene.level);
            params.put("PlayerPos", position.toString());
            params.put("checkPoint", Integer.valueOf(levelIndex));
            AnalyticsManager.logEvent(eventName, params, false);
        } catch (Exception e) {
            Logger.log("Logging event failed !");
        }

    }

    /**
     * With needsPurchase false, an unlocked level starts the fade; with it true, the purchase flow
     * opens unless adsSuppressed is already set, in which case nothing happens.
     */
    private void selectLevel(final int level, final boolean needsPurchase) {
        if (!needsPurchase || GameLauncher.adsSuppressed) {
            // Locked levels, at or above unlockedCheckpoints, are ignored.
            if (level < this.unlockedCheckpoints && !needsPurchase) {
                (new Runnable() {
                    @Override
                    public void run() {
                        LevelSelectScreen.this.selectedLevel = level;
                        // The fade is restarted only from the idle state, so a fade that is
                        // already running is not reset.
                        if (LevelSelectScreen.this.gameHost.fadeEffect.getState() == 3) {
                            LevelSelectScreen.this.gameHost.fadeEffect.setState(0);
                        }

                        LevelSelectScreen.this.gameHost.fadeEffect.fading = true;
                    }
                }).run();
            }
        } else {
            // Result arrives through onPurchaseComplete, as this screen is passed as the callback.
            PurchaseHelper.purchaseFullGame(this);
        }

    }

    @Override
    public void onTouchDragged(int pointer, int touchX, int touchY) {
        // Moves the hover point for the tracked finger; any other drag scrolls the grid.
        if (this.dragPoint != null && pointer == this.dragPoint.z) {
            this.dragPoint.set2D(touchX, touchY);
        } else {
            this.levelGrid.onTouchDrag(pointer, touchX, touchY);
        }

    }

    @Override
    public void onTap(int pointX, int pointY) {
    }

    @Override
    public void onBack() {
        // The back button is hidden when levelIndex exceeds 40, so back then does nothing.
        if (this.backButton.visible) {
            GameLauncher.setSoundEnabled(this.soundState == 0);
            this.gameHost.setCurrentScreen(null);
        }

    }

    @Override
    public void onDispose() {
    }

    @Override
    public void onAnimationFinished(int keyCode) {
    }

    @Override
    public void onAnimationEvent(int messageId, float point, String stringValue) {
    }

    @Override
    public void onPurchaseComplete() {
        // Same pref-key check as in onShow; only without it does a purchase lift the cap to 999
        // and turn off the ads and buy texts.
        if (PlatformPrefs.getString("SYS_LINUX_32", (String) null) == null) {
            this.maxUnlocked = 999;
            AdHelper.refreshAds();
            GameLauncher.adsSuppressed = true;
        }

    }

}
