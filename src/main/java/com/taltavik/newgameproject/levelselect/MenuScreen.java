/*
 * Draws a menu over the running game and turns touch releases into actions. The actions open web
 * pages, the credits screen, the store, achievements or feedback mail, or toggle the games service
 * sign-in. The constructor starts a background thread that checks the saved state and sets
 * gpgsReady, which later gates the extra button. Each update refreshes press highlights from the
 * tracked touch and rebuilds the sign-in button from gpgsConnected, which a worker thread flips
 * when sign-in is toggled. In the reduced layout only the more-games and close buttons exist, so
 * the sign-in and extra buttons stay null.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.DrawableItem;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.TextureSprite;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.gameservices.GamesClient;

public class MenuScreen extends BaseScreen
{
    /**
     * Set by the constructor's background thread: true when there is no saved state, when it is
     * empty, or when it passes verification.
     */
    private boolean gpgsReady;
    /**
     * Read on each update to pick the sign-in or sign-out label; it is written by the constructor
     * from the stored preference and by the toggle thread in onButtonAction.
     */
    private boolean gpgsConnected;
    private boolean gpgsBusy = false;
    /**
     * The tracked touch: x and y follow the finger through onTouchDragged and z holds the pointer
     * id; it is null when no touch is tracked.
     */
    private Vector3 touchPointer;
    /**
     * onFrame holds smallOffFont, the same font that onUpdate gives a pressed text button, so text
     * buttons start with that font until an update replaces it.
     */
    private BitmapFont onFrame = GameScreenManager.instance.smallOffFont;
    private BitmapFont offFrame = GameScreenManager.instance.smallOnFont;
    /**
     * Started here and restarted by a release on the extra button; onUpdate stops it the first
     * time tick() returns true.
     */
    FrameTimer timer;

    DrawableItem[] buttons;
    private DrawableItem gpgsButton;
    private LocalizedTextBox signInButton;
    private LocalizedTextBox signOutButton;

    private DrawableItem extraButton;
    private TextureSprite[] gpgsOnImages;
    private TextureSprite[] gpgsOffImages;
    private TextureSprite extraButtonImage;


    public MenuScreen(int screenId)
    {
        super(screenId, GameScreenManager.instance);
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                // Loading and verifying the saved state happen off the render thread, and
                // gpgsReady stays false until this thread has run.
                AppState.savedState = AppState.loadSavedState();
                if (AppState.savedState == null || AppState.savedState.isEmpty() || AppState.verifySavedState(AppState.savedState))
                {

                    gpgsReady = true;
                } else
                {

                    gpgsReady = false;
                }

            }
        };
        new Thread(runnable).start();

        timer = new FrameTimer(2.0f);
        timer.start();

        gpgsOnImages = new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/gpgsOn.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/gpgsOn_ON.png", TextureSprite.guiLayer)};
        gpgsOffImages = new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/gpgsOff.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/gpgsOff_ON.png", TextureSprite.guiLayer)};

        extraButtonImage = new TextureSprite("GUI/bl_button.png");
        // The reduced menu is always used
        if (GameLauncher.demoFlag || true)
        {
            buttons = new DrawableItem[2];
            // These ids drive onButtonAction: 5 opens the more-games page and 12 goes back through
            // onBack.
            buttons[0] = DrawableItem.ofSprite(5, 640, 360, new LocalizedTextBox(onFrame, 800, 70, "MORE GAMES", 1.0f).setAlignX(1));
            buttons[1] = DrawableItem.ofFrames(12, 80, 80, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/close.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/close_ON.png", TextureSprite.guiLayer)}, 140, 140);

        } else
        {
            signInButton = new LocalizedTextBox(onFrame, 140, 140, "SIGN IN", 1.0f).setAlignX(1);
            signOutButton = new LocalizedTextBox(onFrame, 140, 140, "SIGN OUT", 1.0f).setAlignX(1);

            buttons = new DrawableItem[]{
                    DrawableItem.ofSprite(1, 640, 120, new LocalizedTextBox(onFrame, 800, 70, "CREDITS", 1.0f).setAlignX(1)),
                    DrawableItem.ofSprite(3, 640, 200, new LocalizedTextBox(onFrame, 800, 70, "FEEDBACK", 1.0f).setAlignX(1)),
                    DrawableItem.ofSprite(4, 640, 280, new LocalizedTextBox(onFrame, 800, 70, "ABOUT US", 1.0f).setAlignX(1)),
                    DrawableItem.ofSprite(5, 640, 360, new LocalizedTextBox(onFrame, 800, 70, "MORE GAMES", 1.0f).setAlignX(1)),
                    DrawableItem.ofSprite(6, 640, 440, new LocalizedTextBox(onFrame, 800, 70, "PRIVACY POLICY", 1.0f).setAlignX(1)),
                    DrawableItem.ofSprite(7, 640, 520, new LocalizedTextBox(onFrame, 500, 70, "CONTACT US", 1.0f).setAlignX(1)),


                    DrawableItem.ofFrames(12, 80, 80, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/close.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/close_ON.png", TextureSprite.guiLayer)}, 140, 140),
                    DrawableItem.ofFrames(8, 80, 220, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/gPlus.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/gPlus_ON.png", TextureSprite.guiLayer)}, 140, 140),
                    DrawableItem.ofFrames(9, 80, 360, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/fb.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/fb_ON.png", TextureSprite.guiLayer)}, 140, 140),
                    DrawableItem.ofFrames(10, 80, 500, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/twitter.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/twitter_ON.png", TextureSprite.guiLayer)}, 140, 140),
                    DrawableItem.ofFrames(11, 80, 640, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/instagram.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/instagram_ON.png", TextureSprite.guiLayer)}, 140, 140),
                    DrawableItem.ofFrames(15, 1200, 360, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/achievements.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/achievements_ON.png", TextureSprite.guiLayer)}, 160.0f, 160.0f),
            };
            extraButton = DrawableItem.ofSingleFrame(12, 1200.0f, 500.0f, extraButtonImage, 140, 140);


            // Only a stored "true", in any letter case, starts in the signed-in state; a missing
            // preference counts as signed out.
            if (PlatformPrefs.getString("shouldConnectGPGS", null) != null && Boolean.parseBoolean(PlatformPrefs.getString("shouldConnectGPGS", null)))
            {
                gpgsConnected = true;
                gpgsButton = DrawableItem.ofSprite(14, 1200, 220.0f, signOutButton);
            } else
            {
                gpgsConnected = false;
                gpgsButton = DrawableItem.ofSprite(14, 1200, 220.0f, signInButton);
            }
        }
    }

    @Override
    protected void onUpdate()
    {
        for (DrawableItem button : buttons)
        {
            // A button counts as pressed while the tracked touch lies inside it.
            boolean isPressed = touchPointer != null && button.containsPoint((int) touchPointer.x, (int) touchPointer.y);
            switch (button.type)
            {
                case 2:

                    // Type 2 items receive the press state through setAlternateFrame.
                    button.setAlternateFrame(isPressed);
                    break;

                case 4:

                    // Text buttons use smallOffFont while pressed and smallOnFont otherwise.
                    button.sprite.font = isPressed ? GameScreenManager.instance.smallOffFont : GameScreenManager.instance.smallOnFont;
                    break;
            }
        }

        // gpgsButton is rebuilt every frame from gpgsConnected, so the font set just above is lost
        // on the new item. The reduced menu has none.
        if (gpgsButton != null)
        {
            boolean isPressed = touchPointer != null && gpgsButton.containsPoint((int) touchPointer.x, (int) touchPointer.y);

            gpgsButton.sprite.font = isPressed ? GameScreenManager.instance.smallOffFont : GameScreenManager.instance.smallOnFont;

            if (gpgsConnected)
            {
                gpgsButton = DrawableItem.ofSprite(14, 1200.0f, 220.0f, signOutButton);
            } else
            {
                gpgsButton = DrawableItem.ofSprite(14, 1200.0f, 220.0f, signInButton);
            }
        }


        // Stopping on the first true tick means each start of the timer runs for at most one
        // completed period.
        if (timer.tick())
        {
            timer.stop();
        }
    }

    @Override
    protected void renderBackground(PolygonSpriteBatch g)
    {
        if (GameScreenManager.game != null)
        {
            // The game is drawn first, when present, so the menu sits on top of it.
            GameScreenManager.game.render(g);
        }
    }

    @Override
    protected void renderForeground(PolygonSpriteBatch g)
    {
        // A black layer at alpha 200 out of 255 dims the game behind the buttons.
        TextureSprite.draw(g, 0, 0, 1280, 720, 0, 0, 0, 200);
        for (DrawableItem button : buttons)
        {
            button.draw(g);
        }
        if (gpgsButton != null)
        {
            gpgsButton.draw(g);
        }
        // The extra button appears only once the saved-state check has set gpgsReady.
        if (gpgsReady && extraButton != null)
        {
            extraButton.draw(g);
        }
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public void onHide()
    {

    }

    @Override
    public void onTouchDragged(int id, int x, int y)
    {
        // Only the tracked pointer moves the press position; drags from other pointers are
        // ignored.
        if (touchPointer != null && touchPointer.z == id)
        {
            touchPointer.set2D(x, y);
        }
    }

    @Override
    public void onTouchDown(int id, int x, int y)
    {
        // The first pointer down is tracked, and later ones are ignored until it is released.
        if (touchPointer == null)
        {
            touchPointer = new Vector3(x, y, id);
        }
    }

    @Override
    public void onTouchUp(int id, int x, int y)
    {
        // && binds tighter than ||, so isGamepadConnected() alone is enough to fire button actions even
        // without a tracked touch.
        if (touchPointer != null && touchPointer.z == id || GameApplication.instance.platform.isGamepadConnected())
        {
            for (DrawableItem button : buttons)
            {
                if (button.containsPoint(x, y))
                {
                    onButtonAction(button.getId());

                }
            }
            // Tested on its own because gpgsButton is not in the buttons array.
            if (gpgsButton != null && gpgsButton.containsPoint(x, y))
            {
                onButtonAction(gpgsButton.getId());
            }
            // Cleared after any release that ran the actions, including one that fired only
            // because a gamepad is connected.
            touchPointer = null;
        }
        // Runs for every release, tracked or not; a hit on the extra button while gpgsReady holds
        // restarts the timer.
        if (gpgsReady && !gpgsBusy && extraButton != null && extraButton.containsPoint(x, y))
        {
            timer.start();
        }
    }

    private void onButtonAction(int buttonId)
    {
        switch (buttonId)
        {
            case 12:
                // Id 12 is the close button, which leaves through onBack to the manager's
                // menuScreen.
                onBack();
                break;

            case 2:
                // Skipped when the application or its platform is not yet available.
                if (GameApplication.instance != null && GameApplication.instance.platform != null)
                {

                    GameApplication.instance.platform.initStore();
                }

                break;
            case 3:
                // Ids 3 to 11 hand off to the platform: id 3 sends feedback mail, and each of the
                // others opens a fixed web page.
                PlatformService.sendFeedbackMail();

                break;

            case 4:
                PlatformService.openURL("http://studio.example/4-about.html");
                break;

            case 5:
                PlatformService.openURL("http://studio.example/moreapps.php");
                break;

            case 6:
                PlatformService.openURL("http://studio.example/6-privacy.html");
                break;

            case 7:
                PlatformService.openURL("http://studio.example/5-contact.html");
                break;

            case 1:
                // Id 1 switches to the credits screen through GameLauncher rather than through the
                // screen manager.
                GameLauncher.switchScreen(GameLauncher.CREDITS_SCREEN);
                break;

            case 8:
                PlatformService.openURL("https://plus.google.com/+GameStudio");
                break;

            case 9:
                PlatformService.openURL("https://facebook.com/GameStudio");
                break;

            case 10:
                PlatformService.openURL("https://twitter.com/GameStudio");
                break;

            case 11:
                PlatformService.openURL("https://www.instagram.com/gamestudio/");
                break;

            case 15:

                // Id 15 opens the games service achievements view.
                GamesClient.showAchievements();

                break;
            case 14:
                // Toggle the games service connection off the render thread
                Thread thread = new Thread() {
                    @Override
                    public void run()
                    {
                        // Each press of id 14 starts a new thread. The thread disconnects when
                        // already connected and otherwise tries to connect.
                        if (GamesClient.isConnected())
                        {
                            GamesClient.disconnect();
                            gpgsConnected = false;
                            // The stored preference decides the starting label the next time a
                            // MenuScreen is built.
                            PlatformPrefs.putString("shouldConnectGPGS", "false");
                        } else
                        {
                            int op = GamesClient.connect();
                            // Only a result of 1 marks the connection as made and stores the
                            // preference; any other result leaves both unchanged, so the button
                            // keeps its sign-in label.
                            if (op == 1)
                            {
                                gpgsConnected = true;
                                PlatformPrefs.putString("shouldConnectGPGS", "true");
                            }

                        }

                    }
                };
                thread.start();

                break;
        }
    }

    @Override
    public void onBack()
    {
        // Goes to the manager's menuScreen, whichever screen opened this one.
        GameScreenManager.instance.setCurrentScreen(GameScreenManager.instance.menuScreen);
    }

    @Override
    public void onTap(int x, int y)
    {

    }


    @Override
    public void onDispose()
    {

    }

    @Override
    public void onAnimationFinished(int keyCode)
    {

    }

    @Override
    public void onAnimationEvent(int id, float value, String data)
    {

    }
}
