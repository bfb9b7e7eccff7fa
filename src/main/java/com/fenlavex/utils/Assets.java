/*
 * Loads and holds the game's textures, atlas regions, font, sounds, Spine skeleton data and music,
 * and draws the loading screen while they load. The constructor loads only the loading-screen art,
 * synchronously. The first drawLoading call runs postInitialize, which queues everything else on
 * AssetManagers. Each update then draws the loading screen and polls the managers, and once they
 * finish, createTextures copies the assets into the public fields and sets done. Music goes
 * through its own manager: loadMusic queues a song, updateMusicManager starts it, and the
 * completion listener picks the next song from the active list.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.DynamicSkeletonJson;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.fenlavex.moy7.Bathroom;
import com.fenlavex.moy7.Bedroom;
import com.fenlavex.moy7.GameRoom;
import com.fenlavex.moy7.Kitchen;
import com.fenlavex.moy7.Main;
import com.fenlavex.moy7.WorkoutRoom;
import com.fenlavex.utils.shop.Prices;

import java.util.Arrays;

public class Assets {

    /**
     * Becomes true only after createTextures has run, so the asset fields below are null until
     * then.
     */
    public boolean done;

    Main main;
    SpriteBatch batch;
    public BitmapFont font;
    public Texture fontT;
    public Texture whiteT, blackT, statBarT, menuWindowT, ratePromptT;
    public TextureRegion whiteR, blackR;
    public TextureRegion bubbleR, arrowRightR, arrowLeftR, settingsOnR, settingsOffR, button_returnR, button_menuR, button_shopR,
			button_shop_iapR, button_exitR, button_settingsR, button_restartR, moveLeftR, moveRightR, moveUpR, moveDownR,
			waterDropR, stat_redR, stat_frameR, stat_whiteR, heartR, googlyEyeR, googlyPupilR, statsParticleR,
			potGoldR, potExpR, plusR, clockR, cloudR, fridgePriceR, plateR, loading_shadowR, loading_gearR, loading_barR,
			loading_bkR, coinBkMainR, coinBkR, shopPurchaseBkR, shopCoinR, shopEquippedR, shopUnequippedR, shopLockedR,
			shopLockR, miniGameProgressR, miniGameProgressBarR, lvl_bkR, lvl_midR, lvl_topR, lvl_fillR, scoreR,
			menuWindowR, ratePromptR;
	public TextureRegion[] menuButtonR = new TextureRegion[5];
	public TextureRegion[] coinR = new TextureRegion[23];
	public TextureRegion[] statR = new TextureRegion[5];
	public TextureRegion[] flyR = new TextureRegion[2];
    /**
     * Sized by Prices.FOOD so there is one region per food entry, filled from the regions "food0",
     * "food1" and so on.
     */
    public TextureRegion[] basketFoodR = new TextureRegion[Prices.FOOD.length];
    public TextureRegion[] pastryR = new TextureRegion[10];
    public TextureRegion[] shopKitchenR = new TextureRegion[Kitchen.Interior.length];
    public TextureRegion[] shopBathroomR = new TextureRegion[Bathroom.Interior.length];
    public TextureRegion[] shopBedroomR = new TextureRegion[Bedroom.Interior.length];
    public TextureRegion[] shopGameroomR = new TextureRegion[GameRoom.Interior.length];
    public TextureRegion[] shopWorkoutRoomR = new TextureRegion[WorkoutRoom.Interior.length];
    public TextureRegion[] clockPartR = new TextureRegion[3];
    /**
     * Holds references to the five room arrays, in the order kitchen, bathroom, bedroom, game
     * room, workout room, so filling those arrays also fills these rows.
     */
    public TextureRegion[][] mainRoomShopR = { shopKitchenR, shopBathroomR, shopBedroomR, shopGameroomR, shopWorkoutRoomR, };
    /**
     * Shares the same arrays as basketFoodR and pastryR, so loadArray on those fills these rows as
     * well.
     */
    public TextureRegion[][] foodR = { basketFoodR, pastryR, };
    public Sound coinS, fallS, ouchS, level_upS, level_up_growS, level_up_popS, rimS, basketball_netS, stickers_normalS,
            slideS, openDoorS, lightSwitchS, softPressS, hardPressS, openGiftS, purchaseS, swoshS, blow_bubblesS, pokeS,
            mini_pet_popS, mini_pet_singS, mini_pet_wieS, mini_pet_wowS, sleep_idleS, blowS, food_refuseS, blinkingS,
            land_indoorS, land_outdoorS, fartS;
    public Sound[] basketS = new Sound[3];
    public Sound[] boingS = new Sound[4];
	public Sound[] jumpS = new Sound[3];
	/**
	 * Filled from pet_sounds/sound0.mp3 through sound26.mp3; the array length drives both the
	 * queuing loop and the fetching loop.
	 */
	public Sound[] petS = new Sound[27];
    public SkeletonData gameRewardD, petD;
    /**
     * Kept after parsing so that getMap can read attachment layout from the same pet skeleton
     * JSON.
     */
    public JsonValue petJsonRoot;
    public TextureRegion petShadowR;

    /**
     * Stays null unless main.introduction was true when postInitialize ran; update and drawLoading
     * treat null as nothing to wait for.
     */
    public AssetManager introManager;
    /**
     * manager holds every main asset, while musicManager holds only the current song and is
     * cleared before each new one.
     */
    AssetManager manager, musicManager;
    public Music music;
    public Music.OnCompletionListener onMusicCompletedListener;

    //Loading
    TextureAtlas loadingA, items;
    public Texture loadingTitleT;
    public TextureRegion loadingBackgroundR, loadingZR;

    //Corresponds to music file index
    int[] activeSongs;
    /**
     * True from the moment loadMusic queues a song until updateMusicManager finishes or fails;
     * while it is set, further loadMusic calls are ignored.
     */
    boolean loadingMusic;
    /**
     * -1 means no song has been chosen yet, so the first random pick never has to avoid a previous
     * index.
     */
    int songIndex = -1;

    /**
     * Makes sure postInitialize runs once, and only after the first loading frame has been drawn.
     */
    private boolean initialized;

    /**
     * Only the loading-screen atlas and title texture are loaded here, synchronously, because
     * drawLoading needs them before any AssetManager exists.
     */
    public Assets(Main main) {
        onMusicCompletedListener = new Music.OnCompletionListener() {
            @Override
            public void onCompletion(Music music) {
                // postRunnable moves the reload onto the rendering thread, where AssetManager and
                // the music fields are otherwise used.
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // Only playlists with more than one entry move on to another song; a
                        // single-song list is not reloaded here.
                        if (activeSongs.length > 1) {
                            loadMusic(activeSongs);
                        }
                    }
                });
            }
        };

        this.main = main;
        // The batch is shared with main, so all drawing here must keep the begin and end pairing
        // main expects.
        batch = main.b;

        //Loading
        loadingA = new TextureAtlas("loading/items.atlas");
        loadingBackgroundR = loadingA.findRegion("background");
        loadingZR = loadingA.findRegion("z");
        loadingTitleT = new Texture("loading/title.png");
        loadingTitleT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Creates both managers and queues every asset. Nothing is loaded yet: loading happens over
     * later frames through update, and the manager.get calls in createTextures rely on that having
     * finished.
     */
    void postInitialize() {
        initialized = true;

        manager = new AssetManager();
        musicManager = new AssetManager();

        // The introduction assets are queued on their own manager, and only when main starts in
        // introduction mode.
        if (main.introduction) {
            loadIntroduction();
        }

        manager.load("font.png", Texture.class);
        manager.load("extra/white.png", Texture.class);
        manager.load("extra/black.png", Texture.class);
        manager.load("extra/statBar.png", Texture.class);
        manager.load("extra/game_reward/skeleton.atlas", TextureAtlas.class);
        manager.load("items.atlas", TextureAtlas.class);
        manager.load("pet/skeleton.atlas", TextureAtlas.class);

        loadSounds();
    }

    /**
     * Queues the introduction atlas, sky texture and tractor music, plus 23 effects named sfx0.mp3
     * to sfx22.mp3; the count is fixed here rather than taken from an array.
     */
    private void loadIntroduction() {
        //Introduction
        introManager = new AssetManager();
        introManager.load("rooms/intro/skeleton.atlas", TextureAtlas.class);
        introManager.load("rooms/intro/sky.png", Texture.class);
        introManager.load("rooms/intro/sfx/tractor.mp3", Music.class);

        for (int i = 0; i < 23; i++) {
            introManager.load("rooms/intro/sfx/sfx" + i + ".mp3", Sound.class);
        }
    }

    /**
     * Every path queued here must match a manager.get call in createSounds exactly, because
     * AssetManager.get throws for a file that was never queued.
     */
    private void loadSounds() {
        manager.load("sounds4/rim.mp3", Sound.class);
        manager.load("sounds4/basketball_net.mp3", Sound.class);
        for (int i = 0; i < basketS.length; i++) {
            manager.load("sounds4/basket" + i + ".mp3", Sound.class);
        }

        for (int i = 0; i < boingS.length; i++) {
            manager.load("sounds4/boing" + i + ".mp3", Sound.class);
        }
        // pop.mp3 is later bound to level_up_popS.
        manager.load("sounds/pop.mp3", Sound.class);
        manager.load("sounds/levelUp.mp3", Sound.class);
        manager.load("sounds/levelUp_grow.mp3", Sound.class);
        manager.load("sounds/ouch.mp3", Sound.class);
        manager.load("sounds/fall.mp3", Sound.class);
        manager.load("sounds/coin.mp3", Sound.class);
        manager.load("sounds/stickers_normal.mp3", Sound.class);
        manager.load("sounds/slide.mp3", Sound.class);
        manager.load("sounds/openDoor.mp3", Sound.class);
        manager.load("sounds5/lightSwitch.mp3", Sound.class);
        // menuButton.mp3 becomes softPressS and menuButton1.mp3 becomes hardPressS.
        manager.load("sounds5/menuButton.mp3", Sound.class);
        manager.load("sounds5/menuButton1.mp3", Sound.class);
        manager.load("sounds5/openGift.mp3", Sound.class);
        manager.load("sounds5/purchase.mp3", Sound.class);
        manager.load("sounds5/swosh.mp3", Sound.class);

        //mini pet
        manager.load("mini_pet/blow_bubbles.mp3", Sound.class);
        manager.load("mini_pet/poke.mp3", Sound.class);
        manager.load("mini_pet/pop.mp3", Sound.class);
        manager.load("mini_pet/sing.mp3", Sound.class);
        manager.load("mini_pet/wie.mp3", Sound.class);
        manager.load("mini_pet/wow.mp3", Sound.class);

        //pet
        manager.load("pet_sounds/sleep_idle.mp3", Sound.class);
        manager.load("pet_sounds/blow.mp3", Sound.class);
        manager.load("pet_sounds/food_refuse.mp3", Sound.class);
        manager.load("pet_sounds/blinking.mp3", Sound.class);
        manager.load("pet_sounds/land_indoor.mp3", Sound.class);
        manager.load("pet_sounds/land_outdoor.mp3", Sound.class);

        //pet random sounds
        manager.load("pet_sounds/fart.mp3", Sound.class);
        for (int i = 0; i < jumpS.length; i++) {
            manager.load("pet_sounds/jump" + i + ".mp3", Sound.class);
        }

        for (int i = 0; i < petS.length; i++) {
            manager.load("pet_sounds/sound" + i + ".mp3", Sound.class);
        }
    }

    /**
     * Called every frame. It always draws the loading screen and then drives loading one step at a
     * time.
     */
    public void update() {
        drawLoading();
        if (manager == null) return;

        // The intro manager is polled first. Because of the && short-circuit, manager.update is
        // not called until the introduction assets have finished.
        boolean introductionFinished = introManager == null || introManager.update();
        // The !done check keeps createTextures to a single run, even though update keeps polling
        // afterwards.
        if (introductionFinished && manager.update() && !done) {
            createTextures();
            done = true;
        }
    }

    /**
     * Starts at 0, so a sparkle spawns on the very first loading frame.
     */
    float sparkleTimer;
    Array<LoadingSparkle> sparkles = new Array<LoadingSparkle>();

    /**
     * A loading-screen particle drawn with loadingZR that rises, sways sideways and fades in,
     * holds, then fades out.
     */
    class LoadingSparkle {
        float deg, posX, posY, alpha;
        float size;

        LoadingSparkle(float posX, float posY) {
            this.posX = posX;
            this.posY = posY;
            // Alpha counts down from 3 at 0.7 per second. From 3 to 2 the drawn opacity is 3 -
            // alpha, so it fades in; from 2 to 1 it is clamped at 1; below 1 it fades out. Each
            // stage lasts about 1.43 seconds.
            alpha = 3;
            // A random size from 0.5 to 0.7 scales the rise speed, the sway speed, the sway width
            // and the drawn size together.
            size = MathUtils.random(0.5f, 0.7f);
        }

        void render(float delta) {
            // The sway angle advances 80 * size degrees per second, and render turns it into a
            // horizontal offset of up to 80 * size pixels through sinDeg.
            deg += delta * 80 * size;
            posY += delta * 40 * size;

            alpha -= 0.7f * delta;
            // For example, alpha 2.65 draws at opacity 0.35, alpha 1.5 draws at opacity 1, and
            // alpha 0.4 draws at opacity 0.4.
            batch.setColor(1, 1,1, MathUtils.clamp(alpha > 2 ? 3 - alpha : alpha, 0, 1));
            main.drawTexture(loadingZR, posX + 80 * MathUtils.sinDeg(deg) * size, posY, false, false, size, 0);
            // Resets the tint so later batch draws are not faded.
            batch.setColor(Color.WHITE);
        }
    }

	void drawLoading() {
        batch.begin();
        // The background is drawn with blending off because it covers the whole screen, then
        // blending is turned back on for the sparkles and title.
        batch.disableBlending();
        batch.draw(loadingBackgroundR, 0, 0);
        batch.enableBlending();
        float delta = Gdx.graphics.getDeltaTime();

        //Sparkles
        sparkleTimer -= delta;
        if (sparkleTimer <= 0) {
            sparkles.add(new LoadingSparkle(290, 460));
            // The int overload of MathUtils.random returns 2 or 3, so sparkles spawn every 2 or 3
            // whole seconds.
            sparkleTimer = MathUtils.random(2, 3);
        }
        for (LoadingSparkle s : sparkles) s.render(delta);

        // The full title is first drawn in black as the empty bar, then the white pass at the end
        // draws only the loaded part over it.
        batch.setColor(Color.BLACK);
        batch.draw(loadingTitleT, 43, 15);
        batch.setColor(Color.WHITE);

        //Progress bar
        int width = loadingTitleT.getWidth();
        int height = loadingTitleT.getHeight();

        float progress = 0;
        if (manager != null) {
            progress = manager.getProgress();
            // With the introduction, the bar shows the mean of both managers; for example, intro
            // at 1.0 and main at 0.5 gives 0.75.
            if (introManager != null) progress = (manager.getProgress() + introManager.getProgress()) / 2f;
        }
        // Draws only the left width * progress source pixels of the title; if the title were 400
        // pixels wide, progress 0.25 would draw 100 pixels in white.
        batch.draw(loadingTitleT, 43, 15, 0, 0, (int) (width * progress), height);
        batch.end();

        // postInitialize runs at the end of the first frame, so the loading screen is already on
        // screen before any assets are queued.
        if (!initialized) postInitialize();
    }

	/**
	 * Runs once, after both managers report completion, and moves the loaded assets from manager
	 * into the public fields.
	 */
	void createTextures() {
        fontT = manager.get("font.png", Texture.class);
        fontT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The font glyphs are taken from a 512 by 512 region at the top-left of font.png, which is
        // paired with the glyph layout in font.fnt.
        TextureRegion fontR = new TextureRegion(fontT, 512, 512);
        font = new BitmapFont(Gdx.files.internal("font.fnt"), fontR, false);
        // Markup lets text drawn with this font carry inline colour tags.
        font.getData().markupEnabled = true;

        whiteT = manager.get("extra/white.png", Texture.class);
        // A 2 by 2 region of the plain white texture, so callers can stretch it to draw solid
        // rectangles.
        whiteR = new TextureRegion(whiteT, 2, 2);
        blackT = manager.get("extra/black.png", Texture.class);
    	blackR = new TextureRegion(blackT, 2, 2);
        statBarT = manager.get("extra/statBar.png", Texture.class);
        statBarT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        items = manager.get("items.atlas", TextureAtlas.class);
        button_shopR = items.findRegion("button_shop");
        moveRightR = items.findRegion("moveRight");
        moveLeftR = items.findRegion("moveLeft");
        moveUpR = items.findRegion("moveUp");
        moveDownR = items.findRegion("moveDown");
        bubbleR = items.findRegion("bubble");
        arrowLeftR = items.findRegion("arrowLeft");
        arrowRightR = items.findRegion("arrowRight");
        waterDropR = items.findRegion("waterDrop");
        stat_redR = items.findRegion("stat_red");
        stat_frameR = items.findRegion("stat_frame");
        stat_whiteR = items.findRegion("stat_white");

        googlyEyeR = items.findRegion("googlyEye");
        googlyPupilR = items.findRegion("googlyPupil");

        statsParticleR = items.findRegion("statsParticle");
        potExpR = items.findRegion("potExp");
        potGoldR = items.findRegion("potGold");
        plusR = items.findRegion("plus");
        button_restartR = items.findRegion("button_restart");
        cloudR = items.findRegion("cloud");
        fridgePriceR = items.findRegion("fridgePrice");
        plateR = items.findRegion("plate");
        loading_gearR = items.findRegion("loading_gear");
        loading_shadowR = items.findRegion("loading_shadow");
        loading_barR = items.findRegion("loading_bar");
        loading_bkR = items.findRegion("loading_bk");
        coinBkMainR = items.findRegion("coinBkMain");
        coinBkR = items.findRegion("coinBk");
        shopPurchaseBkR = items.findRegion("shopPurchaseBk");
        shopCoinR = items.findRegion("shopCoin");
        shopEquippedR = items.findRegion("shopEquipped");
        shopUnequippedR = items.findRegion("shopUnequipped");
        shopLockedR = items.findRegion("shopLocked");
        shopLockR = items.findRegion("shopLock");
        miniGameProgressR = items.findRegion("miniGameProgress");
        miniGameProgressBarR = items.findRegion("miniGameProgressBar");
        lvl_bkR = items.findRegion("lvl_bk");
        lvl_fillR = items.findRegion("lvl_fill");
        lvl_midR = items.findRegion("lvl_mid");
        lvl_topR = items.findRegion("lvl_top");

        scoreR = items.findRegion("score");
        clockR = items.findRegion("clock");
        heartR = items.findRegion("heart");

        settingsOffR = items.findRegion("settingsOff");
        settingsOnR = items.findRegion("settingsOn");
        button_returnR = items.findRegion("button_return");
        button_menuR = items.findRegion("button_menu");
        button_exitR = items.findRegion("button_exit");
        button_settingsR = items.findRegion("button_settings");
        button_shop_iapR = items.findRegion("button_shop_iap");

        // Each loadArray call fills its array from numbered regions, so the atlas must contain
        // names from 0 up to the array length minus 1.
        loadArray(statR, "stat");
        loadArray(coinR, "coin");
        loadArray(flyR, "fly");
        loadArray(menuButtonR, "menuButton");

        loadArray(shopKitchenR, "shopKitchen");
        loadArray(shopBathroomR, "shopBathroom");
        loadArray(shopBedroomR, "shopBedroom");
        loadArray(shopGameroomR, "shopGameroom");
        loadArray(shopWorkoutRoomR, "shopWorkoutRoom");

        loadArray(basketFoodR, "food");
        loadArray(pastryR, "pastry");
        loadArray(clockPartR, "clockPart");

        // Reads extra/game_reward/skeleton.json at scale 1 against its already loaded atlas.
        gameRewardD = createSkeletonData(manager.get("extra/game_reward/skeleton.atlas", TextureAtlas.class), "extra/game_reward");

        FileHandle handle = Gdx.files.internal("pet/skeleton.json");
        // The pet JSON is parsed once here and then used both for petD and, through petJsonRoot,
        // for createRegionAttachment.
        petJsonRoot = new JsonReader().parse(handle);
        TextureAtlas atlas = manager.get("pet/skeleton.atlas", TextureAtlas.class);
        DynamicSkeletonJson skeletonJson = new DynamicSkeletonJson(atlas, new String[]{"Shirt", "Hat", "Glasses", "Jumpsuit", "Eyelashes", "Beard", "Pupil_Left", "Pupil_Right", "Hat_under_eyes"});
        // The skeleton data is named after the file without its extension.
        petD = skeletonJson.readSkeletonData(petJsonRoot, handle.nameWithoutExtension());
        petShadowR = atlas.findRegion("images/moy/body/shadow0");

        // Sounds are fetched last, after all textures and skeletons are in place.
        createSounds();
    }

    /**
     * Fetches each sound queued by loadSounds into its field; a path with no matching load call
     * throws here.
     */
    private void createSounds() {
        coinS = manager.get("sounds/coin.mp3", Sound.class);
        fallS = manager.get("sounds/fall.mp3", Sound.class);
        ouchS = manager.get("sounds/ouch.mp3", Sound.class);
        rimS = manager.get("sounds4/rim.mp3", Sound.class);
        basketball_netS = manager.get("sounds4/basketball_net.mp3", Sound.class);
        for (int i = 0; i < basketS.length; i++) {
            basketS[i] = manager.get("sounds4/basket" + i + ".mp3", Sound.class);
        }
        for (int i = 0; i < boingS.length; i++) {
            boingS[i] = manager.get("sounds4/boing" + i + ".mp3", Sound.class);
        }
        level_up_popS = manager.get("sounds/pop.mp3", Sound.class);
        level_upS = manager.get("sounds/levelUp.mp3", Sound.class);
        level_up_growS = manager.get("sounds/levelUp_grow.mp3", Sound.class);
        stickers_normalS = manager.get("sounds/stickers_normal.mp3", Sound.class);
        slideS = manager.get("sounds/slide.mp3", Sound.class);
        openDoorS = manager.get("sounds/openDoor.mp3", Sound.class);
        lightSwitchS = manager.get("sounds5/lightSwitch.mp3", Sound.class);
        softPressS = manager.get("sounds5/menuButton.mp3", Sound.class);
        hardPressS = manager.get("sounds5/menuButton1.mp3", Sound.class);
        openGiftS = manager.get("sounds5/openGift.mp3", Sound.class);
        purchaseS = manager.get("sounds5/purchase.mp3", Sound.class);
        swoshS = manager.get("sounds5/swosh.mp3", Sound.class);

        //Mini Pet Sounds
        blow_bubblesS = manager.get("mini_pet/blow_bubbles.mp3", Sound.class);
        pokeS = manager.get("mini_pet/poke.mp3", Sound.class);
        mini_pet_popS = manager.get("mini_pet/pop.mp3", Sound.class);
        mini_pet_singS = manager.get("mini_pet/sing.mp3", Sound.class);
        mini_pet_wieS = manager.get("mini_pet/wie.mp3", Sound.class);
        mini_pet_wowS = manager.get("mini_pet/wow.mp3", Sound.class);

        //pet
        sleep_idleS = manager.get("pet_sounds/sleep_idle.mp3", Sound.class);
        blowS = manager.get("pet_sounds/blow.mp3", Sound.class);
        food_refuseS = manager.get("pet_sounds/food_refuse.mp3", Sound.class);
        blinkingS = manager.get("pet_sounds/blinking.mp3", Sound.class);
        land_indoorS = manager.get("pet_sounds/land_indoor.mp3", Sound.class);
        land_outdoorS = manager.get("pet_sounds/land_outdoor.mp3", Sound.class);
        fartS = manager.get("pet_sounds/fart.mp3", Sound.class);

        for (int i = 0; i < petS.length; i++) {
            petS[i] = manager.get("pet_sounds/sound" + i + ".mp3", Sound.class);
        }
        for (int i = 0; i < jumpS.length; i++) {
            jumpS[i] = manager.get("pet_sounds/jump" + i + ".mp3", Sound.class);
        }
    }

    /**
     * The scale set here multiplies the positions and sizes that SkeletonJson reads from
     * directory/skeleton.json.
     */
    public SkeletonData createSkeletonData(TextureAtlas atlas, String directory, float scale) {
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(scale);
        return json.readSkeletonData(Gdx.files.internal(directory + "/skeleton.json"));
    }

    //For non dynamic
    public SkeletonData createSkeletonData(TextureAtlas atlas, String directory) {
        return createSkeletonData(atlas, directory, 1);
    }

    /**
     * Polled each frame while a song is loading. When the load finishes, the song is fetched,
     * given the completion listener, set to volume 0, and played unless the introduction is
     * running.
     */
    public void updateMusicManager() {
	    if (!loadingMusic) return;

        try {
            if (musicManager.update()) {
                loadingMusic = false;
                music = musicManager.get("music/music" + songIndex + ".mp3", Music.class);
                music.setOnCompletionListener(onMusicCompletedListener);
                music.setVolume(0);
                if (!main.introduction) music.play();
            }
        } catch (Exception e) {
            loadingMusic = false;
        }
    }

    /**
     * Takes either one song index or a playlist of indices into music/musicN.mp3 and starts
     * loading a new song.
     */
    public void loadMusic(int... song) {
        // Does nothing when no index is given, when music is off in main.g, or while another song
        // is still loading.
        if (song.length > 0 && main.g.musicOn && !loadingMusic) {
            // A single song equal to the current list is skipped; playlists are not compared, so
            // they always load a new song.
            if (song.length == 1 && Arrays.equals(song, activeSongs)) return;
            activeSongs = song;

            int newSongIndex = song.length <= 1 ? song[0] : -1;

            //Prevent the same index from being played twice in a row
            while (song.length > 1) {
                newSongIndex = song[MathUtils.random(song.length - 1)];
                if (newSongIndex != songIndex) break;
            }

            // Clearing the manager unloads and disposes the previous song before the new one is
            // queued.
            musicManager.clear();
            music = null;
            songIndex = newSongIndex;
            musicManager.load("music/music" + newSongIndex + ".mp3", Music.class);
            loadingMusic = true;
        }
    }

	/**
	 * Fills list[i] with the region name + i; for example, coinR gets coin0 through coin22.
	 * findRegion returns null for a name missing from the atlas.
	 */
	void loadArray(TextureRegion[] list, String name) {
		for (int i = 0; i < list.length; i++) list[i] = items.findRegion(name + i);
	}

	/**
	 * Returns the region's pixel width as a float.
	 */
	public float w(TextureRegion region) {
        return region.getRegionWidth();
    }

    public float h(TextureRegion region) {
        return region.getRegionHeight();
    }

    /**
     * Has the same result as w.
     */
    public float regionWidth(TextureRegion region) {
        return w(region);
    }

    public float regionHeight(TextureRegion region) {
        return h(region);
    }

    /**
     * Disposes every asset held by the main and music managers, which invalidates the fields that
     * point to them.
     */
    public void dispose() {
        manager.dispose();
        musicManager.dispose();
    }

    /**
     * After this, drawLoading can no longer be called, because the atlas and title it draws are
     * disposed.
     */
    public void disposeLoading() {
        loadingA.dispose();
        loadingTitleT.dispose();
    }

    /**
     * Passing true creates a new texture each time, and passing false disposes the last one, so
     * calls must alternate and start with true.
     */
    public void loadRatePrompt(boolean load) {
        if (load) {
            ratePromptT = new Texture("extra/rate_prompt.png");
            ratePromptT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            ratePromptR = new TextureRegion(ratePromptT);
        } else {
            ratePromptT.dispose();
        }
    }

    /**
     * Follows the same pairing rule as loadRatePrompt, applied to the settings window texture.
     */
    public void loadSettings(boolean load) {
        if (load) {
            menuWindowT = new Texture("extra/settings.png");
            menuWindowT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            menuWindowR = new TextureRegion(menuWindowT);
        } else {
            menuWindowT.dispose();
        }
    }

    /**
     * Builds an attachment for a region, placed by the matching entry in the pet skeleton JSON's
     * default skin at scale 1. getMap returns null when nothing matches, so the slot and
     * attachment names must exist there.
     */
    public Attachment createRegionAttachment(TextureRegion region, String slotName, String attachmentName) {
        RegionAttachment regionAttachment = new RegionAttachment(attachmentName);
        regionAttachment.setRegion(region);
        return createAttachment(getMap(slotName, attachmentName), regionAttachment, 1);
    }

    /**
     * Walks the skins list to the one named default, then its slot entries to slotName, then that
     * slot's attachments to attachmentName, and returns the first match.
     */
    private JsonValue getMap(String slotName, String attachmentName) {
        JsonValue skinMap = petJsonRoot.getChild("skins");
        while(skinMap != null) {
            if (skinMap.getString("name").equals("default")) {
                JsonValue attachmentsMap = skinMap.getChild("attachments");
                while (attachmentsMap != null) {
                    if (attachmentsMap.name.equals(slotName)) {
                        JsonValue attachmentMap = attachmentsMap.child;
                        while (attachmentMap != null) {
                            if (attachmentMap.name.equals(attachmentName)) {
                                return attachmentMap;
                            }
                            attachmentMap = attachmentMap.next;
                        }
                    }
                    attachmentsMap = attachmentsMap.next;
                }
            }
            skinMap = skinMap.next;
        }
        return null;
    }

    /**
     * Copies x, y, scale, rotation, width, height and colour from the JSON entry. Position and
     * size are multiplied by scale, while scale factors and rotation are not.
     */
    private Attachment createAttachment(JsonValue map, RegionAttachment regionAttachment, float scale) {
        regionAttachment.setX(map.getFloat("x", 0) * scale);
        regionAttachment.setY(map.getFloat("y", 0) * scale);
        regionAttachment.setScaleX(map.getFloat("scaleX", 1));
        regionAttachment.setScaleY(map.getFloat("scaleY", 1));
        regionAttachment.setRotation(map.getFloat("rotation", 0));
        // width and height are read without defaults, so an entry missing either one makes
        // getFloat throw.
        regionAttachment.setWidth(map.getFloat("width") * scale);
        regionAttachment.setHeight(map.getFloat("height") * scale);
        String color = map.getString("color", null);
        // The colour string is parsed as hex by Color.valueOf and tints the attachment.
        if (color != null) regionAttachment.getColor().set(Color.valueOf(color));
        // Recomputes the attachment's vertex offsets from the values set above, so it must come
        // after all of them.
        regionAttachment.updateOffset();

        return regionAttachment;
    }
}
