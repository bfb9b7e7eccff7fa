/*
 * Loads and hands out every asset the platformer uses through one libGDX AssetManager, and loads
 * level maps, the world selection image and music on request. The order is load() to queue files,
 * then update() once per frame; when the manager reports everything finished, update() fades alpha
 * to zero, and only then does createTextures() copy atlas regions, Spine skeletons and sounds into
 * the public fields and tell the Platformer it may continue. Level maps and the world selection
 * texture are created and disposed outside the manager, so this class releases them itself in
 * getLevel, loadWorldSelection and dispose.
 */
package com.fenlavex.rooms.platformer.utils;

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
import com.fenlavex.moy7.Main;
import com.fenlavex.rooms.platformer.screens.Menu;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class PlatformerAssets {

  /**
   * Selects whether loadWorldSelection creates the world selection texture or releases it.
   */
  public enum LoadType {
    LOAD,
    UNLOAD
  }
  Platformer platformer;
  /**
   * Owns every queued atlas and sound; manager.get on an asset still loading throws, which is why
   * createTextures waits for update().
   */
  public AssetManager manager;

  /**
   * Plain fields stay null until createTextures runs; the arrays are filled by loadArray, one slot
   * per numbered atlas region.
   */
  public TextureRegion springR,springBoardR,fireballR,skyR,ballR,shopIconR[] = new TextureRegion[5],iceSkyR,starR,levelLockedR,bubbleR,arrowR,overlayHorizontalR,overlayVerticalR,arrowLeftR,arrowRightR,arrowUpR,arrowDownR,buttonShootR,powerSpeedR,powerCannonR,powerShieldR,randomBoxDepletedR,cloudR,levelBoxR,keyR[] = new TextureRegion[4],flagPoleR,flagR,heartR;
  /**
   * worldLockedR has one slot fewer than Menu.STARS_REQUIRED, so with five star thresholds it
   * holds worldLocked0 to worldLocked3.
   */
  public TextureRegion worldLockedR[] = new TextureRegion[Menu.STARS_REQUIRED.length - 1],coinBoxR[] = new TextureRegion[11],randomBoxR[] = new TextureRegion[9],fishR[] = new TextureRegion[2],fishRedR[] = new TextureRegion[2],fishTealR[] = new TextureRegion[2],fishGreenR[] = new TextureRegion[2],fishPurpleR[] = new TextureRegion[2],snotR[] = new TextureRegion[4];

  public Sound elephantHitS,coinBoxS,splashS,snailHitS,fireballS,starS,lockS,breakWeakS,coinS,power_hitS,power_takeS,fallS,keyS,springS,hitS,treasureS,jumpS,victoryS,purchaseS,barnacle_deathS,ghost_deathS,snail_deathS,deathS,worm_deathS,elephant_deathS,cannonS,blockS;

  public SkeletonData elephantData, wormData, barnacleData, ghostData, snailData, tentaData, treasureData, victoryData; 
  
  /**
   * Holds only the current level; each new load replaces it and frees the old one first.
   */
  public TiledMap map;
  
  public Texture worldSelectionT;
  
  TextureAtlas items;
  /**
   * alpha falls from 1 to 0 once loading ends; alphaCD starts at 0, so the fade begins on the
   * first finished frame.
   */
  float alpha = 1f, alphaCD = 0f;

  public PlatformerAssets(Platformer platformer) {
    this.platformer = platformer;
    manager = new AssetManager();
  }

  /**
   * Only queues files; nothing is read until update() drives the manager, and every path queued
   * here must match a manager.get in createTextures.
   */
  public void load() {
    manager.load("platformer/items.atlas", TextureAtlas.class);

    manager.load("platformer/worm/skeleton.atlas", TextureAtlas.class);
    manager.load("platformer/barnacle/skeleton.atlas", TextureAtlas.class);
    manager.load("platformer/elephant/skeleton.atlas", TextureAtlas.class);
    manager.load("platformer/ghost/skeleton.atlas", TextureAtlas.class);
    manager.load("platformer/snail/skeleton.atlas", TextureAtlas.class);
    manager.load("platformer/tenta/skeleton.atlas", TextureAtlas.class);
    manager.load("platformer/treasure/skeleton.atlas", TextureAtlas.class);
    manager.load("platformer/victory/skeleton.atlas", TextureAtlas.class);


    manager.load("platformer/sounds/spring.mp3", Sound.class);
    manager.load("platformer/sounds/jump.mp3", Sound.class);
    manager.load("platformer/sounds/coin.mp3", Sound.class);
    manager.load("platformer/sounds/coinBox.mp3", Sound.class);
    manager.load("platformer/sounds/block.mp3", Sound.class);
    manager.load("platformer/sounds/elephantHit.mp3", Sound.class);
    manager.load("platformer/sounds/snailHit.mp3", Sound.class);
    manager.load("platformer/sounds/key.mp3", Sound.class);
    manager.load("platformer/sounds/breakWeak.mp3", Sound.class);
    manager.load("platformer/sounds/splash.mp3", Sound.class);
    manager.load("platformer/sounds/hit.mp3", Sound.class);
    manager.load("platformer/sounds/treasure.mp3", Sound.class);
    manager.load("platformer/sounds/fireball.mp3", Sound.class);
    manager.load("platformer/sounds/lock.mp3", Sound.class);
    manager.load("platformer/sounds/fall.mp3", Sound.class);
    manager.load("platformer/sounds/star.mp3", Sound.class);
    manager.load("platformer/sounds/victory.mp3", Sound.class);
    manager.load("platformer/sounds/purchase.mp3", Sound.class);
    manager.load("platformer/sounds/power_hit.mp3", Sound.class);
    manager.load("platformer/sounds/power_take.mp3", Sound.class);
    manager.load("platformer/sounds/cannon.mp3", Sound.class);

    manager.load("platformer/sounds/death0.mp3", Sound.class);
    manager.load("platformer/sounds/barnacle_death.mp3", Sound.class);
    manager.load("platformer/sounds/ghost_death.mp3", Sound.class);
    manager.load("platformer/sounds/snail_death.mp3", Sound.class);
    manager.load("platformer/sounds/worm_death.mp3", Sound.class);
    manager.load("platformer/sounds/tentacle_death.mp3", Sound.class);
    manager.load("platformer/sounds/death0.mp3", Sound.class);
  }

  /**
   * At 1.2 per second the fade takes about 0.83 seconds, so with delta 1/60 alpha drops 0.02 a
   * frame and passes zero after about 50 frames; then the fields are filled, onAssetsLoaded runs
   * and loadingAssets is cleared.
   */
  public void update(float delta) {
    manager.update();
    if (manager.update()) {
      alphaCD -= delta;
      if(alphaCD <= 0){
        alpha -= delta * 1.2f;
        if(alpha < 0){
          alpha = 0f;
          createTextures();
          platformer.onAssetsLoaded();
          platformer.loadingAssets = false;
        }
      }
    }
  }
  
  /**
   * Returns the first level at or after the one asked for whose map loads, wrapping at
   * worldsAvailable times 8; with 2 worlds and level 15 missing it tries 16, wraps to 0 and
   * returns 0 if level0.tmx loads.
   */
  public int loadLevel(int level){
    
    while(!getLevel(level)){
      level ++;
      if(level >= platformer.menu.worldsAvailable*8){
        level = 0;
      }
    }
    return level;
  }
  
  /**
   * Frees the previous map before reading the file, then reports success; only a
   * SerializationException from the loader counts as a missing level and gives false.
   */
  boolean getLevel(int level){
    if(map != null)
      map.dispose();
    try{

      map = new TmxMapLoader().load("platformer/levels/level" + level + ".tmx");
      return true;
    }catch(SerializationException e){
      return false;
    }
  }
  
  /**
   * More than three available worlds pick the full image, otherwise the base one; linear filtering
   * keeps the texture smooth when drawn scaled.
   */
  public void loadWorldSelection(LoadType load){
    switch(load){
    case LOAD:
      if(platformer.menu.worldsAvailable > 3){
        worldSelectionT = new Texture("platformer/worldSelection/full.png");
      }else{
        worldSelectionT = new Texture("platformer/worldSelection/base.png");
      }
      worldSelectionT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      break;
    case UNLOAD:
      // The null check makes UNLOAD harmless before any LOAD, as when dispose runs first.
      if(worldSelectionT != null)
        worldSelectionT.dispose();
    }
  }
  
  /**
   * Must run only after the manager has finished, since every get here needs its asset loaded.
   */
  void createTextures(){
    items = manager.get("platformer/items.atlas", TextureAtlas.class);
    springR = items.findRegion("spring");
    springBoardR = items.findRegion("springBoard");
    fireballR = items.findRegion("fireball");
    skyR = items.findRegion("sky");
    iceSkyR  = items.findRegion("iceSky");
    starR = items.findRegion("star");
    heartR = items.findRegion("heart");
    levelLockedR = items.findRegion("levelLocked");
    arrowR = items.findRegion("arrow");
    overlayHorizontalR = items.findRegion("overlayHorizontal");
    overlayVerticalR = items.findRegion("overlayVertical");
    // flip changes the region object stored in the atlas itself, mirroring the horizontal overlay
    // vertically and the vertical overlay horizontally for every later user.
    overlayHorizontalR.flip(false, true);
    overlayVerticalR.flip(true, false);
    arrowLeftR = items.findRegion("arrowLeft");
    arrowRightR = items.findRegion("arrowRight");
    arrowUpR = items.findRegion("arrowUp");
    arrowDownR = items.findRegion("arrowDown");
    powerSpeedR = items.findRegion("powerSpeed");
    powerCannonR = items.findRegion("powerCannon");
    powerShieldR = items.findRegion("powerShield");
    buttonShootR = items.findRegion("buttonShoot");
    ballR = items.findRegion("ball");
    bubbleR = items.findRegion("bubble");
    randomBoxDepletedR = items.findRegion("randomBoxDepleted");
    cloudR = items.findRegion("cloud");
    levelBoxR = items.findRegion("levelBox0");
    flagPoleR = items.findRegion("flagPole");
    flagR = items.findRegion("flag");

    // Each array takes regions named by prefix plus index, so the 11 coin box slots read coinBox0
    // to coinBox10.
    loadArray(coinBoxR, "coinBox");
    loadArray(fishR, "fish");
    loadArray(fishRedR, "fishRed");
    loadArray(fishTealR, "fishTeal");
    loadArray(fishPurpleR, "fishpurple");
    loadArray(fishGreenR, "fishgreen");
    loadArray(keyR, "key");
    loadArray(shopIconR, "shopIcon");
    loadArray(snotR, "snot");
    loadArray(randomBoxR, "power_up");
    loadArray(worldLockedR, "worldLocked");

    // The tenta skeleton alone is read at 0.85 scale, so its bones and attachments come out at 85
    // percent of the exported size.
    elephantData = getSpineData("platformer/elephant", 1f);
    wormData = getSpineData("platformer/worm", 1f);
    barnacleData = getSpineData("platformer/barnacle" , 1f);
    ghostData = getSpineData("platformer/ghost", 1f);
    snailData = getSpineData("platformer/snail" , 1f);
    tentaData = getSpineData("platformer/tenta" , 0.85f);
    treasureData = getSpineData("platformer/treasure", 1f);
    victoryData = getSpineData("platformer/victory", 1f);


    springS = manager.get("platformer/sounds/spring.mp3", Sound.class);
    jumpS = manager.get("platformer/sounds/jump.mp3", Sound.class);
    coinS = manager.get("platformer/sounds/coin.mp3", Sound.class);
    coinBoxS = manager.get("platformer/sounds/coinBox.mp3", Sound.class);
    blockS = manager.get("platformer/sounds/block.mp3", Sound.class);
    elephantHitS = manager.get("platformer/sounds/elephantHit.mp3", Sound.class);
    snailHitS = manager.get("platformer/sounds/snailHit.mp3", Sound.class);
    keyS = manager.get("platformer/sounds/key.mp3", Sound.class);
    breakWeakS = manager.get("platformer/sounds/breakWeak.mp3", Sound.class);
    splashS = manager.get("platformer/sounds/splash.mp3", Sound.class);
    hitS = manager.get("platformer/sounds/hit.mp3", Sound.class);
    treasureS = manager.get("platformer/sounds/treasure.mp3", Sound.class);
    fireballS = manager.get("platformer/sounds/fireball.mp3", Sound.class);
    lockS = manager.get("platformer/sounds/lock.mp3", Sound.class);
    fallS = manager.get("platformer/sounds/fall.mp3", Sound.class);
    starS = manager.get("platformer/sounds/star.mp3", Sound.class);
    victoryS = manager.get("platformer/sounds/victory.mp3", Sound.class);
    purchaseS = manager.get("platformer/sounds/purchase.mp3", Sound.class);
    power_hitS = manager.get("platformer/sounds/power_hit.mp3", Sound.class);
    power_takeS = manager.get("platformer/sounds/power_take.mp3", Sound.class);
    cannonS = manager.get("platformer/sounds/cannon.mp3", Sound.class);

    barnacle_deathS = manager.get("platformer/sounds/barnacle_death.mp3", Sound.class);
    ghost_deathS = manager.get("platformer/sounds/ghost_death.mp3", Sound.class);
    snail_deathS = manager.get("platformer/sounds/snail_death.mp3", Sound.class);
    deathS = manager.get("platformer/sounds/tentacle_death.mp3", Sound.class);
    worm_deathS = manager.get("platformer/sounds/worm_death.mp3", Sound.class);
    elephant_deathS = manager.get("platformer/sounds/death0.mp3", Sound.class);

  }

  /**
   * Builds Spine data from an atlas the manager already loaded and a skeleton.json read straight
   * from internal files, so the json is parsed again on each call and never goes through the
   * manager.
   */
  SkeletonData getSpineData(String location, float scale) {
    TextureAtlas a = manager.get(location + "/skeleton.atlas", TextureAtlas.class);
    SkeletonJson j = new SkeletonJson(a); 
    j.setScale(scale);
    return j.readSkeletonData(Gdx.files.internal(location + "/skeleton.json"));
  }

  /**
   * Hands the track numbers to the shared music loader, then sets the static target music volume
   * to 0.2 for the platformer.
   */
  public void loadMusic(int ...tracks){
    platformer.g.a.loadMusic(tracks);
  
    Main.TARGET_MUSIC_VOL = 0.2f;
  }
  
  /**
   * Fills every slot from index 0 to arr.length minus 1; a name missing from the atlas leaves null
   * in that slot, because findRegion returns null.
   */
  void loadArray(TextureRegion[] arr, String filename){
    for(int i=0; i<arr.length; i++){
      arr[i] = items.findRegion(filename+i);
    }
  }

  /**
   * Region width and height in atlas pixels, returned as float for drawing code.
   */
  public float w(TextureRegion region) {
    return region.getRegionWidth();
  }
  public float h(TextureRegion region) {
    return region.getRegionHeight();
  }

  /**
   * clear unloads every asset the manager holds, so every region, sound and atlas-based skeleton
   * taken from it must not be used afterwards; the map and world selection texture are freed
   * separately because the manager never owned them.
   */
  public void dispose() {
    manager.clear();
    if(map != null){
      map.dispose();
    }
    loadWorldSelection(LoadType.UNLOAD);
  }
}
