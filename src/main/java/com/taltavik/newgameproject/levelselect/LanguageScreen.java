/*
 * Lets the player pick a display language from five text buttons, with a close button as the other
 * way out. A touch is tracked on one pointer from press to release. On release, every button under
 * the release point fires. A language button sets the locale, stores its name under the "locale"
 * preference and moves on to another screen. The ready flag, set in onShow, decides whether the
 * close button shows and works, and which screen follows a language choice.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.DrawableItem;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.TextureSprite;

import java.io.IOException;

public class LanguageScreen extends BaseScreen
{
    /**
     * These highlight and normal fonts are shared statically and also placed in
     * LevelManager.fontCache; each new LanguageScreen reloads and replaces them.
     */
    public static BitmapFont fontOn;
    public static BitmapFont fontOff;
    /**
     * Holds the position and pointer id of the tracked touch, with the pointer id stored in z; it
     * is null when no touch is tracked.
     */
    private Vector3 touchPointer;
    int menuX = 640;
    /**
     * menuY is advanced by menuSpacing before each language button is placed, so the rows sit at y
     * 120, 200, 280, 360 and 440.
     */
    int menuY = 40;
    int menuSpacing = 80;
    private final DrawableItem[] languageButtons;
    private final DrawableItem[] closeButtons;
    /**
     * Stays false until onShow runs; nothing in this class sets it back to false.
     */
    private boolean ready = false;
    private GameScreenManager screenManager;

    public LanguageScreen(int screenID, GameCanvas game)
    {
        super(screenID, game);
        screenManager = (GameScreenManager) game;
        try
        {

            fontOn = new BitmapFont("fonts/A", "A");
            fontOff = new BitmapFont("fonts/A_off", "A_off");
            LevelManager.fontCache.put("fonts/A",fontOn);
            LevelManager.fontCache.put("fonts/A_off",fontOff);



        } catch (Exception e)
        {
            // If either font fails to load, the error is only printed, and the static field keeps
            // null or an earlier screen's font.
            e.printStackTrace();
        }
        languageButtons = new DrawableItem[]
                {
                        DrawableItem.ofSprite(1, menuX, menuY += menuSpacing, new LocalizedTextBox(TextureSprite.defaultFont, 500, 80, "ENGLISH", 1.0f).setAlignX(1)),
                        DrawableItem.ofSprite(2, menuX, menuY += menuSpacing, new LocalizedTextBox(TextureSprite.defaultFont, 500, 80, "PORTUGUÊS", 1.0f).setAlignX(1)),
                        DrawableItem.ofSprite(3, menuX, menuY += menuSpacing, new LocalizedTextBox(TextureSprite.defaultFont, 500, 80, "FRANÇAIS", 1.0f).setAlignX(1)),
                        DrawableItem.ofSprite(5, menuX, menuY += menuSpacing, new LocalizedTextBox(TextureSprite.defaultFont, 500, 80, "DEUTSCHE", 1.0f).setAlignX(1)),
                        DrawableItem.ofSprite(6, menuX, menuY += menuSpacing, new LocalizedTextBox(TextureSprite.defaultFont, 500, 80, "ESPAÑOL", 1.0f).setAlignX(1)),

                };
        // The assignments inside this call also leave the menuX and menuY fields at 80 once
        // construction ends.
        closeButtons = new DrawableItem[]
                {
                        DrawableItem.ofFrames(7, menuX = 80, menuY = 80, new TextureSprite[]{new TextureSprite("GUI/levelSelectScreen/close.png", TextureSprite.guiLayer), new TextureSprite("GUI/levelSelectScreen/close_ON.png", TextureSprite.guiLayer)}, 140, 140),
                };
    }

    @Override
    public void onAnimationFinished(int keyCode)
    {

    }

    @Override
    public void onAnimationEvent(int id, float value, String data)
    {

    }

    @Override
    protected void onUpdate()
    {
        for (DrawableItem button : languageButtons)
        {
            // The press test uses the position saved at touch-down, because onTouchDragged does
            // not move it.
            boolean isPressed = touchPointer != null && button.containsPoint((int) touchPointer.x, (int) touchPointer.y);
            switch (button.type)
            {
                case 4:

                    // A pressed button of type 4 is drawn with fontOn; an unpressed one is drawn
                    // with fontOff.
                    button.sprite.font = isPressed?fontOn:fontOff;
                    break;
            }
        }
    }

    @Override
    protected void renderBackground(PolygonSpriteBatch g)
    {
        TextureSprite.draw(g, 0, 0, 1280, 720, 0, 0, 0, 200);


        for (DrawableItem button : languageButtons)
        {
            button.draw(g);
        }
        for (DrawableItem button : closeButtons)
        {
            // The close button stays hidden until onShow has run, and onButtonAction ignores it
            // until then as well.
            if (ready)
            {
                button.draw(g);
            }
        }
    }

    @Override
    protected void renderForeground(PolygonSpriteBatch g)
    {

    }

    @Override
    public void onShow()
    {




        ready = true;
    }

    @Override
    public void onHide()
    {
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y)
    {


    }

    @Override
    public void onTouchDown(int pointer, int x, int y)
    {




        // Only the first pointer down is tracked; further pointers are ignored until that one is
        // released.
        if (touchPointer == null)
        {
            touchPointer = new Vector3(x, y, pointer);
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y)
    {

        // Releases from other pointers neither fire buttons nor clear the tracked touch.
        if (touchPointer != null && touchPointer.z == pointer)
        {
            for (DrawableItem button : languageButtons)
            {
                if (button.containsPoint(x, y))
                {
                    onButtonAction(button.getId());
                }
            }
            for (DrawableItem button : closeButtons)
            {
                if (button.containsPoint(x, y))
                {
                    onButtonAction(button.getId());
                }
            }
            // Clearing the tracked touch here lets the next touch-down start a new press.
            touchPointer = null;
        }
    }

    private void onButtonAction(int buttonId)
    {


        switch (buttonId)
        {
            case 7:
                if (ready)
                {
                    screenManager.setCurrentScreen(screenManager.menuScreen);
                }
                break;
            case 1:

                LocalizationManager.setLocale(LocalizationManager.locale.english);

                // The stored value is the upper-case language name, and the other four languages
                // follow the same pattern.
                PlatformPrefs.putString("locale","ENGLISH");

                navigateAfterLocale();
                break;

            case 2:

                LocalizationManager.setLocale(LocalizationManager.locale.portuguese);

                PlatformPrefs.putString("locale","PORTUGUESE");

                navigateAfterLocale();

                break;

            case 3:

                LocalizationManager.setLocale(LocalizationManager.locale.french);

                PlatformPrefs.putString("locale","FRENCH");

                navigateAfterLocale();

                break;

            case 5:

                LocalizationManager.setLocale(LocalizationManager.locale.german);

                PlatformPrefs.putString("locale","GERMAN");

                navigateAfterLocale();

                break;

            case 6:

                LocalizationManager.setLocale(LocalizationManager.locale.spanish);

                PlatformPrefs.putString("locale","SPANISH");

                navigateAfterLocale();

                break;
        }
    }

    private void navigateAfterLocale() {
        // Before onShow has run, a choice leads to mainMenuScreen; after it, a choice leads to
        // menuScreen.
        if(!ready) {
            screenManager.setCurrentScreen(screenManager.mainMenuScreen);
        }else{
            screenManager.setCurrentScreen(screenManager.menuScreen);
        }
    }


    @Override
    public void onBack()
    {

    }

    @Override
    public void onTap(int x, int y)
    {

    }


    @Override
    public void onDispose()
    {

    }
}
