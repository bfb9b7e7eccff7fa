/*
 * Loads and holds the graphics, sounds and Spine skeletons for the bmx room through a libGDX
 * AssetManager. load queues the shared files and raises bmx.loadingAssets. update must then be
 * called repeatedly: it reports progress until the manager finishes, then createTextures copies
 * the loaded objects into fields and bmx.onAssetsLoaded runs. Per-level textures and body loaders
 * are built straight from files by loadLevel, outside the manager, so disposeLevel releases them
 * separately, while dispose clears what the manager owns.
 */
package com.fenlavex.rooms.bmx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;

public class BmxAssets {
    Bmx bmx;
    public AssetManager manager;
    /**
     * The manager keys assets by their exact path string, so each path built from Folder in load
     * must match the one used with manager.get in createTextures.
     */
    protected static final String Folder = "rooms/bmx/";

    static final int MUSIC = 11;

    TextureRegion starR;
    Sound starS;
    Sound victoryS;

    /**
     * Filled in createTextures in the order left, right, rotate left, rotate right.
     */
    TextureRegion[] buttonsR = new TextureRegion[4];
    TextureRegion button_leftR;
    TextureRegion button_rotate_leftR;
    TextureRegion button_rightR;
    TextureRegion button_rotate_rightR;
    /**
     * Filled by Tools.loadArray from the items atlas using the name "locked"; treeR uses "tree".
     */
    TextureRegion[] worldLockedR = new TextureRegion[2];
    TextureRegion wheelR;
    TextureRegion stopR;
    TextureRegion[] treeR = new TextureRegion[3];
    TextureRegion cloudR;
    TextureRegion bushR;
    TextureRegion skyR;
    Texture hillsT;
    Texture mountainsT;
    TextureRegion levelBoxR;
    TextureRegion levelLockedR;
    /**
     * Replaced on every loadLevel call; the underscore variants come from the matching "_" files.
     */
    BodyEditorLoader levelL;
    BodyEditorLoader levelL_;
    Texture levelT;
    Texture level_T;
    Sprite levelS;
    Sprite level_S;
    TextureRegion menuR;

    SpineObject bike;
    Sound chainS;
    Bone rearWheelB;
    Bone frontWheelB;
    Bone smallWheelB;

    SpineObject victory;

    /**
     * Scale passed when building the bike skeleton data, while the victory skeleton uses 1f.
     */
    protected static final float WORLD_SIZE = .012f;

    /**
     * Nothing is queued here; the manager stays empty until load is called.
     */
    public BmxAssets(Bmx bmx){
        this.bmx = bmx;
        manager = new AssetManager();
    }

    /**
     * The loading flag and loading screen are set before queuing. manager.load only queues files,
     * so nothing can be fetched until update reports completion.
     */
    public void load(){
        bmx.loadingAssets = true;
        Tools.setupLoadingScreen(bmx.g.pet);

        bmx.particle.load();

        manager.load(Folder + "items.atlas", TextureAtlas.class);

        manager.load(Folder + "/bike/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "/victory/skeleton.atlas", TextureAtlas.class);
        manager.load(Folder + "/backdrop/hills.png", Texture.class);
        manager.load(Folder + "/backdrop/mountains.png", Texture.class);

        manager.load(Folder + "victory.mp3", Sound.class);
        manager.load(Folder + "star.mp3", Sound.class);
        manager.load(Folder + "chain.mp3", Sound.class);
    }

    public void update(){
        bmx.loadingProgress = manager.getProgress();
        // manager.update returns true once every queued asset is loaded. createTextures runs
        // before the flag is cleared and the callback fires, so onAssetsLoaded sees filled fields.
        if (manager.update()){
            createTextures();
            bmx.loadingAssets = false;
            bmx.onAssetsLoaded();
        }
    }

    /**
     * index is zero-based but the files are one-based: index 0 loads level1.png, level1_.png,
     * level1.json and level1_.json, synchronously. Earlier level textures are not released here.
     */
    public void loadLevel(int index){
        int level = index+1;
        levelT = new Texture(Gdx.files.internal(Folder+"levels/level"+level+".png"));
        // Linear filtering smooths the level image when the sprite is drawn scaled.
        levelT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        levelS = new Sprite(levelT);

        level_T = new Texture(Gdx.files.internal(Folder+"levels/level"+level+"_.png"));
        level_T.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        level_S = new Sprite(level_T);

        levelL = new BodyEditorLoader(Gdx.files.internal(Folder+"levels/level"+level+".json"));
        levelL_ = new BodyEditorLoader(Gdx.files.internal(Folder+"levels/level"+level+"_.json"));
    }

    void disposeLevel(){
        // The null checks cover the case where no level has been loaded yet.
        if (levelT != null)
            levelT.dispose();
        if (level_T != null)
            level_T.dispose();
    }

    public void createTextures(){
        // manager.get throws if the asset is not loaded, so this is only safe after update has
        // reported completion.
        TextureAtlas atlas = manager.get(Folder + "items.atlas", TextureAtlas.class);
        starR = atlas.findRegion("star");
        button_leftR = atlas.findRegion("button_left");
        button_rightR  = atlas.findRegion("button_right");
        button_rotate_rightR = atlas.findRegion("button_rotate_right");
        button_rotate_leftR = atlas.findRegion("button_rotate_left");
        cloudR = atlas.findRegion("cloud");
        wheelR = atlas.findRegion("wheel");
        stopR = atlas.findRegion("stop");
        bushR = atlas.findRegion("bush");
        skyR = atlas.findRegion("sky");
        levelBoxR = atlas.findRegion("levelBox");
        levelLockedR = atlas.findRegion("levelLocked");
        menuR = atlas.findRegion("menu");

        hillsT = manager.get(Folder + "/backdrop/hills.png", Texture.class);
        mountainsT = manager.get(Folder + "/backdrop/mountains.png", Texture.class);

        buttonsR[0] = button_leftR;
        buttonsR[1] = button_rightR;
        buttonsR[2] = button_rotate_leftR;
        buttonsR[3] = button_rotate_rightR;

        bmx.a.loadMusic(Songs.MODERATE);

        victoryS = manager.get(Folder + "victory.mp3", Sound.class);
        starS = manager.get(Folder + "star.mp3", Sound.class);
        chainS = manager.get(Folder + "chain.mp3", Sound.class);

        Tools.loadArray(atlas, worldLockedR, "locked");
        Tools.loadArray(atlas, treeR, "tree");

        TextureAtlas bmxAtlas = manager.get(Folder+"/bike/skeleton.atlas", TextureAtlas.class);
        SkeletonData bmxSkel = bmx.a.createSkeletonData(bmxAtlas, "rooms/bmx/bike", WORLD_SIZE);
        bike = new SpineObject(bmx.g, bmxSkel);
        // The riding animation is set to loop.
        bike.setAnimation("riding", true);
        // Bones are looked up once by name and kept for later use; Spine's findBone returns null
        // if a name is absent.
        rearWheelB = bike.getSkel().findBone("wheel_big_back");
        frontWheelB = bike.getSkel().findBone("wheel_big_front");
        smallWheelB = bike.getSkel().findBone("wheel_small");

        TextureAtlas victoryAtlas = manager.get(Folder+"/victory/skeleton.atlas", TextureAtlas.class);
        SkeletonData victorySkel = bmx.a.createSkeletonData(victoryAtlas, "rooms/bmx/victory", 1f);
        victory = new SpineObject(bmx.g, victorySkel);
    }

    public void dispose(){
        bmx.particle.dispose();
        // clear unloads and disposes every asset the manager loaded. Level textures are not
        // managed, so they still need disposeLevel.
        manager.clear();
    }
}
