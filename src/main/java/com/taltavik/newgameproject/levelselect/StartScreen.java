/*
 * Runs the game's start screen: on screens wider than 600 pixels it fades a company logo in and
 * out, fades in the title art, then plays a frame-by-frame intro animation, while narrower screens
 * show a fixed layout after the same fade-in. Drawing drives the phases: once renderBackground
 * reaches the loading text it sets gameInitStarted, and onUpdate then starts a background thread
 * that loads the saved checkpoint level. When that thread ends, touch is enabled (after the intro
 * animation on large screens), and a touch installs the manager's fade effect. When the fade
 * reports state 1, goToNextScreen switches screens and disposes the texture packer that every
 * sprite here is built from.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.levelselect.SpriteButton;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.LocalizedTextBox;
import com.taltavik.newgameproject.credits.AnimFrame;
import com.taltavik.newgameproject.credits.CreditsItem;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.RegionPacker;
import com.taltavik.platform.TextureSprite;

public class StartScreen extends BaseScreen {

	private SpriteButton animSpadeBgEffect;

	/**
	 * Filled only on large devices with animation images 2 to 28, shown one by one on
	 * animSpadeBgEffect after the frame list has reached its last frame.
	 */
	private TextureSprite[] dynamicSpades;
	private boolean touch;
	private Thread loaderThread;

	private LoadingScreen transition;
	private ObjectList<AnimFrame> frames;
	/**
	 * Counts update ticks down on large devices; each time it drops below zero the background
	 * picks a random image and the count restarts at 30, so a switch happens every 31 updates.
	 */
	private int frameTimer;
	private int index;
	/**
	 * Grows by animSpeed per call to advanceAnimation; each whole unit moves the animation one
	 * step, so at 0.3 a step happens about every three to four calls.
	 */
	private float animTime;
	/**
	 * Countdown for the loading dots; a new dot state appears every 31 rendered frames.
	 */
	private int animCount = 30;
	private float animSpeed = 0.3f;
	/**
	 * Position in dynamicSpades, advanced only after index has stopped at the last frame.
	 */
	int swap = 0;
	/**
	 * Shared by both fade phases: drawCompanyLogo raises and lowers it, then drawReveal raises it
	 * again from where the logo phase left it, which is 0.
	 */
	private int alphaVal = 0;
	/**
	 * Peak alpha reached in the logo phase, so the background stays fully drawn while the logo
	 * fades out; on small devices it stays 0.
	 */
	private int alphaMax = 0;
	private int alphaValInc = 2;
	/**
	 * Logo phase counter: ticks 179 down to 1 fade in, ticks 0 down to -179 fade out, 359 ticks in
	 * all.
	 */
	private int remCount = 180;
	/**
	 * Decremented before the test, so the reveal draws for 179 frames.
	 */
	private int revealFrames = 180;
	int toContinue = 179;
	/**
	 * Read once at construction and chooses between the animated intro and the static layout for
	 * the whole life of the screen.
	 */
	private boolean isLargeDevice = GameApplication.instance.platform.getScreenWidth() > 600;
	/**
	 * Every sprite of this screen is created through this one packer, which releaseBackdrop
	 * disposes.
	 */
	private RegionPacker backdrop = new RegionPacker("START_SCREEN", 2048, 2048, 2, true);
	private GameScreenManager screenManager;
	private TextureSprite logo, cinematic;
	private BitmapFont font;
	private LocalizedTextBox loading, touchToContinue, headsetNotice;
	private boolean gameInit, gameInitStarted;
	private String loadingDots;
	private SpriteButton bg;
	private CreditsItem[] staticItems;

	public StartScreen(int id, GameCanvas parent) {
		super(id, parent);

		this.screenManager = (GameScreenManager) parent;

		if (isLargeDevice) {
			this.logo = new TextureSprite("GUI/startScreen/company.png", backdrop);
			this.cinematic = new TextureSprite("GUI/startScreen/copyright.png", backdrop);
		}
		if (isLargeDevice)
			this.setupAssets();
		else {
			// The small-device background holds a single image; the random switching in onUpdate
			// runs only on large devices.
			CreditsItem bg_off = new CreditsItem(bg = new SpriteButton(0, 640, 360, new TextureSprite("GUI/credits/bgOff", backdrop)));
			CreditsItem bottomBarOn = new CreditsItem(new SpriteButton(0, 640, 282, new TextureSprite("GUI/startScreen/BARR_N_on", backdrop)));
			CreditsItem labSpadeArtOn = new CreditsItem(new SpriteButton(0, 640 + 215, 282, new TextureSprite("GUI/startScreen/animation/28", backdrop)));
			CreditsItem logoInOnState = new CreditsItem(new SpriteButton(0, 960, 480, new TextureSprite("GUI/startScreen/lab_on", backdrop)));
			CreditsItem menuthinghere = new CreditsItem(new SpriteButton(0, 640, 408, new TextureSprite("GUI/startScreen/line_on", backdrop)));
			// On small devices these five items are drawn both during the fade-in and afterwards.
			this.staticItems = new CreditsItem[]{bg_off, bottomBarOn, menuthinghere, labSpadeArtOn, logoInOnState};
		}
		try {
			this.font = screenManager.mainFont;
			this.loading = new LocalizedTextBox(font, 400, 70, "Loading", 1f);
			this.touchToContinue = new LocalizedTextBox(font, 450, 100, "Touch To Continue", 1f);
			loading.setAlignX(1);
			touchToContinue.setAlignX(1);
			touchToContinue.setAlignY(1);
			headsetNotice = new LocalizedTextBox(font, 1280, 100, "Use headphones and adjust brightness for better experience.", 1f).setAlignX(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.gameInit = false;
		this.gameInitStarted = false;
		this.loadingDots = "";
	}

	private void setupAssets() {
		CreditsItem bg_off = new CreditsItem(bg = new SpriteButton(0, 640, 360, new TextureSprite[]{new TextureSprite("GUI/credits/bgOff", backdrop), new TextureSprite("GUI/credits/bgOn", backdrop)}));
		CreditsItem bottomBarOn = new CreditsItem(new SpriteButton(0, 640, 282, new TextureSprite("GUI/startScreen/BARR_N_on", backdrop)));
		CreditsItem bottomBarOff = new CreditsItem(new SpriteButton(0, 640, 282, new TextureSprite("GUI/startScreen/BARR_N_off", backdrop)));

		CreditsItem logoInOnState = new CreditsItem(new SpriteButton(0, 960, 480, new TextureSprite("GUI/startScreen/lab_on", backdrop)));
		CreditsItem logoInOffState = new CreditsItem(new SpriteButton(0, 960, 480, new TextureSprite("GUI/startScreen/lab_off", backdrop)));

		CreditsItem menuthinghere = new CreditsItem(new SpriteButton(0, 640, 408, new TextureSprite("GUI/startScreen/line_on", backdrop)));
		CreditsItem menuthinghere1 = new CreditsItem(new SpriteButton(0, 640, 408, new TextureSprite("GUI/startScreen/line_off", backdrop)));

		CreditsItem labSpadeArt1 = new CreditsItem(animSpadeBgEffect = new SpriteButton(0, 640 + 215, 282, new TextureSprite("GUI/startScreen/animation/1", backdrop)));
		CreditsItem labSpadeArt0 = new CreditsItem(new SpriteButton(0, 640 + 215, 282, new TextureSprite("GUI/startScreen/animation/0", backdrop)));

		// 27 sprites, indices 0 to 26 holding animation images 2 to 28.
		dynamicSpades = new TextureSprite[27];
		dynamicSpades[0] = new TextureSprite("GUI/startScreen/animation/2", backdrop);
		dynamicSpades[1] = new TextureSprite("GUI/startScreen/animation/3", backdrop);
		dynamicSpades[2] = new TextureSprite("GUI/startScreen/animation/4", backdrop);
		dynamicSpades[3] = new TextureSprite("GUI/startScreen/animation/5", backdrop);
		dynamicSpades[4] = new TextureSprite("GUI/startScreen/animation/6", backdrop);
		dynamicSpades[5] = new TextureSprite("GUI/startScreen/animation/7", backdrop);
		dynamicSpades[6] = new TextureSprite("GUI/startScreen/animation/8", backdrop);
		dynamicSpades[7] = new TextureSprite("GUI/startScreen/animation/9", backdrop);
		dynamicSpades[8] = new TextureSprite("GUI/startScreen/animation/10", backdrop);
		dynamicSpades[9] = new TextureSprite("GUI/startScreen/animation/11", backdrop);
		dynamicSpades[10] = new TextureSprite("GUI/startScreen/animation/12", backdrop);
		dynamicSpades[11] = new TextureSprite("GUI/startScreen/animation/13", backdrop);
		dynamicSpades[12] = new TextureSprite("GUI/startScreen/animation/14", backdrop);
		dynamicSpades[13] = new TextureSprite("GUI/startScreen/animation/15", backdrop);
		dynamicSpades[14] = new TextureSprite("GUI/startScreen/animation/16", backdrop);
		dynamicSpades[15] = new TextureSprite("GUI/startScreen/animation/17", backdrop);
		dynamicSpades[16] = new TextureSprite("GUI/startScreen/animation/18", backdrop);
		dynamicSpades[17] = new TextureSprite("GUI/startScreen/animation/19", backdrop);
		dynamicSpades[18] = new TextureSprite("GUI/startScreen/animation/20", backdrop);
		dynamicSpades[19] = new TextureSprite("GUI/startScreen/animation/21", backdrop);
		dynamicSpades[20] = new TextureSprite("GUI/startScreen/animation/22", backdrop);
		dynamicSpades[21] = new TextureSprite("GUI/startScreen/animation/23", backdrop);
		dynamicSpades[22] = new TextureSprite("GUI/startScreen/animation/24", backdrop);
		dynamicSpades[23] = new TextureSprite("GUI/startScreen/animation/25", backdrop);
		dynamicSpades[24] = new TextureSprite("GUI/startScreen/animation/26", backdrop);
		dynamicSpades[25] = new TextureSprite("GUI/startScreen/animation/27", backdrop);
		dynamicSpades[26] = new TextureSprite("GUI/startScreen/animation/28", backdrop);

		// On large devices only these "off" items fade in during drawReveal; the frame list takes
		// over afterwards.
		staticItems = new CreditsItem[]{bottomBarOff, logoInOffState, menuthinghere1, labSpadeArt0};
		// 27 frames of five items each: the first six are all off, the logo and line then flicker
		// between on and off, the bar and spade art switch on from the thirteenth frame, and the
		// last eleven frames are all on.
		frames = new ObjectList<AnimFrame>();
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOffState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOffState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOffState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOffState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOffState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOffState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOnState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOffState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOffState, menuthinghere, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOnState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOnState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOnState, menuthinghere, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere1, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOff, logoInOnState, menuthinghere1, labSpadeArt0));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere1, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
		frames.add(new AnimFrame(bg_off, bottomBarOn, logoInOnState, menuthinghere, labSpadeArt1));
	}

	@Override
	protected void onUpdate() {
		// The short-circuit keeps frameTimer untouched on small devices.
		if (isLargeDevice && --frameTimer < 0) {
			frameTimer = 30;
			bg.selectImage(PlatformService.nextRandom(2));
		}
		// While a fade is running, loading and touch handling are skipped and only the fade
		// advances.
		if (transition != null) {
			transition.update();

			if (transition.getState() == 1) {
				// The pause applies only when the stored launch count exceeds 2 (default "1"), and
				// it blocks the thread calling onUpdate for 500 ms; parseInt throws
				// NumberFormatException on a non-numeric stored value.
				if (Integer.parseInt(PlatformPrefs.getString("launchCount", "1")) > 2)
					PlatformService.sleepThread(500L);
				transition.setState(2);
				this.goToNextScreen();
			}
		} else {
			// gameInitStarted is set by renderBackground, so loading begins only after the fade
			// phases have finished drawing.
			if (gameInitStarted && !gameInit) {
				gameInit = startLoading();

			}
			if (gameInit) {
				// once set, touch stays enabled; on large devices it waits for the intro animation to finish
				touch = touch || !isLargeDevice || advanceAnimation();
			}
		}
	}

	/**
	 * Returns true once the full sequence has played: 26 steps to reach the last of 27 frames, 27
	 * steps through dynamicSpades, and one more step that clamps swap to 26 and reports
	 * completion, 54 steps in all.
	 */
	private boolean advanceAnimation() {
		animTime += animSpeed;
		if (animTime >= 1.0f) {
			animTime -= 1.0f;
			index++;
			// From here on index stays on the last frame, and each further step swaps the spade
			// image instead.
			if (index >= frames.size()) {
				index = frames.size() - 1;
				if (swap >= dynamicSpades.length) {
					swap = dynamicSpades.length - 1;
					animSpadeBgEffect.setImage(dynamicSpades[swap]);
					return true;
				} else {
					animSpadeBgEffect.setImage(dynamicSpades[swap]);
					swap++;
				}
			}
		}

		return false;
	}

	/**
	 * Called on every update until it returns true, so initGame runs again on each call; the
	 * thread is created only on the first call.
	 */
	private boolean startLoading() {
		screenManager.initGame();

		if (loaderThread == null) {
			loaderThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int current_checkpoint = Integer.parseInt(PlatformPrefs.getString("checkpoint_to_play", "1"));
					// Checkpoints above 40 restart at 1; zero or negative stored values are passed
					// on unchanged.
					if (current_checkpoint > 40)
						current_checkpoint = 1;
					screenManager.startLevel(current_checkpoint);
				}
			});
			loaderThread.start();
		}

		// False while the loader thread is still running; true once it has finished.
		return !loaderThread.isAlive();
	}

	@Override
	protected void renderBackground(PolygonSpriteBatch gb) {
		// On small devices the logo phase is skipped and drawing goes straight to the reveal.
		boolean continueDrawing = !isLargeDevice || !drawCompanyLogo(gb);
		// Returns early while either fade phase is still drawing, so the frames and text below
		// appear only once both are done.
		if (!continueDrawing || drawReveal(gb))
			return;

		if (isLargeDevice)
			frames.get(index).draw(gb);
		else {
			for (CreditsItem item : staticItems)
				((SpriteButton) item.content).drawTinted(gb, 255, 255, 255, 255);
		}

		if (!gameInit) {
			// Cycles the dots "", ".", "..", "..." and back to "".
			if (animCount < 0) {
				if (loadingDots.equals(""))
					loadingDots = ".";
				else if (loadingDots.equals("."))
					loadingDots = "..";
				else if (loadingDots.equals(".."))
					loadingDots = "...";
				else if (loadingDots.equals("..."))
					loadingDots = "";
				animCount = 30;
			}
			animCount--;
			loading.setText("Loading" + loadingDots);
			loading.draw(gb, 640f, 650f);
			headsetNotice.draw(gb, 640f, 720f);
			// Setting this on every loading frame is what lets onUpdate start the loader.
			gameInitStarted = true;
		} else {
			// Once the fade is installed it replaces the "Touch to continue" text.
			if (transition != null)
				transition.render(gb);
			else {
				if (touch) {
					touchToContinue.setText("Touch to continue");
					touchToContinue.draw(gb, 640f, 650f);
				}
			}
		}
	}

	private boolean drawCompanyLogo(PolygonSpriteBatch gb) {
		boolean continueDrawing = false;

		remCount--;
		if (remCount > -180) {
			if (remCount > 0)
				alphaVal += alphaValInc;
			else
				alphaVal -= alphaValInc;

			// Clamps to 0..255; at 2 per frame the logo reaches full opacity after 128 ticks and
			// fades back to 0 after another 128.
			alphaVal = alphaVal > 255 ? 255 : alphaVal;
			alphaVal = alphaVal < 0 ? 0 : alphaVal;
			alphaMax = Math.max(alphaMax, alphaVal);

			// The background uses alphaMax, not alphaVal, so it stays at the peak opacity while
			// the logo and text fade out.
			TextureSprite.draw(gb, bg.getImage(), 0, 0, 255, 255, 255, alphaMax);
			TextureSprite.draw(gb, logo, 640 - logo.getWidth() / 2, 250, 255, 255, 255, alphaVal);
			TextureSprite.draw(gb, cinematic, 640 - cinematic.getWidth() / 2, 600, 255, 255, 255, alphaVal);
			continueDrawing = true;
		}
		return continueDrawing;
	}

	private boolean drawReveal(PolygonSpriteBatch gb) {
		boolean continueDrawing = false;
		revealFrames--;
		if (revealFrames > 0) {
			// Starts from the 0 left by the logo phase and reaches 255 after 128 of the 179 reveal
			// frames.
			alphaVal += alphaValInc;
			alphaVal = alphaVal > 255 ? 255 : alphaVal;
			TextureSprite.draw(gb, bg.getImage(), 0, 0, 255, 255, 255, alphaMax);
			for (CreditsItem item : staticItems)
				((SpriteButton) item.content).drawTinted(gb, 255, 255, 255, alphaVal);
			continueDrawing = true;
		}
		return continueDrawing;
	}

	@Override
	protected void renderForeground(PolygonSpriteBatch g) {
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onTouchDown(int x, int y, int pointer) {
		if (touch) {
			// Installs the shared fade effect; onUpdate then drives it until it reports state 1.
			transition = screenManager.fadeEffect;
		}
	}

	@Override
	public void onTouchUp(int x, int y, int pointer) {

	}

	@Override
	public void onTouchDragged(int x, int y, int pointer) {

	}

	@Override
	public void onBack() {

	}

	@Override
	public void onTap(int x, int y) {

	}

	@Override
	public void onDispose() {
	}

	/**
	 * Disposes the packer behind every sprite on this screen, so nothing here should be drawn
	 * afterwards.
	 */
	public void releaseBackdrop() {
		backdrop.dispose();
	}

	@Override
	public void onAnimationFinished(int i) {

	}

	@Override
	public void onAnimationEvent(int i, float v, String addData) {

	}

	/**
	 * Called from onUpdate once the fade reaches state 1, after the fade has been set to state 2.
	 */
	public void goToNextScreen() {
		// On level 1 with the dpad controller active, the pause screen is shown next; in
		// every other case the current screen is set to null.
		if (GameScreenManager.game.levelIndex == 1 && screenManager.activeController == screenManager.dpadController) {
			screenManager.setCurrentScreen(screenManager.pauseScreen);
		} else
			screenManager.setCurrentScreen(null);
		// The backdrop is released after the screen switch, and the main menu reference is cleared
		// before the physics warm-up.
		releaseBackdrop();
		screenManager.mainMenuScreen = null;
		GameScreenManager.game.warmUpPhysics();
	}
}
