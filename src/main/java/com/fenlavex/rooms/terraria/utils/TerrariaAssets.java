/*
 * Loads and holds the graphics, sounds and Spine skeletons for the Terraria room through an
 * AssetManager shared with the rest of the app. load() only queues files. update() is polled until
 * the manager finishes; then createTextures() moves every queued asset into public fields,
 * game.postConstruct() runs and game.loadingAssets is cleared. The tile map and background image
 * are read synchronously by loadTmxMap and loadBackground instead of through the manager.
 * dispose() releases the map, the background texture and everything the manager holds.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class TerrariaAssets {
    public TiledMap map;

    Terraria game;

    public AssetManager manager;

    public TextureRegion blackR;
    public TextureRegion whiteR;

    public TextureRegion joystickR;
    public TextureRegion joystickButtonR;

    /**
     * Filled by loadArray from the regions mat0 through mat14, one per index.
     */
    public TextureRegion[] matR = new TextureRegion[15];
    public TextureRegion trashR;

    public TextureRegion hotbarSlotR;
    public TextureRegion hotbarSelectedR;

    public TextureRegion inventorySlotR;
    public TextureRegion inventorySlotSelectedR;
    public TextureRegion inventoryToggleR;

    public TextureRegion craftingSlotR;
    public TextureRegion craftingBarR;
    public TextureRegion buttonCraftingR;
    /**
     * Indexed by Crafting.Category ordinal. createTextures fills four categories, so any further
     * enum constant would leave its slot null.
     */
    public TextureRegion[] craftableCategoryButtonActiveR = new TextureRegion[Crafting.Category.values().length];
    public TextureRegion[] craftableCategoryButtonInactiveR = new TextureRegion[Crafting.Category.values().length];

    public TextureRegion tileMarkerR;

    public TextureRegion buttonGatherR;
    public TextureRegion buttonInventoryR;
    public TextureRegion buttonJackhammerR;
    public TextureRegion buttonHandR;
    public TextureRegion buttonHomeR;
    public TextureRegion buttonPortalR;

    public TextureRegion jackhammerR;
    public TextureRegion starR;

    public TextureRegion springBoardR;
    public TextureRegion springR;

    public TextureRegion objectChangeR;
    public TextureRegion objectPlaceR;
    public TextureRegion objectCancelR;

    public TextureRegion backgroundR;

    public TextureRegion helicopterR;
    public TextureRegion[] helicopterBladesR = new TextureRegion[2];

    public TextureRegion pogostickR[] = new TextureRegion[2];

    public Sound jumpS;
    public Sound craftS;
    public Sound jackhammerS;
    public Sound pickaxe_coalS;
    public Sound pickaxe_dirtS;
    public Sound pickaxe_goldS;
    public Sound pickaxe_iceS;
    public Sound pickaxe_metalS;
    public Sound starS;
    public Sound woodS;
    public Sound addInventoryS;
    public Sound elephant_deathS;
    public Sound snail_deathS;
    public Sound blob_deathS;
    public Sound elephant_hitS;
    public Sound snail_hitS;
    public Sound blob_hitS;
    public Sound portalS;
    public Sound door_openS;
    public Sound door_closeS;
    public Sound waterS;
    /**
     * The order is set in createTextures: 0 to 4 are the pickaxe sounds (coal, dirt, gold, ice,
     * metal), 5 and 6 are the two plant pick sounds and 7 is wood.
     */
    public Sound[] gatherSounds = new Sound[8];
    public Sound birdS;
    public Sound frogS;
    public Sound sheepS;
    public Sound sniffingS;

    public Sound plant_pickS[] = new Sound[2];

    // Spine skeleton data for animals and enemies
    public SkeletonData birdData;
    public SkeletonData butterflyData;
    public SkeletonData frogData;
    public SkeletonData mouseData;
    public SkeletonData rabbitData;
    public SkeletonData wolfSheepFoxData;

    public SkeletonData elephantData;
    public SkeletonData snailData;
    public SkeletonData blobData;

    /**
     * Set by createTextures and read by loadArray, so loadArray only works once the atlas has been
     * fetched.
     */
    TextureAtlas items;

    /**
     * The manager is taken from game.g.appLoader rather than created, so assets queued here live
     * in the same manager as other parts of the app. The game must be set up that far before
     * construction.
     */
    public TerrariaAssets(Terraria game){
        this.game = game;
        manager = game.g.appLoader.manager;
    }

    /**
     * Only queues loading; no asset is usable until update() sees the manager finish. Every path
     * queued here must be fetched with the same path and type in createTextures or getSpineData,
     * or manager.get fails there.
     */
    public void load(){
        manager.load("terraria/items.atlas", TextureAtlas.class);

        // Each skeleton atlas sits next to a skeleton.json that getSpineData reads straight from
        // internal files, so only the atlas goes through the manager.
        manager.load("terraria/animals/bird/skeleton.atlas", TextureAtlas.class);
        manager.load("terraria/animals/butterfly/skeleton.atlas", TextureAtlas.class);
        manager.load("terraria/animals/frog/skeleton.atlas", TextureAtlas.class);
        manager.load("terraria/animals/mouse/skeleton.atlas", TextureAtlas.class);
        manager.load("terraria/animals/rabbit/skeleton.atlas", TextureAtlas.class);
        manager.load("terraria/animals/wolfsheepfox/skeleton.atlas", TextureAtlas.class);
        // Now the enemies
        manager.load("terraria/enemies/elephant/skeleton.atlas", TextureAtlas.class);
        manager.load("terraria/enemies/snail/skeleton.atlas", TextureAtlas.class);
        manager.load("terraria/enemies/blob/skeleton.atlas", TextureAtlas.class);

        manager.load("terraria/sounds/jump.mp3", Sound.class);
        manager.load("terraria/sounds/craft.mp3", Sound.class);
        manager.load("terraria/sounds/jackhammer.mp3", Sound.class);
        manager.load("terraria/sounds/pickaxe_coal.mp3", Sound.class);
        manager.load("terraria/sounds/pickaxe_dirt.mp3", Sound.class);
        manager.load("terraria/sounds/pickaxe_gold.mp3", Sound.class);
        manager.load("terraria/sounds/pickaxe_ice.mp3", Sound.class);
        manager.load("terraria/sounds/pickaxe_metal.mp3", Sound.class);
        manager.load("terraria/sounds/water.mp3", Sound.class);
        manager.load("terraria/sounds/wood.mp3", Sound.class);
        manager.load("terraria/sounds/addInventory.mp3", Sound.class);
        manager.load("terraria/sounds/star.mp3", Sound.class);
        manager.load("terraria/sounds/elephantDeath.mp3", Sound.class);
        manager.load("terraria/sounds/snailDeath.mp3", Sound.class);
        manager.load("terraria/sounds/blobDeath.mp3", Sound.class);
        manager.load("terraria/sounds/elephantHit.mp3", Sound.class);
        manager.load("terraria/sounds/snailHit.mp3", Sound.class);
        manager.load("terraria/sounds/blobHit.mp3", Sound.class);
        manager.load("terraria/sounds/portal.mp3", Sound.class);
        manager.load("terraria/sounds/door_open.mp3", Sound.class);
        manager.load("terraria/sounds/door_close.mp3", Sound.class);
        manager.load("terraria/sounds/bird.wav", Sound.class);
        manager.load("terraria/sounds/frog.mp3", Sound.class);
        manager.load("terraria/sounds/sheep.wav", Sound.class);
        manager.load("terraria/sounds/sniffing.wav", Sound.class);
        // Queues plant_pick0.mp3 and plant_pick1.mp3, matching the two slots of plant_pickS and
        // the fetch loop in createTextures.
        for (int i = 0; i < 2; i++){
            manager.load("terraria/sounds/plant_pick" + i + ".mp3", Sound.class);
        }
    }

    /**
     * Meant to be polled while game.loadingAssets is true. AssetManager.update loads one step and
     * returns true once the queue is empty.
     */
    public void update(){
        manager.update();
        // On completion the fields are filled before game.postConstruct runs. The flag is cleared
        // last, so the loading state ends only after both.
        if (manager.update()){
            createTextures();
            game.postConstruct();
            game.loadingAssets = false;
        }
    }

    /**
     * Reads terraria/map/map{n}.tmx; for example, map 3 gives terraria/map/map3.tmx. On failure
     * the map field keeps its previous value.
     */
    public void loadTmxMap(int map){
        try {
            /** Creating The Map */
            this.map = new TmxMapLoader().load("terraria/map/map" + map + ".tmx");
        } catch (SerializationException e){
            game.leave();
        } catch (OutOfMemoryError e){
            game.g.communicator.showToast("Please restart the app!", true);
            Gdx.app.exit();
        }
    }

    /**
     * The texture is created directly rather than through the manager, so the next load and
     * dispose() release it themselves. Linear filtering smooths the image when it is scaled.
     */
    public void loadBackground(int backgroundNum){
        if (backgroundR != null)
            backgroundR.getTexture().dispose();
        Texture background = new Texture("terraria/backgrounds/background"+ backgroundNum + ".png");
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backgroundR = new TextureRegion(background);
    }

    /**
     * Precondition: the manager has finished everything queued in load(), because manager.get
     * throws for an asset that is not loaded. Atlas findRegion returns null for an unknown name,
     * so a wrong region name shows up later as a null field rather than here.
     */
    void createTextures() {
        items = manager.get("terraria/items.atlas", TextureAtlas.class);
        joystickR = items.findRegion("joystick");
        joystickButtonR = items.findRegion("joystickButton");

        inventorySlotR = items.findRegion("inventorySlot");
        inventoryToggleR = items.findRegion("inventoryToggle");

        tileMarkerR = items.findRegion("tileMarker");

        //Buttons
        buttonGatherR = items.findRegion("buttonGather");
        buttonInventoryR = items.findRegion("buttonInventory");
        jackhammerR = items.findRegion("jackhammer");

        objectChangeR = items.findRegion("objectChange");

        hotbarSlotR = items.findRegion("hotbarSlot");
        hotbarSelectedR = items.findRegion("hotbarSelected");
        buttonJackhammerR = items.findRegion("buttonJackhammer");
        buttonHandR = items.findRegion("buttonHand");
        buttonHomeR = items.findRegion("buttonHome");
        // Uses the atlas region named buttonPortal2.
        buttonPortalR = items.findRegion("buttonPortal2");

        objectPlaceR = items.findRegion("objectPlace");
        objectCancelR = items.findRegion("objectCancel");

        //Crafting
        craftingSlotR = items.findRegion("craftingSlot");
        craftingBarR = items.findRegion("craftingBar");
        buttonCraftingR = items.findRegion("buttonCrafting");

        springBoardR = items.findRegion("springBoard");
        springR = items.findRegion("spring");
        trashR = items.findRegion("trash");

        helicopterR = items.findRegion("helicopter");
        starR = items.findRegion("star");
        inventorySlotSelectedR = items.findRegion("inventorySlotSelected");

        // loadArray takes its count from the array length: matR gives mat0 to mat14, while
        // helicopterBladesR and pogostickR give names ending in 0 and 1.
        loadArray(matR, "mat");
        loadArray(helicopterBladesR, "helicopterBlades");
        loadArray(pogostickR, "pogostick");

        // Names ending in 1 are the active icons and names ending in 0 the inactive ones. The Key
        // category uses the iconVehicle pair.
        craftableCategoryButtonActiveR[Crafting.Category.Key.ordinal()] = items.findRegion("iconVehicle1");
        craftableCategoryButtonActiveR[Crafting.Category.Block.ordinal()] = items.findRegion("iconBlock1");
        craftableCategoryButtonActiveR[Crafting.Category.Wall.ordinal()] = items.findRegion("iconWall1");
        craftableCategoryButtonActiveR[Crafting.Category.Decoration.ordinal()] = items.findRegion("iconFurniture1");

        craftableCategoryButtonInactiveR[Crafting.Category.Key.ordinal()] = items.findRegion("iconVehicle0");
        craftableCategoryButtonInactiveR[Crafting.Category.Block.ordinal()] = items.findRegion("iconBlock0");
        craftableCategoryButtonInactiveR[Crafting.Category.Wall.ordinal()] = items.findRegion("iconWall0");
        craftableCategoryButtonInactiveR[Crafting.Category.Decoration.ordinal()] = items.findRegion("iconFurniture0");

        //Animals
        birdData = getSpineData("terraria/animals/bird", 1);
        butterflyData = getSpineData("terraria/animals/butterfly", 1);

        frogData = getSpineData("terraria/animals/frog", 1);
        mouseData = getSpineData("terraria/animals/mouse", 1);
        rabbitData = getSpineData("terraria/animals/rabbit", 1);
        wolfSheepFoxData = getSpineData("terraria/animals/wolfsheepfox", 1);

        //Enemies
        elephantData = getSpineData("terraria/enemies/elephant", 1);
        snailData = getSpineData("terraria/enemies/snail", 1);
        blobData = getSpineData("terraria/enemies/blob", 1);

        // Taken from game.a's regions of the same names, not loaded by this class.
        blackR = game.a.blackR;
        whiteR = game.a.whiteR;

        jumpS = manager.get("terraria/sounds/jump.mp3", Sound.class);
        craftS = manager.get("terraria/sounds/craft.mp3", Sound.class);
        jackhammerS = manager.get("terraria/sounds/jackhammer.mp3", Sound.class);
        pickaxe_coalS = manager.get("terraria/sounds/pickaxe_coal.mp3", Sound.class);
        pickaxe_dirtS = manager.get("terraria/sounds/pickaxe_dirt.mp3", Sound.class);
        pickaxe_goldS = manager.get("terraria/sounds/pickaxe_gold.mp3", Sound.class);
        pickaxe_iceS = manager.get("terraria/sounds/pickaxe_ice.mp3", Sound.class);
        pickaxe_metalS = manager.get("terraria/sounds/pickaxe_metal.mp3", Sound.class);
        waterS = manager.get("terraria/sounds/water.mp3", Sound.class);
        starS = manager.get("terraria/sounds/star.mp3", Sound.class);
        woodS = manager.get("terraria/sounds/wood.mp3", Sound.class);
        addInventoryS = manager.get("terraria/sounds/addInventory.mp3", Sound.class);
        elephant_deathS = manager.get("terraria/sounds/elephantDeath.mp3", Sound.class);
        snail_deathS = manager.get("terraria/sounds/snailDeath.mp3", Sound.class);
        blob_deathS = manager.get("terraria/sounds/blobDeath.mp3", Sound.class);
        elephant_hitS = manager.get("terraria/sounds/elephantHit.mp3", Sound.class);
        snail_hitS = manager.get("terraria/sounds/snailHit.mp3", Sound.class);
        blob_hitS = manager.get("terraria/sounds/blobHit.mp3", Sound.class);
        portalS = manager.get("terraria/sounds/portal.mp3", Sound.class);
        door_openS = manager.get("terraria/sounds/door_open.mp3", Sound.class);
        door_closeS = manager.get("terraria/sounds/door_close.mp3", Sound.class);
        birdS = manager.get("terraria/sounds/bird.wav", Sound.class);
        frogS = manager.get("terraria/sounds/frog.mp3", Sound.class);
        sheepS = manager.get("terraria/sounds/sheep.wav", Sound.class);
        sniffingS = manager.get("terraria/sounds/sniffing.wav", Sound.class);
        for (int i = 0; i < 2; i++){
            plant_pickS[i] = manager.get("terraria/sounds/plant_pick" + i + ".mp3", Sound.class);
        }
        // Stores the same Sound objects as the named fields, so each sound is referenced twice but
        // loaded only once.
        gatherSounds[0] = pickaxe_coalS;
        gatherSounds[1] = pickaxe_dirtS;
        gatherSounds[2] = pickaxe_goldS;
        gatherSounds[3] = pickaxe_iceS;
        gatherSounds[4] = pickaxe_metalS;
        gatherSounds[5] = plant_pickS[0];
        gatherSounds[6] = plant_pickS[1];
        gatherSounds[7] = woodS;
    }

    /**
     * Fetches string/skeleton.atlas from the manager and parses string/skeleton.json against it.
     * For "terraria/enemies/blob" that means terraria/enemies/blob/skeleton.atlas and
     * terraria/enemies/blob/skeleton.json. Each call parses the JSON again and returns a new
     * SkeletonData.
     */
    SkeletonData getSpineData(String string, float scale){
        TextureAtlas atlas = manager.get(string + "/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(scale);
        return json.readSkeletonData(Gdx.files.internal(string + "/skeleton.json"));

    }

    /**
     * Fills each slot i with the atlas region named string followed by i. It needs items to be
     * set, so it runs only inside createTextures after the atlas is fetched.
     */
    void loadArray(TextureRegion[] array, String string){
        for (int i = 0; i < array.length; i++) {
            array[i] = items.findRegion(string + i);
        }
    }

    /**
     * Returns the region's size in pixels as a float, with h doing the same for height; a null
     * region throws.
     */
    public float w(TextureRegion region){
        return region.getRegionWidth();
    }

    public float h(TextureRegion region){
        return region.getRegionHeight();
    }

    /**
     * The map and background are null-checked because they may never have been loaded.
     * manager.clear() disposes every asset in the shared manager and empties its queue, so the
     * fields here point to disposed objects afterwards and load() must run again before reuse.
     */
    public void dispose(){
        if (map != null)
            map.dispose();
        if (backgroundR != null)
            backgroundR.getTexture().dispose();
        manager.clear();
    }
}
