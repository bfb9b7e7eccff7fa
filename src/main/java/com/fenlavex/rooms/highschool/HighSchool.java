/*
 * A scrolling landscape room where the player's pet walks, double-jumps, rides a cannon along an
 * arc of coins, carries a bucket to catch falling drops for coins, and swaps its movement buttons
 * for a chat bar. load() queues assets; update() then only polls updateAssets() until loading
 * finishes, and onAssetsLoaded() builds the cannon and turns on movement input. After that, each
 * update() advances the timers, drops, disco ball, physics and the context button, and draw()
 * paints the world through the follow camera and then the UI in fixed 800x480 coordinates. The pet
 * hitbox `bounds` and the frame time `delta` are shared state: coins, drops, the bucket, the
 * camera and the inner classes all read them.
 */
package com.fenlavex.rooms.highschool;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Pet;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Iterator;

/**
 * Room screen driven by the parent's update/draw/load/leave/dispose calls; the one-letter members
 * b, m, a and g used throughout come from the parent.
 */
public class HighSchool extends AppHandler {

    /**
     * MIN_X and MAX_X bound the camera, and MAX_X also caps rightward walking. The pet's centre
     * must lie strictly between BUCKET_MIN_X and BUCKET_MAX_X to pick up the bucket.
     */
    static final int MUSIC = 5, MIN_X = -962, MAX_X = 3274, BUCKET_MIN_X = 3047, BUCKET_MAX_X = 3159;
    /**
     * Speeds are units per second, and GRAVITY is taken off velY per 1/60 s. GROUND is the floor's
     * y. BUCKET_BOOST speeds up both walking and the pet's animation while the bucket is carried.
     * TWEEN_DST is the value of a fully shown tween, and each half of a chat toggle lasts
     * TWEEN_DURATION.
     */
    static final float RUN_SPEED = 260, JUMP_FORCE = 550, GRAVITY = 25, GROUND = 170, PET_SCALE = 0.9f,
            BUCKET_OFFSET = 80, BUCKET_BOOST = 1.6f, TWEEN_DST = 145, TWEEN_DURATION = 0.3f;
    /**
     * File suffixes of the four arrow sounds; index i of this array loads into symbolSound[i].
     */
    static final String[] arrowSound = {"l", "d", "u", "r"};
    protected static final String folder = "rooms/highschool";
    TextureRegion exitR, interactR, cannonR, targetR, bathroomR, ballR, pvpRandomR, pvpFriendR, pvpConnectR, pvpDisconnectR,
           wallFrontR, globeR, pvpChatR, pvpMoveR, magnifyGlassR, chatBubbleR, chatBarR, pvpArrowR, ropeR, windowR,
            danceMachineR, lockersR, hoopR, logoR, powerbarR, kitchenR, dropR, drumsR, trumpetR, danceLineR,
            powerbarBackR, powerbarFrontR, balloonsR, stageR, banjoR, tabActiveR, tabR, discoBallR, discoGlareR, discoTetherR, bucketR;
    TextureRegion[] flagR = new TextureRegion[14], textR = new TextureRegion[8], symbolR = new TextureRegion[14], subjectR = new TextureRegion[5],
    emojiR = new TextureRegion[10], chatCatR = new TextureRegion[5], danceArrowR = new TextureRegion[4], cupcakeR = new TextureRegion[3];
    /**
     * Chat categories by index: chatCategory 0 picks emojis, 1 subjects, 2 symbols, 3 texts and 4
     * flags, one for each of the five chatCatR tab icons.
     */
    TextureRegion[][] chatR = {emojiR, subjectR, symbolR, textR, flagR};
    /**
     * Three stage pets drawn as scenery; they never move.
     */
    Pet pet, bandPet[] = new Pet[3];
    boolean onGround, cannonFlying, inCannon, cannonBeingUsed, canUseCannon, canUseCupcakes, canPickupBucket, usingBucket;
    Sound cannonS, splatS, symbolSound[] = new Sound[4], throwS;
    /**
     * delta is stored every update so that the inner Coin and Drop classes can use it. x and y are
     * this frame's landscape touch coordinates.
     */
    float velX, velY, pvpArrowDeg, delta, searchStringT, petRotation, discoRotation, discoFlipT, y;
    /**
     * Cooldown in seconds set when the cannon is prepared; the context button ignores taps until
     * it drops below zero.
     */
    float interractCD;
    int discoFlipTurn;
    Texture floorT, wallT;
    boolean isTouched, justTouched, multiplayerSearch, discoFlipX, discoFlipY;
    int searchStringDots, timesJumped;
    /**
     * multiFeatureCirc is a single context button whose action depends on the can* flags checked
     * in update(). It is tested in screen coordinates, not world ones.
     */
    Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS), multiFeatureCirc = new Circle(750, 170, 35);
    /**
     * bounds is the pet's world hitbox with its bottom at GROUND; the constructor shrinks it to
     * 49.5 x 76.5. bucketBounds is moved above the pet's head every frame.
     */
    Rectangle bounds = new Rectangle(1100, GROUND, 55, 85), bucketBounds = new Rectangle(0, 0, 56, 25);
    Array<DanceMachine> danceMachines = new Array<>();
    Array<Friend> friends = new Array<>();
    Array<Coin> flyCoins = new Array<>();
    Array<Drop> drops = new Array<>();
    /**
     * Recycles drops; Drop.reset() does nothing, so initiate() has to set every field again.
     */
    private final Pool<Drop> dropPool = new Pool<Drop>() {
        @Override
        protected Drop newObject() {
            return new Drop();
        }
    };
    Vector3 mouse = new Vector3();
    /**
     * lastMovedT counts the seconds since the last walk or jump and decides how moveEyes()
     * behaves. prevSkelX and prevSkelY hold the skeleton position from the previous frame.
     */
    float lastMovedT, playerDeltaY, prevSkelY, playerDeltaX, prevSkelX, x, absDeltaY, absDeltaX;
    /**
     * flyCoinX/flyCoinY are 12 paired points along the cannon's flight arc. dropSpawnX/dropSpawnY
     * are 11 paired ceiling points where drops start.
     */
    float[] flyCoinX = {345, 542, 736, 927, 1115, 1302, 1485, 1667, 1844, 2020, 2194, 2363},
            flyCoinY = {237, 327, 401, 457, 497, 521, 527, 517, 491, 447, 387, 314}, dropSpawnX =
            {2475, 2574, 2537, 2644, 2780, 2798, 2832, 2880, 2979, 3122, 3215},
            dropSpawnY = {576, 579, 629, 640, 639, 574, 593, 628, 636, 639, 660};
    AssetManager manager;
    Input input;
    OrthographicCamera cam;
    Tweenable moveTween, chatTween;
    ShapeRenderer debug;
    ObjectShaker hoopShaker;
    int danceMachineIndex, peersConnected, playerIndex, chatCategory, chatDisplayCategory, chatSubject;
    boolean multiplayer, canDance, dancing, tweening, chatAnswered;
    float chatBubbleT;
    SkeletonData cannonD;
    CoinManager coinManager;
    SpineObject cannon;
    Bone jumpBone;
    Cupcakes cupcakes;
    CamHandler camHandler;
    float spawnDropT, magDeg;

    public HighSchool(Game game) {
        super(game);
        manager = g.appLoader.manager;
        input = new Input(g, this);
        landscape = true;

        // Band pet 0 plays glad_idle0 and the others dance. Each pet gets the skin matching its
        // index and hat 2.
        for(int i = 0; i < bandPet.length; i++) {
            bandPet[i] = new Pet(g, false);
            bandPet[i].spine.setAnimation(i == 0 ? "glad_idle0" : "dance_idle", true);
            bandPet[i].setSize(PET_SCALE * 0.45f);
            bandPet[i].mood = 1;

            bandPet[i].hat = 2;
            bandPet[i].hatVisible = true;
            bandPet[i].skin = i;

        }

        cam = new OrthographicCamera();
        cam.setToOrtho(false, 800, 480);
        moveTween = new Tweenable();
        moveTween.setX(TWEEN_DST);
        chatTween = new Tweenable();
        debug = new ShapeRenderer();
        hoopShaker = new ObjectShaker();
        coinManager = new CoinManager(g);
        // Shrinks the hitbox to 90 percent, so 55 x 85 becomes 49.5 x 76.5.
        bounds.width *= 0.9f;
        bounds.height *= 0.9f;
        cupcakes = new Cupcakes(g, this);

        for(int i = 0; i < 4; i++) {
            danceMachines.add(new DanceMachine(g, this, i));
        }
        for(int i = 0; i < 3; i++) friends.add(new Friend(g, this, i));
        camHandler = new CamHandler(cam, true);
        // The camera may range over x MIN_X..MAX_X and y 0..700.
        camHandler.setScreenLimits(MIN_X, MAX_X, 0, 700);
        camHandler.setValues(400, 240);
    }

    private void drawFriends() {
        for(Friend friend : friends) {
            friend.draw();
        }
    }

    /**
     * Draws the pet at the horizontal centre and bottom of its hitbox. Carrying the bucket runs
     * the animation 1.6 times faster so the steps keep pace with the faster walk.
     */
    private void drawMoy() {
        pet.draw(bounds.x + bounds.width / 2f, bounds.y, delta * (usingBucket ? BUCKET_BOOST : 1));
    }

    private void drawUIButtons() {
        // p is the show progress (0..1) of whichever button set is up. The exit button scales with
        // it and spins -360*p, so at p = 0.5 it is half size and turned -180 degrees.
        float p = (chatOpen() ? chatTween : moveTween).getX() / TWEEN_DST;
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, p, -360 * p);
    }

    /**
     * Runs on the cannon animation's "fire" event. It places the pet at the muzzle (147,131)
     * tilted -56 degrees and launches it at 1100 up and 1900 right. updateMovement() and
     * updateVerticalMovement() then fly it until it lands and onPetLanded() runs.
     */
    private void firePet() {
        g.playSound(cannonS);
        cannonBeingUsed = false;
        inCannon = false;
        cannonFlying = true;
        onGround = false;
        pet.setRotation(-56);
        bounds.setPosition(147, 131);
        petRotation = -56;
        velY = 1100;
        velX = 1900;
    }

    /**
     * Only queues the assets; updateAssets() polls the manager each frame and takes the assets out
     * once all are done.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load("rooms/highschool/cannon/skeleton.atlas", TextureAtlas.class);
        manager.load("rooms/highschool/floor.png", Texture.class);
        manager.load("rooms/highschool/wall.png", Texture.class);
        manager.load("rooms/highschool/items.atlas", TextureAtlas.class);
        manager.load("rooms/highschool/sounds/cannon.mp3", Sound.class);
        manager.load("rooms/highschool/sounds/splat.mp3", Sound.class);
        manager.load("rooms/highschool/sounds/throw.mp3", Sound.class);

        for(int i = 0; i < 4; i++) {
            manager.load("rooms/highschool/sounds/arrow_" + arrowSound[i] + ".mp3", Sound.class);
        }
    }

    private void moveEyes() {
        // The movement direction is found from where the skeleton moved since the last frame;
        // moving 3 right and 4 up gives about 53 degrees.
        float degrees = MathUtils.atan2(pet.spine.getY() - prevSkelY,
                pet.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
        playerDeltaX = pet.spine.getX() - prevSkelX;
        playerDeltaY = pet.spine.getY() - prevSkelY;
        absDeltaX = Math.abs(playerDeltaX);
        absDeltaY = Math.abs(playerDeltaY);

        // look along the movement direction while moving, otherwise glance around
        if(lastMovedT < 1) pet.lookTowardAngle(degrees,
                (float)Math.sqrt(absDeltaX * absDeltaX + absDeltaY * absDeltaY) * 8.2f);
        else pet.moveEyesRandomly();

        // Stored after use so that the next frame measures its own step.
        prevSkelX = pet.spine.getX();
        prevSkelY = pet.spine.getY();
    }

    /**
     * Ends a cannon flight: removes any uncollected arc coins, stops horizontal motion,
     * straightens the pet and restores movement input.
     */
    private void onPetLanded() {
        flyCoins.clear();
        velX = 0;
        pet.setRotation(0);
        cannonFlying = false;
        input.setActive(Input.InputType.MOVEMENT);
    }

    /**
     * Plays "fire" and then loops idle; the launch itself waits for the animation's event. The
     * input processor is cleared so the controls stay dead during the shot, and the 0.5 s cooldown
     * keeps a quick second tap from triggering again.
     */
    private void prepareCannon() {
        interractCD = 0.5f;
        cannon.setAnimation("fire", false);
        cannon.addAnimation("idle", true);
        cannonBeingUsed = true;
        inCannon = true;
        input.resetPointers();
        Gdx.input.setInputProcessor(null);
        // Lays out the coins to collect in flight, each 30 above its arc point.
        for(int i = 0; i < flyCoinX.length; i++) {
            flyCoins.add(new Coin(flyCoinX[i], flyCoinY[i] + 30));
        }
    }

    /**
     * Schedules the next drop 0.6 to 1.8 s away and picks one of the 11 spawn points (the int
     * random is inclusive, so 0..10).
     */
    private void spawnDrop() {
        spawnDropT = MathUtils.random(0.6f, 1.8f);
        int rand = MathUtils.random(dropSpawnX.length - 1);
        Drop drop = dropPool.obtain();
        drop.initiate(dropSpawnX[rand], dropSpawnY[rand]);
        drops.add(drop);
    }

    /**
     * The loading screen reads loadingProgress each frame. manager.update() returns true only once
     * every queued asset has loaded, and only then are the assets fetched.
     */
    private void updateAssets() {
        loadingProgress = manager.getProgress();

        if(manager.update()) {
            a.loadMusic(MUSIC);
            TextureAtlas atlas = manager.get("rooms/highschool/items.atlas", TextureAtlas.class);
            floorT = manager.get("rooms/highschool/floor.png", Texture.class);
            wallT = manager.get("rooms/highschool/wall.png", Texture.class);
            cannonS = manager.get("rooms/highschool/sounds/cannon.mp3", Sound.class);
            splatS = manager.get("rooms/highschool/sounds/splat.mp3", Sound.class);
            throwS = manager.get("rooms/highschool/sounds/throw.mp3", Sound.class);
            for(int i = 0; i < 4; i++) {
                symbolSound[i] = manager.get("rooms/highschool/sounds/arrow_" + arrowSound[i] + ".mp3", Sound.class);
            }

            TextureAtlas cannonAtlas = manager.get("rooms/highschool/cannon/skeleton.atlas",
                    TextureAtlas.class);
            cannonD = a.createSkeletonData(cannonAtlas, "rooms/highschool/cannon", 1f);
            powerbarR = atlas.findRegion("powerbar");
            powerbarFrontR = atlas.findRegion("powerbarFront");
            powerbarBackR = atlas.findRegion("powerbarBack");
            targetR = atlas.findRegion("target");
            kitchenR = atlas.findRegion("kitchen");
            pvpRandomR = atlas.findRegion("pvpRandom");
            pvpFriendR = atlas.findRegion("pvpFriend");
            pvpConnectR = atlas.findRegion("pvpConnect");
            pvpDisconnectR = atlas.findRegion("pvpDisconnect");
            globeR = atlas.findRegion("globe");
            magnifyGlassR = atlas.findRegion("magnifyGlass");
            chatBubbleR = atlas.findRegion("chatBubble");
            pvpChatR = atlas.findRegion("pvpChat");
            pvpMoveR = atlas.findRegion("pvpMove");
            chatBarR = atlas.findRegion("chatBar");
            ropeR = atlas.findRegion("rope");
            pvpArrowR = atlas.findRegion("pvpArrow");
            tabR = atlas.findRegion("tab");
            tabActiveR = atlas.findRegion("tabActive");
            exitR = atlas.findRegion("exit");
            interactR = atlas.findRegion("interact");
            danceLineR = atlas.findRegion("danceLine");
            banjoR = atlas.findRegion("banjo");
            drumsR = atlas.findRegion("drums");
            trumpetR = atlas.findRegion("trumpet");
            discoBallR = atlas.findRegion("discoBall");
            dropR = atlas.findRegion("drop");
            discoTetherR = atlas.findRegion("discoTether");
            discoGlareR = atlas.findRegion("discoGlare");
            lockersR = atlas.findRegion("lockers");
            cannonR = atlas.findRegion("cannon");
            hoopR = atlas.findRegion("hoop");
            stageR = atlas.findRegion("stage");
            windowR = atlas.findRegion("window");
            wallFrontR = atlas.findRegion("wallFront");
            bucketR = atlas.findRegion("bucket");
            bathroomR = atlas.findRegion("bathroom");
            balloonsR = atlas.findRegion("balloons");
            ballR = atlas.findRegion("ball");
            logoR = atlas.findRegion("logo");
            danceMachineR = atlas.findRegion("dancemachine");

            Tools.loadArray(atlas, cupcakeR, "muffin");
            Tools.loadArray(atlas, flagR, "flag");
            Tools.loadArray(atlas, textR, "text");
            Tools.loadArray(atlas, symbolR, "symbol");
            Tools.loadArray(atlas, subjectR, "subject");
            Tools.loadArray(atlas, emojiR, "emoji");
            Tools.loadArray(atlas, chatCatR, "chatCat");
            Tools.loadArray(atlas, danceArrowR, "danceArrow");

            // The flag is cleared before the setup so that the next update() goes past the loading
            // branch.
            loadingAssets = false;
            onAssetsLoaded();

        }
    }

    /**
     * While airborne from the cannon the pet spins clockwise at 130 degrees per second, starting
     * from the -56 set at launch.
     */
    private void updateCannonFlying() {
        petRotation -= delta * 130;
        pet.setRotation(petRotation);
    }

    /**
     * Spins the glare 50 degrees per second. Every 0.4 s the ball moves through four flip states,
     * a 1.6 s cycle: none, Y, X only, then X and Y, since X stays true from state 2.
     */
    private void updateDiscoBall() {
        discoRotation += 50 * delta;
        discoFlipT -= delta;
        if(discoFlipT < 0) {
            discoFlipT = 0.4f;
            if(++discoFlipTurn > 3) discoFlipTurn = 0;
            switch(discoFlipTurn) {
                case 0: discoFlipX = discoFlipY = false; break;
                case 1: discoFlipY = true; break;
                case 2: discoFlipX = true; discoFlipY = false; break;
                case 3: discoFlipY = true; break;
            }
        }
    }

    private void updateDrops() {
        Drop drop;
        // Walks backwards so that removeIndex() doesn't skip the next drop; finished drops go back
        // to the pool.
        for(int i = drops.size - 1; i >= 0; i--) {
            drop = drops.get(i);
            drop.update();
            if(!drop.active) {
                dropPool.free(drop);
                drops.removeIndex(i);
            }
        }

        spawnDropT -= delta;
        if(spawnDropT < 0) spawnDrop();

        // Centres the catch area over the pet, 85 above its bottom.
        bucketBounds.setPosition(bounds.x + bounds.width / 2f - bucketBounds.width / 2,
                bounds.y + BUCKET_OFFSET + 5);

        // The bucket is dropped once its catch area goes fully left of x 2424, where the bathroom
        // graphic starts.
        if(usingBucket && outsideOfBucketArea(bucketBounds)) usingBucket = false;
    }

    private void updateMovement() {
        boolean moving = false;

        // Right wins when both direction pointers are held.
        if(input.rightPointer > -1) {
            moveRight();
            moving = true;
        }
        else if(input.leftPointer > -1) {
            moveLeft();
            moving = true;
        }

        // In cannon flight velX loses 150 per second (60 * 2.5) and moves the pet at 65 percent;
        // for example velX is 1750 one second after launch.
        if(cannonFlying) {
            velX -= delta * 60 * 2.5f;
            bounds.x += delta * velX * 0.65f;
        }

        // jump() clears upPointer, so holding the button gives one jump per press, not one per
        // frame.
        if(input.upPointer > -1) jump();

        // Falls back to idle only after any jump animation ends, and doesn't restart idle when it
        // is already playing.
        if(!moving && !pet.isAnimationTypeActive(Pet.jumpingAnimations) &&
                !pet.isAnimationActive("idle0")) {
            pet.setAnimation("idle0", true);
        }
    }

    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
        manager.clear();
        for(Friend friend : friends) {
            friend.dispose();
        }
        for(Pet p : bandPet) {
            p.disposeBotClothes();
        }
    }

    @Override
    public void draw() {

        b.setProjectionMatrix(camHandler.getCam().combined);
        b.begin();

        b.disableBlending();

        for(int i = 0; i < 8; i++) {
            b.draw(floorT, i * 289, 0);
            b.draw(wallT, i * 289, 277);
        }
        b.draw(bathroomR, 2424, 0);
        b.draw(kitchenR, MIN_X, 0);

        b.enableBlending();
        b.draw(windowR, 115, 570);
        b.draw(windowR, 1482, 570);
        b.draw(windowR, 2028, 570);

        for(int i = 0; i < danceMachines.size; i++) {
            danceMachines.get(i).draw();
        }

        m.drawTexture(discoGlareR, 1850, 520, 1, discoRotation);
        m.drawTexture(discoBallR, 1850, 520, discoFlipX, discoFlipY, 1, 0);
        m.drawTexture(discoTetherR, 1850, 660);
        b.draw(ballR, 1277, 245);
        b.draw(hoopR, 1315, 475);
        b.draw(stageR, 310, 200);
        b.draw(logoR, 1300, 24);
        b.draw(balloonsR, 48, 407);
        b.draw(lockersR,59,200);
        bandPet[0].draw(570, 350, delta);
        bandPet[1].draw(796, 390, delta * 0.9f);
        bandPet[2].draw(946, 340, delta * 0.9f);

        b.draw(trumpetR, 504, 325);
        b.draw(drumsR, 676, 305);
        b.draw(banjoR, 916, 322);

        cupcakes.draw();

        // While dancing the pet is drawn under the friends, otherwise over them. It is hidden
        // while inside the cannon or during the cupcake game.
        if(dancing) drawMoy();
        drawFriends();
        if(!inCannon && !cupcakes.active && !dancing) drawMoy();

        // The bucket sits on the floor until it is picked up. After that it rides the pet's jump
        // bone, whose offset is scaled by 0.405, the pet's draw size (0.9 * 0.45).
        if(!usingBucket) {
            b.draw(bucketR, 3071, 130);
        }
        else {
            m.drawTexture(bucketR, bounds.x + bounds.width / 2 + jumpBone.getX() * 0.405f,
                    bounds.y + BUCKET_OFFSET + jumpBone.getY() * 0.405f);
        }

        for(Drop drop : drops) {
            drop.draw();
        }

        cannon.draw();
        coinManager.draw();

        float petMidX = bounds.x + bounds.width / 2;
        // The bubble's alpha is its remaining time clamped to 0..1, so a 3 s message shows fully
        // for 2 s and then fades out over the last second.
        if(chatBubbleT > 0) {
            b.setColor(1, 1, 1, MathUtils.clamp(chatBubbleT, 0, 1));
            m.drawTexture(chatBubbleR, petMidX + 60, bounds.y + 90);
            m.drawTexture(chatR[chatDisplayCategory][chatSubject], petMidX + 60, bounds.y + 98);
            b.setColor(Color.WHITE);
        }

        for(Coin coin : flyCoins) {
            coin.draw();
        }

        // The front walls are drawn at 70 percent alpha so the pet stays visible behind them.
        b.setColor(1, 1, 1, 0.7f);
        b.draw(wallFrontR, -112, 0);
        b.draw(wallFrontR, 2312, 0);
        b.setColor(Color.WHITE);

        b.end();

        // The UI pass draws in fixed 800x480 screen space, independent of the camera.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();

        cupcakes.drawUI();
        drawUIButtons();
        g.drawCoins(0, -47);
        input.draw();

        // The context button shows interact when an action is available and exit while dancing or
        // in the cupcake game. Otherwise it shows the chat icon, which scales and spins with the
        // movement tween, unless the pet is in or flying from the cannon.
        if(canDance || canUseCannon || canPickupBucket || canUseCupcakes) m.drawTexture(interactR, multiFeatureCirc.x, multiFeatureCirc.y);
        if(dancing || cupcakes.active) m.drawTexture(exitR, multiFeatureCirc.x, multiFeatureCirc.y);
        else if(!canDance && !canUseCannon && !canPickupBucket && !canUseCupcakes && !inCannon && !cannonFlying) m.drawTexture(pvpChatR,
                multiFeatureCirc.x, multiFeatureCirc.y, moveTween.getX() / TWEEN_DST, moveTween.getX() / TWEEN_DST * 360);
        drawChatBar();

        b.end();

    }

    public void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.setProjectionMatrix(camHandler.getCam().combined);
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        // Fills the cupcake target rectangle in translucent red, in world coordinates.
        debug.rect(cupcakes.targetRect.x, cupcakes.targetRect.y, cupcakes.targetRect.width, cupcakes.targetRect.height);
        debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.8f);
        debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.5f);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Tests the hitbox centre strictly inside (3047, 3159); a centre of exactly 3047 does not
     * count.
     */
    static boolean atBucketLocation(Rectangle r) {
        return r.x + r.width / 2 > BUCKET_MIN_X && r.x + r.width / 2 < BUCKET_MAX_X;
    }

    /**
     * The cannon can be used when the hitbox centre is strictly between 37 and 194.
     */
    static boolean atCannonLocation(Rectangle r) {
        return r.x + r.width / 2 > 37 && r.x + r.width / 2 < 194;
    }

    /**
     * True once the catch area's right edge is left of 2424.
     */
    static boolean outsideOfBucketArea(Rectangle bucketBounds) {
        return bucketBounds.x + bucketBounds.width < 2424;
    }

    boolean friendUsingBucket() {
        for(Friend friend : friends) {
            if(friend.usingBucket) return true;
        }
        return false;
    }

    /**
     * Shows a bubble for 3 seconds. The category is copied now so that switching tabs later
     * doesn't change a message already shown.
     */
    void displayChatMessage(int subject) {
        chatAnswered = false;
        chatBubbleT = 3;
        chatDisplayCategory = chatCategory;
        chatSubject = subject;
    }

    boolean chatOpen() {
        // Any value above zero counts as open, including partway through the slide-in or
        // slide-out.
        return chatTween.getX() > 0;
    }

    private void drawChatBar() {
        if(!chatOpen()) return;

        m.drawTexture(pvpMoveR, multiFeatureCirc.x, multiFeatureCirc.y, chatTween.getX() / TWEEN_DST, chatTween.getX() / TWEEN_DST * 360);
        // The bar slides up from below: chatY is -145 when closed and 0 when fully open.
        float chatY = chatTween.getX() - TWEEN_DST;
        // Inactive tabs are drawn before the bar so they sit behind it. The active tab is drawn
        // afterwards, 2 lower, on top.
        for(int i = 0; i < chatCatR.length; i++) {
            if(i == chatCategory) continue;
            b.draw(tabR, 20 + i * 120, 136 - a.h(tabR) + chatY);
            m.drawTexture(chatCatR[i], 71.5f + i * 120, 115 + chatY);
        }
        b.draw(chatBarR, 0, chatY);
        b.draw(tabActiveR, 20 + chatCategory * 120, 136 - a.h(tabActiveR) + chatY - 2);
        m.drawTexture(chatCatR[chatCategory], 71.5f + chatCategory * 120, 113 + chatY);
        // Items in the current category are spaced 100 apart and shifted sideways by input.menuPos
        // for scrolling.
        for(int i = 0; i < chatR[chatCategory].length; i++) {
            m.drawTexture(chatBubbleR, 50 + i * 100 + input.menuPos, 50 + chatY);
            m.drawTexture(chatR[chatCategory][i], 50 + i * 100 + input.menuPos, 58 + chatY);
        }
    }

    /**
     * Swaps the movement buttons for the chat bar or back: the shown set shrinks first, then the
     * other one grows.
     */
    void toggleChat() {
        // Taps during a toggle are ignored; the callback on the second tween lifts the guard after
        // 0.6 s in total.
        if(tweening) return;
        tweening = true;
        // Movement buttons fully shown means this toggle opens the chat.
        boolean open = moveTween.getX() == TWEEN_DST;
        // When going back to movement, held pointers are cleared before the movement buttons come
        // back.
        if(!open) input.resetPointers();
        input.setActive(open ? Input.InputType.CHAT : Input.InputType.MOVEMENT);
        Tween.to(open ? moveTween : chatTween, 0, TWEEN_DURATION).target(0)
                .ease(TweenEquations.easeInQuint).start(m.tweenManager);
        // The second set waits TWEEN_DURATION so it only grows after the first has shrunk.
        Tween.to(open ? chatTween : moveTween, 0, TWEEN_DURATION).target(TWEEN_DST).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                tweening = false;
            }
        }).delay(TWEEN_DURATION).ease(TweenEquations.easeOutQuint).start(m.tweenManager);
    }

    void jump() {
        // At most two jumps before landing; updateVerticalMovement() resets timesJumped on
        // touchdown.
        if(timesJumped >= 2) return;
        lastMovedT = 0;

        input.onPressedButton(3);
        // One jump in four also plays a random jump sound and uses the mouth animation.
        if(MathUtils.randomBoolean(0.25f)) {
            g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)], 0.5f);
            pet.setAnimation("jump_mouth", 4, false);
        }
        else pet.setAnimation("jump", 4, false);

        input.upPointer = -1;
        onGround = false;
        // Starts a 550 upward velocity. Falling 25 per 1/60 s, it peaks after 22 frames at 60 fps.
        velY = JUMP_FORCE;
        timesJumped++;
    }

    @Override
    public void leave() {
        Gdx.input.setInputProcessor(null);

        // Returns to the town if the room was entered from there, and to the app loader otherwise.
        if(fromTown) {
            fromTown = false;
            g.appToLoad = g.town;
        }
        else g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    @Override
    public void load() {
        pet = g.pet;

        communicator.showBanners(false);
        g.m.setOrientation(false);
        g.app = this;

        loadAssets();
    }

    void moveLeft() {
        lastMovedT = 0;
        // The walk animation starts only on the ground, so an airborne pet keeps its jump pose.
        if(onWalkableSurface()) pet.setAnimation("walk", 0, true);

        input.onPressedButton(0);

        // At 60 fps one frame moves 260/60, about 4.3 units, or about 6.9 with the bucket.
        // Leftward movement stops at -280, not at MIN_X.
        bounds.x -= delta * RUN_SPEED * (usingBucket ? BUCKET_BOOST : 1);
        bounds.x = Math.max(bounds.x, -280);
    }

    void moveRight() {
        lastMovedT = 0;
        if(onWalkableSurface()) pet.setAnimation("walk", 0, true);

        input.onPressedButton(1);

        bounds.x += delta * RUN_SPEED * (usingBucket ? BUCKET_BOOST : 1);
        // Keeps the hitbox's right edge at or below MAX_X.
        bounds.x = Math.min(bounds.x, MAX_X - bounds.width);
    }

    void onAssetsLoaded() {
        pet.setAnimation("idle0", true);
        pet.setSize(PET_SCALE * 0.45f);
        // The jump bone must be found here, before the first draw, because the carried bucket
        // follows it.
        jumpBone = pet.spine.getSkel().findBone("Jump_Bone");

        for(Friend friend : friends)  {
            friend.onAssetsLoaded();
        }

        input.resetPointers();
        // Snaps the camera onto the pet so the room doesn't open with a pan.
        camHandler.setValues(bounds.x + bounds.width / 2, 300);
        camHandler.update();
        input.setActive(Input.InputType.MOVEMENT);
        cannon = new SpineObject(g, cannonD);
        cannon.setPosition(80, 75);
        cannon.setAnimation("idle", true);
        cannon.setListener(new SpineListener() {
            @Override
            public void onEvent(String event) {
                // The "fire" event in the cannon animation launches whoever sits inside: the local
                // pet first, or otherwise any friend marked inCannon.
                if(event.equals("fire")) {
                    if(inCannon) firePet();
                    else {
                        for(Friend friend : friends) {
                            if(friend.inCannon) friend.firePet();
                        }
                    }
                }
            }
        });

        for(Pet p : bandPet) {
            p.resetClothes();
        }
    }

    boolean onWalkableSurface() {
        return onGround;
    }

    @Override
    public void update(float delta) {
        // Stored so that helper methods and the inner classes use this frame's time.
        this.delta = delta;

        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.xLand;
        y = g.m.yLand;

        // Reset at the start of every frame; it stays false unless something sets it during this
        // frame.
        canDance = false;

        // During loading only the asset polling runs.
        if(loadingAssets) {
            updateAssets();
            return;
        }

        interractCD -= delta;

        coinManager.update(delta);
        hoopShaker.update(delta);
        pvpArrowDeg += 200 * delta;
        chatBubbleT -= delta;
        lastMovedT += delta;

        updateDrops();
        updateDiscoBall();

        // The shadow fades in a straight line over the 50 units above the floor; at GROUND + 20
        // its alpha is 0.6, and from GROUND + 50 up it is hidden.
        if(bounds.y <= GROUND) {
            pet.setShadowActive(true);
            pet.setShadowAlpha(1);
        }
        else if(bounds.y < GROUND + 50) {
            pet.setShadowAlpha(1 - ((bounds.y - GROUND) / 50));
        }
        else pet.setShadowActive(false);

        cupcakes.update(x, y, justTouched, isTouched, delta);

        for(int i = 0; i < danceMachines.size; i++) {
            danceMachines.get(i).update(x, y, justTouched, delta);
        }

        Iterator<Coin> iterator = flyCoins.iterator();
        Coin nextCoin;
        while(iterator.hasNext()) {
            nextCoin = iterator.next();
            nextCoin.update();
        }

        input.update(x, y, delta);

        for(int i = 0; i < friends.size; i++) {
            friends.get(i).update(delta);
        }

        // The camera follows the pet's centre. It shifts 400 left during the cupcake game, and
        // while dancing it aims lower (+50 instead of +180) and uses 0.6 instead of 1.3 as the
        // third argument.
        camHandler.setTarget(bounds.x + bounds.width / 2 - (cupcakes.active ? 400 : 0), bounds.y + ((dancing) ? 50 : 180),
                dancing ? 0.6f : 1.3f);
        camHandler.update();

        if(cannonFlying) updateCannonFlying();
        cannon.update(delta);
        moveEyes();

        // Walking, jumping and gravity pause while the pet dances or sits in the cannon.
        if(!dancing && !inCannon) {
            updateMovement();
            updateVerticalMovement();
        }

        // The back key waits 0.5 s between triggers so that a single press doesn't leave twice.
        if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            leave();
        }

        // The cannon must be idle, unused and empty, and the pet must stand by it.
        canUseCannon = !cannonBeingUsed && !inCannon && !cannonFlying && cannon.isAnimationActive("idle")
                && atCannonLocation(bounds);

        canPickupBucket = !usingBucket && atBucketLocation(bounds);

        // The cupcake game becomes available once the pet's centre is left of x -145, in the
        // kitchen.
        canUseCupcakes = !cupcakes.active && bounds.x + bounds.width / 2 < -145;

        if(justTouched) {
            mouse.set(x, 480 - y, 0);
            camHandler.getCam().unproject(mouse, 0, 600, 800, 480);
            // The exit circle is checked in screen coordinates, so it works wherever the camera
            // is.
            if(exitCirc.contains(x, y)) {
                leave();
            }
            else if(multiFeatureCirc.contains(x, y) && interractCD < 0) {
                // Checked in priority order: cannon, bucket, cupcakes, then the chat toggle when
                // nothing else applies.
                if(canUseCannon) {
                    prepareCannon();
                }
                else if(canPickupBucket) {
                    usingBucket = true;
                }
                else if(canUseCupcakes) {
                    cupcakes.start(pet, bounds, true);
                }
                else if(!canDance && !dancing && !inCannon && !cannonFlying) {
                    g.playSound(a.hardPressS);
                    toggleChat();
                }
            }
        }
    }

    void updateVerticalMovement() {
        // A grounded pet has no vertical motion until jump() clears onGround.
        if(onGround) return;

        // Cannon flight runs gravity and vertical displacement both at 65 percent, which makes the
        // arc slower and longer.
        float s = (cannonFlying ? 0.65f : 1);

        // Fall speed is capped at -700.
        if(velY > -700) velY -= delta * 60 * GRAVITY * s;
        bounds.y += delta * velY * s;

        // Snaps to the floor only when falling, so a jump that starts below GROUND still rises.
        if(bounds.y < GROUND && velY < 0) {
            bounds.y = GROUND;
            onGround = true;
            velY = 0;
            timesJumped = 0;
            if(cannonFlying) onPetLanded();
        }
    }

    /**
     * A coin on the cannon arc. It grows from scale 0 to 1 over one second and pays one coin the
     * first time it touches the pet's hitbox; after that it is neither drawn nor collectible.
     */
    class Coin {

        Circle coinBounds = new Circle();
        float scale;
        boolean active = true;

        Coin(float x, float y) {
            coinBounds.set(x, y, 20);
        }

        void draw() {
            if(active) {
                m.drawTexture(a.coinR[0], coinBounds.x, coinBounds.y, scale, 0);
            }
        }

        void update() {
            if(scale < 1) {
                scale += delta;
                if(scale > 1) scale = 1;
            }
            // Here bounds is the room's pet hitbox, because Coin declares no field of that name.
            if(active && Intersector.overlaps(coinBounds, bounds)) {
                g.addCoins(1);
                g.playSound(a.coinS);
                coinManager.addCoins(1, coinBounds.x, coinBounds.y);
                active = false;
            }
        }
    }

    /**
     * A falling drop. Its own `bounds` field hides the room's pet hitbox, so inside this class
     * bounds means the drop's circle of radius 2.
     */
    class Drop implements Pool.Poolable {

        Circle bounds = new Circle();
        float velY, scaleY, targetY, speedMod;
        boolean active;

        void draw() {
           m.drawTexture(dropR, bounds.x, bounds.y, 1, Math.max(0, scaleY), 0);
        }

        void initiate(float x, float y) {
            active = true;
            bounds.set(x, y, 2);
            // The floor height where this drop splashes is random, between 60 and 213.
            targetY = MathUtils.random(60, 213);
            velY = 0;
            scaleY = 1;
            speedMod = 1;
        }

        @Override
        public void reset() {

        }

        void update() {
            // Falls faster by 25 each 1/60 s until velY reaches at least 300.
            if(velY < 300) velY += delta * 60 * 25;
            bounds.y -= velY * delta * speedMod;

            // hit the floor: slow down and squash until gone
            if(bounds.y < targetY) {
                scaleY -= delta * 5;
                speedMod = 0.15f;
                if(scaleY < 0) {
                    active = false;
                }
            }

            // caught in the carried bucket
            if(usingBucket && Intersector.overlaps(bounds, bucketBounds)) {
                active = false;
                coinManager.addCoins(2, bounds.x, bounds.y);
                g.addCoins(2);
                g.playSound(a.coinS);
            }
        }
    }
}
