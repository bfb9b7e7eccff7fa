/*
 * Central game object for a pet game: it holds the shared references, the saved player state
 * (coins, name, settings, play time, boost timers and rating flags) and every room and app, and it
 * drives each frame's update and draw. Setup takes two steps. The constructor loads preferences,
 * and postConstruct builds the rooms and applies the time that has passed since the last save.
 * Each update returns early for the first active layer: the introduction walk-in, the old rate
 * prompt, the in-app shop, then the settings menu. Otherwise it runs the shared systems and then
 * either the active app or the main room. Screen changes go through appTransition, whose
 * transitionDone callback disposes the old screen, loads the new one, sets banners and
 * interstitials, and autosaves.
 */
package com.fenlavex.moy7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.AppLoader;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.misc.Language;
import com.fenlavex.names.RewardedAdType;
import com.fenlavex.names.Songs;
import com.fenlavex.rooms.Closet;
import com.fenlavex.rooms.Introduction;
import com.fenlavex.rooms.LevelUp;
import com.fenlavex.rooms.ProgressionMap;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.CircleTrailParticles;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

public class Game implements TransitionListener{

  /**
   * m and main hold the same Main instance, and a and assets both hold main.a, so either name can
   * be used.
   */
  public Main m, main;
  public Assets a, assets;
  public SpriteBatch b;
  public Communicator communicator;
  public Preferences prefs;
  public SkeletonRenderer renderer;

  public boolean gameClassInitialized;
  public boolean soundOn, musicOn, notifOn;
  public float x, y;
  public float delta;
  public float backInputT;
  /**
   * appToLoad is the screen that transitionDone loads for MAIN_TO_APP and APP_TO_APP, so it must
   * be set before appTransition.start is called.
   */
  public AppHandler app, appToLoad; //The active mini game or room or menu.
  public int coins;
  /**
   * updateCurrencyVisuals uses coinT to gather time and steps coinF through 0..19 once every 0.04
   * s.
   */
  int coinF; float coinT;
  /**
   * Displayed coin count; it is a float so that small per-frame steps toward coins add up, and it
   * is truncated to an int when drawn.
   */
  float visualCoins;
  public String name = "";
  boolean twoHoursRated;
  boolean showOldRatePrompt; //Only for older devices
  /**
   * ratePromptForTwoHours marks the current review prompt as the two-hour one, so finishing it
   * also sets twoHoursRated.
   */
  boolean ratePromptForTwoHours;
  /**
   * While this is true, update runs only updateIntroduction, and transitionDone leaves the pet
   * unreset; it is cleared when the walk-in has finished and the UI appears.
   */
  public boolean postIntroductionActive;
  public boolean uiVisible;
  float timePlayedSession;
  /**
   * timePlayed counts seconds across sessions and is saved; postConstruct compares it with 1200 s
   * and 7200 s to decide on review prompts.
   */
  float timePlayed;
  public CoinManager coinManager;
  public CircleTrailParticles circleTrailParticles;
  /**
   * Boost timers in seconds; update counts each down while positive, and both are saved; while
   * doubleCoinsT is positive, addCoins doubles every amount.
   */
  public float doubleXpT;
  public float doubleCoinsT;
  /**
   * autoSave saves only when this is at or below zero and then resets it to 30.
   */
  public float autoSaveTimer = 30;
  /**
   * showInterstitial shows an ad only while this is below zero, then resets it to m.adsCd; it
   * starts at m.adsInitialCd.
   */
  public float adTimer;
  /**
   * Pet x position during the walk-in: it goes from -200 to 240 at 150 units per second, which
   * takes about 2.9 s.
   */
  float moyIntroX;
  public float nameTextDst; /*The distance from the 'name_text' bone*/
  Bone nameTextBone;

  Bone miniGameBone;
  public SpineObject miniGameReward;
  /**
   * miniGameProgress is the real bar fill from 0 to 1 and is saved; visualMiniGameProgress is the
   * drawn fill, which trails it at 0.3 per second.
   */
  float miniGameProgress, visualMiniGameProgress;
  boolean resettingProgressBar;
  /**
   * Countdown timers in seconds; each fires once when it crosses zero (setName and the UI reveal).
   */
  float setNameT;
  float showUiT;
  boolean rated;

  //App changing
  public static final int MAIN_TO_APP = 0;
  public static final int APP_TO_MAIN = 1;
  public static final int APP_TO_APP = 2;
  public static final int MAIN_TO_MAIN = 3;
  public Transition appTransition;
  /**
   * Derived each frame from pulseTween's 0..1 value, so it swings between -0.075 and 0.075.
   */
  public float iconPulse;

  //Bounds
  Circle levelBounds = new Circle(425, 655, 46);
  public Circle settingsBounds = new Circle(445, 577, 30), iapBounds = new Circle(35, 610, 40);
  Circle promptAccept = new Circle(240, 272, 55), promptDeny = new Circle(387, 444, 35);
  Circle closeMenuWindowCirc = new Circle(240, 569, 40), soundCirc = new Circle(138, 333, 35), musicCirc = new Circle(240, 333, 35), notifCirc = new Circle(342, 333, 35);
  Rectangle privacyCirc = new Rectangle(207, 237, 174, 62), changeNameBounds = new Rectangle(138, 487, 200, 46);
  Circle rateCirc = new Circle(129, 272, 35);

  //Other
  public RoomShop roomShop;
  public Stats stats;
  public Introduction introduction;
  public MainRoom mainRoom;
  public BathroomMirror bathroomMirror;
  public InsideTent insideTent;
  public TreeHouse treeHouse;
  public MineShaft mineShaft;
  public Gym gym;
  public KitchenIndoors kitchenIndoors;
  public Town town;
  public Closet closet;
  public LevelUp levelUp;
  public AppLoader appLoader;
  public ProgressionMap progressionMap;
  public Pet pet;

  /**
   * pulseTween bounces between 0 and 1 forever; settingsTween's X above 0 means the settings menu
   * is opening or open; uiTween's X scales how far the main UI slides off screen, with 0 on screen
   * and 1 hidden.
   */
  Tweenable pulseTween = new Tweenable(), settingsTween = new Tweenable(), uiTween = new Tweenable();
  /**
   * Screens that keep banners on when entered; appHasBanner checks membership by identity.
   */
  public Array<AppHandler> appsWithBanners = new Array<>();
  /**
   * Flying coins drawn by renderFlyingCoins and cleared at every transition.
   */
  public Array<Coin> coinArray = new Array<>();

  /**
   * Takes only the shared references from main and loads preferences; rooms, stats and the pet are
   * created in postConstruct, so methods that touch them must not run before it.
   */
  Game(Main main){
    this.m = this.main = main;
    a = assets = main.a;
    b = main.b;
    communicator = main.communicator;
    prefs = main.prefs;
    renderer = new SkeletonRenderer();
    coinManager = new CoinManager(this);
    adTimer = main.adsInitialCd;
    appTransition = new Transition(this);
    appTransition.setListener(this);
    appTransition.setSpeed(5f);
    appTransition.setBlackoutDuration(0.1f);
    loadData();
    // repeatYoyo(-1, 0) makes the 1-second tween to 1 bounce back and forth with no end, feeding
    // iconPulse.
    Tween.to(pulseTween, 0, 1f).target(1).ease(TweenEquations.easeOutSine).repeatYoyo(-1, 0f).start(main.tweenManager);
  }

  /**
   * Builds every room and app and applies the time that passed while the game was closed; the
   * order matters because the rooms are constructed before gameClassInitialized is set, and the
   * loader calls below need them all to exist.
   */
  void postConstruct(){
    pet = new Pet(this, true);

    stats = new Stats(this);
    mainRoom = new MainRoom(this);
    closet = new Closet(this);
    levelUp = new LevelUp(this);
    appLoader = new AppLoader(this);
    roomShop = new RoomShop(this);
    circleTrailParticles = new CircleTrailParticles(this);
    progressionMap = new ProgressionMap(this);
    bathroomMirror = new BathroomMirror(this);
    insideTent = new InsideTent(this);
    treeHouse = new TreeHouse(this);
    mineShaft = new MineShaft(this);
    gym = new Gym(this);
    kitchenIndoors = new KitchenIndoors(this);
    town = new Town(this);

    //Let other classes reference this class.
    gameClassInitialized = true;

    //Call methods that requires getting the classes.
    appLoader.initializeGames();
    appLoader.initializeRooms();
    appsWithBanners.addAll(closet, treeHouse, appLoader, insideTent, gym);

    // Both values are whole minutes since the epoch; a missing key defaults to now, so a first
    // launch gives 0, and a clock set backwards is clamped to 0 below.
    int minutesPassed = (int)(System.currentTimeMillis() / 60000-prefs.getLong("lastTimePlayed", System.currentTimeMillis()/60000));
    if (minutesPassed < 0){
      minutesPassed = 0;
    }

    Main.out("elapse time: " + minutesPassed);
    stats.elapseTime(minutesPassed);
    appLoader.elapseTime(minutesPassed);
    pet.elapseTime(minutesPassed);
    mainRoom.workoutRoom.elapseTime(minutesPassed);
    mainRoom.gameRoom.elapseTime(minutesPassed);
    // The chest takes seconds, not minutes, hence the factor of 60.
    mainRoom.chest.elapseTime(minutesPassed * 60);

    pet.reset();
    nameTextBone = pet.spine.getSkel().findBone("name_text");
    miniGameReward = new SpineObject(this, a.gameRewardD);
    miniGameBone = miniGameReward.getSkel().findBone("Reward");
    // The reward animation's spawn_coins event spawns 20 flying coins at the Reward bone and
    // credits 100 coins through addCoins; resettingProgressBar is already true then, so that
    // credit does not refill the bar.
    miniGameReward.setListener(new SpineListener.Adapter(){
      @Override
      public void onEvent(String event){
        if (event.equals("spawn_coins")){
          coinManager.addCoins(20, miniGameBone.getWorldX(), miniGameBone.getWorldY(), 0.6f);
          addCoins(100);
        }
      }
    });

    // Returning here skips the review prompts, the theme music and setting initializationDone; the
    // introduction plays its own music and setupPostIntroduction sets initializationDone.
    if (m.introduction){
      introduction = new Introduction(this);
      introduction.load();
      return;
    }else{//Show review prompts, except on API 19.
      // The first prompt comes after 20 minutes (1200 s) of total play; because of the else-if,
      // the two-hour prompt (7200 s) can appear only once rated is already true.
      if (communicator.getAPI() != 19){
        if (timePlayed >= 20*60 && !rated){
          showReviewPrompt();
        }else if (timePlayed >= 2 * 3600 && !twoHoursRated){//2 Hours
          ratePromptForTwoHours = true;
          showReviewPrompt();
        }
      }
    }

    a.loadMusic(Songs.THEME);

    m.initializationDone = true; //Loading complete
  }

  /**
   * Called when the introduction hands over: it sets the UI offset to fully hidden (uiTween at 1)
   * so the UI can slide in after the pet walks to the centre, and it starts the walk animation.
   */
  public void setupPostIntroduction(){
    postIntroductionActive = true;
    m.initializationDone = true;
    stats.hideUI();
    uiTween.setX(1);
    uiVisible = false;
    moyIntroX = -200;

    pet.setLevelSize();
    stats.setPetMood();
    pet.setAnimation("walk", true);
  }

  private void updateIntroduction(){
    // The pet walks in from the left at y 200; on reaching x 240 it plays two greeting animations,
    // then idles, and a 2.2 s countdown to the UI reveal begins.
    mainRoom.activeRoom.update();
    pet.spine.setPosition(moyIntroX, 200);
    if (moyIntroX < 240){
      moyIntroX += delta * 150;
      if (moyIntroX >= 240){
        showUiT = 2.2f;
        moyIntroX = 240;
        pet.spine.setAnimation("glad_special3", false);
        pet.spine.addAnimation("glad_poked4", false);
        pet.addIdle();
      }
    }
    // The decrement runs only while showUiT is positive, so this fires once; it slides in the
    // stats and main UI and asks for the pet's name one second later through updateSetName.
    if (showUiT > 0 && (showUiT -= delta) <= 0){
      postIntroductionActive = false;
      stats.toggle();
      toggleUI();
      setNameT = 1;
    }
  }

  private void updateSetName(){
    if (setNameT > 0 &&
       (setNameT -= delta) <= 0){
      setName();
    }
  }

  /**
   * Tweens uiTween toward hidden if the UI is visible and toward shown otherwise; uiVisible flips
   * only in the callback at the end of the 0.5 s tween.
   */
  private void toggleUI(){
    Tween.to(uiTween, 0, 0.5f).target(uiVisible ? 1 : 0).delay(0).ease(TweenEquations.easeInOutCubic)
        .setCallback(new TweenCallback() {
          @Override
          public void onEvent(int type, BaseTween<?> source) {
            uiVisible = !uiVisible;
          }
        }).start(m.tweenManager);
  }

  /**
   * Opens the platform text input prefilled with the current name, or a default name when none is
   * set. The name changes only when the listener is called. Input is cut to 10 characters and
   * empty input becomes the default; cancelling keeps the name unless it is empty.
   */
  public void setName(){
    final String curName = name.isEmpty() ? "Moy" : name;
    Gdx.input.getTextInput(new Input.TextInputListener() {
      @Override
      public void input(String text) {
        if (text.length() > 10){
          text = text.substring(0, 10);
        }
        if (text.length() == 0){
          text = "Moy";
        }

        name = text;
      }

      @Override
      public void canceled() {
        if (name.equals("")){
          name = "Moy";
        }
      }
    }, Language.NAMING, curName ,"");
  }

  public long playSound(Sound sound){
    return playSound(sound, 1);
  }
  /**
   * Plays nothing and returns 0 instead of a sound id when sound is off, the game room microphone
   * is active, or a transition is running; alpha is clamped to 0..1 and used as the volume.
   */
  public long playSound(Sound sound, float alpha){
    if (soundOn && !mainRoom.gameRoom.micActive && !appTransition.active()){
      return sound.play(MathUtils.clamp(alpha,0,1));
    }
    return 0;
  }
  public long loopSound(Sound sound, float alpha){
    if (soundOn && !mainRoom.gameRoom.micActive && !appTransition.active()){
      return sound.loop(MathUtils.clamp(alpha,0,1));
    }
    return 0;
  }

  /**
   * Frame update: it copies the touch position and delta for use by the other methods, advances
   * timers that must run on every screen, then gives input to a single layer.
   */
  void update(float delta){
    this.delta = delta;
    x = m.x;
    y = m.y;
    iconPulse = (pulseTween.getX() * 0.15f)-0.075f;
    timePlayedSession += delta;
    timePlayed += delta;

    // These run on every frame, whatever screen or overlay is active, so their timers keep
    // advancing.
    appLoader.updateAlways();
    mainRoom.workoutRoom.updateAlways();
    mainRoom.gameRoom.updateAlways();
    mainRoom.chest.updateAlways();

    if (doubleXpT > 0){
      doubleXpT -= delta;
    }
    if (doubleCoinsT > 0){
      doubleCoinsT -= delta;
    }

    // While a transition runs, the overlay checks are skipped, so control falls through to the
    // shared updates below and the transition keeps advancing.
    if (appTransition.active()){

    }else if (postIntroductionActive){
      updateIntroduction();
      return;
    }else if (showOldRatePrompt){

      updateRatePrompt();
      return;
    }else if (m.inAppShop.active && app == null){
      m.inAppShop.update();
      return;
    }

    if (settingsTween.getX() > 0){//Settings menu open?
      updateSettings();
      return;
    }

    updateSetName();

    coinManager.update(delta);

    updateCurrencyVisuals();

    stats.update(delta);

    // The transition waits while the active app is loading assets, so the fade finishes only after
    // loading.
    if (app == null || !app.loadingAssets){
      appTransition.update(delta);
    }

    // The app updates when no transition is running, or while it is still loading assets; the back
    // key leaves a mini-game, with backInputT blocking repeats for 0.5 s.
    if (app != null && (!appTransition.active() || app.loadingAssets)){//App handler active?
      app.update(delta);
      if (appLoader.playingGame){
        updateMiniGameRewards();
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0){
          backInputT = 0.5f;
          app.leave();
        }
      }

      if (appLoader.havingFun){
        // Adds delta/30 each frame, which is one point of FUN per 30 seconds of play.
        stats.modifyStat(Stats.FUN, delta/30f);
      }

      return;
    }

    if (appTransition.active()){
      return;
    }

    // The settings and level buttons are ignored while the room shop is open; the in-app shop
    // button always responds.
    if (m.justTouched){
      if (!roomShop.active()){
        if (settingsBounds.contains(x, y)){
          playSound(a.hardPressS);
          toggleSettings(settingsTween, true);
          return;
        }
        if (levelBounds.contains(x, y)){//Go to progression map
          playSound(a.hardPressS);
          progressionMap.justLeveledUp = false;
          appToLoad = progressionMap;
          appTransition.start(MAIN_TO_APP);
          return;
        }

      }
      if (iapBounds.contains(x, y)){
        m.inAppShop.load(1);
        playSound(a.hardPressS);
        return;
      }
    }

    mainRoom.update(delta);

    roomShop.update(delta);
  }

  /**
   * Accepting marks the two-hour rating as done and opens the store page; both choices close the
   * prompt and release its assets. rated was already set when the prompt opened.
   */
  void updateRatePrompt(){
    if (m.justTouched){
      if (promptAccept.contains(x, y)){
        twoHoursRated = true;
        showOldRatePrompt = false;
        a.loadRatePrompt(false);
        communicator.openURL("market://details?id=com.example.petgame");
      }else if (promptDeny.contains(x, y)){
        showOldRatePrompt = false;
        a.loadRatePrompt(false);
      }
    }
  }


  /**
   * Writes the state to preferences without flushing; autoSave flushes afterwards. lastTimePlayed
   * is saved in whole minutes, and the elapsed-time logic on launch and resume uses it. Nothing is
   * saved while the introduction is the active app.
   */
  public void save(boolean showNotification){
    if (app != null && app == introduction){
      return;//Don't save if in intro.
    }
    prefs.putLong( "lastTimePlayed", System.currentTimeMillis()/60000);
    prefs.putBoolean("soundOn", soundOn);
    prefs.putString("name", name);
    prefs.putBoolean("rated", rated);
    prefs.putInteger("coins", coins);
    prefs.putBoolean("twoHoursRated", twoHoursRated);
    prefs.putBoolean("musicOn", musicOn);
    prefs.putBoolean("notificationsOn", notifOn );
    prefs.putFloat("timePlayed", timePlayed);
    prefs.putFloat("miniGameProgress", miniGameProgress);
    prefs.putFloat("doubleXpT", doubleXpT);
    prefs.putFloat("doubleCoinsT", doubleCoinsT);
    mineShaft.saveData();
    stats.saveData();
    closet.saveData();
    gym.saveData();
    kitchenIndoors.saveData();
    pet.saveData();
    mainRoom.saveData();
    roomShop.saveData();
    appLoader.saveData();
    if (showNotification && notifOn){
      stats.setNotification();
    }
  }

  /**
   * Sound, music and notifications default to on and coins to 500; the other keys fall back to
   * false, 0 or an empty string, and the visual values start equal to the real ones.
   */
  void loadData(){
    name = prefs.getString("name");
    rated = prefs.getBoolean("rated");
    twoHoursRated = prefs.getBoolean("twoHoursRated");
    miniGameProgress = visualMiniGameProgress = prefs.getFloat("miniGameProgress");
    soundOn = prefs.getBoolean("soundOn", true);
    musicOn = prefs.getBoolean("musicOn", true);
    notifOn = prefs.getBoolean("notificationsOn", true);
    visualCoins = coins = prefs.getInteger("coins", 500);
    timePlayed = prefs.getFloat("timePlayed");
    doubleXpT = prefs.getFloat("doubleXpT");
    doubleCoinsT = prefs.getFloat("doubleCoinsT");
  }


  /**
   * Returns true only when an ad was actually requested; transitionDone uses the result to hide
   * banners.
   */
  private boolean showInterstitial() {
    if (m.adsRemoved){
      return  false;
    }
    if (adTimer < 0){
      communicator.showInterstitial();
      adTimer = m.adsCd;
      return true;
    }
    return false;
  }

  /**
   * Called for the platform review flow (API 21 and up), where rated is set only after the flow
   * completes, not when it starts.
   */
  void onCompletedReviewPrompt() {
    rated = true;
    if (ratePromptForTwoHours){
      twoHoursRated = true;
    }
  }


  /**
   * When an app is active it draws itself, and nothing is drawn while it loads assets. Otherwise
   * the main room and its UI are drawn in a 480x800 projection, each call layered over the
   * previous one.
   */
  void draw(){
    if (app != null){
      if (!app.loadingAssets){
        app.draw();
      }
      return;
    }

    b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
    b.begin();

    mainRoom.draw();
    roomShop.draw();

    stats.draw();
    mainRoom.kitchen.drawFridge();
    mainRoom.chest.drawOpenChest();


    // At uiTween 1 the level badge shifts 108 right, the coin counter 170 left and the in-app shop
    // button 108 left, pushing the UI off screen.
    stats.drawLevel(108 * uiTween.getX());
    drawLargeCoins(-170 * uiTween.getX(), 30);

    m.drawTexture(a.button_shop_iapR, iapBounds.x-uiTween.getX()*108, iapBounds.y, 0.78571428571f);

    drawSettings(108 * uiTween.getX());


    if (showOldRatePrompt){
      m.drawOverlay(Color.BLACK, 0.8f);
      b.draw(a.ratePromptR, 240-a.w(a.ratePromptR)/2f, 220);
    }

    renderFlyingCoins();
    if (m.inAppShop.active){
      m.inAppShop.draw();
    }

    b.end();
  }

  /**
   * Must run between batch begin and end. The name sits on a line from the name_text bone along
   * the bone's angle; for example, lvlSize 0.5 and nameTextDst 50 give (50*1+0)*1+40 = 90, or
   * 50*0.8+40 = 80 in the bedroom. The 480-wide centred text box is why 240 is subtracted.
   */
  public void drawName(){
    a.font.getData().setScale(pet.lvlSize > 0.7f ? 0.6f : 0.5f);

    float angle = nameTextBone.getWorldRotationX();
    float distance = (nameTextDst * (pet.lvlSize*2) + (pet.lvlSize > 0.7f ? 10 : 0)) * (mainRoom.activeRoom.roomId == MainRoom.BEDROOM ? 0.8f : 1f) + 40;
    a.font.setColor(1, 1, 1, getNameAlpha(angle));
    a.font.draw(b, name, nameTextBone.getWorldX()
        + MathUtils.cosDeg(angle)*distance -240f,
        nameTextBone.getWorldY() + MathUtils.sinDeg(angle)*distance, 480f, 1, false);
    a.font.setColor(Color.WHITE);
  }

  /**
   * The name is fully opaque within 30 degrees of straight up (90) and fades to zero at 45
   * degrees; for example, an angle of 127 gives a diff of 37 and an alpha of 1-7/15 ≈ 0.53.
   */
  private float getNameAlpha(float angle){
    float diff = Math.abs(angle-90);
    if (diff < 30){
      return 1;
    }else if (diff < 45){
      return 1 - ((diff-30)/15);
    }else{
      return 0;
    }
  }

  /**
   * Taps count only once the menu is fully open (X exactly 1), so presses during the open or close
   * animation are ignored; the privacy and rate buttons are disabled on API 19.
   */
  private void updateSettings(){
    if (Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0){
      backInputT = 0.5f;
      if (settingsTween.getX() == 1){
        toggleSettings(settingsTween, false);
      }
    }
    if (m.justTouched && settingsTween.getX() == 1){
      if (closeMenuWindowCirc.contains(x, y)){
        toggleSettings(settingsTween, false);
        playSound(a.hardPressS);
      }else if (soundCirc.contains(x, y)){
        soundOn = !soundOn;
        playSound(a.hardPressS);
      }else if (musicCirc.contains(x, y)){
        musicOn = !musicOn;
        playSound(a.hardPressS);
      }else if (notifCirc.contains(x, y)){
        notifOn = !notifOn;
        playSound(a.hardPressS);
      }else if (privacyCirc.contains(x, y) && communicator.getAPI() != 19){
        communicator.confirm(new ConfirmInterface() {
          @Override
          public void yes() {
            communicator.openURL("http://www.petgame.example/privacy-policy");
          }
          @Override
          public void no() {

          }
        }, "Would you like to view the Privacy Policy?", "Privacy Policy");
      }else if (rateCirc.contains(x, y) && communicator.getAPI() != 19){
        communicator.openURL("market://details?id=com.example.petgame");
        rated = true;
        twoHoursRated = true;
        playSound(a.hardPressS);
      }else if (changeNameBounds.contains(x, y)){
        setName();
        playSound(a.hardPressS);
      }
    }
  }

  /**
   * While settings are open, the settings button shrinks and spins with settingsTween; otherwise
   * it follows the room shop tween. The sound and notification toggles spread out from the centre
   * toggle's x, all rising from 200 above, and the name and birth text slide in from opposite
   * sides to x 140.
   */
  private void drawSettings(float xPos){
    float alpha = settingsTween.getX();
    m.drawTexture(a.button_settingsR, settingsBounds.x + xPos, settingsBounds.y,
        alpha > 0 ? 1-alpha : 1-roomShop.tween.getX(),
        alpha > 0 ? alpha*360 : roomShop.tween.getY()*360);

    if (alpha <= 0) return;

    m.drawOverlay(Color.BLACK, alpha * 0.7f);

    m.drawTexture(a.menuWindowR, 240, 400, settingsTween.getX(), 0);

    m.drawTexture(soundOn ? a.settingsOnR : a.settingsOffR,
        soundCirc.x + 101 - alpha * 101, soundCirc.y + 200 - alpha * 200, alpha, 0);
    m.drawTexture(musicOn ? a.settingsOnR : a.settingsOffR,
        musicCirc.x, musicCirc.y + 200 - alpha * 200, alpha, 0);
    m.drawTexture(notifOn ? a.settingsOnR : a.settingsOffR,
        notifCirc.x-101+ alpha * 101, notifCirc.y + 200 - alpha * 200, alpha, 0);

    a.font.getData().setScale(0.38f);
    a.font.setColor(Color.WHITE);

    a.font.draw(b, name, alpha * 300 + -160, 519, 200, Align.center, false);
    a.font.draw(b, stats.birth, 440 - alpha * 300, 452, 200, Align.center, false);
  }

  /**
   * Opens when the tween's X is 0 and closes otherwise, over 1 s with a back ease;
   * loadSettings(load) is called when opening starts and again at the end of every toggle tween.
   */
  public void toggleSettings(Tweenable tweenable, final boolean load){
    boolean shown =  tweenable.getX() > 0;
    if (!shown){
      playSound(a.swoshS, 1f);
      a.loadSettings(load);
    }
    Tween.to(tweenable, 0, 1f).target(shown ? 0 : 1).ease(shown ? TweenEquations.easeInBack : TweenEquations.easeOutBack).
        setCallback(new TweenCallback() {
      @Override
      public void onEvent(int type, BaseTween<?> source) {
        a.loadSettings(load);
      }
    }).start(m.tweenManager);
  }

  /**
   * Smaller coin counter for app screens. In a mini-game other than the app loader, it also draws
   * the progress bar, scaling its width by visualMiniGameProgress, and plays the reward animation
   * until it completes.
   */
  public void drawCoins(float x, float y){
    if (app != null && !app.loadingAssets && appLoader.playingGame && app != appLoader){
      b.draw(a.miniGameProgressR, 37 + x, 466 + y);
      b.draw(a.miniGameProgressBarR, x + 56.5f, y + 473.6f, a.w(a.miniGameProgressBarR) * visualMiniGameProgress,
          a.h(a.miniGameProgressBarR));
      miniGameReward.setSize(0.8f);
      miniGameReward.setPosition(169 + x, 491 + y);
      if (!miniGameReward.isComplete()){
        miniGameReward.render(delta);
      }
      coinManager.draw();
    }
    updateVisualCoins();
    m.drawTexture(a.coinBkR, 74 + x, 502 + y);
    drawPots(12+x, 28+x,477+y, 0.35f);

    a.font.getData().setScale(0.32f);
    a.font.setColor(Color.WHITE);
    a.font.draw(b, Integer.toString((int)visualCoins), x - 11, y + 512, 200, 1, false);
  }

  public void drawLargeCoins(float x, float y){
    drawLargeCoins(x, y, 1);
  }

  /**
   * alpha tints the background, the pots and the number; the font shrinks as the count grows: up
   * to 4 digits at 0.43, 5-6 at 0.36, 7 or more at 0.3.
   */
  public void drawLargeCoins(float x, float y, float alpha){
    b.setColor(1, 1, 1, alpha);
    m.drawTexture(a.coinBkMainR, 86+x, 644+y, 0.95f);
    drawPots(85+x, 115+x,600+y, 0.5f);
    b.setColor(Color.WHITE);
    updateVisualCoins();
    String coinString = Integer.toString((int)visualCoins);

    a.font.setColor(1, 1, 1, alpha);
    if (coinString.length() > 6){
      a.font.getData().setScale(0.3f);
      a.font.draw(b, coinString, x + 11, y + 652, 200, 1, false);
    }else if (coinString.length() > 4){
      a.font.getData().setScale(0.36f);
      a.font.draw(b, coinString, x + 11, y + 654, 200, 1, false);
    }else{
      a.font.getData().setScale(0.43f);
      a.font.draw(b, coinString, x + 10, y + 656, 200, 1, false);
    }
    a.font.setColor(Color.WHITE);

    coinManager.draw();
  }

  /**
   * With both boosts on, the XP pot goes at xExp and the gold pot at xGold; the gold pot alone
   * takes the xExp slot, so no gap is left.
   */
  void drawPots(float xExp, float xGold, float yPos, float scale){
    if (doubleXpT > 0){
      m.drawTexture(a.potExpR, xExp, yPos, scale);
      if (doubleCoinsT > 0){
        m.drawTexture(a.potGoldR, xGold, yPos, scale);
      }
    }else if (doubleCoinsT > 0){
      m.drawTexture(a.potGoldR, xExp, yPos, scale);
    }
  }

  /**
   * Moves toward coins at 20*max(|diff|/10, 1) per second and is clamped so it never overshoots;
   * for example, a gap of 1000 gives a factor of 100, or 2000 per second, and any gap under 10
   * moves at 20 per second.
   */
  void updateVisualCoins(){
    float diffFactor = Math.max(Math.abs(visualCoins - coins) / 10, 1);
    if (visualCoins < coins){
      if ((visualCoins+=delta * 20 * diffFactor) > coins){
        visualCoins = coins;
      }
    }else if (visualCoins > coins){
      if ((visualCoins-=delta * 20 * diffFactor) < coins){
        visualCoins = coins;
      }
    }
  }

  public void renderFlyingCoins(){
    renderFlyingCoins(0);
  }
  /**
   * Walks backwards so removeIndex does not skip the next coin; coins advance only when this is
   * called, and a coin is dropped once its alpha or scale reaches 0.
   */
  public void renderFlyingCoins(float yPos){
    for (int i = coinArray.size-1; i >= 0; i--){
      Coin coin = coinArray.get(i);
      coin.update(delta);
      coin.draw(0, yPos);
      if (coin.alpha <= 0 || coin.scale <= 0){
        coinArray.removeIndex(i);
      }
    }
  }

  /**
   * For example, 50 coins with the double-coins boost become 100 coins and 75 XP, and in a
   * mini-game they add 100/600 ≈ 0.167 to the bar, which is capped at 1.
   */
  public void addCoins(int amount){
    amount *= doubleCoinsT > 0 ? 2 : 1;
    coins += amount;
    stats.addExperience(amount*0.75f);
    if (app != null && appLoader.playingGame && !resettingProgressBar){
      if ((miniGameProgress += amount/600f) > 1){
        miniGameProgress = 1;
      }
    }
  }

  /**
   * Adds coins with no doubling, no experience and no progress-bar fill.
   */
  public void onlyAddCoins(int amount){
    coins += amount;
  }

  /**
   * Steps coinF once every 0.04 s, looping over 20 frames every 0.8 s.
   */
  void updateCurrencyVisuals(){
    if ((coinT += delta) >= 0.04f){
      coinT = 0;
      if (++coinF > 19){coinF = 0;}
    }
  }

  /**
   * Runs when a transition reaches its switch point. It clears flying coins, autosaves if the
   * timer allows, and resets the pet, then disposes and loads according to type.
   */
  @Override
  public void transitionDone(int type) {
    coinArray.clear();
    autoSave();
    coinManager.clear();
    if (!postIntroductionActive){
      pet.reset();
    }
    switch (type){
      case MAIN_TO_MAIN:
        pet.onChangedRoom();
        mainRoom.loadMainToMain();
        break;
      case MAIN_TO_APP:
        // appToLoad must already be set; banners follow whether it is in appsWithBanners.
        mainRoom.dispose();
        communicator.showBanners(appHasBanner(appToLoad));
        appToLoad.load();
        break;
      // On return to the main room in portrait, an interstitial is tried, and banners stay hidden
      // if one was shown.
      case APP_TO_MAIN:
        app.dispose();
        app = null;
        a.loadMusic(Songs.THEME);
        m.setOrientation(true);
        mainRoom.load();
        if (m.portrait){
          if (showInterstitial()){
            communicator.showBanners(false);
          }else{
            communicator.showBanners(true);
          }
        }else{//Landscape?
          communicator.showBanners(true);
        }
        break;
      // Banners are set before the old app is disposed; entering the app loader in portrait also
      // tries an interstitial.
      case APP_TO_APP:
        communicator.showBanners(appHasBanner(appToLoad));
        if (app != null){
          app.dispose();
          app = null;
        }
        appToLoad.load();
        if (m.portrait && appToLoad == appLoader){
          showInterstitial();
        }
        break;
    }
  }

  private boolean appHasBanner(AppHandler app){
    return appsWithBanners.contains(app, true);
  }

  /**
   * On API 21 and up, the platform flow runs and the flags are set in onCompletedReviewPrompt; on
   * older devices the flags are set at once and the in-game prompt is shown until updateRatePrompt
   * closes it.
   */
  private void showReviewPrompt() {
    if (communicator.getAPI() >= 21){ //Lollipop?
      communicator.askForReview();
    }else{ //Show old rate prompt.
      rated = true;
      if (ratePromptForTwoHours){
        twoHoursRated = true;
      }
      showOldRatePrompt = true;
      a.loadRatePrompt(true);
    }
  }

  void autoSave(){
    // && binds tighter than ||, so saving is skipped when the closet is either the current app or
    // the one being loaded.
    if (app != null && app == closet || appToLoad != null && appToLoad == closet){
      //Don't auto save when in or entering the closet.
    }else{
      if (autoSaveTimer <= 0){
        save(false);
        prefs.flush();
        autoSaveTimer = 30;
      }
    }
  }

  public boolean menuWindowOpen(){
    return settingsTween.getX() > 0;
  }

  /**
   * Only the sticker and card tags have handlers; other tags do nothing.
   */
  public void onCompletedVideoAd(int adTag) {
    switch (adTag){
      case RewardedAdType.STICKERS:
        appLoader.stickers.onCompletedVideoAd();
        break;
      case RewardedAdType.CARDS:
        appLoader.cards.onCompletedVideoAd();
        break;
    }
  }

  /**
   * The drawn bar catches up at 0.3 per second, about 3.3 s from empty to full. When both values
   * reach 1, a reward is created, which zeroes miniGameProgress. The else branch then drains the
   * drawn bar at 1 per second once the reward animation completes, and then lets coins fill it
   * again.
   */
  private void updateMiniGameRewards(){
    if (miniGameProgress > visualMiniGameProgress){
      if ((visualMiniGameProgress+=delta * 0.3f) >miniGameProgress){
        visualMiniGameProgress = miniGameProgress;
      }
      if (visualMiniGameProgress >= 1 && miniGameProgress >= 1){
        visualMiniGameProgress = 1;
        createMiniGameReward();
      }
    }else{//Other wise reset progress bar.
      if (miniGameReward.isComplete() && resettingProgressBar && (visualMiniGameProgress-=delta) < 0){
        visualMiniGameProgress = 0;
        resettingProgressBar = false;
      }
    }
  }

  private void createMiniGameReward(){
    miniGameProgress = 0;
    resettingProgressBar = true; //Stops coins from filling the bar while it resets.

    // There is a 70% chance of coins (0); otherwise cards (1) or stickers (2), 15% each.
    int reward = MathUtils.randomBoolean(0.7f) ? 0 : MathUtils.random(1, 2);
    // A card or sticker reward is rerolled uniformly over 0..2 while its collection cannot take
    // more; coins are always allowed. The coins themselves arrive through the spawn_coins
    // animation event.
    while (!appLoader.cards.canObtainMoreCards() && reward == 1 || !appLoader.stickers.canObtainMoreStickers() && reward == 2){
      reward = MathUtils.random(2);
    }

    miniGameReward.reset();
    switch (reward){
      case 0:
        miniGameReward.setAnimation("win_coin", false);
        break;
      case 1:
        miniGameReward.setAnimation("win_cards", false);
        appLoader.cards.cardsAvailable ++;
        break;
      case 2:
        miniGameReward.setAnimation("win_stickers", false);
        appLoader.stickers.stickersAvailable ++;
        break;
    }
  }

  /**
   * Toggles the room shop and stats together, only when neither is mid-tween, so the two stay in
   * step.
   */
  public void openShop(){
    if (!roomShop.tweenActive && !stats.tweenActive){
      roomShop.toggle();
      stats.toggle();
    }
  }

  /**
   * Applies the minutes since the lastTimePlayed stamp written by save, clamped at 0 as in
   * postConstruct; the farm gets seconds, and only while it is the active app.
   */
  public void timeElapsedSincePause() {
    int elapsedMinutes = (int)(System.currentTimeMillis() / 60000-prefs.getLong("lastTimePlayed", System.currentTimeMillis()/60000));
    if (elapsedMinutes < 0){
      elapsedMinutes = 0;
    }
    Main.out("Elapse time: " + elapsedMinutes);
    if (app == appLoader.farm){
      appLoader.farm.elapseTime(elapsedMinutes * 60);
    }
    stats.elapseTime(elapsedMinutes);
    appLoader.elapseTime(elapsedMinutes);
    pet.elapseTime(elapsedMinutes);
    mainRoom.workoutRoom.elapseTime(elapsedMinutes);
    mainRoom.gameRoom.elapseTime(elapsedMinutes);
    mainRoom.chest.elapseTime(elapsedMinutes * 60);
  }

  /**
   * Banners come back only in the main room with the in-app shop closed.
   */
  public void OnInterstitialClosed() {
    if (app == null && !m.inAppShop.active){
      communicator.showBanners(true);
    }
  }
}
