/*
 * Runs the credits sequence, showing one of seven pages at a time over a randomly chosen
 * background frame. Each update re-rolls the frame index on a fixed interval. It then moves to the
 * next page once the current one reports initialized and no pointer is held, and updates that
 * page. Pages read their fonts from this object. buildLines, when called, replaces the background
 * frame list with a flickering line built from a subtitle and a caption. Leaving through onBackKey
 * restores the launcher's locale, because the constructor forces English.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.LevelSelectCursor;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.newgameproject.levelselect.BaseScreen;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.RegionPacker;
import com.taltavik.platform.TextureSprite;

import java.util.ArrayList;
import java.util.List;

public class CreditsMenu extends GameCanvas {
    // fonts
    BitmapFont titleFont;
    BitmapFont subtitleFont;
    BitmapFont offFont;
    BitmapFont onFont;

    /**
     * Atlas that the two line textures and both backgrounds are packed into.
     */
    RegionPacker viewAtlas;

    // iconography
    TextureSprite lineOnTexture;
    TextureSprite lineOffTexture;

    // menu pages
    BaseScreen[] pages;
    /**
     * Always pages[pageIndex]; the two are assigned together in the constructor and in update.
     */
    BaseScreen currentPage;


    // index of current page
    int pageIndex;

    // background image
    CreditsItem backgroundOn;

    // background image
    CreditsItem backgroundOff;

    // line items for animating
    List<AnimFrame> lines;

    // index for current view
    int lineIndex;

    // timer for the animation
    float timer;
    /**
     * Added to timer on each update, so a new background frame is picked about every 20 updates
     * (20 × 0.05 = 1).
     */
    float timerStep = 0.05f;
    /**
     * Pointer currently held down, or -999 when none is. While it holds a pointer, update will not
     * advance the page.
     */
    int pendingKey;

    public CreditsMenu() {


        // English is forced for the whole credits screen. onBackKey and the special thanks page
        // both restore the launcher's locale on the way out.
        LocalizationManager.setLocale(LocalizationManager.locale.english);
        // initialize the fonts
        try {
        	
			// The small fonts come from the shared screen manager, and the big Off/On pair is
			// loaded for this screen. If anything throws, the trace is printed and construction
			// continues with whatever fonts were assigned before the failure.
			titleFont = GameScreenManager.instance.smallOnFont;
			subtitleFont = GameScreenManager.instance.smallOffFont;

            offFont = new BitmapFont("GUI/credits/fonts/bigOFF", "bigOFF");
            onFont = new BitmapFont("GUI/credits/fonts/bigON","bigON");

        } catch (Exception e) {
			e.printStackTrace();
		}

        viewAtlas = new RegionPacker("VIEW_CREDITS", 2048, 2048, 4, true);

        lineOffTexture = new TextureSprite("GUI/credits/lineOFF.png",
                viewAtlas);

        lineOnTexture = new TextureSprite("GUI/credits/lineON.png", viewAtlas);

        // create the pages
        pages = new BaseScreen[] {


                new StartScreen(0, this),

                new CreditsSlideshow(0, this),

                new GameDesignCredits(0, this),

                new ArtCredits(0, this),

                new ProgrammingCredits(0, this),

                new StaffCreditsScreen(0, this),

                new SpecialThanksScreen(0, this),

        };

        // Start on the first page in the array.
        pageIndex = 0;

        currentPage = pages[pageIndex];

        // background for Off frame
        backgroundOff = new CreditsItem(new TextureSprite("GUI/credits/bgOff.png", viewAtlas), 0,0);

        // background for On frame
        backgroundOn = new CreditsItem(new TextureSprite("GUI/credits/bgOn.png", viewAtlas), 0,0);

        // initialize the line item collection object
        lines = new ArrayList<AnimFrame>(40);

        // add some lines

        // 1. Off frames
        lines.add(new AnimFrame(backgroundOff));
        // Listing Off twice against a single On weights the random pick in update toward the Off
        // background, until buildLines replaces the list.
        lines.add(new AnimFrame(backgroundOff));

        // 2. On frame
        lines.add(new AnimFrame(backgroundOn));
        // Start with no pointer held, so a page can advance as soon as it marks itself
        // initialized.
        pendingKey = -999;
    }

    // updates every frame
    @Override
    public void update() {
    	// The level-select cursor is shown only while a gamepad is connected, and this is
    	// re-checked on every update.
    	if(GameApplication.instance.platform.isGamepadConnected())
    		LevelSelectCursor.visible = true;
    	else
    		LevelSelectCursor.visible = false;
        // advance our interval timer
        timer += timerStep;

        // if we're at the end of the interval
        if (timer >= 1f) {
            // keep the remainder
            timer -= 1f;

            // select a new line
            lineIndex = PlatformService.randomRange(0, lines.size());
        }

        // A page signals that it is done by setting initialized. The next page is taken in the
        // same update and receives its first update call just below. For example, when the staff
        // page sets the flag, the special thanks page starts on that same update.
        if (currentPage.initialized) {
            // advance to the next page unless a pointer is held down
            if (pendingKey == -999) {
                pageIndex++;
                currentPage = pages[pageIndex];
            }
        }

        currentPage.update();
    }

    /**
     * Builds the flicker animation for one credit line, installs it as the background frame list,
     * and also returns it. The subtitle and caption each get an Off copy and an On copy (titleFont
     * or onFont), and the underline texture gets Off and On items. Every frame combines one
     * subtitle, one caption and one underline.
     */
    public List<AnimFrame> buildLines(String subTitle, String caption) {

            // create the subtitle
            LocalizedTextBox lineTitle = new LocalizedTextBox(subtitleFont, 800, 100, subTitle, 1f);
            lineTitle.setAlignX(1);
            lineTitle.setAlignY(1);

            // set the position
            lineTitle.setPosition(new Vector3(640, 288f));

            // create the "ON" version of the subtitle
            LocalizedTextBox lineTitleOn = lineTitle.copy();
            // The copy keeps the box settings; only the font changes for the lit version.
            lineTitleOn.font = titleFont;

            // create the caption
            LocalizedTextBox lineCaption = new LocalizedTextBox(offFont, 800, 100, caption, 1f);
            lineCaption.setAlignX(1);
            lineCaption.setAlignY(1);
            // The underline below is anchored to this y. For the caption box created 100 high, it
            // lands at 371.0736 - 50 - 4 = 317.0736.
            lineCaption.setPosition(new Vector3(640, 371.0736f));

            // create the "ON" version of the caption
            LocalizedTextBox lineCaptionOn = lineCaption.copy();
            lineCaptionOn.font = onFont;

            // wrap the text in display items
            CreditsItem lineTitleItem = new CreditsItem(lineTitle);
            CreditsItem lineTitleOnItem = new CreditsItem(lineTitleOn);
            // These start at (300, 360), but their scale and position are overwritten below from
            // the caption's measured width. For example, a 400-wide caption over a 200-wide line
            // texture gives scaleX 2 and x = (1280 - 400) * 0.5 = 440, which centres the line
            // under the caption at 640.
            CreditsItem lineTextItemOff = new CreditsItem(lineOffTexture, 300, 360f);
            CreditsItem lineTextItemOn = new CreditsItem(lineOnTexture, 300, 360f);
            CreditsItem lineCaptionOffItem = new CreditsItem(lineCaption);
            CreditsItem lineCaptionOnItem = new CreditsItem(lineCaptionOn);

            // measure the caption width
            float lineWidth = lineCaption.font.measureWidth(lineCaption.text);

            // scale the line
            lineTextItemOff.scaleX = lineTextItemOn.scaleX = lineWidth / lineOffTexture.getWidth();

            // position the line
            lineTextItemOff.position.x = lineTextItemOn.position.x =(1280 - lineWidth) * 0.5f;

            // anchor the lines to the caption
            lineTextItemOff.position.y = (lineTextItemOn.position.y = (lineCaption.position.y - lineCaption.height * 0.5f) - 4f );

            // assign the lines, unassign the old ones
            lines = new ArrayList<AnimFrame>(60);

            // The list is created anew rather than cleared, so a list returned earlier keeps its
            // frames. Entries are not played in order; update picks them at random, so the counts
            // set the odds. Of the 52 frames, 14 are fully Off, 30 are fully On, and 8 mix the two
            // states.
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleItem, lineCaptionOffItem, lineTextItemOn));


            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOffItem, lineTextItemOn));

            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOffItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOff));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));
            lines.add(new AnimFrame(lineTitleOnItem, lineCaptionOnItem, lineTextItemOn));

        return lines;
    }

    // clear the screen
    @Override
    public void paint(PolygonSpriteBatch g, float gameTime) {
        // Only clears the screen; everything visible is drawn in paintGUI.
        TextureSprite.clearScreen();
    }

    // paint the text item
    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        // The background frame is drawn first so the page draws on top of it.
        lines.get(lineIndex).draw(g);
        currentPage.draw(g);
    }

    /**
     * This screen has no 3D content.
     */
    @Override
    public void paint3D(ModelBatch g) {

    }

    @Override
    public boolean keyPressed(int key) {
        return false;
    }

    @Override
    public void keyReleased(int key) {

    }

    // while a pointer is held down, the page does not advance
    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // Only the most recent pointer is remembered, so a second press replaces the first.
        pendingKey = pointer;
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // A release by another pointer does not clear the hold unless the platform reports a
        // connected gamepad.
        if (pendingKey == pointer || GameApplication.instance.platform.isGamepadConnected()) {
            pendingKey = -999;
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {


    }

    // Basically the exit case from this screen.
    @Override
    public void onBackKey() {
        // Undo the English locale set in the constructor before leaving for the game screen.
        LocalizationManager.setLocale(GameLauncher.locale);
        GameLauncher.switchScreen(GameLauncher.GAME_SCREEN);
    }


    @Override
    public void handleSwipe(int directionFrom, int directionTo) {

    }


    @Override
    public void pause() {

    }


    @Override
    public void resume() {

    }


    @Override
    public void userSelectionReceived(int code, int userIndex) {

    }
}
