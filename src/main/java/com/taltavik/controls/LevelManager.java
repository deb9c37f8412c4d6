/*
 * Owns the list of chapter maps and moves the game through them. loadLevel resolves a level number
 * to a chapter, builds collision filters and sounds, picks the neighbouring maps, initialises the
 * chapter and camera, and inserts scene into the chapter's middle objects. Each update steps the
 * next map while it preloads, then the current map and the player's movement. render draws the
 * current map, plus the next one once it is loaded. preloadNext and nextLevel hand control from
 * one chapter to the following one. Fonts and textures are cached in static maps shared by every
 * instance.
 */
package com.taltavik.controls;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Filter;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.levelselect.MessageBanner;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.SoundCache;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.gamemanager.ads.AdHelper;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.platform.GameSound;
import com.taltavik.platform.MusicTrack;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.TextureSprite;
import com.taltavik.riextensions.admanager.AdManager;

public class LevelManager {


    /**
     * nextMap is the chapter that preloadNext loads and render draws alongside currentMap;
     * previousMap is the one behind. Either may be null at the ends.
     */
    public PhysicsManager previousMap, currentMap, nextMap;

    /**
     * currentIndex is a chapter index, while levelIndex is the level number given to loadLevel.
     */
    public int currentIndex;
    public PlayerCharacter scene;
    public Vector3 camera;
    public Rectangle bounds;
    /**
     * loadingNext is true from the start of a preload until nextLevel or loadLevel; loaded marks
     * that loadLevel has finished.
     */
    public boolean loadingNext, loaded;

    public GameScreenManager game;
    public ObjectList<PhysicsManager> maps;
    public int levelIndex;
    public static final ObjectMap<String, TextureSprite> textureCache = new ObjectMap<>();

    // Maps each level number to the index of the chapter map that contains it.
    public static final int[] chapterIndexByLevel = new int[]{
            0,  1,  1,  1,  1,  1,  2,  2,  2,  2,  2,  3,  3,  3,  3,  4,  4,  4,  4,  5,  5,
            5,  5,  6,  6,  6,  6,  7,  7,  7,  7,  8,  8,  8,  8,  9,  9,  9,  10, 10, 10, 11
    };

    public static BitmapFont defaultFont;
    public static ObjectMap<String, BitmapFont> fontCache;

    public LevelManager(GameScreenManager game) {
        this.game = game;
        // defaultFont is static. The first construction loads fonts/A; later ones load the
        // locale's font from the previous font's folder. initFontCache must have run, or the
        // lookup throws inside loadFont and null is stored.
        defaultFont = loadFont(defaultFont != null ? (defaultFont.folder + LocalizationManager.getFontName(LocalizationManager.getLocale())) : "fonts/A", "A");
        maps = new ObjectList<>();
        maps.add(new PhysicsManager("maps/chapter0", "chapter_0.map"));
        maps.add(new PhysicsManager("maps/chapter1", "chapter_1.map"));
        maps.add(new PhysicsManager("maps/chapter2", "chapter_2.map"));
        maps.add(new PhysicsManager("maps/chapter3", "chapter_3.map"));
        maps.add(new PhysicsManager("maps/chapter4", "chapter_4.map"));
        maps.add(new PhysicsManager("maps/chapter5", "chapter_5.map"));
        maps.add(new PhysicsManager("maps/chapter6", "chapter_6.map"));
        maps.add(new PhysicsManager("maps/chapter7", "chapter_7.map"));
        maps.add(new PhysicsManager("maps/chapter8", "chapter_8.map"));
        maps.add(new PhysicsManager("maps/chapter9", "chapter_9.map"));
        maps.add(new PhysicsManager("maps/chapter10", "chapter_10.map"));
        maps.add(new PhysicsManager("maps/chapter11", "chapter_11.map"));

        // Any music or sound still playing stops when a new manager is built.
        MusicTrack.stopAll();
        GameSound.stopAllSounds();

    }

    public static void initFontCache() {
        fontCache = new ObjectMap<>();
    }

    public void loadLevel(int index) {
        loaded = false;
        scene = null;
        currentMap = null;

        // index must lie within chapterIndexByLevel, or this lookup throws.
        int chapterIndex = chapterIndexByLevel[index];

        // Filters must exist before any map object applies them, as InvisibleAnimatedBody does in
        // its constructor.
        initFilters();
        loadSounds();
        currentMap = maps.get(chapterIndex);
        currentIndex = chapterIndex;

        previousMap = null;
        nextMap = null;
        // Chapter 0 gets no neighbours. Otherwise nextMap is the following chapter if there is
        // one, and previousMap is the chapter before only when that is not chapter 0. So chapter 1
        // gets next 2 and no previous, and chapter 11 gets previous 10 and no next.
        if (chapterIndex != 0) {
            if (chapterIndex + 1 <= (maps.size() - 1)) {
                nextMap = maps.get(chapterIndex + 1);
            }
            if ((chapterIndex - 1) > 0) {
                previousMap = maps.get(chapterIndex - 1);
            }
        }

        CameraManager.initNodeLists(this);

        levelIndex = index;

        currentMap.init(null, previousMap, this, false);
        currentMap.focusObject(index);
        currentMap.midObjects.insert(currentMap.pendingCount, scene);


        loadingNext = false;

        // bounds and camera are reset to zero values before CameraManager attaches to scene.
        bounds = new Rectangle(0, 0, 0, 0);
        camera = new Vector3();
        CameraManager.attachToTarget(this,scene);

        this.levelIndex = index;
        loaded = true;
        // Level 1 clears both pending flags, so update plays the opening video exactly once, and
        // it arms pendingTutorial.
        if (this.levelIndex == 1) {
            GameScreenManager.pendingLevelStart = false;
            GameScreenManager.pendingMenuReturn = false;
            pendingTutorial = true;
        }
        // From level 9 on non-desktop platforms, the middle ad event fires whenever that ad cannot
        // both show and load.
        if(this.levelIndex >=9) {
            if(Gdx.app.getType() != Application.ApplicationType.Desktop){
                if(!(AdHelper.canShow("middle") && AdHelper.canLoad("middle")))
                    AdHelper.onAdEvent("middle");
            }
        }
    }

    /**
     * Only ladderClimb is prepared; the other two are only loaded into the cache.
     */
    private void loadSounds() {
        SoundCache.load("ladderClimb", "audio/sound/ladderClimb").prepare();
        SoundCache.load("leverSwitch", "audio/sound/leverSwitch");
        SoundCache.load("playerDie", "audio/sound/playerDie");

    }

    /**
     * Each filter pairs category bits with mask bits; Box2D lets two fixtures collide only when
     * each one's category bits appear in the other's mask.
     */
    public static Filter playerFilter, enemyFilter, groundFilter, ladderFilter, leverFilter, hazardFilter, sensorFilter;

    private void initFilters() {
        playerFilter = new Filter();
        playerFilter.categoryBits = 1;
        playerFilter.maskBits = 1182;

        enemyFilter = new Filter();
        enemyFilter.categoryBits = 1;
        enemyFilter.maskBits = 542;

        groundFilter = new Filter();
        groundFilter.categoryBits = 2;
        groundFilter.maskBits = 77;

        ladderFilter = new Filter();
        ladderFilter.categoryBits = 4;
        ladderFilter.maskBits = 3;

        leverFilter = new Filter();
        leverFilter.categoryBits = 8;
        leverFilter.maskBits = 59;

        hazardFilter = new Filter();
        hazardFilter.categoryBits = 16;
        hazardFilter.maskBits = 9;

        sensorFilter = new Filter();
        sensorFilter.categoryBits = 1024;
        sensorFilter.maskBits = 1;
    }

    public boolean pendingTutorial = false;

    public void update() {
        // The next chapter is stepped only while it is being preloaded.
        if (loadingNext) {
            nextMap.update();
        }

        if (levelIndex == 1 && !GameScreenManager.pendingLevelStart) {
            GameScreenManager.pendingLevelStart = true;
            PlatformService.playVideo("beginning", true);
        }

        // pendingTutorial is not cleared here, so this applies on every update while the d-pad
        // controller is active.
        if (pendingTutorial && game.activeController == game.dpadController) {
            game.setCurrentScreen(game.pauseScreen);
        }

        // Requires a prior loadLevel, which sets currentMap.
        currentMap.update();
        scene.updateMovement();
    }

    /**
     * Needs nextMap set, as preloadNext arranges. The old current map becomes previousMap and is
     * stopped only after the scene has switched over.
     */
    public void nextLevel() {
        previousMap = currentMap;
        currentMap = nextMap;
        currentIndex++;

        // Moving to chapter 10 makes chapter 11 next; moving to 11 leaves none.
        if ((currentIndex + 1) < maps.size()) {
            nextMap = maps.get(currentIndex + 1);
        } else {
            nextMap = null;
        }
        // Entering chapter 11, the last in the list, flags the level end and plays the closing
        // video.
        if(currentIndex == 11) {
            GameScreenManager.pendingMenuReturn = false;
            GameScreenManager.pendingLevelEnd = true;
            PlatformService.playVideo("savinng", false);
        }

        loadingNext = false;
        scene.switchLevel(currentMap);

        previousMap.stop();

    }


    public void render(PolygonSpriteBatch g) {
        // While the next chapter is loaded, both maps draw each layer in turn from background to
        // foreground. Each of the next chapter's layers lands over the same layer of the current
        // chapter and under the current chapter's higher layers.
        if (nextMap != null && nextMap.loaded) {
            currentMap.renderBackground(g, camera);
            nextMap.renderBackground(g, camera);
            currentMap.renderBehind(g, camera);
            nextMap.renderBehind(g, camera);
            currentMap.renderMidground(g, camera);
            nextMap.renderMidground(g, camera);
            currentMap.renderUpper(g, camera);
            nextMap.renderUpper(g, camera);
            currentMap.renderForeground(g, camera);
            nextMap.renderForeground(g, camera);
        } else {
            currentMap.render(g, camera);
        }
    }


    /**
     * The map offset is held in mapOffset. add converts map-local coordinates to world coordinates,
     * and sub converts them back.
     */
    public static float addMapX(float x, PhysicsManager m) {
        // Example: with offset x 1000, local 50 becomes world 1050, and subMapX turns 1050 back
        // into 50.
        return m.mapOffset.x + x;
    }

    public static float addMapY(float y, PhysicsManager m) {
        return (m.mapOffset.y) + y;
    }

    public static float subMapX(float x, PhysicsManager m) {
        return x - m.mapOffset.x;
    }

    public static float subMapY(float y, PhysicsManager m) {
        return (y) - m.mapOffset.y;
    }

    public void preloadNext() {
        // Skips init when the next chapter is already loaded; nextMap must not be null. Loading is
        // anchored at the current map's origin.
        if (!nextMap.loaded) {
            loadingNext = true;
            nextMap.init(currentMap.origin, currentMap, this, true);
        }
        // Above level 9 on non-desktop platforms, each call starts ad downloads, and above level
        // 20 it also fires both video ad events.
        if(levelIndex > 9 ) {
            if(Gdx.app.getType() != Application.ApplicationType.Desktop) {
                AdManager.downloadAd("start");
                AdManager.downloadAd("middle");

                if(levelIndex > 20){
                    AdHelper.onAdEvent("video_1");
                    AdHelper.onAdEvent("video_2");
                }
            }
        }
    }

    public void dispose() {
        // Unloads the current chapter, settles physics and then calls the snail's onSpawn.
        currentMap.unload();
        warmUpPhysics();
        scene.snail.onSpawn();
    }

    public void renderOverlay(PolygonSpriteBatch g) {
        currentMap.renderOverlay(g);
        MessageBanner.updateAndDraw(g);
    }

    public void warmUpPhysics() {
        CameraManager.attachToTarget(GameScreenManager.game, GameScreenManager.game.scene);

        long lastUpdate = PlatformService.currentTimeMillis();

        // Step the world for at most 300 frames or one second, whichever comes first.
        int maxUpdates = 300, updateTimeout = 1000;
        for (int i = 0; i < maxUpdates; i++) {
            // The one-second cap is checked before each step, so a slow device stops early with a
            // less settled world.
            if (PlatformService.currentTimeMillis() - lastUpdate > updateTimeout) break;
            // Fixed 1/60 s steps with 20 velocity and 20 position iterations.
            GameScreenManager.game.currentMap.world.step(0.016666666F, 20, 20);
        }

        // Scene positions are synced once, after all stepping, and the camera is then run 300
        // times so it can settle.
        GameScreenManager.game.scene.syncPositions();

        for (int i = 0; i < 300; i++) {
            CameraManager.updateCamera();
        }

    }
    public static BitmapFont loadFont(String name, String folder) {
        BitmapFont gameFont = null;
        try {
            // Returns the cached font for name, creating and caching it on first use, and logs on
            // every call. If fontCache is null or font creation throws, the error is printed and
            // null is returned.
            gameFont = fontCache.get(name);
            Logger.log("<<<GameFont>>gameFont+" + gameFont);
            if (gameFont == null) {
                gameFont = new BitmapFont(name, folder);
                fontCache.put(name, gameFont);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameFont;
    }

    public static void loadDefaultFont(String name, String folder) {
        try {

            // Same lookup as loadFont, but the result goes to defaultFont. If creation throws,
            // defaultFont keeps what the lookup gave; if the lookup itself throws, it keeps its
            // old value.
            defaultFont = fontCache.get(name);
            if (defaultFont == null) {
                defaultFont = new BitmapFont(name, folder);
                fontCache.put(name, defaultFont);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
