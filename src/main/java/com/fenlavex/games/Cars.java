/*
 * Runs a three-lane traffic game frame by frame. update copies the shared touch state. While the
 * instruction panel is down and the round is live, updateGame slides the player's car toward its
 * chosen lane, scrolls the road, spawns traffic by distance and coins by timer, and checks
 * pickups, passes and crashes. draw stacks two copies of the background one screen apart so the
 * scroll wraps. A crash calls gameOver, which stops the engine loop, saves the record and starts a
 * transition whose listener calls reset for the next round. load must come first: it resets state
 * and queues the assets that updateAssets fetches before play starts.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Traffic: the pet's car drives up a three-lane road. A tap on the left or right half of the
 * screen moves it one lane that way. Slower cars come down the lanes and must be passed; coins on
 * the road are picked up. The road gets faster with every car passed. A crash ends the round.
 * The engine loop (engine.wav, also used by HillClimb) rises in pitch with the speed.
 */
public class Cars extends AppHandler {
    static final int WIDTH = 480, HEIGHT = 800;
    static final String folder = "games/cars";
    static final String RecordKey = "carsRecord";

    /**
     * Centre x of each lane, indexed by lane 0 to 2; lane 1, the middle, is where each round
     * starts.
     */
    protected static final float[] LANE_X = {140, 240, 340};
    /**
     * CAR_Y is the fixed centre height of the player's car, LANE_SPEED the units per second carX
     * slides toward its lane, and TRAFFIC_REL the factor that turns road speed into the on-screen
     * speed of traffic.
     */
    protected static final float CAR_Y = 150, CAR_W = 56, CAR_H = 96, LANE_SPEED = 900, TRAFFIC_REL = 0.55f;

    OrthographicCamera cam;
    AssetManager manager;
    CoinManager coinManager;
    Transition transition;

    TextureRegion backgroundR, instructionsR, carR;
    TextureRegion[] trafficR = new TextureRegion[3];
    Sound engineS, crashS;
    /**
     * Id returned by engineS.loop, or -1 when no loop has been started; playEngineSound and
     * stopEngineSound test it to decide whether to start, repitch or stop.
     */
    long engineSound = -1;

    Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
            exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

    float delta, x, y, instrAlpha;
    boolean isTouched, justTouched, instructions, gameOver;
    int score, record;

    /**
     * lane is the target lane index, while carX trails behind it until the slide ends.
     */
    int lane;
    /**
     * roadY is the background scroll offset, kept within one screen height. spawnDst is how far
     * traffic still moves before the next car, and coinT counts seconds to the next road coin.
     */
    float carX, roadY, speed, spawnDst, coinT, coinFrameT;
    int coinFrame;
    /**
     * Collision box of the player's car, rebuilt every frame from carX.
     */
    Rectangle carBounds = new Rectangle();
    Array<Traffic> traffic = new Array<>();
    /** Road coins, as circles in screen coordinates. */
    Array<Circle> roadCoins = new Array<>();

    TransitionListener listener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            reset();
        }
    };

    public Cars(Game game) {
        super(game);
        cam = new OrthographicCamera();
        cam.setToOrtho(false, WIDTH, HEIGHT);
        manager = game.appLoader.manager;
        coinManager = new CoinManager(game);

        transition = new Transition(game);
        transition.setSpeed(0.7f);
        transition.setBlackoutDuration(0.6f);
        transition.setListener(listener);

        record = prefs.getInteger(RecordKey);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        isTouched = g.m.isTouched;
        justTouched = g.m.justTouched;
        x = g.m.x;
        y = g.m.y;

        if (loadingAssets) {
            updateAssets();
            return;
        }
        coinManager.update(delta);
        transition.update(delta);

        // The same tap cannot also change lanes, because updateGame ignores touches inside
        // exitCirc.
        if (justTouched && !instructions && exitCirc.contains(x, y)) {
            g.playSound(a.hardPressS);
            leave();
        }
        // With the panel up or the round over, the engine loop is stopped so it does not play
        // behind the panel or the game-over text.
        if (!instructions && !gameOver)
            updateGame();
        else
            stopEngineSound();
        updateInstructions();
    }

    private void updateGame() {
        playEngineSound();

        if (justTouched && !exitCirc.contains(x, y)) {
            // Left half of the screen means one lane left and right half one lane right, clamped
            // to 0..2. From lane 0 a left tap gives -1, clamped back to 0, so nothing moves and no
            // sound plays.
            int to = MathUtils.clamp(lane + (x < WIDTH / 2f ? -1 : 1), 0, 2);
            if (to != lane) {
                lane = to;
                g.playSound(a.swoshS, 0.6f);
            }
        }
        // The car slides to its lane rather than jumping there.
        float targetX = LANE_X[lane];
        // Moves at most LANE_SPEED * delta per frame and stops exactly on the lane; from 140 to
        // 240 at 60 fps that is 15 units a frame, about 7 frames.
        if (carX < targetX) carX = Math.min(targetX, carX + LANE_SPEED * delta);
        if (carX > targetX) carX = Math.max(targetX, carX - LANE_SPEED * delta);
        // Inset 6 on each side gives a 44 by 84 box around the car. Traffic bounds use the same
        // inset, so the corners of the art can touch without a crash.
        carBounds.set(carX - CAR_W / 2 + 6, CAR_Y - CAR_H / 2 + 6, CAR_W - 12, CAR_H - 12);

        // Starts at 350 and adds 10 per car passed, capped at 800 from a score of 45.
        speed = Math.min(350 + score * 10, 800);
        roadY -= speed * delta;
        // Wrapping by exactly HEIGHT matches the two stacked background draws, so the seam stays
        // off screen.
        if (roadY <= -HEIGHT) roadY += HEIGHT;

        // Traffic drives up the road too, only slower, so on screen it comes down at
        // TRAFFIC_REL of the road speed. Cars are spaced by distance, so a gap always remains.
        float trafficSpeed = speed * TRAFFIC_REL;
        spawnDst -= trafficSpeed * delta;
        if (spawnDst <= 0) {
            // The next car comes after 200 to 340 units of traffic travel. reset sets spawnDst to
            // 0, so the first car appears on the first frame of play.
            spawnDst = MathUtils.random(200, 340);
            traffic.add(new Traffic());
        }
        coinT -= delta;
        if (coinT <= 0) {
            coinT = MathUtils.random(1f, 2.5f);
            // Coins enter above the top edge in a random lane and move at full road speed, faster
            // than the traffic.
            roadCoins.add(new Circle(LANE_X[MathUtils.random(2)], HEIGHT + 40, 25));
        }
        // The coin animation advances one frame every 0.04 s and wraps over a.coinR.
        if ((coinFrameT += delta) > 0.04f) {
            coinFrameT = 0;
            coinFrame = (coinFrame + 1) % a.coinR.length;
        }

        // Iterates backwards so removeIndex does not skip the element after a removed one.
        for (int i = roadCoins.size - 1; i >= 0; i--) {
            Circle c = roadCoins.get(i);
            c.y -= speed * delta;
            // A pickup needs the coin's centre inside the car box; touching the box with the
            // coin's edge is not enough.
            if (carBounds.contains(c.x, c.y)) {
                roadCoins.removeIndex(i);
                g.addCoins(2);
                g.playSound(a.coinS);
                coinManager.addCoins(2, c.x, c.y);
            } else if (c.y < -50) {
                roadCoins.removeIndex(i);
            }
        }

        for (int i = traffic.size - 1; i >= 0; i--) {
            Traffic t = traffic.get(i);
            t.bounds.y -= trafficSpeed * delta;
            if (t.bounds.overlaps(carBounds)) {
                g.playSound(crashS);
                // Returns at once, so the remaining traffic is not moved this frame and gameOver
                // runs only once.
                gameOver();
                return;
            }
            // Counts when the car's top edge drops below the bottom of the player's art (CAR_Y -
            // CAR_H / 2 = 102); the passed flag stops a second count.
            if (!t.passed && t.bounds.y + t.bounds.height < CAR_Y - CAR_H / 2) {
                t.passed = true;
                score++;
            }
            // Removed once it is two car heights below the screen, that is y < -192.
            if (t.bounds.y < -CAR_H * 2) traffic.removeIndex(i);
        }
    }

    private void playEngineSound() {
        if (!g.soundOn) return;
        if (engineSound == -1) {
            // The loop starts only while sound is on. Later frames only repitch it to speed / 350,
            // clamped to 1..2, so pitch reaches its cap at speed 700, which is a score of 35.
            engineSound = engineS.loop(0.35f);
        } else {
            engineS.setPitch(engineSound, MathUtils.clamp(speed / 350f, 1f, 2f));
        }
    }

    private void stopEngineSound() {
        // engineS is null before loading finishes and after dispose. stop() without an id stops
        // every instance of that sound.
        if (engineS == null || engineSound == -1) return;
        engineS.stop();
        engineSound = -1;
    }

    @Override
    public void draw() {
        b.setProjectionMatrix(cam.combined);
        b.begin();
        b.disableBlending();
        b.draw(backgroundR, 0, roadY);
        b.draw(backgroundR, 0, roadY + HEIGHT);
        b.enableBlending();

        for (Circle c : roadCoins)
            m.drawTexture(a.coinR[coinFrame], c.x, c.y, 0.8f);
        for (Traffic t : traffic)
            b.draw(trafficR[t.type], t.bounds.x - 6, t.bounds.y - 6, CAR_W, CAR_H);
        b.draw(carR, carX - CAR_W / 2, CAR_Y - CAR_H / 2, CAR_W, CAR_H);
        coinManager.draw();

        b.draw(a.scoreR, 11, 570);
        a.font.getData().setScale(0.4f);
        a.font.setColor(1, 1, 1, 1);
        a.font.draw(b, score + "(" + record + ")", 50, 602);

        drawDefaultUI();
        drawInstructions();
        b.end();
        drawGameOver();
    }

    void updateInstructions() {
        if (instructions && instrAlpha < 1) {
            instrAlpha += delta * 2;
            if (instrAlpha > 1) instrAlpha = 1;
        }
        if (!instructions && instrAlpha > 0) {
            instrAlpha -= delta * 2;
            if (instrAlpha < 0) instrAlpha = 0;
        }
        if (justTouched && instrAlpha >= 0.95f) {
            if (playCirc.contains(x, y)) {
                instructions = false;
                g.playSound(a.hardPressS);
            } else if (closeCirc.contains(x, y)) {
                leave();
                g.playSound(a.hardPressS);
            }
        }
    }

    @Override
    public void leave() {
        // Stops the loop before leaving, since updateGame will no longer run for this app.
        stopEngineSound();
        g.appToLoad = g.appLoader;
        g.appTransition.start(Game.APP_TO_APP);
    }

    void reset() {
        gameOver = false;
        score = 0;
        lane = 1;
        carX = LANE_X[1];
        roadY = 0;
        speed = 350;
        // Zero makes the first traffic car appear immediately, while the first coin waits 1.5 s.
        spawnDst = 0;
        coinT = 1.5f;
        traffic.clear();
        roadCoins.clear();
        coinManager.clear();
    }

    @Override
    public void load() {
        g.app = this;
        g.m.setOrientation(true);
        instrAlpha = 1;
        instructions = true;
        reset();
        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/engine.wav", Sound.class);
        manager.load(folder + "/crash.mp3", Sound.class);
    }

    private void updateAssets() {
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            a.loadMusic(Songs.LIVELY);
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            backgroundR = atlas.findRegion("background");
            instructionsR = atlas.findRegion("instructions");
            carR = atlas.findRegion("car");
            Tools.loadArray(atlas, trafficR, "traffic");
            engineS = manager.get(folder + "/engine.wav", Sound.class);
            crashS = manager.get(folder + "/crash.mp3", Sound.class);
            // Cleared after loading so the first updateGame starts a fresh loop on the newly
            // fetched sound.
            engineSound = -1;
            loadingAssets = false;
        }
    }

    private void gameOver() {
        gameOver = true;
        stopEngineSound();
        transition.start(0);
        if (score > record) {
            record = score;
            prefs.putInteger(RecordKey, record);
        }
    }

    @Override
    public void dispose() {
        stopEngineSound();
        // The manager disposes the sounds, so the loop must not be touched after this.
        engineS = null;
        manager.clear();
    }

    private void drawGameOver() {
        transition.draw();
        if (gameOver) {
            b.begin();
            a.font.setColor(1, 1, 1, 1);
            a.font.getData().setScale(1);
            a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
            b.end();
        }
    }

    void drawDefaultUI() {
        // The exit button fades in as the instruction panel fades out.
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
        g.drawCoins(0, 160);
    }

    void drawInstructions() {
        if (instrAlpha == 0) return;
        m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
        b.setColor(1, 1, 1, instrAlpha);
        b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2,
                a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR),
                instrAlpha, instrAlpha, 0);
        b.setColor(1, 1, 1, 1);
    }

    /** A slower car entering at the top in a random lane. Its bounds are inset 6 from the art. */
    class Traffic {
        /**
         * Picks one of the three traffic art regions; the lane is rolled separately in the
         * constructor.
         */
        int type = MathUtils.random(2);
        boolean passed;
        Rectangle bounds = new Rectangle();

        Traffic() {
            // Starts just above the top edge (HEIGHT + 20) with the same 6-unit inset as
            // carBounds.
            bounds.set(LANE_X[MathUtils.random(2)] - CAR_W / 2 + 6, HEIGHT + 20, CAR_W - 12, CAR_H - 12);
        }
    }
}
