/*
 * Loads and holds every texture, Spine skeleton and sound used by the house defense room. load
 * queues files on a libGDX AssetManager, and update must then be polled each frame. Once the
 * manager reports everything loaded, createTextureRegions pulls the assets into fields, builds the
 * skeleton data and starts the room music. Only after that is the game told and done set. The
 * background texture sits outside the manager and is swapped through loadBackground, while dispose
 * releases both it and everything the manager holds.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.moy7.Main;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.SpineObject;

public class HouseDefenseAssets {

    /**
     * Set once the queued assets have been turned into fields; until then every region, skeleton
     * and sound field here is null.
     */
    public boolean done;
    public AssetManager manager;
    HouseDefense game;
    /**
     * Records which background file loadBackground loaded last, so callers can tell which variant
     * is on screen.
     */
    public boolean dayBackground;



    //constants
    final static String Folder = "rooms/housedefense/";

    //images
    TextureRegion[] cloudR = new TextureRegion[2], floorR = new TextureRegion[5], trapR = new TextureRegion[14];
    TextureRegion ceilingR,wallLeftR,wallRightR,elevatorR,elevatorLeftR,elevatorRightR,bridgeR, doorR, doorUpR, sleepR, coffeeShotR, shopBkR, playR, carpetR, carpet1R, shopBkSingleR, roofR;
    TextureRegion moy_happyR, moy_sadR, door_entranceR, sleepNotifR, sleepNotifBelowR, failedR, successR, gameOverR;
    TextureRegion trapsPriceR, trash_openR, trash_closedR, trapsBoxHLR, trapsBoxR, trapsMenuR, progressMonsterR, progressBarR, progressBkR;
    TextureRegion[] diamondsR = new TextureRegion[10];
    /**
     * Loaded directly rather than through the manager, so it has to be disposed by hand.
     */
    Texture backgroundT;
    Texture trapsOverlayT;

    //spine
    SkeletonData spikeTrapData, sleepGenData, beanyData, moyData, coffeeData, freezerData, wallData, boxingData, handD, joltData, pusherData, blobData, alienData;

    //sounds
    Sound block_trapS, box_trapS, coffe_trapS, electricityS, pillow_trapS, punchS, trap_buildS, trap_pickS, trashS, snooreS, winS, loseS, playS;
    Sound spikeS, bridgeS, diamondS, knockS, doorCrashS;

    /**
     * Only creates the manager; nothing is queued until load runs.
     */
    public HouseDefenseAssets(HouseDefense game) {
        this.game = game;
        this.manager = new AssetManager();
    }

    /**
     * Queues files asynchronously, and nothing is usable until update reports completion. Each
     * path queued here must be fetched in createTextureRegions with the same path string and type.
     */
    public void load(){

        manager.load(Folder + "items.atlas", TextureAtlas.class);

        manager.load(Folder + "trapsBox.png", Texture.class);

        // Only the atlas of each Spine skeleton goes through the manager; the skeleton JSON is
        // read synchronously later, once its atlas is ready.
        manager.load(Folder + "spikeTrap/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "sleepGen/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "enemyBeany/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "coffee/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "freezer/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "wall/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "boxing/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "moy/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "jolt/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "pusher/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "blob/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "alien/skeleton.atlas", TextureAtlas.class);


        // The tutorial atlas is queued only on level 0, and createTextureRegions fetches it under
        // the same test, so the two conditions must stay in step or get fails on an asset that was
        // never queued.
        if (game.level == 0)
            manager.load("extra/tutorial/skeleton.atlas", TextureAtlas.class);

        manager.load(Folder + "sounds/block_trap.mp3", Sound.class);
        manager.load(Folder + "sounds/box_trap.mp3", Sound.class);
        manager.load(Folder + "sounds/coffe_trap.mp3", Sound.class);
        manager.load(Folder + "sounds/electricity.mp3", Sound.class);
        manager.load(Folder + "sounds/pillow_trap.mp3", Sound.class);
        manager.load(Folder + "sounds/punch.mp3", Sound.class);
        manager.load(Folder + "sounds/trap_build.mp3", Sound.class);
        manager.load(Folder + "sounds/trap_pick.mp3", Sound.class);
        manager.load(Folder + "sounds/trash.mp3", Sound.class);
        manager.load(Folder + "sounds/snark.mp3", Sound.class);
        manager.load(Folder + "sounds/win.mp3", Sound.class);
        manager.load(Folder + "sounds/game_over.mp3", Sound.class);
        manager.load(Folder + "sounds/play_button.mp3", Sound.class);
        manager.load(Folder + "sounds/spike.mp3", Sound.class);
        manager.load(Folder + "sounds/bridge.mp3", Sound.class);
        manager.load(Folder + "sounds/knock.mp3", Sound.class);
        manager.load(Folder + "sounds/crashDoor.mp3", Sound.class);

        // The diamond pickup sound is taken from another room's folder rather than from Folder.
        manager.load("main_room/gameroom/mineshaft/sfx/opal.mp3", Sound.class);
    }

    /**
     * Meant to be polled each frame after load; manager.update loads a slice of the queue and
     * returns true once everything queued is loaded.
     */
    public void update(){
        if (manager.update()){
            // Fields are filled before onAssetsLoaded runs so the game can use them there, and
            // done is raised last.
            createTextureRegions();
            game.onAssetsLoaded();
            done = true;
        }
    }

    /**
     * Width and height of a region in pixels, returned as floats for layout math.
     */
    public float w(TextureRegion tex){
        return tex.getRegionWidth();
    }

    public float h(TextureRegion tex){
        return tex.getRegionHeight();
    }

    /**
     * Replaces the background synchronously, disposing the previous texture first so switching
     * between day and night does not leak GPU memory; on the first call the field is null and
     * disposal is skipped.
     */
    public void loadBackground(boolean day){
        if (backgroundT != null) backgroundT.dispose();
        dayBackground = day;

        if (day)
            backgroundT = new Texture(Folder + "background_day.png");
        else
            backgroundT = new Texture(Folder + "background.png");
    }


    /**
     * Requires every asset from load to be finished, because AssetManager.get throws for anything
     * not yet loaded.
     */
    public void createTextureRegions(){

        trapsOverlayT = manager.get(Folder + "trapsBox.png", Texture.class);

        // findRegion returns null for a name missing from the atlas, so a misspelt region name
        // shows up later as a null field rather than failing here.
        TextureAtlas atlas = manager.get(Folder + "items.atlas", TextureAtlas.class);

        ceilingR = atlas.findRegion("ceiling");
        roofR = atlas.findRegion("roof");
        elevatorR = atlas.findRegion("elevator");
        elevatorLeftR = atlas.findRegion("elevatorLeft");
        elevatorRightR = atlas.findRegion("elevatorRight");
        wallLeftR = atlas.findRegion("wallLeft");
        wallRightR = atlas.findRegion("wallRight");
        bridgeR = atlas.findRegion("bridge");
        doorR = atlas.findRegion("door");
        doorUpR = atlas.findRegion("doorUp");
        sleepR = atlas.findRegion("sleep");
        coffeeShotR = atlas.findRegion("shot");
        shopBkR = atlas.findRegion("shopBk");
        playR = atlas.findRegion("play");
        carpet1R = atlas.findRegion("carpet1");
        carpetR = atlas.findRegion("carpet");
        shopBkSingleR = atlas.findRegion("shopBkSingle");
        sleepNotifR = atlas.findRegion("sleepNotif");
        sleepNotifBelowR = atlas.findRegion("sleepNotifBelow");
        failedR = atlas.findRegion("failed");
        successR = atlas.findRegion("success");
        gameOverR = atlas.findRegion("gameOver");
        moy_sadR = atlas.findRegion("moy_sad");
        moy_happyR = atlas.findRegion("moy_happy");
        door_entranceR = atlas.findRegion("door_entrance");
        trapsPriceR = atlas.findRegion("trapsPrice");
        trash_openR = atlas.findRegion("trash_open");
        trash_closedR = atlas.findRegion("trash_closed");
        trapsBoxHLR = atlas.findRegion("trapsBoxHL");
        trapsBoxR = atlas.findRegion("trapsBox");
        trapsMenuR = atlas.findRegion("trapsMenu");
        progressMonsterR = atlas.findRegion("progressMonster");
        progressBarR = atlas.findRegion("progressBar");
        progressBkR = atlas.findRegion("progressBk");

        TextureAtlas spikeA = manager.get(Folder + "spikeTrap/skeleton.atlas", TextureAtlas.class);
        // SkeletonJson resolves the skeleton's attachments against the atlas passed in, so each
        // skeleton must be paired with its own atlas.
        SkeletonJson json = new SkeletonJson(spikeA);
        spikeTrapData = json.readSkeletonData(Gdx.files.internal(Folder + "spikeTrap/skeleton.json"));

        TextureAtlas sleepA = manager.get(Folder + "sleepGen/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json1 = new SkeletonJson(sleepA);
        sleepGenData = json1.readSkeletonData(Gdx.files.internal(Folder + "sleepGen/skeleton.json"));

        TextureAtlas beanyA = manager.get(Folder + "enemyBeany/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json2 = new SkeletonJson(beanyA);
        beanyData = json2.readSkeletonData(Gdx.files.internal(Folder + "enemyBeany/skeleton.json"));

        TextureAtlas moyA = manager.get(Folder + "moy/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json3 = new SkeletonJson(moyA);
        moyData = json3.readSkeletonData(Gdx.files.internal(Folder + "moy/skeleton.json"));

        TextureAtlas coffeeA = manager.get(Folder + "coffee/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json4 = new SkeletonJson(coffeeA);
        coffeeData = json4.readSkeletonData(Gdx.files.internal(Folder + "coffee/skeleton.json"));

        TextureAtlas freezerA = manager.get(Folder + "freezer/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json5 = new SkeletonJson(freezerA);
        freezerData = json5.readSkeletonData(Gdx.files.internal(Folder + "freezer/skeleton.json"));

        TextureAtlas wallA = manager.get(Folder + "wall/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json6 = new SkeletonJson(wallA);
        wallData = json6.readSkeletonData(Gdx.files.internal(Folder + "wall/skeleton.json"));

        TextureAtlas boxingA = manager.get(Folder + "boxing/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json7 = new SkeletonJson(boxingA);
        boxingData = json7.readSkeletonData(Gdx.files.internal(Folder + "boxing/skeleton.json"));

        TextureAtlas joltA = manager.get(Folder + "jolt/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json8 = new SkeletonJson(joltA);
        joltData = json8.readSkeletonData(Gdx.files.internal(Folder + "jolt/skeleton.json"));

        TextureAtlas pusherA = manager.get(Folder + "pusher/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json9 = new SkeletonJson(pusherA);
        pusherData = json9.readSkeletonData(Gdx.files.internal(Folder + "pusher/skeleton.json"));

        TextureAtlas blobA = manager.get(Folder + "blob/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json10 = new SkeletonJson(blobA);
        blobData = json10.readSkeletonData(Gdx.files.internal(Folder + "blob/skeleton.json"));

        TextureAtlas alienA = manager.get(Folder + "alien/skeleton.atlas", TextureAtlas.class);
        SkeletonJson json11 = new SkeletonJson(alienA);
        alienData = json11.readSkeletonData(Gdx.files.internal(Folder + "alien/skeleton.json"));


        // On level 0 this builds the tutorial hand animation and places it at the shop's first
        // trap circle, so game.shop must already exist when loading finishes.
        if (game.level == 0){
            TextureAtlas atlas2 = manager.get("extra/tutorial/skeleton.atlas", TextureAtlas.class);
            handD = game.g.a.createSkeletonData(atlas2, "extra/tutorial", 0.8f);

            game.hand = new SpineObject(game.g, handD, "pushVisible", game.shop.trapCirc[0].x, game.shop.trapCirc[0].y);
        }

        block_trapS = manager.get(Folder + "sounds/block_trap.mp3", Sound.class);
        box_trapS = manager.get(Folder + "sounds/box_trap.mp3", Sound.class);
        coffe_trapS = manager.get(Folder + "sounds/coffe_trap.mp3", Sound.class);
        electricityS = manager.get(Folder + "sounds/electricity.mp3", Sound.class);
        pillow_trapS = manager.get(Folder + "sounds/pillow_trap.mp3", Sound.class);
        punchS = manager.get(Folder + "sounds/punch.mp3", Sound.class);
        trap_buildS = manager.get(Folder + "sounds/trap_build.mp3", Sound.class);
        trap_pickS = manager.get(Folder + "sounds/trap_pick.mp3", Sound.class);
        trashS = manager.get(Folder + "sounds/trash.mp3", Sound.class);
        snooreS = manager.get(Folder + "sounds/snark.mp3", Sound.class);
        winS = manager.get(Folder + "sounds/win.mp3", Sound.class);
        loseS = manager.get(Folder + "sounds/game_over.mp3", Sound.class);
        playS = manager.get(Folder + "sounds/play_button.mp3", Sound.class);
        spikeS = manager.get(Folder + "sounds/spike.mp3", Sound.class);
        bridgeS = manager.get(Folder + "sounds/bridge.mp3", Sound.class);

        diamondS = manager.get("main_room/gameroom/mineshaft/sfx/opal.mp3", Sound.class);
        knockS = manager.get(Folder + "sounds/knock.mp3", Sound.class);
        doorCrashS = manager.get(Folder + "sounds/crashDoor.mp3", Sound.class);

        // Region names are the prefix plus the index, e.g. i = 3 in the floor loop looks up room3;
        // the bounds 2, 5, 14 and 10 must match the array sizes above.
        for (int i = 0; i < 2; i++) cloudR[i] = atlas.findRegion("cloud" + i);
        for (int i = 0; i < 5; i++) floorR[i] = atlas.findRegion("room" + i);
        for (int i = 0; i < 14; i++) trapR[i] = atlas.findRegion("trap" + i);
        for (int i = 0; i < 10; i++) diamondsR[i] = atlas.findRegion("diamond" + i);

        // Loading finishes on the normal track; loadMusic(true) switches to the captured variant.
        loadMusic(false);
    }

    /**
     * Chooses the track from the captured flag and sets the global target music volume to 0.20 in
     * both cases.
     */
    public void loadMusic(boolean captured){
        if (captured)
            game.g.a.loadMusic(Songs.HOUSE_DEFENSE_CAPTURED);
        else
            game.g.a.loadMusic(Songs.HOUSE_DEFENSE);

        Main.TARGET_MUSIC_VOL = 0.20f;
    }

    /**
     * manager.clear unloads and disposes all managed assets, including the atlases behind the
     * regions and skeleton data, so none of those fields may be used afterwards. The background is
     * disposed separately because the manager never owned it.
     */
    public void dispose(){
        backgroundT.dispose();
        manager.clear();
    }
}
