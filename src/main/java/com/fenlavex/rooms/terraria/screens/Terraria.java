/*
 * Runs a block-building world screen whose terrain comes from a Tiled map. loadLevel moves the
 * "Ground" layer's non-solid cells into a separate decoration layer and builds a grass overlay, so
 * mapLayer holds only blocking tiles. It also reads beds, the spawn point and grass cut-outs from
 * the "objects" layer, and creature spawners from the map's properties. Each frame, update routes
 * touches to the exit, crafting and inventory buttons, advances the player, camera, creatures,
 * doors and effects, and draw paints the background, tile layers, edge shadows, a shader pass of
 * the ground and the controls. Every tile the player breaks or places is logged in per-layer
 * built/removed arrays. saveData writes those arrays to preferences under a per-world key, and
 * loadWorldData replays them after a fresh loadLevel, so the order clearWorldData, loadLevel,
 * loadWorldData must hold wherever a world is entered.
 */
package com.fenlavex.rooms.terraria.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.rooms.terraria.baseClasses.DynamicObject;
import com.fenlavex.rooms.terraria.entities.Bird;
import com.fenlavex.rooms.terraria.entities.Blob;
import com.fenlavex.rooms.terraria.entities.Butterfly;
import com.fenlavex.rooms.terraria.entities.Elephant;
import com.fenlavex.rooms.terraria.entities.Enemy;
import com.fenlavex.rooms.terraria.entities.Frog;
import com.fenlavex.rooms.terraria.entities.Mouse;
import com.fenlavex.rooms.terraria.entities.PhysicalObject;
import com.fenlavex.rooms.terraria.entities.Player;
import com.fenlavex.rooms.terraria.entities.Rabbit;
import com.fenlavex.rooms.terraria.entities.Snail;
import com.fenlavex.rooms.terraria.entities.WolfSheepFox;
import com.fenlavex.rooms.terraria.utils.CamHandler;
import com.fenlavex.rooms.terraria.utils.Crafting;
import com.fenlavex.rooms.terraria.utils.CreatureManager;
import com.fenlavex.rooms.terraria.utils.FloatingText;
import com.fenlavex.rooms.terraria.utils.Inventory;
import com.fenlavex.rooms.terraria.utils.TerrariaAssets;
import com.fenlavex.rooms.terraria.utils.Tile;
import com.fenlavex.rooms.terraria.utils.TiledHelper;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Screen for the tile world; it owns the map layers, the edit logs and the on-screen controls, and
 * drives the player, inventory, crafting and creature manager.
 */
public class Terraria extends AppHandler {

    public static final int LEVEL_TO_PLAY = 0;

    public TerrariaAssets a;
    /**
     * Tile-set id placed into grassLayer cells wherever a grass overlay is added, whether at level
     * load, on looting, or on placing a tile.
     */
    public static final int GRASS_TILE = 328;
    /**
     * Inset from a tile's edge at which the shadow of a side-blocked or corner-blocked tile
     * starts; draw adds it on the left side and subtracts it on the right.
     */
    public static final float THIN_BLOCK_SIZE = 19;
    /**
     * Width in world units of each gradient shadow strip drawn beside blocking tiles.
     */
    public static final float SHADOW_LENGTH = 7;
    /**
     * Colour at the dark edge of a shadow strip; the other edge of the strip is Color.CLEAR, so
     * each strip fades from half-black to transparent.
     */
    public static final Color SHADOW_COLOR = new Color(0, 0, 0, 0.5f);
    public static final float TUTORIAL_GLOW_RATE = 4;
    public static final float PLAYER_GRAVITY = 25, OBJ_GRAVITY = 15, HIGH_VERT_GRAV = 30;
    /**
     * Indices into buttonAlpha and buttonTarAlpha, one per movement button.
     */
    public static final int B_LEFT = 0, B_RIGHT = 1,
            B_DOWN = 2, B_UP = 3;

    /**
     * When non-null while an item is being placed, drawControls also draws the change button.
     */
    public int[] possibleTiles;
    public Inventory.Item placingItem; // the item in the inventory we are about to place

    // On-screen controls
    Circle exitCirc, craftingToggle;
    /**
     * Touch targets in the fixed 800x480 screen space that draw uses for the HUD; update hit-tests
     * the exit, crafting and inventory circles with contains.
     */
    public Circle inventoryToggle,
    leftCirc, rightCirc, downCirc, upCirc,
            joystickDirectionBounds, gatherBounds,
            toggleJackhammerCirc, interactCirc, placeCirc, cancelCirc, changeCirc, homeCirc;

    public int worldId;

    public CoinManager coinManager;
    public static boolean INVINCIBLE = false, DEBUG_MODE = false;


    /**
     * Copies of the game's touch state and pointer position, refreshed at the start of each update
     * so the rest of the frame reads one consistent value.
     */
    public boolean justTouched, isTouched;
    public float x, y;
    /**
     * Frame time stored by update; animateFluids and updateButtonAlpha read this field rather than
     * taking a parameter.
     */
    public float delta;

    public CamHandler camHandler;
    public OrthographicCamera cam;

    /**
     * appLoaded turns true only at the end of postConstruct; until then saveData writes nothing,
     * which keeps empty arrays and a null portalEntranceLocation out of the save.
     */
    public boolean appLoaded, menuActive = true, changeCircHighlight;
    public ShapeRenderer debug;

    /**
     * Order matters here: loadLevel must create the layers before the saved edits in loadWorldData
     * are applied to them, and loadGlobalData counts stars against the map before those edits
     * change it.
     */
    public void postConstruct() {
        g.pet.setSize(0.32f);
        // choose Level
        worldId = prefs.getInteger("terrariaCurrentWorld", 0);

        // The room outlives a visit: the last visit's beds, doors and spawners go, the save refills the rest.
        clearWorldData();
        loadLevel(worldId);

        crafting.postConstruct();
        inventory.postConstruct();
        player.postConstruct();

        loadGlobalData();
        loadWorldData(worldId);

        // Volume 0 sets every door to match the player's restored position without an audible open
        // or close sound.
        updateDoors(0);

        camHandler.getCam().zoom = 1;
        camHandler.update();

        // The old buffer is released before a new one is made, since postConstruct can run again
        // on a later visit.
        if (frameBuffer != null)
            frameBuffer.dispose();
        // Sized to the back buffer so the ground layer rendered into it maps one texel to one
        // screen pixel when draw blits it back through the shader.
        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), false);

        appLoaded = true;
    }

    OrthogonalTiledMapRenderer mapRenderer;
    public TiledMapTileLayer mapLayer, waterLayer, undergroundLayer, decorationLayer, grassLayer;
    MapLayer objectLayer;

    /**
     * Fraction of a pixel carried between frames by animateFluids, so the whole-pixel horizontal
     * scroll keeps an average of 40 pixels per second.
     */
    public float waterAccum;
    /**
     * Current water tile offsets; X cycles through 0 to 69, and Y stays between -6 and 0.
     */
    public float waterXOffset, waterYOffset;

    FrameBuffer frameBuffer;
    /**
     * Phase in degrees of the vertical water bob; it grows by 160 per second.
     */
    public float waterDeg;

    public Player player;
    public boolean lastMovedRight = true;

    ShaderProgram shader;

    public CreatureManager creatureManager;
    public SkeletonRenderer renderer;

    public boolean tutorialGroundBlock, tutorialCraftedBlock;
    public int starsCollected;

    /**
     * Tile coordinates in world 0 where switchWorld puts the player on returning there;
     * teleportToWorld sets it only when leaving for another world.
     */
    public GridPoint2 portalEntranceLocation;

    /**
     * Edit logs for each layer. addEntryToArray keeps one entry per tile coordinate, and saveData
     * and loadWorldData use these logs to persist and replay the player's changes.
     */
    public Array<Tile> respawnTiles = new Array<Tile>(),
            tilesBuilt = new Array<Tile>(),
            tilesRemoved = new Array<Tile>(),
            grassRemoved = new Array<Tile>(),
            decorationRemoved = new Array<Tile>(),
            decorationBuilt = new Array<Tile>(),
            undergroundRemoved = new Array<Tile>(),
            undergroundBuilt = new Array<Tile>();

    /**
     * Doors found in the map at load time or placed later; updateDoors swaps each one between its
     * open and closed tile as the player comes and goes.
     */
    public Array<Tile> doorTiles = new Array<Tile>();

    /**
     * Objects that update and draw each frame; update drops one as soon as its active flag goes
     * false, and loadLevel empties the list.
     */
    public Array<DynamicObject> objects = new Array<DynamicObject>();

    public Transition transition;

    public Inventory inventory;
    public Crafting crafting;

    /**
     * Floating coin labels; update removes each one once its alpha reaches 0.
     */
    Array<FloatingText> texts = new Array<FloatingText>();

    Tweenable iconTween;

    public TiledHelper th;

    /**
     * Builds the parts that outlive a visit: assets, inventory, crafting, a camera with an 800x480
     * viewport, the world transition, control circles and the shader. Map-dependent setup waits
     * for postConstruct.
     */
    public Terraria(Game game) {
        super(game);
        coinManager = new CoinManager(game);
        a = new TerrariaAssets(this);

        inventory = new Inventory(this);
        crafting = new Crafting(game, this);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, 800, 480);
        camHandler = new CamHandler(cam);

        landscape = true;

        transition = new Transition(game);
        // The world swap waits for the transition to report done, so loading the new map happens
        // during the blackout and not while the old world is still on screen.
        transition.setListener(new TransitionListener() {
            @Override
            public void transitionDone(int worldId) {
                switchWorld(worldId);
            }
        });
        transition.setBlackoutDuration(0.1f);
        transition.setSpeed(1.5f);

        renderer = new SkeletonRenderer();


        iconTween = new Tweenable();

        th = new TiledHelper();

        leftCirc = new Circle();
        leftCirc.set(50, 50, 50);

        rightCirc = new Circle();
        // 100 px apart with radius 50, the left and right circles just touch; the down and up pair
        // below is laid out the same way.
        rightCirc.set(leftCirc.x + 100, 50, 50);

        downCirc = new Circle();
        downCirc.set(650, 50, 50);

        upCirc = new Circle();
        upCirc.set(downCirc.x + 100, 50, 50);

        inventoryToggle = new Circle(700, 450, 35);

        exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);

        craftingToggle = new Circle(630, 450, 35);

        homeCirc = new Circle(560, 450, 35);

        joystickDirectionBounds = new Circle();
        joystickDirectionBounds.set(740, 180, 60);

        gatherBounds = new Circle(745, 290, 37);
        toggleJackhammerCirc = new Circle(37, 165, 35);
        // Same centre as downCirc, so the portal button appears where the down arrow would be.
        interactCirc = new Circle(650, 50, 50);
        placeCirc = new Circle(767, 289, 25);
        cancelCirc = new Circle(687, 273, 25);
        changeCirc = new Circle(650, 199, 25);

        player = new Player(this);

        // Debug drawing shares the game's ShapeRenderer instead of creating its own.
        debug = m.shapeRenderer;

        creatureManager = new CreatureManager(this);

        // Used only while the ground frame buffer is blitted in draw; the batch shader is reset to
        // null right afterwards.
        shader = new ShaderProgram(Gdx.files.internal("terraria/shaders/vertex.glsl"),
                Gdx.files.internal("terraria/shaders/fragment.glsl"));
    }

    /*************************************************************
     *
     * NOTE: Level and tile layers
     *
     *************************************************************/

    public boolean removeTile(int tileX, int tileY, TiledMapTileLayer layer) {
        // A removal counts only if the cell exists and holds a tile; the cell object is kept and
        // just emptied, and the false return lets callers try another layer.
        if (layer.getCell(tileX, tileY) != null && layer.getCell(tileX, tileY).getTile() != null) {

            // The player's previous checked tile position is reset to -999 whenever a tile really
            // goes, so it can no longer equal a real tile coordinate.
            player.prevXChecked = -999;
            player.prevYChecked = -999;

            layer.getCell(tileX, tileY).setTile(null);

            return true;
        }

        return false;
    }

    /**
     * Tries the solid layer first and falls back to the decoration layer, so callers such as
     * lootTile and loadWorldData need not know which layer held the tile. A successful solid
     * removal drops any built entry for that cell and logs it as removed.
     */
    public void removeMapTile(int tileX, int tileY) {
        if (removeTile(tileX, tileY, mapLayer)) {
            removeEntryFromArray(tileX, tileY, tilesBuilt);
            addEntryToArray(new Tile(this, tileX, tileY), tilesRemoved);
        } else {
            removeDecorationTile(tileX, tileY);

        }
    }

    /**
     * Same bookkeeping as removeMapTile, but for the decoration layer and its own logs; nothing is
     * logged when the cell was already empty.
     */
    public void removeDecorationTile(int tileX, int tileY) {
        if (removeTile(tileX, tileY, decorationLayer)) {
            removeEntryFromArray(tileX, tileY, decorationBuilt);
            addEntryToArray(new Tile(this, tileX, tileY), decorationRemoved);
        }
    }

    /**
     * Same bookkeeping for the underground layer; an empty cell leaves both underground logs
     * unchanged.
     */
    public void removeUndergroundTile(int tileX, int tileY) {
        if (removeTile(tileX, tileY, undergroundLayer)) {
            removeEntryFromArray(tileX, tileY, undergroundBuilt);
            addEntryToArray(new Tile(this, tileX, tileY), undergroundRemoved);
        }
    }

    /**
     * Rebuilds every map-derived structure for a level. It assumes clearWorldData has already
     * emptied the respawn, door and spawner lists, because this method only adds to them.
     */
    public void loadLevel(int level) {
        a.loadTmxMap(level);
        a.loadBackground(level);

        // Input is re-enabled before anything else, so it is live again on every level entry.
        player.enableInput();

        // Instantiate the renderer
        if (mapRenderer == null) {
            // The renderer is created once and pointed at each new map afterwards.
            mapRenderer = new OrthogonalTiledMapRenderer(a.map);
        } else {
            mapRenderer.setMap(a.map);
        }

        // Layers are found by name. "Ground" and "objects" are used without a null check, and the
        // water and underground layers are checked before use in parts of draw.
        mapLayer = (TiledMapTileLayer) a.map.getLayers().get("Ground");
        waterLayer = (TiledMapTileLayer) a.map.getLayers().get("water");
        undergroundLayer = (TiledMapTileLayer) a.map.getLayers().get("underground");

        objectLayer = a.map.getLayers().get("objects");
        mapLayer.setOpacity(1);

        if (waterLayer != null)
            waterLayer.setOpacity(1);

        th.setMapLayer(mapLayer);

        // The loop names are swapped: y walks columns up to the width and x walks rows up to the
        // height. A Ground tile with the "grass" property gets a grass cell one row above it, at
        // (column, row + 1).
        grassLayer = new TiledMapTileLayer(mapLayer.getWidth(), mapLayer.getHeight(), mapLayer.getTileWidth(), mapLayer.getTileHeight());
        for (int y = 0; y < mapLayer.getWidth(); y++) {
            for (int x = 0; x < mapLayer.getHeight(); x++) {
                if (th.tileContainsProperty(mapLayer, y, x, "grass")) {

                    TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();

                    cell.setTile(a.map.getTileSets().getTile(GRASS_TILE));

                    grassLayer.setCell(y, x + 1, cell);

                    removeEntryFromArray(y, x + 1, grassRemoved);
                } else if (th.tileContainsProperty(mapLayer, y, x, "door_open") || th.tileContainsProperty(mapLayer, y, x, "door_closed")) {
                    TiledMapTileLayer.Cell cell = mapLayer.getCell(y, x);
                    doorTiles.add(new Tile(this, y, x, cell.getTile().getId(), cell.getFlipHorizontally(), false));

                }
            }
        }

        // Every Ground cell without one of the five blocking properties moves to the decoration
        // layer, empty cells included, so mapLayer keeps only cells that tileIsSolid would accept.
        decorationLayer = new TiledMapTileLayer(mapLayer.getWidth(), mapLayer.getHeight(), mapLayer.getTileWidth(), mapLayer.getTileHeight());
        for (int y = 0; y < mapLayer.getWidth(); y++) {
            for (int x = 0; x < mapLayer.getHeight(); x++) {
                if (th.tileContainsProperty(mapLayer, y, x, "blocked") || th.tileContainsProperty(mapLayer, y, x, "sideBlocked")
                        || th.tileContainsProperty(mapLayer, y, x, "topBlocked") || th.tileContainsProperty(mapLayer, y, x, "bottomBlocked")
                        || th.tileContainsProperty(mapLayer, y, x, "cornerBlocked")) {

                    continue;
                }

                decorationLayer.setCell(y, x, mapLayer.getCell(y, x));
                mapLayer.setCell(y, x, null);
            }
        }

        th.setDecorationLayer(decorationLayer);

        objects.clear();

        // Grab the layer's objects
        for (MapObject object : objectLayer.getObjects()) {

            // If the object is a rectangle
            if (object instanceof RectangleMapObject) {
                Rectangle rectangle = ((RectangleMapObject) object).getRectangle();

                switch (object.getName()) {
                    case "default_bed":
                        // The respawn tile is the tile under the centre of the bed rectangle.
                        respawnTiles.add(new Tile(this, th.getTileXFromPosX(rectangle.x + rectangle.width / 2),
                                th.getTileYFromPosY(rectangle.y + rectangle.height / 2)));
                        break;
                    case "spawn":
                        // Centres a 40x46 body on the rectangle's bottom edge; a rectangle at
                        // x=100 with width 60 gives bounds.x = 100 + 30 - 20 = 110, so the body's
                        // centre sits at 130, the rectangle's centre.
                        player.bounds.set(rectangle.x + rectangle.width / 2 - 20, rectangle.y, 40, 46);
                        break;
                    case "cut_grass":
                        // Clears the grass cells over the rectangle's area, counted in tiles from
                        // its pixel corner.
                        for (int i = 0; i < th.getTileXFromPosX(rectangle.width); i++) {
                            for (int j = 0; j < th.getTileYFromPosY(rectangle.height); j++) {
                                grassLayer.getCell(th.getTileXFromPosX(rectangle.x) + i,
                                        th.getTileYFromPosY(rectangle.y) + j).setTile(null);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        }

        // Each map property key names a creature type. Its string value is passed to that spawner,
        // except for Mouse and Frog, which take none. Blob, Elephant and Snail go to the enemy
        // spawners and the rest to the animal spawners; other keys are ignored.
        Iterator<String> keys = a.map.getProperties().getKeys();
        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "WolfSheepFox":
                    String wssExcept = a.map.getProperties().get(key, String.class);
                    creatureManager.addAnimalSpawner(new WolfSheepFox.WolfSheepFoxSpawner(this, wssExcept));
                    break;
                case "Bird":
                    String birdExcept = a.map.getProperties().get(key, String.class);
                    creatureManager.addAnimalSpawner(new Bird.BirdSpawner(this, birdExcept));
                    break;
                case "Rabbit":
                    String rabbitExcept = a.map.getProperties().get(key, String.class);
                    creatureManager.addAnimalSpawner(new Rabbit.RabbitSpawner(this, rabbitExcept));
                    break;
                case "Mouse":
                    creatureManager.addAnimalSpawner(new Mouse.MouseSpawner(this));
                    break;
                case "Frog":
                    creatureManager.addAnimalSpawner(new Frog.FrogSpawner(this));
                    break;
                case "Blob":
                    String blobExcept = a.map.getProperties().get(key, String.class);
                    creatureManager.addEnemySpawner(new Blob.BlobSpawner(this, blobExcept));
                    break;
                case "Elephant":
                    String elephantExcept = a.map.getProperties().get(key, String.class);
                    creatureManager.addEnemySpawner(new Elephant.ElephantSpawner(this, elephantExcept));
                    break;
                case "Butterfly":
                    String butterflyExcept = a.map.getProperties().get(key, String.class);
                    creatureManager.addAnimalSpawner(new Butterfly.ButterflySpawner(this, butterflyExcept));
                    break;
                case "Snail":
                    String snailExcept = a.map.getProperties().get(key, String.class);
                    creatureManager.addEnemySpawner(new Snail.SnailSpawner(this, snailExcept));
                    break;
            }
        }

        waterXOffset = 0;

        player.reset();

        // setValues places the camera right away, 50 px ahead of the player in the last direction
        // moved, instead of easing it there.
        camHandler.setValues(player.bounds.x + player.bounds.width / 2 + (lastMovedRight ? 50 : -50)
                , player.bounds.y + 40, 1);

        // Keeps the camera inside the map's full pixel size, width times tile width and height
        // times tile height.
        camHandler.setScreenLimits(0, (mapLayer.getWidth() * mapLayer.getTileWidth()),
                0, (mapLayer.getHeight() * mapLayer.getTileHeight()));
    }

    /*
    ** WATER ANIMATIONS **
     */

    void animateFluids() {
        // Scrolls water at 40 px per second, at most one pixel per frame. At 60 fps (delta about
        // 0.0167) the accumulator gains 0.667, so a step happens roughly every 1.5 frames; after a
        // long frame the leftover above 1 is paid back over the following frames.
        waterAccum += delta * 40;

        if (waterAccum >= 1) {
            waterAccum -= 1;
            waterXOffset++;

            // Wraps the offset at 70 so it cycles from 0 to 69.
            if (waterXOffset >= 70) {
                waterXOffset -= 70;
            }
        }


        waterDeg += (delta * 160);
        // At 160 degrees per second the bob repeats every 2.25 s. sin*3-3 spans -6 to 0 and is
        // rounded to whole pixels.
        waterYOffset = MathUtils.round(MathUtils.sinDeg(waterDeg) * 3 - 3);

        // setOffsetX and setOffsetY act on the TiledMapTile object a cell points at. Cells that
        // share a tile share its offset, so visiting each cell just sets the same values again.
        for (int y = 0; y < waterLayer.getHeight(); y++) {
            for (int x = 0; x < waterLayer.getWidth(); x++) {
                TiledMapTileLayer.Cell cell = waterLayer.getCell(x, y);

                if (cell == null || cell.getTile() == null) {
                    continue;
                }

                cell.getTile().setOffsetX(waterXOffset);
                cell.getTile().setOffsetY(waterYOffset);
            }
        }
    }

    @Override
    public void update(float delta) {
        this.delta = delta;

        this.x = g.x;
        this.y = g.y;

        this.justTouched = m.justTouched;
        this.isTouched = m.isTouched;

        if (loadingAssets) {
            // Feeds the loading screen. The early return keeps the world from updating before
            // loadLevel has built its layers.
            loadingProgress = a.manager.getProgress();
            a.update();
            return;
        }

        transition.update(delta);

        if (justTouched) {

            // The exit button closes crafting first, then the inventory, and leaves the screen
            // only when neither panel is open, re-enabling player input after closing a panel.
            if (exitCirc.contains(x, y)) {
                if (crafting.active) {
                    crafting.toggle(false);
                    player.enableInput();
                } else if (inventory.active) {
                    inventory.toggle(false);
                    player.enableInput();
                } else {
                    leave();
                }

            } else if (craftingToggle.contains(x, y) && (!crafting.active && !inventory.active)) {
                crafting.toggle(true);
            } else if (inventoryToggle.contains(x, y)) {
                // The inventory button switches between the two panels when one is open and opens
                // the inventory when neither is, which matches the icon draw picks for it.
                if (inventory.active) {
                    inventory.toggle(false);
                    crafting.toggle(true);
                } else if (crafting.active) {
                    crafting.toggle(false);
                    inventory.toggle(true);
                } else {
                    inventory.toggle(true);
                }
            }

        }

        coinManager.update(delta);

        updateButtonAlpha();

        animateFluids();
        AnimatedTiledMapTile.updateAnimationBaseTime();

        if (!inventory.active && !crafting.active && !transition.active()) {
            player.update(delta);
        }

        // While the player rides a vehicle the inventory stops updating, and draw also hides it
        // then unless it is open.
        if (player.ridingVehicle == null) {
            inventory.update(delta);
        }

        crafting.update(x, y, justTouched, delta);

        if (transition.active()) {
            // During a transition the 50 px look-ahead is dropped, so the camera settles on the
            // player while draw zooms in.
            camHandler.setTarget(player.bounds.x + player.bounds.width / 2, player.bounds.y + 40, 1);
        } else {
            camHandler.setTarget(player.bounds.x + player.bounds.width / 2 + (lastMovedRight ? 50 : -50)
                    , player.bounds.y + 40, 1);
        }

        camHandler.update();

        creatureManager.update(delta);

        // Walking backwards lets removeIndex drop finished objects without skipping the next one.
        for (int i = objects.size - 1; i >= 0; i--) {
            DynamicObject obj = objects.get(i);

            obj.update(delta);

            if (!obj.active) {
                objects.removeIndex(i);
            }
        }

        // Update the door tiles
        updateDoors(0.5f);

        for (int i = texts.size - 1; i >= 0; i--) {
            FloatingText text = texts.get(i);

            text.update(delta);

            if (text.alpha <= 0) {
                texts.removeIndex(i);
            }
        }

    }

    /**
     * A door opens while the player stands in its row and in one of two columns: tileX-1 and tileX
     * for an unflipped door, tileX and tileX+1 for a flipped one. For a door at (10,5), an
     * unflipped one opens for player tiles (9,5) and (10,5). The door_open and door_closed
     * property values, plus one, give the tile id to switch to. A door already in the wanted state
     * lacks that property and is skipped, so the sound plays only on a real change.
     */
    public void updateDoors(float volume) {
        for (Tile tile : doorTiles) {
            if (player.tileX >= tile.tileX - 1 + (tile.flippedX ? 1 : 0) && player.tileX <=
                    tile.tileX + (tile.flippedX ? 1 : 0) && player.tileY == tile.tileY) {
                // open the door

                if (!th.tileContainsProperty(tile.tileX, tile.tileY, "door_open", decorationLayer)) {
                    continue;
                }

                decorationLayer.getCell(tile.tileX, tile.tileY).setTile(a.map.getTileSets().getTile(
                        (th.getTileIntValue(tile.tileX, tile.tileY, "door_open") + 1)
                ));

                playSound(a.door_openS, volume);
            } else {
                // close the door
                if (!th.tileContainsProperty(tile.tileX, tile.tileY, "door_closed", decorationLayer)) {
                    continue;
                }

                decorationLayer.getCell(tile.tileX, tile.tileY).setTile(a.map.getTileSets().getTile(
                        th.getTileIntValue(tile.tileX, tile.tileY, "door_closed") + 1
                ));

                playSound(a.door_closeS, volume);
            }
        }
    }

    public void playSound(Sound sound, float volume) {
        g.playSound(sound, volume);
    }

    @Override
    public void draw() {

        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);

        // The background is copied without blending since nothing lies under it.
        b.disableBlending();
        b.begin();
        b.draw(a.backgroundR, 0, 0);
        b.end();
        b.enableBlending();

        b.setProjectionMatrix(camHandler.getCam().combined);
        b.setColor(Color.WHITE);

        // RENDER TILEMAP

        camHandler.getCam().zoom = 1.2f - (transition.getAlpha() * 0.5f);
        mapRenderer.setView(camHandler.getCam());
        camHandler.getCam().zoom = 1f - (transition.getAlpha() * 0.5f);


        mapRenderer.getBatch().begin();
        if (undergroundLayer != null)
            mapRenderer.renderTileLayer(undergroundLayer);

        mapRenderer.renderTileLayer(decorationLayer);

        mapRenderer.getBatch().end();

        // RENDER SHADOWS ON BLOCKS

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        g.m.shapeRenderer.setProjectionMatrix(camHandler.getCam().combined);

        g.m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // The view bounds are the widened ones from setView, so shadows are also computed a little
        // past the screen edges.
        Rectangle view = mapRenderer.getViewBounds();

        // render offset tile sides

        for (int x = th.getTileXFromPosX(view.x); x <= th.getTileXFromPosX(view.x + view.width); x++) {
            for (int y = th.getTileYFromPosY(view.y); y <= th.getTileYFromPosY(view.y + view.height); y++) {

                // First tries a strip 19 px inside a thin side- or corner-blocked tile; only when
                // there is no such run does it look for a plain shadow at the tile's own left edge
                // cast by a solid neighbour.
                int leftEnd = findOffsetShadowEnd(x, y, th.getTileYFromPosY(view.y + view.height), true);

                if (leftEnd >= y) {
                    // Colours run bottom-left, bottom-right, top-right, top-left, so the dark side
                    // is the strip's left edge and it fades to the right.
                    g.m.shapeRenderer.rect(x * mapLayer.getTileWidth() + THIN_BLOCK_SIZE,
                            y * mapLayer.getTileHeight(),
                            SHADOW_LENGTH, (leftEnd - y + 1) * mapLayer.getTileHeight(),
                            SHADOW_COLOR, Color.CLEAR, Color.CLEAR, SHADOW_COLOR);
                } else {
                    leftEnd = findShadowEnd(x, y, th.getTileYFromPosY(view.y + view.height), true);

                    if (leftEnd < y) {
                        continue;
                    }


                    g.m.shapeRenderer.rect(x * mapLayer.getTileWidth(),
                            y * mapLayer.getTileHeight(),
                            SHADOW_LENGTH, (leftEnd - y + 1) * mapLayer.getTileHeight(),
                            SHADOW_COLOR, Color.CLEAR, Color.CLEAR, SHADOW_COLOR);
                }

                y = leftEnd;

            }
        }

        // Mirror of the left pass. Strips sit at the right edge, or 19 px inside it for thin
        // tiles, and are dark on their right edge.
        for (int x = th.getTileXFromPosX(view.x); x <= th.getTileXFromPosX(view.x + view.width); x++) {
            for (int y = th.getTileYFromPosY(view.y); y <= th.getTileYFromPosY(view.y + view.height); y++) {

                int rightEnd = findOffsetShadowEnd(x, y, th.getTileYFromPosY(view.y + view.height), false);

                if (rightEnd >= y) {
                    g.m.shapeRenderer.rect(((x + 1) * mapLayer.getTileWidth()) - THIN_BLOCK_SIZE - SHADOW_LENGTH,
                            y * mapLayer.getTileHeight(),
                            SHADOW_LENGTH, (rightEnd - y + 1) * mapLayer.getTileHeight(),
                            Color.CLEAR, SHADOW_COLOR, SHADOW_COLOR, Color.CLEAR);
                } else {
                    rightEnd = findShadowEnd(x, y, th.getTileYFromPosY(view.y + view.height), false);

                    if (rightEnd < y) {
                        continue;
                    }

                    g.m.shapeRenderer.rect(((x + 1) * mapLayer.getTileWidth()) - SHADOW_LENGTH,
                            y * mapLayer.getTileHeight(),
                            SHADOW_LENGTH, (rightEnd - y + 1) * mapLayer.getTileHeight(),
                            Color.CLEAR, SHADOW_COLOR, SHADOW_COLOR, Color.CLEAR);

                }

                y = rightEnd;

            }
        }

        g.m.shapeRenderer.end();
        Gdx.gl.glDisable(Gdx.gl.GL_BLEND);

        b.begin();

        // Objects and the player in water are drawn before the water and ground layers, so those
        // tiles cover them.
        for (DynamicObject obj : objects) {

            if (obj.inWater())
                obj.draw();

        }

        if (player.inWater)
            player.draw(delta);

        b.end();

        // The ground layer is rendered into the frame buffer, cleared to transparent, so that it
        // can be drawn back through the custom shader in one pass.
        frameBuffer.begin();
        mapRenderer.getBatch().begin();
        Gdx.gl.glClearColor(1, 1, 1, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        mapRenderer.renderTileLayer(mapLayer);

        mapRenderer.getBatch().end();
        frameBuffer.end();

        Texture tex = frameBuffer.getColorBufferTexture();
        tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The colour buffer texture comes out upside down relative to the batch, hence the
        // vertical flip; nearest filtering keeps its pixels sharp.
        TextureRegion rg = new TextureRegion(tex);
        rg.flip(false, true);

        mapRenderer.getBatch().begin();

        if (waterLayer != null)
            mapRenderer.renderTileLayer(waterLayer);

        // The projection is set to the buffer's pixel size so the texture covers the screen one to
        // one; setView below puts back the camera projection for the grass layer.
        mapRenderer.getBatch().getProjectionMatrix()
                .setToOrtho2D(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        mapRenderer.getBatch().setShader(shader);
        mapRenderer.getBatch().draw(rg, 0, 0);
        mapRenderer.getBatch().setShader(null);

        mapRenderer.setView(camHandler.getCam());

        mapRenderer.renderTileLayer(grassLayer);

        mapRenderer.getBatch().end();

        b.begin();

        // Render objects that are not in water

        for (DynamicObject obj : objects) {
            if (!obj.inWater())
                obj.draw();
        }

        if (!player.inWater)
            player.draw(delta);

        for (FloatingText text : texts) {
            text.draw();
        }

        coinManager.draw();

        b.end();

        // Screen-space pass for the HUD.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();

        drawControls();

        // The crafting panel replaces the inventory; otherwise the inventory shows unless the
        // player rides a vehicle, and it still shows while riding if it is open.
        if (crafting.active) {
            crafting.drawTextures();
        } else {
            if (player.ridingVehicle == null || inventory.active) {
                inventory.draw();
            }
        }


        // Stars and coins
        m.drawTexture(a.starR, 22, 413, 0.4f);
        // The font scale is changed on the shared game font right before drawing the star count.
        g.a.font.getData().setScale(0.4f);
        g.a.font.draw(b, Integer.toString(starsCollected), 45, 423, 200, Align.left, false);


        g.drawCoins(0, -47);



        // Exit button
        TextureRegion region = !crafting.active && !inventory.active ? g.a.button_exitR : g.a.button_returnR;
        g.m.drawTexture(region, exitCirc.x, exitCirc.y, 1, 0);

        // The icon shows the panel the button switches to, crafting while the inventory is open.
        region = inventory.active ? a.buttonCraftingR
                : a.buttonInventoryR;
        g.m.drawTexture(region, inventoryToggle.x, inventoryToggle.y);

        if (!crafting.active && !inventory.active) {
            g.m.drawTexture(a.buttonCraftingR, craftingToggle.x, craftingToggle.y);
        }

        inventory.drawInventoryOverlay();

        b.end();

        transition.draw();
    }

    /**
     * Returns the last row of an unbroken upward run starting at y, and no higher than end. Rows
     * qualify when the tile is not fully blocked, has an underground tile behind it, is side- or
     * corner-blocked, and faces the requested side: unflipped for the left, flipped for the right.
     * When y itself fails the result is y-1, which callers read as no run. It recurses once per
     * row of the run.
     */
    public int findOffsetShadowEnd(int x, int y, int end, boolean left) {
        if (y <= end && !th.tileContainsProperty(x, y, "blocked") && !th.tileEmpty(x, y, undergroundLayer)
                && (th.tileContainsProperty(x, y, "sideBlocked") || th.tileContainsProperty(x, y, "cornerBlocked"))
                && left == !mapLayer.getCell(x, y).getFlipHorizontally()) {
            return findOffsetShadowEnd(x, y + 1, end, left);
        }

        return y - 1;
    }

    /**
     * Like findOffsetShadowEnd, but checks the neighbour on the requested side. Rows qualify when
     * that neighbour is fully blocked, or is side- or corner-blocked with a horizontal flip equal
     * to left. The current tile must still be non-blocked with underground behind it.
     */
    public int findShadowEnd(int x, int y, int end, boolean left) {
        if (y <= end && !th.tileContainsProperty(x, y, "blocked") && !th.tileEmpty(x, y, undergroundLayer)
                && (th.tileContainsProperty(left ? x - 1 : x + 1, y, "blocked")
                || (th.tileContainsProperty(left ? x - 1 : x + 1, y, "sideBlocked")
                || th.tileContainsProperty(left ? x - 1 : x + 1, y, "cornerBlocked"))
                && left == mapLayer.getCell((left ? x - 1 : x + 1), y).getFlipHorizontally())) {
            return findShadowEnd(x, y + 1, end, left);
        }

        return y - 1;
    }

    /**
     * Nothing is drawn while a panel is open. The movement arrows use their faded alphas, and the
     * colour is reset to white before the remaining buttons.
     */
    private void drawControls() {
        if (!inventory.active && !crafting.active) {
            // Crafting and inventory surpass controls

            // Movement controls
            b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
            m.drawTexture(g.a.moveLeftR, leftCirc.x, leftCirc.y);
            b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
            m.drawTexture(g.a.moveRightR, rightCirc.x, rightCirc.y);


            b.setColor(1, 1, 1, buttonAlpha[B_UP]);
            m.drawTexture(g.a.moveUpR, upCirc.x, upCirc.y);

            // The down arrow is skipped entirely while fully faded, unlike the other three.
            if (buttonAlpha[B_DOWN] > 0) {
                b.setColor(1, 1, 1, buttonAlpha[B_DOWN]);
                m.drawTexture(g.a.moveDownR, downCirc.x, downCirc.y);
            }

            b.setColor(Color.WHITE);

            // Joystick controls

            if (player.gathering || placingItem != null) {
                m.drawTexture(a.joystickR, joystickDirectionBounds.x, joystickDirectionBounds.y);

                // The knob moves 40% of the base radius toward the joystick angle. With radius 60
                // that is 24 px, so an angle of 90 puts it at (740, 204).
                float accuracyDecimal = 0.4f;

                m.drawTexture(a.joystickButtonR,
                        joystickDirectionBounds.x + (MathUtils.cosDeg(player.joystickAngle) * (joystickDirectionBounds.radius * accuracyDecimal)),
                        joystickDirectionBounds.y + (MathUtils.sinDeg(player.joystickAngle) * (joystickDirectionBounds.radius * accuracyDecimal))
                );
            }

            if (player.currentPortalLocation > -1) {
                m.drawTexture(a.buttonPortalR, interactCirc.x, interactCirc.y);
            }

            // The hand or jackhammer toggle shows only when nothing is being placed and no vehicle
            // is ridden.
            if (placingItem == null && player.ridingVehicle == null) {

                if (player.gathering) {
                    m.drawTexture(a.buttonHandR, toggleJackhammerCirc.x, toggleJackhammerCirc.y);
                } else {
                    m.drawTexture(a.buttonJackhammerR, toggleJackhammerCirc.x, toggleJackhammerCirc.y);
                }

            }

            m.drawTexture(a.buttonHomeR, homeCirc.x, homeCirc.y);


            if (placingItem != null) {

                m.drawTexture(a.objectPlaceR, placeCirc.x, placeCirc.y);
                m.drawTexture(a.objectCancelR, cancelCirc.x, cancelCirc.y);

                if (possibleTiles != null) {
                    // When changeCircHighlight is set, the change button scales by 1 + iconPulse *
                    // 1.5.
                    m.drawTexture(a.objectChangeR, changeCirc.x, changeCirc.y,
                            (changeCircHighlight ? g.iconPulse * 1.5f : 0) + 1);
                }


            } else if (player.gathering) {
                m.drawTexture(a.buttonGatherR, gatherBounds.x, gatherBounds.y);
            }

            // While riding, the cancel button shows in the same spot used during placement.
            if (player.ridingVehicle != null) {
                m.drawTexture(a.objectCancelR, cancelCirc.x, cancelCirc.y);
            }

        }
    }

    /**
     * Current and target alpha per movement button, indexed by the B_ constants; updateButtonAlpha
     * moves each current value toward its target.
     */
    public float[] buttonAlpha = new float[4], buttonTarAlpha = new float[4];

    @Override
    public void load() {
        g.m.setOrientation(false);
        g.app = this;

        player.onLoad();

        loadingAssets = true;

        Tools.setupLoadingScreen(g.pet);
        menuActive = true;

        a.load();
    }

    @Override
    public void dispose() {
        saveData();
        prefs.flush();
        player.donePlacingItem();
        crafting.dispose();
        a.dispose();
        transition.reset();
    }

    @Override
    public void leave() {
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
     * Moves each alpha linearly toward its target and clamps it there: 2 per second for left and
     * right, 4 per second for up and down. Fading up in from 0 to 1 takes 0.25 s, left takes 0.5
     * s.
     */
    public void updateButtonAlpha() {
        for (int i = 0; i < buttonAlpha.length; i++) {
            if (buttonAlpha[i] < buttonTarAlpha[i]) {
                buttonAlpha[i] += delta * (i == B_UP || i == B_DOWN ? 2 : 1) * 2;

                if (buttonAlpha[i] > buttonTarAlpha[i]) {
                    buttonAlpha[i] = buttonTarAlpha[i];
                }
            } else if (buttonAlpha[i] > buttonTarAlpha[i]) {
                buttonAlpha[i] -= delta * (i == B_UP || i == B_DOWN ? 2 : 1) * 2;

                if (buttonAlpha[i] < buttonTarAlpha[i]) {
                    buttonAlpha[i] = buttonTarAlpha[i];
                }
            }
        }
    }

    public float deltaCounter = 0;
    public int frameCounter = 0;

    /**
     * Prints a frame count each time the accumulated delta passes one second, keeping the
     * remainder. It then overlays the player's bounds, any vehicle being placed, and each object's
     * debug shapes with half-transparent fills.
     */
    void drawDebug() {
        frameCounter++;
        deltaCounter += delta;

        if (deltaCounter > 1) {
            deltaCounter -= 1;
            System.out.println("FPS: " + frameCounter);
            frameCounter = 0;
        }

        Gdx.gl.glEnable(GL20.GL_BLEND);

        debug.setProjectionMatrix(camHandler.getCam().combined);

        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);

        debug.begin(ShapeRenderer.ShapeType.Filled);

        debug.rect(player.bounds.x, player.bounds.y, player.bounds.width, player.bounds.height);

        if (player.placingVehicle != null) {
            debug.rect(player.placingVehicle.bounds.x, player.placingVehicle.bounds.y,
                    player.placingVehicle.bounds.width, player.placingVehicle.bounds.height);
        }

        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);

        for (DynamicObject object : objects) {
            object.drawDebug();
        }

        debug.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Per-world keys use "" for world 0 and "W" plus the id otherwise; world 2's built tiles go to
     * "terrariaW2BuiltSize" and "terrariaW2Built0", "terrariaW2Built1", and so on. Player
     * position, stars, tutorial flags, current world and portal location are shared by all worlds.
     */
    public void saveData() {
        if (!appLoaded) {
            return;
        }

        String worldUse = worldId == 0 ? "" : "W" + worldId;

        prefs.putFloat("terrariaPlayerX", player.bounds.x);
        prefs.putFloat("terrariaPlayerY", player.bounds.y);

        prefs.putInteger("terrariaStarsCollected", starsCollected);

        prefs.putBoolean("terrariaTutorialGroundBlock", tutorialGroundBlock);
        prefs.putBoolean("terrariaTutorialCraftedBlock", tutorialCraftedBlock);

        prefs.putInteger("terrariaCurrentWorld", worldId);
        prefs.putInteger("terrariaPortalEntranceLocationX", portalEntranceLocation.x);
        prefs.putInteger("terrariaPortalEntranceLocationY", portalEntranceLocation.y);

        // Save Removed

        String key = "terraria" + worldUse + "Removed";
        prefs.putInteger(key + "Size", tilesRemoved.size);

        for (int i = 0; i < tilesRemoved.size; i++) {
            Tile tile = tilesRemoved.get(i);

            prefs.putString(key + i, tile.tileX + "," + tile.tileY);
        }

        // Deletes stale entries from the new size upward until a key is missing. A list that
        // shrank from 5 to 3 loses entries 3 and 4, which holds as long as saved entries are
        // numbered without gaps.
        for (int i = tilesRemoved.size; prefs.contains(key + i); i++) {
            prefs.remove(key + i);
        }

        // Save Built
        key = "terraria" + worldUse + "Built";
        prefs.putInteger(key + "Size", tilesBuilt.size);

        for (int i = 0; i < tilesBuilt.size; i++) {
            Tile tile = tilesBuilt.get(i);

            // Built entries are "x,y,type,flippedX,flippedY"; underground built entries below keep
            // only "x,y,type".
            prefs.putString(key + i,
                    tile.tileX + "," + tile.tileY + ","
                            + tile.type + ","
                            + tile.flippedX + "," + tile.flippedY);
        }

        for (int i = tilesBuilt.size; prefs.contains(key + i); i++) {
            prefs.remove(key + i);
        }

        // Save Grass Removed
        key = "terraria" + worldUse + "GrassRemoved";
        prefs.putInteger(key + "Size", grassRemoved.size);

        for (int i = 0; i < grassRemoved.size; i++) {
            Tile tile = grassRemoved.get(i);

            prefs.putString(key + i, tile.tileX + "," + tile.tileY);
        }

        for (int i = grassRemoved.size; prefs.contains(key + i); i++) {
            prefs.remove(key + i);
        }

        // Save Decoration Removed
        key = "terraria" + worldUse + "DecorationRemoved";
        prefs.putInteger(key + "Size", decorationRemoved.size);

        for (int i = 0; i < decorationRemoved.size; i++) {
            Tile tile = decorationRemoved.get(i);

            prefs.putString(key + i, tile.tileX + "," + tile.tileY);
        }

        for (int i = decorationRemoved.size; prefs.contains(key + i); i++) {
            prefs.remove(key + i);
        }

        // Save Decoration Built
        key = "terraria" + worldUse + "DecorationBuilt";
        prefs.putInteger(key + "Size", decorationBuilt.size);

        for (int i = 0; i < decorationBuilt.size; i++) {
            Tile tile = decorationBuilt.get(i);

            prefs.putString(key + i,
                    tile.tileX + "," + tile.tileY + ","
                            + tile.type + ","
                            + tile.flippedX + "," + tile.flippedY);
        }

        for (int i = decorationBuilt.size; prefs.contains(key + i); i++) {
            prefs.remove(key + i);
        }

        // Save Underground Removed
        key = "terraria" + worldUse + "UndergroundRemoved";
        prefs.putInteger(key + "Size", undergroundRemoved.size);

        for (int i = 0; i < undergroundRemoved.size; i++) {
            Tile tile = undergroundRemoved.get(i);

            prefs.putString(key + i, tile.tileX + "," + tile.tileY);
        }

        for (int i = undergroundRemoved.size; prefs.contains(key + i); i++) {
            prefs.remove(key + i);
        }

        // Save Underground Built

        key = "terraria" + worldUse + "UndergroundBuilt";
        prefs.putInteger(key + "Size", undergroundBuilt.size);

        for (int i = 0; i < undergroundBuilt.size; i++) {
            Tile tile = undergroundBuilt.get(i);

            prefs.putString(key + i, tile.tileX + "," + tile.tileY + "," + tile.type);
        }

        for (int i = undergroundBuilt.size; prefs.contains(key + i); i++) {
            prefs.remove(key + i);
        }

        inventory.saveData();
    }

    /**
     * Empties the per-world lists and spawners so a following loadLevel and loadWorldData start
     * fresh; objects are cleared by loadLevel instead.
     */
    public void clearWorldData() {
        respawnTiles.clear();
        doorTiles.clear();

        tilesBuilt.clear();
        tilesRemoved.clear();

        grassRemoved.clear();

        decorationBuilt.clear();
        decorationRemoved.clear();

        undergroundBuilt.clear();
        undergroundRemoved.clear();

        creatureManager.clear();
    }

    public void loadGlobalData() {
        // Without a save, the current bounds from loadLevel's spawn rectangle stay in place.
        player.bounds.setPosition(prefs.getFloat("terrariaPlayerX", player.bounds.x),
                prefs.getFloat("terrariaPlayerY", player.bounds.y));

        // Defaults to tile (0,0) when no portal has been saved.
        portalEntranceLocation = new GridPoint2(prefs.getInteger("terrariaPortalEntranceLocationX"),
                prefs.getInteger("terrariaPortalEntranceLocationY"));

        camHandler.setValues(player.bounds.x + player.bounds.width / 2 + (lastMovedRight ? 50 : -50)
                , player.bounds.y + 40, 1);


        // Without a saved count, stars are recounted from the current world's Removed and Built
        // entries. The HashSet counts a coordinate found in both lists once. The check runs
        // against the map before loadWorldData applies the edits, so the original tiles are still
        // in place.
        if (prefs.contains("terrariaStarsCollected")) {
            starsCollected = prefs.getInteger("terrariaStarsCollected", 0);
        } else {
            String key = worldId == 0 ? "" : "W" + worldId;

            // Find Out How many stars we collected per world

            HashSet<GridPoint2> locations = new HashSet<GridPoint2>();

            for (int i = 0; i < prefs.getInteger("terraria" + key + "RemovedSize", 0); i++) {
                String[] l = prefs.getString("terraria" + key + "Removed" + i).split(",");

                locations.add(new GridPoint2(Integer.parseInt(l[0]), Integer.parseInt(l[1])));
            }

            for (int i = 0; i < prefs.getInteger("terraria" + key + "BuiltSize", 0); i++) {
                String[] l = prefs.getString("terraria" + key + "Built" + i).split(",");

                locations.add(new GridPoint2(Integer.parseInt(l[0]), Integer.parseInt(l[1])));
            }

            for (GridPoint2 location : locations) {
                if (th.tileContainsProperty(location.x, location.y, "star")) {
                    starsCollected++;
                }
            }
        }


        tutorialGroundBlock = prefs.getBoolean("terrariaTutorialGroundBlock", false);
        tutorialCraftedBlock = prefs.getBoolean("terrariaTutorialCraftedBlock", false);
    }

    /**
     * Replays saved edits through the same methods gameplay uses, which also rebuilds the edit
     * arrays, and in a fixed order: grass, then solid removals and builds, decoration, then
     * underground. Removals come before builds, so a cell cleared and then rebuilt ends up built.
     */
    public void loadWorldData(int worldId) {
        String worldUse = worldId == 0 ? "" : "W" + worldId;

        // Load Grass Removed
        String loadFrom = "terraria" + worldUse + "GrassRemoved";

        for (int i = 0; i < prefs.getInteger(loadFrom + "Size", 0); i++) {
            String[] l = prefs.getString(loadFrom + i).split(",");

            int tileX = Integer.parseInt(l[0]), tileY = Integer.parseInt(l[1]);

            TiledMapTileLayer.Cell cell = grassLayer.getCell(tileX, tileY);

            // check if a grass tile is here

            if (cell == null || cell.getTile() == null)
                continue;

            cell.setTile(null);

            addEntryToArray(new Tile(this, tileX, tileY), grassRemoved);
        }

        // Load Removed, Built
        loadFrom = "terraria" + worldUse + "Removed";

        for (int i = 0; i < prefs.getInteger(loadFrom + "Size", 0); i++) {
            String[] l = prefs.getString(loadFrom + i).split(",");

            removeMapTile(Integer.parseInt(l[0]), Integer.parseInt(l[1]));
        }

        loadFrom = "terraria" + worldUse + "Built";

        for (int i = 0; i < prefs.getInteger(loadFrom + "Size", 0); i++) {
            String[] l = prefs.getString(loadFrom + i).split(",");

            // Flip fields missing from shorter entries default to false.
            placeTile(Integer.parseInt(l[0]), Integer.parseInt(l[1]),
                    Integer.parseInt(l[2]), l.length > 3 && Boolean.parseBoolean(l[3]),
                    l.length > 4 && Boolean.parseBoolean(l[4]));
        }

        // Load Decoration removed, built
        loadFrom = "terraria" + worldUse + "DecorationRemoved";

        for (int i = 0; i < prefs.getInteger(loadFrom + "Size", 0); i++) {
            String[] l = prefs.getString(loadFrom + i).split(",");

            removeDecorationTile(Integer.parseInt(l[0]), Integer.parseInt(l[1]));
        }

        loadFrom = "terraria" + worldUse + "DecorationBuilt";

        for (int i = 0; i < prefs.getInteger(loadFrom + "Size", 0); i++) {
            String[] l = prefs.getString(loadFrom + i).split(",");

            placeTile(Integer.parseInt(l[0]), Integer.parseInt(l[1]),
                    Integer.parseInt(l[2]), l.length > 3 && Boolean.parseBoolean(l[3]),
                    l.length > 4 && Boolean.parseBoolean(l[4]));
        }

        // Load Underground Removed and Built

        loadFrom = "terraria" + worldUse + "UndergroundRemoved";

        for (int i = 0; i < prefs.getInteger(loadFrom + "Size", 0); i++) {
            String[] l = prefs.getString(loadFrom + i).split(",");

            removeUndergroundTile(Integer.parseInt(l[0]), Integer.parseInt(l[1]));
        }

        loadFrom = "terraria" + worldUse + "UndergroundBuilt";

        for (int i = 0; i < prefs.getInteger(loadFrom + "Size", 0); i++) {
            String[] l = prefs.getString(loadFrom + i).split(",");

            placeUndergroundTile(Integer.parseInt(l[0]), Integer.parseInt(l[1]), Integer.parseInt(l[2]));
        }

    }

    /**
     * Digs an underground tile into the inventory. Empty cells are refused, and so are cave cells
     * with cave on all four sides, so caves can only be dug from an edge.
     */
    public void lootUndergroundTile(int tileX, int tileY) {
        if (th.tileEmpty(tileX, tileY, undergroundLayer)) {
            System.out.println("Tile is empty in the underground layer");
            return;
        }

        if (th.tileContainsProperty(tileX, tileY, "cave", undergroundLayer)
                && th.tileContainsProperty(tileX -1, tileY, "cave", undergroundLayer)
                && th.tileContainsProperty(tileX + 1, tileY, "cave", undergroundLayer)
                && th.tileContainsProperty(tileX, tileY - 1, "cave", undergroundLayer)
                && th.tileContainsProperty(tileX, tileY + 1, "cave", undergroundLayer)) {
            System.out.println("Tile is not on an edge");
            return;
        }

        int intType = th.getTileId(tileX, tileY, undergroundLayer);

        inventory.add(Inventory.Category.UNDERGROUND, intType);

        if (th.tileContainsProperty(undergroundLayer, tileX, tileY, "gatherSound")) {
            g.playSound(a.gatherSounds[th.getTileIntValue(undergroundLayer, tileX, tileY, "gatherSound")]);
        } else {
            g.playSound(a.addInventoryS);
        }

        // The Ground tile one row below carries grass. A non-cave underground cell covered that
        // grass, as placeUndergroundTile shows, so digging it out brings the grass back.
        if (th.tileContainsProperty(tileX, tileY - 1, "grass", mapLayer)
                && !th.tileContainsProperty(undergroundLayer, tileX, tileY, "cave")) {
            // There is grass on top of the tile

            TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();

            cell.setTile(a.map.getTileSets().getTile(GRASS_TILE));

            grassLayer.setCell(tileX, tileY, cell);

            removeEntryFromArray(tileX, tileY, grassRemoved);
        }

        removeUndergroundTile(tileX, tileY);
    }

    /**
     * Breaks the foreground tile at a cell, taking the solid one first, then the decoration one.
     * It falls back to the underground layer when the foreground is empty or indestructible.
     * Properties are read before removeMapTile runs at the end, since they are gone afterwards.
     */
    public void lootTile(int tileX, int tileY) {
        if (th.tileEmpty(tileX, tileY) || th.tileContainsProperty(tileX, tileY, "indestructible")) {
            lootUndergroundTile(tileX, tileY);
            return;
        }

        TiledMapTileLayer layer = th.tileEmpty(tileX, tileY, mapLayer) ? decorationLayer : mapLayer;

        if (th.tileContainsProperty(tileX, tileY, "mat", layer)) {
            // Material types set the yield: type 1 gives 3 units; types 10, 12, 13 and 14 give 15
            // coins; 6 to 9 and 11 give 5 coins; any other type gives 1 unit and 2 coins. Type 11
            // misses the first two tests and lands in the 6 to 11 range, giving 5 coins.
            int type = th.getTileIntValue(layer, tileX, tileY, "mat"), amount = 1;

            int coins = 2;

            if (type == 1) {
                amount = 3;
            } else if (type == 10 || (type >= 12 && type <= 14)) {
                coins = 15;
            } else if (type >= 6 && type <= 11) {
                coins = 5;
            }

            g.addCoins(coins);
            coinManager.addCoins(coins, th.getPosXFromTileX(tileX), th.getPosYFromTileY(tileY));

            inventory.add(Inventory.Category.MAT, type, amount);
        } else {
            int itemId = th.getTileId(tileX, tileY, layer);

            if (th.tileContainsProperty(tileX, tileY, "door_open", layer)) {
                // A closed door carries door_open, whose value plus one is the open tile's id, so
                // either state of a door yields the same item id.
                itemId = th.getTileIntValue(layer, tileX, tileY, "door_open") + 1;
            }

            if (th.tileContainsProperty(tileX, tileY, "grass", layer)) {
                // The grass overlay sits one row above a grass-bearing tile, so it is removed and
                // logged along with the tile.
                TiledMapTileLayer.Cell cell = grassLayer.getCell(tileX, tileY + 1);

                if (cell != null && cell.getTile() != null) {
                    cell.setTile(null);
                    addEntryToArray(new Tile(this, tileX, tileY + 1), grassRemoved);
                }
            }

            // Check if the tile being destroyed is a multi tile (Ex. Bed)

            Crafting.CraftableTile craftableTile = crafting.isItemMultiTile(itemId);

            if (craftableTile != null) {
                // Find the second part and erase it

                if (craftableTile.vertical) {
                    // Vertical pieces: the first tile type is the lower part, and its partner is
                    // the cell above; any other part removes the cell below. Horizontal pieces
                    // pair the first type with the cell to its right.
                    if (itemId == craftableTile.tileTypes[0]) {
                        removeDecorationTile(tileX, tileY + 1);
                    } else {
                        removeDecorationTile(tileX, tileY - 1);
                    }
                } else {
                    if (itemId == craftableTile.tileTypes[0]) {
                        removeDecorationTile(tileX + 1, tileY);
                    } else {
                        // Check if this is a bed

                        if (th.tileContainsProperty(tileX - 1, tileY, "bed")) {
                            // Breaking the right half of a bed also drops the respawn entry held
                            // by its left half.
                            removeEntryFromArray(tileX - 1, tileY, respawnTiles);
                        }

                        removeDecorationTile(tileX - 1, tileY);
                    }
                }

                inventory.add(craftableTile.category, itemId);

            } else {

                inventory.add(Inventory.Category.TILE, itemId);

            }

        }

        if (th.tileContainsProperty(tileX, tileY, "gatherSound", layer)) {
            g.playSound(a.gatherSounds[th.getTileIntValue(layer, tileX, tileY, "gatherSound")]);
        } else {
            g.playSound(a.addInventoryS);
        }

        if (th.tileContainsProperty(tileX, tileY, "bed", layer)) {
            removeEntryFromArray(tileX, tileY, respawnTiles);
        } else if (th.tileContainsProperty(tileX, tileY, "door_open", layer) || th.tileContainsProperty(tileX, tileY, "door_closed", layer)) {
            removeEntryFromArray(tileX, tileY, doorTiles);
        }

        removeMapTile(tileX, tileY);
    }

    /**
     * Removes only the first entry matching the coordinates. The edit logs hold one per cell
     * through addEntryToArray, but respawnTiles and doorTiles are filled with plain add.
     */
    private void removeEntryFromArray(int tileX, int tileY, Array<Tile> arr) {
        for (int i = 0; i < arr.size; i++) {
            Tile tile = arr.get(i);

            if (tile.tileX == tileX && tile.tileY == tileY) {
                arr.removeIndex(i);
                return;
            }
        }
    }

    /**
     * An entry already at the same coordinates wins, even if its type or flips differ; the linear
     * scan makes each call proportional to the list's size.
     */
    public void addEntryToArray(Tile tile, Array<Tile> arr) {
        for (int i = 0; i < arr.size; i++) {
            Tile tile2 = arr.get(i);

            if (tile2.tileX == tile.tileX && tile2.tileY == tile.tileY) {
                return;
            }
        }

        arr.add(tile);
    }

    /**
     * A tile counts as solid if it has any of the five blocking properties, the same set loadLevel
     * uses to keep cells in mapLayer.
     */
    public boolean tileIsSolid(TiledMapTile tile) {
        return tile.getProperties().containsKey("blocked") || tile.getProperties().containsKey("sideBlocked")
                || tile.getProperties().containsKey("topBlocked") || tile.getProperties().containsKey("bottomBlocked")
                || tile.getProperties().containsKey("cornerBlocked");
    }

    public boolean tileIsSolid(int tileId) {
        return tileIsSolid(a.map.getTileSets().getTile(tileId));
    }

    /**
     * Solid tiles go to mapLayer and others to the decoration layer, and cells outside the chosen
     * layer's bounds are ignored. Beds add a respawn point, doors join doorTiles, and the
     * placement is logged as built for that layer.
     */
    public void placeTile(int tileX, int tileY, int type, boolean flippedX, boolean flippedY) {
        TiledMapTile tile = a.map.getTileSets().getTile(type);

        boolean solid = tileIsSolid(tile);

        TiledMapTileLayer layer = solid ? mapLayer : decorationLayer;

        if (tileX < 0 || tileX >= layer.getWidth() || tileY < 0 || tileY >= layer.getHeight()) {
            return;
        }

        th.placeItem(tileX, tileY, tile, layer);
        layer.getCell(tileX, tileY).setFlipHorizontally(flippedX);
        layer.getCell(tileX, tileY).setFlipVertically(flippedY);

        if (th.tileContainsProperty(tile, "bed")) {
            respawnTiles.add(new Tile(this, tileX, tileY));
        } else if (th.tileContainsProperty(tile, "grass") && (th.tileEmpty(tileX, tileY + 1,
                undergroundLayer) || (th.tileContainsProperty(tileX, tileY + 1, "cave",undergroundLayer)))) {
            TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();

            cell.setTile(a.map.getTileSets().getTile(GRASS_TILE));

            grassLayer.setCell(tileX, tileY + 1, cell);

            removeEntryFromArray(tileX, tileY + 1, grassRemoved);
        } else if (th.tileContainsProperty(tile, "door_open") || th.tileContainsProperty(tile, "door_closed")) {
            doorTiles.add(new Tile(this, tileX, tileY, type, flippedX, flippedY));
        }

        addEntryToArray(new Tile(this, tileX, tileY, type, flippedX, flippedY), solid ? tilesBuilt : decorationBuilt);

        // A new solid tile deactivates any non-enemy creature with one of its four bounding
        // corners in that tile's cell; enemies are skipped.
        if (layer == mapLayer) {
            // tile is solid. Check if a creature is about to be stuck

            for (PhysicalObject creature : creatureManager.getCreatures()) {
                if (creature instanceof Enemy)
                    continue;

                if ((th.getTileXFromPosX(creature.bounds.x) == tileX || th.getTileXFromPosX(creature.bounds.x + creature.bounds.width) == tileX) &&
                        (th.getTileYFromPosY(creature.bounds.y) == tileY ||
                                th.getTileYFromPosY(creature.bounds.y + creature.bounds.height) == tileY)) {
                    // The creature is inside the tile

                    creature.active = false;
                }
            }

        }
    }

    /**
     * Underground cells are placed without a bounds check. A non-cave one covers any grass in the
     * same cell, and that grass is logged as removed.
     */
    public void placeUndergroundTile(int tileX, int tileY, int type) {
        TiledMapTile tile = a.map.getTileSets().getTile(type);

        th.placeItem(tileX, tileY, tile, undergroundLayer);

        addEntryToArray(new Tile(this, tileX, tileY, type, false, false), undergroundBuilt);

        if (!th.tileContainsProperty(tile, "cave") && !th.tileEmpty(tileX, tileY, grassLayer)) {
            grassLayer.setCell(tileX, tileY, null);
            addEntryToArray(new Tile(this, tileX, tileY), grassRemoved);
        }
    }

    /**
     * Only starts the transition; the actual switch runs in switchWorld once the listener reports
     * done. The entrance is recorded only when heading away from world 0, so coming back keeps the
     * position of the portal used to leave.
     */
    public void teleportToWorld(int worldId, GridPoint2 portalEntranceLocation, Color color) {
        transition.setColor(color);
        transition.start(worldId);

        playSound(a.portalS, 1);

        if (worldId != 0) {
            this.portalEntranceLocation = portalEntranceLocation;
        }
    }

    public void switchWorld(int worldId) {
        // Saves under the old worldId before it changes, then rebuilds the map for the new world;
        // worldId is updated only after the new world's edits are loaded.
        saveData();
        prefs.flush();

        clearWorldData();

        loadLevel(worldId);
        loadWorldData(worldId);
        this.worldId = worldId;

        if (worldId != 0) {
            // Other worlds start at the first respawn tile, which is the map's default bed when
            // one exists, since loadLevel adds those before loadWorldData adds built beds.
            // Array.first throws on an empty array, so such a world needs at least one bed.
            player.bounds.setPosition(respawnTiles.first().getPosX() - (player.bounds.getWidth() / 2),
                    respawnTiles.first().getPosY());
        } else {
            // World 0 puts the player at the saved portal tile, scaled to pixels by the tile size
            // and shifted by half the player's width.
            player.bounds.setPosition(portalEntranceLocation.x * mapLayer.getTileWidth() + (player.bounds.getWidth() / 2),
                    portalEntranceLocation.y * mapLayer.getTileHeight());
        }

        // The camera jumps to the player without the look-ahead used during play.
        camHandler.setValues(player.bounds.x + player.bounds.width/2, player.bounds.y + 40, 1);

        updateDoors(0);
    }

    /**
     * Shows the amount as floating text at the given world position and adds it to the game's coin
     * total.
     */
    public void addCoins(float x, float y, int amount) {
        texts.add(new FloatingText(this, x, y, Integer.toString(amount), 0.7f));
        g.addCoins(amount);
    }

    /**
     * Erases the inventory save, the shared world, star and position keys, and every per-world
     * list for worlds 0, 1 and 2. In each list the numbered entries are removed before the Size
     * key, because that key gives the loop its bound.
     */
    public void clearSavedData() {
        inventory.clearSavedData();

        prefs.remove("terrariaCurrentWorld");
        prefs.remove("terrariaStarsCollected");
        prefs.remove("terrariaPlayerX");
        prefs.remove("terrariaPlayerY");

        for (int i = 0; i < 3; i++) {
            String key = i == 0 ? "" : "W" + i;

            for (int j = 0; j < prefs.getInteger("terraria" + key + "GrassRemovedSize", 0); j++) {
                prefs.remove("terraria" + key + "GrassRemoved" + j);
            }

            prefs.remove("terraria" + key + "GrassRemovedSize");


            for (int j = 0; j < prefs.getInteger("terraria" + key + "RemovedSize", 0); j++) {
                prefs.remove("terraria" + key + "Removed" + j);
            }

            prefs.remove("terraria" + key + "RemovedSize");


            for (int j = 0; j < prefs.getInteger("terraria" + key + "BuiltSize",0); j++) {
                prefs.remove("terraria" + key + "Built" + j);
            }

            prefs.remove("terraria" + key + "BuiltSize");


            for (int j = 0; j < prefs.getInteger("terraria" + key + "DecorationRemovedSize", 0); j++) {
                prefs.remove("terraria" + key + "DecorationRemoved" + j);
            }

            prefs.remove("terraria" + key + "DecorationRemovedSize");


            for (int j = 0; j < prefs.getInteger("terraria" + key + "DecorationBuiltSize", 0); j++) {
                prefs.remove("terraria" + key + "DecorationBuilt" + j);
            }

            prefs.remove("terraria" + key + "DecorationBuiltSize");


            for (int j = 0; j < prefs.getInteger("terraria" + key + "UndergroundRemovedSize",0); j++) {
                prefs.remove("terraria" + key + "UndergroundRemoved" + j);
            }

            prefs.remove("terraria" + key + "UndergroundRemovedSize");


            for (int j = 0; j < prefs.getInteger("terraria" + key + "UndergroundBuiltSize", 0); j++) {
                prefs.remove("terraria" + key + "UndergroundBuilt" + j);
            }

            prefs.remove("terraria" + key + "UndergroundBuiltSize");
        }

        prefs.flush();
    }
}
