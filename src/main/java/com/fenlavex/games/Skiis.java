/*
 * A downhill skiing mini-game in which the pet stays at a fixed height while the world scrolls
 * upward at a constant rate. The pet steers sideways toward the touch point across a world 1024
 * units wide, and the camera follows it horizontally. Each update scrolls the background, spawns
 * rows of obstacles through spawnObstacles and incrementTile, then moves obstacles, coins and ski
 * trails by the same distance. The inner classes share the outer state: playerBounds, the coins
 * and obstacles lists, and the jumping flag. Hitting a hazard calls gameOver, which starts a
 * transition whose listener calls reset. Asset loading is polled from update, and play only starts
 * once onAssetsLoaded calls reset.
 */
package com.fenlavex.games;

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
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Skiis extends AppHandler {
    static final int HEIGHT = 800;
    static final int WIDTH = 480;
    static final float SPEED = 260;
    /**
     * Values for turnDir. NONE makes the pet stop leaning, and it is set only when nothing is
     * touched.
     */
    static final int NONE = 0, LEFT = 1, RIGHT = 2;
    static final float MAX_TURN_SPEED = 280;
    /**
     * Four tiles of OBJ_HOR_GAP (256) per row cover the full 1024-unit world width.
     */
    static final float OBJ_PER_ROW = 4;
    static final float OBJ_VERT_GAP = 256;
    static final float OBJ_HOR_GAP = 256;
    /**
     * Obstacle type for a jump ramp. Types 0 to 3 index the four hazard regions in obstacleR.
     */
    static final int JUMP = 4;
    static final float PLAYER_OFFSET = -5;

    static final int MUSIC = 5;

    static final String folder = "skiis";

    OrthographicCamera cam;
    CamHandler camHandler;

    boolean isTouched, justTouched;
    float x, y, delta;
    boolean instructions, gameOver;

    /**
     * Y positions of three 512-tall background strips that are cycled to tile the scrolling slope.
     */
    float bk0Y, bk1Y, bk2Y;
    boolean jumping;
    float jumpHeight, jumpDeg;
    int turnDir;

    /**
     * Countdown between trail spawns. Because it is reset to 1 and then decremented the next
     * frame, a trail piece is added every grounded frame.
     */
    int trailF;
    /**
     * Turn strength captured when a jump starts, so steering stays fixed while airborne.
     */
    float jumpTurnMult;

    /**
     * The pet's collision circle in world coordinates. reset places it at y 500, and only its x
     * changes afterward.
     */
    Circle playerBounds = new Circle(0, 0, 25);
    /**
     * The newest obstacle. Its tileY anchors the row that spawnObstacles creates next.
     */
    Obstacle lastCreatedObstacle;

    /**
     * Cursor of the tile being filled. It moves 256 right per tile and wraps to a row 256 lower.
     */
    float areaStartX;
    float areaStartY;
    /**
     * Scroll distance since the last row was spawned.
     */
    float screenScrolled;
    Array<Obstacle> obstacles = new Array<Obstacle>();
    Array<Trail> trail = new Array<Trail>();
    Array<SkiCoin> coins = new Array<SkiCoin>();

    ShapeRenderer debug;

    AssetManager manager;
    TextureRegion backgroundR, instructionsR, trailR;
    TextureRegion jumpR;
    TextureRegion[] obstacleR = new TextureRegion[4];
    float instrAlpha;

    CoinManager coinManager;
    Sound hitS;

    Transition transition;

    private final Pool<Trail> trailPool = new Pool<Trail>() {
        @Override
        protected Trail newObject() {
            return new Trail();
        }
    };

    Vector3 moyScreenSpace = new Vector3();

    /**
     * Button hit areas, compared with the raw touch coordinates copied from g.m.
     */
    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
        exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    /**
     * The game-over transition resets the run when it finishes.
     */
    TransitionListener listener = new TransitionListener() {
        public void transitionDone(int type) {
            reset();
        }
    };

    public Skiis(Game game) {
        super(game);

        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        camHandler = new CamHandler(cam, true);
        // Limits the camera's horizontal movement to the 0 to 1024 world span so it follows the
        // pet without leaving the slope.
        camHandler.setHorizontalLimit(0, 1024);

        coinManager = new CoinManager(game);

        debug = m.shapeRenderer;
        manager = game.appLoader.manager;

        transition = new Transition(game);
        transition.setSpeed(.7f);
        transition.setBlackoutDuration(.6f);
        transition.setListener(listener);
    }

    @Override
    public void update(float delta) {
        // Input is copied once per frame so every check in this frame sees the same touch state.
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        // Until the queued assets finish, only loading is advanced, because regions such as
        // backgroundR are still unset.
        if (loadingAssets) {
            updateAssets();
            return;
        }

        // The world freezes while instructions show or after a crash, but the camera, coin effects
        // and the transition below keep running.
        if (!instructions && !gameOver) {
            float move = SPEED * delta;
            bk0Y += move;
            bk1Y += move;
            bk2Y += move;
            // Keep the background pieces stacked on top of each other
            if (bk0Y >= HEIGHT)
                bk0Y = bk2Y - 512;
            // Example after reset (512, 0, -512): after 288 units of scrolling bk0Y reaches 800,
            // and it moves to bk2Y (-224) - 512 = -736, below the others.
            if (bk1Y >= HEIGHT)
                bk1Y = bk0Y - 512;
            if (bk2Y >= HEIGHT)
                bk2Y = bk1Y - 512;

            screenScrolled += move;
            // One new row per 256 units scrolled. The counter restarts at zero instead of keeping
            // any overshoot.
            if (screenScrolled >= OBJ_VERT_GAP) {
                screenScrolled = 0;
                spawnObstacles(false);
            }
            areaStartY += move;

            float jumpTurnAmount = jumping ? jumpTurnMult : 1;
            if (!jumping) {
                // Touching the exit button does not steer.
                if (isTouched && !exitCirc.contains(x, y)) {
                    moyScreenSpace.set(playerBounds.x, playerBounds.y, 0);
                    // The pet's world position is projected to screen space so it can be compared
                    // with the touch x.
                    cam.project(moyScreenSpace, 0, 0, WIDTH, HEIGHT);
                    float offset = Math.abs(moyScreenSpace.x - x);
                    // The turn strength grows with the horizontal distance to the finger. Example:
                    // 120 px away gives 120 / 240 = 0.5, which is 140 units/s of sideways speed.
                    jumpTurnAmount = offset / (WIDTH / 2f);

                    // Inside a 5 px dead zone turnDir keeps its previous value, with a strength
                    // near zero.
                    if (offset > 5) {
                        if (x >= moyScreenSpace.x)
                            turnDir = RIGHT;
                        else
                            turnDir = LEFT;
                    }
                } else {
                    // Make sure we don't override ski jump animation
                    if (!g.pet.spine.isAnimationActive("ski_jump")) {
                        // With no steering touch the pet idles and straightens.
                        g.pet.spine.setAnimation("ski_idle", true);
                        turnDir = NONE;
                    }
                }
            }
            if (turnDir == RIGHT) {
                setSpineLean(jumpTurnAmount);
                playerBounds.x += MAX_TURN_SPEED * delta * jumpTurnAmount;
            } else if (turnDir == LEFT) {
                setSpineLean(-jumpTurnAmount);
                playerBounds.x -= MAX_TURN_SPEED * delta * jumpTurnAmount;
            } else {
                setSpineLean(0);
            }
            // Keeps the 25-radius circle close to the 0 to 1024 world.
            playerBounds.x = MathUtils.clamp(playerBounds.x, 24, 1000);

            if (jumping) {
                // The arc lasts one second: 180 degrees at 180 per second, so the height is
                // sin(jumpDeg) and peaks at 1 after half a second.
                jumpDeg += 180 * delta;
                jumpHeight = MathUtils.sinDeg(jumpDeg);
                if (jumpDeg >= 180) {
                    jumping = false;
                    jumpHeight = 0;
                }
            }

            // Iterating backward lets removeIndex run without skipping the next element.
            for (int i = obstacles.size - 1; i >= 0; i--) {
                Obstacle o = obstacles.get(i);
                o.update(move);
                if (o.outOfScreen)
                    obstacles.removeIndex(i);
            }

            for (int i = coins.size - 1; i >= 0; i--) {
                SkiCoin coin = coins.get(i);
                coin.update(move);
                if (!coin.active)
                    coins.removeIndex(i);
            }

            for (int i = trail.size - 1; i >= 0; i--) {
                Trail t = trail.get(i);
                t.update(move);
                if (t.posY > HEIGHT + 10) {
                    trail.removeIndex(i);
                    // Trails go back to the pool once they are 10 units past the top of the
                    // screen.
                    trailPool.free(t);
                }
            }

            trailF--; // trail frequency stuffs
            if (trailF <= 0 && !jumping) {
                trailF = 1;
                Trail t = trailPool.obtain();
                t.init();
                trail.add(t);
            }

            // Coin pickup effects scroll with the world.
            coinManager.move(0, move);
        }

        coinManager.update(delta);
        // Only x follows the pet. The fixed y of 400 is the middle of the 800-tall view.
        camHandler.setTarget(playerBounds.x, 400);
        camHandler.update();

        transition.update(delta);

        // Leaving through the exit button is ignored while instructions are up. There the close
        // circle is the way out.
        if (justTouched && exitCirc.contains(x, y) && !instructions)
            leave();

        updateInstructions();
    }

    /**
     * Poses the skeleton for a signed turn amount, where negative means left. Example: 0.5 gives a
     * shoe shear of 20, a body rotation of 95, a body shear of 4, and a gaze angle of -67.5.
     */
    private void setSpineLean(float jumpTurnAmount) {
        float lean = 40 * jumpTurnAmount;
        Skeleton skel = g.pet.spine.getSkel();
        skel.findBone("Shoe").setShearX(lean);
        skel.findBone("Body").setRotation(90 + 10 * jumpTurnAmount);
        skel.findBone("Body").setShearX(lean * .2f);
        g.pet.lookTowardAngle(-90 + 45 * jumpTurnAmount, 10);
    }

    /**
     * Repeated calls during a jump are ignored, since a ramp keeps calling this for every frame
     * the pet is on it.
     */
    private void jump() {
        if (jumping)
            return;

        if (turnDir == NONE) // Only play if pet isn't turning
            g.pet.spine.setAnimation("ski_jump", false);
        // MathUtils.random(2) is inclusive, so it picks one of three jump sounds.
        g.playSound(a.jumpS[MathUtils.random(2)]);
        jumping = true;
        // Airborne steering strength is the touch x distance from screen center. Example: x 360
        // gives 120 / 240 = 0.5.
        jumpTurnMult = (Math.abs(x - WIDTH / 2f) / (WIDTH / 2f));
        jumpDeg = 0;
    }

    /**
     * Draws in two passes: the world through the following camera, then the UI in fixed 480x800
     * screen coordinates.
     */
    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        // Blending is turned off for the background strips and back on before the sprites that
        // follow.
        b.disableBlending();
        b.draw(backgroundR, 0, MathUtils.round(bk0Y));
        b.draw(backgroundR, 0, MathUtils.round(bk1Y));
        b.draw(backgroundR, 0, MathUtils.round(bk2Y));
        b.enableBlending();

        for (Trail t : trail)
            t.draw();

        // Ramps and obstacles above the pet's y of 500 are drawn first, so the pet covers them.
        // Hazards at or below 500 are drawn after the pet, over it.
        for (Obstacle o : obstacles)
            if (o.type == JUMP || o.bounds.y > 500)
                o.draw();

        // Pet and shadow
        g.pet.setSize(.3f + jumpHeight * .2f);
        m.drawTexture(a.petShadowR, playerBounds.x,
            playerBounds.y + PLAYER_OFFSET - 30 * jumpHeight, .3f * (1 - jumpHeight * .6f), 0);
        g.pet.draw(playerBounds.x, playerBounds.y + PLAYER_OFFSET, delta);

        for (Obstacle o : obstacles)
            if (o.type != JUMP && o.bounds.y <= 500)
                o.draw();

        for (SkiCoin coin : coins)
            coin.draw();
        coinManager.draw();

        b.end();

        // Resets the batch to screen space for the UI, independent of the camera.
        b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        b.begin();

        drawDefaultUI();
        drawInstructions();

        b.end();

        // Drawn after b.end because it opens its own batch pass.
        drawGameOver();
    }

    private void drawDebug() {
        // Blending must be enabled for the 0.6 alpha debug colors to show as translucent.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        debug.setProjectionMatrix(cam.combined);
        debug.updateMatrices();

        setDebugColor(Color.RED);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        for (Obstacle o : obstacles)
            o.debug();

        setDebugColor(Color.BLUE);
        debug.circle(playerBounds.x, playerBounds.y, playerBounds.radius);

        for (SkiCoin c : coins)
            c.debug();

        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void setDebugColor(Color c) {
        debug.setColor(c.r, c.g, c.b, 0.6f);
    }

    /**
     * Fades the instructions in or out over half a second (alpha changes at 2 per second).
     */
    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1)
                instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0)
                instrAlpha = 0;
        }

        if (justTouched) {
            // Buttons respond only when the panel is almost fully visible, so taps during a fade
            // do nothing.
            if (instrAlpha >= .95f) {
                if (playCirc.contains(x, y)) {
                    instructions = false;
                } else if (closeCirc.contains(x, y)) {
                    // If we're on the instructions screen, it's an exit button
                    leave();
                }
            }
        }
    }

    @Override
    public void leave() {
        // Hands control back to the app loader through the app-to-app transition.
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    /**
     * Starts a fresh run: the pet is centered at x 512, the strips are stacked at 512, 0 and -512,
     * and all world objects are cleared.
     */
    void reset() {
        jumping = false;
        gameOver = false;
        playerBounds.setPosition(512, 500);
        bk0Y = 512;
        bk1Y = 0;
        bk2Y = -512;

        setSpineLean(0);
        camHandler.setValues(playerBounds.x, 400, 1);

        areaStartX = 0;

        jumpHeight = 0;
        jumpDeg = 0;
        // Spawning
        areaStartY = -512;
        obstacles.clear();
        screenScrolled = 0;
        // Trails are returned to the pool before the list is cleared.
        for (Trail t : trail)
            trailPool.free(t);
        trail.clear();
        coins.clear();
        coinManager.clear();

        spawnObstacles(true);
    }

    /**
     * The instructions start fully visible, without a fade-in, while the assets load.
     */
    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);

        instrAlpha = 1;
        instructions = true;
        loadAssets();
    }

    /**
     * Fills rows of four 256-wide tiles. Initial mode fills 4 rows from the current cursor.
     * Otherwise it fills one row, 256 below the tile row of the newest obstacle, which has
     * scrolled with the world.
     */
    public void spawnObstacles(boolean initial) {
        int rows = initial ? 4 : 1;

        if (!initial && lastCreatedObstacle != null)
            areaStartY = lastCreatedObstacle.tileY - 256;

        areaStartX = 0;
        for (int i = 0; i < rows * OBJ_PER_ROW; i++) {
            // Each tile has a 20% chance to stay empty.
            if (MathUtils.randomBoolean(.2f)) { // lower chance more obstacles
                incrementTile();
            } else {
                // The obstacle stays inside its tile: x between tile+56 and tile+200, and y
                // between tile+40 and tile+176.
                float x = MathUtils.random(areaStartX + 56, areaStartX + OBJ_HOR_GAP - 56);
                float y = MathUtils.random(areaStartY + 40, areaStartY + OBJ_VERT_GAP - 80);

                lastCreatedObstacle = new Obstacle(x, y, areaStartY);

                obstacles.add(lastCreatedObstacle);

                incrementTile();
            }
        }

        // After a spawned row, 1 to 4 coins are spread across the width, each inside its own equal
        // slot with a 25-unit margin. Example: 2 coins give slots 512 wide, so x is in [25, 487]
        // and [537, 999].
        if (!initial && lastCreatedObstacle != null) {
            int num = MathUtils.random(1, 4);
            // Coins sit 128 above the start of the newest obstacle's tile row.
            float y = lastCreatedObstacle.tileY + 128;
            float gap = 1024f / num;
            for (int i = 0; i < num; i++) {
                float x = MathUtils.random(i * gap + 25, (i + 1) * gap - 25);
                coins.add(new SkiCoin(x, y, 1));
            }
        }
    }

    /**
     * Moves to the next tile. After the fourth tile (x reaches 1024) it wraps to the start of the
     * row 256 lower.
     */
    void incrementTile() {
        areaStartX += OBJ_HOR_GAP;
        if (areaStartX >= 1024) {
            areaStartX = 0;
            areaStartY -= OBJ_VERT_GAP;
        }
    }

    /**
     * Queues assets and shows the loading screen. update then polls updateAssets each frame.
     */
    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);

        manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
        manager.load("games/" + folder + "/background.png", Texture.class);

        // Sounds
        manager.load("games/" + folder + "/hit.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        // AssetManager.update returns true once everything queued has loaded, and only then are
        // the regions fetched.
        if (manager.update()) {
            a.loadMusic(Songs.LIVELY);
            TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);

            hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);

            // Uses a 1024x512 region of the background texture, matching the strip spacing of 512.
            backgroundR = new TextureRegion(manager.get("games/" + folder + "/background.png", Texture.class), 1024, 512);
            instructionsR = atlas.findRegion("instructions");

            jumpR = atlas.findRegion("jump");
            trailR = atlas.findRegion("trail");

            Tools.loadArray(atlas, obstacleR, "obstacle");

            loadingAssets = false;
            onAssetsLoaded();
        }
    }

    /**
     * Puts the ski attachment on the pet and starts the first run.
     */
    private void onAssetsLoaded() {
        g.pet.spine.setAnimation("ski_idle", true);
        g.pet.spine.getSkel().setAttachment("Shoe", "ski");
        reset();
    }

    @Override
    public void dispose() {
        // Unloads the assets held by the shared manager.
        manager.clear();

        // Remove the skis from the pet
        Skeleton skel = g.pet.spine.getSkel();
        // The lean is cleared before the ski is detached, so the pet is not left sheared.
        setSpineLean(0);
        skel.findSlot("Shoe").setAttachment(null);
    }

    /**
     * Setting gameOver stops the scrolling block where collisions are checked, so a crash triggers
     * this only once. When the transition finishes, its listener calls reset.
     */
    private void gameOver() {
        g.pet.setAnimation("food_refuse", false);
        g.playSound(hitS);
        g.playSound(a.ouchS);
        gameOver = true;

        transition.start(0);
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1f);
            // Centered (align 1) and wrapped across the full 480 width.
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, 1, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        // The exit button fades out as the instructions fade in.
        b.setColor(1, 1, 1, 1 - instrAlpha);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
        b.setColor(1, 1, 1, 1);
        g.drawCoins(0, 160);
    }

    void drawInstructions() {
        if (instrAlpha == 0)
            return;

        // A black overlay at up to 70% opacity, with the panel scaled by its alpha around its own
        // center.
        m.drawOverlay(Color.BLACK, instrAlpha * .7f);
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f,
            a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /**
     * A collectible that scrolls with the world. It starts inactive if it overlaps an obstacle's
     * coin-free area or another coin. Inactive coins are removed on the next update.
     */
    class SkiCoin {
        static final float SCL = 1;

        Coin coin;
        Circle bounds;
        float scale;
        boolean active;

        boolean shrinking;

        SkiCoin(float x, float y, float scale) {
            bounds = new Circle();
            this.scale = scale;
            bounds.setRadius(23f * scale);
            bounds.setPosition(x, y);

            coin = new Coin(g, x, y);

            // Don't add over obstacle
            boolean remove = false;
            for (Obstacle o : obstacles) {
                // Ramp coins use scales other than SCL (1.15, 1.05, 0.95), so they may sit over
                // their ramp. Row coins at scale 1 are checked against every obstacle.
                if (scale != SCL && o.type == JUMP)
                    continue;

                if (Intersector.overlaps(bounds, o.nonCoinBounds)) {
                    remove = true;
                    break;
                }
            }

            // Don't add over other coins
            for (SkiCoin coin : coins) {
                if (coin != this && Intersector.overlaps(bounds, coin.bounds)) {
                    remove = true;
                    break;
                }
            }

            if (remove)
                active = false;
            else
                active = true;
        }

        /**
         * The parameter is scroll distance this frame. The shrink rate uses frame time, so a coin
         * of scale 1 disappears after one second.
         */
        void update(float delta) {
            bounds.y += delta;
            coin.pos.set(bounds.x, bounds.y);
            // The shrinking flag makes the 5-coin reward count only once per coin.
            if (!shrinking) {
                if (Intersector.overlaps(bounds, playerBounds)) {
                    shrinking = true;

                    coinManager.addCoins(5, bounds.x, bounds.y, scale * 0.8f);
                    g.addCoins(5);
                    g.playSound(a.coinS);
                }
            }

            if (shrinking)
                scale -= Skiis.this.delta;

            if (scale <= 0 || coin.pos.y > HEIGHT + 25)
                active = false;
        }

        void draw() {
            if (!active)
                return;

            // The coin animation stops advancing after a crash.
            coin.render(0, gameOver ? 0 : Skiis.this.delta, Math.max(SCL * scale, 0));
        }

        void debug() {
            setDebugColor(Color.BROWN);
            debug.circle(bounds.x, bounds.y, bounds.radius);
        }
    }

    /**
     * Types 0 to 3 are hazards with per-type collision radii. Type JUMP is a ramp with a
     * rectangular trigger. The offset arrays are indexed by type and shift the sprite relative to
     * its bounds.
     */
    class Obstacle {
        boolean outOfScreen;

        Circle bounds = new Circle();
        Rectangle rectBounds = new Rectangle();
        Rectangle nonCoinBounds = new Rectangle();

        float paddingX = 5, paddingY = 15; // padding of the jump bounds
        float[] xOffset = {0, 0, 0, -10, 0};
        float[] yOffset = {-54, -54, -36, -22, 10};
        float[] rad = {27, 27, 30, 18};
        int type;

        // The starting tile in which it spawned
        float tileY;

        Obstacle(float x, float y, float tileY) {
            this.tileY = tileY;
            // 75% are type 0 or 1, 15% are type 2 or 3, and 10% are ramps.
            float rand = MathUtils.random();
            if (rand < .75f) {
                type = MathUtils.random(1);
            } else if (rand < .9f) {
                type = MathUtils.random(2, 3);
            } else {
                type = JUMP; // special type for jump
            }

            if (type < JUMP) {
                bounds.set(x, y, rad[type]);
                // The coin-free area is the sprite's rectangle, shifted by the same offsets used
                // for drawing.
                nonCoinBounds.set(x - a.w(obstacleR[type]) / 2f - xOffset[type],
                    y - a.h(obstacleR[type]) / 2f - yOffset[type],
                    a.w(obstacleR[type]), a.h(obstacleR[type]));
                // Coins already placed under the new hazard are deactivated.
                for (int i = 0; i < coins.size; i++) {
                    SkiCoin c = coins.get(i);
                    if (Intersector.overlaps(c.bounds, nonCoinBounds)) {
                        c.active = false;
                    }
                }
            } else {
                // The trigger rectangle is 10 narrower and 30 shorter than the ramp sprite.
                rectBounds.set(x - a.w(jumpR) / 2f, y - a.h(jumpR) / 2f,
                    a.w(jumpR) - paddingX * 2, a.h(jumpR) - paddingY * 2);

                nonCoinBounds.set(x - a.w(jumpR) / 2f - paddingX,
                    y - a.h(jumpR) / 2f - yOffset[type] - paddingY,
                    a.w(jumpR), a.h(jumpR));

                // Since we made a jump, add a line of coins
                for (int i = 0; i < 3; i++) {
                    float xPos = rectBounds.x + rectBounds.width / 2;
                    float yPos = rectBounds.y + rectBounds.height / 2 - 25;
                    // Each successive coin is 260/3 (about 86.7) units lower and 0.1 smaller, so
                    // the line starts at the ramp.
                    coins.add(new SkiCoin(xPos, yPos - i * (260f / 3f), 1.15f - i * 0.1f));
                }
            }
        }

        /**
         * delta is scroll distance. tileY moves too, so spawnObstacles can anchor new rows to it.
         */
        void update(float delta) {
            bounds.y += delta;
            rectBounds.y += delta;
            nonCoinBounds.y += delta;
            this.tileY += delta;


            if (type == JUMP) {
                // The ramp trigger checks the pet's center point, not its whole circle.
                if (rectBounds.contains(playerBounds.x, playerBounds.y))
                    jump();

                if (rectBounds.y > HEIGHT + 10)
                    outOfScreen = true;
            } else {
                // Being airborne passes over hazards.
                if (!jumping && Intersector.overlaps(playerBounds, bounds))
                    gameOver();

                // The removal margin of 75 lets the sprite, drawn above its circle, leave the
                // screen first.
                if (bounds.y > HEIGHT + 75)
                    outOfScreen = true;
            }
        }

        void draw() {
            if (type < JUMP)
                Skiis.this.m.drawTexture(obstacleR[type], bounds.x - xOffset[type],
                    bounds.y - yOffset[type]);
            else {
                Skiis.this.m.drawTexture(jumpR, rectBounds.x + rectBounds.width / 2,
                    rectBounds.y + rectBounds.height / 2 - yOffset[type]);
            }
        }

        public void debug() {
            setDebugColor(Color.RED);
            if (type < JUMP)
                debug.circle(bounds.x, bounds.y, bounds.radius);
            else {
                debug.rect(rectBounds.x, rectBounds.y, rectBounds.width, rectBounds.height);
            }
            setDebugColor(Color.YELLOW);
            debug.rect(nonCoinBounds.x, nonCoinBounds.y, nonCoinBounds.width,
                nonCoinBounds.height);
        }
    }

    /**
     * A pair of ski marks reused through trailPool. The pool calls reset when a trail is freed.
     */
    class Trail implements Pool.Poolable {
        boolean active;
        float posX, posY;

        void init() {
            active = true;
            posX = playerBounds.x;
            // Captures the pet's drawn position. The marks then only scroll upward.
            posY = playerBounds.y + PLAYER_OFFSET;
        }

        void update(float delta) {
            posY += delta;
        }

        void draw() {
            m.drawTexture(trailR, posX - 9, posY + 2);
            m.drawTexture(trailR, posX + 9, posY + 2);
        }

        @Override
        public void reset() {
            active = false;
            posX = 9999;
            posY = 9999;
        }
    }
}
