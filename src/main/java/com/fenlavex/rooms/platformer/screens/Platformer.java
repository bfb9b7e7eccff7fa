/*
 * Runs one platformer screen that shows a level-select menu and, once a level is chosen, a
 * tile-map level with enemies, pickups and a victory screen. Each frame update() advances the menu
 * or the level world, and draw() renders the same mode, with menuActive choosing between them.
 * loadLevel() picks the level type and its tile textures from the loaded map, then reset() builds
 * the objects list from the map's object and enemy layers. Checkpoints work through shared state:
 * saveCheckpoint() snapshots the savable objects, the star count and the removedTiles list, and
 * reset(true) rolls the map back to that snapshot. Fade transitions call transitionDone() with
 * RESTART, VICTORY_NEXT, MENU or GAME to switch between restarting, advancing, going to the menu
 * and entering a level.
 */
package com.fenlavex.rooms.platformer.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.names.Songs;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.blueprints.SavableDynamicObject;
import com.fenlavex.rooms.platformer.entities.Barnacle;
import com.fenlavex.rooms.platformer.entities.Bramble;
import com.fenlavex.rooms.platformer.entities.Checkpoint;
import com.fenlavex.rooms.platformer.entities.Coin;
import com.fenlavex.rooms.platformer.entities.CoinBox;
import com.fenlavex.rooms.platformer.entities.Elephant;
import com.fenlavex.rooms.platformer.entities.Fireball;
import com.fenlavex.rooms.platformer.entities.Fish;
import com.fenlavex.rooms.platformer.entities.Ghost;
import com.fenlavex.rooms.platformer.entities.Platform;
import com.fenlavex.rooms.platformer.entities.Player;
import com.fenlavex.rooms.platformer.entities.RandomBox;
import com.fenlavex.rooms.platformer.entities.Snail;
import com.fenlavex.rooms.platformer.entities.Spring;
import com.fenlavex.rooms.platformer.entities.Tenta;
import com.fenlavex.rooms.platformer.entities.TileScatter;
import com.fenlavex.rooms.platformer.entities.Treasure;
import com.fenlavex.rooms.platformer.entities.Worm;
import com.fenlavex.rooms.platformer.utils.CamHandler;
import com.fenlavex.rooms.platformer.utils.FloatingText;
import com.fenlavex.rooms.platformer.utils.PlatformerAssets;
import com.fenlavex.rooms.platformer.utils.RemovedTile;
import com.fenlavex.rooms.platformer.utils.TiledHelper;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

import java.util.Iterator;

/**
 * Acts as its own transition listener, so every overlay.start(code) call later lands in
 * transitionDone() with the same code.
 */
public class Platformer extends AppHandler implements TransitionListener {

    /**
     * Only mapLayer is assumed present when a level loads; grass, background and underground are
     * null-checked wherever they are used.
     */
    public TiledMapTileLayer mapLayer, waterLayer, grassLayer, backgroundLayer, undergroundLayer;
    public int starsCollected, level;
    public Vector2 spawnPoint;
    public Player player;
    public OrthographicCamera cam;
    public PlatformerAssets a = new PlatformerAssets(this);
    public Transition overlay;
    public CamHandler camHandler;
    public Menu menu;
    public TiledHelper th;
    public SkeletonRenderer renderer;
    public boolean lastMovedRight = true;
    public float fallSpd;
    /**
     * Indexed by the B_ constants; updateButtonAlpha() moves each current alpha toward its target
     * every frame.
     */
    public float[] buttonAlpha = new float[5], buttonTarAlpha = new float[5];
    public boolean menuActive = true;
    public float gameTime;
    public TextureRegion coinBoxDepletedR;
    float coinBoxOffsetY;
    float coinBoxVelocity;

    public int levelType;

    public static boolean INVINCIBLE;
    /**
     * These codes are passed to overlay.start() and come back in transitionDone(), so they must
     * stay distinct.
     */
    public static final int MENU = 2, GAME = 3;
    public static final int RESTART = 0, VICTORY_NEXT = 1;
    public static final int B_LEFT = 0, B_RIGHT = 1, B_DOWN = 2, B_UP = 3, B_ATK = 4;
    /**
     * Level-type codes double as indexes into MUSIC_BY_LEVEL_TYPE, so the order here must match
     * that array.
     */
    public static final int GRASS = 0, DESERT = 1, DUNGEON = 2, ICE = 3, SWAMP = 4, JUNGLE = 5;
    public static boolean DEBUG_MODE = false;

    public float redOverlayT;

    ParticleEffectPool fxPool;

    /**
     * Touch zones in 800x480 screen space, laid along the bottom edge in the constructor and also
     * used to place the arrow graphics.
     */
    public Rectangle leftCirc = new Rectangle(), rightCirc = new Rectangle(),
            downCirc = new Rectangle(), upCirc = new Rectangle();
    public Circle shootCirc = new Circle();
    public Array<DynamicObject> objects = new Array<>();

    /**
     * Returns the first solid HorizontalEnemy, in objects order, whose bounding box overlaps the
     * player's; returns null when none overlaps or when only non-solid enemies do.
     */
    public HorizontalEnemy enemyCollision() {
        for (DynamicObject obj : objects) {
            if (obj instanceof HorizontalEnemy) {
                if (Intersector.overlaps(player.boundingBox, ((HorizontalEnemy) obj).boundingBox)) {
                    if (((HorizontalEnemy) obj).solid) return (HorizontalEnemy) obj;
                }
            }
        }
        return null;
    }

    /**
     * Adds a dot every three digits from the right, but only for numbers of five or more
     * characters; for example 12345 gives i = 2 and becomes "12.345", while 1234 comes back
     * unchanged.
     */
    public String convertScore(int score) {
        if (Integer.toString(score).length() >= 5) {
            StringBuilder s = new StringBuilder(Integer.toString(score));
            for (int i = s.length() - 3; i > 0; i -= 3) {
                s.insert(i, ".");
            }
            return s.toString();
        }
        return Integer.toString(score);
    }

    /**
     * Stores the state that reset(true) returns to: the player, every SavableDynamicObject, the
     * star count, and which removed tiles get put back.
     */
    public void saveCheckpoint() {
        player.saveCheckpoint();
        for (DynamicObject o : objects) {
            if (o instanceof SavableDynamicObject) ((SavableDynamicObject) o).save();
        }
        //Save stars collected
        starsCollectedAtCheckpoint = starsCollected;
        //Update removed tiles
        Iterator<RemovedTile> iterator = removedTiles.iterator();
        // Entries that stay in removedTiles are restored by reset(true); entries dropped here stay
        // removed after a checkpoint restart.
        while (iterator.hasNext()) {
            TiledMapTile tile = iterator.next().tile;
            if (tile.getProperties().containsKey("star")) {
                iterator.remove();
            } else if (tile.getProperties().containsKey("chest")) {
                iterator.remove();
            } else if (tile.getProperties().containsKey("key")) {
                // The tile's "key" property is parsed as an index into player.keyObtained, so it
                // must be a valid integer within that array.
                if (!player.keyObtained[Integer.parseInt(tile.getProperties().get("key", String.class))]) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Set by saveCheckpoint() and copied back into starsCollected by reset(true); a hard reset
     * zeroes it.
     */
    public int starsCollectedAtCheckpoint = 0;

    Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);

    /**
     * The field initializers, exitCirc among them, run before this body, so they can't depend on
     * anything set up here.
     */
    public Platformer(Game game) {
        super(game);
        //Camera
        cam = new OrthographicCamera();
        // The 800x480 world viewport matches the screen-space size used for the UI in draw().
        cam.setToOrtho(false, 800, 480);
        camHandler = new CamHandler(cam);
        //Set landscape
        landscape = true;
        menu = new Menu(this);
        renderer = new SkeletonRenderer();
        victoryTween = new Tweenable();
        //Transition
        overlay = new Transition(game);
        overlay.setSpeed(2);
        overlay.setBlackoutDuration(0.1f);
        overlay.setListener(this);
        th = new TiledHelper();
        // The four 160x150 zones cover x 0–320 and 480–800 along the bottom edge and leave the
        // middle strip free.
        leftCirc.set(0, 0, 160, 150);
        rightCirc.set(160, 0, 160, 150);
        downCirc.set(480, 0, 160, 150);
        upCirc.set(640, 0, 160, 150);
        // The attack button is a circle of radius 60 centred at (740, 180), above the up zone.
        shootCirc.set(740, 180, 60);
        player = new Player(this);
        debug = m.shapeRenderer;
    }

    public void playSound(Sound s, float volume) {
        g.playSound(s, volume);
    }

    /**
     * Water scrolls sideways at 40 px per second: waterAccum gathers fractional pixels and each
     * whole one moves waterXOffset, which wraps at 70 so the offset never exceeds one tile width.
     */
    void animateFluids() {
        waterAccum += 40 * delta;
        if (waterAccum >= 1) {
            waterAccum -= 1;
            waterXOffset++;
            if (waterXOffset >= 70)
                waterXOffset -= 70;
        }
        // waterDeg grows 160 degrees a second, a 2.25 s bob, and sin*3-3 keeps the rounded Y
        // offset between -6 and 0 pixels.
        waterDeg += 160 * delta;
        waterYOffset = MathUtils.round(MathUtils.sinDeg(waterDeg) * 3 - 3);
        // The offset is set on the shared TiledMapTile objects, so every cell that uses one of
        // those tiles moves together; a null waterLayer would fail here.
        for (int y = 0; y < waterLayer.getHeight(); y++) {
            for (int x = 0; x < waterLayer.getWidth(); x++) {
                //Get cell
                TiledMapTileLayer.Cell cell = waterLayer.getCell(x, y);
                //Update offset
                if (cell != null && cell.getTile() != null) {
                    cell.getTile().setOffsetX(waterXOffset);
                    cell.getTile().setOffsetY(waterYOffset);
                }
            }
        }
    }

    /**
     * Colour components use the 0–255 scale; draw() divides them by 255 before glClearColor.
     */
    static final float[] BK_GRASS_TOP = {0x63, 0xdf, 0xff}, BK_GRASS_BOT = {0x88, 0xe5, 0xde};
    static final float[] BK_ICE_TOP = {0x3d, 0x74, 0xc9}, BK_ICE_BOT = {0x7c, 0xce, 0xec};

    float[] bkColor = new float[3];

    /**
     * Chooses the clear colour from levelType; GRASS and any unlisted value fall through to the
     * grass top colour.
     */
    void updateBkColor() {
        if (levelType == DUNGEON) {
            bkColor[0] = bkColor[1] = bkColor[2] = 0;
        } else if (levelType == ICE) {
            bkColor[0] = BK_ICE_BOT[0];
            bkColor[1] = BK_ICE_BOT[1];
            bkColor[2] = BK_ICE_BOT[2];
        } else if (levelType == DESERT) {
            bkColor[0] = 212.f;
            bkColor[1] = 252.f;
            bkColor[2] = 239.f;
        } else if (levelType == SWAMP) {
            bkColor[0] = 129.f;
            bkColor[1] = 181.f;
            bkColor[2] = 255.f;
        } else if (levelType == JUNGLE) {
            bkColor[0] = 243.f;
            bkColor[1] = 240.f;
            bkColor[2] = 220.f;
        } else {
            bkColor[0] = BK_GRASS_TOP[0];
            bkColor[1] = BK_GRASS_TOP[1];
            bkColor[2] = BK_GRASS_TOP[2];
        }
    }

    /**
     * Victory-screen buttons share radius 54 and sit on one row at y = 111, spaced about 115 px
     * apart.
     */
    Rectangle loadNextRect = new Rectangle(740, 420, 60, 60);
    Circle nextCircle = new Circle(515, 111, 54);
    Circle restartCircle = new Circle(400, 111, 54);
    Circle menuCircle = new Circle(282, 111, 54);

    public static final int LEVEL_TO_TEST = 32;

    boolean justTouched, isTouched;
    Vector3 mouse = new Vector3();

    /**
     * One song per level type, indexed by GRASS through JUNGLE.
     */
    public static final int[] MUSIC_BY_LEVEL_TYPE = {Songs.PLATFORMER_GRASS, Songs.PLATFORMER_DESERT,
            Songs.PLATFORMER_DUNGEON, Songs.PLATFORMER_SNOW, Songs.PLATFORMER_SWAMP,
            Songs.PLATFORMER_JUNGLE};

    float delta, time;
    float gameOverT;

    float x, y;

    boolean instructions;

    /**
     * Input is copied into fields first, so the helpers called below read one consistent touch
     * state for the frame.
     */
    @Override
    public void update(float delta) {
        this.delta = delta;
        x = g.x;
        y = g.y;
        justTouched = m.justTouched;
        isTouched = m.isTouched;
        // While assets load, only the progress value and the asset loader advance; nothing else on
        // the screen updates.
        if (loadingAssets) {
            loadingProgress = a.manager.getProgress();
            a.update(delta);
        } else {
            overlay.update(delta);
            // The overlay updates before the mode branch, so transitions run in both menu and
            // game.
            if (menuActive) {
                menu.update(delta);
            } else {
                updateButtonAlpha();
                redOverlayT -= delta;
                // The player stops updating and the exit button stops responding once the victory
                // screen is up.
                if (!victoryScreen) {
                    player.update(delta);
                    if (justTouched) {
                        if (exitCirc.contains(x, y)) {
                            overlay.start(MENU);
                        }
                    }
                }
                updateVictoryScreen();
                // The world freezes while the player is dead or the victory screen shows; water,
                // camera, objects and floating texts all stop together.
                if (player.alive && !victoryScreen) {
                    animateFluids();
                    // The camera leads the player by 50 px toward the last movement direction and
                    // aims 40 px above the box bottom.
                    camHandler.setTarget(player.boundingBox.x + player.boundingBox.width / 2f + (lastMovedRight ? 50 : -50), player.boundingBox.y + 40, 1);
                    camHandler.update();
                    // Walking backward lets removeIndex() drop inactive objects without skipping
                    // the next one.
                    for (int i = objects.size - 1; i >= 0; i--) {
                        objects.get(i).update(delta);
                        if (!objects.get(i).active) objects.removeIndex(i);
                    }
                    // Floating texts are dropped once their alpha reaches zero, using the same
                    // backward walk.
                    for (int i = texts.size - 1; i >= 0; i--) {
                        texts.get(i).update(delta);
                        if (texts.get(i).alpha <= 0) texts.removeIndex(i);
                    }
                }
            }
        }
    }

    float waterDeg;
    float waterAccum;
    float waterXOffset, waterYOffset;

    float victoryAlpha;
    public boolean victoryScreen;
    int[] grassLevel = {0, 1, 2, 3, 4, 5, 6, 7};
    int[] desertLevel = {8, 9, 10, 11, 12, 13, 14, 15};
    int[] dungeonLevel = {16, 17, 18, 19, 20, 21, 22, 23};
    int[] iceLevel = {24, 25, 26, 27, 28, 29, 30, 31};
    int[] swampLevel = {32, 33, 34, 35, 36, 37, 38, 39};
    int[] jungleLevel = {40, 41, 42, 43, 44, 45, 46, 47};

    /**
     * Linear scan with no early exit; it returns true if any element equals value.
     */
    boolean arrayContainsValue(int[] array, int value) {
        boolean contains = false;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) contains = true;
        }
        return contains;
    }

    /**
     * Builds the victory skeleton and its animation state from the loaded data; levelCompleted()
     * and draw() use both, so this must run before a level can finish.
     */
    public void onAssetsLoaded() {
        victorySkel = new Skeleton(a.victoryData);
        victorySkel.setX(400);
        victorySkel.setY(280);
        AnimationStateData data = new AnimationStateData(a.victoryData);
        victoryState = new AnimationState(data);
        //Set pet size
        g.pet.setSize(0.28f);
        g.pet.setShadowAlpha(0.05f);
        a.loadMusic(Songs.THEME);
    }

    /**
     * Loads the map for a level, caches its layers, picks the level type and its platform and box
     * textures, starts that type's music, and finishes with a hard reset.
     */
    public void loadLevel(int level) {
        this.level = level;
        // The value from a.loadLevel replaces the requested number, and that value decides the
        // level type and the stars saved later.
        this.level = a.loadLevel(level);
        player.handleMultiTouch();
        // Clearing spawnPoint lets reset() take the first "spawn" object of type "player" on the
        // new map.
        spawnPoint = null;
        // Starts the 2.5 s "World / Level" banner that drawLevelInfo() counts down.
        levelInfoT = 2.5f;
        // One renderer is reused across levels by swapping its map; dispose() frees it.
        if (mapRenderer == null) mapRenderer = new OrthogonalTiledMapRenderer(a.map);
        else mapRenderer.setMap(a.map);
        //Get layers
        mapLayer = (TiledMapTileLayer) a.map.getLayers().get("world");
        waterLayer = (TiledMapTileLayer) a.map.getLayers().get("water");
        grassLayer = (TiledMapTileLayer) a.map.getLayers().get("grass");
        backgroundLayer = ((TiledMapTileLayer) a.map.getLayers().get("background"));
        undergroundLayer = ((TiledMapTileLayer) a.map.getLayers().get("underground"));
        objectLayer = a.map.getLayers().get("objects");
        enemiesLayer = a.map.getLayers().get("enemies");
        //Set opacity
        mapLayer.setOpacity(1f);
        if (waterLayer != null) waterLayer.setOpacity(1f);
        if (grassLayer != null) grassLayer.setOpacity(1f);
        if (backgroundLayer != null) backgroundLayer.setOpacity(0.3f);
        //Update tiled helper
        th.setMapLayer(mapLayer);
        // Tile IDs here refer to the map's tilesets, so the maps must keep these tiles at these
        // IDs.
        coinBoxDepletedR = a.map.getTileSets().getTile(21).getTextureRegion();
        // Levels come in blocks of eight per type; a number outside every block keeps the previous
        // levelType and platform textures.
        if (arrayContainsValue(grassLevel, this.level)) {
            levelType = GRASS;
            for (int i = 0; i < 4; i++) {
                platformTextureR[i] = a.map.getTileSets().getTile(25 + i).getTextureRegion();
            }
        } else if (arrayContainsValue(dungeonLevel, this.level)) {
            levelType = DUNGEON;
            platformTextureR[0] = a.map.getTileSets().getTile(45).getTextureRegion();
            platformTextureR[1] = a.map.getTileSets().getTile(15).getTextureRegion();
            platformTextureR[2] = a.map.getTileSets().getTile(23).getTextureRegion();
            platformTextureR[3] = a.map.getTileSets().getTile(16).getTextureRegion();
        } else if (arrayContainsValue(iceLevel, this.level)) {
            levelType = ICE;
            for (int i = 0; i < 4; i++) {
                platformTextureR[i] = a.map.getTileSets().getTile(50 + i).getTextureRegion();
            }
        } else if (arrayContainsValue(desertLevel, this.level)) {
            levelType = DESERT;
            for (int i = 0; i < 4; i++) {
                platformTextureR[i] = a.map.getTileSets().getTile(56 + i).getTextureRegion();
            }
        } else if (arrayContainsValue(swampLevel, this.level)) {
            levelType = SWAMP;
            for (int i = 0; i < 4; i++) {
                platformTextureR[i] = a.map.getTileSets().getTile(194 + i).getTextureRegion();
            }
        } else if (arrayContainsValue(jungleLevel, this.level)) {
            levelType = JUNGLE;
            for (int i = 0; i < 4; i++) {
                platformTextureR[i] = a.map.getTileSets().getTile(220 + i).getTextureRegion();
            }
        }
        //Get box texture region
        TextureRegion boxR = a.map.getTileSets().getTile(19).getTextureRegion();
        // Grass and jungle keep the default tile 19 box, because only the other types override it.
        if (levelType == DESERT) {
            boxR = a.map.getTileSets().getTile(170).getTextureRegion();
        } else if (levelType == DUNGEON) {
            boxR = a.map.getTileSets().getTile(171).getTextureRegion();
        } else if (levelType == ICE) {
            boxR = a.map.getTileSets().getTile(172).getTextureRegion();
        } else if (levelType == SWAMP) {
            boxR = a.map.getTileSets().getTile(233).getTextureRegion();
        }
        //Create box scatter region
        int count = 0;
        // Cuts the 69x69 box image into nine 23 px pieces starting with the bottom row (y = 2 in
        // region coordinates), so index 0 is the bottom-left piece, matching destroyBlock(), whose
        // world y grows upward.
        for (int y = 2; y >= 0; y--) {
            for (int x = 0; x < 3; x++) {
                boxScatterR[count] = new TextureRegion(boxR, x * 23, y * 23, 23, 23);
                count++;
            }
        }
        //Get weak box
        TextureRegion weakBoxR = a.map.getTileSets().getTile(22).getTextureRegion();
        if (levelType == DESERT) {
            weakBoxR = a.map.getTileSets().getTile(173).getTextureRegion();
        } else if (levelType == DUNGEON) {
            weakBoxR = a.map.getTileSets().getTile(174).getTextureRegion();
        } else if (levelType == ICE) {
            weakBoxR = a.map.getTileSets().getTile(175).getTextureRegion();
        } else if (levelType == SWAMP) {
            weakBoxR = a.map.getTileSets().getTile(232).getTextureRegion();
        }
        //Weak box scatter
        count = 0;
        for (int y = 2; y >= 0; y--) {
            for (int x = 0; x < 3; x++) {
                weakScatterR[count] = new TextureRegion(weakBoxR, x * 23, y * 23, 23, 23);
                count++;
            }
        }
        //Load music
        a.loadMusic(MUSIC_BY_LEVEL_TYPE[levelType]);
        // The background colour depends on the levelType chosen above, so this must come after it.
        updateBkColor();
        // A hard reset rebuilds everything for the new map and zeroes the star counts.
        reset(false);
    }

    public static final int SCATTER_FRG = 3;

    /**
     * Filled by loadLevel() with nine pieces each, bottom row first, for destroyBlock() to
     * scatter.
     */
    public TextureRegion[] boxScatterR = new TextureRegion[9], weakScatterR = new TextureRegion[9];


    TextureRegion[] platformTextureR = new TextureRegion[4];

    MapLayer objectLayer, enemiesLayer;

    Array<FloatingText> texts = new Array<>();

    /**
     * Awards one point per 50 of score and at least 1; for example 120 gives 2, and 30 gives 0,
     * raised to 1.
     */
    public void addScore(float x, float y, int score) {
        //Add bonus pts
        int bonusPts = Math.max(score / 50, 1);
        texts.add(new FloatingText(this, x, y, Integer.toString(bonusPts), 0.7f));
        g.addCoins(bonusPts);
    }

    /**
     * Tiles removed since the last checkpoint or reset; reset(true) puts them back, and every
     * reset clears the list.
     */
    Array<RemovedTile> removedTiles = new Array<>();

    /**
     * The cell must exist; its original tile is recorded before the cell is emptied so a
     * checkpoint restart can restore it.
     */
    public void removeTile(int x, int y) {
        TiledMapTileLayer.Cell cell = mapLayer.getCell(x, y);
        removedTiles.add(new RemovedTile(x, y, cell.getTile()));
        cell.setTile(null);
    }

    /**
     * Removes the tile and spawns nine TileScatter pieces in a 3x3 grid over its area, each given
     * its index into r.
     */
    public void destroyBlock(int tileX, int tileY, TextureRegion[] r, float vary) {
        // A third of a 70 px tile; for tile (2, 5) with 70 px tiles, pieces start at x 140, 163.3,
        // 186.7 and y 350, 373.3, 396.7.
        float divSize = 23.3333333333f;
        removeTile(tileX, tileY);
        int count = 0;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                objects.add(new TileScatter(this, count, mapLayer.getTileWidth() * tileX + x * divSize, mapLayer.getTileHeight() * tileY + y * divSize, r, vary));
                count++;
            }
        }
    }

    /**
     * Fills the rectangle with one coin per 70 px cell, centred in the cell.
     */
    void createCoins(Rectangle rect) {
        int tileSize = 70;
        // The int counter is compared with a float, so a partial cell still gets a coin; a 140x100
        // rect gives 2x2 coins at offsets 35 and 105.
        for (int cy = 0; cy < rect.height / tileSize; cy++) {
            for (int cx = 0; cx < rect.width / tileSize; cx++) {
                objects.add(new Coin(this, rect.x + tileSize / 2f + (cx * tileSize), rect.y + tileSize / 2f + (cy * tileSize)));
            }
        }
    }

    /**
     * Rebuilds the level's dynamic state; checkpoint true rolls back to the last saveCheckpoint(),
     * false clears everything and starts the level fresh.
     */
    public void reset(boolean checkpoint) {
        victoryScreen = false;
        victoryAlpha = 0;
        victoryTween.setX(0);
        redOverlayT = 0;
        //Reset time
        time = 0;
        // The tiles go back before the list is cleared below, so everything broken since the
        // checkpoint reappears.
        if (checkpoint) {
            //Revert stars collected
            starsCollected = starsCollectedAtCheckpoint;
            //Load removed tiles first
            for (RemovedTile t : removedTiles) {
                mapLayer.getCell(t.tileX, t.tileY).setTile(t.tile);
            }
            //Reload save values for savable objects
            for (final Iterator<DynamicObject> iterator = objects.iterator(); iterator.hasNext(); ) {
                // Savable objects are kept and reset to their saved state; all others are dropped,
                // because the layer scans below create them again.
                DynamicObject o = iterator.next();
                if (o instanceof SavableDynamicObject) ((SavableDynamicObject) o).reset();
                else iterator.remove();
            }
        } else {//Hard reset
            // A hard reset empties the objects list, so everything comes from the map layers
            // again.
            objects.clear();
            starsCollected = 0;
            starsCollectedAtCheckpoint = 0;
        }
        //Clear removed tiles
        removedTiles.clear();
        //Load object layer (non dynamic tiles)
        for (Iterator<MapObject> iterator = objectLayer.getObjects().iterator(); iterator.hasNext(); ) {
            // Coin boxes, coins and treasures are removed from the map layer once created, so
            // later resets on the same map don't add them a second time.
            MapObject mapObj = iterator.next();
            if (mapObj instanceof RectangleMapObject) {
                Rectangle rect = ((RectangleMapObject) mapObj).getRectangle();
                // getName() is called on every rectangle object, so each one on the object layer
                // needs a name.
                if (mapObj.getName().equals("spawn")) {
                    if (mapObj.getProperties().containsKey("type")) {
                        if (mapObj.getProperties().get("type").equals("player")) {
                            // A spawn point that is already set is kept, so only the first player
                            // spawn after loadLevel() counts.
                            if (spawnPoint == null) {
                                // Subtracting 20 centres the 40 px wide player box (0.5 * 80) on
                                // the spawn rectangle.
                                spawnPoint = new Vector2(rect.x + rect.width / 2 - 20, rect.y);
                            }
                        }
                    }
                } else if (mapObj.getName().equals("platform")) {
                    objects.add(new Platform(this, mapObj, platformTextureR));
                } else if (mapObj.getName().equals("spring")) {
                    objects.add(new Spring(this, mapObj));
                } else if (mapObj.getName().equals("coinBox")) {
                    objects.add(new CoinBox(this, mapObj));
                    iterator.remove();
                } else if (mapObj.getName().equals("coins")) {
                    createCoins(((RectangleMapObject) mapObj).getRectangle());
                    iterator.remove();
                } else if (mapObj.getName().equals("treasure")) {
                    objects.add(new Treasure(this, mapObj));
                    iterator.remove();
                } else if (mapObj.getName().equals("randomBox")) {
                    objects.add(new RandomBox(this, mapObj));
                } else if (mapObj.getName().equals("checkpoint")) {
                    objects.add(new Checkpoint(this, ((RectangleMapObject) mapObj).getRectangle()));
                }
            }
        }
        //Enemies
        for (Iterator<MapObject> iterator = enemiesLayer.getObjects().iterator(); iterator.hasNext(); ) {
            // Maps each enemy-layer name to its entity class; names not listed here are ignored.
            MapObject mapObj = iterator.next();
            if (mapObj instanceof RectangleMapObject) {
                if (mapObj.getName().equals("snail")) objects.add(new Snail(this, mapObj));
                else if (mapObj.getName().equals("fish")) objects.add(new Fish(this, mapObj));
                else if (mapObj.getName().equals("worm")) objects.add(new Worm(this, mapObj));
                else if (mapObj.getName().equals("barnacle")) objects.add(new Barnacle(this, mapObj));
                else if (mapObj.getName().equals("fireball")) objects.add(new Fireball(this, mapObj));
                else if (mapObj.getName().equals("fly")) objects.add(new Tenta(this, mapObj));
                else if (mapObj.getName().equals("mouse")) objects.add(new Elephant(this, mapObj));
                else if (mapObj.getName().equals("ghost")) objects.add(new Ghost(this, mapObj));
            }
        }
        // Jungle maps get a Bramble for each world tile whose tile has a "bramble" property, using
        // that tile's "collider" object and the cell's rotation and flips.
        if (levelType == JUNGLE) {
            for (int x = 0; x < mapLayer.getWidth(); x++) {
                for (int y = 0; y < mapLayer.getHeight(); y++) {
                    //Get cell
                    TiledMapTileLayer.Cell cell = mapLayer.getCell(x, y);
                    // Load brambles
                    if (cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey("bramble")) {
                        RectangleMapObject tile = (RectangleMapObject) cell.getTile().getObjects().get("collider");
                        Rectangle collRect = new Rectangle(mapLayer.getTileWidth() * x, mapLayer.getTileHeight() * y, mapLayer.getTileWidth(), mapLayer.getTileHeight());
                        // Cell rotation counts quarter turns, so multiplying by 90 gives degrees.
                        float rot = cell.getRotation() * 90;
                        objects.add(new Bramble(this, collRect, tile.getRectangle(), rot, cell.getFlipHorizontally(), cell.getFlipVertically()));
                    }
                }
            }
        }
        // Resetting the water scroll keeps the water layout the same on each restart.
        waterXOffset = 0;
        // The player box is 40x46 px (0.5 and 0.575 times 80), with its bottom-left corner on the
        // spawn point.
        player.boundingBox.set(spawnPoint.x, spawnPoint.y, 0.5f * 80, 0.575f * 80);
        player.reset(checkpoint);
        // Uses the same target formula as update(), so the camera starts on the player instead of
        // moving in from its old position.
        camHandler.setValues(player.boundingBox.x + player.boundingBox.width / 2 + (lastMovedRight ? 50 : -50), player.boundingBox.y + 40, 1);
        // Limits are the map size in pixels, keeping the camera inside the level.
        camHandler.setScreenLimits(0, mapLayer.getWidth() * mapLayer.getTileWidth(), 0, mapLayer.getHeight() * mapLayer.getTileHeight());
    }

    Skeleton victorySkel;
    AnimationState victoryState;
    Tweenable victoryTween;

    float levelInfoT;

    /**
     * Guarded by victoryScreen so a second call during the same win does nothing.
     */
    public void levelCompleted() {
        if (victoryScreen) return;
        victoryScreen = true;
        playSound(a.victoryS, 0.5f);
        Main.TARGET_MUSIC_VOL = 0f;
        g.pet.setAnimation("idle" + 0, true);
        //Save data
        if (starsCollected > menu.starsCollected[level]) {
            // Only the best star count per level is kept.
            menu.starsCollected[level] = starsCollected;
        }
        // The bounds check stops the last level from unlocking past the end of the array.
        if (level + 1 < menu.levelUnlocked.length) {
            menu.levelUnlocked[level + 1] = true;
        }
        // victoryTween's x goes from 0 to 1 over one second with a bounce, which draw() uses to
        // drop the victory skeleton into place.
        Tween.to(victoryTween, 0, 1).target(1).ease(TweenEquations.easeOutBounce).start(m.tweenManager);
        victorySkel.setSlotsToSetupPose();
        // Animation names end in the star count, so the skeleton data needs action and idle
        // animations for each possible count.
        victoryState.setAnimation(0, "action" + starsCollected, false);
        victoryState.addAnimation(0, "idle" + starsCollected, true, 0);
        // Dims the "b0" slot when the next level can't be reached, mirroring the check on the next
        // button in updateVictoryScreen().
        if (level != menu.worldsAvailable * 8 - 1 && !menu.worldLocked(level + 1)) {
            victorySkel.findSlot("b0").getColor().a = 1;
        } else {
            victorySkel.findSlot("b0").getColor().a = 0.3f;
        }
    }

    /**
     * The dark backdrop fades in over one second, and the buttons accept taps only once it is
     * fully opaque.
     */
    void updateVictoryScreen() {
        if (!victoryScreen) return;
        // Clamping at 1 keeps victoryAlpha valid as the 0.7 multiplier draw() uses for the
        // backdrop.
        if (victoryAlpha < 1) {
            //Increment
            victoryAlpha += delta;
            if (victoryAlpha >= 1) {
                victoryAlpha = 1;
            }
        }
        // At most one button fires per tap, checked in the order next, restart, menu, and each one
        // starts a transition instead of acting straight away.
        if (justTouched && victoryAlpha >= 1) {
            if (nextCircle.contains(x, y) && level < menu.worldsAvailable * 8 - 1 && !menu.worldLocked(level + 1)) {
                overlay.start(VICTORY_NEXT);
                g.playSound(g.a.hardPressS);
            } else if (restartCircle.contains(x, y)) {
                overlay.start(RESTART);
                g.playSound(g.a.hardPressS);
            } else if (menuCircle.contains(x, y)) {
                overlay.start(MENU);
                g.playSound(g.a.hardPressS);
            }
        }
    }

    /**
     * Past the last available level it wraps back to level 0.
     */
    void loadNextLevel() {
        if (level + 1 >= menu.worldsAvailable * 8) {
            loadLevel(0);
        } else {
            loadLevel(level + 1);
        }
    }

    public boolean origShirtVisibile, origHatVisible;

    boolean started;

    OrthogonalTiledMapRenderer mapRenderer;

    /**
     * Renders either the menu or the level; in a level the map is drawn in layers with the player
     * and objects placed between them, then the UI is drawn in screen space.
     */
    @Override
    public void draw() {
        // Draw menu
        if (menuActive) {
            menu.draw();
            //Draw transitions
            overlay.draw();
        } else {
            // Advances the shared clock that animated map tiles read, once per frame before any
            // layer is drawn.
            AnimatedTiledMapTile.updateAnimationBaseTime();
            //Set up background
            Gdx.gl.glClearColor(bkColor[0] / 255f, bkColor[1] / 255f, bkColor[2] / 255f, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            b.setProjectionMatrix(camHandler.getCam().combined);
            b.setColor(Color.WHITE);
            // setView uses camera.combined, which the library doesn't recompute when zoom changes
            // unless update() is called, so the 1.2 zoom only widens culling and tiles just
            // off-screen still draw.
            camHandler.getCam().zoom = 1.2f;
            mapRenderer.setView(camHandler.getCam());
            camHandler.getCam().zoom = 1;
            mapRenderer.getBatch().begin();
            if (backgroundLayer != null) {
                // Outside dungeons the background layer is drawn through the parallax camera, then
                // the view is set back to the main camera for the following layers.
                if (levelType != DUNGEON) mapRenderer.setView(camHandler.getParallaxCam());
                mapRenderer.renderTileLayer(backgroundLayer);
                if (levelType != DUNGEON) {
                    camHandler.getCam().zoom = 1.2f;
                    mapRenderer.setView(camHandler.getCam());
                    camHandler.getCam().zoom = 1;
                }
            }
            if (undergroundLayer != null) mapRenderer.renderTileLayer(undergroundLayer);
            mapRenderer.getBatch().end();
            // Objects with drawOrder -1 go behind the water and solid layers.
            b.begin();
            //Draw objects (behind wall)
            for (DynamicObject o : objects) if (o.drawOrder == -1) o.draw();
            b.end();
            //Draw player if inwater
            if (player.inWater) {
                // A player in water is drawn before the water layer, so the water covers it.
                b.begin();
                player.draw(delta);
                b.end();
            }
            //Render solid map
            mapRenderer.getBatch().begin();
            // waterLayer is drawn without a null check, so every map needs a water layer.
            mapRenderer.renderTileLayer(waterLayer); //Draw water
            mapRenderer.renderTileLayer(mapLayer); //Draw level
            if (grassLayer != null) mapRenderer.renderTileLayer(grassLayer);
            mapRenderer.getBatch().end();
            b.begin();
            //Draw objects (in front of wall)
            for (DynamicObject o : objects) if (o.drawOrder == 0) o.draw();
            //Draw player
            if (!player.inWater) player.draw(delta);
            //Draw text
            for (FloatingText text : texts) {
                text.draw();
            }
            b.end();
            // SpriteBatch.begin() applies the batch's projection matrix, so changing it in place
            // before begin switches the UI to fixed 800x480 screen space.
            b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
            b.begin();
            //Draw UI
            if (DEBUG_MODE) {
                g.a.font.getData().setScale(0.6f);
                time += delta;
                g.a.font.draw(b, Integer.toString(MathUtils.floor(time)), 0, 380, 788, 16, false);
                g.a.font.draw(b, Integer.toString(Gdx.graphics.getFramesPerSecond()), 0, 420, 788, 16, false);
                g.a.font.draw(b, "lvl " + level, 0, 475, 680, 16, false);
            }
            // The HUD and touch buttons are hidden on the victory screen.
            if (!victoryScreen) {
                //Draw keys
                for (int i = 0; i < 4; i++) {
                    // Shows up to four key icons, stacked 40 px apart.
                    if (player.keyObtained[i]) b.draw(a.keyR[i], 3, 220 + i * 40);
                }
                //Draw stars collected
                for (int i = 0; i < 3; i++) {
                    // Three star slots; uncollected ones are drawn at half-alpha black.
                    if (starsCollected <= i) {
                        b.setColor(0, 0, 0, 0.5f);
                        m.drawTexture(a.starR, 330 + i * 70, 455, 0.5f);
                        b.setColor(Color.WHITE);
                    } else {
                        m.drawTexture(a.starR, 330 + i * 70, 455, 0.5f);
                    }
                }
                //Draw player lives
                b.setColor(1, 1, 1, g.pet.spine.getSkel().getColor().a);
                m.drawTexture(a.heartR, 177, 455, 0.75f, 0);
                b.setColor(1, 1, 1, 1);
                g.a.font.setColor(1, 1, 1, g.pet.spine.getSkel().getColor().a);
                g.a.font.getData().setScale(0.4f);
                g.a.font.draw(b, Integer.toString(player.lives), 152, 466, 50, 1, false);
                // Each arrow is centred in its touch zone, 5 px below the middle, using leftCirc's
                // size because all four zones are the same size.
                b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
                b.draw(a.arrowLeftR, leftCirc.x + leftCirc.width / 2 - a.w(a.arrowLeftR) / 2,
                        leftCirc.y + leftCirc.height / 2 - 5 - a.h(a.arrowLeftR) / 2);
                b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
                b.draw(a.arrowRightR, rightCirc.x + leftCirc.width / 2 - a.w(a.arrowRightR) / 2,
                        rightCirc.y + leftCirc.height / 2 - 5 - a.h(a.arrowRightR) / 2);
                b.setColor(1, 1, 1, buttonAlpha[B_UP]);
                b.draw(a.arrowUpR, upCirc.x + leftCirc.width / 2 - a.w(a.arrowUpR) / 2,
                        upCirc.y + leftCirc.height / 2 - 5 - a.h(a.arrowUpR) / 2);
                // The down and attack buttons are skipped completely at zero alpha.
                if (buttonAlpha[B_DOWN] > 0) {
                    b.setColor(1, 1, 1, buttonAlpha[B_DOWN]);
                    b.draw(a.arrowDownR, downCirc.x + leftCirc.width / 2 - a.w(a.arrowDownR) / 2,
                            downCirc.y + leftCirc.height / 2 - 5 - a.h(a.arrowDownR) / 2);
                }
                if (buttonAlpha[B_ATK] > 0) {
                    b.setColor(1, 1, 1, buttonAlpha[B_ATK]);
                    b.draw(a.buttonShootR, shootCirc.x - a.w(a.buttonShootR) / 2,
                            shootCirc.y - a.h(a.buttonShootR) / 2);
                }
                b.setColor(1, 1, 1, 1);
                drawLevelInfo();
            }
            //Red overlay
            if (redOverlayT > 0) {
                // redOverlayT drops by delta each update and serves as the alpha here, so a value
                // of 1 fades out in one second.
                b.setColor(1, 1, 1, redOverlayT);
                b.draw(a.overlayVerticalR, 0, 0, 50, 480);
                b.draw(a.overlayVerticalR, 800, 0, -50, 480);
                b.draw(a.overlayHorizontalR, 50, 0, 700, 50);
                b.draw(a.overlayHorizontalR, 50, 480, 700, -50);
                b.setColor(1, 1, 1, 1);
            }
            //Victory screen
            if (victoryScreen) {
                // At full fade-in the backdrop reaches 0.7 alpha, and the victory animation only
                // advances after that.
                b.setColor(1, 1, 1, victoryAlpha * 0.7f);
                b.draw(g.a.blackR, 0, 0, 800, 480);
                b.setColor(1, 1, 1, 1);
                if (victoryAlpha >= 1) victoryState.update(delta);
                // Tween 0 puts the skeleton at y 730, above the 480 px screen, and tween 1 brings
                // it down to 280.
                victorySkel.setY(450 - victoryTween.getX() * 450 + 280);
                victoryState.apply(victorySkel);
                victorySkel.updateWorldTransform();
                renderer.draw(b, victorySkel);
            } else { //Draw exit circle
                g.m.drawTexture(g.a.button_exitR, exitCirc.x, exitCirc.y, 1, 0);
            }
            g.drawCoins(0, -47);
            b.end();
            //Draw transitions
            overlay.draw();
        }
    }

    /**
     * Fills the player box in translucent yellow in world space, then switches to red before each
     * object draws its own debug shapes.
     */
    void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(camHandler.getCam().combined);
        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.rect(player.boundingBox.x, player.boundingBox.y, player.boundingBox.width, player.boundingBox.height);
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
        for (DynamicObject o : objects) {
            o.drawDebug();
        }
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * levelInfoT counts down in draw(); the text keeps scale 0.5 until the last 0.75 s, then
     * shrinks linearly, so at 0.375 s left it is at 0.25.
     */
    void drawLevelInfo() {
        if (levelInfoT <= 0) return;
        levelInfoT -= delta;
        g.a.font.getData().setScale(levelInfoT >= 0.75f ? 0.5f : 0.5f * (levelInfoT / 0.75f));
        g.a.font.setColor(Color.WHITE);
        // Eight levels per world; level 19 reads "World 3" and "Level 4".
        g.a.font.draw(b, "World " + (MathUtils.floor(level / 8f) + 1) + "\nLevel " + (level % 8 + 1), 0, 420, 800, 1, true);
    }

    /**
     * Starts asset loading with the menu active; update() only polls loading progress until the
     * load finishes.
     */
    @Override
    public void load() {
        g.m.setOrientation(false);
        g.app = this;
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        //Get pet visibility
        origShirtVisibile = g.pet.shirtVisible;
        // The pet's clothing visibility is saved here and put back in dispose().
        origHatVisible = g.pet.hatVisible;
        menu.load();
        a.load();
        menuActive = true;
    }

    /**
     * Puts back the pet clothing saved in load(), sets the music volume target to 0.2, and frees
     * the map renderer and loaded assets.
     */
    @Override
    public void dispose() {
        g.pet.shirtVisible = origShirtVisibile;
        g.pet.hatVisible = origHatVisible;
        g.pet.resetClothes();
        Main.TARGET_MUSIC_VOL = 0.2f;
        if (mapRenderer != null) {
            mapRenderer.dispose();
            mapRenderer = null;
        }
        a.dispose();
    }

    public ShapeRenderer debug;

    @Override
    public void leave() {
        // Input is cleared before the app switch, and the destination depends on fromTown, which
        // is cleared once used.
        Gdx.input.setInputProcessor(null);
        if (fromTown) {
            fromTown = false;
            g.appToLoad = g.town;
        } else {
            g.appToLoad = g.appLoader;
        }
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Moves each button's alpha toward its target at 1.5 per second, twice that for up and down,
     * clamped so it never overshoots; for example 0.9 rising by 0.15 toward 1 stops at 1.
     */
    public void updateButtonAlpha() {
        for (int i = 0; i < 5; i++) {
            if (buttonAlpha[i] < buttonTarAlpha[i]) {
                buttonAlpha[i] += i != B_UP && i != B_DOWN ? delta * 1.5f : delta * 1.5f * 2;
                if (buttonAlpha[i] > buttonTarAlpha[i]) buttonAlpha[i] = buttonTarAlpha[i];
            } else if (buttonAlpha[i] > buttonTarAlpha[i]) {
                buttonAlpha[i] -= i != B_UP && i != B_DOWN ? delta * 1.5f : delta * 1.5f * 2;
                if (buttonAlpha[i] < buttonTarAlpha[i]) buttonAlpha[i] = buttonTarAlpha[i];
            }
        }
    }

    /**
     * Runs when a fade started with overlay.start(value) reaches its blackout, so these changes
     * happen while the screen is covered.
     */
    @Override
    public void transitionDone(int value) {
        switch (value) {
            case RESTART:
                reset(true);
                break;
            // Going to the menu first does a checkpoint reset, which rolls the level back to the
            // last saveCheckpoint() before the menu becomes active.
            case MENU:
                reset(true);
                menu.updateTotalStars();
                a.loadMusic(Songs.THEME);
                a.loadWorldSelection(PlatformerAssets.LoadType.LOAD);
                menuActive = true;
                break;
            case GAME:
                loadLevel(menu.levelToLoad);
                a.loadWorldSelection(PlatformerAssets.LoadType.UNLOAD);
                menuActive = false;
                break;
            case VICTORY_NEXT:
                loadNextLevel();
                break;
        }
    }

    /**
     * Hands saving to the menu, which holds the per-level stars and unlock flags that
     * levelCompleted() updates.
     */
    public void saveData() {
        menu.saveData();
    }
}
