/*
 * Runs a balloon minigame where a balloon at a fixed height steers sideways while walls of
 * terrain, floating islands and coins scroll down past it. load() resets the world and queues
 * assets, and update() only polls the asset manager until loading ends. After that, update() turns
 * touches left or right of the balloon into horizontal speed, scrolls every Terrain, Island and
 * BalloonCoin by one shared integer step, and lets each test the balloon's collision points.
 * Terrain pieces that leave the bottom are reshaped and restacked on top of their side, and as
 * they do they drop owed coins and nominate themselves as island spawn spots. Any hit calls
 * gameOver(), which freezes play, shakes the view and runs a transition whose listener calls
 * reset() when it finishes.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Balloon extends AppHandler {

    /**
     * Terrain shape codes: LOW, MID and HIGH are 100-unit-tall flat pieces of three wall widths,
     * and the two-word codes are 200-unit-tall transitions that join the two named widths, as the
     * tables in Terrain.changeType show.
     */
    static final int LOW = 0, LOW_MID = 1, MID = 2;
    static final int MID_HIGH = 3, MID_LOW = 4;
    static final int HIGH = 5, HIGH_MID = 6;
    static final String folder = "balloon";
    static final int WIDTH = 480, HEIGHT = 800;
    ShapeRenderer debug;
    OrthographicCamera cam;
    Random gen = new Random();
    /**
     * Five slices per wall side, filled in updateAssets; Terrain keeps a reference to the whole
     * array, so pieces built by reset() before loading finishes still draw the loaded regions.
     */
    TextureRegion[]
            terrainRightR = new TextureRegion[5],
            terrainLeftR = new TextureRegion[5];
    TextureRegion
            backgroundR,
            instructionsR, islandR;
    Sound crashS;
    TextureRegion balloonR;
    ParticleEffect trail;
    /**
     * Opacity of the instructions panel from 0 to 1; the exit button is drawn with the complement
     * of this value.
     */
    float instrAlpha;
    boolean gameOver, instructions;
    Transition transition;
    /**
     * Rebuilds the world when the game-over transition reports it is done; reset() leaves the
     * instructions flag alone, so play restarts without the panel.
     */
    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int code) {
            reset();
        }
    };

    /**
     * Hit areas in world units: the two instruction buttons sit side by side, and the exit button
     * uses the inherited exit-button constants.
     */
    Circle
            playCirc = new Circle(312, 245, 60),
            closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);

    public Balloon(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        debug = main.shapeRenderer;
        manager = game.appLoader.manager;
        shaker = new ObjectShaker();

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        trail = new ParticleEffect();
        trail.load(Gdx.files.internal("particles/balloonTrail"), Gdx.files.internal("particles"));

        // The seven collision points are reused every frame and must exist before reset() calls
        // updateCollisionPoints.
        for (int i = 0; i < collisionPoint.length; i++) {
            collisionPoint[i] = new Vector2();
        }
        // The balloon's vertical position is set only here; the world scrolls past it instead.
        posY = 100;
    }

    /**
     * Fades the instructions panel in or out at two units per second, so a full fade takes half a
     * second, then handles its two buttons.
     */
    void updateInstructions() {
        if (instructions) {
            if (instrAlpha < 1) {
                instrAlpha += delta * 2;
                if (instrAlpha > 1) instrAlpha = 1;
            }
        } if (!instructions) {
            if (instrAlpha > 0) {
                instrAlpha -= delta * 2;
                if (instrAlpha < 0) instrAlpha = 0;
            }
        }

        // Buttons respond only once the panel is at least 95 percent visible, so a tap during a
        // fade does nothing.
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
            } else if (closeCirc.contains(x, y)) {
                leave();
            }
        }
    }

    @Override
    public void leave(){
        // Hands control back to the app loader through the shared app transition.
        game.appToLoad = game.appLoader;
        game.appTransition.start(Game.APP_TO_APP);
    }

    @Override
    public void load() {
        game.app = this;
        game.main.setOrientation(true);
        // Starting at 1 shows the instructions at once instead of fading them in.
        instrAlpha = 1;
        instructions = true;
        // reset() runs before the textures exist, which works because Terrain only stores the
        // region arrays.
        reset();
        loadAssets();
    }

    private void loadAssets() {
        // While this flag is set, update() does nothing but poll the manager.
        loadingAssets = true;
        Tools.setupLoadingScreen(game.pet);
        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/terrainLeft.png", Texture.class);
        manager.load("games/" + folder + "/terrainRight.png", Texture.class);
        manager.load("games/" + folder + "/crash.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // manager.update() returns true once every queued asset is loaded; clearing loadingAssets
        // below keeps this setup from running again.
        if (manager.update()) {
            assets.loadMusic(Songs.MODERATE);
            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);

            Texture terrainLeft = manager.get("games/" + folder + "/terrainLeft.png", Texture.class);
            // Slices 0 to 2 are the flat pieces of increasing width and slices 3 and 4 the
            // 200-unit-tall transitions; Terrain.draw maps types to these indices.
            terrainLeftR[0] = new TextureRegion(terrainLeft, 0, 0, 70, 100);
            terrainLeftR[1] = new TextureRegion(terrainLeft, 80, 0, 140, 100);
            terrainLeftR[2] = new TextureRegion(terrainLeft, 230, 0, 180, 100);
            terrainLeftR[3] = new TextureRegion(terrainLeft, 420, 0, 138, 200);
            terrainLeftR[4] = new TextureRegion(terrainLeft, 570, 0, 178, 200);
            Texture terrainRight = manager.get("games/" + folder + "/terrainRight.png", Texture.class);
            terrainRightR[0] = new TextureRegion(terrainRight, 0, 0, 70, 100);
            terrainRightR[1] = new TextureRegion(terrainRight, 80, 0, 140, 100);
            terrainRightR[2] = new TextureRegion(terrainRight, 230, 0, 180, 100);
            terrainRightR[3] = new TextureRegion(terrainRight, 420, 0, 138, 200);
            terrainRightR[4] = new TextureRegion(terrainRight, 570, 0, 178, 200);

            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            islandR = atlas.findRegion("island");
            balloonR = atlas.findRegion("balloon");

            crashS = manager.get("games/" + folder + "/crash.mp3", Sound.class);

            loadingAssets = false;
            game.pet.setSize(0.23f);
        }
    }

    /**
     * True for the 100-unit-tall pieces, which collide by rectangle; the other types are 200 units
     * tall and collide by polygon.
     */
    boolean flat(int type) {
        return (type == LOW || type == MID || type == HIGH);
    }

    /**
     * speed is the balloon's horizontal velocity in world units per second, clamped to plus or
     * minus 200; spawnIslandCD counts down seconds until an island may spawn.
     */
    float speed, spawnIslandCD;
    boolean isTouched, justTouched;
    float x, y, delta;
    float timePlayed;
    /**
     * Coins still owed; each recycled Terrain piece places one and decrements this, so a batch
     * appears as a run of coins on whichever sides recycle next.
     */
    int coinsToCreate;
    float createCoinsCD;
    boolean createCoinsLeft;

    void reset() {
        // Tracking fields are nulled first so the first new piece on each side starts at y 0 and
        // later ones stack on it.
        lastChangedRight = null;
        lastChangedLeft = null;
        terrainToSpawnIsland = null;

        gameOver = false;
        trail.reset();
        speed = 0;
        // A five-second delay keeps islands from appearing right at the start.
        spawnIslandCD = 5;
        islands.clear();
        timePlayed = 0;
        coins.clear();
        coinsToCreate = 0;
        createCoinsCD = 0;
        terrain.clear();
        // Ten pieces per side, all forced to LOW by initial=true and 100 units tall, cover y 0 to
        // 1000, more than the 800-unit screen; the first ten go on the left.
        for (int i = 0; i < 20; i++) {
            terrain.add(new Terrain(i < 10, true));
        }
        rotation = 0;
        posX = 240;
        updateCollisionPoints();
    }

    @Override
    public void update(float delta) {

        // Input is copied to fields because updateInstructions and the nested classes read delta,
        // x, y and the touch flags.
        this.delta = delta;
        isTouched = game.main.isTouched;
        justTouched = game.main.justTouched;
        x = game.main.x; y = game.main.y;

        if (loadingAssets) {
            updateAssets(); return;
        }

        shaker.update(delta);
        transition.update(delta);

        // The world advances only while playing: game over freezes it until reset, and the
        // instructions panel pauses it.
        if (!gameOver && !instructions) {
            timePlayed += delta;

            // The cooldown runs only once the previous batch is used up; then 3 to 5 coins are
            // owed and the next wait is 1.5 to 3 seconds.
            if (coinsToCreate <= 0) {
                createCoinsCD -= delta;
                if (createCoinsCD < 0) {
                    coinsToCreate = MathUtils.random(3, 5);
                    createCoinsCD = MathUtils.random(1.5f, 3);
                    createCoinsLeft = MathUtils.randomBoolean();
                }
            }

            int leftFinger = -1;
            int rightFinger = -1;

            // Up to five pointers are checked; each screen x is scaled to the 480-wide world, so
            // on a 1080-pixel-wide screen a touch at 540 maps to 240.
            for (int i = 0; i < 5; i++) {
                float x = Gdx.input.getX(i) * (float) WIDTH / Gdx.graphics.getWidth();

                if (Gdx.input.isTouched(i)) {
                    // A pointer counts only beyond a dead zone of max(5, speed * delta) around the
                    // hit centre, so a finger resting on the balloon pulls it neither way; with
                    // several pointers the last one on each side wins.
                    if (Math.abs(x - balloonBounds.x) > Math.max(5, speed * delta)) {
                        if (x > balloonBounds.x) rightFinger = i;
                        else leftFinger = i;
                    }
                }
            }

            // Holding one side accelerates at 450 units per second squared, so from rest the 200
            // cap is reached in about 0.44 seconds; touches on both sides leave speed unchanged.
            int accel = 450;
            if (leftFinger > -1 && rightFinger == -1) {
                speed -= delta * accel;
                if (speed < -200) speed = -200;
            } else if (rightFinger > -1 && leftFinger == -1){
                speed += delta * accel;
                if (speed > 200) speed = 200;
            }


            // With no steering pointer, speed decays toward zero at the same rate and is clamped
            // so it never crosses zero.
            if (leftFinger == -1 && rightFinger == -1) {
                if (speed > 0) {
                    speed -= delta * accel;
                    if (speed < 0) speed = 0;
                }
                if (speed < 0) {
                    speed += delta * accel;
                    if (speed > 0) speed = 0;
                }
                // A touch inside the dead zone adds damping: if this frame's step would carry the
                // hit centre past the finger, speed drops by 8 percent, so the balloon settles
                // under it.
                if (isTouched) {
                    if ((speed < 0 && balloonBounds.x + speed * delta < x) || (speed > 0 && balloonBounds.x + speed * delta > x)) {
                        speed *= 0.92f;
                    }
                }
            }

            posX += speed * delta;
            spawnIslandCD -= delta;
            // Tilt follows speed, up to 20 degrees at full speed; moving right gives a negative,
            // clockwise angle.
            rotation = -speed / 10;

            // The trail is emitted 58 units from the pivot at (posX, posY + 125), straight below
            // it when upright, and swings with the tilt.
            trail.setPosition(posX + MathUtils.cosDeg(rotation - 90) * 58, posY + 125 + MathUtils.sinDeg(rotation - 90) * 58);
            trail.update(delta);

            // The coin hit circle sits 175 units above posY and leads the motion by speed * 0.08,
            // up to 16 units at full speed.
            balloonBounds.set(posX + speed * 0.08f, posY + 175, 40);

            // Scroll speed ramps from 250 to 450 units per second over the first 100 seconds and
            // is rounded to whole units per frame; at 60 fps at the start that is round(250 / 60)
            // = 4.
            int moveSpeed = MathUtils.round(delta * (250 + (Math.min(timePlayed * 2, 200))));

            // Terrain moves first so that recycling pieces can add coins and an island candidate
            // that the steps below handle in the same frame.
            for (Terrain t : terrain) {
                t.update(moveSpeed);
            }
            if (terrainToSpawnIsland != null) {
                spawnIsland();
            }
            // Backwards loops let removeIndex drop finished items without skipping the next one.
            for (int i = coins.size - 1; i >= 0; i--) {
                BalloonCoin coin = coins.get(i);
                coin.update(moveSpeed);
                if (coin.collected || coin.bounds.y < -100) {
                    coins.removeIndex(i);
                }
            }
            for (int i = islands.size - 1; i >= 0; i--) {
                Island island = islands.get(i);
                island.update(moveSpeed);
                if (island.posY < -100) {
                    islands.removeIndex(i);
                }
            }

            // Refreshed after everything moved, so the collision tests above used the points from
            // the previous frame.
            updateCollisionPoints();
        }

        // The exit button works during play and after game over, but not while instructions are
        // showing.
        if (justTouched && exitCirc.contains(x, y) && !instructions) {
            leave();
        }

        updateInstructions();
    }

    Vector2[] collisionPoint = new Vector2[7];
    /**
     * Seven probe points around the pivot (posX, posY + 125), each at a fixed angle offset and
     * radius that turn with rotation: one at the top, two flanking it, two closer in above the
     * pivot and two below it.
     */
    private void updateCollisionPoints() {
        collisionPoint[0].set(posX + MathUtils.cosDeg(rotation + 90) * 84, posY + 125 + MathUtils.sinDeg(rotation + 90) * 84);
        collisionPoint[1].set(posX + MathUtils.cosDeg(rotation + 70) * 81, posY + 125 + MathUtils.sinDeg(rotation + 70) * 81);
        collisionPoint[2].set(posX + MathUtils.cosDeg(rotation + 110) * 81, posY + 125 + MathUtils.sinDeg(rotation + 110) * 81);
        collisionPoint[3].set(posX + MathUtils.cosDeg(rotation + 140) * 40, posY + 125 + MathUtils.sinDeg(rotation + 140) * 40);
        collisionPoint[4].set(posX + MathUtils.cosDeg(rotation + 40) * 38, posY + 125 + MathUtils.sinDeg(rotation + 40) * 38);
        collisionPoint[5].set(posX + MathUtils.cosDeg(rotation - 64) * 55, posY + 125 + MathUtils.sinDeg(rotation - 64) * 55);
        collisionPoint[6].set(posX + MathUtils.cosDeg(rotation + 245) * 55, posY + 125 + MathUtils.sinDeg(rotation + 245) * 55);
    }

    ObjectShaker shaker;
    private void gameOver() {
        // Guarded so that several hits in one frame start the transition, shake and sound only
        // once.
        if (gameOver) return;
        gameOver = true;
        transition.start(0);
        shaker.shake(1, 5);
        game.playSound(crashS, 1);
    }

    AssetManager manager;

    /**
     * Floating obstacle between the walls; its polygon ends the game on contact, while its
     * rectangle only removes coins that overlap it.
     */
    class Island {
        float posX, posY;
        Rectangle rectBounds = new Rectangle();
        Polygon bounds = new Polygon();

        Island(float x, float y) {
            posX = x; posY = y;
            // A 96 by 68 box centred on the spawn point; only its y is updated later, since
            // islands never move sideways.
            rectBounds.set(x - 48, y - 34, 96, 68);
            // Vertices are relative to the island image's lower-left corner, where update()
            // positions the polygon.
            bounds.setVertices(new float[]{
                    18, 13, 43, 1, 74, 9, 92, 41, 92, 64, 0, 64, 9, 31
            });
        }

        void update(float moveSpeed) {
            posY -= moveSpeed;
            bounds.setPosition(posX - assets.regionWidth(islandR) / 2, posY - assets.regionHeight(islandR) / 2);
            rectBounds.setY(posY - 34);

            for (int i = 0; i < collisionPoint.length; i++) {
                if (bounds.contains(collisionPoint[i].x, collisionPoint[i].y)) {
                    gameOver();
                }
            }
        }

        void draw() {
            main.drawTexture(islandR, posX, posY, false, false, 1, 0);
        }
    }

    float rotation;
    float posX, posY;

    class BalloonCoin {
        Circle bounds;
        boolean collected;
        int coinFrame;
        float coinTime;

        BalloonCoin(float x, float y) {
            bounds = new Circle();
            bounds.set(x, y, 20);
        }

        void update(float moveSpeed) {
            bounds.y -= moveSpeed;
            // Collecting pays 5 coins and launches five flying coin sprites from the coin's
            // position; update()'s loop then removes it in the same frame.
            if (Intersector.overlaps(bounds, balloonBounds)) {
                collected = true;
                game.addCoins(5);
                game.playSound(assets.coinS);
                for (int i = 0; i < 5; i++) {
                    game.coinArray.add(new Coin(game, bounds.x, bounds.y, 0.8f, true));
                }
            }
            // A coin under an island is marked collected without paying, which just removes it.
            for (Island island : islands) {
                if (Intersector.overlaps(bounds, island.rectBounds)) {
                    collected = true;
                    break;
                }
            }

            // Animation advances one frame every 0.04 seconds and wraps after the last region.
            coinTime += delta;
            if (coinTime >= 0.04f) {
                coinTime = 0;
                coinFrame++;
                if (coinFrame > assets.coinR.length - 1) {
                    coinFrame = 0;
                }
            }
        }

        void draw() {
            main.drawTexture(assets.coinR[coinFrame], bounds.x, bounds.y, false, false, 1, 0);
        }
    }

    Terrain terrainToSpawnIsland;

    /**
     * Places an island beside the newest recycled piece once the cooldown is over; while the pair
     * does not qualify the candidate is kept and retried each frame until a newer piece replaces
     * it.
     */
    private void spawnIsland() {
        if (spawnIslandCD > 0) return;

        // The island goes at the candidate's coin height, which is mid-height of that piece (50
        // for flat pieces, 100 for transitions).
        float spawnY = terrainToSpawnIsland.posY + terrainToSpawnIsland.coinOffset.y;

        Terrain terrainToRef = null;
        // Finds the piece on the other side whose vertical span contains that height; with none,
        // the candidate is dropped.
        for (Terrain t : terrain) {
            if (terrainToSpawnIsland != t) {
                if (terrainToSpawnIsland.left != t.left) {
                    if (spawnY > t.posY && spawnY < t.posY + t.height) {
                        terrainToRef = t;
                        break;
                    }
                }
            }
        }

        if (terrainToRef == null) {
            terrainToSpawnIsland = null;
            return;
        }

        // Islands are placed only between narrow walls: LOW beside LOW or MID, or MID beside LOW.
        if (terrainToSpawnIsland.type == LOW && (terrainToRef.type == LOW || terrainToRef.type == MID)) {
            // Either formula gives the average of the two middle points: left LOW at posX 0 gives
            // 100, right LOW at posX 410 gives 380, so the average is 240 and the island lands at
            // 180 or 300.
            float midPoint = terrainToRef.middlePointX + (terrainToSpawnIsland.middlePointX - terrainToRef.middlePointX) / 2;
            if (terrainToSpawnIsland.left) {
                midPoint = terrainToSpawnIsland.middlePointX + (terrainToRef.middlePointX - terrainToSpawnIsland.middlePointX) / 2;
            }
            midPoint += MathUtils.randomBoolean() ? -60 : 60;

            islands.add(new Island(midPoint, spawnY));
            // A new island resets the cooldown to 2.5 to 4.5 seconds.
            spawnIslandCD = MathUtils.random(2.5f, 4.5f);
            terrainToSpawnIsland = null;
        } else if ((terrainToSpawnIsland.type == MID && terrainToRef.type == LOW)) {
            float midPoint = terrainToRef.middlePointX + (terrainToSpawnIsland.middlePointX - terrainToRef.middlePointX) / 2;
            if (terrainToSpawnIsland.left) {
                midPoint = terrainToSpawnIsland.middlePointX + (terrainToRef.middlePointX - terrainToSpawnIsland.middlePointX) / 2;
            }
            midPoint += MathUtils.randomBoolean() ? -60 : 60;

            islands.add(new Island(midPoint, spawnY));
            spawnIslandCD = MathUtils.random(2.5f, 4.5f);
            terrainToSpawnIsland = null;
        }
    }

    Circle balloonBounds = new Circle();

    /**
     * One wall segment on the left or right edge; it moves down with the world and, once fully
     * below the screen, is reshaped and restacked above the top piece on its side.
     */
    class Terrain {
        float posX, posY;
        /**
         * type is the shape code; width is the wall level 0, 1 or 2 the piece ends at, which the
         * next piece on the same side starts from.
         */
        int type, width;
        Rectangle rectBounds = new Rectangle();
        Polygon polyBounds = new Polygon();
        /**
         * Horizontal centre for coins and islands: coinOffset.x measured from the outer wall,
         * pulled 20 units back toward it.
         */
        float middlePointX;
        Vector2 coinOffset = new Vector2();
        float height;
        boolean left;
        TextureRegion[] texture;

        Terrain(boolean left, boolean initial) {
            this.left = left;
            texture = left ? terrainLeftR : terrainRightR;
            changeType(initial);
        }

        /**
         * Picks the next shape from the level of the last piece on this side: with 30 percent
         * chance it switches level through a transition piece, otherwise it stays flat; level 1
         * goes to 2 through MID_HIGH or to 0 through MID_LOW with equal chance.
         */
        void changeType(boolean initial) {
            Terrain lastChanged = null;
            if (left) {
                if (lastChangedLeft != null) {
                    lastChanged = lastChangedLeft;
                }
            } else {
                if (lastChangedRight != null) {
                    lastChanged = lastChangedRight;
                }
            }

            if (lastChanged != null) {
                width = lastChanged.width;
            } else {
                width = 0;
            }

            boolean changeWidth = MathUtils.randomBoolean(0.3f);

            switch (width){
                case 0:
                if (changeWidth) {
                        type = LOW_MID;
                        width = 1;
                    } else {
                        type = LOW;
                    }
                    break;
                case 1:
                    if (changeWidth) {
                        boolean random = MathUtils.randomBoolean();
                        type = random ? MID_HIGH : MID_LOW;
                        width = random ? 2 : 0;
                    } else {
                        type = MID;
                    }
                    break;
                case 2:
                    if (changeWidth) {
                        type = HIGH_MID;
                        width = 1;
                    } else {
                        type = HIGH;
                    }
                    break;
            }
            // Pieces built by reset() or while instructions show are always LOW, giving a straight
            // start with the narrowest walls.
            if (instructions || initial) {
                type = LOW;
                width = 0;
            }

            // Right-side pieces start at 480 minus their width so they touch the right edge;
            // rectangle bounds are set at the origin here and moved by update().
            float startX = left ? 0 : 480;

            switch (type){
                case LOW:
                rectBounds.set(0, 0, 70, 100);
                coinOffset.set(120, 50);
                startX = left ? 0 : 480 - 70;
                break;
                case LOW_MID:
                // Transition polygons trace the sloped edge in local coordinates, and the
                // right-side versions mirror the left ones.
                if (left) {
                    polyBounds.setVertices(new float[]{0, 0, 70, 0, 140, 200, 0, 200});
                } else {
                    polyBounds.setVertices(new float[]{70, 0, 140, 0, 140, 200, 0, 200});
                }
                startX = left ? 0 : 480 - 138.2f;
                coinOffset.set(155, 100);
                break;
                case MID:
                rectBounds.set(0, 0, 140, 100);
                coinOffset.set(190, 50);
                startX = left ? 0 : 480 - 140;
                break;
                case MID_HIGH:
                if (left) {
                    polyBounds.setVertices(new float[]{0, 0, 140, 0, 180, 200, 0, 200});
                } else {
                    polyBounds.setVertices(new float[]{40, 0, 180, 0, 180, 200, 0, 200});
                }
                startX = left ? 0 : 480 - 173.5f;
                coinOffset.set(210, 100);
                break;
                case MID_LOW:
                if (left) {
                    polyBounds.setVertices(new float[]{0, 0, 140, 0, 70, 200, 0, 200});
                } else {
                    polyBounds.setVertices(new float[]{0, 0, 140, 0, 140, 200, 70, 200});
                }
                startX = left ? 0 : 480 - 138.2f;
                coinOffset.set(155, 100);
                break;
                case HIGH:
                rectBounds.set(0, 0, 180, 100);
                coinOffset.set(230, 50);
                startX = left ? 0 : 480 - 176.6f;
                    break;
                case HIGH_MID:
                if (left) {
                    polyBounds.setVertices(new float[]{0, 0, 180, 0, 140, 200, 0, 200});
                } else {
                    polyBounds.setVertices(new float[]{0, 0, 180, 0, 180, 200, 40, 200});
                }
                startX = left ? 0 : 480 - 173.5f;
                coinOffset.set(210, 100);
                break;
            }
            height = flat(type) ? 100 : 200;

            posX = startX;
            posY = 0;

            // Stacks directly on the previous piece on this side; the first piece after reset
            // stays at 0.
            if (lastChanged != null) {
                posY = lastChanged.posY + lastChanged.height;
            }

            float midPoint = 0;

            // Right side mirrors the offset from the right edge: a right MID at posX 340 gives 340
            // + 140 - 190 + 20 = 310, matching a left MID at 0 + 190 - 20 = 170 seen from the
            // other wall.
            if (left) midPoint = posX + coinOffset.x - 20;
            else midPoint = posX + width(type) - coinOffset.x + 20;
            middlePointX = midPoint;

            // Each reshaped piece places at most one owed coin, at its mid-height.
            if (coinsToCreate > 0) {
                coins.add(new BalloonCoin(midPoint, posY + coinOffset.y));
                coinsToCreate--;
            }

            // The newest piece on either side becomes the island candidate, replacing any earlier
            // one.
            terrainToSpawnIsland = this;

            if (left) {
                lastChangedLeft = this;
            } else {
                lastChangedRight = this;
            }
        }

        void update(int moveSpeed) {
            // Recycled before moving, once its top edge is at or below y 0.
            if (posY <= -height) {
                changeType(false);
            }
            posY -= moveSpeed;

            rectBounds.x = posX; rectBounds.y = posY;
            polyBounds.setPosition(posX, posY);

            for (int i = 0; i < collisionPoint.length; i++) {
                // Flat pieces are tested with their rectangle and transitions with their polygon;
                // only the one matching the type holds current bounds.
                if (flat(type)) {
                    if (rectBounds.contains(collisionPoint[i].x, collisionPoint[i].y)) {
                        gameOver();
                    }
                } else {
                    if (polyBounds.contains(collisionPoint[i].x, collisionPoint[i].y)) {
                        gameOver();
                    }
                }
            }

        }

        void draw() {
            switch (type) {
                case LOW:
                    batch.draw(texture[0], posX, posY);
                    break;
                case LOW_MID:
                    batch.draw(texture[3], posX, posY);
                    break;
                case MID:
                    batch.draw(texture[1], posX, posY);
                    break;
                case MID_HIGH:
                    batch.draw(texture[4], posX, posY);
                    break;
                case MID_LOW:
                    // MID_LOW and HIGH_MID reuse the widening slices flipped vertically about
                    // their centre, so they narrow instead while staying in the same box.
                    batch.draw(texture[3], posX, posY, assets.regionWidth(texture[3]) / 2, assets.regionHeight(texture[3]) / 2, assets.regionWidth(texture[3]), assets.regionHeight(texture[3]), 1, -1, 0);
                    break;
                case HIGH:
                    batch.draw(texture[2], posX, posY);
                    break;
                case HIGH_MID:
                    batch.draw(texture[4], posX, posY, assets.regionWidth(texture[4]) / 2, assets.regionHeight(texture[4]) / 2, assets.regionWidth(texture[4]), assets.regionHeight(texture[4]), 1, -1, 0);
                    break;
            }
        }
    }

    // Width used to place right-side terrain and its coin/island midpoint
    float width(int type) {
        // Codes outside the seven types give 0.
        switch (type) {
            case LOW:
                return 70;
            case LOW_MID:
                return 138.2f;
            case MID:
                return 140;
            case MID_HIGH:
                return 173.5f;
            case MID_LOW:
                return 138.2f;
            case HIGH:
                return 176.6f;
            case HIGH_MID:
                return 173.5f;
        }
        return 0;
    }

    Terrain lastChangedRight;
    Terrain lastChangedLeft;
    Array<Terrain> terrain = new Array<>();
    Array<BalloonCoin> coins = new Array<>();
    Array<Island> islands = new Array<>();

    @Override
    public void draw() {
        // The camera moves only while shaking, centred on the 240, 400 screen middle plus the
        // shake offset.
        if (shaker.active) {
            cam.position.set(shaker.x + 240, shaker.y + 400, 0);
            cam.update();
        }
        batch.setProjectionMatrix(cam.combined);
        batch.begin();

        // The background is drawn with blending off, and blending is turned back on for the
        // sprites drawn after it.
        batch.disableBlending();
        batch.draw(backgroundR, 0, 0);
        batch.enableBlending();

        trail.draw(batch);

        for (BalloonCoin coin : coins) {
            coin.draw();
        }

        for (Island island : islands) {
            island.draw();
        }

        // Terrain is drawn after islands and coins, so walls cover anything overlapping them.
        for (Terrain t : terrain) {
            t.draw();
        }

        // The pet sits 24 units from (posX, posY + 102.115) along the tilt, below that point when
        // upright, and turns with the balloon.
        float petX = posX + MathUtils.cosDeg(rotation - 90) * 24;
        float petY = posY + 102.115f + MathUtils.sinDeg(rotation - 90) * 24;
        game.pet.moveEyesRandomly();
        game.pet.setRotation(rotation);
        game.pet.draw(petX, petY, delta);
        // Drawn at half scale around origin (width / 2, 125), which puts the rotation pivot at
        // (posX, posY + 125), the same point the collision probes and trail use.
        batch.draw(balloonR, posX - assets.regionWidth(balloonR) / 2, posY, assets.regionWidth(balloonR) / 2,
                125, assets.regionWidth(balloonR), assets.regionHeight(balloonR), 0.5f, 0.5f, rotation);

        game.renderFlyingCoins();

        drawDefaultUI();

        drawInstructions();
        batch.end();

        drawGameOver();
    }

    void drawDefaultUI() {
        // The exit button fades opposite to the instructions panel.
        float multiplyer = 1 - instrAlpha;
        batch.setColor(1,1,1,multiplyer);
        main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        batch.setColor(Color.WHITE);
        game.drawCoins(0, 272);
    }

    void drawInstructions() {
        // Panel and dark overlay both follow instrAlpha and the panel grows from its centre, so at
        // alpha 0.5 it is half size over a 35 percent black overlay.
        if (instrAlpha == 0) return;
        batch.setColor(1,1,1,instrAlpha);
        main.drawOverlay(Color.BLACK, instrAlpha*0.7f);

        batch.draw(instructionsR, 245 - assets.regionWidth(instructionsR) / 2, 200,
                assets.regionWidth(instructionsR) / 2, assets.regionHeight(instructionsR) / 2,
                assets.regionWidth(instructionsR), assets.regionHeight(instructionsR),
                instrAlpha, instrAlpha, 0);

        batch.setColor(Color.WHITE);
    }

    private void drawGameOver() {
        // Runs after the main batch has ended, so the Game Over text opens its own begin and end
        // pair.
        transition.draw();
        if (gameOver) {
            batch.begin();
            assets.font.setColor(1, 1, 1, 1);
            assets.font.getData().setScale(1);
            assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            batch.end();
        }
    }

    /**
     * Fills island rectangles in translucent red with its own fixed 480 by 800 projection,
     * enabling GL blending for the alpha.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);

        for (Island island : islands) {
            debug.rect(island.rectBounds.x, island.rectBounds.y, island.rectBounds.width, island.rectBounds.height);
        }

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    @Override
    public void dispose() {
        // Clears every asset in the manager it was given, which is the app loader's manager, not
        // one owned by this game alone.
        manager.clear();
    }
}
